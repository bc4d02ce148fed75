/*
 * Bean of two String ids, null until set; its user_id name matches the key HomeTest reads for a
 * code's owner in Const.ref_tbl.
 */
package com.galsalin.cash.rewards.dto;

public class MyRef {

    private String ref_id;
    private String user_id;

    public String getRef_id() {
        return ref_id;
    }

    public void setRef_id(String ref_id) {
        this.ref_id = ref_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
