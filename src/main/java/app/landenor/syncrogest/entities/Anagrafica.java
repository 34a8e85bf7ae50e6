/*
 * Holds one contact record, either a private person or a company depending on the
 * anagrafica_privato flag. It is built either empty or from a JSONUtil object, and
 * generateWsParameters flattens it back into an ordered list of NameValue pairs that reuses the
 * same keys the JSON constructor reads. validate and validatePageNum check the required fields for
 * the current flag, join every failure message into one Toast, and report either pass/fail or the
 * tab index to show. The remaining helpers log the set fields, gate deletion on a client-write
 * permission, detect a lead from the tipologia text and compose a one-line address.
 */
package app.landenor.syncrogest.entities;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.PermessiUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements Serializable, and every field is a String, a boxed Float or a primitive, so a whole
 * record can travel through Java serialization; serialVersionUID is pinned so saved forms stay
 * readable while the field set is unchanged.
 */
public class Anagrafica implements Serializable {
    private static final long serialVersionUID = -6471534996666675589L;

    public static final String FORNITORE = "FORNITORE";
    public static final String CLIENTE = "CLIENTE";

    /**
     * Starts at -1 for records made with the no-argument constructor, while the JSON constructor
     * falls back to 0; print skips both, because it logs the id only when it is above 0.
     */
    private int anagrafica_id = -1;
    private int anagrafica_contatore;
    /**
     * Chooses which name fields count: when true, nome and cognome are sent and required; when
     * false, ragione_sociale is sent and required instead.
     */
    private boolean anagrafica_privato;
    private String anagrafica_nome;
    private String anagrafica_cognome;
    private String anagrafica_codice_personale;
    private String anagrafica_ragione_sociale;
    private String anagrafica_cod_fisc;
    private String anagrafica_p_iva;
    private String anagrafica_telefono;
    private String anagrafica_fax;
    private String anagrafica_email;
    private String anagrafica_www;
    private String anagrafica_indirizzo;
    private String anagrafica_cap;
    private String anagrafica_citta;
    private String anagrafica_provincia;
    private String anagrafica_provincia_sigla;
    /**
     * Boxed so that null can mean no coordinate; the JSON constructor passes null as the fallback
     * for both latitude and longitude.
     */
    private Float anagrafica_latitudine;
    private Float anagrafica_longitudine;
    private String anagrafica_stato;
    private String anagrafica_tipologia;
    private int anagrafica_num_interventi;
    private int anagrafica_num_commesse;
    private int anagrafica_num_fatture;
    private int anagrafica_num_spese;
    /**
     * Numeric lead field, separate from isLead, which looks only at anagrafica_tipologia; it
     * starts at 0 and keeps that value when the JSON has no anagrafica_lead key.
     */
    private int anagrafica_lead;

    /**
     * validatePageNum rejects a non-blank value shorter than 6 characters; generateWsParameters
     * sends it as is.
     */
    private String anagrafica_cod_dest; //codice destinatario
    private String anagrafica_cellulare; //cellulare
    private String anagrafica_email_amm; //email amministrazione
    private String anagrafica_pec; //PEC
    private String anagrafica_settore; //Settore
    private String anagrafica_fonte; //Fonte

    /**
     * Resets counters and texts explicitly; anagrafica_id keeps its -1 initializer, and the six
     * fields declared from anagrafica_cod_dest on stay at the Java default, null for the strings
     * and 0 for lead.
     */
    public Anagrafica() {
        this.anagrafica_contatore = 0;
        this.anagrafica_privato = false;
        this.anagrafica_nome = null;
        this.anagrafica_cognome = null;
        this.anagrafica_codice_personale = null;
        this.anagrafica_ragione_sociale = null;
        this.anagrafica_cod_fisc = null;
        this.anagrafica_p_iva = null;
        this.anagrafica_telefono = null;
        this.anagrafica_fax = null;
        this.anagrafica_email = null;
        this.anagrafica_www = null;
        this.anagrafica_indirizzo = null;
        this.anagrafica_cap = null;
        this.anagrafica_citta = null;
        this.anagrafica_provincia = null;
        this.anagrafica_provincia_sigla = null;
        this.anagrafica_latitudine = null;
        this.anagrafica_longitudine = null;
        this.anagrafica_stato = null;
        this.anagrafica_tipologia = null;
        this.anagrafica_num_interventi = 0;
        this.anagrafica_num_commesse = 0;
        this.anagrafica_num_fatture = 0;
        this.anagrafica_num_spese = 0;
        this.anagrafica_lead = 0;
    }

    public Anagrafica(JSONUtil c) {
        // Uses 0, not the field's -1 initializer, as the fallback, so a record parsed from JSON
        // without an id reports 0.
        this.anagrafica_id = c.optInt("anagrafica_id",0);
        this.anagrafica_contatore = c.optInt("anagrafica_contatore",0);
        // Only the exact text "1" makes the record private; the fallback "0" and any other text
        // give false.
        this.anagrafica_privato = c.optString("anagrafica_privato", "0").equals("1");
        this.anagrafica_nome = c.optString("anagrafica_nome", null);
        this.anagrafica_cognome = c.optString("anagrafica_cognome", null);
        this.anagrafica_codice_personale = c.optString("anagrafica_codice_personale", null);
        this.anagrafica_ragione_sociale = c.optString("anagrafica_ragione_sociale", null);
        this.anagrafica_cod_fisc = c.optString("anagrafica_cod_fisc", null);
        this.anagrafica_p_iva = c.optString("anagrafica_p_iva", null);
        this.anagrafica_telefono = c.optString("anagrafica_telefono", null);
        this.anagrafica_fax = c.optString("anagrafica_fax", null);
        this.anagrafica_email = c.optString("anagrafica_email", null);
        this.anagrafica_www = c.optString("anagrafica_www", null);
        this.anagrafica_indirizzo = c.optString("anagrafica_indirizzo", null);
        this.anagrafica_cap = c.optString("anagrafica_cap", null);
        this.anagrafica_citta = c.optString("anagrafica_citta", null);
        this.anagrafica_provincia = c.optString("anagrafica_provincia", null);
        this.anagrafica_provincia_sigla = c.optString("anagrafica_provincia_sigla", null);
        // The null fallback keeps the Float unset when the key is absent, which print and callers
        // test with a null check.
        this.anagrafica_latitudine = c.optFloat("anagrafica_latitudine", null);
        this.anagrafica_longitudine = c.optFloat("anagrafica_longitudine", null);
        this.anagrafica_stato = c.optString("anagrafica_stato", null);
        this.anagrafica_tipologia = c.optString("anagrafica_tipologia", null);
        this.anagrafica_num_interventi = c.optInt("anagrafica_num_interventi", 0);
        this.anagrafica_num_commesse = c.optInt("anagrafica_num_commesse", 0);
        this.anagrafica_num_fatture = c.optInt("anagrafica_num_fatture", 0);
        this.anagrafica_num_spese = c.optInt("anagrafica_num_spese", 0);

        anagrafica_cod_dest = c.optString("anagrafica_cod_dest", null); //codice destinatario
        // These three JSON keys differ from the field names (anagrafica_mobile,
        // anagrafica_email_admin, anagrafica_email_pec); generateWsParameters writes the same keys
        // back, so a record read and re-sent keeps these values under matching names.
        anagrafica_cellulare = c.optString("anagrafica_mobile", null); //cellulare
        anagrafica_email_amm = c.optString("anagrafica_email_admin", null); //email amministrazione
        anagrafica_pec = c.optString("anagrafica_email_pec", null); //PEC
        anagrafica_settore = c.optString("anagrafica_settore", null); //Settore
        anagrafica_fonte = c.optString("anagrafica_fonte", null); //Fonte
        // At this point anagrafica_lead still holds its initializer 0, so a missing key leaves it
        // at 0.
        anagrafica_lead = c.optInt("anagrafica_lead", anagrafica_lead); //lead - non necessariamente questo valore viene dal server
    }

    /**
     * Always adds exactly 18 pairs in a fixed order: the user agent, the privato flag, then 16
     * text fields. A null field becomes an empty string instead of being left out, so the key set
     * never changes. Id, address, cap, city, province, country, coordinates and counters are not
     * part of this list.
     */
    public ArrayList<NameValue> generateWsParameters() {
        ArrayList<NameValue> ws_param = new ArrayList<>();

        ws_param.add(new NameValue("anagrafica_user_agent", "Android"));
        // Encodes the flag as "1" or "0", the same text the JSON constructor compares against.
        String priv = "0";
        if (anagrafica_privato)
            priv = "1";
        ws_param.add(new NameValue("anagrafica_privato", priv));

        // anagrafica privato
        if (anagrafica_nome != null && anagrafica_privato) {
            ws_param.add(new NameValue("anagrafica_nome", anagrafica_nome));
        } else {
            ws_param.add(new NameValue("anagrafica_nome", ""));
        }

        if (anagrafica_cognome != null && anagrafica_privato) {
            ws_param.add(new NameValue("anagrafica_cognome", anagrafica_cognome));
        } else {
            ws_param.add(new NameValue("anagrafica_cognome", ""));
        }

        // Unlike nome and cognome, codice_personale is sent for both private and company records.
        if (anagrafica_codice_personale != null) {
            ws_param.add(new NameValue("anagrafica_codice_personale", anagrafica_codice_personale));
        } else {
            ws_param.add(new NameValue("anagrafica_codice_personale", ""));
        }

        //anagrafica aziendale
        if (anagrafica_ragione_sociale != null && !anagrafica_privato) {
            ws_param.add(new NameValue("anagrafica_ragione_sociale", anagrafica_ragione_sociale));
        } else {
            ws_param.add(new NameValue("anagrafica_ragione_sociale", ""));
        }

        if (anagrafica_cod_fisc != null) {
            ws_param.add(new NameValue("anagrafica_cod_fisc", anagrafica_cod_fisc));
        } else {
            ws_param.add(new NameValue("anagrafica_cod_fisc", ""));
        }

        if (anagrafica_p_iva != null) {
            ws_param.add(new NameValue("anagrafica_p_iva", anagrafica_p_iva));
        } else {
            ws_param.add(new NameValue("anagrafica_p_iva", ""));
        }

        if (anagrafica_telefono != null) {
            ws_param.add(new NameValue("anagrafica_telefono", anagrafica_telefono));
        } else {
            ws_param.add(new NameValue("anagrafica_telefono", ""));
        }

        if (anagrafica_fax != null) {
            ws_param.add(new NameValue("anagrafica_fax", anagrafica_fax));
        } else {
            ws_param.add(new NameValue("anagrafica_fax", ""));
        }

        if (anagrafica_email != null) {
            ws_param.add(new NameValue("anagrafica_email", anagrafica_email));
        } else {
            ws_param.add(new NameValue("anagrafica_email", ""));
        }

        if (anagrafica_www != null) {
            ws_param.add(new NameValue("anagrafica_www", anagrafica_www));
        } else {
            ws_param.add(new NameValue("anagrafica_www", ""));
        }

        if (anagrafica_cod_dest != null) {
            ws_param.add(new NameValue("anagrafica_cod_dest", anagrafica_cod_dest));
        } else {
            ws_param.add(new NameValue("anagrafica_cod_dest", ""));
        }

        // The field anagrafica_cellulare goes out under the key anagrafica_mobile, matching what
        // the JSON constructor reads.
        if (anagrafica_cellulare != null) {
            ws_param.add(new NameValue("anagrafica_mobile", anagrafica_cellulare));
        } else {
            ws_param.add(new NameValue("anagrafica_mobile", ""));
        }

        if (anagrafica_email_amm != null) {
            ws_param.add(new NameValue("anagrafica_email_admin", anagrafica_email_amm));
        } else {
            ws_param.add(new NameValue("anagrafica_email_admin", ""));
        }

        if (anagrafica_pec != null) {
            ws_param.add(new NameValue("anagrafica_email_pec", anagrafica_pec));
        } else {
            ws_param.add(new NameValue("anagrafica_email_pec", ""));
        }

        if (anagrafica_settore != null) {
            ws_param.add(new NameValue("anagrafica_settore", anagrafica_settore));
        } else {
            ws_param.add(new NameValue("anagrafica_settore", ""));
        }

        if (anagrafica_fonte != null) {
            ws_param.add(new NameValue("anagrafica_fonte", anagrafica_fonte));
        } else {
            ws_param.add(new NameValue("anagrafica_fonte", ""));
        }

        return ws_param;
    }

    /**
     * Runs every check rather than stopping at the first failure, so one Toast lists all missing
     * fields. Null and empty both count as missing, but a whitespace-only value passes. Example:
     * privato true, nome "", citta null gives the nome message, then ";\n", then the citta
     * message, and returns false.
     */
    public boolean validate(Context c) {
        // The campo_obbligatorio template is filled by String.format with the localized label of
        // each failing field.
        String testo_err = c.getResources().getString(R.string.campo_obbligatorio);
        String testo_err_num = c.getResources().getString(R.string.campo_num_intero);
        String testo_email = c.getResources().getString(R.string.campo_email);
        String testo_err_email = c.getResources().getString(R.string.campo_email);
        String msg = "";
        boolean ok = true;

        // First check, so no separator is needed because msg is still empty.
        if ( anagrafica_nome == null || anagrafica_nome.isEmpty() ) {
            if (anagrafica_privato) {
                msg += String.format(testo_err, c.getResources().getString(R.string.nome));
                ok = false;
            }
        }

        if ( anagrafica_cognome == null || anagrafica_cognome.isEmpty() ) {
            if (anagrafica_privato) {
                // The separator is added only when a previous message exists, so the text never
                // starts with ";\n".
                if ( msg.length() > 0 )
                    msg += ";\n";
                msg += String.format(testo_err, c.getResources().getString(R.string.cognome));
                ok = false;
            }
        }

        if ( anagrafica_ragione_sociale == null || anagrafica_ragione_sociale.isEmpty() ) {
            if (!anagrafica_privato) {
                if ( msg.length() > 0 )
                    msg += ";\n";
                msg += String.format(testo_err, c.getResources().getString(R.string.ragione_sociale));
                ok = false;
            }
        }

        // Address and city are required for both private and company records, independent of the
        // privato flag.
        if ( anagrafica_indirizzo == null || anagrafica_indirizzo.isEmpty() ) {
            if ( msg.length() > 0 )
                msg += ";\n";
            msg += String.format(testo_err, c.getResources().getString(R.string.indirizzo));
            ok = false;
        }

        if ( anagrafica_citta == null || anagrafica_citta.isEmpty() ) {
            if ( msg.length() > 0 )
                msg += ";\n";
            msg += String.format(testo_err, c.getResources().getString(R.string.citta));
            ok = false;
        }

        // Only one Toast is shown, and only when something failed; Toast.makeText needs a thread
        // with a Looper, normally the main thread, so callers must run this there.
        if ( msg.length() > 0 ) {
            Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
        }

        return ok;
    }

    /**
     *
     * @return -1 per nessun errore, 0 nella tab anagrafica, 1 nella tab contatti
     */
    public int validatePageNum(Context c) {
        // Same checks as validate plus a minimum length for the codice destinatario, but it
        // returns a tab index. Later checks overwrite pageNum, so the last failing check decides
        // it. Example: missing ragione_sociale (0) and missing citta (1) returns 1, but a
        // too-short cod_dest, checked last, sets it back to 0. With nothing failing, -1 is
        // returned and no Toast appears.
        String testo_err = c.getResources().getString(R.string.campo_obbligatorio);
        String testo_err_num = c.getResources().getString(R.string.campo_num_intero);
        String testo_email = c.getResources().getString(R.string.campo_email);
        String testo_err_email = c.getResources().getString(R.string.campo_email);
        // This template takes two arguments, the field label and the minimum length as text.
        String testo_lung_minima = c.getResources().getString(R.string.campo_lunghezza_minima);
        String msg = "";
        int pageNum = -1;

        if ( anagrafica_nome == null || anagrafica_nome.isEmpty() ) {
            if (anagrafica_privato) {
                msg += String.format(testo_err, c.getResources().getString(R.string.nome));
                pageNum = 0;
            }
        }

        if ( anagrafica_cognome == null || anagrafica_cognome.isEmpty() ) {
            if (anagrafica_privato) {
                if ( msg.length() > 0 )
                    msg += ";\n";
                msg += String.format(testo_err, c.getResources().getString(R.string.cognome));
                pageNum = 0;
            }
        }

        if ( anagrafica_ragione_sociale == null || anagrafica_ragione_sociale.isEmpty() ) {
            if (!anagrafica_privato) {
                if ( msg.length() > 0 )
                    msg += ";\n";
                msg += String.format(testo_err, c.getResources().getString(R.string.ragione_sociale));
                pageNum = 0;
            }
        }

        if ( anagrafica_indirizzo == null || anagrafica_indirizzo.isEmpty() ) {
            if ( msg.length() > 0 )
                msg += ";\n";
            msg += String.format(testo_err, c.getResources().getString(R.string.indirizzo));
            pageNum = 1;
        }

        if ( anagrafica_citta == null || anagrafica_citta.isEmpty() ) {
            if ( msg.length() > 0 )
                msg += ";\n";
            msg += String.format(testo_err, c.getResources().getString(R.string.citta));
            pageNum = 1;
        }

        // Null or blank values are skipped, so the field is optional; the length is measured on
        // the untrimmed text. For example, "AB1" has length 3, which is below 6 and fails, while "
        // AB12 " has length 6 and passes.
        if ( anagrafica_cod_dest != null && !anagrafica_cod_dest.trim().isEmpty() && anagrafica_cod_dest.length() < 6 ) {
            if ( msg.length() >= 6 )
                msg += ";\n";
            // The minimum is passed as the string "6" to fill the template's second placeholder.
            msg += String.format(testo_lung_minima, c.getResources().getString(R.string.codice_destinatario), String.valueOf(6));
            pageNum = 0;
        }

        // Shown after all checks so that the single message also covers the cod_dest failure.
        if ( msg.length() > 0 ) {
            Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
        }

        return pageNum;
    }


    /**
     * Writes each field to the debug log under its own tag, skipping null strings and counts of 0
     * or less; the privato flag is always written. Some tags are shortened (anag_cod_pers,
     * anag_rag_sociale, anag_provincia_sigla, anag_num_interventi), so a log search must use those
     * names.
     */
    public void print() {

        if (anagrafica_id > 0)
            Log.d("anagrafica_id", String.valueOf(anagrafica_id));
        if (anagrafica_contatore > 0)
            Log.d("anagrafica_contatore", String.valueOf(anagrafica_contatore));

        Log.d("anagrafica_privato", String.valueOf(anagrafica_privato));

        if (anagrafica_nome != null)
            Log.d("anagrafica_nome", anagrafica_nome);

        if (anagrafica_cognome != null)
            Log.d("anagrafica_cognome", anagrafica_cognome);

        if (anagrafica_codice_personale != null)
            Log.d("anag_cod_pers", anagrafica_codice_personale);

        if (anagrafica_ragione_sociale != null)
            Log.d("anag_rag_sociale", anagrafica_ragione_sociale);

        if (anagrafica_cod_fisc != null)
            Log.d("anagrafica_cod_fisc", anagrafica_cod_fisc);

        if (anagrafica_p_iva != null)
            Log.d("anagrafica_p_iva", anagrafica_p_iva);

        if (anagrafica_telefono != null)
            Log.d("anagrafica_telefono", anagrafica_telefono);

        if (anagrafica_fax != null)
            Log.d("anagrafica_fax", anagrafica_fax);

        if (anagrafica_email != null)
            Log.d("anagrafica_email", anagrafica_email);

        if (anagrafica_www != null)
            Log.d("anagrafica_www", anagrafica_www);

        if (anagrafica_indirizzo != null)
            Log.d("anagrafica_indirizzo", anagrafica_indirizzo);

        if (anagrafica_cap != null)
            Log.d("anagrafica_cap", anagrafica_cap);

        if (anagrafica_citta != null)
            Log.d("anagrafica_citta", anagrafica_citta);

        if (anagrafica_provincia !=  null)
            Log.d("anagrafica_provincia", anagrafica_provincia);

        if (anagrafica_provincia_sigla != null)
            Log.d("anag_provincia_sigla", anagrafica_provincia_sigla);

        if (anagrafica_latitudine != null)
            Log.d("anagrafica_latitudine", String.valueOf(anagrafica_latitudine));

        if (anagrafica_longitudine != null)
            Log.d("anagrafica_longitudine", String.valueOf(anagrafica_longitudine));

        if (anagrafica_stato != null)
            Log.d("anagrafica_stato", anagrafica_stato);

        if (anagrafica_tipologia != null)
            Log.d("anagrafica_tipologia", anagrafica_tipologia);

        if (anagrafica_num_interventi > 0)
            Log.d("anag_num_interventi", String.valueOf(anagrafica_num_interventi));

        if (anagrafica_num_commesse > 0)
            Log.d("anagrafica_num_commesse", String.valueOf(anagrafica_num_commesse));

        if (anagrafica_num_fatture > 0)
            Log.d("anagrafica_num_fatture", String.valueOf(anagrafica_num_fatture));

        if (anagrafica_num_spese > 0)
            Log.d("anagrafica_num_spese", String.valueOf(anagrafica_num_spese));

        if (anagrafica_cellulare != null)
            Log.d("anagrafica_cellulare", anagrafica_cellulare);

        if (anagrafica_email_amm != null)
            Log.d("anagrafica_email_amm", anagrafica_email_amm);

        if (anagrafica_pec != null)
            Log.d("anagrafica_pec", anagrafica_pec);

        if (anagrafica_settore != null)
            Log.d("anagrafica_settore", anagrafica_settore);

        if (anagrafica_fonte != null)
            Log.d("anagrafica_fonte", anagrafica_fonte);

        // Logged unless the value is -1, so the default 0 is written.
        if (anagrafica_lead != -1)
            Log.d("anagrafica_lead", String.valueOf(anagrafica_lead));
    }

    /**
     * E' possibile cancellare se hai i permessi di scrittura sui clienti
     */
    public boolean canDelete(Context c) {
        // A new PermessiUtil is built from the context on each call, and the answer depends only
        // on canWriteOnClienti; no field of this record is consulted.
        PermessiUtil pu = new PermessiUtil(c);

        if ( !pu.canWriteOnClienti() ) {
            return false;
        }

        pu.isSuperUser();
        return true;
    }

    /**
     * Compares the lowercased tipologia with "lead", so "Lead" and "LEAD" both match; a null
     * tipologia returns false. This is independent of the numeric anagrafica_lead field.
     */
    public boolean isLead() {
        if ( anagrafica_tipologia != null ) {
            return anagrafica_tipologia.toLowerCase().equals("lead");
        }

        return false;
    }

    /**
     * Returns null when the street is null or blank, even if the city or country are set.
     * Otherwise each later part is appended only when non-blank, untrimmed, and the province code
     * goes in parentheses with no space before it. Example: "Via Roma 1", "Torino", "TO", "Italia"
     * gives "Via Roma 1, Torino(TO), Italia"; with a blank city it gives "Via Roma 1(TO), Italia".
     */
    public String getFullIndirizzo() {
        if ( getAnagraficaIndirizzo() == null || getAnagraficaIndirizzo().trim().isEmpty() )
            return null;

        String ind = getAnagraficaIndirizzo();
        if ( getAnagraficaCitta() != null && !getAnagraficaCitta().trim().isEmpty() ) {
            ind += ", " + getAnagraficaCitta();
        }
        if ( getAnagraficaProvinciaSigla() != null && !getAnagraficaProvinciaSigla().trim().isEmpty() ) {
            ind += "(" + getAnagraficaProvinciaSigla() + ")";
        }
        if ( getAnagraficaStato() != null && !getAnagraficaStato().trim().isEmpty() ) {
            ind += ", " + getAnagraficaStato();
        }

        return ind;
    }

    public String getAnagraficaCap() {
        return anagrafica_cap;
    }

    public String getAnagraficaCitta() {
        return anagrafica_citta;
    }

    public String getAnagraficaCodiceFiscale() {
        return anagrafica_cod_fisc;
    }

    public String getAnagraficaCodicePersonale() {
        return anagrafica_codice_personale;
    }

    public int getAnagraficaContatore() {
        return anagrafica_contatore;
    }

    public String getAnagraficaEmail() {
        return anagrafica_email;
    }

    public String getAnagraficaFax() {
        return anagrafica_fax;
    }

    /**
     * Returns -1 for a record built empty and 0 for one parsed from JSON without an id.
     */
    public int getAnagraficaId() {
        return anagrafica_id;
    }

    public String getAnagraficaIndirizzo() {
        return anagrafica_indirizzo;
    }

    /**
     * May return null when no coordinate was loaded or set, so callers must null-check before
     * unboxing.
     */
    public Float getAnagraficaLatitudine() {
        return anagrafica_latitudine;
    }

    public Float getAnagraficaLongitudine() {
        return anagrafica_longitudine;
    }

    public int getAnagraficaNumCommesse() {
        return anagrafica_num_commesse;
    }

    public int getAnagraficaNumFatture() {
        return anagrafica_num_fatture;
    }

    public int getAnagraficaNumInterventi() {
        return anagrafica_num_interventi;
    }

    public int getAnagraficaNumSpese() {
        return anagrafica_num_spese;
    }

    public String getAnagraficaPartitaIVA() {
        return anagrafica_p_iva;
    }

    public String getAnagraficaProvincia() {
        return anagrafica_provincia;
    }

    public String getAnagraficaProvinciaSigla() {
        return anagrafica_provincia_sigla;
    }

    public String getAnagraficaRagioneSociale() {
        return anagrafica_ragione_sociale;
    }

    public String getAnagraficaStato() {
        return anagrafica_stato;
    }

    public String getAnagraficaTelefono() {
        return anagrafica_telefono;
    }

    public String getAnagraficaTipologia() {
        return anagrafica_tipologia;
    }

    public String getAnagraficaWWW() {
        return anagrafica_www;
    }

    public String getAnagrafica_cellulare() {
        return anagrafica_cellulare;
    }

    public String getAnagrafica_cod_dest() {
        return anagrafica_cod_dest;
    }

    public String getAnagrafica_cognome() {
        return anagrafica_cognome;
    }

    public String getAnagrafica_email_amm() {
        return anagrafica_email_amm;
    }

    public String getAnagrafica_fonte() {
        return anagrafica_fonte;
    }

    /**
     * Holds 0 unless the JSON or setAnagrafica_lead supplied another value.
     */
    public int getAnagrafica_lead() {
        return anagrafica_lead;
    }

    public String getAnagrafica_nome() {
        return anagrafica_nome;
    }

    public String getAnagrafica_pec() {
        return anagrafica_pec;
    }

    public String getAnagrafica_settore() {
        return anagrafica_settore;
    }

    public boolean isAnagrafica_privato() {
        return anagrafica_privato;
    }

    public void setAnagraficaCap(String anagrafica_cap) {
        this.anagrafica_cap = anagrafica_cap;
    }

    public void setAnagraficaCitta(String anagrafica_citta) {
        this.anagrafica_citta = anagrafica_citta;
    }

    public void setAnagraficaCodiceFiscale(String anagrafica_cod_fisc) {
        this.anagrafica_cod_fisc = anagrafica_cod_fisc;
    }

    public void setAnagraficaCodicePersonale(String anagrafica_codice_personale) {
        this.anagrafica_codice_personale = anagrafica_codice_personale;
    }

    public void setAnagraficaContatore(int anagrafica_contatore) {
        this.anagrafica_contatore = anagrafica_contatore;
    }

    public void setAnagraficaEmail(String anagrafica_email) {
        this.anagrafica_email = anagrafica_email;
    }

    public void setAnagraficaFax(String anagrafica_fax) {
        this.anagrafica_fax = anagrafica_fax;
    }

    /**
     * Stored without checks; print logs the id only when it is above 0.
     */
    public void setAnagraficaId(int anagrafica_id) {
        this.anagrafica_id = anagrafica_id;
    }

    public void setAnagraficaIndirizzo(String anagrafica_indirizzo) {
        this.anagrafica_indirizzo = anagrafica_indirizzo;
    }

    public void setAnagraficaLatitudine(Float anagrafica_latitudine) {
        this.anagrafica_latitudine = anagrafica_latitudine;
    }

    public void setAnagraficaLongitudine(Float anagrafica_longitudine) {
        this.anagrafica_longitudine = anagrafica_longitudine;
    }

    public void setAnagraficaNumCommesse(int anagrafica_num_commesse) {
        this.anagrafica_num_commesse = anagrafica_num_commesse;
    }

    public void setAnagraficaNumFatture(int anagrafica_num_fatture) {
        this.anagrafica_num_fatture = anagrafica_num_fatture;
    }

    public void setAnagraficaNumInterventi(int anagrafica_num_interventi) {
        this.anagrafica_num_interventi = anagrafica_num_interventi;
    }

    public void setAnagraficaNumSpese(int anagrafica_num_spese) {
        this.anagrafica_num_spese = anagrafica_num_spese;
    }

    public void setAnagraficaPartitaIVA(String anagrafica_p_iva) {
        this.anagrafica_p_iva = anagrafica_p_iva;
    }

    public void setAnagraficaProvincia(String anagrafica_provincia) {
        this.anagrafica_provincia = anagrafica_provincia;
    }

    public void setAnagraficaProvinciaSigla(String anagrafica_provincia_sigla) {
        this.anagrafica_provincia_sigla = anagrafica_provincia_sigla;
    }

    public void setAnagraficaRagioneSociale(String anagrafica_ragione_sociale) {
        this.anagrafica_ragione_sociale = anagrafica_ragione_sociale;
    }

    public void setAnagraficaStato(String anagrafica_stato) {
        this.anagrafica_stato = anagrafica_stato;
    }

    public void setAnagraficaTelefono(String anagrafica_telefono) {
        this.anagrafica_telefono = anagrafica_telefono;
    }

    /**
     * This text drives isLead, which matches "lead" case-insensitively.
     */
    public void setAnagraficaTipologia(String anagrafica_tipologia) {
        this.anagrafica_tipologia = anagrafica_tipologia;
    }

    public void setAnagraficaWWW(String anagrafica_www) {
        this.anagrafica_www = anagrafica_www;
    }

    public void setAnagrafica_cellulare(String anagrafica_cellulare) {
        this.anagrafica_cellulare = anagrafica_cellulare;
    }

    /**
     * Stored as given; the 6-character minimum is enforced only when validatePageNum runs, not
     * here.
     */
    public void setAnagrafica_cod_dest(String anagrafica_cod_dest) {
        this.anagrafica_cod_dest = anagrafica_cod_dest;
    }

    public void setAnagrafica_cognome(String anagrafica_cognome) {
        this.anagrafica_cognome = anagrafica_cognome;
    }

    public void setAnagrafica_email_amm(String anagrafica_email_amm) {
        this.anagrafica_email_amm = anagrafica_email_amm;
    }

    public void setAnagrafica_fonte(String anagrafica_fonte) {
        this.anagrafica_fonte = anagrafica_fonte;
    }

    public void setAnagrafica_lead(int anagrafica_lead) {
        this.anagrafica_lead = anagrafica_lead;
    }

    public void setAnagrafica_nome(String anagrafica_nome) {
        this.anagrafica_nome = anagrafica_nome;
    }

    public void setAnagrafica_pec(String anagrafica_pec) {
        this.anagrafica_pec = anagrafica_pec;
    }

    /**
     * Flipping the flag changes which name fields generateWsParameters sends and which ones
     * validate and validatePageNum require, without clearing the values already stored.
     */
    public void setAnagrafica_privato(boolean anagrafica_privato) {
        this.anagrafica_privato = anagrafica_privato;
    }

    public void setAnagrafica_settore(String anagrafica_settore) {
        this.anagrafica_settore = anagrafica_settore;
    }
}
