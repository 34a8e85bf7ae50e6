/*
 * Sends create, update, fetch and delete requests for the activities of an intervention, reading
 * each form field from an AttivitaIntervento getter and posting through ApiUtil under the
 * "ws_interventi/" prefix. Fetch and delete first check their required ids and report a missing
 * one through callback.onFail, without making any request.
 */
package app.landenor.syncrogest.webservice;

import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.AttivitaIntervento;
import app.landenor.syncrogest.entities.enums.HttpMethod;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.NameValue;

import java.util.ArrayList;

public class WsInterventiAttivita {

    /**
     * Same prefix text as WsInterventi.baseEndpoint but a separate field, so reassigning one does
     * not affect the other.
     */
    public static String baseEndpoint = "ws_interventi/";

    /**
     * Posts the same keys as updateAttivita except interventi_attivita_id, which only the update
     * sends; that id is what tells the two requests apart.
     */
    public static void insertAttivita(AttivitaIntervento attivitaIntervento, final ApiCallback apiCallback) {

        final ArrayList<NameValue> nameValues = new ArrayList<>();

        nameValues.add(new NameValue("interventi_attivita_intervento_id", attivitaIntervento.getInterventi_attivita_intervento_id()));
        nameValues.add(new NameValue("interventi_attivita_titolo", attivitaIntervento.getInterventi_attivita_titolo()));
        nameValues.add(new NameValue("interventi_attivita_data", attivitaIntervento.getInterventi_attivita_data()));
        nameValues.add(new NameValue("interventi_attivita_dalle_ore", attivitaIntervento.getInterventi_attivita_dalle_ore()));
        nameValues.add(new NameValue("interventi_attivita_incaricato_id", attivitaIntervento.getInterventi_attivita_incaricato_id()));
        nameValues.add(new NameValue("interventi_attivita_alle_ore", attivitaIntervento.getInterventi_attivita_alle_ore()));
        nameValues.add(new NameValue("interventi_attivita_durata", attivitaIntervento.getInterventi_attivita_durata()));
        nameValues.add(new NameValue("interventi_attivita_descrizione", attivitaIntervento.getInterventi_attivita_descrizione()));
        nameValues.add(new NameValue("interventi_attivita_tariffa_id", attivitaIntervento.getInterventi_attivita_tariffa_id()));

        // force_save_task is sent as "1" only when the flag is set; otherwise the key is omitted,
        // never sent as 0.
        if(attivitaIntervento.isForce_save_task())
            nameValues.add(new NameValue("force_save_task",String.valueOf(1)));

        ApiUtil.makeRequest(true, baseEndpoint + "insert_attivita", nameValues, HttpMethod.POST, apiCallback);
    }

    public static void updateAttivita(AttivitaIntervento attivitaIntervento, final ApiCallback apiCallback) {

        final ArrayList<NameValue> nameValues = new ArrayList<>();

        nameValues.add(new NameValue("interventi_attivita_intervento_id", attivitaIntervento.getInterventi_attivita_intervento_id()));
        nameValues.add(new NameValue("interventi_attivita_titolo", attivitaIntervento.getInterventi_attivita_titolo()));
        nameValues.add(new NameValue("interventi_attivita_data", attivitaIntervento.getInterventi_attivita_data()));
        nameValues.add(new NameValue("interventi_attivita_dalle_ore", attivitaIntervento.getInterventi_attivita_dalle_ore()));
        nameValues.add(new NameValue("interventi_attivita_incaricato_id", attivitaIntervento.getInterventi_attivita_incaricato_id()));
        nameValues.add(new NameValue("interventi_attivita_alle_ore", attivitaIntervento.getInterventi_attivita_alle_ore()));
        nameValues.add(new NameValue("interventi_attivita_durata", attivitaIntervento.getInterventi_attivita_durata()));
        // The activity id sits among the other fields rather than first, and is the one key
        // insertAttivita does not send.
        nameValues.add(new NameValue("interventi_attivita_id", attivitaIntervento.getInterventi_attivita_id()));
        nameValues.add(new NameValue("interventi_attivita_descrizione", attivitaIntervento.getInterventi_attivita_descrizione()));
        nameValues.add(new NameValue("interventi_attivita_tariffa_id", attivitaIntervento.getInterventi_attivita_tariffa_id()));

        if(attivitaIntervento.isForce_save_task())
            nameValues.add(new NameValue("force_save_task",String.valueOf(1)));

        ApiUtil.makeRequest(true, baseEndpoint + "update_attivita", nameValues, HttpMethod.POST, apiCallback);
    }

    public static void getAttivita(String interventoId, String attivitaId, ApiCallback callback) {
        final ArrayList<NameValue> nameValues = new ArrayList<>();

        // Either null id fails locally with an ApiError of code 500 through onFail, so the caller
        // still hears back even though no request is made.
        if (interventoId == null || attivitaId == null) {
            callback.onFail(new ApiError(500, "One of the parameters is null",null));
        } else {
            nameValues.add(new NameValue("intervento_id", interventoId));
            nameValues.add(new NameValue("intervento_attivita_id", attivitaId));

            ApiUtil.makeRequest(true, baseEndpoint + "attivita", nameValues, HttpMethod.POST, callback);
        }
    }

    public static void deleteAttivita(AttivitaIntervento attivita, ApiCallback callback) {
        // check turns false for a null activity or a null activity id; the activity is tested for
        // null first, so the getter is never called on null.
        boolean check = true;
        if (attivita == null) {
            check = false;
        } else if (attivita.getInterventi_attivita_id() == null)
            check = false;

        if (check) {
            final ArrayList<NameValue> nameValues = new ArrayList<>();
            nameValues.add(new NameValue("interventi_attivita_id", attivita.getInterventi_attivita_id()));
            ApiUtil.makeRequest(true, baseEndpoint + "remove_attivita", nameValues, HttpMethod.POST, callback);
        }else
            callback.onFail(new ApiError(500, "getInterventi_attivita_id is null",null));
    }
}
