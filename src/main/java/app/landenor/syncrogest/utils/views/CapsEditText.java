/*
 * Edit text that swaps in a typeface loaded from an asset path given through the IcoMoonFont
 * styleable.
 */
package app.landenor.syncrogest.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import app.landenor.syncrogest.R;

public class CapsEditText extends EditText {

    private String fontFamily;

    public CapsEditText(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CapsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CapsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IcoMoonFont, defStyle, 0);
        // The string at styleable index 4 is used as the asset path; when it is not set,
        // fontFamily is null.
        fontFamily = a.getString(4);

        a.recycle();

        // isInEditMode is true in the layout editor preview, where the asset font is skipped; at
        // runtime any exception from loading is caught and the default typeface stays.
        if (!isInEditMode()) {
            try {
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), fontFamily);
                setTypeface(font);
            }
            catch(Exception e) {
            }
        }


    }
}
