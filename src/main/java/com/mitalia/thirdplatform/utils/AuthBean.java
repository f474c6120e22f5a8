/*
 * Holds one third-party account as it goes with a login or bind request: its open id, the platform
 * code it came from, nickname, avatar URL and whether the request logs in or binds. The fields are
 * plain getter and setter pairs with no checks or defaults, so type stays 0 (login) unless set.
 */
package com.mitalia.thirdplatform.utils;

/**
 * 第三方账号信息（登录或绑定时发给服务器）
 */
public class AuthBean {

    private String openId;
    /** "1" QQ, "2" 微信, "3" 新浪微博 */
    private String openType;
    private String nickname;
    private String headimgurl;
    /** 0 登录, 1 绑定 */
    private int type;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
