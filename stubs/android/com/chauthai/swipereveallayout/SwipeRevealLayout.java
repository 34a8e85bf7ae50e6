// Stand-in for the SwipeRevealLayout library (com.chauthai.swipereveallayout): not served by any registry here.
package com.chauthai.swipereveallayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

/**
 * A row with exactly two children: the first is the secondary layout (the actions), anchored to
 * the right edge; the second is the main layout drawn on top. Swiping the main layout to the left
 * reveals the secondary one; it snaps open or closed when released. While closed, the secondary
 * layout is hidden so that it neither shows through nor takes touches. A tap on the main layout of
 * an open row closes it.
 */
public class SwipeRevealLayout extends ViewGroup {

    /** Told when the row settles open or closed (used by ViewBinderHelper). */
    interface StateListener {
        void onStateChanged(SwipeRevealLayout layout, boolean open);
    }

    private static final int ANIMATION_MS = 200;

    private final int touchSlop;
    private final int minFlingVelocity;

    private float offset;            // translation of the main layout: 0 (closed) .. -secondaryWidth (open)
    private boolean opened;
    private boolean dragLocked;
    private boolean dragging;
    private boolean tapOnOpenMain;
    private float downX, downY, lastX;
    private float offsetAtDown;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;
    private StateListener stateListener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        // Only platform attributes reach super. Unlike the library, the stub reads none of its own
        // XML attributes such as dragEdge or mode. So here the main layout always slides left over
        // a secondary layout fixed at the right edge.
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
    }

    // ---------------------------------------------------------------- public state

    /** Reveals the secondary layout. */
    public void open(boolean animation) {
        settle(true, animation);
    }

    /** Covers the secondary layout again. */
    public void close(boolean animation) {
        settle(false, animation);
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isClosed() {
        return !opened;
    }

    /** A locked row does not react to swipes (it can still be opened or closed in code). */
    public void setLockDrag(boolean lock) {
        dragLocked = lock;
        if (lock) dragging = false;
    }

    public boolean isDragLocked() {
        return dragLocked;
    }

    void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    // ---------------------------------------------------------------- children

    private View secondary() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View main() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int revealWidth() {
        View s = secondary();
        if (s == null || s.getVisibility() == GONE) return 0;
        LayoutParams lp = s.getLayoutParams();
        int margins = lp instanceof MarginLayoutParams
                ? ((MarginLayoutParams) lp).leftMargin + ((MarginLayoutParams) lp).rightMargin : 0;
        return s.getMeasuredWidth() + margins;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() != 2) {
            throw new IllegalStateException("SwipeRevealLayout needs exactly two children, found " + getChildCount());
        }
        applyOffset(0f);
    }

    // ---------------------------------------------------------------- measure / layout / draw

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View main = main();
        View secondary = secondary();
        int hPad = getPaddingLeft() + getPaddingRight();
        int vPad = getPaddingTop() + getPaddingBottom();
        boolean hasMain = main != null && main.getVisibility() != GONE;
        boolean hasSecondary = secondary != null && secondary.getVisibility() != GONE;
        int mainW = 0, mainH = 0;
        if (hasMain) {
            measureChildWithMargins(main, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) main.getLayoutParams();
            mainW = main.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            mainH = main.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        } else if (hasSecondary) {
            measureChildWithMargins(secondary, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) secondary.getLayoutParams();
            mainW = secondary.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            mainH = secondary.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        int width = resolveSize(Math.max(mainW + hPad, getSuggestedMinimumWidth()), widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : resolveSize(Math.max(mainH + vPad, getSuggestedMinimumHeight()), heightMeasureSpec);
        int innerW = Math.max(0, width - hPad);
        int innerH = Math.max(0, height - vPad);
        if (hasMain) {
            // the main layout covers the whole row
            MarginLayoutParams lp = (MarginLayoutParams) main.getLayoutParams();
            main.measure(MeasureSpec.makeMeasureSpec(Math.max(0, innerW - lp.leftMargin - lp.rightMargin), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, innerH - lp.topMargin - lp.bottomMargin), MeasureSpec.EXACTLY));
        }
        if (hasSecondary) {
            // the secondary layout keeps its own width and is as tall as the row
            MarginLayoutParams lp = (MarginLayoutParams) secondary.getLayoutParams();
            int availW = Math.max(0, innerW - lp.leftMargin - lp.rightMargin);
            int availH = Math.max(0, innerH - lp.topMargin - lp.bottomMargin);
            int ws = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(Math.min(lp.width, availW), MeasureSpec.EXACTLY)
                    : lp.width == LayoutParams.MATCH_PARENT
                    ? MeasureSpec.makeMeasureSpec(availW, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(availW, MeasureSpec.AT_MOST);
            int hs = lp.height >= 0 && lp.height < availH
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(availH, MeasureSpec.EXACTLY);
            secondary.measure(ws, hs);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        View secondary = secondary();
        if (secondary != null && secondary.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) secondary.getLayoutParams();
            int sr = right - lp.rightMargin;
            int st = top + lp.topMargin;
            secondary.layout(sr - secondary.getMeasuredWidth(), st, sr, st + secondary.getMeasuredHeight());
        }
        View main = main();
        if (main != null && main.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) main.getLayoutParams();
            int ml = left + lp.leftMargin;
            int mt = top + lp.topMargin;
            main.layout(ml, mt, ml + main.getMeasuredWidth(), mt + main.getMeasuredHeight());
        }
        // keep the row's state when the reveal width changes (e.g. a re-bind)
        if (animator == null && !dragging) applyOffset(opened ? -revealWidth() : 0f);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        View main = main();
        if (child == secondary() && main != null) {
            // only the part that the main layout has uncovered is drawn
            int save = canvas.save();
            canvas.clipRect(main.getRight() + offset, 0, getWidth(), getHeight());
            boolean more = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(save);
            return more;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    private void applyOffset(float value) {
        offset = Math.max(-revealWidth(), Math.min(0f, value));
        View main = main();
        if (main != null) main.setTranslationX(offset);
        View secondary = secondary();
        if (secondary != null && secondary.getVisibility() != GONE) {
            secondary.setVisibility(offset < 0f ? VISIBLE : INVISIBLE);
        }
        invalidate();
    }

    private void settle(final boolean open, boolean animation) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        float target = open ? -revealWidth() : 0f;
        boolean changed = opened != open;
        opened = open;
        if (!animation || !isLaidOut() || offset == target) {
            applyOffset(target);
        } else {
            animator = ValueAnimator.ofFloat(offset, target);
            animator.setDuration(ANIMATION_MS);
            animator.setInterpolator(new DecelerateInterpolator());
            final ValueAnimator running = animator;
            animator.addUpdateListener(a -> applyOffset((Float) a.getAnimatedValue()));
            animator.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator a) {
                    if (animator == running) animator = null;
                }
            });
            animator.start();
        }
        if (changed && stateListener != null) stateListener.onStateChanged(this, open);
    }

    // ---------------------------------------------------------------- touch

    private boolean onMain(float x, float y) {
        View main = main();
        return main != null && x >= main.getLeft() + offset && x < main.getRight() + offset
                && y >= main.getTop() && y < main.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragLocked || getChildCount() < 2) return false;
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                offsetAtDown = offset;
                dragging = false;
                // a tap on the main layout of an open row closes it instead of clicking it
                tapOnOpenMain = opened && onMain(ev.getX(), ev.getY());
                if (animator != null) animator.cancel();
                return tapOnOpenMain;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfHorizontal(ev)) return true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                recycleVelocity();
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragLocked || getChildCount() < 2) return super.onTouchEvent(ev);
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                offsetAtDown = offset;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) startDragIfHorizontal(ev);
                if (dragging) {
                    applyOffset(offsetAtDown + (ev.getX() - downX));
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    release();
                } else if (tapOnOpenMain) {
                    close(true);
                }
                dragging = false;
                tapOnOpenMain = false;
                recycleVelocity();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) settle(opened, true);
                dragging = false;
                tapOnOpenMain = false;
                recycleVelocity();
                return true;
        }
        return true;
    }

    private boolean startDragIfHorizontal(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            tapOnOpenMain = false;
            downX = ev.getX();
            offsetAtDown = offset;
            ViewParent parent = getParent();
            if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    private void release() {
        float velocity = 0f;
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000);
            velocity = velocityTracker.getXVelocity();
        }
        boolean open;
        if (velocity <= -minFlingVelocity) open = true;
        else if (velocity >= minFlingVelocity) open = false;
        else open = -offset > revealWidth() / 2f;
        settle(open, true);
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
    }

    private void recycleVelocity() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
