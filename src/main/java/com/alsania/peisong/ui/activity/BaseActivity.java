/*
 * Base for screens that share a title bar. After a layout resource is set, it looks up the view
 * with id base_titlebar and forwards title, icon and text calls to it. Each setter does nothing
 * when the layout has no such view or when setContentView has not yet run, so a subclass must set
 * its layout first, as BankListActivity does in onCreate. The click hooks are empty here, and
 * BankListActivity overrides onRightClick. On API 23 and up the status bar gets dark icons.
 */
package com.alsania.peisong.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.alsania.peisong.R;
import com.alsania.peisong.ui.view.TitleBar;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Null until a layout containing base_titlebar has been set.
     */
    private TitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // setSystemUiVisibility replaces the whole flag set, leaving only the light status bar
            // flag on.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Only the layout-resource overload is overridden, so a view set through
        // setContentView(View) does not refresh mTitleBar.
        super.setContentView(layoutResID);
        initBaseView();
    }

    public void initBaseView() {
        mTitleBar = findViewById(R.id.base_titlebar);
    }

    public void setIvLeftVisiable(int visiable) {
        if (mTitleBar != null) {
            mTitleBar.setIvLeftVisiable(visiable);
        }
    }

    public void setIvLeftRes(int resId) {
        if (mTitleBar != null) {
            mTitleBar.setIvLeftRes(resId);
        }
    }

    public void setBackVisiable(int visiable){
        if(mTitleBar != null){
            mTitleBar.setBackVisiable(visiable);
        }
    }

    public void setTitleBarTitle(String title) {
        if (mTitleBar != null) {
            mTitleBar.setTitle(title);
        }
    }

    public void setCenterClickable(boolean clickable){
        if (mTitleBar != null) {
            mTitleBar.setTitleClickable(clickable);
        }
    }

    public void onCenterClick(){

    }

    /**
     * Resolves the string resource first, then goes through the same null check as the String
     * variant.
     */
    public void setTitleBarTitle(int resId) {
        if (mTitleBar != null) {
            mTitleBar.setTitle(getString(resId));
        }
    }

    public void setTitleBarTitleDrawable(Drawable drawable) {
        if (mTitleBar != null) {
            mTitleBar.setTitleRightDrawable(drawable);
        }
    }

    public void setTvRightVisiable(int visiable) {
        if (mTitleBar != null) {
            mTitleBar.setTvRightVisiable(visiable);
        }
    }

    public void setTvRightText(String text) {
        if (mTitleBar != null) {
            mTitleBar.setTvRightText(text);
        }
    }

    public void setIvRightVisiable(int visiable) {
        if (mTitleBar != null) {
            mTitleBar.setIvRightVisiable(visiable);
        }
    }

    public void setIvRightRes(int resId) {
        if (mTitleBar != null) {
            mTitleBar.setIvRightRes(resId);
        }
    }

    public void setIvRightDrawable(Drawable drawable){
        if (mTitleBar != null) {
            mTitleBar.setIvRightDrawable(drawable);
        }
    }

    public void onRightClick() {

    }

    public void onLeftClick() {

    }

    public void finishActivity() {
        finish();
    }
}
