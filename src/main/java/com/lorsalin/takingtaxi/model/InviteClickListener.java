package com.lorsalin.takingtaxi.model;

import android.view.View;

/**
 * 接受邀请的点击事件接口
 */
public interface InviteClickListener {

    /**
     * 接受邀请的点击事件
     */
    void onAcceptClick(View view, String s);

    /**
     * 拒绝邀请的点击事件
     */
    void onRefuseClick(View view);

    /**
     * 自己发送邀请的点击事件
     */
    void onSelfInviteClick(View view);
}
