/*
 * Shows the user's withdrawable balance and saved bank cards, and posts a withdrawal of a typed
 * amount to a chosen card. Each onResume sends two requests carrying the stored token and device
 * id: one handler writes the balance into cashAmount, the other loads the card list into the
 * adapter and preselects its first card. The chosen card lives in bankInfo, which the list
 * handler, the card dialog's select listener and cashOut all share. cashOut reads bankInfo and the
 * typed amount only after the user confirms, posts them, and on success swaps the submit panel for
 * the review panel showing card and amount.
 */
package com.alsania.peisong.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.tools.ToastUtils;
import com.alsania.peisong.Model.BankInfo;
import com.alsania.peisong.R;
import com.alsania.peisong.http.AsyncHttpUtils;
import com.alsania.peisong.ui.adapter.CashOutBankAdapter;
import com.alsania.peisong.ui.view.ClearEditText;
import com.alsania.peisong.utils.AlertDialogUtils;
import com.alsania.peisong.utils.KeyboradUtil;
import com.alsania.peisong.utils.SharedPreferencesUtil;
import com.alsania.peisong.utils.Urls;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class CashOutActivity extends BaseActivity {
    private String TAG = "CashOutActivity";
    private Activity mContext;
    /**
     * Visible until a withdrawal succeeds; the success branch of cashOut then hides it and shows
     * withdrawShenhe in its place.
     */
    private LinearLayout withdrawSubmit;
    /**
     * The list handler shows exactly one of these two: the no-card layout when the server returns
     * no cards, the chooser when it returns at least one.
     */
    private RelativeLayout layoutNoBankcard,layoutChooseBankcard;
    private TextView tvBankName;
    private ClearEditText etMoney;
    /**
     * Holds the card dialog most recently built by showBankList; the adapter's select listener
     * dismisses it, so picking a card closes the dialog.
     */
    private AlertDialog alertDialog;
    private TextView cashAmount;
    private CashOutBankAdapter adapter;
    /**
     * The card the withdrawal goes to; it stays null until the list arrives with a card or the
     * user picks one, and cashOut posts nothing while it is null.
     */
    private BankInfo.ListBean bankInfo;
    private LinearLayout withdrawShenhe;
    private TextView bankNo;
    private TextView cashOutMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the anonymous handlers and listeners below can pass the activity as context to
        // preferences, toasts and requests.
        this.mContext = this;
        setContentView(R.layout.activity_cash_out_layout);
        setTitleBarTitle("提现");
        setTvRightVisiable(View.VISIBLE);
        setTvRightText("提现明细");
        initView();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // initView runs here a second time, after onCreate, looking the views up again and
        // building a new adapter with its listener; both runs finish before onResume, so the list
        // handler and the dialog use the adapter from this run.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on first display and again on return from AddBankActivity or
        // MoneyListActivity, so a newly added card and the new balance show up; the list reload
        // also resets bankInfo to the first card.
        getAvailCash();
        getBankList();
    }

    private void getAvailCash(){
        String token = SharedPreferencesUtil.getInstance(mContext).getString("token", "");
        String deviceId = SharedPreferencesUtil.getInstance(mContext).getString("device_id", "");
        // With no stored token no request is sent and the balance keeps whatever text the layout
        // gives it.
        if (!token.equals("")) {
            Log.e(TAG, "token present");
            RequestParams params = new RequestParams();
            params.put("Device-Id", deviceId);
            params.put("ticket", token);
            AsyncHttpUtils.post(mContext, Urls.URL_CASH, params, responseHandler, "tag");
        }
    }

    private void getBankList(){
        String token = SharedPreferencesUtil.getInstance(mContext).getString("token", "");
        String deviceId = SharedPreferencesUtil.getInstance(mContext).getString("device_id", "");
        if (!token.equals("")) {
            Log.e(TAG, "token present");
            RequestParams params = new RequestParams();
            params.put("Device-Id", deviceId);
            params.put("ticket", token);
            // Answered by bankListResponseHandler, which fills the adapter that showBankList later
            // puts in the dialog.
            AsyncHttpUtils.post(mContext, Urls.URL_LIST_BANK, params, bankListResponseHandler, "tag");
        }
    }

    private void initView() {
        withdrawSubmit = findViewById(R.id.withdraw_submit);
        layoutNoBankcard = findViewById(R.id.layout_no_bankcard);
        layoutChooseBankcard = findViewById(R.id.layout_choose_bankcard);
        this.tvBankName = findViewById(R.id.tv_bank_name);
        this.etMoney = findViewById(R.id.et_money);
        this.cashAmount = findViewById(R.id.cash_amount);
        adapter = new CashOutBankAdapter(mContext);
        adapter.setOnSelectListener(new CashOutBankAdapter.OnSelectListener() {
            @Override
            public void onSelected(BankInfo.ListBean listBean) {
                bankInfo = listBean;
                // Label is the bank name plus the last four digits of the card number: a name
                // "Bank" with number "6222000011112222" gives "Bank(2222)".
                tvBankName.setText(listBean.getBank_name()+"("+
                        listBean.getBank_number().
                                substring(listBean.getBank_number().length() - 4,
                                        listBean.getBank_number().length())
                        + ")");
                // Null before the first dialog is shown; afterwards a selection closes the dialog
                // it came from.
                if (alertDialog!= null){
                    alertDialog.dismiss();
                }
            }
        });
        this.withdrawShenhe = findViewById(R.id.withdraw_shenhe);
        this.bankNo = findViewById(R.id.bank_no);
        this.cashOutMoney = findViewById(R.id.cash_out_money);

    }

    /**
     * 启动当前类
     * @param activity
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, CashOutActivity.class);
        activity.startActivity(intent);
    }

    public void addBankCard(View view){
        AddBankActivity.start(CashOutActivity.this);
    }

    /**
     * Hides the soft keyboard first so it does not cover the bottom of the full-width card dialog.
     */
    public void selectBankCard(View view){
        KeyboradUtil.hide_keyboard_from(CashOutActivity.this,view);
        showBankList();
    }

    /**
     * 弹出到账银行卡选择框
     */
    private void showBankList() {

        // A new dialog is built on every call; it is shown before its window is resized and its
        // content replaced, so the custom layout below replaces the standard alert frame and fills
        // the screen width.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.horizontalMargin = 0;
        window.setAttributes(lp);
        // Forces the decor view to the full screen width in pixels, on top of MATCH_PARENT, so no
        // side margin is left.
        window.getDecorView().setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
        View dialogView = View.inflate(this, R.layout.view_select_bank_alert_dialog, null);
        ImageView iv_back = dialogView.findViewById(R.id.iv_back);
        TextView tv_message = dialogView.findViewById(R.id.tv_message);
        tv_message.setText("选择到账银行卡");
        TextView note = dialogView.findViewById(R.id.note);
        note.setText("请留意各银行到账时间");
        RecyclerView recyclerView = dialogView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Uses the activity's shared adapter, so the cards already loaded by
        // bankListResponseHandler appear without a new request, and selections reach the listener
        // set in initView.
        recyclerView.setAdapter(adapter);

        // Adding a card closes the dialog; the new card appears after onResume reloads the list on
        // return.
        dialogView.findViewById(R.id.add_new_bank).setOnClickListener(v -> {
            AddBankActivity.start(CashOutActivity.this);
            alertDialog.dismiss();
        });

        iv_back.setOnClickListener(v -> {
            alertDialog.dismiss();
        });
        alertDialog.getWindow().setContentView(dialogView);
    }

    public void allCashOut(View view){
        // Compares the balance text exactly: "0.00" or "0" count as empty and only toast, while
        // any other text, such as "35.20", is copied into the amount field.
        if (cashAmount.getText().toString().equals("0.00") || cashAmount.getText().toString().equals("0")){
            ToastUtils.s(mContext,"提现金额不足");
        } else {
            etMoney.setText(cashAmount.getText().toString());
        }
    }

    public void cashOut(View view){
        AlertDialogUtils dialogUtils = AlertDialogUtils.getInstance();
        dialogUtils.showConfirmDialog(mContext, "确认信息", "确认提取此金额？");
        dialogUtils.setOnButtonClickListener(new AlertDialogUtils.OnButtonClickListener() {
            @Override
            public void onPositiveButtonClick(final AlertDialog dialog, String input) {
                // Checks run in order: a chosen card, then a stored token and a non-empty amount,
                // then an amount above zero, each with its own toast on failure.
                if (bankInfo != null){
                    String money = etMoney.getText().toString();
                    String token = SharedPreferencesUtil.getInstance(mContext).getString("token", "");
                    String deviceId = SharedPreferencesUtil.getInstance(mContext).getString("device_id", "");
                    if (!token.equals("") && !TextUtils.isEmpty(money)) {
                        // Text that is no number, such as ".", leaves parsed at zero, so it falls
                        // into the not-above-zero toast below instead of throwing.
                        float parsed = 0;
                        try {
                            parsed = Float.parseFloat(money);
                        } catch (NumberFormatException e) {
                            // A lone "." or another text that is no number counts as zero.
                        }
                        // Copied into a final local so the response callback below can show the
                        // parsed value.
                        final float cashMoney = parsed;
                        if (cashMoney > 0){
                            RequestParams params = new RequestParams();
                            params.put("Device-Id", deviceId);
                            params.put("ticket", token);
                            // The typed text is sent as entered, not the parsed float: "012.50"
                            // goes to the server as "012.50".
                            params.put("money", money);
                            params.put("bank_id", bankInfo.getId());
                            AsyncHttpUtils.post(mContext, Urls.URL_OUT_CASH, params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    // The confirmation dialog stays open while the request runs
                                    // and is closed once any response arrives, in this branch and
                                    // in onFailure.
                                    dialog.dismiss();
                                    Log.d(TAG, "onSuccess:statusCode " + statusCode);
                                    String str = responseBody == null ? "" : new String(responseBody);
                                    // Counts as done only with status 200, a non-empty body and
                                    // errorCode 0 in the JSON; any other errorCode is shown as a
                                    // toast with the server's errorMsg.
                                    if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
                                        try {
                                            JSONObject object = new JSONObject(str);
                                            int code = object.getInt("errorCode");
                                            String msg = object.getString("errorMsg");
                                            Log.d(TAG, "onSuccess,code: " + code + ",msg:" + msg);
                                            if (code == 0) {
                                                withdrawSubmit.setVisibility(View.GONE);
                                                withdrawShenhe.setVisibility(View.VISIBLE);
                                                String result = object.getString("result");
                                                Log.d(TAG, "result" + result);

                                                // Same bank-name-plus-last-four-digits label as the
                                                // chooser, built from the card that was posted.
                                                bankNo.setText(bankInfo.getBank_name()+"("+
                                                        bankInfo.getBank_number().
                                                                substring(bankInfo.getBank_number().length() - 4,
                                                                        bankInfo.getBank_number().length())
                                                        + ")");
                                                // Shows the parsed float, not the typed text:
                                                // "12.50" is shown as "12.5".
                                                cashOutMoney.setText(""+cashMoney);

                                            } else {
                                                ToastUtils.s(mContext, "msg:" + msg);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Log.d(TAG, "onFailure: " + str);

                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    dialog.dismiss();
                                    Log.d(TAG, "onFailure:statusCode " + statusCode);
                                    String str = responseBody != null ? new String(responseBody) : "";
                                    if (responseBody != null && responseBody.length > 0) {
                                        Log.d(TAG, "onFailure: " + str);
                                        try {
                                            JSONObject object = new JSONObject(str);
                                            // Failure bodies are read with the keys code and msg,
                                            // unlike errorCode and errorMsg on success; they are
                                            // only logged and the user sees no toast.
                                            int code = object.getInt("code");
                                            String msg = object.getString("msg");
                                            Log.d(TAG, "onFailure,code: " + code + ",msg:" + msg);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, "tag");

                        } else {
                            ToastUtils.s(mContext, "提现金额不能小于0");
                        }
                    } else {
                        ToastUtils.s(mContext, "请输入提现金额");
                    }
                } else {
                    ToastUtils.s(mContext, "请添加并选择到账银行卡");
                }
            }

            @Override
            public void onNegativeButtonClick(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
    }



    /**
     * Created as a field when the activity object is built, before onCreate; the views it writes
     * are read only when a response arrives, after onResume has sent the request.
     */
    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.d(TAG, "onSuccess:statusCode " + statusCode);
            String str = responseBody == null ? "" : new String(responseBody);
            // Same acceptance rule as the withdrawal handler: status 200, a non-empty body and
            // errorCode 0.
            if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
                try {
                    JSONObject object = new JSONObject(str);
                    int code = object.getInt("errorCode");
                    String msg = object.getString("errorMsg");
                    Log.d(TAG, "onSuccess,code: " + code + ",msg:" + msg);
                    if (code == 0) {
                        String result = object.getString("result");
                        // The result field holds a JSON text, parsed a second time to reach money.
                        JSONObject jsonObject = new JSONObject(result);
                        Log.d(TAG, "result" + result);
                        // The balance is shown as the server's string, which is what allCashOut
                        // compares against "0.00" and "0" and copies into the amount field.
                        cashAmount.setText(jsonObject.getString("money"));
                    } else {
                        ToastUtils.s(mContext, "msg:" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "onFailure: " + str);

            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.d(TAG, "onFailure:statusCode " + statusCode);
            String str = responseBody != null ? new String(responseBody) : "";
            if (responseBody != null && responseBody.length > 0) {
                Log.d(TAG, "onFailure: " + str);
                try {
                    JSONObject object = new JSONObject(str);
                    int code = object.getInt("code");
                    String msg = object.getString("msg");
                    Log.d(TAG, "onFailure,code: " + code + ",msg:" + msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Answers getBankList; on success it decides which bank layout shows, resets the chosen card
     * and refills the adapter used by the card dialog.
     */
    AsyncHttpResponseHandler bankListResponseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.d(TAG, "onSuccess:statusCode " + statusCode);
            String str = responseBody == null ? "" : new String(responseBody);
            if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
                try {
                    JSONObject object = new JSONObject(str);
                    int code = object.getInt("errorCode");
                    String msg = object.getString("errorMsg");
                    Log.d(TAG, "onSuccess,code: " + code + ",msg:" + msg);
                    if (code == 0) {
                        String result = object.getString("result");
                        Log.d(TAG, "result" + result);
                        // An exception from this JSON parse is caught below, leaving both layouts
                        // and bankInfo as they were.
                        BankInfo bankList = BankInfo.objectFromData(result);
                        if (bankList.getList() != null && bankList.getList().size() > 0){
                            layoutNoBankcard.setVisibility(View.GONE);
                            layoutChooseBankcard.setVisibility(View.VISIBLE);
                            // The first card is chosen by default on every load, replacing any
                            // card the user picked before leaving the screen.
                            bankInfo = bankList.getList().get(0);
                            tvBankName.setText(bankInfo.getBank_name()+"("+
                                    bankInfo.getBank_number().
                                            substring(bankInfo.getBank_number().length() - 4,
                                                    bankInfo.getBank_number().length())
                                        + ")");
                            // Gives the adapter the full list, so the next showBankList displays
                            // every card, including the preselected first one.
                            adapter.refresh(bankList.getList());
                        } else {
                            // A missing or empty list hides the chooser; bankInfo keeps any
                            // earlier value.
                            layoutNoBankcard.setVisibility(View.VISIBLE);
                            layoutChooseBankcard.setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtils.s(mContext, "msg:" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "onFailure: " + str);
            }
        }

        // Only logs the status and the body's code and msg; the balance and bank views are left
        // unchanged.
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.d(TAG, "onFailure:statusCode " + statusCode);
            String str = responseBody != null ? new String(responseBody) : "";
            if (responseBody != null && responseBody.length > 0) {
                Log.d(TAG, "onFailure: " + str);
                try {
                    JSONObject object = new JSONObject(str);
                    int code = object.getInt("code");
                    String msg = object.getString("msg");
                    Log.d(TAG, "onFailure,code: " + code + ",msg:" + msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onRightClick(){
        super.onRightClick();
        // The title bar's right-hand text opens MoneyListActivity, the withdrawal history; on
        // return onResume reloads balance and cards.
        startActivity(new Intent(mContext,MoneyListActivity.class));
    }

    /**
     * Takes a View so it can serve as a layout click target, then closes the screen through the
     * standard finish().
     */
    public void finish(View view){
        finish();
    }
}
