/*
 * Shows a screen with an empty-state view and a back button that finishes the activity.
 * getMyAssets posts a coinSymbol to the client account list endpoint with an Authorization header
 * derived from the stored token. On a body code of 200 it toggles the empty-state view, visible
 * for an empty array and gone otherwise, and passes the data to MyAssetsModel without keeping the
 * result.
 */
package com.alsania.peisong.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.tools.ToastUtils;
import com.alsania.peisong.Model.MyAssetsModel;
import com.alsania.peisong.R;
import com.alsania.peisong.http.AsyncHttpUtils;
import com.alsania.peisong.utils.SharedPreferencesUtil;
import com.alsania.peisong.utils.Utils;
import com.alsania.peisong.utils.Urls;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PingFenDetailActivity extends BaseActivity1 implements View.OnClickListener {
    private Context mActivity;
    private String TAG = "alsania";
    private View my_order_no_record;
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_pingfen);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // my_order_no_record is the empty-state view that getMyAssets shows or hides.
        my_order_no_record = findViewById(R.id.my_order_no_record);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
    }

    private void getMyAssets(String coinSymbol) {
        String token = SharedPreferencesUtil.getInstance(mActivity).getString("token", "");
        // The request is only sent when Utils.getAuthorizationToken yields a non-empty string for
        // the stored token.
        String tokenEncode = Utils.getAuthorizationToken(token);
        if (!tokenEncode.equals("")) {
            String url = Urls.URL_GET_CLIENT_ACCOUNT_LIST;
            Log.e(TAG, "url: " + url);
            RequestParams params = new RequestParams();
            params.put("coinSymbol", coinSymbol);

            // Headers repeat the derived token and the coinSymbol and add a timestamp in whole
            // seconds; getCurTimeLong() / 1000 uses integer division, so 12345 milliseconds
            // becomes "12".
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", tokenEncode);
            headers.put("coinSymbol", coinSymbol);
            headers.put("timestamp", Utils.getCurTimeLong() / 1000 + "");

            AsyncHttpUtils.postLocalHeaders(mActivity, tokenEncode, headers, url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String json = responseBody == null ? "" : new String(responseBody);
                    if (responseBody != null && responseBody.length > 0) {
                        try {
                            JSONObject jObject = new JSONObject(json);
                            int code = jObject.getInt("code");
                            String msg = jObject.getString("msg");
                            String data = jObject.getString("data");
                            Log.d(TAG, "onSuccess,code: " + code + ",msg:" + msg + ",data:" + data);
                            // Success is judged by the body's code field being 200, not by the
                            // HTTP status; any other code shows msg as a toast.
                            if (code == 200) {
                                // Only the literal text "[]" counts as empty; a missing data key
                                // would already have thrown JSONException, leaving the view
                                // unchanged.
                                if (data != null && !data.equals("[]")) {
                                    my_order_no_record.setVisibility(View.GONE);
                                    // The parsed list is not stored; only the empty-state
                                    // visibility changes.
                                    MyAssetsModel.arrayMyAssetsModelFromData(data);
                                } else {
                                    my_order_no_record.setVisibility(View.VISIBLE);
                                }
                            }
                            else {
                                ToastUtils.s(mActivity, msg);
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
                    Log.d(TAG, "getMyAssets onFailure:statusCode " + statusCode);
                    if (responseBody != null && responseBody.length > 0) {
                        String json = new String(responseBody);
                        Log.d(TAG, "onFailure: " + json);
                        ToastUtils.s(mActivity, json);
                    }
                }
            }, "tag");
        }
    }

    @Override
    public void onClick(View v) {
        // Only iv_back is registered with this listener, so the switch handles just that id.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
