/*
 * Callback for the login side, taking an exit type code and a result string.
 */
package com.m3839.sdk.review;

public interface LoginExitListener {
    void handleExitGameCallback(int type, String result);
}
