package com.zenrofen.push.net;

import com.zenrofen.push.util.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 推送服务端请求。The params go as a form (a null value as "") in a POST to the url, on the
 * calling thread: send() returns once the callback has run. An HTTP 200 whose body is a JSON
 * object is a success; any other answer, or no answer, is a failure.
 */
public class ApiRequest
{
	/** 请求结果回调 */
	public abstract static class Callback
	{
		/** The server's reply. */
		public abstract void onSuccess(JSONObject reply);

		/** The request failed; the default only logs it. */
		public void onFailure(String error)
		{
			Logger.warn("ApiRequest", error);
		}
	}

	final String url;
	final List<NameValuePair> params;
	final Callback callback;

	public ApiRequest(String url, List<NameValuePair> params, Callback callback)
	{
		this.url = url;
		this.params = params;
		this.callback = callback;
	}

	public void send()
	{
		JSONObject reply;
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair param : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param.name, "UTF-8")).append('=')
						.append(URLEncoder.encode(param.value == null ? "" : param.value, "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			String body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
			connection.disconnect();
			if (status != 200) {
				callback.onFailure(url + ": HTTP " + status + " " + body);
				return;
			}
			reply = new JSONObject(body);
		} catch (Exception e) {
			callback.onFailure(url + ": " + e);
			return;
		}
		callback.onSuccess(reply);
	}

	private static String read(InputStream in) throws java.io.IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				bytes.write(buffer, 0, n);
			}
			in.close();
		}
		return bytes.toString("UTF-8");
	}
}
