/*
 * Shared defaults and the manifest meta-data keys AppInfo reads; NULL_INT and NULL_STRING are what
 * entity fields hold until set.
 */
package cn.peltevan.yesdk.controllers.define;

public class YeSDKConstants {

	public final static int NULL_INT = 0;

	public final static String NULL_STRING = null;
	
	public final static String EMPTY_JSON = "{}";
	
	public final static String YESDK_APP_ID = "YESDK_APP_ID";
	
	public final static String YESDK_APPKEY = "YESDK_APPKEY";
	
	public final static String YESDK_CHANNEL_ID = "YESDK_CHANNEL_ID";
	
	public final static String YESDK_EXTRA = "YESDK_EXTRA";

}
