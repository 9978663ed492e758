/*
 * Popup settings parsed from JSON with defaults for missing fields: empty strings, type 0, no
 * link, triggerTime -1, and empty tip and button lists. list turns an array into one entry per
 * element, and a null array into an empty list.
 */
package com.m3839.sdk.review;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PopupInfo {
    /** 1 弹窗，2 飘窗 */
    public int type;
    public String tip;
    public LinkInfo link;
    /** 剩余多少秒时展示 */
    public int triggerTime;
    public String mainText;
    public List<String> tips = new ArrayList<>();
    public List<ButtonInfo> buttons = new ArrayList<>();

    public PopupInfo(JSONObject json) {
        type = json.optInt("type");
        tip = json.optString("tip");
        JSONObject linkJson = json.optJSONObject("link");
        link = linkJson == null ? null : new LinkInfo(linkJson);
        // -1 when absent, kept apart from a real trigger at 0 seconds left.
        triggerTime = json.optInt("triggerTime", -1);
        mainText = json.optString("mainText");
        JSONArray tipsJson = json.optJSONArray("tips");
        for (int i = 0; tipsJson != null && i < tipsJson.length(); i++) {
            // Each element is taken in its string form.
            tips.add(tipsJson.optString(i));
        }
        JSONArray buttonsJson = json.optJSONArray("buttons");
        for (int i = 0; buttonsJson != null && i < buttonsJson.length(); i++) {
            buttons.add(new ButtonInfo(buttonsJson.optJSONObject(i)));
        }
    }

    public static List<PopupInfo> list(JSONArray array) {
        List<PopupInfo> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new PopupInfo(array.optJSONObject(i)));
        }
        return list;
    }
}
