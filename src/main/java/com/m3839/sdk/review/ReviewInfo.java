/*
 * Parses the anti-addiction reply: a missing remainingTime defaults to -1, a missing interval to
 * 0, a missing popup to null, and missing popup arrays to empty lists.
 */
package com.m3839.sdk.review;

import org.json.JSONObject;

import java.util.List;

/**
 * 服务端下发的防沉迷信息
 */
public class ReviewInfo {
    /** 剩余游玩时间（秒），-1 不限 */
    public int remainingTime;
    /** 上报间隔（秒），0 停止计时 */
    public int interval;
    public PopupInfo popup;
    public List<PopupInfo> popups;
    public List<PopupInfo> countdownPopups;

    public ReviewInfo(JSONObject json) {
        remainingTime = json.optInt("remainingTime", -1);
        interval = json.optInt("interval");
        JSONObject popupJson = json.optJSONObject("popup");
        popup = popupJson == null ? null : new PopupInfo(popupJson);
        popups = PopupInfo.list(json.optJSONArray("popups"));
        countdownPopups = PopupInfo.list(json.optJSONArray("countdownPopups"));
    }
}
