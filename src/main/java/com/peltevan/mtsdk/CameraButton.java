/*
 * Provides a floating button that the user drags around the activity's content view. On release it
 * snaps to the nearer side edge, then opens a row of sub-buttons inside a sliding box; init adds
 * one, a camera button. init adds the button, two box images and the sub-buttons to the content
 * view, all hidden; setVisibility(VISIBLE) docks the button at the right edge and starts an idle
 * watcher thread. onTouch drives dragging, snapping and opening through showSubButtons, while
 * hideSubButtons and setVisibility close the row. The fields left and top hold the button's
 * position and are read by the layout methods and InLeft, and delt is a countdown shared with the
 * watcher that swaps the background after WAIT_TIME idle seconds.
 */
package com.peltevan.mtsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import com.peltevan.mtsdk.core.MtCore;
import com.peltevan.utils.Utils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class CameraButton extends ImageButton implements View.OnTouchListener,
		View.OnClickListener, Animation.AnimationListener {
	/**
	 * left and top are the button's top-left corner in pixels within the window frame, read by
	 * InLeft, ToBig, ToSmall and both sub-button layouts; right and bottom are worked out
	 * alongside them when margins are set.
	 */
	private int left, top, right, bottom;
	/**
	 * True while the 70 ms snap animation runs; onTouch ignores every event meanwhile.
	 */
	private boolean isAnimation = false;
	/**
	 * Set on ACTION_UP from the press length: true when the press lasted under half a second.
	 */
	private boolean clickable = true;
	/**
	 * Set on ACTION_DOWN when the background is no longer bg, as after the watcher or a resize has
	 * replaced it.
	 */
	private boolean isFirstClick = false;
	private Drawable bg;
	private Drawable bgLeft, bgRight;
	/**
	 * Seconds left before the idle watcher swaps the background; reset to WAIT_TIME on each drag,
	 * release and hide, and counted down on the watcher thread.
	 */
	private float delt = 0;
	private boolean isSubButtonShown = false;
	private Activity activity;
	private List<ImageButton> subButtons;
	/**
	 * Where the finger grabbed the button: x inside the view, y as rawY minus the view's top, so
	 * the dragged view keeps that point under the finger.
	 */
	private int[] grabOffset = { 0, 0 };

	/**
	 * Sizes in dp, turned into pixels with Utils.dip2px: GACHA_SIZE for the button at rest, SIZE
	 * while the sub-buttons are open, SUBBTN_SIZE per sub-button, BOX_SIZE for the box height,
	 * INNER_SIZE as an inset on the box length.
	 */
	private final static int INNER_SIZE = 8;
	protected final static int SUBBTN_SIZE = 34;
	protected final static int SIZE = 42;
	protected final static int GACHA_SIZE = 61;
	protected final static int BOX_SIZE = 43;
	private static final float WAIT_TIME = 3; // 3 seconds

	private static final int SHOW_BUTTON_DURATION = 200;

	private ImageView middleBox;
	Drawable middleBoxLeftDrawble;
	Drawable middleBoxRightDrawble;
	private ImageView outsideBox;
	Drawable outsideBoxLeftDrawble;
	Drawable outsideBoxRightDrawble;
	private long downTime;
	/**
	 * Current idle-watcher thread; volatile so an older loop sees the replacement and exits.
	 */
	private volatile Thread watcher;

	public CameraButton(Context context) {
		super(context);
		this.init((Activity) context);
	}

	public CameraButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init((Activity) context);
	}

	public CameraButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init((Activity) context);
	}

	/**
	 * Only stores the corner; nothing is laid out here, and setVisibility(VISIBLE) overwrites both
	 * values.
	 */
	public void SetLocation(int left, int top) {
		this.left = left;
		this.top = top;
	}

	/**
	 * Adds the button to the content view as a SUBBTN_SIZE square, hidden with GONE;
	 * showSubButtons later places it through its margins.
	 */
	private void addSubButton(ImageButton button) {
		subButtons.add(button);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.width = Utils.dip2px(activity, SUBBTN_SIZE);
		params.height = Utils.dip2px(activity, SUBBTN_SIZE);
		activity.addContentView(button, params);
		button.setVisibility(View.GONE);
	}

	/**
	 * Each constructor calls this and casts its Context to Activity, so the view works only when
	 * created with an Activity. The other methods dereference activity, the boxes and subButtons
	 * set up here.
	 */
	public void init(final Activity activity) {

		Resources res = this.getResources();

		this.activity = activity;

		// Runs before the one-argument ResUtil.getDrawable lookups below and in the resize
		// methods.
		ResUtil.init(activity);
		
		// asset the layout
		outsideBox = new ImageView(activity);
		outsideBoxLeftDrawble = res.getDrawable(ResUtil
				.getDrawable("box_left_outside"));
		outsideBoxRightDrawble = res.getDrawable(ResUtil
				.getDrawable("box_right_outside"));
		int outsideBoxHeight = Utils.dip2px(activity, BOX_SIZE);
		// Fixed width of 21 dp; showSubButtons moves this end cap but does not resize it.
		int outsideBoxWidth = Utils.dip2px(activity, 21);

		LinearLayout.LayoutParams outsideBoxlayoutParams = new LinearLayout.LayoutParams(
				outsideBoxWidth, outsideBoxHeight);

		activity.addContentView(outsideBox, outsideBoxlayoutParams);

		outsideBox.setVisibility(View.INVISIBLE);

		middleBox = new ImageView(activity);
		middleBoxLeftDrawble = res.getDrawable(ResUtil
				.getDrawable("box_left_middle"));
		middleBoxRightDrawble = res.getDrawable(ResUtil
				.getDrawable("box_right_middle"));

		int middleBoxHeight = Utils.dip2px(activity, BOX_SIZE);
		// Width 0 keeps it empty until showSubButtons sizes it.
		LinearLayout.LayoutParams middleBoxlayoutParams = new LinearLayout.LayoutParams(
				0, middleBoxHeight);

		activity.addContentView(middleBox, middleBoxlayoutParams);

		middleBox.setVisibility(View.INVISIBLE);

		// add sub button
		subButtons = new ArrayList<ImageButton>();
		ImageButton cameraImageButton = new ImageButton(activity);
		Drawable cameraDrawable = res.getDrawable(ResUtil.getDrawable("camera"));

		cameraImageButton.setBackgroundDrawable(cameraDrawable);

		cameraImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ends the screenshot in MtCore, then shows SharePictureActivity through the
				// fragment manager under the tag createPost.
				MtCore.instance().finishScreenShot();
				SharePictureActivity createPostActivity = new SharePictureActivity();
				createPostActivity.show(activity.getFragmentManager(),
						"createPost");
			}
		});
		addSubButton(cameraImageButton);

		this.setOnTouchListener(this);
		this.setOnClickListener(this);
		this.setScaleType(ScaleType.FIT_XY);
		this.bg = res.getDrawable(ResUtil.getDrawable("tip"));
		this.bgLeft = res.getDrawable(ResUtil.getDrawable("tip3"));
		this.bgRight = res.getDrawable(ResUtil.getDrawable("tip4"));
		this.setBackgroundDrawable(bg);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Added last, so within the content view the button is drawn above the boxes and the
		// sub-button added earlier.
		activity.addContentView(this, layoutParams);
		// Goes through the overridden setVisibility, so the non-visible branch also hides the
		// sub-buttons; nothing appears until setVisibility(VISIBLE).
		this.setVisibility(View.INVISIBLE);
	}

	/**
	 * Spreads btnCount angles over degree. Below four buttons the ends are left free: 2 buttons
	 * over 90 give delta 30 and [30, 60]. From four up both ends are used: 4 over 90 give delta 30
	 * and [0, 30, 60, 90]. A count below 1 gives an empty array.
	 */
	public float[] getDegrees(int btnCount, float degree) {
		if (btnCount < 1)
			return new float[0];

		int tmpCount = btnCount < 4 ? btnCount + 1 : btnCount - 1;
		float[] result = new float[btnCount];
		float delta = degree / tmpCount;

		for (int i = 0; i < btnCount; i++) {
			int tmpIndex = btnCount < 4 ? i + 1 : i;
			result[i] = tmpIndex * delta;
		}
		return result;
	}

	/**
	 * Horizontal part of a point centerDis away at degree, truncated toward zero; degree 60 and
	 * centerDis 100 give 50.
	 */
	public int getTranslateX(float degree, int centerDis) {
		return Double.valueOf(
				centerDis * Math.cos(Math.toRadians(Double.valueOf(degree))))
				.intValue();
	}

	/**
	 * Vertical part of the same polar point; degree 30 and centerDis 100 give 50.
	 */
	public int getTranslateY(float degree, int centerDis) {
		return Double.valueOf(
				centerDis * Math.sin(Math.toRadians(Double.valueOf(degree))))
				.intValue();
	}

	/**
	 * Lays out the open state relative to the button centre (left + size/2, top + size/2): an end
	 * cap at the far end, a middle strip in between, and each sub-button in steps of centerDis. On
	 * the left half the sign is -1, so the row opens toward the screen centre.
	 */
	public void showSubButtons() {

		// Shrinks the button to SIZE first, so size below matches its current width.
		ToSmall();

		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int screenWidth = frame.width();
		int screenHeight = frame.height();

		int size = Utils.dip2px(activity, SIZE);
		Utils.dip2px(activity, GACHA_SIZE);
		int btnSize = Utils.dip2px(activity, SUBBTN_SIZE);
		int boxSize = Utils.dip2px(activity, BOX_SIZE);
		float times = 1.1f; // 1.1 times of the button size

		// Spacing between neighbouring sub-button centres; with size 84 px it is (int) 92.4 = 92.
		int centerDis = (int) (size * times);
		int innerSize = Utils.dip2px(activity, INNER_SIZE);
		int centerX = left + size / 2;
		int centerY = top + size / 2;

		// out side box
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) outsideBox
				.getLayoutParams();

		// Distance from the centre to the end cap: with one sub-button, centerDis 92, size 84 and
		// innerSize 16 it is 92 + 42 - 16 = 118, negated on the left half.
		int transX = (subButtons.size() * centerDis + size / 2 - innerSize)
				* (InLeft() ? -1 : 1);

		int transY = 0; // the box will not rotate

		// The TranslateAnimation below starts transX away, which is back at the button centre, and
		// slides the cap out to this point.
		final int endTransX = centerX - transX;
		final int endTransY = centerY - transY;

		int left = 0;
		int right = 0;

		// On the left the cap's left edge sits on that point, and on the right its right edge
		// does.
		if (InLeft()) {
			left = endTransX;
			right = left + size / 2;
		} else {

			left = endTransX - size / 2;
			right = left + size / 2;
		}

		int top = endTransY - size / 2;
		int bottom = top + size;
		layoutParams.setMargins(left, top, screenWidth - right, screenHeight
				- bottom);

		outsideBox.setLayoutParams(layoutParams);

		TranslateAnimation translateAnimation = new TranslateAnimation(transX,
				0, transY, 0);

		if (InLeft()) {
			outsideBox.setBackgroundDrawable(outsideBoxLeftDrawble);
		} else {
			outsideBox.setBackgroundDrawable(outsideBoxRightDrawble);
		}

		AnimationSet animationSet = new AnimationSet(true);

		animationSet.addAnimation(translateAnimation);
		animationSet.setDuration(SHOW_BUTTON_DURATION);

		outsideBox.startAnimation(animationSet);

		outsideBox.setVisibility(View.VISIBLE);

		// out side box

		// box
		FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) middleBox
				.getLayoutParams();

		// The strip ends innerSize short of the last sub-button centre. Its width is |transX| +
		// size/2: on the left it starts at the button centre and runs outward, and on the right it
		// starts size/2 past the far end and ends at the button centre.
		transX = (centerDis * subButtons.size() - innerSize)
				* (InLeft() ? -1 : 1);
		transY = 0; // the box will not rotate

		int translateX2 = centerX - transX;
		int translateY2 = centerY - transY;

		if (InLeft()) {
			left = this.left + (size / 2);
			right = (left - transX + (size / 2));
		} else {
			left = translateX2 - (size / 2);
			right = left + transX + (size / 2);
		}

		top = translateY2 - size / 2;
		bottom = top + size;
		layoutParams2.setMargins(left, top, screenWidth - right, screenHeight
				- bottom);
		layoutParams2.width = Math.abs(transX) + size / 2;
		layoutParams2.height = boxSize;
		middleBox.setLayoutParams(layoutParams2);
		Animation boxShowAnimation = null;

		// Scaling x from 0 grows the strip from its left edge on the left half; on the right the
		// pivot at the right edge grows it leftward from the button.
		if (InLeft()) {

			boxShowAnimation = new ScaleAnimation(0, 1, 1, 1);
			middleBox.setBackgroundDrawable(middleBoxLeftDrawble);

		} else {
			boxShowAnimation = new ScaleAnimation(0, 1, 1, 1,
					Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
					1f);
			middleBox.setBackgroundDrawable(middleBoxRightDrawble);
		}

		AnimationSet animationSet2 = new AnimationSet(true);
		animationSet2.addAnimation(boxShowAnimation);
		animationSet2.setDuration(SHOW_BUTTON_DURATION);
		middleBox.startAnimation(animationSet2);
		middleBox.setVisibility(View.VISIBLE);

		// box

		for (int i = 0; i < subButtons.size(); i++) {
			ImageButton button = subButtons.get(i);

			FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) button
					.getLayoutParams();

			transX = centerDis * (i + 1) * (InLeft() ? -1 : 1);
			transY = 0;

			translateX2 = centerX - transX;
			translateY2 = centerY - transY;

			left = translateX2 - btnSize / 2;
			top = translateY2 - btnSize / 2;
			right = left + btnSize;
			bottom = top + btnSize;

			layoutParams1.setMargins(left, top, screenWidth - right,
					screenHeight - bottom);
			button.setLayoutParams(layoutParams1);

			TranslateAnimation translateAnimation1 = new TranslateAnimation(
					transX, 0, transY, 0);

			AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);

			AnimationSet animationSet1 = new AnimationSet(true);
			animationSet1.addAnimation(translateAnimation1);
			animationSet1.addAnimation(alphaAnimation);
			animationSet1.setDuration(SHOW_BUTTON_DURATION);
			button.startAnimation(animationSet1);
			button.setEnabled(true);
			button.setVisibility(View.VISIBLE);
		}

		// Read by onTouch and the watcher to tell the open state apart.
		isSubButtonShown = true;
	}

	/**
	 * Restores the GACHA_SIZE button and hides both boxes at once. Without anim, each sub-button
	 * becomes GONE immediately. With anim, each button is placed at the button centre and slides
	 * there from its open spot while fading out; it is disabled when the animation starts and set
	 * to GONE when it ends.
	 */
	public void hideSubButtons(boolean anim) {

		ToBig();

		outsideBox.setVisibility(View.INVISIBLE);
		middleBox.setVisibility(View.INVISIBLE);

		for (int i = 0; i < subButtons.size(); i++) {
			final ImageButton button = subButtons.get(i);

			if (!anim) {
				button.setVisibility(View.GONE);
			} else {

				FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) button
						.getLayoutParams();

				Rect frame = new Rect();
				activity.getWindow().getDecorView()
						.getWindowVisibleDisplayFrame(frame);
				int screenWidth = frame.width();
				int screenHeight = frame.height();

				int size = Utils.dip2px(activity, SIZE);
				int gachaSize = Utils.dip2px(activity, GACHA_SIZE);
				int btnSize = Utils.dip2px(activity, SUBBTN_SIZE);
				float times = 1.1f; // 1.1 times of the button size

				int centerDis = (int) (size * times);

				// The button is placed at the centre, and the animation starts transX away.
				int transX = centerDis * (i + 1) * (InLeft() ? 1 : -1);
				int transY = 0;

				// The centre comes from the GACHA_SIZE button that ToBig just restored, shifted
				// down by (gachaSize - size)/2.
				int centerX = this.left + gachaSize / 2;
				int centerY = this.top + gachaSize / 2
						+ (gachaSize - size) / 2;

				int left = centerX - btnSize / 2;
				int top = centerY - btnSize / 2;
				int right = left + btnSize;
				int bottom = top + btnSize;

				layoutParams1.setMargins(left, top, screenWidth - right,
						screenHeight - bottom);
				button.setLayoutParams(layoutParams1);

				TranslateAnimation translateAnimation1 = new TranslateAnimation(
						transX, 0, transY, 0);

				AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);

				AnimationSet animationSet1 = new AnimationSet(true);
				animationSet1.addAnimation(translateAnimation1);
				animationSet1.addAnimation(alphaAnimation);
				animationSet1.setDuration(SHOW_BUTTON_DURATION);

				animationSet1.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						button.setEnabled(false);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						button.setVisibility(View.GONE);
					}
				});
				button.startAnimation(animationSet1);
			}

		}

		// Restarts the idle countdown, so the watcher swaps the background WAIT_TIME seconds after
		// closing.
		this.delt = WAIT_TIME;

		isSubButtonShown = false;
	}

	/**
	 * Changes visibility without the repositioning, watcher start or sub-button hiding of
	 * setVisibility.
	 */
	protected void SetVisibilityOnly(int vs) {
		super.setVisibility(vs);
	}

	@Override
	public void setVisibility(int vs) {
		super.setVisibility(vs);
		if (vs == View.VISIBLE) {

			Rect frame = new Rect();
			activity.getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(frame);
			int screenWidth = frame.width();
			int screenHeight = frame.height();
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this
					.getLayoutParams();
			
			int gachaSize = Utils.dip2px(activity, GACHA_SIZE);
			// Docks the button at the right edge at 80% of the free height. A 1080 x 1920 frame
			// with gachaSize 122 gives left 958 and top (int) 1438.4 = 1438; only the left and top
			// margins are applied.
			this.left = screenWidth - gachaSize;
			this.top = (int) ((screenHeight - gachaSize) * 0.8f);
			this.right = screenWidth;
			this.bottom = screenHeight - gachaSize - this.top;
			layoutParams.width = gachaSize;
			layoutParams.height = gachaSize;
			layoutParams.leftMargin = left;
			layoutParams.topMargin = top;
			this.setLayoutParams(layoutParams);

			this.delt = WAIT_TIME;
			// Once delt drops below zero while closed, a single background swap is posted to the
			// UI thread. The delt > 0 check then stops the countdown until something resets delt
			// to WAIT_TIME.
			Runnable runable = new Runnable() {
				long timestamp = System.nanoTime();

				@Override
				public void run() {
					// Each call with VISIBLE starts a loop thread in place of the last one. It wakes
					// every 500 ms and ends once the view is no longer VISIBLE, a newer thread has
					// taken over, or the activity is finishing.
					while (getVisibility() == View.VISIBLE && watcher == Thread.currentThread()
							&& !activity.isFinishing() && !activity.isDestroyed()) {
						// Seconds since the previous pass: near 0 on the first pass, then about
						// 0.5, so delt crosses zero after roughly six more passes.
						float dt = (System.nanoTime() - timestamp) / 1000000000.0f;
						timestamp = System.nanoTime();

						if (delt > 0) {
							delt = delt - dt;
							if (delt < 0 && !isSubButtonShown) {
								// update the UI on the UI thread

								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// Replaces bg with bgLeft or bgRight depending on the
										// side.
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
			watcher = new Thread(runable);
			watcher.start();
		} else {
			// subButtons is null until init has created it, so the call is skipped before then.
			if (this.subButtons != null)
				this.hideSubButtons(false);
		}
	}

	/**
	 * Returns false, so the view's own touch handling and the click listener still run after the
	 * drag, snap and open logic here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!isAnimation) {
			int action = event.getAction();

			int size = Utils.dip2px(activity, SIZE);
			int gachaSize = Utils.dip2px(activity, GACHA_SIZE);

			int rawX = (int) event.getRawX();
			int rawY = (int) event.getRawY();

			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v
					.getLayoutParams();

			Rect frame = new Rect();
			activity.getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(frame);
			int screenWidth = frame.width();
			int screenHeight = frame.height();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// x is relative to the view; y is taken from raw screen coordinates minus the
				// view's top.
				grabOffset[0] = (int) event.getX();
				grabOffset[1] = rawY - v.getTop();
				v.postInvalidate();
				downTime = System.nanoTime();
				if (this.getBackground() != this.bg) {
					isFirstClick = true;
				}

				break;
			case MotionEvent.ACTION_UP: {

				// While open, a release inside the SIZE square (view coordinates, edges excluded)
				// goes to MtCore.setCameraButton(false).
				if (isSubButtonShown) {

					int x = (int) event.getX();
					int y = (int) event.getY();

					if (x > 0 && x < size && y > 0 && y < size) {
						MtCore.instance().setCameraButton(false);
					}
				} else {
					// Presses shorter than half a second count as clicks.
					float dt = (System.nanoTime() - downTime) / 1000000000.0f;
					if (dt < 0.5)
						clickable = true;
					else
						clickable = false;
					// Position where the finger let go, before snapping.
					this.left = rawX - grabOffset[0];
					this.top = rawY - grabOffset[1];
					this.right = left + v.getWidth();
					this.bottom = top + v.getHeight();
					int transY = 0, transX = 0;
					if (this.InLeft()) { // snap to the screen edge, then animate
											// to the
											// new position
						transX = this.left;
						this.left = (gachaSize - size) / 2;
						this.right = v.getWidth();
					} else {
						// Right snap: a 1080 px frame with gachaSize 122 and size 84 gives a bound
						// of 1080 - 19 = 1061. A release with right at 1000 gives transX -61, so
						// the button slides 61 px rightward into place.
						int rightBound = screenWidth - (gachaSize - size) / 2;
						transX = -(rightBound - this.right);
						this.right = rightBound;
						this.left = rightBound - v.getWidth();
					}

					// Vertical clamp: the overhang past the top or bottom becomes transY, so the
					// button slides back inside.
					if (this.top < 0) {
						transY = this.top;
						this.top = 0;
						this.bottom = v.getHeight();
					} else if (screenHeight < this.bottom) {
						transY = -(screenHeight - this.bottom);
						this.bottom = screenHeight;
						this.top = this.bottom - v.getHeight();
					}

					// Apply Animation

					Animation translateAnimation = new TranslateAnimation(
							transX, 0, transY, 0);

					layoutParams.setMargins(left, top, screenWidth - right,
							screenHeight - bottom);

					v.setLayoutParams(layoutParams);
					v.postInvalidate();
					translateAnimation.setDuration(70);
					translateAnimation.setAnimationListener(this);
					// The listener is this class, which sets isAnimation for the 70 ms run.
					this.startAnimation(translateAnimation);

					// Always true here, since this branch runs only when closed; showSubButtons
					// reads the snapped left and top set above.
					if (!isSubButtonShown) {
						showSubButtons();
					}

					this.delt = WAIT_TIME;
				}
			}
				break;
			case MotionEvent.ACTION_MOVE: {
				// While open, moves inside the SIZE square do not drag; leaving it closes the
				// sub-buttons without animation, and the drag then continues.
				if (isSubButtonShown) {
					int x = (int) event.getX();
					int y = (int) event.getY();

					if (x > 0 && x < size && y > 0 && y < size)
						break;
					else {
						hideSubButtons(false);
					}
				}

				this.left = rawX - grabOffset[0];
				this.top = rawY - grabOffset[1];
				this.right = left + v.getWidth();
				this.bottom = top + v.getHeight();

				this.delt = WAIT_TIME;

				layoutParams.setMargins(left, top, screenWidth - right,
						screenHeight - bottom);
				v.setLayoutParams(layoutParams);
				v.postInvalidate();
			}
				break;
			}
		}

		return false;
	}

	/**
	 * Returns Integer.MAX_VALUE when called with no arguments.
	 */
	public int getMin(int... args) {
		int min = Integer.MAX_VALUE;

		for (int arg : args) {
			if (arg < min)
				min = arg;
		}

		return min;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		isAnimation = true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		isAnimation = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Picks the side background the same way ToBig and ToSmall do, without changing the size.
	 */
	private void FixImage() {
		Drawable background = null;
		Resources res = this.getResources();
		if (this.InLeft()) {
			background = res
					.getDrawable(ResUtil.getDrawable("mode_back_left"));
		} else {
			background = res
					.getDrawable(ResUtil.getDrawable("mode_back_right"));
		}
		this.setBackgroundDrawable(background);
	}

	/**
	 * Resizes the button to a GACHA_SIZE square at the stored left and top and sets the side
	 * background.
	 */
	private void ToBig() {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this
				.getLayoutParams();

		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int screenWidth = frame.width();
		int screenHeight = frame.height();
		int gachaSize = Utils.dip2px(activity, GACHA_SIZE);
		
		int left = this.left;
		int top = this.top;
		int right = left + gachaSize;
		int bottom = top + gachaSize;
		layoutParams
				.setMargins(left, top, screenWidth - right, screenHeight - bottom);
		layoutParams.width = gachaSize;
		layoutParams.height = gachaSize;
		this.setLayoutParams(layoutParams);

		Drawable background = null;
		Resources res = this.getResources();
		if (this.InLeft()) {
			background = res
					.getDrawable(ResUtil.getDrawable("mode_back_left"));
		} else {
			background = res
					.getDrawable(ResUtil.getDrawable("mode_back_right"));
		}
		this.setBackgroundDrawable(background);
	}

	/**
	 * Same as ToBig at SIZE; the top-left corner stays put, so the button shrinks toward it.
	 */
	private void ToSmall() {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this
				.getLayoutParams();

		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int screenWidth = frame.width();
		int screenHeight = frame.height();

		int size = Utils.dip2px(activity, SIZE);
		int left = this.left;
		int top = this.top;
		int right = left + size;
		int bottom = top + size;
		layoutParams
				.setMargins(left, top, screenWidth - right, screenHeight - bottom);
		layoutParams.width = size;
		layoutParams.height = size;
		this.setLayoutParams(layoutParams);

		Drawable background = null;
		Resources res = this.getResources();
		if (this.InLeft()) {
			background = res
					.getDrawable(ResUtil.getDrawable("mode_back_left"));
		} else {
			background = res
					.getDrawable(ResUtil.getDrawable("mode_back_right"));
		}
		this.setBackgroundDrawable(background);
	}

	/**
	 * Side test on the stored left against half the frame width: with a width of 1080, left 540
	 * counts as left and 541 as right.
	 */
	private Boolean InLeft() {
		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int screenWidth = frame.width();
		if (this.left > screenWidth / 2) {
			return false;
		}
		return true;
	}
}
