/*
 * Static helpers that build form parameters as NameValue lists, or for saving settings a JSON
 * object, and post them to endpoints under the ws_common/ prefix through ApiUtil, with results
 * delivered to an ApiCallback. Every request here uses HttpMethod.POST. Several calls read the
 * installation token from SharedPreferenceDao and send an empty string when none is stored.
 * saveToken and saveAzienda only write local state and make no request. inverseGeocode comes in
 * two forms: one reports through the callback, the other blocks and returns the JSON response or
 * null.
 */
package app.landenor.syncrogest.webservice;

import android.app.Activity;
import android.content.Context;
import android.os.StrictMode;
import android.text.TextUtils;

import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Azienda;
import app.landenor.syncrogest.entities.enums.HttpMethod;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.SharedPreferenceDao;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WsCommon extends Ws {
    private static final String TAG = "tag";

    /**
     * Read on every call, so assigning a different prefix redirects all endpoints below; for
     * example getBacheca then posts to that prefix plus bacheca_agenda.
     */
    public static String baseEndpoint = "ws_common/";

    public WsCommon(Context context) {
        super(context);
    }

    public WsCommon(Activity activity) {
        super(activity);
    }

    /**
     * Keeps the token in two places: the static token field, reached through the Ws superclass,
     * for the running process, and AppPreferences, so it survives a restart.
     */
    public static void saveToken(Context c, String token) {
        WsCommon.token = token;
        AppPreferences appPrefs = new AppPreferences(c);
        appPrefs.setKeyTokenuid(token);
    }

    public static void getBacheca(String dataDa, String dataA, String tutti, ApiCallback apiCallback) {
        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("data_da", dataDa));
        params.add(new NameValue("data_a", dataA));

        // tutti is added only when non-null, while both dates are added whatever their value.
        if (tutti != null)
            params.add(new NameValue("tutti", tutti));

        ApiUtil.makeRequest(true, baseEndpoint + "bacheca_agenda", params, HttpMethod.POST, apiCallback);
    }

    /**
     * Posts the credentials to ws_common/logincheck; this is the only request in this class that
     * passes false as makeRequest's first argument. gauth_code is included only when g_auth_code
     * is non-null.
     */
    public static void login(Context context, String username, String password, String g_auth_code, ApiCallback apiCallback) {

        // TextUtils.isEmpty treats null and an empty string alike, so a missing installation token
        // is sent as an empty string rather than omitted.
        String installationToken = "";
        if (!TextUtils.isEmpty(SharedPreferenceDao.getInstallationToken(context)))
            installationToken = SharedPreferenceDao.getInstallationToken(context);

        // Any device language other than Italian is reduced to English: "it" stays "it", while
        // "fr" or "de" is sent as "en".
        String lang = Locale.getDefault().getLanguage();
        if (!lang.equals("it"))
            lang = "en";

        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("installation_token", installationToken));
        params.add(new NameValue("username", username));
        params.add(new NameValue("password", password));
        if (g_auth_code != null)
            params.add(new NameValue("gauth_code", g_auth_code));
        params.add(new NameValue("lang", lang));

        ApiUtil.makeRequest(false, baseEndpoint + "logincheck", params, HttpMethod.POST, apiCallback);
    }

    /**
     * Only copies four fields of azienda into AppPreferences; no request is made, and a null
     * azienda throws NullPointerException at the first getter.
     */
    public static void saveAzienda(Context context, Azienda azienda) {
        AppPreferences appPreference = new AppPreferences(context);
        appPreference.setAziendaId(azienda.getAzienda_id());
        appPreference.setAziendaRagioneSociale(azienda.getAziendaRagioneSociale());
        appPreference.setAziendaValuta(azienda.getAziendaValuta());
        appPreference.setAziendaUdmDistanza(azienda.getAziendaUdmDistanza());
    }

    public static void getAzienda(Context context, ApiCallback apiCallback) {
        ArrayList<NameValue> params = new ArrayList<>();

        ApiUtil.makeRequest(true, baseEndpoint + "azienda", params, HttpMethod.POST, apiCallback);
    }

    public static void getSettings(Context context, ApiCallback apiCallback) {

        ArrayList<NameValue> params = new ArrayList<>();
        String installationToken = "";

        if (!TextUtils.isEmpty(SharedPreferenceDao.getInstallationToken(context)))
            installationToken = SharedPreferenceDao.getInstallationToken(context);

        params.add(new NameValue("installation_token", installationToken));

        ApiUtil.makeRequest(true, baseEndpoint + "settings", params, HttpMethod.POST, apiCallback);
    }

    public static void saveSettings(Context context, ArrayList<String> mDisActArrayList, ApiCallback apiCallback) {

        String installationToken = "";

        if (!TextUtils.isEmpty(SharedPreferenceDao.getInstallationToken(context)))
            installationToken = SharedPreferenceDao.getInstallationToken(context);

        // Unlike the other calls this one sends a JSON body with installation_token and
        // disabled_notifications_modules; Gson turns the list into JSON text, which is reparsed
        // into a JSONArray, so a list of "a" and "b" becomes a two-element array.
        JSONObject inner = new JSONObject();
        try {
            inner.put("installation_token", installationToken);
            Gson gsonObj = new Gson();

            JSONArray jsonArray = new JSONArray(gsonObj.toJson(mDisActArrayList));
            inner.put("disabled_notifications_modules", jsonArray);
            ApiUtil.makeRequestJSON(true, baseEndpoint + "save_settings", inner, HttpMethod.POST, apiCallback);
        } catch (JSONException e) {
            e.printStackTrace();
            apiCallback.onFail(new ApiError(-1, "Invalid json input", new JSONObject()));
        }

    }

    public static void geocode(String address, ApiCallback apiCallback) {

        ArrayList<NameValue> params = new ArrayList<>();

        params.add(new NameValue("address", address));

        ApiUtil.makeRequest(true, baseEndpoint + "geocoding_address", params, HttpMethod.POST, apiCallback);
    }

    public static void getCountries(ApiCallback apiCallback) {

        ArrayList<NameValue> params = new ArrayList<>();

        ApiUtil.makeRequest(true, baseEndpoint + "countries", params, HttpMethod.POST, apiCallback);
    }

    public static void switchAzienda(Context context, String aziendaId, ApiCallback apiCallback) {
        // A null id is reported synchronously through onFail with code 500 before any request is
        // built.
        if (aziendaId == null) {
            apiCallback.onFail(new ApiError(500, "azienda Id is null", null));
            return;
        }

        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("azienda_id", aziendaId));

        String installationToken = "";

        if (!TextUtils.isEmpty(SharedPreferenceDao.getInstallationToken(context)))
            installationToken = SharedPreferenceDao.getInstallationToken(context);
        params.add(new NameValue("installation_token", installationToken));

        ApiUtil.makeRequest(true, baseEndpoint + "switch_azienda", params, HttpMethod.POST, apiCallback);
    }

    public static void inverseGeocode(double longitude, double latitude, ApiCallback apiCallback) {

        // Replaces the calling thread's StrictMode policy with one that permits every operation;
        // the change stays on that thread after this method returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("longitude", String.valueOf(longitude)));
        params.add(new NameValue("latitude", String.valueOf(latitude)));

        ApiUtil.makeRequest(true, baseEndpoint + "inverse_geocoding_latlng", params, HttpMethod.POST, apiCallback);
    }

    /**
     * Blocking form of the call above: it waits on the calling thread for makeRequestSync and
     * returns the parsed response, or null when an IOException or JSONException occurs, so callers
     * must test for null.
     */
    public static JSONObject inverseGeocode(double longitude, double latitude) {

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("longitude", String.valueOf(longitude)));
        params.add(new NameValue("latitude", String.valueOf(latitude)));

        try {
            return ApiUtil.makeRequestSync(true, baseEndpoint + "inverse_geocoding_latlng", params, HttpMethod.POST);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
