/*
 * Checks MenuContainer after login. The drawer items follow each user's permissions, and the first
 * fragment in content_frame depends on the user. Switching company replaces the backend session,
 * and logout clears the stored token. Back navigation returns through the lists before asking to
 * log out. A forced newer build in app_version sends the user to the store page. Session changes
 * are confirmed by reading the backend's sessioni table.
 */
package app.landenor.syncrogest.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.landenor.syncrogest.AppTest;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.bacheca.Bacheca;
import app.landenor.syncrogest.contatto.lists.Contatti;
import app.landenor.syncrogest.ticket.list.TicketList;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MenuTest extends AppTest {

    /**
     * Returns the fragment currently in content_frame, or null when none has been added; tests use
     * it to see which screen the drawer opened.
     */
    private static Fragment shown(MenuContainer menu) {
        return menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void drawerFollowsThePermissionsAndOpensBachecaThenTheChosenList() {
        MenuContainer menu = login("mario", "mario123");
        assertTrue(shown(menu) instanceof Bacheca);
        // The CRM entry is hidden while contacts stay visible, so both sides of the permission
        // rule are checked for the same user.
        assertEquals(View.GONE, menu.findViewById(R.id.menu_crm).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_contatti).getVisibility());
        assertEquals("MARIO ROSSI", ((TextView) menu.findViewById(R.id.utente_nome)).getText().toString());
        click(menu, R.id.menu_contatti);
        assertTrue(shown(menu) instanceof Contatti);
    }

    @Test
    public void customerStartsOnTheTickets() {
        MenuContainer menu = login("cliente", "cliente123");
        assertTrue(shown(menu) instanceof TicketList);
        assertEquals(View.GONE, menu.findViewById(R.id.menu_commesse).getVisibility());
    }

    @Test
    public void userOfTwoCompaniesSwitchesToTheOther() {
        MenuContainer menu = login("giulia", "giulia123");
        // The token is read before switching, so the test can later check that its sessioni row
        // was deleted.
        String oldToken = new AppPreferences(menu).getTokenUid();
        click(menu, R.id.change_company_btn);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's RecyclerView is measured and laid out by hand, so that position 0 has a
        // view holder whose item can be clicked.
        dialog.getRecyclerView().measure(0, 0);
        dialog.getRecyclerView().layout(0, 0, 1000, 1000);
        dialog.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        MenuContainer other = next(MenuContainer.class);
        assertEquals("SERVIZI TECNICI NORD S.P.A.", ((TextView) other.findViewById(R.id.utente_azienda)).getText().toString());
        String token = new AppPreferences(other).getTokenUid();
        // The new session must point to azienda 2 while the old token's row is gone, so the switch
        // replaced the session rather than adding a second one.
        assertEquals(2, backend.store().table("sessioni").where("token_uid", token).get(0).get("azienda_id").getAsInt());
        assertTrue(backend.store().table("sessioni").where("token_uid", oldToken).isEmpty());
    }

    @Test
    public void logoutFromTheDrawerClearsTheSessionAndShowsLogin() {
        MenuContainer menu = login("admin", "admin123");
        click(menu, R.id.menu_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the confirmation before the next activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        LoginScreen login = next(LoginScreen.class);
        assertNull(new AppPreferences(login).getTokenUid());
        // An empty username field shows the login screen does not keep the previous user's name.
        assertEquals("", ((TextView) login.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void backReturnsToThePreviousListThenAsksToLogOut() {
        MenuContainer menu = login("admin", "admin123");
        click(menu, R.id.menu_contatti);
        // The first back press returns from the contact list to Bacheca. The second, with no list
        // left to go back to, shows the logout question.
        menu.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(menu) instanceof Bacheca);
        menu.onBackPressed();
        assertTrue(dialogText().contains(menu.getString(R.string.vuoi_fare_logout)));
    }

    @Test
    public void newerForcedBuildAsksToUpdateFromTheStore() {
        // Seeded app_version row 1 is changed before login, setting build_number to 80300 and
        // force_update to 1, so the version check after login finds a forced update.
        JsonObject version = backend.store().table("app_version").find(1);
        version.addProperty("build_number", 80300);
        version.addProperty("force_update", 1);
        MenuContainer menu = login("admin", "admin123");
        waitFor("the update dialog", () -> dialogText().contains(menu.getString(R.string.new_version_app_must_be_updated)));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(menu).getNextStartedActivity();
        // The data string doubles as the failure message, so a wrong store link is printed when it
        // does not end with the app's details page.
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=app.landenor.syncrogest"));
    }
}
