/*
 * Models one intervento record. The JSON constructor copies each key it reads into a field, with a
 * default of 0, -1 or null. Setters let callers change the fields, and generateWsParameters
 * flattens the record back into an ordered list of name/value pairs for the web service. Sentinels
 * carry meaning across these steps: ids of 0 or below, trasferta -1 and the other -1 fields go out
 * as empty strings, and only a negative intervento_id lets assigned users and the responsabile be
 * sent. Stato, categoria and priorita descriptions are stored raw and translated on read, validate
 * reports failures in one Toast, and the can* methods combine PermessiUtil flags, the lock value
 * and the creator id.
 */
package app.landenor.syncrogest.entities;

import android.content.Context;
import android.widget.Toast;

import app.landenor.syncrogest.Application;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.enums.Language;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.DateUtils;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MyDate;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.webservice.Ws;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Entity Intervento
 */
public class Intervento implements Serializable {
    /**
     * Java serialization compares this value on read; changing it makes instances serialized with
     * the old value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 7662891481134261103L;

    public static int STATO_CLOSED = 3;

    /**
     * Set only by the JSON constructor and its setter; when null or blank, generateWsParameters
     * sends Language.IT instead.
     */
    private String intervento_lang;
    /**
     * The no-arg constructor leaves this at -1, but the JSON constructor yields 0 when the key is
     * missing; generateWsParameters sends assigned users and the responsabile only while it is
     * negative.
     */
    private int intervento_id;
    /**
     * A value of 1 makes canEdit and canDeleteCurrentTask refuse for anyone who is not a
     * superuser.
     */
    private int intervento_stato_lock;
    private int intervento_contatore;
    private int intervento_cliente_id;
    private int intervento_commessa_id;
    private int intervento_impianto_id;
    private int intervento_azienda_id;
    private String intervento_descrizione;
    /**
     * Holds the server text with line breaks already turned into HTML break tags by the JSON
     * constructor.
     */
    private String intervento_descrizione_clean;
    /**
     * Nullable wrapper types let null mean "no value", which generateWsParameters sends as an
     * empty string rather than 0.
     */
    private Float intervento_durata;
    private int intervento_stato_id;
    private String intervento_stato_descrizione;
    private String intervento_stato_colore;
    private int intervento_categoria_id;
    private String intervento_categoria_descrizione;
    private int intervento_priorita_id;
    private String intervento_priorita_descrizione;
    private String intervento_priorita_colore;
    private Boolean intervento_interno;
    private int intervento_fatturato;
    /**
     * Sent as "1" or "0", or as an empty string when null.
     */
    private Boolean intervento_diritto_chiamata;
    private Float intervento_crediti;
    /**
     * Time strings as received; the matching getters drop a ":00" seconds part, but
     * generateWsParameters sends these raw values.
     */
    private String intervento_matt_da;
    private String intervento_matt_a;
    private String intervento_pome_da;
    private String intervento_pome_a;
    /**
     * -1 means unset and is sent as an empty string; 0 is a real value and is sent as "0".
     */
    private int intervento_trasferta;
    /**
     * May contain literal "null" pieces, which getInterventoLocalita strips on read.
     */
    private String intervento_localita;
    private Float intervento_longitudine;
    private Float intervento_latitudine;
    private Float intervento_km;
    private Float intervento_costo_spese;
    private String intervento_note_spese;
    /**
     * Required by validate; a null here fails validation.
     */
    private Date intervento_data;
    /**
     * Filled from the "interventi_utenti_ultima_visita" key, not from a key of the same name.
     */
    private Date data_notifica;
    private String intervento_signature_path;
    private int intervento_num_prodotti;
    /**
     * Package-private flag; generateWsParameters adds force_save_task=1 only when it is true.
     */
    boolean force_save_task = false;
    /**
     * Kept null rather than empty when there are no entries, so a null check covers both cases.
     */
    private ArrayList<Integer> utenti_selected;
    private ArrayList<Integer> mezzi_selected;
    private String anagrafica_ragione_sociale;
    private String anagrafica_email;
    private String commessa_titolo;
    private String impianto_nome;
    private String user_name;
    private String email;
    private String fullname;
    /**
     * Compared with the current user's id in canDeleteCurrentTask to let the creator delete the
     * record.
     */
    private int intervento_uid;
    private String anagrafica_telefono;
    /**
     * -1 marks these ids as unset; the checks use "> -1", so 0 counts as a real id and is sent as
     * "0".
     */
    private int intervento_percontodi_id;
    private String intervento_cliente_rag_soc_perconto;
    private int intervento_referente_id;
    private int interventi_responsabile;
    private String intervento_referente;
    /**
     * True only when the JSON integer is exactly 1; sent back as "1" or "0".
     */
    private boolean intervento_destination_toggle = false;
    private String intervento_note;
    /**
     * These three magazzino fields are read from JSON and exposed through accessors, but
     * generateWsParameters does not send them.
     */
    private int intervento_movimenta_magazzino;
    private int intervento_magazzino_id;
    private String intervento_magazzino_nome;


    /**
     * Sets every field the body lists to its sentinel; intervento_lang is not assigned, so it
     * stays null, and force_save_task keeps its false initializer.
     */
    public Intervento() {
        // The negative id is what generateWsParameters checks before sending
        // interventi_utenti_utente_id[] and interventi_responsabile.
        intervento_id = -1;
        intervento_destination_toggle = false;
        intervento_stato_lock = 0;
        intervento_contatore = 0;
        intervento_cliente_id = 0;
        intervento_commessa_id = 0;
        intervento_impianto_id = 0;
        intervento_azienda_id = 0;
        intervento_descrizione = null;
        intervento_descrizione_clean = null;
        intervento_durata = null;
        intervento_stato_id = 0;
        intervento_stato_descrizione = null;
        intervento_stato_colore = null;
        intervento_categoria_id = 0;
        intervento_categoria_descrizione = null;
        intervento_priorita_id = 0;
        intervento_priorita_descrizione = null;
        intervento_priorita_colore = null;
        intervento_interno = false;
        intervento_fatturato = 0;
        intervento_diritto_chiamata = false;
        intervento_crediti = null;
        intervento_matt_da = null;
        intervento_matt_a = null;
        intervento_pome_da = null;
        intervento_pome_a = null;
        // Same -1 sentinel as the JSON constructor's default, so records from either constructor
        // serialize unset trasferta the same way.
        intervento_trasferta = -1;
        intervento_localita = null;
        intervento_longitudine = null;
        intervento_latitudine = null;
        intervento_km = null;
        intervento_costo_spese = null;
        intervento_note_spese = null;
        intervento_data = null;
        data_notifica = null;
        intervento_signature_path = null;
        intervento_num_prodotti = 0;
        utenti_selected = null;
        mezzi_selected = null;
        anagrafica_ragione_sociale = null;
        anagrafica_email = null;
        commessa_titolo = null;
        impianto_nome = null;
        user_name = null;
        email = null;
        fullname = null;
        intervento_uid = 0;
        anagrafica_telefono = null;
        // These -1 defaults match the JSON constructor's fallbacks, so "> -1" checks treat a
        // missing value the same way in both paths.
        intervento_percontodi_id = -1;
        intervento_cliente_rag_soc_perconto = null;
        intervento_referente_id = -1;
        interventi_responsabile = -1;
        intervento_referente = null;

        intervento_destination_toggle = false;
        intervento_note = null;
        intervento_movimenta_magazzino = -1;
        intervento_magazzino_id = -1;
        intervento_magazzino_nome = null;
    }

    /**
     * Builds the record from a server object. Each key is read with a fallback: most ids default
     * to 0, while trasferta, percontodi, referente, responsabile and the magazzino fields default
     * to -1. Missing keys therefore never abort construction.
     */
    public Intervento(JSONUtil objIntervento) {
        intervento_id = -1;
        intervento_destination_toggle = false;
        intervento_stato_lock = 0;
        force_save_task = false;

        // Replaces the -1 set above; a missing key gives 0, which is not negative, so users and
        // responsabile will not be sent for this record.
        intervento_id = objIntervento.optInt("intervento_id", 0);
        intervento_contatore = objIntervento.optInt("intervento_contatore", 0);
        intervento_cliente_id = objIntervento.optInt("intervento_cliente_id", 0);
        intervento_commessa_id = objIntervento.optInt("intervento_commessa_id", 0);
        intervento_impianto_id = objIntervento.optInt("intervento_impianto_id", 0);
        intervento_azienda_id = objIntervento.optInt("intervento_azienda_id", 0);
        intervento_descrizione = objIntervento.optString("intervento_descrizione", null);
        intervento_lang = objIntervento.optString("intervento_lang", null);

        intervento_descrizione_clean = objIntervento.optString("intervento_descrizione_clean", null);
        if (intervento_descrizione_clean != null) {
            try {
                // The regex tries \r\n before \n, so a CRLF yields one tag, not two: "a\r\nb\nc"
                // becomes "a<br />b<br />c"; a lone \r is left as is.
                intervento_descrizione_clean = intervento_descrizione_clean.replaceAll("(\\r\\n|\\n)", "<br />");
            } catch (Exception e) {
            }
        }
        intervento_note = objIntervento.optString("intervento_note", null);
        intervento_durata = objIntervento.optFloat("intervento_durata", null);
        intervento_stato_id = objIntervento.optInt("intervento_stato_id", 0);
        intervento_stato_lock = objIntervento.optInt("intervento_stato_lock", 0);
        // The raw key is stored; getInterventoStatoDescrizione translates it through string
        // resources on each read.
        setInterventoStatoDescrizione(objIntervento.optString("intervento_stato_descrizione", null));
        intervento_stato_colore = objIntervento.optString("intervento_stato_colore", null);
        intervento_categoria_id = objIntervento.optInt("intervento_categoria_id", 0);
        setInterventoCategoriaDescrizione(objIntervento.optString("intervento_categoria_descrizione", null));
        intervento_priorita_id = objIntervento.optInt("intervento_priorita_id", 0);
        setInterventoPrioritaDescrizione(objIntervento.optString("intervento_priorita_descrizione", null));
        intervento_priorita_colore = objIntervento.optString("intervento_priorita_colore", null);
        intervento_interno = objIntervento.optBoolean("intervento_interno", false);
        intervento_fatturato = objIntervento.optInt("intervento_fatturato", 0);

        intervento_diritto_chiamata = objIntervento.optBoolean("intervento_diritto_chiamata", false);
        intervento_crediti = objIntervento.optFloat("intervento_crediti", null);
        intervento_matt_da = objIntervento.optString("intervento_matt_da", null);
        intervento_matt_a = objIntervento.optString("intervento_matt_a", null);
        intervento_pome_da = objIntervento.optString("intervento_pome_da", null);
        intervento_pome_a = objIntervento.optString("intervento_pome_a", null);
        intervento_trasferta = objIntervento.optInt("intervento_trasferta", -1);
        intervento_localita = objIntervento.optString("intervento_localita", null);
        intervento_longitudine = objIntervento.optFloat("intervento_longitudine", null);
        intervento_latitudine = objIntervento.optFloat("intervento_latitudine", null);

        intervento_km = objIntervento.optFloat("intervento_km", null);
        intervento_costo_spese = objIntervento.optFloat("intervento_costo_spese", null);
        intervento_note_spese = objIntervento.optString("intervento_note_spese", null);

        // The server date string is parsed through MyDate, and intervento_data holds whatever Date
        // that parse produces.
        setInterventoData(objIntervento.optString("intervento_data", null));

        // The notification date comes from the user's last-visit key and is parsed the same way as
        // the main date.
        setInterventoDataNotifica(objIntervento.optString("interventi_utenti_ultima_visita", null));

        intervento_signature_path = objIntervento.optString("intervento_signature_path", null);
        intervento_num_prodotti = objIntervento.optInt("intervento_num_prodotti", 0);
        anagrafica_ragione_sociale = objIntervento.optString("anagrafica_ragione_sociale", null);


        anagrafica_email = objIntervento.optString("anagrafica_email", null);
        commessa_titolo = objIntervento.optString("commessa_titolo", null);
        impianto_nome = objIntervento.optString("impianto_nome", null);
        user_name = objIntervento.optString("user_name", null);
        email = objIntervento.optString("email", null);
        fullname = objIntervento.optString("fullname", null);
        intervento_uid = objIntervento.optInt("intervento_uid", 0);
        anagrafica_telefono = objIntervento.optString("anagrafica_telefono", null);

        // Only the integer 1 gives true; 0, 2 or a missing key all give false.
        intervento_destination_toggle = objIntervento.optInt("intervento_destination_toggle", 0) == 1;

        JSONArray tmpArray = null;

        // Uses the wrapped org.json object directly; optJSONArray returns null when the key is
        // absent or its value is not an array.
        tmpArray = objIntervento.getJSONObject().optJSONArray("utenti_selected");
        // An empty array is treated like a missing one and leaves the list null.
        if (tmpArray != null && tmpArray.length() > 0) {
            utenti_selected = new ArrayList<Integer>();
            for (int k = 0; k < tmpArray.length(); k++) {
                try {
                    // getInt coerces numeric strings and throws on others, and the catch skips
                    // those elements: [4,"x","7"] yields [4, 7].
                    utenti_selected.add(tmpArray.getInt(k));
                } catch (JSONException e) {

                }
            }
        } else utenti_selected = null;

        // Same handling as utenti_selected: null when absent or empty, and non-integer elements
        // are skipped.
        tmpArray = objIntervento.getJSONObject().optJSONArray("mezzi_selected");
        if (tmpArray != null && tmpArray.length() > 0) {
            mezzi_selected = new ArrayList<Integer>();
            for (int k = 0; k < tmpArray.length(); k++) {
                try {
                    mezzi_selected.add(tmpArray.getInt(k));
                } catch (JSONException e) {

                }
            }
        } else mezzi_selected = null;


        // These fallbacks are -1, unlike the 0 used for the other ids, because the serializer
        // treats 0 as a valid value here.
        intervento_percontodi_id = objIntervento.optInt("intervento_percontodi_id", -1);
        intervento_cliente_rag_soc_perconto = objIntervento.optString("intervento_cliente_rag_soc_perconto", null);
        intervento_referente_id = objIntervento.optInt("intervento_referente_id", -1);
        interventi_responsabile = objIntervento.optInt("interventi_responsabile", -1);
        intervento_referente = objIntervento.optString("intervento_referente", null);

        // Read for display and editing only; these values are not part of the outgoing parameter
        // list.
        intervento_movimenta_magazzino = objIntervento.optInt("intervento_movimenta_magazzino", -1);
        intervento_magazzino_id = objIntervento.optInt("intervento_magazzino_id", -1);
        intervento_magazzino_nome = objIntervento.optString("intervento_magazzino_nome", null);
    }

    /**
     * Returns a fresh list in a fixed order, starting with the user agent and ending with the
     * language. Most scalar fields are emitted even when unset, as an empty string, so the server
     * receives those keys every time. Array-style keys ending in [] repeat once per element.
     */
    public ArrayList<NameValue> generateWsParameters() {
        ArrayList<NameValue> params = new ArrayList<NameValue>();

        // Constant marker added as the first parameter for each request.
        params.add(new NameValue("intervento_user_agent", "Android"));

        // Ids of 0 or below are sent as empty strings: cliente_id 0 gives intervento_cliente_id=""
        // and 15 gives "15".
        if (intervento_cliente_id > 0)
            params.add(new NameValue("intervento_cliente_id", String.valueOf(intervento_cliente_id)));
        else params.add(new NameValue("intervento_cliente_id", ""));

        if (intervento_commessa_id > 0)
            params.add(new NameValue("intervento_commessa_id", String.valueOf(intervento_commessa_id)));
        else params.add(new NameValue("intervento_commessa_id", ""));

        if (intervento_impianto_id > 0)
            params.add(new NameValue("intervento_impianto_id", String.valueOf(intervento_impianto_id)));
        else params.add(new NameValue("intervento_impianto_id", ""));

        // The date goes out as MyDate's string form of the stored Date.
        if (intervento_data != null)
            params.add(new NameValue("intervento_data", getInterventoDataString()));
        else params.add(new NameValue("intervento_data", ""));

        // Float text comes from String.valueOf: 1.5f gives "1.5" and 2f gives "2.0".
        if (intervento_durata != null)
            params.add(new NameValue("intervento_durata", String.valueOf(intervento_durata)));
        else params.add(new NameValue("intervento_durata", ""));

        if (intervento_stato_id > 0)
            params.add(new NameValue("intervento_stato_id", String.valueOf(intervento_stato_id)));
        else params.add(new NameValue("intervento_stato_id", ""));

        if (intervento_priorita_id > 0)
            params.add(new NameValue("intervento_priorita_id", String.valueOf(intervento_priorita_id)));
        else params.add(new NameValue("intervento_priorita_id", ""));

        if (intervento_categoria_id > 0)
            params.add(new NameValue("intervento_categoria_id", String.valueOf(intervento_categoria_id)));
        else params.add(new NameValue("intervento_categoria_id", ""));

        // 0 means not set here and is sent as an empty string, like the ids above.
        if (intervento_fatturato > 0)
            params.add(new NameValue("intervento_fatturato", String.valueOf(intervento_fatturato)));
        else params.add(new NameValue("intervento_fatturato", ""));

        // The Boolean maps to "1" or "0"; null gives an empty string.
        if (intervento_diritto_chiamata != null)
            params.add(new NameValue("intervento_diritto_chiamata", intervento_diritto_chiamata ? "1" : "0"));
        else params.add(new NameValue("intervento_diritto_chiamata", ""));

        if (intervento_crediti != null)
            params.add(new NameValue("intervento_crediti", String.valueOf(intervento_crediti)));
        else params.add(new NameValue("intervento_crediti", ""));

        // The raw stored time is sent, not the trimmed getter value, so "08:30:00" goes out
        // unchanged.
        if (intervento_matt_da != null)
            params.add(new NameValue("intervento_matt_da", intervento_matt_da));
        else params.add(new NameValue("intervento_matt_da", ""));

        if (intervento_matt_a != null)
            params.add(new NameValue("intervento_matt_a", intervento_matt_a));
        else params.add(new NameValue("intervento_matt_a", ""));

        if (intervento_pome_da != null)
            params.add(new NameValue("intervento_pome_da", intervento_pome_da));
        else params.add(new NameValue("intervento_pome_da", ""));

        if (intervento_pome_a != null)
            params.add(new NameValue("intervento_pome_a", intervento_pome_a));
        else params.add(new NameValue("intervento_pome_a", ""));

        // Only -1 is unset here, so a value of 0 is sent as "0".
        if (intervento_trasferta != -1)
            params.add(new NameValue("intervento_trasferta", String.valueOf(intervento_trasferta)));
        else params.add(new NameValue("intervento_trasferta", ""));

        // The raw text is sent, including any "null" pieces that getInterventoLocalita would
        // remove.
        if (intervento_localita != null)
            params.add(new NameValue("intervento_localita", intervento_localita));
        else params.add(new NameValue("intervento_localita", ""));

        if (intervento_latitudine != null)
            params.add(new NameValue("intervento_latitudine", String.valueOf(intervento_latitudine)));
        else params.add(new NameValue("intervento_latitudine", ""));

        if (intervento_longitudine != null)
            params.add(new NameValue("intervento_longitudine", String.valueOf(intervento_longitudine)));
        else params.add(new NameValue("intervento_longitudine", ""));

        if (intervento_km != null)
            params.add(new NameValue("intervento_km", String.valueOf(intervento_km)));
        else params.add(new NameValue("intervento_km", ""));

        if (intervento_costo_spese != null)
            params.add(new NameValue("intervento_costo_spese", String.valueOf(intervento_costo_spese)));
        else params.add(new NameValue("intervento_costo_spese", ""));

        if (intervento_note_spese != null)
            params.add(new NameValue("intervento_note_spese", intervento_note_spese));
        else params.add(new NameValue("intervento_note_spese", ""));

        if (intervento_descrizione != null)
            params.add(new NameValue("intervento_descrizione", intervento_descrizione));
        else params.add(new NameValue("intervento_descrizione", ""));

        if (intervento_note != null)
            params.add(new NameValue("intervento_note", intervento_note));
        else params.add(new NameValue("intervento_note", ""));

        // Always emitted as "1" or "0", with no empty-string variant.
        params.add(new NameValue("intervento_destination_toggle", intervento_destination_toggle ? "1" : "0"));

        // Assigned users are sent only while the id is negative; for example, a record built from
        // JSON with id 0 or 42 sends none, even if the list has entries.
        if (intervento_id < 0 && utenti_selected != null && utenti_selected.size() > 0) {
            for (int utente_id : utenti_selected)
                params.add(new NameValue("interventi_utenti_utente_id[]", String.valueOf(utente_id)));
        }

        // Vehicles are sent whenever the list is non-empty, whatever the id is.
        if (mezzi_selected != null && mezzi_selected.size() > 0) {
            for (int mezzo_id : mezzi_selected)
                params.add(new NameValue("interventi_mezzi_mezzo_id[]", String.valueOf(mezzo_id)));
        }

        // Here 0 is a real id and is sent as "0"; only -1 becomes an empty string.
        if (intervento_percontodi_id > -1)
            params.add(new NameValue("intervento_percontodi_id", String.valueOf(intervento_percontodi_id)));
        else params.add(new NameValue("intervento_percontodi_id", ""));

        // When this condition fails, the key is omitted entirely instead of being sent empty.
        if (intervento_id < 0 && interventi_responsabile > -1)
            params.add(new NameValue("interventi_responsabile", String.valueOf(interventi_responsabile)));


        if (intervento_referente_id > -1)
            params.add(new NameValue("intervento_referente_id", String.valueOf(intervento_referente_id)));
        else params.add(new NameValue("intervento_referente_id", ""));

        // The key is absent unless the flag is set; when set, it is sent as "1".
        if (force_save_task)
            params.add(new NameValue("force_save_task", String.valueOf(1)));

        // A blank value such as "  " counts as missing after trim, and Language.IT's toString is
        // sent instead.
        if (intervento_lang != null && !intervento_lang.trim().isEmpty())
            params.add(new NameValue("intervento_lang", String.valueOf(intervento_lang)));
        else
            params.add(new NameValue("intervento_lang", String.valueOf(Language.IT.toString())));

        return params;
    }

    /**
     * Runs three checks: cliente, commessa (only when the static UpdateIntervento.interventoConfig
     * exists and requires it) and data. It joins the messages for failing checks with ";\n", shows
     * them in one long Toast, and returns false if any check failed. The Context supplies both the
     * resources and the Toast.
     */
    public boolean validate(Context context) {
        boolean result = true;
        String msg = "";
        String campo_obb_fmt, campo_int_fmt, campo_num_fmt, campo_email_fmt;

        // Each message is String.format of a resource with the localized field label as the only
        // argument.
        campo_obb_fmt = context.getResources().getString(R.string.campo_obbligatorio);
        campo_int_fmt = context.getResources().getString(R.string.campo_num_intero);
        campo_num_fmt = context.getResources().getString(R.string.campo_email);
        campo_email_fmt = context.getResources().getString(R.string.campo_email);

        // Only exactly 0 counts as a missing client here.
        if (intervento_cliente_id == 0) {
            result = false;
            msg += String.format(campo_obb_fmt, context.getResources().getString(R.string.cliente));
        }

        // A null interventoConfig skips this check, so commessa is required only when that static
        // config is loaded and says so.
        if (intervento_commessa_id == 0 && UpdateIntervento.interventoConfig != null && UpdateIntervento.interventoConfig.isInterventi_config_obbligo_commessa()) {
            result = false;
            String _msg = context.getResources().getString(R.string.commessa);
            // The separator is added only between messages: two failures give "msgA;\nmsgB", and
            // one failure has no separator.
            if (msg.length() > 0) msg += ";\n";
            msg += String.format(campo_obb_fmt, _msg);
        }


        if (intervento_data == null) {
            result = false;
            String _msg = context.getResources().getString(R.string.data);
            if (msg.length() > 0) msg += ";\n";
            msg += String.format(campo_obb_fmt, _msg);
        }

        // One Toast covers all failures; nothing is shown when every check passes.
        if (msg.length() > 0) Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

        return result;
    }

    /**
     * Wraps the stored Date in MyDate and passes its epoch milliseconds to DateUtils.isToday.
     */
    public Boolean isToday() {
        return DateUtils.isToday(new MyDate(this.getInterventoData()).getDate().getTime());
    }

    /**
     * Returns the resource string found by name from the prefix and the stored raw key, not the
     * raw value passed to the setter.
     */
    public String getInterventoStatoDescrizione() {
        return Ws.getStringResourceByName(Application.getContext(), "key_stato", intervento_stato_descrizione);
    }

    /**
     * Same lookup as the stato getter, using the categoria prefix.
     */
    public String getInterventoCategoriaDescrizione() {
        return Ws.getStringResourceByName(Application.getContext(), "key_intervento_categoria", intervento_categoria_descrizione);
    }

    /**
     * Same lookup as the stato getter, using the priorita prefix.
     */
    public String getInterventoPrioritaDescrizione() {
        return Ws.getStringResourceByName(Application.getContext(), "key_priorita", intervento_priorita_descrizione);
    }

    /**
     * Takes a primitive float, so this setter cannot reset crediti to null; only the constructors
     * leave it null.
     */
    public void setInterventoCrediti(float crediti) {
        this.intervento_crediti = crediti;
    }

    public float getInterventoCrediti() {
        return intervento_crediti;
    }

    /**
     * Splits on ":" and keeps hours and minutes, adding seconds only when they are not "00":
     * "08:30:00" gives "08:30", "08:30:15" stays whole, and "0830" has no second element, so it is
     * returned raw. Null input returns null.
     */
    public String getInterventoMattinaDa() {
        if (intervento_matt_da == null) return intervento_matt_da;
        String[] tmp_time = this.intervento_matt_da.split("\\:");
        String ret;
        try {
            ret = tmp_time[0] + ":" + tmp_time[1];
        } catch (Exception e) {
            return this.intervento_matt_da;
        }
        try {
            if (!tmp_time[2].equals("00")) ret += ":" + tmp_time[2];
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Same trimming as getInterventoMattinaDa, applied to the morning end time.
     */
    public String getInterventoMattinaA() {
        if (intervento_matt_a == null) return intervento_matt_a;
        String[] tmp_time = this.intervento_matt_a.split("\\:");
        String ret;
        try {
            ret = tmp_time[0] + ":" + tmp_time[1];
        } catch (Exception e) {
            return this.intervento_matt_a;
        }
        try {
            if (!tmp_time[2].equals("00")) ret += ":" + tmp_time[2];
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Same trimming as getInterventoMattinaDa, applied to the afternoon start time.
     */
    public String getInterventoPomeriggioDa() {
        if (intervento_pome_da == null) return intervento_pome_da;
        String[] tmp_time = this.intervento_pome_da.split("\\:");
        String ret;
        try {
            ret = tmp_time[0] + ":" + tmp_time[1];
        } catch (Exception e) {
            return this.intervento_pome_da;
        }
        try {
            if (!tmp_time[2].equals("00")) ret += ":" + tmp_time[2];
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Same trimming as getInterventoMattinaDa, applied to the afternoon end time.
     */
    public String getInterventoPomeriggioA() {
        if (intervento_pome_a == null) return intervento_pome_a;
        String[] tmp_time = this.intervento_pome_a.split("\\:");
        String ret;
        try {
            ret = tmp_time[0] + ":" + tmp_time[1];
        } catch (Exception e) {
            return this.intervento_pome_a;
        }
        try {
            if (!tmp_time[2].equals("00")) ret += ":" + tmp_time[2];
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Replaces literal "null" pieces bounded by spaces or commas with a single space:
     * "Roma,null,Milano" becomes "Roma Milano" and "Via X null 5" becomes "Via X 5". Null input
     * returns null.
     */
    public String getInterventoLocalita() {
        String localita = this.intervento_localita != null ? this.intervento_localita.replaceAll(" null ", " ")
                .replaceAll(" null,", " ").replaceAll(",null,", " ")
                .replaceAll(",null ", " ") : this.intervento_localita;
        return localita;
    }

    /**
     * This String overload parses through MyDate; the Date overload below stores its argument
     * directly.
     */
    public void setInterventoData(String tmpData) {
        this.intervento_data = new MyDate(tmpData).getDate();
    }

    /**
     * The format produced here is the one generateWsParameters sends for intervento_data.
     */
    public String getInterventoDataString() {
        return new MyDate(intervento_data).toString();
    }

    /**
     * Parses the notification date the same way setInterventoData parses the main date.
     */
    public void setInterventoDataNotifica(String tmpData) {
        this.data_notifica = new MyDate(tmpData).getDate();
    }

    public String getInterventoDataNotificaString() {
        return new MyDate(data_notifica).toString();
    }

    /**
     * The order of checks matters: missing write permission refuses even a superuser, a superuser
     * then bypasses the lock, and for everyone else a lock value of 1 refuses.
     */
    public boolean canEdit(Context context) {
        PermessiUtil permessiUtil = new PermessiUtil(context);

        // CHECK PERMESSO AVANZATO
        if (!permessiUtil.canWriteOnInterventi()) {
            return false;
        }

        // SUPERUTENTE PUO FAR TUTTO
        if (permessiUtil.isSuperUser()) {
            return true;
        }

        // STATO LOCK
        //SE LOCK RO E NON SUPERUTENTE
        if (getIntervento_stato_lock() == 1)
            return false;


        return true;

    }

    /**
     * First requires canDelete. A superuser is then allowed, a lock value of 1 refuses, and
     * otherwise only the creator passes: uid 12 with current user 12 gives true, and current user
     * 7 gives false.
     */
    public boolean canDeleteCurrentTask(Context context) {
        PermessiUtil permessiUtil = new PermessiUtil(context);


        // CHECK PERMESSO D CANCELLAZIONE
        if (!canDelete(context)) {
            return false;
        }

        // SUPERUTENTE PUO FAR TUTTO
        if (permessiUtil.isSuperUser()) {
            return true;
        }

        // STATO LOCK
        //SE LOCK RO NON PUO CANCELLARLO
        if (getIntervento_stato_lock() == 1)
            return false;


        //INTERVENTO UID == USER CORRENTE PUO DILETARLO

        if (this.getInterventoUid() == AppUtility.getCurrentUserId(context))
            return true;

        return false;
    }

    /**
     * Refuses when the explicit deny flag is set or write permission is missing, and otherwise
     * allows; lock and creator are checked only in canDeleteCurrentTask.
     */
    public boolean canDelete(Context context) {
        PermessiUtil permessiUtil = new PermessiUtil(context);

        // CHECK FLAG PERMESSO AVANZATO
        if (permessiUtil.cantDeleteIntervento())
            return false;

        // CHECK PERMESSO AVANZATO
        if (!permessiUtil.canWriteOnInterventi()) {
            return false;
        }


        // SUPERUTENTE PUO FAR TUTTO
        if (permessiUtil.isSuperUser()) {
            return true;
        }

        return true;
    }

    /**
     * Allowed unless PermessiUtil reports the deny flag for sending the rapportino.
     */
    public boolean canSendRapportino(Context context) {
        PermessiUtil permessiUtil = new PermessiUtil(context);

        return !permessiUtil.cantSendRapportinoIntervento();

    }


    public String getAnagraficaTelefono() {
        return anagrafica_telefono;
    }

    public int getInterventi_responsabile() {
        return interventi_responsabile;
    }

    public String getInterventoAnagraficaEmail() {
        return anagrafica_email;
    }

    public String getInterventoAnagraficaRagioneSociale() {
        return anagrafica_ragione_sociale;
    }

    public int getInterventoAziendaId() {
        return intervento_azienda_id;
    }

    public int getInterventoCategoriaId() {
        return intervento_categoria_id;
    }

    public int getInterventoClienteId() {
        return intervento_cliente_id;
    }

    public int getInterventoCommessaId() {
        return intervento_commessa_id;
    }

    public String getInterventoCommessaTitolo() {
        return commessa_titolo;
    }

    public int getInterventoContatore() {
        return intervento_contatore;
    }

    public Float getInterventoCostoSpese() {
        return intervento_costo_spese;
    }

    public Date getInterventoData() {
        return intervento_data;
    }

    public Date getInterventoDataNotifica() {
        return data_notifica;
    }

    public String getInterventoDescrizione() {
        return intervento_descrizione;
    }

    public String getInterventoDescrizioneClean() {
        return intervento_descrizione_clean;
    }

    public Boolean getInterventoDirittoDiChiamata() {
        return intervento_diritto_chiamata;
    }

    public Float getInterventoDurata() {
        return intervento_durata;
    }

    public String getInterventoEmail() {
        return email;
    }

    public int getInterventoFatturato() {
        return intervento_fatturato;
    }

    public String getInterventoFullname() {
        return fullname;
    }

    public int getInterventoId() {
        return intervento_id;
    }

    public int getInterventoImpiantoId() {
        return intervento_impianto_id;
    }

    public String getInterventoImpiantoNome() {
        return impianto_nome;
    }

    public Boolean getInterventoInterno() {
        return intervento_interno;
    }

    public Float getInterventoKm() {
        return intervento_km;
    }

    public Float getInterventoLatitudine() {
        return intervento_latitudine;
    }

    public Float getInterventoLongitudine() {
        return intervento_longitudine;
    }

    /**
     * Returns the stored list itself, which may be null; changes made through it change what
     * generateWsParameters sends.
     */
    public ArrayList<Integer> getInterventoMezzi() {
        return mezzi_selected;
    }

    public String getInterventoNoteSpese() {
        return intervento_note_spese;
    }

    public int getInterventoNumProdotti() {
        return intervento_num_prodotti;
    }

    public String getInterventoPrioritaColore() {
        return intervento_priorita_colore;
    }

    public int getInterventoPrioritaId() {
        return intervento_priorita_id;
    }

    public String getInterventoSignaturePath() {
        return intervento_signature_path;
    }

    public String getInterventoStatoColore() {
        return intervento_stato_colore;
    }

    public int getInterventoStatoId() {
        return intervento_stato_id;
    }

    public int getInterventoTrasferta() {
        return intervento_trasferta;
    }

    public int getInterventoUid() {
        return intervento_uid;
    }

    public String getInterventoUsername() {
        return user_name;
    }

    /**
     * Returns the stored list itself, which may be null; it is sent only while intervento_id is
     * negative.
     */
    public ArrayList<Integer> getInterventoUtentiAssegnati() {
        return utenti_selected;
    }


    /**
     * @return the intervento_percontodi_id
     */
    public int getIntervento_percontodi_id() {
        return intervento_percontodi_id;
    }

    /**
     * Pass -1 to make generateWsParameters send an empty value; 0 is sent as "0".
     */
    public void setIntervento_percontodi_id(int intervento_percontodi_id) {
        this.intervento_percontodi_id = intervento_percontodi_id;
    }

    public String getIntervento_cliente_rag_soc_perconto() {
        return intervento_cliente_rag_soc_perconto;
    }

    public void setIntervento_cliente_rag_soc_perconto(String intervento_cliente_rag_soc_perconto) {
        this.intervento_cliente_rag_soc_perconto = intervento_cliente_rag_soc_perconto;
    }

    /**
     * @param anagrafica_telefono the anagrafica_telefono to set
     */
    public void setAnagraficaTelefono(String anagrafica_telefono) {
        this.anagrafica_telefono = anagrafica_telefono;
    }

    public int getIntervento_referente_id() {
        return intervento_referente_id;
    }

    public void setIntervento_referente_id(int intervento_referente_id) {
        this.intervento_referente_id = intervento_referente_id;
    }

    /**
     * Values above -1 are sent only while intervento_id is negative.
     */
    public void setInterventi_responsabile(int responsabileId) {
        this.interventi_responsabile = responsabileId;
    }

    public String getIntervento_referente() {
        return intervento_referente;
    }

    public void setIntervento_referente(String intervento_referente) {
        this.intervento_referente = intervento_referente;
    }

    /**
     * @param anagrafica_email the anagrafica_email to set
     */
    public void setInterventoAnagraficaEmail(String anagrafica_email) {
        this.anagrafica_email = anagrafica_email;
    }

    /**
     * @param anagrafica_ragione_sociale the anagrafica_ragione_sociale to set
     */
    public void setInterventoAnagraficaRagioneSociale(String anagrafica_ragione_sociale) {
        this.anagrafica_ragione_sociale = anagrafica_ragione_sociale;
    }

    /**
     * @param intervento_azienda_id the intervento_azienda_id to set
     */
    public void setInterventoAziendaId(int intervento_azienda_id) {
        this.intervento_azienda_id = intervento_azienda_id;
    }

    /**
     * @param intervento_categoria_descrizione the intervento_categoria_descrizione to set
     */
    public void setInterventoCategoriaDescrizione(String intervento_categoria_descrizione) {
        // Stores the raw key; getInterventoCategoriaDescrizione returns its translation.
        this.intervento_categoria_descrizione = intervento_categoria_descrizione;
    }

    /**
     * @param intervento_categoria_id the intervento_categoria_id to set
     */
    public void setInterventoCategoriaId(int intervento_categoria_id) {
        this.intervento_categoria_id = intervento_categoria_id;
    }

    /**
     * @param intervento_cliente_id the intervento_cliente_id to set
     */
    public void setInterventoClienteId(int intervento_cliente_id) {
        this.intervento_cliente_id = intervento_cliente_id;
    }

    /**
     * @param intervento_commessa_id the intervento_commessa_id to set
     */
    public void setInterventoCommessaId(int intervento_commessa_id) {
        this.intervento_commessa_id = intervento_commessa_id;
    }

    /**
     * @param commessa_titolo the commessa_titolo to set
     */
    public void setInterventoCommessaTitolo(String commessa_titolo) {
        this.commessa_titolo = commessa_titolo;
    }

    /**
     * @param intervento_contatore the intervento_contatore to set
     */
    public void setInterventoContatore(int intervento_contatore) {
        this.intervento_contatore = intervento_contatore;
    }

    /**
     * @param intervento_costo_spese the intervento_costo_spese to set
     */
    public void setInterventoCostoSpese(Float intervento_costo_spese) {
        this.intervento_costo_spese = intervento_costo_spese;
    }

    /**
     * @param intervento_data the intervento_data to set
     */
    public void setInterventoData(Date intervento_data) {
        // Stores the Date as given, without MyDate parsing.
        this.intervento_data = intervento_data;
    }

    /**
     * @param data_notifica the data_notifica to set
     */
    public void setInterventoDataNotifica(Date data_notifica) {
        this.data_notifica = data_notifica;
    }

    /**
     * @param intervento_descrizione the intervento_descrizione to set
     */
    public void setInterventoDescrizione(String intervento_descrizione) {
        this.intervento_descrizione = intervento_descrizione;
    }

    /**
     * @param intervento_descrizione_clean the intervento_descrizione_clean to set
     */
    public void setInterventoDescrizioneClean(String intervento_descrizione_clean) {
        this.intervento_descrizione_clean = intervento_descrizione_clean;
    }

    /**
     * @param intervento_diritto_chiamata the intervento_diritto_chiamata to set
     */
    public void setInterventoDirittoDiChiamata(Boolean intervento_diritto_chiamata) {
        this.intervento_diritto_chiamata = intervento_diritto_chiamata;
    }

    /**
     * @param intervento_durata the intervento_durata to set
     */
    public void setInterventoDurata(Float intervento_durata) {
        this.intervento_durata = intervento_durata;
    }

    /**
     * @param email the email to set
     */
    public void setInterventoEmail(String email) {
        this.email = email;
    }

    /**
     * @param intervento_fatturato the intervento_fatturato to set
     */
    public void setInterventoFatturato(int intervento_fatturato) {
        this.intervento_fatturato = intervento_fatturato;
    }

    /**
     * @param fullname the fullname to set
     */
    public void setInterventoFullname(String fullname) {
        this.fullname = fullname;
    }

    /**
     * @param intervento_id the intervento_id to set
     */
    public void setInterventoId(int intervento_id) {
        // The sign matters: a negative id makes generateWsParameters include assigned users and
        // the responsabile.
        this.intervento_id = intervento_id;
    }

    /**
     * @param intervento_impianto_id the intervento_impianto_id to set
     */
    public void setInterventoImpiantoId(int intervento_impianto_id) {
        this.intervento_impianto_id = intervento_impianto_id;
    }

    /**
     * @param impianto_nome the impianto_nome to set
     */
    public void setInterventoImpiantoNome(String impianto_nome) {
        this.impianto_nome = impianto_nome;
    }

    /**
     * @param intervento_interno the intervento_interno to set
     */
    public void setInterventoInterno(Boolean intervento_interno) {
        this.intervento_interno = intervento_interno;
    }

    /**
     * @param intervento_km the intervento_km to set
     */
    public void setInterventoKm(Float intervento_km) {
        this.intervento_km = intervento_km;
    }

    /**
     * @param intervento_latitudine the intervento_latitudine to set
     */
    public void setInterventoLatitudine(Float intervento_latitudine) {
        this.intervento_latitudine = intervento_latitudine;
    }

    /**
     * @param intervento_localita the intervento_localita to set
     */
    public void setInterventoLocalita(String intervento_localita) {
        this.intervento_localita = intervento_localita;
    }

    /**
     * @param intervento_longitudine the intervento_longitudine to set
     */
    public void setInterventoLongitudine(Float intervento_longitudine) {
        this.intervento_longitudine = intervento_longitudine;
    }

    /**
     * @param intervento_matt_a the intervento_matt_a to set
     */
    public void setInterventoMattinaA(String intervento_matt_a) {
        this.intervento_matt_a = intervento_matt_a;
    }

    /**
     * @param intervento_matt_da the intervento_matt_da to set
     */
    public void setInterventoMattinaDa(String intervento_matt_da) {
        this.intervento_matt_da = intervento_matt_da;
    }

    /**
     * @param mezzi_selected the mezzi_selected to set
     */
    public void setInterventoMezzi(ArrayList<Integer> mezzi_selected) {
        // Keeps the caller's list reference; later changes to that list show up in the parameters.
        this.mezzi_selected = mezzi_selected;
    }

    /**
     * @param intervento_note_spese the intervento_note_spese to set
     */
    public void setInterventoNoteSpese(String intervento_note_spese) {
        this.intervento_note_spese = intervento_note_spese;
    }

    /**
     * @param intervento_num_prodotti the intervento_num_prodotti to set
     */
    public void setInterventoNumProdotti(int intervento_num_prodotti) {
        this.intervento_num_prodotti = intervento_num_prodotti;
    }

    /**
     * @param intervento_pome_a the intervento_pome_a to set
     */
    public void setInterventoPomeriggioA(String intervento_pome_a) {
        this.intervento_pome_a = intervento_pome_a;
    }

    /**
     * @param intervento_pome_da the intervento_pome_da to set
     */
    public void setInterventoPomeriggioDa(String intervento_pome_da) {
        this.intervento_pome_da = intervento_pome_da;
    }

    /**
     * @param intervento_priorita_colore the intervento_priorita_colore to set
     */
    public void setInterventoPrioritaColore(String intervento_priorita_colore) {
        this.intervento_priorita_colore = intervento_priorita_colore;
    }

    /**
     * @param intervento_priorita_descrizione the intervento_priorita_descrizione to set
     */
    public void setInterventoPrioritaDescrizione(String intervento_priorita_descrizione) {
        // Stores the raw key; getInterventoPrioritaDescrizione returns its translation.
        this.intervento_priorita_descrizione = intervento_priorita_descrizione;
    }

    /**
     * @param intervento_priorita_id the intervento_priorita_id to set
     */
    public void setInterventoPrioritaId(int intervento_priorita_id) {
        this.intervento_priorita_id = intervento_priorita_id;
    }

    /**
     * @param intervento_signature_path the intervento_signature_path to set
     */
    public void setInterventoSignaturePath(String intervento_signature_path) {
        this.intervento_signature_path = intervento_signature_path;
    }

    /**
     * @param intervento_stato_colore the intervento_stato_colore to set
     */
    public void setInterventoStatoColore(String intervento_stato_colore) {
        this.intervento_stato_colore = intervento_stato_colore;
    }

    /**
     * @param intervento_stato_descrizione the intervento_stato_descrizione to set
     */
    public void setInterventoStatoDescrizione(String intervento_stato_descrizione) {
        // Stores the raw key; getInterventoStatoDescrizione returns its translation, so a get
        // after a set may differ from the value set.
        this.intervento_stato_descrizione = intervento_stato_descrizione;
    }

    /**
     * @param intervento_stato_id the intervento_stato_id to set
     */
    public void setInterventoStatoId(int intervento_stato_id) {
        this.intervento_stato_id = intervento_stato_id;
    }

    /**
     * @param intervento_trasferta the intervento_trasferta to set
     */
    public void setInterventoTrasferta(int intervento_trasferta) {
        // Use -1 for unset; any other value, including 0, is sent as a number.
        this.intervento_trasferta = intervento_trasferta;
    }

    /**
     * @param intervento_uid the intervento_uid to set
     */
    public void setInterventoUid(int intervento_uid) {
        // The value is compared with the current user id when deciding whether a non-superuser may
        // delete.
        this.intervento_uid = intervento_uid;
    }

    /**
     * @param user_name the user_name to set
     */
    public void setInterventoUsername(String user_name) {
        this.user_name = user_name;
    }

    /**
     * @param utentiAssegnati the utenti_selected to set
     */
    public void setInterventoUtentiAssegnati(ArrayList<Integer> utentiAssegnati) {
        // Keeps the caller's list reference; an empty list sends no user entries, just as null
        // does.
        this.utenti_selected = utentiAssegnati;
    }

    public boolean isIntervento_destination_toggle() {
        return intervento_destination_toggle;
    }

    public void setIntervento_destination_toggle(boolean intervento_destination_toggle) {
        this.intervento_destination_toggle = intervento_destination_toggle;
    }

    /**
     * @return the intervento_lang
     */
    public String getIntervento_lang() {
        return intervento_lang;
    }

    /**
     * @param intervento_lang the intervento_lang to set
     */
    public void setIntervento_lang(String intervento_lang) {
        // A null or blank value makes generateWsParameters fall back to Language.IT.
        this.intervento_lang = intervento_lang;
    }


    public boolean isForce_save_task() {
        return force_save_task;
    }

    /**
     * Setting this to true adds force_save_task=1 to the next parameter list.
     */
    public void setForce_save_task(boolean force_save_task) {
        this.force_save_task = force_save_task;
    }

    public String getIntervento_note() {
        return intervento_note;
    }

    public void setIntervento_note(String intervento_note) {
        this.intervento_note = intervento_note;
    }

    public int getIntervento_movimenta_magazzino() {
        return intervento_movimenta_magazzino;
    }

    /**
     * Defaults to -1 from both constructors; it is not part of the outgoing parameters.
     */
    public void setIntervento_movimenta_magazzino(int intervento_movimenta_magazzino) {
        this.intervento_movimenta_magazzino = intervento_movimenta_magazzino;
    }

    public int getIntervento_magazzino_id() {
        return intervento_magazzino_id;
    }

    public void setIntervento_magazzino_id(int intervento_magazzino_id) {
        this.intervento_magazzino_id = intervento_magazzino_id;
    }

    public String getIntervento_magazzino_nome() {
        return intervento_magazzino_nome;
    }

    public void setIntervento_magazzino_nome(String intervento_magazzino_nome) {
        this.intervento_magazzino_nome = intervento_magazzino_nome;
    }

    /**
     * canEdit and canDeleteCurrentTask compare this value with 1.
     */
    public int getIntervento_stato_lock() {
        return intervento_stato_lock;
    }

    /**
     * Setting 1 makes canEdit and canDeleteCurrentTask refuse for non-superusers; other values
     * leave the decision to the remaining checks.
     */
    public void setIntervento_stato_lock(int intervento_stato_lock) {
        this.intervento_stato_lock = intervento_stato_lock;
    }

}
