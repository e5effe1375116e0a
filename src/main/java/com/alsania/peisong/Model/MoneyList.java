/*
 * Parses the wallet's money-record reply with Gson into a list of ListBean rows. Each row keeps
 * the order number, note, validity flag, creation time and amount as the server's text.
 */
package com.alsania.peisong.Model;

import com.google.gson.Gson;

import java.util.List;

/**
 * The wallet's money records: {list:[...]}.
 */
public class MoneyList {

    /**
     * Null, not empty, when the reply lacks the list key; an empty JSON array gives an empty list.
     */
    private List<ListBean> list;

    public static MoneyList objectFromData(String str) {

        return new Gson().fromJson(str, MoneyList.class);
    }

    public List<ListBean> getList() {
        return list;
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

        public String getNote() {
            return note;
        }

        public String getIs_valid() {
            return is_valid;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getMoney() {
            return money;
        }
    }
}
