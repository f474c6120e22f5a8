/*
 * Carries the feedback text and a contact email; each is set separately and stays null until set.
 */
package com.dm.liuliu.common.request.bean;

public class FeedbackRequestBean {

    private String email;
    private String content;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
