package com.lorsalin.takingtaxi.utils;

import android.graphics.Bitmap;

import com.lorsalin.takingtaxi.MyApplication;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * Shares a picture straight to one platform through ShareSDK; the listener hears the outcome.
 */
public class ShareUtils {
    private static final String WECHAT = "Wechat";
    private static final String WECHAT_MOMENTS = "WechatMoments";
    private static final String QQ = "QQ";

    /** to a WeChat chat */
    public static void shareWechatImg(Bitmap bitmap, PlatformActionListener listener) {
        OnekeyShare oks = new OnekeyShare();
        oks.setPlatform(WECHAT);
        oks.setImageData(bitmap);
        oks.setCallback(listener);
        oks.show(MyApplication.getInstance());
    }

    /** to WeChat Moments */
    public static void shareMomentImg(Bitmap bitmap, PlatformActionListener listener) {
        OnekeyShare oks = new OnekeyShare();
        oks.setPlatform(WECHAT_MOMENTS);
        oks.setImageData(bitmap);
        oks.setCallback(listener);
        oks.show(MyApplication.getInstance());
    }

    /** a saved picture file to QQ */
    public static void shareQQImgPath(String path, PlatformActionListener listener) {
        OnekeyShare oks = new OnekeyShare();
        oks.setPlatform(QQ);
        oks.setImagePath(path);
        oks.setCallback(listener);
        oks.show(MyApplication.getInstance());
    }
}
