/*
 * Text view drawn over a filled circle with an outer ring; colours and ring width come only from
 * the setters, so until they are called both colours are 0 (transparent) and the ring width is 0.
 */
package app.landenor.syncrogest.utils.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CircularTextView extends TextView {
    private float strokeWidth;
    int solidColor;
    int strokeColor;

    public CircularTextView(Context context) {
        super(context);
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void draw(Canvas canvas) {
        Paint circlePaint = new Paint();
        circlePaint.setColor(solidColor);
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint strokePaint = new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        int h = this.getHeight();
        int w = this.getWidth();

        // The larger side sets the circle: a 40 by 30 px view gives diameter 40 and radius 20, and
        // is resized to 40 by 40 so later draws skip this step.
        int diameter = ((h > w) ? h : w);
        int radius = diameter/2;

        if (this.getMinHeight() != diameter || this.getMinWidth() != diameter) {
            this.setHeight(diameter);
            this.setWidth(diameter);
        }

        // The stroke colour fills the full circle and the solid colour covers all but an outer
        // band of strokeWidth, which forms the ring; super.draw runs last so the text sits on top.
        canvas.drawCircle(radius, radius, radius, strokePaint);
        canvas.drawCircle(radius, radius, radius - strokeWidth, circlePaint);
        super.draw(canvas);
    }

    public void setStrokeWidth(int dp){
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Converts dp to pixels: 2 dp at density 3 gives 6 px.
        strokeWidth = dp*scale;
    }

    public void setStrokeColor(String color){
        strokeColor = Color.parseColor(color);
    }

    public void setSolidColor(String color){
        solidColor = Color.parseColor(color);
    }
}
