/*
 * Turns the home header reply into three count strings and a nested rider bean through one Gson
 * call. The only value a caller can change afterwards is the rider's name, through setName.
 */
package com.alsania.peisong.Model;

import com.google.gson.Gson;

/**
 * The home header (new_index): the three counts as text, and the rider under deliver_info.
 */
public class DeliverInfo {

    private String gray_count;
    private String deliver_count;
    private String finish_count;
    /**
     * Null when the reply carries no deliver_info object, so a caller reading the rider must check
     * it first.
     */
    private DeliverInfoBean deliver_info;

    public static DeliverInfo objectFromData(String str) {

        return new Gson().fromJson(str, DeliverInfo.class);
    }

    public String getGray_count() {
        return gray_count;
    }

    public String getDeliver_count() {
        return deliver_count;
    }

    public String getFinish_count() {
        return finish_count;
    }

    public DeliverInfoBean getDeliver_info() {
        return deliver_info;
    }

    public static class DeliverInfoBean {

        private String system_image;
        private String name;
        private boolean is_system;

        public String getSystem_image() {
            return system_image;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Filled by Gson from is_system; false when the key is absent.
         */
        public boolean isIs_system() {
            return is_system;
        }
    }
}
