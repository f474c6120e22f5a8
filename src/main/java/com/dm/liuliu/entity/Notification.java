/*
 * Message entry with a type code, content, sender nickname, headimg, roleid and creation time.
 * Content is the only field with a setter; every other field is read-only from outside.
 */
package com.dm.liuliu.entity;

/**
 * 消息
 */
public class Notification {

    /** "1" 评论, "2" 点赞, "3" 关注, "4" 通知, "5" 回复 */
    private String type;
    private String content;
    private String nickname;
    private String headimg;
    private String roleid;
    private long create_time;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getRoleid() {
        return roleid;
    }

    public long getCreate_time() {
        return create_time;
    }
}
