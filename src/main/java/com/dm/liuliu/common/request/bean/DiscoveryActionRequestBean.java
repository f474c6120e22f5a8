/*
 * Holds the two int ids for an action on a dynamic post, discover_id and uid. With no constructor,
 * both start at 0 until they are set.
 */
package com.dm.liuliu.common.request.bean;

public class DiscoveryActionRequestBean {

    /**
     discover_id	Int	动态ID
     */
    private int discover_id;

    /**
     uid	Int	用户ID

     */
    private int uid;

    public int getDiscover_id() {
        return discover_id;
    }

    public void setDiscover_id(int discover_id) {
        this.discover_id = discover_id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
