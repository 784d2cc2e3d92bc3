package cn.peltevan.yesdk.controllers.channel;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.peltevan.yesdk.YeSDK;
import cn.peltevan.yesdk.controllers.callback.YeSDKCallback;
import cn.peltevan.yesdk.controllers.callback.YeSDKCallbackHelper;
import cn.peltevan.yesdk.controllers.entity.PayInfo;
import cn.peltevan.yesdk.controllers.entity.UserInfo;
import cn.peltevan.yesdk.controllers.test.DefaultInterface;

import com.peltevan.mtsdk.MTSDK;
import com.peltevan.mtsdk.common.config.Defines;
import com.peltevan.mtsdk.core.interfaces.MTSDKCallback;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.mtsdk.model.MtPayInfo;
import com.peltevan.mtsdk.model.MtSetting;
import com.peltevan.mtsdk.model.MtWxParamInfo;

/**
 * The channel plugin that joins YeSDK to the account and pay SDK (MTSDK), named in load.prop. The
 * game's init, login, logout and pay go to MTSDK with the app's settings (the MTSDK_* meta-data of
 * the manifest, WeChat Pay's included), and MTSDK's results come back to YeSDK. Exit is the default
 * channel's.
 */
public class MTSDKInterface extends DefaultInterface implements MTSDKCallback {

	/**
	 * The order being paid, for the pay callback.
	 */
	private PayInfo payInfo;

	@Override
	public void init() {
		Activity activity = YeSDK.getInstance().getActivity();
		try {
			PackageManager packageManager = activity.getPackageManager();
			Bundle meta = packageManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
			MTSDK.getInstance().init(activity, MtSetting.Builder()
					.setAppId(meta.getString("MTSDK_APP_ID"))
					.setAppKey(meta.getString("MTSDK_APP_KEY"))
					.setAppChannel(meta.getString("MTSDK_APP_CHANNEL"))
					.setFromSite(meta.getString("MTSDK_FROM_SITE"))
					.setWxParamInfo(MtWxParamInfo.Builder().setWxAppId(meta.getString("MTSDK_WX_APP_ID"))
							.setWxPayAppKey(meta.getString("MTSDK_WX_PAY_APP_KEY"))
							.setWxPayPartnerId(meta.getString("MTSDK_WX_PAY_PARTNER_ID")))
					.setGameVersion(packageManager.getPackageInfo(activity.getPackageName(), 0).versionName), this);
		} catch (PackageManager.NameNotFoundException e) {
			onInit(INIT_FAILURE);
		}
	}

	@Override
	public void login() {
		MTSDK.getInstance().login(YeSDK.getInstance().getActivity());
	}

	@Override
	public void logout() {
		MTSDK.getInstance().logout(YeSDK.getInstance().getActivity());
	}

	/**
	 * The price goes to MTSDK in game coins (Defines.CHARGE_RATE to one unit of money), the YeSDK
	 * order id as the trade number, and YeSDK's notify address as the notify URL.
	 */
	@Override
	public void pay(PayInfo payInfo) {
		this.payInfo = payInfo;
		MTSDK.getInstance().pay(YeSDK.getInstance().getActivity(), MtPayInfo.Builder()
				.setProductId(payInfo.getProductId())
				.setProductName(payInfo.getProductName())
				.setTradeNo(payInfo.getYesdkOrderId())
				.setNotifyUrl(YeSDK.getInstance().getInitInfo().getNotifyUri())
				.setPrice(Math.round(payInfo.getProductPrice() * (float) Defines.CHARGE_RATE)));
	}

	@Override
	public void onResume() {
		MTSDK.getInstance().onResume(YeSDK.getInstance().getActivity());
	}

	@Override
	public void onDestroy() {
		MTSDK.getInstance().onDestroy(YeSDK.getInstance().getActivity());
	}

	@Override
	public void onInit(int state) {
		YeSDK.getInstance().getYeSDKCallback().callback(YeSDKCallback.INIT,
				state == INIT_SUCCESS ? YeSDKCallback.SUCCESS : YeSDKCallback.FAILURE, YeSDKCallback.JSON_EMPTY_STRING);
	}

	/**
	 * A login hands the account to YeSDK's server, whose answer reaches the game; a failed or
	 * cancelled one reaches the game as a failure.
	 */
	@Override
	public void onLogin(int state, String lk) {
		UserInfo userInfo = YeSDK.getInstance().getUserInfo();
		if (state == LOGIN_SUCCESS) {
			userInfo.setPlatformUid(MtConfig.mtUserInfo.getUid());
			userInfo.setPlatformToken(lk);
			userInfo.setPlatformUserName(MtConfig.mtUserInfo.getAcc());
			YeSDK.getInstance().YeSDKLogin();
		} else {
			YeSDK.getInstance().getYeSDKCallback().callback(YeSDKCallback.LOGIN, YeSDKCallback.FAILURE, userInfo.toString());
		}
	}

	/**
	 * Handed on only when YeSDK has a signed-in player: MtCore also logs out where nobody is signed
	 * in (finding a password by mail on the passport screen).
	 */
	@Override
	public void onLogout() {
		if (YeSDK.getInstance().isLogin()) YeSDK.getInstance().YeSDKLogout();
	}

	/**
	 * The game's order is reported once, with the first result for it; a top-up made in the user
	 * centre is no order of the game's and is not reported.
	 */
	@Override
	public void onBuy(int state) {
		PayInfo order = payInfo;
		payInfo = null;
		if (order == null) return;
		if (state == PAY_SUCCESS) {
			YeSDK.getInstance().getYeSDKCallback().callback(YeSDKCallback.PAY, YeSDKCallback.SUCCESS, order.toString());
		} else {
			YeSDKCallbackHelper.PayFailure(order);
		}
	}
}
