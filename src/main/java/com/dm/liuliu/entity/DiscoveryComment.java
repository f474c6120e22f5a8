/*
 * Rating comment with text, a nickname and avatar, a creation time and a float satisfaction value;
 * it does not implement Serializable, and content is its only settable field.
 */
package com.dm.liuliu.entity;

/**
 * 发现的评价
 */
public class DiscoveryComment {

    private String content;
    private String nickname;
    private String avatar;
    private long create_time;
    private float satisfaction_value;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getCreate_time() {
        return create_time;
    }

    public float getSatisfaction_value() {
        return satisfaction_value;
    }
}
