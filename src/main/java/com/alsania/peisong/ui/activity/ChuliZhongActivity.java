/*
 * Shows the courier's in-progress orders as three fragment pages under a TabLayout, and keeps a
 * live order count in each tab title. Each resume runs a chain of three POST requests: the pick
 * list, then the send list, then the courier's own list. Each request starts only after the
 * previous reply has errorCode 0 and errorMsg "success". The three counts are held in fields until
 * the last reply writes all three titles at once. Each fragment gets this activity as its
 * UpdateTablayoutListener, so a change on one page reloads the other two and restarts the chain.
 */
package com.alsania.peisong.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.tools.ToastUtils;
import com.alsania.peisong.Model.Order;
import com.alsania.peisong.R;
import com.alsania.peisong.http.AsyncHttpUtils;
import com.alsania.peisong.ui.adapter.FragmentAdater;
import com.alsania.peisong.ui.fragment.DaiPeiSongFragment;
import com.alsania.peisong.ui.fragment.DaiQuHuoFragment;
import com.alsania.peisong.ui.fragment.PeiSongZhongFragment;
import com.alsania.peisong.utils.SharedPreferencesUtil;
import com.alsania.peisong.utils.UpdateTablayoutListener;
import com.alsania.peisong.utils.Urls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChuliZhongActivity extends BaseActivity1 implements UpdateTablayoutListener {
    private String TAG="ChuliZhongActivity";

    private Context mContext;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Array order gives the tab text before any counts load and must match the page order built in
     * initFragment.
     */
    private String[] tabTitles = {"待取货","待配送","配送中"};
    private List<Fragment> fragmentList = new ArrayList<>();
    private FragmentAdater fragmentAdater;
    private DaiQuHuoFragment daiQuHuoFragment;
    private DaiPeiSongFragment daiPeiSongFragment;
    private PeiSongZhongFragment peiSongZhongFragment;

    /**
     * Set by the first reply and read only by the last. If the chain stops early, the new value
     * stays here but is not shown until a later chain completes.
     */
    private int daiquhuoCount;
    private int daipeisongCount ;
    private int peisongzhongCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        setContentView(R.layout.activity_chuli);
        setTitleBarTitle("处理中订单");

    }

    @Override
    protected void onResume() {
        // In the Android lifecycle onPostCreate runs before onResume, so the views and fragments
        // already exist when the count chain starts here.
        super.onResume();
        daiquhuo();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initView();
        initFragment();
    }

    /**
     * Each fragment gets this activity through setUpdateTablayoutListener before the adapter is attached.
     * That lets a fragment call updateTab once it has changed data.
     */
    private void initFragment() {
        daiQuHuoFragment=DaiQuHuoFragment.newInstance();
        daiQuHuoFragment.setUpdateTablayoutListener(this);

        daiPeiSongFragment=DaiPeiSongFragment.newInstance();
        daiPeiSongFragment.setUpdateTablayoutListener(this);

        peiSongZhongFragment=PeiSongZhongFragment.newInstance();
        peiSongZhongFragment.setUpdateTablayoutListener(this);

        // Insertion order sets the page positions 0, 1 and 2. It must match tabTitles and the
        // branches in updateTab.
        fragmentList.add(daiQuHuoFragment);
        fragmentList.add(daiPeiSongFragment);
        fragmentList.add(peiSongZhongFragment);

        fragmentAdater=new FragmentAdater(getSupportFragmentManager(),fragmentList,tabTitles);
        viewPager.setAdapter(fragmentAdater);

        tabLayout.setupWithViewPager(viewPager);
        //  给ViewPager设置缓存页数,3个页面
        viewPager.setOffscreenPageLimit(3);
    }

    private void initView() {
        tabLayout= findViewById(R.id.tab_chuli);
        viewPager= findViewById(R.id.chuli_viewpager);
        // The listener re-selects the page the ViewPager has just reported, and the scroll
        // callbacks do nothing.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(0);
    }


    /**
     * First step of the count chain. Without a stored token no request is sent, so the chain does
     * not run and the tab titles keep their last text.
     */
    private void daiquhuo() {
        String token= SharedPreferencesUtil.getInstance(mContext).getString("token","");
        String deviceId= SharedPreferencesUtil.getInstance(mContext).getString("device_id","");
        if (!token.equals("")){
            RequestParams params=new RequestParams();
            params.put("Device-Id",deviceId);
            params.put("ticket",token);
            AsyncHttpUtils.post(mContext,Urls.URL_NEW_PICK_LIST, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String json=responseBody == null ? "" : new String(responseBody);
                    // An empty body only logs the status code, which also ends the chain.
                    if (responseBody!=null&&responseBody.length>0){
                        try {
                            JSONObject jsonObject=new JSONObject(json);
                            // getInt and getString throw JSONException when a key is missing; the
                            // catch below only prints it, so the chain stops with no message to
                            // the user.
                            int code=jsonObject.getInt("errorCode");
                            String msg=jsonObject.getString("errorMsg");
                            Log.d(TAG, "onSuccess,code: "+code+",msg:"+msg);
                            if (code==0){
                                String result=jsonObject.getString("result");
                                Log.d(TAG, "result"+result);
                                // The literal "[]" is treated as zero without parsing. Any other
                                // text, including an array with whitespace inside, goes through
                                // Order.arrayOrderFromData.
                                if (result.equals("[]")){
                                    daiquhuoCount=0;
                                }else {
                                    List<Order> orderList=Order.arrayOrderFromData(result);
                                    // For example, a result array of two orders sets the count to
                                    // 2.
                                    daiquhuoCount=orderList.size();
                                }
                                // A reply with errorCode 0 but some other errorMsg has already
                                // stored its count, yet it shows the message and does not start
                                // the next request.
                                if (msg.equals("success")) {
                                    daipeisong();
                                }else {
                                    ToastUtils.s(mContext,msg);
                                }
                            }else {
                                ToastUtils.s(mContext,msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        Log.d(TAG, "onSuccess:statusCode "+statusCode);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.d(TAG, "onFailure:statusCode "+statusCode);
                    // On failure the raw response body, if any, is shown to the user as the toast
                    // text. The chain stops here.
                    if (responseBody!=null&&responseBody.length>0){
                        String  json = new String(responseBody);
                        Log.d(TAG, "onFailure: "+json);
                        ToastUtils.s(mContext,json);
                    }
                }
            },"tag");
        }
    }

    /**
     * Second step, started only from daiquhuo's success path. It uses the same token check,
     * parameters and reply handling, and stores daipeisongCount.
     */
    private void daipeisong() {
        String token= SharedPreferencesUtil.getInstance(mContext).getString("token","");
        String deviceId= SharedPreferencesUtil.getInstance(mContext).getString("device_id","");
        if (!token.equals("")){
            RequestParams params=new RequestParams();
            params.put("Device-Id",deviceId);
            params.put("ticket",token);
            AsyncHttpUtils.post(mContext,Urls.URL_NEW_SEND_LIST, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String json=responseBody == null ? "" : new String(responseBody);
                    if (responseBody!=null&&responseBody.length>0){
                        try {
                            JSONObject jsonObject=new JSONObject(json);
                            int code=jsonObject.getInt("errorCode");
                            String msg=jsonObject.getString("errorMsg");
                            Log.d(TAG, "onSuccess,code: "+code+",msg:"+msg);
                            if (code==0){
                                String result=jsonObject.getString("result");
                                Log.d(TAG, "result"+result);
                                if (result.equals("[]")){
                                    daipeisongCount=0;
                                }else {
                                    List<Order> orderList=Order.arrayOrderFromData(result);
                                    daipeisongCount=orderList.size();
                                }
                                if (msg.equals("success")) {
                                    peisongzhong();
                                }else {
                                    ToastUtils.s(mContext,msg);
                                }
                            }else {
                                ToastUtils.s(mContext,msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        Log.d(TAG, "onSuccess:statusCode "+statusCode);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.d(TAG, "onFailure:statusCode "+statusCode);
                    if (responseBody!=null&&responseBody.length>0){
                        String  json = new String(responseBody);
                        Log.d(TAG, "onFailure: "+json);
                        ToastUtils.s(mContext,json);
                    }
                }
            },"tag");
        }
    }

    /**
     * Last step, reached only after the two earlier replies succeeded. Only this step writes to
     * the tabs.
     */
    private  void  peisongzhong(){
        String token= SharedPreferencesUtil.getInstance(mContext).getString("token","");
        String deviceId= SharedPreferencesUtil.getInstance(mContext).getString("device_id","");
        if (!token.equals("")){
            RequestParams params=new RequestParams();
            params.put("Device-Id",deviceId);
            params.put("ticket",token);
            AsyncHttpUtils.post(mContext,Urls.URL_NEW_MY_LIST, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String json=responseBody == null ? "" : new String(responseBody);
                    if (responseBody!=null&&responseBody.length>0){
                        try {
                            JSONObject jsonObject=new JSONObject(json);
                            int code=jsonObject.getInt("errorCode");
                            String msg=jsonObject.getString("errorMsg");
                            Log.d(TAG, "onSuccess,code: "+code+",msg:"+msg);
                            if (code==0){
                                String result=jsonObject.getString("result");
                                Log.d(TAG, "result"+result);
                                if (result.equals("[]")){
                                    peisongzhongCount=0;
                                }else {
                                    List<Order> orderList=Order.arrayOrderFromData(result);
                                    peisongzhongCount=orderList.size();
                                }
                                // Writes all three counts together. For counts 2, 0 and 5 the
                                // titles become 待取货(2), 待配送(0) and 配送中(5). Indexes 0 to 2 rely on
                                // the tabs that setupWithViewPager created from the adapter in
                                // initFragment.
                                if (msg.equals("success")) {
                                    tabLayout.getTabAt(0).setText("待取货("+daiquhuoCount+")");
                                    tabLayout.getTabAt(1).setText("待配送("+daipeisongCount+")");
                                    tabLayout.getTabAt(2).setText("配送中("+peisongzhongCount+")");
                                }else {
                                    ToastUtils.s(mContext,msg);
                                }
                            }else {
                                ToastUtils.s(mContext,msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        Log.d(TAG, "onSuccess:statusCode "+statusCode);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.d(TAG, "onFailure:statusCode "+statusCode);
                    if (responseBody!=null&&responseBody.length>0){
                        String json = new String(responseBody);
                        Log.d(TAG, "onFailure: "+json);
                        ToastUtils.s(mContext,json);
                    }
                }
            },"tag");
        }
    }


    /**
     * Called by a fragment with its own page index after its data changes. The other two pages
     * reload their lists, then the chain runs again to refresh all three counts.
     */
    @Override
    public void updateTab(int position) {
        if (position==0){
            daiPeiSongFragment.getData();
            peiSongZhongFragment.getData();
        }else if (position==1){
            daiQuHuoFragment.getData();
            peiSongZhongFragment.getData();
        }else {
            daiQuHuoFragment.getData();
            daiPeiSongFragment.getData();
        }
        daiquhuo();
    }
}
