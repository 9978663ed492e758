/*
 * Handles the real-name reply for the anti-addiction manager.
 */
package com.m3839.sdk.review;

import com.m3839.sdk.common.event.SubjectBus;
import com.m3839.sdk.common.net.ServerClient;
import com.m3839.sdk.common.util.ToastUtil;

import org.json.JSONObject;

/**
 * 实名认证应答：发布生日与年龄，按新的规则重新上报游玩时长
 */
public class RealNameCallback implements ServerClient.Callback {
    public final AntiAddictionManager manager;

    public RealNameCallback(AntiAddictionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(int code, String msg, JSONObject result) {
        // Any failure, network or server, only toasts msg and leaves the real-name dialog open for
        // another attempt.
        if (code != ServerClient.CODE_OK || result == null) {
            ToastUtil.showToast(manager.activity, msg);
            return;
        }
        manager.realNameDialog.dismiss();
        // Observers of this event name receive a RealNameResult; a missing birthday gives an empty
        // string and a missing age 0.
        SubjectBus.get().post("review_real_name_birthday",
                new RealNameResult(result.optString("birthday"), result.optInt("age")));
        // Play time is reported only after verification, so the reply is judged under the newly
        // known age.
        manager.dismissAntiDialog();
        ((ReviewApiClient) manager.api).reportPlayTime(manager.userId, PlaytimeTimer.getInstance().elapsedSeconds);
    }
}
