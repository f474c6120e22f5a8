/*
 * Holds an id and a limit flag for a fans list request. Both are given to the constructor, and
 * setters let a caller reuse the instance with new values.
 */
package com.dm.liuliu.common.request.bean;

public class FansDataRequestBean {

    private String id;
    private boolean limit;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isLimit() {
        return limit;
    }

    public void setLimit(boolean limit) {
        this.limit = limit;
    }

    public FansDataRequestBean(String id, boolean limit) {
        this.id = id;
        this.limit = limit;
    }
}
