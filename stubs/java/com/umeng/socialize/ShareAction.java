// Plain stand-in for the Umeng social share SDK (not rebuilt): a share to WeChat, QQ zone or Weibo.
// No such app is here: share() logs the content and reports the result to the listener on the main
// thread; the system property umeng.standin.share = "cancel" or "error" gives the other outcomes.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private SHARE_MEDIA platform;
    private String text;
    private String title;
    private String targetUrl;
    private UMImage media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        Log.i("ShareAction", "share to " + platform + ": title=" + title + " text=" + text
                + " url=" + targetUrl + " image=" + media);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Config.closeDialog();
                if (callback == null) {
                    return;
                }
                String mode = System.getProperty("umeng.standin.share", "");
                if (!PlatformConfig.isConfigured(platform)) {
                    callback.onError(platform, new IllegalStateException("no app key for " + platform));
                } else if ("cancel".equals(mode)) {
                    callback.onCancel(platform);
                } else if ("error".equals(mode)) {
                    callback.onError(platform, new RuntimeException("share error (umeng.standin.share)"));
                } else {
                    callback.onResult(platform);
                }
            }
        });
    }
}
