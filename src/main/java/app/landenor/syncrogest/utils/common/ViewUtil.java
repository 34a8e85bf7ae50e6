package app.landenor.syncrogest.utils.common;

import android.text.TextUtils;

public class ViewUtil {

    /**
     * Joins the parts of an address that are present, e.g. "Via Roma 1, scala A, piano 2,
     * int. 5, 20100 Milano (MI), Italia". Null or empty parts are left out.
     */
    public static String formatAddress(String indirizzo, String scala, String piano, String interno,
                                       String cap, String citta, String provinciaSigla, String stato) {
        StringBuilder sb = new StringBuilder();
        append(sb, indirizzo, "");
        append(sb, scala, "scala ");
        append(sb, piano, "piano ");
        append(sb, interno, "int. ");
        String place = ((TextUtils.isEmpty(cap) ? "" : cap.trim() + " ")
                + (TextUtils.isEmpty(citta) ? "" : citta.trim())).trim();
        if (!TextUtils.isEmpty(provinciaSigla)) {
            place = (place + " (" + provinciaSigla.trim() + ")").trim();
        }
        append(sb, place, "");
        append(sb, stato, "");
        return sb.toString();
    }

    private static void append(StringBuilder sb, String part, String prefix) {
        if (TextUtils.isEmpty(part) || part.trim().isEmpty()) {
            return;
        }
        if (sb.length() > 0) {
            sb.append(", ");
        }
        sb.append(prefix).append(part.trim());
    }

    /**
     * Lower-cases the text and upper-cases the first letter of each sentence.
     */
    public static String capitalizeSentence(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        char[] chars = text.toLowerCase().toCharArray();
        boolean start = true;
        for (int i = 0; i < chars.length; i++) {
            if (start && Character.isLetter(chars[i])) {
                chars[i] = Character.toUpperCase(chars[i]);
                start = false;
            } else if (chars[i] == '.' || chars[i] == '!' || chars[i] == '?') {
                start = true;
            }
        }
        return new String(chars);
    }
}
