/*
 * A plain holder with public fields and no checks; fields a page does not fill stay null.
 */
package com.zaldanor.qinziparent.bean;

/**
 * 登录页（LoginFragment）交给Activity_multi_login的输入：账号密码页填username和password，验证码页填phone和code
 */
public class LoginInfo {
    public String username;
    public String password;
    public String phone;
    public String code;
}
