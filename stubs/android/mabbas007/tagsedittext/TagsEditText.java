// Stand-in for the TagsEditText library (mabbas007.tagsedittext): not served by any registry here.
package mabbas007.tagsedittext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.util.Patterns;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An edit field that holds a list of tags. Text typed and ended with a space, comma, semicolon or
 * new line (or the keyboard's action key, or leaving the field) becomes a tag, shown as a chip.
 * Backspace at a chip removes the whole tag. With the e-mail checker on, only valid addresses
 * become tags (others stay as plain text to be corrected); with a limit, no more than that many
 * tags are taken. getTags returns the chips plus any finished-looking text still being typed.
 */
public class TagsEditText extends AppCompatEditText {

    private static final String SEPARATORS = " ,;\n\t";

    private int limitTags;          // 0 = no limit
    private boolean emailChecker;
    private boolean normalizing;

    public TagsEditText(Context context) {
        this(context, null);
    }

    public TagsEditText(Context context, AttributeSet attrs) {
        // attrs reach only AppCompatEditText, and none of the library's own tag attributes (chip
        // colours, close icon) are read, so every chip looks the same whatever the layout sets.
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                normalize(s, false);
            }
        });
    }

    // ---------------------------------------------------------------- API used by the screens

    public void setLimitTags(int limit) {
        limitTags = Math.max(0, limit);
    }

    public void setEmailChecker(boolean check) {
        emailChecker = check;
    }

    /** Replaces the content with these tags (blank entries are skipped, rules applied). */
    public void setTags(String... tags) {
        List<String> accepted = new ArrayList<>();
        List<String> rejected = new ArrayList<>();
        if (tags != null) {
            for (String t : tags) {
                if (t == null || t.trim().isEmpty()) continue;
                if (accepts(accepted, t.trim())) accepted.add(t.trim());
                else rejected.add(t.trim());
            }
        }
        Editable e = getText();
        if (e == null) {
            setText("");
            e = getText();
        }
        render(e, accepted, join(rejected));
    }

    /** The tags held: the chips, then any valid words still typed after them. */
    public List<String> getTags() {
        Parsed p = parse(getText());
        List<String> result = new ArrayList<>(p.tags);
        for (String token : tokens(p.pending)) {
            if (accepts(result, token)) result.add(token);
        }
        return result;
    }

    // ---------------------------------------------------------------- committing typed text

    @Override
    public void onEditorAction(int actionCode) {
        Editable e = getText();
        if (e != null) normalize(e, true);
        super.onEditorAction(actionCode);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        Editable e = getText();
        if (!focused && e != null) normalize(e, true);
    }

    private void normalize(Editable s, boolean commitAll) {
        if (normalizing) return;
        Parsed p = parse(s);
        boolean changed = p.brokenChip;
        List<String> tags = new ArrayList<>(p.tags);
        if (p.chipWithoutSeparator && tokens(p.pending).isEmpty() && !tags.isEmpty()) {
            // the space after the last chip was deleted: backspace removes that tag
            tags.remove(tags.size() - 1);
            changed = true;
        }
        String pending = p.pending;
        boolean endsWithSeparator = !pending.isEmpty() && SEPARATORS.indexOf(pending.charAt(pending.length() - 1)) >= 0;
        List<String> words = tokens(pending);
        String keep = "";
        if (!commitAll && !endsWithSeparator && !words.isEmpty()) {
            keep = words.remove(words.size() - 1);
        }
        List<String> rejected = new ArrayList<>();
        for (String w : words) {
            if (accepts(tags, w)) {
                tags.add(w);
                changed = true;
            } else {
                rejected.add(w);
            }
        }
        String newPending = join(rejected);
        if (!keep.isEmpty()) newPending = newPending.isEmpty() ? keep : newPending + " " + keep;
        if (!newPending.equals(pending.replaceAll("^[" + SEPARATORS + "]+", ""))) changed = true;
        if (changed) render(s, tags, newPending);
    }

    private boolean accepts(List<String> current, String tag) {
        if (tag.isEmpty()) return false;
        if (limitTags > 0 && current.size() >= limitTags) return false;
        return !emailChecker || Patterns.EMAIL_ADDRESS.matcher(tag).matches();
    }

    private void render(Editable target, List<String> tags, String pending) {
        SpannableStringBuilder b = new SpannableStringBuilder();
        for (String tag : tags) {
            int start = b.length();
            b.append(tag);
            b.setSpan(new TagSpan(tag), start, b.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            b.append(' ');
        }
        b.append(pending);
        normalizing = true;
        try {
            for (TagSpan old : target.getSpans(0, target.length(), TagSpan.class)) target.removeSpan(old);
            target.replace(0, target.length(), b);
            Selection.setSelection(target, target.length());
        } finally {
            normalizing = false;
        }
    }

    // ---------------------------------------------------------------- reading the text

    private static final class Parsed {
        final List<String> tags = new ArrayList<>();
        String pending = "";
        boolean brokenChip;
        boolean chipWithoutSeparator;
    }

    private static Parsed parse(CharSequence text) {
        Parsed p = new Parsed();
        if (text == null) return p;
        String s = text.toString();
        boolean[] covered = new boolean[s.length()];
        if (text instanceof Spanned) {
            Spanned sp = (Spanned) text;
            TagSpan[] spans = sp.getSpans(0, sp.length(), TagSpan.class);
            Arrays.sort(spans, (a, b) -> Integer.compare(sp.getSpanStart(a), sp.getSpanStart(b)));
            int lastEnd = -1;
            for (TagSpan span : spans) {
                int start = sp.getSpanStart(span), end = sp.getSpanEnd(span);
                if (start < 0 || end <= start) {
                    p.brokenChip = true;
                    continue;
                }
                // a chip whose text was edited is dropped together with what is left of it
                if (!s.substring(start, end).equals(span.tag)) p.brokenChip = true;
                else p.tags.add(span.tag);
                for (int i = start; i < end; i++) covered[i] = true;
                lastEnd = Math.max(lastEnd, end);
            }
            p.chipWithoutSeparator = lastEnd == s.length() && lastEnd > 0 && !p.brokenChip;
        }
        StringBuilder rest = new StringBuilder();
        for (int i = 0; i < s.length(); i++) if (!covered[i]) rest.append(s.charAt(i));
        p.pending = rest.toString();
        return p;
    }

    private static List<String> tokens(String text) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (SEPARATORS.indexOf(c) >= 0) {
                if (cur.length() > 0) out.add(cur.toString());
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        if (cur.length() > 0) out.add(cur.toString());
        return out;
    }

    private static String join(List<String> words) {
        StringBuilder b = new StringBuilder();
        for (String w : words) {
            if (b.length() > 0) b.append(' ');
            b.append(w);
        }
        return b.toString();
    }

    /** Draws one tag as a rounded chip. */
    private static final class TagSpan extends ReplacementSpan {
        final String tag;

        TagSpan(String tag) {
            this.tag = tag;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null) paint.getFontMetricsInt(fm);
            return Math.round(paint.measureText(text, start, end) + paint.getTextSize());
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            float pad = paint.getTextSize() / 2f;
            float w = paint.measureText(text, start, end);
            int color = paint.getColor();
            Paint.Style style = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFE0E0E0);
            RectF r = new RectF(x + 2, top + 2, x + w + 2 * pad - 2, bottom - 2);
            canvas.drawRoundRect(r, (bottom - top) / 2f, (bottom - top) / 2f, paint);
            paint.setColor(0xFF333333);
            canvas.drawText(text, start, end, x + pad, y, paint);
            paint.setColor(color);
            paint.setStyle(style);
        }
    }
}
