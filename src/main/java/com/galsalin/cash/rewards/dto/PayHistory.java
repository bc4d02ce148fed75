/*
 * Mutable bean of one record: String ids and points plus a long datetime, unset as null or 0 until
 * set. The userId and points names match the keys HomeTest reads from a Const.payments_tbl entry,
 * where points is text such as "10.0".
 */
package com.galsalin.cash.rewards.dto;

public class PayHistory {

    private String payId;
    private String points;
    private long datetime;
    private String userId;

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
