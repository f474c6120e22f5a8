/*
 * Serializable record of one post with its author, content, pictures, location, counters and
 * sharing data, plus praise and comment lists. Every field except share_url has a setter, so a
 * post can be assembled locally and its counters adjusted in place; lat and lng can be written but
 * not read back here. Equality and hash use id alone.
 */
package com.dm.liuliu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 动态
 */
public class Dynamic implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A Dynamic whose id was never set has id 0, and any two such objects are equal under equals.
     */
    private int id;
    private int uid;
    private String nickname;
    private String avatar;
    private String roleid;
    private String content;
    private List<String> pictures;
    private String location;
    /**
     * lat and lng are strings with setters but no getters in this class.
     */
    private String lat;
    private String lng;
    private long create_time;
    /** 点赞数 */
    private int praise;
    /** 评论数 */
    private int comment;
    /** 当前用户点赞时间（秒），0 表示未点赞 */
    private long praise_time;
    private String following;
    /** "person" 或 "club" */
    private String type;
    /** 发布时本地生成的标识，上传结果按它匹配 */
    private String iuid;
    /**
     * share_url has a getter only, so it can come only from deserialization.
     */
    private String share_url;
    /** 详情才有 */
    private List<Praise> praiseList;
    /** 详情才有 */
    private List<Comment> commentList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getPictures() {
        return pictures;
    }

    /**
     * Stores the given list itself; pictures stays null when none is set.
     */
    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getPraise() {
        return praise;
    }

    /**
     * setPraise and setComment change only the stored counts, which are independent of praiseList
     * and commentList.
     */
    public void setPraise(int praise) {
        this.praise = praise;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public long getPraise_time() {
        return praise_time;
    }

    public void setPraise_time(long praise_time) {
        this.praise_time = praise_time;
    }

    public String getFollowing() {
        return following;
    }

    public void setFollowing(String following) {
        this.following = following;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIuid() {
        return iuid;
    }

    public void setIuid(String iuid) {
        this.iuid = iuid;
    }

    public String getShare_url() {
        return share_url;
    }

    public List<Praise> getPraiseList() {
        return praiseList;
    }

    /**
     * Stores the given list itself; later changes to it show through getPraiseList.
     */
    public void setPraiseList(List<Praise> praiseList) {
        this.praiseList = praiseList;
    }

    public List<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<Comment> commentList) {
        this.commentList = commentList;
    }

    /** 按 id 判断相同（广播传回的副本与列表中的项匹配） */
    @Override
    public int hashCode() {
        int hash = 1;
        // For id 12 the hash is 31 * 1 + 12 = 43.
        hash = 31 * hash + id;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // getClass check: Dynamic's equals returns false for any subclass instance.
        if (obj == null || getClass() != obj.getClass())
            return false;
        Dynamic other = (Dynamic) obj;
        return id == other.id;
    }
}
