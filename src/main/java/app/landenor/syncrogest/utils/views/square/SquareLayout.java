/*
 * Relative layout that measures itself as the largest box with width-to-height ratio mScale that
 * fits inside the offered width and height, with both sides measured exactly.
 */
package app.landenor.syncrogest.utils.views.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

    private double mScale = 1;

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);
        int computedWidth;
        int computedHeight;
        // Shrinks whichever side is too long: offered 400 by 300 with mScale 1, 400 exceeds 300,
        // so the result is 300 by 300; offered 200 by 300, the else branch gives 200 by 200.
        if (specWidth > (int) (mScale * specHeight + 0.5)) {
            computedWidth = (int) (mScale * specHeight + 0.5);
            computedHeight = specHeight;
        }
        else
        {
            computedWidth = specWidth;
            computedHeight = (int) ((specWidth / mScale) + 0.5);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(computedWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(computedHeight, MeasureSpec.EXACTLY));
    }

}
