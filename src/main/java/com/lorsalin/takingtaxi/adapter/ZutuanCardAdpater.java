/*
 * Feeds a ViewPager an effectively endless run of pages, cycling through three labelled card
 * backgrounds by page position.
 */
package com.lorsalin.takingtaxi.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsalin.takingtaxi.R;

public class ZutuanCardAdpater extends PagerAdapter {
        @Override
        public int getCount() {
            // 返回极大值,使ViewPager可以近乎无限滑动
            return Integer.MAX_VALUE;
        }
// View,代表的就是PagerAdapter加载的布局文件
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        // 当需要加载每个页面的时候回调此方法
        @Override
        public Object instantiateItem(ViewGroup container, int position) {


            View v = LayoutInflater.from(container.getContext()).inflate(R.layout.item_zutuan_vp, container, false);
            TextView tv=v.findViewById(R.id.tv);
            // Because the count is Integer.MAX_VALUE, the position alone picks the card, so the
            // three cards repeat forever. For example, position 7 gives 7 % 3 = 1 and shows "现在".
            switch (position%3){
                case 0:
                    tv.setBackgroundResource(R.mipmap.zutuan_yue_bg);
                    tv.setText("预约");
                    break;
                case 1:
                    tv.setBackgroundResource(R.mipmap.zutuan_now_bg);
                    tv.setText("现在");
                    break;
                case 2:
                    tv.setBackgroundResource(R.mipmap.zutuan_scan_bg);
                    tv.setText("扫码");
                    break;
            }

            // The inflated view is added to the container and also returned as the page key. This
            // makes the identity check in isViewFromObject match, and lets destroyItem cast the
            // key back to a View.
            container.addView(v);
                return v;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 将view从container中移除
            container.removeView((View)object);
        }
    }
