/*
 * Supported languages, each holding a two-letter code that toString returns.
 */
package app.landenor.syncrogest.entities.enums;

import java.io.Serializable;

public enum Language implements Serializable {
    IT("It"),
    EN("En");

    private String stringValue;

    Language(String toString) {
        stringValue = toString;
    }

    /**
     * Ignores case, so EN or en give EN; null or an unknown code like fr falls back to IT, so the
     * result is never null.
     */
    public static Language findLanguage(String value) {
        if (value != null) {
            for (Language f : values()) {
                if (f.stringValue.equalsIgnoreCase(value)) {
                    return f;
                }
            }
        }
        return Language.IT;
    }

    @Override
    public String toString() {
        return stringValue;
    }
}
