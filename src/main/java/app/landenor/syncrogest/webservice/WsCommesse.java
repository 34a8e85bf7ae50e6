/*
 * Static wrappers for the commessa endpoints. Each one builds form fields, or takes them
 * ready-made from the caller or a Pacchetto, and POSTs them through ApiUtil to the ApiCallback.
 * One method instead opens the UpdateCommessa screen, optionally prefilled with a client, and
 * calls CommessaManager.resetIntervento unless the flow began from a task. Listing has three entry
 * points that all hit the same "commesse" action with different field sets.
 */
package app.landenor.syncrogest.webservice;

import android.app.Activity;
import android.content.Intent;

import app.landenor.syncrogest.commessa.CommessaManager;
import app.landenor.syncrogest.commessa.activities.UpdateCommessa;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Pacchetto;
import app.landenor.syncrogest.entities.enums.HttpMethod;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.NameValue;

import java.util.ArrayList;

public abstract class WsCommesse {
    public static String baseEndpoint = "ws_commesse/";

    public static void getCommesseFilter(String years, String search, ApiCallback callback){
        ArrayList<NameValue> parameters = new ArrayList<>();
        // Same field rules as the client filter: tutti is fixed to "1", years is always sent, and
        // find is added only for a non-null search.
        parameters.add(new NameValue("tutti", "1"));
        parameters.add(new NameValue("years", years));

        if(search != null)
            parameters.add(new NameValue("find", search));

        ApiUtil.makeRequest(true, baseEndpoint + "commesse", parameters, HttpMethod.POST, callback);
    }

    public static void getRapportinoPdf(String commessaId, ApiCallback callback){
        ArrayList<NameValue> parameters = new ArrayList<>();
        parameters.add(new NameValue("commessa_id", commessaId));

        ApiUtil.makeRequest(true, baseEndpoint + "rapportino_pdf", parameters, HttpMethod.POST, callback);
    }

    /**
     * Positional variant: limit is sent as num and offSet as offset, and cliente_id is sent even
     * when null.
     */
    public static void getCommesse(String limit, String offSet, String cliente_id, ApiCallback callback) {
        ArrayList<NameValue> parameters = new ArrayList<>();
        parameters.add(new NameValue("num", limit));
        parameters.add(new NameValue("offset", offSet));
        parameters.add(new NameValue("cliente_id", cliente_id));

        ApiUtil.makeRequest(true, baseEndpoint + "commesse", parameters, HttpMethod.POST, callback);
    }

    /**
     * Caller-built variant for any other field combination against the same action.
     */
    public static void getCommesse(ArrayList<NameValue> parameters, ApiCallback callback) {
        ApiUtil.makeRequest(true, baseEndpoint + "commesse", parameters, HttpMethod.POST, callback);
    }

    public static void getCommessa(String commessaId, ApiCallback callback){
        // A null id fails at once with a local ApiError 500, and no request is made.
        if(commessaId == null){
            callback.onFail(new ApiError(500, "commessa Id is null", null));
            return;
        }

        ArrayList<NameValue> parameters = new ArrayList<>();
        parameters.add(new NameValue("commessa_id", commessaId));

        ApiUtil.makeRequest(true, baseEndpoint + "commessa", parameters, HttpMethod.POST, callback);
    }

    public static void getPacchetti(String commessaId, ApiCallback callback){
        ArrayList<NameValue> parameters = new ArrayList<>();
        parameters.add(new NameValue("commessa_id", commessaId));

        ApiUtil.makeRequest(true, baseEndpoint + "pacchetti", parameters, HttpMethod.POST, callback);
    }

    public static void insertUpdatePacchetto(Pacchetto pacchetto, ApiCallback callback){
        // The fields come entirely from Pacchetto.generateWsParameters.
        ApiUtil.makeRequest(true, baseEndpoint + "save_pacchetto", pacchetto.generateWsParameters(), HttpMethod.POST, callback);
    }

    public static void removePacchetto(String pacchettoId, ApiCallback callback){
        ArrayList<NameValue> parameters = new ArrayList<>();
        parameters.add(new NameValue("commessa_pacchetto_ore_id", pacchettoId));

        ApiUtil.makeRequest(true, baseEndpoint + "remove_pacchetto", parameters, HttpMethod.POST, callback);
    }

    public static void checkOrePacchetti(String commessaId, ApiCallback callback){
        ArrayList<NameValue> parameters = new ArrayList<>();
        parameters.add(new NameValue("commessa_id", commessaId));

        ApiUtil.makeRequest(true, baseEndpoint + "check_ore_pacchetti", parameters, HttpMethod.POST, callback);
    }

    public static void doStartInsertCommessa(Activity activity, int anagrafica_id, String ragione_sociale, boolean startFromTask) {
        Intent intent = new Intent(activity, UpdateCommessa.class);

        // The screen is prefilled only when the id is positive and the name is non-null; otherwise
        // it opens with no client extras.
        if(anagrafica_id > 0 && ragione_sociale != null) {
            intent.putExtra("anagrafica_id", anagrafica_id);
            intent.putExtra("anagrafica_ragione_sociale", ragione_sociale);
        }

        intent.putExtra("new_commessa_from_task", startFromTask);

        // Starting from a task skips resetIntervento; any other start calls it before the screen
        // opens.
        if(!startFromTask)
            CommessaManager.resetIntervento();

        // Request code 1 is the code the calling activity receives back in onActivityResult for
        // this screen.
        activity.startActivityForResult(intent, 1);
    }

    public static void insertUpdateCommessa(boolean isInsert, ArrayList<NameValue> parameters, ApiCallback cb){
        // The update path is written out in full rather than built from baseEndpoint, so it stays
        // "ws_commesse/update_commessa" even if baseEndpoint is reassigned.
        ApiUtil.makeRequest(true, (isInsert ? baseEndpoint + "insert_commessa" : "ws_commesse/update_commessa"), parameters, HttpMethod.POST, cb);
    }

    public static void removeCommessa(String commessaId, ApiCallback callback){
        ArrayList<NameValue> parameters = new ArrayList<>();
        parameters.add(new NameValue("commessa_id", commessaId));

        ApiUtil.makeRequest(true, baseEndpoint + "remove_commessa", parameters, HttpMethod.POST, callback);
    }
}
