/*
 * Wraps one private preferences file for the login session, with string and boolean getters and
 * setters and a clear() for logout. Every write uses apply(), so the value changes in memory at
 * once and reaches disk in the background. A read right after a write already sees the new value.
 */
package com.alsania.peisong.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录信息存储 (token, device_id, name, phone, avatar, isSystem).
 * clear() empties only this file; SharedPreferencesUtil2 keeps its own file.
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "peisong_login";

    private final SharedPreferences sp;

    private SharedPreferencesUtil(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The framework caches the preferences file per process, so a light wrapper per call is cheap
     * and never holds on to a stale Context.
     */
    public static SharedPreferencesUtil getInstance(Context context) {
        return new SharedPreferencesUtil(context);
    }

    public String getString(String key, String def) {
        // def comes back only when the key is absent; a key stored as another type throws
        // ClassCastException instead.
        return sp.getString(key, def);
    }

    // "" when the key is absent.
    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    // 退出登录时清空本文件的所有键
    public void clear() {
        sp.edit().clear().apply();
    }
}
