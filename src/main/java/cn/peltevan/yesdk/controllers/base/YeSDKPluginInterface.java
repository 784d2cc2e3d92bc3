package cn.peltevan.yesdk.controllers.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.peltevan.yesdk.controllers.entity.PayInfo;
import cn.peltevan.yesdk.controllers.entity.RoleInfo;

/**
 * A channel or message plugin, named in load.prop and created by YeSDK, which forwards the game's
 * calls and the activity lifecycle to it. Every call does nothing unless a plugin overrides it; the
 * splash hooks run the given Runnable at once.
 */
public abstract class YeSDKPluginInterface {

	public void init() {}

	public void login() {}

	public void logout() {}

	public void pay(PayInfo payInfo) {}

	public void exit() {}

	public void moreGame() {}

	public void switchAccount() {}

	public void showUserCenter() {}

	public void reportRole(RoleInfo roleInfo) {}

	public void roleReport() {}

	public void roleCreate() {}

	public void roleLevelChange() {}

	public void orderCheck(String yesdkOrderId) {}

	/**
	 * Called by YeSDKLogin after the session fields are stored and before the game hears of it.
	 */
	public void onLoginSuccessAfter() {}

	/**
	 * Called before the splash shows; the splash appears only once next runs.
	 */
	public void onSplashBefore(Runnable next) {
		next.run();
	}

	/**
	 * Called once the splash has handed over to the main activity.
	 */
	public void onSplashAfter(Runnable next) {
		next.run();
	}

	public void onCreate(Bundle savedInstanceState) {}

	public void onStart() {}

	public void onRestart() {}

	public void onResume() {}

	public void onPause() {}

	public void onStop() {}

	public void onDestroy() {}

	public void onNewIntent(Intent intent) {}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	public void onConfigurationChanged(Configuration newConfig) {}

}
