package com.m3839.sdk.review;

import android.content.Context;
import android.content.SharedPreferences;

import com.m3839.sdk.common.util.PreferencesUtils;

/**
 * 记住的账号
 */
public class SharedPrefsProvider {
    public static SharedPreferences getPreferences(Context context) {
        return PreferencesUtils.getPreferences(context);
    }
}
