/*
 * Abstract AsyncTask base that holds the web service endpoint, the cached login token and static
 * helpers shared by the network layer. Instances load the token from AppPreferences when they are
 * constructed, and asyncExecute can run them in parallel. The static side builds WSURL from
 * WEBSITE and API_VERSION and resolves string resources by name for server codes. It also turns
 * status codes into a boolean plus a toast, and logs the user out by clearing the stored token and
 * opening LoginScreen.
 */
package app.landenor.syncrogest.webservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import app.landenor.syncrogest.Application;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.LoginScreen;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.entities.WsResponse;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.common.MenuMap;

public abstract class Ws extends AsyncTask<Object, Object, WsResponse> {

    public static final int ERR_WS_INSTALLATION_EXPIRED_OR_EMPTY = 33;
    public static final int ERR_2FA_REQUIRED = 81;
    public static final int ERR_2FA_CODE_NOT_VALID = 82;

    /**
     * Name of the token field that ApiUtil adds to forms, JSON bodies and multipart requests.
     */
    protected static String TOKEN_UID = "token_uid";
    protected Context ctx;
    public static String WEBSITE;
    public static String API_VERSION;
    public static String WSURL;


    protected Activity act = null;
    /**
     * Read by ApiUtil before every request to decide whether to add the Basic Authorization
     * header.
     */
    public static boolean API_AUTH_USER_PSW;

    /**
     * Static cache shared by all instances: reloadToken fills it only when it is empty, getToken
     * always overwrites it from preferences, and both forceLogout versions clear it.
     */
    public static String token = null;

    static {
        WEBSITE = "https://api.workplanner.example/";
        API_VERSION = "v1/";
        // WEBSITE and API_VERSION each end with a slash, so ApiUtil appends uri directly and a uri
        // should not start with another slash.
        WSURL = WEBSITE + "api/" + API_VERSION;
        API_AUTH_USER_PSW = false;
    }


    /**
     * ctx is set before reloadToken, which needs it to read preferences; act stays null, so
     * autoLoginOnTokenError only shows its toast.
     */
    public Ws(Context ctx) {
        this.ctx = ctx;
        reloadToken();
    }

    public Ws(Activity act) {
        this.act = act;
        // ctx holds the application context, while act is kept for navigation.
        this.ctx = act.getApplicationContext();
        reloadToken();
    }

    public void asyncExecute(Object... objects){
        try {
            // THREAD_POOL_EXECUTOR lets tasks run in parallel instead of one after another; any
            // exception here is dropped without notice, including the IllegalStateException raised
            // when the task has already run.
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, objects);
        } catch (Exception e) {

        }
    }

    public static boolean checkConnection(Activity act) {
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists, is available, and is connected or connecting;
        // otherwise the user sees no_internet and is logged out.
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
            return true;
        } else {
            Toast.makeText(act, R.string.no_internet, Toast.LENGTH_SHORT).show();
            forceLogout(act);
            return false;
        }
    }

    public static void forceLogout(Activity act) {
        if (act != null){
            // The Activity version clears every stored preference and the menu map, not just the
            // credentials as the Context version does.
            AppPreferences.clearAllData(act);
            MenuMap.map = null;
            token = null;
            WsCommon.saveToken(act, null);

            if (act instanceof ParentLogged) {
                ((ParentLogged) act).removeLocationUpdate();
            }

            Intent intent = new Intent(act ,LoginScreen.class);

            // NEW_TASK with CLEAR_TASK replaces the whole task with LoginScreen, so Back cannot
            // return to logged-in screens; NO_HISTORY drops LoginScreen from the stack once the
            // user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);


            intent.putExtra("fromLogout",true);
            act.startActivity(intent);
            // The calling activity is finished too, unless it is already finishing.
            if(!act.isFinishing()){
                act.finish();
            }
        }
    }

    public static void forceLogout(Context context) {
        if (context != null){
            // Only the username, the password and the token are cleared here; other preferences
            // and MenuMap.map stay.
            AppPreferences appPreferences = new AppPreferences(context);
            appPreferences.setUsername(null);
            appPreferences.setPassword(null);
            token = null;
            WsCommon.saveToken(context, null);

            if (context instanceof ParentLogged) {
                ((ParentLogged) context).removeLocationUpdate();
            }

            Intent intent = new Intent(context ,LoginScreen.class);

            // NEW_TASK is also what lets a context that is not an Activity start LoginScreen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            intent.putExtra("fromLogout",true);
            context.startActivity(intent);

        }
    }

    protected void autoLoginOnTokenError() {
        Toast.makeText(ctx, R.string.ws_autologin_token_error, Toast.LENGTH_LONG).show();
        if(this.act != null){
            Intent i = new Intent(act, LoginScreen.class);
            act.startActivity(i);
            // finishAffinity closes this activity and those below it in the task that share its
            // affinity.
            act.finishAffinity();
        }
    }

    public static boolean existStringResourceByName(Context c, String strResourceName) {
        String packageName = c.getPackageName();
        int resId = c.getResources().getIdentifier(strResourceName, "string", packageName);
        // getIdentifier returns 0 when no string resource has that exact name.
        return resId != 0;
    }

    public static String getStringResourceByName(Context c, String strResourceName, String code) {

        // A null code returns null before any lookup.
        if(code == null)
            return null;

        // tries the case combinations of name and code, then both as given
        String originalResourceName = strResourceName;
        String originalCode = code;
        int resId;
        String packageName = c.getPackageName();
        String appendCodeToResourceString = "";
        strResourceName = strResourceName.toLowerCase();
        if (!code.trim().isEmpty()) {
            code = code.toLowerCase();
            appendCodeToResourceString = code.replaceAll("\\s", "");
            appendCodeToResourceString = "_" + appendCodeToResourceString;
        }
        // For example, name ws_status_code with code "Not Found" tries ws_status_code_notfound,
        // WS_STATUS_CODE_notfound, WS_STATUS_CODE_NOTFOUND, ws_status_code_NOTFOUND, then
        // ws_status_code_NotFound; whitespace is removed from the code, and an empty code adds no
        // suffix.
        resId = c.getResources().getIdentifier(strResourceName + appendCodeToResourceString, "string", packageName);

        if (resId == 0) {
            strResourceName = strResourceName.toUpperCase();
            if (!code.trim().isEmpty()) {
                code = code.toLowerCase();
                appendCodeToResourceString = code.replaceAll("\\s", "");
                appendCodeToResourceString = "_" + appendCodeToResourceString;
            }
            resId = c.getResources().getIdentifier(strResourceName + appendCodeToResourceString, "string", packageName);
        }

        if (resId == 0) {
            strResourceName = strResourceName.toUpperCase();
            if (!code.trim().isEmpty()) {
                code = code.toUpperCase();
                appendCodeToResourceString = code.replaceAll("\\s", "");
                appendCodeToResourceString = "_" + appendCodeToResourceString;
            }
            resId = c.getResources().getIdentifier(strResourceName + appendCodeToResourceString, "string", packageName);
        }

        if (resId == 0) {
            strResourceName = strResourceName.toLowerCase();
            if (!code.trim().isEmpty()) {
                code = code.toUpperCase();
                appendCodeToResourceString = code.replaceAll("\\s", "");
                appendCodeToResourceString = "_" + appendCodeToResourceString;
            }
            resId = c.getResources().getIdentifier(strResourceName + appendCodeToResourceString, "string", packageName);
        }

        if (resId == 0) {
            if (!originalCode.trim().isEmpty()) {
                appendCodeToResourceString = "_" + originalCode.replaceAll("\\s", "");
            }
            resId = c.getResources().getIdentifier(originalResourceName + appendCodeToResourceString, "string", packageName);
        }

        if (resId == 0) {
            return originalCode; //in caso di codice sconosciuto o non ancora mappato, facciamo tornare direttamente il codice
        }

        return c.getString(resId);
    }

    private void reloadToken() {
        // Loads the stored token only when the cache is empty, so an instance created after login
        // reuses the value already held.
        if(token == null || token.length() == 0){
            if(ctx != null){
                token = new AppPreferences(ctx).getTokenUid();
            }
        }
    }

    public static String getToken(){
        // Always re-reads preferences, so a token saved or cleared elsewhere is seen by the next
        // request.
        token = new AppPreferences(Application.getContext()).getTokenUid();
        return token;
    }

    public static boolean checkWsStatusCode(int statusCode, String message) {

        // Without an application context no toast can be shown, so every code, even 1, returns
        // false.
        if(Application.context == null){
            return false;
        }

        // Only 1 returns true; -1 toasts the server message, 20 is silent, 90, 100 and 110 only
        // log, 80 toasts its mapped text and logs out, and 250 toasts a fixed error.
        switch (statusCode) {
            case 1:
                return true;

            case -1:
                if(message != null)
                    Toast.makeText(Application.context, message, Toast.LENGTH_SHORT).show();
                return false;

            case 20:
                return false;

            case 90:
            case 100:
            case 110:
                Log.e("ERROR401","ERROR");
                return false;

            case 80:
                String addedMessage = Ws.getStringResourceByName(Application.context, "ws_status_code", String.valueOf(statusCode));
                Toast.makeText(Application.context, addedMessage, Toast.LENGTH_SHORT).show();
                Ws.forceLogout(Application.context);
                return false;

            case 250:
                Toast.makeText(Application.context,Application.context.getResources().getString(R.string.error_task_not_valid_on_behalf), Toast.LENGTH_SHORT).show();
                return false;

            default:
                break;
        }

        // Any other code shows ws_status_code_<code> when a resource with that exact lowercase
        // name exists, so 33 shows ws_status_code_33; otherwise the toast shows the server
        // message, or an empty one when the message is null.
        if (Ws.existStringResourceByName(Application.context, "ws_status_code_" + statusCode)) {
            message = Ws.getStringResourceByName(Application.context, "ws_status_code", String.valueOf(statusCode));
        } else if (message == null) {
            message = "";
        }
        Toast.makeText(Application.context, message, Toast.LENGTH_SHORT).show();
        return false;
    }

    public static String checkWsStatusAccount(Context ctx, int wsStatusAccount) {
        String messageError = "";
        // Codes 50, 60, 70 and 80 map to their own messages, and any other code maps to the
        // generic error, so every branch returns a string resource.
        switch (wsStatusAccount) {
            case 50:
                messageError = ctx.getString(R.string.credenziali_errate_verifica);
                break;
            case 60:
                messageError = ctx.getString(R.string.license_expired);
                break;
            case 70:
                messageError = ctx.getString(R.string.utente_not_enabled);
                break;
            case 80:
                messageError = ctx.getString(R.string.user_banned_or_deleted);
                break;
            default:
                messageError = ctx.getString(R.string.generic_error);
                break;
        }

        return messageError;
    }

}
