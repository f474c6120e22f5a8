/*
 * Evaluation tag that carries a string id and a name, both read through getters only.
 */
package com.dm.liuliu.entity;

/**
 * 评价标签
 */
public class Evaluation {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
