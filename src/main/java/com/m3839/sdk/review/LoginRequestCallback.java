/*
 * Routes a server reply to the login manager reached through the flow.
 */
package com.m3839.sdk.review;

import com.m3839.sdk.common.net.ServerClient;
import com.m3839.sdk.common.util.ToastUtil;
import com.m3839.sdk.review.bean.User;

import org.json.JSONObject;

/**
 * 登录应答：成功交给 {@link LoginManager#onLoginSuccess}，被拒提示原因，连接失败按网络异常处理
 */
public class LoginRequestCallback implements ServerClient.Callback {
    public final LoginFlowImpl loginFlow;

    public LoginRequestCallback(LoginFlowImpl loginFlow) {
        this.loginFlow = loginFlow;
    }

    @Override
    public void onResponse(int code, String msg, JSONObject result) {
        LoginManager loginManager = loginFlow.loginManager;
        // Success needs both code 200 and a result object; a 200 without a result falls through to
        // the toast.
        if (code == ServerClient.CODE_OK && result != null) {
            loginManager.onLoginSuccess(new User(result));
        } else if (code == ServerClient.CODE_FAILED) {
            // Only the connection-level failure, -1, goes to the error handler; other server codes
            // just show msg.
            loginManager.handleLoginError(code, msg);
        } else {
            ToastUtil.showToast(loginManager.activity, msg);
        }
    }
}
