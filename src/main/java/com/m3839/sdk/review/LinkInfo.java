/*
 * Link text and URL parsed from JSON, each empty when absent.
 */
package com.m3839.sdk.review;

import org.json.JSONObject;

public class LinkInfo {
    public String text;
    public String url;

    public LinkInfo(JSONObject json) {
        text = json.optString("text");
        url = json.optString("url");
    }
}
