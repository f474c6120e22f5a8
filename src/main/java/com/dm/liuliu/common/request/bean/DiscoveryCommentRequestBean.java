/*
 * Wraps a single discoverid, kept here as a String, to name one dynamic post. The constructor
 * requires it.
 */
package com.dm.liuliu.common.request.bean;

    public class DiscoveryCommentRequestBean {
    /**
     discoverid	String	动态ID
     */
    private String discoverid;

    public DiscoveryCommentRequestBean(String discoverid){
        this.discoverid = discoverid;

    }

    public String getDiscoverid() {
        return discoverid;
    }

    public void setDiscoverid(String discoverid) {
        this.discoverid = discoverid;
    }
}
