package app.landenor.syncrogest.entities;

/**
 * One row of the push settings: the module's label and its ModuleType key.
 */
public class PushNotificationSetting {

    private final String text;
    private final String key;

    public PushNotificationSetting(String text, String key) {
        this.text = text;
        this.key = key;
    }

    public String getText() {
        return text;
    }

    public String getKey() {
        return key;
    }
}
