/*
 * A TransitionDrawable that keeps its second layer. It counts as equal to another one with an
 * equal second layer, or to a BitmapDrawable equal to that layer. In any other case the inherited
 * equals decides.
 */
package com.alsania.peisong.ui.view;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

public class MyTransitionDrawable extends TransitionDrawable {

    Drawable mDrawable;

    public MyTransitionDrawable(Drawable[] layers) {
        super(layers);
        // Needs at least two layers, or this index throws ArrayIndexOutOfBoundsException.
        mDrawable = layers[1];
    }

    public Drawable getMyDrawable() {
        return mDrawable;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MyTransitionDrawable) {
            return mDrawable.equals(((MyTransitionDrawable) o).getMyDrawable());
        } else if (o instanceof BitmapDrawable) {
            return mDrawable.equals(o);
        } else {
            return super.equals(o);
        }

    }
}
