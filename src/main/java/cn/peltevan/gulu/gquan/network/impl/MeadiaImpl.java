/*
 * Uploads photos, audio and text files, and downloads files into a local cache. Uploads run
 * through one private overload that sends the request on the IO scheduler and reports the server's
 * Media to a callback on the main thread. On failure that callback gets an empty Media, so the
 * caller is called back either way. Downloads are stored under a name made from the URL's MD5
 * hash, so a file already on disk is returned without a request. The callback gets the path, or
 * null when the download fails.
 */
package cn.peltevan.gulu.gquan.network.impl;

import android.os.Environment;
import android.util.Log;

import cn.peltevan.gulu.gquan.model.ApiResultModel;
import cn.peltevan.gulu.gquan.model.Media;
import cn.peltevan.gulu.gquan.network.Network;
import cn.peltevan.gulu.gquan.util.MD5Util;
import cn.peltevan.gulu.gquan.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MeadiaImpl {

    /**
     * Holds only the most recent upload. Each upload overwrites it, and unSubscription cancels
     * only that one.
     */
    Subscription subscription;
    private String Tag = "Meadia";

    /**
     * Returns false without any request when the size is rejected. The callback still runs, with
     * an empty Media.
     */
    public boolean uploadPhoto(String url, Func1<Media, Void> callback) {
        File file = new File(url);
        long size = Utils.getFileSize(file);
        // Accepts sizes from 1 to 4,000,000 bytes. For example, a 5,000,000-byte file or an empty
        // file is rejected here.
        if (size > 4000000 || size == 0) {
            callback.call(new Media());
            return false;
        } else {
            RequestBody photo = RequestBody.create(MediaType.parse("image/jpg"), file);
            uploadFile(photo, callback);
            return true;
        }
    }

    public void uploadAudio(String url, Func1<Media, Void> callback) {
        File file = new File(url);
        RequestBody audio = RequestBody.create(MediaType.parse("audio/amr"), file);
        uploadFile(audio, callback);
    }

    public void uploadFile(String url, Func1<Media, Void> callback) {
        File file = new File(url);
        RequestBody body = RequestBody.create(MediaType.parse("text/x-markdown; charset=utf-8"), file);
        uploadFile(body, callback);
    }

    /**
     * The public upload methods only set the MIME type and then call this method. A Subscriber is
     * used so that it can unsubscribe itself when the stream completes or fails.
     */
    private void uploadFile(RequestBody file, final Func1<Media, Void> callback) {
        subscription = Network.getInstance().getMediaApi().upload(file)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResultModel<Media>>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Hands an empty Media to the callback so that a failed upload still
                        // finishes the caller's flow.
                        Log.e(Tag, e.toString(), e);
                        unsubscribe();
                        if (callback != null) {
                            callback.call(new Media());
                        }
                    }

                    @Override
                    public void onNext(ApiResultModel<Media> mediaApiResultModel) {
                        // Passes the server's data field, which is whatever the response carries.
                        if (callback != null)
                            callback.call(mediaApiResultModel.getData());
                    }
                });
    }

    /**
     * Looks the URL up in the cache first. A cache hit calls the callback at once, before this
     * method returns. A miss queues an asynchronous Retrofit call, and its outcome arrives later
     * as a path or null.
     */
    public void downloadFile(String url, final Func1<String, Void> downloadCallback) {
        String md5name = MD5Util.MD5(url);
        String endname = url.substring(url.lastIndexOf("."));
        String name = md5name + endname;

        File path = new File(Environment.getExternalStorageDirectory(), "Gulu/" + name);
        final String filePath = path.getPath();

        if (path.exists())
            downloadCallback.call(filePath);
        else {
            // Creates the Gulu folder before writing, because FileOutputStream cannot create a
            // file whose parent folder is missing.
            path.getParentFile().mkdirs();
            Call<ResponseBody> call = Network.getInstance().getMediaApi().downloadFileWithDynamicUrlSync(url);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        if (writeResponseBodyToDisk(filePath, response.body())) {
                            downloadCallback.call(filePath);
                        } else {
                            // A part-written file is no cached copy; a null path means no file.
                            new File(filePath).delete();
                            downloadCallback.call(null);
                        }
                    } else {
                        // A non-success HTTP status writes nothing and reports null, like a
                        // network failure does.
                        downloadCallback.call(null);
                        Log.d("--->download", "server contact failed");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e("--->download", "error");
                    downloadCallback.call(null);
                }
            });
        }
    }

    /**
     * Copies the body stream to the file in 4096-byte chunks. Returns true only after the whole
     * stream is written and flushed, and false for any IOException.
     */
    private boolean writeResponseBodyToDisk(String fileName, ResponseBody body) {
        try {
            File file = new File(fileName);

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] buffer = new byte[4096];

                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(buffer);

                    // read returns -1 only at the end of the stream. Each other count, including
                    // 0, is written as is.
                    if (read == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);

                    fileSizeDownloaded += read;
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                return false;
            } finally {
                // Closing in finally releases both streams on success and on failure. If a close
                // throws, that IOException replaces the pending true and is caught outside, so the
                // method returns false.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Cancels the latest upload if it is still active. Downloads are Retrofit Calls and are not
     * tracked by this field.
     */
    public void unSubscription() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

}
