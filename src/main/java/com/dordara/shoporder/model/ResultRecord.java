/*
 * Holds a status value and the buyer's saved name, phone, address and delivery contact fields.
 */
package com.dordara.shoporder.model;

public class ResultRecord {
    public int status;
    public UserInfo userInfo;

    public static class UserInfo {
        public String phone;
        public String buyerName;
        public String address;
        public String distName;
        public String distPhone;
        public String distAddress;
    }
}
