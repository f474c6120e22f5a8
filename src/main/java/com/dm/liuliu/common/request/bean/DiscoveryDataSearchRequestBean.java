/*
 * Gathers discovery search filters through setters, with no getters. Every field is a String, and
 * any filter that is never set stays null.
 */
package com.dm.liuliu.common.request.bean;

public class DiscoveryDataSearchRequestBean {

    private String type;
    private String name;
    /** 逗号分隔 */
    private String is_free;
    /** 逗号分隔 */
    private String area_type;
    /** 逗号分隔 */
    private String sport_type;
    private String address;
    private String lableid;

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The caller joins several selections with commas before calling; for example, choices "1" and
     * "2" become "1,2".
     */
    public void setIs_free(String is_free) {
        this.is_free = is_free;
    }

    public void setArea_type(String area_type) {
        this.area_type = area_type;
    }

    public void setSport_type(String sport_type) {
        this.sport_type = sport_type;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLableid(String lableid) {
        this.lableid = lableid;
    }
}
