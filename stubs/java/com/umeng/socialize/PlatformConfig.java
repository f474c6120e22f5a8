// Plain stand-in for the Umeng social share SDK (not rebuilt): keeps the app keys of each platform;
// sign-in and share fail for a platform that has none.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<String, String[]> keys = new HashMap<String, String[]>();

    public static void setWeixin(String appId, String appSecret) {
        keys.put("weixin", new String[]{appId, appSecret});
    }

    public static void setQQZone(String appId, String appKey) {
        keys.put("qq", new String[]{appId, appKey});
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
        keys.put("sina", new String[]{appKey, appSecret});
    }

    /** 平台是否已设置 key（朋友圈用微信的，QQ空间用QQ的） */
    static boolean isConfigured(SHARE_MEDIA media) {
        if (media == null) {
            return false;
        }
        switch (media) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return keys.containsKey("weixin");
            case QQ:
            case QZONE:
                return keys.containsKey("qq");
            default:
                return keys.containsKey("sina");
        }
    }
}
