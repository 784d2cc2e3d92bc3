/*
 * Declares the article calls: a list fetched after a given sinceId, and a single article by its id
 * path segment, both returned as Observables of the server's result models.
 */
package cn.peltevan.gulu.gquan.network.api;

import cn.peltevan.gulu.gquan.model.ApiResultListModel;
import cn.peltevan.gulu.gquan.model.ApiResultModel;
import cn.peltevan.gulu.gquan.model.Article;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface InformationApi {
    @GET("/1.2/articles")
    Observable<ApiResultListModel<Article>> search(
            @Query("sinceId") long sinceId
    );

    @GET("/1.2/articles/{articleId}")
    Observable<ApiResultModel<Article>> get(
            @Path("articleId") String articleId
    );
}
