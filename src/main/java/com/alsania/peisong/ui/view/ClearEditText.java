/*
 * An EditText that empties itself when a touch is released over its right compound drawable. It
 * registers itself as its own focus and text listener, and it offers a one-second horizontal shake
 * animation.
 */
package com.alsania.peisong.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.AppCompatEditText;

/*
 * 带删除功能的EditText:点击右侧图标清空内容
 */
public class ClearEditText extends AppCompatEditText implements
		View.OnFocusChangeListener, TextWatcher {
	private boolean hasFoucs;

	public ClearEditText(Context context) {
		// Every constructor ends in the three-argument one with editTextStyle, so init runs once
		// and default EditText styling applies.
		this(context, null);

	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);

	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Index 2 of the compound drawables is the right one.
			if (getCompoundDrawables()[2] != null) {
				// 是否点击在图标上
				boolean onClearIcon = event.getX() > (getWidth()
						- getTotalPaddingRight())
						&& event.getX() < (getWidth() - getPaddingRight());
				// The icon band runs from width minus total right padding to width minus plain
				// right padding; e.g. width 300, total padding 60 and padding 10 give x between
				// 240 and 290.
				if (onClearIcon) {
					setText("");// 点击删除
				}
			}
		}
		// The event still reaches super, so normal cursor and selection handling goes on after a
		// clear.
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFoucs = hasFocus;
	}

	public void setShakeAnimation() {
		setAnimation(shakeAnimation(5));
	}

	/**
	 * 晃动动画
	 *
	 * @param counts
	 *            1秒钟晃动多少下
	 */
	public static Animation shakeAnimation(int counts) {
		// Moves between 0 and 10 px across; CycleInterpolator repeats a sine cycle counts times
		// within the 1000 ms, so 5 gives five swings in one second.
		Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
		translateAnimation.setInterpolator(new CycleInterpolator(counts));
		translateAnimation.setDuration(1000);
		return translateAnimation;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
