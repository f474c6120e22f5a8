/*
 * Holds three int counters, follower, following and cluber, read through getters only; any counter
 * that is never assigned stays 0.
 */
package com.dm.liuliu.entity;

/**
 * 粉丝、关注、俱乐部数
 */
public class FollowCountBean {

    private int follower;
    private int following;
    private int cluber;

    public int getFollower() {
        return follower;
    }

    public int getFollowing() {
        return following;
    }

    public int getCluber() {
        return cluber;
    }
}
