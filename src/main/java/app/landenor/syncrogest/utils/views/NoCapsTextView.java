/*
 * Text view that loads a typeface from an asset path given in XML through the IcoMoonFont
 * styleable, the same way as CapsTextView, but sets no uppercase transformation of its own.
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

public class NoCapsTextView extends TextView {
    private String fontFamily;
    private boolean allCaps = false;


    public NoCapsTextView(Context context) {
        this(context, null);
    }

    public NoCapsTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoCapsTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IcoMoonFont, defStyle, 0);
        // Only the string at styleable index 4 is read; when it is not set, fontFamily is null.
        fontFamily = a.getString(4);
        a.recycle();

        // Skipped in the layout editor preview; at runtime any exception from a missing path or
        // asset is caught and the default typeface stays.
        if (!isInEditMode()) {
            try {
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), fontFamily);
                setTypeface(font);
            }
            catch(Exception e) {
            }
        }
    }

    private static class AllCapsTransformationMethod implements TransformationMethod {


        private final Locale mLocale;

        public AllCapsTransformationMethod(Context context) {
            mLocale = context.getResources().getConfiguration().locale;
        }

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return source != null ? source.toString().toUpperCase(mLocale) : null;
        }

        @Override
        public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
                                   Rect previouslyFocusedRect) {
        }
    }
}
