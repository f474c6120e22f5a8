/*
 * Carries only the search key for looking up other users.
 */
package com.dm.liuliu.common.request.bean;

public class OtherUserSearchRequestBean {

    private String key;

    public OtherUserSearchRequestBean(String key) {
        this.key = key;
    }
}
