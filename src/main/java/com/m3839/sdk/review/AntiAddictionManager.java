/*
 * Enforces play-time limits for a logged-in user. init stores the user and activity, clears
 * earlier state through release, reports zero play time through the api client and registers
 * activity lifecycle callbacks. applyReviewInfo configures and starts the shared PlaytimeTimer and
 * sends popup entries either to a modal AntiDialog or to a short-lived floating tip. The timer
 * calls back into onTimeUpdate and showFloatTip, and the lifecycle callbacks pause the timer when
 * the app goes to the background and resume it on the next activity start. The fields activity,
 * antiDialog and floatView are shared by these paths and are reused or replaced, so only one of
 * each is live at a time.
 */
package com.m3839.sdk.review;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.m3839.sdk.common.base.AbstractManager;
import com.m3839.sdk.common.util.AppUtils;
import com.m3839.sdk.common.util.HandlerUtils;
import com.m3839.sdk.common.util.LogUtils;
import com.m3839.sdk.common.util.ScreenUtils;
import com.m3839.sdk.common.view.floatview.HykbFloatView;
import com.m3839.sdk.common.view.floatview.OnClickListener;
import com.m3839.sdk.review.ui.AntiDialog;
import com.m3839.sdk.review.ui.RealNameDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the PlaytimeTimer listener: the constructor registers the new instance on the shared
 * timer, so creating another instance replaces the listener the timer calls back.
 */
public class AntiAddictionManager extends AbstractManager implements
        GameExitListener, PlaytimeTimer.TimerListener {
    public String userId;
    public String userName;
    public HykbFloatView floatView; // 防沉迷规则弹窗
    public AntiDialog antiDialog;
    public RealNameDialog realNameDialog;
    public ResultCallback callback;
    public ReviewApi api;
    /**
     * Set only when a stopped activity leaves the whole app in the background. It is cleared on
     * the next start, so switching between the app's own activities never restarts the timer.
     */
    public boolean inBackground; // 游戏切换后台标识

    /**
     * Object static inner class to guarantee thread-safe lazy loading
     */
    public static class ManagerHolder {
        public static final AntiAddictionManager instance = new AntiAddictionManager();
    }

    public AntiAddictionManager() {
        api = new ReviewApiClient(this);
        PlaytimeTimer.getInstance().setListener(this);
    }

    // 页面生命周期监听
    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // Resumes by posting tickRunnable directly instead of calling start, so
                    // intervalSeconds and the timer's running flag are kept as they were.
                    if (inBackground) {
                        PlaytimeTimer timer = PlaytimeTimer.getInstance();
                        timer.paused = false;
                        timer.handler.post(timer.tickRunnable);
                        inBackground = false;
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Keeps the manager's activity pointing at the foreground one so dialogs and
                    // the float tip attach to it. The callbacks are registered only when init had
                    // a non-null activity, so activity is set here.
                    AntiAddictionManager manager = ManagerHolder.instance;
                    if (manager.activity.equals(activity)) {
                        return;
                    }
                    manager.activity = activity;
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // Pauses only when the whole app is backgrounded, not when one of its
                    // activities is covered by another.
                    if (AppUtils.isAppIsInBackground(activity)) {
                        inBackground = true;
                        PlaytimeTimer.getInstance().paused = true;
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            };

    @Override
    public void handleExitGameCallback(int type, String result) {
        // Forwards game exit as result 2005. The cast needs the callback passed to init to be a
        // LoginManager, which is what onLoginSuccess passes.
        if (callback != null) {
            ((LoginManager) callback).notifyLoginResult(2005, "退出游戏");
        }
    }

    /**
     * 定时同步间隔回调
     *
     * @param currentSecond 累计游玩时间（秒）
     */
    public void onTimeUpdate(int currentSecond) {
        ((ReviewApiClient) api).reportPlayTime(userId, currentSecond);
    }

    /**
     * Fields are assigned before release because release unregisters the callbacks through the new
     * activity's Application. Unregistering and then registering again means repeated init calls
     * never stack duplicate lifecycle callbacks.
     */
    public void init(Activity activity, String userId, String userName, ResultCallback callback) {
        this.callback = callback;
        this.activity = activity;
        this.userId = userId;
        this.userName = userName;
        release();
        ((ReviewApiClient) api).reportPlayTime(userId, 0L);
        if (this.activity != null) {
            this.activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * 处理 {@link ReviewInfo} 数据。
     *
     * @param info 待应用到游戏过程中的信息对象
     */
    public void applyReviewInfo(ReviewInfo info) {
        // 处理计时
        PlaytimeTimer.getInstance().configure(info.remainingTime, info.countdownPopups);
        // configure runs first so that the first tick already sees the remaining time and the
        // countdown popups. configure appends to the timer's pending list, so each call adds more
        // entries.
        PlaytimeTimer.getInstance().start(info.interval);

        // 处理弹窗
        if (info.popups.size() == 0 && info.countdownPopups.size() == 0) {
            // 单个飘窗
            ArrayList<PopupInfo> items = new ArrayList<>();
            // When both lists are empty, the single popup is wrapped in a one-item list so that
            // dispatchItems can route it by its type.
            items.add(info.popup);
            dispatchItems(items);
        } else if (info.popups.size() == 0) {
            // With only countdown popups present, any open dialog is closed, and the timer shows
            // those entries later as float tips when their triggerTime is reached.
            dismissAntiDialog();
        } else {
            dispatchItems(info.popups);
        }
    }

    /**
     * 释放计时、生命周期监听与弹窗
     */
    public void release() {
        ((ReviewApiClient) api).model.callback = null;
        PlaytimeTimer.getInstance().reset();
        // 注销生命周期监听
        unregisterLifecycleCallbacks();
        dismissAntiDialog();
    }

    /**
     * 弹窗展示（弹窗或飘窗）
     *
     * @param items 经过过滤筛选后的弹窗数据
     */
    public final void dispatchItems(List<PopupInfo> items) {
        // Routing rules: a single item of type 1 opens the dialog, and a single item of type 2
        // shows a float tip. Two items open the dialog when either has type 1. Any other count or
        // type combination shows nothing.
        if (items == null || items.size() <= 0) {
            return;
        }
        if (items.size() == 1) {
            PopupInfo item = items.get(0);
            switch (item.type) {
                case 1: // 弹窗类型
                    showAntiDialog(items);
                    break;
                case 2: // 飘窗类型
                    showFloatTip(item);
                    break;
                default:
                    break;
            }
        } else if (items.size() == 2 && (items.get(0).type == 1
                || items.get(1).type == 1)) {
            showAntiDialog(items);
        }
    }

    /**
     * 展示自定义防沉迷弹窗
     */
    public final void showAntiDialog(final List<PopupInfo> items) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Any float tip is cancelled before the dialog appears, so the two never show at the same
        // time.
        if (this.floatView != null) {
            this.floatView.cancel();
        }
        if (items.size() <= 0) {
            return;
        }
        HandlerUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A dialog that is already visible gets its contents replaced in place rather than
                // a second dialog stacked on top.
                if (antiDialog != null && antiDialog.isShowing()) {
                    LogUtils.i(TAG, "showAntiDialog update");
                    antiDialog.updateInfos(items);
                    return;
                }
                LogUtils.i(TAG, "showAntiDialog show");
                // A dialog that exists but is hidden is dismissed and replaced, so its stale
                // listener and contents are dropped.
                if (null != antiDialog) {
                    antiDialog.dismiss();
                }
                antiDialog = new AntiDialog();
                antiDialog.actionListener = new AntiDialog.ActionListener() {
                    @Override
                    public void onRealNameAuthClicked() {
                        showRealNameDialog(AntiAddictionManager.this);
                    }

                    @Override
                    public void onHolidaysClicked() {

                    }
                };
                if (!antiDialog.isShowing()) {
                    antiDialog.showWithInfos(activity, items);
                }
            }
        });
    }

    /**
     * 展示防沉迷飘窗
     *
     * @param item 经过过滤筛选后的弹窗数据
     */
    public final void showFloatTip(PopupInfo item) {
        if (item == null) {
            return;
        }
        String tip = item.tip;
        final LinkInfo ruleLink = item.link;
        // An existing float view is reused and only its texts are refreshed, so the latest
        // remaining time is shown. Its click listeners keep the ruleLink captured when the view
        // was first built, so the detail link follows the first item, not this one.
        if (floatView != null) {
            // 保证显示到最新的剩余游戏时长
            floatView.setText(R.id.tv_tip, Html.fromHtml(tip));
            floatView
                    .setText(R.id.tv_detail, ruleLink != null ? ruleLink.text : "")
                    .show();
            return;
        }
        // The tip is anchored at the top-start corner, 8 dp down, and uses a duration of 5000 ms.
        floatView = new HykbFloatView(activity)
                .setDuration(5000)
                .setView(R.layout.review_anti_float_pop)
                .setGravity(Gravity.START | Gravity.TOP)
                .setYOffset(ScreenUtils.dip2px(activity, 8.0F))
                .setText(R.id.tv_tip, Html.fromHtml(tip))
                .setText(R.id.tv_detail,
                        ruleLink != null ? ruleLink.text : "")
                .setOnClickListener(R.id.iv_close, new OnClickListener() {
                    @Override
                    public void onClick(HykbFloatView floatView, View view) {
                        floatView.cancel();
                        // Clearing the field makes the next tip build a new view. Only this close
                        // button clears it, so a tip that times out is later reused through the
                        // branch above.
                        AntiAddictionManager.this.floatView = null;
                    }
                })
                .setOnClickListener(R.id.tv_detail, new OnClickListener() {
                    @Override
                    public void onClick(HykbFloatView floatView, View view) {
                        if (ruleLink == null) {
                            return;
                        }
                        // A null or empty url makes the click do nothing. Otherwise an ACTION_VIEW
                        // intent is started from the current activity.
                        if (!TextUtils.isEmpty(ruleLink.url)) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(ruleLink.url));
                            activity.startActivity(intent);
                        }
                    }
                });
        floatView.show();
    }

    /**
     * 展示实名认证
     */
    public static void showRealNameDialog(AntiAddictionManager antiAddictionManager) {
        // The dialog is created once. Its userName and callback are fixed at creation, so a later
        // user change does not reach an existing dialog.
        if (antiAddictionManager.realNameDialog == null) {
            antiAddictionManager.realNameDialog = new RealNameDialog();
            antiAddictionManager.realNameDialog.userName = antiAddictionManager.userName;
            antiAddictionManager.realNameDialog.callback = new RealNameCallback(antiAddictionManager);
        }
        antiAddictionManager.realNameDialog.show(antiAddictionManager.activity);
    }

    public final void dismissAntiDialog() {
        if (antiDialog != null) {
            // Nulling the field lets showAntiDialog build a fresh dialog next time instead of
            // updating this one.
            antiDialog.dismiss();
            antiDialog = null;
        }
    }

    /**
     * 注销生命周期监听
     */
    public final void unregisterLifecycleCallbacks() {
        // Uses the current activity's Application. Without an activity nothing is unregistered.
        if (null != activity) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

}
