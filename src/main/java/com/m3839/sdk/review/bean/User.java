/*
 * Logged-in user parsed from the login reply: id, name and token come from JSON and are empty when
 * absent, while birthday and age start unset and are filled later through the setters.
 */
package com.m3839.sdk.review.bean;

import org.json.JSONObject;

public class User {
    public String userId;
    public String userName;
    public String token;
    public String birthday;
    public int age;

    public User(JSONObject json) {
        userId = json.optString("userId");
        userName = json.optString("userName");
        token = json.optString("token");
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
