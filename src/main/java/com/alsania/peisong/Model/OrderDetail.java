package com.alsania.peisong.Model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One order's detail (new_detail): supply (the delivery), goods, order (the payment) and store.
 * Every value is kept as a String.
 */
public class OrderDetail {

    private SupplyBean supply;
    private List<GoodsBean> goods;
    private OrderBean order;
    private StoreBean store;

    public static OrderDetail objectFromData(String str) {

        return new Gson().fromJson(str, OrderDetail.class);
    }

    public SupplyBean getSupply() {
        return supply;
    }

    public void setSupply(SupplyBean supply) {
        this.supply = supply;
    }

    public List<GoodsBean> getGoods() {
        return goods;
    }

    public void setGoods(List<GoodsBean> goods) {
        this.goods = goods;
    }

    public OrderBean getOrder() {
        return order;
    }

    public void setOrder(OrderBean order) {
        this.order = order;
    }

    public StoreBean getStore() {
        return store;
    }

    public void setStore(StoreBean store) {
        this.store = store;
    }

    public static class SupplyBean {

        private String status;
        private String phone;
        private String name;
        private String aim_site;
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

        public void setStatus(String status) {
            this.status = status;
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

        public void setAim_site(String aim_site) {
            this.aim_site = aim_site;
        }

        public String getAim_lat() {
            return aim_lat;
        }

        public void setAim_lat(String aim_lat) {
            this.aim_lat = aim_lat;
        }

        public String getAim_lnt() {
            return aim_lnt;
        }

        public void setAim_lnt(String aim_lnt) {
            this.aim_lnt = aim_lnt;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public String getFreight_charge() {
            return freight_charge;
        }

        public void setFreight_charge(String freight_charge) {
            this.freight_charge = freight_charge;
        }

        public String getDeliver_user_fee() {
            return deliver_user_fee;
        }

        public void setDeliver_user_fee(String deliver_user_fee) {
            this.deliver_user_fee = deliver_user_fee;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getReal_orderid() {
            return real_orderid;
        }

        public void setReal_orderid(String real_orderid) {
            this.real_orderid = real_orderid;
        }

        public String getOrder_time() {
            return order_time;
        }

        public void setOrder_time(String order_time) {
            this.order_time = order_time;
        }

        public String getAppoint_time() {
            return appoint_time;
        }

        public void setAppoint_time(String appoint_time) {
            this.appoint_time = appoint_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public String getGet_type() {
            return get_type;
        }

        public void setGet_type(String get_type) {
            this.get_type = get_type;
        }
    }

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

        public void setNum(String num) {
            this.num = num;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }

    public static class OrderBean {

        private String num;
        private String price;
        private String pay_type;

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getPay_type() {
            return pay_type;
        }

        public void setPay_type(String pay_type) {
            this.pay_type = pay_type;
        }
    }

    public static class StoreBean {

        private String name;
        private String phone;
        private String adress;
        /** JSON key "long", a Java keyword. */
        @SerializedName("long")
        private String longX;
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

        public void setAdress(String adress) {
            this.adress = adress;
        }

        public String getLongX() {
            return longX;
        }

        public void setLongX(String longX) {
            this.longX = longX;
        }

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }
    }
}
