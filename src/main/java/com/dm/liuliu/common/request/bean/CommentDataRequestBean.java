/*
 * Holds the query for fetching comments: an id, a limit flag, a module string and an ext_value
 * string. All four come in through the single constructor, so there is no empty instance, and
 * setters allow later changes.
 */
package com.dm.liuliu.common.request.bean;

public class CommentDataRequestBean {

    private String id;
    private boolean limit;
    private String ext_value;
    private String module;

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

    public String getExt_value() {
        return ext_value;
    }

    public void setExt_value(String ext_value) {
        this.ext_value = ext_value;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    /**
     * No argument is checked, so null strings are stored exactly as given.
     */
    public CommentDataRequestBean(String id, boolean limit, String ext_value, String module) {
        this.id = id;
        this.limit = limit;
        this.ext_value = ext_value;
        this.module = module;
    }
}
