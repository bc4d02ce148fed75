/*
 * Mutable bean of five String fields, each with a getter and setter named after it; every field
 * starts null and the setters store whatever they get unchecked, so callers decide which fields
 * must be filled before the object is used.
 */
package com.galsalin.cash.rewards.dto;

public class ContactDto {

    private String conId;
    private String name;
    private String email;
    private String des;
    private String userId;

    public String getConId() {
        return conId;
    }

    public void setConId(String conId) {
        this.conId = conId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
