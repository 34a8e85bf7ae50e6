/*
 * Ticket sources whose lowercase text is shared by Gson, lookup and toString.
 */
package app.landenor.syncrogest.entities.enums;

import com.google.gson.annotations.SerializedName;

public enum TicketOrigin {
    /**
     * none holds the empty string, so findModule with an empty string returns none, while null
     * returns null.
     */
    @SerializedName("") none(""),
    @SerializedName("web") web("web"),
    @SerializedName("ws") ws("ws"),
    @SerializedName("html") html("html"),
    @SerializedName("mail") mail("mail");

    private String stringValue;

    TicketOrigin(String toString) {
        stringValue = toString;
    }

    /**
     * The match is case-sensitive, so Web or MAIL find nothing and give null.
     */
    public static TicketOrigin findModule(String value) {
        if (value != null) {
            for (TicketOrigin f : values()) {
                if (f.stringValue.equals(value))
                    return f;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return stringValue;
    }
}
