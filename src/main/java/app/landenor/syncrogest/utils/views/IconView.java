/*
 * Text view that renders glyphs from an icon font whose asset path is given in XML.
 */
package app.landenor.syncrogest.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.landenor.syncrogest.R;

public class IconView extends AppCompatTextView {

    public IconView(Context context, AttributeSet t) {
        super(context, t);
        init(context, t);
    }

    public void init(Context context, AttributeSet t) {
        TypedArray a = context.obtainStyledAttributes(t, R.styleable.IcoMoonFont);
        String fontFamily = null;
        final int N = a.getIndexCount();
        // Only the attribute at styleable index 4 is read, as the asset path; if it is absent,
        // fontFamily stays null.
        for (int i = 0; i < N; ++i) {
            int index = a.getIndex(i);
            if (index == 4) {
                fontFamily = a.getString(index);
            }
        }
        a.recycle();

        // Skipped in the layout editor preview; at runtime a failed load is caught and the default
        // typeface stays.
        if (!isInEditMode()) {
            try {
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), fontFamily);
                setTypeface(font);
            } catch (Exception e) {
            }
        }
    }
}
