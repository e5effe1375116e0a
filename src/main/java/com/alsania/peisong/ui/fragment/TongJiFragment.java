/*
 * Shows delivery statistics for a date range picked by the user. When the view is created it binds
 * the labels and sets both ends of the range to today as "yyyy-MM-dd". It then posts the range,
 * with the stored device id and token, to the statistics endpoint. The shared responseHandler
 * parses the JSON reply and writes each count or amount into its label. Tapping either date row
 * opens a picker that rewrites one end of the range and fetches again if Utils.isDate2Bigger
 * accepts the pair. Showing the fragment again after it was hidden also fetches again.
 */
package com.alsania.peisong.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.tools.ToastUtils;
import com.alsania.peisong.Model.TongJI;
import com.alsania.peisong.R;
import com.alsania.peisong.http.AsyncHttpUtils;
import com.alsania.peisong.utils.SharedPreferencesUtil;
import com.alsania.peisong.utils.Utils;
import com.alsania.peisong.utils.Urls;

import cz.msebera.android.httpclient.Header;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class TongJiFragment extends Fragment implements View.OnClickListener {

    private String TAG = "TongJiFragment";
    private Activity mActivity;
    private LinearLayout ll_tongji_start_time;
    private LinearLayout ll_tongji_end_time;
    private TextView tv_tongji_start_time;
    private TextView tv_tongji_end_time;
    private TextView tv_self_count;
    private TextView tv_pick_count;
    private TextView tv_send_count;
    private TextView tv_complete_count;
    private TextView tv_online_money;
    private TextView tv_platform_fee;
    private TextView tv_change_count;
    private TextView tv_freight_charge;
    private TextView tv_offline_money;
    private TextView tv_system_count;
    /**
     * Replaced with a fresh instance each time a date picker opens, so the picker always starts on
     * today rather than on the chosen date.
     */
    private Calendar calendar;
    private DatePickerDialog dialog;
    /**
     * Sent as begin_time and end_time; empty until initDate fills them, and afterwards always
     * zero-padded "yyyy-MM-dd".
     */
    private String startTime = "";
    private String endTime = "";

    public static TongJiFragment newInstance() {
        return new TongJiFragment();
    }

    /**
     * Called when a fragment transaction shows or hides this fragment; becoming visible refreshes
     * the figures with the current range.
     */
    @Override
    public void onHiddenChanged(boolean hidden) { //界面切换判断显示和隐藏的方法
        Log.e(TAG, "onHiddenChanged: " );
        super.onHiddenChanged(hidden);
        if (!hidden){
            getTongJi();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as the context for preferences, requests, toasts and the date dialog.
        mActivity=getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tongji, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initView binds the date labels that initDate writes to, and initDate
        // fills the range before getTongJi sends it.
        initView(view);
        initDate();
        getTongJi();
    }

    /**
     * Builds today's date with two-digit month and day, e.g. Calendar month index 2 becomes 3 and
     * is padded to "03", and day 5 becomes "05".
     */
    private void initDate() {
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);//获取年
        int thisMonth = Calendar.getInstance().get(Calendar.MONTH);//获取前月份
        int thisDay = Calendar.getInstance().get(Calendar.DATE);//获取日期
        thisMonth++;//Calendar 的月份从0开始
        String month,day;
        if (thisMonth < 10) {//如果月份小于10 要在前面加零
            month = "0" + thisMonth;
        } else {
            month = thisMonth + "";
        }
        if (thisDay < 10) {//如果日期小于10 要在前面加零
            day = "0" + thisDay;
        } else {
            day = thisDay + "";
        }
        // Start and end are the same day, so the first request covers only today.
        startTime = thisYear + "-" + month + "-" + day;
        endTime = thisYear + "-" + month + "-" + day;
        tv_tongji_start_time.setText(startTime);
        tv_tongji_end_time.setText(endTime);
    }

    private void initView(View view) {
        ll_tongji_start_time = view.findViewById(R.id.ll_tongji_start_time);
        ll_tongji_start_time.setOnClickListener(this);
        ll_tongji_end_time = view.findViewById(R.id.ll_tongji_end_time);
        ll_tongji_end_time.setOnClickListener(this);
        tv_tongji_start_time = view.findViewById(R.id.tv_tongji_start_time);
        tv_tongji_end_time = view.findViewById(R.id.tv_tongji_end_time);
        tv_self_count = view.findViewById(R.id.tv_self_count);
        tv_pick_count = view.findViewById(R.id.tv_pick_count);
        tv_send_count = view.findViewById(R.id.tv_send_count);
        tv_complete_count = view.findViewById(R.id.tv_complete_count);
        tv_online_money = view.findViewById(R.id.tv_online_money);
        tv_platform_fee = view.findViewById(R.id.tv_platform_fee);
        tv_change_count = view.findViewById(R.id.tv_change_count);
        tv_freight_charge = view.findViewById(R.id.tv_freight_charge);
        tv_offline_money = view.findViewById(R.id.tv_offline_money);
        tv_system_count = view.findViewById(R.id.tv_system_count);
    }

    /**
     * Reads the device id and token saved in shared preferences; with an empty token no request is
     * made, so the labels keep what they showed. The reply arrives later in responseHandler.
     */
    private void getTongJi() {
        String device_id = SharedPreferencesUtil.getInstance(mActivity).getString("device_id", "");
        String token = SharedPreferencesUtil.getInstance(mActivity).getString("token", "");
        if (!token.equals("")) {
            RequestParams params = new RequestParams();
            params.put("Device-Id", device_id);
            params.put("ticket", token);
            params.put("begin_time", startTime);
            params.put("end_time", endTime);
            AsyncHttpUtils.post(mActivity, Urls.URL_TONG_JI,params,responseHandler , "tag");
        }
    }

    /**
     * One handler serves every request, so each reply overwrites the labels whenever it arrives.
     */
    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.d(TAG, "onSuccess:statusCode " + statusCode);
            // Decoded with the platform default charset; a null body becomes "" so the else branch
            // can still log it.
            String str = responseBody != null ? new String(responseBody) : "";
            // Only a 200 with a non-empty body is parsed; anything else is just logged.
            if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
                try {
                    JSONObject mainObject = new JSONObject(str);
                    // getInt and getString throw JSONException when a key is missing, and the
                    // catch below then leaves the labels unchanged.
                    int code = mainObject.getInt("errorCode");
                    String msg = mainObject.getString("errorMsg");
                    Log.d(TAG, "onSuccess,code: " + code + ",msg:" + msg);
                    // errorCode 0 marks success; other codes are only logged and the labels stay
                    // as they were.
                    if (code == 0) {
                        String result = mainObject.getString("result");
                        Log.d(TAG, "result" + result);
                        // The result string is turned into a TongJI model, and each getter's value
                        // is appended to "" to make label text.
                        TongJI tongJI = TongJI.objectFromData(result);
                        tv_self_count.setText(tongJI.getSelf_count()+"");//自营订单量
                        tv_pick_count.setText(tongJI.getPick_count()+"");//转出去订单量
                        tv_send_count.setText(tongJI.getSend_count()+"");//转进来订单量
                        tv_complete_count.setText(tongJI.getComplete_count()+"");//总完成单量
                        tv_online_money.setText(tongJI.getOnline_money()+"");//在线支付余额
                        tv_platform_fee.setText(tongJI.getPlatform_fee()+"");//平台余额
                        tv_change_count.setText(tongJI.getChange_count()+"");//生成单量
                        tv_freight_charge.setText(tongJI.getFreight_charge()+"");//配送费用
                        tv_offline_money.setText(tongJI.getOffline_money()+"");//线下支付余额
                        tv_system_count.setText(tongJI.getSystem_count()+"");//系统单量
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
            // When the failed reply has a body, its raw text is shown to the user as a toast.
            Log.d(TAG, "onFailure:statusCode " + statusCode);
            if (responseBody != null && responseBody.length > 0) {
                String str = new String(responseBody);
                Log.d(TAG, "onFailure: " + str);
                ToastUtils.s(mActivity,str);
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Each date row opens the same picker; the flag says whether the choice replaces the start
        // or the end.
        switch (view.getId()){
            case R.id.ll_tongji_start_time:
                setDateTime(true);
                break;
            case R.id.ll_tongji_end_time:
                setDateTime(false);
                break;
        }
    }

    /**
     * Opens a dark holo DatePickerDialog on today. The chosen date is formatted like initDate's
     * and stored. A new request is then sent only if Utils.isDate2Bigger accepts startTime and
     * endTime.
     */
    private void setDateTime(final boolean isStartDate){
        calendar = Calendar.getInstance();
        dialog = new DatePickerDialog(mActivity, AlertDialog.THEME_HOLO_DARK, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based like Calendar's, so it is shifted before
                // padding.
                monthOfYear +=1;
                String month,day;
                if (monthOfYear<10){
                    month ="0"+monthOfYear;
                }else {
                    month =monthOfYear+"";
                }
                if (dayOfMonth<10){
                    day ="0"+dayOfMonth;
                }else {
                    day =dayOfMonth+"";
                }
                if (isStartDate){
                    startTime=year+"-" + month + "-" + day;
                    tv_tongji_start_time.setText(startTime);
                }else {
                    endTime=year+"-" + month + "-" + day;
                    tv_tongji_end_time.setText(endTime);
                }
                // The check runs after storing, so a rejected date stays in the field and label;
                // only the request is skipped and a toast says the start must be earlier than the
                // end.
                if (Utils.isDate2Bigger(startTime, endTime)){
                    getTongJi();
                }else {
                    ToastUtils.s(mActivity,"开始时间应该比结束时间早");
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();

    }
}
