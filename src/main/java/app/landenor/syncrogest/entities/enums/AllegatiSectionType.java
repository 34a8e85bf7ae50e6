/*
 * Single-constant enum whose Gson name and lookup string are both ATTIVITA, so a received string
 * can be mapped back to the constant.
 */
package app.landenor.syncrogest.entities.enums;

import com.google.gson.annotations.SerializedName;

public enum AllegatiSectionType {
    @SerializedName("ATTIVITA") ATTIVITA("ATTIVITA");

    private String stringValue;

    AllegatiSectionType(String toString){
        stringValue = toString;
    }

    /**
     * Exact, case-sensitive match on the stored string; null or any other text, such as lowercase
     * attivita, yields null.
     */
    public static AllegatiSectionType findModule(String value){
        if(value!=null) {
            for (AllegatiSectionType f : values()) {
                if (f.stringValue.equals(value))
                    return f;
            }
        }
        return null;
    }
}
