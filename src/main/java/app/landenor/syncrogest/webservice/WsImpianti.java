/*
 * Static helpers for installations, the products attached to them and their custom fields, posting
 * to the ws_impianti/ prefix through ApiUtil and reporting to an ApiCallback. Most calls send
 * NameValue form lists; product insertion, product updates and custom-field saves send JSON bodies
 * through makeRequestJSON. insertRemoveProdottoModulo picks between the two forms by its remove
 * flag. insertImpiantoActivity opens UpdateImpianto instead of making a request.
 */
package app.landenor.syncrogest.webservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.CustomField;
import app.landenor.syncrogest.entities.Impianto;
import app.landenor.syncrogest.entities.Prodotto;
import app.landenor.syncrogest.entities.enums.HttpMethod;
import app.landenor.syncrogest.impianto.activities.UpdateImpianto;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.NameValue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WsImpianti extends Ws {


    public static String baseEndpoint = "ws_impianti/";

    public WsImpianti(Context context) {
        super(context);
    }

    public WsImpianti(Activity activity) {
        super(activity);
    }

    /**
     * Unlike the WsCrm list calls, the caller's list is handed to ApiUtil without copying.
     */
    public static void getImpianti(ArrayList<NameValue> params, ApiCallback apiCallback) {

        ApiUtil.makeRequest(true, baseEndpoint + "impianti", params, HttpMethod.POST, apiCallback);
    }

    public static void getRapportinoPdf(String impianto_id, ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("impianto_id", impianto_id));

        ApiUtil.makeRequest(true, baseEndpoint + "rapportino_pdf", params, HttpMethod.POST, apiCallback);
    }

    public static void getImpiantiFilter(String find, String years, ApiCallback apiCallback) {
        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("tutti", "1"));
        params.add(new NameValue("years", years));
        if (find != null)
            params.add(new NameValue("find", find));

        ApiUtil.makeRequest(true, baseEndpoint + "impianti", params, HttpMethod.POST, apiCallback);
    }

    public static void getImpianto(String impianto_id, ApiCallback apiCallback) {
        // A null id fails at once through onFail with code 500 and no request is built.
        if (impianto_id == null) {
            apiCallback.onFail(new ApiError(500, "impianto Id is null", null));
            return;
        }

        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("impianto_id", impianto_id));

        ApiUtil.makeRequest(true, baseEndpoint + "impianto", params, HttpMethod.POST, apiCallback);
    }

    public static void insertImpianto(ArrayList<NameValue> data, ApiCallback apiCallback) {

        ApiUtil.makeRequest(true, baseEndpoint + "insert_impianto", data, HttpMethod.POST, apiCallback);
    }

    public static void insertImpiantoUpdate(boolean insert,ArrayList<NameValue> data, ApiCallback apiCallback) {

        // insert picks insert_impianto when true and update_impianto when false; data goes on
        // unchanged.
        ApiUtil.makeRequest(true, baseEndpoint + (insert ? "insert_impianto": "update_impianto"), data, HttpMethod.POST, apiCallback);
    }


    public static void getProdotti(String impianto_id, ApiCallback apiCallback) {

        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("impianto_id", impianto_id));

        ApiUtil.makeRequest(true, baseEndpoint + "prodotti_impianto", params, HttpMethod.POST, apiCallback);

    }

    public static void removeImpianti(String key, ApiCallback apiCallback) {

        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("impianto_id", key));

        ApiUtil.makeRequest(true, baseEndpoint + "remove_impianto", params, HttpMethod.POST, apiCallback);
    }

    public static void updateProdottoModulo(JSONObject params,ApiCallback apiCallback){

        // This endpoint path ends in a slash: ws_impianti/update_prodotto_impianto/.
        ApiUtil.makeRequestJSON(true,baseEndpoint + "update_prodotto_impianto/", params,HttpMethod.POST,apiCallback);
    }



    /**
     * With remove true only impianto_prodotto_id is used, sent as a form parameter to
     * remove_prodotto_impianto, and impianto_id and mprodotto are ignored. With remove false the
     * JSON body holds impianto_id and a prodotti array with one object per Prodotto, posted to
     * multi_insert_prodotto_impianto, and impianto_prodotto_id is ignored.
     */
    public static void insertRemoveProdottoModulo(boolean remove, String impianto_prodotto_id, String impianto_id,
                                                  ArrayList<Prodotto> mprodotto, ApiCallback apiCallback) {

        ArrayList<NameValue> params = new ArrayList<>();
        JSONObject inner = new JSONObject();

        if (!remove) {

            try {
                inner.put("impianto_id", impianto_id);

                JSONArray jsonArray = new JSONArray();
                for (Prodotto prod : mprodotto) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("prodotto_id", String.valueOf(prod.getProdottoId()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Quantities of 1 or less are sent as 1: a qta of 0 or 1 gives 1, while a qta
                    // of 3 stays 3.
                    if (prod.getProdottoQta() > 1) {
                        json.put("prodotto_qta", prod.getProdottoQta());
                    } else {
                        json.put("prodotto_qta", 1);
                    }
                    try {
                        json.put("listino_id", String.valueOf(prod.getListino_id()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A null unit price is sent as an empty string rather than omitted.
                    if (prod.getProdottoPrezzoUnitario() != null) {
                        json.put("prodotto_prezzo_unitario", String.valueOf(prod.getProdottoPrezzoUnitario()));
                    } else {
                        json.put("prodotto_prezzo_unitario", "");

                    }
                    jsonArray.put(json);
                }
                inner.put("prodotti",jsonArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }


            ApiUtil.makeRequestJSON(true, baseEndpoint + "multi_insert_prodotto_impianto", inner,HttpMethod.POST, apiCallback);
        } else {
            params.add(new NameValue("impianto_prodotto_id", impianto_prodotto_id));
            ApiUtil.makeRequest(true, baseEndpoint + "remove_prodotto_impianto", params, HttpMethod.POST, apiCallback);
        }
    }



    /**
     * Drops everything before the first '{' so the text starts as a JSON object, turning xx{a:1}
     * into {a:1}. Null, or text already starting with '{', comes back as is; text with no '{'
     * makes indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
     */
    private String clear(String response) {
        if (response != null && !response.startsWith("{")) {
            response = response.substring(response.indexOf("{"));
        }

        return response;
    }


    public static void removeCustomField(String prodotto_impianto_id, ApiCallback apiCallback) {

        ArrayList<NameValue> params = new ArrayList<>();
        // The argument is sent under the custom_field_id key.
        params.add(new NameValue("custom_field_id", prodotto_impianto_id));

        ApiUtil.makeRequest(true, baseEndpoint + "remove_custom_field", params, HttpMethod.POST, apiCallback);
    }

    public static void saveCustomField(String prodotto_impianto_id, ArrayList<CustomField> custom_fields, ApiCallback apiCallback) {
        // The body holds impianto_prodotto_id and a custom_fields array, each entry built by
        // CustomField.toJSONObject() in list order.
        JSONArray jsonArray = new JSONArray();
        JSONObject object = new JSONObject();
        for (CustomField customField : custom_fields) {

            jsonArray.put(customField.toJSONObject());
        }

        try {
            object.put("impianto_prodotto_id", prodotto_impianto_id);
            object.put("custom_fields", jsonArray);

            ApiUtil.makeRequestJSON(true, baseEndpoint + "save_custom_fields", object, HttpMethod.POST, apiCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void getCustomField(String custom_field_id, ApiCallback apiCallback) {

        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("custom_field_id", custom_field_id));

        ApiUtil.makeRequest(true, baseEndpoint + "custom_field", params, HttpMethod.POST, apiCallback);
    }

    public static void getCustomFields(String prodotto_impianto_id, ApiCallback apiCallback) {

        ArrayList<NameValue> params = new ArrayList<>();
        // The argument goes out as impianto_prodotto_id, the same key saveCustomField uses.
        params.add(new NameValue("impianto_prodotto_id", prodotto_impianto_id));

        ApiUtil.makeRequest(true, baseEndpoint + "custom_fields", params, HttpMethod.POST, apiCallback);
    }


    public static void insertImpiantoActivity(Activity activity, String referente, int referente_id) {

        Impianto impianto = new Impianto();
        impianto.setImpiantoClienteId(referente_id);
        impianto.setImpiantoAnagraficaRagioneSociale(referente);

        Intent i = new Intent(activity, UpdateImpianto.class);
        i.putExtra("new_impianto_from_task", false);

        // The anagrafica extras are set only when referente is non-null and referente_id is
        // non-zero, so an id of 0 leaves both out; new_impianto_from_task is always false, and
        // request code 3 comes back to onActivityResult.
        if (referente != null && referente_id != 0) {
            i.putExtra("anagrafica_ragione_sociale", referente);
            i.putExtra("anagrafica_id", referente_id);
        }

        activity.startActivityForResult(i, 3);

    }

}
