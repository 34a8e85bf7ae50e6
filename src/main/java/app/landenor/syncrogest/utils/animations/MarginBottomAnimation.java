/*
 * Animates a view's bottom margin from a start value to an end value by rewriting its layout
 * params on each animation frame. The constructor fixes a linear interpolator, so elapsed time
 * maps straight to margin, and the setters can swap the view or margins before the animation runs.
 * Only RelativeLayout, LinearLayout and FrameLayout params get the new margin; any other params
 * are set back unchanged.
 */
package app.landenor.syncrogest.utils.animations;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class MarginBottomAnimation extends Animation{

    View view;

    int startMargin;

    int endMargin;

    public MarginBottomAnimation(View view, int startMargin, int endMargin){
        super();
        setInterpolator(new LinearInterpolator());
        this.view = view;
        this.startMargin = startMargin;
        this.endMargin = endMargin;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);
        // Example: start 0 and end 100 at interpolatedTime 0.25 give 25.0, floored below to 25
        // pixels.
        float newMargin = startMargin + (endMargin - startMargin) * interpolatedTime;

        Log.d("ANIM", "################# " + newMargin);

        ViewGroup.LayoutParams param = view.getLayoutParams();

        if (param instanceof RelativeLayout.LayoutParams)
            ((RelativeLayout.LayoutParams) param).bottomMargin = (int)Math.floor(newMargin);
        if (param instanceof LinearLayout.LayoutParams)
            ((LinearLayout.LayoutParams) param).bottomMargin = (int)Math.floor(newMargin);
        else if (param instanceof FrameLayout.LayoutParams)
            ((FrameLayout.LayoutParams) param).bottomMargin = (int)Math.floor(newMargin);

        // Setting the params again requests a new layout, which is what makes the changed margin
        // show.
        view.setLayoutParams(param);
    }

    public int getEndMargin() {
        return endMargin;
    }

    public void setEndMargin(int endMargin) {
        this.endMargin = endMargin;
    }

    public int getStartMargin() {
        return startMargin;
    }

    public void setStartMargin(int startMargin) {
        this.startMargin = startMargin;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
