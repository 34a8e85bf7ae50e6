/*
 * Holds one activity of an intervention, with every value kept as a String, plus display data for
 * the assigned person and a force_save_task flag. Numeric text is parsed only on demand through
 * the AsDouble helpers. canEdit and canDelete combine PermessiUtil, AppUtility and the lock state
 * of the parent Intervento in a fixed order of checks: write permission, then superuser, then
 * lock, then ownership for role users. canDelete adds a delete ban before the superuser step.
 */
package app.landenor.syncrogest.entities;

import android.content.Context;
import android.text.TextUtils;

import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.PermessiUtil;

import java.io.Serializable;

public class AttivitaIntervento implements Serializable {
    /**
     * Ids, dates, times, amounts and flags all arrive and stay as text, so any arithmetic must go
     * through a parse such as getDurataAsDouble.
     */
    String interventi_attivita_azienda_id;
    String interventi_attivita_chiuso;
    String interventi_attivita_costo;
    String interventi_attivita_created;
    String interventi_attivita_data;
    String interventi_attivita_dalle_ore;
    String interventi_attivita_deleted;
    String interventi_attivita_descrizione;
    String interventi_attivita_diff_ore;
    String interventi_attivita_distanza;
    String interventi_attivita_durata;
    String interventi_attivita_id;
    String interventi_attivita_incaricato_id;
    String interventi_attivita_intervento_id;
    String interventi_attivita_modified;
    String interventi_attivita_note_spese;
    String interventi_attivita_rank;
    String interventi_attivita_spese;
    String interventi_attivita_tariffa_id;
    String interventi_attivita_tariffa_titolo;
    String interventi_attivita_titolo;
    String interventi_attivita_uid;
    String interventi_attivita_alle_ore;

    /**
     * Name and avatar colours of the assigned person, carried alongside the activity for display
     * and never read by the permission logic.
     */
    String incaricato_cognome;
    String incaricato_avatar;
    String incaricato_avatar_color;
    String incaricato_avatar_text_color;
    String incaricato_nome;
    /**
     * Starts false and is only read or written through its accessors in this class.
     */
    boolean force_save_task = false;

    /**
     * Parses the duration text with Double.parseDouble. Any failure gives 0.0, including null
     * (NullPointerException) and non-numeric text. For example "1.5" gives 1.5, while "1,5" or
     * "abc" gives 0.0, because parseDouble expects a dot.
     */
    public Double getDurataAsDouble()
    {
        try
        {
            return Double.parseDouble(getInterventi_attivita_durata());
        }
        catch (Exception ex)
        {
            return 0.0;
        }
    }

    /**
     * Parses the same way as getDurataAsDouble, but a failure yields null instead of 0.0. Callers
     * must null-check before unboxing: "2.25" gives 2.25, while null or "" gives null.
     */
    public Double getInterventi_attivita_diff_oreAsDouble()
    {
        try
        {
            return Double.parseDouble(getInterventi_attivita_diff_ore());
        }
        catch (Exception ex )
        {

        }
        return null;
    }

    /**
     * Returns true only if one of two things holds: the user has write permission and is a
     * superuser; or the user has write permission, the intervention lock is not 1, and either the
     * user is not a role user or owns this activity. theIntervento must be non-null whenever the
     * superuser check fails.
     */
    public boolean canEdit(Context context, Intervento theIntervento)
    {
        // A fresh PermessiUtil is built on each call, so permission changes take effect on the
        // next check without any cached state here.
        PermessiUtil permessiUtil = new PermessiUtil(context);
        boolean canEDIT = permessiUtil.canWriteOnInterventi();
        // Missing write permission denies before anything else, even for a superuser.
        if(!canEDIT)return false;

        // A superuser returns before the lock check, so a locked intervention stays editable for
        // them.
        if(permessiUtil.isSuperUser())
        {
            return true;
        }

        // For everyone else, a lock value of exactly 1 denies; any other value lets the ownership
        // step run.
        if(theIntervento.getIntervento_stato_lock()==1)
        {
            return false;
        }

        boolean canEdit = true;
        boolean currentUserISUser = AppUtility.currentUserIsRoleUser(context);

        // Role users may edit only activities assigned to them. The assigned id is compared as
        // text, case-insensitively, with the current user id turned into a String: "42" against id
        // 42 gives true, and a null or empty assigned id gives false. Other roles get true.
        if(currentUserISUser)
        {
            canEdit = !TextUtils.isEmpty(getInterventi_attivita_incaricato_id()) && getInterventi_attivita_incaricato_id().equalsIgnoreCase(""+AppUtility.getCurrentUserId(context));

            return canEdit;
        }
        else
        {
            return true;
        }
    }
    /**
     * Follows the same ladder as canEdit, but checks cantDeleteIntervento right after write
     * permission. A true there denies deletion even to a superuser; otherwise the superuser, lock
     * and ownership steps apply exactly as in canEdit.
     */
    public boolean canDelete(Context context, Intervento theIntervento)
    {
        PermessiUtil permessiUtil = new PermessiUtil(context);
        if(permessiUtil.canWriteOnInterventi())
        {
            // Placed before the superuser check, so the delete ban outranks superuser rights.
            if(permessiUtil.cantDeleteIntervento()) return false;

            if(permessiUtil.isSuperUser())
            {
                return true;
            }

            if(theIntervento.getIntervento_stato_lock()==1)
            {
                return false;
            }

            boolean canEdit = true;
            boolean currentUserISUser = AppUtility.currentUserIsRoleUser(context);

            if(currentUserISUser)
            {
                // The ownership test is the same as in canEdit: a non-empty assigned id equal,
                // ignoring case, to the current user id as text.
                canEdit = !TextUtils.isEmpty(getInterventi_attivita_incaricato_id()) && getInterventi_attivita_incaricato_id().equalsIgnoreCase(""+AppUtility.getCurrentUserId(context));

                return canEdit;
            }
            else return true;
        }
        else return false;
    }

    /**
     * The accessors below return or store the raw strings as given, without trimming, parsing or
     * validation.
     */
    public String getIncaricato_avatar() {
        return incaricato_avatar;
    }

    public String getIncaricato_avatar_color() {
        return incaricato_avatar_color;
    }

    public String getIncaricato_avatar_text_color() {
        return incaricato_avatar_text_color;
    }

    public String getIncaricato_cognome() {
        return incaricato_cognome;
    }

    public String getIncaricato_nome() {
        return incaricato_nome;
    }

    public String getInterventi_attivita_alle_ore() {
        return interventi_attivita_alle_ore;
    }

    public String getInterventi_attivita_azienda_id() {
        return interventi_attivita_azienda_id;
    }

    public String getInterventi_attivita_chiuso() {
        return interventi_attivita_chiuso;
    }

    public String getInterventi_attivita_costo() {
        return interventi_attivita_costo;
    }

    public String getInterventi_attivita_created() {
        return interventi_attivita_created;
    }

    public String getInterventi_attivita_dalle_ore() {
        return interventi_attivita_dalle_ore;
    }

    public String getInterventi_attivita_data() {
        return interventi_attivita_data;
    }

    public String getInterventi_attivita_deleted() {
        return interventi_attivita_deleted;
    }

    public String getInterventi_attivita_descrizione() {
        return interventi_attivita_descrizione;
    }

    public String getInterventi_attivita_diff_ore() {
        return interventi_attivita_diff_ore;
    }

    public String getInterventi_attivita_distanza() {
        return interventi_attivita_distanza;
    }

    public String getInterventi_attivita_durata() {
        return interventi_attivita_durata;
    }

    public String getInterventi_attivita_id() {
        return interventi_attivita_id;
    }

    public String getInterventi_attivita_incaricato_id() {
        return interventi_attivita_incaricato_id;
    }

    public String getInterventi_attivita_intervento_id() {
        return interventi_attivita_intervento_id;
    }

    public String getInterventi_attivita_modified() {
        return interventi_attivita_modified;
    }

    public String getInterventi_attivita_note_spese() {
        return interventi_attivita_note_spese;
    }

    public String getInterventi_attivita_rank() {
        return interventi_attivita_rank;
    }

    public String getInterventi_attivita_spese() {
        return interventi_attivita_spese;
    }

    public String getInterventi_attivita_tariffa_id() {
        return interventi_attivita_tariffa_id;
    }

    public String getInterventi_attivita_tariffa_titolo() {
        return interventi_attivita_tariffa_titolo;
    }

    public String getInterventi_attivita_titolo() {
        return interventi_attivita_titolo;
    }

    public String getInterventi_attivita_uid() {
        return interventi_attivita_uid;
    }

    /**
     * This flag is not consulted by canEdit or canDelete.
     */
    public boolean isForce_save_task() {
        return force_save_task;
    }

    public void setForce_save_task(boolean force_save_task) {
        this.force_save_task = force_save_task;
    }

    public void setIncaricato_avatar(String incaricato_avatar) {
        this.incaricato_avatar = incaricato_avatar;
    }

    public void setIncaricato_avatar_color(String incaricato_avatar_color) {
        this.incaricato_avatar_color = incaricato_avatar_color;
    }

    public void setIncaricato_avatar_text_color(String incaricato_avatar_text_color) {
        this.incaricato_avatar_text_color = incaricato_avatar_text_color;
    }

    public void setIncaricato_cognome(String incaricato_cognome) {
        this.incaricato_cognome = incaricato_cognome;
    }

    public void setIncaricato_nome(String incaricato_nome) {
        this.incaricato_nome = incaricato_nome;
    }

    public void setInterventi_attivita_alle_ore(String interventi_attivita_alle_ore) {
        this.interventi_attivita_alle_ore = interventi_attivita_alle_ore;
    }

    public void setInterventi_attivita_azienda_id(String interventi_attivita_azienda_id) {
        this.interventi_attivita_azienda_id = interventi_attivita_azienda_id;
    }

    public void setInterventi_attivita_chiuso(String interventi_attivita_chiuso) {
        this.interventi_attivita_chiuso = interventi_attivita_chiuso;
    }

    public void setInterventi_attivita_costo(String interventi_attivita_costo) {
        this.interventi_attivita_costo = interventi_attivita_costo;
    }

    public void setInterventi_attivita_created(String interventi_attivita_created) {
        this.interventi_attivita_created = interventi_attivita_created;
    }

    public void setInterventi_attivita_dalle_ore(String interventi_attivita_dalle_ore) {
        this.interventi_attivita_dalle_ore = interventi_attivita_dalle_ore;
    }

    public void setInterventi_attivita_data(String interventi_attivita_data) {
        this.interventi_attivita_data = interventi_attivita_data;
    }

    public void setInterventi_attivita_deleted(String interventi_attivita_deleted) {
        this.interventi_attivita_deleted = interventi_attivita_deleted;
    }

    public void setInterventi_attivita_descrizione(String interventi_attivita_descrizione) {
        this.interventi_attivita_descrizione = interventi_attivita_descrizione;
    }

    public void setInterventi_attivita_diff_ore(String interventi_attivita_diff_ore) {
        this.interventi_attivita_diff_ore = interventi_attivita_diff_ore;
    }

    public void setInterventi_attivita_distanza(String interventi_attivita_distanza) {
        this.interventi_attivita_distanza = interventi_attivita_distanza;
    }

    public void setInterventi_attivita_durata(String interventi_attivita_durata) {
        this.interventi_attivita_durata = interventi_attivita_durata;
    }

    public void setInterventi_attivita_id(String interventi_attivita_id) {
        this.interventi_attivita_id = interventi_attivita_id;
    }

    public void setInterventi_attivita_incaricato_id(String interventi_attivita_incaricato_id) {
        this.interventi_attivita_incaricato_id = interventi_attivita_incaricato_id;
    }

    public void setInterventi_attivita_intervento_id(String interventi_attivita_intervento_id) {
        this.interventi_attivita_intervento_id = interventi_attivita_intervento_id;
    }

    public void setInterventi_attivita_modified(String interventi_attivita_modified) {
        this.interventi_attivita_modified = interventi_attivita_modified;
    }

    public void setInterventi_attivita_note_spese(String interventi_attivita_note_spese) {
        this.interventi_attivita_note_spese = interventi_attivita_note_spese;
    }

    public void setInterventi_attivita_rank(String interventi_attivita_rank) {
        this.interventi_attivita_rank = interventi_attivita_rank;
    }

    public void setInterventi_attivita_spese(String interventi_attivita_spese) {
        this.interventi_attivita_spese = interventi_attivita_spese;
    }

    public void setInterventi_attivita_tariffa_id(String interventi_attivita_tariffa_id) {
        this.interventi_attivita_tariffa_id = interventi_attivita_tariffa_id;
    }

    public void setInterventi_attivita_tariffa_titolo(String interventi_attivita_tariffa_titolo) {
        this.interventi_attivita_tariffa_titolo = interventi_attivita_tariffa_titolo;
    }

    public void setInterventi_attivita_titolo(String interventi_attivita_titolo) {
        this.interventi_attivita_titolo = interventi_attivita_titolo;
    }

    public void setInterventi_attivita_uid(String interventi_attivita_uid) {
        this.interventi_attivita_uid = interventi_attivita_uid;
    }
}
