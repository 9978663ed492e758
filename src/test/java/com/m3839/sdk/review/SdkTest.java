/*
 * Base class for the SDK tests under Robolectric. Before each test it points ServerClient at a
 * ReviewServer started once per run, installs the AndroidKeyStore provider, restores the server's
 * limits and clears what the SDK singletons kept from the last test's activity. Helpers then act
 * as the player: open builds the game activity, whose creation starts the login; submit and press
 * type and click; and await repeatedly settles, letting the request threads finish and running the
 * main looper, until a condition holds.
 */
package com.m3839.sdk.review;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.m3839.sdk.common.dialog.TipDialog;
import com.m3839.sdk.common.net.ServerClient;
import com.m3839.sdk.common.util.ConditionUtils;
import com.m3839.sdk.review.ui.AntiDialog;
import com.m3839.sdk.review.ui.LoginDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.AndroidKeyStore;
import stubs.ReviewServer;

/** Starts the server stand-in, opens the game's activity and plays the player's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    /**
     * The server is static, so one server on a free port serves every test, and its accounts
     * outlive each test.
     */
    static HttpServer server;
    /**
     * The counter plus a nanoTime suffix keeps names unique on the shared server. "player" plus at
     * least one digit also meets the 6-character minimum: "player1" followed by up to five digits
     * gives 7 to 12 characters.
     */
    static int accounts;
    final LoginManager loginManager = LoginManager.LoginHolder.instance;
    final AntiAddictionManager antiManager = AntiAddictionManager.ManagerHolder.instance;
    ActivityController<GameActivity> controller;
    GameActivity activity;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = ReviewServer.start(0);
        }
        // Set again each time, because a test may point baseUrl at an unreachable address.
        ServerClient.baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        // Must run before the SDK encrypts a remembered password.
        AndroidKeyStore.install();
        ReviewServer.limitSeconds = 3600;
        ReviewServer.intervalSeconds = 60;
        // the SDK's singletons outlive a test; its activity does not
        ConditionUtils.lastClickTime = -ConditionUtils.MIN_CLICK_INTERVAL;
        loginManager.loginDialog = null;
        loginManager.tipDialog = null;
        antiManager.floatView = null;
        antiManager.antiDialog = null;
        antiManager.realNameDialog = null;
        // Cleared so that the next login starts the heartbeat again.
        HeartbeatManager.HeartbeatHolder.instance.running = false;
    }

    static String newAccount() {
        return "player" + (++accounts) + System.nanoTime() % 100000;
    }

    /** The game opens a while after the player's last press, and asks the SDK to log in. */
    GameActivity open() {
        play(1);
        // setup runs create, start and resume; onCreate asks for the login, which shows
        // loginDialog.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        return activity = controller.get();
    }

    LoginDialog dialog() {
        return loginManager.loginDialog;
    }

    /** Types into the open login dialog and presses its submit button. */
    void submit(String userName, String password) {
        dialog().userNameInput.setText(userName);
        dialog().passwordInput.setText(password);
        press(dialog().submitButton);
    }

    /** Opens the game, logs in with an account the server already has, waits for 1000. */
    void logIn(String userName, String password) {
        open();
        submit(userName, password);
        await(false, () -> activity.results.contains("1000 登录成功"));
    }

    /** Opens the game and logs in with a new account that is not verified yet. */
    String logInUnverified() {
        String name = newAccount();
        ReviewServer.register(name, "secret1");
        logIn(name, "secret1");
        return name;
    }

    AntiDialog awaitAntiDialog(boolean clockRuns) {
        // Pass clockRuns only when the dialog depends on play time passing, such as a report or a
        // countdown.
        await(clockRuns, () -> antiManager.antiDialog != null && antiManager.antiDialog.isShowing());
        return antiManager.antiDialog;
    }

    /** Waits as a player would, so that the SDK's double-click guard lets the press through. */
    void press(View view) {
        // One second of clock before each click keeps the double-click guard from dropping it.
        play(1);
        view.performClick();
    }

    /** Plays on after the replies already under way came back. */
    void play(int seconds) {
        // Settling first delivers replies already under way before the clock moves, so they land
        // at the time they were due.
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper until the condition holds; with clockRuns, one second of play a round. */
    void await(boolean clockRuns, BooleanSupplier condition) {
        // At most 400 rounds, which is up to 400 s of play when clockRuns is set, before the test
        // fails.
        for (int round = 0; round < 400; round++) {
            settle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (clockRuns) {
                play(1);
            }
        }
        fail("timed out");
    }

    /** Lets the SDK's requests come back, then runs what their replies posted to the main looper. */
    static void settle() {
        // ServerClient's request threads carry THREAD_NAME. This spins until none is alive, so
        // their replies are posted before idle runs the main looper.
        while (Thread.getAllStackTraces().keySet().stream()
                .anyMatch(thread -> thread.getName().equals(ServerClient.THREAD_NAME))) {
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The float tip's text while it shows. */
    String floatTip() {
        View view = antiManager.floatView == null ? null : antiManager.floatView.view;
        // After the close button, isShown is false and this gives null, even if floatView is still
        // set.
        return view == null || !view.isShown() ? null : ((TextView) view.findViewById(R.id.tv_tip)).getText().toString();
    }

    TipDialog tipDialog() {
        // Null when no fragment with that tag is in the activity.
        return (TipDialog) activity.getFragmentManager().findFragmentByTag("TipDialog");
    }
}
