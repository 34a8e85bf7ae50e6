/*
 * Models a note written on a module's record, together with the author's user and avatar data
 * shown next to it. Both JSON constructors delegate to parseNota, which builds most of the note's
 * keys from the module type. That lets one class read the notes of any module. The replied flag is
 * the only state parseNota does not take from the payload: it is cleared on every parse and set
 * only afterwards. validate checks the description before the note is sent and reports missing
 * fields to the user through a Toast.
 */
package app.landenor.syncrogest.entities;

import android.content.Context;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.utils.common.JSONUtil;

import java.io.Serializable;

/**
 * Classe che descrive una nota relativa ad un intervento apportato da un operatore.
 */
public class Nota implements Serializable {

    private static final long serialVersionUID = 7662891481134261103L;

    // Attributi globali
    private int id;
    private int nota_id;
    /**
     * Filled from the key "nota_<prefix>_intervento_id", where the prefix is the module name from
     * ModuleType. Unlike the other module keys, it starts with "nota_" instead of the prefix.
     */
    private int moduleId;
    private String nota_descrizione;
    private int nota_uid;
    private int azienda_id;
    private String nota_created;
    private int nota_deleted;
    private int nota_file_id;
    private String user_name;
    private String email;
    private String role;
    private String fname;
    private String lname;
    private String avatar;
    private String avatar_color;
    private String avatar_text_color;
    /**
     * Never read from JSON: it is true only when the three-argument constructor or setReplied sets
     * it.
     */
    private boolean replied;

    /**
     * Costruttore di default
     */
    public Nota () {
        // Every int starts at 0 and every String at null, the same values parseNota leaves when a
        // key is missing.
        this.id = 0;
        this.nota_id = 0;
        this.moduleId = 0;
        this.nota_descrizione = null;
        this.nota_uid = 0;
        this.azienda_id = 0;
        this.nota_created = null;
        this.nota_deleted = 0;
        this.nota_file_id = 0;
        this.user_name = null;
        this.email = null;
        this.role = null;
        this.fname = null;
        this.lname = null;
        this.avatar = null;
        this.avatar_color = null;
        this.avatar_text_color = null;
        this.replied = false;
    }

    public Nota (
            JSONUtil jSONUtil,
            ModuleType moduleType) {
        // Leaves replied false, because parseNota clears it.
        parseNota (jSONUtil, moduleType);
    }

    public Nota (
            JSONUtil jSONUtil,
            ModuleType moduleType,
            boolean replied
    ) {
        // The parse must come first: parseNota resets replied to false, so assigning the flag
        // before it would lose the value.
        parseNota (jSONUtil, moduleType);
        this.replied = replied;
    }

    /**
     * The per-note keys are built by putting the string that
     * ModuleType.getNameModulePluralLowercase returns for moduleType in front of a fixed suffix.
     * For a prefix P this gives "P_nota_id", "P_nota_descrizione", "P_nota_created" and so on. The
     * author and avatar keys ("user_name", "email", "fname"...) have no prefix and are the same
     * for every module. A missing key leaves 0 or null. Calling this on an existing Nota
     * overwrites every field.
     */
    public void parseNota (
            JSONUtil jSONUtil,
            ModuleType moduleType) {
        this.id = jSONUtil.optInt("id", 0);
        // The same module name is looked up again for each key, so every module-specific field
        // depends on moduleType matching the payload's key names.
        this.nota_id = jSONUtil.optInt(ModuleType.getNameModulePluralLowercase(moduleType) + "_nota_id", 0);
        this.moduleId = jSONUtil.optInt("nota_" + ModuleType.getNameModulePluralLowercase(moduleType) + "_intervento_id", 0);
        this.nota_descrizione = jSONUtil.optString(ModuleType.getNameModulePluralLowercase(moduleType) + "_nota_descrizione", null);
        this.nota_uid = jSONUtil.optInt(ModuleType.getNameModulePluralLowercase(moduleType) + "_nota_uid", 0);
        this.azienda_id = jSONUtil.optInt(ModuleType.getNameModulePluralLowercase(moduleType) + "_nota_azienda_id", 0);
        this.nota_deleted = jSONUtil.optInt(ModuleType.getNameModulePluralLowercase(moduleType) + "_nota_deleted", 0);
        this.nota_file_id = jSONUtil.optInt(ModuleType.getNameModulePluralLowercase(moduleType) + "_nota_file_id", 0);
        this.user_name = jSONUtil.optString("user_name", null);
        this.email = jSONUtil.optString("email", null);
        this.role = jSONUtil.optString("role", null);
        this.fname = jSONUtil.optString("fname", null);
        this.lname = jSONUtil.optString("lname", null);
        this.avatar = jSONUtil.optString("avatar", null);
        this.avatar_color = jSONUtil.optString("avatar_color", null);
        this.avatar_text_color = jSONUtil.optString("avatar_text_color", null);
        this.nota_created = jSONUtil.optString(ModuleType.getNameModulePluralLowercase(moduleType) + "_nota_created", null);
        // Reset on every parse, so re-parsing an existing note also clears a reply mark set
        // earlier.
        this.replied = false;
    }

    /**
     * Funzione che controlla la validità dei dati della Nota.
     *
     * @param context Contest dell'activity in cui si visualizzano i campi della Web App.
     *
     * @return true se i dati sono validi.
     */
    public boolean validate (Context context) {

        // ret is the result, and checkError collects the text shown to the user; both start in the
        // valid state.
        boolean ret = true;
        String checkError = "";

        String str_selected_one_item = context.getResources().getString(R.string.campo_obbligatorio);
        String str_selected_int_positive_item = context.getResources().getString(R.string.campo_num_intero);
        String str_selected_email_item = context.getResources().getString(R.string.campo_email);
        String str_selected_valid_email_item = context.getResources().getString(R.string.campo_email);

        // Only null fails here: an empty description passes. The message comes from formatting the
        // "mandatory field" template with the localized label of the notes field.
        if (this.nota_descrizione == null) {
            ret = false;
            String campo = context.getResources().getString(R.string.note);
            checkError += String.format(str_selected_one_item, campo);
        }

        // The Toast appears only when at least one check failed, so a valid note returns true
        // without any message.
        if (checkError.length() > 0) {
            Toast.makeText(context, checkError, Toast.LENGTH_LONG).show();
        }

        return ret;
    }

    // Metodi Getter

    public String getAvatar() {
        return avatar;
    }

    public String getAvatar_color() {
        return avatar_color;
    }

    public String getAvatar_text_color() {
        return avatar_text_color;
    }

    public int getAzienda_id() {
        return azienda_id;
    }

    public String getEmail() {
        return email;
    }

    public String getFname() {
        return fname;
    }

    public int getId() {
        return id;
    }

    public String getLname() {
        return lname;
    }

    public int getModuleId() {
        return moduleId;
    }

    public String getNota_created() {
        return nota_created;
    }

    public int getNota_deleted() {
        return nota_deleted;
    }

    public String getNota_descrizione() {
        return nota_descrizione;
    }

    public int getNota_file_id() {
        return nota_file_id;
    }

    public int getNota_id() {
        return nota_id;
    }

    public int getNota_uid() {
        return nota_uid;
    }

    public String getRole() {
        return role;
    }

    public String getUser_name() {
        return user_name;
    }

    public boolean isReplied() {
        return replied;
    }

    // Metodi Setter

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatar_color(String avatar_color) {
        this.avatar_color = avatar_color;
    }

    public void setAvatar_text_color(String avatar_text_color) {
        this.avatar_text_color = avatar_text_color;
    }

    public void setAzienda_id(int azienda_id) {
        this.azienda_id = azienda_id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public void setNota_created(String nota_created) {
        this.nota_created = nota_created;
    }

    public void setNota_deleted(int nota_deleted) {
        this.nota_deleted = nota_deleted;
    }

    public void setNota_descrizione(String nota_descrizione) {
        this.nota_descrizione = nota_descrizione;
    }

    public void setNota_file_id(int nota_file_id) {
        this.nota_file_id = nota_file_id;
    }

    public void setNota_id(int nota_id) {
        this.nota_id = nota_id;
    }

    public void setNota_uid(int nota_uid) {
        this.nota_uid = nota_uid;
    }

    public void setReplied(boolean replied) {
        this.replied = replied;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
