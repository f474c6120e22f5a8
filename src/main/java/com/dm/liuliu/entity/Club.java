/*
 * Serializable club record in which only isfollow has a setter, so the follow flag is the one
 * field code here can change; the other fields are filled only by reflection-based or Java
 * deserialization.
 */
package com.dm.liuliu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 俱乐部
 */
public class Club implements Serializable {

    private static final long serialVersionUID = 1L;

    private String deptid;
    private String deptname;
    private String avatar;
    private String location;
    private String remark;
    /**
     * An int, so it reads as 0 when never filled.
     */
    private int fans;
    /** "1" 已关注, "0" 未关注 */
    private String isfollow;
    /** 教练和裁判 */
    private List<UserBase> worker;

    public String getDeptid() {
        return deptid;
    }

    public String getDeptname() {
        return deptname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLocation() {
        return location;
    }

    public String getRemark() {
        return remark;
    }

    public int getFans() {
        return fans;
    }

    public String getIsfollow() {
        return isfollow;
    }

    public void setIsfollow(String isfollow) {
        this.isfollow = isfollow;
    }

    /**
     * Returns the stored list itself, so a caller's changes affect this club; it stays null if
     * never filled.
     */
    public List<UserBase> getWorker() {
        return worker;
    }
}
