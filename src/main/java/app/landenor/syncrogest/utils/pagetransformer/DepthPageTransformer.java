/*
 * Depth effect for ViewPager: pages from position -1 to 0 draw normally; a page between 0 and 1 is
 * pinned in place by an opposite translation, faded and shrunk toward 75%; farther pages are
 * transparent.
 */
package app.landenor.syncrogest.utils.pagetransformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.nineoldandroids.view.ViewHelper;

public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1) {
            ViewHelper.setAlpha(view, 0);
        } else if (position <= 0) {
            ViewHelper.setAlpha(view, 1);
            ViewHelper.setTranslationX(view, 0);
            ViewHelper.setScaleX(view, 1);
            ViewHelper.setScaleY(view, 1);

        } else if (position <= 1) {
            ViewHelper.setAlpha(view, 1 - position);
            ViewHelper.setTranslationX(view, pageWidth * -position);
            // At position 0.5: alpha 0.5, translation minus half the width, scale 0.75 + 0.25 *
            // 0.5 = 0.875.
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            ViewHelper.setScaleX(view, scaleFactor);
            ViewHelper.setScaleY(view, scaleFactor);

        } else {
            ViewHelper.setAlpha(view, 0);
        }
    }
}
