/*
 * Wraps a list's context so that on older devices the overscroll glow drawables come out in one
 * chosen colour. setEdgeEffectColor stores the colour and, on first use there, swaps in a
 * Resources subclass. getResources() then returns it, and every drawable lookup passes through
 * tint().
 */
package com.alsania.peisong.ui.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Context for lists (CustomRecyclerView) whose overscroll glow takes setEdgeEffectColor's colour.
 * Below API 21 an EdgeEffect paints the platform drawables overscroll_edge and overscroll_glow,
 * loaded through its context's getResources(): those two come back tinted here. From API 21 on the
 * EdgeEffect takes its colour from the theme's android:colorEdgeEffect instead, which a context
 * cannot change per colour, so there the glow keeps the theme's colour.
 */
public class ContextWrapperEdgeEffect extends ContextWrapper {

    private EdgeEffectResources mResources;
    private int mColor;

    public ContextWrapperEdgeEffect(Context base) {
        super(base);
    }

    public void setEdgeEffectColor(int color) {
        mColor = color;
        // Built once; later calls only change mColor, which tint() reads at load time, so
        // drawables loaded earlier keep their old tint.
        if (mResources == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mResources = new EdgeEffectResources(getBaseContext().getResources());
        }
    }

    @Override
    public Resources getResources() {
        // Until setEdgeEffectColor has run on an older device, this returns the base resources
        // unchanged.
        return mResources != null ? mResources : super.getResources();
    }

    private class EdgeEffectResources extends Resources {

        private final int overscrollEdge;
        private final int overscrollGlow;

        @SuppressWarnings("deprecation")
        EdgeEffectResources(Resources res) {
            super(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration());
            // Resolved once by name; 0 when the platform lacks the drawable, which tint() treats
            // as no match.
            overscrollEdge = res.getIdentifier("overscroll_edge", "drawable", "android");
            overscrollGlow = res.getIdentifier("overscroll_glow", "drawable", "android");
        }

        @SuppressWarnings("deprecation")
        @Override
        public Drawable getDrawable(int id) throws NotFoundException {
            return tint(id, super.getDrawable(id));
        }

        @Override
        public Drawable getDrawable(int id, Theme theme) throws NotFoundException {
            return tint(id, super.getDrawable(id, theme));
        }

        private Drawable tint(int id, Drawable drawable) {
            if (drawable != null && id != 0 && (id == overscrollEdge || id == overscrollGlow)) {
                // SRC_IN keeps the drawable's alpha and replaces its colour, so the glow keeps its
                // shape and changes only its hue.
                drawable.setColorFilter(mColor, PorterDuff.Mode.SRC_IN);
            }
            return drawable;
        }
    }
}
