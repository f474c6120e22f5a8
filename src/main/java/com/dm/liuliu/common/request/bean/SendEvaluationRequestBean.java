/*
 * Carries a submitted evaluation: the int discoverid plus content, lableid and satisfaction, all
 * three held as Strings. There is no constructor, so discoverid starts at 0 and the strings at
 * null until each setter is called.
 */
package com.dm.liuliu.common.request.bean;

public class SendEvaluationRequestBean {
    private int discoverid;
    private String content;
    private String lableid;
    private String satisfaction;

    public int getDiscoverid() {
        return discoverid;
    }

    public void setDiscoverid(int discoverid) {
        this.discoverid = discoverid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLableid() {
        return lableid;
    }

    public void setLableid(String lableid) {
        this.lableid = lableid;
    }

    public String getSatisfaction() {
        return satisfaction;
    }

    public void setSatisfaction(String satisfaction) {
        this.satisfaction = satisfaction;
    }
}
