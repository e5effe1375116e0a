/*
 * Loads an SVG from a raw resource with androidsvg and wraps the recorded Picture in a
 * PictureDrawable, with null standing for a parse failure.
 */
package com.alsania.peisong.utils.svg;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

public class SvgUtils {

    /**
     * 从raw资源加载svg, 渲染为 width × height 的 PictureDrawable; 解析失败返回null.
     * searchColor / replaceColor come from the older svg-android API (colour swap); androidsvg 1.2.1
     * has no such option and the only caller passes 0, 0, so they are ignored.
     * The view showing it needs software rendering (LAYER_TYPE_SOFTWARE).
     */
    public static PictureDrawable getSvgDrawable(Context context, int rawRes, int searchColor,
                                                 int replaceColor, int width, int height) {
        try {
            SVG svg = SVG.getFromResource(context.getResources(), rawRes);
            // The Picture is recorded at the requested width and height, so the drawable's size is
            // fixed here and not by the SVG file.
            return new PictureDrawable(svg.renderToPicture(width, height));
        } catch (SVGParseException e) {
            // Only SVGParseException is caught, so callers must check for null before setting the
            // drawable on a view.
            e.printStackTrace();
            return null;
        }
    }
}
