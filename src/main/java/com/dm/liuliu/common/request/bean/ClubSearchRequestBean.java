/*
 * Adds name and location filters to the club request; a filter that is never set stays null.
 */
package com.dm.liuliu.common.request.bean;

public class ClubSearchRequestBean extends ClubDataRequestBean {

    private String name;
    private String location;

    public void setName(String name) {
        this.name = name;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
