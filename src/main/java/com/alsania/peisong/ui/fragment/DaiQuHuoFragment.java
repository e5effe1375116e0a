/*
 * Lists the orders returned by Urls.URL_NEW_PICK_LIST in a RecyclerView and lets each row open a
 * map, dial the buyer, post a status change to Urls.URL_PICK, or open OrderDetailActivity. getData
 * posts the stored "token" and "device_id" preferences; responseHandler then fills mAdapter or
 * shows my_order_no_record. Because both handlers write to mAdapter and my_order_no_record,
 * initView has to run before any response lands. A tap on order_go goes through quhuo to
 * pickResponseHandler, which on success calls updateTablayoutListener.updateTab(0) and fetches the
 * list again.
 */
package com.alsania.peisong.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.tools.ToastUtils;
import com.alsania.peisong.Model.Order;
import com.alsania.peisong.R;
import com.alsania.peisong.http.AsyncHttpUtils;
import com.alsania.peisong.ui.activity.OrderDetailActivity;
import com.alsania.peisong.ui.adapter.OrderAdapter;
import com.alsania.peisong.utils.SharedPreferencesUtil;
import com.alsania.peisong.utils.UpdateTablayoutListener;
import com.alsania.peisong.utils.Utils;
import com.alsania.peisong.utils.Urls;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DaiQuHuoFragment extends Fragment {
    private String TAG = "DaiQuHuoFragment";
    /**
     * Taken from getActivity in onCreate, which runs before onCreateView, and used as the Context
     * for preferences, posts, toasts and launched screens.
     */
    private Activity activity;
    private LinearLayoutManager mLayoutManager;
    private OrderAdapter mAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Visible only after a successful reply whose result is exactly "[]"; a non-empty list or a
     * reload tap hides it.
     */
    private View my_order_no_record;

    public static DaiQuHuoFragment newInstance() {
        return new DaiQuHuoFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume posts the list request again, including coming back from
        // OrderDetailActivity.
        getData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_order, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAdapter and my_order_no_record are created here, before getData can lead to
        // responseHandler using them.
        initView(view);
        getData();
    }

    /**
     * Reads errorCode, errorMsg and result from the reply's JSON object and updates the list or
     * the empty view.
     */
    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
        {
            // A null or empty body is only logged, and the rows on screen are left alone.
            if (responseBody!=null&&responseBody.length>0){
                String msg = new String(responseBody);
                String result = null;
                try {
                    JSONObject resultObject = new JSONObject(msg);
                    // If errorCode or errorMsg is missing, the JSONException is caught below and
                    // nothing on screen changes.
                    int code = resultObject.getInt("errorCode");
                    String errorMsg = resultObject.getString("errorMsg");
                    Log.d(TAG, "onSuccess,code: "+code+",msg:"+errorMsg);
                    if (code==0){
                        result = resultObject.getString("result");
                        Log.d(TAG, "result"+result);
                        // Only the exact text "[]" counts as empty: "[]" shows the empty view,
                        // while "[ ]" is passed on to Order.arrayOrderFromData.
                        if (result.equals("[]")){
                            my_order_no_record.setVisibility(View.VISIBLE);
                            // Clearing and notifying drops rows kept from the last fetch.
                            mAdapter.getData().clear();
                            mAdapter.notifyDataSetChanged();
                        }else {
                            my_order_no_record.setVisibility(View.GONE);
                            List<Order> orderList = Order.arrayOrderFromData(result);
                            mAdapter.refresh(orderList);
                        }
                    }else{
                        // A non-zero errorCode shows errorMsg as a toast and keeps the current
                        // rows.
                        ToastUtils.s(activity,errorMsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                Log.d(TAG, "onSuccess:statusCode "+statusCode);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
        {
            Log.d(TAG, "onFailure:statusCode "+statusCode);
            // A failure shows the raw body as a toast only when a body exists; with no body it is
            // only logged.
            if (responseBody!=null&&responseBody.length>0){
                String msg = new String(responseBody);
                Log.d(TAG, "onFailure: "+msg);
                ToastUtils.s(activity,msg);
            }
        }
    };

    /**
     * With no stored token (default "") nothing is posted; an empty device_id is still sent.
     */
    public void getData() {
        String ticket =SharedPreferencesUtil.getInstance(activity).getString("token","");
        String device_id = SharedPreferencesUtil.getInstance(activity).getString("device_id","");
        if (!ticket.equals("")){
            RequestParams params = new RequestParams();
            params.put("Device-Id", device_id);
            params.put("ticket", ticket);
            AsyncHttpUtils.post(activity, Urls.URL_NEW_PICK_LIST, params, responseHandler,"tag");
        }

    }

    /**
     * Chooses an action by the id of the clicked child view; any other id opens the detail screen
     * for that row.
     */
    OrderAdapter.OnItemClickListener onItemClickListener = new OrderAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Order order = mAdapter.getItem(position);
            if (view.getId() == R.id.order_location1) {
                // The from_* coordinates are strings on Order and are parsed before the call, so
                // "30.5" becomes 30.5.
                double lat = Double.parseDouble(order.getFrom_lat());
                double lnt = Double.parseDouble(order.getFrom_lnt());
                String name = order.getFrom_site();
                Utils.goGaodeMap(activity, lat, lnt,name);


            } else if (view.getId() == R.id.order_location2) {
                // Same path as above, using the aim_* fields.
                double lat = Double.parseDouble(order.getAim_lat());
                double lnt = Double.parseDouble(order.getAim_lnt());
                String name = order.getAim_site();
                Utils.goGaodeMap(activity, lat, lnt,name);
            }else if (view.getId() == R.id.order_buyer_mobile) {
                dial(order.getPhone());
            }else if (view.getId() == R.id.order_go) {
                quhuo(order);
            } else {

                // OrderDetailActivity gets the row's status and supply_id as extras.
                Intent intent = new Intent(activity, OrderDetailActivity.class);
                intent.putExtra("status",order.getStatus());
                intent.putExtra("supply_id",order.getSupply_id());
                activity.startActivity(intent);
            }
        }

        @Override
        public void onClick(View view) {
        }
    };


    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.rv_my_order);
        my_order_no_record = view.findViewById(R.id.my_order_no_record);
        // A cache size of 0 makes rows scrolled back into view go through the adapter's bind
        // again.
        mRecyclerView.setItemViewCacheSize(0);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(activity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new OrderAdapter(activity,mRecyclerView);
        // The listeners are set before setAdapter, so the first rows bound already use them.
        mAdapter.setOnItemClickListener(onItemClickListener);
        mAdapter.setOnReloadClickListener(onReloadClickListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    View.OnClickListener onReloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the empty view during the reload; it reappears if the reply is still "[]".
            if (mAdapter.getItemCount() == 0) {
                my_order_no_record.setVisibility(View.GONE);
            }
            getData();
        }
    };
    private void dial(String phoneNum) {
        try {
            // Opens the dialer with the number filled in, without placing a call. If startActivity
            // throws, for example when no dialer exists, a fixed toast is shown instead.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:"+phoneNum));
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.s(activity,"请检查是否具备硬件设备");
        }
    }
    /**
     * Counts the reply as a success when errorMsg is exactly "success", whatever errorCode is;
     * result is only logged.
     */
    AsyncHttpResponseHandler pickResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
        {
            if (responseBody!=null&&responseBody.length>0){
                String msg = new String(responseBody);
                String result = null;
                try {
                    JSONObject resultObject = new JSONObject(msg);
                    int code = resultObject.getInt("errorCode");
                    String errorMsg = resultObject.getString("errorMsg");
                    Log.d(TAG, "onSuccess,code: "+code+",msg:"+errorMsg);
                    if (code==0){
                        result = resultObject.getString("result");
                        Log.d(TAG, "result"+result);
                    }
                    if (errorMsg.equals("success")){
                        ToastUtils.s(activity,"更新配送状态成功");
                        // setUpdateTablayoutListener must have been called before a successful
                        // reply reaches this line.
                        updateTablayoutListener.updateTab(0);
                        // Fetches this list again after the status change.
                        getData();
                    }else {
                        ToastUtils.s(activity,errorMsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                Log.d(TAG, "onSuccess:statusCode "+statusCode);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
        {
            Log.d(TAG, "onFailure:statusCode "+statusCode);
            if (responseBody!=null&&responseBody.length>0){
                String msg = new String(responseBody);
                Log.d(TAG, "onFailure: "+msg);
                ToastUtils.s(activity,msg);
            }
        }
    };
    private void quhuo(Order order) {
        String ticket =SharedPreferencesUtil.getInstance(activity).getString("token","");
        String device_id = SharedPreferencesUtil.getInstance(activity).getString("device_id","");
        // Same token gate as getData, plus the row's supply_id; the reply goes to
        // pickResponseHandler.
        if (!ticket.equals("")){
            RequestParams params = new RequestParams();
            params.put("Device-Id", device_id);
            params.put("ticket", ticket);
            params.put("supply_id",order.getSupply_id());
            AsyncHttpUtils.post(activity, Urls.URL_PICK, params, pickResponseHandler,"tag");
        }
    }

    private UpdateTablayoutListener updateTablayoutListener;
    /**
     * Set by the host. pickResponseHandler calls this listener after each successful status change.
     */
    public void setUpdateTablayoutListener(UpdateTablayoutListener updateTablayoutListener){
        this.updateTablayoutListener = updateTablayoutListener;
    }
}
