/*
 * Token and member strings, set once; the class has no accessors.
 */
package com.fenmevo.wisdomseal.bean;

/**
 * 第三方授权登录的结果
 */
public class LoginBean {
    private String token;
    private String member;

    public LoginBean(String token, String member) {
        this.token = token;
        this.member = member;
    }
}
