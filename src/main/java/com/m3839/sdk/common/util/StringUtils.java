/*
 * Accepts http or https in any letter case followed by at least one character, with no whitespace
 * anywhere.
 */
package com.m3839.sdk.common.util;

public class StringUtils {
    public static boolean isValidHttpUrl(String url) {
        return url != null && url.matches("(?i)https?://\\S+");
    }
}
