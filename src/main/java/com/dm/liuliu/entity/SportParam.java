/*
 * Name and unit pair for a sport data item. The constructor sets both, and neither has a setter,
 * so they never change afterwards.
 */
package com.dm.liuliu.entity;

import java.io.Serializable;

/**
 * 运动数据项（名称 + 单位）
 */
public class SportParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String unit;

    public SportParam(String name, String unit) {
        this.name = name;
        this.unit = unit;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }
}
