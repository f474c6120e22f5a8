/*
 * Holds paging input for notifications: a long lasttime and an int pagesize. Without a
 * constructor, both start at 0 until they are set.
 */
package com.dm.liuliu.common.request.bean;

public class NotificationDataRequestBean {
    private long lasttime;
    private int pagesize;

    public long getLasttime() {
        return lasttime;
    }

    public void setLasttime(long lasttime) {
        this.lasttime = lasttime;
    }

    public int getPagesize() {
        return pagesize;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }
}
