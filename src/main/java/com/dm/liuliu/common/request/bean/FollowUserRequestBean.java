/*
 * Wraps the int fuid of the user to follow. getUid and setUid read and write fuid.
 */
package com.dm.liuliu.common.request.bean;

public class FollowUserRequestBean {
    private int fuid;

    public FollowUserRequestBean(int fuid) {
        this.fuid = fuid;
    }

    public int getUid() {
        return fuid;
    }

    public void setUid(int uid) {
        this.fuid = uid;
    }
}
