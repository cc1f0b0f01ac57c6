// Stand-in for the EaseMob chat SDK's voice recorder (records with MediaRecorder).
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;

public class VoiceRecorder {
    /** Returned by stopRecoding when no file was recorded (e.g. no permission). */
    private static final int FILE_INVALID = -1011;
    private static final int LEVELS = 14;

    private final Handler handler;
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private boolean recording;

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    public String startRecording(String appKey, String toUser, Context context) {
        discardRecording();
        File dir = new File(context.getFilesDir(), "voice");
        dir.mkdirs();
        file = new File(dir, toUser + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            recorder.prepare();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        recorder.start();
        recording = true;
        startTime = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (recording) {
                    MediaRecorder r = recorder;
                    int level = r == null ? 0 : r.getMaxAmplitude() * (LEVELS - 1) / 0x7FFF;
                    handler.sendEmptyMessage(Math.max(0, Math.min(LEVELS - 1, level)));
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }).start();
        return file.getAbsolutePath();
    }

    /** Returns the length in seconds, 0 when too short, FILE_INVALID when nothing was written. */
    public int stopRecoding() {
        if (recorder == null) {
            return 0;
        }
        release();
        if (!file.exists() || file.length() == 0) {
            file.delete();
            return FILE_INVALID;
        }
        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        if (seconds == 0) {
            file.delete();
        }
        return seconds;
    }

    public void discardRecording() {
        if (recorder != null) {
            release();
            if (file != null) {
                file.delete();
            }
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public String getVoiceFilePath() {
        return file == null ? null : file.getAbsolutePath();
    }

    private void release() {
        recording = false;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded; the file check reports that.
        }
        recorder.release();
        recorder = null;
    }
}
