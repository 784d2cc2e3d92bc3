package cn.peltevan.yesdk.controllers.callback;

import cn.peltevan.yesdk.YeSDK;
import cn.peltevan.yesdk.controllers.entity.PayInfo;

/**
 * Sends results to the game's YeSDKCallback in the shape it expects.
 */
public class YeSDKCallbackHelper {

	/**
	 * Reports a failed payment with the order as JSON. The game callback must be set.
	 */
	public static void PayFailure(PayInfo payInfo) {
		YeSDK.getInstance().getYeSDKCallback().callback(YeSDKCallback.PAY, YeSDKCallback.FAILURE, payInfo.toString());
	}

}
