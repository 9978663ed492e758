/*
 * Drives the login flow and reports every outcome to the app's LoginListener through
 * notifyLoginResult. login checks the network and fast repeated clicks, then shows a single reused
 * LoginDialog. On success the user is stored and reported with 1000, remember-me credentials are
 * saved, and the anti-addiction manager and heartbeat are started with this object as their
 * callback. Error 2308 tears down the timer, the heartbeat, the user and the cache and shows a tip
 * dialog that kills the process, while any other error shows a network dialog. A birthday observer
 * registered at construction updates the user after real-name verification and reports 2009.
 */
package com.m3839.sdk.review;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.m3839.sdk.common.base.AbstractManager;
import com.m3839.sdk.common.dialog.TipDialog;
import com.m3839.sdk.common.event.SubjectBus;
import com.m3839.sdk.common.util.ConditionUtils;
import com.m3839.sdk.common.util.NetworkUtils;
import com.m3839.sdk.common.util.PreferencesUtils;
import com.m3839.sdk.review.bean.User;
import com.m3839.sdk.review.listener.LoginListener;
import com.m3839.sdk.review.ui.LoginDialog;

import java.util.Observable;
import java.util.Observer;

/**
 * <p>登录管理类
 */
public class LoginManager extends AbstractManager implements
        LoginExitListener, LoginDialog.LoginCallback, LoginDialog.RegisterCallback, LoginDialog.CancelCallback,
        HeartbeatManager.HeartbeatListener, ResultCallback {

    public LoginFlow loginFlow;
    public LoginListener loginListener;
    public User user;
    public LoginDialog loginDialog;
    public TipDialog tipDialog;

    /**
     * Object static inner class to guarantee thread-safe lazy loading
     */
    public static class LoginHolder {
        public static final LoginManager instance = new LoginManager();
    }

    /**
     * Subscribes once per instance, so every LoginManager created adds its own birthday observer
     * to the bus.
     */
    public LoginManager() {
        loginFlow = new LoginFlowImpl(this);

        // 监听生日
        observeBirthday();
    }

    public static Activity activityOf(LoginManager loginManager) {
        return loginManager.activity;
    }

    public final void observeBirthday() {
        SubjectBus.get().observe("review_real_name_birthday", new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // Birthday updates are dropped when nobody is logged in, so they cannot be applied
                // after logout or a forced sign-out.
                if (user == null) {
                    return;
                }
                if (null != arg) {
                    RealNameResult result = (RealNameResult)arg;
                    user.setBirthday(result.birthday);
                    user.setAge(result.age);
                    // 实名认证弹窗关闭回调
                    notifyLoginResult(2009, "实名认证弹窗的关闭");
                }
            }
        });
    }

    /**
     * Passes the type and result on unchanged, together with the current user, which may be null.
     */
    @Override
    public void handleExitGameCallback(int type, String result) {
        // 回调登录监听
        if (loginListener != null) {
            loginListener.onLoginFinished(user, type, result);
        }
    }

    public void handleLoginError(int type, String msg) {
        // Treated as the session being taken over by another device, as the tip text says. The
        // timer, dialogs and heartbeat are stopped, the user and cached preferences are cleared,
        // and the app can then only exit through the tip's confirm button.
        if (type == 2308) {
            AntiAddictionManager antiAddictionManager = AntiAddictionManager.ManagerHolder.instance;
            antiAddictionManager.release();
            HeartbeatManager heartbeatManager = HeartbeatManager.HeartbeatHolder.instance;
            heartbeatManager.handler.removeCallbacks(heartbeatManager.heartbeatRunnable);
            heartbeatManager.running = false;
            heartbeatManager.paused = true;
            if (user != null) {
                antiAddictionManager.release();
                user = null;
            }
            PreferencesUtils.clearCache(this.activity);
            // The tip dialog is built once and then reused, and it is shown again only when not
            // already visible, so repeated 2308 errors never stack dialogs.
            if (this.tipDialog == null) {
                this.tipDialog = new TipDialog();
                this.tipDialog.setTitle("提示")
                        .setContent("你的账号已经在另外一台设备登录，非本人操作请注意账号安全")
                        .setConfirm("确定")
                        .setOnConfirmClickListener(new KillProcessClickListener(this))
                        .show(this.activity);
            } else {
                if (!this.tipDialog.isVisible()) {
                    this.tipDialog.show(this.activity);
                }
            }

        } else {
            showNetworkBadDialog();
        }
    }

    // 登录成功时的回调
    public void onLoginSuccess(User user) {
        // The user is stored before notifying so that the listener receives the new user together
        // with code 1000.
        this.user = user;
        // 登录成功回调
        notifyLoginResult(1000, "登录成功");
        LoginDialog dialog = this.loginDialog;
        if (dialog != null) {
            // 保存记住账号的状态与账号密码
            if (dialog.rememberCheck.getVisibility() != View.GONE
                    && dialog.userNameInput != null && dialog.passwordInput != null) {
                CheckBox rememberCheckBox = dialog.rememberCheck;
                if (rememberCheckBox != null) {
                    boolean checked = rememberCheckBox.isChecked();
                    SharedPreferences.Editor editor = SharedPrefsProvider.getPreferences(dialog.getContext()).edit();
                    editor.putBoolean("remember_flag", checked);
                    editor.commit();
                    // When checked, the username and the password passed through
                    // SharedPrefsProvider.encrypt are stored. When unchecked, both are overwritten
                    // with empty strings.
                    if (checked) {
                        String userName = dialog.userNameInput.getText().toString();
                        String password = dialog.passwordInput.getText().toString();
                        SharedPreferences.Editor userNameEditor = SharedPrefsProvider.getPreferences(dialog.getContext()).edit();
                        userNameEditor.putString("user_name", userName);
                        userNameEditor.commit();
                        SharedPreferences.Editor passwordEditor = SharedPrefsProvider.getPreferences(dialog.getContext()).edit();
                        passwordEditor.putString("password", SharedPrefsProvider.encrypt(password));
                        passwordEditor.commit();
                    } else {
                        SharedPreferences.Editor userNameEditor = SharedPrefsProvider.getPreferences(dialog.getContext()).edit();
                        userNameEditor.putString("user_name", "");
                        userNameEditor.commit();
                        SharedPreferences.Editor passwordEditor = SharedPrefsProvider.getPreferences(dialog.getContext()).edit();
                        passwordEditor.putString("password", "");
                        passwordEditor.commit();
                    }
                }
            }
            this.loginDialog.dismiss();
            this.loginDialog = null;
        }
        // 开启防沉迷
        AntiAddictionManager.ManagerHolder.instance.init(activity, user.getUserId(), user.getUserName(), this);
        // 开启心跳
        HeartbeatManager heartbeatManager = HeartbeatManager.HeartbeatHolder.instance;
        heartbeatManager.listener = this;
        // The running check keeps repeated logins from posting a second heartbeat chain. The
        // listener is updated either way.
        if (!heartbeatManager.running) {
            heartbeatManager.handler.post(heartbeatManager.heartbeatRunnable);
            heartbeatManager.running = true;
            heartbeatManager.paused = false;
        }
    }

    public void showNetworkBadDialog() {
        new TipDialog().setTitle("提示")
                .setContent("网络异常，请检查网络")
                .setConfirm("确定")
                .show(this.activity);
    }

    public void notifyLoginResult(int type, String result) {
        if (loginListener != null) {
            loginListener.onLoginFinished(user, type, result);
        }
    }

    public void login(Activity activity, LoginListener loginListener) {
        // Activity and listener are replaced before the checks, so the 1009 network failure goes
        // to the caller's new listener. A fast double click returns without any notification.
        this.activity = activity;
        this.loginListener = loginListener;
        if (!NetworkUtils.isConnected(activity)) {
            showNetworkBadDialog();
            notifyLoginResult(1009,"网络异常，请检查网络");
            return;
        }

        // 连续快速点击时，忽略处理事件。
        if (ConditionUtils.isFastDoubleClick()) {
            return;
        }

        // The dialog and its callbacks are created once and kept until a successful login clears
        // the field.
        if (this.loginDialog == null) {
            this.loginDialog = new LoginDialog();
            this.loginDialog.loginCallback = this;
            this.loginDialog.registerCallback = this;
            this.loginDialog.cancelCallback = this;
        }

        this.loginDialog.show(activity);
    }
}
