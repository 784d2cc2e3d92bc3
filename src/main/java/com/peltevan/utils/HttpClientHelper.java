/*
 * Builds the client on the first call and returns the same instance after that; synchronized keeps
 * two threads from each building one. The pooled, thread-safe connection manager is what lets
 * several threads send requests through it at the same time.
 */
package com.peltevan.utils;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * The one HttpClient that HttpUtil's request threads share: thread safe, with timeouts.
 */
public class HttpClientHelper {

	/**
	 * In milliseconds: 10 seconds to open a connection, and 15 seconds without data before a
	 * socket read times out.
	 */
	private static final int CONNECTION_TIMEOUT = 10 * 1000;
	private static final int SO_TIMEOUT = 15 * 1000;
	// how long a request waits for a free pooled connection
	private static final long CONNECTION_MANAGER_TIMEOUT = 5 * 1000;

	private static HttpClient httpClient = null;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			// UTF-8 becomes the default charset for content that declares none.
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			ConnManagerParams.setTimeout(params, CONNECTION_MANAGER_TIMEOUT);
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);

			SchemeRegistry registry = new SchemeRegistry();
			// Plain http defaults to port 80 and https to 443. A URL with any other scheme has no
			// registered socket factory.
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
			httpClient = new DefaultHttpClient(manager, params);
		}
		return httpClient;
	}
}
