/*
 * Shows the settings screen, whose single logout button hands the session teardown to
 * AccountCenter and then closes this screen.
 */
package com.alsania.peisong.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.alsania.peisong.R;
import com.alsania.peisong.ui.account.AccountCenter;

/**
 * Settings, opened from the Mine tab: 退出登录 clears the session and broadcasts the logout, which
 * MineFragment answers by clearing its header and opening the login screen.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitleBarTitle("设置");

        findViewById(R.id.btn_setting_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity serves as the context for the logout; finish() follows, so the
                // settings screen leaves the back stack.
                AccountCenter.sendLoginOut(SettingActivity.this);
                finish();
            }
        });
    }
}
