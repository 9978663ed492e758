/*
 * Converts dp to pixels, rounding to nearest: 10 dp at density 1.5 gives 15.5, truncated to 15.
 */
package com.m3839.sdk.common.util;

import android.content.Context;

public class ScreenUtils {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }
}
