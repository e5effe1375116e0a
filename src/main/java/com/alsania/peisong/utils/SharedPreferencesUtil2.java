/*
 * Wraps a second private preferences file for app-wide flags. It uses the same apply-based boolean
 * calls as the login store, but logout never clears it.
 */
package com.alsania.peisong.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用级存储 (isFirstStart). A separate file from SharedPreferencesUtil, so logging out does not
 * bring the first-start privacy dialog back.
 */
public class SharedPreferencesUtil2 {
    private static final String FILE_NAME = "peisong_app";

    private final SharedPreferences sp;

    private SharedPreferencesUtil2(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtil2 getInstance(Context context) {
        return new SharedPreferencesUtil2(context);
    }

    public boolean getBoolean(String key, boolean def) {
        // def is returned until the flag has been written once, so the caller's default decides
        // the first-run answer.
        return sp.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
