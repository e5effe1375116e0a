package com.alsania.peisong.Model;

import com.google.gson.Gson;

import java.util.List;

/**
 * The wallet's money records: {list:[...]}.
 */
public class MoneyList {

    private List<ListBean> list;

    public static MoneyList objectFromData(String str) {

        return new Gson().fromJson(str, MoneyList.class);
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {

        private String real_orderid;
        private String note;
        private String is_valid;
        private String create_time;
        private String money;

        public String getReal_orderid() {
            return real_orderid;
        }

        public void setReal_orderid(String real_orderid) {
            this.real_orderid = real_orderid;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getIs_valid() {
            return is_valid;
        }

        public void setIs_valid(String is_valid) {
            this.is_valid = is_valid;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }
    }
}
