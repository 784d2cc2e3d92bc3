/*
 * Records microphone audio through MediaRecorder in the order ready, start, stop. ready makes a
 * new file path and prepares a fresh recorder, start begins capture, and stop ends capture and
 * releases the recorder, so each recording needs its own ready. The recording flag and the null
 * recorder let start and stop be called in any state without acting twice. filePath stays set
 * after stop, so the file can still be read or deleted.
 */
package cn.peltevan.gulu.gquan.util.Audio;

import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone to an AMR file (audio/amr, as MeadiaImpl.uploadAudio sends it) under
 * Gulu/ on external storage.
 */
public class AudioRecorder implements RecordStrategy {
    private static final String TAG = "AudioRecorder";

    private MediaRecorder recorder;
    private String filePath;
    private boolean recording = false;

    @Override
    public void ready() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Gulu");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The millisecond timestamp gives each recording its own name, so a new ready never writes
        // over an earlier file.
        filePath = new File(dir, "voice_" + System.currentTimeMillis() + ".amr").getPath();

        recorder = new MediaRecorder();
        // MediaRecorder needs source, format, encoder and output file set in this order before
        // prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(filePath);
        try {
            recorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "prepare failed: " + filePath, e);
        }
    }

    @Override
    public void start() {
        if (recorder != null && !recording) {
            recorder.start();
            recording = true;
        }
    }

    @Override
    public void stop() {
        if (recorder != null) {
            if (recording) {
                try {
                    recorder.stop();
                } catch (RuntimeException e) {
                    // stop right after start has no audio yet; the file is then unusable.
                    Log.e(TAG, "stop failed", e);
                }
            }
            // Release runs even when stop threw. Nulling the recorder makes a second stop do
            // nothing.
            recorder.release();
            recorder = null;
            recording = false;
        }
    }

    @Override
    public void deleteOldFile() {
        if (filePath != null) {
            new File(filePath).delete();
        }
    }

    @Override
    public String getFilePath() {
        return filePath;
    }
}
