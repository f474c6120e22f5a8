/*
 * Count (cnt) for one sport type; serializable because UserBase keeps a list of these inside its
 * own serializable profile.
 */
package com.dm.liuliu.entity;

import java.io.Serializable;

/**
 * 某类运动的次数
 */
public class PersonalSportRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private int cnt;

    public String getType() {
        return type;
    }

    public int getCnt() {
        return cnt;
    }
}
