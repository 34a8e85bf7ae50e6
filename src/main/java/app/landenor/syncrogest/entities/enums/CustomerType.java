/*
 * Customer categories whose text is used both for lookup and for toString.
 */
package app.landenor.syncrogest.entities.enums;

public enum CustomerType {
    CLIENTE("CLIENTE"),
    FORNITORE("FORNITORE"),
    LEAD("LEAD");

    private String stringValue;

    CustomerType(String toString){
        stringValue = toString;
    }

    /**
     * Case-sensitive search by text; null or an unmatched value such as cliente returns null.
     */
    public static CustomerType findModule(String value){
        for (CustomerType f : values()) {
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
