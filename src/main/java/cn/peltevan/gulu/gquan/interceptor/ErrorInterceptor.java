package cn.peltevan.gulu.gquan.interceptor;

import android.util.Log;

import cn.peltevan.gulu.gquan.util.Utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs every failed reply, and signs the user out of the forum when the server no longer accepts
 * the access token (401), as GquanLibrary.auth does.
 */
public class ErrorInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (!response.isSuccessful()) {
            Log.e("ErrorInterceptor", request.method() + " " + request.url() + " -> " + response.code());
            if (response.code() == 401) {
                Utils.cleanAccesstoken();
            }
        }
        return response;
    }
}
