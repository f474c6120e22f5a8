/*
 * Wraps one private SharedPreferences file with typed getters and setters, each fetching the
 * preferences from the given Context on every call. Every write goes through apply, which updates
 * the in-memory values at once and saves to disk in the background, so a read right after a set
 * sees the new value. The current user is stored as a Gson JSON string under one key and parsed
 * back on each read.
 */
package com.dm.liuliu.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dm.liuliu.entity.User;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mitalia.commonutils.utils.Log;

/**
 * The app's settings in one SharedPreferences file (keys: PreferenceConstants); the current
 * user is kept there as JSON.
 */
public class PreferenceUtils {

    private static final String TAG = "PreferenceUtils";
    private static final String PREF_NAME = "liuliu_prefs";
    private static final String KEY_CURRENT_USER = "currentUser";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getPrefString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static void setPrefString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * getInt throws ClassCastException if the key holds a value of another type; the same holds
     * for the other typed getters.
     */
    public static int getPrefInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static void setPrefInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static long getPrefLong(Context context, String key, long defaultValue) {
        return getPrefs(context).getLong(key, defaultValue);
    }

    public static void setPrefLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static void remove(Context context, String key) {
        getPrefs(context).edit().remove(key).apply();
    }

    /**
     * The saved user, or null when none is saved (or the saved JSON can't be read).
     */
    public static User getCurrentUser(Context context) {
        String json = getPrefs(context).getString(KEY_CURRENT_USER, null);
        // Covers both a missing key and an empty string.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, User.class);
        } catch (JsonSyntaxException e) {
            // Malformed JSON is logged and treated as no user instead of failing the caller.
            Log.e(TAG, "bad saved user", e);
            return null;
        }
    }

    public static void setCurrentUser(Context context, User user) {
        // Gson writes a null user as the text "null", which getCurrentUser parses back to null.
        getPrefs(context).edit().putString(KEY_CURRENT_USER, new Gson().toJson(user)).apply();
    }

    public static void clearUser(Context context) {
        remove(context, KEY_CURRENT_USER);
    }
}
