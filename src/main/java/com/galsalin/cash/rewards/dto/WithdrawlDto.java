/*
 * Mutable bean of six String values and one long datetime, each with a same-named getter and
 * setter. The amount stays text, so any arithmetic needs the caller to parse it, and an unset
 * datetime reads as 0 rather than null.
 */
package com.galsalin.cash.rewards.dto;

public class WithdrawlDto {

    private String withId;
    private String userId;
    private String amount;
    /**
     * status and message are free text; nothing here limits the values they may take.
     */
    private String status;
    private String message;
    private String paytmNumber;
    private long datetime;

    public String getWithId() {
        return withId;
    }

    public void setWithId(String withId) {
        this.withId = withId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPaytmNumber() {
        return paytmNumber;
    }

    public void setPaytmNumber(String paytmNumber) {
        this.paytmNumber = paytmNumber;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }
}
