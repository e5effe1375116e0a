/*
 * Draws an ImageView's drawable clipped to a circle, optionally ringed by a border. Every change
 * to the image, the circle type or the size ends in setup(), which builds a centred, scaled
 * BitmapShader. onDraw only paints a circle with that shader and falls back to ImageView drawing
 * when none is set.
 */
package com.alsania.peisong.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawing its image as a circle. Circle type 0 draws like a plain ImageView, 1 a circle
 * filling the view, 2 or more a circle inside a ring mBorderWidth wide in mBorderColor.
 * mBitmapPaint holds a BitmapShader of the current drawable, centre-cropped to the circle, and
 * mDrawableRadius is the image circle's radius; both follow every image or size change.
 */
public class CircleImageView extends ImageView {

    protected int mBorderWidth;
    protected int mBorderColor;
    protected float mDrawableRadius;
    protected Paint mBitmapPaint;
    private Paint mBorderPaint;
    private int mCircleType;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Two dp rounded to nearest pixel: at density 2.75 this is (int)(5.5 + 0.5) = 6.
        mBorderWidth = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
        mBorderColor = Color.WHITE;
        mCircleType = 1;
        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        setup();
    }

    public void setCircleType(int type) {
        mCircleType = type;
        setup();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        setup();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        setup();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        setup();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        setup();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setup();
    }

    /** Rebuilds the shader and radius; runs also from ImageView's constructor, before ours. */
    private void setup() {
        // The fields are still unset during that early call, and returning here keeps it from
        // throwing. The setup() at the end of our constructor rebuilds the shader.
        if (mBitmapPaint == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // Only ring types lose the border width: a 100×80 view with a 6 px border gives 40 − 6 =
        // 34 for type 2 and 40 for type 1.
        mDrawableRadius = Math.min(w, h) / 2f - (mCircleType >= 2 ? mBorderWidth : 0);
        Bitmap bitmap = getBitmap(getDrawable(), w, h);
        // Before the first layout the size is 0, so the radius is not positive and no shader is
        // set; onSizeChanged repeats setup once the size is known.
        if (bitmap == null || mDrawableRadius <= 0) {
            mBitmapPaint.setShader(null);
            invalidate();
            return;
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Centre-crop: the larger ratio makes the shorter side reach the diameter. A 200×100
        // bitmap on radius 34 gives max(0.34, 0.68) = 0.68, or 136×68 px.
        float scale = Math.max(2 * mDrawableRadius / bitmap.getWidth(), 2 * mDrawableRadius / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
        shader.setLocalMatrix(matrix);
        mBitmapPaint.setShader(shader);
        invalidate();
    }

    private static Bitmap getBitmap(Drawable drawable, int w, int h) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as colours, are rendered at the view size; if
        // that is also 0, no bitmap is made.
        int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : w;
        int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : h;
        if (bw <= 0 || bh <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        // The drawable's own bounds are restored, since ImageView still uses them when
        // super.onDraw draws it.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, bw, bh);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCircleType == 0 || mBitmapPaint.getShader() == null) {
            super.onDraw(canvas);
            return;
        }
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mDrawableRadius, mBitmapPaint);
        if (mCircleType >= 2 && mBorderWidth > 0) {
            mBorderPaint.setColor(mBorderColor);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            // A stroke is centred on its path, so radius plus half the width lays the ring just
            // outside the image, ending at the view's edge.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mDrawableRadius + mBorderWidth / 2f, mBorderPaint);
        }
    }
}
