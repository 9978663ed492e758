/*
 * Posts the user's play time in seconds and, on a 200 reply with a result, hands the parsed
 * ReviewInfo to whatever manager model.callback holds when the reply arrives.
 */
package com.m3839.sdk.review;

import com.m3839.sdk.common.net.ServerClient;

import org.json.JSONObject;

/**
 * 上报游玩时长，应答中的 {@link ReviewInfo} 交给防沉迷管理类
 */
public class ReviewApiClient implements ReviewApi {
    public final AntiAddictionManager manager;
    public final ReviewModel model = new ReviewModel();

    public static class ReviewModel {
        /** 为空时丢弃迟到的应答 */
        public AntiAddictionManager callback;
    }

    public ReviewApiClient(AntiAddictionManager manager) {
        this.manager = manager;
    }

    public void reportPlayTime(String userId, long seconds) {
        // Set on every report; clearing model.callback before the reply lands makes that reply be
        // ignored.
        model.callback = manager;
        ServerClient.post("playTime", new ServerClient.Callback() {
            @Override
            public void onResponse(int code, String msg, JSONObject result) {
                AntiAddictionManager callback = model.callback;
                // Failed or rejected reports are dropped silently; nothing retries here.
                if (callback != null && code == ServerClient.CODE_OK && result != null) {
                    callback.applyReviewInfo(new ReviewInfo(result));
                }
            }
        }, "userId", userId, "seconds", String.valueOf(seconds));
    }
}
