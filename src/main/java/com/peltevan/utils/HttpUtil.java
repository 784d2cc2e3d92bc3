/*
 * Runs an HTTP GET on a new background thread and hands the status code and body to a
 * HttpResponseHandler on the thread that called get. The Handler is created on the calling thread,
 * so that thread needs a Looper, as the Android main thread has. Any exception during the request
 * is reported as code ERROR with a null body.
 */
package com.peltevan.utils;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class HttpUtil {
	 public static final int ERROR =-1;

	public static void get(final String url, final HttpResponseHandler handler) {
		// delivers the result back on the thread that called get()
		class ThreadHandler extends Handler {
			private int code;
			private String result;

			/**
			 * Stores code and result in fields and posts an empty message; handleMessage reads
			 * them back on the calling thread's looper.
			 */
			public void sendMessage(int code, String result) {
				this.code = code;
				this.result = result;
				if (handler != null) {
					sendEmptyMessage(0);
				}
			}

			@Override
			public void handleMessage(Message msg) {
				try {
					handler.onResponse(url, code, result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		final ThreadHandler threadHandler = new ThreadHandler();
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpGet httpRequest = new HttpGet(url);
				try {
					HttpResponse httpResponse = HttpClientHelper
							.getHttpClient().execute(httpRequest);
					// With a null handler the request still runs, but nothing is delivered.
					if (handler != null) {
						int code = httpResponse.getStatusLine()
								.getStatusCode();
						threadHandler.sendMessage(code,
								EntityUtils.toString(httpResponse.getEntity()));

					}
				} catch (ClientProtocolException e) {
					threadHandler.sendMessage(ERROR, null);
					e.printStackTrace();
				} catch (IOException e) {
					threadHandler.sendMessage(ERROR, null);
					e.printStackTrace();
				} catch (Exception e) {
					threadHandler.sendMessage(ERROR, null);
					e.printStackTrace();
				}

			}
		}).start();
	}
}
