/*
 * SMS-code login screen. The phone field lights the login button at exactly 11 characters. The
 * get-code button posts the phone with type "LOGIN" and then runs a countdown: handler messages
 * update the label each second and re-enable the button when secondsLeft reaches 0. Login posts
 * the phone and code with an authorization token and a timestamp. A reply whose body code is 200
 * is parsed as a whole into UserInfo, saved and returned to the caller as "_info". The password
 * screen is opened for a result, and any result it returns with data is passed on while this
 * screen closes.
 */
package com.alsania.peisong.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.alsania.peisong.Model.UserInfo;
import com.alsania.peisong.R;
import com.alsania.peisong.http.AsyncHttpUtils;
import com.alsania.peisong.ui.account.AccountCenter;
import com.alsania.peisong.ui.view.ClearEditText;
import com.alsania.peisong.utils.AlertDialogUtils;
import com.alsania.peisong.utils.Utils;
import com.alsania.peisong.utils.Urls;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号和验证码登录
 */
public class LoginActivity3 extends BaseActivity1 implements View.OnClickListener {

    /**
     * These view fields are filled by initView from onPostCreate, and the click handler and
     * countdown handler rely on them being set by then.
     */
    private ClearEditText ex_phone;
    private ClearEditText exAutocode;
    private Button btn_login;
    private TextView get_sms_code;
    private TextView tv_pwd_login;
    private String TAG = "LoginActivity3";
    /**
     * Holds this activity as the Context for toasts, dialogs and the three HTTP and countdown
     * callbacks.
     */
    private Activity activity;
    private CheckBox cb_agree;
    private TextView tv_agreement;
    private TextView tv_agreement2;
    /**
     * ID_TIME is the message code for countdown ticks. secondsLeft is reset to 60 on every send.
     */
    private final int ID_TIME = 1;
    private int secondsLeft = 60;//秒

    /**
     * Sets the layout only, and the views are bound later in onPostCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_login3);
    }

    /**
     * Runs after onCreate has built the layout, so the lookups in initView find their views.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initView();
    }

    /**
     * RESULT_OK with no data tells the caller that this screen closed without a login.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void initView() {
        ex_phone = findViewById(R.id.ex_phone);
        exAutocode = findViewById(R.id.ex_autocode);
        get_sms_code = findViewById(R.id.get_sms_code);
        get_sms_code.setOnClickListener(this);
        btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        tv_pwd_login = findViewById(R.id.tv_pwd_login);
        tv_pwd_login.setOnClickListener(this);
        cb_agree = findViewById(R.id.cb_agree);
        tv_agreement = findViewById(R.id.tv_agreement);
        tv_agreement.setOnClickListener(this);
        tv_agreement2 = findViewById(R.id.tv_agreement2);
        tv_agreement2.setOnClickListener(this);
        // Same rule as the password screen: exactly 11 characters enables the login button, and
        // any other length greys it out.
        ex_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() == 11) {
                    btn_login.setEnabled(true);
                    btn_login.setBackgroundResource(R.drawable.login_btn);
                    btn_login.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    btn_login.setEnabled(false);
                    btn_login.setBackgroundResource(R.drawable.login_btn_grey);
                    btn_login.setTextColor(Color.parseColor("#8B8B8B"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public void onClick(View view) {
        // The phone is read once before the switch, because both the get-code and the login
        // branches use it.
        String phone = ex_phone.getText().toString();
        switch (view.getId()) {
            case R.id.get_sms_code:
                // A non-empty number of at least 11 characters is accepted, while a 10-digit entry
                // only shows a toast. The button is disabled and the countdown started as soon as
                // the request is sent, whatever the reply turns out to be.
                if (!TextUtils.isEmpty(phone) && phone.length() >= 11) {
                    getSmsCode(phone);
                    get_sms_code.setEnabled(false);
                    secondsLeft = 60;
                    // The first tick comes after one second. For example, the label shows 60, then
                    // 59 after the first tick, and the button comes back on the 60th tick when
                    // secondsLeft reaches 0.
                    handler.sendEmptyMessageDelayed(ID_TIME, 1000);
                    // The first label uses 60 to match the value just reset. Clearing the
                    // background with 0 lets the text show, and the handler puts the icon back at
                    // the end.
                    String sentence = String.format(getString(R.string.msg_re_send_number), 60);
                    get_sms_code.setBackgroundResource(0);
                    get_sms_code.setText(sentence);
                } else {
                    ToastUtils.s(activity, "请输入正确的手机号码");
                }
                break;
            // The checks run in order: empty phone, then a phone shorter than 11 characters, then
            // an empty code. Each failure shows one toast and stops.
            case R.id.btn_login:
                String autoCode = exAutocode.getText().toString();
                if (phone.equals("")) {
                    ToastUtils.s(activity, "请输入手机号");
                    return;
                } else if (phone.length() < 11) {
                    ToastUtils.s(activity, "请输入正确的手机号码");
                    return;
                } else if (TextUtils.isEmpty(autoCode)) {
                    ToastUtils.s(activity, "请输入短信验证码");
                    return;
                }
                // The agreement gate works as on the password screen: ticking the box through the
                // dialog does not send the login, so another tap is needed.
                if (!cb_agree.isChecked()) {
                    AlertDialogUtils alertDialogUtils = AlertDialogUtils.getInstance();
                    alertDialogUtils.showYinSiDialog(activity);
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
                } else {
                    login(phone, autoCode);
                }
                break;
            case R.id.tv_agreement:
                clickAgreement();
                break;
            case R.id.tv_agreement2:
                clickPrivacy();
                break;
            // Request code 0 is the value onActivityResult checks before forwarding.
            case R.id.tv_pwd_login:
                Intent intent = new Intent(this, LoginActivity2.class);
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }

    }

    /**
     * Only request 0 with RESULT_OK and non-null data is forwarded. A successful password login
     * brings back its "_info" Intent, which is passed on unchanged while this screen finishes.
     * Backing out of LoginActivity2 returns no data, so this screen stays open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理回调
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        }
    }

    /**
     * The token from Utils.getAuthorization("") goes both as the token argument of
     * postLocalHeaders and as the Authorization header. The timestamp is the current time under
     * integer division by 1000.
     */
    private void login(String account, String smsCode) {
        String apiToken = Utils.getAuthorization("");
        String url = Urls.URL_LOGIN2;
        Log.e(TAG, "url: " + url);
        RequestParams params = new RequestParams();
        params.put("phone", account);
        // The SMS code is sent as "code" both as a parameter and as a header.
        params.put("code", smsCode);
        // The header map repeats phone and code next to Authorization and timestamp, so the same
        // values reach the server twice.
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", apiToken);
        headers.put("phone", account);
        headers.put("code", smsCode);
        headers.put("timestamp", "" + Utils.getCurTimeLong() / 1000);
        AsyncHttpUtils.postLocalHeaders(activity, apiToken, headers, url, params, responseHandler, "tag");

    }

    /**
     * This handler serves every login request from this screen, separate from
     * smsCodeResponseHandler, which handles only the code request.
     */
    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.d(TAG, "onSuccess:statusCode " + statusCode);
            String result = responseBody == null ? "" : new String(responseBody);
            Log.d(TAG, "onSuccess: " + result);
            // As with the send-code reply, the code inside the body decides: any value other than
            // 200 shows msg. Then the whole body goes to objectFromData. "登录成功" is shown first,
            // so a body that is no UserInfo shows both toasts.
            if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A body that is not JSON, or has no int "code", only prints a stack trace
                    // here and then falls through to the login steps below.
                    if (object.getInt("code") != 200) {
                        ToastUtils.s(activity, object.getString("msg"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ToastUtils.s(activity, "登录成功");
                // Here the whole body goes to objectFromData, unlike the password screen, which
                // passes only the "result" field.
                UserInfo user = UserInfo.objectFromData(result);
                if (user != null) {
                    Log.d(TAG, "onSuccess info:" + user.toString());
                    AccountCenter.saveUserInfo(activity, user);
                    sendLoginSuccess(user);
                } else {
                    ToastUtils.s(activity, "用户信息错误");
                }
            } else {
                Log.d(TAG, "onFailure: " + result);
                ToastUtils.s(activity, "服务器出错");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.d(TAG, "onFailure:statusCode " + statusCode);
            if (responseBody != null && responseBody.length > 0) {
                String result = new String(responseBody);
                try {
                    JSONObject object = new JSONObject(result);
                    String msg = object.getString("msg");
                    ToastUtils.s(activity, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Same hand-off as the password screen: AccountCenter is notified, then "_info" is returned
     * with RESULT_OK and the screen closes.
     */
    public void sendLoginSuccess(UserInfo userInfo) {
        AccountCenter.sendLoginSuccess(activity, userInfo);

        Intent intent = new Intent();

        intent.putExtra("_info", userInfo);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The phone and type "LOGIN" are sent both as parameters and as headers. Authorization is
     * empty both in the header and in the token argument, and the timestamp is computed the same
     * way as in login.
     */
    private void getSmsCode(String mobile) {
        String url = Urls.URL_SEND_SMS;
        Log.e(TAG, "url: " + url);
        RequestParams params = new RequestParams();
        params.put("phone", mobile);
        params.put("type", "LOGIN");
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "");
        headers.put("phone", mobile);
        headers.put("type", "LOGIN");
        headers.put("timestamp", "" + Utils.getCurTimeLong() / 1000);
        AsyncHttpUtils.postLocalHeaders(activity, "", headers, url, params, smsCodeResponseHandler, "tag");
    }

    /**
     * Handles only the code-send reply, and its outcome never touches the countdown already
     * running.
     */
    AsyncHttpResponseHandler smsCodeResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.d(TAG, "onSuccess:statusCode " + statusCode);
            String result = responseBody == null ? "" : new String(responseBody);
            if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
                try {
                    JSONObject object = new JSONObject(result);
                    // code, msg and data must all exist. If "data" is missing, the throw comes
                    // before the code check, so even a code of 200 shows no toast.
                    int code = object.getInt("code");
                    String msg = object.getString("msg");
                    String data = object.getString("data");
                    Log.d(TAG, "onSuccess,code: " + code + ",msg:" + msg + ",data:" + data);
                    if (code == 200) {
                        ToastUtils.s(activity, "验证码发送成功");
                    } else {
                        ToastUtils.s(activity, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "onFailure: " + result);
                ToastUtils.s(activity, "服务器出错");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.d(TAG, "onFailure:statusCode " + statusCode);
            if (responseBody != null && responseBody.length > 0) {
                String result = new String(responseBody);
                try {
                    JSONObject object = new JSONObject(result);
                    String msg = object.getString("msg");
                    ToastUtils.s(activity, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Each tick decrements secondsLeft and schedules the next tick until it reaches 0. At 0 the
     * button is restored and any queued tick is dropped.
     */
    Handler handler = new Handler() {
        // Built as a field with no Looper argument, the handler binds to the thread that creates
        // the activity. Its ticks therefore run on that thread and may touch the views directly.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with any other what value are ignored.
            if (msg.what == ID_TIME) {
                secondsLeft -= 1;
                if (secondsLeft > 0) {
                    get_sms_code.setEnabled(false);
                    String sentence = String.format(getString(R.string.msg_re_send_number), secondsLeft);
                    get_sms_code.setBackgroundResource(0);
                    get_sms_code.setText(sentence);
                    //再次发送此消息
                    handler.sendEmptyMessageDelayed(ID_TIME, 1000);
                } else {
                    // Clearing the text and restoring the icon background undoes the setup done in
                    // onClick, so the next tap starts a fresh 60-second cycle.
                    get_sms_code.setText("");
                    get_sms_code.setBackgroundResource(R.mipmap.icon_get_sms);
                    get_sms_code.setEnabled(true);
                    handler.removeMessages(ID_TIME);
                }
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

    /**
     * Opens the agreement page in WebViewActivity, and clickPrivacy below does the same for the
     * privacy page.
     */
    public void clickAgreement() {
        WebViewActivity.start(activity, Urls.XIEYI, "用户协议");
    }

    public void clickPrivacy() {
        WebViewActivity.start(activity, Urls.YINSI, "隐私政策");
    }

}
