/*
 * Birthday and age published on the bus after real-name verification.
 */
package com.m3839.sdk.review;

/**
 * 实名认证结果
 */
public class RealNameResult {
    public String birthday;
    public int age;

    public RealNameResult(String birthday, int age) {
        this.birthday = birthday;
        this.age = age;
    }
}
