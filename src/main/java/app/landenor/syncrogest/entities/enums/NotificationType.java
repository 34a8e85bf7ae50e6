/*
 * Notification kinds that carry identical Gson names and lookup strings. toString returns that
 * string, so findModule(x.toString()) gives back x for each constant.
 */
package app.landenor.syncrogest.entities.enums;

import com.google.gson.annotations.SerializedName;

public enum NotificationType {
    @SerializedName("ATTIVITA") ATTIVITA("ATTIVITA"),
    @SerializedName("EVENTO") EVENTO("EVENTO"),
    @SerializedName("NOTE") NOTE("NOTE"),
    @SerializedName("NOTE_PRIVATE") NOTE_PRIVATE("NOTE_PRIVATE");

    private String stringValue;

    NotificationType(String toString){
        stringValue = toString;
    }

    /**
     * Exact, case-sensitive match; null or unmatched text such as note returns null.
     */
    public static NotificationType findModule(String value){
        if(value!=null) {
            for (NotificationType f : values()) {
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
