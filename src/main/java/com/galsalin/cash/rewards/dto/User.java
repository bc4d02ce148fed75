/*
 * Mutable bean for one account with every value kept as a String, so numbers such as points travel
 * as text like "0.0". Its property names are the keys the tests read under Const.user_tbl, for
 * example user_name, mobile_number and userType.
 */
package com.galsalin.cash.rewards.dto;

public class User {

    private String user_id;
    private String user_name;
    private String email;
    private String mobile_number;
    private String password;
    private String image;
    private String points;
    /**
     * Done task numbers as text; the tests write comma-joined values such as "1,2", and a new day
     * clears it to "".
     */
    private String donePoints;
    /**
     * Defaults to "user", so a record stored without calling setUserType carries that type, which
     * the sign-up test expects both in the table and in the session.
     */
    private String userType = "user";
    /**
     * Day the done tasks belong to, as text such as "01-01-2000"; when it is not today, home
     * replaces it with today's date and clears donePoints.
     */
    private String currentDate;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getDonePoints() {
        return donePoints;
    }

    public void setDonePoints(String donePoints) {
        this.donePoints = donePoints;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }
}
