/*
 * Shows a courier's home screen: a map centred on the device, pickup and drop markers joined by
 * lines for three order lists, and counters from an index request. When the fragment is shown or
 * resumed and AccountCenter.checkLogin passes, it asks for the index counts, clears the order
 * markers and sends the three list requests, whose replies add markers and lines in whatever order
 * they arrive. A main-thread Handler repeats only the index request every five seconds, from
 * onCreate until onDestroy. The location client feeds onLocationChanged, which centres the map
 * once and hands that fix to the listener the map gave in activate. Tapping a marker opens
 * OrderDetailActivity with the status and id stored on that marker.
 */
package com.alsania.peisong.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.tools.ToastUtils;
import com.squareup.picasso.Picasso;
import com.alsania.peisong.Model.DeliverInfo;
import com.alsania.peisong.Model.Order;
import com.alsania.peisong.R;
import com.alsania.peisong.http.AsyncHttpUtils;
import com.alsania.peisong.ui.account.AccountCenter;
import com.alsania.peisong.ui.activity.ChuliZhongActivity;
import com.alsania.peisong.ui.activity.DaiQiangDanActivity;
import com.alsania.peisong.ui.activity.LoginActivity;
import com.alsania.peisong.ui.activity.MainActivity;
import com.alsania.peisong.ui.activity.OrderDetailActivity;
import com.alsania.peisong.ui.activity.YiWanChengActivity;
import com.alsania.peisong.utils.SharedPreferencesUtil;
import com.alsania.peisong.utils.Urls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener,LocationSource, AMapLocationListener {
    public static final String DECODED_BITMAP_KEY = "codedBitmap";
    public static final String DECODED_CONTENT_KEY = "codedContent";

    private String TAG = HomeFragment.class.getSimpleName();
    private AMap aMap;
    /**
     * Set only by the first successful fix in onLocationChanged and never moved after that. The
     * location button centres on it, so until that fix it is null.
     */
    private LatLng latLng;
    /**
     * Taken from getActivity in onCreate before polling starts. It serves as the Context for
     * preferences, requests, intents and toasts, and as the Activity that onActivityResult may
     * finish.
     */
    private Activity mContext;
    private ImageView iv_scan;
    private ImageView avatar;
    private TextView tv_name;
    private TextView tv_system;
    private TextView tv_work;
    private CheckBox cb_is_work;

    private TextView tv_gray_count;
    private TextView tv_deliver_count;
    private TextView tv_finish_count;
    private TextView tv_quanbu_count;
    private TextView tv_daiquhuo_count;
    private TextView tv_daisongda_count;

    private TextView tv_quanbu;
    private TextView tv_daiquhuo;
    private TextView tv_daisongda;

    private LinearLayout ll_quanbu;
    private LinearLayout ll_daiquhuo;
    private LinearLayout ll_daisongda;

    private LinearLayout ll_daiqiangdan;
    private LinearLayout ll_chulizhong;
    private LinearLayout ll_yiwancheng;
    private ImageView location;
    /**
     * Lines from all three list replies are appended here so that removeMarkers can take each of
     * them off the map before a redraw.
     */
    private List<Polyline> listPolyline = new ArrayList<Polyline>();

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationClientOption = null;
    /**
     * Given by the map in activate and cleared in deactivate. onLocationChanged passes the first
     * fix to it so the map can draw its own location layer.
     */
    private OnLocationChangedListener mListener = null;
    /**
     * Gates the one-time camera move. After the first fix with error code 0 it turns false, and
     * every later fix is then ignored entirely.
     */
    private boolean isFirstLoc = true;
    private MapView mMapView;

    /**
     * Read from the index reply and stored in preferences under "isSystem". When it is true,
     * tv_system gets its label.
     */
    private boolean isSystem = false;

    /**
     * deliverCount comes from the index reply's deliver_count field. The other three hold the
     * sizes of the last successful list replies, starting at 0. They keep their old values when
     * the token is empty or a request fails, and onClick passes the last three on to
     * ChuliZhongActivity.
     */
    private int deliverCount = 0;
    private int daiquhuoCount = 0;
    private int daipeisongCount = 0;
    private int peisongzhongCount = 0;

    /**
     * Bound to the main looper, so the polling runnable runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Each run sends one index request with poll "1" and then reposts itself five seconds later.
     * The chain keeps going until onDestroy removes it, whether or not the fragment is visible.
     * Markers are not refreshed by polling.
     */
    private Runnable mPollRunnable = new Runnable() {
        @Override
        public void run() {
            getIndexInfo("1");
            mHandler.postDelayed(this, 5 * 1000);//每隔5s执行
        }
    };

    /**
     * Runs on show and hide transactions. Only when the fragment becomes visible again does it
     * refresh, doing the same as onResume. removeMarkers runs before the three list requests so
     * that old markers go before the new replies add theirs. All three lists are requested
     * whatever tab is highlighted.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.e(TAG, "onHiddenChanged: " + hidden);
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (AccountCenter.checkLogin(mContext)) {
                getIndexInfo("");//获取订单数量
                removeMarkers();
                daiquhuo();//获取代取货
                daipeisong();//获取待配送
                peisongzhong();//获取配送中
            }

        }
    }

    /**
     * The map view needs each lifecycle call forwarded to it. After that, a logged-in user gets
     * counts and markers reloaded the same way as in onHiddenChanged.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();

        if (AccountCenter.checkLogin(mContext)) {
            getIndexInfo("");
            removeMarkers();
            daiquhuo();//获取代取货
            daipeisong();//获取待配送
            peisongzhong();//获取配送中
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // mContext must be set before this post, because getIndexInfo reads preferences through
        // it. The first poll is queued here, and later ones are chained by the runnable itself.
        mHandler.post(mPollRunnable);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    /**
     * Binds the views and listeners, sets up the map, and calls initLoc last, after the map has
     * this fragment as its location source.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        avatar = view.findViewById(R.id.avatar);
        tv_name = view.findViewById(R.id.tv_name);
        tv_system = view.findViewById(R.id.tv_system);
        tv_work = view.findViewById(R.id.tv_work);

        cb_is_work = view.findViewById(R.id.cb_is_work);
        // Toggling only changes tv_work's text and colour. No request is sent from here.
        cb_is_work.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tv_work.setTextColor(Color.parseColor("#FCBA14"));
                    tv_work.setText("接单中");
                } else {
                    tv_work.setTextColor(Color.parseColor("#9E9E9E"));
                    tv_work.setText("休息中");
                }
            }
        });

        tv_gray_count = view.findViewById(R.id.tv_gray_count);
        tv_deliver_count = view.findViewById(R.id.tv_deliver_count);
        tv_finish_count = view.findViewById(R.id.tv_finish_count);
        tv_quanbu_count = view.findViewById(R.id.tv_quanbu_count);
        tv_daiquhuo_count = view.findViewById(R.id.tv_daiquhuo_count);
        tv_daisongda_count = view.findViewById(R.id.tv_daisongda_count);

        tv_quanbu = view.findViewById(R.id.tv_quanbu);
        tv_daiquhuo = view.findViewById(R.id.tv_daiquhuo);
        tv_daisongda = view.findViewById(R.id.tv_daisongda);

        iv_scan = view.findViewById(R.id.iv_scan);
        // The scan icon and the six tab and entry layouts below all go to this fragment's onClick,
        // which branches on the view id.
        iv_scan.setOnClickListener(this);

        ll_daiqiangdan = view.findViewById(R.id.ll_daiqiangdan);
        ll_chulizhong = view.findViewById(R.id.ll_chulizhong);
        ll_yiwancheng = view.findViewById(R.id.ll_yiwancheng);
        ll_daiqiangdan.setOnClickListener(this);
        ll_chulizhong.setOnClickListener(this);
        ll_yiwancheng.setOnClickListener(this);

        ll_quanbu = view.findViewById(R.id.ll_quanbu);
        ll_daiquhuo = view.findViewById(R.id.ll_daiquhuo);
        ll_daisongda = view.findViewById(R.id.ll_daisongda);

        ll_quanbu.setOnClickListener(this);
        ll_daiquhuo.setOnClickListener(this);
        ll_daisongda.setOnClickListener(this);

        //定位
        location = view.findViewById(R.id.location);
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // changeLatLng keeps the current zoom and only recentres the map on the first fix
                // stored in latLng.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));//移动到中央
            }
        });

        mMapView = view.findViewById(R.id.mMapView);
        // 此方法必须重写
        mMapView.onCreate(savedInstanceState);
        // getMap is called after mMapView.onCreate, and every later aMap call depends on it.
        aMap = mMapView.getMap();
        UiSettings uiSettings = aMap.getUiSettings();
        // With this fragment as the location source and the location layer enabled at 244, the map
        // calls activate with the listener that onLocationChanged later feeds.
        aMap.setLocationSource(this); // 设置定位监听
        uiSettings.setZoomControlsEnabled(false);
        // The built-in button is hidden. The location ImageView above does the centring instead.
        uiSettings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationStyle(new MyLocationStyle());

        //标记点点击
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Markers without a title are ignored. The list replies set the order status as
                // the title, and the supply id as the period, on both the pickup and drop marker
                // of an order, so either one opens the same order detail.
                String status = marker.getTitle();
                if (status != null) {
                    int id = marker.getPeriod();
                    Intent intent = new Intent(mContext, OrderDetailActivity.class);
                    intent.putExtra("status", status);
                    intent.putExtra("supply_id", id + "");
                    mContext.startActivity(intent);
                    marker.hideInfoWindow();//去掉弹框
                }
                // Returning true consumes the click, so the map's default marker handling does not
                // run.
                return true;
            }
        });
        // The location client starts last, once the map is already wired to this fragment as its
        // source.
        initLoc();//定位初始化
    }


    //初始化定位
    private void initLoc() {
        // 初始化定位
        mLocationClient = new AMapLocationClient(mContext);

        // 设置定位回调监听
        mLocationClient.setLocationListener(this);

        //初始化AMapLocationClientOption对象
        mLocationClientOption = new AMapLocationClientOption();

        // 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        // 设置定位场景为运动
        mLocationClientOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Sport);

        //设置是否返回地址信息
        mLocationClientOption.setNeedAddress(true);
        //设置是否主动刷新WIFI
        mLocationClientOption.setWifiScan(true);
        //设置定位间隔，单位毫秒
        mLocationClientOption.setInterval(2000);
        //设置网络请求超时时间，单位毫秒
        mLocationClientOption.setHttpTimeOut(20000);
        //关闭缓存机制
        mLocationClientOption.setLocationCacheEnable(false);
        // 给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationClientOption);
        // Stopping first means the client always starts from a stopped state with the option just
        // set. With the 2000 ms interval it keeps reporting fixes, but only the first successful
        // one is acted on.
        mLocationClient.stopLocation();
        mLocationClient.startLocation();
    }

    /**
     * 定位发生变化时执行
     */
    @Override
    public void onLocationChanged(AMapLocation location) {

        if (location != null) {
            // An error code of 0 means the fix is usable. Any other code is only logged, and the
            // flag stays set, so the next good fix still centres the map.
            if (location.getErrorCode() == 0) {
                if (isFirstLoc) {
                    // Zoom is set to level 17 first, then the camera recentres on the fix. These
                    // are two separate camera moves.
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                    // This hands the fix to the listener from activate, which draws the map's
                    // location layer.
                    mListener.onLocationChanged(location);
                    isFirstLoc = false;
                    latLng = new LatLng(location.getLatitude(), location.getLongitude());
                }
            } else {
                //定位失败时，可以通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息
                Log.e("AmapError", "location Error, ErrCode:"
                        + location.getErrorCode() + ", errInfo:"
                        + location.getErrorInfo());
            }
        }
    }

    /**
     * 激活定位时执行的方法
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Called by the map once the location layer is enabled. The listener is held until
        // deactivate.
        mListener = onLocationChangedListener;
    }

    /**
     * 取消定位时执行的方法
     */
    @Override
    public void deactivate() {
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The map view gets the pause forwarded, but the location client and the polling are not
        // paused here.
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // The client is created only in initLoc from onViewCreated, hence the null check.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        // Without this, the runnable would keep reposting itself and sending index requests after
        // the fragment is destroyed.
        mHandler.removeCallbacks(mPollRunnable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view save its own state into the same bundle.
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * When the camera permission is missing, it asks for it with request code 1 and returns
     * without scanning. The user has to tap again after granting it. When granted, it casts the
     * host to MainActivity, so this fragment must be hosted by MainActivity for scanning.
     */
    private void checkToScan() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            MainActivity main = (MainActivity) getActivity();
            main.goScan();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_scan:
                checkToScan();
                break;
            case R.id.ll_daiqiangdan:
                startActivity(new Intent(mContext, DaiQiangDanActivity.class));
                break;
            case R.id.ll_chulizhong:
                // The three extras are the counts from the last successful list replies, or 0
                // before any reply has come in.
                Intent intent = new Intent(mContext, ChuliZhongActivity.class);
                intent.putExtra("daiquhuoCount", daiquhuoCount);
                intent.putExtra("daipeisongCount", daipeisongCount);
                intent.putExtra("peisongzhongCount", peisongzhongCount);
                startActivity(intent);
                break;
            case R.id.ll_yiwancheng:
                startActivity(new Intent(mContext, YiWanChengActivity.class));
                break;
            // Each tab gets the jiedan_choose background and white text, while the other two lose
            // their background and get dark text. removeMarkers runs before the requests. This tab
            // requests all three lists, the next only the pickup list, and the last the send list
            // and my list, so the map then shows only the chosen tab's orders.
            case R.id.ll_quanbu:
                ll_quanbu.setBackgroundResource(R.drawable.jiedan_choose);
                ll_daiquhuo.setBackgroundResource(0);
                ll_daisongda.setBackgroundResource(0);
                tv_quanbu.setTextColor(Color.parseColor("#ffffff"));
                tv_quanbu_count.setTextColor(Color.parseColor("#ffffff"));
                tv_daiquhuo.setTextColor(Color.parseColor("#2E2E2E"));
                tv_daiquhuo_count.setTextColor(Color.parseColor("#2E2E2E"));
                tv_daisongda.setTextColor(Color.parseColor("#2E2E2E"));
                tv_daisongda_count.setTextColor(Color.parseColor("#2E2E2E"));
                removeMarkers();
                daiquhuo();//获取代取货
                daipeisong();//获取待配送
                peisongzhong();//获取配送中
                break;
            case R.id.ll_daiquhuo:
                ll_quanbu.setBackgroundResource(0);
                ll_daiquhuo.setBackgroundResource(R.drawable.jiedan_choose);
                ll_daisongda.setBackgroundResource(0);
                tv_quanbu.setTextColor(Color.parseColor("#2E2E2E"));
                tv_quanbu_count.setTextColor(Color.parseColor("#2E2E2E"));
                tv_daiquhuo.setTextColor(Color.parseColor("#ffffff"));
                tv_daiquhuo_count.setTextColor(Color.parseColor("#ffffff"));
                tv_daisongda.setTextColor(Color.parseColor("#2E2E2E"));
                tv_daisongda_count.setTextColor(Color.parseColor("#2E2E2E"));
                removeMarkers();
                daiquhuo();//获取代取货
                break;
            case R.id.ll_daisongda:
                ll_quanbu.setBackgroundResource(0);
                ll_daiquhuo.setBackgroundResource(0);
                ll_daisongda.setBackgroundResource(R.drawable.jiedan_choose);
                tv_quanbu.setTextColor(Color.parseColor("#2E2E2E"));
                tv_quanbu_count.setTextColor(Color.parseColor("#2E2E2E"));
                tv_daiquhuo.setTextColor(Color.parseColor("#2E2E2E"));
                tv_daiquhuo_count.setTextColor(Color.parseColor("#2E2E2E"));
                tv_daisongda.setTextColor(Color.parseColor("#ffffff"));
                tv_daisongda_count.setTextColor(Color.parseColor("#ffffff"));
                removeMarkers();
                daipeisong();//获取待配送
                peisongzhong();//获取配送中
                break;

        }
    }

    //移除所有标记点
    private void removeMarkers() {
        //先移除路径
        for (int i = 0; i < listPolyline.size(); i++) {
            // The lines are removed from the map one by one, and the list itself is left as it is.
            listPolyline.get(i).remove();
        }

        //再移除marker
        List<Marker> list = aMap.getMapScreenMarkers();
        // Only markers with a non-null title are removed. These are the ones the list replies add,
        // with the status as title.
        for (int i = 0; i < list.size(); i++) {
            Marker marker = list.get(i);
            String title = marker.getTitle();
            if (title != null) {
                marker.remove();
            }
        }

    }

    /**
     * Reads token and device_id from preferences. An empty token returns before any request, so
     * the count and markers stay as they were. Otherwise it posts Device-Id and ticket to the
     * pickup list URL, and the reply sets daiquhuoCount, draws the orders, and updates two labels.
     */
    private void daiquhuo() {
        String token = SharedPreferencesUtil.getInstance(mContext).getString("token", "");
        String device_id = SharedPreferencesUtil.getInstance(mContext).getString("device_id", "");
        if (token.equals("")) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("Device-Id", device_id);
        params.put("ticket", token);
        AsyncHttpUtils.post(mContext, Urls.URL_NEW_PICK_LIST, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();

            }

            /**
             * 成功
             */
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null or empty body skips parsing and only logs the status code.
                String str = responseBody == null ? "" : new String(responseBody);
                if (responseBody != null && responseBody.length > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        // getInt and getString throw JSONException when a key is missing, and that
                        // lands in the catch below with nothing on screen changed.
                        int code = jsonObject.getInt("errorCode");
                        String msg = jsonObject.getString("errorMsg");
                        Log.d(TAG, "onSuccess,code: " + code + ",msg:" + msg);
                        if (code == 0) {
                            //请求成功，解析数据
                            String jsonData = jsonObject.getString("result");
                            Log.d(TAG, "result" + jsonData);

                            // An empty array, compared as text, sets the count to 0 without
                            // parsing or drawing anything.
                            if (jsonData.equals("[]")) {
                                daiquhuoCount = 0;
                            } else {
                                // Each order adds a "qu" marker at from_lat/from_lnt, a "song"
                                // marker at aim_lat/aim_lnt and a line between them. Coordinates
                                // and supply_id go through Double.parseDouble and
                                // Integer.parseInt, which throw NumberFormatException on text that
                                // is not a number. The catch below takes it like a JSONException:
                                // the markers drawn so far stay and the counts keep their text.
                                List<Order> orderLists = Order.arrayOrderFromData(jsonData);
                                daiquhuoCount = orderLists.size();
                                for (int i = 0; i < daiquhuoCount; i++) {
                                    Order order = orderLists.get(i);
                                    String status = order.getStatus();//状态码
                                    String supply_id = order.getSupply_id();
                                    String from_lat = order.getFrom_lat();
                                    String from_lnt = order.getFrom_lnt();
                                    LatLng latLng1 = new LatLng(Double.parseDouble(from_lat), Double.parseDouble(from_lnt));
                                    MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.qu));
                                    markerOption.position(latLng1);
                                    Marker marker = aMap.addMarker(markerOption);
                                    marker.setTitle(status);
                                    // The supply id is stored as an int period, and the click
                                    // listener turns it back into text for OrderDetailActivity.
                                    marker.setPeriod(Integer.parseInt(supply_id));
                                    String aim_lat = order.getAim_lat();
                                    String aim_lnt = order.getAim_lnt();
                                    LatLng latLng2 = new LatLng(Double.parseDouble(aim_lat), Double.parseDouble(aim_lnt));
                                    MarkerOptions markerOption2 = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.song));
                                    markerOption2.position(latLng2);
                                    Marker marker2 = aMap.addMarker(markerOption2);
                                    marker2.setTitle(status);
                                    marker2.setPeriod(Integer.parseInt(supply_id));

                                    PolylineOptions polylineOptions = new PolylineOptions();
                                    polylineOptions.add(latLng1);
                                    polylineOptions.add(latLng2);
                                    polylineOptions.color(Color.parseColor("#6584f4"));
                                    // Keeping the returned Polyline is what lets removeMarkers
                                    // take this line off later.
                                    listPolyline.add(aMap.addPolyline(polylineOptions));

                                }
                            }

                            // With code 0 but errorMsg other than "success", the count and markers
                            // are already updated, but the two labels keep their old text and the
                            // message is shown as a toast.
                            if (msg.equals("success")) {
                                tv_daiquhuo_count.setText("(" + daiquhuoCount + ")");
                                // The daisongda label is the index total minus pickups:
                                // deliverCount 7 with 3 pickups gives "(4)". The index reply sets
                                // it the same way, so whichever of the two comes last shows it.
                                tv_daisongda_count.setText("(" + (deliverCount - daiquhuoCount) + ")");

                            } else {
                                ToastUtils.s(mContext, msg);
                            }

                        } else {
                            // A nonzero errorCode only shows errorMsg. Count, markers and labels
                            // stay unchanged.
                            ToastUtils.s(mContext, msg);
                        }
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "onSuccess:statusCode " + statusCode);
                }

            }


            /**
             * 错误
             */
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // The failure body, when there is one, is shown as a toast exactly as received. An
                // empty body is only logged.
                Log.d(TAG, "onFailure:statusCode " + statusCode);
                if (responseBody != null && responseBody.length > 0) {
                    String str = new String(responseBody);
                    Log.d(TAG, "onFailure: " + str);
                    ToastUtils.s(mContext, str);
                }

            }
        }, "tag");//请求的标签，可用于取消请求
    }

    /**
     * Same flow as daiquhuo for new_send_list, parsed with the same Order.arrayOrderFromData.
     * It only sets daipeisongCount and changes no label.
     */
    private void daipeisong() {
        String token = SharedPreferencesUtil.getInstance(mContext).getString("token", "");
        String device_id = SharedPreferencesUtil.getInstance(mContext).getString("device_id", "");
        if (token.equals("")) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("Device-Id", device_id);
        params.put("ticket", token);
        AsyncHttpUtils.post(mContext, Urls.URL_NEW_SEND_LIST, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();

            }

            /**
             * 成功
             */
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = responseBody == null ? "" : new String(responseBody);
                if (responseBody != null && responseBody.length > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        int code = jsonObject.getInt("errorCode");
                        String msg = jsonObject.getString("errorMsg");
                        Log.d(TAG, "onSuccess,code: " + code + ",msg:" + msg);
                        if (code == 0) {
                            //请求成功，解析数据
                            String jsonData = jsonObject.getString("result");
                            Log.d(TAG, "result" + jsonData);

                            // "[]" sets the count to 0 without drawing anything. Otherwise every
                            // order gets the same pair of qu and song markers, plus a line, as in
                            // daiquhuo.
                            if (jsonData.equals("[]")) {
                                daipeisongCount = 0;
                            } else {
                                List<Order> orderLists = Order.arrayOrderFromData(jsonData);
                                daipeisongCount = orderLists.size();
                                for (int i = 0; i < daipeisongCount; i++) {
                                    Order order = orderLists.get(i);
                                    String status = order.getStatus();//状态码
                                    String supply_id = order.getSupply_id();
                                    String from_lat = order.getFrom_lat();
                                    String from_lnt = order.getFrom_lnt();
                                    LatLng latLng1 = new LatLng(Double.parseDouble(from_lat), Double.parseDouble(from_lnt));
                                    MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.qu));
                                    markerOption.position(latLng1);
                                    Marker marker = aMap.addMarker(markerOption);
                                    marker.setTitle(status);
                                    marker.setPeriod(Integer.parseInt(supply_id));
                                    String aim_lat = order.getAim_lat();
                                    String aim_lnt = order.getAim_lnt();
                                    LatLng latLng2 = new LatLng(Double.parseDouble(aim_lat), Double.parseDouble(aim_lnt));
                                    MarkerOptions markerOption2 = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.song));
                                    markerOption2.position(latLng2);
                                    Marker marker2 = aMap.addMarker(markerOption2);
                                    marker2.setTitle(status);
                                    marker2.setPeriod(Integer.parseInt(supply_id));

                                    PolylineOptions polylineOptions = new PolylineOptions();
                                    polylineOptions.add(latLng1);
                                    polylineOptions.add(latLng2);
                                    polylineOptions.color(Color.parseColor("#6584f4"));
                                    listPolyline.add(aMap.addPolyline(polylineOptions));

                                }
                            }

                            // No label depends on this reply, so success only needs the markers.
                            // Any other errorMsg is shown as a toast even though code is 0.
                            if (!msg.equals("success")) {
                                ToastUtils.s(mContext, msg);
                            }

                        } else {

                            ToastUtils.s(mContext, msg);
                        }
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "onSuccess:statusCode " + statusCode);
                }

            }


            /**
             * 错误
             */
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                Log.d(TAG, "onFailure:statusCode " + statusCode);
                if (responseBody != null && responseBody.length > 0) {
                    String str = new String(responseBody);
                    Log.d(TAG, "onFailure: " + str);
                    ToastUtils.s(mContext, str);
                }

            }
        }, "tag");//请求的标签，可用于取消请求
    }

    /**
     * Same flow for the my list URL. It sets peisongzhongCount and draws the same qu and song
     * markers and lines, and it changes no label.
     */
    private void peisongzhong() {
        String token = SharedPreferencesUtil.getInstance(mContext).getString("token", "");
        String device_id = SharedPreferencesUtil.getInstance(mContext).getString("device_id", "");
        if (token.equals("")) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("Device-Id", device_id);
        params.put("ticket", token);
        AsyncHttpUtils.post(mContext, Urls.URL_NEW_MY_LIST, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();

            }

            /**
             * 成功
             */
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = responseBody == null ? "" : new String(responseBody);
                if (responseBody != null && responseBody.length > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        int code = jsonObject.getInt("errorCode");
                        String msg = jsonObject.getString("errorMsg");
                        Log.d(TAG, "onSuccess,code: " + code + ",msg:" + msg);
                        if (code == 0) {
                            //请求成功，解析数据
                            String jsonData = jsonObject.getString("result");
                            Log.d(TAG, "result" + jsonData);

                            // "[]" sets the count to 0. Otherwise the count is the parsed list
                            // size, and it also bounds the loop below.
                            if (jsonData.equals("[]")) {
                                peisongzhongCount = 0;
                            } else {
                                List<Order> orderLists = Order.arrayOrderFromData(jsonData);
                                peisongzhongCount = orderLists.size();
                                for (int i = 0; i < peisongzhongCount; i++) {
                                    Order order = orderLists.get(i);
                                    String status = order.getStatus();//状态码
                                    String supply_id = order.getSupply_id();
                                    String from_lat = order.getFrom_lat();
                                    String from_lnt = order.getFrom_lnt();
                                    LatLng latLng1 = new LatLng(Double.parseDouble(from_lat), Double.parseDouble(from_lnt));
                                    MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.qu));
                                    markerOption.position(latLng1);
                                    Marker marker = aMap.addMarker(markerOption);
                                    marker.setTitle(status);
                                    marker.setPeriod(Integer.parseInt(supply_id));
                                    String aim_lat = order.getAim_lat();
                                    String aim_lnt = order.getAim_lnt();
                                    LatLng latLng2 = new LatLng(Double.parseDouble(aim_lat), Double.parseDouble(aim_lnt));
                                    MarkerOptions markerOption2 = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.song));
                                    markerOption2.position(latLng2);
                                    Marker marker2 = aMap.addMarker(markerOption2);
                                    marker2.setTitle(status);
                                    marker2.setPeriod(Integer.parseInt(supply_id));

                                    PolylineOptions polylineOptions = new PolylineOptions();
                                    polylineOptions.add(latLng1);
                                    polylineOptions.add(latLng2);
                                    polylineOptions.color(Color.parseColor("#6584f4"));
                                    listPolyline.add(aMap.addPolyline(polylineOptions));

                                }
                            }

                            // A code of 0 with an errorMsg other than "success" shows that
                            // message, but the markers drawn above stay.
                            if (!msg.equals("success")) {
                                ToastUtils.s(mContext, msg);
                            }

                        } else {
                            ToastUtils.s(mContext, msg);

                        }
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "onSuccess:statusCode " + statusCode);
                }

            }


            /**
             * 错误
             */
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d(TAG, "onFailure:statusCode " + statusCode);
                if (responseBody != null && responseBody.length > 0) {
                    String str = new String(responseBody);
                    Log.d(TAG, "onFailure: " + str);
                    ToastUtils.s(mContext, str);
                }

            }
        }, "tag");//请求的标签，可用于取消请求
    }

    /**
     * One handler object is shared by every getIndexInfo call, both the polled and the on-show
     * ones. Unlike the list handlers, it parses only when the status is 200.
     */
    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
        }

        /**
         * 成功
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.d(TAG, "onSuccess:statusCode " + statusCode);
            String str = responseBody == null ? "" : new String(responseBody);
            // Any other status, or an empty body, goes to the else branch and is only logged.
            if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    int code = jsonObject.getInt("errorCode");
                    String msg = jsonObject.getString("errorMsg");
                    Log.d(TAG, "onSuccess,code: " + code + ",msg:" + msg);

                    if (code == 0) {
                        //请求成功，解析数据
                        String jsonData = jsonObject.getString("result");
                        Log.d(TAG, "result" + jsonData);
                        try {
                            // If reading the full DeliverInfo throws anything, including
                            // deliver_count not parsing as an integer, the catch reads only the
                            // three counts straight from the JSON. Avatar, name and system label
                            // then keep their previous values. A deliver_count that is no integer
                            // fails there again and reaches the outer catch.
                            DeliverInfo deliverInfo = DeliverInfo.objectFromData(jsonData);
                            // When deliver_count is "7", deliverCount becomes 7 and the quanbu
                            // label reads "(7)".
                            tv_gray_count.setText(deliverInfo.getGray_count());
                            deliverCount = Integer.parseInt(deliverInfo.getDeliver_count());
                            tv_deliver_count.setText(deliverInfo.getDeliver_count());
                            tv_quanbu_count.setText("(" + deliverCount + ")");

                            tv_finish_count.setText(deliverInfo.getFinish_count());
                            String avatarStr = deliverInfo.getDeliver_info().getSystem_image();
                            // The avatar URL is saved under "avatar" in preferences, then Picasso
                            // loads it into the avatar view.
                            SharedPreferencesUtil.getInstance(mContext).putString("avatar", avatarStr);
                            Picasso.get().load(avatarStr).into(avatar);
                            tv_name.setText(deliverInfo.getDeliver_info().getName());
                            isSystem = deliverInfo.getDeliver_info().isIs_system();
                            SharedPreferencesUtil.getInstance(mContext).putBoolean("isSystem", isSystem);
                            // tv_system is set only when the flag is true. When it is false, the
                            // view keeps whatever text it already had.
                            if (isSystem) {
                                tv_system.setText("系统配送员");
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "onSuccess: no DeliverInfo");
                            JSONObject deliverInfoJson = new JSONObject(jsonData);
                            String gray_count = deliverInfoJson.getString("gray_count");
                            String deliver_count = deliverInfoJson.getString("deliver_count");
                            String finish_count = deliverInfoJson.getString("finish_count");
                            tv_gray_count.setText(gray_count);
                            deliverCount = Integer.parseInt(deliver_count);
                            tv_deliver_count.setText(deliver_count);
                            tv_finish_count.setText(finish_count);
                            tv_quanbu_count.setText("(" + deliverCount + ")");
                        }
                        // Runs after either branch above, using the newest deliverCount and the
                        // last daiquhuoCount.
                        tv_daisongda_count.setText("(" + (deliverCount - daiquhuoCount) + ")");

                    } else if (code == 20030102) {
                        //没有登录
                        AccountCenter.sendLoginOut(mContext);
                    } else {
                        // Any other errorCode shows errorMsg with a "msg:" prefix.
                        ToastUtils.s(mContext, "msg:" + msg);

                    }

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }


            } else {
                Log.d(TAG, "onFailure: " + str);
            }

        }

        /**
         * 错误
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Failure bodies are read with the keys "code" and "msg", not the errorCode and
            // errorMsg used by success replies.
            Log.d(TAG, "onFailure:statusCode " + statusCode);
            try {
                if (responseBody != null && responseBody.length > 0) {
                    String str = new String(responseBody);
                    Log.d(TAG, "onFailure: " + str);
                    JSONObject jsonObject = new JSONObject(str);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    Log.d(TAG, "onFailure,code: " + code + ",msg:" + msg);
                    // A code of 401 shows a toast and opens LoginActivity with request code 0,
                    // which onActivityResult handles. Any other code shows msg.
                    if (code == 401) {//登录过期，重新登录
                        ToastUtils.s(mContext, "登录已经过期，请重新登录");
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        startActivityForResult(intent, 0);
                    } else
                        ToastUtils.s(mContext, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    };

    /**
     * poll is "" from onResume and onHiddenChanged, and "1" from the polling runnable, and it is
     * sent as the "poll" parameter. An empty token returns before any request.
     */
    public void getIndexInfo(String poll) {
        String token = SharedPreferencesUtil.getInstance(mContext).getString("token", "");
        String device_id = SharedPreferencesUtil.getInstance(mContext).getString("device_id", "");
        if (token.equals("")) {
            return;
        }
        String url = Urls.URL_NEW_INDEX;
        Log.e(TAG, "url: " + url);
        RequestParams params = new RequestParams();

        params.put("Device-Id", device_id);
        params.put("ticket", token);
        params.put("poll", poll);
        AsyncHttpUtils.post(mContext, url, params, responseHandler, "tag");//请求的标签，可用于取消请求
    }

    /**
     * Only request code 0, from the 401 path, is handled. A result of RESULT_OK with no data
     * finishes the host activity, and any other result, or OK with data, does nothing here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (data == null) {
                        mContext.finish();

                    }
                    break;
            }
        }
    }

}
