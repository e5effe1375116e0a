/*
 * Lists orders that are open for grabbing and lets the courier act on each row. onPostCreate
 * builds the RecyclerView with an OrderAdapter, then loads the list by posting to the deliver-list
 * URL through the shared responseHandler field. A row click is routed by the id of the clicked
 * view. The two location views open a map at the pickup or drop-off point. The phone view opens
 * the dialer, and the go button sends a grab request. Any other view opens the order detail
 * screen. A successful grab calls getData again, so the list reloads from the server.
 */
package com.alsania.peisong.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.tools.ToastUtils;
import com.alsania.peisong.Model.Order;
import com.alsania.peisong.R;
import com.alsania.peisong.http.AsyncHttpUtils;
import com.alsania.peisong.ui.adapter.OrderAdapter;
import com.alsania.peisong.utils.SharedPreferencesUtil;
import com.alsania.peisong.utils.Utils;
import com.alsania.peisong.utils.Urls;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DaiQiangDanActivity extends BaseActivity1 {

        private String TAG="DaiQiangDanActivity";
        private Activity activity;

        /**
         * Empty-state text, set in onCreate to the message shown when there are no orders to grab.
         */
        private TextView tv_empty;
        private RecyclerView mRecyclerView;
        private LinearLayoutManager mLayoutManager;
        private OrderAdapter mAdapter;
        private View my_order_no_record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        setContentView(R.layout.activity_order);
        tv_empty= findViewById(R.id.tv_empty);
        setTitleBarTitle("待抢单列表");
        tv_empty.setText("暂无待抢单订单");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initView();
        getData();
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.rv_orderlist);
        my_order_no_record=findViewById(R.id.my_order_no_record);
        // A view cache size of 0 means rows that scroll off screen are not kept in the extra
        // cache, so they are rebound when they scroll back.
        mRecyclerView.setItemViewCacheSize(0);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(activity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new OrderAdapter(activity,mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new OrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Order order=mAdapter.getItem(position);
                if (view.getId()==R.id.order_location1){
                    // The coordinates arrive as strings and must parse as doubles; otherwise
                    // parseDouble throws inside the click handler.
                    Utils.goGaodeMap(activity, Double.parseDouble(order.getFrom_lat()),Double.parseDouble(order.getFrom_lnt()),order.getFrom_site());
                }else if (view.getId()==R.id.order_location2) {
                    Utils.goGaodeMap(activity, Double.parseDouble(order.getAim_lat()), Double.parseDouble(order.getAim_lnt()), order.getAim_site());
                }else if (view.getId()==R.id.order_buyer_mobile) {
                    dial(order.getPhone());
                }else if (view.getId()==R.id.order_go) {
                    qiangdan(order);
                }else {
                    // The detail screen receives the order's status and supply_id and is opened
                    // for a result with request code 100.
                    Intent intent=new Intent(activity,OrderDetailActivity.class);
                    intent.putExtra("status",order.getStatus());
                    intent.putExtra("supply_id",order.getSupply_id());
                    activity.startActivityForResult(intent,100);
                }
            }

            @Override
            public void onClick(View view) {

            }
        });

    }




        /**
         * 拨打电话
         */
        private void dial(String number) {
            try {
                // ACTION_DIAL only opens the dialer with the number filled in. The user still
                // places the call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + number));
                startActivity(intent);
            } catch (Exception e) {
                ToastUtils.s(activity,"请检查是否具备硬件设备");
            }
        }



    /**
     * Grabs one order by sending its supply_id along with the device id and the stored token.
     * Without a token nothing is sent.
     */
    private void qiangdan(Order order) {
        String token= SharedPreferencesUtil.getInstance(activity).getString("token","");
        String deviceId= SharedPreferencesUtil.getInstance(activity).getString("device_id","");
        if (!token.equals(""))
        {
            RequestParams params=new RequestParams();
            params.put("Device-Id",deviceId);
            params.put("ticket",token);
            params.put("supply_id",order.getSupply_id());
            AsyncHttpUtils.post(activity,Urls.URL_GRAB, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String json=responseBody == null ? "" : new String(responseBody);
                    if (responseBody!=null&&responseBody.length>0){
                        try {
                            JSONObject jsonObject=new JSONObject(json);
                            int code=jsonObject.getInt("errorCode");
                            String msg=jsonObject.getString("errorMsg");
                            Log.d(TAG, "onSuccess,code: "+code+",msg:"+msg);
                            // errorCode only controls whether the result is logged. Success is
                            // decided by errorMsg alone below.
                            if (code==0){
                                String result=jsonObject.getString("result");
                                Log.d(TAG, "result"+result);
                            }
                            if (msg.equals("success")) {
                                ToastUtils.s(activity,"抢单成功");
                                // Reloading after a successful grab lets the server's list drop
                                // the order that was just taken.
                                getData();
                            }else {
                                ToastUtils.s(activity,msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        Log.d(TAG, "onSuccess:statusCode "+statusCode);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.d(TAG, "onFailure:statusCode "+statusCode);
                    if (responseBody!=null&&responseBody.length>0){
                        String  json = new String(responseBody);
                        Log.d(TAG, "onFailure: "+json);
                        // The raw failure body is shown to the user as is.
                        ToastUtils.s(activity,json);
                    }
                }
            },"tag");
        }
    }





    /**
     * Posts the deliver-list request through the shared responseHandler field. Because that field
     * is set when the activity is constructed, it is ready before onPostCreate first calls this
     * method. Without a stored token nothing is sent and the list is left unchanged.
     */
    private void getData() {
                String token= SharedPreferencesUtil.getInstance(activity).getString("token","");
                String deviceId= SharedPreferencesUtil.getInstance(activity).getString("device_id","");
            if (!token.equals("")){
                RequestParams params=new RequestParams();
                params.put("Device-Id",deviceId);
                params.put("ticket",token);
                AsyncHttpUtils.post(activity,Urls.URL_NEW_DELIVER_LIST, params, responseHandler,"tag");
            }
        }


        /**
         * One handler instance serves every list load, both the first one and each reload after a
         * grab.
         */
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d(TAG, "onSuccess:statusCode "+statusCode);
                String json=responseBody == null ? "" : new String(responseBody);
                // Unlike the grab reply, this reply is parsed only for status 200 with a non-empty
                // body. Anything else is only logged.
                if (statusCode==200&&responseBody!=null&&responseBody.length>0){
                    try {
                        JSONObject jsonObject=new JSONObject(json);
                        int code=jsonObject.getInt("errorCode");
                        String msg=jsonObject.getString("errorMsg");
                        Log.d(TAG, "onSuccess,code: "+code+",msg:"+msg);
                        if (code==0){
                            String result=jsonObject.getString("result");
                            Log.d(TAG, "result"+result);
                            // An empty result shows the empty-state view and empties the adapter,
                            // whose refresh keeps old rows for an empty list.
                            if (result.equals("[]")){
                                my_order_no_record.setVisibility(View.VISIBLE);
                                mAdapter.getData().clear();
                                mAdapter.notifyDataSetChanged();
                            }else {
                                my_order_no_record.setVisibility(View.GONE);
                                List<Order> orderList=Order.arrayOrderFromData(result);
                                // A non-empty result hides the empty-state view and hands the
                                // parsed orders to the adapter's refresh.
                                mAdapter.refresh(orderList);
                            }
                        }else
                        {
                            // A nonzero errorCode shows the server message, prefixed with "msg:",
                            // and leaves the current rows in place.
                            ToastUtils.s(activity,"msg:"+msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    Log.d(TAG, "onFailure: "+json);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d(TAG, "onFailure:statusCode "+statusCode);
                if (responseBody!=null&&responseBody.length>0){
                    String  json = new String(responseBody);
                    Log.d(TAG, "onFailure: "+json);
                    try {
                        JSONObject jsonObject=new JSONObject(json);
                        int code=jsonObject.getInt("code");
                        String msg=jsonObject.getString("msg");
                        Log.d(TAG, "onFailure,code: "+code+",msg:"+msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

}
