/*
 * Holds one Commessa record: a client id, pricing options, start and end dates, a language, notes
 * and related counts. It moves this record between a JSON response, a form check and a web-service
 * request. Data comes in through the JSONUtil constructor or the setters. Date strings go through
 * MyDate when read and when written back. validate checks the client, the title and the start date
 * and reports problems in a Toast. generateWsParameters does no checks of its own, so a record it
 * sends has been checked only if validate ran first.
 */
package app.landenor.syncrogest.entities;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.enums.Language;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MyDate;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.PermessiUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Commessa implements Serializable{

    /**
     * Fixed so that serialized copies stay readable after the class changes; changing it makes
     * earlier serialized copies fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 4481862057364697733L;
    /**
     * The no-arg constructor sets this to -1, while JSON without the key gives 0; print logs it
     * only when it is positive, and generateWsParameters never sends it.
     */
    private int commessa_id;
    private int commessa_contatore;
    /**
     * validate rejects exactly 0 here, and generateWsParameters sends an empty value for anything
     * that is not above 0.
     */
    private int commessa_cliente_id;
    private int commessa_codice;
    private String commessa_titolo;
    /**
     * Boxed so it can be null; in that case generateWsParameters sends an empty string instead of
     * 1 or 0.
     */
    private Boolean commessa_a_corpo;
    /**
     * Prices are nullable Floats. Null means no value and is sent as an empty string; a set value
     * goes through String.valueOf, so 12.5f is sent as "12.5".
     */
    private Float commessa_prezzo_corpo;
    private Float commessa_prezzo_ora;
    private Float commessa_prezzo_giornata;
    private Float commessa_prezzo_spesa;
    /**
     * Stored as Date and converted from or to text only through MyDate, in the String setters and
     * the String getters.
     */
    private Date commessa_data_inizio;
    private Date commessa_data_fine;
    /**
     * When this is null, the request carries Language.IT.toString() instead.
     */
    private String commessa_lang;
    private String commessa_note;
    private String anagrafica_ragione_sociale;

    /**
     * These counts are read from JSON and logged by print, but they are never put into the request
     * parameters.
     */
    private int commessa_num_interventi;
    private int commessa_num_fatture;
    private int commessa_num_spese;
    private int num_files_allegati;
    /**
     * Starts at 0f in the no-arg constructor but stays null when the JSON key is missing, so the
     * two constructors give different defaults here.
     */
    private Float commessa_prezzo_diritto_chiamata;

    /**
     * Builds an empty record with id -1, numbers at 0 and a_corpo false; every text, date and
     * price is null except the call-out price, which is 0f.
     */
    public Commessa(){
        commessa_id = -1;
        commessa_contatore = 0;
        commessa_cliente_id = 0;
        commessa_codice = 0;
        commessa_titolo = null;
        commessa_a_corpo = false;
        commessa_prezzo_corpo = null;
        commessa_prezzo_ora = null;
        commessa_prezzo_giornata = null;
        commessa_prezzo_spesa = null;
        commessa_data_inizio = null;
        commessa_data_fine = null;
        commessa_lang = null;
        commessa_note = null;
        anagrafica_ragione_sociale = null;
        commessa_num_interventi = 0;
        commessa_num_fatture = 0;
        commessa_num_spese = 0;
        num_files_allegati = 0;
        commessa_prezzo_diritto_chiamata = 0f;
    }

    /**
     * Fills every field from JSON, using 0, false or null when a key is missing. The dates arrive
     * as strings and go through the String setters, so MyDate decides how they are parsed.
     */
    public Commessa(JSONUtil json){
        commessa_id = json.optInt("commessa_id", 0);
        commessa_contatore = json.optInt("commessa_contatore",0);
        commessa_cliente_id = json.optInt("commessa_cliente_id",0);
        commessa_codice = json.optInt("commessa_codice",0);
        commessa_titolo = json.optString("commessa_titolo",null);
        commessa_lang = json.optString("commessa_lang",null);
        commessa_a_corpo = json.optBoolean("commessa_a_corpo", false);
        commessa_prezzo_corpo = json.optFloat("commessa_prezzo_corpo", null);
        commessa_prezzo_ora = json.optFloat("commessa_prezzo_ora", null);
        commessa_prezzo_giornata = json.optFloat("commessa_prezzo_giornata", null);
        commessa_prezzo_spesa = json.optFloat("commessa_prezzo_spesa", null);
        commessa_prezzo_diritto_chiamata = json.optFloat("commessa_prezzo_diritto_chiamata", null);
        setCommessaDataInizio(json.optString("commessa_data_inizio",null));
        setCommessaDataFine(json.optString("commessa_data_fine",null));
        commessa_note = json.optString("commessa_note",null);
        anagrafica_ragione_sociale = json.optString("anagrafica_ragione_sociale",null);
        commessa_num_interventi = json.optInt("commessa_num_interventi",0);
        commessa_num_fatture = json.optInt("commessa_num_fatture",0);
        commessa_num_spese = json.optInt("commessa_num_spese",0);
        num_files_allegati = json.optInt("num_files_allegati",0);
    }


    /**
     * Flattens the record into 13 name/value pairs in a fixed order, starting with a user agent of
     * "Android". Every key is always present, and a missing value is sent as an empty string. The
     * language is the one exception: it falls back to Language.IT.toString(). Id, counter, code,
     * counts and company name are not sent.
     */
    public ArrayList<NameValue> generateWsParameters(){

        ArrayList<NameValue> parameters = new ArrayList<NameValue>();

        parameters.add(new NameValue("commessa_user_agent", "Android"));

        // For example, client id 42 is sent as "42", while 0 or a negative id is sent as "".
        if (commessa_cliente_id > 0)
            parameters.add(new NameValue("commessa_cliente_id", String.valueOf(commessa_cliente_id)));
        else
            parameters.add(new NameValue("commessa_cliente_id", ""));

            if (commessa_prezzo_diritto_chiamata != null)
                parameters.add(new NameValue("commessa_prezzo_diritto_chiamata", String.valueOf(commessa_prezzo_diritto_chiamata)));
        else
            parameters.add(new NameValue("commessa_prezzo_diritto_chiamata", ""));

        // true is sent as "1", false as "0" and null as "".
        if (commessa_a_corpo != null)
            parameters.add(new NameValue("commessa_a_corpo", commessa_a_corpo?"1":"0"));
        else
            parameters.add(new NameValue("commessa_a_corpo", ""));

        // Title and notes are sent as stored, and only null turns into an empty string.
        if (commessa_titolo != null)
            parameters.add(new NameValue("commessa_titolo", commessa_titolo));
        else
            parameters.add(new NameValue("commessa_titolo", ""));

        if (commessa_prezzo_corpo != null )
            parameters.add(new NameValue("commessa_prezzo_corpo", String.valueOf(commessa_prezzo_corpo)));
        else
            parameters.add(new NameValue("commessa_prezzo_corpo", ""));

        if (commessa_prezzo_giornata != null)
            parameters.add(new NameValue("commessa_prezzo_giornata", String.valueOf(commessa_prezzo_giornata)));
        else
            parameters.add(new NameValue("commessa_prezzo_giornata", ""));

        if (commessa_prezzo_spesa != null )
            parameters.add(new NameValue("commessa_prezzo_spesa", String.valueOf(commessa_prezzo_spesa)));
        else
            parameters.add(new NameValue("commessa_prezzo_spesa", ""));

        if (commessa_prezzo_ora != null )
            parameters.add(new NameValue("commessa_prezzo_ora", String.valueOf(commessa_prezzo_ora)));
        else
            parameters.add(new NameValue("commessa_prezzo_ora", ""));

        if (commessa_note != null)
            parameters.add(new NameValue("commessa_note", commessa_note));
        else
            parameters.add(new NameValue("commessa_note", ""));

        // Dates are formatted through MyDate only when they are set, so a null Date never reaches
        // the formatter.
        if (commessa_data_inizio != null)
            parameters.add(new NameValue("commessa_data_inizio", this.getCommessaDataInizioString()));
        else
            parameters.add(new NameValue("commessa_data_inizio", ""));

        if (commessa_data_fine != null)
            parameters.add(new NameValue("commessa_data_fine", this.getCommessaDataFineString()));
        else
            parameters.add(new NameValue("commessa_data_fine", ""));

        if ( commessa_lang != null )
            parameters.add(new NameValue("commessa_lang", this.getCommessa_lang()));
        else
            parameters.add(new NameValue("commessa_lang", Language.IT.toString()));

        return parameters;
    }

    /**
     * Checks three required inputs: a client id that is not 0, a title that is neither null nor
     * empty, and a start date. It collects one localized message for each missing input and shows
     * them together in one long Toast. It returns false if any check fails. Prices and the end
     * date are not checked.
     */
    public boolean validate(Context context){

        // Each message is this resource passed to String.format with the field's localized label
        // as its one argument.
        String erroreBase = context.getResources().getString(R.string.campo_obbligatorio);
        String erroreNumIntero = context.getResources().getString(R.string.campo_num_intero);
        String erroreEmail = context.getResources().getString(R.string.campo_email);
        String erroreTelefono = context.getResources().getString(R.string.campo_email);


        boolean result = true;
        String message = "";
        String campo ="";

        // Only 0 fails here, which is the value both constructors give when no client is set.
        if( commessa_cliente_id == 0 ) {
            result = false;
            campo = context.getResources().getString(R.string.cliente);
            message += String.format(erroreBase, campo);
        }

        // isEmpty does not trim, so a title made only of spaces passes.
        if (commessa_titolo == null || commessa_titolo.isEmpty()){
            result = false;
            campo = context.getResources().getString(R.string.titolo);
            // The separator is added only when a message already exists. For example, a missing
            // title and start date give the title message, then ";" and a newline, then the date
            // message.
            message += message.length()>0?";\n":"";
            message += String.format(erroreBase, campo);
        }

        if (commessa_data_inizio == null ){
            result = false;
            campo = context.getResources().getString(R.string.data_inizio);
            message += message.length()>0?";\n":"";
            message += String.format(erroreBase, campo);
        }

        // The Toast appears only when at least one check failed; messages follow the order client,
        // title, start date.
        if (message.length() > 0){
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
        return result;
    }

    /**
     * Writes each set field to the debug log under its own tag, skipping ids and counts that are
     * not positive and values that are null.
     */
    public void print(){

        if ( commessa_id > 0 )
            Log.d("commessa_id", String.valueOf(commessa_id));

        if ( commessa_contatore > 0 )
            Log.d("commessa_contatore", String.valueOf(commessa_contatore));

        if ( commessa_cliente_id > 0 )
            Log.d("commessa_cliente_id", String.valueOf(commessa_cliente_id));

        if ( commessa_codice > 0 )
            Log.d("commessa_codice", String.valueOf(commessa_codice));

        if ( commessa_titolo != null )
            Log.d("commessa_titolo", commessa_titolo);

        if ( commessa_a_corpo != null )
            Log.d("commessa_a_corpo", String.valueOf(commessa_a_corpo));

        if ( commessa_prezzo_corpo != null )
            Log.d("commessa_prezzo_corpo", String.valueOf(commessa_prezzo_corpo));

        if ( commessa_prezzo_ora != null )
            Log.d("commessa_prezzo_ora", String.valueOf(commessa_prezzo_ora));

        if ( commessa_prezzo_giornata != null )
            Log.d("commess_prezz_gg", String.valueOf(commessa_prezzo_giornata));

        if ( commessa_prezzo_spesa != null )
            Log.d("commessa_prezzo_spesa", String.valueOf(commessa_prezzo_spesa));

        if ( commessa_data_inizio != null )
            Log.d("commessa_data_inizio", getCommessaDataInizioString());

        if ( commessa_data_fine != null )
            Log.d("commessa_data_fine", getCommessaDataFineString());

        if ( commessa_note != null )
            Log.d("commessa_note", commessa_note);

        if ( anagrafica_ragione_sociale != null )
            Log.d("anagrag", anagrafica_ragione_sociale);

        if ( commessa_num_interventi > 0 )
            Log.d("commessa_num_interventi", String.valueOf(commessa_num_interventi));

        if (commessa_num_fatture > 0)
            Log.d("commessa_num_fatture", String.valueOf(commessa_num_fatture));

        if (commessa_num_spese > 0)
            Log.d("commessa_num_spese", String.valueOf(commessa_num_spese));

        if ( num_files_allegati > 0 )
            Log.d("num_files_allegati", String.valueOf(num_files_allegati));

        // The null check must come first, because unboxing a null Float for the > 0 comparison
        // would throw a NullPointerException.
        if ( commessa_prezzo_diritto_chiamata != null && commessa_prezzo_diritto_chiamata > 0 )
            Log.d("commessa_diritto", String.valueOf(commessa_prezzo_diritto_chiamata));

    }

    /**
     * Parses the text through MyDate and keeps only its Date; the Date overload further down
     * stores its argument as given.
     */
    public void setCommessaDataInizio(String date){
        this.commessa_data_inizio = new MyDate(date).getDate();
    }

    /**
     * Formats the start date back to text through MyDate; inside this class it is called only
     * after a null check.
     */
    public String getCommessaDataInizioString(){
        MyDate myDate = new MyDate(this.commessa_data_inizio);
        return myDate.toString();
    }

    /**
     * Parses the end date through MyDate in the same way as the start-date setter.
     */
    public void setCommessaDataFine(String date){
        this.commessa_data_fine = new MyDate(date).getDate();
    }

    public String getCommessaDataFineString(){
        MyDate myDate = new MyDate(this.commessa_data_fine);
        return myDate.toString();
    }

    /**
     * Returns false when PermessiUtil reports no write permission on commesse, and true otherwise.
     */
    public boolean canDelete(Context context) {
        PermessiUtil permesso = new PermessiUtil(context);
        if (!permesso.canWriteOnCommesse())
            return false;

        permesso.isSuperUser();
        return true;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Reads the same field as getCommessaRagioneSociale; every pair of getter styles in this class
     * returns the same stored value.
     */
    public String getAnagrafica_ragione_sociale() {
        return anagrafica_ragione_sociale;
    }

    public Boolean getCommessaACorpo() {
        return commessa_a_corpo;
    }

    public int getCommessaClienteId() {
        return commessa_cliente_id;
    }

    public int getCommessaCodice() {
        return commessa_codice;
    }

    public int getCommessaContatore() {
        return commessa_contatore;
    }

    public Date getCommessaDataFine() {
        return commessa_data_fine;
    }

    public Date getCommessaDataInizio() {
        return commessa_data_inizio;
    }

    public int getCommessaId() {
        return commessa_id;
    }

    public String getCommessaNote() {
        return commessa_note;
    }

    public int getCommessaNumAllegati() {
        return num_files_allegati;
    }

    public int getCommessaNumFatture() {
        return commessa_num_fatture;
    }

    public int getCommessaNumInterventi() {
        return commessa_num_interventi;
    }

    public int getCommessaNumSpese() {
        return commessa_num_spese;
    }

    public Float getCommessaPrezzoCorpo() {
        return commessa_prezzo_corpo;
    }

    public Float getCommessaPrezzoGiornata() {
        return commessa_prezzo_giornata;
    }

    public Float getCommessaPrezzoOra() {
        return commessa_prezzo_ora;
    }

    public Float getCommessaPrezzoSpesa() {
        return commessa_prezzo_spesa;
    }

    public String getCommessaRagioneSociale() {
        return anagrafica_ragione_sociale;
    }

    public String getCommessaTitolo() {
        return commessa_titolo;
    }

    /**
     * Returns the same Boolean as getCommessaACorpo, which may be null if a setter stored null.
     */
    public Boolean getCommessa_a_corpo() {
        return commessa_a_corpo;
    }

    public int getCommessa_cliente_id() {
        return commessa_cliente_id;
    }

    public int getCommessa_codice() {
        return commessa_codice;
    }

    public Date getCommessa_data_fine() {
        return commessa_data_fine;
    }

    public Date getCommessa_data_inizio() {
        return commessa_data_inizio;
    }

    public int getCommessa_id() {
        return commessa_id;
    }

    /**
     * The only getter for the language; null here means the request defaults to Language.IT.
     */
    public String getCommessa_lang() {
        return commessa_lang;
    }

    public String getCommessa_note() {
        return commessa_note;
    }

    public int getCommessa_num_fatture() {
        return commessa_num_fatture;
    }

    public int getCommessa_num_interventi() {
        return commessa_num_interventi;
    }

    public int getCommessa_num_spese() {
        return commessa_num_spese;
    }

    public Float getCommessa_prezzo_corpo() {
        return commessa_prezzo_corpo;
    }

    /**
     * The only getter for this price; it is null when the record came from JSON without the key.
     */
    public Float getCommessa_prezzo_diritto_chiamata() {
        return commessa_prezzo_diritto_chiamata;
    }

    public Float getCommessa_prezzo_giornata() {
        return commessa_prezzo_giornata;
    }

    public Float getCommessa_prezzo_ora() {
        return commessa_prezzo_ora;
    }

    public Float getCommessa_prezzo_spesa() {
        return commessa_prezzo_spesa;
    }

    public String getCommessa_titolo() {
        return commessa_titolo;
    }

    public int getNum_files_allegati() {
        return num_files_allegati;
    }

    /**
     * Setters come in two naming styles that write the same fields, so a value set through one
     * style is seen by both getter styles.
     */
    public void setAnagrafica_ragione_sociale(String anagrafica_ragione_sociale) {
        this.anagrafica_ragione_sociale = anagrafica_ragione_sociale;
    }

    public void setCommessaACorpo(Boolean commessa_a_corpo) {
        this.commessa_a_corpo = commessa_a_corpo;
    }

    public void setCommessaClienteId(int commessa_cliente_id) {
        this.commessa_cliente_id = commessa_cliente_id;
    }

    public void setCommessaCodice(int commessa_codice) {
        this.commessa_codice = commessa_codice;
    }

    public void setCommessaContatore(int commessa_contatore) {
        this.commessa_contatore = commessa_contatore;
    }

    public void setCommessaDataFine(Date commessa_data_fine) {
        this.commessa_data_fine = commessa_data_fine;
    }

    /**
     * Stores the Date as given, unlike the String overload, which parses through MyDate.
     */
    public void setCommessaDataInizio(Date commessa_data_inizio) {
        this.commessa_data_inizio = commessa_data_inizio;
    }

    public void setCommessaId(int commessa_id) {
        this.commessa_id = commessa_id;
    }

    public void setCommessaNote(String commessa_note) {
        this.commessa_note = commessa_note;
    }

    public void setCommessaNumAllegati(int num_files_allegati) {
        this.num_files_allegati = num_files_allegati;
    }

    public void setCommessaNumFatture(int commessa_num_fatture) {
        this.commessa_num_fatture = commessa_num_fatture;
    }

    public void setCommessaNumInterventi(int commessa_num_interventi) {
        this.commessa_num_interventi = commessa_num_interventi;
    }

    public void setCommessaNumSpese(int commessa_num_spese) {
        this.commessa_num_spese = commessa_num_spese;
    }

    public void setCommessaPrezzoCorpo(Float commessa_prezzo_corpo) {
        this.commessa_prezzo_corpo = commessa_prezzo_corpo;
    }

    public void setCommessaPrezzoGiornata(Float commessa_prezzo_giornata) {
        this.commessa_prezzo_giornata = commessa_prezzo_giornata;
    }

    public void setCommessaPrezzoOra(Float commessa_prezzo_ora) {
        this.commessa_prezzo_ora = commessa_prezzo_ora;
    }

    public void setCommessaPrezzoSpesa(Float commessa_prezzo_spesa) {
        this.commessa_prezzo_spesa = commessa_prezzo_spesa;
    }

    /**
     * Writes the same field as setAnagrafica_ragione_sociale.
     */
    public void setCommessaRagioneSociale(String anagrafica_ragione_sociale) {
        this.anagrafica_ragione_sociale = anagrafica_ragione_sociale;
    }

    public void setCommessaTitolo(String commessa_titolo) {
        this.commessa_titolo = commessa_titolo;
    }

    public void setCommessa_a_corpo(Boolean commessa_a_corpo) {
        this.commessa_a_corpo = commessa_a_corpo;
    }

    public void setCommessa_cliente_id(int commessa_cliente_id) {
        this.commessa_cliente_id = commessa_cliente_id;
    }

    public void setCommessa_codice(int commessa_codice) {
        this.commessa_codice = commessa_codice;
    }

    public void setCommessa_data_fine(Date commessa_data_fine) {
        this.commessa_data_fine = commessa_data_fine;
    }

    public void setCommessa_data_inizio(Date commessa_data_inizio) {
        this.commessa_data_inizio = commessa_data_inizio;
    }

    public void setCommessa_id(int commessa_id) {
        this.commessa_id = commessa_id;
    }

    /**
     * The only setter for the language; leaving it null makes generateWsParameters send
     * Language.IT.
     */
    public void setCommessa_lang(String commessa_lang) {
        this.commessa_lang = commessa_lang;
    }

    public void setCommessa_note(String commessa_note) {
        this.commessa_note = commessa_note;
    }

    public void setCommessa_num_fatture(int commessa_num_fatture) {
        this.commessa_num_fatture = commessa_num_fatture;
    }

    public void setCommessa_num_interventi(int commessa_num_interventi) {
        this.commessa_num_interventi = commessa_num_interventi;
    }

    public void setCommessa_num_spese(int commessa_num_spese) {
        this.commessa_num_spese = commessa_num_spese;
    }

    public void setCommessa_prezzo_corpo(Float commessa_prezzo_corpo) {
        this.commessa_prezzo_corpo = commessa_prezzo_corpo;
    }

    /**
     * The only setter for the call-out price; setting null makes the request send an empty value
     * for it.
     */
    public void setCommessa_prezzo_diritto_chiamata(Float commessa_prezzo_diritto_chiamata) {
        this.commessa_prezzo_diritto_chiamata = commessa_prezzo_diritto_chiamata;
    }

    public void setCommessa_prezzo_giornata(Float commessa_prezzo_giornata) {
        this.commessa_prezzo_giornata = commessa_prezzo_giornata;
    }

    public void setCommessa_prezzo_ora(Float commessa_prezzo_ora) {
        this.commessa_prezzo_ora = commessa_prezzo_ora;
    }

    public void setCommessa_prezzo_spesa(Float commessa_prezzo_spesa) {
        this.commessa_prezzo_spesa = commessa_prezzo_spesa;
    }

    public void setCommessa_titolo(String commessa_titolo) {
        this.commessa_titolo = commessa_titolo;
    }

    /**
     * Writes the same field as setCommessaNumAllegati.
     */
    public void setNum_files_allegati(int num_files_allegati) {
        this.num_files_allegati = num_files_allegati;
    }
}
