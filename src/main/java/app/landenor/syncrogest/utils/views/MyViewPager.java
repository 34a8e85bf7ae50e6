/*
 * ViewPager whose swiping can be switched off and which reaches ViewPager's private fields and
 * methods by reflection for page selection and page transformers. setPagingEnabled gates only
 * touch handling; setCurrentItem still changes pages while paging is off.
 */
package app.landenor.syncrogest.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MyViewPager extends ViewPager {
    /**
     * True by default; when false, touches are neither handled nor intercepted by the pager, so
     * they reach the pages' children.
     */
    private boolean enabled;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        enabled = true;
    }

    @Override
    public void setCurrentItem(int item) {
        try {
            Field f;
            f = ViewPager.class.getDeclaredField("mPopulatePending");
            f.setAccessible(true);
            f.set(this, false);

            Method m = ViewPager.class.getDeclaredMethod("setCurrentItemInternal",
                    int.class, boolean.class, boolean.class, int.class);
            m.setAccessible(true);
            // Arguments are the item, smooth scroll on, force off, and a velocity of 3000 that
            // ViewPager uses for the scroll duration; if any private member is missing, the
            // exception is printed and the page does not change.
            m.invoke(this, item, true, false, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.enabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.enabled) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        try {
            Field transformerField = ViewPager.class.getDeclaredField("mPageTransformer");
            transformerField.setAccessible(true);
            Field drawingOrderField = ViewPager.class.getDeclaredField("mDrawingOrder");
            drawingOrderField.setAccessible(true);
            Field reverse = ViewPager.class.getDeclaredField("DRAW_ORDER_REVERSE");
            reverse.setAccessible(true);
            Field forward = ViewPager.class.getDeclaredField("DRAW_ORDER_FORWARD");
            forward.setAccessible(true);
            Field dOrderDefault = ViewPager.class.getDeclaredField("DRAW_ORDER_DEFAULT");
            dOrderDefault.setAccessible(true);

            final boolean hasTransformer = transformer != null;

            // Example: swapping one transformer for another leaves needsPopulate false; going from
            // none to one, or from one to none, makes it true and triggers the populate below.
            final boolean needsPopulate = hasTransformer != (transformerField.get(this) != null);
            transformerField.set(this, transformer);

            Method setChildrenDrawingOrderEnabledCompat = ViewPager.class.getDeclaredMethod("setChildrenDrawingOrderEnabledCompat",
                    boolean.class);
            setChildrenDrawingOrderEnabledCompat.setAccessible(true);
            // Custom child drawing order is enabled only while a transformer is set.
            setChildrenDrawingOrderEnabledCompat.invoke(this, hasTransformer);

            if (hasTransformer) {
                // The DRAW_ORDER constants are static, so the instance passed to getInt is
                // ignored.
                drawingOrderField.set(this, reverseDrawingOrder ? reverse.getInt(this) : forward.getInt(this));
            } else {
                drawingOrderField.set(this, dOrderDefault.getInt(this));
            }

            // Invalidate our views so they get laid out in the new order.
            if (needsPopulate) {
                Method populate = ViewPager.class.getDeclaredMethod("populate");
                populate.setAccessible(true);
                populate.invoke(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPagingEnabled(boolean enabled) {
        // Takes effect on the next touch event.
        this.enabled = enabled;
    }
}
