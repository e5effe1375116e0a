/*
 * Shows the signed-in courier's profile and delivery stats, and routes taps to the settings,
 * wallet, account and rating screens. initData fills the name, avatar and system-courier label
 * from SharedPreferences, then posts the stored device id and token to the user-info URL. The
 * shared responseHandler then fills the score, the rating stars, the finished count, the total and
 * the distance. A receiver registered in onCreate and unregistered in onDestroy reacts to login,
 * logout and account-update broadcasts. Login screens open with request code 0 and the account
 * screen with 5, and onActivityResult tells them apart by that code.
 */
package com.alsania.peisong.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.tools.ToastUtils;
import com.squareup.picasso.Picasso;
import com.alsania.peisong.Model.UserInfo;
import com.alsania.peisong.R;
import com.alsania.peisong.http.AsyncHttpUtils;
import com.alsania.peisong.ui.account.AccountCenter;
import com.alsania.peisong.ui.activity.AccountActivity;
import com.alsania.peisong.ui.activity.LoginActivity;
import com.alsania.peisong.ui.activity.MyWalletActivity;
import com.alsania.peisong.ui.activity.PingFenDetailActivity;
import com.alsania.peisong.ui.activity.SettingActivity;
import com.alsania.peisong.utils.SharedPreferencesUtil;
import com.alsania.peisong.utils.SwitchToTradeListener;
import com.alsania.peisong.utils.Urls;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment implements View.OnClickListener {
    private static String TAG = "MineFragment";
    private ImageView avatar;
    private TextView tv_name, tv_system, tv_score, tv_finish_total, tv_total, tv_distance;
    private RatingBar rb_score;
    private Button btn_score;
    private LinearLayout ll_score;

    /**
     * Captured in onCreate and used as the Context for preferences, toasts, intents and requests.
     */
    private Activity activity;
    /**
     * Set from outside through setSwitchToTradeListener; the login-success broadcast calls it
     * directly, so it has to be set before that broadcast arrives.
     */
    private SwitchToTradeListener switchToTradeListener;

    private MyReceiver mReceiver;


    public static MineFragment newInstance() {

        return new MineFragment();
    }


    /**
     * A fragment shown again after hide() gets no new onViewCreated, so this reloads profile and
     * stats each time it becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.e(TAG, "onHiddenChanged: " );
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        //监听登录成功、注销、账号更新的广播
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AccountCenter.ACTION_LOGIN_SUCCESSS);
        filter.addAction(AccountCenter.ACTION_LOGIN_OUT);
        filter.addAction(AccountCenter.ACTION_ACCOUNT_UPDATE);
        // Registered on the host activity rather than on the fragment, so it keeps receiving while
        // the fragment is hidden; onDestroy unregisters it.
        activity.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // initData writes into the views bound by initView, so initView has to run first.
        initData();

    }

    /**
     * Runs only when AccountCenter reports a login; otherwise the views keep what they show. An
     * empty cached name or avatar leaves the current text or image. tv_system is written only when
     * isSystem is true and is never cleared. The fetch at the end fills the stats later through
     * responseHandler.
     */
    private void initData() {
        if (AccountCenter.checkLogin(activity)) {
            //头像
            String avatarUrl = SharedPreferencesUtil.getInstance(activity).getString("avatar");
            if (!TextUtils.isEmpty(avatarUrl)) {
                Picasso.get().load(avatarUrl).into(avatar);
            }
            //姓名
            String name = SharedPreferencesUtil.getInstance(activity).getString("name");
            if (!TextUtils.isEmpty(name)) {
                tv_name.setText(name);
            }

            boolean isSystem = SharedPreferencesUtil.getInstance(activity).getBoolean("isSystem", false);
            if (isSystem) {
                tv_system.setText("系统配送员");
            }
            getMineInfo();
        }
    }

    private void initView(View view) {
        avatar = view.findViewById(R.id.avatar);
        tv_name = view.findViewById(R.id.tv_name);
        tv_system = view.findViewById(R.id.tv_system);
        btn_score = view.findViewById(R.id.btn_score);
        ll_score = view.findViewById(R.id.ll_score);
        tv_score = view.findViewById(R.id.tv_score);
        rb_score = view.findViewById(R.id.rb_score);
        tv_finish_total = view.findViewById(R.id.tv_finish_total);
        tv_total = view.findViewById(R.id.tv_total);
        tv_distance = view.findViewById(R.id.tv_distance);
        View iv_setting = view.findViewById(R.id.iv_setting);
        View cd_account = view.findViewById(R.id.cd_account);
        View cv_mywallet = view.findViewById(R.id.cv_mywallet);

        btn_score.setOnClickListener(this);
        ll_score.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
        cd_account.setOnClickListener(this);
        cv_mywallet.setOnClickListener(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_setting:
                startActivity(new Intent(activity, SettingActivity.class));
                break;
            case R.id.cv_mywallet://我的钱包
                startActivity(new Intent(activity, MyWalletActivity.class));
                break;
            case R.id.cd_account:
                // Request code 5 sends the account screen's result to the case 5 branch of
                // onActivityResult.
                startActivityForResult(new Intent(activity, AccountActivity.class), 5);
                break;
            // The score button and the score row both open the same rating detail screen.
            case R.id.btn_score:
            case R.id.ll_score:
                startActivity(new Intent(activity, PingFenDetailActivity.class));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    /**
     * Masks every run of eleven digits in the name, keeping the first three and the last four:
     * 13812345678 becomes 138****5678. When not logged in, or when userInfo is null, the name is
     * blanked and the avatar falls back to the app icon. The logged-in branch leaves the avatar
     * untouched.
     */
    public void updateUI(UserInfo userInfo, boolean isLogin) {
        if (isLogin && userInfo != null) {
            tv_name.setText(userInfo.getUser().getName().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        } else {
            tv_name.setText("");
            setHeadIcon(avatar, "");
        }
    }

    /**
     * An empty or null url shows the bundled app icon instead of loading through Picasso.
     */
    private void setHeadIcon(ImageView head_view, String url) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.get().load(url).into(head_view);
        } else {
            head_view.setImageResource(R.mipmap.app_icon);
        }
    }

    public void setSwitchToTradeListener(SwitchToTradeListener switchToTradeListener) {
        this.switchToTradeListener = switchToTradeListener;
    }

    /**
     * Registered in onCreate for the three AccountCenter actions; handIntent dispatches on the
     * action string and does nothing for a null intent or action.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            handIntent(intent);
        }

        private void handIntent(Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals(AccountCenter.ACTION_LOGIN_SUCCESSS)) {
                        // Login success hands over to the trade screen's first tab through the
                        // listener, without refreshing this fragment's views.
                        switchToTradeListener.switchToTradeFragment(0);
                    } else if (action.equals(AccountCenter.ACTION_LOGIN_OUT)) {
                        // Logout blanks the profile and opens login with request code 0; if login
                        // returns RESULT_OK without data, onActivityResult finishes the host
                        // activity.
                        updateUI(null, false);
                        startActivityForResult(new Intent(activity, LoginActivity.class), 0);
                    } else if (action.equals(AccountCenter.ACTION_ACCOUNT_UPDATE)) {

                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // For request code 0 (login after logout or an expired token), RESULT_OK with
                    // no data closes the host activity, while RESULT_OK with data does nothing.
                    if (data == null) {
                        activity.finish();
                    }
                    break;
                case 5:
                    if (data != null) {
                        // Request code 5 reloads the cached avatar and the stats only when the
                        // result carries updateAvatar=true.
                        if (data.getBooleanExtra("updateAvatar", false)) {
                            initData();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Shared by every getMineInfo call. Success replies are read with the errorCode, errorMsg and
     * result keys, while failure bodies are read with the code and msg keys.
     */
    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.d(TAG, "onSuccess:statusCode " + statusCode);
            String s = responseBody != null ? new String(responseBody) : null;
            // Only an HTTP 200 with a non-empty body is parsed; anything else is just logged.
            if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("errorCode");
                    String msg = jsonObject.getString("errorMsg");
                    Log.d(TAG, "onSuccess,code: " + code + ",msg:" + msg);
                    if (code == 0) {
                        String result = jsonObject.getString("result");
                        Log.d(TAG, "result" + result);
                        // The result field holds JSON text, so it is parsed a second time into an
                        // object.
                        JSONObject resultObject = new JSONObject(result);
                        int finish_total = resultObject.getInt("finish_total");
                        // These three reads discard their values. getInt and getString still throw
                        // JSONException when a key is missing or not convertible, which skips
                        // every view update below.
                        resultObject.getInt("score_width");
                        resultObject.getInt("level_count");
                        String distance = resultObject.getString("distance");
                        resultObject.getString("initateKnight");
                        String total = resultObject.getString("total");
                        String score = resultObject.getString("score");
                        tv_score.setText(score);
                        try {
                            rb_score.setRating(Float.parseFloat(score));
                        } catch (NumberFormatException e) {
                            // No score yet (empty or not a number) shows no stars.
                            rb_score.setRating(0);
                        }
                        // finish_total is an int, so appending an empty string turns it into text
                        // for setText.
                        tv_finish_total.setText(finish_total + "");
                        tv_total.setText(total);
                        tv_distance.setText(distance);
                    } else {
                        // A nonzero errorCode shows the server message in a toast and leaves the
                        // stats as they were.
                        ToastUtils.s(activity, "msg:" + msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "onFailure: " + s);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.d(TAG, "onFailure:statusCode " + statusCode);
            if (responseBody != null && responseBody.length > 0) {
                String s = new String(responseBody);
                try {
                    Log.d(TAG, "onFailure: " + s);
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    Log.d(TAG, "onFailure,code: " + code + ",msg:" + msg);
                    // A 401 in the body opens login with request code 0, the same path as a logout
                    // broadcast, while this fragment is still attached to its activity.
                    if (code == 401) {
                        ToastUtils.s(activity, "登录已经过期，请重新登录");
                        Intent intent = new Intent(activity, LoginActivity.class);
                        if (isAdded()) {
                            startActivityForResult(intent, 0);
                        }
                    } else {
                        // Other codes show the server msg; a body that is not JSON with both keys
                        // only reaches printStackTrace.
                        ToastUtils.s(activity, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * Sends the stored device id and token as the form params Device-Id and ticket, using empty
     * strings when either is missing; the reply goes to responseHandler.
     */
    private void getMineInfo() {
        String device_id = SharedPreferencesUtil.getInstance(activity).getString("device_id", "");
        String ticket = SharedPreferencesUtil.getInstance(activity).getString("token", "");
        String url = Urls.URL_GET_USER_INFO;
        Log.e(TAG, "url: " + url);
        RequestParams params = new RequestParams();
        params.put("Device-Id", device_id);
        params.put("ticket", ticket);

        AsyncHttpUtils.post(activity, url, params, responseHandler, "tag");
    }
}
