package com.lorsalin.takingtaxi.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Hold-to-record in the look of a button; it records like AudioRecordTextView.
 */
public class AudioRecordButton extends AudioRecordTextView {

    public AudioRecordButton(Context context) {
        this(context, null);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.buttonStyle);
    }

    public interface AudioFinishRecorderListener extends AudioRecordTextView.AudioFinishRecorderListener {
    }
}
