/*
 * Shared Serializable base for discovery items, extended by Course, holding an id, text, pictures,
 * times and sign-up counts. Every field is read-only here except the int flags is_enroll, is_sign
 * and is_comment, which can be changed after loading.
 */
package com.dm.liuliu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 发现（活动、课程、场地）的公共字段
 */
public class DiscoveryBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    /** 详情页地址 */
    private String url;
    private List<String> pics;
    private String address;
    /** 秒 */
    private long begin_time;
    /** 秒 */
    private long end_time;
    /** 开放时间（场地） */
    private String open_time;
    /** 已报名人数 */
    private int signup;
    /** 报名上限 */
    private int signup_limit;
    /** "免费" 或 "收费" */
    private String is_free;
    private int is_enroll;
    private int is_sign;
    private int is_comment;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the stored list itself, which is null if pics was never filled.
     */
    public List<String> getPics() {
        return pics;
    }

    public String getAddress() {
        return address;
    }

    /**
     * begin_time and end_time are in seconds, so multiply by 1000 for millisecond-based time APIs.
     */
    public long getBegin_time() {
        return begin_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public String getOpen_time() {
        return open_time;
    }

    /**
     * signup and signup_limit are separate counts; nothing here checks one against the other.
     */
    public int getSignup() {
        return signup;
    }

    public int getSignup_limit() {
        return signup_limit;
    }

    public String getIs_free() {
        return is_free;
    }

    public int getIs_enroll() {
        return is_enroll;
    }

    public void setIs_enroll(int is_enroll) {
        this.is_enroll = is_enroll;
    }

    public int getIs_sign() {
        return is_sign;
    }

    public void setIs_sign(int is_sign) {
        this.is_sign = is_sign;
    }

    public int getIs_comment() {
        return is_comment;
    }

    public void setIs_comment(int is_comment) {
        this.is_comment = is_comment;
    }
}
