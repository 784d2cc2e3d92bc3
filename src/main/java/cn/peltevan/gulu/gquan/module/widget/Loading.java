/*
 * Offers two ways to show a spinning loading animation. A Loading instance adds a full-screen
 * overlay to the activity's content once and keeps it hidden. show and hide then toggle the
 * overlay's visibility and start or stop its frame animation, and while it is visible its
 * background swallows every touch. createLoadingDialog instead builds a separate dialog that
 * cannot be cancelled and shows a message. All layouts, ids and drawables are looked up by name in
 * the activity's own package.
 */
package cn.peltevan.gulu.gquan.module.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.util.Utils;

public class Loading implements View.OnTouchListener {

    /**
     * Taken from the image view's background once it is set to the frame drawable, and reused by
     * every show and hide.
     */
    final AnimationDrawable animationDrawable;
    ImageView imageView;
    private View hug;
    private View bgView;

    public Loading(Activity activity) {
        final Resources res = activity.getResources();

        // Inflated without a parent; addContentView below attaches it on top of the activity's
        // existing content.
        hug = activity.getLayoutInflater().inflate(res.getIdentifier("cn_peltevan_gulu_gquan_hug", "layout", activity.getPackageName()), null);

        bgView = hug.findViewById(res.getIdentifier("bgView", "id", activity.getPackageName()));
        // onTouch always returns true, so touches on the overlay background are consumed and never
        // reach the views underneath.
        bgView.setOnTouchListener(this);

        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        activity.addContentView(hug, mLayoutParams);

        hug.setVisibility(View.GONE);

        imageView = (ImageView) hug.findViewById(res.getIdentifier("loading_animation", "id", activity.getPackageName()));
        if (imageView == null) {
            Log.i("test", "imageView is null");
        }
        imageView.setBackgroundResource(res.getIdentifier("cn_peltevan_gulu_gquan_hug", "drawable", activity.getPackageName()));

        animationDrawable = (AnimationDrawable) imageView.getBackground();

    }

    public static Dialog createLoadingDialog(Activity context) {
        // Uses a fixed built-in tip text as the message.
        return createLoadingDialog(context, "拼命旋转中...");
    }

    public static Dialog createLoadingDialog(Activity context, String msg) {

        LayoutInflater inflater = LayoutInflater.from(context);
        final Resources res = context.getResources();

        View v = inflater.inflate(res.getIdentifier("loading_dialog", "layout", context.getPackageName()), null);

        LinearLayout layout = (LinearLayout) v.findViewById(res.getIdentifier("dialog_view", "id", context.getPackageName()));
        ImageView spaceshipImage = (ImageView) v.findViewById(res.getIdentifier("loading_animation", "id", context.getPackageName()));

        TextView tipTextView = (TextView) v.findViewById(res.getIdentifier("textView2", "id", context.getPackageName()));

        spaceshipImage.setBackgroundResource(res.getIdentifier("cn_peltevan_gulu_gquan_hug", "drawable", context.getPackageName()));
        AnimationDrawable hyperspaceJumpAnimation = (AnimationDrawable) spaceshipImage.getBackground();
        // The animation starts before the dialog is shown, so it is already running when the
        // caller shows it.
        hyperspaceJumpAnimation.start();

        tipTextView.setText(msg);

        Dialog loadingDialog = new Dialog(context);
        // Neither back presses nor taps outside can cancel it; the caller must dismiss it in code.
        loadingDialog.setCancelable(false);

        loadingDialog.setContentView(layout);

        Window dialogWindow = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        context.getResources().getDisplayMetrics();
        // The window has a fixed size of 308 by 150 dp, converted to pixels for this device.
        lp.width = Utils.dip2px(context, 308.0F); // 宽度
        lp.height = Utils.dip2px(context, 150.0F); // 高度
        lp.gravity = Gravity.CENTER;

        dialogWindow.setBackgroundDrawableResource(context.getResources().getIdentifier("gulu_transparent", "color", context.getPackageName()));

        dialogWindow.setAttributes(lp);

        return loadingDialog;
    }

    public void show() {
        hug.setVisibility(View.VISIBLE);

        // The start is posted to the image view's queue, so it runs on the UI thread after the
        // overlay has been made visible rather than inside this call.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable.start();
            }
        });
    }

    public void hide() {

        hug.setVisibility(View.GONE);
        // The stop is posted the same way, so a show followed at once by hide runs start and then
        // stop, in that order.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable.stop();
            }
        });


    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
