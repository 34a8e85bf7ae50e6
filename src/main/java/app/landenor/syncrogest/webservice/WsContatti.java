/*
 * Static helpers that turn contact queries and edits into NameValue lists and post them under the
 * ws_contatti/ prefix through ApiUtil, reporting to an ApiCallback. getContatti, getReferente and
 * getContattiFilter all hit the same contatti endpoint and differ only in which parameters they
 * send. insertContattoActivity makes no request: it opens the UpdateContatto screen.
 */
package app.landenor.syncrogest.webservice;

import android.app.Activity;
import android.content.Intent;

import app.landenor.syncrogest.contatto.activities.UpdateContatto;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.enums.HttpMethod;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.NameValue;

import java.util.ArrayList;

public abstract class WsContatti {

    public static String baseEndpoint = "ws_contatti/";

    /**
     * num and offset are always sent; find and cliente_id are added only when non-null, so a null
     * filter means that key is absent from the request.
     */
    public static void getContatti(String num, String offset, String find, String clienteId, ApiCallback apiCallback) {
        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("num", num));
        params.add(new NameValue("offset", offset));

        if (find != null)
            params.add(new NameValue("find", find));

        if (clienteId != null)
            params.add(new NameValue("cliente_id", clienteId));

        ApiUtil.makeRequest(true, baseEndpoint + "contatti", params, HttpMethod.POST, apiCallback);
    }

    /**
     * With a null clienteId the request goes out with no parameters at all.
     */
    public static void getReferente(String clienteId, ApiCallback apiCallback) {
        ArrayList<NameValue> params = new ArrayList<>();

        if (clienteId != null)
            params.add(new NameValue("cliente_id", clienteId));

        ApiUtil.makeRequest(true, baseEndpoint + "contatti", params, HttpMethod.POST, apiCallback);
    }

    public static void getContattiFilter(String find, String years, ApiCallback apiCallback) {

        ArrayList<NameValue> params = new ArrayList<>();
        // tutti is fixed at "1" here, and years is always sent.
        params.add(new NameValue("tutti", "1"));
        params.add(new NameValue("years", years));

        if (find != null)
            params.add(new NameValue("find", find));

        ApiUtil.makeRequest(true, baseEndpoint + "contatti", params, HttpMethod.POST, apiCallback);
    }

    public static void getContatto(String contatto_id, ApiCallback apiCallback) {
        if (contatto_id == null) {
            apiCallback.onFail(new ApiError(500, "contatto Id is null", null));
            return;
        }

        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("contatto_id", contatto_id));

        ApiUtil.makeRequest(true, baseEndpoint + "contatto", params, HttpMethod.POST, apiCallback);
    }

    public static void insertUpdateContatto(boolean insert, ArrayList<NameValue> params, ApiCallback apiCallback) {

        // insert picks the endpoint: true posts to ws_contatti/insert_contatto, false to
        // ws_contatti/update_contatto; params is passed on as given.
        ApiUtil.makeRequest(true, baseEndpoint + (insert ? "insert_contatto" : "update_contatto"), params, HttpMethod.POST, apiCallback);
    }

    public static void removeContatto(String key, ApiCallback apiCallback) {

        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("contatto_id", key));

        ApiUtil.makeRequest(true, baseEndpoint + "remove_contatto", params, HttpMethod.POST, apiCallback);
    }

    public static void insertContattoActivity(Activity activity, Anagrafica anagrafica, boolean new_contatto_from_task) {
        Intent i = new Intent(activity, UpdateContatto.class);

        i.putExtra("anagrafica", anagrafica);
        i.putExtra("new_contatto_from_task", new_contatto_from_task);
        // Request code 5 is what the activity's onActivityResult receives when UpdateContatto
        // finishes; new_contatto_from_task is passed through unchanged.
        activity.startActivityForResult(i, 5);
    }
}
