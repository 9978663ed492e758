/*
 * Adds only a constructor, so a successful registration logs the user in through onLoginSuccess.
 */
package com.m3839.sdk.review;

/**
 * 注册并登录的应答，与登录应答的处理相同
 */
public class RegisterRequestCallback extends LoginRequestCallback {
    public RegisterRequestCallback(LoginFlowImpl loginFlow) {
        super(loginFlow);
    }
}
