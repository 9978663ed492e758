/*
 * Global click debounce shared by every caller, so clicks on different buttons throttle each
 * other.
 */
package com.m3839.sdk.common.util;

import android.os.SystemClock;

public class ConditionUtils {
    public static final long MIN_CLICK_INTERVAL = 500L;
    /**
     * Starts one interval back so the first click passes even at uptime 0.
     */
    public static long lastClickTime = -MIN_CLICK_INTERVAL;

    /**
     * 距上次点击不足 {@link #MIN_CLICK_INTERVAL} 毫秒时为连续快速点击
     */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.uptimeMillis();
        // A rejected click doesn't move the timer: clicks at 0, 300 and 600 ms give pass, reject,
        // pass.
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
