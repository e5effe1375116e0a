package com.alsania.peisong.ui.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Recycles its bitmap once no cache or display references remain, but only after it has been
 * displayed at least once.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    private int mCacheRefCount = 0;
    private int mDisplayRefCount = 0;
    private boolean mHasBeenDisplayed;
    public static boolean gc = false;
    Bitmap mBitmap;
    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        // Holds the same bitmap passed to super; cleared when the bitmap is recycled.
        mBitmap = getBitmap();
    }

    /**
     * Notify the drawable that the displayed state has changed. Internally a count is kept so that
     * the drawable knows when it is no longer being displayed.
     */
    public void setIsDisplayed(boolean isDisplayed) {
        // Counters change under this lock, and checkState locks the same monitor. Unbalanced false
        // calls can drive a count negative, which checkState treats as zero.
        synchronized (this) {
            if (isDisplayed) {
                mDisplayRefCount++;
                mHasBeenDisplayed = true;
            } else {
                mDisplayRefCount--;
            }
        }

        // Check to see if recycle() can be called
        checkState();
    }

    /**
     * Notify the drawable that the cache state has changed. Internally a count is kept so that the
     * drawable knows when it is no longer being cached.
     */
    public void setIsCached(boolean isCached) {
        synchronized (this) {
            if (isCached) {
                mCacheRefCount++;
            } else {
                mCacheRefCount--;
            }
        }

        // Check to see if recycle() can be called
        checkState();
    }

    /**
     * hasValidBitmap turns false after recycle(), so repeated calls never recycle twice. A
     * drawable never displayed keeps its bitmap even with both counts at zero.
     */
    private synchronized void checkState() {
        // If the drawable cache and display ref counts = 0, and this drawable
        // has been displayed, then recycle
        if (mCacheRefCount <= 0 && mDisplayRefCount <= 0 && mHasBeenDisplayed
                && hasValidBitmap()) {
            getBitmap().recycle();
            mBitmap =null;
            // gc is static, so setting it makes every instance request a collection after
            // recycling.
            if (gc) System.gc();
        }
    }

    /**
     * Resets the fade to run from alpha 0 to 255 over duration milliseconds and requests a redraw.
     */
    public void startTransition(int duration) {
        mFrom = 0;
        mTo = 255;
        mAlpha = 0;
        this.mDuration = duration;
        mTransitionState = TRANSITION_STARTING;
        invalidateSelf();
    }

    private static final int TRANSITION_STARTING    = 0;
    private static final int TRANSITION_RUNNING     = 1;
    private static final int TRANSITION_NONE        = 2;
    int                      mFrom;
    int                      mTo;
    int                      mDuration                 = 300;
    int                      mAlpha                    = 255;
    int                      mTransitionState          = TRANSITION_NONE;
    long                     mStartTimeMillis;

    private synchronized boolean hasValidBitmap() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }
}
