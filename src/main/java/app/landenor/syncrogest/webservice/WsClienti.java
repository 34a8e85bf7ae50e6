/*
 * Wraps the client (anagrafica) and site endpoints as static methods that build name/value fields,
 * POST them through ApiUtil and report to an ApiCallback. The class is abstract and extends Ws,
 * whose constructors it forwards, but every request method is static and uses no instance state.
 * Insert and update share one method per entity: a boolean picks the action name, and the caller
 * supplies the full field list.
 */
package app.landenor.syncrogest.webservice;

import android.app.Activity;
import android.content.Context;

import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.enums.CustomerType;
import app.landenor.syncrogest.entities.enums.HttpMethod;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.NameValue;

import java.util.ArrayList;

public abstract class WsClienti extends Ws {
    public static String baseEndpoint = "ws_clienti/";

    public WsClienti(Context context) {
        super(context);
    }

    public WsClienti(Activity activity) {
        super(activity);
    }

    /**
     * Joins the types into one comma-separated value, e.g. [A, B] gives "A,B" and an empty list
     * gives "". The field is appended to the caller's own extraParams list, so reusing that list
     * for a second call sends tipologia twice.
     */
    public static void getClienti(ArrayList<CustomerType> tipologia, ArrayList<NameValue> extraParams, ApiCallback callback){
        String types = "";

        for(CustomerType type: tipologia) {
            // The emptiness check makes the first type start the string and prefixes each later
            // one with a comma.
            if(!types.trim().isEmpty())
                types += ("," + type.toString());
            else
                types = type.toString();
        }

        extraParams.add(new NameValue("tipologia", types));

        ApiUtil.makeRequest(true, baseEndpoint + "clienti", extraParams, HttpMethod.POST, callback);
    }

    public static void getTipologiaSedi(ApiCallback cb) {
        ArrayList<NameValue> parameters = new ArrayList<>();
        ApiUtil.makeRequest(true, baseEndpoint + "tipologie_sedi", parameters, HttpMethod.POST, cb);
    }

    public static void getClientiFilter(String search, String years, ApiCallback callback){
        ArrayList<NameValue> parameters = new ArrayList<>();
        // tutti is fixed to "1" and years is sent as given, even if null; find is added only for a
        // non-null search.
        parameters.add(new NameValue("tutti", "1"));
        parameters.add(new NameValue("years", years));

        if(search != null){
            parameters.add(new NameValue("find", search));
        }

        ApiUtil.makeRequest(true, baseEndpoint + "clienti", parameters, HttpMethod.POST, callback);
    }

    public static void getCliente(String anagrafica_id, ApiCallback callback){
        // A null id fails at once with a local ApiError 500, and no request is made.
        if(anagrafica_id == null){
            callback.onFail(new ApiError(500, "anagrafica Id is null", null));
            return;
        }

        ArrayList<NameValue> parameters = new ArrayList<>();
        parameters.add(new NameValue("anagrafica_id", anagrafica_id));

        ApiUtil.makeRequest(true, baseEndpoint+"cliente", parameters, HttpMethod.POST, callback);
    }

    public static void getSedi(String anagraficaId, ApiCallback callback){
        ArrayList<NameValue> parameters = new ArrayList<>();
        parameters.add(new NameValue("anagrafica_id", anagraficaId));

        ApiUtil.makeRequest(true, baseEndpoint+"sedi", parameters, HttpMethod.POST, callback);
    }

    /**
     * isInsert picks insert_cliente or update_cliente; the parameters list is passed on unchanged.
     */
    public static void insertUpdateCliente(boolean isInsert, ArrayList<NameValue> parameters, ApiCallback cb){
        ApiUtil.makeRequest(true, baseEndpoint+(isInsert ? "insert_cliente" : "update_cliente"), parameters, HttpMethod.POST, cb);
    }

    public static void removeCliente(String anagraficaId, ApiCallback callback){
        ArrayList<NameValue> parameters = new ArrayList<>();
        parameters.add(new NameValue("anagrafica_id", anagraficaId));

        ApiUtil.makeRequest(true, baseEndpoint+"remove_cliente", parameters, HttpMethod.POST, callback);
    }

    public static void insertUpdateSede(boolean isInsert, ArrayList<NameValue> parameters, ApiCallback cb){
        ApiUtil.makeRequest(true, baseEndpoint+(isInsert?"insert_sede":"update_sede"), parameters, HttpMethod.POST, cb);
    }

    public static void removeSede(String sedeId, ApiCallback callback){
        ArrayList<NameValue> parameters = new ArrayList<>();
        parameters.add(new NameValue("sede_id", sedeId));

        ApiUtil.makeRequest(true, baseEndpoint+"remove_sede", parameters, HttpMethod.POST, callback);
    }

}
