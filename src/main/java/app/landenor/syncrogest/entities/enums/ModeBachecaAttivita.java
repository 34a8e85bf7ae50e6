/*
 * Two board filter modes whose toString returns the constant's text, MY or ALL.
 */
package app.landenor.syncrogest.entities.enums;

public enum ModeBachecaAttivita {
    MY("MY"),
    ALL("ALL");

    private String stringValue;

    ModeBachecaAttivita(String toString) {
        stringValue = toString;
    }

    @Override
    public String toString() {
        return stringValue;
    }
}
