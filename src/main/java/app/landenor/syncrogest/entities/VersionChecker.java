/*
 * Carries the app version record that Gson fills from JSON, with each field bound by
 * @SerializedName to the exact JSON key written in its annotation, independent of the Java field
 * name.
 */
package app.landenor.syncrogest.entities;

import com.google.gson.annotations.SerializedName;

public class VersionChecker {

    @SerializedName("os")
    String os;
    @SerializedName("version")
    String version;
    /**
     * build_number and force_update are ints, not booleans; Gson leaves a key missing from the
     * payload at the Java default of 0.
     */
    @SerializedName("build_number")
    int build_number;
    @SerializedName("force_update")
    int force_update;
    /**
     * The two localized messages are kept separately; nothing here chooses between them.
     */
    @SerializedName("message_it")
    String message_it;
    @SerializedName("message_en")
    String message_en;

    public int getBuild_number() {
        return build_number;
    }

    public int getForce_update() {
        return force_update;
    }

    public String getMessage_en() {
        return message_en;
    }

    public String getMessage_it() {
        return message_it;
    }

    public String getOs() {
        return os;
    }

    public String getVersion() {
        return version;
    }

    public void setBuild_number(int build_number) {
        this.build_number = build_number;
    }

    public void setForce_update(int force_update) {
        this.force_update = force_update;
    }

    public void setMessage_en(String message_en) {
        this.message_en = message_en;
    }

    public void setMessage_it(String message_it) {
        this.message_it = message_it;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
