/*
 * Holds one set of delivery and income statistics parsed from JSON by Gson, which matches JSON
 * keys to the snake_case field names exactly, since no naming policy is set. Static factories read
 * one object or a list, from the whole text or from the string stored under a key of an outer JSON
 * object; the object form returns null on a JSONException and the list form an empty list. The
 * class is Serializable, so its fields are also written by Java serialization. Accessors copy
 * values without checks.
 */
package com.alsania.peisong.Model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TongJI implements Serializable {

    /**
     * Some counts are ints and others Strings; Gson reads a quoted number such as "4" into these
     * int fields, and a missing key leaves 0.
     */
    private int change_count;
    private int system_count;
    private int self_count;
    /**
     * The money fields are doubles, so sums of them can carry binary rounding, for example 0.1 +
     * 0.2 gives 0.30000000000000004.
     */
    private double platform_fee;  //平台佣金
    private double deliver_user_fee;
    private double tip_price;
    private double freight_charge;
    private double online_money;//线上收入
    private double offline_money;//线下收入
    private String appDate;//日期
    private String appDate1;//日期
    /**
     * Gson sets these booleans from true or false, and also from a string, where only text equal
     * to "true" ignoring case gives true; a JSON number here makes it throw.
     */
    private boolean is_buy;
    private boolean is_give;
    /**
     * As String fields these keep a JSON number as its text, so 7 arrives as "7" and must be
     * parsed before any arithmetic.
     */
    private String complete_count;//完成
    private String send_count;//配送
    private String pick_count;//自提
    private boolean deliver_model_switch;
    private String shop_shop_alias_name;//管理员名字
    public static TongJI objectFromData(String str) {

        return new Gson().fromJson(str, TongJI.class);
    }

    public static TongJI objectFromData(String str, String key) {

        try {
            // A missing key or invalid outer text throws JSONException, which is printed and turns
            // into a null return.
            JSONObject jsonObject = new JSONObject(str);

            // The value under key is taken as a string and parsed again by Gson; malformed inner
            // text throws an unchecked exception that is not caught.
            return new Gson().fromJson(jsonObject.getString(key), TongJI.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static List<TongJI> arrayTongJiFromData(String str) {

        Type listType = new TypeToken<ArrayList<TongJI>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<TongJI> arrayTongJiFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            // The TypeToken subclass keeps the element type so Gson builds TongJI items rather
            // than generic maps.
            Type listType = new TypeToken<ArrayList<TongJI>>() {
            }.getType();
            return new Gson().fromJson(jsonObject.getString(key), listType);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only after a JSONException, so callers get an empty list rather than null.
        return new ArrayList<>();
    }

    public double getOffline_money() {
        return offline_money;
    }

    public void setOffline_money(double offline_money) {
        this.offline_money = offline_money;
    }

    public double getOnline_money() {
        return online_money;
    }

    public void setOnline_money(double online_money) {
        this.online_money = online_money;
    }

    public double getFreight_charge() {
        return freight_charge;
    }

    public void setFreight_charge(double freight_charge) {
        this.freight_charge = freight_charge;
    }

    public double getTip_price() {
        return tip_price;
    }

    public void setTip_price(double tip_price) {
        this.tip_price = tip_price;
    }

    public double getDeliver_user_fee() {
        return deliver_user_fee;
    }

    public void setDeliver_user_fee(double deliver_user_fee) {
        this.deliver_user_fee = deliver_user_fee;
    }

    public double getPlatform_fee() {
        return platform_fee;
    }

    public void setPlatform_fee(double platform_fee) {
        this.platform_fee = platform_fee;
    }

    public int getSelf_count() {
        return self_count;
    }

    public void setSelf_count(int self_count) {
        this.self_count = self_count;
    }

    public int getSystem_count() {
        return system_count;
    }

    public void setSystem_count(int system_count) {
        this.system_count = system_count;
    }

    public int getChange_count() {
        return change_count;
    }

    public void setChange_count(int change_count) {
        this.change_count = change_count;
    }

    public String getAppDate() {
        return appDate;
    }

    public void setAppDate(String appDate) {
        this.appDate = appDate;
    }

    public String getAppDate1() {
        return appDate1;
    }

    public void setAppDate1(String appDate1) {
        this.appDate1 = appDate1;
    }

    public boolean isIs_buy() {
        return is_buy;
    }

    public void setIs_buy(boolean is_buy) {
        this.is_buy = is_buy;
    }

    public boolean isIs_give() {
        return is_give;
    }

    public void setIs_give(boolean is_give) {
        this.is_give = is_give;
    }

    public boolean isDeliver_model_switch() {
        return deliver_model_switch;
    }

    public void setDeliver_model_switch(boolean deliver_model_switch) {
        this.deliver_model_switch = deliver_model_switch;
    }

    public String getShop_shop_alias_name() {
        return shop_shop_alias_name;
    }

    public void setShop_shop_alias_name(String shop_shop_alias_name) {
        this.shop_shop_alias_name = shop_shop_alias_name;
    }

    public String getPick_count() {
        return pick_count;
    }

    public void setPick_count(String pick_count) {
        this.pick_count = pick_count;
    }

    public String getSend_count() {
        return send_count;
    }

    public void setSend_count(String send_count) {
        this.send_count = send_count;
    }

    public String getComplete_count() {
        return complete_count;
    }

    public void setComplete_count(String complete_count) {
        this.complete_count = complete_count;
    }
}
