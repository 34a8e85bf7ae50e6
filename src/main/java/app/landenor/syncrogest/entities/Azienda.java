/*
 * Holds one company record: identity, tax codes, address, coordinates, contacts, validity dates,
 * currency and distance unit. An instance starts either empty from the no-argument constructor or
 * filled from a JSONUtil wrapper whose keys match the field names, and is then read and changed
 * through plain getters and setters. The two validity dates are the only fields that pass through
 * MyDate: text goes in through the String setters and comes back out through the ...String
 * getters, while the Date overloads store the value directly. print writes to the debug log each
 * field that differs from its unset value.
 */
package app.landenor.syncrogest.entities;

import android.util.Log;

import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MyDate;

import java.io.Serializable;
import java.util.Date;

public class Azienda implements Serializable {

    /**
     * Keeps the serialized form tied to this fixed value, so renaming or retyping fields changes
     * what previously serialized instances can be read back into.
     */
    private static final long serialVersionUID = 7851357170956285575L;

    /**
     * -1 marks an id that has not been set; print relies on this value to skip the id.
     */
    private int azienda_id;
    private String azienda_url_logo;
    private String azienda_ragione_sociale;
    private String azienda_p_iva;
    private String azienda_cod_fiscale;
    private String azienda_indirizzo;
    private String azienda_cap;
    private String azienda_citta;
    private String azienda_provincia;
    private String azienda_provincia_sigla;
    /**
     * Coordinates are boxed Float so that null can stand for an absent value, which a primitive
     * float could not hold.
     */
    private Float azienda_latitudine;
    private Float azienda_longitudine;
    private String azienda_telefono;
    private String azienda_fax;
    private String azienda_email;
    private String azienda_email_admin;
    private String azienda_www;
    /**
     * Validity dates are kept as Date; their text form is produced only through MyDate in the
     * String setters and getters below.
     */
    private Date azienda_data_inizio_validita;
    private Date azienda_data_fine_validita;
    private String azienda_valuta;
    private String azienda_udm_distanza;

    /**
     * Builds an empty company: id -1 and every reference field null, which is the state print
     * treats as nothing to log.
     */
    public Azienda() {
        this.azienda_id = -1;
        this.azienda_url_logo = null;
        this.azienda_ragione_sociale = null;
        this.azienda_p_iva = null;
        this.azienda_cod_fiscale = null;
        this.azienda_indirizzo = null;
        this.azienda_cap = null;
        this.azienda_citta = null;
        this.azienda_provincia = null;
        this.azienda_provincia_sigla = null;
        this.azienda_latitudine = null;
        this.azienda_longitudine = null;
        this.azienda_telefono = null;
        this.azienda_fax = null;
        this.azienda_email = null;
        this.azienda_email_admin = null;
        this.azienda_www = null;
        this.azienda_data_inizio_validita = null;
        this.azienda_data_fine_validita = null;
        this.azienda_valuta = null;
        this.azienda_udm_distanza = null;
    }

    /**
     * Reads each field from the key of the same name, passing -1 for the id and null for every
     * other field as the fallback value.
     */
    public Azienda(JSONUtil json) {
        this.azienda_id = json.optInt("azienda_id", -1);
        this.azienda_url_logo = json.optString("azienda_url_logo", null);
        this.azienda_ragione_sociale = json.optString("azienda_ragione_sociale", null);
        this.azienda_p_iva = json.optString("azienda_p_iva", null);
        this.azienda_cod_fiscale = json.optString("azienda_cod_fiscale", null);
        this.azienda_indirizzo = json.optString("azienda_indirizzo", null);
        this.azienda_cap = json.optString("azienda_cap", null);
        this.azienda_citta = json.optString("azienda_citta", null);
        this.azienda_provincia = json.optString("azienda_provincia", null);
        this.azienda_provincia_sigla = json.optString("azienda_provincia_sigla", null);
        this.azienda_latitudine = json.optFloat("azienda_latitudine", null);
        this.azienda_longitudine = json.optFloat("azienda_longitudine", null);
        this.azienda_telefono = json.optString("azienda_telefono", null);
        this.azienda_fax = json.optString("azienda_fax", null);
        this.azienda_email = json.optString("azienda_email", null);
        this.azienda_email_admin = json.optString("azienda_email_admin", null);
        this.azienda_www = json.optString("azienda_www", null);
        // The dates go through the String setters so that MyDate turns the text into a Date;
        // whatever optString returns, including a null, is handed to MyDate, so what an absent
        // date becomes depends on MyDate.
        this.setAziendaDataInizioValidita(json.optString("azienda_data_inizio_validita", null));
        this.setAziendaDataFineValidita(json.optString("azienda_data_fine_validita", null));
        this.azienda_valuta = json.optString("azienda_valuta", null);
        this.azienda_udm_distanza = json.optString("azienda_udm_distanza", null);
    }

    /**
     * Logs each set field with its own name as the tag, skipping the id when it is -1 and any
     * other field when it is null, so an instance built by the no-argument constructor logs
     * nothing.
     */
    public void print() {
        if (azienda_id != -1) Log.d("azienda_id", String.valueOf(azienda_id));
        if (azienda_url_logo != null) Log.d("azienda_url_logo", azienda_url_logo);
        if (azienda_ragione_sociale != null)
            Log.d("azienda_ragione_sociale", azienda_ragione_sociale);
        if (azienda_p_iva != null) Log.d("azienda_p_iva", azienda_p_iva);
        if (azienda_cod_fiscale != null) Log.d("azienda_cod_fiscale", azienda_cod_fiscale);
        if (azienda_indirizzo != null) Log.d("azienda_indirizzo", azienda_indirizzo);
        if (azienda_cap != null) Log.d("azienda_cap", azienda_cap);
        if (azienda_citta != null) Log.d("azienda_citta", azienda_citta);
        if (azienda_provincia != null) Log.d("azienda_provincia", azienda_provincia);
        if (azienda_provincia_sigla != null)
            Log.d("azienda_provincia_sigla", azienda_provincia_sigla);
        // The Float coordinates are converted with String.valueOf because Log.d takes a String
        // message.
        if (azienda_latitudine != null) Log.d("azienda_latitudine", String.valueOf(azienda_latitudine));
        if (azienda_longitudine != null) Log.d("azienda_longitudine", String.valueOf(azienda_longitudine));
        if (azienda_telefono != null) Log.d("azienda_telefono", azienda_telefono);
        if (azienda_fax != null) Log.d("azienda_fax", azienda_fax);
        if (azienda_email != null) Log.d("azienda_email", azienda_email);
        if (azienda_email_admin != null) Log.d("azienda_email_admin", azienda_email_admin);
        if (azienda_www != null) Log.d("azienda_www", azienda_www);
        // Dates are logged in Date.toString form, not in the MyDate text form used by the String
        // getters.
        if (azienda_data_inizio_validita != null) Log.d("azienda_data_inizio_validita", azienda_data_inizio_validita.toString());
        if (azienda_data_fine_validita != null) Log.d("azienda_data_fine_validita", azienda_data_fine_validita.toString());
        if (azienda_valuta != null) Log.d("azienda_valuta", azienda_valuta);
        if (azienda_udm_distanza != null) Log.d("azienda_udm_distanza", azienda_udm_distanza);
    }

    /**
     * Parses the text through MyDate and keeps only the resulting Date. Because a Date overload
     * also exists, a call with a bare null literal is ambiguous and does not compile without a
     * cast.
     */
    public void setAziendaDataInizioValidita(String d) {
        this.azienda_data_inizio_validita = new MyDate(d).getDate();
    }
    /**
     * Formats the stored Date back to text through MyDate, the inverse of the String setter, so
     * both directions use whatever format MyDate applies.
     */
    public String getAziendaDataInizioValiditaString() {
        return (new MyDate(this.azienda_data_inizio_validita)).toString();
    }

    /**
     * Same MyDate parsing as the start date, applied to the end of validity.
     */
    public void setAziendaDataFineValidita(String d) {
        this.azienda_data_fine_validita = new MyDate(d).getDate();
    }
    /**
     * Formats the end date through MyDate, mirroring the String setter above.
     */
    public String getAziendaDataFineValiditaString() {
        return (new MyDate(this.azienda_data_fine_validita)).toString();
    }

    public String getAziendaCap() {
        return azienda_cap;
    }

    public String getAziendaCitta() {
        return azienda_citta;
    }

    public String getAziendaCodFisc() {
        return azienda_cod_fiscale;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it also changes this
     * instance.
     */
    public Date getAziendaDataFineValidita() {
        return azienda_data_fine_validita;
    }

    public Date getAziendaDataInizioValidita() {
        return azienda_data_inizio_validita;
    }

    public String getAziendaEmail() {
        return azienda_email;
    }

    public String getAziendaEmailAdmin() {
        return azienda_email_admin;
    }

    public String getAziendaFax() {
        return azienda_fax;
    }

    public String getAziendaIndirizzo() {
        return azienda_indirizzo;
    }

    /**
     * Returns null when no latitude was set or read.
     */
    public Float getAziendaLatitudine() {
        return azienda_latitudine;
    }

    public Float getAziendaLongitudine() {
        return azienda_longitudine;
    }

    public String getAziendaPIVA() {
        return azienda_p_iva;
    }

    public String getAziendaProvincia() {
        return azienda_provincia;
    }

    public String getAziendaProvinciaSigla() {
        return azienda_provincia_sigla;
    }

    public String getAziendaRagioneSociale() {
        return azienda_ragione_sociale;
    }

    public String getAziendaTelefono() {
        return azienda_telefono;
    }

    public String getAziendaUdmDistanza() {
        return azienda_udm_distanza;
    }

    public String getAziendaUrlLogo() {
        return azienda_url_logo;
    }

    public String getAziendaValuta() {
        return azienda_valuta;
    }

    public String getAziendaWWW() {
        return azienda_www;
    }

    /**
     * Returns -1 when no id has been set.
     */
    public int getAzienda_id() {
        return azienda_id;
    }

    public void setAziendaCap(String azienda_cap) {
        this.azienda_cap = azienda_cap;
    }

    public void setAziendaCitta(String azienda_citta) {
        this.azienda_citta = azienda_citta;
    }

    public void setAziendaCodFisc(String azienda_cod_fiscale) {
        this.azienda_cod_fiscale = azienda_cod_fiscale;
    }

    /**
     * Stores the Date as given, without MyDate, and shares the same object with the caller.
     */
    public void setAziendaDataFineValidita(Date azienda_data_fine_validita) {
        this.azienda_data_fine_validita = azienda_data_fine_validita;
    }

    public void setAziendaDataInizioValidita(Date azienda_data_inizio_validita) {
        this.azienda_data_inizio_validita = azienda_data_inizio_validita;
    }

    public void setAziendaEmail(String azienda_email) {
        this.azienda_email = azienda_email;
    }

    public void setAziendaEmailAdmin(String azienda_email_admin) {
        this.azienda_email_admin = azienda_email_admin;
    }

    public void setAziendaFax(String azienda_fax) {
        this.azienda_fax = azienda_fax;
    }

    public void setAziendaIndirizzo(String azienda_indirizzo) {
        this.azienda_indirizzo = azienda_indirizzo;
    }

    /**
     * Accepts null to clear the coordinate.
     */
    public void setAziendaLatitudine(Float azienda_latitudine) {
        this.azienda_latitudine = azienda_latitudine;
    }

    public void setAziendaLongitudine(Float azienda_longitudine) {
        this.azienda_longitudine = azienda_longitudine;
    }

    public void setAziendaPIVA(String azienda_p_iva) {
        this.azienda_p_iva = azienda_p_iva;
    }

    public void setAziendaProvincia(String azienda_provincia) {
        this.azienda_provincia = azienda_provincia;
    }

    public void setAziendaProvinciaSigla(String azienda_provincia_sigla) {
        this.azienda_provincia_sigla = azienda_provincia_sigla;
    }

    public void setAziendaRagioneSociale(String azienda_ragione_sociale) {
        this.azienda_ragione_sociale = azienda_ragione_sociale;
    }

    public void setAziendaTelefono(String azienda_telefono) {
        this.azienda_telefono = azienda_telefono;
    }

    public void setAziendaUdmDistanza(String azienda_udm_distanza) {
        this.azienda_udm_distanza = azienda_udm_distanza;
    }

    public void setAziendaUrlLogo(String azienda_url_logo) {
        this.azienda_url_logo = azienda_url_logo;
    }

    public void setAziendaValuta(String azienda_valuta) {
        this.azienda_valuta = azienda_valuta;
    }

    public void setAziendaWWW(String azienda_www) {
        this.azienda_www = azienda_www;
    }

    /**
     * Setting -1 makes print skip the id again.
     */
    public void setAzienda_id(int azienda_id) {
        this.azienda_id = azienda_id;
    }
}
