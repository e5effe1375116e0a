/*
 * Shows one delivery order and lets the courier move it to its next state. onCreate reads the
 * supply_id and status extras. onPostCreate binds the views, labels the action button from status
 * and calls getData, which posts the token, device id and supply_id to the detail endpoint.
 * responseHandler parses the reply into an OrderDetail, stores it in item, replaces status and
 * fills the customer, goods, order, supply and store fields. onClick maps the current status to
 * one of five endpoints for postStatusChange, whose success either closes the screen or calls
 * getData again, so the status and button label are reloaded from the server after each change.
 */
package com.alsania.peisong.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.tools.ToastUtils;
import com.alsania.peisong.Model.OrderDetail;
import com.alsania.peisong.R;
import com.alsania.peisong.http.AsyncHttpUtils;
import com.alsania.peisong.utils.SharedPreferencesUtil;
import com.alsania.peisong.utils.Utils;
import com.alsania.peisong.utils.Urls;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity1 implements View.OnClickListener {

    private static final String TAG = OrderDetailActivity.class.getSimpleName();

    private Activity activity;
    /**
     * Order key sent with every request from this screen; read once from the launching Intent and
     * never changed afterwards.
     */
    private String supply_id;
    /**
     * Status code kept as a string: "1" to "4" select the grab, pick-up, deliver and complete
     * actions, and any other value selects delete. Starts as the Intent extra and is overwritten
     * by each successful detail reply.
     */
    private String status;
    private TextView tv_phone;
    private TextView tv_name;
    private TextView tv_address;
    private LinearLayout ll_goods;
    private TextView tv_order_num;
    private TextView tv_order_pay_money;
    private TextView tv_order_pay_type;
    private TextView tv_order_distance;
    private TextView tv_order_freight_charge;
    private TextView tv_pay_value_actual;
    private TextView tv_momo;
    private TextView tv_order_id;
    private TextView tv_order_time;
    private TextView tv_order_appoint_time;
    private TextView tv_end_time;
    private TextView tv_order_get_type;
    private TextView tv_order_store_name;
    private TextView tv_order_store_phone;
    private TextView tv_order_store_address;
    private ImageView iv_location;
    private Button btn_do;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Intent intent = getIntent();
        supply_id = intent.getStringExtra("supply_id");
        status = intent.getStringExtra("status");
        // The layout has to be set here, before onPostCreate runs initView, because every
        // findViewById there depends on it.
        setContentView(R.layout.activity_orderdetail);
        setTitleBarTitle("订单详情");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Views are bound before getData starts, because the reply handler writes straight into
        // these fields when the response arrives.
        initView();
        setTitleBarTitle("订单详情");
        getData();
    }

    private void initView() {
        btn_do = findViewById(R.id.btn_do);
        btn_do.setOnClickListener(this);
        iv_location = findViewById(R.id.iv_location);
        iv_location.setOnClickListener(this);
        tv_phone = findViewById(R.id.tv_phone);
        tv_name = findViewById(R.id.tv_name);
        tv_address = findViewById(R.id.tv_address);
        ll_goods = findViewById(R.id.ll_goods);
        tv_order_num = findViewById(R.id.tv_order_num);
        tv_order_pay_money = findViewById(R.id.tv_order_pay_money);
        tv_order_pay_type = findViewById(R.id.tv_order_pay_type);
        tv_order_distance = findViewById(R.id.tv_order_distance);
        tv_order_freight_charge = findViewById(R.id.tv_order_freight_charge);
        tv_pay_value_actual = findViewById(R.id.tv_pay_value_actual);
        tv_momo = findViewById(R.id.tv_momo);
        tv_order_id = findViewById(R.id.tv_order_id);
        tv_order_time = findViewById(R.id.tv_order_time);
        tv_order_appoint_time = findViewById(R.id.tv_order_appoint_time);
        tv_end_time = findViewById(R.id.tv_end_time);
        tv_order_get_type = findViewById(R.id.tv_order_get_type);
        tv_order_store_name = findViewById(R.id.tv_order_store_name);
        tv_order_store_phone = findViewById(R.id.tv_order_store_phone);
        tv_order_store_address = findViewById(R.id.tv_order_store_address);
        // Store phone, customer phone and store address double as shortcuts to the dialer and the
        // map; onClick ignores them until a detail reply has set item.
        tv_order_store_phone.setOnClickListener(this);
        tv_phone.setOnClickListener(this);
        tv_order_store_address.setOnClickListener(this);

        // Button text names the action onClick will post for this status: 1 grab, 2 pick up, 3
        // deliver, 4 mark delivered, anything else delete. The same chain is repeated in the reply
        // handler and has to stay in step with the endpoint choice in onClick.
        if (status.equals("1")) {
            btn_do.setText("抢单");
        } else if (status.equals("2")) {
            btn_do.setText("取餐");
        } else if (status.equals("3")) {
            btn_do.setText("配送");
        } else if (status.equals("4")) {
            btn_do.setText("送达");
        } else {
            btn_do.setText("删除");
        }
    }

    /**
     * Requests the order detail only when a login token is stored; with an empty token nothing is
     * sent and the fields keep whatever the layout gave them.
     */
    private void getData() {
        String token = SharedPreferencesUtil.getInstance(activity).getString("token", "");
        String deviceID = SharedPreferencesUtil.getInstance(activity).getString("device_id", "");
        if (!token.equals("")) {
            Log.e(TAG, "token present");
            RequestParams params = new RequestParams();
            // The token travels in the "ticket" parameter and the device id in "Device-Id";
            // postStatusChange sends the same three parameters.
            params.put("Device-Id", deviceID);
            params.put("ticket", token);
            params.put("supply_id", supply_id);

            AsyncHttpUtils.post(activity, Urls.URL_NEW_DETAIL, params,
                    responseHandler, "tag");
        }
    }

    /**
     * One handler instance serves every detail request, including the reload that postStatusChange
     * triggers after a successful status change.
     */
    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.d(TAG, "onSuccess:statusCode " + statusCode);
            String json = responseBody == null ? "" : new String(responseBody);
            // Only an HTTP 200 reply with a non-empty body is parsed; any other reply is just
            // logged and the screen stays as it was.
            if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
                try {
                    JSONObject jObject = new JSONObject(json);
                    // getInt and getString throw JSONException when errorCode or errorMsg is
                    // missing, which jumps to the catch and skips every UI update.
                    int errorCode = jObject.getInt("errorCode");
                    String errorMsg = jObject.getString("errorMsg");
                    Log.d(TAG, "onSuccess,code: " + errorCode + ",msg:" + errorMsg);
                    // errorCode 0 means the detail is in "result"; any other code shows errorMsg
                    // in a toast instead.
                    if (errorCode == 0){
                        String resultStr = jObject.getString("result");
                        Log.d(TAG, "result" + resultStr);

                        OrderDetail item = OrderDetail.objectFromData(resultStr);
                        // Setting item here is what enables the phone and map taps in onClick.
                        OrderDetailActivity.this.item = item;
                            OrderDetail.SupplyBean supply = item.getSupply();
                            // The server's status replaces the Intent value, so the next button
                            // press posts to the endpoint for the current state, not the one the
                            // screen was opened with.
                            status = supply.getStatus();
                            if (status.equals("1")) {
                                btn_do.setText("抢单");
                            } else if (status.equals("2")) {
                                btn_do.setText("取餐");
                            } else if (status.equals("3")) {
                                btn_do.setText("配送");
                            } else if (status.equals("4")) {
                                btn_do.setText("送达");
                            } else {
                                btn_do.setText("删除");
                            }

                            tv_phone.setText(supply.getPhone());
                            tv_name.setText(supply.getName());
                            tv_address.setText(supply.getAim_site());
                            List<OrderDetail.GoodsBean> goods = item.getGoods();
                            // Clearing first stops rows from piling up when getData runs again
                            // after a status change; one item_goods row is inflated per goods
                            // entry, so three goods give three rows.
                            ll_goods.removeAllViews();
                            for (int i = 0; i < goods.size(); i++) {
                                OrderDetail.GoodsBean itemGoods = goods.get(i);
                                View itemGoodsView = LayoutInflater.from(activity).inflate(R.layout.item_goods, null);
                                TextView tv_goods_name = itemGoodsView.findViewById(R.id.tv_goods_name);
                                TextView tv_goods_num = itemGoodsView.findViewById(R.id.tv_goods_num);
                                TextView tv_goods_price = itemGoodsView.findViewById(R.id.tv_goods_price);

                                tv_goods_name.setText(itemGoods.getName());
                                tv_goods_num.setText(itemGoods.getNum());
                                tv_goods_price.setText(itemGoods.getPrice());
                                ll_goods.addView(itemGoodsView);
                            }
                            OrderDetail.OrderBean order = item.getOrder();
                            tv_order_num.setText(order.getNum());
                            tv_order_pay_money.setText(order.getPrice());
                            tv_order_pay_type.setText(order.getPay_type());
                            // The distance is shown with the kilometre unit appended to it.
                            tv_order_distance.setText(supply.getDistance() + "公里");
                            // Concatenating with an empty string turns the freight charge into
                            // text before it is set.
                            tv_order_freight_charge.setText("" + supply.getFreight_charge());
                            tv_pay_value_actual.setText(supply.getDeliver_user_fee());
                            tv_momo.setText(supply.getNote());
                            tv_order_id.setText(supply.getReal_orderid());
                            tv_order_time.setText(supply.getOrder_time());
                            tv_order_appoint_time.setText(supply.getAppoint_time());
                            tv_end_time.setText(supply.getEnd_time());

                            // get_type "0" is labelled grab, "1" system dispatch and "2" courier;
                            // any other value leaves the field's earlier text untouched.
                            String get_type = supply.getGet_type();
                            if (get_type.equals("0")) {
                                tv_order_get_type.setText("抢单");
                            } else if(get_type.equals("1")){
                                tv_order_get_type.setText("系统派单");
                            } else if (get_type.equals("2")) {
                                tv_order_get_type.setText("配送员");
                            }
                            OrderDetail.StoreBean store = item.getStore();
                            tv_order_store_name.setText(store.getName());
                            tv_order_store_phone.setText(store.getPhone());
                            tv_order_store_address.setText(store.getAdress());
                    } else {
                        ToastUtils.s(activity, "msg:" + errorMsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "onFailure: " + json);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.d(TAG, "onFailure:statusCode " + statusCode);
            if (responseBody != null && responseBody.length > 0) {
                String json = new String(responseBody);
                Log.d(TAG, "onFailure: " + json);
                try {
                    JSONObject jObject = new JSONObject(json);
                    int code = jObject.getInt("code");
                    String msg = jObject.getString("msg");
                    Log.d(TAG, "onFailure,code: " + code + ",msg:" + msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Null until the first successful detail response; until then the phone and map taps do
     * nothing.
     */
    private OrderDetail item;

    @Override
    public void onClick(View v) {
        // Before the first detail reply only the action button does anything, since every other
        // target reads from item.
        if (item == null && v.getId() != R.id.btn_do) {
            return;
        }
        switch (v.getId()){
            case R.id.btn_do:
                // Chooses the endpoint from the current status with the same mapping used for the
                // button label, for example status "3" posts to the send endpoint.
                if (status.equals("1")) {
                    postStatusChange(Urls.URL_GRAB);
                } else if (status.equals("2")) {
                    postStatusChange(Urls.URL_PICK);
                } else if (status.equals("3")) {
                    postStatusChange(Urls.URL_SEND);
                } else if (status.equals("4")) {
                    postStatusChange(Urls.URL_COMPLETE);
                } else {
                    postStatusChange(Urls.URL_NEW_DEL);
                }
                break;
            case R.id.tv_phone:
                dial(item.getSupply().getPhone());
                break;
            case R.id.iv_location:
                // Destination coordinates arrive as strings and are parsed to doubles before the
                // map opens at the customer's address.
                Utils.goGaodeMap(activity, Double.parseDouble(item.getSupply().getAim_lat()), Double.parseDouble(item.getSupply().getAim_lnt()),
                        item.getSupply().getAim_site());
                break;
            case R.id.tv_order_store_address:
                // Store coordinates come from the store's latitude and its longitude field, and
                // the store address is passed as the place label.
                Utils.goGaodeMap(activity, Double.parseDouble(item.getStore().getLat()),
                        Double.parseDouble(item.getStore().getLongX()), item.getStore().getAdress());
                break;
            case R.id.tv_order_store_phone:
                dial(item.getStore().getPhone());
                break;
            default:
                break;
        }
    }

    /**
     * Opens the dialer with the number filled in rather than placing the call; if startActivity
     * throws because nothing can handle the intent, a toast asks the user to check the device.
     */
    private void dial(String phoneNum) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNum));
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.s(activity, "请检查是否具备硬件设备");
        }
    }

    /**
     * Posts a status change for this order to the given endpoint with the same credentials as
     * getData; nothing is sent when no token is stored.
     */
    private void postStatusChange(String url) {
        String token = SharedPreferencesUtil.getInstance(activity).getString("token", "");
        String deviceID = SharedPreferencesUtil.getInstance(activity).getString("device_id", "");
        if (!token.equals("")) {
            RequestParams params = new RequestParams();
            params.put("Device-Id", deviceID);
            params.put("ticket", token);
            params.put("supply_id", supply_id);

            AsyncHttpUtils.post(activity, url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String json = responseBody == null ? "" : new String(responseBody);
                    if (responseBody != null && responseBody.length > 0) {
                        try {
                            JSONObject jObject = new JSONObject(json);
                            int errorCode = jObject.getInt("errorCode");
                            String errorMsg = jObject.getString("errorMsg");
                            Log.d(TAG, "onSuccess,code: " + errorCode + ",msg:" + errorMsg);
                            // result is only logged here; success is judged by errorMsg below, not
                            // by errorCode.
                            if (errorCode == 0){
                                String resultStr = jObject.getString("result");
                                Log.d(TAG, "result" + resultStr);
                            }
                            if (errorMsg.equals("success")) {
                                ToastUtils.s(activity, "更新配送状态成功");
                                // status still holds the value from before this change, so only a
                                // press made while it was "5" closes the screen; every other
                                // success reloads the detail, which refreshes status and the
                                // button. For example, status "2" posts to the pick-up endpoint,
                                // then getData brings back the new status and label.
                                if (status.equals("5")) {
                                    finish();
                                } else {
                                    getData();
                                }
                            } else {
                                ToastUtils.s(activity, errorMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.d(TAG, "onSuccess:statusCode " + statusCode);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.d(TAG, "onFailure:statusCode " + statusCode);
                    if (responseBody != null && responseBody.length > 0) {
                        String json = new String(responseBody);
                        Log.d(TAG, "onFailure: " + json);
                        // The raw failure body is shown to the user as a toast.
                        ToastUtils.s(activity, json);
                    }
                }
            }, "tag");
        }
    }
}
