/*
 * Declares the Retrofit endpoints for user profiles, follower and following lists, and follow
 * actions. Each one returns an RxJava Observable that emits the server's wrapped result, as either
 * a single-item wrapper or a list wrapper.
 */
package cn.peltevan.gulu.gquan.network.api;

import cn.peltevan.gulu.gquan.model.ApiResultListModel;
import cn.peltevan.gulu.gquan.model.ApiResultModel;
import cn.peltevan.gulu.gquan.model.User;

import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface UserApi {
    //v1.2
    @GET("/1.2/user/followers")
    Observable<ApiResultListModel<User>> getFollowers();

    @GET("/1.2/user/followings")
    Observable<ApiResultListModel<User>> getFollowings();

    @GET("/1.2/users/{userId}")
    Observable<ApiResultModel<User>> getUser(@Path("userId") String userId);

    @PUT("/1.2/user/followed/users/{userId}")
    Observable<ApiResultModel<User>> followUser(@Path("userId") String userId);

    /**
     * Sends both id arrays in one PUT as repeated query parameters whose names end in []. The
     * response holds a list of untyped items.
     */
    @PUT("/1.2/user/followed")
    Observable<ApiResultListModel<Object>> followUsersOrForumIds(@Query("forumIds[]")long[] forumIds,@Query("userIds[]")long[] userIds);
}
