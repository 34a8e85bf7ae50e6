package app.landenor.syncrogest.entities;

import android.os.Parcel;
import android.os.Parcelable;

import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.entities.enums.NotificationType;

import com.google.gson.annotations.SerializedName;

/**
 * Carries the payload of a push notification, linking a module and a notification type to the
 * record and user it concerns. The Gson annotations map the JSON keys onto the fields. The
 * Parcelable methods let the object travel inside Android Intents and Bundles. writeToParcel and
 * the Parcel constructor must handle the fields in the same order. The two enums cross the Parcel
 * as their constant names, so null is kept as null.
 */
public class NotificationData implements Parcelable {
    // Attributi globali
    @SerializedName("id") String id;
    @SerializedName("module") ModuleType module;
    @SerializedName("type") NotificationType type;
    @SerializedName("type_id") String type_id;
    @SerializedName("uid") String uid;
    @SerializedName("app_device") String app_device;
    @SerializedName("azienda_id") String azienda_id;

    /**
     * Costruttore con tutti i campi della notifica.
     */
    public NotificationData(
            String id,
            ModuleType module,
            NotificationType type,
            String type_id,
            String uid,
            String app_device,
            String azienda_id) {

        this.id = id;
        this.module = module;
        this.type = type;
        this.type_id = type_id;
        this.uid = uid;
        this.app_device = app_device;
        this.azienda_id = azienda_id;
    }

    /**
     * Reads in the exact order writeToParcel writes: id, type_id, uid, app_device, type, module,
     * azienda_id. Reordering either side shifts every later value into the wrong field.
     */
    protected NotificationData(Parcel in) {
        this.id = in.readString();
        this.type_id = in.readString();
        this.uid = in.readString();
        this.app_device = in.readString();
        String typeName = in.readString();
        // A null name, written for a null enum, leaves the field null. A name not among the enum's
        // constants makes valueOf throw IllegalArgumentException, so renaming a constant breaks
        // parcels written under the old name.
        if(typeName != null)
            this.type = NotificationType.valueOf(typeName);
        String moduleName = in.readString();
        if(moduleName != null)
            this.module = ModuleType.valueOf(moduleName);
        this.azienda_id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.type_id);
        dest.writeString(this.uid);
        dest.writeString(this.app_device);
        // Enums are stored by name() instead of as objects, with an explicit null so the reader
        // still finds a string at this position.
        if(this.type != null)
            dest.writeString(this.type.name());
        else
            dest.writeString(null);
        if(this.module != null)
            dest.writeString(this.module.name());
        else
            dest.writeString(null);
        dest.writeString(this.azienda_id);
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no special content flags are reported.
        return 0;
    }

    /**
     * Android requires this static CREATOR to rebuild the object from a Parcel; it delegates to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<NotificationData> CREATOR = new Parcelable.Creator<NotificationData>() {
        @Override
        public NotificationData createFromParcel(Parcel in) {
            return new NotificationData(in);
        }

        @Override
        public NotificationData[] newArray(int size) {
            return new NotificationData[size];
        }
    };

    /**
     * Getter - Setter
     */
    public String getApp_device() {
        return app_device;
    }

    public String getAzienda_id() {
        return azienda_id;
    }

    public String getId() {
        return id;
    }

    public ModuleType getModule() {
        return module;
    }

    public NotificationType getType() {
        return type;
    }

    public String getType_id() {
        return type_id;
    }

    public String getUid() {
        return uid;
    }

    public void setApp_device(String app_device) {
        this.app_device = app_device;
    }

    public void setAzienda_id(String azienda_id) {
        this.azienda_id = azienda_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModule(ModuleType module) {
        this.module = module;
    }

    public void setType(NotificationType type) {
        this.type = type;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
