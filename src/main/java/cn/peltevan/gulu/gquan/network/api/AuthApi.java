package cn.peltevan.gulu.gquan.network.api;

import cn.peltevan.gulu.gquan.model.ApiResultModel;
import cn.peltevan.gulu.gquan.model.AuthInfo;
import cn.peltevan.gulu.gquan.model.LoginKey;
import cn.peltevan.gulu.gquan.model.UserFull;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface AuthApi {
    /**
     * Signs in with a login key and returns the full user.
     */
    @POST("/1.2/auth")
    Observable<ApiResultModel<UserFull>> auth(
            @Body LoginKey loginKey
    );

    /**
     * Uses the same login key, scoped to one application, and returns auth info instead of a user.
     */
    @POST("/1.2/apps/{applicationId}/auth")
    Observable<ApiResultModel<AuthInfo>> auth(
            @Path("applicationId") String applicationId,
            @Body LoginKey loginKey
    );
}
