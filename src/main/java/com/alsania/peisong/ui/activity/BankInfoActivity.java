/*
 * Shows one bank card passed in from the list screen and lets the user unbind it. onCreate
 * inflates the layout, then initView fills the title, name and number views from the card extra
 * and wires the unbind row to a confirmation dialog. On confirm it posts the stored token, device
 * id and card id to the delete endpoint. A reply whose errorMsg is "success" closes the screen,
 * and BankListActivity's onResume then reloads its list. The card stays in the bankInfo field,
 * which is read both when filling the views and when building the request.
 */
package com.alsania.peisong.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.tools.ToastUtils;
import com.alsania.peisong.Model.BankInfo;
import com.alsania.peisong.R;
import com.alsania.peisong.http.AsyncHttpUtils;
import com.alsania.peisong.utils.AlertDialogUtils;
import com.alsania.peisong.utils.SharedPreferencesUtil;
import com.alsania.peisong.utils.Urls;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class BankInfoActivity extends BaseActivity{

    String TAG = "BankInfoActivity";
    /**
     * Set once in initView. It is null when no extra was passed, which puts error text in the
     * views and blocks the unbind request.
     */
    BankInfo.ListBean bankInfo;
    /**
     * Held so the anonymous listeners and HTTP callbacks can reach the activity as a Context.
     */
    Activity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_bank_info_layout);
        initView();
    }

    private void initView() {

        // The title view sits inside the included title bar layout, so it is found through the
        // include's root view.
        TextView tv_title = findViewById(R.id.include).findViewById(R.id.tv_title);
        TextView bank_name = findViewById(R.id.bank_name);
        TextView bank_no = findViewById(R.id.bank_no);
        RelativeLayout layout_under = findViewById(R.id.layout_unbangs);

        // The card comes from the "bankInfo" extra as a Serializable. BankListActivity puts it
        // under the same key, so the two keys must stay in step; start() puts none.
        bankInfo = (BankInfo.ListBean) getIntent().getSerializableExtra("bankInfo");
        if(bankInfo!=null) {
            tv_title.setText(bankInfo.getBank_name());
            // Name and class name are joined with no separator, so "X" and "Y" show as "XY".
            bank_name.setText(bankInfo.getBank_name()+bankInfo.getBank_class_name());
            bank_no.setText(bankInfo.getBank_number());
        }else {
            tv_title.setText("银行卡数据错误");
            bank_name.setText("银行卡数据错误");
            bank_no.setText("银行卡数据错误");
        }

        // Each tap on the unbind row opens a new confirmation, and nothing is sent until the
        // positive button is pressed.
        layout_under.setOnClickListener(v -> {
            AlertDialogUtils instance = AlertDialogUtils.getInstance();
            instance.showConfirmDialog(mContext, "确认信息", "确认解绑此银行卡？");
            instance.setOnButtonClickListener(new AlertDialogUtils.OnButtonClickListener() {
                @Override
                public void onPositiveButtonClick(final AlertDialog dialog, String input) {
                    String token = SharedPreferencesUtil.getInstance(mContext).getString("token", "");
                    String device_id = SharedPreferencesUtil.getInstance(mContext).getString("device_id", "");
                    // With no stored token or no card the positive button does nothing. No
                    // request is sent and the dialog stays open.
                    if (!token.equals("") && bankInfo != null) {
                        RequestParams params = new RequestParams();
                        // Device-Id and ticket are the same session pair that BankListActivity
                        // sends when it loads the list.
                        params.put("Device-Id", device_id);
                        params.put("ticket", token);
                        params.put("id",bankInfo.getId());

                        AsyncHttpUtils.post(mContext, Urls.URL_DEL_BANK, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // An empty body is only logged, and both the dialog and the screen
                                // stay open.
                                if (responseBody != null && responseBody.length > 0) {
                                    String response = new String(responseBody);
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        int code = jsonObject.getInt("errorCode");
                                        String msg = jsonObject.getString("errorMsg");
                                        Log.d(TAG, "onSuccess,code: " + code + ",msg:" + msg);
                                        // errorCode 0 only dismisses the dialog. Closing the
                                        // screen depends on errorMsg below, so code 0 with any
                                        // other message leaves the screen open and toasts that
                                        // message.
                                        if (code == 0) {
                                            String result = jsonObject.getString("result");
                                            Log.d(TAG, "result" + result);
                                            dialog.dismiss();
                                        }
                                        // Closing needs errorMsg to be exactly "success".
                                        // Finishing returns to the list, whose onResume reloads it
                                        // without this card.
                                        if(msg.equals("success")){
                                            ToastUtils.s(mContext,"解绑成功");
                                            finish();
                                        }else{
                                            ToastUtils.s(mContext,msg);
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
                                // The raw body is shown as the toast, not a parsed message, and an
                                // empty body shows nothing.
                                if (responseBody != null && responseBody.length > 0) {
                                    String response = new String(responseBody);
                                    Log.d(TAG, "onFailure: " + response);
                                    ToastUtils.s(mContext,response);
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
        });

    }

    /**
     * Opens this screen with no card extra, so it shows the error text and unbinding does nothing.
     * Request code 1 comes back to the caller when the screen finishes.
     */
    public static void start(BaseActivity activity) {
        Intent intent = new Intent(activity, BankInfoActivity.class);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Public and taking a View so a layout can name it as an onClick handler. It just closes the
     * screen.
     */
    public void clickBack(View v){
        finish();
    }
}
