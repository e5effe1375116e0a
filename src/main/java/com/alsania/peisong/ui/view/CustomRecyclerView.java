/*
 * A RecyclerView that tints its overscroll edge glow white. It does this by wrapping its context
 * in ContextWrapperEdgeEffect and passing the color to that wrapper. Only the two-argument
 * constructor wraps the context and calls init. setEdgeEffectColor casts getContext() to the
 * wrapper, so it needs a view built through that constructor.
 */
package com.alsania.peisong.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.alsania.peisong.R;

/**
 * 修复两边的圆弧状padding默认颜色并设置颜色为白色
 */

public class CustomRecyclerView extends RecyclerView {

    private int mTouchSlop;
    private final static String TAG ="CustomRecyclerView";


    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(new ContextWrapperEdgeEffect(context), attrs);
        init(context, attrs, 0);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        setEdgeEffectColor(context.getResources().getColor(R.color.white));
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // Smallest finger travel, in pixels scaled for this screen, that counts as a scroll.
        mTouchSlop = configuration.getScaledTouchSlop();//获取触发手势的最小距离
    }

    public void setEdgeEffectColor(int color) {
        ((ContextWrapperEdgeEffect)getContext()).setEdgeEffectColor(color);
    }

}
