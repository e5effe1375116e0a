package com.alsania.peisong.Model;

import com.google.gson.Gson;

/**
 * The home header (new_index): the three counts as text, and the rider under deliver_info.
 */
public class DeliverInfo {

    private String gray_count;
    private String deliver_count;
    private String finish_count;
    private DeliverInfoBean deliver_info;

    public static DeliverInfo objectFromData(String str) {

        return new Gson().fromJson(str, DeliverInfo.class);
    }

    public String getGray_count() {
        return gray_count;
    }

    public void setGray_count(String gray_count) {
        this.gray_count = gray_count;
    }

    public String getDeliver_count() {
        return deliver_count;
    }

    public void setDeliver_count(String deliver_count) {
        this.deliver_count = deliver_count;
    }

    public String getFinish_count() {
        return finish_count;
    }

    public void setFinish_count(String finish_count) {
        this.finish_count = finish_count;
    }

    public DeliverInfoBean getDeliver_info() {
        return deliver_info;
    }

    public void setDeliver_info(DeliverInfoBean deliver_info) {
        this.deliver_info = deliver_info;
    }

    public static class DeliverInfoBean {

        private String system_image;
        private String name;
        private boolean is_system;

        public String getSystem_image() {
            return system_image;
        }

        public void setSystem_image(String system_image) {
            this.system_image = system_image;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isIs_system() {
            return is_system;
        }

        public void setIs_system(boolean is_system) {
            this.is_system = is_system;
        }
    }
}
