/*
 * Names the reported item by id and the kind of content, both fixed in the constructor.
 */
package com.dm.liuliu.common.request.bean;

public class ReportRequestBean {

    private String id;
    /** "dynamic", "discover" 或 "information" */
    private String type;

    public ReportRequestBean(String id, String type) {
        this.id = id;
        this.type = type;
    }
}
