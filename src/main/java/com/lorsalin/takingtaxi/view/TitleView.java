/*
 * A reusable title bar that inflates its own layout and routes every child's click through the
 * single onClick method to the listener registered for it. The setters fill in and reveal the
 * title, the right-hand text and up to two right-hand images. Each listener setter stores the
 * callback before attaching this view as the child's click handler, so a right-hand child reacts
 * only after its setter has run.
 */
package com.lorsalin.takingtaxi.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalin.takingtaxi.R;

public class TitleView extends FrameLayout implements View.OnClickListener {


    private TextView mTitle;
    private ImageView mLeftBack;
    private OnRightClickListener listener;
    private TextView mRight;
    private ImageView mRightImg;
    private ImageView mRightImg2;
    private OnRightImgClickListener listenerImg;
    private OnRightImgClickListener2 listenerImg2;
    private OnLeftClickListener leftListener;


    /**
     * Inflating with this as the parent attaches the children directly, so the findViewById
     * lookups below find them; only the back button is wired here.
     */
    public TitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.title, this);
        mTitle = (TextView) findViewById(R.id.title_text);
        mLeftBack = (ImageView) findViewById(R.id.title_button_left);
        mRightImg = (ImageView) findViewById(R.id.title_image_right);
        mRightImg2 = (ImageView) findViewById(R.id.title_image_right2);
        mRight = (TextView) findViewById(R.id.title_button_right);
        mLeftBack.setOnClickListener(this);

    }


    public String getTitle() {
        return mTitle.getText().toString();
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public String getRightText() {
        return mRight.getText().toString();
    }

    public void setRight(OnRightClickListener listener) {
        this.listener = listener;
        mRight.setOnClickListener(this);
    }

    /**
     * Making the view visible here lets the layout keep the right text hidden until a caller
     * supplies some.
     */
    public void setRightText(String text) {
        mRight.setVisibility(View.VISIBLE);
        mRight.setText(text);

    }

    /**
     * blore is a colour resource id, not a packed colour, so it is resolved through resources
     * first.
     */
    public void setRightTextColor(int blore) {

        mRight.setTextColor(getResources().getColor(blore));

    }
    public void setRightImg(int right) {

        mRightImg.setVisibility(View.VISIBLE);
        mRightImg.setImageResource(right);

    }

    public void setRightImg2(int right) {

        mRightImg2.setVisibility(View.VISIBLE);
        mRightImg2.setImageResource(right);

    }
    public ImageView getRightImg() {
        return mRightImg ;
    }

    /**
     * Takes VISIBLE, INVISIBLE or GONE, so the second image can be hidden again after setRightImg2
     * showed it.
     */
    public void setRightImg2Visibility(int visibility) {
        mRightImg2.setVisibility(visibility);
    }


    public void setLeft(OnLeftClickListener listener) {
        this.leftListener = listener;
        mLeftBack.setOnClickListener(this);
    }

    public void setClickRightImg(OnRightImgClickListener listener) {
        this.listenerImg = listener;
        mRightImg.setOnClickListener(this);
    }

    public void setClickRightImg2(OnRightImgClickListener2 listener) {
        this.listenerImg2 = listener;
        mRightImg2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The clicked child's id picks which stored listener runs; any other id falls through with
        // no effect.
        switch (v.getId()) {
            case R.id.title_button_left:
                // Without a left listener the back button closes the screen by finishing the
                // context this view was built with.
                if (leftListener != null) {
                    leftListener.OnLeftClick();
                } else {
                    ((Activity) getContext()).finish();
                }
                break;
            case R.id.title_button_right:
                listener.OnRightClick();
                break;
            case R.id.title_image_right:
                listenerImg.OnRightImgClick();
                break;
            case R.id.title_image_right2:
                listenerImg2.OnRightImgClick2();
                break;

        }

    }

    public interface OnRightClickListener {
        void OnRightClick();
    }

    public interface OnRightImgClickListener {
        void OnRightImgClick();
    }

    public interface OnRightImgClickListener2 {
        void OnRightImgClick2();
    }


    public interface OnLeftClickListener {
        void OnLeftClick();
    }
}
