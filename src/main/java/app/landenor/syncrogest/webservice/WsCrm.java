/*
 * Static helpers for opportunities, their events and quotes: each builds a NameValue list and
 * posts it through ApiUtil with an ApiCallback, using the ws_opportunita/ prefix except for the
 * two quote calls, which use ws_preventivi/. Calls that take a caller-built list copy it first, so
 * ApiUtil never receives the caller's own list object. getOpportunita checks its id for null
 * before posting; the other id-based calls do not. insertOpportunitaActivity opens the UpdateCrm
 * screen rather than making a request.
 */
package app.landenor.syncrogest.webservice;

import android.app.Activity;
import android.content.Intent;

import app.landenor.syncrogest.crm.activities.UpdateCrm;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.enums.HttpMethod;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.NameValue;

import java.util.ArrayList;

public class WsCrm {

    public static String baseEndpoint = "ws_opportunita/";
    /**
     * Used only by listPreventivi and doPreventivoPDF.
     */
    public static String baseEndpointPreventivi = "ws_preventivi/";

    public static void listOpportunities(ArrayList<NameValue> params, ApiCallback apiCallback) {

        // The copy is shallow: the NameValue objects are shared and only the list is new, so later
        // additions to the caller's list do not reach this request.
        ArrayList<NameValue> apiParams = new ArrayList<>();
        apiParams.addAll(params);
        ApiUtil.makeRequest(true, baseEndpoint + "opportunities", apiParams, HttpMethod.POST, apiCallback);
    }

    public static void getOpportunitaFilter(String find, String years, ApiCallback apiCallback) {
        ArrayList<NameValue> apiParams = new ArrayList<>();
        // Same filter shape as the contact and installation filters: tutti fixed at "1", years
        // always sent, find only when non-null.
        apiParams.add(new NameValue("tutti", "1"));
        apiParams.add(new NameValue("years", years));
        if (find != null)
            apiParams.add(new NameValue("find", find));

        ApiUtil.makeRequest(true, baseEndpoint + "opportunities", apiParams, HttpMethod.POST, apiCallback);
    }

    public static void saveOpportunita(ArrayList<NameValue> name_values, ApiCallback apiCallback) {

        ArrayList<NameValue> params = new ArrayList<>(name_values);

        ApiUtil.makeRequest(true, baseEndpoint + "save_opportunita", params, HttpMethod.POST, apiCallback);
    }

    /**
     * Posts a single evento_id to ws_opportunita/remove_evento with no null check.
     */
    public static void removeEvento(String evento_id, ApiCallback apiCallback) {

        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("evento_id", evento_id));

        ApiUtil.makeRequest(true, baseEndpoint + "remove_evento", params, HttpMethod.POST, apiCallback);
    }


    public static void getEvento(String evento_id, ApiCallback apiCallback) {

        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("evento_id", evento_id));

        ApiUtil.makeRequest(true, baseEndpoint + "evento", params, HttpMethod.POST, apiCallback);
    }

    public static void listStatiOpportunita(ApiCallback apiCallback){
        ArrayList<NameValue> apiParams = new ArrayList<>();


        ApiUtil.makeRequest(true, baseEndpoint + "stati", apiParams, HttpMethod.POST, apiCallback);
    }
    public static void saveEvento(ArrayList<NameValue> name_values, ApiCallback apiCallback) {

        ArrayList<NameValue> params = new ArrayList<>(name_values);

        ApiUtil.makeRequest(true, baseEndpoint + "save_evento", params, HttpMethod.POST, apiCallback);
    }

    public static void lisTipologieEvento(ApiCallback apiCallback) {
        ArrayList<NameValue> apiParams = new ArrayList<>();

        ApiUtil.makeRequest(true, baseEndpoint + "tipologie_evento", apiParams, HttpMethod.POST, apiCallback);
    }

    public static void listEventi(String opportunita_id, ApiCallback apiCallback){

        ArrayList<NameValue> apiParams = new ArrayList<>();
        // String.valueOf on a String argument resolves to valueOf(Object), so a null id is sent as
        // the text "null" rather than failing here; the same holds in removeOpportunita,
        // listPreventivi and doPreventivoPDF.
        apiParams.add(new NameValue("opportunita_id", String.valueOf(opportunita_id)));

        ApiUtil.makeRequest(true, baseEndpoint + "eventi", apiParams, HttpMethod.POST, apiCallback);

    }

    public static void removeOpportunita(String opportunita_id, ApiCallback apiCallback){
        ArrayList<NameValue> apiParams = new ArrayList<>();
        apiParams.add(new NameValue("opportunita_id", String.valueOf(opportunita_id)));

        ApiUtil.makeRequest(true, baseEndpoint + "remove_opportunita", apiParams, HttpMethod.POST, apiCallback);

    }

    public static void listFonti(ApiCallback apiCallback){
        ArrayList<NameValue> apiParams = new ArrayList<>();

        ApiUtil.makeRequest(true, baseEndpoint + "fonti", apiParams, HttpMethod.POST, apiCallback);

    }

    public static void getOpportunita(String opportunita_id, ApiCallback apiCallback){
        // A null id never reaches the network: onFail is called at once with code 500.
        if (opportunita_id != null) {
            ArrayList<NameValue> params = new ArrayList<>();
            params.add(new NameValue("opportunita_id", opportunita_id));

            ApiUtil.makeRequest(true, baseEndpoint + "opportunita", params, HttpMethod.POST, apiCallback);

        } else
            apiCallback.onFail(new ApiError(500, "Id opportunit\u00e0 null", null));

    }

    public static void listPreventivi(String opportunita_id, ApiCallback apiCallback){
        ArrayList<NameValue> apiParams = new ArrayList<>();
        apiParams.add(new NameValue("opportunita_id", String.valueOf(opportunita_id)));

        ApiUtil.makeRequest(true, baseEndpointPreventivi + "preventivi", apiParams, HttpMethod.POST, apiCallback);

    }

    public static void doPreventivoPDF(String preventivo_id, ApiCallback apiCallback){
        ArrayList<NameValue> apiParams = new ArrayList<>();
        // The quote id is sent under the key fattura_id to ws_preventivi/preventivo_pdf.
        apiParams.add(new NameValue("fattura_id", String.valueOf(preventivo_id)));

        ApiUtil.makeRequest(true, baseEndpointPreventivi + "preventivo_pdf", apiParams, HttpMethod.POST, apiCallback);

    }

    public static void insertOpportunitaActivity(Activity activity, Anagrafica anagrafica) {

        Intent i = new Intent(activity, UpdateCrm.class);


        // The anagrafica extra is added only when one is given, so for a null argument UpdateCrm
        // receives no such extra; the result comes back to onActivityResult with request code
        // 9830.
        if (anagrafica != null) {
            i.putExtra("anagrafica", anagrafica);
        }
        activity.startActivityForResult(i, 9830);
    }

}
