/*
 * Checks how the SDK's play-time timer and anti-addiction manager follow ReviewServer's play-time
 * replies: the adult welcome tip, the dialog for unverified players and its buttons, countdown
 * floats, pausing in the background, and the float tip's links. Tests set
 * ReviewServer.limitSeconds and intervalSeconds before logging in, because each report takes its
 * rules from the values current at that moment. Waits with a running clock let the timer tick one
 * second per round.
 */
package com.m3839.sdk.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;

import com.m3839.sdk.review.ui.AntiDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

import stubs.ReviewServer;

public class PlaytimeTest extends SdkTest {
    /**
     * The timer is a singleton, so its fields carry the state of whichever account logged in last.
     */
    final PlaytimeTimer timer = PlaytimeTimer.getInstance();

    @Test
    public void appliesTheServersRules() {
        String adult = newAccount();
        ReviewServer.register(adult, "secret1");
        // This ID makes the account an adult. The server then answers with interval 0,
        // remainingTime -1 and only a welcome tip, and the timer stays paused.
        ReviewServer.realName(adult, "张三", "110101199001011234");
        logIn(adult, "secret1");
        await(false, () -> floatTip() != null);
        assertTrue(floatTip().startsWith("欢迎回来"));
        assertTrue(timer.paused);

        logInUnverified();
        AntiDialog dialog = awaitAntiDialog(false);
        assertEquals("稍后认证", dialog.cancelButton.getText().toString());
        assertEquals("去实名认证", dialog.confirmButton.getText().toString());
        assertTrue(dialog.publicPolicyText.getText().toString().contains("实名认证"));
        assertEquals(View.VISIBLE, dialog.warmTipText.getVisibility());
        assertEquals("防沉迷规则", dialog.detailText.getText().toString());
        // Matches the type-2 tip that the server sends second, after the dialog's popup, to an
        // unverified player at 0 s.
        assertEquals(2, dialog.secondaryInfo.type);
    }

    /** Reports at each interval, the countdown float at its trigger, the dialog when time is up. */
    @Test
    public void countsPlayTime() {
        // A 100 s limit with a report every 2 s keeps the test short.
        ReviewServer.limitSeconds = 100;
        ReviewServer.intervalSeconds = 2;
        logInUnverified();
        press(awaitAntiDialog(false).cancelButton);
        // Each round plays one second, so this waits until a few reports have lowered the
        // remaining time below 95.
        await(true, () -> timer.remainingTime < 95);
        // The new limit leaves 14 s from the current count. For example, at 6 s elapsed the limit
        // becomes 20; the 300 and 60 s triggers are already past, so the first countdown float to
        // show is the 10 s one.
        ReviewServer.limitSeconds = timer.elapsedSeconds + 14;
        // only a report at the next interval brings the new limit
        await(true, () -> "距离游戏时间结束还剩 10 秒".equals(floatTip()));
        // At 0 s remaining the server sends only the exit popup, so the dialog shows 退出游戏 and
        // hides the cancel button.
        AntiDialog dialog = awaitAntiDialog(true);
        assertEquals("退出游戏", dialog.confirmButton.getText().toString());
        assertEquals(View.GONE, dialog.cancelButton.getVisibility());
    }

    @Test
    public void answersTheAntiDialogsButtons() {
        logInUnverified();
        AntiDialog dialog = awaitAntiDialog(false);
        // The detail text opens the rules link in a VIEW intent.
        press(dialog.detailText);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // Confirm opens the real-name dialog. It is dismissed here so that the anti dialog's
        // cancel button can be pressed next.
        press(dialog.confirmButton);
        assertTrue(antiManager.realNameDialog.isShowing());
        antiManager.realNameDialog.dismiss();
        // Cancel closes the dialog, shows the server's second tip and reports 2008.
        press(dialog.cancelButton);
        await(false, () -> !dialog.isShowing());
        assertTrue(floatTip().startsWith("你还未实名认证"));
        assertTrue(activity.results.contains("2008 防沉迷弹窗关闭"));

        // With limitSeconds at 0 the first report leaves 0 s, so the dialog is the exit one, and
        // its confirm reports 2005, finishes the activity and kills the process.
        ReviewServer.limitSeconds = 0;
        logInUnverified();
        press(awaitAntiDialog(false).confirmButton);
        assertTrue(activity.results.contains("2005 退出游戏"));
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void pausesInTheBackground() {
        logInUnverified();
        press(awaitAntiDialog(false).cancelButton);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                activity.getPackageName(), Process.myPid(), null);
        // The process is reported as cached while the activity is stopped, so the timer must not
        // count the 5 s played below.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(List.of(process));
        controller.pause().stop();
        // The first second lets work already scheduled run before elapsed is read.
        play(1);
        int elapsed = timer.elapsedSeconds;
        play(5);
        assertEquals(elapsed, timer.elapsedSeconds);

        // Back in the foreground, the timer runs again and elapsed grows past the saved count.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        controller.restart().resume();
        await(true, () -> timer.elapsedSeconds > elapsed + 1);
        assertFalse(timer.paused);
    }

    @Test
    public void closesTheFloatTipAndOpensItsLink() {
        logInUnverified();
        press(awaitAntiDialog(false).cancelButton);
        // The view is kept because the close button sets floatView to null.
        View view = antiManager.floatView.view;
        press(view.findViewById(R.id.tv_detail));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The detail link is the rules URL that the server attaches to its popups.
        assertEquals("https://example.com/anti-addiction-rules", intent.getDataString());
        press(view.findViewById(R.id.iv_close));
        assertFalse(view.isShown());
        assertNull(antiManager.floatView);
    }
}
