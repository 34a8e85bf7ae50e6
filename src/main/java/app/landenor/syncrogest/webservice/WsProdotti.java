/*
 * Sends product requests to the server. Each static method builds a list of NameValue pairs,
 * appends an action name to baseEndpoint and passes both to ApiUtil.makeRequest with POST and the
 * caller's ApiCallback. Nothing is returned or stored here, so callers see the outcome only
 * through the callback. Only getProdotto checks its input before sending anything.
 */
package app.landenor.syncrogest.webservice;

import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.enums.HttpMethod;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.NameValue;

import java.util.ArrayList;

/**
 * * <p>
 * *     Web service utilizzato per operare sui prodotti
 * *     </p>
 */
public abstract class WsProdotti {

    /**
     * Public, static and not final, so any assignment changes the prefix for every later call. The
     * trailing slash matters because actions are appended without one: "ws_prodotti/" + "marche"
     * gives "ws_prodotti/marche".
     */
    public static String baseEndpoint = "ws_prodotti/";

    public static void getProdotti(ArrayList<NameValue> customParams, ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>();
        // Copies the caller's entries into a fresh list. A null customParams makes addAll throw
        // NullPointerException before any request is made.
        params.addAll(customParams);
        ApiUtil.makeRequest(true, baseEndpoint + "prodotti", params, HttpMethod.POST, apiCallback);
    }

    public static void getProdottiFilter(String tutti, String term, ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>();
        // Key "tutti" is always sent as "1", while the argument named tutti travels under key
        // "years". "find" is added only for a non-null term, so a null term sends just two pairs.
        params.add(new NameValue("tutti", "1"));
        params.add(new NameValue("years", tutti));
        if(term!=null) params.add(new NameValue("find", term));
        ApiUtil.makeRequest( true,baseEndpoint + "prodotti", params, HttpMethod.POST, apiCallback);
    }

    public static void getProdotto(String prodottoID, ApiCallback apiCallback){

        // A null id fails at once: onFail runs on the calling thread with code 500 before this
        // method returns, and no request is sent.
        if(prodottoID==null){
            apiCallback.onFail(new ApiError(500,"prodotto Id is null",null));
            return;
        }

        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("prodotto_id", prodottoID));
        ApiUtil.makeRequest( true,baseEndpoint + "prodotto", params, HttpMethod.POST, apiCallback);
    }

    public static void getMagazzini(ArrayList<NameValue> customParams, ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>();
        params.addAll(customParams);
        ApiUtil.makeRequest( true,baseEndpoint + "magazzini", params, HttpMethod.POST, apiCallback);
    }

    public static void getMarche(ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>();
        ApiUtil.makeRequest( true,baseEndpoint + "marche", params, HttpMethod.POST, apiCallback);
    }

    public static void getUnitaDiMisura(ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>();
        ApiUtil.makeRequest( true,baseEndpoint + "udm", params, HttpMethod.POST, apiCallback);
    }

    public static void getCategorie(ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>();
        ApiUtil.makeRequest( true,baseEndpoint + "categorie", params, HttpMethod.POST, apiCallback);
    }

    public static void insertUpdateProdotto(boolean insert, ArrayList<NameValue> params,ApiCallback apiCallback){
        // The caller's list is passed on as is, without a copy. insert true targets
        // "insert_prodotto" and false targets "update_prodotto".
        ApiUtil.makeRequest( true,baseEndpoint + (insert ? "insert_prodotto" : "update_prodotto"), params, HttpMethod.POST, apiCallback);
    }

    public static void removeProdotto(String prodottoID,ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>();
        // String.valueOf turns a null id into the text "null", so a request is still sent.
        params.add(new NameValue("prodotto_id", String.valueOf(prodottoID)));
        ApiUtil.makeRequest( true,baseEndpoint + "remove_prodotto", params, HttpMethod.POST, apiCallback);
    }

    public static void getListini(String anagraficaId,ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("anagrafica_id", String.valueOf(anagraficaId)));
        ApiUtil.makeRequest( true,baseEndpoint + "listini", params, HttpMethod.POST, apiCallback);
    }

}
