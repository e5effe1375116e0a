/*
 * Inflates the title-bar layout into itself, keeps handles to its five views and serves as their
 * single click listener. onClick finds the hosting activity by unwrapping the view's context. It
 * then routes the clicked view to one of four activity callbacks through dispatch. The setters let
 * the activity show, hide or fill each view.
 */
package com.alsania.peisong.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.peisong.R;
import com.alsania.peisong.ui.activity.BaseActivity;
import com.alsania.peisong.ui.activity.BaseActivity1;

/**
 * Title bar of BaseActivity screens, found there by the base_titlebar id: back arrow, left icon,
 * centred title, right text and right icon (the left icon and the right views start GONE).
 * Its clicks go to the host activity: back → finishActivity(), left icon → onLeftClick(), right
 * text or icon → onRightClick(), title (only while clickable) → onCenterClick().
 */
public class TitleBar extends RelativeLayout implements View.OnClickListener {

    private ImageView mBack;
    private ImageView mIvLeft;
    private TextView mTitle;
    private TextView mTvRight;
    private ImageView mIvRight;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true adds the layout's views as children of this bar, so the findViewById
        // calls below search inside it.
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        mBack = findViewById(R.id.title_bar_back);
        mIvLeft = findViewById(R.id.title_bar_left);
        mTitle = findViewById(R.id.title_bar_title);
        mTvRight = findViewById(R.id.title_bar_right_text);
        mIvRight = findViewById(R.id.title_bar_right_icon);
        // The title gets no listener here; setTitleClickable attaches one later.
        mBack.setOnClickListener(this);
        mIvLeft.setOnClickListener(this);
        mTvRight.setOnClickListener(this);
        mIvRight.setOnClickListener(this);
    }

    public void setIvLeftVisiable(int visiable) {
        mIvLeft.setVisibility(visiable);
    }

    public void setIvLeftRes(int resId) {
        mIvLeft.setImageResource(resId);
    }

    public void setBackVisiable(int visiable) {
        mBack.setVisibility(visiable);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTitleClickable(boolean clickable) {
        // A null listener does not clear the clickable state that an earlier setOnClickListener
        // turned on, hence the explicit setClickable call.
        mTitle.setOnClickListener(clickable ? this : null);
        mTitle.setClickable(clickable);
    }

    public void setTitleRightDrawable(Drawable drawable) {
        // Puts the drawable at the title's end at its intrinsic size; null removes it.
        mTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    public void setTvRightVisiable(int visiable) {
        mTvRight.setVisibility(visiable);
    }

    public void setTvRightText(String text) {
        mTvRight.setText(text);
    }

    public void setIvRightVisiable(int visiable) {
        mIvRight.setVisibility(visiable);
    }

    public void setIvRightRes(int resId) {
        mIvRight.setImageResource(resId);
    }

    public void setIvRightDrawable(Drawable drawable) {
        mIvRight.setImageDrawable(drawable);
    }

    @Override
    public void onClick(View v) {
        // A TitleBar sits in a BaseActivity and a TitleBar1 in a BaseActivity1; their callbacks
        // have the same names.
        Activity host = getHostActivity();
        // A host of any other type, or no activity at all, gets no callback.
        if (host instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) host;
            // The method references call this host's own callbacks. Any view that is not the back
            // arrow, the left icon or the title counts as right, which covers both the right text
            // and the right icon.
            dispatch(v, activity::finishActivity, activity::onLeftClick, activity::onCenterClick, activity::onRightClick);
        } else if (host instanceof BaseActivity1) {
            BaseActivity1 activity = (BaseActivity1) host;
            dispatch(v, activity::finishActivity, activity::onLeftClick, activity::onCenterClick, activity::onRightClick);
        }
    }

    // back arrow, left icon, title, and the right text or icon
    private void dispatch(View v, Runnable back, Runnable left, Runnable center, Runnable right) {
        (v == mBack ? back : v == mIvLeft ? left : v == mTitle ? center : right).run();
    }

    /**
     * The activity this bar was inflated in, unwrapping ContextWrappers (AppCompat may inflate
     * with a ContextThemeWrapper), or null.
     */
    protected Activity getHostActivity() {
        Context context = getContext();
        // Walks the base-context chain until it reaches an Activity or a context that wraps
        // nothing further, which yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
