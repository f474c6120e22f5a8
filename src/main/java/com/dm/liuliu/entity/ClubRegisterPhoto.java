/*
 * Pairs a fixed display name with a local file path that stays null until setPath is called.
 */
package com.dm.liuliu.entity;

/**
 * 俱乐部认证资料图片（名称 + 本地路径）
 */
public class ClubRegisterPhoto {

    private String name;
    private String path;

    public ClubRegisterPhoto(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
