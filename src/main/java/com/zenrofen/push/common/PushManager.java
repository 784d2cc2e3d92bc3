/*
 * Public entry point of the push client. Each call builds form parameters, prefixes the path with
 * the server host through buildUrl, and sends an ApiRequest, either directly or by queuing a task
 * object on TaskExecutor. Throttling relies on SharedPrefs timestamps checked by checkInterval and
 * on stored copies of the last alias, tags, app list and basic-info fingerprint, so a request goes
 * out only when its data changed or enough time has passed. The static lastTags and lastAppList
 * fields are shared by all callers. uploadOnStart is the startup path: it chains the read-message
 * report, the statistics check and StartupTask.
 */
package com.zenrofen.push.common;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.zenrofen.push.net.ApiRequest;
import com.zenrofen.push.net.NameValuePair;
import com.zenrofen.push.util.AppUtils;
import com.zenrofen.push.util.Logger;
import com.zenrofen.push.util.NetworkUtils;
import com.zenrofen.push.util.SharedPrefs;
import com.zenrofen.push.util.StorageUtils;
import com.zenrofen.push.util.ValidationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushManager
{
	static final String TAG = PushManager.class.getSimpleName();
	static String lastTags = "";
	static String lastAppList = "";

	/**
	 * The QueryResult handed to InfoCallback is logged and returned right after send() returns, so
	 * the caller gets whatever the callback has filled in by that point.
	 */
	public static QueryResult queryInfo(Context context)
	{
		final QueryResult result = new QueryResult();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("app", AppUtils.getAppKey(context)));
		String url = buildUrl(context, String.format("/api/q/a/%s", AppUtils.getClientId(context)));
		ApiRequest request = new ApiRequest(url, params, new InfoCallback(result));
		request.send();
		Logger.debug(TAG, result.toString());
		return result;
	}

	/**
	 * 设置用户标识
	 * 
	 * @param context
	 * @param alias
	 */
	public static void setAlias(Context context, String alias)
	{
		if (ValidationUtils.isEmpty(alias)) { // if alias is null set empty
			alias = "";
			Logger.debug(TAG, "alias is null , please fix it !");
		}

		// checkInterval runs first and records the current time whenever it passes. An unchanged
		// alias is therefore resent only after an hour, while one that differs from the stored
		// mpush_shared_alias is sent at once.
		if (checkInterval("alias_lasttime")
				|| !alias.equals(((String) SharedPrefs.get("mpush_shared_alias", "")))) {
			TaskExecutor.execute(new AliasTask(alias, context));
		}
	}

	/**
	 * 设置自定义页面，并将页面上报到服务端。
	 * 
	 * @param context
	 * @param views
	 */
	public static void setCustomViews(Context context, final Map views)
	{
		if (ValidationUtils.isEmpty(views)) {
			Logger.warn(TAG, "custonViews is null");
			return;
		}

		TaskExecutor.execute(new ScreenReportTask(views, context));
	}

	/**
	 * 上传统计信息。isFirstTime 为 false 时按上次上传时间判断是否需要上传。
	 * 
	 * @param context
	 * @param isFirstTime
	 */
	public static void uploadStatis(Context context, boolean isFirstTime)
	{
		if (isFirstTime
				|| AppUtils.isTimeDue("statis-set-lastTime", context)) {
			TaskExecutor.execute(new StatisCheckTask(context));
		}
	}

	/**
	 * 设置终端标签
	 * 
	 * @param context
	 * @param enable
	 *            false代表取消订阅标签
	 * @param tags
	 *            标签内容
	 */
	public static void setTags(Context context, boolean enable, String... tags)
	{
		// Unlike addTags, this method has no empty check. Null or empty tags reach sendTags only
		// when the queued task runs, and they throw there rather than in the caller.
		TaskExecutor.execute(new TagUpdateTask(context, enable, tags));
	}

	/**
	 * 添加标签
	 * 
	 * @param context
	 * @param tags
	 */
	public static void addTags(Context context, String... tags)
	{
		if (tags == null || tags.length == 0) {
			throw new RuntimeException("[mpush] tag is null");
		}

		TaskExecutor.execute(new AddTagsTask(tags, context));
	}

	/**
	 * Returns true and stores the current time under timeKey when at least an hour has passed or
	 * the stored time equals now. Returns false, leaving the record unchanged, when 0 < elapsed <
	 * 3600000 ms. With the default of currentTime, the first call sees 0 elapsed and passes. For
	 * example, with a record of 10:00, a call at 10:30 gives false and a call at 11:05 gives true.
	 */
	public static boolean checkInterval(String timeKey)
	{
		long currentTime = System.currentTimeMillis();
		long recoredTime = (Long) SharedPrefs.get(timeKey, currentTime);
		// 1 hour
		if ((currentTime - recoredTime) < 3600000L
				&& currentTime - recoredTime != 0) {
			return false;
		}
		SharedPrefs.put(timeKey, currentTime);
		return true;
	}

	static String buildUrl(Context context, String api)
	{
		// The host is joined to the path with no separator, so every api path starts with '/'.
		String host = AppUtils.getServerHost(context);
		return host + api;
	}

	/**
	 * 上传已读消息到服务端
	 * 
	 * @param context
	 */
	public static void reportMessageRead(Context context)
	{
		TaskExecutor.execute(new MessageReadTask(context));
	}

	public static void setIgnore(Context context, boolean ignore)
	{
		Logger.debug(TAG, "ignore " + ignore);
		TaskExecutor.execute(new IgnoreTask(ignore, context));
	}

	/**
	 * 发送标签到服务端。订阅时若一小时内已发送过相同的标签则不再发送。
	 * 
	 * @param context
	 * @param enable
	 * @param tags
	 */
	static void sendTags(Context context, boolean enable, String... tags)
	{
		if (tags == null || tags.length == 0) {
			throw new RuntimeException("[mpush] tag is null");
		}

		if (enable) { // if tags is sub
			// Only subscriptions are throttled. Within an hour of the last tags_lasttime record,
			// the tags are concatenated without a separator ("a","b" gives "ab") and compared with
			// mpush_shared_tags, and an equal value skips the request. Unsubscribing always sends.
			if (!checkInterval("tags_lasttime")) {
				String oldTags = (String) SharedPrefs.get("mpush_shared_tags",
						"");
				StringBuffer bf = new StringBuffer();
				for (String mTag : tags) {
					bf.append(mTag);
				}
				lastTags = bf.toString();
				if (oldTags.equals(lastTags)) {
					return;
				}
			}
		}
		// Each tag becomes its own "tag" parameter. off is "0" to subscribe and "1" to
		// unsubscribe.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (String tag : tags) {
			params.add(new NameValuePair("tag", tag));
		}

		params.add(new NameValuePair("off", enable ? "0" : "1"));
		params.add(new NameValuePair("app", AppUtils.getAppKey(context)));
		String url = buildUrl(context, String.format("/api/dv/%s/tag", AppUtils.getClientId(context)));
		ApiRequest request = new ApiRequest(url, params, new TagCallback(tags, enable));
		request.send();
	}

	public static void uploadDeviceStatis(Context context)
	{
		// upload only when the statis-only flag has not been stored

		if (ValidationUtils.isEmpty(StorageUtils.read("mpush_statis_only"))) {
			TaskExecutor.execute(new StatisUploadTask(context));
		}
	}

	/**
	 * 上传设备当前安装列表
	 * 
	 * @param context
	 */
	public static void uploadAppList(Context context)
	{
		Logger.debug(TAG, "try to upload appList");

		// The current app list is kept in lastAppList and uploaded only when it is non-empty and
		// differs from mpush_shared_applist. That value's default of "0" makes a first list differ
		// unless the list is literally "0".
		lastAppList = AppUtils.getInstalledApps(context);
		if (TextUtils.isEmpty(lastAppList)) {
			return;
		}

		if (!lastAppList.equals(SharedPrefs.get("mpush_shared_applist", "0"))) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new NameValuePair("apps", lastAppList));
			String url = buildUrl(context, String.format("/api/collect/app/%s", AppUtils.getClientId(context)));
			ApiRequest request = new ApiRequest(url, params, new AppListCallback());
			request.send();
		}
	}

	/**
	 * 程序启动时的相关调用逻辑
	 * 
	 * @param context
	 */
	public static void uploadOnStart(Context context)
	{
		// When offline, startup does nothing, so none of the uploads below are started.
		if (!NetworkUtils.isConnected(context)) {
			return;
		}

		// report read messages
		PushManager.reportMessageRead(context);

		// upload statis info if due
		PushManager.uploadStatis(context, false);

		TaskExecutor.execute(new StartupTask(context));
	}

	static void uploadBasicInfo(Context context)
	{
		Logger.debug(TAG, String.format("try upload basic info"));

		// init settings params
		int appVer = AppUtils.getVersionCode(context);
		String operator = NetworkUtils.getOperator(context);
		if (ValidationUtils.isEmpty(operator)) {
			operator = "0";
		}

		String app = AppUtils.getAppKey(context);
		String appVersion = appVer + "";
		String count = (SharedPrefs.get("mpush_shared_line_error", 0)) + "";
		String net = NetworkUtils.getNetworkType(context);
		String recordString = (String) SharedPrefs.get("Statis_string", "");

		String androidId = null;
		String imei = null;
		String mac = null;
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		// Each device id is read in its own try block, so a failure leaves only that value null
		// and the other reads continue. imei is read only when READ_PHONE_STATE is granted.
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			Log.e(TAG, "err get androidId info :" + e);
		}
		if (AppUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
			try {
				imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			} catch (Exception e) {
				Log.e(TAG, "err get dvid info :" + e);
			}
		}

		try {
			mac = wifiMan.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			Log.e(TAG, "err get macadd info :" + e);
		}

		// The fingerprint has the form op|app|appver|1.7.5|count|net, for example
		// "0|k1|12|1.7.5|0|net". It leaves out androidId, imei and mac, so changes to those alone
		// trigger no upload.
		StringBuffer bf = new StringBuffer();
		bf.append(operator + "|");
		bf.append(app + "|");
		bf.append(appVersion + "|");
		bf.append("1.7.5" + "|");
		bf.append(count + "|");
		bf.append(net);

		if (!bf.toString().equals(recordString)) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new NameValuePair("operator", operator));
            params.add(new NameValuePair("app", app));
            params.add(new NameValuePair("appver", appVersion));
            params.add(new NameValuePair("sdkver", "1.7.5"));
            params.add(new NameValuePair("reconnect", count));
            params.add(new NameValuePair("net", net));
            params.add(new NameValuePair("androidId", androidId));
            params.add(new NameValuePair("imei", imei));
            params.add(new NameValuePair("mac", mac));
            SharedPrefs.put("Statis_string", bf.toString());
            String url = buildUrl(context, String.format("/api/statis/%s", AppUtils.getClientId(context)));
            ApiRequest request = new ApiRequest(url, params, new BasicInfoCallback());
            request.send();
		}
	}

	/**
	 * 重新发送订阅失败的标签
	 * 
	 * @param context
	 */
	static void retryFailedTags(Context context)
	{
		// tags error
		List<String> paths = StorageUtils.list("mpush_db_tag_error");
		// Stored entry names carry the prefix mpush_db_tag_, which is stripped to get the tag; for
		// example, mpush_db_tag_news gives news. The emptiness check keeps sendTags from being
		// called with no tags, which would throw.
		if (!ValidationUtils.isEmpty(paths)) {
			String[] originalTags = new String[paths.size()];

			for (int i = 0; i < paths.size(); i++) {
				originalTags[i] = paths.get(i).replace(
						"mpush_db_tag_",
						"");
			}
			sendTags(context, true, originalTags);
		}
	}
}
