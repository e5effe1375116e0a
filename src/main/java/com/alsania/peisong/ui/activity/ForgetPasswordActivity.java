/*
 * Lets a user set a new password for a phone number by first requesting an SMS code and then
 * sending the phone, the new password and that code. Views are bound in onPostCreate, after
 * onCreate has set the layout. Both network requests share one response handler, which tells their
 * replies apart by the sendingSmsCode flag. The handler-driven countdown keeps its state in
 * secondsLeft and blocks a new code request until it ends. A successful reset hands RESULT_OK back
 * to the caller and closes the screen.
 */
package com.alsania.peisong.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.tools.ToastUtils;
import com.alsania.peisong.R;
import com.alsania.peisong.http.AsyncHttpUtils;
import com.alsania.peisong.ui.view.ClearEditText;
import com.alsania.peisong.utils.SharedPreferencesUtil;
import com.alsania.peisong.utils.Utils;
import com.alsania.peisong.utils.Urls;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity1 implements View.OnClickListener {
    private static String TAG = ForgetPasswordActivity.class.getSimpleName();
    // 定时器id
    private final int ID_TIME = 1;
    private ClearEditText ex_phone, ex_asure_new_password;
    private ClearEditText ex_new_password;
    private ToggleButton togglePwd;
    private ClearEditText ex_autocode;
    private Button btn_reset;
    private Button closeNewPwd;
    private Activity activity;
    /**
     * Seconds left before another SMS code may be requested; set to 60 on each accepted request
     * and lowered by one on each handler tick.
     */
    private int secondsLeft = 60;
    private TextView get_sms_code;
    /**
     * True after an SMS code request is sent and false after a reset request is sent; it starts
     * true.
     */
    private boolean sendingSmsCode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_forget_password);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Views are looked up here, after onCreate has set the layout, so findViewById can find
        // them.
        initView();
    }

    private void initView() {
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ex_phone = findViewById(R.id.ex_phone);
        ex_new_password = findViewById(R.id.ex_new_password);
        togglePwd = findViewById(R.id.togglePwd);
        ex_asure_new_password = findViewById(R.id.ex_asure_new_password);
        closeNewPwd = findViewById(R.id.close_new_pwd);
        closeNewPwd.setOnClickListener(this);
        ex_autocode = findViewById(R.id.ex_autocode);
        get_sms_code = findViewById(R.id.get_sms_code);
        get_sms_code.setOnClickListener(this);
        btn_reset = findViewById(R.id.btn_reset);
        btn_reset.setOnClickListener(this);
        ex_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The reset button is enabled only while the phone field holds exactly 11
                // characters; 10 or 12 characters grey it out again, and onClick does not check
                // the phone length a second time.
                if (s.toString().length() == 11) {
                    btn_reset.setEnabled(true);
                    btn_reset.setBackgroundResource(R.drawable.login_btn);
                    btn_reset.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    btn_reset.setEnabled(false);
                    btn_reset.setBackgroundResource(R.drawable.login_btn_grey);
                    btn_reset.setTextColor(Color.parseColor("#8B8B8B"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ex_asure_new_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the confirm field has text; clearing it
                // through onClick also runs this branch and hides the button.
                if (s.toString().length() > 0) {
                    closeNewPwd.setVisibility(View.VISIBLE);
                } else {
                    closeNewPwd.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        togglePwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checked shows the new password as plain text, unchecked masks it again.
                    ex_new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ex_new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Swapping the transformation method can move the cursor, so it is put back at the
                // end, e.g. at position 6 for "abc123".
                ex_new_password.setSelection(ex_new_password.getText().toString().length());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // All four fields are read before the switch, whichever view was clicked.
        String phone = ex_phone.getText().toString();
        String verifyCode = ex_autocode.getText().toString();
        String pwd = ex_new_password.getText().toString();
        String confirmPwd = ex_asure_new_password.getText().toString();
        switch (v.getId()) {
            // Checks run in order: new password present, at least 6 characters, confirmation
            // present, at least 6, code present, then the two passwords equal. The first failure
            // shows one toast and returns, so "12345" with an empty confirmation only reports the
            // short new password.
            case R.id.btn_reset:
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.s(activity, "请输入新密码");
                    return;
                } else if (pwd.length() < 6) {
                    ToastUtils.s(activity, "新密码最少6位数");
                    return;
                }

                if (TextUtils.isEmpty(confirmPwd)) {
                    ToastUtils.s(activity, "请输入确认的新密码");
                    return;
                } else if (confirmPwd.length() < 6) {
                    ToastUtils.s(activity, "确认的新密码最少6位数");
                    return;
                }
                if (TextUtils.isEmpty(verifyCode)) {
                    ToastUtils.s(activity, "请输入短信验证码");
                    return;
                }
                if (!pwd.equals(confirmPwd)) {
                    ToastUtils.s(activity, "两次输入的密码不一致");
                    return;
                }
                reset(phone, pwd, verifyCode);
                break;
            case R.id.close_new_pwd:
                // Setting empty text also triggers the confirm field's watcher, which hides the
                // button as well.
                ex_asure_new_password.setText("");
                closeNewPwd.setVisibility(View.GONE);
                break;
            case R.id.get_sms_code:
                // A code request needs at least 11 characters, while the reset button needs
                // exactly 11.
                if (!TextUtils.isEmpty(phone) && phone.length() >= 11) {
                    getSmsCode(phone);
                    // The label is disabled at once so repeated taps cannot start a second request
                    // or a second countdown.
                    get_sms_code.setEnabled(false);
                    secondsLeft = 60;
                    handler.sendEmptyMessageDelayed(ID_TIME, 1000);
                    // The label shows 60 straight away; the first handler tick, one second later,
                    // shows 59.
                    String re_time = String.format(getString(R.string.msg_re_send_number), 60);
                    // Removing the background leaves only the countdown text visible; the icon is
                    // put back when the count ends.
                    get_sms_code.setBackgroundResource(0);
                    get_sms_code.setText(re_time);
                } else {
                    ToastUtils.s(activity, "请输入正确的手机号码");
                }
                break;
        }
    }

    private void reset(String phone, String pwd, String verifyCode) {
        // Cleared before sending, so the shared response handler treats the next reply as the
        // reset result.
        sendingSmsCode = false;
        String url = Urls.URL_RESET_FIND_PASSWD;
        Log.e(TAG, "url: " + url);
        RequestParams requestParams = new RequestParams();
        requestParams.put("phone", phone);
        requestParams.put("password", pwd);
        requestParams.put("code", verifyCode);
        Map<String, String> localHeaders = new HashMap<>();
        // Unlike the SMS request, this one sends an empty Authorization header and an empty token.
        localHeaders.put("Authorization", "");
        localHeaders.put("phone", phone);
        localHeaders.put("password", pwd);
        localHeaders.put("code", verifyCode);
        // The value from Utils.getCurTimeLong is divided by 1000 with integer division and sent as
        // a decimal string.
        localHeaders.put("timestamp", (Utils.getCurTimeLong() / 1000L) + "");
        AsyncHttpUtils.putLocalHeaders(activity, "", localHeaders, url, requestParams, responseHandler, "tag");
    }

    private void getSmsCode(String phone) {
        sendingSmsCode = true;
        // The stored "token" is read with "" as the default when none is saved, and is sent both
        // as the Authorization header and as the token argument.
        String token = SharedPreferencesUtil.getInstance(activity).getString("token", "");
        String url = Urls.URL_SEND_SMS;
        Log.e(TAG, "url: " + url);
        RequestParams requestParams = new RequestParams();
        requestParams.put("phone", phone);
        // The same type value goes in both the request parameters and the headers.
        requestParams.put("type", "RESET_PASSWORD");
        Map<String, String> localHeaders = new HashMap<>();
        localHeaders.put("Authorization", token);
        localHeaders.put("phone", phone);
        localHeaders.put("type", "RESET_PASSWORD");
        localHeaders.put("timestamp", (Utils.getCurTimeLong() / 1000L) + "");
        AsyncHttpUtils.postLocalHeaders(activity, token, localHeaders, url, requestParams, responseHandler, "tag");
    }

    /**
     * Drives the resend countdown. Each ID_TIME message lowers secondsLeft by one and posts the
     * next tick a second later. For example, the first tick after a click shows 59, and when the
     * count reaches 0 the label goes back to the icon.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ID_TIME:
                    secondsLeft--;
                    // After a click secondsLeft is 60; ticks one to 59 show 59 down to 1 and
                    // re-post, and the sixtieth tick, about 60 seconds after the click, reaches 0
                    // and restores the button.
                    if (secondsLeft > 0) {
                        get_sms_code.setEnabled(false);
                        String re_time = String.format(getString(R.string.msg_re_send_number), secondsLeft);
                        get_sms_code.setBackgroundResource(0);
                        get_sms_code.setText(re_time);
                        handler.sendEmptyMessageDelayed(ID_TIME, 1000);
                    } else {
                        get_sms_code.setText("");
                        get_sms_code.setBackgroundResource(R.mipmap.icon_get_sms);
                        get_sms_code.setEnabled(true);
                        // Clears any ID_TIME message still queued, so no further tick runs once
                        // the label is enabled again.
                        handler.removeMessages(ID_TIME);
                    }
                    break;
            }
        }
    };

    /**
     * Drops any queued countdown tick, which would otherwise keep this screen and update its
     * views after it is gone.
     */
    @Override
    protected void onDestroy() {
        handler.removeMessages(ID_TIME);
        super.onDestroy();
    }

    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.d(TAG, "onSuccess:statusCode " + statusCode);

            // A null body becomes an empty string so the log line below still works.
            String str = responseBody == null ? "" : new String(responseBody);
            // Only HTTP 200 with a non-empty body is parsed; any other status or an empty body is
            // only logged, and the user sees nothing.
            if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // getInt and getString throw when a key is missing, so a reply without "code",
                    // "msg" or "data" is caught below and shows no toast, even if its code is 200.
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    String data = jsonObject.getString("data");
                    Log.d(TAG, "onSuccess,code: " + code + ",msg:" + msg + ",data:" + data);
                    // This code comes from the JSON body, not the HTTP status; any value other
                    // than 200 shows the server's msg to the user.
                    if (code == 200) {
                        // Both requests share this handler, and sendingSmsCode is set just before each
                        // one is sent, so a reply is read as belonging to whichever request was
                        // started most recently.
                        if (sendingSmsCode) {
                            ToastUtils.s(activity, "验证码发送成功");
                        } else {
                            ToastUtils.s(activity, "新密码设置成功，请使用新密码登录");
                            Intent intent = new Intent();
                            // The caller receives RESULT_OK with the boolean extra "isreset" set
                            // to true.
                            intent.putExtra("isreset",true);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    } else {
                        ToastUtils.s(activity, msg);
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
            // A non-empty error body is shown raw as a toast; a null or empty body is only logged.
            if (responseBody != null && responseBody.length > 0) {
                String str = new String(responseBody);
                Log.d(TAG, "onFailure: " + str);
                ToastUtils.s(activity, str);
            }
        }
    };


}
