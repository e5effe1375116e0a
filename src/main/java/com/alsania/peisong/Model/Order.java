/*
 * Mirrors one JSON record, built only through Gson by the static parse methods and then read or
 * changed through plain getters and setters. Most fields are Strings, plus one int and three
 * String lists. Nothing is converted or checked: coordinates, amounts, times and flags all stay as
 * the text Gson produced. Any key absent from the JSON leaves its field null, or 0 for the int.
 */
package com.alsania.peisong.Model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No constructor is declared, so Gson uses the implicit public no-arg one and then sets fields by
 * reflection.
 */
public class Order {

    /**
     * No field carries a naming annotation, so each name must equal its JSON key. Renaming
     * supply_id to supplyId, for example, leaves that field null after parsing, with no error.
     */
    private String supply_id;    //物品id
    private String from_site;    //物品取货地点
    private String aim_site;     //物品配送地点
    /**
     * Gson's String adapter also accepts JSON numbers and booleans. A number 3.5 arrives as the
     * text "3.5" and true arrives as "true", so callers parse such text themselves.
     */
    private String distance;       //配送距离
    private String status;
    private String server_time;
    private String appoint_time;
    private String pay_method; //支付方式
    private String deliver_cash;
    private String goods_weight;  //物品重量
    private String tip_price;
    private String get_type;
    /**
     * Flag-like fields such as this one hold plain text. JSON 1 becomes "1" but 1.0 becomes "1.0",
     * so a comparison like equals("1") must match the exact spelling the server sent.
     */
    private String is_fetch_order;
    private String finish_time;
    private String refuse_log;
    private String freight_charge; //配送费用
    private String pay_time;
    private String not_dispatch;
    /**
     * Coordinates are text. Double.parseDouble is needed before any numeric use, and it throws
     * NumberFormatException on non-numeric text and NullPointerException on null.
     */
    private String from_lnt;            //取货点经度
    private String from_lat;            //取货点纬度
    private String aim_lnt;             //配送点经度
    private String aim_lat;             //配送点纬度
    private String store_name;
    private String item;
    private String order_time;
    /**
     * Stays null, not empty, when the key is missing, so iterate only after a null check.
     */
    private List<String> image; //物品图片
    private String server_type;
    private String order_from;
    private String offer_id;
    private String province_id;
    private String city_id;
    private String area_id;
    private String street_id;
    private String name;     //收货人姓名
    private String phone;    //联系方式
    /**
     * This is the one camelCase name, so its JSON key must be spelled userId. A key user_id would
     * leave it null.
     */
    private String userId;
    private String goods_name;   //物品名字
    private String goods_price;  //物品价格
    private String expect_arrival_time;
    private String note;   //备注
    private String back_log;
    private String is_settlement;
    private String grab_time;
    private String comment_time;
    private String comment;
    private String deliver_status;
    private String transfer_status;
    private String transfer_refuse_time;
    private String transfer_to_uid;
    private String transfer_deliver_status;
    private String transfer_accept_time;
    private String transfer_time;
    private String pick_time;
    private String check_time;
    private String expect_fetch_time;
    private String deliver_check;
    private String next_time;

    /**
     * Amount-like fields such as this one, freight_charge and tip_price are text. Adding "5" and
     * "2" as Strings gives "52", so parse them before doing arithmetic.
     */
    private String deliver_user_fee;  //配送员配送的费用
    private String is_third;
    private String third_mer_id;

    private String expect_uid;

    private String real_fetch_time; //取货的真实时间

    private String order_out_time;

    private String virtual_phone_str;

    private String real_fetch_good_time;
    /**
     * Gson reads this with nextInt. That also accepts a quoted whole number like "60", but it
     * fails with JsonSyntaxException on "60.5" or on non-numeric text. An absent key leaves it at
     * 0.
     */
    private int virtual_phone_overtime;    //virtual_phone_str虚拟电话的保护的倒计时的时间
    private String fetch_number;
    private String real_orderid;//真实订单id

    private String real_deliver_start_time;
    private String back_time;
    private String is_right_now;
    private String is_smart;//是否为智能调度订单

    private String report_arrive_store_time;

    /**
     * Filled from its own key, separately from virtual_phone_str; neither is derived from the
     * other. Like image, it stays null when absent.
     */
    private List<String> virtual_phone;//虚拟电话
    private List<String> store_image; //商家的图片

    private String transfer_from_uid;

    /**
     * Kept separate from distance. Each holds whatever text its key carried, and this class does
     * no unit conversion.
     */
    private String store_distance;


    /**
     * Parses str as a single JSON object. Malformed text throws JsonSyntaxException, which is not
     * caught, and a null str yields null.
     */
    public static Order objectFromData(String str) {

        return new Gson().fromJson(str, Order.class);
    }

    /**
     * getString returns the value under key as text, re-serialising a nested object, which Gson
     * then parses. A missing key, or outer text that is not a JSON object, prints the stack trace
     * and returns null.
     */
    public static Order objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), Order.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expects str to be a JSON array. The TypeToken subclass preserves the Order element type that
     * erasure would otherwise lose, so every element becomes an Order.
     */
    public static List<Order> arrayOrderFromData(String str) {

        Type listType = new TypeToken<ArrayList<Order>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * Uses the same lookup as the keyed objectFromData. A failure returns an empty list instead of
     * null, so callers can iterate directly. A present key holding malformed JSON still throws
     * JsonSyntaxException.
     */
    public static List<Order> arrayOrderFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<Order>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public String getSupply_id() {
        return supply_id;
    }

    /**
     * Setters store the value as given without validation, so null or empty text is accepted here
     * and in every other setter.
     */
    public void setSupply_id(String supply_id) {
        this.supply_id = supply_id;
    }

    public String getFrom_site() {
        return from_site;
    }

    public void setFrom_site(String from_site) {
        this.from_site = from_site;
    }

    /**
     * Returns the raw text. Parse it before comparing it with from_lat or aim_lnt numerically.
     */
    public String getFrom_lnt() {
        return from_lnt;
    }

    public void setFrom_lnt(String from_lnt) {
        this.from_lnt = from_lnt;
    }

    public String getFrom_lat() {
        return from_lat;
    }

    public void setFrom_lat(String from_lat) {
        this.from_lat = from_lat;
    }

    public String getAim_site() {
        return aim_site;
    }

    public void setAim_site(String aim_site) {
        this.aim_site = aim_site;
    }

    public String getAim_lnt() {
        return aim_lnt;
    }

    public void setAim_lnt(String aim_lnt) {
        this.aim_lnt = aim_lnt;
    }

    public String getAim_lat() {
        return aim_lat;
    }

    public void setAim_lat(String aim_lat) {
        this.aim_lat = aim_lat;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The value is text; see the flag note above for comparing it.
     */
    public String getIs_fetch_order() {
        return is_fetch_order;
    }

    public void setIs_fetch_order(String is_fetch_order) {
        this.is_fetch_order = is_fetch_order;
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

    public String getAppoint_time() {
        return appoint_time;
    }

    public void setAppoint_time(String appoint_time) {
        this.appoint_time = appoint_time;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getDeliver_cash() {
        return deliver_cash;
    }

    public void setDeliver_cash(String deliver_cash) {
        this.deliver_cash = deliver_cash;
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

    /**
     * This and deliver_user_fee are independent fields. Neither is computed from the other or from
     * distance.
     */
    public String getFreight_charge() {
        return freight_charge;
    }

    public void setFreight_charge(String freight_charge) {
        this.freight_charge = freight_charge;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getBack_log() {
        return back_log;
    }

    public void setBack_log(String back_log) {
        this.back_log = back_log;
    }

    public String getGet_type() {
        return get_type;
    }

    public void setGet_type(String get_type) {
        this.get_type = get_type;
    }

    public String getFetch_number() {
        return fetch_number;
    }

    public void setFetch_number(String fetch_number) {
        this.fetch_number = fetch_number;
    }

    public String getTip_price() {
        return tip_price;
    }

    public void setTip_price(String tip_price) {
        this.tip_price = tip_price;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }

    public String getGoods_weight() {
        return goods_weight;
    }

    public void setGoods_weight(String goods_weight) {
        this.goods_weight = goods_weight;
    }

    public String getServer_type() {
        return server_type;
    }

    public void setServer_type(String server_type) {
        this.server_type = server_type;
    }

    public String getServer_time() {
        return server_time;
    }

    public void setServer_time(String server_time) {
        this.server_time = server_time;
    }

    public String getOffer_id() {
        return offer_id;
    }

    public void setOffer_id(String offer_id) {
        this.offer_id = offer_id;
    }

    public String getOrder_out_time() {
        return order_out_time;
    }

    public void setOrder_out_time(String order_out_time) {
        this.order_out_time = order_out_time;
    }

    public String getProvince_id() {
        return province_id;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment_time() {
        return comment_time;
    }

    public void setComment_time(String comment_time) {
        this.comment_time = comment_time;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrder_from() {
        return order_from;
    }

    public void setOrder_from(String order_from) {
        this.order_from = order_from;
    }

    public String getDeliver_check() {
        return deliver_check;
    }

    public void setDeliver_check(String deliver_check) {
        this.deliver_check = deliver_check;
    }

    public String getCheck_time() {
        return check_time;
    }

    public void setCheck_time(String check_time) {
        this.check_time = check_time;
    }

    public String getPay_time() {
        return pay_time;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public String getBack_time() {
        return back_time;
    }

    public void setBack_time(String back_time) {
        this.back_time = back_time;
    }

    public String getDeliver_user_fee() {
        return deliver_user_fee;
    }

    public void setDeliver_user_fee(String deliver_user_fee) {
        this.deliver_user_fee = deliver_user_fee;
    }

    public String getIs_third() {
        return is_third;
    }

    public void setIs_third(String is_third) {
        this.is_third = is_third;
    }

    public String getThird_mer_id() {
        return third_mer_id;
    }

    public void setThird_mer_id(String third_mer_id) {
        this.third_mer_id = third_mer_id;
    }

    public String getExpect_uid() {
        return expect_uid;
    }

    public void setExpect_uid(String expect_uid) {
        this.expect_uid = expect_uid;
    }

    public String getExpect_fetch_time() {
        return expect_fetch_time;
    }

    public void setExpect_fetch_time(String expect_fetch_time) {
        this.expect_fetch_time = expect_fetch_time;
    }

    public String getExpect_arrival_time() {
        return expect_arrival_time;
    }

    public void setExpect_arrival_time(String expect_arrival_time) {
        this.expect_arrival_time = expect_arrival_time;
    }

    public String getReal_fetch_time() {
        return real_fetch_time;
    }

    public void setReal_fetch_time(String real_fetch_time) {
        this.real_fetch_time = real_fetch_time;
    }

    public String getReal_fetch_good_time() {
        return real_fetch_good_time;
    }

    public void setReal_fetch_good_time(String real_fetch_good_time) {
        this.real_fetch_good_time = real_fetch_good_time;
    }

    public String getReal_deliver_start_time() {
        return real_deliver_start_time;
    }

    public void setReal_deliver_start_time(String real_deliver_start_time) {
        this.real_deliver_start_time = real_deliver_start_time;
    }

    public String getNot_dispatch() {
        return not_dispatch;
    }

    public void setNot_dispatch(String not_dispatch) {
        this.not_dispatch = not_dispatch;
    }

    public String getIs_right_now() {
        return is_right_now;
    }

    public void setIs_right_now(String is_right_now) {
        this.is_right_now = is_right_now;
    }

    /**
     * Returns 0 both when the JSON held 0 and when the key was missing. The two cases cannot be
     * told apart here.
     */
    public int getVirtual_phone_overtime() {
        return virtual_phone_overtime;
    }

    public void setVirtual_phone_overtime(int virtual_phone_overtime) {
        this.virtual_phone_overtime = virtual_phone_overtime;
    }

    public String getIs_smart() {
        return is_smart;
    }

    public void setIs_smart(String is_smart) {
        this.is_smart = is_smart;
    }

    public String getDeliver_status() {
        return deliver_status;
    }

    public void setDeliver_status(String deliver_status) {
        this.deliver_status = deliver_status;
    }

    public String getFinish_time() {
        return finish_time;
    }

    public void setFinish_time(String finish_time) {
        this.finish_time = finish_time;
    }

    public String getGrab_time() {
        return grab_time;
    }

    public void setGrab_time(String grab_time) {
        this.grab_time = grab_time;
    }

    public String getPick_time() {
        return pick_time;
    }

    public void setPick_time(String pick_time) {
        this.pick_time = pick_time;
    }

    public String getRefuse_log() {
        return refuse_log;
    }

    public void setRefuse_log(String refuse_log) {
        this.refuse_log = refuse_log;
    }

    public String getReport_arrive_store_time() {
        return report_arrive_store_time;
    }

    public void setReport_arrive_store_time(String report_arrive_store_time) {
        this.report_arrive_store_time = report_arrive_store_time;
    }

    public String getTransfer_accept_time() {
        return transfer_accept_time;
    }

    public void setTransfer_accept_time(String transfer_accept_time) {
        this.transfer_accept_time = transfer_accept_time;
    }

    public String getTransfer_deliver_status() {
        return transfer_deliver_status;
    }

    public void setTransfer_deliver_status(String transfer_deliver_status) {
        this.transfer_deliver_status = transfer_deliver_status;
    }

    public String getTransfer_from_uid() {
        return transfer_from_uid;
    }

    public void setTransfer_from_uid(String transfer_from_uid) {
        this.transfer_from_uid = transfer_from_uid;
    }

    public String getTransfer_refuse_time() {
        return transfer_refuse_time;
    }

    public void setTransfer_refuse_time(String transfer_refuse_time) {
        this.transfer_refuse_time = transfer_refuse_time;
    }

    public String getTransfer_status() {
        return transfer_status;
    }

    public void setTransfer_status(String transfer_status) {
        this.transfer_status = transfer_status;
    }

    public String getTransfer_time() {
        return transfer_time;
    }

    public void setTransfer_time(String transfer_time) {
        this.transfer_time = transfer_time;
    }

    public String getTransfer_to_uid() {
        return transfer_to_uid;
    }

    public void setTransfer_to_uid(String transfer_to_uid) {
        this.transfer_to_uid = transfer_to_uid;
    }

    public String getIs_settlement() {
        return is_settlement;
    }

    public void setIs_settlement(String is_settlement) {
        this.is_settlement = is_settlement;
    }

    public String getNext_time() {
        return next_time;
    }

    public void setNext_time(String next_time) {
        this.next_time = next_time;
    }

    public String getStreet_id() {
        return street_id;
    }

    public void setStreet_id(String street_id) {
        this.street_id = street_id;
    }

    public String getPay_method() {
        return pay_method;
    }

    public void setPay_method(String pay_method) {
        this.pay_method = pay_method;
    }

    public String getStore_distance() {
        return store_distance;
    }

    public void setStore_distance(String store_distance) {
        this.store_distance = store_distance;
    }

    public String getVirtual_phone_str() {
        return virtual_phone_str;
    }

    public void setVirtual_phone_str(String virtual_phone_str) {
        this.virtual_phone_str = virtual_phone_str;
    }

    /**
     * Returns the stored list itself, so adding or removing elements changes this Order.
     */
    public List<String> getImage() {
        return image;
    }

    /**
     * Keeps the caller's reference, so the caller's later edits show through getImage.
     */
    public void setImage(List<String> image) {
        this.image = image;
    }

    public List<String> getVirtual_phone() {
        return virtual_phone;
    }

    public void setVirtual_phone(List<String> virtual_phone) {
        this.virtual_phone = virtual_phone;
    }

    /**
     * Returns the stored list directly, which may be null when the key was absent.
     */
    public List<String> getStore_image() {
        return store_image;
    }

    public void setStore_image(List<String> store_image) {
        this.store_image = store_image;
    }
}
