/*
 * Declares the one call on the sign-in host: a GET to /mobile/Init with rid, Sign, pid and
 * timestamp as query strings, returning an IkModel result.
 */
package cn.peltevan.gulu.gquan.network.api;

import cn.peltevan.gulu.gquan.model.ApiResultModel;
import cn.peltevan.gulu.gquan.model.IkModel;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface LoginOrRegisterApi {
    @GET("/mobile/Init")
    Observable<ApiResultModel<IkModel>> getIk(
            @Query("rid") String rid,
            @Query("Sign") String Sign,
            @Query("pid") String pid,
            @Query("timestamp") String timestamp
    );
}
