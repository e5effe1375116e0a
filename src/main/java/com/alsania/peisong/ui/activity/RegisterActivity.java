/*
 * Lets a new user register with a phone number, password and real name, then posts the form to the
 * registration URL. Views are looked up in onPostCreate, after onCreate has set the layout, and
 * onClick relies on those fields. A watcher on the phone field enables the register button only at
 * 11 characters. A click validates the password and name and requires the agreement checkbox. The
 * shared responseHandler reads errorCode and errorMsg from the reply and closes the screen when
 * errorCode is 0.
 */
package com.alsania.peisong.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.tools.ToastUtils;
import com.alsania.peisong.R;
import com.alsania.peisong.http.AsyncHttpUtils;
import com.alsania.peisong.ui.view.ClearEditText;
import com.alsania.peisong.utils.AlertDialogUtils;
import com.alsania.peisong.utils.SharedPreferencesUtil;
import com.alsania.peisong.utils.Urls;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity1 implements View.OnClickListener {
    /**
     * Tag for the log lines written by register and by the response handler.
     */
    private static String TAG = "RegisterActivity";

    private ClearEditText ex_phone;
    private ClearEditText ex_password;
    private Button  btn_register;
    private ClearEditText ex_name;
    private CheckBox cb_agree;
    private TextView tv_agreement;
    /**
     * Set in onCreate and used as the context for toasts, dialogs and WebViewActivity.start,
     * including from the asynchronous response callbacks.
     */
    private Activity activity;
    private TextView tv_agreement2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);
        activity = this;
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initView();
    }

    private void initView(){
        ex_phone = findViewById(R.id.ex_phone);
        // btn_register is assigned a few lines below; the watcher reads it only when the phone
        // text changes after initView has returned.
        ex_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // register button is enabled only for an 11-digit phone number
                if (text.toString().length() == 11) {
                    btn_register.setEnabled(true);
                    btn_register.setBackgroundResource(R.drawable.login_btn);
                    btn_register.setTextColor(Color.parseColor("#ffffff"));
                }else{
                    btn_register.setEnabled(false);
                    btn_register.setBackgroundResource(R.drawable.login_btn_grey);
                    btn_register.setTextColor(Color.parseColor("#8B8B8B"));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        ex_password = findViewById(R.id.ex_password);
        ex_name = findViewById(R.id.ex_name);
        btn_register = findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);
        cb_agree = findViewById(R.id.cb_agree);
        tv_agreement = findViewById(R.id.tv_agreement);
        tv_agreement.setOnClickListener(this);
        tv_agreement2 = findViewById(R.id.tv_agreement2);
        tv_agreement2.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // The phone is not validated here, because the register button can only be clicked while
        // the field holds exactly 11 characters.
        String phone = ex_phone.getText().toString();

        switch (view.getId()) {
            case R.id.btn_register:
                String password = ex_password.getText().toString();
                String name = ex_name.getText().toString();
                // Checks run in order and the first failure shows a toast and returns: an empty
                // password, then an empty name, then a password shorter than 6. For example, "abc"
                // with a name filled in fails the length check.
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.s(activity, "请输入密码");
                    return;
                }
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.s(activity, "请输入真实姓名");
                    return;
                }
                if (password.length() < 6) {
                    ToastUtils.s(activity, "密码最少6位数");
                    return;
                }

                // Without agreement, the click shows the consent dialog and returns without
                // sending. Accepting ticks the checkbox, but the user must tap register again to
                // submit.
                if (!cb_agree.isChecked()) {
                    AlertDialogUtils alertDialogUtils = AlertDialogUtils.getInstance();
                    alertDialogUtils.showYinSiDialog(activity);
                    // The listener is attached to the shared dialog helper instance right after
                    // the dialog is shown; its links open the same pages as tv_agreement and
                    // tv_agreement2.
                    alertDialogUtils.setOnButtonClickListenerExtends(new AlertDialogUtils.OnButtonClickListenerExtends() {
                        @Override
                        public void onPositiveButtonClick(AlertDialog dialog, String input) {
                            cb_agree.setChecked(true);
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegativeButtonClick(AlertDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onXieYiClick() {
                            WebViewActivity.start(activity, Urls.XIEYI, "用户协议");
                        }

                        @Override
                        public void onYinSiClick() {
                            WebViewActivity.start(activity, Urls.YINSI, "隐私政策");
                        }
                    });
                    return;
                }

                register(phone, password, name);


                break;
            case R.id.tv_agreement:
                clickAgreement();
                break;
            case R.id.tv_agreement2:
                clickPrivacy();
                break;
        }
    }

    /**
     * Reads device_id and token from shared preferences, with empty strings as defaults. It sends
     * them as the form fields "Device-Id" and "ticket" together with phone, pwd and name, and the
     * reply goes to responseHandler.
     */
    private void register(String phone, String password, String name){

        String device_id = SharedPreferencesUtil.getInstance(activity).getString("device_id", "");
        String token = SharedPreferencesUtil.getInstance(activity).getString("token", "");

        String url = Urls.URL_REGIST;

        Log.e(TAG, "url: " + url);

        RequestParams lRequestParams = new RequestParams();   //请求参数
        lRequestParams.put("Device-Id",device_id);
        lRequestParams.put("ticket",token);
        lRequestParams.put("phone",phone);
        lRequestParams.put("pwd",password);
        lRequestParams.put("name",name);

        AsyncHttpUtils.post(activity,url,lRequestParams,responseHandler, "tag");
    }


    /**
     * A single handler kept as a field, built when the activity is constructed and reused for
     * every registration request.
     */
    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler(){
        //开始执行前
        @Override
        public void onStart() {
            super.onStart();
        }

        //成功执行时
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            Log.d(TAG, "onSuccess:statusCode " + statusCode);
            String rspStr = bytes == null ? "" : new String(bytes);

            //解析数据
            if (statusCode == 200 && bytes != null && bytes.length > 0) {
                try {
                    JSONObject responseData = new JSONObject(rspStr);
                    int code = responseData.getInt("errorCode");
                    String msg = responseData.getString("errorMsg");
                    Log.d(TAG, "onSuccess,code: " + code + ",msg:" + msg);

                    // errorCode 0 shows the pending-review toast and finishes the activity; any
                    // other code shows the server's errorMsg and keeps the form open.
                    if (code == 0) {
                        ToastUtils.s(activity, "注册成功,请等待官方客服审核......");
                        finish();
                    } else {
                        ToastUtils.s(activity, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                Log.d(TAG, "onFailure: " + rspStr);
                ToastUtils.s(activity,"服务器出错");
            }
        }

        //失败执行时
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            Log.d(TAG, "onFailure:statusCode " + statusCode);
            // An error body is read for a "msg" key, not errorMsg as on success. With no body, or
            // no such key, the user sees nothing.
            if (bytes != null && bytes.length > 0) {
                String rspStr = new String(bytes);
                try {
                    JSONObject responseData = new JSONObject(rspStr);
                    String msg = responseData.getString("msg");
                    ToastUtils.s(activity,msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Opens the user agreement page; clickPrivacy below opens the privacy page. The consent dialog
     * opens the same two URLs and titles.
     */
    public void clickAgreement(){
        WebViewActivity.start(activity, Urls.XIEYI, "用户协议");
    }

    public void clickPrivacy(){
        WebViewActivity.start(activity, Urls.YINSI, "隐私政策");
    }

}
