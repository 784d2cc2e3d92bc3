/*
 * A fluent builder: call create, then withHost, withService and withParams in any order, then
 * request. request posts the form and hands the raw reply string to the parser; that string is
 * null on any failure. The params keep the order they were added in. A repeated name replaces the
 * earlier value but keeps its first position.
 */
package cn.peltevan.yesdk.controllers.utils.phal;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * PhalApi client: POSTs the params as a form to host + "?service=" + service and parses the reply
 * with PhalApiClientParserJson. A request that gets no reply body reads as 408.
 */
public class PhalApiClient {

	/**
	 * This value is used for both the connect timeout and the read timeout, in milliseconds, so
	 * each is 10 seconds.
	 */
	private static final int TIMEOUT = 10000;

	private String host;
	private String service;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final PhalApiClientParser parser = new PhalApiClientParserJson();

	public static PhalApiClient create() {
		return new PhalApiClient();
	}

	public PhalApiClient withHost(String host) {
		this.host = host;
		return this;
	}

	public PhalApiClient withService(String service) {
		this.service = service;
		return this;
	}

	/**
	 * A null value is sent as an empty one.
	 */
	public PhalApiClient withParams(String name, String value) {
		params.put(name, value == null ? "" : value);
		return this;
	}

	/**
	 * Nothing is thrown from the network. Any exception inside post, including a null host or
	 * service, comes back as a null body instead of an exception.
	 */
	public PhalApiClientResponse request() {
		return parser.parse(post());
	}

	private String post() {
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				// For example, params a=1 then b="x y" give the body a=1&b=x+y, since URLEncoder
				// turns a space into +.
				if (body.length() > 0) body.append('&');
				body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			// The service name goes into the query string, encoded; the params go only in the
			// body.
			connection = (HttpURLConnection) new URL(host + "?service=" + URLEncoder.encode(service, "UTF-8")).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// For codes 400 and above the body is on the error stream. Either stream may be null,
			// and then the method returns null.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null) return null;
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int read; (read = in.read(buffer)) != -1; ) reply.write(buffer, 0, read);
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception error) {
			return null;
		} finally {
			// This runs on every path, including the early null return and the catch.
			if (connection != null) connection.disconnect();
		}
	}

}
