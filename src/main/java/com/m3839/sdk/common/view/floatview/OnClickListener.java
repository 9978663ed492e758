/*
 * Click callback that also receives the float view, so a handler can cancel it.
 */
package com.m3839.sdk.common.view.floatview;

import android.view.View;

public interface OnClickListener {
    void onClick(HykbFloatView floatView, View view);
}
