/*
 * An activity that, when created, sets MtCore's shared isRetrieve flag and then starts MtCore's
 * authorization login with itself as the context.
 */
package com.peltevan.mtsdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.peltevan.mtsdk.core.MtCore;

public class RetrieveIntent extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("RetrieveIntent", "onCreate");
        MtCore.isRetrieve = true;
        MtCore.instance().authorizationLogin(this);
    }


}
