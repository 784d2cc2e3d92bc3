package cn.peltevan.gulu.gquan.network;

import android.util.Log;

import cn.peltevan.gulu.gquan.model.APIError;
import cn.peltevan.gulu.gquan.util.Utils;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import retrofit2.HttpException;

/**
 * Turns a failed request into the text shown to the user.
 */
public class ErrorHandler {

    /**
     * An HTTP error gives the server's message from the body's data (a text, or the first message
     * of a field such as {"nickname":["..."]}), else the text for its status. A request that never
     * got an answer gives the network text.
     */
    public static String getErrorMessage(Throwable e) {
        if (e instanceof HttpException) {
            HttpException http = (HttpException) e;
            try {
                String body = http.response().errorBody().string();
                APIError error = new Gson().fromJson(body, APIError.class);
                String message = error == null ? null : firstMessage(error.getData());
                if (message != null && !message.isEmpty()) {
                    return message;
                }
            } catch (Exception ex) {
                Log.e("ErrorHandler", "unreadable error body", ex);
            }
            return Utils.getErrorMessage(http.code());
        }
        if (e instanceof IOException) {
            return "网络连接失败，请检查网络";
        }
        return e.getMessage() == null ? e.toString() : e.getMessage();
    }

    private static String firstMessage(Object data) {
        if (data instanceof String) {
            return (String) data;
        }
        if (data instanceof Map) {
            for (Object value : ((Map<?, ?>) data).values()) {
                String message = firstMessage(value);
                if (message != null) {
                    return message;
                }
            }
        }
        if (data instanceof Collection) {
            for (Object value : (Collection<?>) data) {
                String message = firstMessage(value);
                if (message != null) {
                    return message;
                }
            }
        }
        return null;
    }
}
