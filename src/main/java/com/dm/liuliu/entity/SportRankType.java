/*
 * Period option for the ranking, made of a title, a checked flag and the type string, all set in
 * the constructor. Only checked has a setter, so the checked state is the one thing that changes
 * after construction.
 */
package com.dm.liuliu.entity;

import java.io.Serializable;

/**
 * 排行榜周期
 */
public class SportRankType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private boolean checked;
    /** 天数："7" 或 "30" */
    private String type;

    public SportRankType(String title, boolean checked, String type) {
        this.title = title;
        this.checked = checked;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getType() {
        return type;
    }
}
