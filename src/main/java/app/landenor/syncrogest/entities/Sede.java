package app.landenor.syncrogest.entities;

import android.content.Context;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.NameValue;

import java.io.Serializable;
import java.util.ArrayList;

/***
 * Classe che definisce la sede di un attore.
 * @see Attore
 */
public class Sede implements Serializable {

    /***
     * Costante che identifica la sede di tipo 'legale'
     */
    public final static int SEDE_LEGALE = 1;
    /***
     * Costante che identifica la sede di tipo 'operativa'
     */
    public final static int SEDE_OPERATIVA = 2;
    /***
     * Costante che identifica la sede di tipo 'estera'
     */
    public final static int SEDE_ESTERA = 3;
    /**
     * Fixed id for Java serialization; changing it makes instances serialized with the current
     * value fail to deserialize.
     */
    private static final long serialVersionUID = -5870806223692628432L;
    /**
     * Zero marks a sede without an id. print skips it, and generateWsParameters never sends it.
     */
    private int sede_id;
    private String sede_stato;              // stato in cui si trova la sede; default: null
    private String sede_stato_iso;          // codice ISO dello stato in cui si trova la sede; default: null
    private String sede_provincia;          // provincia della sede; default: null
    private String sede_provincia_sigla;    // sigla della provincia della sede; default: null
    private String sede_citta;              // città della sede; default: null
    private String sede_cap;                // cap della sede; default: null
    private String sede_telefono;           // telefono della sede; default: null
    private String sede_fax;                // fax della sede; default: null
    private String sede_email;              // email della sede; default: null
    private String sede_www;                // indirizzo del sito WEB della sede; default: null
    /**
     * These are boxed Float, so null means "no coordinate" and stays distinct from 0.0, which is a
     * real position.
     */
    private Float sede_latitudine;          // latitudine (coordinate geografiche) della sede; default: null
    private Float sede_longitudine;         // longitudine (coordinate geografiche) della sede; default: null
    private String sede_indirizzo;          // indirizzo della sede; default: null
    private String sede_scala;
    private String sede_piano;
    private String sede_interno;
    private int tipologia_sede_id;          /**
     * int: identificativo univoco della tipologia di sede; 1 = legale, 2 = operativa, 3 = estera. default: 0 **/
    private Boolean sede_principale;       // indica se è la sede principale; default: false
    private String tipologia_sede_descrizione; // descrizione della tipologia di sede; default: null

    /**
     * Text fields start as null, tipologia_sede_id as 0 and sede_principale as false. These are
     * the same defaults the JSON constructor uses for absent keys, so both paths give the same
     * empty state.
     */
    public Sede() {
        sede_id = 0;
        sede_stato = null;
        sede_stato_iso = null;
        sede_provincia = null;
        sede_provincia_sigla = null;
        sede_citta = null;
        sede_cap = null;
        sede_telefono = null;
        sede_fax = null;
        sede_email = null;
        sede_www = null;
        sede_latitudine = null;
        sede_longitudine = null;
        sede_indirizzo = null;
        sede_scala = null;
        sede_piano = null;
        sede_interno = null;
        tipologia_sede_id = 0;
        sede_principale = false;
        tipologia_sede_descrizione = null;
    }

    /***
     * Costruttore con parametri della classe {@link Sede}
     * @param jsonResponseUtil oggetto di tipo {@link JSONUtil} associato all'oggetto JSON corrispondente
     *                    della classe {@link Sede} da istanziare
     */
    public Sede(JSONUtil jsonResponseUtil) {
        // jsonResponseUtil is dereferenced at once, so it must not be null. Each key is read on
        // its own and falls back to the same default as the no-argument constructor, so the order
        // of these reads does not matter.
        sede_id = jsonResponseUtil.optInt("sede_id", 0);
        sede_stato = jsonResponseUtil.optString("sede_stato", null);
        sede_stato_iso = jsonResponseUtil.optString("sede_stato_iso", null);
        sede_provincia = jsonResponseUtil.optString("sede_provincia", null);
        sede_provincia_sigla = jsonResponseUtil.optString("sede_provincia_sigla", null);
        sede_citta = jsonResponseUtil.optString("sede_citta", null);
        sede_cap = jsonResponseUtil.optString("sede_cap", null);
        sede_telefono = jsonResponseUtil.optString("sede_telefono", null);
        sede_fax = jsonResponseUtil.optString("sede_fax", null);
        sede_email = jsonResponseUtil.optString("sede_email", null);
        sede_www = jsonResponseUtil.optString("sede_www", null);
        // A null default keeps a missing coordinate distinguishable from 0.0, which the Float
        // fields need.
        sede_latitudine = jsonResponseUtil.optFloat("sede_latitudine", null);
        sede_longitudine = jsonResponseUtil.optFloat("sede_longitudine", null);
        sede_indirizzo = jsonResponseUtil.optString("sede_indirizzo", null);
        tipologia_sede_id = jsonResponseUtil.optInt("tipologia_sede_id", 0);
        sede_principale = jsonResponseUtil.optBoolean("sede_principale", false);
        tipologia_sede_descrizione = jsonResponseUtil.optString("tipologia_sede_descrizione", null);
        sede_interno = jsonResponseUtil.optString("sede_interno", null);
        sede_piano = jsonResponseUtil.optString("sede_piano", null);
        sede_scala = jsonResponseUtil.optString("sede_scala", null);
    }

    /***
     * Metodo che restituisce una {@link ArrayList} di {@link NameValue}, utilizzata dal client per inviare
     * i dati utili per la chiamata di specifici WebService che operino sulla sede
     * @return {@link ArrayList} di {@link NameValue} contenenti i parametri utili per il WebService
     */
    public ArrayList<NameValue> generateWsParameters() {
        // Every call builds a new list with the same 18 keys in a fixed order: the user agent
        // first, then the sede fields. sede_id, sede_principale and tipologia_sede_descrizione are
        // never included.
        ArrayList<NameValue> parameters = new ArrayList<NameValue>();

        // The user agent is always the constant "Android" and does not depend on any field.
        parameters.add(new NameValue("sede_user_agent", "Android"));

        // A null field is sent as an empty string instead of being left out, so every key is
        // always present. The receiver cannot tell a null field from one set to "".
        if (this.sede_stato != null)
            parameters.add(new NameValue("sede_stato", this.sede_stato));
        else
            parameters.add(new NameValue("sede_stato", ""));

        if (this.sede_stato_iso != null)
            parameters.add(new NameValue("sede_stato_iso", this.sede_stato_iso));
        else
            parameters.add(new NameValue("sede_stato_iso", ""));

        if (this.sede_provincia != null)
            parameters.add(new NameValue("sede_provincia", this.sede_provincia));
        else
            parameters.add(new NameValue("sede_provincia", ""));

        if (this.sede_provincia_sigla != null)
            parameters.add(new NameValue("sede_provincia_sigla", this.sede_provincia_sigla));
        else
            parameters.add(new NameValue("sede_provincia_sigla", ""));

        if (this.sede_citta != null)
            parameters.add(new NameValue("sede_citta", this.sede_citta));
        else
            parameters.add(new NameValue("sede_citta", ""));

        if (this.sede_cap != null)
            parameters.add(new NameValue("sede_cap", this.sede_cap));
        else
            parameters.add(new NameValue("sede_cap", ""));

        if (this.sede_indirizzo != null)
            parameters.add(new NameValue("sede_indirizzo", this.sede_indirizzo));
        else
            parameters.add(new NameValue("sede_indirizzo", ""));

        if (this.sede_telefono != null)
            parameters.add(new NameValue("sede_telefono", this.sede_telefono));
        else
            parameters.add(new NameValue("sede_telefono", ""));

        if (this.sede_fax != null)
            parameters.add(new NameValue("sede_fax", this.sede_fax));
        else
            parameters.add(new NameValue("sede_fax", ""));

        if (this.sede_email != null)
            parameters.add(new NameValue("sede_email", this.sede_email));
        else
            parameters.add(new NameValue("sede_email", ""));

        if (this.sede_www != null)
            parameters.add(new NameValue("sede_www", this.sede_www));
        else
            parameters.add(new NameValue("sede_www", ""));

        // The Float is turned into text with String.valueOf, e.g. 45.5f becomes "45.5". A null
        // coordinate becomes "".
        if (this.sede_latitudine != null)
            parameters.add(new NameValue("sede_latitudine", String.valueOf(this.sede_latitudine)));
        else
            parameters.add(new NameValue("sede_latitudine", ""));

        if (this.sede_longitudine != null)
            parameters.add(new NameValue("sede_longitudine", String.valueOf(this.sede_longitudine)));
        else
            parameters.add(new NameValue("sede_longitudine", ""));

        // Zero or a negative value counts as "no type" and is sent as "". SEDE_OPERATIVA, for
        // example, is sent as "2".
        if (this.tipologia_sede_id > 0)
            parameters.add(new NameValue("tipologia_sede_id", String.valueOf(this.tipologia_sede_id)));
        else
            parameters.add(new NameValue("tipologia_sede_id", ""));

        if (this.sede_interno != null)
            parameters.add(new NameValue("sede_interno", this.sede_interno));
        else
            parameters.add(new NameValue("sede_interno", ""));

        if (this.sede_scala != null)
            parameters.add(new NameValue("sede_scala", this.sede_scala));
        else
            parameters.add(new NameValue("sede_scala", ""));

        if (this.sede_piano != null)
            parameters.add(new NameValue("sede_piano", this.sede_piano));
        else
            parameters.add(new NameValue("sede_piano", ""));

        return parameters;
    }

    /***
     * Metodo per la validazione del singolo record di {@link Sede}. Si controlla che
     * i campi obbligatori siano stati compilati e che l'email, se presente, sia valida
     * @param context contesto corrente
     * @return boolean:
     *         - true : la validazione ha avuto esisto positivo.
     *         - false : la validazione ha avuto esito negativo.
     */
    public boolean validate(Context context) {
        // Collects every failing check before returning, so one Toast lists all the problems at
        // once instead of stopping at the first.
        boolean isValid = true;
        String validationMessages = "";
        // These resource strings are used as String.format patterns with the field label as their
        // only argument.
        String campoObbligatorio = context.getResources().getString(R.string.campo_obbligatorio);
        String campoNumIntero = context.getResources().getString(R.string.campo_num_intero);
        String campoEmail = context.getResources().getString(R.string.campo_email);
        String campoAnno = context.getResources().getString(R.string.campo_email);
        String etichettaCampo = "";

        // Only null or "" fails here. A value made only of spaces passes, because isEmpty does not
        // trim.
        if (this.sede_indirizzo == null || this.sede_indirizzo.isEmpty()) {
            isValid = false;
            etichettaCampo = context.getResources().getString(R.string.indirizzo);
            validationMessages += String.format(campoObbligatorio, etichettaCampo);
        }

        if (this.sede_citta == null || this.sede_citta.isEmpty()) {
            isValid = false;
            etichettaCampo = context.getResources().getString(R.string.citta);
            // The separator is added only when an earlier message exists. If address and city are
            // both missing the text is "<address message>;\n<city message>".
            if (validationMessages.length() > 0) validationMessages += ";\n";
            validationMessages += String.format(campoObbligatorio, etichettaCampo);
        }

        // Email is optional: null or "" is skipped, and only a non-empty value is checked against
        // Android's Patterns.EMAIL_ADDRESS.
        if (this.sede_email != null && this.sede_email.length() > 0) {
            if (!Patterns.EMAIL_ADDRESS.matcher(this.sede_email).matches()) {
                isValid = false;
                etichettaCampo = context.getResources().getString(R.string.email);
                if (validationMessages.length() > 0) validationMessages += ";\n";
                validationMessages += String.format(campoEmail, etichettaCampo);
            }
        }

        // The Toast is shown only on failure. Toast.makeText needs a Looper on the calling thread,
        // so validate should run on a thread that has one, normally the main thread.
        if (!isValid) Toast.makeText(context, validationMessages, Toast.LENGTH_LONG).show();

        return isValid;
    }

    /***
     * Metodo per stampare nel log il singolo record di {@link Sede}. Utile soprattutto in fase
     * di debugging per ispezionare velocemente il contenuto dell'oggetto.
     */
    public void print() {
        // Each log tag is the field name. Zero ids and null fields are skipped, so only values
        // that are set appear in the log.
        if (this.sede_id > 0) Log.d("sede_id", String.valueOf(this.sede_id));
        if (this.sede_stato != null) Log.d("sede_stato", this.sede_stato);
        if (this.sede_stato_iso != null) Log.d("sede_stato_iso", this.sede_stato_iso);
        if (this.sede_provincia != null) Log.d("sede_provincia", this.sede_provincia);
        if (this.sede_provincia_sigla != null) Log.d("sede_provincia_sigla", this.sede_provincia_sigla);
        if (this.sede_citta != null) Log.d("sede_citta", this.sede_citta);
        if (this.sede_cap != null) Log.d("sede_cap", this.sede_cap);
        if (this.sede_telefono != null) Log.d("sede_telefono", this.sede_telefono);
        if (this.sede_fax != null) Log.d("sede_fax", this.sede_fax);
        if (this.sede_email != null) Log.d("sede_email", this.sede_email);
        if (this.sede_www != null) Log.d("sede_www", this.sede_www);
        if (this.sede_latitudine != null) Log.d("sede_latitudine", String.valueOf(this.sede_latitudine));
        if (this.sede_longitudine != null) Log.d("sede_longitudine", String.valueOf(this.sede_longitudine));
        if (this.sede_indirizzo != null) Log.d("sede_indirizzo", this.sede_indirizzo);
        if (this.tipologia_sede_id > 0) Log.d("tipologia_sede_id", String.valueOf(this.tipologia_sede_id));
        if (this.sede_principale != null) Log.d("sede_principale", String.valueOf(this.sede_principale));
        if (this.tipologia_sede_descrizione != null) Log.d("tipologiaSedeDesc", this.tipologia_sede_descrizione);
    }

    /***
     * getter del campo sede_cap
     * @return oggetto String con il CAP (codice di avviamento postale) del comune dove si trova la sede
     */
    public String getSedeCap() {
        return sede_cap;
    }

    /***
     * getter del campo sede_citta
     * @return oggetto String con la città dove si trova la sede
     */
    public String getSedeCitta() {
        return sede_citta;
    }

    /***
     * getter del campo sede_email
     * @return oggetto String con l'indirizzo email della sede
     */
    public String getSedeEmail() {
        return sede_email;
    }

    /***
     * getter del campo sede_fax
     * @return oggetto String contenente il numero di fax della sede
     */
    public String getSedeFax() {
        return sede_fax;
    }

    /***
     * getter del campo sede_id
     * @return oggetto int contenente l'identificativo univoco della sede
     */
    public int getSedeId() {
        return sede_id;
    }

    /***
     * getter del campo sede_indirizzo
     * @return oggetto String contenente l'indirizzo della sede
     */
    public String getSedeIndirizzo() {
        return sede_indirizzo;
    }

    /***
     * getter del campo sede_latitudine
     * @return oggetto Float contenente la latitudine, coordinate geografiche, a cui si trova la sede
     */
    public Float getSedeLatitudine() {
        return sede_latitudine;
    }

    /***
     * getter del campo sede_longitudine
     * @return oggetto Float contenente la longitudine, coordinate geografiche, a cui si trova la sede
     */
    public Float getSedeLongitudine() {
        return sede_longitudine;
    }

    /***
     * getter del campo sede_principale
     * @return oggetto Boolean:
     * - true : la sede è quella principale.
     * - false : la sede non è quella principale.
     */
    public Boolean getSedePrincipale() {
        return sede_principale;
    }

    /***
     * getter del campo sede_provincia
     * @return oggetto String contenente la provincia della sede
     */
    public String getSedeProvincia() {
        return sede_provincia;
    }

    /***
     * getter del campo sede_provincia_sigla
     * @return oggetto String contenente la sigla della provincia della sede
     */
    public String getSedeProvinciaSigla() {
        return sede_provincia_sigla;
    }

    /***
     * getter del campo sede_stato
     * @return oggetto String contenente lo stato nel quale si trova la sede
     */
    public String getSedeStato() {
        return sede_stato;
    }

    /***
     * getter del campo sede_stato_iso
     * @return oggetto String contenente il codice ISO dello stato nel quale si trova la sede
     */
    public String getSedeStatoIso() {
        return sede_stato_iso;
    }

    /***
     * getter del campo sede_telefono
     * @return oggetto String contenente il numero di telefono della sede
     */
    public String getSedeTelefono() {
        return sede_telefono;
    }

    /***
     * getter del campo tipologia_sede_descrizione
     * @return oggetto String contenente la descrizione della tipologia della sede
     */
    public String getSedeTipologiaDescrizione() {
        return tipologia_sede_descrizione;
    }

    /***
     * getter del campo tipologia_sede_id
     * @return oggetto int contenente l'identificativo univoco della tipologia della sede
     */
    public int getSedeTipologiaId() {
        return tipologia_sede_id;
    }

    /***
     * getter del campo sede_www
     * @return oggetto String contenente l'indirizzo del sito WEB della sede
     */
    public String getSedeWWW() {
        return sede_www;
    }

    public String getSede_interno() {
        return sede_interno;
    }

    public String getSede_piano() {
        return sede_piano;
    }

    public String getSede_scala() {
        return sede_scala;
    }

    /***
     * setter del campo sede_cap
     * @param sede_cap oggetto String con il CAP (codice di avviamento postale) del comune dove si trova la sede
     */
    public void setSedeCap(String sede_cap) {
        this.sede_cap = sede_cap;
    }

    /***
     * setter del campo sede_citta
     * @param sede_citta oggetto String con la città dove si trova la sede
     */
    public void setSedeCitta(String sede_citta) {
        this.sede_citta = sede_citta;
    }

    /***
     * setter del campo sede_email
     * @param email oggetto String con l'indirizzo email della sede
     */
    public void setSedeEmail(String email) {
        this.sede_email = email;
    }

    /***
     * setter del campo sede_fax
     * @param fax oggetto String contenente il numero di fax della sede
     */
    public void setSedeFax(String fax) {
        this.sede_fax = fax;
    }

    /***
     * setter del campo sede_id
     * @param sede_id oggetto int contenente l'identificativo univoco della sede
     */
    public void setSedeId(int sede_id) {
        this.sede_id = sede_id;
    }

    /***
     * setter del campo sede_indirizzo
     * @param indirizzo oggetto String contenente l'indirizzo della sede
     */
    public void setSedeIndirizzo(String indirizzo) {
        this.sede_indirizzo = indirizzo;
    }

    /***
     * setter del campo sede_latitudine
     * @param sede_latitudine oggetto Float contenente la latitudine, coordinate geografiche, a cui si trova la sede
     */
    public void setSedeLatitudine(Float sede_latitudine) {
        this.sede_latitudine = sede_latitudine;
    }

    /***
     * setter del campo sede_longitudine
     * @param sede_longitudine oggetto Float contenente la longitudine, coordinate geografiche, a cui si trova la sede
     */
    public void setSedeLongitudine(Float sede_longitudine) {
        this.sede_longitudine = sede_longitudine;
    }

    /***
     * setter del campo sede_principale
     * @param sede_principale oggetto Boolean:
     *                        - true : la sede è quella principale.
     *                        - false : la sede non è quella principale.
     */
    public void setSedePrincipale(Boolean sede_principale) {
        this.sede_principale = sede_principale;
    }

    /***
     * setter del campo sede_provincia
     * @param sede_provincia oggetto String contenente la provincia della sede
     */
    public void setSedeProvincia(String sede_provincia) {
        this.sede_provincia = sede_provincia;
    }

    /***
     * setter del campo sede_provincia_sigla
     * @param sigla_provincia oggetto String contenente la sigla della provincia della sede
     */
    public void setSedeProvinciaSigla(String sigla_provincia) {
        this.sede_provincia_sigla = sigla_provincia;
    }

    /***
     * setter del campo sede_stato
     * @param sede_stato oggetto String contenente lo stato nel quale si trova la sede
     */
    public void setSedeStato(String sede_stato) {
        this.sede_stato = sede_stato;
    }

    /***
     * setter del campo sede_stato_iso
     * @param sede_stato_iso oggetto String contenente il codice ISO dello stato nel quale si trova la sede
     */
    public void setSedeStatoIso(String sede_stato_iso) {
        this.sede_stato_iso = sede_stato_iso;
    }

    /***
     * setter del campo sede_telefono
     * @param sede_telefono oggetto String contenente il numero di telefono della sede
     */
    public void setSedeTelefono(String sede_telefono) {
        this.sede_telefono = sede_telefono;
    }

    /***
     * setter del campo tipologia_sede_descrizione
     * @param tipologia_sede_descrizione oggetto String contenente la descrizione della tipologia della sede
     */
    public void setSedeTipologiaDescrizione(String tipologia_sede_descrizione) {
        this.tipologia_sede_descrizione = tipologia_sede_descrizione;
    }

    /***
     * setter del campo tipologia_sede_id
     * @param tipologia_sede_id oggetto int contenente l'identificativo univoco della tipologia della sede
     */
    public void setSedeTipologiaId(int tipologia_sede_id) {
        this.tipologia_sede_id = tipologia_sede_id;
    }

    /***
     * setter del campo sede_www
     * @param sede_www oggetto String contenente l'indirizzo del sito WEB della sede
     */
    public void setSedeWWW(String sede_www) {
        this.sede_www = sede_www;
    }

    public void setSede_interno(String sede_interno) {
        this.sede_interno = sede_interno;
    }

    public void setSede_piano(String sede_piano) {
        this.sede_piano = sede_piano;
    }

    public void setSede_scala(String sede_scala) {
        this.sede_scala = sede_scala;
    }

}
