// Stand-in for the CodeInputView library (com.raycoarana.codeinputview): not served by any registry here.
package com.raycoarana.codeinputview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of six digit boxes that collects a numeric code from the soft keyboard (or hardware keys):
 * digits fill the boxes left to right, backspace empties the last one, and when the last box is
 * filled every completion listener is told the code. Tapping the view focuses it and opens the
 * keyboard. While not editable or not enabled it ignores input.
 */
public class CodeInputView extends LinearLayout {

    private static final int LENGTH = 6;

    private final StringBuilder code = new StringBuilder();
    private final List<OnCodeCompleteListener> listeners = new ArrayList<>();
    private final TextView[] boxes = new TextView[LENGTH];
    private final int accent;
    private boolean editable = true;

    public CodeInputView(Context context) {
        this(context, null);
    }

    public CodeInputView(Context context, AttributeSet attrs) {
        // attrs reach only LinearLayout, and none of the library's own layout attributes (code
        // length, colours, input type) are read, so a layout that sets them still gets six
        // grey-bordered boxes.
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setFocusable(true);
        setFocusableInTouchMode(true);
        accent = themeColor(context, android.R.attr.colorAccent, 0xFF1E88E5);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            box.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
            box.setTextColor(0xFF222222);
            LayoutParams lp = new LayoutParams(dp(40), dp(48));
            lp.setMargins(dp(4), dp(4), dp(4), dp(4));
            row.addView(box, lp);
            boxes[i] = box;
        }
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setOnClickListener(v -> showKeyboard());
        setOnFocusChangeListener((v, hasFocus) -> refresh());
        refresh();
    }

    // ---------------------------------------------------------------- API used by the screens

    public void addOnCompleteListener(OnCodeCompleteListener listener) {
        if (listener != null) listeners.add(listener);
    }

    public String getCode() {
        return code.toString();
    }

    /** Puts these digits in the boxes (non-digits are dropped, extra digits cut). */
    public void setCode(String value) {
        code.setLength(0);
        if (value != null) {
            for (int i = 0; i < value.length() && code.length() < LENGTH; i++) {
                char c = value.charAt(i);
                if (Character.isDigit(c)) code.append(c);
            }
        }
        refresh();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        refresh();
    }

    /** This stand-in shows no error state (nothing in the app sets one), so there is nothing to clear. */
    public void clearError() {
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refresh();
    }

    // ---------------------------------------------------------------- input

    private boolean acceptsInput() {
        return editable && isEnabled();
    }

    private void typeDigit(char c) {
        if (!acceptsInput() || !Character.isDigit(c) || code.length() >= LENGTH) return;
        code.append(c);
        refresh();
        if (code.length() == LENGTH) {
            String value = code.toString();
            for (OnCodeCompleteListener l : new ArrayList<>(listeners)) l.onCompleted(value);
        }
    }

    private void deleteDigit() {
        if (!acceptsInput() || code.length() == 0) return;
        code.setLength(code.length() - 1);
        refresh();
    }

    private void showKeyboard() {
        if (!acceptsInput()) return;
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                for (int i = 0; i < text.length(); i++) typeDigit(text.charAt(i));
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                for (int i = 0; i < Math.max(1, beforeLength); i++) deleteDigit();
                return true;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            typeDigit((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
            return true;
        }
        if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            typeDigit((char) ('0' + keyCode - KeyEvent.KEYCODE_NUMPAD_0));
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            deleteDigit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // ---------------------------------------------------------------- drawing

    private void refresh() {
        boolean active = acceptsInput();
        for (int i = 0; i < LENGTH; i++) {
            boxes[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(active ? 0xFFFFFFFF : 0xFFEEEEEE);
            bg.setCornerRadius(dp(6));
            boolean current = active && hasFocus() && i == Math.min(code.length(), LENGTH - 1);
            bg.setStroke(dp(current ? 2 : 1), current ? accent : 0xFF9E9E9E);
            boxes[i].setBackground(bg);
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
