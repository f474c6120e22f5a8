/*
 * Keeps the application-wide state: onCreate registers crash upload, sets up Umeng and the HTTP
 * layer, then publishes itself through getInstance. The logged-in User is cached in memory and
 * mirrored to preferences through PreferenceUtils. IMEI and version name are looked up once and
 * kept in static fields.
 */
package com.dm.liuliu.application;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.dm.liuliu.common.request.HttpHelper;
import com.dm.liuliu.common.request.bean.InfoEditRequestBean;
import com.dm.liuliu.common.utils.PreferenceUtils;
import com.dm.liuliu.entity.User;
import com.mitalia.commonutils.utils.CommonAppUtils;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.thirdplatform.utils.UmengHelper;
import com.pgyersdk.crash.PgyCrashManager;

/**
 * 全局Application，持有当前登录用户，并缓存IMEI和版本号
 */
public class MyApp extends Application {
    private static final String TAG = "huazhe";
    private static MyApp instance;

    /**
     * Loads from preferences on first use or after clearUserData, and is still null when nothing
     * is stored.
     */
    public User getUser_2() {
        if (user == null) {
            user = PreferenceUtils.getCurrentUser(this);
        }
        return user;
    }

    private User user;

    /**
     * Reloads only when nothing is cached, then writes the cached user back, which persists edits
     * made directly on the User object.
     */
    public void updateInstanceUser() {
        if (user == null) {
            user = PreferenceUtils.getCurrentUser(this);
        }
        if (user != null) {
            PreferenceUtils.setCurrentUser(this, user);
        }
    }

    /**
     * A null argument clears only the in-memory copy; the stored user stays.
     */
    public void setUser(User user) {
        this.user = user;
        if (this.user != null) {
            PreferenceUtils.setCurrentUser(this, this.user);
        }
    }

    public void clearUserData() {
        user = null;
        PreferenceUtils.clearUser(this);
        PreferenceUtils.setPrefString(this, "password", "");
        PreferenceUtils.setPrefString(this, "accessToken", "");
    }

    public void editUserInfo(InfoEditRequestBean usereditresult) {
        if (usereditresult == null) {
            Log.d(TAG, "usereditresult is null!");
            return;
        }
        if (user != null) {//更新修改用户资料
            user.setEmail(usereditresult.getEmail());
            user.setGender(usereditresult.getGender());
            user.setNickname(usereditresult.getNickname());
            user.setSignature(usereditresult.getSignature());
            if (!TextUtils.isEmpty(usereditresult.getLocation())) {//位置不为空时才更新
                user.setLocation(usereditresult.getLocation());
            }
            // Null or non-numeric text throws and is ignored. Height is parsed first, so a valid
            // height with a bad weight still updates the height.
            try {
                user.setHeight(Double.parseDouble(usereditresult.getHeight()));
                user.setWeight(Double.parseDouble(usereditresult.getWeight()));
            } catch (Exception ignored) {
            }
            if (user != null) {
                PreferenceUtils.setCurrentUser(this, user);
            }
        }
    }

    @Override
    public void onCreate() {
        PgyCrashManager.register(this); // 注册Crash自动上传
        UmengHelper.init();
        initHttpConfig();
        // Assigned after the setup calls, so getInstance returns null to code run inside them.
        instance = this;
        super.onCreate();
    }

    /**
     * 初始化HTTP请求的相关配置
     */
    public void initHttpConfig() {
        HttpHelper.init(this, TAG);
    }

    public void cancelHttpRequest(Context context) {
        HttpHelper.cancel(context);
    }

    public static MyApp getInstance() {
        return instance;
    }

    public String getImei() {
        if (imei == null) {
            imei = CommonAppUtils.getIMEI(this);
        }
        // A failed lookup is stored as an empty string, so it is never retried.
        if (imei == null) {
            imei = "";
        }
        return imei;
    }

    public String getVersion() {
        // Unlike getImei, a null result stays null and is looked up again on the next call.
        if (version == null) {
            version = CommonAppUtils.getAppVersionName(this);
        }
        return version;
    }

    /**
     * IMEI
     */
    private static String imei;
    /**
     * 版本号
     */
    private static String version;
}
