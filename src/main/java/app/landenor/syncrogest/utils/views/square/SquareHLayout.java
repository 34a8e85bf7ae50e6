/*
 * Relative layout that ignores the offered height and sizes itself to its width divided by mScale,
 * with both sides measured exactly.
 */
package app.landenor.syncrogest.utils.views.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareHLayout extends RelativeLayout {

    private double mScale = 1;

    public SquareHLayout(Context context) {
        super(context);
    }

    public SquareHLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Rounds to the nearest pixel: with mScale 1, a width of 300 gives (300/1)+0.5 = 300.5,
        // cast to 300, so the view is square.
        int computedHeight = (int) ((specWidth / mScale) + 0.5);
        super.onMeasure(MeasureSpec.makeMeasureSpec(specWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(computedHeight, MeasureSpec.EXACTLY));
    }
}
