/*
 * Callback contract mirroring Activity lifecycle events, each receiving the Activity concerned;
 * onActivityResult also gets the request code, result code and result intent.
 */
package com.peltevan.mtsdk.core.interfaces;

import android.app.Activity;
import android.content.Intent;

public interface IMtLifecycle {
    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRestart(Activity activity);
}
