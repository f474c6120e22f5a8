/*
 * Carries only the search text, fixed at construction.
 */
package com.dm.liuliu.common.request.bean;

public class InformationSearchRequestBean {

    private String content;

    public InformationSearchRequestBean(String content) {
        this.content = content;
    }
}
