/*
 * Application subclass of YeSDKApplication that installs MultiDex while the base context is being
 * attached.
 */
package com.peltevan.mpz;

import android.content.Context;
import android.support.multidex.MultiDex;

import cn.peltevan.yesdk.YeSDKApplication;

/**
 * 扩展application
 */
public class MyApplication extends YeSDKApplication{

	
	@Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after the superclass call, so the base context is already set when MultiDex
        // installs.
        MultiDex.install(this);
    }
	
}
