/*
 * Stand-in for the resource helper of the forum's FlycoTabLayout build (com.flyco.tablayout), not
 * served by Maven Central. GquanLibrary.init hands it the application context; the stand-in tab
 * strip draws its own tabs and looks nothing up by name, so the context is only kept.
 */
package com.flyco.tablayout.utils;

import android.content.Context;

public class ResUtil {
    private static Context context;

    public static void init(Context context) {
        ResUtil.context = context.getApplicationContext();
    }
}
