/*
 * Exercises push handling against the test backend. The messaging service registers a new token,
 * and it posts a notification whose tap opens the matching intervento. A push for another company
 * asks whether to switch: after the switch it opens the ticket, and when the backend refuses the
 * switch the activity closes. A push delivered as extras on the launcher intent reaches
 * NotificationActivity through SplashScreen. Every test logs in first except the launcher one,
 * which only checks the intent that SplashScreen starts.
 */
package app.landenor.syncrogest.utils.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.landenor.syncrogest.AppTest;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.NotificationActivity;
import app.landenor.syncrogest.activities.SplashScreen;
import app.landenor.syncrogest.entities.NotificationData;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.ticket.activities.DettaglioTicket;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.common.SharedPreferenceDao;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PushTest extends AppTest {

    @Test
    public void pushForAnInterventoIsShownAndOpensThatIntervento() {
        login("admin", "admin123");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A new FCM token must be sent to the backend and stored on the installation row that
        // matches the app's installation token.
        service.onNewToken("fcm-token-1");
        String installation = SharedPreferenceDao.getInstallationToken(app);
        waitFor("the push token at the backend", () -> "fcm-token-1".equals(backend.store().table("installazioni")
                .where("installation_token", installation).get(0).get("notification_token").getAsString()));

        // A data message for intervento 1 under MOD_INTERVENTI with type NOTE; its body becomes
        // the notification text.
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("title", "Intervento 1")
                .addData("body", "Nuova nota").addData("id", "1").addData("module", "MOD_INTERVENTI")
                .addData("type", "NOTE").addData("type_id", "1").addData("uid", "1").addData("azienda_id", "1").build());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 is the notification posted from this message, since it is the only push handled
        // in this test.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Nuova nota", shadowOf(shown).getContentText().toString());
        // The tap is simulated by starting NotificationActivity with the Intent saved in the
        // notification's PendingIntent, which must lead to the intervento's detail.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildActivity(NotificationActivity.class, tap).setup();
        DettaglioIntervento detail = next(DettaglioIntervento.class);
        // The note text comes from the backend's data for that intervento, so seeing it shows the
        // detail has loaded.
        waitFor("the intervento's notes", () -> texts(detail.getWindow().getDecorView()).contains("Il cliente chiede di passare dopo le 9."));
    }

    /** Taps a push for ticket 4 of company 2, sent to the user with this id, and accepts the company switch. */
    private NotificationActivity tapPushOfTicket4OfCompany2AndAcceptTheSwitch(String uid) {
        NotificationData data = new NotificationData("4", ModuleType.MOD_TICKET, null, null, uid, null, "2");
        Intent tap = new Intent(app, NotificationActivity.class).putExtra("notificationData", data);
        NotificationActivity opened = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        // The push belongs to a company other than the current one, so a dialog asks whether to
        // switch before anything opens.
        assertTrue(dialogText().contains(opened.getString(R.string.attivita_altra_azienda_cambio)));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        return opened;
    }

    @Test
    public void pushOfTheOtherCompanySwitchesToItAndOpensItsTicket() {
        login("giulia", "giulia123");
        // uid 5 addresses the push to the user who is logged in here.
        tapPushOfTicket4OfCompany2AndAcceptTheSwitch("5");
        // After the switch, NotificationActivity is started again before the ticket detail opens.
        next(NotificationActivity.class);
        DettaglioTicket detail = next(DettaglioTicket.class);
        waitFor("the ticket", () -> texts(detail.getWindow().getDecorView()).contains("Nastro rumoroso"));
        String token = new AppPreferences(app).getTokenUid();
        // The backend session behind this login must now point at company 2.
        assertEquals(2, backend.store().table("sessioni").where("token_uid", token).get(0).get("azienda_id").getAsInt());
    }

    @Test
    public void pushOfACompanyTheUserIsNotInClosesWhenTheSwitchIsRefused() {
        // The admin is not in company 2, so accepting the switch must end with the activity
        // finishing instead of opening the ticket.
        login("admin", "admin123");
        NotificationActivity opened = tapPushOfTicket4OfCompany2AndAcceptTheSwitch("1");
        waitFor("the refused switch", opened::isFinishing);
        // LoadingDialog keeps the shown dialog in a static field, which must be null again after
        // the refusal.
        assertNull("the loading dialog is gone", LoadingDialog.loadingDialog);
    }

    @Test
    public void trayTapOnTheLauncherHandsTheMessageToNotificationActivity() {
        // FCM passes the data of a push tapped in the tray to the launcher activity as Intent
        // extras, and google.sent_time marks the Intent as coming from a push.
        Intent tray = new Intent(app, SplashScreen.class).putExtra("google.sent_time", 1L).putExtra("id", "7")
                .putExtra("module", "MOD_ANAGRAFICHE").putExtra("uid", "1").putExtra("azienda_id", "1");
        Robolectric.buildActivity(SplashScreen.class, tray).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        // SplashScreen must pack the extras into a NotificationData parcel for
        // NotificationActivity.
        NotificationData data = started.getParcelableExtra("notificationData");
        assertEquals(NotificationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("7", data.getId());
        // The module name MOD_ANAGRAFICHE in the push must map to ModuleType.MOD_CLIENTI in the
        // app.
        assertTrue(data.getModule() == ModuleType.MOD_CLIENTI);
    }
}
