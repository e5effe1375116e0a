/*
 * Adds the system status bar height to the bar's top padding once, at construction, keeping any
 * padding set in XML.
 */
package com.alsania.peisong.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * TitleBar of BaseActivity1 screens, which draw under a transparent status bar: the status bar
 * height is added as top padding, so the bar's row sits below it.
 */
public class TitleBar1 extends TitleBar {

    public TitleBar1(Context context, AttributeSet attrs) {
        super(context, attrs);
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the platform has no such dimension, which leaves the padding as it was.
        int statusBarHeight = resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
        setPadding(getPaddingLeft(), getPaddingTop() + statusBarHeight, getPaddingRight(), getPaddingBottom());
    }
}
