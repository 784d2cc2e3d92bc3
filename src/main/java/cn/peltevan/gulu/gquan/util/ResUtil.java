package cn.peltevan.gulu.gquan.util;

import android.content.Context;

/**
 * Looks the library's resources up by name in the app's package, so the library needs no R
 * class. init must run first (GquanLibrary.init does it); a name that does not exist gives 0.
 */
public class ResUtil {
    private static Context context;

    public static void init(Context context) {
        // The application context outlives any activity that calls init.
        ResUtil.context = context.getApplicationContext();
    }

    private static int getIdentifier(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getString(String name) {
        return getIdentifier(name, "string");
    }

    public static int getDrawable(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getColor(String name) {
        return getIdentifier(name, "color");
    }

    public static int getAnim(String name) {
        return getIdentifier(name, "anim");
    }

    public static int getStyle(String name) {
        return getIdentifier(name, "style");
    }

    public static int getMenu(String name) {
        return getIdentifier(name, "menu");
    }
}
