/*
 * Enumerates the two board item kinds, each carrying the same text for Gson, for lookup by string
 * and for toString output.
 */
package app.landenor.syncrogest.entities.enums;

import com.google.gson.annotations.SerializedName;

public enum AttivitaBachecaType {
    @SerializedName("ATTIVITA") ATTIVITA("ATTIVITA"),
    @SerializedName("EVENTO") EVENTO("EVENTO");

    private String stringValue;

    AttivitaBachecaType(String toString) {
        stringValue = toString;
    }

    /**
     * Case-sensitive linear search; a null argument matches nothing because equals on a non-null
     * string returns false, so null is returned.
     */
    public static AttivitaBachecaType findAttivita(String value){
        for (AttivitaBachecaType f : values()) {
            if (f.stringValue.equals(value))
                return f;
        }

        return null;
    }


    @Override
    public String toString() {
        return stringValue;
    }
}
