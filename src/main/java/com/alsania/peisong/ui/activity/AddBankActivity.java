/*
 * Collects bank-card details, checks them locally and posts them with the stored token and device
 * id. save checks the five fields in a fixed order and stops at the first problem with a toast. If
 * a token is stored, it posts the form tagged "tag", and addBankResponseHandler decides from the
 * JSON reply whether to close the screen. When no token is stored, nothing is sent and nothing is
 * shown.
 */
package com.alsania.peisong.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.tools.ToastUtils;
import com.alsania.peisong.R;
import com.alsania.peisong.http.AsyncHttpUtils;
import com.alsania.peisong.ui.view.ClearEditText;
import com.alsania.peisong.utils.KeyboradUtil;
import com.alsania.peisong.utils.SharedPreferencesUtil;
import com.alsania.peisong.utils.Urls;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBankActivity extends BaseActivity {

    private Activity mContext;
    private String TAG = "AddBankActivity";
    private ClearEditText et_name;
    private ClearEditText et_bank_name;
    private ClearEditText et_sub_bank;
    private ClearEditText et_bank_no;
    private ClearEditText et_mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_add_bank_layout);
        setTitleBarTitle("添加银行卡");

        // The fields are looked up once here, and save reads them on each call.
        et_name = findViewById(R.id.et_name);
        et_bank_name = findViewById(R.id.et_bank_name);
        et_sub_bank = findViewById(R.id.et_sub_bank);
        et_bank_no = findViewById(R.id.et_bank_no);
        et_mobile = findViewById(R.id.et_mobile);
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    /**
     * A plain launch with no extras and no result expected.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AddBankActivity.class);
        activity.startActivity(intent);
    }

    public void save(View view) {
        // The keyboard is hidden before any check, whatever the outcome.
        KeyboradUtil.hide_keyboard_from(this, view);
        if (TextUtils.isEmpty(et_name.getText().toString())) {
            ToastUtils.s(AddBankActivity.this, "请输入银行开户名");
            return;
        }
        if (TextUtils.isEmpty(et_bank_name.getText().toString())) {
            ToastUtils.s(AddBankActivity.this, "请选择开户银行");
            return;
        }
        if (TextUtils.isEmpty(et_sub_bank.getText().toString())) {
            ToastUtils.s(AddBankActivity.this, "请输入开户支行");
            return;
        }
        if (TextUtils.isEmpty(et_bank_no.getText().toString())) {
            ToastUtils.s(AddBankActivity.this, "请输入银行卡号");
            return;
        }
        // Only the length is checked, not the characters. For example, a 15-character entry is
        // rejected and 16 or more passes.
        if (et_bank_no.getText().toString().length() < 16) {
            ToastUtils.s(AddBankActivity.this, "请输入正确的银行卡号");
            return;
        }
        if (TextUtils.isEmpty(et_mobile.getText().toString())) {
            ToastUtils.s(AddBankActivity.this, "请输入预留手机号码");
            return;
        }
        // The phone field has the same length-only rule: at least 11 characters.
        if (et_mobile.getText().toString().length() < 11) {
            ToastUtils.s(AddBankActivity.this, "请输入正确的手机号码");
            return;
        }


        // An empty token skips the request with no message. device_id may still be "".
        String token = SharedPreferencesUtil.getInstance(mContext).getString("token", "");
        String device_id = SharedPreferencesUtil.getInstance(mContext).getString("device_id", "");
        if (!token.equals("")) {
            String url = Urls.URL_ADD_BANK;
            RequestParams params = new RequestParams();
            // The device id and ticket go in as form fields, not headers, unlike the signed upload
            // through AsyncHttpUtils.putLocalHeaders.
            params.put("Device-Id", device_id);
            params.put("ticket", token);

            params.put("bank_number", et_bank_no.getText().toString());
            params.put("bank_truename", et_name.getText().toString());
            params.put("bank_name", et_bank_name.getText().toString());
            params.put("bank_class_name", et_sub_bank.getText().toString());
            params.put("bank_mobile", et_mobile.getText().toString());
            params.put("bank_type", "0");
            // The tag is non-null, so this request can be cancelled with
            // cancelRequestByTag("tag").
            AsyncHttpUtils.post(mContext, url, params, addBankResponseHandler, "tag");
        }
    }

    /**
     * Created once with the activity and reused for every save. Its callbacks toast through
     * mContext and call finish on this activity.
     */
    AsyncHttpResponseHandler addBankResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.d(TAG, "onSuccess:statusCode " + statusCode);
            String result = responseBody == null ? "" : new String(responseBody);
            // Needs HTTP 200 and a non-empty body. Anything else is only logged.
            if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // This reply uses the keys errorCode and errorMsg. If either is missing, the
                    // JSONException below ends handling with no toast.
                    int code = jsonObject.getInt("errorCode");
                    String msg = jsonObject.getString("errorMsg");
                    Log.d(TAG, "onSuccess,code: " + code + ",msg:" + msg);
                    // result is read only when errorCode is 0, and then it is only logged.
                    if (code == 0) {
                        String data = jsonObject.getString("result");
                        Log.d(TAG, "result" + data);
                    }
                    // Success is decided by errorMsg being "success", not by errorCode. For
                    // example, code 0 with any other message shows that message and the screen
                    // stays open.
                    if (msg.equals("success")) {
                        ToastUtils.s(mContext, "添加成功");
                        finish();
                    } else {
                        ToastUtils.s(mContext, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "onFailure: " + result);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.d(TAG, "onFailure:statusCode " + statusCode);
            // Failure bodies are parsed with the keys code and msg, unlike onSuccess, and are only
            // logged. The user sees no toast.
            if (responseBody != null && responseBody.length > 0) {
                String result = new String(responseBody);
                Log.d(TAG, "onFailure: " + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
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
