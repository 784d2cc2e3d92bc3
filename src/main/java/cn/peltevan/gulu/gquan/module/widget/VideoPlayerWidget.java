/*
 * Shows a video inside a page, either as a preview image with a play button or as an embedded
 * WebView that loads the server's player page for a video id. builder inflates the layout and
 * wires the views through SetView, and the caller then chains bindImage or bindVideo. Tapping play
 * tears down the WebView with onDestroy and opens VideoPlayerFullActivity with the stored video
 * id. The WebViewClient hides the placeholder layout once the page finishes or fails.
 */
package cn.peltevan.gulu.gquan.module.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.peltevan.gulu.gquan.VideoPlayerFullActivity;
import cn.peltevan.gulu.gquan.util.Images;
import cn.peltevan.gulu.gquan.util.ResUtil;
import cn.peltevan.gulu.gquan.util.ToastUtils;
import cn.peltevan.gulu.gquan.util.Utils;

public class VideoPlayerWidget {

    private final String TAG = "VideoPlayerWidget";

    private View view;
    private Activity activity;
    private String imageUrl;
    private String videoId;

    int frameWidth;
    WebView vedioWebView;
    LinearLayout vedioLoading;
    ImageView imageVideo;
    ImageView imageVideoPlay;
    RelativeLayout LayoutZhanwei;
    private Context context;

    public VideoPlayerWidget() {
    }

    public View getView() {
        return view;
    }

    /**
     * frameWidth must be set before SetView, because SetView sizes the preview image from it;
     * activity and context are only read later, by clicks and binds.
     */
    public static VideoPlayerWidget builder(Activity activity, Context context) {
        VideoPlayerWidget videoPlayerWidget = new VideoPlayerWidget();
        videoPlayerWidget.frameWidth = Utils.getVisibleDisplayFrameWidth(activity);
        videoPlayerWidget.SetView(LayoutInflater.from(context).inflate(ResUtil.getLayout("widget_video_player"), null));
        videoPlayerWidget.activity = activity;
        videoPlayerWidget.context = context;
        return videoPlayerWidget;
    }

    public void SetView(View view) {
        this.view = view;

        vedioWebView = (WebView) view.findViewById(ResUtil.getId("vedioWebView"));
        vedioLoading = (LinearLayout) view.findViewById(ResUtil.getId("vedioLoading"));
        imageVideo = (ImageView) view.findViewById(ResUtil.getId("imageVideo"));
        imageVideoPlay = (ImageView) view.findViewById(ResUtil.getId("imageVideoPlay"));
        LayoutZhanwei = (RelativeLayout) view.findViewById(ResUtil.getId("LayoutZhanwei"));

        // Sizes the preview to 16:9 of the visible frame width using integer math, e.g. 1080 gives
        // 1080 * 9 / 16 = 607.
        int imageVideoHeight = frameWidth * 9 / 16;
        ViewGroup.LayoutParams vl = imageVideo.getLayoutParams();
        vl.height = imageVideoHeight;

        imageVideoPlay.setOnClickListener(onClickListener);
    }


    /**
     * Preview mode shows the play button, hides the loading layout and keeps videoId for the click
     * handler; a null imageUrl leaves the image unloaded.
     */
    public VideoPlayerWidget bindImage(String imageUrl, String videoId) {

        this.imageUrl = imageUrl;
        this.videoId = videoId;
        imageVideoPlay.setVisibility(View.VISIBLE);
        vedioLoading.setVisibility(View.GONE);

        if (imageUrl != null) {
            Images.loadImage(context, imageUrl, imageVideo);
        }
        return this;
    }

    public VideoPlayerWidget bindVideo(String videoId) {
        try {
            // Inline mode: the loading layout takes the play button's place while the page loads.
            vedioLoading.setVisibility(View.VISIBLE);
            imageVideoPlay.setVisibility(View.GONE);

            WebSettings ws = vedioWebView.getSettings();

            // 设计WebSettings 设置
            ws.setJavaScriptEnabled(true);
            ws.setLoadWithOverviewMode(true);
            ws.setDomStorageEnabled(true);
            ws.setSupportMultipleWindows(true);

            VideoWebViewClient videoWebViewClient = new VideoWebViewClient();
            vedioWebView.setWebViewClient(videoWebViewClient);

            //获取到视频播放id
            this.videoId = videoId;

            //加载路径
            vedioWebView.loadUrl(System.getProperty("gquan.server", "https://backend.example/") + "videoPlayer/" + videoId);

        } catch (Exception ex) {
            // Any exception while setting up the WebView hides the whole widget.
            view.setVisibility(View.GONE);
        }
        return this;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The inline WebView is destroyed before the full-screen activity starts, so it cannot
            // be used again afterwards; the extra is null if neither bind method set videoId.
            onDestroy();
            Intent intent = new Intent(VideoPlayerWidget.this.activity, VideoPlayerFullActivity.class);
            intent.putExtra("videoId", VideoPlayerWidget.this.videoId);

            VideoPlayerWidget.this.activity.startActivity(intent);

        }
    };


    /**
     * Once destroyed, the WebView must not be used again, so call this only when the widget is
     * done.
     */
    public void onDestroy() {
        vedioWebView.removeAllViews();
        vedioWebView.setWebViewClient(null);
        vedioWebView.destroy();
    }

    //设置webview支持跳转
    public class VideoWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each followed link is loaded in this same WebView rather than handed to another app.
            view.loadUrl(url);
            return false;
        }

        // 页面加载完成后隐藏占位布局

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LayoutZhanwei.setVisibility(View.GONE);
        }

        /**
         * 加载出错时隐藏占位布局并提示错误
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Errors also clear the placeholder so it does not stay on screen, then show the
            // error_message string as a toast.
            LayoutZhanwei.setVisibility(View.GONE);

            ToastUtils.show(getView().getContext(), ResUtil.getString("error_message"));
        }
    }
}
