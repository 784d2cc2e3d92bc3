/*
 * Defines the callback through which SDK results reach the caller: the first argument names the
 * finished operation and the second how it ended.
 */
package cn.peltevan.yesdk.controllers.callback;

public interface YeSDKCallback {

	public final static int SUCCESS = 0;

	public final static int FAILURE = 1;

	public final static int CANCEL = 2;

	/**
	 * functionEnum takes the operation codes and stateEnum the result codes. The two sets share
	 * numbers, for example INIT and FAILURE are both 1 and LOGIN and CANCEL are both 2, so a value
	 * only has meaning in its own argument.
	 */
	public void callback(int functionEnum, int stateEnum, String extra);

	/* =======callback functionEnum======== */

	public final static int INIT = YeSDKCallback.FAILURE;

	public final static int LOGIN = YeSDKCallback.CANCEL;

	public final static int LOGOUT = YeSDKCallback.CANCEL + 1;

	public final static int PAY = YeSDKCallback.CANCEL + 2;

	public final static int EXIT = YeSDKCallback.CANCEL + 3;

	public final static int MORE_GAME = YeSDKCallback.CANCEL + 4;

	public final static int SWITCH_ACCOUNT = YeSDKCallback.CANCEL + 5;

	public final static int SHOW_USERCENTER = YeSDKCallback.CANCEL + 6;

	/**
	 * CLOSE_AD_BANNER is 10 and SHOW_AD_BANNER is 9, so the numbers do not follow the written
	 * order.
	 */
	public final static int CLOSE_AD_BANNER = YeSDKCallback.CANCEL + 8;

	public final static int SHOW_AD_BANNER = YeSDKCallback.CANCEL + 7;

	public final static int SHOW_AD_INTERSTITIAL = YeSDKCallback.CANCEL + 9;

	public final static int SHOW_FLOW_WINDOW = YeSDKCallback.CANCEL + 10;
	
	public final static int CLOSE_FLOW_WINDOW = YeSDKCallback.CANCEL + 11;
	
	public final static int ORDER_CHECK = YeSDKCallback.CANCEL + 12;

	/* =======callback stateEnum======== */

	public final static int PAY_STATUS_USER_CANCEL = YeSDKCallback.CANCEL + 6;

	/**
	 * Equals 10, the same number as CLOSE_AD_BANNER, just as PAY_STATUS_USER_CANCEL equals
	 * SHOW_USERCENTER's 8.
	 */
	public final static int PAY_STATUS_USER_FAILURE = YeSDKCallback.CANCEL + 8;

	public final static String JSON_EMPTY_STRING = "{}";

}
