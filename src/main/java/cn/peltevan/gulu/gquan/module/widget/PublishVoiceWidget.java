/*
 * Runs a press-and-hold voice recorder with playback for publishing. A press in the waiting state
 * starts the recorder and a timer thread. Releasing stops the recording and moves to the finished
 * state, and later releases in that state toggle playback of the recorded file. The cancel button
 * deletes the file and returns to waiting. The timer thread and the main thread share recodeTime
 * and recordState, and the thread sends handler messages that update the hint text and end the
 * recording at the time limit.
 */
package cn.peltevan.gulu.gquan.module.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.peltevan.gulu.gquan.GquanLibrary;
import cn.peltevan.gulu.gquan.util.Audio.AudioRecorder;
import cn.peltevan.gulu.gquan.util.Audio.RecordStrategy;
import cn.peltevan.gulu.gquan.util.ResUtil;
import cn.peltevan.gulu.gquan.util.ToastUtils;
import cn.peltevan.gulu.gquan.util.Utils;

import java.io.IOException;
import java.text.DecimalFormat;

public class PublishVoiceWidget {

    final private String TAG = "PublishVoice";

    private final int MIN_RECORD_TIME = 1; // 最小录音时间(秒)
    private final int MAX_RECORD_TIME = 60; //最大录音时间(秒)
    private final int RECORD_OFF = 0; // 不在录音
    private final int RECORD_ON = 1; // 正在录音
    TextView textVoiceExplain, btnVoiceCancel;
    ImageButton btnImgVoice;
    private View view;
    /**
     * Button images by state: index 0 waiting, 1 recording, 2 recorded, 3 playing.
     */
    private final int[] voiceImages = {
            ResUtil.getDrawable("yuyin"),
            ResUtil.getDrawable("yuyin2"),
            ResUtil.getDrawable("yuyin3"),
            ResUtil.getDrawable("yuyin4"),
    };

    enum PlayStatus {
        wait,
        start,
        finish,
    }

    private RecordStrategy mAudioRecorder; //定义录音类
    private MediaPlayer mediaPlayer;
    private Thread mRecordThread;   //定义录音时间记录线程类
    private int recordState = RECORD_OFF;        //录音状态
    private float recodeTime = 0.0f;    //录音时间，单位秒
    private PlayStatus audioStatus = PlayStatus.wait;

    /**
     * Formats seconds with two decimals and a trailing space, so 12.3 becomes "12.30 ".
     */
    DecimalFormat fnum = new DecimalFormat("##0.00 ");


    public static PublishVoiceWidget builder(Context context) {
        PublishVoiceWidget publishVoiceWidget = new PublishVoiceWidget();

        publishVoiceWidget.SetView(
                LayoutInflater.from(context).inflate(ResUtil.getLayout("widget_publish_voice"), null));

        return publishVoiceWidget;
    }

    public void SetView(final View view) {
        this.view = view;

        textVoiceExplain = (TextView) view.findViewById(ResUtil.getId("textVoiceExplain"));
        btnImgVoice = (ImageButton) view.findViewById(ResUtil.getId("btnImgVoice"));
        btnVoiceCancel = (TextView) view.findViewById(ResUtil.getId("btnVoiceCancel"));


        btnVoiceCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audioCancel();
            }
        });

        btnImgVoice.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // 按住录音按钮动画
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && audioStatus == PlayStatus.wait) {
                    // A press counts only in the waiting state. A press after a recording exists
                    // does nothing, and its release plays the recording instead.
                    audioStatus = PlayStatus.start;
                    resetStatus();

                    // With no recorder supplied through init or setAudioRecord, the state still
                    // moves to start but nothing is recorded.
                    if (mAudioRecorder != null) {
                        mAudioRecorder.deleteOldFile();
                        mAudioRecorder.ready();

                        // recordState is turned on before the timer thread starts, because the
                        // thread's loop runs only while it is on.
                        recordState = RECORD_ON;

                        mAudioRecorder.start();
                        callRecordTimeThread();
                    }

                }
                // 松开停止录音
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // A release after a recording exists toggles playback; any other release ends
                    // the recording.
                    if (audioStatus == PlayStatus.finish) {
                        onPlay(view);
                    } else {
                        audioStatus = PlayStatus.finish;
                        resetStatus();
                        recordFinish();
                    }
                }

                // Returning false lets the button's own touch handling run as well.
                return false;
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler recordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 2 is sent once, when the timer loop exits; every other message is a tick.
            if (msg.what == 2) {
                if (recordState == RECORD_OFF && recodeTime >= MIN_RECORD_TIME) {
                    textVoiceExplain.setText(Utils.getResource().getString(ResUtil.getString("text_voice_talk_finish")).replace("{0}", fnum.format(recodeTime)));
                } else {
                    textVoiceExplain.setText(ResUtil.getString("text_voice_talk"));
                }
            } else {
                // The limit is checked on the main thread at each tick, so recording stops at the
                // first tick at or past 60 s.
                if (recodeTime >= MAX_RECORD_TIME) {
                    recordFinish();
                } else {
                    textVoiceExplain.setText(ResUtil.getString("text_voice_talk_run"));
                    textVoiceExplain.append("  " + fnum.format(recodeTime) + "s");
                }
            }

        }
    };

    private void onPlay(View view) {
        // The player is built lazily from the recorded file and released after every stop, so each
        // play that follows a stop prepares the file again.
        if (mediaPlayer == null) {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(view.getContext(), Uri.parse(getVoicePath()));
                mediaPlayer.prepare();

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // When playback ends, the button goes back to the recorded image with
                        // cancel visible, and the player is released.
                        playMedia(false);
                        resetStatus();
                    }
                });
            } catch (IOException e) {
                // On a load failure a toast is shown, the partly set-up player is released, and
                // nothing plays.
                Log.e(TAG, "加载语音错误: " + e.getMessage(), e);
                ToastUtils.show(view.getContext(), ResUtil.getString("error_unknown"));
                cleanPlayMedia();
                return;
            }
        }


        if (mediaPlayer.isPlaying()) {
            playMedia(false);
        } else {
            playMedia(true);
        }

    }

    public PublishVoiceWidget init() {
        //初始化录音控件
        setAudioRecord(new AudioRecorder());
        return this;
    }

    /**
     * The cancel button is visible only in the finished state; in every other state it is hidden.
     */
    private void resetStatus() {
        btnVoiceCancel.setVisibility(View.INVISIBLE);
        switch (audioStatus) {
            case wait:
                btnImgVoice.setImageResource(voiceImages[0]);
                break;
            case start:
                btnImgVoice.setImageResource(voiceImages[1]);
                break;
            case finish:
                btnImgVoice.setImageResource(voiceImages[2]);
                btnVoiceCancel.setVisibility(View.VISIBLE);
                break;
        }
    }

    public String getVoicePath() {
        // A path is given only after recording has stopped and lasted at least MIN_RECORD_TIME;
        // otherwise the result is null.
        if (recodeTime >= MIN_RECORD_TIME && recordState == RECORD_OFF) {
            return mAudioRecorder.getFilePath();
        }

        return null;
    }

    public void setAudioRecord(RecordStrategy record) {
        mAudioRecorder = record;
    }

    private void showWarnToast() {
        Toast.makeText(GquanLibrary.getInstance(), ResUtil.getString("text_voice_talk_time_short"), Toast.LENGTH_SHORT).show();
    }

    private void callRecordTimeThread() {
        mRecordThread = new Thread(recordThread);
        mRecordThread.start();
        Log.d("test---", "run: mRecordThread start");
    }

    public void toParentView(LinearLayout panelView) {
        panelView.addView(this.view);
    }

    private Runnable recordThread = new Runnable() {
        public void run() {

            // Each recording starts its clock at zero. The loop adds 0.1 s per 100 ms sleep, so
            // reaching 60 s takes about 600 ticks, and real time runs slightly longer than the
            // count.
            recodeTime = 0.0f;
            while (recordState == RECORD_ON) {
                try {
                    Thread.sleep(100);
                    recodeTime += 0.1;

                    recordHandler.sendEmptyMessage(1);
                } catch (InterruptedException e) {
                    // recordFinish interrupts the sleep, and the exception lands here; the loop
                    // then finds recordState off and exits.
                    e.printStackTrace();
                }
            }

            // One last message, so the hint can show the finished length or fall back to the idle
            // text.
            recordHandler.sendEmptyMessage(2);
        }
    };


    /*  当录音完成后或录音中断后调用  */
    private void recordFinish() {

        // The handler calls this too when the limit is reached. The stop steps are therefore
        // guarded by recordState, and a second call finds it off and only refreshes the button.
        audioStatus = PlayStatus.finish;
        resetStatus();

        if (recordState == RECORD_ON) {
            recordState = RECORD_OFF;
            mAudioRecorder.stop();
            mRecordThread.interrupt();

            // Too short: a release at 0.6 s, for example, shows the warning, and audioCancel
            // deletes the file and returns to waiting.
            if (recodeTime < MIN_RECORD_TIME) {
                showWarnToast();
                audioCancel();
            }
        }
    }

    private void audioCancel() {

        audioStatus = PlayStatus.wait;
        resetStatus();

        textVoiceExplain.setText(ResUtil.getString("text_voice_talk"));

        mAudioRecorder.deleteOldFile();

        cleanPlayMedia();
    }

    private void cleanPlayMedia() {

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void playMedia(boolean run) {
        if (run) {

            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }

            btnImgVoice.setImageResource(voiceImages[3]);
        } else {
            // The player is stopped and re-prepared here, but cleanPlayMedia below releases it
            // anyway, so the next onPlay builds a new one.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.prepareAsync();
            }
            btnImgVoice.setImageResource(voiceImages[2]);
            cleanPlayMedia();

        }

    }
}
