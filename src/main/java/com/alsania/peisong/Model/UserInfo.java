/*
 * Holds the rider session parsed from a login reply: the ticket used as token, the device id, and
 * a nested UserBean with name and phone. objectFromData rejects any reply without a user object by
 * returning null, so a non-null result always has a user at that point. Both classes are
 * Serializable, so the whole object can travel in an Intent extra. The setters let a caller fill
 * or update one by hand.
 */
package com.alsania.peisong.Model;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * The logged-in rider, from the login replies: ticket (the token), device_id and user. It travels
 * in the "_info" extra, so it and UserBean are Serializable.
 */
public class UserInfo implements Serializable {

    private String ticket;
    private String device_id;
    private UserBean user;

    public UserInfo() {
    }

    /**
     * Null, never a throw, for text that is no UserInfo JSON or has no user: the callers show
     * 用户信息错误 on null, and a throw in their response handler would end the app.
     */
    public static UserInfo objectFromData(String str) {
        try {
            UserInfo info = new Gson().fromJson(str, UserInfo.class);
            // Gson returns null for null or empty input, and a reply without the user key still
            // parses, so both cases are checked here.
            if (info == null || info.getUser() == null) {
                return null;
            }
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    @Override
    public String toString() {
        // Prints ticket and device_id as plain text, followed by the user's own toString.
        return "UserInfo{" +
                "ticket='" + ticket + '\'' +
                ", device_id='" + device_id + '\'' +
                ", user=" + user +
                '}';
    }

    public static class UserBean implements Serializable {

        private String name;
        private String phone;

        public UserBean() {
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        @Override
        public String toString() {
            return "UserBean{" +
                    "name='" + name + '\'' +
                    ", phone='" + phone + '\'' +
                    '}';
        }
    }
}
