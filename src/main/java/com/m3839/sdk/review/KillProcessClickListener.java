/*
 * Click handler for the confirm button of the signed-in-elsewhere tip; it kills all the app's
 * processes using the LoginManager's current activity.
 */
package com.m3839.sdk.review;

import android.view.View;

import com.m3839.sdk.common.util.AppUtils;

public class KillProcessClickListener implements View.OnClickListener {
    public final LoginManager loginManager;

    public KillProcessClickListener(LoginManager loginManager) {
        this.loginManager = loginManager;
    }

    @Override
    public void onClick(View v) {
        AppUtils.killAllProcess(LoginManager.activityOf(loginManager));
    }
}
