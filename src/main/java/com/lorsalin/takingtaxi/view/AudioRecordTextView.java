/*
 * Hold to record. ACTION_DOWN starts a MediaRecorder writing AMR into a file named by the current
 * millisecond under cache/voice. ACTION_UP stops it and reports whole seconds and the path to the
 * listener. ACTION_CANCEL, a failed stop or less than one second deletes the file instead.
 * mRecorder is non-null only while a recording runs, and stopRecording returns early when it is
 * null.
 */
package com.lorsalin.takingtaxi.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.File;

/**
 * Hold to record a voice message: pressing starts recording into an AMR file under the cache
 * folder "voice", letting go stops it and reports the length in seconds and the file. A
 * recording shorter than a second, or one cancelled by the system, is thrown away.
 */
public class AudioRecordTextView extends TextView {

    private static final String TEXT_NORMAL = "按住 说话";
    private static final String TEXT_RECORDING = "松开 结束";

    private AudioFinishRecorderListener mListener;
    private MediaRecorder mRecorder;
    private File mFile;
    private long mStartTime;

    public AudioRecordTextView(Context context) {
        this(context, null);
    }

    public AudioRecordTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AudioRecordTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setText(TEXT_NORMAL);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                return true;
            case MotionEvent.ACTION_UP:
                stopRecording(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                stopRecording(false);
                return true;
        }
        // Returns true for every action, so the view keeps receiving the whole gesture, including
        // MOVE events.
        return true;
    }

    private void startRecording() {
        File dir = new File(getContext().getCacheDir(), "voice");
        // Gives up without starting when the folder can neither be found nor created.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        mFile = new File(dir, System.currentTimeMillis() + ".amr");
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(mFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // No microphone or no permission: nothing is recorded.
            recorder.release();
            // mRecorder stays null here, so the ACTION_UP that follows finds nothing to stop.
            mFile = null;
            return;
        }
        mRecorder = recorder;
        // Uses elapsedRealtime, so a change to the wall clock during the recording does not
        // distort the length.
        mStartTime = SystemClock.elapsedRealtime();
        setText(TEXT_RECORDING);
        if (mListener != null) {
            mListener.onStart();
        }
    }

    private void stopRecording(boolean keep) {
        if (mRecorder == null) {
            return;
        }
        // Integer division truncates: 1.9 s counts as 1, and 0.8 s counts as 0 and is discarded
        // below.
        int seconds = (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000);
        boolean stopped = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop throws when nothing was captured yet.
            stopped = false;
        }
        // The recorder is released whether or not stop succeeded, and the field is cleared so that
        // a second ACTION_UP does nothing.
        mRecorder.release();
        mRecorder = null;
        setText(TEXT_NORMAL);
        if (keep && stopped && seconds >= 1) {
            if (mListener != null) {
                mListener.onFinished(seconds, mFile.getAbsolutePath());
            }
        } else {
            // Deletes the file on a cancel, a failed stop or a recording shorter than one second,
            // so no partial file is left.
            mFile.delete();
        }
        mFile = null;
    }

    public interface AudioFinishRecorderListener {
        void onStart();

        void onFinished(int seconds, String filePath);
    }
}
