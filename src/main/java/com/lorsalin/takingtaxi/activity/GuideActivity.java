/*
 * Shows a swipeable intro of four full-screen images under a translucent status bar, and shows a
 * button only while the last page is in view. Tapping that button opens MainActivity2 and closes
 * this screen. onCreate runs its setup in a fixed order, and the listener and the page data both
 * depend on fields that initView fills.
 */
package com.lorsalin.takingtaxi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.BGABannerUtil;

import com.lorsalin.takingtaxi.R;
import com.lorsalin.takingtaxi.utils.Eyes;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity  extends Activity implements View.OnClickListener {
    private static final String TAG = "GuideActivity";

    private BGABanner mForegroundBanner;

    private ImageView useView;

    /**
     * Static helper so any Context can open this screen without building the Intent itself.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context,GuideActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        statusBarFullTranslucent();
        // Must come before setListener and processLogic, which use mForegroundBanner and useView
        // and would throw on null otherwise.
        initView();
        setListener();
        processLogic();
    }
    private void statusBarFullTranslucent() {
        Eyes.translucentStatusBar(this, true);
    }

    private void initView() {
        mForegroundBanner = (BGABanner)findViewById(R.id.banner_guide_foreground);
        useView = findViewById(R.id.guide_use);
        useView.setOnClickListener(this);
    }

    private void setListener() {
        mForegroundBanner.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The position is the leftmost visible page, so with the four views set in
                // processLogic the button shows only at index 3. Dragging back from the last page
                // makes the position 2, which hides the button again.
                if (position == mForegroundBanner.getItemCount() - 1) {
                    useView.setVisibility(View.VISIBLE);
                }
                else {
                    useView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void processLogic() {
        // Turns off the edge glow when swiping past the first or last page.
        mForegroundBanner.setOverScrollMode(View.OVER_SCROLL_NEVER);

        List<View> views = new ArrayList<>();
        views.add(BGABannerUtil.getItemImageView(this, R.mipmap.guide_01));
        views.add(BGABannerUtil.getItemImageView(this, R.mipmap.guide_02));
        views.add(BGABannerUtil.getItemImageView(this, R.mipmap.guide_03));
        views.add(BGABannerUtil.getItemImageView(this, R.mipmap.guide_04));

        mForegroundBanner.setData(views);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_use:
                Intent intent = new Intent(GuideActivity.this,MainActivity2.class);
                startActivity(intent);
                // Removes the guide from the back stack, so pressing Back in MainActivity2 does
                // not return here.
                finish();
                break;
        }
    }

}
