/*
 * Shows the wallet list for the logged-in user. onPostCreate sets up the RecyclerView and its
 * adapter, then posts the stored token and device id to the money list URL.
 * moneyListResponseHandler parses the reply. It either shows the no-record view or passes the
 * parsed list to the adapter. No request is sent when no token is stored.
 */
package com.alsania.peisong.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.tools.ToastUtils;
import com.alsania.peisong.Model.MoneyList;
import com.alsania.peisong.R;
import com.alsania.peisong.http.AsyncHttpUtils;
import com.alsania.peisong.ui.adapter.MyWalletAdapter;
import com.alsania.peisong.utils.SharedPreferencesUtil;
import com.alsania.peisong.utils.Utils;
import com.alsania.peisong.utils.Urls;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包页面
 */
public class MoneyListActivity extends BaseActivity1 implements View.OnClickListener {

    private String TAG = "MyWalletActivity";

    private ImageView iv_back;
    private RecyclerView mRecyclerView;
    private MyWalletAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private View my_order_no_record;

    private Activity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = MoneyListActivity.this;
        setContentView(R.layout.activity_moneylist);
        // 设置状态栏透明
        Utils.makeStatusBarTransparent(this);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initView();

        getMoneyList();

    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        mRecyclerView = findViewById(R.id.rv_qianbao);
        my_order_no_record = findViewById(R.id.my_order_no_record);
        // Keeps no off-screen item views beyond the shared recycling pool, and setHasFixedSize
        // tells the RecyclerView that adapter changes do not alter its own size.
        mRecyclerView.setItemViewCacheSize(0);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new MyWalletAdapter(mContext, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
    }


    /**
     * 获取我的钱包页面信息
     */
    private void getMoneyList() {
        // Both values come from shared preferences with empty defaults; an empty token sends no
        // request, so the list and the no-record view stay as the layout sets them.
        String token = SharedPreferencesUtil.getInstance(mContext).getString("token", "");
        String device_id = SharedPreferencesUtil.getInstance(mContext).getString("device_id", "");
        if (!token.equals("")) {
            RequestParams params = new RequestParams();
            // The server gets the device id under Device-Id and the token under ticket, as form
            // parameters of the POST.
            params.put("Device-Id", device_id);
            params.put("ticket", token);
            AsyncHttpUtils.post(mContext, Urls.URL_MONEY_LIST, params,
                    moneyListResponseHandler, "tag");
        }
    }


    AsyncHttpResponseHandler moneyListResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.d(TAG, "onSuccess:statusCode " + statusCode);
            String response = responseBody == null ? "" : new String(responseBody);
            // Only a 200 reply with a non-empty body is parsed; any other success callback is just
            // logged.
            if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    /**
                     * 请求成功，统一处理错误码
                     */
                    int code = jsonObject.getInt("errorCode");
                    String msg = jsonObject.getString("errorMsg");
                    Log.d(TAG, "onSuccess,code: " + code + ",msg:" + msg);

                    // errorCode 0 means data came back; any other code shows errorMsg in a toast
                    // and leaves the list unchanged.
                    if (code == 0) {// 请求数据成功
                        String result = jsonObject.getString("result");
                        Log.d(TAG, "result" + result);
                        // Only the exact text [] counts as an empty list; any other result must
                        // parse as a JSON object.
                        if (result.equals("[]")) {
                            // 列表为空
                            my_order_no_record.setVisibility(View.VISIBLE);
                        } else {
                            // Parsed only as a check: a result that is not a JSON object throws
                            // here, the catch logs it, and the no-record view and the adapter keep
                            // their previous state.
                            new JSONObject(result);
                            my_order_no_record.setVisibility(View.GONE);
                            // The model is built from the result text, and its list is passed to
                            // the adapter's refresh.
                            MoneyList moneyList = MoneyList.objectFromData(result);
                            mAdapter.refresh(moneyList.getList());
                        }


                    } else {// 请求数据失败
                        ToastUtils.s(mContext, "msg:" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "onFailure: " + response);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Failure bodies are read with the keys code and msg, not errorCode and errorMsg, and
            // are only logged; a body that lacks them or is not JSON ends in the caught
            // JSONException.
            Log.d(TAG, "onFailure:statusCode " + statusCode);
            String response = responseBody == null ? "" : new String(responseBody);
            if (responseBody != null && responseBody.length > 0) {
                Log.d(TAG, "onFailure: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    Log.d(TAG, "onFailure,code: " + code + ",msg:" + msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 页面上的点击事件
     */
    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener, and a click on it closes the page.
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
