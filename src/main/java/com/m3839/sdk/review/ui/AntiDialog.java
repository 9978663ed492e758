/*
 * Shows a full-screen popup that cannot be cancelled, built from a list of PopupInfo entries.
 * showWithInfos and updateInfos take the type-1 entry as mainInfo and the type-2 entry as
 * secondaryInfo, and they show or redraw only when mainInfo is present. initView binds the fixed
 * views and click forwarders once. initUI fills the text, tips, detail link and one or two buttons
 * from mainInfo. Every button click goes through handleAction, whose action string decides whether
 * to close the popup and show secondaryInfo as a float tip, request real-name verification, or end
 * the game process.
 */
package com.m3839.sdk.review.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.m3839.sdk.common.CommonMananger;
import com.m3839.sdk.common.dialog.AbstractBlankDialog;
import com.m3839.sdk.common.util.AppUtils;
import com.m3839.sdk.common.util.ConditionUtils;
import com.m3839.sdk.common.util.LogUtils;
import com.m3839.sdk.common.util.StringUtils;
import com.m3839.sdk.review.AntiAddictionManager;
import com.m3839.sdk.review.ButtonInfo;
import com.m3839.sdk.review.LinkInfo;
import com.m3839.sdk.review.LoginManager;
import com.m3839.sdk.review.PopupInfo;
import com.m3839.sdk.review.R;
import com.m3839.sdk.review.ResultCallback;
import com.m3839.sdk.review.listener.LoginListener;

import java.util.ArrayList;
import java.util.List;

public class AntiDialog extends AbstractBlankDialog {

    /**
     * Holds a copy of the most recently supplied list. Both entry points clear it and refill it
     * before scanning.
     */
    public List<PopupInfo> infos = new ArrayList<>();
    public String confirmLabel;
    public String cancelLabel;
    public TextView publicPolicyText;
    public TextView warmTipText;
    public TextView detailText;
    public TextView confirmButton;
    public TextView cancelButton;
    public View dividerView;
    /**
     * Replaced by initUI on each redraw. The fixed listeners on the buttons call it at click time,
     * so the buttons follow the current button set.
     */
    public View.OnClickListener secondaryClickListener;
    public View.OnClickListener primaryClickListener;

    public PopupInfo mainInfo;
    public PopupInfo secondaryInfo;

    /**
     * Both exit_popup and exit_game report their results only when this is non-null. Both still
     * dismiss or exit when it is null.
     */
    public ActionListener actionListener;

    /**
     * Redraws a dialog that is already showing and ignores the call otherwise. cancelLabel and
     * secondaryInfo are reset first, so a list with one button or no type-2 entry does not keep
     * earlier values. mainInfo is replaced only when the new list contains a type-1 entry.
     */
    public void updateInfos(List<PopupInfo> infos) {
        LogUtils.i(TAG, "update 22");
        if (!isShowing()) {
            return;
        }

        this.infos.clear();
        this.infos.addAll(infos);
        cancelLabel = "";
        secondaryInfo = null;

        // Scans in order, so later entries win. For example, with the types [1, 2, 1], the third
        // entry becomes mainInfo.
        int count = (infos != null) ? infos.size() : 0;
        for (int i = 0; i < count; i++) {
            PopupInfo info = this.infos.get(i);
            if (info != null) {
                if (info.type == 1) {
                    mainInfo = info;
                } else if (info.type == 2) {
                    secondaryInfo = info;
                }
            }
        }

        if (mainInfo == null) {
            // 信息不完整
            return;
        }

        // Runs the same UI setup again against the new mainInfo, so texts, visibility and click
        // listeners are refreshed without recreating the dialog.
        initUI();
        initAfterUI();
    }

    @Override
    public int getBlankLayoutId() {
        return R.layout.review_anti;
    }

    @Override
    public void initUI() {
        if (mainInfo == null) {
            return;
        }
        // 主文本
        if (!TextUtils.isEmpty(mainInfo.mainText)) {
            // The two-argument fromHtml needs API 24 (N). Older devices use the single-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                publicPolicyText.setText(Html.fromHtml(mainInfo.mainText, Html.FROM_HTML_MODE_LEGACY));
            } else {
                publicPolicyText.setText(Html.fromHtml(mainInfo.mainText));
            }
        }

        // 温馨提醒
        if (mainInfo.tips == null || mainInfo.tips.size() == 0) {
            warmTipText.setVisibility(View.GONE);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                CharSequence warmText = Html.fromHtml(joinLines(mainInfo.tips), Html.FROM_HTML_MODE_LEGACY);
                warmTipText.setText(warmText);
            } else {
                warmTipText.setText(Html.fromHtml(joinLines(mainInfo.tips)));
            }
            warmTipText.setVisibility(View.VISIBLE);
        }

        // 详情
        if (mainInfo.link == null
                || TextUtils.isEmpty(mainInfo.link.text)
                || TextUtils.isEmpty(mainInfo.link.url)) {
            detailText.setVisibility(View.GONE);
        } else {
            detailText.setText(mainInfo.link.text);
            detailText.setVisibility(View.VISIBLE);
        }

        // With one button, it becomes the confirm button and no cancel button is shown. With two
        // or more buttons, buttons[1] is confirm and buttons[0] is cancel, and any others are
        // ignored. For example, with [A, B], cancel shows A and confirm shows B, which runs B's
        // action.
        if (mainInfo.buttons != null && mainInfo.buttons.size() > 0) {
            confirmLabel = mainInfo.buttons.get(0).text;
            cancelLabel = "";
            primaryClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAction(AntiDialog.this, mainInfo.buttons.get(0));
                }
            };
            if (mainInfo.buttons.size() > 1) {
                confirmLabel = mainInfo.buttons.get(1).text;
                cancelLabel = mainInfo.buttons.get(0).text;
                primaryClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleAction(AntiDialog.this, mainInfo.buttons.get(1));
                    }
                };
                secondaryClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleAction(AntiDialog.this, mainInfo.buttons.get(0));
                    }
                };
            }
        }

        // An empty cancelLabel selects the single-button look: the cancel button and divider are
        // hidden and the confirm button gets its own background.
        if (TextUtils.isEmpty(cancelLabel)) {
            cancelButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            confirmButton.setBackgroundResource(com.m3839.sdk.common.R.drawable.hykb_bg_default_dialog_single_btn);
            confirmButton.setText(confirmLabel);
            confirmButton.setTextColor(Color.parseColor("#333333"));
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            confirmButton.setText(confirmLabel);
            cancelButton.setText(cancelLabel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (secondaryClickListener != null) {
                        secondaryClickListener.onClick(v);
                    }
                }
            });
        }
    }

    /**
     * Static, so it receives the dialog explicitly. A null action throws NullPointerException from
     * the String switch. An unknown action does nothing and leaves the dialog open.
     */
    public static void handleAction(AntiDialog antiDialog, ButtonInfo buttonInfo) {
        String action = buttonInfo.action;
        switch (action) {
            // Passes secondaryInfo, which may be null, to showFloatTip, then reports 2008 to the
            // login listener before dismissing. The manager's callback is cast to LoginManager, so
            // it must be one.
            case "exit_popup":
                if (antiDialog.actionListener != null) {
                    AntiAddictionManager manager = AntiAddictionManager.ManagerHolder.instance;
                    manager.showFloatTip(antiDialog.secondaryInfo);
                    ResultCallback resultCallback = manager.callback;
                    if (resultCallback != null) {
                        LoginManager loginManager = (LoginManager) resultCallback;
                        LoginListener loginListener = loginManager.loginListener;
                        if (loginListener != null) {
                            loginListener.onLoginFinished(loginManager.user, 2008, "防沉迷弹窗关闭");
                        }
                    }
                }
                antiDialog.dismiss();
                break;
            case "wssfxx":
                // Skips repeated taps that the double-click check flags. The popup stays open
                // either way.
                if (ConditionUtils.isFastDoubleClick()) return;
                if (antiDialog.actionListener != null) {
                    antiDialog.actionListener.onRealNameAuthClicked();
                }
                return;
            case "exit_game":
                // Dismisses and reports 2005 through the LoginManager. It then clears the init
                // flag and kills every process via the dialog's activity.
                antiDialog.dismiss();
                if (antiDialog.actionListener != null) {
                    ResultCallback resultCallback =
                            AntiAddictionManager.ManagerHolder.instance.callback;
                    if (resultCallback != null) {
                        ((LoginManager) resultCallback).notifyLoginResult(2005, "退出游戏");
                    }
                }
                /* 退出前设置SDK未初始化 */
                CommonMananger.getInstance().setInitOk(false);
                AppUtils.killAllProcess(antiDialog.getActivity());
                return;
        }
    }

    @Override
    public int getDialogHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getBackground() {
        return 0;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The base setup runs first, then the views of this layout are looked up.
        super.initView(savedInstanceState);

        publicPolicyText = (TextView) findViewById(R.id.tv_public_policy);
        warmTipText = (TextView) findViewById(R.id.tv_warm_tip);
        detailText = (TextView) findViewById(R.id.tv_detail);

        confirmButton = (TextView) findViewById(com.m3839.sdk.common.R.id.confirm_txt);
        cancelButton = (TextView) findViewById(com.m3839.sdk.common.R.id.cancel_txt);

        dividerView = findViewById(com.m3839.sdk.common.R.id.divider_view);

        // Forwards to primaryClickListener at click time. A tap before initUI has set it does
        // nothing.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (primaryClickListener != null) {
                    primaryClickListener.onClick(v);
                }
            }
        });

        // With both cancel paths disabled, the only ways to close the dialog are the button
        // actions.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        detailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads mainInfo at click time, so after updateInfos the link of the new entry
                // opens. The URL must pass the http check before the view intent starts.
                if (mainInfo != null) {
                    LinkInfo linkInfo = mainInfo.link;
                    if (linkInfo != null && StringUtils.isValidHttpUrl(linkInfo.url)) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(mainInfo.link.url);
                        intent.setData(uri);
                        getContext().startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Returns "" for null and otherwise appends the lines with no separator. For example, ["x",
     * "y"] gives "xy".
     */
    public final String joinLines(List<String> lines) {
        if (lines == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            sb.append(lines.get(i));
        }
        return sb.toString();
    }

    /**
     * Uses the same type-1 and type-2 selection as updateInfos, but without the isShowing check or
     * the resets. If there is no type-1 entry, nothing is shown and no error is raised.
     */
    public void showWithInfos(Activity activity, List<PopupInfo> infos) {
        this.infos.clear();
        this.infos.addAll(infos);

        int count = (infos != null) ? infos.size() : 0;
        for (int i = 0; i < count; i++) {
            PopupInfo info = this.infos.get(i);
            if (info != null) {
                if (info.type == 1) {
                    mainInfo = info;
                } else if (info.type == 2) {
                    secondaryInfo = info;
                }
            }
        }

        if (mainInfo == null) {
            // 信息不完整
            return;
        }

        super.show(activity);
    }

    /**
     * handleAction calls onRealNameAuthClicked for the wssfxx action.
     */
    public interface ActionListener {
        void onRealNameAuthClicked();

        void onHolidaysClicked();
    }
}
