// Stand-in for ShareSDK OnekeyShare (not available here): sharing is an outside service, so show() shares nothing, remembers the share in lastShown and reports onCancel on the main thread.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
    /** The last share shown, for tests; null until one is shown. */
    public static volatile OnekeyShare lastShown;

    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;
    private String site;
    private String siteUrl;
    private PlatformActionListener callback;
    private String platform;
    private Bitmap imageData;
    private String imagePath;

    public OnekeyShare() {
    }

    public void setTitle(String title) { this.title = title; }
    public String getTitle() { return title; }

    public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
    public String getTitleUrl() { return titleUrl; }

    public void setText(String text) { this.text = text; }
    public String getText() { return text; }

    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getImageUrl() { return imageUrl; }

    public void setUrl(String url) { this.url = url; }
    public String getUrl() { return url; }

    public void setSite(String site) { this.site = site; }
    public String getSite() { return site; }

    public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }
    public String getSiteUrl() { return siteUrl; }

    public void setPlatform(String platform) { this.platform = platform; }
    public String getPlatform() { return platform; }

    public void setImageData(Bitmap imageData) { this.imageData = imageData; }
    public Bitmap getImageData() { return imageData; }

    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public String getImagePath() { return imagePath; }

    public void setCallback(PlatformActionListener callback) { this.callback = callback; }
    public PlatformActionListener getCallback() { return callback; }

    /**
     * The context is ignored and no share panel opens, unlike ShareSDK, where show() puts up a
     * screen for choosing a platform.
     */
    public void show(Context context) {
        lastShown = this;
        final PlatformActionListener listener = callback;
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A non-null platform: the Kotlin callers declare it non-null.
                listener.onCancel(new Platform("OnekeyShare"), 0);
            }
        });
    }
}
