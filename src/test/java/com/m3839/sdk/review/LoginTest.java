/*
 * Drives the login dialog the way a player would: logging in, registering, remembering the
 * account, input checks, cancelling and the landscape float input. Each test opens a new
 * GameActivity, whose creation starts the login, then types into the dialog and waits for the
 * listener's "1000 登录成功". Local checks show their toast at once, while server answers arrive only
 * after settle, so those are awaited.
 */
package com.m3839.sdk.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.ReviewServer;

public class LoginTest extends SdkTest {

    @Test
    public void logsInWithAnExistingAccount() {
        String name = logInUnverified();

        // A successful login drops the dialog reference and starts the heartbeat.
        assertNull(loginManager.loginDialog);
        assertEquals(name, loginManager.user.getUserName());
        assertTrue(HeartbeatManager.HeartbeatHolder.instance.running);
        // play time reported at 0 s: the server answers an unverified player with the anti dialog
        awaitAntiDialog(false);
    }

    /** The README's example: a new player registers through the 注册 tab. */
    @Test
    public void registersANewPlayer() {
        open();
        press(dialog().registerTab);
        // the game goes to the background and comes back; the register tab still shows
        controller.pause().stop().restart().resume();
        // The submit button's label follows the selected tab, so this shows that the register tab
        // survived the pause, stop, restart and resume.
        assertEquals("注册并登录", dialog().submitButton.getText().toString());
        submit(newAccount(), "secret1");
        await(false, () -> activity.results.contains("1000 登录成功"));
    }

    @Test
    public void remembersTheAccountOnlyWhenAsked() {
        String name = newAccount();
        ReviewServer.register(name, "secret1");
        open();
        dialog().rememberCheck.setChecked(true);
        submit(name, "secret1");
        await(false, () -> activity.results.contains("1000 登录成功"));

        // The remembered password must not appear in plain text among the shared preferences; it
        // goes through the AndroidKeyStore provider that SdkTest installs.
        assertFalse(SharedPrefsProvider.getPreferences(activity).getAll().toString().contains("secret1"));
        open();
        // Reopening after a remembered login fills in both fields.
        assertEquals(name, dialog().userNameInput.getText().toString());
        assertEquals("secret1", dialog().passwordInput.getText().toString());
        dialog().rememberCheck.setChecked(false);
        submit(name, "secret1");
        await(false, () -> activity.results.contains("1000 登录成功"));

        open();
        // Logging in with the box unchecked forgets the account, so the next dialog opens empty.
        assertEquals("", dialog().userNameInput.getText().toString());
        assertEquals("", dialog().passwordInput.getText().toString());
    }

    @Test
    public void refusesWhatTheCodeChecks() {
        String name = newAccount();
        ReviewServer.register(name, "secret1");
        open();
        // "short" has 5 letters, one below the minimum of 6, so the dialog refuses it before any
        // request and the toast can be read without waiting.
        submit("short", "secret1");
        assertEquals("用户名长度为6-30位", ShadowToast.getTextOfLatestToast());
        submit(name, "12345");
        assertEquals("密码长度为6-16位", ShadowToast.getTextOfLatestToast());
        // This one passes the local checks and reaches the server, which answers 1003. The
        // listener stays silent, as the empty results show.
        submit(name, "wrong12");
        await(false, () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.results.isEmpty());

        // The name field filters its input: spaces, the underscore and the exclamation mark are
        // dropped, so "ab c_d!1" becomes "abcd1".
        dialog().userNameInput.setText("ab c_d!1");
        assertEquals("abcd1", dialog().userNameInput.getText().toString());

        // A new activity with no active network gets 1009 straight away, without a request, and
        // shows the tip dialog.
        controller = Robolectric.buildActivity(GameActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity = controller.setup().get();
        assertEquals(List.of("1009 网络异常，请检查网络"), activity.results);
        assertTrue(tipDialog().isShowing());
    }

    @Test
    public void cancels() {
        open();
        // Closing the dialog reports 2003 to the game and dismisses the dialog.
        press(dialog().closeButton);
        assertEquals(List.of("2003 取消登录"), activity.results);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void typesThroughTheFloatInputInLandscape() {
        // In landscape, tapping the name field opens a float input in a popup window, and its text
        // is copied into the field.
        RuntimeEnvironment.setQualifiers("+land");
        open();
        press(dialog().userNameInput);
        assertTrue(dialog().floatInput.popupWindow.isShowing());
        dialog().floatInput.input.setText("player9");
        assertEquals("player9", dialog().userNameInput.getText().toString());
    }
}
