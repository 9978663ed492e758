/*
 * Callback taking an exit type code and a result string.
 */
package com.m3839.sdk.review;

public interface GameExitListener {
    void handleExitGameCallback(int type, String result);
}
