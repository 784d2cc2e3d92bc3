/*
 * Plays one voice clip from a URI inside an inflated widget whose label shows the clip length and
 * starts or stops playback when tapped. builder inflates the layout, finds the views and keeps the
 * context. bind then sizes the label, stores the URI and hooks up the player callbacks; it has to
 * run before the first tap, because the tap handler reads the player that bind creates. Taps, the
 * prepared callback and the completion callback all go through setAudioStatus, which moves the
 * MediaStatus field between its states and drives the MediaPlayer and the play animation from it.
 * onDestroy releases the player.
 */
package cn.peltevan.gulu.gquan.module.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.util.ResUtil;

/**
 * 目的:语音播放
 */
public class AudioPlayerWidget {
    private final String TAG = "AudioPlayerWidget";
    private View view;
    /**
     * Drawable resource name looked up each time loading starts; the image it yields is cast to
     * AnimationDrawable, so it has to be an animation.
     */
    private final String playAudio = "play_audio";
    private MediaPlayer mediaPlayer;
    private Uri audioUri;
    /**
     * Clip length as given to bind; shown in the label and used to widen it.
     */
    private double mediaLength;
    private MediaStatus mediaStatus = MediaStatus.init;
    /**
     * Taken from the image view each time loading starts, so onPrepared starts the animation set
     * up by the latest load.
     */
    private AnimationDrawable animAudio;

    TextView textAudioTime;
    ImageView imagePlayAudio;
    private Context context;

    public View getView() {
        return view;
    }

    /**
     * Inflates widget_audio_player with no parent and keeps the context, which setAudioStatus
     * needs for setDataSource.
     */
    public static AudioPlayerWidget builder(Context context) {
        AudioPlayerWidget audioPlayerWidget = new AudioPlayerWidget();
        audioPlayerWidget.SetView(LayoutInflater.from(context).inflate(ResUtil.getLayout("widget_audio_player"), null));
        audioPlayerWidget.context = context;
        return audioPlayerWidget;
    }

    public void SetView(View view) {
        this.view = view;
        textAudioTime = (TextView) view.findViewById(ResUtil.getId("textAudioTime"));
        imagePlayAudio = (ImageView) view.findViewById(ResUtil.getId("imagePlayAudio"));
        textAudioTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A playing clip is stopped. A loading one is left to start itself in onPrepared,
                // and anything else is prepared again and starts itself there.
                setAudioStatus(!mediaPlayer.isPlaying());
            }
        });
    }

    public AudioPlayerWidget bind(String audioUrl, double mediaLength, int dispenseWidth) {
        // Created once and kept across bind calls; the listeners set below replace any set by an
        // earlier bind.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        this.mediaLength = mediaLength;
        //目标宽度
        int minW = dispenseWidth / 3;
        // The label widens with the clip: with dispenseWidth 900, minW is 300 and minW / 60 is 5
        // in integer math, so a length of 12 gives 300 + 5 * 12 = 360. When minW is below 60 the
        // step is 0 and every clip gets width minW.
        int width = (int) (minW + (minW / 60) * mediaLength);
        textAudioTime.getLayoutParams().width = width;
        // A double prints with a decimal part, so a length of 12 shows as 12.0''.
        textAudioTime.setText(mediaLength + "''");
        audioUri = Uri.parse(audioUrl);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Puts the length back in place of the loading text set in setAudioStatus.
                textAudioTime.setText(AudioPlayerWidget.this.mediaLength + "''");
                mediaStatus = MediaStatus.finish;
                //自动播放
                mediaPlayer.start();
                animAudio.start();
            }
        });
        // Moves to the error state, which setAudioStatus treats as final; returning false tells
        // MediaPlayer the error was not handled, so its completion callback still runs and then
        // returns early in setAudioStatus.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                showError();
                return false;
            }
        });
        mediaPlayer
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        //播放结束后停止播放
                        setAudioStatus(false);
                    }
                });
        return this;
    }

    /**
     * Error is final: from here on setAudioStatus returns at once, and the label keeps the error
     * text.
     */
    private void showError() {
        mediaStatus = MediaStatus.error;
        textAudioTime.setText(ResUtil.getString("gulu_audio_play_error"));
    }

    /**
     * play true starts loading only when the player exists, is not playing and is not already
     * loading. The data source is set only from init, because after a stop the player keeps its
     * source and only needs prepareAsync again. play false acts only in finish, so a stop request
     * during loading is ignored.
     */
    private void setAudioStatus(boolean play) {
        if (mediaStatus == MediaStatus.error) {
            return;
        }
        //播放
        if (play) {
            if (mediaPlayer != null && !mediaPlayer.isPlaying() && mediaStatus != MediaStatus.load) {
                try {
                    if (mediaStatus == MediaStatus.init) {
                        mediaPlayer.setDataSource(context, audioUri);
                    }
                    // Set before prepareAsync so a second tap during loading is ignored;
                    // onPrepared later moves the state to finish.
                    mediaStatus = MediaStatus.load;
                    textAudioTime.setText("loading..");
                    //加载图片
                    imagePlayAudio.setImageResource(ResUtil.getDrawable(playAudio));
                    animAudio = (AnimationDrawable) imagePlayAudio.getDrawable();
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    // A throw from setDataSource or prepareAsync ends in the same error state as
                    // the player's error callback.
                    showError();
                    Log.e(TAG, "加载语音错误: " + e.getMessage(), e);
                }
            }
        } else {
            //如果加载完成,才可以停止,否则暂时不做操作
            if (mediaStatus == MediaStatus.finish) {
                // wait marks a stopped player that still holds its data source.
                mediaStatus = MediaStatus.wait;
                if (animAudio != null) {
                    animAudio.stop();
                }
                imagePlayAudio.setImageResource(ResUtil.getDrawable("icon_voice"));
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
            }
        }
    }

    /**
     * The player is released but the field keeps pointing at it.
     */
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * init means no data source yet, load means preparing, finish means prepared and started, wait
     * means stopped after playing, and error is final and blocks all later requests.
     */
    private enum MediaStatus {
        init,
        wait,
        load,
        finish,
        error
    }
}
