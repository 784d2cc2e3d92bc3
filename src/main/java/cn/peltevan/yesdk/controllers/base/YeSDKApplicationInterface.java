/*
 * Base for the lifecycle hooks YeSDKApplication loads by class name; subclasses must supply a
 * version and may override the other callbacks.
 */
package cn.peltevan.yesdk.controllers.base;

import android.content.Context;

public abstract class YeSDKApplicationInterface {

	public abstract String getVersion();
	
	public void onCreate() {}

	public void onLowMemory() {}

	public void attachBaseContext(Context base) {}
	
	public void onTerminate() {}

}
