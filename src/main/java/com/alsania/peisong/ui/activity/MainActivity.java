/*
 * Hosts three bottom tabs, each tied to one of three fragments that share one container, and
 * reacts to the user's login state. onPostCreate first checks login, which either opens the login
 * screen with request code 0 or asks for runtime permissions. It then binds the tab views and adds
 * the home fragment. Tab clicks and calls from the mine fragment both go through
 * changeLogoAndTabText, which swaps the tab icons and passes the chosen fragment to
 * switchFragment. A broadcast receiver asks for permissions again after a login success broadcast.
 */
package com.alsania.peisong.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.luck.picture.lib.tools.ToastUtils;
import com.alsania.peisong.R;
import com.alsania.peisong.ui.account.AccountCenter;
import com.alsania.peisong.ui.fragment.HomeFragment;
import com.alsania.peisong.ui.fragment.MineFragment;
import com.alsania.peisong.ui.fragment.TongJiFragment;
import com.alsania.peisong.utils.SwitchToTradeListener;
import com.alsania.peisong.zxing.android.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity1 implements SwitchToTradeListener {

    private String TAG = this.getClass().getSimpleName();
    private TongJiFragment tongJiFragment;
    private MyReceiver mReceiver;
    /**
     * The fragment now shown in the container; switchFragment hides it before showing or adding
     * the next one, so it must match what is on screen.
     */
    private Fragment currentFragment;
    private ImageView iv_mine,iv_home,iv_trade;
    private LinearLayout linear_home,linear_trade, linear_mine;

    private HomeFragment homeFragment;
    private MineFragment mineFragment;

    private Activity mContext;

    /**
     * Time in milliseconds of the last back press that only showed the exit hint; starting at 0
     * puts the first press outside the window.
     */
    long lastClickBack = 0;

    /**
     * Window in milliseconds within which a second back press closes the activity.
     */
    int exitInterval = 3000;

    @Override
    public void onBackPressed() {
        // With presses at t and t+1200 ms, the first shows the hint and records t, and the second
        // sees 1200 <= 3000 and finishes; a second press at t+4000 ms would only show the hint
        // again and reset the time.
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastClickBack > exitInterval) {
            lastClickBack = nowTime;
            ToastUtils.s(mContext, getResources().getString(R.string.press_again_to_quit));
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after onCreate has set the layout, so initView finds its views; both initView and
        // initFragment must be done before a tab click, because the click path uses the icons and
        // the fragments.
        super.onPostCreate(savedInstanceState);
        checkLogin();
        initView();
        initFragment();

        /**
         * 注册 接收器
         */
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AccountCenter.ACTION_LOGIN_SUCCESSS);
        filter.addAction(AccountCenter.ACTION_LOGIN_OUT);
        filter.addAction(AccountCenter.ACTION_ACCOUNT_UPDATE);
        registerReceiver(mReceiver, filter);
    }

    private void requestPermission() {
        // ========== Android 6.0以上 需要动态获取使用权限================================================
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Collects only those of the four permissions below that are not yet granted and asks
            // for them in one request with code 0; if all four are granted, no request is made.
            List<String> permissionList = new ArrayList<String>();
            String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.CALL_PHONE
            };
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission);
                }
            }

            if (!permissionList.isEmpty()) {
                requestPermissions(permissionList.toArray(new String[permissionList.size()]), 0);
            }
        }
    }

    private void checkLogin() {
        // A user who is not logged in goes to LoginActivity with request code 0, and the
        // permission request then waits for the login success broadcast.
        if (!AccountCenter.checkLogin(mContext)) {
           startActivityForResult(new Intent(mContext, LoginActivity.class), 0);
        }else {
            requestPermission();
        }
    }

    private void initView() {
        linear_home = findViewById(R.id.linear_home);
        linear_trade = findViewById(R.id.linear_trade);
        linear_mine = findViewById(R.id.linear_mine);

        iv_home = findViewById(R.id.iv_home);
        iv_trade = findViewById(R.id.iv_trade);
        iv_mine = findViewById(R.id.iv_mine);

        linear_home.setOnClickListener(new MyTabClickListener(0));
        linear_trade.setOnClickListener(new MyTabClickListener(1));
        linear_mine.setOnClickListener(new MyTabClickListener(2));
    }

    private void initFragment() {
        tongJiFragment = TongJiFragment.newInstance();
        homeFragment = HomeFragment.newInstance();
        mineFragment = MineFragment.newInstance();
        mineFragment.setSwitchToTradeListener(this);

        // Only home is added here; the other two fragments are added by switchFragment when their
        // tab is first chosen.
        currentFragment = homeFragment;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, currentFragment);
        transaction.commit();
    }

    /**
     * 从我的页面跳转到交易界面
     */
    @Override
    public void switchToTradeFragment(int index) {
        // Uses the same path as a tab click, so the icons change together with the fragment; an
        // index outside 0 to 2 changes nothing.
        changeLogoAndTabText(index);
    }

    private void switchFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A first visit hides the current fragment and adds the new one; later visits hide and
        // show. Choosing the tab already shown builds no transaction, so tapping home right after
        // start leaves the container as it is.
        if (!fragment.isAdded()) {
            transaction.hide(currentFragment).add(R.id.container, fragment).commit();
        } else {
            if (fragment != currentFragment)
                transaction.hide(currentFragment).show(fragment).commitAllowingStateLoss();
        }
        currentFragment = fragment;
    }

    public void goScan() {
        Intent intent = new Intent(this, CaptureActivity.class);
        // Request code 1 keeps the scanner apart from the login screen's code 0, which is the only
        // code onActivityResult acts on.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login screen that returns RESULT_OK with no data intent closes this activity; any
        // other result leaves it running.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                if (data == null) {// 没有其他东西，finish.
                    finish();
                }
            }
        }
    }

    private void changeLogoAndTabText(int position) {
        // Each case marks one icon as selected and the other two as unselected before switching,
        // so one tab looks active; positions other than 0, 1 and 2 match no case.
        switch (position) {
            case 0:
                iv_home.setBackgroundResource(R.mipmap.home_selected);
                iv_trade.setBackgroundResource(R.mipmap.trade_unselected);
                iv_mine.setBackgroundResource(R.mipmap.mime_unselected);
                switchFragment(homeFragment);
                break;
            case 1:
                iv_home.setBackgroundResource(R.mipmap.home_unselected);
                iv_trade.setBackgroundResource(R.mipmap.trade_selected);
                iv_mine.setBackgroundResource(R.mipmap.mime_unselected);
                switchFragment(tongJiFragment);
                break;
            case 2:
                iv_home.setBackgroundResource(R.mipmap.home_unselected);
                iv_trade.setBackgroundResource(R.mipmap.trade_unselected);
                iv_mine.setBackgroundResource(R.mipmap.mime_selected);
                switchFragment(mineFragment);
                break;
        }
    }

    class MyTabClickListener implements View.OnClickListener {
        /**
         * Tab position fixed at construction: 0 is home, 1 is trade and 2 is mine, matching the
         * cases in changeLogoAndTabText.
         */
        int index = 0;

        public MyTabClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            changeLogoAndTabText(index);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The process is killed right after the normal teardown, so no in-memory state of the app
        // outlives this activity.
        super.onDestroy();
        //关闭程序的时候杀死进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void appUpdate() {

    }

    public void checkVersion() {
    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            handIntent(intent);
        }

        private void handIntent(Intent intent) {
            // A null intent or an intent without an action is ignored; logout and account update
            // match but do nothing.
            if (intent != null) {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                // 登录
                if (action.equals(AccountCenter.ACTION_LOGIN_SUCCESSS)) {
                    try {
                        // Waits 500 ms on the thread that delivers the broadcast before asking for
                        // permissions; an interrupt during the wait skips the request.
                        Thread.sleep(500);
                        requestPermission();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } else if (action.equals(AccountCenter.ACTION_LOGIN_OUT)) {
                    // 退出登录
                } else if (action.equals(AccountCenter.ACTION_ACCOUNT_UPDATE)) {
                }
            }
        }
    }
}
