/*
 * Entry screen that offers either login or registration. Login opens LoginActivity3 with request
 * code 0 and closes this screen when that returns successfully with data. Registration opens
 * RegisterActivity without waiting for a result. Views are bound in onPostCreate, after the layout
 * is set in onCreate.
 */
package com.alsania.peisong.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alsania.peisong.R;
import com.alsania.peisong.utils.Utils;

public class LoginActivity extends BaseActivity1 implements View.OnClickListener {
	private String TAG = "LoginActivity";
	private Button btn_login,login_register;
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_login);
		Utils.setAndroidNativeLightStatusBar(activity, true);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		initView();
	}

	@Override
	public void onBackPressed() {
		// Backing out reports success to the caller rather than RESULT_CANCELED.
		setResult(RESULT_OK);
		finish();
	}

	private void initView() {
		btn_login = findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		login_register = findViewById(R.id.login_register);
		login_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_login:
				// Request code 0 is the value onActivityResult checks before closing this screen.
				startActivityForResult(new Intent(activity, LoginActivity3.class),0);
				break;
			case R.id.login_register:
				Intent intent = new Intent(activity, RegisterActivity.class);
				// Started without a result, so finishing registration does not close this screen
				// through onActivityResult.
				startActivity(intent);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This screen closes only when LoginActivity3 (request 0) returns RESULT_OK together with
		// a data Intent. A result without data leaves it open.
		if(requestCode == 0 && resultCode == RESULT_OK && data != null){
			finish();
		}
	}
}
