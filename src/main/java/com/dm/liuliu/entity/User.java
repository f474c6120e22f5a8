/*
 * The logged-in user, which adds to UserBase's public profile a username, contact details, height
 * and weight, sign-in state, the club being created and two unread counters. The counters have
 * setters only and are read back as one sum through getAllNotReadCount. It is serializable through
 * UserBase like the rest of the profile.
 */
package com.dm.liuliu.entity;

/**
 * 当前登录的用户
 */
public class User extends UserBase {

    private static final long serialVersionUID = 1L;

    private String username;
    private String mobile;
    private String email;
    private double height;
    private double weight;
    /**
     * A plain counter; setIstodaysign does not touch it, so code that records a sign-in has to
     * update both fields itself.
     */
    private int signtotal;
    /** "1" 今天已签到 */
    private String istodaysign;
    /** 申请创建的俱乐部，0 表示没有 */
    private int createClubId;
    /** 未读的评论和点赞 */
    private int notReadDynamicCount;
    /** 未读的通知 */
    private int notReadNoticeCount;

    public String getUsername() {
        return username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getSigntotal() {
        return signtotal;
    }

    public void setSigntotal(int signtotal) {
        this.signtotal = signtotal;
    }

    public String getIstodaysign() {
        return istodaysign;
    }

    public void setIstodaysign(String istodaysign) {
        this.istodaysign = istodaysign;
    }

    public int getCreateClubId() {
        return createClubId;
    }

    public void setCreateClubId(int createClubId) {
        this.createClubId = createClubId;
    }

    public void setNotReadDynamicCount(int notReadDynamicCount) {
        this.notReadDynamicCount = notReadDynamicCount;
    }

    public void setNotReadNoticeCount(int notReadNoticeCount) {
        this.notReadNoticeCount = notReadNoticeCount;
    }

    /** 未读总数（角标） */
    public int getAllNotReadCount() {
        // Plain int sum, e.g. 3 unread dynamics plus 2 unread notices give 5.
        return notReadDynamicCount + notReadNoticeCount;
    }
}
