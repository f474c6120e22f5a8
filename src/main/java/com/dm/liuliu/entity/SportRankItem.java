/*
 * One ranking row with avatar, roleid, username, the ranked value as a float, its danwei and the
 * rank position. All fields are read-only through getters.
 */
package com.dm.liuliu.entity;

/**
 * 排行榜的一行
 */
public class SportRankItem {

    private String avatar;
    private String roleid;
    private String username;
    private float value;
    /** 单位 */
    private String danwei;
    /**
     * An int position that stays 0 when it is never assigned.
     */
    private int rank;

    public String getAvatar() {
        return avatar;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getUsername() {
        return username;
    }

    public float getValue() {
        return value;
    }

    public String getDanwei() {
        return danwei;
    }

    public int getRank() {
        return rank;
    }
}
