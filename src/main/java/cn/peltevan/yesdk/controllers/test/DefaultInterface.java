package cn.peltevan.yesdk.controllers.test;

import cn.peltevan.yesdk.YeSDK;
import cn.peltevan.yesdk.controllers.base.YeSDKPluginInterface;
import cn.peltevan.yesdk.controllers.callback.YeSDKCallback;
import cn.peltevan.yesdk.controllers.callback.YeSDKCallbackHelper;
import cn.peltevan.yesdk.controllers.entity.PayInfo;

/**
 * The channel YeSDK uses when load.prop names none or none loads. It has no account or payment of
 * its own: init succeeds, login and pay fail, and exit closes the game's activity.
 */
public class DefaultInterface extends YeSDKPluginInterface {

	@Override
	public void init() {
		YeSDK.getInstance().getYeSDKCallback().callback(YeSDKCallback.INIT, YeSDKCallback.SUCCESS, YeSDKCallback.JSON_EMPTY_STRING);
	}

	@Override
	public void login() {
		YeSDK.getInstance().getYeSDKCallback().callback(YeSDKCallback.LOGIN, YeSDKCallback.FAILURE, YeSDK.getInstance().getUserInfo().toString());
	}

	@Override
	public void pay(PayInfo payInfo) {
		YeSDKCallbackHelper.PayFailure(payInfo);
	}

	@Override
	public void exit() {
		YeSDK.getInstance().getYeSDKCallback().callback(YeSDKCallback.EXIT, YeSDKCallback.SUCCESS, YeSDKCallback.JSON_EMPTY_STRING);
		if (YeSDK.getInstance().getActivity() != null) YeSDK.getInstance().getActivity().finish();
	}

}
