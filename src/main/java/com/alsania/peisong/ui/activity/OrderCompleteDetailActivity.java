/*
 * Shows the details of one completed delivery order and lets the courier delete it. The order is
 * identified by the "supply_id" intent extra. onPostCreate binds the views and then posts a detail
 * request; responseHandler parses the reply into an OrderDetail, fills the views and stores it in
 * item. onClick reads item for the map and dial actions. The delete button confirms through a
 * dialog, then posts a delete request, and on success returns RESULT_OK and finishes.
 */
package com.alsania.peisong.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.alsania.peisong.utils.AlertDialogUtils;
import com.alsania.peisong.utils.SharedPreferencesUtil;
import com.alsania.peisong.utils.Utils;
import com.alsania.peisong.utils.Urls;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCompleteDetailActivity extends BaseActivity1 implements View.OnClickListener {

    private TextView tv_order_store_name, tv_order_store_phone, tv_order_store_address;
    private TextView tv_order_get_type, tv_end_time, tv_order_time, tv_order_id, tv_momo,
            tv_pay_value_actual, tv_order_freight_charge, tv_order_distance, tv_order_pay_type,
            tv_order_pay_money, tv_order_num;
    private LinearLayout ll_goods;
    private TextView tv_name, tv_phone, tv_address, tv_order_appoint_time;
    private Button btn_do;
    private ImageView iv_location;
    /**
     * Order id read once from the launching intent and sent with both the detail request and the
     * delete request.
     */
    private String supply_id;
    /**
     * Parsed detail reply; it stays null until a detail response with errorCode 0 arrives.
     */
    private OrderDetail item;
    /**
     * Alias for this, so the anonymous handlers and listeners can pass the Activity without
     * qualifying it.
     */
    private Activity activity;
    private String TAG = OrderCompleteDetailActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Read before any request is built; if the extra is absent, supply_id is null and the
        // requests carry that value.
        supply_id = getIntent().getStringExtra("supply_id");
        setContentView(R.layout.activity_ordercompletedetail);
        setTitleBarTitle("订单详情");
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Views must be bound before getData runs, because responseHandler writes straight into
        // these fields when the reply arrives.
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
        // Only these three text views and the two bound above react to taps; onClick ignores every
        // other view.
        tv_order_store_phone.setOnClickListener(this);
        tv_phone.setOnClickListener(this);
        tv_order_store_address.setOnClickListener(this);

    }

    /**
     * Posts the detail request, with its result handled asynchronously by responseHandler. With an
     * empty stored token nothing is sent, so the views stay blank and item stays null.
     */
    private void getData() {
        String token = SharedPreferencesUtil.getInstance(activity).getString("token", "");
        String device_id = SharedPreferencesUtil.getInstance(activity).getString("device_id", "");
        if (!token.equals("")) {
            RequestParams params = new RequestParams();
            params.put("Device-Id", device_id);
            params.put("ticket", token);
            params.put("supply_id", supply_id);
            // responseHandler is a field initialised with the instance, so it already exists by
            // the time onPostCreate calls this.
            AsyncHttpUtils.post(activity, Urls.URL_NEW_DETAIL, params, responseHandler, "tag");

        }
    }

    /**
     * The store and customer branches read item, which is assigned only after a detail response
     * with errorCode 0; until then those taps do nothing.
     */
    @Override
    public void onClick(View view) {
        if (item == null && view.getId() != R.id.btn_do) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_do:
                confirmDelete();
                break;
            case R.id.tv_order_store_address:
                // Coordinates arrive as strings and are parsed here. A value that is not numeric
                // throws NumberFormatException from Double.parseDouble instead of opening the map.
                Utils.goGaodeMap(activity, Double.parseDouble(item.getStore().getLat()), Double.parseDouble(item.getStore().getLongX()), item.getStore().getAdress());
                break;
            case R.id.tv_order_store_phone:
                dial(item.getStore().getPhone());
                break;
            case R.id.tv_phone:
                dial(item.getSupply().getPhone());
                break;
            case R.id.iv_location:
                // Same map call as the store branch, but it uses the customer's target coordinates
                // and site text from the supply part of the reply.
                Utils.goGaodeMap(activity, Double.parseDouble(item.getSupply().getAim_lat()), Double.parseDouble(item.getSupply().getAim_lnt()), item.getSupply().getAim_site());
                break;
        }

    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; it does not place the call. If
     * no activity handles the intent, startActivity throws and the catch shows a toast.
     */
    private void dial(String phone) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phone));
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.s(activity, "请检查是否具备硬件设备");
        }
    }

    /**
     * AlertDialogUtils is used as a shared instance, so the listener set after showConfirmDialog
     * is the one that receives this dialog's button clicks. The positive button sends the delete
     * request; the negative button only dismisses the dialog.
     */
    private void confirmDelete() {
        final AlertDialogUtils alertDialogUtils = AlertDialogUtils.getInstance();
        alertDialogUtils.showConfirmDialog(activity, "注意", "确认要设置为已删除吗");
        alertDialogUtils.setOnButtonClickListener(new AlertDialogUtils.OnButtonClickListener() {
            @Override
            public void onPositiveButtonClick(AlertDialog dialog, String input) {
                String token = SharedPreferencesUtil.getInstance(activity).getString("token", "");
                String device_id = SharedPreferencesUtil.getInstance(activity).getString("device_id", "");
                // With an empty token no request is sent and the dialog is left open.
                if (!token.equals("")) {
                    RequestParams params = new RequestParams();
                    params.put("Device-Id", device_id);
                    params.put("ticket", token);
                    // The key is the plural "supply_ids", but it carries the single id of this
                    // screen.
                    params.put("supply_ids", supply_id);
                    AsyncHttpUtils.post(activity, Urls.URL_NEW_DEL, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            String responseStr = responseBody == null ? "" : new String(responseBody);
                            if (responseBody != null && responseBody.length > 0) {
                                try {
                                    JSONObject jObject = new JSONObject(responseStr);
                                    int code = jObject.getInt("errorCode");
                                    String msg = jObject.getString("errorMsg");

                                    Log.d(TAG, "onSuccess,code: " + code + ",msg:" + msg);
                                    // The dialog is dismissed only when errorCode is 0, while
                                    // closing the screen depends separately on errorMsg. Example:
                                    // errorCode 0 with errorMsg "success" dismisses, toasts and
                                    // finishes. errorCode 1 with errorMsg "x" leaves the dialog
                                    // open and shows "x".
                                    if (code == 0) {
                                        String result = jObject.getString("result");
                                        Log.d(TAG, "result" + result);
                                        dialog.dismiss();
                                    }
                                    if (msg.equals("success")) {
                                        ToastUtils.s(activity, "删除成功");
                                        // RESULT_OK tells the caller that the record was deleted.
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        ToastUtils.s(activity, msg);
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
                                String responseStr = new String(responseBody);
                                Log.d(TAG, "onFailure: " + responseStr);
                                // The raw error body is shown to the user unparsed.
                                ToastUtils.s(activity, responseStr);

                            }
                        }
                    }, "tag");

                }
            }

            @Override
            public void onNegativeButtonClick(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Handles the detail reply for getData. It is the only place that assigns item and fills the
     * detail views.
     */
    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.d(TAG, "onSuccess:statusCode " + statusCode);
            String responseStr = responseBody == null ? "" : new String(responseBody);
            // Only a 200 status with a non-empty body is parsed; anything else is logged and the
            // views keep their previous content.
            if (statusCode == 200 && responseBody != null && responseBody.length > 0) {

                try {
                    JSONObject jObject = new JSONObject(responseStr);
                    int code = jObject.getInt("errorCode");
                    String msg = jObject.getString("errorMsg");

                    Log.d(TAG, "onSuccess,code: " + code + ",msg:" + msg);
                    if (code == 0) {
                        String result = jObject.getString("result");
                        Log.d(TAG, "result" + result);
                        // The local item shadows the field, so the next line is what makes the
                        // parsed detail visible to onClick.
                        OrderDetail item = OrderDetail.objectFromData(result);
                        OrderCompleteDetailActivity.this.item = item;
                        OrderDetail.SupplyBean supply = item.getSupply();
                        tv_phone.setText(supply.getPhone());
                        tv_name.setText(supply.getName());
                        tv_address.setText(supply.getAim_site());

                        List<OrderDetail.GoodsBean> goods = item.getGoods();
                        // Clearing first means a repeated load replaces the goods rows instead of
                        // appending duplicates.
                        ll_goods.removeAllViews();
                        for (int i = 0; i < goods.size(); i++) {
                            OrderDetail.GoodsBean goodsBean = goods.get(i);
                            // Inflated with a null parent, so layout parameters declared on the
                            // row's root are not applied when it is added to ll_goods.
                            View view = LayoutInflater.from(activity).inflate(R.layout.item_goods, null);
                            TextView tv_goods_name = view.findViewById(R.id.tv_goods_name);
                            TextView tv_goods_num = view.findViewById(R.id.tv_goods_num);
                            TextView tv_goods_price = view.findViewById(R.id.tv_goods_price);
                            tv_goods_name.setText(goodsBean.getName());
                            tv_goods_num.setText(goodsBean.getNum());
                            tv_goods_price.setText(goodsBean.getPrice());
                            ll_goods.addView(view);
                        }

                        OrderDetail.OrderBean order = item.getOrder();
                        tv_order_num.setText(order.getNum());
                        tv_order_pay_money.setText(order.getPrice());
                        tv_order_pay_type.setText(order.getPay_type());
                        // The distance value is shown with a kilometre unit suffix appended.
                        tv_order_distance.setText(supply.getDistance() + "公里");
                        // Concatenating with an empty string turns the value into text whatever
                        // its type, so setText gets a string.
                        tv_order_freight_charge.setText("" + supply.getFreight_charge());
                        tv_pay_value_actual.setText(supply.getDeliver_user_fee());
                        tv_momo.setText(supply.getNote());
                        tv_order_id.setText(supply.getReal_orderid());
                        tv_order_time.setText(supply.getOrder_time());

                        tv_order_appoint_time.setText(supply.getAppoint_time());
                        tv_end_time.setText(supply.getEnd_time());
                        String get_type = supply.getGet_type();
                        // Values outside the three handled cases leave the label with whatever
                        // text it already had.
                        if (get_type.equals("0")) {//0抢单 1系统派单 2配送员
                            tv_order_get_type.setText("抢单");
                        } else if (get_type.equals("1")) {
                            tv_order_get_type.setText("系统派单");
                        } else if (get_type.equals("2")) {
                            tv_order_get_type.setText("配送员");
                        }

                        OrderDetail.StoreBean store = item.getStore();
                        tv_order_store_name.setText(store.getName());
                        tv_order_store_phone.setText(store.getPhone());
                        tv_order_store_address.setText(store.getAdress());

                    } else {
                        ToastUtils.s(activity, "msg:" + msg);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else {
                Log.d(TAG, "onFailure: " + responseStr);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.d(TAG, "onFailure:statusCode " + statusCode);
            if (responseBody != null && responseBody.length > 0) {
                String responseStr = new String(responseBody);
                Log.d(TAG, "onFailure: " + responseStr);
                try {
                    JSONObject jObject = new JSONObject(responseStr);
                    int code = jObject.getInt("code");
                    String msg = jObject.getString("msg");

                    Log.d(TAG, "onFailure,code: " + code + ",msg:" + msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
