/*
 * Shows a toast from text or a string resource in one call, building and showing it together.
 */
package cn.peltevan.gulu.gquan.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts by default; the duration forms take Toast.LENGTH_SHORT or LENGTH_LONG.
 */
public class ToastUtils {

    public static void show(Context context, CharSequence text) {
        // Each short form passes Toast.LENGTH_SHORT to the matching duration form.
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void show(Context context, int resId, int duration) {
        // Toast resolves the resource id against the given context.
        Toast.makeText(context, resId, duration).show();
    }
}
