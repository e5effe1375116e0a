/*
 * Shows the courier's wallet: the current balance, a list of money records and a cash-out entry
 * that needs a bound bank card. Each time the screen resumes it sends three separate POST
 * requests, each carrying the stored login token and device id. Each request has its own response
 * handler, and each handler reads the same envelope of errorCode, errorMsg and result.
 * onPostCreate binds the views before onResume sends the requests, so the handlers can write to
 * them. The bank-card list kept by one handler is later read by the click handler to decide
 * whether cash-out may open.
 */
package com.alsania.peisong.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.tools.ToastUtils;
import com.alsania.peisong.Model.BankInfo;
import com.alsania.peisong.Model.MoneyList;
import com.alsania.peisong.R;
import com.alsania.peisong.http.AsyncHttpUtils;
import com.alsania.peisong.ui.adapter.MyWalletAdapter;
import com.alsania.peisong.utils.AlertDialogUtils;
import com.alsania.peisong.utils.SharedPreferencesUtil;
import com.alsania.peisong.utils.Utils;
import com.alsania.peisong.utils.Urls;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends BaseActivity1 implements View.OnClickListener {

    private String TAG = "MyWalletActivity";
    /**
     * Set to this activity in onCreate; the requests, dialogs, toasts and screen launches all use
     * it as their Context.
     */
    private Activity mContext;
    private RecyclerView mRecyclerView;
    /**
     * Bank cards from the last bank-list response that parsed. It stays null until such a response
     * arrives, and onClick treats null the same as an empty list.
     */
    private List<BankInfo.ListBean> list;
    private TextView tv_money;
    private MyWalletAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private ImageView iv_back, iv_mybank;
    private LinearLayout ll_cashout;
    /**
     * Placeholder shown in place of the records list when the server returns an empty array; the
     * money-list handler switches it between VISIBLE and GONE.
     */
    private View my_order_no_record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_mywallet);
        Utils.makeStatusBarTransparent(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Views are looked up here, after setContentView in onCreate has inflated the layout and
        // before onResume sends the first requests.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance, records and cards are fetched on every resume, so they reload when the user
        // comes back from the bank-list, add-bank or cash-out screens. The three requests run
        // asynchronously, and their responses may arrive in any order.
        getMoney();
        getMoneyList();
        getBankList();
    }

    /**
     * Sends no request when no token is stored. In that case list keeps its earlier value, which
     * is null on first entry, so cash-out shows the add-card prompt.
     */
    private void getBankList() {
        String token = SharedPreferencesUtil.getInstance(mContext).getString("token", "");
        String devid = SharedPreferencesUtil.getInstance(mContext).getString("device_id", "");
        if (!token.equals("")) {
            Log.e(TAG, "token: present");
            RequestParams params = new RequestParams();
            params.put("Device-Id", devid);
            params.put("ticket", token);
            // The trailing "tag" string is passed through to AsyncHttpUtils together with the
            // shared bank-list handler.
            AsyncHttpUtils.post(mContext, Urls.URL_LIST_BANK, params, bankListResponseHandler, "tag");
        }
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        iv_mybank = findViewById(R.id.iv_mybank);
        iv_mybank.setOnClickListener(this);
        ll_cashout = findViewById(R.id.ll_cashout);
        ll_cashout.setOnClickListener(this);
        tv_money = findViewById(R.id.tv_money);
        mRecyclerView = findViewById(R.id.rv_qianbao);
        my_order_no_record = findViewById(R.id.my_order_no_record);
        // With a view cache size of 0, RecyclerView keeps no detached rows in its cache, so rows
        // scrolled back into view are rebound through the adapter.
        mRecyclerView.setItemViewCacheSize(0);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts empty; rows come only from refresh calls made by the money-list
        // handler.
        mAdapter = new MyWalletAdapter(mContext, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Requests the balance from URL_CASH. responseHandler writes the result into tv_money, and
     * nothing is sent when the token is empty.
     */
    private void getMoney() {
        String token = SharedPreferencesUtil.getInstance(mContext).getString("token", "");
        String devid = SharedPreferencesUtil.getInstance(mContext).getString("device_id", "");
        if (!token.equals("")) {
            Log.e(TAG, "token: present");
            RequestParams params = new RequestParams();
            params.put("Device-Id", devid);
            params.put("ticket", token);
            AsyncHttpUtils.post(mContext, Urls.URL_CASH, params, responseHandler, "tag");
        }
    }

    /**
     * Requests the money records. Their display is handled by moneyListResponseHandler, which
     * either shows the placeholder or refreshes the adapter.
     */
    private void getMoneyList() {
        String token = SharedPreferencesUtil.getInstance(mContext).getString("token", "");
        String devid = SharedPreferencesUtil.getInstance(mContext).getString("device_id", "");
        if (!token.equals("")) {
            Log.e(TAG, "token: present");
            RequestParams params = new RequestParams();
            params.put("Device-Id", devid);
            params.put("ticket", token);
            AsyncHttpUtils.post(mContext, Urls.URL_MONEY_LIST, params, moneyListResponseHandler, "tag");
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view. Only the three views registered in initView
        // send clicks here.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_mybank:
                BankListActivity.start(mContext);
                break;
            case R.id.ll_cashout:
                // Cash-out needs at least one bound bank card
                if (list != null && list.size() > 0) {
                    CashOutActivity.start(mContext);
                } else {
                    // The dialog appears when the bank-list response has not arrived yet, failed,
                    // or returned no cards. For example, on a fast tap right after resume, list
                    // may still be null.
                    AlertDialogUtils alertDialogUtils = AlertDialogUtils.getInstance();
                    alertDialogUtils.showConfirmDialog(mContext, "提示",
                            "您还未添加银行卡，不能提现", "马上添加");
                    // The positive button opens AddBankActivity and then dismisses the dialog; the
                    // negative button only dismisses it.
                    alertDialogUtils.setOnButtonClickListener(new AlertDialogUtils.OnButtonClickListener() {
                        @Override
                        public void onPositiveButtonClick(AlertDialog dialog, String input) {
                            AddBankActivity.start(mContext);
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegativeButtonClick(AlertDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Keeps the bound bank cards. A 200 response with a body is parsed as the envelope; errorCode
     * 0 replaces list with the cards parsed from result, and any other code shows errorMsg in a
     * toast.
     */
    AsyncHttpResponseHandler bankListResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.d(TAG, "onSuccess:statusCode " + statusCode);
            // The body is decoded with the platform default charset. A null body becomes an empty
            // string, so the log line after it never prints null.
            String response = responseBody == null ? "" : new String(responseBody);
            if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("errorCode");
                    String msg = jsonObject.getString("errorMsg");
                    Log.d(TAG, "onSuccess,code: " + code + ",msg:" + msg);
                    if (code == 0) {
                        String result = jsonObject.getString("result");
                        Log.d(TAG, "result" + result);
                        // result is passed on as a raw JSON string, and BankInfo builds the card
                        // list from it.
                        BankInfo bankInfo = BankInfo.objectFromData(result);
                        list = bankInfo.getList();
                    } else {
                        ToastUtils.s(mContext, "msg:" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "onFailure: " + response);
            }
        }

        // Failure bodies are read with the keys code and msg, not errorCode and errorMsg. They are
        // only logged, so a failed request changes neither list nor the screen.
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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
     * Fills the records list. result may be the literal "[]" or a JSON object that MoneyList
     * parses into rows for the adapter.
     */
    AsyncHttpResponseHandler moneyListResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.d(TAG, "onSuccess:statusCode " + statusCode);
            String response = responseBody == null ? "" : new String(responseBody);
            if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("errorCode");
                    String msg = jsonObject.getString("errorMsg");
                    Log.d(TAG, "onSuccess,code: " + code + ",msg:" + msg);
                    if (code == 0) {
                        String result = jsonObject.getString("result");
                        Log.d(TAG, "result" + result);
                        // An empty array means there are no records yet
                        if (result.equals("[]")) {
                            // On this branch the adapter is not refreshed, so any rows it already
                            // holds stay under the placeholder.
                            my_order_no_record.setVisibility(View.VISIBLE);
                        } else {
                            // result is parsed as a JSON object here first, so a value that is not
                            // an object throws JSONException before the placeholder or the adapter
                            // is touched.
                            new JSONObject(result);
                            my_order_no_record.setVisibility(View.GONE);
                            MoneyList moneyList = MoneyList.objectFromData(result);
                            // refresh hands the parsed rows to the adapter, which becomes the only
                            // source of what the list shows.
                            mAdapter.refresh(moneyList.getList());
                        }
                    } else {
                        // A non-zero errorCode only shows a toast; the placeholder and the rows
                        // stay as they were.
                        ToastUtils.s(mContext, "msg:" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "onFailure: " + response);
            }
        }

        // Logs the code and msg of a failed records request; the list on screen is left unchanged.
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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
     * Loads the balance. On errorCode 0, result must itself be a JSON object whose money field is
     * shown verbatim. For example, {"money":"12.50"} displays 12.50, and a numeric 12.5 displays
     * as 12.5 because getString converts it to text.
     */
    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.d(TAG, "onSuccess:statusCode " + statusCode);
            String response = responseBody == null ? "" : new String(responseBody);
            if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("errorCode");
                    String msg = jsonObject.getString("errorMsg");
                    Log.d(TAG, "onSuccess,code: " + code + ",msg:" + msg);
                    if (code == 0) {
                        String result = jsonObject.getString("result");
                        // If result is not an object or has no money field, JSONException skips
                        // the setText, and tv_money keeps its earlier text.
                        JSONObject resultObject = new JSONObject(result);
                        Log.d(TAG, "result" + result);
                        tv_money.setText(resultObject.getString("money"));
                    } else {
                        ToastUtils.s(mContext, "msg:" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "onFailure: " + response);
            }
        }

        // Like the other failure handlers, this one only logs code and msg, so the balance already
        // shown stays on screen.
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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
}
