package com.peltevan.mtsdk.common;

import android.content.Context;

/**
 * Looks resource ids up by name in the app's package, so the SDK needs no R class. The forms
 * without a Context use the one stored by init; the forms with a Context work before init.
 */
public class ResUtil {

    private static Context _context;

    public static void init(Context context) {
        _context = context.getApplicationContext();
    }

    /**
     * The application context stored by init, or null before the first init.
     */
    public static Context getContext() {
        return _context;
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getString(String name) {
        return getIdentifier(_context, name, "string");
    }

    public static int getString(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getId(String name) {
        return getIdentifier(_context, name, "id");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayout(String name) {
        return getIdentifier(_context, name, "layout");
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawable(String name) {
        return getIdentifier(_context, name, "drawable");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getColor(String name) {
        return getIdentifier(_context, name, "color");
    }

    public static int getColor(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getDimen(String name) {
        return getIdentifier(_context, name, "dimen");
    }

    public static int getAnim(String name) {
        return getIdentifier(_context, name, "anim");
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }
}
