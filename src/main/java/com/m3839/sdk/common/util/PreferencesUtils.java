/*
 * Opens this SDK's private preferences file and wipes it when asked.
 */
package com.m3839.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
    public static final String NAME = "hykb_review_account";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * 清除记住的账号
     */
    public static void clearCache(Context context) {
        if (context != null) {
            // commit writes synchronously, so the file is empty when this returns; a null context
            // does nothing.
            getPreferences(context).edit().clear().commit();
        }
    }
}
