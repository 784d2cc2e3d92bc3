/*
 * A draggable floating button laid over an activity's content view, which on tap fans out three
 * sub buttons (user center, G ring entry, screenshot) along a horizontal track. The track is built
 * from an end cap, a stretched middle strip and separator lines, all placed by margins computed
 * from the button's stored left/top. onTouch drags the button, snaps it to the nearer side edge on
 * release, and shows a drop target; dropping the button there asks MtCore to turn the float button
 * off. A watcher thread counts delt down from WAIT_TIME and swaps in a side drawable once the
 * button sits idle. init, run by every constructor, must build all overlay views before any other
 * method is used.
 */
package com.peltevan.mtsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltevan.mtsdk.common.ResUtil;
import com.peltevan.mtsdk.common.config.Defines;
import com.peltevan.mtsdk.common.config.HttpContants;
import com.peltevan.mtsdk.core.MtCore;
import com.peltevan.mtsdk.member.ui.MTPUsercenterRootAty;
import com.peltevan.mtsdk.passport.ui.MTPPassportRootAty;
import com.peltevan.utils.HttpResponseHandler;
import com.peltevan.utils.HttpUtil;
import com.peltevan.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own touch, click, long-click and animation listener; the animation callbacks only
 * toggle isAnimation, which makes onTouch ignore touches while the snap animation runs.
 */
@SuppressLint("ClickableViewAccessibility")
public class FloatButton extends ImageButton implements View.OnTouchListener, View.OnClickListener, Animation.AnimationListener, View.OnLongClickListener {
    /**
     * bg is the normal look; bgLeft or bgRight replaces it after the idle countdown, chosen by
     * which half of the screen the button is on.
     */
    private Drawable bg, bgLeft, bgRight;
    /**
     * Button position in pixels inside the visible display frame; left/top anchor the placement of
     * every sub view, and right/bottom are recomputed from them.
     */
    private int left, top, right, bottom;
    /**
     * Finger offset inside the button taken at ACTION_DOWN, so the button keeps the same grip
     * point under the finger while dragged.
     */
    private int[] grabOffset = new int[]{0, 0};
    /**
     * nanoTime of ACTION_DOWN; a press shorter than 0.3 s counts as a click, a longer one as a
     * drag.
     */
    private long downTime;
    private boolean isAnimation = false;
    private Activity activity;
    /**
     * Set in ACTION_UP from the press length and consumed by onClick, which clears it, so one
     * touch gives at most one expand or collapse.
     */
    private boolean clickable = true;
    /**
     * SIZE and GACHA_SIZE are in dp and go through Utils.dip2px at each use; GACHA_SIZE is the
     * full button edge, SIZE the shrunk edge while the sub buttons are shown.
     */
    public static final int SIZE = 42;
    public static final int GACHA_SIZE = 61;
    private boolean isFirstClick = false;
    /**
     * Seconds left before the idle drawable appears; every interaction resets it to WAIT_TIME, and
     * the watcher thread decrements it from off the UI thread.
     */
    private float delt = 0;
    private static final int SHOW_BUTTON_DURATION = 200;
    protected static final int SUBBTN_SIZE = 34;
    protected static final int LINE_SIZE = 23;
    /**
     * BOX_SIZE is the track height; INNER_SIZE pulls the end cap back toward the button.
     */
    private static final int BOX_SIZE = 43;
    private static final int INNER_SIZE = 8;
    /**
     * List order sets position: button i is centred (i + 1) * offset away from the float button's
     * centre.
     */
    private List<ImageButton> subButtons;
    /**
     * One line per gap between adjacent sub buttons, so always one fewer than subButtons.
     */
    private List<ImageView> subLines;
    private ImageView outsideBox, middleBox;
    ScreenShotTips screenShotTips;

    Drawable outsideBoxLeftDrawble, outsideBoxRightDrawble, middleBoxLeftDrawble, middleBoxRightDrawble;

    /**
     * Guards showSubButtons and hideSubButtons so each runs only when the state actually changes.
     */
    private boolean isSubButtonShown = false;
    private static final float WAIT_TIME = 3;

    private ImageView dragTag;
    /**
     * volatile because the watcher loop compares itself against this field from its own thread;
     * assigning a new thread makes the old loop exit on its next check.
     */
    private volatile Thread absorbThread;
    /**
     * Full-screen overlay that holds dragTag, the drop target that turns the button off.
     */
    private View hideFloatButtonView;
    private Drawable dragTagNormal, dragTagInto;

    /**
     * 点击用户中心
     */
    private OnClickListener onClickUserCenterEvt =new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Guest accounts get the upgrade dialog instead of the user center.
            if(!accountUpgrade()){
                Intent intent = new Intent(activity, MTPUsercenterRootAty.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(intent);
            }
        }
    };

    private OnClickListener onClickEnterGEvt = new OnClickListener() {
        @Override
        public void onClick(View v) {
            MtCore.log.i("FloatButton::btnG Click.");
            // After the guest check, the jump runs only if the status request does not answer 503.
            if(!accountUpgrade()){
                checkGringIsMaintenance(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        MtCore.log.i("jump2GRing.");
                        MtCore.instance().jump2GRing(activity, null, null, null,false);
                        return null;
                    }
                });
            }
        }
    };

    /**
     * 点击截屏
     */
    private OnClickListener onClickScreenShotEvt = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!accountUpgrade()){
                checkGringIsMaintenance(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        // Shows the screenshot tips first, then sets the camera-button flag on
                        // MtCore.
                        screenShotTips.show();
                        MtCore.instance().setCameraButton(true);
                        return null;
                    }
                });
            }
        }
    };

    /**
     * Every constructor casts the context to Activity, so any other context fails with
     * ClassCastException.
     */
    public FloatButton(Context context) {
        super(context);
        init((Activity) context);
    }

    public FloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init((Activity) context);
    }

    public FloatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init((Activity) context);
    }

    /**
     * Only stores the coordinates; the view is not moved until later layout code reads them, and
     * setVisibility(VISIBLE) overwrites them.
     */
    public void SetLocation(int left, int top) {
        this.left = left;
        this.top = top;
    }

    /**
     * The sub button is added to the activity's content at a SUBBTN_SIZE square; showSubButtons
     * later sets its real margins.
     */
    private void addSubButton(ImageButton button) {
        subButtons.add(button);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int size = Utils.dip2px(activity, SUBBTN_SIZE);
        params.width = size;
        params.height = size;
        activity.addContentView(button, params);

        // Default is hidden
        button.setVisibility(View.GONE);
    }

    /**
     * Overlays are added in this order: end cap, middle strip, sub buttons, lines, hide view, and
     * the button itself last, so the button sits above all of them in the content view.
     */
    public void init(Activity activity) {
        Resources res = this.getResources();
        this.activity = activity;
        // Must run before any ResUtil lookup below.
        ResUtil.init(activity);
        screenShotTips = new ScreenShotTips(activity);

        // Creating the left and right size box donation.
        outsideBox = new ImageView(activity);
        outsideBoxLeftDrawble = res.getDrawable(ResUtil.getDrawable("box_left_outside"));
        outsideBoxRightDrawble = res.getDrawable(ResUtil.getDrawable("box_right_outside"));

        int outsideBoxHeight = Utils.dip2px(activity, BOX_SIZE);
        // Half the track height wide; BOX_SIZE / 2 is integer division, so 43 gives 21 dp.
        int outsideBoxWidth = Utils.dip2px(activity, BOX_SIZE / 2);
        LinearLayout.LayoutParams outsideBoxlayoutParams = new LinearLayout.LayoutParams(outsideBoxWidth, outsideBoxHeight);
        this.activity.addContentView(outsideBox, outsideBoxlayoutParams);
        outsideBox.setVisibility(View.INVISIBLE);

        // Creating middle box donation.
        middleBox = new ImageView(activity);

        middleBoxLeftDrawble = res.getDrawable(ResUtil.getDrawable("box_left_middle"));
        middleBoxRightDrawble = res.getDrawable(ResUtil.getDrawable("box_right_middle"));

        int middleBoxHeight = Utils.dip2px(activity, BOX_SIZE);
        // Width starts at 0; showSubButtons sets the real width from the number of sub buttons.
        LinearLayout.LayoutParams middleBoxlayoutParams = new LinearLayout.LayoutParams(0, middleBoxHeight);
        this.activity.addContentView(middleBox, middleBoxlayoutParams);
        middleBox.setVisibility(View.INVISIBLE);

        // Creating all the buttons
        subButtons = new ArrayList<ImageButton>();


        ImageButton userCenterImageButton = new ImageButton(activity);
        userCenterImageButton.setBackgroundResource(ResUtil.getDrawable("usercenter"));
        userCenterImageButton.setOnClickListener(this.onClickUserCenterEvt);
        addSubButton(userCenterImageButton);

        ImageButton gringBImageButton = new ImageButton(activity);
        gringBImageButton.setOnClickListener(onClickEnterGEvt);
        gringBImageButton.setBackgroundResource(ResUtil.getDrawable("gring"));
        addSubButton(gringBImageButton);

        ImageButton screenShotImageButton = new ImageButton(activity);
        screenShotImageButton.setBackgroundResource(ResUtil.getDrawable("screenshot"));
        screenShotImageButton.setOnClickListener(this.onClickScreenShotEvt);
        addSubButton(screenShotImageButton);

        subLines = new ArrayList<ImageView>();

        Drawable lineDrawable =  res.getDrawable(ResUtil.getDrawable("line"));
        // With three sub buttons this loop makes two lines.
        for (int i = 0; i < subButtons.size() - 1; i++) {
            ImageView line = new ImageView(activity);
            line.setBackgroundDrawable(lineDrawable);
            subLines.add(line);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int size = Utils.dip2px(activity, LINE_SIZE);
            // Very thin and two thirds as tall as LINE_SIZE; at 3 px per dp, size 69 gives width 2
            // and height 46.
            params.width = size / 25;
            params.height = (int) (size / 1.5f);
            this.activity.addContentView(line, params);
            line.setVisibility(View.GONE);
        }

        // Inflated without a parent and added MATCH_PARENT; it stays GONE until a drag passes 0.3
        // s or a long press occurs.
        this.hideFloatButtonView = activity.getLayoutInflater().inflate(ResUtil.getLayout("mtp_module_float_button_hide_view"), null);
        this.dragTag = (ImageView) hideFloatButtonView.findViewById(ResUtil.getId("imageView1"));
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.activity.addContentView(this.hideFloatButtonView, mLayoutParams);
        this.hideFloatButtonView.setVisibility(GONE);
        this.dragTagNormal = res.getDrawable(ResUtil.getDrawable("close2"));
        this.dragTagInto = res.getDrawable(ResUtil.getDrawable("close4"));

        // onTouch always returns false, so the view's own click and long-click detection still
        // receives every event.
        setOnTouchListener(this);
        setOnClickListener(this);
        setLongClickable(true);
        setOnLongClickListener(this);
        setScaleType(ImageView.ScaleType.FIT_XY);

        bg = res.getDrawable(ResUtil.getDrawable("tip"));
        bgLeft = res.getDrawable(ResUtil.getDrawable("tip3"));
        bgRight = res.getDrawable(ResUtil.getDrawable("tip4"));

        setBackgroundDrawable(bg);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        // Added invisible; setVisibility(VISIBLE) later positions it and starts the watcher
        // thread.
        this.activity.addContentView(this, layoutParams);
        setVisibility(View.INVISIBLE);
    }

    /**
     * Returns true for a guest, after showing a dialog whose confirm action opens the bind screen,
     * so the caller stops; returns false otherwise.
     */
    private boolean accountUpgrade(){
        boolean result = true;
        MtCore.log.i("account upgrade tips.");
        if(MtCore.instance().isGuest()){
            MtCore.log.i("account upgrade tips. show");
            MtCore.instance().showDialog(activity,activity.getString(ResUtil.getString("tips_dialog_account_upgrade")),
                    activity.getString(ResUtil.getString("mtp_bind_upgrade_text")),true,new Runnable() {
                @Override
                public void run() {
                    Intent bindIntent = new Intent(FloatButton.this.activity, MTPPassportRootAty.class);
                    bindIntent.setAction(Defines.INTENT_ACTION_REGISTER_BIND);
                    FloatButton.this.activity.startActivity(bindIntent);
                }
            });
        }else{
            result = false;
        }
        return result;
    }

    /**
     * Shrinks the button first, then lays everything out on one row through the shrunk button's
     * centre. Offsets are negated on the left half and subtracted from the centre, so the row fans
     * to the right when the button is on the left and to the left otherwise.
     */
    public void showSubButtons() {
        if (this.isSubButtonShown)
            return;
        ToSmall();
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        FrameLayout.LayoutParams params;
        int screenWidth = frame.width();
        int screenHeight = frame.height();

        int size = Utils.dip2px(this.activity, SIZE);
        int gachaSize = Utils.dip2px(this.activity, GACHA_SIZE);
        int subbtnSize = Utils.dip2px(this.activity, SUBBTN_SIZE);
        int boxSize = Utils.dip2px(this.activity, BOX_SIZE);
        int _innerSize = Utils.dip2px(this.activity, INNER_SIZE);
        // Spacing between sub button centres; at 2 px per dp, size 84 gives (int) 92.4 = 92.
        int offset = (int) (size * 1.1f);


        TranslateAnimation outsideAnim;
        AnimationSet set;

        // Initial the left and rigth box donation.
        params = (FrameLayout.LayoutParams) outsideBox.getLayoutParams();

        // End cap sits half a button past the last sub button, pulled in by INNER_SIZE. With 3
        // buttons, offset 92, size 84 and inner 16: 276 + 42 - 16 = 302, negated to -302 on the
        // left half.
        int offsetX = (subButtons.size() * offset + size / 2 - _innerSize) * (this.InLeft() ? -1 : 1);
        int offsetY = 0;
        int cx = (left + gachaSize / 2);
        // Vertical centre of the shrunk button. With gachaSize 122 and size 84, cy = top + 61 + 19
        // = top + 80, which matches ToSmall placing it at top + 38 with height 84.
        int cy = top + gachaSize / 2 + (gachaSize - size) / 2;
        cx = cx - offsetX;
        cy = cy - offsetY;

        int l, t, r, b;
        // On the left half the cap starts at cx and extends right; on the right half it ends at
        // cx.
        if (this.InLeft()) {
            l = cx;
            r = l + size / 2;
        } else {
            l = cx - size / 2;
            r = l + size / 2;
        }
        t = cy - size / 2;
        b = t + size;

        // Right and bottom margins are the distances from the frame's far edges.
        params.setMargins(l, t, screenWidth - r, screenHeight - b);
        outsideBox.setLayoutParams(params);

        // Starts the cap at the button centre and slides it out to its place.
        outsideAnim = new TranslateAnimation(offsetX, 0, offsetY, 0);

        if (this.InLeft()) {
            outsideBox.setBackgroundDrawable(outsideBoxLeftDrawble);
        } else {
            outsideBox.setBackgroundDrawable(outsideBoxRightDrawble);
        }
        set = new AnimationSet(true);
        set.addAnimation(outsideAnim);
        set.setDuration(SHOW_BUTTON_DURATION);

        outsideBox.startAnimation(set);
        outsideBox.setVisibility(View.VISIBLE);


        // Initial the middle box donation.
        params = (FrameLayout.LayoutParams) middleBox.getLayoutParams();

        // The strip spans from the button centre to the inner edge of the end cap, so it omits the
        // cap's extra half button.
        offsetX = (subButtons.size() * offset - _innerSize) * (this.InLeft() ? -1 : 1);
        offsetY = 0;
        cx = (left + gachaSize / 2);
        cy = top + gachaSize / 2 + (gachaSize - size) / 2;
        cx = cx - offsetX;
        cy = cy - offsetY;

        Animation middleAnim = null;
        if (this.InLeft()) {
            // On the left half offsetX is negative, so subtracting it moves r to the right of l.
            l = left + gachaSize / 2;
            r = l - offsetX + size / 2;
        } else {
            l = cx - size / 2;
            r = l + offsetX + size / 2;
        }
        t = cy - size / 2;
        b = t + size;

        params.setMargins(l, t, screenWidth - r, screenHeight - b);
        // Example: 3 * 92 - 16 = 260, plus 42 gives a 302 px wide strip.
        params.width = Math.abs(offsetX) + size / 2;
        params.height = boxSize;
        middleBox.setLayoutParams(params);

        if (this.InLeft()) {
            // Default pivot is the left edge, so the strip grows rightward from the button.
            middleAnim = new ScaleAnimation(0f, 1f, 1f, 1f);
            middleBox.setBackgroundDrawable(middleBoxLeftDrawble);
        } else {
            // Pivot at the strip's right edge, so it grows leftward from the button.
            middleAnim = new ScaleAnimation(0, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);
            middleBox.setBackgroundDrawable(middleBoxRightDrawble);
        }
        set = new AnimationSet(true);
        set.addAnimation(middleAnim);
        set.setDuration(SHOW_BUTTON_DURATION);

        middleBox.startAnimation(set);
        middleBox.setVisibility(View.VISIBLE);

        // Initial the line animation
        for (int i = 0; i < subLines.size(); i++) {
            ImageView line = subLines.get(i);

            params = (FrameLayout.LayoutParams) line.getLayoutParams();

            offsetX = (offset / 2 + (i + 1) * offset) * (this.InLeft() ? -1 : 1);
            offsetY = 0;
            cx = (left + gachaSize / 2);
            cy = top + gachaSize / 2 + (gachaSize - size) / 2;
            cx = cx - offsetX;
            cy = cy - offsetY;
            l = cx - line.getWidth() / 2;
            t = cy - line.getHeight() / 2;
            r = l + line.getWidth();
            b = t + line.getTop();

            params.setMargins(l, t, screenWidth - r, screenHeight - b);
            line.setLayoutParams(params);

            TranslateAnimation lineAnim = new TranslateAnimation(offsetX, 0, offsetY, 0);
            AlphaAnimation alphaAnim = new AlphaAnimation(0, 1f);

            set = new AnimationSet(true);
            set.addAnimation(lineAnim);
            set.addAnimation(alphaAnim);
            set.setDuration(SHOW_BUTTON_DURATION);

            line.startAnimation(set);
            line.setEnabled(true);
            line.setVisibility(View.VISIBLE);
        }

        // Initial the sub buttons
        for (int i = 0; i < subButtons.size(); i++) {
            final ImageButton button = subButtons.get(i);

            params = (FrameLayout.LayoutParams) button.getLayoutParams();
            // With offset 92 the centres fall 92, 184 and 276 px from the button centre.
            offsetX = (i + 1) * offset * (this.InLeft() ? -1 : 1);
            offsetY = 0;
            cx = (left + gachaSize / 2);
            cy = top + gachaSize / 2 + (gachaSize - size) / 2;
            cx = cx - offsetX;
            cy = cy - offsetY;
            l = cx - subbtnSize / 2;
            t = cy - subbtnSize / 2;
            r = l + subbtnSize;
            b = t + subbtnSize;

            params.setMargins(l, t, screenWidth - r, screenHeight - b);
            button.setLayoutParams(params);

            // Each button slides out from the float button's centre to its slot while fading in.
            TranslateAnimation buttonAnim = new TranslateAnimation(offsetX, 0, offsetY, 0);
            AlphaAnimation alphaAnim = new AlphaAnimation(0, 1f);

            set = new AnimationSet(true);
            set.addAnimation(buttonAnim);
            set.addAnimation(alphaAnim);
            set.setDuration(SHOW_BUTTON_DURATION);
            button.startAnimation(set);
            button.setEnabled(true);
            button.setVisibility(View.VISIBLE);
        }
        this.isSubButtonShown = true;
    }

    /**
     * Restores full size first; the track and lines vanish at once, and the sub buttons either go
     * GONE at once or animate back.
     */
    public void hideSubButtons(boolean animation) {

        if (this.isSubButtonShown == false)
            return;
        ToBig();

        // Left or right box donation.
        AnimationSet set = null;
        outsideBox.setVisibility(View.INVISIBLE);
        middleBox.setVisibility(View.INVISIBLE);

        int i = 0;
        for (i = 0; i < subLines.size(); i++) {
            ImageView line = subLines.get(i);
            line.setVisibility(View.INVISIBLE);
        }

        // 下面三个按钮
        for (i = 0; i < subButtons.size(); i++) {
            final ImageButton button = subButtons.get(i);

            if (!animation) {
                button.setVisibility(View.GONE);
            } else {

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();

                Rect frame = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                int screenWidth = frame.width();
                int screenHeight = frame.height();
                int size = Utils.dip2px(this.activity, SIZE);
                int gaChaSize = Utils.dip2px(this.activity, GACHA_SIZE);
                int subBtnSize = Utils.dip2px(this.activity, SUBBTN_SIZE);
                int offset = (int) (size * 1.1f);

                // Sign is the reverse of showSubButtons: the layout is moved to the button centre
                // below, and the animation starts at the old slot and slides in toward the centre.
                int offsetX = (i + 1) * offset * (this.InLeft() ? 1 : -1);
                int offsetY = 0;
                int cx = (left + gaChaSize / 2);
                int cy = top + gaChaSize / 2 + (gaChaSize - size) / 2;
                int l = cx - subBtnSize / 2;
                int t = cy - subBtnSize / 2;
                int r = l + subBtnSize;
                int b = t + subBtnSize;
                params.setMargins(l, t, screenWidth - r, screenHeight - b);
                button.setLayoutParams(params);

                TranslateAnimation buttonAnim = new TranslateAnimation(offsetX, 0, offsetY, 0);
                AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0);

                set = new AnimationSet(true);
                set.addAnimation(buttonAnim);
                set.addAnimation(alphaAnim);
                set.setDuration(SHOW_BUTTON_DURATION);
                // Disabling at the start ignores taps on a button that is shrinking away; GONE at
                // the end removes it from layout.
                set.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                        button.setEnabled(false);
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        button.setVisibility(View.GONE);
                    }
                });

                button.startAnimation(set);
            }
        }


        // A collapse counts as interaction, so the idle countdown starts over.
        this.delt = WAIT_TIME;
        this.isSubButtonShown = false;
    }

    /**
     * Unlike setVisibility, this keeps the current position and countdown. It still starts a new
     * watcher thread, in place of the last one, when made visible.
     */
    public void SetVisibilityOnly(final int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {


            CreateAbsorbAnimation();
        }
    }

    /**
     * Making the button visible always resets it to the right edge, 80% of the way down. On a
     * 1080x1920 frame with size 183, left = 897 and top = (int) 1389.6 = 1389. Hiding it collapses
     * the sub buttons without animation; the null check covers calls made before init has built
     * the list.
     */
    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

            int screenWidth = frame.width();
            int screenHeight = frame.height();

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();

            int size = Utils.dip2px(this.activity, GACHA_SIZE);
            left = screenWidth - size;
            top = (int) ((screenHeight - size) * 0.8f);

            right = screenWidth;
            bottom = screenHeight - size - top;

            params.width = size;
            params.height = size;
            params.leftMargin = left;
            params.topMargin = top;

            setLayoutParams(params);
            this.delt = WAIT_TIME;
            CreateAbsorbAnimation();
        } else if (this.subButtons != null) {
            this.hideSubButtons(false);
        }
    }

    /**
     * A background thread wakes every 500 ms while the button is visible and subtracts the elapsed
     * seconds from delt. When delt crosses zero with the sub buttons hidden, the side drawable is
     * set on the UI thread. That happens once per reset, since delt > 0 guards it. The thread ends
     * within about 500 ms of the button no longer being VISIBLE, of a newer thread taking over, or
     * of the activity finishing.
     */
    private void CreateAbsorbAnimation() {
        Runnable runable = new Runnable() {
            // Starting point for the first elapsed-time measurement, taken when the runnable is
            // created.
            long timestamp = System.nanoTime();

            @Override
            public void run() {
                while (getVisibility() == VISIBLE && absorbThread == Thread.currentThread()
                        && !activity.isFinishing() && !activity.isDestroyed()) {
                    // Seconds since the previous tick, about 0.5, so WAIT_TIME 3 runs out after
                    // roughly six ticks.
                    float dt = (System.nanoTime() - timestamp) / 1000000000.0f;

                    timestamp = System.nanoTime();

                    if (delt > 0) {

                        delt -= dt;
                        if (delt < 0 && !isSubButtonShown) {
                            // Drawable changes must run on the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (InLeft()) {
                                        setBackgroundDrawable(bgLeft);
                                    } else {
                                        setBackgroundDrawable(bgRight);
                                    }
                                }
                            });
                        }
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        absorbThread = new Thread(runable);
        absorbThread.start();
    }

    /**
     * Returns false on every path except that it bails out early while the snap animation runs, so
     * View's own click handling, which fires after this listener on ACTION_UP, still sees the
     * events.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isAnimation) {
            return false;
        }

        int size = Utils.dip2px(activity, SIZE);
        int actionID = event.getAction();
        int X = (int) event.getRawX();
        int Y = (int) event.getRawY();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();

        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        int screenWidth = frame.width();
        int screenHeight = frame.height();

        switch (actionID) {
            case MotionEvent.ACTION_DOWN:
                // X comes from the touch position inside the view; Y from the raw screen Y minus
                // the view's top.
                grabOffset[0] = (int) event.getX();
                grabOffset[1] = Y - v.getTop();
                v.postInvalidate();
                downTime = System.nanoTime();
                if (this.getBackground() != bg) {
                    this.isFirstClick = true;
                }
                // While expanded, the button keeps the small drawable set by ToSmall.
                if (!this.isSubButtonShown) {
                    setBackgroundDrawable(bg);
                }
                dragTag.setImageDrawable(dragTagNormal);
                break;

            case MotionEvent.ACTION_MOVE:
                if (isSubButtonShown) {
                    // While expanded, moves that stay inside the small SIZE square are ignored, so
                    // finger jitter on a tap does not collapse; leaving the square collapses and
                    // starts a drag.
                    if ((int) event.getX() > 0 && (int) event.getX() < size && (int) event.getY() > 0 && (int) event.getY() < size) {
                        break;
                    }
                    hideSubButtons(false);
                }

                left = X - grabOffset[0];
                top = Y - grabOffset[1];
                right = left + v.getWidth();
                bottom = top + v.getHeight();

                // Dragging keeps the idle countdown from running out.
                this.delt = WAIT_TIME;

                layoutParams.setMargins(left, top, screenWidth - right, screenHeight - bottom);
                v.setLayoutParams(layoutParams);
                v.postInvalidate();

                float dt = (System.nanoTime() - downTime) / 1000000000.0f;
                // After 0.3 s of holding and moving, the drop target appears.
                if (dt > 0.3f) {
                    hideFloatButtonView.setVisibility(VISIBLE);

                    if (isSubButtonShown) {
                        hideSubButtons(false);
                    }
                }

                if (isInDragTarget()) {
                    dragTag.setImageDrawable(dragTagInto);
                } else {
                    dragTag.setImageDrawable(dragTagNormal);
                }

                break;

            case MotionEvent.ACTION_UP:
                // If still expanded at release, the finger never left the square; releasing inside
                // it collapses with animation, and the snap logic is skipped.
                if (isSubButtonShown) {


                    if ((int) event.getX() > 0 && (int) event.getX() < size && (int) event.getY() > 0 && (int) event.getY() < size) {
                        hideSubButtons(true);
                    }

                    break;
                }
                hideFloatButtonView.setVisibility(GONE);
                float ndt = (System.nanoTime() - downTime) / 1000000000.0f;
                // Decides whether the onClick that follows this ACTION_UP may act.
                if (ndt < 0.3) {
                    clickable = true;
                } else {
                    clickable = false;
                }

                if (isInDragTarget()) {
                    // Dropped on the target: MtCore turns the button off, and snapping is skipped.
                    MtCore.instance().setFloatButton(false);
                    return false;
                }

                left = X - grabOffset[0];
                top = Y - grabOffset[1];
                right = left + v.getWidth();
                bottom = top + v.getHeight();

                // Smaller of the gaps to the left and right edges.
                int min = getMin(left, screenWidth - right);

                Animation animation = null;

                int tx = 0, ty = 0;

                // Snap to the nearer side. With frame width 1080, view width 183 and left 600,
                // right = 783 and the right gap 297 < 600, so tx = -297 and left becomes 897. A
                // negative left or a nearer left edge snaps to 0.
                if (min != left && left >= 0) {
                    if (min != screenWidth - right) {
                        if (screenWidth < right) {
                            tx = -(screenWidth - right);
                            right = screenWidth;
                            left = screenWidth - v.getWidth();
                        }
                    } else {
                        tx = -(screenWidth - right);
                        right = screenWidth;
                        left = screenWidth - v.getWidth();
                    }

                } else {
                    tx = left;
                    left = 0;
                    right = v.getWidth();
                }

                // Vertical position is only clamped when the button is off screen; ty makes the
                // animation start where it was dropped.
                if (top < 0) {
                    ty = top;
                    top = 0;
                    bottom = v.getHeight();
                } else {
                    if (screenHeight < bottom) {
                        ty = -(screenHeight - bottom);
                        bottom = screenHeight;
                        top = bottom - v.getHeight();
                    }
                }
                animation = new TranslateAnimation(tx, 0, ty, 0);

                layoutParams.setMargins(left, top, screenWidth - right, screenHeight - bottom);
                v.setLayoutParams(layoutParams);
                v.postInvalidate();

                // Short snap animation; this class as listener sets isAnimation to block touches
                // during it.
                animation.setDuration(70);
                animation.setAnimationListener(this);
                startAnimation(animation);

                this.delt = WAIT_TIME;
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * The button counts as over the target when the two centres are closer than one button width;
     * width 183 means a squared distance under 33489.
     */
    private boolean isInDragTarget() {
        float centerX1 = this.dragTag.getX() + dragTag.getWidth() / 2;
        float centerY1 = this.dragTag.getY() + dragTag.getHeight() / 2;
        float centerX2 = this.getX() + this.getWidth() / 2;
        float centerY2 = this.getY() + this.getHeight() / 2;
        float distanceSquared = (centerX1 - centerX2) * (centerX1 - centerX2) + (centerY1 - centerY2) * (centerY1 - centerY2);

        return (distanceSquared < this.getWidth() * this.getWidth());
    }


    /**
     * Returns Integer.MAX_VALUE when called with no arguments.
     */
    public int getMin(int... ns) {
        int min = Integer.MAX_VALUE;
        for (int i : ns) {
            if (i < min) {
                min = i;
            }
        }
        return min;
    }

    public void onAnimationStart(Animation animation) {
        isAnimation = true;
    }

    public void onAnimationEnd(Animation animation) {
        isAnimation = false;
    }

    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Acts only after a short press; clearing clickable means the next toggle needs a new short
     * press.
     */
    public void onClick(View v) {
        if (clickable) {
            MtCore.log.i("floatButton onClick");

            if (this.isSubButtonShown) {
                this.hideSubButtons(true);
            } else {
                this.showSubButtons();
            }
            this.delt = WAIT_TIME;
            clickable = false;
        }
    }

    /**
     * Returns false, so the long press is not marked handled and the release still reaches
     * onClick, where the clickable flag gates it.
     */
    @SuppressWarnings("deprecation")
    public boolean onLongClick(View v) {
        hideFloatButtonView.setVisibility(VISIBLE);
        return false;
    }

    /**
     * Back to the full GACHA_SIZE square at left/top, with a fresh copy of the normal drawable.
     */
    private void ToBig() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();

        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int screenWidth = frame.width();
        int screenHeight = frame.height();

        int size = Utils.dip2px(this.activity, SIZE);
        int gaChaSize = Utils.dip2px(this.activity, GACHA_SIZE);

        int l = left;
        int t = top;
        int r = l + size;
        int b = t + size;

        params.setMargins(l, t, screenWidth - r, screenHeight - b);
        params.width = gaChaSize;
        params.height = gaChaSize;
        this.setLayoutParams(params);

        Resources res = getResources();
        Drawable bd = res.getDrawable(ResUtil.getDrawable("tip"));
        setBackgroundDrawable(bd);
    }

    /**
     * Shrinks to SIZE, centred horizontally and bottom-aligned in the old square. With gacha 122
     * and size 84: l = left + 19, t = top + 38.
     */
    private void ToSmall() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();

        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int screenWidth = frame.width();
        int screenHeight = frame.height();

        int size = Utils.dip2px(this.activity, SIZE);
        int gaChaSize = Utils.dip2px(this.activity, GACHA_SIZE);

        int l = left + (gaChaSize - size) / 2;
        int t = top + (gaChaSize - size);
        int r = l + size;
        int b = t + size;

        params.setMargins(l, t, screenWidth - r, screenHeight - b);
        params.width = size;
        params.height = size;
        this.setLayoutParams(params);

        Resources res = getResources();

        Drawable bd;
        if (InLeft()) {
            bd = res.getDrawable(ResUtil.getDrawable("mode_back_left"));

        } else {
            bd = res.getDrawable(ResUtil.getDrawable("mode_back_right"));

        }
        this.setBackgroundDrawable(bd);
    }

    /**
     * True when left is at most half the frame width; on a 1080 px frame, 540 gives true and 541
     * false.
     */
    private Boolean InLeft() {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int screenWidth = frame.width();

        return left > screenWidth / 2 ? false : true;
    }

    /**
     * 检查G圈维护信息.
     */
    private void checkGringIsMaintenance(final Callable func){
        MtCore.log.i("check G status.");
        HttpUtil.get(HttpContants.getGUrl(HttpContants.G_CHECK_STATUS), new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {
                MtCore.log.i("response, url: " + url + ", httpCode:" + httpCode + ", response:" + response);
                if (httpCode == 503) {
                    JSONObject json = new JSONObject(response);
                    MtCore.instance().showDialog(FloatButton.this.activity,json.getString("message"),
                            FloatButton.this.activity.getString(ResUtil.getString("mtp_user_center_button_sure")),
                            true,null);
                }
                else
                {
                    try {
                        MtCore.log.i("process...");
                        func.call();
                    } catch (Exception e) {
                        MtCore.log.e(e);
                    }
                }
            }
        });
    }
}
