/*
 * Holds six values, two Strings and four doubles, which arrive either from JSON text through Gson
 * or from an Android Parcel. Gson matches JSON keys to the field names exactly as spelled.
 * writeToParcel and the Parcel constructor move the same six fields in one fixed order, so an
 * instance can cross between Android components and come back unchanged.
 */
package com.alsania.peisong.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAssetsModel implements Parcelable {


    private String coinSymbol;
    private double supply;
    private double unableSupply;
    private double freezeSupply;
    private double totalPriceCny;
    private String coinName;

    /**
     * Reads in exactly the order writeToParcel writes: a String, four doubles, then a String.
     * Reading a double where a String was written shifts every later value, so a new field must go
     * in at the same position on both sides. Gson cannot call this constructor, since it takes a
     * Parcel. It sets the fields by reflection instead.
     */
    public MyAssetsModel(Parcel in) {
        coinSymbol = in.readString();
        supply =in.readDouble();
        unableSupply = in.readDouble();
        freezeSupply = in.readDouble();
        totalPriceCny =in.readDouble();
        coinName = in.readString();

    }

    public String getCoinSymbol() {
        return coinSymbol;
    }

    public void setCoinSymbol(String coinSymbol) {
        this.coinSymbol = coinSymbol;
    }

    public double getSupply() {
        return supply;
    }

    public void setSupply(double supply) {
        this.supply = supply;
    }

    public double getUnableSupply() {
        return unableSupply;
    }

    public void setUnableSupply(double unableSupply) {
        this.unableSupply = unableSupply;
    }

    public double getFreezeSupply() {
        return freezeSupply;
    }

    public void setFreezeSupply(double freezeSupply) {
        this.freezeSupply = freezeSupply;
    }

    public double getTotalPriceCny() {
        return totalPriceCny;
    }

    public void setTotalPriceCny(double totalPriceCny) {
        this.totalPriceCny = totalPriceCny;
    }

    public String getCoinName() {
        return coinName;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }


    /**
     * Parses str as one JSON object. A key that is absent leaves a String null and a double at
     * 0.0, so 0.0 cannot mark a missing amount. Malformed text throws Gson's JsonSyntaxException,
     * which is not caught.
     */
    public static MyAssetsModel objectFromData(String str) {

        return new Gson().fromJson(str, MyAssetsModel.class);
    }

    /**
     * Expects str to be an outer JSON object. getString returns the value under key as text,
     * re-serialising a nested object, and Gson then parses that text. A missing key, or outer text
     * that is not an object, prints the stack trace and returns null, so callers must null-check.
     */
    public static MyAssetsModel objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), MyAssetsModel.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<MyAssetsModel> arrayMyAssetsModelFromData(String str) {

        // The anonymous TypeToken subclass keeps the element type that erasure would drop from
        // ArrayList.class, so Gson builds MyAssetsModel elements rather than maps.
        Type listType = new TypeToken<ArrayList<MyAssetsModel>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * Uses the same key lookup as the single-object form. On the same failures it returns an empty
     * ArrayList rather than null.
     */
    public static List<MyAssetsModel> arrayMyAssetsModelFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<MyAssetsModel>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract the Parcel constructor reads back.
        dest.writeString(coinSymbol);
        dest.writeDouble(supply);
        dest.writeDouble(unableSupply);
        dest.writeDouble(freezeSupply);
        dest.writeDouble(totalPriceCny);
        dest.writeString(coinName);

    }

    /**
     * Android finds this field by its exact name to rebuild instances. newArray returns an array
     * of nulls for the framework to fill.
     */
    public static final Creator<MyAssetsModel> CREATOR = new Creator<MyAssetsModel>() {


        @Override
        public MyAssetsModel createFromParcel(Parcel in) {

            return new MyAssetsModel(in);


        }


        @Override
        public MyAssetsModel[] newArray(int size) {
            return new MyAssetsModel[size];
        }
    };

    public static Creator<MyAssetsModel> getCREATOR() {
        return CREATOR;
    }

    @Override
    public String toString() {
        return "MyAssetsModel{" +
                "coinSymbol='" + coinName +
                '\'' +
                "coinSymbol='" + coinSymbol +
                '\'' +
                ", supply=" + supply +
                ", unableSupply=" + unableSupply +
                ", freezeSupply=" + freezeSupply +
                ", totalPriceCny=" + totalPriceCny +
                '}';
    }

}
