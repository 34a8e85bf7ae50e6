/*
 * Holds one ticket together with the customer record and plant attached to it, and is Serializable
 * so the whole object can be stored or passed as one value. The JSON constructor fills the fields
 * from a server record, trying a second key name for the id, status colour, status value and
 * creation date. generateWsParameters turns the editable subset back into name/value pairs for a
 * save request. validate checks the required values and reports problems in a Toast, while
 * canEdit, canRemove and isAddReplyEnable decide what the current user may do from PermessiUtil
 * roles and from whether ticket_stato_id equals STATUS_CLOSED. The priority and status getters
 * return looked-up display strings, while the fields keep the raw codes that validation, the
 * colour lookup and request building use.
 */
package app.landenor.syncrogest.entities;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import app.landenor.syncrogest.Application;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.utils.common.DateUtils;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MyDate;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.webservice.Ws;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class Ticket implements Serializable {
    /**
     * Status id treated as closed. canEdit, canRemove and isAddReplyEnable compare ticket_stato_id
     * against it, so once a ticket reaches 8, a plain user loses edit and remove rights and an
     * owner can no longer add public replies.
     */
    public static int STATUS_CLOSED = 8;
    /**
     * Starts at -1 for tickets made with the no-argument constructor, so generateWsParameters
     * leaves ticket_id out. The JSON constructor falls back to 0 instead, and 0 is also left out
     * because only values above 0 are sent.
     */
    private int ticket_id = -1;
    private int ticket_contatore;
    private String ticket_riassunto; // obbligatorio
    private String ticket_descrizione;
    private int ticket_stato_id; // obbligatorio
    private int ticket_stato_azienda_id;
    private String ticket_stato_colore;//colore del status
    private String ticket_stato_value;//valore dello status
    private int ticket_categoria_id;
    private String ticket_categoria_descrizione;
    private int ticket_owner_id;
    private String owner_nome;
    private String ticket_priorita;
    private String ticket_severita;
    private String ticket_riproducibilita;
    private String ticket_info_addizionali;
    private String ticket_passaggi;
    private String ticket_origin;
    private int ticket_preferred;
    private int ticket_anagrafica_id;
    private String ticket_tags;
    private int ticket_uid;
    /**
     * Comma-joined assigned user ids, sent as-is by generateWsParameters. Its setter does not
     * touch ticket_utenti_utente, and setting the map does not rebuild this string, so code that
     * changes assignments must update the one that is later read.
     */
    private String ticket_utenti_utente_id;
    /**
     * Assigned user ids, each stored as both key and value, so a repeated id appears once. It
     * stays null when the JSON has no readable ticket_utenti_utente_id array.
     */
    private HashMap<String, String> ticket_utenti_utente;
    private String user_name;
    private int ticket_comment_flag;
    private int ticket_deleted;
    private String lname;
    private String fname;
    private String assegnatario_nome;
    private String ticket_created;
    /**
     * generateWsParameters sends this as 1 only when it is exactly 1; 0, -1 or any other number
     * goes out as 0.
     */
    private int notifica_tecnici;

    //dettagli anagrafica
    private int anagrafica_azienda_id;
    private int anagrafica_contatore;
    private String anagrafica_tipo;
    private String anagrafica_codice_personale;
    private String anagrafica_cod_fisc;
    private String anagrafica_ragione_sociale;
    private String anagrafica_p_iva;
    private String anagrafica_indirizzo;
    private String anagrafica_cap;
    private String anagrafica_citta;
    private String anagrafica_provincia;
    private String anagrafica_provincia_sigla;
    private String anagrafica_stato;
    /**
     * Boxed so that a missing coordinate can stay null instead of reading as 0.0; the constructor
     * passes null as the default for both coordinates.
     */
    private Float anagrafica_latitudine;
    private Float anagrafica_longitudine;
    private String anagrafica_telefono;
    private String anagrafica_fax;
    private String anagrafica_email;
    private String anagrafica_email_admin;
    private String anagrafica_www;
    private String anagrafica_fonte;
    private String anagrafica_settore;
    private String anagrafica_note;
    private String anagrafica_tags;
    private String anagrafica_mod_pagamento;
    private int anagrafica_conto_bancario_id;

    //impianto
    private long ticket_impianto_id;
    private String impianto_nome;

    /**
     * Fixed stream id for Java serialization; changing it makes instances serialized under the old
     * value fail to deserialize.
     */
    private static final long serialVersionUID = 7662891481134261103L;

    /**
     * Leaves every int field at 0, every string at null and ticket_id at -1. generateWsParameters
     * therefore sends empty strings for all of these and omits ticket_id.
     */
    public Ticket() {

    }

    /**
     * Each missing text key leaves its field null. Missing numbers become 0 or -1 depending on the
     * field, and the plant id becomes -1L. The customer link is read from the key "anagrafica_id",
     * not "ticket_anagrafica_id".
     */
    public Ticket(JSONUtil j) {
        ticket_id = j.optInt("ticket_id", 0);
        // The id may sit under "ticket_id" or plain "id". A 0 from the first lookup triggers the
        // second, so a real id of 0 cannot be told apart from a missing one.
        if (ticket_id == 0) ticket_id = j.optInt("id", 0);
        ticket_contatore = j.optInt("ticket_contatore", 0);
        ticket_preferred = j.optInt("ticket_preferred", 0);
        ticket_riassunto = j.optString("ticket_riassunto", null);
        ticket_descrizione = j.optString("ticket_descrizione", null);
        ticket_stato_id = j.optInt("ticket_stato_id", 0);
        ticket_origin = j.optString("ticket_origin", null);

        ticket_stato_colore = j.optString("ticket_stato_colore", null);
        // Same fallback as the id: "ticket_stato_colore" first, then "stato_colore" when the first
        // lookup yields null.
        if (ticket_stato_colore == null)
            ticket_stato_colore = j.optString("stato_colore", null);

        String ticket_stato_value2 = j.optString("ticket_stato_value", null);
        // Falls back to "stato_value". If both keys are absent the field stays null, and
        // getTicket_stato_value needs it non-null because it lowercases it.
        if (ticket_stato_value2 == null)
            setTicket_stato_value(j.optString("stato_value", null));
        else
            setTicket_stato_value(ticket_stato_value2);


        // These ids default to -1, while ticket_stato_id defaults to 0. generateWsParameters turns
        // either value into an empty string because it sends only positive ids.
        ticket_stato_azienda_id = j.optInt("ticket_stato_azienda_id", -1);
        ticket_categoria_id = j.optInt("ticket_categoria_id", -1);
        ticket_categoria_descrizione = j.optString("ticket_categoria_descrizione", null);
        ticket_tags = j.optString("ticket_tags", null);
        // Stored as the raw code; getTicket_priorita returns a looked-up display string instead.
        setTicket_priorita(j.optString("ticket_priorita", null));
        ticket_severita = j.optString("ticket_severita", null);
        ticket_riproducibilita = j.optString("ticket_riproducibilita", null);
        ticket_info_addizionali = j.optString("ticket_info_addizionali", null);
        ticket_preferred = j.optInt("ticket_preferred", 0);
        ticket_passaggi = j.optString("ticket_passaggi", null);
        // Read under the key "anagrafica_id" but sent back by generateWsParameters as
        // "ticket_anagrafica_id".
        ticket_anagrafica_id = j.optInt("anagrafica_id", -1);
        ticket_owner_id = j.optInt("ticket_owner_id", -1);
        ticket_origin = j.optString("ticket_origin", null);
        ticket_uid = j.optInt("ticket_uid", -1);
        ticket_comment_flag = j.optInt("ticket_comment_flag", -1);

        ticket_created = j.optString("ticket_created", null);
        // Falls back to "created_at". isToday and getTicketDataString parse whichever string ends
        // up here.
        if (ticket_created == null)
            ticket_created = j.optString("created_at", null);

        ticket_deleted = j.optInt("ticket_deleted", -1);
        notifica_tecnici = j.optInt("notifica_tecnici", 0);
        user_name = j.optString("user_name", null);
        lname = j.optString("lname", null);
        fname = j.optString("fname", null);
        assegnatario_nome = j.optString("assegnatario_nome", null);
        owner_nome = j.optString("owner_nome", null);

        try {
            // The map and the String ticket_utenti_utente_id, which generateWsParameters sends,
            // both get the ids, so saving an edit keeps the assigned users.
            JSONArray jsonArray = j.getJSONObject().getJSONArray("ticket_utenti_utente_id");
            ticket_utenti_utente = new HashMap<>();
            for (int w = 0; w < jsonArray.length(); w++) {
                String uid = jsonArray.getString(w);
                ticket_utenti_utente.put(uid, uid);
            }
            // Example: ["5","7","5"] gives map keys 5 and 7 and a string of "5,7" or "7,5".
            // HashMap key order is not fixed, so the joined order may differ from the JSON. An
            // empty array gives an empty string.
            ticket_utenti_utente_id = String.join(",", ticket_utenti_utente.keySet());

        } catch (JSONException e) {
            // When the array is missing, both the map and the id string stay null, and
            // generateWsParameters then sends an empty ticket_utenti_utente_id.
            e.printStackTrace();
        }


        //settaggio dei dati sull'anagrafica
        anagrafica_azienda_id = j.optInt("anagrafica_azienda_id", -1);
        anagrafica_contatore = j.optInt("anagrafica_contatore", 0);
        anagrafica_tipo = j.optString("anagrafica_tipo", null);
        anagrafica_codice_personale = j.optString("anagrafica_codice_personale", null);
        anagrafica_cod_fisc = j.optString("anagrafica_cod_fisc", null);
        anagrafica_ragione_sociale = j.optString("anagrafica_ragione_sociale", null);
        anagrafica_p_iva = j.optString("anagrafica_p_iva", null);
        anagrafica_indirizzo = j.optString("anagrafica_indirizzo", null);
        anagrafica_cap = j.optString("anagrafica_cap", null);
        anagrafica_citta = j.optString("anagrafica_citta", null);
        anagrafica_provincia = j.optString("anagrafica_provincia", null);
        anagrafica_provincia_sigla = j.optString("anagrafica_provincia_sigla", null);
        anagrafica_stato = j.optString("anagrafica_stato", null);
        // Null is the default, so absent coordinates remain null in the boxed Float fields.
        anagrafica_latitudine = j.optFloat("anagrafica_latitudine", null);
        anagrafica_longitudine = j.optFloat("anagrafica_longitudine", null);
        anagrafica_telefono = j.optString("anagrafica_telefono", null);
        anagrafica_fax = j.optString("anagrafica_fax", null);
        anagrafica_email = j.optString("anagrafica_email", null);
        anagrafica_email_admin = j.optString("anagrafica_email_admin", null);
        anagrafica_www = j.optString("anagrafica_www", null);
        anagrafica_fonte = j.optString("anagrafica_fonte", null);
        anagrafica_settore = j.optString("anagrafica_settore", null);
        anagrafica_note = j.optString("anagrafica_note", null);
        anagrafica_tags = j.optString("anagrafica_tags", null);
        anagrafica_mod_pagamento = j.optString("anagrafica_mod_pagamento", null);
        anagrafica_conto_bancario_id = j.optInt("anagrafica_conto_bancario_id", -1);

        //settaggio dei valori dell'impianto
        ticket_impianto_id = j.optLong("ticket_impianto_id", -1L);
        impianto_nome = j.optString("impianto_nome", null);
    }

    /**
     * Every field is always added, with "" standing in for null text or an id of 0 or less; the
     * one exception is ticket_id, which is added only when above 0. Example: a ticket titled
     * "Printer down" with category -1 yields ticket_riassunto="Printer down" and
     * ticket_categoria_id="".
     */
    public ArrayList<NameValue> generateWsParameters() {
        ArrayList<NameValue> params = new ArrayList<NameValue>();

        //per l'update
        if (ticket_id > 0)
            params.add(new NameValue("ticket_id", String.valueOf(ticket_id)));

        if (ticket_riassunto != null)
            params.add(new NameValue("ticket_riassunto", ticket_riassunto));
        else
            params.add(new NameValue("ticket_riassunto", ""));

        if (ticket_descrizione != null)
            params.add(new NameValue("ticket_descrizione", ticket_descrizione));
        else
            params.add(new NameValue("ticket_descrizione", ""));

        // The unset defaults 0 and -1 both map to "". The same rule applies below to status,
        // customer, owner, uid and plant.
        if (ticket_categoria_id > 0)
            params.add(new NameValue("ticket_categoria_id", String.valueOf(ticket_categoria_id)));
        else
            params.add(new NameValue("ticket_categoria_id", ""));

        if (ticket_stato_id > 0)
            params.add(new NameValue("ticket_stato_id", String.valueOf(ticket_stato_id)));
        else
            params.add(new NameValue("ticket_stato_id", ""));

        if (ticket_tags != null)
            params.add(new NameValue("ticket_tags", ticket_tags));
        else
            params.add(new NameValue("ticket_tags", ""));

        // Sends the raw priority code, not the display text that getTicket_priorita returns.
        if (ticket_priorita != null)
            params.add(new NameValue("ticket_priorita", ticket_priorita));
        else
            params.add(new NameValue("ticket_priorita", ""));

        // This is the String field, filled by the constructor and by setTicket_utenti_utente_id.
        if (ticket_utenti_utente_id != null)
            params.add(new NameValue("ticket_utenti_utente_id", ticket_utenti_utente_id));
        else
            params.add(new NameValue("ticket_utenti_utente_id", ""));

        if (ticket_info_addizionali != null)
            params.add(new NameValue("ticket_info_addizionali", ticket_info_addizionali));
        else
            params.add(new NameValue("ticket_info_addizionali", ""));

        if (ticket_passaggi != null)
            params.add(new NameValue("ticket_passaggi", ticket_passaggi));
        else
            params.add(new NameValue("ticket_passaggi", ""));

        if (ticket_anagrafica_id > 0)
            params.add(new NameValue("ticket_anagrafica_id", String.valueOf(ticket_anagrafica_id)));
        else
            params.add(new NameValue("ticket_anagrafica_id", ""));

        if (ticket_owner_id > 0)
            params.add(new NameValue("ticket_owner_id", String.valueOf(ticket_owner_id)));
        else
            params.add(new NameValue("ticket_owner_id", ""));

        if (ticket_uid > 0)
            params.add(new NameValue("ticket_uid", String.valueOf(ticket_uid)));
        else
            params.add(new NameValue("ticket_uid", ""));

        // The plant id is a long; the constructor's -1L default is sent as "".
        if (ticket_impianto_id > 0) {
            params.add(new NameValue("ticket_impianto_id", String.valueOf(ticket_impianto_id)));
        } else {
            params.add(new NameValue("ticket_impianto_id", ""));
        }

        // Always sends "android", whatever ticket_origin holds after parsing.
        params.add(new NameValue("ticket_origin", "android"));

        if (notifica_tecnici == 1)
            params.add(new NameValue("notifica_tecnici", String.valueOf(1)));
        else
            params.add(new NameValue("notifica_tecnici", String.valueOf(0)));

        return params;
    }

    /**
     * Parses ticket_created through MyDate and hands the resulting time value to
     * DateUtils.isToday, so ticket_created must be in a form MyDate can read.
     */
    public Boolean isToday() {
        return DateUtils.isToday(new MyDate(ticket_created).getDate().getTime());
    }

    /**
     * Returns MyDate's formatting of ticket_created; getTicket_created returns the raw string.
     */
    public String getTicketDataString() {
        return new MyDate(ticket_created).toString();
    }

    /**
     * Returns the result of Ws.getStringResourceByName for the "key_ticket_priorita" prefix and
     * the stored code. Passing this result back into setTicket_priorita would replace the raw code
     * with display text.
     */
    public String getTicket_priorita() {
        return Ws.getStringResourceByName(Application.getContext(), "key_ticket_priorita", ticket_priorita);
    }

    /**
     * Matches the stored raw code, not the display string, against the supplied list.
     */
    public Priorita getTicket_prioritaObject(ArrayList<Priorita> listPriorita) {
        return Priorita.findByString(listPriorita, ticket_priorita);
    }

    /**
     * Maps the raw codes ALTA, MEDIA and BASSA to colour resources read as strings, then
     * lowercases them and replaces "#ff" with "#". For example, "#FF112233" becomes "#112233",
     * while a colour whose alpha is not ff keeps all eight digits. Any other code returns null.
     * ticket_priorita must be non-null, because switching on a null String throws
     * NullPointerException.
     */
    public String getTicket_priorita_color(Activity activity) {
        switch (ticket_priorita) {
            case "ALTA":
                return activity.getResources().getString(R.color.priorita_alta).toLowerCase().replace("#ff", "#");
            case "MEDIA":
                return activity.getResources().getString(R.color.priorita_media).toLowerCase().replace("#ff", "#");
            case "BASSA":
                return activity.getResources().getString(R.color.priorita_bassa).toLowerCase().replace("#ff", "#");
            default:
                return null;
        }
    }

    /**
     * Lowercases the stored value before the lookup under "key_ticket_stato", so
     * ticket_stato_value must be non-null.
     */
    public String getTicket_stato_value() {
        return Ws.getStringResourceByName(Application.getContext(), "key_ticket_stato", ticket_stato_value.toLowerCase());
    }

    /**
     * A super-user with write permission may edit in any status. A user with write permission may
     * edit only while the status is not STATUS_CLOSED. Any other combination of roles and
     * permissions returns false.
     */
    public boolean canEdit(Context context) {
        PermessiUtil permessiUtil = new PermessiUtil(context);
        if (permessiUtil.isSuperUser() && permessiUtil.canWriteOnTicket()) return true;
        else if (permessiUtil.isUser() && permessiUtil.canWriteOnTicket() && ticket_stato_id != STATUS_CLOSED)
            return true;
        return false;
    }

    /**
     * Applies the same rule as canEdit but is a separate copy, so a change to one does not reach
     * the other.
     */
    public boolean canRemove(Context context) {
        PermessiUtil permessiUtil = new PermessiUtil(context);
        if (permessiUtil.isSuperUser() && permessiUtil.canWriteOnTicket()) return true;
        else if (permessiUtil.isUser() && permessiUtil.canWriteOnTicket() && ticket_stato_id != STATUS_CLOSED)
            return true;
        return false;
    }

    /**
     * Checks the required values in order and collects one formatted message for each failure,
     * joined by ";\n". It shows all of them in one long Toast and returns false if any check
     * failed. Example: a whitespace-only title plus a null priority gives two messages and a
     * return of false.
     */
    public boolean validate(Context context) {
        boolean isValid = true;
        String message = "";

        String formatObbligatorio = context.getResources().getString(R.string.campo_obbligatorio);
        String formatIntero = context.getResources().getString(R.string.campo_num_intero);
        String formatEmail = context.getResources().getString(R.string.campo_email);
        String formatTelFax = context.getResources().getString(R.string.campo_email);
        if (ticket_riassunto == null || ticket_riassunto.trim().isEmpty()) {
            String titolo = context.getResources().getString(R.string.titolo);
            message += String.format(formatObbligatorio, titolo);
            isValid = false;
        }
        // Only a negative status id fails here; the 0 default passes.
        if (ticket_stato_id < 0) {
            String status = context.getResources().getString(R.string.status);
            if (message.length() > 0) message += ";\n";
            message += String.format(formatObbligatorio, status);
            isValid = false;
        }
        // Checked only for null, so an empty string passes, whereas the title and description are
        // also checked after trimming.
        if (ticket_priorita == null) {
            String priorita = context.getResources().getString(R.string.priorita);
            if (message.length() > 0) message += ";\n";
            message += String.format(formatObbligatorio, priorita);
            isValid = false;
        }
        if (ticket_descrizione == null || ticket_descrizione.trim().isEmpty()) {
            String descrizione = context.getResources().getString(R.string.descrizione);
            if (message.length() > 0) message += ";\n";
            message += String.format(formatObbligatorio, descrizione);
            isValid = false;
        }
        // The Toast appears only when at least one check failed; a valid ticket produces no UI.
        if (message.length() > 0) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
        return isValid;
    }

    public boolean isAddReplyEnable(Context context, boolean isInternal, boolean isOwnerTicket) {
        PermessiUtil permessiUtil = new PermessiUtil(context);
        // Internal replies are refused outright to clients and super-clients. Otherwise they are
        // allowed only to an owner who is a user or super-user, whatever the ticket status. Public
        // replies need an owner and a status other than STATUS_CLOSED, regardless of role.
        if (isInternal) {
            //solo utente e superUser
            if (permessiUtil.isClient() || permessiUtil.isSuperClient()) {
                return false;
            } else if (isOwnerTicket && (permessiUtil.isUser() || permessiUtil.isSuperUser())) {
                return true;
            }
        } else {
            //se il ticket è chiuso non è possibile aggiungere nessuna risposta
            if (getTicket_stato_id() != STATUS_CLOSED && isOwnerTicket) return true;
        }
        // Reached whenever no branch granted access. Examples are an internal reply by a
        // non-owner, or a public reply on a ticket whose status is 8.
        return false;
    }

    public int getAnagrafica_azienda_id() {
        return anagrafica_azienda_id;
    }

    public String getAnagrafica_cap() {
        return anagrafica_cap;
    }

    public String getAnagrafica_citta() {
        return anagrafica_citta;
    }

    public String getAnagrafica_cod_fisc() {
        return anagrafica_cod_fisc;
    }

    public String getAnagrafica_codice_personale() {
        return anagrafica_codice_personale;
    }

    public int getAnagrafica_contatore() {
        return anagrafica_contatore;
    }

    public int getAnagrafica_conto_bancario_id() {
        return anagrafica_conto_bancario_id;
    }

    public String getAnagrafica_email() {
        return anagrafica_email;
    }

    public String getAnagrafica_email_admin() {
        return anagrafica_email_admin;
    }

    public String getAnagrafica_fax() {
        return anagrafica_fax;
    }

    public String getAnagrafica_fonte() {
        return anagrafica_fonte;
    }

    public String getAnagrafica_indirizzo() {
        return anagrafica_indirizzo;
    }

    public Float getAnagrafica_latitudine() {
        return anagrafica_latitudine;
    }

    public Float getAnagrafica_longitudine() {
        return anagrafica_longitudine;
    }

    public String getAnagrafica_mod_pagamento() {
        return anagrafica_mod_pagamento;
    }

    public String getAnagrafica_note() {
        return anagrafica_note;
    }

    public String getAnagrafica_p_iva() {
        return anagrafica_p_iva;
    }

    public String getAnagrafica_provincia() {
        return anagrafica_provincia;
    }

    public String getAnagrafica_provincia_sigla() {
        return anagrafica_provincia_sigla;
    }

    public String getAnagrafica_ragione_sociale() {
        return anagrafica_ragione_sociale;
    }

    public String getAnagrafica_settore() {
        return anagrafica_settore;
    }

    public String getAnagrafica_stato() {
        return anagrafica_stato;
    }

    public String getAnagrafica_tags() {
        return anagrafica_tags;
    }

    public String getAnagrafica_telefono() {
        return anagrafica_telefono;
    }

    public String getAnagrafica_tipo() {
        return anagrafica_tipo;
    }

    public String getAnagrafica_www() {
        return anagrafica_www;
    }

    public String getAssegnatario_nome() {
        return assegnatario_nome;
    }

    public String getFname() {
        return fname;
    }

    public String getImpianto_nome() {
        return impianto_nome;
    }

    public String getLname() {
        return lname;
    }

    public int getNotifica_tecnici() {
        return notifica_tecnici;
    }

    public String getOwner_nome() {
        return owner_nome;
    }

    public int getTicket_anagrafica_id() {
        return ticket_anagrafica_id;
    }

    public String getTicket_categoria_descrizione() {
        return ticket_categoria_descrizione;
    }

    public int getTicket_categoria_id() {
        return ticket_categoria_id;
    }

    public int getTicket_comment_flag() {
        return ticket_comment_flag;
    }

    public int getTicket_contatore() {
        return ticket_contatore;
    }

    /**
     * Raw string as received; the date methods above parse it on each call.
     */
    public String getTicket_created() {
        return ticket_created;
    }

    public int getTicket_deleted() {
        return ticket_deleted;
    }

    public String getTicket_descrizione() {
        return ticket_descrizione;
    }

    /**
     * -1 means built empty and 0 means parsed without an id; generateWsParameters sends neither.
     */
    public int getTicket_id() {
        return ticket_id;
    }

    /**
     * -1 when the JSON had no plant; 0 for tickets built empty.
     */
    public long getTicket_impianto_id() {
        return ticket_impianto_id;
    }

    public String getTicket_info_addizionali() {
        return ticket_info_addizionali;
    }

    public String getTicket_origin() {
        return ticket_origin;
    }

    public int getTicket_owner_id() {
        return ticket_owner_id;
    }

    public String getTicket_passaggi() {
        return ticket_passaggi;
    }

    public int getTicket_preferred() {
        return ticket_preferred;
    }

    public String getTicket_riassunto() {
        return ticket_riassunto;
    }

    public String getTicket_riproducibilita() {
        return ticket_riproducibilita;
    }

    public String getTicket_severita() {
        return ticket_severita;
    }

    public int getTicket_stato_azienda_id() {
        return ticket_stato_azienda_id;
    }

    public String getTicket_stato_colore() {
        return ticket_stato_colore;
    }

    /**
     * Raw status id, the value compared against STATUS_CLOSED.
     */
    public int getTicket_stato_id() {
        return ticket_stato_id;
    }

    public String getTicket_tags() {
        return ticket_tags;
    }

    public int getTicket_uid() {
        return ticket_uid;
    }

    /**
     * Null when the constructor found no assignee array or when the no-argument constructor was
     * used.
     */
    public HashMap<String, String> getTicket_utenti_utente() {
        return ticket_utenti_utente;
    }

    public String getTicket_utenti_utente_id() {
        return ticket_utenti_utente_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setAnagrafica_azienda_id(int anagrafica_azienda_id) {
        this.anagrafica_azienda_id = anagrafica_azienda_id;
    }

    public void setAnagrafica_cap(String anagrafica_cap) {
        this.anagrafica_cap = anagrafica_cap;
    }

    public void setAnagrafica_citta(String anagrafica_citta) {
        this.anagrafica_citta = anagrafica_citta;
    }

    public void setAnagrafica_cod_fisc(String anagrafica_cod_fisc) {
        this.anagrafica_cod_fisc = anagrafica_cod_fisc;
    }

    public void setAnagrafica_codice_personale(String anagrafica_codice_personale) {
        this.anagrafica_codice_personale = anagrafica_codice_personale;
    }

    public void setAnagrafica_contatore(int anagrafica_contatore) {
        this.anagrafica_contatore = anagrafica_contatore;
    }

    public void setAnagrafica_conto_bancario_id(int anagrafica_conto_bancario_id) {
        this.anagrafica_conto_bancario_id = anagrafica_conto_bancario_id;
    }

    public void setAnagrafica_email(String anagrafica_email) {
        this.anagrafica_email = anagrafica_email;
    }

    public void setAnagrafica_email_admin(String anagrafica_email_admin) {
        this.anagrafica_email_admin = anagrafica_email_admin;
    }

    public void setAnagrafica_fax(String anagrafica_fax) {
        this.anagrafica_fax = anagrafica_fax;
    }

    public void setAnagrafica_fonte(String anagrafica_fonte) {
        this.anagrafica_fonte = anagrafica_fonte;
    }

    public void setAnagrafica_indirizzo(String anagrafica_indirizzo) {
        this.anagrafica_indirizzo = anagrafica_indirizzo;
    }

    public void setAnagrafica_latitudine(Float anagrafica_latitudine) {
        this.anagrafica_latitudine = anagrafica_latitudine;
    }

    public void setAnagrafica_longitudine(Float anagrafica_longitudine) {
        this.anagrafica_longitudine = anagrafica_longitudine;
    }

    public void setAnagrafica_mod_pagamento(String anagrafica_mod_pagamento) {
        this.anagrafica_mod_pagamento = anagrafica_mod_pagamento;
    }

    public void setAnagrafica_note(String anagrafica_note) {
        this.anagrafica_note = anagrafica_note;
    }

    public void setAnagrafica_p_iva(String anagrafica_p_iva) {
        this.anagrafica_p_iva = anagrafica_p_iva;
    }

    public void setAnagrafica_provincia(String anagrafica_provincia) {
        this.anagrafica_provincia = anagrafica_provincia;
    }

    public void setAnagrafica_provincia_sigla(String anagrafica_provincia_sigla) {
        this.anagrafica_provincia_sigla = anagrafica_provincia_sigla;
    }

    public void setAnagrafica_ragione_sociale(String anagrafica_ragione_sociale) {
        this.anagrafica_ragione_sociale = anagrafica_ragione_sociale;
    }

    public void setAnagrafica_settore(String anagrafica_settore) {
        this.anagrafica_settore = anagrafica_settore;
    }

    public void setAnagrafica_stato(String anagrafica_stato) {
        this.anagrafica_stato = anagrafica_stato;
    }

    public void setAnagrafica_tags(String anagrafica_tags) {
        this.anagrafica_tags = anagrafica_tags;
    }

    public void setAnagrafica_telefono(String anagrafica_telefono) {
        this.anagrafica_telefono = anagrafica_telefono;
    }

    public void setAnagrafica_tipo(String anagrafica_tipo) {
        this.anagrafica_tipo = anagrafica_tipo;
    }

    public void setAnagrafica_www(String anagrafica_www) {
        this.anagrafica_www = anagrafica_www;
    }

    public void setAssegnatario_nome(String assegnatario_nome) {
        this.assegnatario_nome = assegnatario_nome;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public void setImpianto_nome(String impianto_nome) {
        this.impianto_nome = impianto_nome;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public void setNotifica_tecnici(int notifica_tecnici) {
        this.notifica_tecnici = notifica_tecnici;
    }

    public void setOwner_nome(String owner_nome) {
        this.owner_nome = owner_nome;
    }

    public void setTicket_anagrafica_id(int ticket_anagrafica_id) {
        this.ticket_anagrafica_id = ticket_anagrafica_id;
    }

    public void setTicket_categoria_descrizione(String ticket_categoria_descrizione) {
        this.ticket_categoria_descrizione = ticket_categoria_descrizione;
    }

    public void setTicket_categoria_id(int ticket_categoria_id) {
        this.ticket_categoria_id = ticket_categoria_id;
    }

    public void setTicket_comment_flag(int ticket_comment_flag) {
        this.ticket_comment_flag = ticket_comment_flag;
    }

    public void setTicket_contatore(int ticket_contatore) {
        this.ticket_contatore = ticket_contatore;
    }

    public void setTicket_created(String ticket_created) {
        this.ticket_created = ticket_created;
    }

    public void setTicket_deleted(int ticket_deleted) {
        this.ticket_deleted = ticket_deleted;
    }

    public void setTicket_descrizione(String ticket_descrizione) {
        this.ticket_descrizione = ticket_descrizione;
    }

    /**
     * Any positive value makes generateWsParameters include ticket_id in the request.
     */
    public void setTicket_id(int ticket_id) {
        this.ticket_id = ticket_id;
    }

    public void setTicket_impianto_id(long ticket_impianto_id) {
        this.ticket_impianto_id = ticket_impianto_id;
    }

    public void setTicket_info_addizionali(String ticket_info_addizionali) {
        this.ticket_info_addizionali = ticket_info_addizionali;
    }

    public void setTicket_origin(String ticket_origin) {
        this.ticket_origin = ticket_origin;
    }

    public void setTicket_owner_id(int ticket_owner_id) {
        this.ticket_owner_id = ticket_owner_id;
    }

    public void setTicket_passaggi(String ticket_passaggi) {
        this.ticket_passaggi = ticket_passaggi;
    }

    public void setTicket_preferred(int ticket_preferred) {
        this.ticket_preferred = ticket_preferred;
    }

    /**
     * Expects a raw code; only ALTA, MEDIA and BASSA get a colour from getTicket_priorita_color.
     */
    public void setTicket_priorita(String ticket_priorita) {
        this.ticket_priorita = ticket_priorita;
    }

    public void setTicket_riassunto(String ticket_riassunto) {
        this.ticket_riassunto = ticket_riassunto;
    }

    public void setTicket_riproducibilita(String ticket_riproducibilita) {
        this.ticket_riproducibilita = ticket_riproducibilita;
    }

    public void setTicket_severita(String ticket_severita) {
        this.ticket_severita = ticket_severita;
    }

    public void setTicket_stato_azienda_id(int ticket_stato_azienda_id) {
        this.ticket_stato_azienda_id = ticket_stato_azienda_id;
    }

    public void setTicket_stato_colore(String ticket_stato_colore) {
        this.ticket_stato_colore = ticket_stato_colore;
    }

    /**
     * Setting 8 (STATUS_CLOSED) removes edit, remove and public-reply rights for non-super-users.
     */
    public void setTicket_stato_id(int ticket_stato_id) {
        this.ticket_stato_id = ticket_stato_id;
    }

    /**
     * Stores the raw value; the getter lowercases it and looks it up on each read.
     */
    public void setTicket_stato_value(String ticket_stato_value) {
        this.ticket_stato_value = ticket_stato_value;
    }

    public void setTicket_tags(String ticket_tags) {
        this.ticket_tags = ticket_tags;
    }

    public void setTicket_uid(int ticket_uid) {
        this.ticket_uid = ticket_uid;
    }

    /**
     * Does not rebuild ticket_utenti_utente_id, which is the value that generateWsParameters
     * sends.
     */
    public void setTicket_utenti_utente(HashMap<String, String> ticket_utenti_utente) {
        this.ticket_utenti_utente = ticket_utenti_utente;
    }

    /**
     * Does not update the map returned by getTicket_utenti_utente.
     */
    public void setTicket_utenti_utente_id(String ticket_utenti_utente_id) {
        this.ticket_utenti_utente_id = ticket_utenti_utente_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
