/*
 * A lazily created single instance. Each method forwards to android.util.Log with one fixed tag.
 */
package com.peltevan.mtsdk.common.log;

import android.util.Log;

/**
 * The SDK's logger: one shared instance that writes to logcat under the tag "MTSDK".
 */
public class MTPLog {

    private static final String TAG = "MTSDK";

    private static MTPLog _log = null;

    public static MTPLog getInstance() {
        if (_log == null) {
            _log = new MTPLog();
        }
        return _log;
    }

    public void i(String message) {
        Log.i(TAG, message);
    }

    public void d(String message) {
        Log.d(TAG, message);
    }

    /**
     * String.valueOf turns a null message into the text "null", so Log always gets a string, and
     * the stack trace is passed along.
     */
    public void d(Throwable throwable) {
        Log.d(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
