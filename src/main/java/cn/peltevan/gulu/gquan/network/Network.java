/*
 * Builds and caches the Retrofit service proxies the app calls, all sharing one OkHttpClient. Init
 * creates the converter and call-adapter factories, a new instance and, only once, the client;
 * each getter then builds its proxy on first call and keeps it in a static field. resetNetwork
 * rebuilds the client and drops the cached forum proxies so later getters rebuild them against it.
 * Every proxy except the login one uses the gquan.server base read at the moment it is first
 * built.
 */
package cn.peltevan.gulu.gquan.network;

import android.content.Context;
import android.util.Log;

import cn.peltevan.gulu.gquan.interceptor.ErrorInterceptor;
import cn.peltevan.gulu.gquan.interceptor.HeaderInterceptor;
import cn.peltevan.gulu.gquan.network.api.AuthApi;
import cn.peltevan.gulu.gquan.network.api.DailyApi;
import cn.peltevan.gulu.gquan.network.api.GQuanApi;
import cn.peltevan.gulu.gquan.network.api.InformationApi;
import cn.peltevan.gulu.gquan.network.api.LoginOrRegisterApi;
import cn.peltevan.gulu.gquan.network.api.MediaApi;
import cn.peltevan.gulu.gquan.network.api.UserApi;
import cn.peltevan.gulu.gquan.util.Utils;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one shared OkHttpClient and lazily built API proxies. Init must run before getInstance,
 * which returns null until then. The forum's host is the system property gquan.server, by default
 * https://backend.example/.
 */
public class Network {

    /**
     * Replaced by each Init call; the cached proxies are static, so they outlive the swap.
     */
    private static Network INSTANCE;

    /**
     * Built by the first Init and rebuilt only by resetNetwork.
     */
    private static OkHttpClient okHttpClient;

    private static Converter.Factory gsonConverterFactory;
    private static CallAdapter.Factory rxJavaCallAdapterFactory;

    public static Network getInstance() {
        return INSTANCE;
    }

    public static void Init(Context context) {

        Log.i("GquanLibrary", "begin init Network.");
        // If factory creation throws, the error is only logged and the fields keep their earlier
        // values, which are null on a first run.
        try {

            gsonConverterFactory = GsonConverterFactory.create();
            rxJavaCallAdapterFactory = RxJavaCallAdapterFactory.create();
        }catch (Throwable ex) {
            Log.e("GquanLibrary", ex.getMessage(), ex);
        }

        INSTANCE = new Network();

        if (okHttpClient == null) {
            Log.i("GquanLibrary", "begin init okHttpClient.");
            okHttpClient = genericClient(context);
            Log.i("GquanLibrary", "end init okHttpClient.");
        }
    }


    /**
     * Because genericClient reads the access token when it builds the header interceptor, this
     * rebuild passes a freshly read token; loginOrRegisterApi is not cleared and keeps the client
     * it was built with.
     */
    public static void resetNetwork(Context context) {

        okHttpClient = genericClient(context);

        dailyApi = null;
        informationApi = null;
        gquanApi = null;
        authApi = null;
        userApi = null;
        mediaApi = null;
    }

    private static AuthApi authApi;

    private static UserApi userApi;

    private static MediaApi mediaApi;


    /**
     * This is the only proxy that targets the sign-in host instead of gquan.server; like the
     * others, it is built once and reused.
     */
    public LoginOrRegisterApi getLoginApi() {
        Retrofit retrofit;
        if (loginOrRegisterApi == null) {
            retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl("https://signin.example/")
                    .addConverterFactory(gsonConverterFactory)
                    .addCallAdapterFactory(rxJavaCallAdapterFactory)
                    .build();
            loginOrRegisterApi = retrofit.create(LoginOrRegisterApi.class);
        }
        return loginOrRegisterApi;
    }

    private static OkHttpClient genericClient(Context context) {

        // The token is read once here, so the client holds the value current at build time.
        HeaderInterceptor headerInterceptor = new HeaderInterceptor(context, Utils.getAccesstoken());

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.i("OkHttp", message);
            }
        });

        ErrorInterceptor errorInterceptor = new ErrorInterceptor();
        // 只记录请求行和状态，不记录含令牌的请求头和请求体
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Network interceptors run in the order added, so the logger runs after the header
        // interceptor on each request.
        return new OkHttpClient().newBuilder()
                .addNetworkInterceptor(headerInterceptor)
                .addNetworkInterceptor(httpLoggingInterceptor)
                .build();
    }


    private static DailyApi dailyApi;

    /**
     * Builds its proxy lazily from the current client and gquan.server; the static cache means
     * every Network instance returns the same proxy until resetNetwork clears it.
     */
    public DailyApi getDailyApi() {

        Retrofit retrofit;

        if (dailyApi == null) {

            retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(System.getProperty("gquan.server", "https://backend.example/"))
                    .addConverterFactory(gsonConverterFactory)
                    .addCallAdapterFactory(rxJavaCallAdapterFactory)
                    .build();
            dailyApi = retrofit.create(DailyApi.class);
        }
        return dailyApi;

    }

    private static InformationApi informationApi;

    public InformationApi getInformationApi() {

        Retrofit retrofit;

        if (informationApi == null) {

            retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(System.getProperty("gquan.server", "https://backend.example/"))
                    .addConverterFactory(gsonConverterFactory)
                    .addCallAdapterFactory(rxJavaCallAdapterFactory)
                    .build();
            informationApi = retrofit.create(InformationApi.class);
        }
        return informationApi;

    }


    private static GQuanApi gquanApi;
    /**
     * An instance field set only when this instance builds gquanApi, so getGQuanRetrofit returns
     * null if the static proxy already existed or was never built.
     */
    Retrofit gQuanRetrofit;

    public GQuanApi getGQuanApi() {
        if (gquanApi == null) {

            gQuanRetrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(System.getProperty("gquan.server", "https://backend.example/"))
                    .addConverterFactory(gsonConverterFactory)
                    .addCallAdapterFactory(rxJavaCallAdapterFactory)
                    .build();
            gquanApi = gQuanRetrofit.create(GQuanApi.class);
        }
        return gquanApi;
    }

    public Retrofit getGQuanRetrofit() {
        return gQuanRetrofit;
    }

    public AuthApi getAuthApi() {

        Retrofit retrofit;

        if (authApi == null) {

            retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(System.getProperty("gquan.server", "https://backend.example/"))
                    .addConverterFactory(gsonConverterFactory)
                    .addCallAdapterFactory(rxJavaCallAdapterFactory)
                    .build();
            authApi = retrofit.create(AuthApi.class);
        }
        return authApi;
    }


    public UserApi getUserApi(){
        Retrofit retrofit;

        if (userApi == null) {

            retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(System.getProperty("gquan.server", "https://backend.example/"))
                    .addConverterFactory(gsonConverterFactory)
                    .addCallAdapterFactory(rxJavaCallAdapterFactory)
                    .build();
            userApi = retrofit.create(UserApi.class);
        }
        return userApi;
    }

    public MediaApi getMediaApi(){
        Retrofit retrofit;

        if (mediaApi == null) {

            retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(System.getProperty("gquan.server", "https://backend.example/"))
                    .addConverterFactory(gsonConverterFactory)
                    .addCallAdapterFactory(rxJavaCallAdapterFactory)
                    .build();
            mediaApi = retrofit.create(MediaApi.class);
        }
        return mediaApi;
    }

    private static LoginOrRegisterApi loginOrRegisterApi;
}
