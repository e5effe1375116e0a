/*
 * Lists the courier's orders fetched from the my-list URL, and lets each row open a map, dial the
 * buyer, mark the order complete or open its detail. getData posts the stored token and device id.
 * responseHandler then either shows the empty placeholder or refreshes OrderAdapter with parsed
 * Order objects. getData runs from onViewCreated and again from onResume, so a first display sends
 * two requests. Completing an order posts its supply_id; on a success message it notifies the tab
 * layout listener and reloads the list.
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

public class PeiSongZhongFragment extends Fragment {
    private String TAG = "DaiPeiSongFragment";
    private View my_order_no_record;
    private RecyclerView mRecyclerView;
    private OrderAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Captured in onCreate and used as the Context for requests, toasts and intents.
     */
    private Activity mActivity;
    private UpdateTablayoutListener updateTablayoutListener;

    public static PeiSongZhongFragment newInstance() {

        return new PeiSongZhongFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_order, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // initView must run first, because the reply handler writes into the adapter and the
        // placeholder that initView creates.
        getData();
    }

    /**
     * Does nothing when no token is stored, so the list keeps whatever it already shows; replies
     * go to the shared responseHandler.
     */
    public void getData() {
        String token = SharedPreferencesUtil.getInstance(mActivity).getString("token", "");
        String device_id = SharedPreferencesUtil.getInstance(mActivity).getString("device_id", "");
        if (!token.equals("")) {
            String url = Urls.URL_NEW_MY_LIST;

            RequestParams params = new RequestParams();
            params.put("Device-Id", device_id);
            params.put("ticket", token);
            AsyncHttpUtils.post(mActivity, url, params, responseHandler, "tag");
        }
    }

    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Only the body is checked, not the status code; an empty body is just logged.
            if (responseBody != null && responseBody.length > 0) {
                String s = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("errorCode");
                    String msg = jsonObject.getString("errorMsg");
                    Log.d(TAG, "onSuccess,code: " + code + ",msg:" + msg);
                    if (code == 0) {
                        String result = jsonObject.getString("result");
                        Log.d(TAG, "result" + result);

                        // The comparison is on exact text, so only a result of exactly [] takes
                        // the empty branch.
                        if (result.equals("[]")) {
                            // The placeholder shows and the adapter is emptied, as its refresh
                            // keeps previous items for an empty list.
                            my_order_no_record.setVisibility(View.VISIBLE);
                            mAdapter.getData().clear();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            my_order_no_record.setVisibility(View.GONE);
                            // arrayOrderFromData turns the result JSON text into Order objects,
                            // and refresh hands them to the adapter.
                            List<Order> list = Order.arrayOrderFromData(result);
                            mAdapter.refresh(list);
                        }
                    } else {
                        // A nonzero errorCode shows the server message and leaves the list as it
                        // was.
                        ToastUtils.s(mActivity, msg);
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
                String s = new String(responseBody);
                Log.d(TAG, "onFailure: " + s);
                // The raw failure body, whatever its format, becomes the toast text.
                ToastUtils.s(mActivity, s);
            }
        }

    };

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.rv_my_order);
        my_order_no_record = view.findViewById(R.id.my_order_no_record);
        // With a view cache of zero, rows scrolled back into view are rebound from the adapter.
        // Fixed size tells RecyclerView that adapter changes don't resize the view itself.
        mRecyclerView.setItemViewCacheSize(0);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter also receives the RecyclerView; its reload click comes back to
        // onReloadClickListener below.
        mAdapter = new OrderAdapter(mActivity, mRecyclerView);
        mAdapter.setOnItemClickListener(onItemClickListener);
        mAdapter.setOnReloadClickListener(onReloadClickListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Dispatches on the id of the tapped child view. The two location views open a map at the
     * pickup or destination point, the phone view dials, order_go completes the order, and any
     * other view opens the detail screen.
     */
    OrderAdapter.OnItemClickListener onItemClickListener = new OrderAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Order order = mAdapter.getItem(position);
            if (view.getId() == R.id.order_location1) {
                // Coordinates are stored as strings; Double.parseDouble throws
                // NumberFormatException when one is empty or not a number.
                Utils.goGaodeMap(mActivity, Double.parseDouble(order.getFrom_lat()), Double.parseDouble(order.getFrom_lnt()), order.getFrom_site());
            } else if (view.getId() == R.id.order_location2) {
                Utils.goGaodeMap(mActivity, Double.parseDouble(order.getAim_lat()), Double.parseDouble(order.getAim_lnt()), order.getAim_site());
            } else if (view.getId() == R.id.order_buyer_mobile) {
                dial(order.getPhone());
            } else if (view.getId() == R.id.order_go) {
                wancheng(order);
            } else {
                Intent intent = new Intent(mActivity, OrderDetailActivity.class);
                intent.putExtra("status", order.getStatus());
                intent.putExtra("supply_id", order.getSupply_id());
                // Started from the activity rather than the fragment, so no result comes back
                // here; onResume reloads the list on return.
                mActivity.startActivity(intent);
            }

        }

        @Override
        public void onClick(View view) {

        }
    };

    View.OnClickListener onReloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The placeholder is hidden before refetching; a reply of [] shows it again.
            if (mAdapter.getItemCount() == 0) {
                my_order_no_record.setVisibility(View.GONE);
            }
            getData();
        }
    };

    //发起电话
    private void dial(String mobile) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call is placed. Any
        // exception, such as no app handling the intent, ends in a toast.
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + mobile));
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.s(mActivity, "请检查是否具备硬件设备");
        }
    }

    /**
     * Posts the order's supply_id with the stored credentials to the complete URL; like getData,
     * it sends nothing when no token is stored.
     */
    private void wancheng(Order order) {
        String token = SharedPreferencesUtil.getInstance(mActivity).getString("token", "");
        String device_id = SharedPreferencesUtil.getInstance(mActivity).getString("device_id", "");
        if (!token.equals("")) {
            String url = Urls.URL_COMPLETE;
            RequestParams params = new RequestParams();
            params.put("Device-Id", device_id);
            params.put("ticket", token);
            params.put("supply_id", order.getSupply_id());
            AsyncHttpUtils.post(mActivity, url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (responseBody != null && responseBody.length > 0) {
                        String s = new String(responseBody);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("errorCode");
                            String msg = jsonObject.getString("errorMsg");
                            Log.d(TAG, "onSuccess,code: " + code + ",msg:" + msg);
                            // The result is only logged; success below depends on msg being
                            // exactly success, not on errorCode.
                            if (code == 0) {
                                String result = jsonObject.getString("result");
                                Log.d(TAG, "result" + result);

                            }
                            // Any other msg, including one sent with errorCode 0, is shown as a
                            // toast and the list is not reloaded.
                            if (msg.equals("success")) {
                                ToastUtils.s(mActivity, "更新配送状态成功");
                                // Requires setUpdateTablayoutListener to have been called first; tab 2 is
                                // updated before the list is reloaded.
                                updateTablayoutListener.updateTab(2);
                                getData();
                            } else {
                                ToastUtils.s(mActivity, msg);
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
                    // A failed request shows the raw body in a toast and leaves the list and tabs
                    // as they were.
                    Log.d(TAG, "onFailure:statusCode " + statusCode);
                    if (responseBody != null && responseBody.length > 0) {
                        String s = new String(responseBody);
                        Log.d(TAG, "onFailure: " + s);
                        ToastUtils.s(mActivity, s);
                    }
                }
            }, "tag");
        }
    }

    /**
     * Stores the listener that the completion success path notifies with tab index 2.
     */
    public void setUpdateTablayoutListener(UpdateTablayoutListener updateTablayoutListener) {
        this.updateTablayoutListener = updateTablayoutListener;
    }
}
