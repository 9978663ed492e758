/*
 * Login flow that only holds the LoginManager the request callbacks report to.
 */
package com.m3839.sdk.review;

public class LoginFlowImpl implements LoginFlow {
    public final LoginManager loginManager;

    public LoginFlowImpl(LoginManager loginManager) {
        this.loginManager = loginManager;
    }
}
