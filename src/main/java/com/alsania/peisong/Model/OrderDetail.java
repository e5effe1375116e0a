/*
 * Maps one order's detail reply onto four nested beans in a single Gson pass: SupplyBean for the
 * delivery leg, a GoodsBean list, OrderBean for the payment and StoreBean for the store. Each part
 * is null when its JSON key is missing, so a caller checks a part before reading it. Coordinates,
 * money and times stay text, and a caller parses them itself, for instance before handing a
 * position to a map. Only names and phone numbers have setters, so those are the only values a
 * caller may overwrite after parsing.
 */
package com.alsania.peisong.Model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One order's detail (new_detail): supply (the delivery), goods, order (the payment) and store.
 * Every value is kept as a String.
 */
public class OrderDetail {

    /**
     * Delivery leg: customer name and phone, destination address with aim_lat and aim_lnt,
     * distance, fees, note, times and get_type.
     */
    private SupplyBean supply;
    /**
     * One entry per line of goods; null when the reply has no goods array.
     */
    private List<GoodsBean> goods;
    private OrderBean order;
    private StoreBean store;

    public static OrderDetail objectFromData(String str) {

        return new Gson().fromJson(str, OrderDetail.class);
    }

    public SupplyBean getSupply() {
        return supply;
    }

    public List<GoodsBean> getGoods() {
        return goods;
    }

    public OrderBean getOrder() {
        return order;
    }

    public StoreBean getStore() {
        return store;
    }

    public static class SupplyBean {

        private String status;
        private String phone;
        private String name;
        private String aim_site;
        /**
         * Destination latitude and longitude as text; a caller must parse them before use, and
         * empty text makes Double.parseDouble throw.
         */
        private String aim_lat;
        private String aim_lnt;
        private String distance;
        private String freight_charge;
        private String deliver_user_fee;
        private String note;
        private String real_orderid;
        private String order_time;
        private String appoint_time;
        private String end_time;
        private String get_type;

        public String getStatus() {
            return status;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAim_site() {
            return aim_site;
        }

        public String getAim_lat() {
            return aim_lat;
        }

        public String getAim_lnt() {
            return aim_lnt;
        }

        public String getDistance() {
            return distance;
        }

        public String getFreight_charge() {
            return freight_charge;
        }

        public String getDeliver_user_fee() {
            return deliver_user_fee;
        }

        public String getNote() {
            return note;
        }

        public String getReal_orderid() {
            return real_orderid;
        }

        public String getOrder_time() {
            return order_time;
        }

        public String getAppoint_time() {
            return appoint_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getGet_type() {
            return get_type;
        }
    }

    /**
     * One goods line: name, quantity and price, all as text.
     */
    public static class GoodsBean {

        private String name;
        private String num;
        private String price;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNum() {
            return num;
        }

        public String getPrice() {
            return price;
        }
    }

    /**
     * Payment side of the order: item count, price and pay_type, as sent.
     */
    public static class OrderBean {

        private String num;
        private String price;
        private String pay_type;

        public String getNum() {
            return num;
        }

        public String getPrice() {
            return price;
        }

        public String getPay_type() {
            return pay_type;
        }
    }

    public static class StoreBean {

        private String name;
        private String phone;
        /**
         * Spelled adress to match the JSON key Gson reads it from; renaming the field without a
         * SerializedName would leave it null.
         */
        private String adress;
        /** JSON key "long", a Java keyword. */
        @SerializedName("long")
        private String longX;
        /**
         * Store latitude; pairs with longX for the store's position.
         */
        private String lat;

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

        public String getAdress() {
            return adress;
        }

        public String getLongX() {
            return longX;
        }

        public String getLat() {
            return lat;
        }
    }
}
