/*
 * Shows a full-screen form with a login tab and a register tab that share one username field and
 * one password field; mode records the active tab and decides what submit sends. initView finds
 * the views, and initUI sets the margins, filters and focus for each orientation and creates
 * floatInput. initAfterUI then wires the listeners and restores remembered credentials, so it
 * depends on the two earlier steps. Submissions are length-checked and sent through
 * LoginModelImpl.request with a callback built from the LoginManager's loginFlow. Closing reports
 * a cancel code to that manager's listener.
 */
package com.m3839.sdk.review.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.m3839.sdk.common.CommonMananger;
import com.m3839.sdk.common.dialog.AbstractBlankDialog;
import com.m3839.sdk.common.util.ConditionUtils;
import com.m3839.sdk.common.util.InputFilterUtils;
import com.m3839.sdk.common.util.ScreenUtils;
import com.m3839.sdk.common.util.ToastUtil;
import com.m3839.sdk.common.view.SimpleTextWatcher;
import com.m3839.sdk.common.view.floatedit.HykbFloatInput;
import com.m3839.sdk.review.LoginFlowImpl;
import com.m3839.sdk.review.LoginManager;
import com.m3839.sdk.review.LoginModelImpl;
import com.m3839.sdk.review.LoginRequestCallback;
import com.m3839.sdk.review.R;
import com.m3839.sdk.review.RegisterRequestCallback;
import com.m3839.sdk.review.SharedPrefsProvider;
import com.m3839.sdk.review.listener.LoginListener;

public class LoginDialog extends AbstractBlankDialog {
    /**
     * The flags are combined once so that onStart can apply them all in a single
     * setSystemUiVisibility call.
     */
    private static final int DEFAULT_FLAG =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    /**
     * These values are only compared against mode, which chooses between the login and register
     * requests on submit.
     */
    public static final int MODE_LOGIN = 1001;
    public static final int MODE_REGISTER = 1002;

    public TextView loginTab;
    public TextView registerTab;
    public EditText userNameInput;
    public EditText passwordInput;
    public CheckBox rememberCheck;
    public TextView submitButton;
    public ImageView closeButton;
    public int mode = MODE_LOGIN;

    /**
     * pointView is the anchor for floatInput. floatInput exists only when initUI ran with
     * orientation 0.
     */
    public View pointView;
    public HykbFloatInput floatInput;
    public LinearLayout menuLayout;

    /**
     * These three fields are typed as empty interfaces but are cast to LoginManager when used.
     * Anything assigned to them must be a LoginManager, or the click throws ClassCastException.
     */
    public LoginCallback loginCallback;
    public RegisterCallback registerCallback;
    public CancelCallback cancelCallback;

    /**
     * Only restyles the tabs: login gets 24dp bold dark text and register gets 16dp plain grey,
     * and the button text and hints change to match. Callers set mode themselves.
     */
    public final void showLoginTab() {
        loginTab.setSelected(true);
        loginTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        loginTab.getPaint().setFakeBoldText(true);
        loginTab.setTextColor(Color.parseColor("#333333"));

        registerTab.setSelected(false);
        registerTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        registerTab.getPaint().setFakeBoldText(false);
        registerTab.setTextColor(Color.parseColor("#666666"));

        submitButton.setText("登录");
        userNameInput.setHint("请输入用户名");
        passwordInput.setHint("请输入密码");
    }

    /**
     * Fills the fields only when remember_flag is true, decrypting the stored password first. When
     * the flag is false the fields are left untouched, so returning from the register tab keeps
     * them empty.
     */
    public final void restoreRemembered() {
        boolean remember = SharedPrefsProvider.getPreferences(getContext()).getBoolean("remember_flag", false);
        rememberCheck.setChecked(remember);
        if (remember) {
            String username = SharedPrefsProvider.getPreferences(getContext()).getString("user_name", "");
            String password = SharedPrefsProvider.decrypt(SharedPrefsProvider.getPreferences(getContext()).getString("password", ""));
            userNameInput.setText(username);
            passwordInput.setText(password);
        }
    }

    /**
     * Only emptiness is checked here. Length rules are enforced on submit, so a 3-character
     * username still enables the button and then gets a toast.
     */
    public final void updateSubmitState() {
        if (userNameInput.length() > 0 && passwordInput.length() > 0) {
            submitButton.setEnabled(true);
            submitButton.setBackgroundResource(R.drawable.review_submit_button_selector);
        } else {
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.review_submit_button_disable);
        }
    }

    @Override
    public int getBlankLayoutId() {
        return R.layout.review_login;
    }

    @Override
    public void initAfterUI() {
        // Reports 2003 to the manager's listener when one is set. It dismisses in every case, even
        // with no cancelCallback.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelCallback != null) {
                    LoginManager loginManager = (LoginManager) cancelCallback;
                    LoginListener loginListener = loginManager.loginListener;
                    if (loginListener != null) {
                        loginListener.onLoginFinished(loginManager.user, 2003, "取消登录");
                    }
                }
                dismiss();
            }
        });

        loginTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets mode, restyles the tabs, refills remembered credentials and shows the
                // remember checkbox again after the register tab hid it.
                mode = MODE_LOGIN;
                showLoginTab();
                restoreRemembered();
                rememberCheck.setVisibility(View.VISIBLE);
            }
        });

        registerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to register clears both fields. Through the text watchers this also
                // disables submit.
                mode = MODE_REGISTER;
                registerTab.setSelected(true);
                registerTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                registerTab.getPaint().setFakeBoldText(true);
                registerTab.setTextColor(Color.parseColor("#333333"));
                loginTab.setSelected(false);
                loginTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                loginTab.getPaint().setFakeBoldText(false);
                loginTab.setTextColor(Color.parseColor("#666666"));
                submitButton.setText("注册并登录");
                userNameInput.setHint("填写用户名(支持字母与数字)");
                passwordInput.setHint("填写密码(支持字母与数字)");
                userNameInput.setText("");
                passwordInput.setText("");
                rememberCheck.setVisibility(View.GONE);
            }
        });

        // In orientation 0, initUI made the fields non-focusable, so a tap opens floatInput
        // anchored at pointView and writing into the tapped field. In other orientations the
        // listeners are cleared and normal focus and keyboard input apply.
        if (CommonMananger.getInstance().getOrientation() == 0) {
            userNameInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    floatInput.show(getActivity(), pointView, userNameInput);
                }
            });
            passwordInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    floatInput.show(getActivity(), pointView, passwordInput);
                }
            });
        } else {
            userNameInput.setOnClickListener(null);
            passwordInput.setOnClickListener(null);
        }

        // Keeps the submit button's enabled state in step with every edit, including text set from
        // code.
        userNameInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }
        });

        passwordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops a repeated tap so that one press cannot start two requests.
                if (ConditionUtils.isFastDoubleClick()) {
                    return;
                }
                // Hides the keyboard before validation, so a toast or the request result is not
                // covered by it.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                if (mode == MODE_LOGIN) {
                    String userName = LoginDialog.this.userNameInput.getText().toString();
                    String password = LoginDialog.this.passwordInput.getText().toString();
                    int userLength = userName.length();
                    int pwdLength = password.length();
                    // The username must be 6 to 30 characters and the password 6 to 16. For
                    // example, a 5-character username shows a toast and sends nothing. The upper
                    // bounds match the LengthFilter caps set in initUI.
                    if (userLength > 30 || userLength < 6) {
                        ToastUtil.showToast(getActivity(), "用户名长度为6-30位");
                        return;
                    }
                    if (pwdLength > 16 || pwdLength < 6) {
                        ToastUtil.showToast(getActivity(), "密码长度为6-16位");
                        return;
                    }
                    // With no loginCallback, a valid submission silently does nothing.
                    if (loginCallback != null) {
                        LoginFlowImpl loginFlow = (LoginFlowImpl) ((LoginManager) loginCallback).loginFlow;
                        LoginRequestCallback callback = new LoginRequestCallback(loginFlow);
                        LoginModelImpl.request(LoginModelImpl.loginApi, userName, password, callback);
                    }
                } else {
                    String userName = LoginDialog.this.userNameInput.getText().toString();
                    String password = LoginDialog.this.passwordInput.getText().toString();
                    int userLength = userName.length();
                    int pwdLength = password.length();
                    if (userLength > 30 || userLength < 6) {
                        ToastUtil.showToast(getActivity(), "用户名长度为6-30位");
                        return;
                    }
                    if (pwdLength > 16 || pwdLength < 6) {
                        ToastUtil.showToast(getActivity(), "密码长度为6-16位");
                        return;
                    }
                    // The register path uses the same checks, but calls registerApi with a
                    // RegisterRequestCallback built on the same loginFlow.
                    if (registerCallback != null) {
                        LoginFlowImpl loginFlow = (LoginFlowImpl) ((LoginManager) registerCallback).loginFlow;
                        RegisterRequestCallback callback = new RegisterRequestCallback(loginFlow);
                        LoginModelImpl.request(LoginModelImpl.registerApi, userName, password, callback);
                    }
                }
            }
        });

        // The fields are cleared before restoring, never after, so remembered credentials survive.
        // The watchers are already attached, so the submit state updates.
        userNameInput.setText("");
        passwordInput.setText("");

        restoreRemembered();
    }

    @Override
    public void initUI() {
        // dip2px converts the 90dp or 54dp top margin to pixels for the device density.
        if (CommonMananger.getInstance().getOrientation() == 1) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuLayout.getLayoutParams();
            layoutParams.topMargin = ScreenUtils.dip2px(getActivity(), 90);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuLayout.getLayoutParams();
            layoutParams.topMargin = ScreenUtils.dip2px(getActivity(), 54);
        }

        // With floatInput handling entry, the fields are made non-focusable so that a tap reaches
        // their click listeners instead of opening the system keyboard.
        if (CommonMananger.getInstance().getOrientation() == 0) {
            floatInput = new HykbFloatInput(getActivity());
            userNameInput.setFocusable(false);
            passwordInput.setFocusable(false);
            // 横屏时不使用全屏输入界面，由浮动输入框代替
            userNameInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            passwordInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        } else {
            userNameInput.setFocusable(true);
            passwordInput.setFocusable(true);
        }

        // The username is capped at 30 characters and the password at 16. The password reuses the
        // username filter, so both fields accept the same characters and neither accepts spaces.
        InputFilter[] userNameFilters = {new InputFilter.LengthFilter(30),
                InputFilterUtils.getUserNameFilter(),
                InputFilterUtils.inhibitSpaceFilter()};
        userNameInput.setFilters(userNameFilters);
        InputFilter[] passwordFilters = {new InputFilter.LengthFilter(16),
                InputFilterUtils.getUserNameFilter(),
                InputFilterUtils.inhibitSpaceFilter()};
        passwordInput.setFilters(passwordFilters);

        // Each UI pass starts on the login tab. updateSubmitState runs here because the watchers
        // are not attached until initAfterUI.
        showLoginTab();
        mode = MODE_LOGIN;
        updateSubmitState();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        menuLayout = (LinearLayout) findViewById(R.id.hykb_menu);
        closeButton = (ImageView) findViewById(R.id.hykb_iv_close);
        loginTab = (TextView) findViewById(R.id.hykb_tv_login);
        registerTab = (TextView) findViewById(R.id.hykb_tv_register);
        userNameInput = (EditText) findViewById(R.id.hykb_edit_user_name);
        passwordInput = (EditText) findViewById(R.id.hykb_edit_password);
        rememberCheck = (CheckBox) findViewById(R.id.cb_remember);
        submitButton = (TextView) findViewById(R.id.hykb_btn_submit);
        pointView = findViewById(R.id.view_point);
    }

    @Override
    public int getBackground() {
        return 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the window fills the screen in full-screen mode each time the
        // dialog is shown again.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        /**
         * View.SYSTEM_UI_FLAG_HIDE_NAVIGATION：隐藏导航栏
         * View.SYSTEM_UI_FLAG_FULLSCREEN：隐藏状态栏
         * View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY：沉浸模式使你的应用程序留在一个稳定的布局并隐藏状态栏和导航热点面积向内滑动的系统栏后再次消失变化一段时间或与物理按钮交互的时候。
         * 导航栏会一直隐藏，直到用户向上滑动中间，点击那个地方，和/或钥匙。这个标志只有在View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 被设置时才有效
         * View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN：锚定系统栏，表明活动需要全屏使用的意图
         * View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION：锚定导航栏，表明活动内容需要占用导航栏区域的内部意图
         * View.SYSTEM_UI_FLAG_LAYOUT_STABLE：锚定状态栏
         */
        getDialog().getWindow()
                .getDecorView()
                .setSystemUiVisibility(DEFAULT_FLAG);
    }

    /**
     * These interfaces have no methods and serve only as the types of the callback fields that get
     * cast to LoginManager.
     */
    public interface LoginCallback {
    }

    public interface RegisterCallback {
    }

    public interface CancelCallback {
    }
}
