/*
 * Gathers image helpers, most of them built on Glide. Several methods load remote, avatar, GIF,
 * local or rounded images into an ImageView, using fallback drawables that ResUtil resolves by
 * name. Those loaders catch and log any exception, so a bad URL leaves the view as it was instead
 * of throwing. getBitmap and getDrawable fetch over URLConnection on the calling thread and return
 * null on IOException. drawableImageToView places one resource drawable on one side of a TextView.
 * SaveImageTask downloads through Glide to a File in the background and passes the File to a
 * callback on the main thread.
 */
package cn.peltevan.gulu.gquan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.network.impl.MeadiaImpl;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import me.crosswall.photo.pick.util.UriUtil;

import rx.functions.Func1;

public class Images {

    //加载图片
    public static void loadImage(Context context, String imageUrl, ImageView imageView) {
        // Uri.parse throws on a null URL; that exception is caught below and only logged.
        try {
            Glide.with(context)
                    .load(Uri.parse(imageUrl))
                    .error(ResUtil.getDrawable("default_img"))
                    .into(imageView);
        } catch (Exception ex) {
            Log.e("Load Image ", "url (" + imageUrl + ")", ex);
        }
    }

    //加载头像
    public static void loadImageHeader(Context context, String imageUrl, ImageView imageView) {
        try {
            Glide.with(context)
                    .load(Uri.parse(imageUrl))
                    .placeholder(ResUtil.getDrawable("zhanwei"))
                    .error(ResUtil.getDrawable("zhanwei"))
                    .into(imageView);
        } catch (Exception ex) {
            Log.e("Load Image ", "url (" + imageUrl + ")", ex);
        }
    }

    //加载gif图片
    public static void loadImageGif(Context context, String imageUrl, ImageView imageView) {
        try {
            Glide.with(context)
                    .load(Uri.parse(imageUrl))
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(ResUtil.getDrawable("default_img")).into(imageView);
        } catch (Exception ex) {
            Log.e("Load Image ", "url (" + imageUrl + ")", ex);
        }
    }

    //加载本地url（不是http开头）
    public static void loadLocalImage(Context context, String url, ImageView imageView) {
        try {
            Uri uri = UriUtil.generatorUri(url, "file");
            // The suffix check is case-sensitive, so a path ending in ".GIF" is loaded as a static
            // image.
            if (url.endsWith(".gif")) {
                Glide.with(context)
                        .load(uri)
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .error(ResUtil.getDrawable("default_img"))
                        .into(imageView);
            } else {
                Glide.with(context)
                        .load(uri)
                        .error(ResUtil.getDrawable("default_img"))
                        .into(imageView);
            }
        } catch (Exception ex) {
            Log.e("Load LocalImage", "url (" + url + ")", ex);
        }
    }

    public static void DownloadImage(final Context context, final String url, Func1<String, Void> callback) {
        MeadiaImpl madiaImpl = new MeadiaImpl();
        // The callback receives a String, and its timing is set by MeadiaImpl.downloadFile.
        madiaImpl.downloadFile(url, callback);
    }

    /**
     * 根据网址获取bitmap位图
     */

    public static Bitmap getBitmap(String urlpath) {
        Bitmap bitmap = null;
        try {
            // The connection runs on the calling thread. A malformed URL is an IOException, so it
            // also gives null.
            java.net.URL url = new URL(urlpath);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream in;
            in = conn.getInputStream();
            // decodeStream returns null when the data is not a decodable image.
            bitmap = BitmapFactory.decodeStream(in);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * 根据urlpath获取drawable对象
     */
    public static Drawable getDrawable(String urlpath) {
        Drawable drawable = null;
        try {
            java.net.URL url = new URL(urlpath);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream in;
            in = conn.getInputStream();
            // "background.jpg" is only the source name passed to createFromStream. A failed fetch
            // or decode leaves the result null.
            drawable = Drawable.createFromStream(in, "background.jpg");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    //加载圆角头像
    public static void loadRoundCornerImage(Context context, String url, ImageView imageView) {
        try {
            // Unlike the other loaders, this one sets no placeholder or error drawable.
            Glide.with(context)
                    .load(Uri.parse(url))
                    .transform(new GlideRoundTransform(context))
                    .into(imageView);
        } catch (Exception ex) {
            Log.e("Load Image ", "url (" + url + ")", ex);
        }
    }

    /**
     * Puts the drawable with the given resource id on the given side of the TextView,
     * or clears all compound drawables for DrawableDirection.Null.
     */
    public static void drawableImageToView(TextView textView, int imageId, DrawableDirection drawableDirection) {
        if (drawableDirection == DrawableDirection.Null) {
            // setCompoundDrawables replaces all four sides, so each call leaves at most one side
            // with a drawable.
            textView.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawAble;
            drawAble = Utils.getResource().getDrawable(imageId);
            // setCompoundDrawables draws a drawable only within bounds set beforehand, so the
            // bounds are taken from its minimum size. For a 24x24 icon they become (0,0,24,24).
            drawAble.setBounds(0, 0, drawAble.getMinimumWidth(), drawAble.getMinimumHeight());
            switch (drawableDirection) {
                case Top:
                    textView.setCompoundDrawables(null, drawAble, null, null);
                    break;
                case Right:
                    textView.setCompoundDrawables(null, null, drawAble, null);
                    break;
                case Bottom:
                    textView.setCompoundDrawables(null, null, null, drawAble);
                    break;
                case Left:
                    textView.setCompoundDrawables(drawAble, null, null, null);
                    break;
            }
        }
    }

    /**
     * Drawable orientation
     */
    public enum DrawableDirection {
        Top, Right, Bottom, Left, Null
    }

    /**
     * The Context is kept for Glide. A null callback is allowed and simply means no result is
     * delivered.
     */
    public static class SaveImageTask extends AsyncTask<String, Void, File> {
        private final Context context;
        private Func1<File, Void> callback;

        public SaveImageTask(Context context, Func1<File, Void> callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected File doInBackground(String... params) {
            // Only the first parameter is read; execute() with no arguments would throw at
            // params[0].
            String url = params[0];
            File file = null;
            try {
                FutureTarget<File> futureTarget =
                        Glide.with(context)
                                .load(Uri.parse(url))
                                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
                // get() blocks until the download finishes, which is allowed here because
                // doInBackground runs off the main thread.
                file = futureTarget.get();
            } catch (Exception ex) {
                Log.e("SaveImageTask", "doInBackground: " + ex.getMessage(), ex);
            }

            return file;
        }

        @Override
        protected void onPostExecute(File result) {
            // Runs on the main thread. A failed download returns null, so the callback is skipped
            // and the caller gets no signal.
            if (result != null && callback != null) {
                callback.call(result);
            }
        }
    }
}
