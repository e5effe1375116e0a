/*
 * Password login screen. Once the layout exists, it wires the views and lights the login button
 * only while the account field holds exactly 11 characters. It checks the input and requires the
 * agreement box to be ticked. It then posts the phone number, the password and the stored device
 * values to the login URL. On a reply whose errorCode is 0, it saves the parsed UserInfo through
 * AccountCenter and hands it back to the caller as the "_info" extra with RESULT_OK.
 */
package com.alsania.peisong.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.tools.ToastUtils;
import com.alsania.peisong.Model.UserInfo;
import com.alsania.peisong.R;
import com.alsania.peisong.http.AsyncHttpUtils;
import com.alsania.peisong.ui.account.AccountCenter;
import com.alsania.peisong.ui.view.ClearEditText;
import com.alsania.peisong.utils.AlertDialogUtils;
import com.alsania.peisong.utils.SharedPreferencesUtil;
import com.alsania.peisong.utils.Urls;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号和密码登录
 */
public class LoginActivity2 extends BaseActivity1 implements View.OnClickListener {

    /**
     * The view fields stay null until initView runs from onPostCreate, so no callback may touch
     * them before then.
     */
    private ClearEditText exAccount;
    private ClearEditText exPassword;
    private ToggleButton togglePwd;
    private Button btn_login;
    private TextView forget_password;
    private TextView tv_sms_login;
    private String TAG = "LoginActivity2";
    /**
     * Holds this activity as the Context for toasts, dialogs, shared preferences and the HTTP
     * callbacks, which run outside the activity's own methods.
     */
    private Activity activity;
    private CheckBox cb_agree;
    private TextView tv_agreement;
    private TextView tv_agreement2;

    /**
     * Only the layout is set here, and the view lookups wait for onPostCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_login2);
    }

    /**
     * By the time onPostCreate runs, onCreate has finished and setContentView has built the
     * layout, so every findViewById in initView can resolve.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initView();
    }

    /**
     * Back returns RESULT_OK with no Intent. LoginActivity3.onActivityResult forwards a result
     * only when data is non-null, so backing out just shows the SMS screen again.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void initView() {
        exAccount = findViewById(R.id.ex_account);
        exPassword = findViewById(R.id.ex_password);
        togglePwd = findViewById(R.id.togglePwd);
        btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        forget_password = findViewById(R.id.forget_password);
        forget_password.setOnClickListener(this);
        tv_sms_login = findViewById(R.id.tv_sms_login);
        tv_sms_login.setOnClickListener(this);
        cb_agree = findViewById(R.id.cb_agree);
        tv_agreement = findViewById(R.id.tv_agreement);
        tv_agreement.setOnClickListener(this);
        tv_agreement2 = findViewById(R.id.tv_agreement2);
        tv_agreement2.setOnClickListener(this);
        // The button state follows the account length on each edit. Typing the 11th character
        // enables it, and a 12th or a deletion disables and greys it again.
        exAccount.addTextChangedListener(new TextWatcher() {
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

        //密码可见、不可见
        togglePwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //显示成文本
                    exPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //否则隐藏密码
                    exPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                exPassword.setSelection(exPassword.getText().toString().length());//将光标移至文字末尾
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Dispatches on the id of the clicked view, and every listener set in initView points
        // here.
        switch (view.getId()) {
            case R.id.forget_password:
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                startActivity(intent);
                break;
            // The checks run in order: empty account, then empty password, then an account shorter
            // than 11 characters. The first one that fails shows its toast and returns, so only
            // one message appears per tap.
            case R.id.btn_login:
                String username = exAccount.getText().toString();
                String password = exPassword.getText().toString();
                if (username.equals("")) {
                    ToastUtils.s(activity, "请输入账号");
                    return;
                } else if (password.equals("")) {
                    ToastUtils.s(activity, "请输入密码");
                    return;
                } else if (username.length() < 11) {
                    ToastUtils.s(activity, "账号错误，请输入手机号码");
                    return;
                }
                // With the box unticked no request is sent. The dialog's positive button only
                // ticks the box, so the user has to tap login again to submit.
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

                        // These links open the same pages as clickAgreement and clickPrivacy
                        // below.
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
                    login(username, password);
                }

                break;
            case R.id.tv_agreement:
                clickAgreement();
                break;
            case R.id.tv_agreement2:
                clickPrivacy();
                break;
            // Finishing without setResult leaves the default RESULT_CANCELED, which LoginActivity3
            // ignores, so that screen stays open.
            case R.id.tv_sms_login:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The device values come from SharedPreferencesUtil under "device_id" and "token", and each
     * becomes "" when missing. They travel as the "Device-Id" and "ticket" parameters beside
     * phone, pwd and a fixed client value. The reply goes to responseHandler.
     */
    private void login(String account, String password) {
        String device_id = SharedPreferencesUtil.getInstance(activity).getString("device_id", "");
        String deviceToken = SharedPreferencesUtil.getInstance(activity).getString("token", "");
        String url = Urls.URL_LOGIN;
        Log.e(TAG, "url: " + url);
        RequestParams params = new RequestParams();
        params.put("Device-Id", device_id);
        params.put("ticket", deviceToken);
        params.put("phone", account);
        params.put("pwd", password);
        params.put("client", "2");
        AsyncHttpUtils.post(activity, url, params, responseHandler, "tag");

    }

    /**
     * One handler is shared by every login request from this screen, so each reply takes the same
     * path.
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
            // Only status 200 with a non-empty body is parsed. Any other status, or an empty body,
            // ends in the generic server-error toast.
            if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A body missing errorCode or errorMsg throws JSONException here. The catch
                    // only prints the stack trace, so the user sees no message.
                    int code = object.getInt("errorCode");
                    String msg = object.getString("errorMsg");
                    if (code == 0) {
                        // The user data sits under "result", and its text form is what
                        // objectFromData parses.
                        String data = object.getString("result");
                        Log.d(TAG, "onSuccess,code: " + code + ",msg:" + msg);
                        ToastUtils.s(activity, "登录成功");
                        UserInfo user = UserInfo.objectFromData(data);
                        if (user != null) {
                            Log.d(TAG, "onSuccess info:" + user.toString());
                            AccountCenter.saveUserInfo(activity, user);
                            sendLoginSuccess(user);
                        } else {
                            ToastUtils.s(activity, "用户信息错误");
                        }
                    } else {
                        // A non-zero errorCode shows the server's errorMsg as it stands.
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
                    String msg = object.getString("errorMsg");
                    ToastUtils.s(activity, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Notifies AccountCenter first, then returns the user under "_info" with RESULT_OK and closes.
     * LoginActivity3 passes this same Intent on to its own caller. putExtra with an object
     * requires UserInfo to be Parcelable or Serializable.
     */
    public void sendLoginSuccess(UserInfo userInfo) {
        AccountCenter.sendLoginSuccess(activity, userInfo);

        Intent intent = new Intent();

        intent.putExtra("_info", userInfo);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Opens the agreement page in WebViewActivity, and the privacy method below works the same way
     * with its own URL and title.
     */
    public void clickAgreement() {
        WebViewActivity.start(activity, Urls.XIEYI, "用户协议");
    }

    public void clickPrivacy() {
        WebViewActivity.start(activity, Urls.YINSI, "隐私政策");
    }

}
