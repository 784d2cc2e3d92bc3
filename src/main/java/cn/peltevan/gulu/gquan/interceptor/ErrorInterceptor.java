/*
 * Hands each request on unchanged. When the reply's status is outside 200–299, it logs the method,
 * URL and code, then returns the reply untouched.
 */
package cn.peltevan.gulu.gquan.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs every failed reply.
 */
public class ErrorInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (!response.isSuccessful()) {
            Log.e("ErrorInterceptor", request.method() + " " + request.url() + " -> " + response.code());
        }
        return response;
    }
}
