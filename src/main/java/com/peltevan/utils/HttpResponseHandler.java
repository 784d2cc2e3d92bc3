/*
 * Callback that receives the request URL, HTTP status code and response body.
 */
package com.peltevan.utils;

import org.json.JSONException;

public interface HttpResponseHandler  {
    void onResponse(String url, int httpCode, String response) throws JSONException;
}
