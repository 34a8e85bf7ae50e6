/*
 * Sends ticket operations to the server. Every static method builds NameValue pairs, targets a
 * path under baseEndpoint and calls ApiUtil.makeRequest with POST, leaving the result to the
 * caller's ApiCallback. Ticket, note and relation ids are passed as strings, and only getTicket
 * rejects a null id before sending. Methods that take customParams forward the caller's pairs
 * without adding any, so the caller decides which fields the server receives.
 */
package app.landenor.syncrogest.webservice;

import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.enums.HttpMethod;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.NameValue;

import java.util.ArrayList;

public class WsTicket {

    /**
     * Has no trailing slash, so each action starts with "/": baseEndpoint + "/tickets" gives
     * "ws_ticket/tickets". It is public and not final, so reassigning it redirects every method
     * here.
     */
    public static String baseEndpoint = "ws_ticket";

    public static void listTicket(ArrayList<NameValue> customParams, ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>();

        // Copies the caller's pairs. A null list throws from addAll before any request is made.
        params.addAll(customParams);
        ApiUtil.makeRequest( true,baseEndpoint + "/tickets", params, HttpMethod.POST, apiCallback);
    }

    public static void listTicketFiltered(String value, String tutti, ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>();
        // Uses the same filter shape as the product list: "tutti" is fixed at "1", the argument
        // tutti goes under "years", and "find" is added only for a non-null value.
        params.add(new NameValue("tutti", "1"));
        params.add(new NameValue("years", tutti));
        if(value!=null) params.add(new NameValue("find", value));
        ApiUtil.makeRequest( true,baseEndpoint + "/tickets", params, HttpMethod.POST, apiCallback);
    }

    public static void getConf(ArrayList<NameValue> customParams, ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>();

        params.addAll(customParams);
        ApiUtil.makeRequest(true, baseEndpoint + "/conf", params, HttpMethod.POST, apiCallback);
    }

    public static void listStatiTicket(ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>();
        ApiUtil.makeRequest( true,baseEndpoint + "/stati", params, HttpMethod.POST, apiCallback);
    }

    public static void listCategorieTicket(ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>();
        ApiUtil.makeRequest( true,baseEndpoint + "/categorie", params, HttpMethod.POST, apiCallback);
    }

    public static void saveTicket(ArrayList<NameValue> customParams,ApiCallback apiCallback){
        // The copy constructor snapshots customParams, so later changes to the caller's list do
        // not alter the list passed on here. A null list throws NullPointerException.
        ArrayList<NameValue> params = new ArrayList<>(customParams);
        ApiUtil.makeRequest( true,baseEndpoint + "/save_ticket", params, HttpMethod.POST, apiCallback);
    }

    public static void removeTicket(String ticketId,ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("ticket_id", String.valueOf(ticketId)));
        ApiUtil.makeRequest( true,baseEndpoint + "/remove", params, HttpMethod.POST, apiCallback);
    }

    /**
     * Posts to the same "/categorie" path as listCategorieTicket, so both methods send the same
     * request.
     */
    public static void getCategorie(ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>();
        ApiUtil.makeRequest( true,baseEndpoint + "/categorie", params, HttpMethod.POST, apiCallback);
    }


    /**
     * Calls the "genera_intervento" action for the given ticket. String.valueOf sends a null id as
     * the text "null".
     */
    public static void convertInTask(String ticketId,ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("ticket_id", String.valueOf(ticketId)));
        ApiUtil.makeRequest( true,baseEndpoint + "/genera_intervento", params, HttpMethod.POST, apiCallback);
    }

    public static void star(String ticketId,ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("ticket_id", String.valueOf(ticketId)));
        ApiUtil.makeRequest(true, baseEndpoint + "/star", params, HttpMethod.POST, apiCallback);
    }

    public static void getTicket(String ticketId, ApiCallback apiCallback){

        // A null id is reported through onFail with code 500 straight away, on the caller's
        // thread, and no request follows.
        if(ticketId==null){
            apiCallback.onFail(new ApiError(500,"ticket_id Id is null",null));
            return;
        }

        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("ticket_id", String.valueOf(ticketId)));
        ApiUtil.makeRequest( true,baseEndpoint + "/ticket", params, HttpMethod.POST, apiCallback);
    }

    public static void noteTicket(String ticketId, boolean privateNote, ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>();
        // The flag is added in both branches, as "1" or "0", so the "is_private" key is always
        // present.
        if(privateNote) params.add(new NameValue("is_private", "1"));
        else params.add(new NameValue("is_private", "0"));
        params.add(new NameValue("ticket_id", String.valueOf(ticketId)));
        ApiUtil.makeRequest( true,baseEndpoint + "/note", params, HttpMethod.POST, apiCallback);
    }

    public static void showRelationShip(String ticketId, ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>();
        // Unlike the methods that use String.valueOf, this passes the id as is, so a null reaches
        // NameValue as null rather than as "null".
        params.add(new NameValue("ticket_id", ticketId));
        ApiUtil.makeRequest(true, baseEndpoint + "/show_relationship", params, HttpMethod.POST, apiCallback);
    }

    public static void getCustomerTicket(String ticketId,ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("ticket_id", ticketId));
        ApiUtil.makeRequest( true, baseEndpoint + "/customer", params, HttpMethod.POST, apiCallback);
    }

    public static void removeRelationShip(String relazioneId,ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>();
        // Removal is keyed by the relation's own id under "ticket_relation_id", not by a ticket
        // id.
        params.add(new NameValue("ticket_relation_id", relazioneId));
        ApiUtil.makeRequest( true,baseEndpoint + "/remove_relationship", params, HttpMethod.POST, apiCallback);
    }

    public static void saveRelationship(ArrayList<NameValue> customParams,ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>(customParams);
        ApiUtil.makeRequest( true,baseEndpoint + "/save_relationship", params, HttpMethod.POST, apiCallback);
    }

    public static void searchTicketForRelationship(String ticketId, String query,ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("ticket_id", String.valueOf(ticketId)));
        // The query is added even when null; only the ticket id goes through String.valueOf.
        params.add(new NameValue("query", query));
        ApiUtil.makeRequest( true,baseEndpoint + "/relations_search", params, HttpMethod.POST, apiCallback);
    }

    public static void saveNota(ArrayList<NameValue> customParams,ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>(customParams);
        ApiUtil.makeRequest( true,baseEndpoint + "/save_nota", params, HttpMethod.POST, apiCallback);
    }

    public static void removeNota(String nota_ID,ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>();
        // Notes are removed by "ticket_nota_id", while saving goes through saveNota with
        // caller-built pairs.
        params.add(new NameValue("ticket_nota_id", nota_ID));
        ApiUtil.makeRequest( true,baseEndpoint + "/remove_nota", params, HttpMethod.POST, apiCallback);
    }
}
