/*
 * Holds a profile edit of eight string fields: nickname, gender, birthday, location, email,
 * signature, height and weight. Every field except birthday has a getter, so callers can read back
 * what they filled in. Any field never set stays null.
 */
package com.dm.liuliu.common.request.bean;

public class InfoEditRequestBean {

    private String nickname;
    private String gender;
    private String birthday;
    private String location;
    private String email;
    private String signature;
    /**
     * Height and weight are strings, so the number format and unit are whatever the caller puts
     * in.
     */
    private String height;
    private String weight;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
