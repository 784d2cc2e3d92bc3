/*
 * Stand-in for the photo picker's UriUtil (me.crosswall.photo.pick.util), not served by Maven
 * Central: builds a Uri for a local path.
 */
package me.crosswall.photo.pick.util;

import android.net.Uri;

public class UriUtil {

    /**
     * ("/sdcard/a.jpg", "file") gives file:///sdcard/a.jpg.
     */
    public static Uri generatorUri(String path, String scheme) {
        return new Uri.Builder().scheme(scheme).authority("").path(path).build();
    }
}
