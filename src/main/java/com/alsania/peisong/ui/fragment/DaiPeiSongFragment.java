/*
 * Lists the orders returned by Urls.URL_NEW_SEND_LIST in a RecyclerView and lets each row open a
 * map, dial the buyer, post a status change to Urls.URL_SEND, or open OrderDetailActivity. getData
 * posts the stored "token" and "device_id" preferences, and responseHandler either fills mAdapter
 * or shows my_order_no_record. initView must run before any response arrives, because both
 * handlers write to mAdapter and my_order_no_record. A tap on order_go goes through peisong to
 * sendResponseHandler, which on success calls updateTablayoutListener.updateTab(1) and fetches the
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

public class DaiPeiSongFragment extends Fragment {
    private String TAG = "DaiPeiSongFragment";
    /**
     * Captured in onCreate, before onCreateView runs, so initView and every later callback can use
     * it as the Context for preferences, HTTP posts, toasts and launched screens.
     */
    private Activity mActivity;
    private LinearLayoutManager mLayoutManager;
    private OrderAdapter mAdapter;
    private RecyclerView mRecyclerView;


    /**
     * Shown only when the server answers errorCode 0 with a result of exactly "[]", and hidden
     * again on a non-empty list or a reload tap.
     */
    private View my_order_no_record;

    public static DaiPeiSongFragment newInstance() {
        return new DaiPeiSongFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume, so coming back from OrderDetailActivity or any other screen
        // posts the list request again.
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
        // initView comes first so that mAdapter and my_order_no_record exist before
        // responseHandler can touch them.
        initView(view);
        getData();
    }

    /**
     * Expects a JSON object with errorCode, errorMsg and result, and drives the list and the empty
     * view from it.
     */
    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
        {
            // A null or empty body is only logged; the rows on screen stay as they were.
            if (responseBody!=null&&responseBody.length>0){
                String msg = new String(responseBody);
                String result = null;
                try {
                    JSONObject resultObject = new JSONObject(msg);
                    // A missing errorCode or errorMsg key throws JSONException, which is caught
                    // below and leaves the list unchanged.
                    int code = resultObject.getInt("errorCode");
                    String errorMsg = resultObject.getString("errorMsg");
                    Log.d(TAG, "onSuccess,code: "+code+",msg:"+errorMsg);
                    if (code==0){
                        result = resultObject.getString("result");
                        Log.d(TAG, "result"+result);
                        // The test is an exact string match: "[]" shows the empty view, while "[
                        // ]" or any other text goes to Order.arrayOrderFromData.
                        if (result.equals("[]")){
                            my_order_no_record.setVisibility(View.VISIBLE);
                            // Clearing the adapter's list and notifying removes rows left over
                            // from the previous fetch.
                            mAdapter.getData().clear();
                            mAdapter.notifyDataSetChanged();
                        }else {
                            my_order_no_record.setVisibility(View.GONE);
                            List<Order> orderList = Order.arrayOrderFromData(result);
                            mAdapter.refresh(orderList);
                        }
                    }else{
                        // Any non-zero errorCode shows the server's errorMsg as a toast and keeps
                        // the current rows.
                        ToastUtils.s(mActivity,errorMsg);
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
            // Only a failure that carries a body shows a toast, and that toast is the raw body
            // text; a failure with no body is only logged.
            if (responseBody!=null&&responseBody.length>0){
                String msg = new String(responseBody);
                Log.d(TAG, "onFailure: "+msg);
                ToastUtils.s(mActivity,msg);
            }
        }
    };

    /**
     * Posts only when a token is stored; with the default "" no request is sent and the list keeps
     * its current content. device_id is sent even when empty.
     */
    public void getData() {
        String ticket =SharedPreferencesUtil.getInstance(mActivity).getString("token","");
        String device_id = SharedPreferencesUtil.getInstance(mActivity).getString("device_id","");
        if (!ticket.equals("")){
            RequestParams params = new RequestParams();
            params.put("Device-Id", device_id);
            params.put("ticket", ticket);
            AsyncHttpUtils.post(mActivity, Urls.URL_NEW_SEND_LIST, params, responseHandler,"tag");
        }

    }

    /**
     * Branches on the id of the clicked child view; a click on any other view in the row opens the
     * detail screen.
     */
    OrderAdapter.OnItemClickListener onItemClickListener = new OrderAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Order order = mAdapter.getItem(position);
            if (view.getId() == R.id.order_location1) {
                // Order keeps coordinates as strings, so they are parsed to doubles before being
                // handed to Utils.goGaodeMap; for example "30.5" becomes 30.5.
                double lat = Double.parseDouble(order.getFrom_lat());
                double lnt = Double.parseDouble(order.getFrom_lnt());
                String name = order.getFrom_site();
                Utils.goGaodeMap(mActivity, lat, lnt,name);


            } else if (view.getId() == R.id.order_location2) {
                // Same as above, but with the aim_* coordinates and site name instead of from_*.
                double lat = Double.parseDouble(order.getAim_lat());
                double lnt = Double.parseDouble(order.getAim_lnt());
                String name = order.getAim_site();
                Utils.goGaodeMap(mActivity, lat, lnt,name);
            }else if (view.getId() == R.id.order_buyer_mobile) {
                dial(order.getPhone());
            }else if (view.getId() == R.id.order_go) {
                peisong(order);
            } else {

                // The detail screen receives the order's status and supply_id as extras.
                Intent intent = new Intent(mActivity, OrderDetailActivity.class);
                intent.putExtra("status",order.getStatus());
                intent.putExtra("supply_id",order.getSupply_id());
                mActivity.startActivity(intent);
            }
        }

        @Override
        public void onClick(View view) {
        }
    };


    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.rv_my_order);
        my_order_no_record = view.findViewById(R.id.my_order_no_record);
        // With no off-screen view cache, rows scrolled back into view are rebound through the
        // adapter instead of being reused as they were.
        mRecyclerView.setItemViewCacheSize(0);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new OrderAdapter(mActivity,mRecyclerView);
        // Both listeners are attached before setAdapter, so rows bound on the first layout already
        // carry them.
        mAdapter.setOnItemClickListener(onItemClickListener);
        mAdapter.setOnReloadClickListener(onReloadClickListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    View.OnClickListener onReloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The empty view is hidden while the reload runs; responseHandler shows it again if
            // the result is still "[]".
            if (mAdapter.getItemCount() == 0) {
                my_order_no_record.setVisibility(View.GONE);
            }
            getData();
        }
    };

    private void dial(String phoneNum) {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in. If no app can handle
            // it, the exception from startActivity is caught and a fixed toast is shown instead.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:"+phoneNum));
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.s(mActivity,"请检查是否具备硬件设备");
        }
    }

    /**
     * Judges success by errorMsg equalling "success", not by errorCode. result is read only for
     * logging.
     */
    AsyncHttpResponseHandler sendResponseHandler = new AsyncHttpResponseHandler() {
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
                        ToastUtils.s(mActivity,"更新配送状态成功");
                        // The listener must have been set through setUpdateTablayoutListener
                        // before any order_go tap gets a success reply.
                        updateTablayoutListener.updateTab(1);
                        // Fetches this list again after the status change.
                        getData();
                    }else {
                        ToastUtils.s(mActivity,errorMsg);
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
                ToastUtils.s(mActivity,msg);
            }
        }
    };
    private void peisong(Order order) {
        String ticket =SharedPreferencesUtil.getInstance(mActivity).getString("token","");
        String device_id = SharedPreferencesUtil.getInstance(mActivity).getString("device_id","");
        // Uses the same token gate as getData and adds the row's supply_id; the reply goes to
        // sendResponseHandler, not responseHandler.
        if (!ticket.equals("")){
            RequestParams params = new RequestParams();
            params.put("Device-Id", device_id);
            params.put("ticket", ticket);
            params.put("supply_id",order.getSupply_id());
            AsyncHttpUtils.post(mActivity, Urls.URL_SEND, params, sendResponseHandler,"tag");
        }
    }

    private UpdateTablayoutListener updateTablayoutListener;
    /**
     * Set by the host. sendResponseHandler calls this listener after each successful status change.
     */
    public void setUpdateTablayoutListener(UpdateTablayoutListener updateTablayoutListener){
        this.updateTablayoutListener = updateTablayoutListener;
    }

}
