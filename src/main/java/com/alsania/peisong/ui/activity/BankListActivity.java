/*
 * Lists the user's bank cards and leads to adding a card or viewing one. onCreate sets the layout
 * and title bar, onPostCreate builds the RecyclerView and adapter, and onResume posts the stored
 * token to the list endpoint each time the screen comes to the foreground. The shared
 * bankListResponseHandler parses the reply into BankInfo and either shows the empty-state view or
 * hands the list to the adapter. Tapping a row opens BankInfoActivity with that card as a
 * Serializable extra, and the title bar's right icon opens AddBankActivity. Coming back from
 * either screen triggers the reload in onResume.
 */
package com.alsania.peisong.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.tools.ToastUtils;
import com.alsania.peisong.Model.BankInfo;
import com.alsania.peisong.R;
import com.alsania.peisong.http.AsyncHttpUtils;
import com.alsania.peisong.ui.adapter.BankListAdapter;
import com.alsania.peisong.utils.SharedPreferencesUtil;
import com.alsania.peisong.utils.Urls;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class BankListActivity extends BaseActivity{

    private String TAG = "BankListActivity";

    private RecyclerView mRecyclerView;
    private BankListAdapter mAdapter;
    private Activity mContext;

    /**
     * Empty-state container. Its tv_empty text is set once in initView and its visibility is
     * switched on each successful reply.
     */
    private View my_order_no_record;
    private TextView tv_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_bank_list);
        setTitleBarTitle("银行卡");
        setIvRightVisiable(View.VISIBLE);
        setIvRightRes(R.mipmap.bank_add);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The list is built here, after onCreate has set the layout and before onResume sends the
        // first load, so the adapter exists when the reply arrives.
        initView();
    }

    /**
     * Starts the list with no extras and expects no result.
     */
    public static void start(Activity ctx){
        Intent intent = new Intent(ctx, BankListActivity.class);
        ctx.startActivity(intent);
    }

    private void initView() {

        my_order_no_record = findViewById(R.id.my_order_no_record);
        tv_empty = my_order_no_record.findViewById(R.id.tv_empty);
        tv_empty.setText("暂无银行卡");
        mRecyclerView = findViewById(R.id.rv_banklist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new BankListAdapter(this, mRecyclerView);
        // Row taps arrive through the adapter's listener, carrying the chosen card.
        mAdapter.setOnSelectListener(new BankListAdapter.OnSelectListener() {
            @Override
            public void onSelected(BankInfo.ListBean bankCard) {
                Intent intent = new Intent(BankListActivity.this, BankInfoActivity.class);
                intent.putExtra("bankInfo",bankCard);
                startActivity(intent);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }
    private void loadData() {
        String token = SharedPreferencesUtil.getInstance(mContext).getString("token", "");
        String device_id = SharedPreferencesUtil.getInstance(mContext).getString("device_id", "");
        // With no stored token no request goes out, so the list and empty view keep whatever they
        // last showed.
        if (!token.equals("")) {
            RequestParams params = new RequestParams();
            params.put("Device-Id", device_id);
            params.put("ticket", token);
            AsyncHttpUtils.post(mContext, Urls.URL_LIST_BANK, params,bankListResponseHandler , "tag");
        }
    }
    /**
     * One handler instance serves every load, so replies from repeated onResume calls all land in
     * these same callbacks.
     */
    AsyncHttpResponseHandler bankListResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            Log.d(TAG, "onSuccess:statusCode " + statusCode);
            String response = responseBody != null ? new String(responseBody) : "";
            // A status other than 200, or an empty body, is logged as a failure and leaves the
            // views unchanged.
            if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("errorCode");
                    String msg = jsonObject.getString("errorMsg");
                    Log.d(TAG, "onSuccess,code: " + code + ",msg:" + msg);
                    if (code == 0){
                        String result = jsonObject.getString("result");
                        Log.d(TAG,"result"+result);
                        // result is itself a JSON string, parsed a second time by
                        // BankInfo.objectFromData.
                        BankInfo bankInfo = BankInfo.objectFromData(result);
                        // An empty list shows the empty-state view and empties the adapter, whose
                        // refresh keeps old rows for an empty list.
                        if (bankInfo.getList().size()==0){
                            my_order_no_record.setVisibility(View.VISIBLE);
                            mAdapter.getData().clear();
                            mAdapter.notifyDataSetChanged();
                        }else {
                            my_order_no_record.setVisibility(View.GONE);
                            mAdapter.refresh(bankInfo.getList());
                        }
                    }else {
                        // A nonzero errorCode shows errorMsg with a "msg:" prefix and leaves the
                        // list as it was.
                        ToastUtils.s(mContext,"msg:"+msg);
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
            Log.d(TAG, "onFailure:statusCode " + statusCode);
            if (responseBody != null && responseBody.length > 0) {
                String response = new String(responseBody);
                Log.d(TAG, "onFailure: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Failure bodies are read with the keys code and msg, unlike errorCode and
                    // errorMsg on success. Either way the values are only logged and the user sees
                    // nothing.
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    Log.d(TAG, "onFailure,code: " + code + ",msg:" + msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    @Override
    public void onRightClick() {
        // This screen stays in the back stack, so returning from adding a card runs onResume and
        // reloads the list.
        AddBankActivity.start(BankListActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate picks up cards added or unbound on the screens
        // opened from this one.
        loadData();
    }
}
