/*
 * Satisfaction rating item with a string id and a name, read through getters only.
 */
package com.dm.liuliu.entity;

/**
 * 满意度评分项
 */
public class Satisfaction {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
