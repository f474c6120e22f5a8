/*
 * Collects what is shared and where it goes. Text, title, link and cover are set through
 * builder-style calls that return the same object, so they can be chained. The target platform has
 * a plain setter and getter instead, so it is set in a separate statement. Nothing here checks
 * that fields are filled in or chooses between coverUrl and coverBitmap when both are set.
 */
package com.mitalia.thirdplatform.utils;

import android.graphics.Bitmap;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享内容，链式设置：new ShareEntity().content(..).title(..).url(..)
 */
public class ShareEntity {

    private String content;
    private String title;
    private String url;
    private String coverUrl;
    private Bitmap coverBitmap;
    /** 分享到的平台 */
    private SHARE_MEDIA shareMedia;

    public ShareEntity content(String content) {
        this.content = content;
        return this;
    }

    public ShareEntity title(String title) {
        this.title = title;
        return this;
    }

    public ShareEntity url(String url) {
        this.url = url;
        return this;
    }

    public ShareEntity coverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
        return this;
    }

    public ShareEntity coverBitmap(Bitmap coverBitmap) {
        this.coverBitmap = coverBitmap;
        return this;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public Bitmap getCoverBitmap() {
        return coverBitmap;
    }

    public SHARE_MEDIA getShareMedia() {
        return shareMedia;
    }

    /**
     * Returns void, unlike the content-setting calls above, so it cannot end a chain.
     */
    public void setShareMedia(SHARE_MEDIA shareMedia) {
        this.shareMedia = shareMedia;
    }
}
