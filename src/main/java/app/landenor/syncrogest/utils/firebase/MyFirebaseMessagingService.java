/*
 * Receives Firebase Cloud Messaging callbacks, turns incoming push data into a system
 * notification, and keeps the device's push token registered with the backend. onMessageReceived
 * decodes the launcher bitmap into the shared bm field and then calls sendNotification.
 * sendNotification reads the title, body and routing keys from the data map, falls back to the
 * notification payload, wraps the keys in NotificationData and posts a notification whose tap
 * opens NotificationActivity or SplashScreen. setUpNotificationChannel runs before each post so
 * the channel exists on Android O and later. onNewToken stores the new token as unsent and marks
 * it sent only after a 200 reply whose status is true.
 */
package app.landenor.syncrogest.utils.firebase;

import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.NotificationActivity;
import app.landenor.syncrogest.activities.SplashScreen;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.NotificationData;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.entities.enums.NotificationType;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.LogUtils;
import app.landenor.syncrogest.utils.common.SharedPreferenceDao;
import app.landenor.syncrogest.webservice.WsTokens;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Large icon for the notification; it is reassigned on every incoming message before
     * sendNotification reads it.
     */
    Bitmap bm;

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Must run before sendNotification, which passes bm to setLargeIcon.
        bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        sendNotification(remoteMessage);
    }

    private void sendNotification(RemoteMessage remoteMessage) {
        try {
            // Title and body come from the data map first; a missing or empty value falls back to
            // the notification payload below.
            String title = (String) remoteMessage.getData().get("title");
            String message = (String) remoteMessage.getData().get("body");

            if(TextUtils.isEmpty(title)){
                try{
                    // getNotification() returns null for data-only messages, so this throws;
                    // catching it leaves title empty so the app name default applies.
                    title = remoteMessage.getNotification().getTitle();
                }catch (Exception e){
                    e.printStackTrace();
                }

                if(TextUtils.isEmpty(title)){
                    title = getResources().getString(R.string.app_name);
                }
            }

            if(TextUtils.isEmpty(message)){
                try{
                    message = remoteMessage.getNotification().getBody();
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Unlike the title, the body gets no default text; null becomes "", and an empty
                // body later skips posting entirely.
                if(message==null){
                    message = "";
                }
            }

            // Routing keys read from the data map; any of them is null when its key is absent.
            String id = (String) remoteMessage.getData().get("id");
            String moduleName = (String) remoteMessage.getData().get("module");
            String typeName = (String) remoteMessage.getData().get("type");
            String typeId = (String) remoteMessage.getData().get("type_id");
            String uid = (String) remoteMessage.getData().get("uid");
            String appDevice = (String) remoteMessage.getData().get("app_device");
            String aziendaId = (String) remoteMessage.getData().get("azienda_id");

            ModuleType moduleType = ModuleType.findModule(moduleName);
            NotificationType notificationType = NotificationType.findModule(typeName);

            NotificationData notificationData = new NotificationData(id,moduleType,notificationType,typeId,uid, appDevice, aziendaId);

            // Request code for the PendingIntent, taken from the low 28 bits of the clock so it
            // stays a positive int; for example 0x123456789 ms masked gives 0x3456789. Distinct
            // codes stop FLAG_UPDATE_CURRENT from overwriting the extras of an earlier
            // notification's intent.
            int m = (int) (System.currentTimeMillis() & 0xfffffff);
            // Nothing is posted when the body is empty, even if a title is present.
            if(!TextUtils.isEmpty(message)){
                Intent intent;
                // A non-empty id routes the tap to NotificationActivity with the NotificationData
                // extra; otherwise SplashScreen opens without extras.
                if(!TextUtils.isEmpty(id)){
                    intent = new Intent(this, NotificationActivity.class);
                    intent.putExtra("notificationData",notificationData);
                }else{
                    intent = new Intent(this, SplashScreen.class);
                }

                // If the target activity is already in the task, the activities above it are
                // closed instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent pendingIntent;

                // From M on, FLAG_IMMUTABLE is added, so the receiving app cannot alter the
                // wrapped intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pendingIntent = PendingIntent.getActivity(this, m, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(this, m, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                NotificationCompat.Builder notificationBuilder;
                KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                // The lock-screen check only logs; it does not change how the notification is
                // built.
                if (myKM != null && myKM.inKeyguardRestrictedInputMode()) {
                    Log.e("ISLOCKED", "YES");

                } else {
                    Log.e("ISLOCKED", "NO");

                }
                // On O and later, sound and vibration come from the channel, so only the channel
                // id is set. The older branch sets the same vibration pattern (delay 100 ms, then
                // alternating 50 ms on and 100 ms off) and the default sound directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationBuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_notification_icon)
                            .setContentTitle(title)
                            .setLargeIcon(bm)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setContentIntent(pendingIntent)
                            .setChannelId(getString(R.string.channel_push_syncrogest));

                } else {
                    notificationBuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_notification_icon)
                            .setContentTitle(title)
                            .setLargeIcon(bm)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setVibrate(new long[]{100, 50, 100, 50, 100})
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);
                }

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Creating a channel whose id already exists leaves that channel in place, so this
                // call on every message only ensures the channel exists before notify.
                setUpNotificationChannel(notificationManager);

                // A random notification id makes each message appear as its own entry rather than
                // replacing the previous one.
                Random random = new Random();
                int m1 = random.nextInt();

                notificationManager.notify(m1 /* ID of notification */, notificationBuilder.build());
            }
        }catch (Exception e){
            // Any failure while building or posting is logged and that message is dropped without
            // a notification.
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    public void setUpNotificationChannel(NotificationManager notificationManager) {
        NotificationChannel notificationChannel = null;
        String channelId = getString(R.string.channel_push_syncrogest);
        // The visible channel name reuses the same string resource as the channel id.
        String channelName = getString(R.string.channel_push_syncrogest);
        String channelDef = getString(R.string.notifiche_push_syncrogest);

        // Below O nothing is created and the local channel stays null.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(channelDef);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 50, 100, 50, 100});
            notificationManager.createNotificationChannel(notificationChannel);
        }

    }

    @Override
    public void onMessageSent(@NonNull String s) {
        super.onMessageSent(s);
        Log.d("fcm", "onMessageSent: message sent");
        // The Toast is posted to the main looper because this callback is not guaranteed to run on
        // the UI thread.
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(getApplicationContext(), "message:" + s, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void onSendError(@NonNull String s, @NonNull Exception e) {
        super.onSendError(s, e);
        Log.d("fcm", "onSendError: erroe");
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(getApplicationContext(), "error:" + s, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void onNewToken(String s) {
        Log.d(TAG, "Refreshed token");
        LogUtils.d("######################### Refreshed token");

        // The token is saved and flagged as unsent before the request, so a failed call or a false
        // status leaves the flag false.
        SharedPreferenceDao.setNotificationToken(getApplicationContext(),s);
        SharedPreferenceDao.setNotificationTokenSended(getApplicationContext(),false);

        WsTokens.sendNotificationToken(getApplicationContext(), new ApiCallback() {
            @Override
            public void onResponse(int code, JSONObject response) {
                try {
                    if(code==200){
                        // getBoolean throws JSONException when "status" is missing or not a
                        // boolean; that case is caught and the flag stays false.
                        boolean status = response.getBoolean("status");
                        if(status){
                            SharedPreferenceDao.setNotificationTokenSended(getApplicationContext(),true);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.e("SENTNOTIFIBG","NOTIFIC ON RESPONSE");
            }

            @Override
            public void onFail(ApiError apiError) {
                Log.e("SENTNOTIFIBG","NOTIFIC ON FAIL");
            }
        });
    }



}
