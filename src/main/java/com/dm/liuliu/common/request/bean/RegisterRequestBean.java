/*
 * Holds a sign-up form with username, password, verification code and nickname. Only username and
 * password can be read back, so vcode and nickname are write-only.
 */
package com.dm.liuliu.common.request.bean;

public class RegisterRequestBean {

    private String username;
    private String password;
    private String vcode;
    private String nickname;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
