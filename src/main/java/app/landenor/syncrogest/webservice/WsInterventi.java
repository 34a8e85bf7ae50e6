/*
 * Wraps the backend's intervention endpoints under the "ws_interventi/" prefix as static helpers.
 * Each helper builds a list of NameValue form pairs, or a JSONObject body for product updates and
 * multi-insert, and passes it to ApiUtil with HttpMethod.POST and the caller's ApiCallback, so
 * results arrive only through that callback. Some members never touch the network: the
 * transfer-type list is built from local string resources and answered in the backend's response
 * shape, and insertIntervento only gathers location and preselected records into an Intent for
 * UpdateIntervento. The only state the methods share is the mutable baseEndpoint prefix.
 */
package app.landenor.syncrogest.webservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.util.Log;

import app.landenor.syncrogest.Application;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.entities.AttivitaInterventoApiResponse;
import app.landenor.syncrogest.entities.Intervento;
import app.landenor.syncrogest.entities.Prodotto;
import app.landenor.syncrogest.entities.TipologiaTrasferta;
import app.landenor.syncrogest.entities.enums.HttpMethod;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.NameValue;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructors only forward to Ws; every request helper is static, so callers use them without
 * an instance.
 */
public abstract class WsInterventi extends Ws {

    /**
     * Prefix joined to every endpoint name in this class, e.g. "ws_interventi/" + "stati" gives
     * "ws_interventi/stati"; it is public, static and not final, so reassigning it changes the
     * path of every later request here, while WsInterventiAttivita keeps its own separate copy.
     */
    public static String baseEndpoint = "ws_interventi/";

    public WsInterventi(Context context) {
        super(context);
    }

    public WsInterventi(Activity activity) {
        super(activity);
    }

    /**
     * Requests the intervention list for one year with "tutti" fixed to "1"; a null find is left
     * out entirely rather than sent empty, so then only tutti and years are posted.
     */
    public static void getInterventiFilter(String year, String find, final ApiCallback apiCallback) {
        final ArrayList<NameValue> nameValues = new ArrayList<>();
        nameValues.add(new NameValue("tutti", "1"));
        nameValues.add(new NameValue("years", year));
        if (find != null)
            nameValues.add(new NameValue("find", find));

        ApiUtil.makeRequest(true, baseEndpoint + "interventi", nameValues, HttpMethod.POST, apiCallback);
    }

    /**
     * Copies the caller's filter pairs into a new list before sending, so adding or removing
     * entries in filterValue afterwards does not change this request's list; no pairs of its own
     * are added.
     */
    public static void getInterventi(ArrayList<NameValue> filterValue, final ApiCallback apiCallback) {
        final ArrayList<NameValue> nameValues = new ArrayList<>();
        nameValues.addAll(filterValue);

        ApiUtil.makeRequest(true, baseEndpoint + "interventi", nameValues, HttpMethod.POST, apiCallback);
    }

    /**
     * Same copying pattern as getInterventi, aimed at the "conf" endpoint.
     */
    public static void getConf(ArrayList<NameValue> filterValue, final ApiCallback apiCallback) {
        final ArrayList<NameValue> nameValues = new ArrayList<>();
        nameValues.addAll(filterValue);

        ApiUtil.makeRequest(true, baseEndpoint + "conf", nameValues, HttpMethod.POST, apiCallback);
    }

    public static void saveMovimentoMagazzino(String interventoId, String agiscoSuMagazzino, String autistaMagazzinoId, final ApiCallback apiCallback) {
        final ArrayList<NameValue> nameValues = new ArrayList<>();
        nameValues.add(new NameValue("intervento_movimenta_magazzino", agiscoSuMagazzino));
        // The id is compared after trimming, so " -1 " also counts as the "-1" marker and leaves
        // intervento_magazzino_id out of the request; any other value is sent unchanged and
        // untrimmed.
        if (!autistaMagazzinoId.trim().equals("-1"))
            nameValues.add(new NameValue("intervento_magazzino_id", autistaMagazzinoId));
        nameValues.add(new NameValue("intervento_id", interventoId));

        // fire the request
        ApiUtil.makeRequest(true, baseEndpoint + "save_movimenta_magazzino", nameValues, HttpMethod.POST, apiCallback);
    }

    /**
     * Plain holder pairing an Intervento with its AttivitaInterventoApiResponse; it has no logic
     * and its fields are set directly.
     */
    public static class InterventoAttivita {
        public Intervento intervento;
        public AttivitaInterventoApiResponse attivitaInterventoApiResponse;
    }

    /**
     * Sends only intervento_id to remove_intervento_signature; no other field identifies what is
     * removed.
     */
    public static void removeSignature(String interventoId, final ApiCallback apiCallback) {
        final ArrayList<NameValue> nameValues = new ArrayList<>();
        nameValues.add(new NameValue("intervento_id", interventoId));

        ApiUtil.makeRequest(true, baseEndpoint + "remove_intervento_signature", nameValues, HttpMethod.POST, apiCallback);

    }

    public static void getIntervento(String interventoId, final ApiCallback apiCallback) {
        // A null id is only logged and no request is made, so apiCallback is never invoked in that
        // case; callers waiting on the callback must check the id themselves.
        if (interventoId != null) {
            final ArrayList<NameValue> nameValues = new ArrayList<>();
            nameValues.add(new NameValue("intervento_id", interventoId));

            ApiUtil.makeRequest(true, baseEndpoint + "intervento", nameValues, HttpMethod.POST, apiCallback);
        } else
            Log.e("getIntervento", "interventoId is null");

    }

    /**
     * Builds a new list on every call holding the three transfer types with codes 0, 1 and 2,
     * labelled from string resources through Application.context, which must already be set.
     */
    public static ArrayList<TipologiaTrasferta> getTipologieTrasferta() {
        return new ArrayList<TipologiaTrasferta>(Arrays.asList(
                new TipologiaTrasferta(0, Application.context.getString(R.string.no)),
                new TipologiaTrasferta(1, Application.context.getString(R.string.key_trasferta_andata)),
                new TipologiaTrasferta(2, Application.context.getString(R.string.key_trasferta_andataritorno))
        ));
    }

    /**
     * Answers from local data with no network call, in the backend's answer form: status_code 1
     * and the list under "data". apiCallback is invoked synchronously, before this method returns.
     */
    public static void getTipologieTrasferte(final ApiCallback apiCallback) {

        final ArrayList<TipologiaTrasferta> trasferte = getTipologieTrasferta();

        JSONObject jsonObject = null;
        try {
            Gson gson = new Gson();
            // Gson turns the list into JSON text, which is reparsed into a JSONArray so it can sit
            // under "data" beside status_code, the same layout a server answer has.
            jsonObject = new JSONObject().put("status_code", 1).put("data", new JSONArray(gson.toJson(trasferte)));
        } catch (JSONException e) {
            Log.e("error", "error conversion json tipologia trasferta");
            apiCallback.onResponse(500, null);
            return;
        }
        apiCallback.onResponse(200, jsonObject);
    }

    /**
     * Opens UpdateIntervento for a new intervention; activity must be a ParentLogged, because its
     * last known location is read through that cast.
     */
    public static void insertIntervento(Activity activity, int anagraficaId, String anagraficaRagioneSociale, int commessaId, String commessaTitolo, int impiantoId, String impiantoNome) {

        Location location = ((ParentLogged) activity).getLastLocation();
        String address = null;
        Double latitude = null, longitude = null;
        // Without a location, or when reverse geocoding throws, address, latitude and longitude
        // all stay null and the extras below carry nulls; the coordinates are assigned only after
        // the address line is read, so on success all three are set together.
        if (location != null) {
            try {
                Address fromLatLng = AppUtility.fromLatLngToAddress(location.getLatitude(), location.getLongitude(), activity);
                address = fromLatLng.getAddressLine(0);
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        Intent intent = new Intent(activity, UpdateIntervento.class);
        intent.putExtra("geocoder_address", address);
        intent.putExtra("geocoder_latitude", latitude);
        intent.putExtra("geocoder_longitude", longitude);

        // Each preselection is attached only as a complete pair with a positive id and a non-null
        // label; e.g. anagraficaId 0, or a null anagraficaRagioneSociale, sends neither anagrafica
        // extra.
        if (anagraficaId > 0 && anagraficaRagioneSociale != null) {
            intent.putExtra("anagrafica_id", anagraficaId);
            intent.putExtra("anagrafica_ragione_sociale", anagraficaRagioneSociale);
        }

        if (commessaId > 0 && commessaTitolo != null) {
            intent.putExtra("commessa_id", commessaId);
            intent.putExtra("commessa_titolo", commessaTitolo);
        }

        if (impiantoId > 0 && impiantoNome != null) {
            intent.putExtra("impianto_id", impiantoId);
            intent.putExtra("impianto_nome", impiantoNome);
        }

        activity.startActivity(intent);

    }

    /**
     * Hits the same "intervento" endpoint as getIntervento but with an empty parameter list, so no
     * intervento_id is sent.
     */
    public static void sGetIntervento(final ApiCallback apiCallback) {
        final ArrayList<NameValue> nameValues = new ArrayList<>();

        ApiUtil.makeRequest(true, baseEndpoint + "intervento", nameValues, HttpMethod.POST, apiCallback);
    }

    /**
     * Posts intervento_id to rapportino_pdf; the answer is delivered only through apiCallback.
     */
    public static void getRapportinoPdf(final String interventoId, final ApiCallback apiCallback) {
        final ArrayList<NameValue> nameValues = new ArrayList<>();
        nameValues.add(new NameValue("intervento_id", interventoId));

        ApiUtil.makeRequest(true, baseEndpoint + "rapportino_pdf", nameValues, HttpMethod.POST, apiCallback);
    }

    public static void getUtentiAssegnati(String interventoId, final ApiCallback apiCallback) {
        final ArrayList<NameValue> nameValues = new ArrayList<>();
        nameValues.add(new NameValue("intervento_id", interventoId));

        ApiUtil.makeRequest(true, baseEndpoint + "addetti_assegnati", nameValues, HttpMethod.POST, apiCallback);
    }

    public static void getProdotti(String interventoId, final ApiCallback apiCallback) {

        final ArrayList<NameValue> nameValues = new ArrayList<>();
        nameValues.add(new NameValue("intervento_id", interventoId));

        ApiUtil.makeRequest(true, baseEndpoint + "prodotti_intervento", nameValues, HttpMethod.POST, apiCallback);
    }

    /**
     * Posts the caller's JSONObject as the body unchanged through makeRequestJSON rather than as
     * form pairs; this endpoint path ends with a slash, unlike the others here.
     */
    public static void updateProdottoModulo(JSONObject jsonObject, final ApiCallback apiCallback) {
        ApiUtil.makeRequestJSON(true, baseEndpoint + "update_prodotto_intervento/", jsonObject, HttpMethod.POST, apiCallback);
    }

    /**
     * Removal sends a single form pair built from interventoProdottoId and ignores interventoId
     * and prodotti; insertion ignores interventoProdottoId and posts one JSON body,
     * {intervento_id, prodotti: [...]}, holding every product in a single request.
     */
    public static void insertRemoveProdottoModulo(boolean isRemove, String interventoProdottoId, String interventoId, ArrayList<Prodotto> prodotti, final ApiCallback apiCallback) {

        final ArrayList<NameValue> nameValues = new ArrayList<>();

        String endpoint = baseEndpoint + (isRemove ? "remove_prodotto_intervento" : "multi_insert_prodotto_intervento");
        HttpMethod httpMethod = HttpMethod.POST;

        if (isRemove) {
            nameValues.add(new NameValue("intervento_prodotto_id", interventoProdottoId));
            ApiUtil.makeRequest(true, endpoint, nameValues, httpMethod, apiCallback);
        } else {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("intervento_id", interventoId);

                JSONArray jsonProdotti = new JSONArray();
                // Each product field is put inside its own try block, so a failure on one field
                // still lets the other fields of that product be added.
                for (Prodotto p : prodotti) {
                    JSONObject prodotto = new JSONObject();

                    try {
                        prodotto.put("prodotto_id", String.valueOf(p.getProdottoId()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {

                        // Quantities at or below 1 are sent as 1 and larger ones unchanged: 0.5
                        // becomes 1, 1 stays 1, and 2.5 is sent as 2.5.
                        if (p.getProdottoQta().floatValue() > 1)
                            prodotto.put("prodotto_qta", p.getProdottoQta());
                        else
                            prodotto.put("prodotto_qta", 1);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        prodotto.put("listino_id", String.valueOf(p.getListino_id()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A null unit price is sent as an empty string rather than omitted; these puts
                    // are outside the per-field try blocks, so an exception here jumps to the
                    // outer catch and ends the loop early.
                    if (p.getProdottoPrezzoUnitario() != null)
                        prodotto.put("prodotto_prezzo_unitario", String.valueOf(p.getProdottoPrezzoUnitario()));
                    else
                        prodotto.put("prodotto_prezzo_unitario", "");

                    jsonProdotti.put(prodotto);
                }

                jsonObject.put("prodotti", jsonProdotti);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The request is sent even after a caught JSONException, carrying whatever was built
            // up to that point.
            ApiUtil.makeRequestJSON(true, endpoint, jsonObject, httpMethod, apiCallback);
        }
    }

    public static void getUtenti(String interventoId, final ApiCallback apiCallback) {

        final ArrayList<NameValue> nameValues = new ArrayList<>();
        // A null interventoId leaves the list empty, but the request is still sent.
        if (interventoId != null)
            nameValues.add(new NameValue("intervento_id", interventoId));
        ApiUtil.makeRequest(true, baseEndpoint + "utenti", nameValues, HttpMethod.POST, apiCallback);

    }

    /**
     * This lookup and the two after it send an empty parameter list and differ only in endpoint
     * name.
     */
    public static void getStati(final ApiCallback apiCallback) {
        final ArrayList<NameValue> nameValues = new ArrayList<>();
        ApiUtil.makeRequest(true, baseEndpoint + "stati", nameValues, HttpMethod.POST, apiCallback);
    }

    public static void getPriorita(final ApiCallback apiCallback) {
        final ArrayList<NameValue> nameValues = new ArrayList<>();
        ApiUtil.makeRequest(true, baseEndpoint + "priorita", nameValues, HttpMethod.POST, apiCallback);
    }

    public static void getCategorie(final ApiCallback apiCallback) {
        final ArrayList<NameValue> nameValues = new ArrayList<>();
        ApiUtil.makeRequest(true, baseEndpoint + "categorie", nameValues, HttpMethod.POST, apiCallback);
    }

    public static void getMezzi(String interventoId, final ApiCallback apiCallback) {
        final ArrayList<NameValue> nameValues = new ArrayList<>();
        nameValues.add(new NameValue("intervento_id", interventoId));
        ApiUtil.makeRequest(true, baseEndpoint + "mezzi", nameValues, HttpMethod.POST, apiCallback);
    }

    /**
     * Chooses insert_intervento or update_intervento from isInsert; unlike getInterventi, the
     * caller's own list is passed straight to ApiUtil instead of a copy.
     */
    public static void insertUpdateIntervento(boolean isInsert, ArrayList<NameValue> nameValues, final ApiCallback apiCallback) {
        String ws_name = isInsert ? "insert_intervento" : "update_intervento";
        ApiUtil.makeRequest(true, baseEndpoint + ws_name, nameValues, HttpMethod.POST, apiCallback);
    }

    /**
     * Drops any text before the first "{", e.g. "ok{\"a\":1}" becomes "{\"a\":1}"; null and
     * strings already starting with "{" are returned as they are.
     */
    private String clear(String string) {
        return (string != null) && (!string.startsWith("{")) ? string.substring(string.indexOf("{")) : string;
    }

    public static void removeIntervento(String id, ApiCallback apiCallback) {
        final ArrayList<NameValue> nameValues = new ArrayList<>();

        nameValues.add(new NameValue("intervento_id", id));
        ApiUtil.makeRequest(true, baseEndpoint + "remove_intervento", nameValues, HttpMethod.POST, apiCallback);
    }

    public static void notificaLetturaIntervento(String interventoId, ApiCallback apiCallback) {
        final ArrayList<NameValue> nameValues = new ArrayList<>();

        // The id is optional here: null leaves the list empty, and the read notification is still
        // posted.
        if (interventoId != null) {
            nameValues.add(new NameValue("intervento_id", interventoId));
        }
        ApiUtil.makeRequest(true, baseEndpoint + "notifica_lettura_intervento_utente", nameValues, HttpMethod.POST, apiCallback);

    }

    public static void getAttivita(String interventoId, ApiCallback callback) {
        final ArrayList<NameValue> nameValues = new ArrayList<>();
        nameValues.add(new NameValue("intervento_id", interventoId));

        ApiUtil.makeRequest(true, baseEndpoint + "attivita_intervento", nameValues, HttpMethod.POST, callback);
    }

    public static void setResponsabile(String interventoId, String responsabileId, ApiCallback callback) {
        final ArrayList<NameValue> nameValues = new ArrayList<>();

        nameValues.add(new NameValue("intervento_id", interventoId));

        // A null responsabileId is sent as an empty string, so the responsabile_id key is always
        // present in the request.
        if (responsabileId == null) {
            nameValues.add(new NameValue("responsabile_id", ""));
        } else
            nameValues.add(new NameValue("responsabile_id", responsabileId));

        ApiUtil.makeRequest(true, baseEndpoint + "set_responsabile", nameValues, HttpMethod.POST, callback);

    }

    /**
     * intervento_id goes first, and the caller's addetti pairs follow in their own order with
     * their names passed through unchanged.
     */
    public static void saveAddeti(String interventoId, ArrayList<NameValue> addeti, ApiCallback callback) {

        final ArrayList<NameValue> nameValues = new ArrayList<>();
        nameValues.add(new NameValue("intervento_id", interventoId));
        nameValues.addAll(addeti);

        ApiUtil.makeRequest(true, baseEndpoint + "save_addetti", nameValues, HttpMethod.POST, callback);
    }

    public static void getEmailDefault(String interventoId, ApiCallback callback) {

        final ArrayList<NameValue> nameValues = new ArrayList<>();
        nameValues.add(new NameValue("intervento_id", interventoId));

        ApiUtil.makeRequest(true, baseEndpoint + "email_default_data", nameValues, HttpMethod.POST, callback);
    }

    /**
     * All seven fields are always added in this order, whatever their values; oggetto and message
     * go out under the keys subject and body.
     */
    public static void sendIntervento(String interventoId, String to, String cc, String bcc, String oggetto, String message, String attachments_json, ApiCallback callback) {

        final ArrayList<NameValue> nameValues = new ArrayList<>();
        nameValues.add(new NameValue("intervento_id", interventoId));
        nameValues.add(new NameValue("to", to));
        nameValues.add(new NameValue("cc", cc));
        nameValues.add(new NameValue("bcc", bcc));
        nameValues.add(new NameValue("subject", oggetto));
        nameValues.add(new NameValue("body", message));
        nameValues.add(new NameValue("attachments_json", attachments_json));

        ApiUtil.makeRequest(true, baseEndpoint + "send_rapportino_email", nameValues, HttpMethod.POST, callback);
    }


}
