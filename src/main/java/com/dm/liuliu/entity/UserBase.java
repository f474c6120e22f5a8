/*
 * Public profile of a user: uid, nickname, avatar, gender, birthday, location, signature, roleid,
 * deptname, unique_key, per-type sport counts, avatar pictures, follow totals and two follow
 * flags. User extends it and inherits its serializability, so the objects inside the lists must
 * stay serializable, and PersonalSportRecord and UserAvatar are. Only nickname, avatar, gender,
 * location, signature and the following flag have setters.
 */
package com.dm.liuliu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 用户的公开资料
 */
public class UserBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private int uid;
    private String nickname;
    private String avatar;
    /** "1" 男, "0" 女 */
    private String gender;
    private String birthday;
    private String location;
    private String signature;
    private String roleid;
    /** 教练、裁判所属俱乐部 */
    private String deptname;
    /** 显示给用户的 ID */
    private String unique_key;
    /**
     * Both lists start null, and nothing in this class assigns them, so code that reads them must
     * handle null.
     */
    private List<PersonalSportRecord> recordInfo;
    private List<UserAvatar> imglist;
    /**
     * Counts with getters only; setFollowing does not adjust them, so changing the follow flag
     * leaves both totals as they were.
     */
    private int follower_total;
    private int following_total;
    /** "1" 我已关注此人 */
    private String following;
    /** "1" 此人已关注我 */
    private String follower;

    public int getUid() {
        return uid;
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getDeptname() {
        return deptname;
    }

    public String getUnique_key() {
        return unique_key;
    }

    public List<PersonalSportRecord> getRecordInfo() {
        return recordInfo;
    }

    public List<UserAvatar> getImglist() {
        return imglist;
    }

    public int getFollower_total() {
        return follower_total;
    }

    public int getFollowing_total() {
        return following_total;
    }

    public String getFollowing() {
        return following;
    }

    public void setFollowing(String following) {
        this.following = following;
    }

    public String getFollower() {
        return follower;
    }
}
