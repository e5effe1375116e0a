/*
 * Holds one record parsed from JSON by Gson, which fills the private fields by matching JSON keys
 * to field names, so renaming a field changes which key it reads. Four static factories build one
 * record or a list, either from the whole text or from the string stored under one key of an outer
 * JSON object. Fields typed Object take whatever Gson maps the JSON value to, while the int fields
 * need whole numbers and default to 0 when the key is absent. The getters and setters only copy
 * values and do no checks.
 */
package com.alsania.peisong.Model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShenGouModel {

    /**
     * Declared as Object, so Gson's default mapping applies: a JSON number arrives as a Double,
     * text as a String, and null or a missing key leaves null.
     */
    private Object id;
    private Object coinId;
    /**
     * The int fields stay 0 when the key is missing; a JSON value with a fraction, such as 12.5,
     * makes Gson throw instead of rounding.
     */
    private int subscribeSupply;
    private int subscribeUnitPrice;
    private int subscribeType;
    private int subscribeStartTime;
    private int subscribeEndTime;
    private Object province;
    private Object createBy;
    private Object createTime;
    private Object updateBy;
    private Object updateTime;
    private Object ifDel;
    private Object remark;
    private int alreadySubscribeSupply;
    private Object status;
    private String symbol;
    private String letters;

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    public static ShenGouModel objectFromData(String str) {

        // A malformed string makes Gson throw an unchecked exception, which is not caught here,
        // unlike the JSONException handled by the keyed overload.
        return new Gson().fromJson(str, ShenGouModel.class);
    }

    public static ShenGouModel objectFromData(String str, String key) {

        try {
            // The outer text is parsed first with org.json; a missing key or invalid outer text
            // raises JSONException, which is printed and turns into a null return, so callers must
            // check for null.
            JSONObject jsonObject = new JSONObject(str);

            // The value under key is read as a string and that text is parsed a second time by
            // Gson.
            return new Gson().fromJson(jsonObject.getString(key), ShenGouModel.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static List<ShenGouModel> arrayShenGouModelFromData(String str) {

        // The anonymous TypeToken subclass keeps the element type ArrayList<ShenGouModel>, which a
        // plain class literal would lose to erasure, so Gson builds ShenGouModel items instead of
        // generic maps.
        Type listType = new TypeToken<ArrayList<ShenGouModel>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<ShenGouModel> arrayShenGouModelFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<ShenGouModel>>() {
            }.getType();
            return new Gson().fromJson(jsonObject.getString(key), listType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the keyed single-object factory, a failure here yields an empty list rather than
        // null, so callers can iterate the result without a null check.
        return new ArrayList<>();
    }

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public Object getCoinId() {
        return coinId;
    }

    public void setCoinId(Object coinId) {
        this.coinId = coinId;
    }

    public int getSubscribeSupply() {
        return subscribeSupply;
    }

    public void setSubscribeSupply(int subscribeSupply) {
        this.subscribeSupply = subscribeSupply;
    }

    public int getSubscribeUnitPrice() {
        return subscribeUnitPrice;
    }

    public void setSubscribeUnitPrice(int subscribeUnitPrice) {
        this.subscribeUnitPrice = subscribeUnitPrice;
    }

    public int getSubscribeType() {
        return subscribeType;
    }

    public void setSubscribeType(int subscribeType) {
        this.subscribeType = subscribeType;
    }

    public int getSubscribeStartTime() {
        return subscribeStartTime;
    }

    public void setSubscribeStartTime(int subscribeStartTime) {
        this.subscribeStartTime = subscribeStartTime;
    }

    public int getSubscribeEndTime() {
        return subscribeEndTime;
    }

    public void setSubscribeEndTime(int subscribeEndTime) {
        this.subscribeEndTime = subscribeEndTime;
    }

    public Object getProvince() {
        return province;
    }

    public void setProvince(Object province) {
        this.province = province;
    }

    public Object getCreateBy() {
        return createBy;
    }

    public void setCreateBy(Object createBy) {
        this.createBy = createBy;
    }

    public Object getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Object createTime) {
        this.createTime = createTime;
    }

    public Object getUpdateBy() {
        return updateBy;
    }

    public void setUpdateBy(Object updateBy) {
        this.updateBy = updateBy;
    }

    public Object getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Object updateTime) {
        this.updateTime = updateTime;
    }

    public Object getIfDel() {
        return ifDel;
    }

    public void setIfDel(Object ifDel) {
        this.ifDel = ifDel;
    }

    public Object getRemark() {
        return remark;
    }

    public void setRemark(Object remark) {
        this.remark = remark;
    }

    public int getAlreadySubscribeSupply() {
        return alreadySubscribeSupply;
    }

    public void setAlreadySubscribeSupply(int alreadySubscribeSupply) {
        this.alreadySubscribeSupply = alreadySubscribeSupply;
    }

    public Object getStatus() {
        return status;
    }

    public void setStatus(Object status) {
        this.status = status;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        // Lists every field except letters; symbol alone is wrapped in single quotes.
        return "ShenGouModel{" +
                "id=" + id +
                ", coinId=" + coinId +
                ", subscribeSupply=" + subscribeSupply +
                ", subscribeUnitPrice=" + subscribeUnitPrice +
                ", subscribeType=" + subscribeType +
                ", subscribeStartTime=" + subscribeStartTime +
                ", subscribeEndTime=" + subscribeEndTime +
                ", province=" + province +
                ", createBy=" + createBy +
                ", createTime=" + createTime +
                ", updateBy=" + updateBy +
                ", updateTime=" + updateTime +
                ", ifDel=" + ifDel +
                ", remark=" + remark +
                ", alreadySubscribeSupply=" + alreadySubscribeSupply +
                ", status=" + status +
                ", symbol='" + symbol + '\'' +
                '}';
    }
}
