/*
 * Declares media upload and download. The upload's part name carries the filename, so each file is
 * sent as field file named photo.jpg. The download takes a full URL that replaces the base and
 * returns the raw body as a Call.
 */
package cn.peltevan.gulu.gquan.network.api;

import cn.peltevan.gulu.gquan.model.ApiResultModel;
import cn.peltevan.gulu.gquan.model.Media;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

import rx.Observable;

public interface MediaApi {

    /**
     * 文件上传
     */
    @Multipart
    @POST("/1.2/media")
    Observable<ApiResultModel<Media>> upload(
            @Part("file\"; filename=\"photo.jpg\"") RequestBody file
    );


    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);
}
