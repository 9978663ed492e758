/*
 * Sends user name and password as a form to the login or register endpoint; the callback runs on
 * the main thread.
 */
package com.m3839.sdk.review;

import com.m3839.sdk.common.net.ServerClient;

public class LoginModelImpl {
    public static final String loginApi = "login";
    public static final String registerApi = "register";

    public static void request(String api, String userName, String password, ServerClient.Callback callback) {
        ServerClient.post(api, callback, "userName", userName, "password", password);
    }
}
