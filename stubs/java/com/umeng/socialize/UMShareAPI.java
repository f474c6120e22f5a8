// Plain stand-in for the Umeng social share SDK (not rebuilt): third-party sign-in. No WeChat, QQ or
// Weibo app is here, so it answers on the main thread with the profile of a stand-in account that a
// run sets through system properties:
//   umeng.standin.openid  open id (default "standin-<platform>-openid", e.g. standin-weixin-openid)
//   umeng.standin.name    nickname (default "体验用户")
//   umeng.standin.icon    avatar URL (default empty)
//   umeng.standin.auth    "cancel" or "error" makes the sign-in end that way instead
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Unlike the real SDK, which opens the platform's app or web page from the given Activity and
 * returns the account's real data, this ignores the Context and Activity arguments and opens
 * nothing. Each sign-in or profile call instead posts one answer to the main thread. The
 * expires_in it returns is a fixed 7200 rather than a value from the platform.
 */
public class UMShareAPI {
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** 授权：回传 openid 和一个新的 access_token */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, ACTION_AUTHORIZE, listener);
    }

    /** 取用户资料，键名按各平台的返回 */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, ACTION_GET_PROFILE, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 没有第三方应用回到这里，结果已直接回调
    }

    private void answer(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Config.closeDialog();
                String mode = System.getProperty("umeng.standin.auth", "");
                if (!PlatformConfig.isConfigured(platform)) {
                    listener.onError(platform, action, new IllegalStateException("no app key for " + platform));
                } else if ("cancel".equals(mode)) {
                    listener.onCancel(platform, action);
                } else if ("error".equals(mode)) {
                    listener.onError(platform, action, new RuntimeException("auth error (umeng.standin.auth)"));
                } else {
                    listener.onComplete(platform, action,
                            action == ACTION_AUTHORIZE ? authData(platform) : profile(platform));
                }
            }
        });
    }

    private static String openId(SHARE_MEDIA platform) {
        return System.getProperty("umeng.standin.openid",
                "standin-" + platform.name().toLowerCase() + "-openid");
    }

    private static Map<String, String> authData(SHARE_MEDIA platform) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("uid", openId(platform));
        data.put("openid", openId(platform));
        data.put("access_token", UUID.randomUUID().toString().replace("-", ""));
        data.put("expires_in", "7200");
        return data;
    }

    private static Map<String, String> profile(SHARE_MEDIA platform) {
        String openId = openId(platform);
        String name = System.getProperty("umeng.standin.name", "体验用户");
        String icon = System.getProperty("umeng.standin.icon", "");
        Map<String, String> data = new HashMap<String, String>();
        if (platform == SHARE_MEDIA.SINA) {
            // 微博的资料是一个 JSON 串
            JsonObject json = new JsonObject();
            json.addProperty("id", openId);
            json.addProperty("name", name);
            json.addProperty("profile_image_url", icon);
            data.put("result", json.toString());
        } else if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
            data.put("openid", openId);
            data.put("screen_name", name);
            data.put("profile_image_url", icon);
        } else {
            data.put("openid", openId);
            data.put("nickname", name);
            data.put("headimgurl", icon);
        }
        return data;
    }
}
