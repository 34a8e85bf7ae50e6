package app.landenor.syncrogest.utils.common;

/**
 * Background colour of a user's initials, taken from the name, and its perceived brightness.
 */
public class UserAvatar {

    private final int red;
    private final int green;
    private final int blue;

    public UserAvatar(String fullName) {
        int hash = fullName == null ? 0 : fullName.hashCode();
        red = (hash >> 16) & 0xFF;
        green = (hash >> 8) & 0xFF;
        blue = hash & 0xFF;
    }

    public String getHexColor() {
        return String.format("#%02X%02X%02X", red, green, blue);
    }

    /**
     * Perceived brightness from 0 (black) to 255 (white).
     */
    public String getBrightness() {
        return String.valueOf((int) Math.sqrt(0.299 * red * red + 0.587 * green * green + 0.114 * blue * blue));
    }
}
