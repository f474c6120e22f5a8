/*
 * Holds an id and a limit flag for a praise list request. Both are set by the constructor and can
 * be replaced through setters.
 */
package com.dm.liuliu.common.request.bean;

public class PraiseDataRequestBean {

    private String id;

    private boolean limit;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public PraiseDataRequestBean(String id, boolean limit) {
        this.id = id;
        this.limit = limit;
    }

    public boolean isLimit() {
        return limit;
    }

    public void setLimit(boolean limit) {
        this.limit = limit;
    }
}
