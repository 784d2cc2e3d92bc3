/*
 * Stand-in for BottomPushPopupWindow (com.github.yzeaho.popupwindow), a library not served by
 * Maven Central; only the members the forum's popups use. A PopupWindow whose content the
 * subclass builds from the constructor's argument, shown across the bottom of an activity with
 * the rest of the screen dimmed until it is dismissed.
 */
package com.github.yzeaho.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public abstract class BottomPushPopupWindow<T> extends PopupWindow {

    protected Context context;

    /**
     * generateCustomView runs inside this constructor, before the subclass's own fields are set;
     * context is already there.
     */
    public BottomPushPopupWindow(Context context, T arg) {
        super(context);
        this.context = context;
        setContentView(generateCustomView(arg));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(android.R.style.Animation_InputMethod);
    }

    protected abstract View generateCustomView(T arg);

    public void show(final Activity activity) {
        final WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.6f;
        activity.getWindow().setAttributes(params);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1f;
                activity.getWindow().setAttributes(params);
            }
        });
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
