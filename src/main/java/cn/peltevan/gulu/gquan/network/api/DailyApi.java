/*
 * Declares the paged recommended-feeds request, with the page number in the query, e.g.
 * /1.2/recommends/feeds?page=2.
 */
package cn.peltevan.gulu.gquan.network.api;

import cn.peltevan.gulu.gquan.model.ApiResultModel;
import cn.peltevan.gulu.gquan.model.Feeds;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface DailyApi {
    @GET("/1.2/recommends/feeds")
    Observable<ApiResultModel<Feeds>> search(
            @Query("page") int page
    );
}
