/*
 * Covers creating and editing CRM opportunities through UpdateCrm and checks what lands in the
 * backend's opportunita and files tables. A new opportunity is started either from the CRM list's
 * ADD or from the menu's floating action menu, an existing one through openOpportunita and UPDATE;
 * each path ends with SAVE opening a DettaglioCrm. The attachment test shows the order that
 * matters: a file uploaded before the first save is held under the form's client token and gets
 * its module and record id only when the save creates the record. An existing opportunity's form
 * has no client token at all.
 */
package app.landenor.syncrogest.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.crm.activities.DettaglioCrm;
import app.landenor.syncrogest.crm.activities.UpdateCrm;
import app.landenor.syncrogest.entities.enums.BottomBarButton;

import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class UpdateCrmTest extends CrmSteps {

    /** R3: ADD from the list, a title and a seeded customer picked, SAVE; the new opportunity's detail opens. */
    @Test
    public void createForASeededCustomer() {
        MenuContainer menu = openMenu("admin", "admin123", R.id.menu_crm);
        press(menu, BottomBarButton.ADD);
        UpdateCrm update = next(UpdateCrm.class);
        type(update, R.id.crm_title, "Impianto fotovoltaico");
        click(update, R.id.crm_cliente_container);
        SubSectionActivity picker = next(SubSectionActivity.class);
        pick(picker, "Bianchi Impianti S.r.l.");
        returnResult(picker, update);

        press(update, BottomBarButton.SAVE);
        DettaglioCrm saved = next(DettaglioCrm.class);
        // The detail fills its content after it opens, so the test waits for the customer name
        // before reading the opportunity's fields.
        waitFor("the new opportunity", () -> withText(saved.findViewById(R.id.content), "Bianchi Impianti S.r.l.") != null);
        // Id 4 and counter 3 are what the seeded store gives the next opportunity; the two differ,
        // so both are checked.
        assertEquals(4, saved.opportunita.getOpportunita_id());
        assertEquals(3, saved.opportunita.getOpportunita_contatore());
        JsonObject stored = backend.store().table("opportunita").find(4);
        assertEquals("Impianto fotovoltaico", stored.get("opportunita_titolo").getAsString());
        // Customer id 1 is the seeded "Bianchi Impianti S.r.l." picked above.
        assertEquals(1, stored.get("opportunita_cliente_id").getAsInt());
        assertEquals(1, stored.get("opportunita_agente_id").getAsInt()); // the user himself, by default
    }

    /**
     * A new opportunity from the Bacheca's quick-create (which hands UpdateCrm an unsaved
     * Opportunita) uploads an attachment under its client_token; the save links it to the new record.
     */
    @Test
    public void aFileAttachedBeforeTheFirstSaveBelongsToTheNewOpportunity() throws Exception {
        MenuContainer menu = login("admin", "admin123");
        ((FloatingActionMenu) menu.findViewById(R.id.menuAction)).open(false);
        click(menu, R.id.menuCrm);
        UpdateCrm update = next(UpdateCrm.class);
        // Tab 1 holds carica_allegati; the upload happens before any title or customer is set.
        tab(update, 1);
        File pdf = new File(app.getCacheDir(), "offerta.pdf");
        // A small file with a PDF header is enough for the upload; its content is not checked
        // here.
        Files.write(pdf.toPath(), "%PDF-1.4 offerta".getBytes());
        click(update, R.id.carica_allegati);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Either picker action is accepted, so the test does not depend on which one the screen
        // sends.
        Intent picker = nextAction(Intent.ACTION_OPEN_DOCUMENT, Intent.ACTION_GET_CONTENT);
        shadowOf(update).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        // The upload reaches the files table while the opportunity does not exist yet.
        waitFor("the upload", () -> backend.store().table("files").all().size() == 1);

        tab(update, 0);
        type(update, R.id.crm_title, "Offerta con allegato");
        click(update, R.id.crm_cliente_container);
        SubSectionActivity cliente = next(SubSectionActivity.class);
        pick(cliente, "Luca Neri");
        returnResult(cliente, update);
        press(update, BottomBarButton.SAVE);
        next(DettaglioCrm.class);
        // The same single files row now carries the module and id 4, the id the first test also
        // expects for a new opportunity.
        JsonObject file = backend.store().table("files").all().get(0);
        assertEquals("MOD_OPPORTUNITA", file.get("module").getAsString());
        assertEquals(4, file.get("ref_id").getAsInt());
    }

    /** R3: UPDATE from the detail, a new title and stato, the probability cleared, SAVE; the detail shows the saved opportunity. */
    @Test
    public void editFromTheDetailSavesAndReopensTheDetail() {
        DettaglioCrm detail = openOpportunita("Contratto manutenzione cantieri");
        press(detail, BottomBarButton.UPDATE);
        UpdateCrm update = next(UpdateCrm.class);
        // Editing an existing opportunity leaves the client token null, unlike the quick-create
        // form above, whose upload is held under one.
        assertNull(update.getClient_token());
        ((EditText) update.findViewById(R.id.crm_title)).setText("Contratto manutenzione 2027");
        type(update, R.id.crm_probabilitachiusura, ""); // cleared: no probability
        click(update, R.id.crm_stato_container);
        SubSectionActivity picker = next(SubSectionActivity.class);
        pick(picker, "Vinta");
        returnResult(picker, update);

        press(update, BottomBarButton.SAVE);
        DettaglioCrm saved = next(DettaglioCrm.class);
        waitFor("the saved title", () -> withText(saved.findViewById(R.id.content), "Contratto manutenzione 2027") != null);
        assertNotNull(withText(saved.findViewById(R.id.content), "Vinta"));
        JsonObject stored = backend.store().table("opportunita").find(2);
        assertEquals("Contratto manutenzione 2027", stored.get("opportunita_titolo").getAsString());
        // The "Vinta" stato is stored as id 3.
        assertEquals(3, stored.get("opportunita_stato_id").getAsInt());
        // An emptied probability field is saved as JSON null, not as zero or an empty string.
        assertTrue(stored.get("opportunita_probability").isJsonNull());
        // The customer was not touched, so the stored customer id must still resolve in clienti to
        // the opportunity's own customer.
        assertEquals("Verdi Costruzioni S.p.A.", backend.store().table("clienti").find(stored.get("opportunita_cliente_id").getAsInt())
                .get("anagrafica_ragione_sociale").getAsString());
    }
}
