/*
 * The user's own ranking row, holding uid as a string, avatar and rank; uid can be set but has no
 * getter here.
 */
package com.dm.liuliu.entity;

/**
 * 排行榜中自己的一行
 */
public class SportRankUser {

    private String uid;
    private String avatar;
    private int rank;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
