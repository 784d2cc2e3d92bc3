/*
 * A full-screen editor in which the user paints a mosaic over a screenshot before posting it. The
 * bitmap arrives through the static screenshoot field. onCreate picks a landscape or portrait
 * layout from the current orientation and decodes a normal and a selected bitmap for each tool
 * button. It then routes every button to the one onClick, preselects the black colour brush and
 * locks the orientation. onClick switches MosaicView between colour, grid and erase modes and
 * handles undo, back and save. Saving hands the bitmap and MosaicView.savedPath back to
 * SharePictureActivity.self and then finishes.
 */
package com.peltevan.mtsdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevan.mtsdk.common.ResUtil;

public class ScreenShootActivity extends Activity implements View.OnClickListener {

    /**
     * A static handle to the running instance, assigned in onCreate.
     */
    protected static ScreenShootActivity self = null;
    public MosaicView mosaicView;
    private View btnCancle;
    private ImageView btnSave;
    private ImageView btnRevoke;
    private ImageView color1;
    private ImageView color2;
    private ImageView color3;
    private ImageView color4;
    private ImageView btnErase;
    /**
     * Each tool button has an _init bitmap for its normal look and a _click bitmap for its
     * selected look. onClick swaps them so that at most one of the four colours and erase shows as
     * selected.
     */
    private Bitmap color1_init;
    private Bitmap color1_click;
    private Bitmap color2_init;
    private Bitmap color2_click;
    private Bitmap color3_init;
    private Bitmap color3_click;
    private Bitmap color4_init;
    private Bitmap color4_click;
    private Bitmap save_init;
    private Bitmap save_click;
    private Bitmap erase_init;
    private Bitmap erase_click;
    private Bitmap revoke_init;
    private Bitmap revoke_click;
    /**
     * The bitmap to edit. SharePictureActivity's mosaic listener sets it before starting this
     * activity. onCreate gives it to mosaicView, and a successful save passes it back.
     */
    protected static Bitmap screenshoot;
    /**
     * The Configuration orientation, read once in onCreate. Landscape selects the _cross layout,
     * and any other value selects the portrait layout.
     */
    public int screen_orientation;
    /**
     * True while a save is under way, which blocks repeated save taps. It is reset only when save
     * fails, because a successful save finishes the activity.
     */
    private Boolean isSaving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //防止选择马赛克后连点
        SharePictureActivity.self.isPaintClicked = false;

        self = this;

        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //去掉状态栏
        Window win = getWindow();// 获得窗口
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //横屏还是竖屏
        screen_orientation = this.getResources().getConfiguration().orientation;

        Resources res = this.getResources();

        // Initialised before all the ResUtil drawable, id and string lookups below.
        ResUtil.init(this);

        //按钮图片初始化
        color1_init = BitmapFactory.decodeResource(getResources(), ResUtil.getDrawable("blue"));
        color2_init = BitmapFactory.decodeResource(getResources(), ResUtil.getDrawable("black"));
        color3_init = BitmapFactory.decodeResource(getResources(), ResUtil.getDrawable("red"));
        color4_init = BitmapFactory.decodeResource(getResources(), ResUtil.getDrawable("yellow"));
        erase_init = BitmapFactory.decodeResource(getResources(), ResUtil.getDrawable("grey"));
        revoke_init = BitmapFactory.decodeResource(getResources(), ResUtil.getDrawable("green"));

        color1_click = BitmapFactory.decodeResource(getResources(), ResUtil.getDrawable("bluexz"));
        color2_click = BitmapFactory.decodeResource(getResources(), ResUtil.getDrawable("blackxz"));
        color3_click = BitmapFactory.decodeResource(getResources(), ResUtil.getDrawable("redxz"));
        color4_click = BitmapFactory.decodeResource(getResources(), ResUtil.getDrawable("yellowxz"));
        erase_click = BitmapFactory.decodeResource(getResources(), ResUtil.getDrawable("greyxz"));
        revoke_click = BitmapFactory.decodeResource(getResources(), ResUtil.getDrawable("greenxz"));

        // The two layouts differ in their view ids, which carry a _cross suffix in landscape. Only
        // the landscape branch looks up button_cancle.
        if (screen_orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(res.getIdentifier("mtp_float_screen_shoot_cross", "layout", getPackageName()));

            // 加载控件
            color1 = (ImageView) findViewById(res.getIdentifier("color1_cross", "id", getPackageName()));
            color2 = (ImageView) findViewById(res.getIdentifier("color2_cross", "id", getPackageName()));
            color3 = (ImageView) findViewById(res.getIdentifier("color3_cross", "id", getPackageName()));
            color4 = (ImageView) findViewById(res.getIdentifier("color4_cross", "id", getPackageName()));
            btnErase = (ImageView) findViewById(res.getIdentifier("btnErase_cross", "id", getPackageName()));
            btnRevoke = (ImageView) findViewById(res.getIdentifier("btnRevoke_cross", "id", getPackageName()));
            btnCancle = findViewById(res.getIdentifier("button_cancle", "id", getPackageName()));
            mosaicView = (MosaicView) findViewById(res.getIdentifier("mosaicView_cross", "id", getPackageName()));
        } else {
            // 获取布局
            setContentView(res.getIdentifier("mtp_float_screen_shoot", "layout", getPackageName()));

            // 加载控件
            color1 = (ImageView) findViewById(res.getIdentifier("color1", "id", getPackageName()));
            color2 = (ImageView) findViewById(res.getIdentifier("color2", "id", getPackageName()));
            color3 = (ImageView) findViewById(res.getIdentifier("color3", "id", getPackageName()));
            color4 = (ImageView) findViewById(res.getIdentifier("color4", "id", getPackageName()));
            btnErase = (ImageView) findViewById(res.getIdentifier("btnErase", "id", getPackageName()));
            btnRevoke = (ImageView) findViewById(res.getIdentifier("btnRevoke", "id", getPackageName()));
            mosaicView = (MosaicView) findViewById(res.getIdentifier("mosaicView", "id", getPackageName()));
        }

        // but_save, tv_operate and but_back are found by the same ids whichever layout was loaded,
        // so both layouts must contain them.
        RelativeLayout rlSave = (RelativeLayout) this.findViewById(ResUtil.getId("but_save"));
        rlSave.setOnClickListener(this);
        TextView tvOp = (TextView) this.findViewById(ResUtil.getId("tv_operate"));
        tvOp.setVisibility(View.VISIBLE);
        tvOp.setText(this.getString(ResUtil.getString("mtp_user_center_button_text_save_and_back")));

        //按钮图片设为原始图片
        color1.setImageBitmap(color1_init);
        color2.setImageBitmap(color2_init);
        color3.setImageBitmap(color3_init);
        color4.setImageBitmap(color4_init);
        btnErase.setImageBitmap(erase_init);
        btnRevoke.setImageBitmap(revoke_init);

        //手机截屏
        mosaicView.setSrc(screenshoot);
        // Black with the COLOR effect is the starting brush, matching the color2 button that is
        // clicked below.
        mosaicView.setMosaicColor(Color.BLACK);
        mosaicView.setEffect(MosaicView.Effect.COLOR);

        // 设置监听
        color1.setOnClickListener(this);
        color2.setOnClickListener(this);
        color3.setOnClickListener(this);
        color4.setOnClickListener(this);
        btnErase.setOnClickListener(this);
        btnRevoke.setOnClickListener(this);


        this.findViewById(ResUtil.getId("but_back")).setOnClickListener(this);

        //自动按color2
        color2.callOnClick();

        //判断屏幕方向
        Display display = getWindowManager().getDefaultDisplay();
        // Pins the requested orientation to the current rotation so the screen does not rotate
        // while editing. For example, a display at ROTATION_90 requests
        // SCREEN_ORIENTATION_LANDSCAPE, which matches the landscape layout chosen above.
        int rotation = display.getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Surface.ROTATION_90:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Surface.ROTATION_180:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Surface.ROTATION_270:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
    }

    /**
     * A single handler for every button. Buttons held in fields are matched by reference, and
     * but_back and but_save by resource id. A colour or erase tap updates MosaicView's mode and
     * the button highlights, while undo changes no highlight.
     */
    @Override
    public void onClick(View v) {
        // Grid mode turns erasing off and switches to the GRID effect without setting a mosaic
        // colour.
        if (v == color1) {
            mosaicView.setErase(false);
            mosaicView.setEffect(MosaicView.Effect.GRID);
            color1.setImageBitmap(color1_click);
            color2.setImageBitmap(color2_init);
            color3.setImageBitmap(color3_init);
            color4.setImageBitmap(color4_init);
            btnErase.setImageBitmap(erase_init);
        } else if (v == color2) {
            mosaicView.setErase(false);
            mosaicView.setMosaicColor(Color.BLACK);
            mosaicView.setEffect(MosaicView.Effect.COLOR);
            color1.setImageBitmap(color1_init);
            color2.setImageBitmap(color2_click);
            color3.setImageBitmap(color3_init);
            color4.setImageBitmap(color4_init);
            btnErase.setImageBitmap(erase_init);
        } else if (v == color3) {
            mosaicView.setErase(false);
            mosaicView.setMosaicColor(0xfff8430b);
            mosaicView.setEffect(MosaicView.Effect.COLOR);
            color1.setImageBitmap(color1_init);
            color2.setImageBitmap(color2_init);
            color3.setImageBitmap(color3_click);
            color4.setImageBitmap(color4_init);
            btnErase.setImageBitmap(erase_init);
        } else if (v == color4) {
            mosaicView.setErase(false);
            mosaicView.setMosaicColor(0xfff8ea0b);
            mosaicView.setEffect(MosaicView.Effect.COLOR);
            color1.setImageBitmap(color1_init);
            color2.setImageBitmap(color2_init);
            color3.setImageBitmap(color3_init);
            color4.setImageBitmap(color4_click);
            btnErase.setImageBitmap(erase_init);
        } else if (v == btnErase) {
            mosaicView.setErase(true);
            color1.setImageBitmap(color1_init);
            color2.setImageBitmap(color2_init);
            color3.setImageBitmap(color3_init);
            color4.setImageBitmap(color4_init);
            btnErase.setImageBitmap(erase_click);
        }
        //反悔
        else if (v == btnRevoke) {
            mosaicView.revoke();
        } //关闭
        else if (v.getId() == ResUtil.getId("but_back")) {
            finish();
        } //保存
        else if (v.getId() == ResUtil.getId("but_save")) {

            // All the tool highlights are reset before saving, including when a save is already in
            // progress.
            color1.setImageBitmap(color1_init);
            color2.setImageBitmap(color2_init);
            color3.setImageBitmap(color3_init);
            color4.setImageBitmap(color4_init);
            btnErase.setImageBitmap(erase_init);

            if (!isSaving) {
                isSaving = true;
                // MosaicView.savedPath is read only after save returns true. The same bitmap
                // object is passed back and then the view is cleared.
                if (mosaicView.save(screenshoot)) {
                    SharePictureActivity.self.setScreenshot(screenshoot, MosaicView.savedPath);
                    mosaicView.clear();
                    finish();
                } else {
                    // A failed save clears the flag so the user can tap save again.
                    isSaving = false;
                }
            }
        }
    }


    /**
     * Shows a toast centred on the screen, with its message text coloured yellow through the toast
     * view's android.R.id.message TextView.
     */
    void midToast(String str, int showTime) {
        Toast toast = Toast.makeText(this, str, showTime);
        toast.setGravity(Gravity.CENTER, 0, 0);
        ((TextView) toast.getView().findViewById(android.R.id.message)).setTextColor(Color.YELLOW);
        toast.show();
    }


}
