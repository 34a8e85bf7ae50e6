/*
 * Reports this device to the server and sends its notification tokens. getInstallationToken sends
 * device, OS and app version details to "installazione". sendNotificationToken posts the
 * installation and notification tokens read from SharedPreferenceDao to "setup_notifiche".
 * checkVersionApp asks "check_app_version" about Android. All three build their paths from
 * WsCommon.baseEndpoint rather than a prefix of their own.
 */
package app.landenor.syncrogest.webservice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import app.landenor.syncrogest.entities.enums.HttpMethod;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.SharedPreferenceDao;

import com.jaredrummler.android.device.DeviceName;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * <p>
 *     Web service utilizzato per generare e inviare al server il
 *     codice installazione per le notifiche mobile
 * </p>
 */
public abstract class WsTokens {

    public static void getInstallationToken(Context context, ApiCallback apiCallback){
        String deviceName = DeviceName.getDeviceName();

        // URL-encodes the release string before adding it, so a space, for example, becomes "+".
        String androidver = URLEncoder.encode(Build.VERSION.RELEASE);

        String app_version = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Appending the int versionCode to "" yields its decimal text. If the package lookup
            // fails, the value stays empty and the request is still sent.
            app_version += packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("device", deviceName));
        params.add(new NameValue("app_version", app_version));
        params.add(new NameValue("os_version", androidver));
        params.add(new NameValue("os_name", "android"));

        // The first argument depends on whether Ws.getToken() currently returns non-null, unlike
        // the fixed true or false used by the other calls.
        ApiUtil.makeRequest( Ws.getToken()!=null,
                WsCommon.baseEndpoint + "installazione", params, HttpMethod.POST, apiCallback);
    }

    public static void sendNotificationToken(Context context, ApiCallback apiCallback){

        // A null or empty stored token is replaced by "", so both keys are always sent. A
        // non-empty preference is read a second time to get its value.
        String notificationToken = (TextUtils.isEmpty(SharedPreferenceDao.getNotificationToken(context)) ? "" : SharedPreferenceDao.getNotificationToken(context));

        String installationToken = (TextUtils.isEmpty(SharedPreferenceDao.getInstallationToken(context)) ? "" : SharedPreferenceDao.getInstallationToken(context));

        ArrayList<NameValue>  params = new ArrayList<>();
        params.add(new NameValue("installation_token", installationToken));
        params.add(new NameValue("notification_token", notificationToken));
        params.add(new NameValue("notification_enabled", "true"));

        ApiUtil.makeRequest( false,WsCommon.baseEndpoint + "setup_notifiche", params, HttpMethod.POST, apiCallback);
    }


    public static void checkVersionApp(ApiCallback apiCallback){
        ArrayList<NameValue>  params = new ArrayList<>();
        params.add(new NameValue("os", "android"));

        ApiUtil.makeRequest( false,WsCommon.baseEndpoint + "check_app_version", params, HttpMethod.POST, apiCallback);
    }

}
