/*
 * Sends clock-in records to the server. Each static method gathers NameValue pairs and posts them
 * to an action under baseEndpoint through ApiUtil.makeRequest, and the results go to the caller's
 * ApiCallback. doTimbratura and updateTimbraturaManuale both add coordinates only when both values
 * are given, and always tag the request with "piattaforma" set to "app".
 */
package app.landenor.syncrogest.webservice;

import app.landenor.syncrogest.entities.enums.HttpMethod;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.NameValue;

import java.util.ArrayList;

/**
 * <p>
 *     Web service utilizzato per le operazioni sulla timbratura
 * </p>
 */
public class WsTimbrature {

    public static String baseEndpoint = "ws_timbrature/";

    public static void prossimaTimbratura(ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>();
        ApiUtil.makeRequest(true, baseEndpoint + "prossima_timbratura", params, HttpMethod.POST, apiCallback);
    }

    public static void doTimbratura(boolean manuale, String ora, String data, String latitudine, String longitudine, ApiCallback apiCallback){

        ArrayList<NameValue> params = new ArrayList<>();

        // Coordinates are sent as a pair or not at all; one null value drops both.
        if(latitudine!=null && longitudine!=null){
            params.add(new NameValue("latitudine", latitudine));
            params.add(new NameValue("longitudine", longitudine));
        }

        // Time and date are sent only for manual entries. For example, manuale false with no
        // coordinates sends just "piattaforma" to "ws_timbrature/timbratura_automatica".
        if(manuale){
            params.add(new NameValue("ora_timbratura", ora));
            params.add(new NameValue("data_timbratura", data));
        }

        params.add(new NameValue("piattaforma", "app"));

        ApiUtil.makeRequest( true,baseEndpoint + (manuale ? "timbratura_manuale" :"timbratura_automatica"), params, HttpMethod.POST, apiCallback);
    }

    public static void updateTimbraturaManuale(String timbraturaId, String oraTimbratura, String latitudine, String longitudine, ApiCallback apiCallback){

        ArrayList<NameValue> params = new ArrayList<>();
        // The id and time are added even when null; only the coordinates are conditional.
        params.add(new NameValue("timbratura_id", timbraturaId));
        params.add(new NameValue("ora_timbratura", oraTimbratura));
        if(latitudine!=null && longitudine!=null){
            params.add(new NameValue("latitudine", latitudine));
            params.add(new NameValue("longitudine", longitudine));
        }
        params.add(new NameValue("piattaforma", "app"));

        ApiUtil.makeRequest( true,baseEndpoint + "update_timbratura_manuale", params, HttpMethod.POST, apiCallback);
    }

    public static void timbrature(ArrayList<NameValue> customParams, ApiCallback apiCallback){
        // Forwards the caller's list without copying it and adds no pairs of its own.
        ApiUtil.makeRequest( true,baseEndpoint + "timbrature", customParams, HttpMethod.POST, apiCallback);
    }

    public static void timbratura(String timbraturaId, ApiCallback apiCallback){

        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("timbratura_id", timbraturaId));

        ApiUtil.makeRequest( true,baseEndpoint + "timbratura", params, HttpMethod.POST, apiCallback);
    }
}
