/*
 * Loads and stores data about the signed-in user. The request methods post to actions under
 * baseEndpoint through ApiUtil, while saveUtente writes a user's profile into local preferences.
 * saveUtente keeps display data through AppPreferences, permission strings in the "SYNCROGEST"
 * shared preferences and the whole user as JSON, so all three stores are filled in one call. The
 * class is abstract, and its constructors only pass the context or activity up to Ws.
 */
package app.landenor.syncrogest.webservice;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.landenor.syncrogest.entities.Allegato;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.entities.enums.HttpMethod;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.FileToUpload;
import app.landenor.syncrogest.utils.common.NameValue;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * <p>
 *     Web service utilizzato per recuperare le informazioni
 *     sull'utente attualmente connesso
 * </p>
 */
public abstract class WsUtenti extends Ws{

    public WsUtenti(Context context) {
        super(context);
    }

    public WsUtenti(Activity activity) {
        super(activity);
    }

    /**
     * Public and not final. Actions are appended directly, so the trailing slash separates them,
     * as in "ws_utenti/utente".
     */
    public static String baseEndpoint ="ws_utenti/";

    public static void getUtente(ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>();
        ApiUtil.makeRequest( true,baseEndpoint + "utente", params, HttpMethod.POST, apiCallback);
    }

    public static void saveUtente(Context context, Utente u, String aziendeJSON){
        AppPreferences appPreferences = new AppPreferences(context);

        SharedPreferences sp = context.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
        SharedPreferences.Editor se = sp.edit();

        // Joins first and last name with one space, so "A" and "B" become "A B"; a null part
        // appears as "null".
        appPreferences.setUtenteFullName(u.getFName() + " " + u.getLName());
        appPreferences.setUtenteAvatar(u.getAvatar());
        appPreferences.setUtenteAvatarColor(u.getAvatarColor());
        appPreferences.setUtenteAvatarTextColor(u.getAvatarTextColor());
        appPreferences.setUtenteAziendeJson(aziendeJSON);

        // Each permission string goes under a fixed key such as "MOD_TICKET" in the "SYNCROGEST"
        // file. Code that reads these values needs the same file name and keys.
        se.putString("ROLE", u.getRole());
        se.putString("MOD_INTERVENTI", u.getPermessiInterventi());
        se.putString("MOD_COMMESSE", u.getPermessiCommesse());
        se.putString("MOD_CLIENTI", u.getPermessiClienti());
        se.putString("MOD_CONTATTI", u.getPermessiContatti());
        se.putString("MOD_PRODOTTI", u.getPermessiProdotti());
        se.putString("MOD_IMPIANTI", u.getPermessiImpianti());
        se.putString("MOD_MEZZI", u.getPermessi_mezzi());
        se.putString("MOD_CRM", u.getPermessiCrm());
        se.putString("MOD_TICKET", u.getPermessi_ticket());
        se.putString("MOD_CHECKLIST", u.getPermessi_checklist());
        se.putString("MOD_TIMBRATURE", u.getPermessi_timbrature());
        // commit writes synchronously, so the permissions are stored before setUser below is
        // called.
        se.commit();

        Gson gson =new Gson();
        // Gson serializes the Utente object's fields into one JSON string, which is kept through
        // AppPreferences.
        appPreferences.setUser(gson.toJson(u));
    }

    public static void getUtenti( ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>();
        ApiUtil.makeRequest( true,baseEndpoint + "utenti", params, HttpMethod.POST, apiCallback);
    }

    public static void getCustomer(String clienteId ,ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("cliente_id",clienteId));
        ApiUtil.makeRequest( true,baseEndpoint + "customer", params, HttpMethod.POST, apiCallback);
    }

    public static void uploadAvatar(Allegato file, ApiCallback apiCallback){
        ArrayList<NameValue> params = new ArrayList<>();
        // The extension is sent both as the "file_ext" pair and, through AppUtility.getMimeType,
        // as the MIME type of the single file part named "userfile".
        params.add(new NameValue("file_ext", file.getFileExt()));

        ArrayList<FileToUpload> files=new ArrayList<>();

        files.add(new FileToUpload(
                file.getFilePath(),"userfile",
                file.getFileOrigName(),
                AppUtility.getMimeType(file.getFileExt()) ));

        // Uses the multipart variant, which takes no leading boolean argument, unlike makeRequest.
        ApiUtil.makeRequestMultipart(baseEndpoint + "upload_avatar", params, files, HttpMethod.POST, apiCallback);
    }

    public static void removeAvatar(ApiCallback apiCallback){
       ArrayList<NameValue>  params = new ArrayList<>();
       ApiUtil.makeRequest( true,baseEndpoint + "remove_avatar", params, HttpMethod.POST, apiCallback);
    }
}
