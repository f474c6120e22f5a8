/*
 * Holds the did for cancelling an enrollment; it stays 0 until setDid is called.
 */
package com.dm.liuliu.common.request.bean;

public class DiscoveryCancelEnrollRequestBean {

    private int did;

    public void setDid(int did) {
        this.did = did;
    }
}
