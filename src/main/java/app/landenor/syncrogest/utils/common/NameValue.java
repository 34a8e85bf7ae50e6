package app.landenor.syncrogest.utils.common;

/**
 * One request parameter: a name and its value, sent in the order the caller adds them.
 */
public class NameValue {

    private final String name;
    private final String value;

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
