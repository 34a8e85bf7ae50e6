// Stand-in for the collapsible calendar library (com.github.gfranks.collapsible.calendar): not served by any registry here.
package com.github.gfranks.collapsible.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.gfranks.collapsible.calendar.model.CollapsibleCalendarEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTimeConstants;
import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * A month calendar: a header with the month's name and arrows, the weekday names, and the weeks of
 * the month (Monday first). Days that hold events carry a dot, today is ringed and the selected day
 * is filled. Collapsed, only the week of the selected day shows and the arrows move by a week.
 * A tap on a day selects it; arrows or a horizontal swipe change the month (not before the minimum
 * date). The listener hears every selection with that day's events, every month change and taps on
 * the header (which also collapse/expand the calendar). Setting or adding events re-reports the
 * selected day, so a list fed from onDateSelected follows the data.
 */
public class CollapsibleCalendarView extends LinearLayout {

    public interface Listener<T extends CollapsibleCalendarEvent> {
        void onDateSelected(LocalDate date, List<T> events);

        void onMonthChanged(LocalDate date);

        void onHeaderClick();
    }

    private static final int WEEKS = 6;

    private final TextView title;
    private final TextView prev;
    private final TextView next;
    private final LinearLayout header;
    private final LinearLayout weekdays;
    private final LinearLayout[] weekRows = new LinearLayout[WEEKS];
    private final DayCell[][] cells = new DayCell[WEEKS][7];

    private final List<CollapsibleCalendarEvent> events = new ArrayList<>();
    private final Map<LocalDate, List<CollapsibleCalendarEvent>> eventsByDay = new HashMap<>();

    private Listener<?> listener;
    private LocalDate month;      // first day of the month shown
    private LocalDate selected;
    private LocalDate minDate;
    private boolean collapsed;
    private boolean swipeEnabled = true;

    private final int accent;
    private final int touchSlop;
    private float downX, downY;
    private boolean swiping;

    public CollapsibleCalendarView(Context context) {
        this(context, null);
    }

    public CollapsibleCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        accent = themeColor(context, android.R.attr.colorAccent, 0xFF1E88E5);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        prev = arrow(context, "\u2039");
        next = arrow(context, "\u203A");
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(0xFF333333);
        title.setOnClickListener(v -> {
            toggle();
            if (listener != null) listener.onHeaderClick();
        });
        header.addView(prev, new LayoutParams(dp(48), dp(40)));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(next, new LayoutParams(dp(48), dp(40)));
        prev.setOnClickListener(v -> step(-1));
        next.setOnClickListener(v -> step(1));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        weekdays = new LinearLayout(context);
        weekdays.setOrientation(HORIZONTAL);
        LocalDate monday = new LocalDate().withDayOfWeek(DateTimeConstants.MONDAY);
        for (int i = 0; i < 7; i++) {
            TextView d = new TextView(context);
            d.setGravity(Gravity.CENTER);
            d.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            d.setTextColor(0xFF888888);
            d.setText(monday.plusDays(i).dayOfWeek().getAsShortText(Locale.getDefault()));
            weekdays.addView(d, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(weekdays, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int w = 0; w < WEEKS; w++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            for (int d = 0; d < 7; d++) {
                DayCell cell = new DayCell(context);
                cell.setOnClickListener(v -> onDayClicked(((DayCell) v).date));
                cells[w][d] = cell;
                row.addView(cell, new LayoutParams(0, dp(40), 1f));
            }
            weekRows[w] = row;
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        selected = new LocalDate();
        month = selected.withDayOfMonth(1);
        setSmallHeader(false);
        render();
    }

    // ---------------------------------------------------------------- API used by the screens

    public void setListener(Listener<? extends CollapsibleCalendarEvent> listener) {
        this.listener = listener;
    }

    /** Swiping left/right changes the month unless disabled. */
    public void disableSwipe(boolean disable) {
        swipeEnabled = !disable;
    }

    /** Months before this date's month cannot be reached. */
    public void setMinDate(LocalDate minDate) {
        this.minDate = minDate;
        render();
    }

    public void setSmallHeader(boolean small) {
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, small ? 14 : 18);
        int pad = small ? dp(2) : dp(8);
        header.setPadding(0, pad, 0, pad);
    }

    /** Collapses to the selected day's week, or expands to the whole month. */
    public void toggle() {
        collapsed = !collapsed;
        render();
    }

    public <T extends CollapsibleCalendarEvent> void setEvents(List<T> list) {
        events.clear();
        if (list != null) events.addAll(list);
        indexEvents();
    }

    public <T extends CollapsibleCalendarEvent> void addEvents(List<T> list) {
        if (list != null) events.addAll(list);
        indexEvents();
    }

    // ---------------------------------------------------------------- state changes

    private void indexEvents() {
        eventsByDay.clear();
        for (CollapsibleCalendarEvent e : events) {
            if (e == null) continue;
            LocalDate day = e.getCollapsibleEventLocalDate();
            if (day == null) continue;
            List<CollapsibleCalendarEvent> l = eventsByDay.get(day);
            if (l == null) eventsByDay.put(day, l = new ArrayList<>());
            l.add(e);
        }
        render();
        reportSelection();
    }

    private void onDayClicked(LocalDate day) {
        if (day == null || beforeMin(day.withDayOfMonth(1))) return;
        boolean monthChanged = !day.withDayOfMonth(1).equals(month);
        selected = day;
        month = day.withDayOfMonth(1);
        render();
        if (monthChanged) reportMonth();
        reportSelection();
    }

    /** Arrow or swipe: a month when expanded, a week when collapsed. */
    private void step(int direction) {
        if (collapsed) {
            LocalDate day = selected.plusWeeks(direction);
            if (beforeMin(day.withDayOfMonth(1))) return;
            onDayClicked(day);
            return;
        }
        LocalDate target = month.plusMonths(direction);
        if (beforeMin(target)) return;
        month = target;
        LocalDate today = new LocalDate();
        selected = today.withDayOfMonth(1).equals(month) ? today : month;
        render();
        reportMonth();
        reportSelection();
    }

    private boolean beforeMin(LocalDate firstOfMonth) {
        return minDate != null && firstOfMonth.isBefore(minDate.withDayOfMonth(1));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void reportSelection() {
        if (listener == null) return;
        List<CollapsibleCalendarEvent> day = eventsByDay.get(selected);
        ((Listener) listener).onDateSelected(selected, day == null ? new ArrayList<>() : new ArrayList<>(day));
    }

    private void reportMonth() {
        if (listener != null) listener.onMonthChanged(month);
    }

    // ---------------------------------------------------------------- drawing

    private void render() {
        String name = month.monthOfYear().getAsText(Locale.getDefault());
        if (!name.isEmpty()) name = name.substring(0, 1).toUpperCase(Locale.getDefault()) + name.substring(1);
        title.setText(name + " " + month.getYear());
        prev.setEnabled(!beforeMin(collapsed ? selected.minusWeeks(1).withDayOfMonth(1) : month.minusMonths(1)));
        prev.setAlpha(prev.isEnabled() ? 1f : 0.3f);

        LocalDate first = month.withDayOfWeek(DateTimeConstants.MONDAY);
        if (first.isAfter(month)) first = first.minusWeeks(1);
        LocalDate today = new LocalDate();
        int selectedWeek = Math.max(0, Days.daysBetween(first, selected).getDays() / 7);
        for (int w = 0; w < WEEKS; w++) {
            LocalDate weekStart = first.plusWeeks(w);
            boolean weekInMonth = weekStart.withDayOfMonth(1).equals(month)
                    || weekStart.plusDays(6).withDayOfMonth(1).equals(month);
            boolean show = collapsed ? w == selectedWeek : weekInMonth;
            weekRows[w].setVisibility(show ? VISIBLE : GONE);
            for (int d = 0; d < 7; d++) {
                LocalDate day = weekStart.plusDays(d);
                DayCell cell = cells[w][d];
                cell.date = day;
                cell.inMonth = day.withDayOfMonth(1).equals(month);
                cell.isToday = day.equals(today);
                cell.isSelected = day.equals(selected);
                List<CollapsibleCalendarEvent> l = eventsByDay.get(day);
                cell.eventCount = l == null ? 0 : l.size();
                cell.setContentDescription(day.toString() + (cell.eventCount > 0 ? " (" + cell.eventCount + ")" : ""));
                cell.invalidate();
            }
        }
    }

    // ---------------------------------------------------------------- swipe between months

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX, dy = ev.getY() - downY;
                if (Math.abs(dx) > touchSlop * 2 && Math.abs(dx) > Math.abs(dy) * 1.5f) {
                    swiping = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > Math.max(dp(48), getWidth() / 6f)) step(dx < 0 ? 1 : -1);
                swiping = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                return true;
        }
        return true;
    }

    // ---------------------------------------------------------------- helpers

    private TextView arrow(Context context, String text) {
        TextView t = new TextView(context);
        t.setText(text);
        t.setGravity(Gravity.CENTER);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        t.setTextColor(0xFF555555);
        return t;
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

    /** One day of the grid: its number, a ring for today, a filled circle when selected, a dot for events. */
    private final class DayCell extends View {
        LocalDate date;
        boolean inMonth, isToday, isSelected;
        int eventCount;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        DayCell(Context context) {
            super(context);
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (date == null) return;
            float cx = getWidth() / 2f, cy = getHeight() / 2f - dp(3);
            float r = Math.min(getWidth(), getHeight()) / 2f - dp(7);
            if (isSelected) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(accent);
                canvas.drawCircle(cx, cy, r, paint);
            } else if (isToday) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(1.5f));
                paint.setColor(accent);
                canvas.drawCircle(cx, cy, r, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(dp(14));
            paint.setColor(isSelected ? Color.WHITE : inMonth ? 0xFF222222 : 0xFFBBBBBB);
            canvas.drawText(String.valueOf(date.getDayOfMonth()), cx, cy - (paint.ascent() + paint.descent()) / 2f, paint);
            if (eventCount > 0) {
                paint.setColor(accent);
                canvas.drawCircle(cx, getHeight() - dp(4), dp(2.5f), paint);
            }
        }
    }
}
