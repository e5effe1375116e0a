/*
 * Holds eleven values: an int id, six Strings and four doubles. They are filled by Gson from JSON
 * text or from an Android Parcel, and written back to a Parcel in the same order. No value is
 * derived: serviceFee and receiveSupply are stored as received, not computed from coinSupply or
 * priceCoinSupply.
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

public class OrderModel  implements Parcelable {

    private int id;
    private String coinSymbol;
    private String priceCoinSymbol;
    private double priceCoinSupply;
    private double coinSupply;
    private double serviceFee;
    private String priceCoinName;
    private String coinName;
    private double receiveSupply;
    private String priceCoinIcon;
    private String createTime;

    /**
     * Protected and Parcel-only, so code outside the package and its subclasses gets instances
     * from CREATOR or from Gson. With no no-arg constructor, Gson allocates the object without
     * running any constructor and sets fields by reflection. The reads mirror writeToParcel: int,
     * two Strings, three doubles, two Strings, a double, then two Strings.
     */
    protected OrderModel(Parcel in) {

        id = in.readInt();
        coinSymbol = in.readString();
        priceCoinSymbol = in.readString();
        priceCoinSupply = in.readDouble();
        coinSupply = in.readDouble();
        serviceFee = in.readDouble();
        priceCoinName = in.readString();
        coinName = in.readString();
        receiveSupply = in.readDouble();
        priceCoinIcon = in.readString();
        createTime = in.readString();


    }

    /**
     * Android finds this field by its exact name. Without it, unparcelling fails at runtime.
     */
    public static final Creator<OrderModel> CREATOR = new Creator<OrderModel>() {

        @Override
        public OrderModel createFromParcel(Parcel in) {
            return new OrderModel(in);
        }

        @Override
        public OrderModel[] newArray(int size) {
            return new OrderModel[size];
        }

    };

    /**
     * Missing keys leave id at 0 and the doubles at 0.0. Malformed text throws
     * JsonSyntaxException, which is not caught.
     */
    public static OrderModel objectFromData(String str) {

        return new Gson().fromJson(str, OrderModel.class);
    }

    /**
     * When the key is missing or str is not a JSON object, it prints the stack trace and returns
     * null.
     */
    public static OrderModel objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), OrderModel.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expects a JSON array. The TypeToken keeps OrderModel as the element type despite erasure.
     */
    public static List<OrderModel> arrayOrderModelFromData(String str) {

        Type listType = new TypeToken<ArrayList<OrderModel>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * Returns an empty list on the same failures, unlike the keyed objectFromData, which returns
     * null.
     */
    public static List<OrderModel> arrayOrderModelFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<OrderModel>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCoinSymbol() {
        return coinSymbol;
    }

    public void setCoinSymbol(String coinSymbol) {
        this.coinSymbol = coinSymbol;
    }

    public String getPriceCoinSymbol() {
        return priceCoinSymbol;
    }

    public void setPriceCoinSymbol(String priceCoinSymbol) {
        this.priceCoinSymbol = priceCoinSymbol;
    }

    public double getPriceCoinSupply() {
        return priceCoinSupply;
    }

    public void setPriceCoinSupply(double priceCoinSupply) {
        this.priceCoinSupply = priceCoinSupply;
    }

    public double getCoinSupply() {
        return coinSupply;
    }

    public void setCoinSupply(double coinSupply) {
        this.coinSupply = coinSupply;
    }

    public double getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(double serviceFee) {
        this.serviceFee = serviceFee;
    }

    public String getPriceCoinName() {
        return priceCoinName;
    }

    public void setPriceCoinName(String priceCoinName) {
        this.priceCoinName = priceCoinName;
    }

    public String getCoinName() {
        return coinName;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public double getReceiveSupply() {
        return receiveSupply;
    }

    public void setReceiveSupply(double receiveSupply) {
        this.receiveSupply = receiveSupply;
    }

    public String getPriceCoinIcon() {
        return priceCoinIcon;
    }

    public void setPriceCoinIcon(String priceCoinIcon) {
        this.priceCoinIcon = priceCoinIcon;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Returning 0 marks that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Any change to the order or type of these writes needs the same change in the Parcel
        // constructor. Swapping the coinSymbol and priceCoinSymbol writes alone, for example,
        // would swap their values after a round trip.
        dest.writeInt(id);
        dest.writeString(coinSymbol);
        dest.writeString(priceCoinSymbol);
        dest.writeDouble(priceCoinSupply);
        dest.writeDouble(coinSupply);
        dest.writeDouble(serviceFee);
        dest.writeString(priceCoinName);
        dest.writeString(coinName);
        dest.writeDouble(receiveSupply);
        dest.writeString(priceCoinIcon);
        dest.writeString(createTime);


    }
}
