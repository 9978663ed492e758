/*
 * Base for managers, giving each a log tag from its runtime class name and a field for the current
 * activity.
 */
package com.m3839.sdk.common.base;

import android.app.Activity;

public abstract class AbstractManager {
    public final String TAG = getClass().getSimpleName();
    public Activity activity;
}
