/*
 * Repeating heartbeat on the main looper: each run posts userId and token, and its reply schedules
 * the next run one INTERVAL later unless paused. A run ends the loop and clears running when
 * paused or when there is no logged-in user. The listener is read as the LoginManager that
 * supplies the user and receives errors.
 */
package com.m3839.sdk.review;

import android.os.Handler;
import android.os.Looper;

import com.m3839.sdk.common.net.ServerClient;
import com.m3839.sdk.review.bean.User;

import org.json.JSONObject;

/**
 * 登录心跳：账号在别处登录（2308）或连接失败时交给 {@link LoginManager#handleLoginError}
 */
public class HeartbeatManager {
    public static final long INTERVAL = 60 * 1000L;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean running;
    public boolean paused;
    public HeartbeatListener listener;

    public static class HeartbeatHolder {
        public static final HeartbeatManager instance = new HeartbeatManager();
    }

    public interface HeartbeatListener {
    }

    public final Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            // listener is expected to be the LoginManager; a null listener ends the loop below.
            final LoginManager loginManager = (LoginManager) listener;
            User user = loginManager == null ? null : loginManager.user;
            if (paused || user == null) {
                running = false;
                return;
            }
            ServerClient.post("heartbeat", new ServerClient.Callback() {
                @Override
                public void onResponse(int code, String msg, JSONObject result) {
                    // Other codes, including other server errors, only continue the loop.
                    if (code == 2308 || code == ServerClient.CODE_FAILED) {
                        loginManager.handleLoginError(code, msg);
                    }
                    // The next beat is scheduled only after a reply, so beats never overlap: a
                    // slow reply stretches the gap to reply time plus 60 s.
                    if (!paused) {
                        handler.postDelayed(heartbeatRunnable, INTERVAL);
                    }
                }
            }, "userId", user.getUserId(), "token", user.getToken());
        }
    };
}
