/*
 * Carries a new comment: the int did, the text, the module and ext_value strings, a location as
 * lng and lat strings, and an optional reply_to. The longer constructor builds on the shorter one,
 * so the six shared fields are set the same way on both paths.
 */
package com.dm.liuliu.common.request.bean;

public class CommentRequestBean {

    private int did;

    private String content;

    private String module;

    private String ext_value;

    private String lng;

    private String lat;

    private String reply_to;

    /**
     * Passes the first six fields to the six-argument constructor, then adds reply_to, so a reply
     * differs from a plain comment only in that field.
     */
    public  CommentRequestBean(int did,String content,String module,String ext_value,String lng,String lat,String reply_to){
            this(did,content,module,ext_value,lng,lat);
        this.reply_to = reply_to;

    }

    /**
     * Leaves reply_to at null, which is the form a comment without a reply target takes.
     */
    public CommentRequestBean(int did, String content, String module, String ext_value, String lng, String lat) {
        this.did = did;
        this.content = content;
        this.module = module;
        this.ext_value = ext_value;
        this.lng = lng;
        this.lat = lat;
    }
    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getExt_value() {
        return ext_value;
    }

    public void setExt_value(String ext_value) {
        this.ext_value = ext_value;
    }

    public String getReply_to() {
        return reply_to;
    }

    public void setReply_to(String reply_to) {
        this.reply_to = reply_to;
    }
}
