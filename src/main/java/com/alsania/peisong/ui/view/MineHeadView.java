/*
 * An avatar view built on CircleImageView. The constructor sets a white border, reads the blank
 * width from a dimension resource and selects circle type 3. onDraw paints only the filled image
 * circle, and draws nothing when there is no drawable or only a plain color. When isremove is
 * true, every image setter clears the background to transparent.
 */
package com.alsania.peisong.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.alsania.peisong.R;

public class MineHeadView extends CircleImageView {

    public MineHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setCircleBordClolr(Color.WHITE);
        // Field initializers run right after super(), before this line, so the value read here is
        // not reset by the initializer below.
        mblankWidth = context.getResources().getDimensionPixelSize(R.dimen.circle_bord_width);
        setCircleType(3);
    }

    int                            mblankWidth = 0;
    /**
     * When true, each image setter follows the new image with a transparent background.
     */
    boolean isremove = false;

    public void setCircleBordWidth(int boder){
    	mBorderWidth = boder;
    }
    
    public void setCircleBordClolr(int color){
    	mBorderColor = color;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {

        // Covers both an image never set and a cleared one.
        if (getDrawable() == null) {
            return; // nothing to draw
        }
        if (getDrawable() instanceof ColorDrawable) {
            return; // nothing to draw
        }

        // super.onDraw is not called, so only this circle is painted, using the paint and radius
        // held by the parent class.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mDrawableRadius, mBitmapPaint);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (isremove)
            setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (isremove)
            setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (isremove)
            setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (isremove)
            setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @Override
    public void setBackgroundResource(int resid) {
        // A color resource loads as a ColorDrawable, so onDraw then paints nothing and only the
        // new background shows.
        setImageResource(R.color.transparent);
        super.setBackgroundResource(resid);
    }
}
