// Stand-in for the SegmentedControl library (segmented_control.widget.custom.android.com.segmentedcontrol): not served by any registry here.
package segmented_control.widget.custom.android.com.segmentedcontrol;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row (or grid, with a column count) of labelled segments of which at most one is selected: a
 * tap selects a segment and deselects the others. Segments are added as labels; the views are
 * (re)built by notifyConfigIsChanged. Positions are absolute: row * columns + column.
 */
public class SegmentedControl extends LinearLayout {

    private final List<String> segments = new ArrayList<>();
    private final List<TextView> segmentViews = new ArrayList<>();
    private int columnCount;        // 0 = all segments in one row
    private int selected = -1;
    private final int accent;

    public SegmentedControl(Context context) {
        this(context, null);
    }

    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        accent = themeColor(context, android.R.attr.colorAccent, 0xFF1E88E5);
    }

    // ---------------------------------------------------------------- API used by the screens

    public void addSegments(List<String> labels) {
        if (labels != null) segments.addAll(labels);
    }

    public void removeAllSegments() {
        segments.clear();
        selected = -1;
        rebuild();
    }

    public void setColumnCount(int columns) {
        columnCount = Math.max(0, columns);
    }

    /** Builds the segment views from the labels and column count set so far. */
    public void notifyConfigIsChanged() {
        rebuild();
    }

    public void clearSelection() {
        selected = -1;
        paint();
    }

    public void setSelectedSegment(int position) {
        if (position < 0 || position >= segments.size()) {
            throw new IndexOutOfBoundsException("No segment " + position + " (" + segments.size() + " segments)");
        }
        selected = position;
        paint();
    }

    /** The selected segment's absolute position, or -1 when none is selected. */
    public int getLastSelectedAbsolutePosition() {
        return selected;
    }

    // ---------------------------------------------------------------- views

    private void rebuild() {
        removeAllViews();
        segmentViews.clear();
        int columns = columnCount > 0 ? columnCount : Math.max(1, segments.size());
        LinearLayout row = null;
        for (int i = 0; i < segments.size(); i++) {
            if (i % columns == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            TextView segment = new TextView(getContext());
            segment.setText(segments.get(i));
            segment.setGravity(Gravity.CENTER);
            segment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            segment.setPadding(dp(4), dp(10), dp(4), dp(10));
            segment.setClickable(true);
            final int position = i;
            segment.setOnClickListener(v -> {
                selected = position;
                paint();
            });
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            lp.setMargins(dp(2), dp(2), dp(2), dp(2));
            row.addView(segment, lp);
            segmentViews.add(segment);
        }
        // keep the cells of a short last row as wide as the others
        if (row != null) {
            for (int i = segments.size() % columns; i > 0 && i < columns; i++) {
                row.addView(new TextView(getContext()), new LayoutParams(0, 1, 1f));
            }
        }
        paint();
    }

    private void paint() {
        for (int i = 0; i < segmentViews.size(); i++) {
            TextView v = segmentViews.get(i);
            boolean on = i == selected;
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(4));
            bg.setStroke(dp(1), accent);
            bg.setColor(on ? accent : 0x00000000);
            v.setBackground(bg);
            v.setTextColor(on ? 0xFFFFFFFF : accent);
            v.setSelected(on);
        }
    }

    private int dp(float v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    private static int themeColor(Context context, int attr, int fallback) {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, tv, true)
                && tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return tv.data;
        }
        return fallback;
    }
}
