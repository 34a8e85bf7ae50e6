/*
 * Stores the signed-in user's session and settings in the app-private "SYNCROGEST"
 * SharedPreferences file. This covers the user as JSON, credentials, token, avatar data, selected
 * company details, year list, GPS flags and the companies JSON. Each getter reopens the file
 * through the stored Context and falls back to a fixed or computed default. Each setter writes one
 * key and commits synchronously. The static helpers build a throwaway instance to read or write
 * arbitrary keys, or to wipe the whole file.
 */
package app.landenor.syncrogest.utils.SharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.landenor.syncrogest.entities.Utente;

import com.google.gson.Gson;

import java.util.Calendar;

public class AppPreferences {
    Context context;
    SharedPreferences sharedpreferences;
    /**
     * The static helpers share this file, so a caller-supplied key equal to one of the KEY_
     * constants overwrites that value.
     */
    public static final String PREFS_NAME = "SYNCROGEST";
    public static final String KEY_USER_JSON = "s_user_json";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_TOKENUID = "token_uid";
    public static final String KEY_UTENTE_AVATAR_PATH = "utente_avatar_path";
    public static final String KEY_USERNAME_OLD = "username_old";
    public static final String KEY_PASSWORD_OLD = "password_old";
    public static final String KEY_UTENTE_FULLNAME = "utente_fullname";
    public static final String KEY_UTENTE_AVATAR = "utente_avatar";
    public static final String KEY_UTENTE_AVATAR_COLOR = "utente_avatar_color";
    public static final String KEY_UTENTE_AVATAR_TEXT_COLOR = "utente_avatar_text_color";
    public static final String KEY_AZIENDA_ID = "azienda_id";
    public static final String KEY_AZIENDA_VALUTA = "azienda_valuta";
    public static final String KEY_AZIENDA_RAGIONE_SOCIALE = "azienda_ragione_sociale";
    public static final String KEY_AZIENDA_UDM_DISTANZA = "azienda_udm_distanza";
    public static final String KEY_YEARS = "years";
    public static final String KEY_GPS_TRACKME = "gps_trackme";
    public static final String KEY_AUTOLOCATION = "autolocation";
    public static final String KEY_UTENTE_AZIENDE_JSON = "utente_aziende_json";

    public AppPreferences(Context context) {
        this.context = context;
    }


    /**
     * Each call fetches the preferences again and overwrites the field, so the field only holds
     * the last result fetched.
     */
    public SharedPreferences getSharedPrefs() {

        sharedpreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return sharedpreferences;
    }

    public SharedPreferences.Editor getSharedPrefsEditor(){
        return getSharedPrefs().edit();
    }

    public int getAziendaId(){
        // -1 signals that no company has been stored yet.
        return getSharedPrefs().getInt(KEY_AZIENDA_ID, -1);
    }



    public String getAziendaValuta() {
        // "EUR" is returned until a currency is saved.
        return getSharedPrefs().getString(KEY_AZIENDA_VALUTA, "EUR");
    }

    public void setAziendaValuta(String value) {
        SharedPreferences.Editor editor = getSharedPrefsEditor();
        editor.putString(KEY_AZIENDA_VALUTA, value);
        editor.commit();
    }

    public String getAziendaRagioneSociale() {
        // An empty string, not null, is returned when no company name is stored;
        // getAziendaUdmDistanza behaves the same way.
        return getSharedPrefs().getString(KEY_AZIENDA_RAGIONE_SOCIALE, "");
    }

    public void setAziendaRagioneSociale(String value) {
        SharedPreferences.Editor editor = getSharedPrefsEditor();
        editor.putString(KEY_AZIENDA_RAGIONE_SOCIALE, value);
        editor.commit();
    }

    public void setAziendaId(int value) {
        SharedPreferences.Editor editor = getSharedPrefsEditor();
        editor.putInt(KEY_AZIENDA_ID, value);
        editor.commit();
    }

    public String getAziendaUdmDistanza() {
        return getSharedPrefs().getString(KEY_AZIENDA_UDM_DISTANZA, "");
    }

    public void setAziendaUdmDistanza(String value) {
        SharedPreferences.Editor editor = getSharedPrefsEditor();
        editor.putString(KEY_AZIENDA_UDM_DISTANZA, value);
        editor.commit();
    }

    public String getYears() {
        Calendar calendar = Calendar.getInstance();
        // The default is computed on every call, so until a value is saved it moves with the
        // calendar; for current year Y it is the string "Y-1,Y,Y+1" with the three numbers written
        // out.
        String years = ((calendar.get(Calendar.YEAR) - 1) + "," + calendar.get(Calendar.YEAR) + "," + (calendar.get(Calendar.YEAR) + 1));

        return getSharedPrefs().getString(KEY_YEARS, years);
    }

    public void setYears(String value) {
        SharedPreferences.Editor editor = getSharedPrefsEditor();
        editor.putString(KEY_YEARS, value);
        editor.commit();
    }

    public String getGpsTrackme() {
        // The flag is stored as the text "true" or another string rather than a boolean, so
        // callers compare strings; getAutolocation follows the same convention.
        return getSharedPrefs().getString(KEY_GPS_TRACKME, "true");
    }

    public void setGpsTrackme(String value) {
        SharedPreferences.Editor editor = getSharedPrefsEditor();
        editor.putString(KEY_GPS_TRACKME, value);
        editor.commit();
    }

    public String getAutolocation() {
        return getSharedPrefs().getString(KEY_AUTOLOCATION, "true");
    }

    public void setAutoLocation(String value) {
        SharedPreferences.Editor editor = getSharedPrefsEditor();
        editor.putString(KEY_AUTOLOCATION, value);
        editor.commit();
    }

    public Utente getUser(){
        String utenteJSON = getSharedPrefs().getString(KEY_USER_JSON, null);
        // TextUtils.isEmpty covers both a missing key and an empty string, and both yield null.
        // Malformed JSON makes Gson throw rather than return null.
        return (!TextUtils.isEmpty(utenteJSON)) ? new Gson().fromJson(utenteJSON, Utente.class) : null;
    }

    /**
     * The method takes a raw JSON string, not a Utente; getUser can read it back only if it
     * matches Utente's Gson mapping.
     */
    public void setUser(String value) {
        SharedPreferences.Editor editor = getSharedPrefsEditor();
        editor.putString(KEY_USER_JSON, value);
        editor.commit();
    }

    public String getUsername() {
        return getSharedPrefs().getString(KEY_USERNAME, null);
    }

    public void setUsername(String value) {
        SharedPreferences.Editor editor = getSharedPrefsEditor();
        editor.putString(KEY_USERNAME, value);
        editor.commit();
    }

    public String getPassword() {
        // Credentials are stored as plain strings and return null when absent; the *_OLD keys
        // below are kept independently of these.
        return getSharedPrefs().getString(KEY_PASSWORD, null);
    }

    public void setPassword(String value) {
        SharedPreferences.Editor editor = getSharedPrefsEditor();
        editor.putString(KEY_PASSWORD, value);
        editor.commit();
    }

    public String getTokenUid() {
        return getSharedPrefs().getString(KEY_TOKENUID, null);
    }

    public void setKeyTokenuid(String value) {
        SharedPreferences.Editor editor = getSharedPrefsEditor();
        editor.putString(KEY_TOKENUID, value);
        editor.commit();
    }

    public String getUtenteAvatarPath() {
        return getSharedPrefs().getString(KEY_UTENTE_AVATAR_PATH, null);
    }

    public void setUtenteAvatarPath(String value) {
        SharedPreferences.Editor editor = getSharedPrefsEditor();
        editor.putString(KEY_UTENTE_AVATAR_PATH, value);
        editor.commit();
    }

    public String getUsernameOld() {
        return getSharedPrefs().getString(KEY_USERNAME_OLD, null);
    }

    public void setUsernameOld(String value) {
        SharedPreferences.Editor editor = getSharedPrefsEditor();
        editor.putString(KEY_USERNAME_OLD, value);
        editor.commit();
    }

    public String getPasswordOld() {
        return getSharedPrefs().getString(KEY_PASSWORD_OLD, null);
    }

    public void setPasswordOld(String value) {
        SharedPreferences.Editor editor = getSharedPrefsEditor();
        editor.putString(KEY_PASSWORD_OLD, value);
        editor.commit();
    }

    public String getUtenteFullname() {
        return getSharedPrefs().getString(KEY_UTENTE_FULLNAME, null);
    }

    public void setUtenteFullName(String value) {
        SharedPreferences.Editor editor = getSharedPrefsEditor();
        editor.putString(KEY_UTENTE_FULLNAME, value);
        editor.commit();
    }

    public String getUtenteAvatar(){
        return getSharedPrefs().getString(KEY_UTENTE_AVATAR, null);
    }

    public void setUtenteAvatar(String value) {
        SharedPreferences.Editor editor = getSharedPrefsEditor();
        editor.putString(KEY_UTENTE_AVATAR, value);
        editor.commit();
    }

    public String getUtenteAvatarColor() {
        return getSharedPrefs().getString(KEY_UTENTE_AVATAR_COLOR, null);
    }

    public void setUtenteAvatarColor(String value) {
        SharedPreferences.Editor editor = getSharedPrefsEditor();
        editor.putString(KEY_UTENTE_AVATAR_COLOR, value);
        editor.commit();
    }

    public String getUtenteAvatarTextColor() {
        return getSharedPrefs().getString(KEY_UTENTE_AVATAR_TEXT_COLOR, null);
    }

    public void setUtenteAvatarTextColor(String value) {
        SharedPreferences.Editor editor = getSharedPrefsEditor();
        editor.putString(KEY_UTENTE_AVATAR_TEXT_COLOR, value);
        editor.commit();
    }


    public String getUtenteAziendeJson(){
        // An empty JSON array is the default, so a caller parsing the result gets an empty list
        // instead of handling null.
        return getSharedPrefs().getString(KEY_UTENTE_AZIENDE_JSON, "[]");
    }

    public void setUtenteAziendeJson(String value) {
        SharedPreferences.Editor editor = getSharedPrefsEditor();
        editor.putString(KEY_UTENTE_AZIENDE_JSON, value);
        editor.commit();
    }


    /**
     * The key is written as given into the same file, without checking it against the named keys.
     */
    public static void saveDataToSubSection(@NonNull Context context, String key, String data){
        AppPreferences preferences = new AppPreferences(context);
        SharedPreferences.Editor editor = preferences.getSharedPrefsEditor();

        editor.putString(key, data);
        editor.commit();
    }

    public static String getDataFromSection(@NonNull Context context, String key){

        AppPreferences appPreferences = new AppPreferences(context);

        // The result is null when the key is missing.
        return appPreferences.getSharedPrefs().getString(key, null);
    }

    public static void clearAllData(Context context){

        AppPreferences appPreferences = new AppPreferences(context);
        SharedPreferences.Editor editor = appPreferences.getSharedPrefsEditor();

        // clear() removes every key in this file, including the user, credentials, token and
        // company data, and commit() persists that synchronously.
        editor.clear();
        editor.commit();
        editor.apply();
    }
}
