/*
 * Wraps the Umeng social SDK for sharing and third-party login. For sharing, performShare builds a
 * ShareAction from a ShareEntity's text, title, target URL and cover image, then reports the
 * outcome as toasts. For login, performSSO maps an SsoType to a platform, sets the static
 * ssoRunning guard and calls doAuth. doAuth runs OAuth verification and then a profile lookup,
 * whose listener turns the platform's fields into an AuthBean for OnAuthLoginCallback. Both flows
 * first store the caller's dialog in the SDK's static Config.dialog, and onActivityResult passes
 * activity results through to UMShareAPI.
 */
package com.mitalia.thirdplatform.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.thirdplatform.R;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UmengHelper {


    /**
     * Stores the app credentials for WeChat, QQ/QZone and Sina Weibo in the SDK's static
     * PlatformConfig.
     */
    public static void init() {
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        //微博 appkey appsecret
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET");
    }


    /**
     * Re-entry guard shared by performSSO, its profile listener and doAuth. It is set when a login
     * starts and cleared in the error and cancel callbacks of both stages and on entry to the
     * profile listener's onComplete.
     */
    private static boolean ssoRunning;

    /**
     * Maps SsoType values to SHARE_MEDIA; any other value, for example 4, returns null because no
     * case matches.
     */
    private static SHARE_MEDIA newSSOMedia(int type) {

        SHARE_MEDIA ssoMedia = null;
        switch (type) {
            case SsoType.WEIXIN:
                ssoMedia = SHARE_MEDIA.WEIXIN;
                break;
            case SsoType.QQ:
                ssoMedia = SHARE_MEDIA.QQ;
                break;
            case SsoType.SINA:
                ssoMedia = SHARE_MEDIA.SINA;
        }

        return ssoMedia;
    }

    //设置分享平台
    public static void setShareEntityPlatform(ShareEntity shareEntity, int platform) {
        switch (platform) {
            case ShareType.WEIXIN:
                shareEntity.setShareMedia(SHARE_MEDIA.WEIXIN);
                break;
            case ShareType.WEIXIN_MOMENTS:
                shareEntity.setShareMedia(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case ShareType.QQ_ZONE:
                shareEntity.setShareMedia(SHARE_MEDIA.QZONE);
                break;
            case ShareType.SINA:
                shareEntity.setShareMedia(SHARE_MEDIA.SINA);
                break;
        }
    }

    /**
     * Uses shareEntity.getShareMedia() as the target platform, so that media must be set
     * beforehand, for example through setShareEntityPlatform.
     */
    public static void performShare(final Activity activity, ShareEntity shareEntity, OnShareCallback callback) {
        // Config.dialog is static, so each call replaces the dialog left by any earlier share or
        // login.
        Config.dialog = callback.onShowDialog();
        Log.d("shareimage url=" + shareEntity.getCoverUrl());
        ShareAction shareAction = UmengHelper.newShareContent(activity, shareEntity, shareEntity.getShareMedia());


        Log.d("share_url = " + shareEntity.getUrl());
        shareAction.setCallback(new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {

                Toast.makeText(activity, "分享成功啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                Toast.makeText(activity, "分享失败啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

                Toast.makeText(activity, "分享取消了", Toast.LENGTH_SHORT).show();
            }
        });
        // A non-empty cover URL wins over the bitmap; with an empty URL and a non-null bitmap the
        // bitmap is attached, and with neither no image is added.
        if (!TextUtils.isEmpty(shareEntity.getCoverUrl())) {
            shareAction.withMedia(new UMImage(activity, shareEntity.getCoverUrl()));
        } else if (shareEntity.getCoverBitmap() != null) {
            shareAction.withMedia(new UMImage(activity, shareEntity.getCoverBitmap()));
        }

        // The outcome arrives later on the listener set above, not as a return value.
        shareAction.share();


    }

    /**
     * Text is always set, falling back to the share_default_content string resource; title and
     * target URL are added only when non-empty.
     */
    private static ShareAction newShareContent(final Activity activity, final ShareEntity shareEntity, SHARE_MEDIA platform) {
        ShareAction shareAction = new ShareAction(activity);
        shareAction.setPlatform(platform);


        if (!TextUtils.isEmpty(shareEntity.getContent())) {
            shareAction.withText(shareEntity.getContent());
        } else {
            shareAction.withText(activity.getString(R.string.share_default_content));
        }

        if (!TextUtils.isEmpty(shareEntity.getTitle())) {
            shareAction.withTitle(shareEntity.getTitle());
        }
        if (!TextUtils.isEmpty(shareEntity.getUrl())) {
            shareAction.withTargetUrl(shareEntity.getUrl());
        }


        return shareAction;
    }

    /**
     * While another login is in flight this returns without calling any callback method.
     */
    public static void performSSO(final Activity activity, int snsType, final OnAuthLoginCallback callback) {
        if (ssoRunning) {
            return;
        }
        ssoRunning = true;
        final SHARE_MEDIA platform = newSSOMedia(snsType);
        Config.dialog = callback.onShowDialog();
        // Receives the profile data that doAuth requests once OAuth verification completes.
        final UMAuthListener umAuthListener = new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

                ssoRunning = false;
                if (map != null) {
                    // Only the keys are gathered for the debug log; the loop also watches for the
                    // errcode that forces re-authorisation.
                    StringBuilder sb = new StringBuilder();
                    Set<String> keys = map.keySet();
                    for (String key : keys) {
                        String value = map.get(key) == null ? "null" : map.get(key);
                        // only the keys are logged, the values may hold tokens
                        sb.append(key + "\r\n");
                        //重新授权
                        if ("errcode".equals(key) && "42001".equals(value)) {
                            // An errcode of 42001 restarts OAuth with this same listener, so the
                            // profile is requested again and nothing below runs for this result.
                            UmengHelper.doAuth(activity, platform, this, callback);
                            return;
                        }
                    }
                    Log.d(sb.toString());

                    // Each platform names its fields differently. WeChat uses nickname, headimgurl
                    // and openid with openType "2"; QQ uses screen_name, profile_image_url and
                    // openid with "1"; Sina nests name, profile_image_url and id in a JSON string
                    // under "result" with "3".
                    AuthBean authBean = new AuthBean();
                    if (platform.equals(SHARE_MEDIA.WEIXIN)) {
                        authBean.setOpenType("2");
                        String nickname = map.get("nickname");
                        if (nickname != null)
                            authBean.setNickname(nickname);
                        String headimgurl = map.get("headimgurl");
                        if (headimgurl != null)
                            authBean.setHeadimgurl(headimgurl);

                        String openId = map.get("openid");
                        if (openId != null)
                            authBean.setOpenId(openId);
                    } else if (platform.equals(SHARE_MEDIA.QQ)) {
                        authBean.setOpenType("1");
                        String nickname = map.get("screen_name");
                        if (nickname != null)
                            authBean.setNickname(nickname);
                        String headimgurl = map.get("profile_image_url");
                        if (headimgurl != null)
                            authBean.setHeadimgurl(headimgurl);
                        String openId = map.get("openid");
                        if (openId != null)
                            authBean.setOpenId(openId);
                    } else if (platform.equals(SHARE_MEDIA.SINA)) {
                        JsonParser parser = new JsonParser();
                        String result = map.get("result");
                        // Sina's fields are read from the parsed JSON object, not from the map
                        // itself.
                        JsonObject json = parser.parse(result).getAsJsonObject();
                        authBean.setOpenType("3");
                        String nickname = json.get("name").getAsString();
                        if (nickname != null)
                            authBean.setNickname(nickname);
                        String headimgurl = json.get("profile_image_url").getAsString();
                        if (headimgurl != null)
                            authBean.setHeadimgurl(headimgurl);
                        String openId = json.get("id").getAsString();
                        if (openId != null)
                            authBean.setOpenId(openId);
                    } else {
                        // Any other platform gets a toast and returns here without calling any
                        // callback method.
                        Toast.makeText(activity, R.string.auth_get_data_unfined_platform, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Reached only for WeChat, QQ or Sina with a non-null map.
                    callback.onSuccess(authBean);
                } else {
                    Log.d("发生错误：" + i);
                    // A null map is reported as an error, with the integer argument appended to
                    // the message.
                    callback.onError(activity.getString(R.string.auth_get_data_unfined_platform) + i);
                }

            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable t) {
                Log.e("error", t);
                String error = activity.getString(R.string.auth_error);
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                // The guard is cleared before callback.onError, so a new performSSO started from
                // inside that callback can proceed.
                ssoRunning = false;
                callback.onError(error);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                Toast.makeText(activity, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
                // Here the callback runs before the guard is cleared, so a performSSO started from
                // inside onCancel returns immediately.
                callback.onCancel();
                ssoRunning = false;
            }
        };
        UmengHelper.doAuth(activity, platform, umAuthListener, callback);
    }

    /**
     * Two stages: doOauthVerify first, then on success getPlatformInfo with the given listener.
     * Failures in the first stage call the callback directly, without the toasts the profile
     * listener shows.
     */
    public static void doAuth(final Activity activity, final SHARE_MEDIA platform, final UMAuthListener umAuthListener, final OnAuthLoginCallback callback) {
        Log.d("doAuth");
        UMShareAPI.get(activity).doOauthVerify(activity, platform, new UMAuthListener() {
            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable t) {
                Log.d("doAuth onError");
                String msg = activity.getString(R.string.auth_error);
                // As in the cancel path below, the callback runs while the guard is still set.
                callback.onError(msg);
                ssoRunning = false;
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int action,
                                   Map<String, String> data) {
                Log.d("doAuth onComplete");

                // Uses the platform captured by doAuth, not the share_media passed to this
                // callback.
                UMShareAPI.get(activity).getPlatformInfo(activity,
                        platform, umAuthListener);
                // The guard stays set until umAuthListener gets the profile, an error or a cancel.
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                Log.d("doAuth onCancel");
                callback.onCancel();
                ssoRunning = false;
            }
        });
    }

    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Consumed by setShareEntityPlatform. The numbering differs from SsoType: 2 is WEIXIN in both,
     * but 1 is QQ_ZONE here and QQ there.
     */
    public static class ShareType {
        public static final int QQ_ZONE = 1;
        public static final int WEIXIN = 2;
        public static final int SINA = 3;
        public static final int WEIXIN_MOMENTS = 4;
    }

    /**
     * Consumed by newSSOMedia through performSSO.
     */
    public static class SsoType {
        public static final int QQ = 1;
        public static final int WEIXIN = 2;
        public static final int SINA = 3;
    }

    public class Platform {
        //微信
        public static final int WEIXIN = 0;
    }


    /**
     * onShowDialog is called once per started login, before authorisation, and its Dialog goes
     * into Config.dialog. The other three methods report the outcome.
     */
    public interface OnAuthLoginCallback {
        Dialog onShowDialog();

        void onSuccess(AuthBean authBean);

        void onError(String msg);

        void onCancel();
    }

    /**
     * Supplies only the dialog; share outcomes are shown as toasts rather than passed back to the
     * caller.
     */
    public interface OnShareCallback {
        Dialog onShowDialog();
    }

    public interface OnShareItemCallback {
        void onItemClickCallback(View view, ShareEntity shareEntity);
    }
}
