/*
 * Icon-font text view that acts as a checkbox: its checked state picks which glyph string and
 * colour it shows, both read from XML, and each change through setChecked or toggle repaints it
 * via changeCheckMark and then tells the registered listener.
 */
package app.landenor.syncrogest.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

import app.landenor.syncrogest.R;

public class CheckedIcon extends TextView implements Checkable {

    private String checkedIcon;
    private int checkedColor;
    private String uncheckedIcon;
    private int uncheckedColor;
    private boolean isChecked = false;
    private OnCheckListener onCheckListener;

    public CheckedIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet t) {
        TypedArray a = context.obtainStyledAttributes(t, R.styleable.IcoMoonFont);
        String fontFamily = null;
        // Only attributes actually set in XML are visited, so fields without one keep their Java
        // defaults: icons stay null and colours stay 0, which is fully transparent; the green and
        // blue defaults below are never reached for an absent attribute.
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int index = a.getIndex(i);
            if (index == 4) {
                fontFamily = a.getString(index);
            } else if (index == 2) {
                isChecked = a.getBoolean(index, false);
            } else if (index == 0) {
                checkedIcon = a.getString(index);
            } else if (index == 3) {
                checkedColor = a.getColor(index, getResources().getColor(R.color.green));
            } else if (index == 6) {
                uncheckedIcon = a.getString(index);
            } else if (index == 5) {
                uncheckedColor = a.getColor(index, getResources().getColor(R.color.blue));
            }

        }
        a.recycle();

        if (!isInEditMode()) {
            try {
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), fontFamily);
                setTypeface(font);
            } catch (Exception e) {
            }
        }
        // Draws the initial state without a callback, since no listener can be registered yet.
        changeCheckMark();
    }


    @Override
    public void setChecked(boolean argChecked) {
        // The listener fires on every call, even when the state does not change.
        isChecked = argChecked;
        changeCheckMark();
        if (onCheckListener != null) {
            onCheckListener.onChecked(argChecked);
        }
    }

    @Override
    public void toggle() {
        isChecked = !isChecked;
        changeCheckMark();
        if (onCheckListener != null) {
            onCheckListener.onChecked(isChecked);
        }
    }

    /**
     * A null icon leaves the view empty, since TextView shows null text as empty.
     */
    protected void changeCheckMark() {
        if (isChecked) {
            setTextColor(checkedColor);
            setText(checkedIcon);
        } else {
            setTextColor(uncheckedColor);
            setText(uncheckedIcon);
        }
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Only one listener is kept; a new one replaces the last, and null stops callbacks.
     */
    public void setOnCheckedListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    public interface OnCheckListener {
        void onChecked(boolean b);
    }
}
