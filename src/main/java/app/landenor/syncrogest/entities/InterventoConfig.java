/*
 * Holds intervention settings as a serializable bean with no logic beyond field access. It is
 * built either empty, keeping the field initializers, or from a JSONUtil object whose optX calls
 * each supply their own fallback. Several of those fallbacks differ from the initializers, so the
 * same missing value reads differently depending on which constructor made the object.
 */
package app.landenor.syncrogest.entities;

import app.landenor.syncrogest.utils.common.JSONUtil;

import java.io.Serializable;

public class InterventoConfig implements Serializable {

    /**
     * Fixed serialization identifier, also exposed through getSerialVersionUID; changing it stops
     * objects serialized with the old value from being read back.
     */
    private static final long serialVersionUID = 7662891583133211103L;

    /**
     * -1 only with the no-arg constructor. The JSON constructor fills it from the
     * "interventi_config_azienda_id" key, with 0 when that key is absent.
     */
    private int interventi_config_azienda_id = -1;
    /**
     * Holds an empty string only after the no-arg constructor. The JSON constructor passes null as
     * its fallback, so callers can meet either value for "not set".
     */
    private String interventi_config_rimborso_spesa_km = "";
    private int interventi_config_default_num_rows = 0;
    private int interventi_config_movimenta = 0;
    private int interventi_config_magazzino_default = 0;
    private int interventi_config_dis_blocco_pacchetto = 0;
    private String interventi_config_editor_html = null;
    private String interventi_config_note = null;
    private String interventi_config_mail_subject = null;
    private int interventi_config_default_stato = 0;
    private String interventi_config_default_desc_stato = null;
    /**
     * Defaults to true here, but the JSON constructor falls back to false. A JSON payload without
     * the key therefore turns the requirement off, while an instance from the no-arg constructor
     * has it on.
     */
    private boolean interventi_config_obbligo_commessa = true;
    private boolean interventi_config_nascondi_commessa = false;
    /**
     * Has no initializer, so it is null after the no-arg constructor and stays null from JSON
     * unless the key is present. It is set independently of the numeric magazzino default beside
     * it.
     */
    private String interventi_config_magazzino_default_nome;

    public InterventoConfig(){}

    /**
     * Overwrites all fourteen instance fields, so none of the initializers above survive this
     * path. Int keys fall back to 0, string keys to null and boolean keys to false.
     */
    public InterventoConfig(JSONUtil myJson){

        this.interventi_config_azienda_id = myJson.optInt("interventi_config_azienda_id",0);

        this.interventi_config_rimborso_spesa_km = myJson.optString("interventi_config_rimborso_spesa_km",null);
        this.interventi_config_default_num_rows = myJson.optInt("interventi_config_default_num_rows",0);
        this.interventi_config_movimenta = myJson.optInt("interventi_config_movimenta",0);
        this.interventi_config_magazzino_default = myJson.optInt("interventi_config_magazzino_default",0);
        this.interventi_config_magazzino_default_nome = myJson.optString("interventi_config_magazzino_default_nome",null);
        this.interventi_config_dis_blocco_pacchetto = myJson.optInt("interventi_config_dis_blocco_pacchetto",0);
        this.interventi_config_editor_html = myJson.optString("interventi_config_editor_html",null);
        this.interventi_config_note = myJson.optString("interventi_config_note",null);
        this.interventi_config_mail_subject = myJson.optString("interventi_config_mail_subject",null);
        this.interventi_config_default_stato = myJson.optInt("interventi_config_default_stato",0);
        this.interventi_config_default_desc_stato = myJson.optString("interventi_config_default_desc_stato",null);
        this.interventi_config_obbligo_commessa = myJson.optBoolean("interventi_config_obbligo_commessa",false);
        this.interventi_config_nascondi_commessa = myJson.optBoolean("interventi_config_nascondi_commessa",false);

    }

    /**
     * Static accessor for the serialization constant; it does not depend on any instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public int getInterventi_config_azienda_id() {
        return interventi_config_azienda_id;
    }

    public String getInterventi_config_default_desc_stato() {
        return interventi_config_default_desc_stato;
    }

    public int getInterventi_config_default_num_rows() {
        return interventi_config_default_num_rows;
    }

    public int getInterventi_config_default_stato() {
        return interventi_config_default_stato;
    }

    public int getInterventi_config_dis_blocco_pacchetto() {
        return interventi_config_dis_blocco_pacchetto;
    }

    public String getInterventi_config_editor_html() {
        return interventi_config_editor_html;
    }

    public int getInterventi_config_magazzino_default() {
        return interventi_config_magazzino_default;
    }

    public String getInterventi_config_magazzino_default_nome() {
        return interventi_config_magazzino_default_nome;
    }

    public String getInterventi_config_mail_subject() {
        return interventi_config_mail_subject;
    }

    public int getInterventi_config_movimenta() {
        return interventi_config_movimenta;
    }

    public String getInterventi_config_note() {
        return interventi_config_note;
    }

    public String getInterventi_config_rimborso_spesa_km() {
        return interventi_config_rimborso_spesa_km;
    }

    public boolean isInterventi_config_nascondi_commessa() {
        return interventi_config_nascondi_commessa;
    }

    public boolean isInterventi_config_obbligo_commessa() {
        return interventi_config_obbligo_commessa;
    }

    public void setInterventi_config_azienda_id(int interventi_config_azienda_id) {
        this.interventi_config_azienda_id = interventi_config_azienda_id;
    }

    public void setInterventi_config_default_desc_stato(String interventi_config_default_desc_stato) {
        this.interventi_config_default_desc_stato = interventi_config_default_desc_stato;
    }

    public void setInterventi_config_default_num_rows(int interventi_config_default_num_rows) {
        this.interventi_config_default_num_rows = interventi_config_default_num_rows;
    }

    public void setInterventi_config_default_stato(int interventi_config_default_stato) {
        this.interventi_config_default_stato = interventi_config_default_stato;
    }

    public void setInterventi_config_dis_blocco_pacchetto(int interventi_config_dis_blocco_pacchetto) {
        this.interventi_config_dis_blocco_pacchetto = interventi_config_dis_blocco_pacchetto;
    }

    public void setInterventi_config_editor_html(String interventi_config_editor_html) {
        this.interventi_config_editor_html = interventi_config_editor_html;
    }

    public void setInterventi_config_magazzino_default(int interventi_config_magazzino_default) {
        this.interventi_config_magazzino_default = interventi_config_magazzino_default;
    }

    public void setInterventi_config_magazzino_default_nome(String interventi_config_magazzino_default_nome) {
        this.interventi_config_magazzino_default_nome = interventi_config_magazzino_default_nome;
    }

    public void setInterventi_config_mail_subject(String interventi_config_mail_subject) {
        this.interventi_config_mail_subject = interventi_config_mail_subject;
    }

    public void setInterventi_config_movimenta(int interventi_config_movimenta) {
        this.interventi_config_movimenta = interventi_config_movimenta;
    }

    public void setInterventi_config_nascondi_commessa(boolean interventi_config_nascondi_commessa) {
        this.interventi_config_nascondi_commessa = interventi_config_nascondi_commessa;
    }

    public void setInterventi_config_note(String interventi_config_note) {
        this.interventi_config_note = interventi_config_note;
    }

    public void setInterventi_config_obbligo_commessa(boolean interventi_config_obbligo_commessa) {
        this.interventi_config_obbligo_commessa = interventi_config_obbligo_commessa;
    }

    public void setInterventi_config_rimborso_spesa_km(String interventi_config_rimborso_spesa_km) {
        this.interventi_config_rimborso_spesa_km = interventi_config_rimborso_spesa_km;
    }
}
