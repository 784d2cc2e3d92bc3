/*
 * Plays the video named by the "videoId" extra, full screen in sensor landscape. A
 * VideoPlayerWidget is built for that id and its view is added to the layout's container. The back
 * button finishes the activity. The player is released either in finish or, when the activity is
 * destroyed without finishing, in onDestroy. The reference is then cleared.
 */
package cn.peltevan.gulu.gquan;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.peltevan.gulu.gquan.module.widget.VideoPlayerWidget;
import cn.peltevan.gulu.gquan.util.ResUtil;

public class VideoPlayerFullActivity extends Activity {

    LinearLayout videoFullPlayer;
    ImageButton btnFullPlayBack;
    VideoPlayerWidget videoPlayerWidget;
    /**
     * Any click on the view it is attached to, here only the back button, closes the player.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    String videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayout("activity_video_player_full"));
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        videoFullPlayer = (LinearLayout) findViewById(ResUtil.getId("videoFullPlayer"));
        btnFullPlayBack = (ImageButton) findViewById(ResUtil.getId("btnFullPlayBack"));
        btnFullPlayBack.setOnClickListener(onClickListener);

        videoId = getIntent().getStringExtra("videoId");

        // Requests landscape only when it is not already set. Asking for a different orientation
        // can cause the recreation that onDestroy handles.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {//设置横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        videoPlayerWidget = VideoPlayerWidget.builder(this, getApplicationContext()).bindVideo(videoId);
        videoFullPlayer.addView(videoPlayerWidget.getView());

    }

    @Override
    public void finish() {
        // The player is released here, before the activity tears down. onDestroy releases it when
        // the activity is destroyed without finish, as when the landscape request recreates it.
        videoPlayerWidget.onDestroy();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips release when finishing, because finish already released the player.
        if (!isFinishing()) videoPlayerWidget.onDestroy();
        videoPlayerWidget = null;
        setContentView(ResUtil.getLayout("activity_empty_view"));
    }
}
