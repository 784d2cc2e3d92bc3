/*
 * Static entry point for a host app. init must come first: it stores the Application and config,
 * sets up three resource lookup helpers and the network layer that the other methods use.
 * startGquanActivity opens the forum screen with the configured id and token. auth, setNickName
 * and sendPhotoTopic call the server and report back through the callbacks passed in. auth and
 * sendPhotoTopic share one static subscription, and each cancels whatever it holds before
 * assigning its own.
 */
package cn.peltevan.gulu.gquan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.peltevan.gulu.gquan.model.APIError;
import cn.peltevan.gulu.gquan.model.ApiResultModel;
import cn.peltevan.gulu.gquan.model.AuthInfo;
import cn.peltevan.gulu.gquan.model.LoginKey;
import cn.peltevan.gulu.gquan.model.Media;
import cn.peltevan.gulu.gquan.model.PostForumInfo;
import cn.peltevan.gulu.gquan.model.Topic;
import cn.peltevan.gulu.gquan.model.User;
import cn.peltevan.gulu.gquan.model.UserFull;
import cn.peltevan.gulu.gquan.network.Network;
import cn.peltevan.gulu.gquan.network.impl.MeadiaImpl;
import cn.peltevan.gulu.gquan.util.Utils;

import com.google.gson.internal.LinkedTreeMap;

import java.lang.annotation.Annotation;

import me.crosswall.photo.pick.util.ResUtil;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class GquanLibrary {

    public static Application application;

    private static GquanConfig config;

    /**
     * Shared by auth and the topic post in sendPhotoTopic. Starting either one cancels an
     * in-flight request of the other.
     */
    private static Subscription subscription = null;

    public static GquanConfig getConfig() {
        return config;
    }

    /**
     * config must already be set by init, or this throws. A forumId still at its default 0 makes
     * GquanActivity finish immediately.
     */
    public static void startGquanActivity(Activity context) {
        Intent intent = new Intent(context, GquanActivity.class);
        intent.putExtra("forumId", config.getForumId());
        intent.putExtra("accesstoken", config.getAccesstoken());
        context.startActivity(intent);
    }

    public static void init(Application application, GquanConfig gquanConfig) {
        GquanLibrary.application = application;
        ResUtil.init(GquanLibrary.application.getApplicationContext());
        cn.peltevan.gulu.gquan.util.ResUtil.init(GquanLibrary.application.getApplicationContext());
        com.flyco.tablayout.utils.ResUtil.init(application.getApplicationContext());
        Network.Init(GquanLibrary.application.getApplicationContext());

        config = gquanConfig;

        Log.i("GquanLibrary", "NetWork init");
        Log.d("test---", "init: getShortNumber" + Utils.getShortNumber(121345));
    }

    public static Application getInstance() {
        return application;

    }

    /**
     * auth calls this right after storing the new user and token.
     */
    public static void resetNetWork() {
        Network.resetNetwork(application.getApplicationContext());
    }

    private static void unSubscribe() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }


    /**
     * Does nothing when lk is null or empty. Only code 200 stores the user and token, rebuilds the
     * network and passes the app's forum id to success. Code 401 and every other code clear the
     * stored token without calling error. error is called only when the request itself fails.
     */
    public static void auth(String appId, String lk, final Func1<Long, Void> success, final Func0 error) {
        Observer<ApiResultModel<AuthInfo>> obAuth = new Observer<ApiResultModel<AuthInfo>>() {
            @Override
            public void onCompleted() {
                unSubscribe();
            }

            @Override
            public void onError(Throwable e) {
                Log.e("GquanLibrary", e.toString(), e);
                unSubscribe();
                if (error != null) {
                    error.call();
                }
            }

            @Override
            public void onNext(ApiResultModel<AuthInfo> t) {
                switch (t.getCode()) {
                    case 200: {
                        AuthInfo authInfo = t.getData();
                        Log.i("GquanActivity", "current user: " + authInfo.getUser().getUserId() + ", nickName: " + authInfo.getUser().getNickname()
                                + ", userRole: " + authInfo.getUser().getRole());
                        UserFull userInfo = new UserFull();
                        userInfo.setAccessToken(authInfo.getAccessToken());
                        userInfo.setUser(authInfo.getUser());
                        Utils.setUserFull(userInfo);
                        // Runs after setUserFull, so the network is rebuilt with the new user
                        // already stored.
                        GquanLibrary.resetNetWork();

                        if (success != null) {
                            success.call(authInfo.getApp().getForumId());
                        }

                        break;
                    }
                    case 401:
                        Utils.cleanAccesstoken();
                        break;
                    default:
                        //错误
                        Utils.cleanAccesstoken();
                        // Any other code is mapped to a message that is only logged.
                        String err = Utils.getErrorMessage(t.getCode());
                        Log.e("GquanLibrary", err);
                        break;
                }
            }
        };


        if (!TextUtils.isEmpty(lk)) {
            LoginKey loginKey = new LoginKey();
            loginKey.setLk(lk);
            unSubscribe();
            subscription = Network.getInstance().getAuthApi()
                    .auth(appId, loginKey)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(obAuth);
        }
    }


    /**
     * Sends the new nickname with Retrofit's enqueue, whose callbacks on Android run on the main
     * thread. On a 2xx status, result gets the returned nickname and role as a string. Otherwise
     * the error body is parsed as an APIError. Its data is read as a map, and the "nickname"
     * entry's text goes to funcError. Both callbacks are called without null checks.
     */
    public static void setNickName(final Func2<String, String, Void> result, final Func1<String, Void> funcError, String nickName) {
        User userInfo = new User();
        userInfo.setNickname(nickName);

        Call<ApiResultModel<User>> call = Network.getInstance().getGQuanApi().setUser(userInfo);
        call.enqueue(new Callback<ApiResultModel<User>>() {
            @Override
            public void onResponse(Call<ApiResultModel<User>> call, Response<ApiResultModel<User>> response) {
                // Only the HTTP status is checked here. The body is assumed present and to carry a
                // user.
                if (response.isSuccessful()) {
                    User user = response.body().getData();
                    Log.i("GquanLibrary", "nickName: " + user.getNickname() + ", userRole: " + user.getRole());
                    result.call(user.getNickname(), user.getRole().toString());
                } else {
                    Converter<ResponseBody, APIError> converter
                            = Network.getInstance().getGQuanRetrofit()
                            .responseBodyConverter(APIError.class, new Annotation[0]);
                    try {
                        APIError error = converter.convert(response.errorBody());
                        Log.i("GquanLibrary", "error message: " + error.getData());
                        // For example, an error body whose data is a map holding a "nickname"
                        // message passes that message on. A missing key or non-map data throws and
                        // lands in the catch, which sends "".
                        funcError.call(((LinkedTreeMap) error.getData()).get("nickname").toString());
                    } catch (Exception e) {
                        Log.e("GquanLibrary", e.getMessage(), e);
                        funcError.call("");
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResultModel<User>> call, Throwable t) {
                Log.e("GquanLibrary", t.getMessage(), t);
                // A network or conversion failure reports an empty message, the same as an
                // unreadable error body.
                funcError.call("");
            }
        });
    }

    /**
     * 上传图片后将图片 标题 内容 作为话题发布至当前论坛
     *
     * @param photoUrl 图片地址
     * @param title    标题
     * @param content  内容
     */
    public static void sendPhotoTopic(final String photoUrl, final String title, final String content, final Func0 success, final Func0 error) {
        final PostForumInfo info = new PostForumInfo();
        info.setTitle(title);
        info.setTextContent(content);

        final MeadiaImpl mediaImpl = new MeadiaImpl();
        // The topic is posted only after the upload delivers a Media. Its id becomes the single
        // image of the topic.
        mediaImpl.uploadPhoto(photoUrl, new Func1<Media, Void>() {
            @Override
            public Void call(Media media) {
                info.setImageIds(new String[]{media.getMediaId()});
                unSubscribe();
                // The topic is posted to the forum id from the config passed to init.
                subscription = Network.getInstance().getGQuanApi().postTopicGeneral(config.getForumId(), info)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ApiResultModel<Topic>>() {
                            @Override
                            public void onCompleted() {
                                unSubscribe();
                            }

                            @Override
                            public void onError(Throwable e) {
                                unSubscribe();
                                if (error != null) {
                                    error.call();
                                }
                            }

                            @Override
                            public void onNext(ApiResultModel<Topic> topicApiResultModel) {
                                // A response with a non-200 code calls neither success nor error.
                                if (topicApiResultModel.getCode() == 200 && success != null) {
                                    success.call();
                                }
                            }
                        });
                return null;
            }
        });
    }

    /**
     * Drops the shared subscription reference without cancelling it, then clears the stored access
     * token.
     */
    public static void clearUserInfo() {
        subscription = null;
        Utils.cleanAccesstoken();
    }

}
