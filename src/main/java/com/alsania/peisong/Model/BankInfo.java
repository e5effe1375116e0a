/*
 * Parses the bank-card list reply with Gson into a BankInfo holding ListBean entries. Each entry's
 * fields are filled from the JSON keys of the same name, and no entry can be changed after
 * parsing.
 */
package com.alsania.peisong.Model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * The rider's bank cards (listBank): {list:[...]}. A ListBean goes in the "bankInfo" extra, so it
 * is Serializable.
 */
public class BankInfo {

    /**
     * Null, not an empty list, when the reply has no list key; Gson also leaves an entry field
     * null when its key is missing.
     */
    private List<ListBean> list;

    public static BankInfo objectFromData(String str) {

        return new Gson().fromJson(str, BankInfo.class);
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {

        private String id;
        private String bank_name;
        private String bank_number;
        private String type_text;
        private String bank_class_name;

        public String getId() {
            return id;
        }

        public String getBank_name() {
            return bank_name;
        }

        public String getBank_number() {
            return bank_number;
        }

        public String getType_text() {
            return type_text;
        }

        public String getBank_class_name() {
            return bank_class_name;
        }
    }
}
