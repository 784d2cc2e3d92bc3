/*
 * A tip banner laid over an activity's existing content. The constructor builds a translucent
 * white box with a localized tip text at the top of a full-size RelativeLayout, adds it with
 * addContentView and leaves it invisible. show makes it visible and starts a background thread
 * that sleeps DELAY ms and then hides it on the UI thread. hide makes it invisible at once.
 */
package com.peltevan.mtsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevan.mtsdk.common.ResUtil;
import com.peltevan.utils.Utils;

public class ScreenShotTips {
    /**
     * The banner width and height are passed through Utils.dip2px with the activity to get the
     * pixel sizes used in the layout params.
     */
    final float WIDTH = 400;
    final float HEIGHT = 30;
    /**
     * The time in milliseconds that show waits before hiding the banner.
     */
    final int DELAY = 3000;
    private RelativeLayout rect;
    Activity activity;

    public ScreenShotTips(final Activity activity) {
        this.activity = activity;
        ResUtil.init(this.activity);
        int width = Utils.dip2px(activity, WIDTH);
        int height = Utils.dip2px(activity, HEIGHT);

        rect = new RelativeLayout(activity);
        rect.setBackgroundColor(Color.parseColor("#CCFFFFFF"));
        rect.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams lpRect = new RelativeLayout.LayoutParams(width, height);
        lpRect.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        lpRect.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        TextView tips = new TextView(activity);
        tips.setText(activity.getString(ResUtil.getString("mtp_float_screen_shot_tips")));
        tips.setTextColor(Color.parseColor("#666666"));
        tips.setTextSize(11);
        RelativeLayout.LayoutParams lpTips = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpTips.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        rect.addView(tips, lpTips);

        RelativeLayout rl = new RelativeLayout(activity);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        rl.addView(rect, lpRect);
        // addContentView layers the wrapper over the views already set on the activity instead of
        // replacing them.
        activity.addContentView(rl, lp);
    }

    /**
     * Each call starts a new thread, and the banner is hidden DELAY ms later even if hide or show
     * ran in between.
     */
    public void show() {
        rect.setVisibility(View.VISIBLE);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.currentThread();
                    Thread.sleep(DELAY);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rect.setVisibility(View.INVISIBLE);
                        }
                    });
                } catch (InterruptedException e) {
                    // If the sleep is interrupted, the hide is never scheduled and the banner
                    // stays visible.
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public void hide() {
        rect.setVisibility(View.INVISIBLE);
    }
}
