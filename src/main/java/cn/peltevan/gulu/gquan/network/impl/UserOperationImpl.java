/*
 * Sends forum follow and unfollow requests and topic and comment deletions. Each request runs on
 * the IO scheduler and reports back on the main thread. Every method builds an observer that
 * forwards the server's data to a callback and reports errors through an error hook or callback.
 * All four methods share one subscription field, so unSubscription can cancel only the most recent
 * request. Follow and unfollow first cancel whatever request is pending. The two deletions just
 * overwrite the field.
 */
package cn.peltevan.gulu.gquan.network.impl;

import android.util.Log;

import cn.peltevan.gulu.gquan.model.ApiResultModel;
import cn.peltevan.gulu.gquan.model.Forum;
import cn.peltevan.gulu.gquan.network.ErrorHandler;
import cn.peltevan.gulu.gquan.network.Network;

import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class UserOperationImpl {
    private String Tag = "Operation";
    /**
     * Null until the first request. Afterwards it holds the handle of the latest request.
     */
    private Subscription subscription = null;

    /**
     * Follows the forum by its id. On success the callback gets the Forum the server returns, and
     * on failure the error hook runs. Either argument may be null.
     */
    public void AddGquanFollowed(final Forum forum, final Func1<Forum, Void> callback, final Func0 error) {
        Subscriber<ApiResultModel<Forum>> observer = new Subscriber<ApiResultModel<Forum>>() {
            @Override
            public void onCompleted() {
                unsubscribe();
            }

            @Override
            public void onError(Throwable e) {
                Log.e(Tag + " AddGquanFollowed", e.toString(), e);
                unsubscribe();
                if (error != null)
                    error.call();
            }

            @Override
            public void onNext(ApiResultModel<Forum> forumApiResultModel) {
                if (callback != null)
                    callback.call(forumApiResultModel.getData());
            }
        };
        // Cancelling first means that when follow or unfollow is tapped again quickly, only the
        // newest request reports back.
        unSubscription();
        subscription = Network.getInstance().getGQuanApi().userAddFollowed(forum.getForumId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void DeleteGquanFollowed(long forumId, final Func1<Forum, Void> callback, final Func0 error) {
        // A plain Observer, not a Subscriber, so it has no unsubscribe of its own, and onCompleted
        // does nothing here.
        Observer<ApiResultModel<Forum>> observer = new Observer<ApiResultModel<Forum>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e(Tag + " DeleteGquanFollowed", e.toString(), e);
                if (error != null)
                    error.call();
            }

            @Override
            public void onNext(ApiResultModel<Forum> forumApiResultModel) {
                if (callback != null)
                    callback.call(forumApiResultModel.getData());
            }
        };
        // Cancels any pending request, the same way AddGquanFollowed does, before storing the new
        // handle.
        unSubscription();
        subscription = Network.getInstance().getGQuanApi().userDeleteFollowed(forumId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * On success the callback gets the server's boolean and "ok". On failure it gets false and the
     * text from ErrorHandler.
     */
    public void deleteTopic(long forumId, final long topicId, final Func2<Boolean, String, Void> callback) {
        Subscriber<ApiResultModel<Boolean>> observer = new Subscriber<ApiResultModel<Boolean>>() {
            @Override
            public void onCompleted() {
                unsubscribe();
            }

            @Override
            public void onError(Throwable e) {
                Log.e("deleteTopic", e.getMessage());
                unsubscribe();
                if (callback != null)
                    callback.call(false, ErrorHandler.getErrorMessage(e));
            }

            @Override
            public void onNext(ApiResultModel<Boolean> booleanApiResultModel) {
                // The Boolean payload is unboxed here. A null payload throws, and RxJava routes
                // that to onError, so the callback then reports false with an error message.
                boolean result = booleanApiResultModel.getData();
                if (callback != null)
                    callback.call(result, "ok");
            }
        };


        // No earlier request is cancelled, so one that is still running keeps going while its
        // handle is replaced.
        subscription = Network.getInstance().getGQuanApi().deleteTopic(forumId, topicId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Same callback contract as deleteTopic, for a single comment identified by forum, topic and
     * comment ids.
     */
    public void deleteComment(long forumId, final long topicId, long commentId, final Func2<Boolean, String, Void> callback) {
        Subscriber<ApiResultModel<Boolean>> observer = new Subscriber<ApiResultModel<Boolean>>() {
            @Override
            public void onCompleted() {
                unsubscribe();
            }

            @Override
            public void onError(Throwable e) {
                Log.e("deleteComment", e.getMessage());
                unsubscribe();
                if (callback != null)
                    callback.call(false, ErrorHandler.getErrorMessage(e));
            }

            @Override
            public void onNext(ApiResultModel<Boolean> booleanApiResultModel) {
                boolean result = booleanApiResultModel.getData();
                if (callback != null)
                    callback.call(result, "ok");
            }
        };


        subscription = Network.getInstance().getGQuanApi().userDeleteComment(forumId, topicId, commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Cancels only the request whose handle was stored last.
     */
    public void unSubscription() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

}
