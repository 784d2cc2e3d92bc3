package cn.peltevan.gulu.gquan.interceptor;

import android.content.Context;
import android.text.TextUtils;

import cn.peltevan.gulu.gquan.GquanConfig;
import cn.peltevan.gulu.gquan.GquanLibrary;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the forum's headers to every request: User-Agent "<platform>/<extra>" from GquanConfig,
 * followed by the channel when one is set, and "Authorization: Bearer <token>" when signed in.
 * The token is the one given when the client was built (Network.resetNetwork builds a new one).
 */
public class HeaderInterceptor implements Interceptor {
    private final String accessToken;

    /**
     * The context is not needed: everything the headers hold comes from the config and the token.
     */
    public HeaderInterceptor(Context context, String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // Network.Init builds the first client before GquanLibrary.init stores the config, so the
        // config is read per request.
        GquanConfig config = GquanLibrary.getConfig();
        if (config != null) {
            String userAgent = config.getUaHeaderPlatform() + "/" + config.getUaHeaderExtra();
            if (!TextUtils.isEmpty(config.getUaHeaderCHANNEL())) {
                userAgent += " " + config.getUaHeaderCHANNEL();
            }
            builder.header("User-Agent", userAgent);
        }
        if (!TextUtils.isEmpty(accessToken)) {
            builder.header("Authorization", "Bearer " + accessToken);
        }
        return chain.proceed(builder.build());
    }
}
