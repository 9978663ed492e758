/*
 * Minimal game activity for the tests. On creation it asks the LoginManager singleton to log in,
 * passing itself as both context and listener, and it records each result as "code msg" so that
 * tests can check which results arrived and in what order.
 */
package com.m3839.sdk.review;

import android.app.Activity;
import android.os.Bundle;

import com.m3839.sdk.review.bean.User;
import com.m3839.sdk.review.listener.LoginListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The example: the game's part only. It asks the SDK to log in and prints what comes back.
 */
public class GameActivity extends Activity implements LoginListener {
    /**
     * This list is never cleared here, so it holds every result since creation; a test clears it
     * itself when it needs a fresh list.
     */
    public final List<String> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginManager.LoginHolder.instance.login(this, this);
    }

    @Override
    public void onLoginFinished(User user, int code, String msg) {
        results.add(code + " " + msg);
        System.out.println("onLoginFinished code=" + code + " msg=" + msg
                + " user=" + (user == null ? null : user.getUserName()));
    }
}
