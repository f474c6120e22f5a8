/*
 * Wraps the int discoverid of an activity for an evaluation request. Unlike
 * DiscoveryCommentRequestBean, the id here is an int.
 */
package com.dm.liuliu.common.request.bean;

public class EvaluationRequestBean {
    /**
     discoverid    int     活动ID
     */

    private int discoverid;

    public EvaluationRequestBean(int discoverid){
        this.discoverid = discoverid;
    }

    public int getDiscoverid() {

        return discoverid;
    }

    public void setDiscoverid(int discoverid) {
        this.discoverid = discoverid;
    }
}
