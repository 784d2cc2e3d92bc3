/*
 * Stand-in for the resource helper of the forum's photo picker build (me.crosswall.photo.pick),
 * not served by Maven Central. GquanLibrary.init hands it the application context; the stand-in
 * picker builds its screen in code and looks nothing up by name, so the context is only kept.
 */
package me.crosswall.photo.pick.util;

import android.content.Context;

public class ResUtil {
    private static Context context;

    public static void init(Context context) {
        ResUtil.context = context.getApplicationContext();
    }
}
