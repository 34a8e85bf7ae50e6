/*
 * Draws a filled, anti-aliased oval inscribed in the view's bounds, so a 100×50 view shows an
 * ellipse 100 wide and 50 tall. setColor changes the one Paint and invalidates, so the next onDraw
 * uses the new colour.
 */
package app.landenor.syncrogest.utils.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled oval that takes the whole view, in one colour.
 */
public class OvalView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OvalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(0, 0, getWidth(), getHeight(), paint);
    }
}
