/*
 * Custom field kinds with Gson names plus a case-insensitive parser.
 */
package app.landenor.syncrogest.entities.enums;

import com.google.gson.annotations.SerializedName;

public enum CustomFieldType {
    @SerializedName("Text") Text,
    @SerializedName("Password") Password;

    /**
     * TEXT and text both give Text, and unknown strings give null; type must be non-null, as
     * toLowerCase is called on it directly.
     */
    public static CustomFieldType findCustomFieldType(String type) {
        switch (type.toLowerCase()) {
            case "text":
                return Text;
            case "password":
                return Password;
            default:
                return null;
        }
    }

}
