/*
 * Builds EditText input filters that strip every regex match from newly typed or pasted text.
 */
package com.m3839.sdk.common.util;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterUtils {

    /** 只允许字母与数字 */
    public static InputFilter getUserNameFilter() {
        return removing("[^A-Za-z0-9]");
    }

    /** 不允许空格 */
    public static InputFilter inhibitSpaceFilter() {
        return removing("\\s");
    }

    public static InputFilter removing(final String regex) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String input = source.subSequence(start, end).toString();
                String kept = input.replaceAll(regex, "");
                // Returning null keeps the input as typed, spans included; only when something was
                // removed is the stripped plain string used, e.g. typing "a b" with the space
                // filter yields "ab".
                return kept.equals(input) ? null : kept;
            }
        };
    }
}
