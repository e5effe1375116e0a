package com.alsania.peisong.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * TitleBar of BaseActivity1 screens, which draw under a transparent status bar: the status bar
 * height is added as top padding, so the bar's row sits below it. A fixed layout_height grows by
 * the same amount.
 */
public class TitleBar1 extends TitleBar {

    private int mStatusBarHeight;

    public TitleBar1(Context context, AttributeSet attrs) {
        super(context, attrs);
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        mStatusBarHeight = resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
        setPadding(getPaddingLeft(), getPaddingTop() + mStatusBarHeight, getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null && lp.height > 0 && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height + mStatusBarHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
