/*
 * Shows the user's withdrawable FUDOU balance and submits a withdrawal. initData fetches the
 * balance into unableSupply and tv_usableSupply, so onPostCreate calls initView first to set the
 * views the callback writes to. A watcher caps the typed amount at that balance. Submitting is
 * blocked while the balance is 0. After a withdrawal reply with code 200, initData runs again to
 * refresh the balance. Both requests send an Authorization header built from the stored token plus
 * a timestamp in seconds.
 */
package com.alsania.peisong.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private TextView tv_usableSupply;
    private ClearEditText ex_withdraw;
    private Button btn_fuli_withdraw_submit;

    /**
     * Balance taken from the server's "unableSupply" field. It stays 0 until the first successful
     * balance reply, and both the amount watcher and the submit check read it.
     */
    private int unableSupply = 0;
    private String TAG = "WithdrawActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.activity_withdraw);
        setTitleBarTitle("提现");

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initData(){
        String token = SharedPreferencesUtil.getInstance(this).getString("token","");
        token = Utils.getAuthorizationToken(token);

        String url = Urls.URL_GETBYCOINSYMBOL;

        Log.e(TAG, "url: " + url);

        RequestParams lRequestParams = new RequestParams();   //请求参数
        // The coin symbol goes both as a form parameter and as a header.
        lRequestParams.put("coinSymbol", "FUDOU");

        Map<String, String> header = new HashMap<>();
        header.put("Authorization", token);
        header.put("coinSymbol", "FUDOU");
        // Integer division drops the remainder, so 12345678 becomes "12345".
        header.put("timestamp","" + (Utils.getCurTimeLong()/1000));

        AsyncHttpUtils.postLocalHeaders(this, token, header, url, lRequestParams,
                new AsyncHttpResponseHandler(){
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
                                int code = responseData.getInt("code");
                                String msg = responseData.getString("msg");
                                String data = responseData.getString("data");
                                Log.d(TAG, "onSuccess,code: " + code + ",msg:" + msg + ",data:" + data);

                                if (code == 200) {
                                    if (data != null && !data.equals("null")) {

                                        JSONObject dataObj = new JSONObject(data);
                                        // A missing or non-integer "unableSupply" throws
                                        // JSONException, which is only printed, leaving the old
                                        // balance and label unchanged.
                                        unableSupply = dataObj.getInt("unableSupply");
                                        tv_usableSupply.setText("" + unableSupply);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            Log.d(TAG, "onFailure: " + rspStr);
                        }

                    }

                    //失败执行时
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        Log.d(TAG, "onFailure:statusCode " + statusCode);
                        if (bytes != null && bytes.length > 0) {
                            String rspStr = new String(bytes);
                            Log.d(TAG, "onFailure: " + rspStr);
                            // The raw error body is shown as the toast text.
                            ToastUtils.s(WithdrawActivity.this,rspStr);
                        }

                    }
                }, "tag");
    }

    private void initView() {
        tv_usableSupply = findViewById(R.id.tv_usableSupply);
        ex_withdraw = findViewById(R.id.ex_withdraw);
        btn_fuli_withdraw_submit = findViewById(R.id.btn_fuli_withdraw_submit);
        btn_fuli_withdraw_submit.setOnClickListener(this);

        ex_withdraw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // cap the entered amount at the available balance
                if (text.toString().length() > 0 && new BigInteger(text.toString()).compareTo(BigInteger.valueOf(unableSupply)) > 0) {
                    ex_withdraw.setText("" + unableSupply);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_fuli_withdraw_submit:
                // Until the balance reply arrives, unableSupply is still 0, so early taps only
                // show the no-balance toast. The entered amount itself is not checked here.
                if (unableSupply == 0) {
                    ToastUtils.s(mContext, "无可提现福豆");
                }else{
                    withDraw();
                }
                break;

        }
    }


    /**
     * The current text of the amount field is sent as withdrawSupply, both as a form parameter and
     * as a header.
     */
    private void withDraw(){
        String token = SharedPreferencesUtil.getInstance(this).getString("token","");
        token = Utils.getAuthorizationToken(token);

        String url = Urls.URL_FUDOUWITHDRAW;

        Log.e(TAG, "url: " + url);

        RequestParams lRequestParams = new RequestParams();   //请求参数
        lRequestParams.put("withdrawSupply",ex_withdraw.getText().toString());

        Map<String, String> header = new HashMap<>();
        header.put("Authorization", token);
        header.put("withdrawSupply",ex_withdraw.getText().toString());
        header.put("timestamp","" + (Utils.getCurTimeLong()/1000));

        AsyncHttpUtils.postLocalHeaders(this, token, header, url, lRequestParams,responseHandler, "tag");
    }

    /**
     * Handler for withdrawal replies, kept as a field and built when the activity is constructed.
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
                    int code = responseData.getInt("code");
                    String msg = responseData.getString("msg");
                    String data = responseData.getString("data");
                    Log.d(TAG, "onSuccess,code: " + code + ",msg:" + msg + ",data:" + data);

                    // Code 200 triggers a fresh balance request. The server's msg is shown as a
                    // toast whatever the code.
                    if (code == 200) {
                        initData();
                    }

                    ToastUtils.s(WithdrawActivity.this,msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                Log.d(TAG, "onFailure: " + rspStr);
            }
        }

        //失败执行时
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            Log.d(TAG, "onFailure:statusCode " + statusCode);
            // As in initData, the raw error body is shown as the toast text; with an empty body,
            // only a log line is written.
            if (bytes != null && bytes.length > 0) {
                String rspStr = new String(bytes);
                Log.d(TAG, "onFailure: " + rspStr);
                ToastUtils.s(WithdrawActivity.this,rspStr);
            }
        }
    };


}
