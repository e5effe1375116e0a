/*
 * Base for screens whose content runs up under a transparent status bar. It forwards title bar
 * calls the same way BaseActivity does, but to TitleBar1. onCreate sets the status bar mode before
 * the subclass inflates anything, and setContentView then finds base_titlebar and keeps it. Every
 * setter does nothing until that lookup has found a view, so a subclass must set its layout before
 * calling them.
 */
package com.alsania.peisong.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.alsania.peisong.R;
import com.alsania.peisong.ui.view.TitleBar1;

public abstract class BaseActivity1 extends AppCompatActivity {

    /**
     * Null until setContentView inflates a layout that has a base_titlebar view.
     */
    private TitleBar1 mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass calls super.onCreate before its own body, so the window flags are set before
        // any layout is attached.
        setStatusBarFullTransparent();
    }

    protected void setStatusBarFullTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor takes effect only when the translucent flag is cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so both steps come before the color call.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //android.os.Build.VERSION_CODES.LOLLIPOP, this method attempts to use setStatusBarColor() to set a transparent status bar.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The layout flags set above let content extend behind the status bar, so each layout
            // must leave its own top space under the transparent bar.
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat has no status bar color call, so the translucent flag is the closest it gets.
            // Below KitKat the window is left unchanged.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // As in BaseActivity, only this resource overload refreshes mTitleBar.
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

    /**
     * Empty hooks for subclasses to override for the title bar parts they use.
     */
    public void onRightClick() {

    }

    public void onLeftClick() {

    }

    public void finishActivity() {
        finish();
    }
}
