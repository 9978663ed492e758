/*
 * Button entry parsed from JSON; missing text or action become empty strings.
 */
package com.m3839.sdk.review;

import org.json.JSONObject;

public class ButtonInfo {
    public String text;
    /** exit_popup、wssfxx 或 exit_game */
    public String action;

    public ButtonInfo(JSONObject json) {
        text = json.optString("text");
        action = json.optString("action");
    }
}
