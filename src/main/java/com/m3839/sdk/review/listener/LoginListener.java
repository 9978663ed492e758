/*
 * Receives a login's result: the user, a result code and message.
 */
package com.m3839.sdk.review.listener;

import com.m3839.sdk.review.bean.User;

public interface LoginListener {
    void onLoginFinished(User user, int code, String msg);
}
