/*
 * Covers real-name verification and the heartbeat. A correct ID fills the user's birthday and age
 * and brings the adult rules; a bad ID only shows a toast; a login of the same account elsewhere
 * makes the next heartbeat fail with 2308, which logs out, stops the timers, clears the stored
 * name and shows a tip whose confirm quits. It also checks that both managers' exit callbacks
 * reach the game's listener.
 */
package com.m3839.sdk.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.m3839.sdk.common.net.ServerClient;
import com.m3839.sdk.review.ui.RealNameDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.ReviewServer;

public class RealNameHeartbeatTest extends SdkTest {
    /**
     * The first anti dialog's confirm button opens the real-name dialog, which the manager keeps.
     */
    RealNameDialog openRealName() {
        press(awaitAntiDialog(false).confirmButton);
        return antiManager.realNameDialog;
    }

    void verify(RealNameDialog dialog, String idCard) {
        dialog.nameInput.setText("张三");
        dialog.idCardInput.setText(idCard);
        // press waits a second first, so the dialog's double-click guard lets the submit through.
        press(dialog.findViewById(R.id.btn_real_name_submit));
    }

    @Test
    public void verifiesTheRealName() {
        logInUnverified();
        RealNameDialog dialog = openRealName();
        // ReviewServer reads the 7th to 14th digits as a yyyyMMdd birthday, and its reply fills
        // user.birthday and user.age.
        verify(dialog, "110101199001011234");
        // A successful verification closes the dialog and reports 2009 to the game.
        await(false, () -> activity.results.contains("2009 实名认证弹窗的关闭"));
        assertEquals("1990-01-01", loginManager.user.birthday);
        assertTrue(loginManager.user.age >= 36);
        assertFalse(dialog.isShowing());
        assertNull(antiManager.antiDialog);
        // play time reported again: the adult's rules
        await(false, () -> floatTip() != null && floatTip().startsWith("欢迎回来"));
    }

    @Test
    public void stopsWhenTheAccountLogsInElsewhere() {
        String name = logInUnverified();
        // The name is written by hand so that the test can check that the kick-out removes it.
        assertTrue(SharedPrefsProvider.getPreferences(activity).edit().putString("user_name", name).commit());
        // A second login gives the account a new token, so the heartbeat still sending the old
        // token is answered with 2308.
        ReviewServer.login(name, "secret1");
        // Sixty seconds of clock give the heartbeat time to send its old token.
        play(60);
        await(false, () -> loginManager.tipDialog != null && loginManager.tipDialog.isShowing());
        assertTrue(loginManager.tipDialog.contentText.getText().toString().contains("另外一台设备"));
        assertNull(loginManager.user);
        assertFalse(HeartbeatManager.HeartbeatHolder.instance.running);
        assertFalse(PlaytimeTimer.getInstance().running);
        assertFalse(SharedPrefsProvider.getPreferences(activity).contains("user_name"));

        // Confirming the tip finishes the activity and kills the process.
        press(loginManager.tipDialog.confirmButton);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void handsExitCallbacksToTheGame() {
        logInUnverified();
        activity.results.clear();
        // The login manager passes its code and message on as given, while the anti manager
        // ignores its arguments and always reports 2005 退出游戏.
        loginManager.handleExitGameCallback(2007, "退出");
        antiManager.handleExitGameCallback(0, "");
        assertEquals(List.of("2007 退出", "2005 退出游戏"), activity.results);
    }

    @Test
    public void refusesABadIdAndShowsAFailedBeat() {
        logInUnverified();
        RealNameDialog dialog = openRealName();
        // The birth-date digits name a day that does not exist, so the server's date parse fails
        // and it answers 1006. The user keeps no birthday and the dialog stays open.
        verify(dialog, "110101199002301234");
        await(false, () -> "请输入正确的18位身份证号".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(loginManager.user.birthday);
        assertTrue(dialog.isShowing());

        // From here on, requests go to an address that cannot be reached, so the next beat fails
        // and shows the network-error tip.
        ServerClient.baseUrl = "http://localhost:1/";
        play(60);
        await(false, () -> tipDialog() != null && tipDialog().isShowing());
        assertEquals("网络异常，请检查网络", tipDialog().contentText.getText().toString());
    }
}
