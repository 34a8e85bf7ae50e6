/*
 * Starts the app against a backend address where nothing answers. It then opens the info screen
 * from login and enters the test backend's host and port through the dialog that six taps on the
 * version number bring up. It checks both the static service URL and the stored custom address.
 * Next it writes a log entry, opens the debug screen, and checks that a long press shares a zip
 * archive through a chooser.
 */
package app.landenor.syncrogest.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.landenor.syncrogest.AppTest;
import app.landenor.syncrogest.Application;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.DebugScreen;
import app.landenor.syncrogest.activities.InfoScreen;
import app.landenor.syncrogest.activities.LoginScreen;
import app.landenor.syncrogest.utils.SharedPreferences.AppConfigPreferences;
import app.landenor.syncrogest.webservice.Ws;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class InfoTest extends AppTest {

    @Test
    public void infoFromLoginSetsTheBackendAddressAndOpensTheDebugScreen() {
        new AppConfigPreferences(app).setBackendUrlCustom("localhost:1"); // a wrong address: nothing answers there
        // reloadUrlBackend rebuilds the static URL from the custom address, so it runs after the
        // preference is set and before the login screen launches.
        Application.reloadUrlBackend();
        LoginScreen login = launch();
        click(login, R.id.login_info);
        InfoScreen info = next(InfoScreen.class);
        // Six taps on the version number open the address input dialog.
        for (int tap = 0; tap < 6; tap++) click(info, R.id.versionNumber);
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("127.0.0.1:" + backend.port());
        input.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the confirmation", () -> dialogText().contains(info.getString(R.string.backend_address_changed_successfully)));
        // The service URL is built from the entered host and port with the https scheme and the
        // /api/v1/ path.
        assertEquals("https://127.0.0.1:" + backend.port() + "/api/v1/", Ws.WSURL);
        assertEquals("127.0.0.1:" + backend.port(), new AppConfigPreferences(app).getBackedUrlCustom());

        Application.logPreferences.setLog("login failed", app);
        click(info, R.id.image);
        DebugScreen debug = next(DebugScreen.class);
        String shown = ((TextView) debug.findViewById(R.id.txtInfoValue)).getText().toString();
        assertTrue(shown, shown.contains("Api Url: https://127.0.0.1:" + backend.port() + "/api/v1/"));
        debug.findViewById(R.id.txtInfoLabel).performLongClick();
        // Idling the main looper runs the work the long press posted, which starts the chooser.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(debug).getNextStartedActivity();
        // A chooser intent carries the actual send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".zip"));
    }
}
