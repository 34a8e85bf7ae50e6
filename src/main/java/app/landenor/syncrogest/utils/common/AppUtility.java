/*
 * Static helpers shared across the app's screens: building app-specific folders on external
 * storage, turning text and colours into values the UI can use, reading the stored user and
 * filling in its display fields, geocoding, handing an event to a calendar app, and opening the
 * detail screen of a record fetched by id. No instance state is kept, and TAG is the only shared
 * field. Some methods build on others: getAppFolderDownload uses getAppFolder, and
 * getCurrentUserId and currentUserIsRoleUser both go through getCurrentUser. goToDetail is the one
 * asynchronous path: it shows a loading dialog, asks the matching web-service class for the
 * record, and on success starts that record's detail activity.
 */
package app.landenor.syncrogest.utils.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.anagrafiche.activities.DettaglioAnagrafica;
import app.landenor.syncrogest.commessa.activities.DettaglioCommessa;
import app.landenor.syncrogest.contatto.activities.DettaglioContatto;
import app.landenor.syncrogest.crm.activities.DettaglioCrm;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Commessa;
import app.landenor.syncrogest.entities.Contatto;
import app.landenor.syncrogest.entities.Impianto;
import app.landenor.syncrogest.entities.Intervento;
import app.landenor.syncrogest.entities.NotificationData;
import app.landenor.syncrogest.entities.Opportunita;
import app.landenor.syncrogest.entities.Prodotto;
import app.landenor.syncrogest.entities.Ticket;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.entities.enums.NotificationType;
import app.landenor.syncrogest.impianto.activities.DettaglioImpianto;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.prodotto.activities.DettaglioProdotto;
import app.landenor.syncrogest.ticket.activities.DettaglioTicket;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsClienti;
import app.landenor.syncrogest.webservice.WsCommesse;
import app.landenor.syncrogest.webservice.WsContatti;
import app.landenor.syncrogest.webservice.WsCrm;
import app.landenor.syncrogest.webservice.WsImpianti;
import app.landenor.syncrogest.webservice.WsInterventi;
import app.landenor.syncrogest.webservice.WsProdotti;
import app.landenor.syncrogest.webservice.WsTicket;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtility {

    /**
     * Log tag, used when the package lookup in getPackageVersionNumber fails.
     */
    private static final String TAG = "Syncrogest";

    /**
     * Converts the date through MyDate to epoch milliseconds, the form DateUtils.isToday takes.
     */
    public static Boolean isToday(Date date) {
        return DateUtils.isToday(new MyDate(date).getDate().getTime());
    }

    /**
     * Turns plain-text control characters into HTML. Each line feed and each carriage return
     * becomes its own <br>, and each tab becomes four non-breaking spaces. Line feeds are replaced
     * first, so a CR LF pair becomes two breaks: "a", CR, LF, "b" gives "a", CR, "<br>b" and then
     * "a<br><br>b". A null content throws NullPointerException.
     */
    public static String normalizeFromEscapeToHmtl(String content) {
        String html = content.replaceAll("\\n", "<br>");
        html = html.replaceAll("\\r", "<br>");
        html = html.replaceAll("\\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
        return html;
    }


    /**
     * Returns the app_name folder inside the app's external files directory, creating it and any
     * missing parents on first use. The mkdirs result is ignored, so the folder can still be
     * missing on return; getAppFolderDownload checks for that case.
     */
    public static File getAppFolder(Context context) {
        File appFolder = new File(context.getExternalFilesDir(null) + "/" + context.getString(R.string.app_name));
        if(!appFolder.exists()) {
            appFolder.mkdirs();
        }

        return appFolder;
    }

    /**
     * Uses the same layout as getAppFolder, one level deeper in a Signatures subfolder; mkdirs
     * also creates the app folder if it is missing.
     */
    public static File getAppSignatureFolder(Context context) {
        File appSignatureFolder = new File(context.getExternalFilesDir(null) + "/" + context.getString(R.string.app_name) + "/Signatures");
        if(!appSignatureFolder.exists()) {
            appSignatureFolder.mkdirs();
        }

        return appSignatureFolder;
    }

    /**
     * Parses the colour string once per slot and returns four equal entries, one for each state
     * set in getDefaultColorState, so the two arrays pair up by index. Color.parseColor throws
     * IllegalArgumentException for a string it cannot parse.
     */
    public static int[] getColorArray(String hexColor) {
        return new int[]{
                Color.parseColor(hexColor),
                Color.parseColor(hexColor),
                Color.parseColor(hexColor),
                Color.parseColor(hexColor)
        };
    }

    /**
     * True only when a notification is present, has both a type and a type id, and its type is the
     * requested one; the id value itself is not compared here.
     */
    public static boolean isNeedOpenTypeByNotification(NotificationData notification, NotificationType type) {
        return (notification != null
                && notification.getType() != null
                && notification.getType_id() != null
                && notification.getType() == type);
    }
    /**
     * Makes the same checks as isNeedOpenTypeByNotification, plus an exact, case-sensitive match
     * of the notification's type id against idtype. idtype is only dereferenced after the other
     * checks pass, so a null idtype throws only for a notification that matches.
     */
    public static boolean isNeedOpenTypeByNotificationAndId(NotificationData notification, NotificationType type,String idtype) {
        return (notification != null
                && notification.getType() != null
                && notification.getType_id() != null
                && notification.getType() == type && idtype.equals(notification.getType_id()));
    }

    /**
     * Looks up a string resource by its name in this package. getIdentifier returns 0 for an
     * unknown name, getString(0) then throws, and the catch turns that into null, so callers must
     * handle a null result.
     */
    public static String getStringResourceByName(Context context, String aString) {
        String packageName = context.getPackageName();
        try {
            int resId = context.getResources().getIdentifier(aString, "string", packageName);
            return context.getString(resId);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest untouched: "abc" gives "Abc" and
     * "hELLO" gives "HELLO". A one-character string is upper-cased whole, and null or empty input
     * is returned as is.
     */
    public static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        if(s.length() < 2) {
            return s.toUpperCase();
        }

        char first = s.substring(0,1).toUpperCase().charAt(0);
        String rest = s.substring(1);

        return first + rest;
    }

    /**
     * Opens a calendar app's new-event screen, prefilled with title, location and times in epoch
     * milliseconds. Passing -1 as end means no end time is sent.
     */
    public static void addEvent(Activity activity, String title, String location, long start, long end) {
        try {
            Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.Events.TITLE, title)
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, location)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start);
            if(end != -1) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
            }

            // Starts the insert intent only if some activity can handle it. Otherwise, or if
            // building it throws, control falls through to the second attempt below.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fallback: an edit intent typed as a single calendar event item, started without a
        // resolve check. If no app handles it, the exception is only printed and the user sees
        // nothing.
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra(CalendarContract.Events.TITLE, title);
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start);
            if(end != -1) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
            }
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the Downloads subfolder of getAppFolder, or null when the app folder could not be
     * created. mkdir is enough here because the parent is known to exist. Its result is not
     * checked, so the returned folder can still be missing.
     */
    public static File getAppFolderDownload(Context context) {
        File appFolder = getAppFolder(context);
        if(!appFolder.exists()) {
            return null;
        }
        File downloadFolder = new File(appFolder, "Downloads");
        if(!downloadFolder.exists()) {
            downloadFolder.mkdir();
        }

        return downloadFolder;

    }

    /**
     * Returns this package's versionCode, or 0 when the package manager cannot find the package;
     * that failure is only logged.
     */
    public static int getPackageVersionNumber(Context context){
        int number = 0;
        try {
            number = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return number;
    }

    /**
     * Maps a bare extension such as "pdf", with no leading dot, to its MIME type through the
     * platform table. Returns null for an extension the table does not know.
     */
    public static String getMimeType(String extension) {
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        return mimeTypeMap.getMimeTypeFromExtension(extension);
    }

    /**
     * Forward-geocodes a free-text address, asking for up to 50 candidates but using only the
     * first one's coordinates. Returns null when nothing matches. Geocoder exceptions are thrown
     * to the caller, unlike fromLatLngToAddress, which swallows them.
     */
    public static LatLng fromAddressToLatLng(String address, Context context) throws Exception {
        Geocoder coder = new Geocoder(context);
        ArrayList<Address> adresses = (ArrayList<Address>) coder
                .getFromLocationName(address, 50);

        if (!adresses.isEmpty()) { // get only the first address
            return new LatLng(adresses.get(0).getLatitude(), adresses.get(0)
                    .getLongitude());
        }
        return null;
    }

    /**
     * A string counts as valid only if three checks pass: java.net.URL accepts it,
     * URLUtil.isValidUrl accepts it, and the whole string matches Patterns.WEB_URL. A string
     * without a known protocol fails at the URL constructor and returns false at once.
     */
    public static boolean isValidUrl(String url) {
        boolean isValid = false;

        try {
            URL urlMalformed = new URL(url);
            isValid =  (URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches());
        } catch (MalformedURLException e) {
            return false;
        }

        return isValid;
    }

    /**
     * Reverse-geocodes to the single best match. Returns null when there is no result or when the
     * geocoder throws; the exception is dropped without logging.
     */
    public static Address fromLatLngToAddress(double latitude, double longitude, Context context) {
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(context);

        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (!addresses.isEmpty()) {
                return addresses.get(0);
            }

        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Reads the stored user and fills each display field the UI reads, but only if that field is
     * empty. The avatar falls back to getAvatar() or "". The avatar colour falls back to
     * getAvatarColor() or grey #777777, and the avatar text colour to getAvatarTextColor() or
     * white #FFFFFF. Any exception while reading or filling returns null, the same result as
     * having no stored user.
     */
    public static Utente getCurrentUser(Context context) {
        Utente currentUser = null;
        try {
            currentUser = new AppPreferences(context).getUser();
            if (currentUser != null) {
                if (TextUtils.isEmpty(currentUser.getUtenteAvatar())) {
                    currentUser.setUtenteAvatar("");
                    if (!TextUtils.isEmpty(currentUser.getAvatar())) {
                        currentUser.setUtenteAvatar(currentUser.getAvatar());
                    }
                }

                if (TextUtils.isEmpty(currentUser.getUtenteAvatarColor())) {
                    currentUser.setUtenteAvatarColor("#777777");
                    if (!TextUtils.isEmpty(currentUser.getAvatarColor())) {
                        currentUser.setUtenteAvatarColor(currentUser.getAvatarColor());
                    }
                }
                if (TextUtils.isEmpty(currentUser.getUtenteAvatarTextColor())) {
                    currentUser.setUtenteAvatarTextColor("#FFFFFF");
                    if (!TextUtils.isEmpty(currentUser.getAvatarTextColor())) {
                        currentUser.setUtenteAvatarTextColor(currentUser.getAvatarTextColor());
                    }
                }
                // Builds the display name from the capitalized first and last names, adding the
                // space only when both are present. "ab" and "cd" give "Ab Cd", only "cd" gives
                // "Cd", and neither gives "".
                if (TextUtils.isEmpty(currentUser.getUtenteNome())) {
                    String name = "";
                    if (!TextUtils.isEmpty(currentUser.getFName())) {
                        name += AppUtility.capitalize(currentUser.getFName());
                    }
                    if (!TextUtils.isEmpty(currentUser.getLName())) {
                        name += (name.length() > 0 ? " " : "") + AppUtility.capitalize(currentUser.getLName());
                    }
                    currentUser.setUtenteNome(name);
                }
            }


        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return currentUser;
    }

    /**
     * A missing user or a missing role also counts as a plain user. This returns false only when a
     * role other than "user", compared ignoring case, is stored; "USER" returns true.
     */
    public static boolean currentUserIsRoleUser(Context context) {
        Utente currentUser = getCurrentUser(context);
        return (currentUser == null || currentUser.getRole() == null || currentUser.getRole().equalsIgnoreCase("user"));
    }

    /**
     * Returns -1 when no user can be read, so callers compare against -1 rather than checking for
     * null.
     */
    public static int getCurrentUserId(Context context) {
        Utente currentUser = getCurrentUser(context);
        return currentUser != null ? currentUser.getUtenteID() : -1;
    }

    /**
     * Joins the tags with commas and no spaces: ["a", "b", "c"] gives "a,b,c". While the result is
     * still blank, the next item replaces it instead of being appended, so [" ", "b"] gives "b".
     * Blank items later in the list are kept, so ["a", "", "b"] gives "a,,b". An empty list gives
     * "", and a null list throws.
     */
    public static String convertTagsToString(List<String> tags) {
        String tag = "";
        for (String item : tags) {
            if(tag.trim().isEmpty()) {
                tag = item;
            } else {
                tag += "," + item;
            }
        }
        return tag;
    }

    /**
     * ORs the underline flag into the existing paint flags so that flags already set are kept,
     * then colours the text with the app's blue resource.
     */
    public static void underlineTextAndIconUrl(Activity activity, TextView textView) {
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setTextColor(activity.getResources().getColor(R.color.blue));
    }

    /**
     * Fetches one record by id from the module's web-service class and opens its detail screen.
     * Every branch follows the same steps: show the loading dialog, call the Ws class, dismiss the
     * dialog first in both callbacks so it closes on every outcome, then act on the result. A
     * module type without a branch does nothing, and no dialog is shown for it.
     */
    public static void goToDetail(final Activity activity, ModuleType moduleType, String id) {
        if(moduleType == ModuleType.MOD_INTERVENTI) {
            LoadingDialog.getLoadingDialog(activity).show();
            WsInterventi.getIntervento(id, new ApiCallback() {
                @Override
                public void onResponse(int httpCode, JSONObject response) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    // Only HTTP 200 is examined further. The body's status_code decides success,
                    // and 1 means the record is in data.intervento. A missing message is tolerated
                    // and stays null for checkWsStatusCode.
                    if(httpCode == HttpURLConnection.HTTP_OK) {
                        try {
                            int statusCode = response.getInt("status_code");
                            String message = null;
                            try {
                                message = response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if(statusCode == 1) {
                                JSONObject data = response.optJSONObject("data");
                                JSONObject intervento = data.getJSONObject("intervento");
                                Intervento i = new Intervento(new JSONUtil(intervento));

                                // CLEAR_TOP clears the activities above an existing
                                // DettaglioIntervento in the task, so repeated opens do not stack
                                // copies. The extra key and entity type must stay in step with
                                // what DettaglioIntervento reads.
                                Intent intent = new Intent(activity, DettaglioIntervento.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("intervento", i);
                                activity.startActivity(intent);
                            } else {
                                // Any status_code other than 1 is passed, with the server message,
                                // to Ws.checkWsStatusCode; no toast is shown here in that case.
                                Ws.checkWsStatusCode(statusCode, message);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(ApiError err) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    // A failure with code 999 is passed over silently; every other failure code
                    // shows the generic error toast.
                    if(err.getCode() != 999) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (moduleType == ModuleType.MOD_COMMESSE) {
            LoadingDialog.getLoadingDialog(activity).show();
            WsCommesse.getCommessa(id, new ApiCallback() {
                @Override
                public void onResponse(int httpCode, JSONObject response) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if(httpCode == HttpURLConnection.HTTP_OK) {
                        try {
                            int statusCode = response.getInt("status_code");
                            String message = null;
                            try {
                                message = response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Same flow as the interventi branch; the record is read from
                            // data.commessa and passed as the "commessa" extra to
                            // DettaglioCommessa.
                            if(statusCode == 1) {
                                JSONObject data = response.optJSONObject("data");
                                JSONObject commessa = data.getJSONObject("commessa");
                                Commessa c = new Commessa(new JSONUtil(commessa));
                                Intent intent = new Intent(activity, DettaglioCommessa.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("commessa", c);
                                activity.startActivity(intent);
                            } else {
                                Ws.checkWsStatusCode(statusCode, message);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(ApiError err) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if(err.getCode() != 999) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (moduleType == ModuleType.MOD_IMPIANTI) {
            LoadingDialog.getLoadingDialog(activity).show();
            WsImpianti.getImpianto(id, new ApiCallback() {
                @Override
                public void onResponse(int httpCode, JSONObject response) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if(httpCode == HttpURLConnection.HTTP_OK) {
                        try {
                            int statusCode = response.getInt("status_code");
                            String message = null;
                            try {
                                message = response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if(statusCode == 1) {
                                // Here getJSONObject is used, so a missing data object raises
                                // JSONException, which the catch below turns into the generic
                                // error toast.
                                JSONObject data = response.getJSONObject("data");
                                JSONObject impianto = data.getJSONObject("impianto");
                                Impianto i = new Impianto(new JSONUtil(impianto));

                                Intent intent = new Intent(activity, DettaglioImpianto.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("impianto", i);
                                activity.startActivity(intent);
                            } else {
                                Ws.checkWsStatusCode(statusCode, message);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(ApiError err) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if(err.getCode() != 999) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else if (moduleType == ModuleType.MOD_OPPORTUNITA) {
            LoadingDialog.getLoadingDialog(activity).show();
            WsCrm.getOpportunita(id, new ApiCallback() {
                @Override
                public void onResponse(int httpCode, JSONObject response) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if(httpCode == HttpURLConnection.HTTP_OK) {
                        try {
                            int statusCode = response.getInt("status_code");
                            String message = null;
                            try {
                                message = response.getString("message");
                            } catch (JSONException e) {
                                // In this branch a missing message is reported with a console line
                                // instead of a stack trace; the flow continues either way.
                                System.out.println("no message get opportunita");
                            }

                            if(statusCode == 1) {
                                JSONObject data = response.optJSONObject("data");
                                JSONObject opportunita = data.getJSONObject("opportunita");
                                // The opportunity opens DettaglioCrm, not a screen named after the
                                // module, under the "opportunita" extra.
                                Opportunita o = new Opportunita(new JSONUtil(opportunita));

                                Intent intent = new Intent(activity, DettaglioCrm.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("opportunita", o);
                                activity.startActivity(intent);
                            } else {
                                Ws.checkWsStatusCode(statusCode, message);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(ApiError err) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if(err.getCode() != 999) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (moduleType == ModuleType.MOD_CLIENTI) {
            LoadingDialog.getLoadingDialog(activity).show();
            WsClienti.getCliente(id, new ApiCallback() {
                @Override
                public void onResponse(int httpCode, JSONObject response) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if(httpCode == HttpURLConnection.HTTP_OK) {
                        try {
                            int statusCode = response.getInt("status_code");
                            String message = null;
                            try {
                                message = response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if(statusCode == 1) {
                                JSONObject data = response.optJSONObject("data");
                                JSONObject cliente = data.getJSONObject("cliente");
                                // The JSON key "cliente", the Anagrafica entity and the
                                // "anagrafica" extra all have different names in this branch, so
                                // keep them in step when changing it.
                                Anagrafica anagrafica = new Anagrafica(new JSONUtil(cliente));

                                Intent intent = new Intent(activity, DettaglioAnagrafica.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("anagrafica", anagrafica);
                                activity.startActivity(intent);
                            } else {
                                Ws.checkWsStatusCode(statusCode, message);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(ApiError err) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if(err.getCode() != 999) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else if (moduleType == ModuleType.MOD_PRODOTTI) {
            LoadingDialog.getLoadingDialog(activity).show();
            WsProdotti.getProdotto(id, new ApiCallback() {
                @Override
                public void onResponse(int httpCode, JSONObject response) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if(httpCode == HttpURLConnection.HTTP_OK) {
                        try {
                            int statusCode = response.getInt("status_code");
                            String message = null;
                            try {
                                message = response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if(statusCode == 1) {
                                // As in the impianti branch, a missing data object raises
                                // JSONException and leads to the generic error toast.
                                JSONObject data = response.getJSONObject("data");
                                JSONObject prodotto = data.getJSONObject("prodotto");
                                Prodotto i = new Prodotto(new JSONUtil(prodotto));

                                Intent intent = new Intent(activity, DettaglioProdotto.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("prodotto", i);
                                activity.startActivity(intent);
                            } else {
                                Ws.checkWsStatusCode(statusCode, message);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(ApiError err) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if(err.getCode() != 999) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else if (moduleType == ModuleType.MOD_TICKET) {
            LoadingDialog.getLoadingDialog(activity).show();
            WsTicket.getTicket(id, new ApiCallback() {
                @Override
                public void onResponse(int httpCode, JSONObject response) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if(httpCode == HttpURLConnection.HTTP_OK) {
                        try {
                            int statusCode = response.getInt("status_code");
                            String message = null;
                            try {
                                message = response.getString("message");
                            } catch (JSONException e) {
                                // As in the opportunita branch, a missing message only prints a
                                // console line.
                                System.out.println("no message");
                            }

                            if(statusCode == 1) {
                                JSONObject data = response.optJSONObject("data");
                                JSONObject ticket = data.getJSONObject("ticket");
                                Ticket o = new Ticket(new JSONUtil(ticket));

                                Intent intent = new Intent(activity, DettaglioTicket.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("ticket", o);
                                activity.startActivity(intent);
                            } else {
                                Ws.checkWsStatusCode(statusCode, message);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(ApiError err) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if(err.getCode() != 999) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else if (moduleType == ModuleType.MOD_CONTATTI) {
            LoadingDialog.getLoadingDialog(activity).show();
            // String.valueOf on the String id returns the same text, except that a null id becomes
            // the text "null".
            WsContatti.getContatto(String.valueOf(id), new ApiCallback() {
                @Override
                public void onResponse(int httpCode, JSONObject response) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if(httpCode == HttpURLConnection.HTTP_OK) {
                        try {
                            int statusCode = response.getInt("status_code");
                            String message = null;
                            try {
                                message = response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if(statusCode == 1) {
                                // Contacts are read from data.contatto and open DettaglioContatto
                                // under the "contatto" extra.
                                JSONObject data = response.getJSONObject("data");
                                JSONObject contatto = data.getJSONObject("contatto");
                                Contatto i = new Contatto(new JSONUtil(contatto));

                                Intent intent = new Intent(activity, DettaglioContatto.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("contatto", i);
                                activity.startActivity(intent);
                            } else {
                                Ws.checkWsStatusCode(statusCode, message);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(ApiError err) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if(err.getCode() != 999) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * int overload of getColorArray: the same colour in all four slots, with no parsing, matching
     * getDefaultColorState index by index.
     */
    public static int[] getColorArray(int selectedColor) {
        return new int[]{
                selectedColor,
                selectedColor,
                selectedColor,
                selectedColor
        };
    }

    /**
     * Four state sets in a fixed order. A minus sign on an attribute id matches views where that
     * state is absent. The colour arrays from getColorArray are paired with these by index, so
     * both must keep four entries in the same order.
     */
    public static int[][] getDefaultColorState() {
        return new int[][] {
                new int[] { android.R.attr.state_enabled}, // enabled
                new int[] {-android.R.attr.state_enabled}, // disabled
                new int[] {-android.R.attr.state_checked}, // unchecked
                new int[] { android.R.attr.state_pressed}  // pressed
        };
    }
}
