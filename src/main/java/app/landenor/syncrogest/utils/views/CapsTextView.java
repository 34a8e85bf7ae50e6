/*
 * Text view that loads a typeface from an asset path set in XML and, when the styleable flag at
 * index 1 is true, shows its text uppercased through a transformation while the stored text keeps
 * its own case.
 */
package app.landenor.syncrogest.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.landenor.syncrogest.R;

import java.util.Locale;

public class CapsTextView extends TextView {
    private String fontFamily;
    private boolean allCaps = false;


    public CapsTextView(Context context) {
        this(context, null);
    }

    public CapsTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CapsTextView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IcoMoonFont, defStyle, 0);
        fontFamily = a.getString(4);
        allCaps = a.getBoolean(1, false);
        a.recycle();

        // Skipped in the layout editor preview; at runtime a missing path or asset is caught and
        // the default typeface stays.
        if (!isInEditMode()) {
            try {
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), fontFamily);
                setTypeface(font);
            }
            catch(Exception e) {
            }
        }

        if (allCaps) {
            setTransformationMethod(new AllCapsTransformationMethod(context));
        }
    }

    private static class AllCapsTransformationMethod implements TransformationMethod {


        /**
         * Captured once at construction, so a later locale change does not alter the casing rules
         * for this view.
         */
        private final Locale mLocale;

        public AllCapsTransformationMethod(Context context) {
            mLocale = context.getResources().getConfiguration().locale;
        }

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            // Uppercasing follows the locale: under Turkish, 'i' becomes a dotted capital I. Null
            // text stays null.
            return source != null ? source.toString().toUpperCase(mLocale) : null;
        }

        @Override
        public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
                                   Rect previouslyFocusedRect) {
        }
    }
}
