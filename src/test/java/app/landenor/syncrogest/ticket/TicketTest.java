/*
 * Exercises the ticket module under two roles, staff and customer. The tests cover list filtering,
 * starring and swipe deletion, and the customer's home list and detail. They also cover turning a
 * ticket into a work order, creating and editing tickets, and comments with a photo. Replies,
 * internal notes and links between tickets complete the set. Each test logs in afresh and checks
 * both the screens and the rows in the backend store. The helpers at the bottom give the staff
 * path to a ticket and its edit screen, a tap on a view inside a list row followed by a
 * main-looper idle, and a lookup that must match exactly one row.
 */
package app.landenor.syncrogest.ticket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.AppTest;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.entities.Ticket;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.ticket.activities.DettaglioTicket;
import app.landenor.syncrogest.ticket.activities.UpdateTicket;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.SideIconMenuView;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TicketTest extends AppTest {
    @Test
    public void staffFiltersTheListStarsATicketAndSwipesOneAway() {
        MenuContainer menu = login("admin", "admin123");
        click(menu, R.id.menu_ticket);
        ViewGroup list = menu.findViewById(R.id.lista_ticket);
        waitFor("the tickets", () -> texts(list).contains("Caldaia in blocco"));
        assertTrue(texts(list).contains("Perdita in centrale termica"));
        // Staff see only their own company's tickets, so a seeded ticket of another company must
        // stay hidden.
        assertFalse("another company's ticket", texts(list).contains("Nastro rumoroso"));

        click(menu, R.id.sidebar_filter_btn);
        click(menu, R.id.filter_stato_container);
        SubSectionActivity stati = next(SubSectionActivity.class);
        // Here the status is chosen by its label rather than by position.
        tapRow(stati.findViewById(R.id.list), "Non chiusi");
        returnResult(stati, menu);
        click(menu, R.id.apply_filters);
        // The wait needs the closed ticket gone and the open one still present, so an empty or
        // stale list cannot pass it.
        waitFor("the filtered list", () -> !texts(list).contains("Perdita in centrale termica") && texts(list).contains("Caldaia in blocco"));

        // txtFav is the star action in the row's swipe layout.
        tapIn(list, "Richiesta manuale d'uso", R.id.txtFav);
        waitFor("the star", () -> rowWith(list, "Richiesta manuale d'uso").findViewById(R.id.ticket_star).getVisibility() == View.VISIBLE);
        // Starring writes exactly one ticket_preferiti row for ticket 2.
        assertEquals(1, backend.store().table("ticket_preferiti").where("ticket_id", 2).size());
        tapIn(list, "Caldaia in blocco", R.id.txtDelete);
        waitFor("the removal", () -> !texts(list).contains("Caldaia in blocco"));
        // The swipe delete removes ticket 1 from the store.
        assertEquals(null, backend.store().table("tickets").find(1));
    }

    @Test
    public void customerStartsOnHisTicketsAndSeesDescriptionNotesAndAttachments() {
        // A customer lands on the ticket list directly after login, with no menu tap.
        MenuContainer menu = login("cliente", "cliente123");
        ViewGroup list = menu.findViewById(R.id.lista_ticket);
        waitFor("the home list", () -> list != null && texts(list).contains("Caldaia in blocco"));
        // A customer sees only their own tickets.
        assertFalse("a ticket of another customer", texts(list).contains("Perdita in centrale termica"));

        tapRow(list, "Caldaia in blocco");
        DettaglioTicket detail = next(DettaglioTicket.class);
        // The customer's detail has 3 side-menu sections, while staff get 6 for the same kind of
        // ticket.
        assertEquals(3, ((SideIconMenuView) detail.findViewById(R.id.sideMenu)).getAdapter().getCount());
        assertTrue(texts(detail.findViewById(R.id.content)).contains("La caldaia centrale va in blocco ogni mattina."));
        // The new-comment button is found in the bottom bar by its title text.
        assertNotNull(find(detail.findViewById(R.id.bottom_bar), v -> texts(v).trim().equals(BottomBarButton.NEW_COMMENT.getTitle(detail))));
    }

    @Test
    public void staffConvertsATicketIntoAWorkOrder() {
        DettaglioTicket detail = openAsStaff("Caldaia in blocco");
        assertEquals(6, ((SideIconMenuView) detail.findViewById(R.id.sideMenu)).getAdapter().getCount());
        assertNotNull("the logged user outlives the detail", ParentLogged.utente_logged);

        press(detail, BottomBarButton.CONVERTI_INTERVENTO);
        // Converting creates a work order whose intervento_ticket_id is 1, and the wait ends as
        // soon as one such row exists.
        waitFor("the work order", () -> !backend.store().table("interventi").where("intervento_ticket_id", 1).isEmpty());
        JsonObject intervento = only(backend.store().table("interventi").where("intervento_ticket_id", 1));
        // The customer and the impianto are carried over from the ticket, and both are id 1.
        assertEquals(1, intervento.get("intervento_cliente_id").getAsInt());
        assertEquals(1, intervento.get("intervento_impianto_id").getAsInt());
        assertTrue(intervento.get("intervento_descrizione").getAsString().startsWith("Caldaia in blocco"));
        DettaglioIntervento work = next(DettaglioIntervento.class);
        // DettaglioIntervento keeps the shown work order in a static field, and its id must match
        // the new store row.
        assertEquals(intervento.get("intervento_id").getAsInt(), DettaglioIntervento.intervento.getInterventoId());
        assertTrue(texts(work.findViewById(R.id.content)).contains("Caldaia in blocco"));
        // Back on the ticket, tab 3 lists work orders in impianto_interventi.
        tab(detail, 3);
        RecyclerView orders = detail.findViewById(R.id.impianto_interventi);
        waitFor("the ticket's work orders", () -> orders.getAdapter() != null && orders.getAdapter().getItemCount() > 0);
        // Letting every pending call finish ensures the count is not read while a load is still
        // adding rows.
        waitForCalls();
        assertEquals("only the ticket's work order", 1, orders.getAdapter().getItemCount());
    }

    @Test
    public void staffOpensATicketWithAnAssignedTechnicianAndTagsThenRetitlesIt() {
        MenuContainer menu = login("admin", "admin123");
        click(menu, R.id.menu_ticket);
        press(menu, BottomBarButton.ADD);
        UpdateTicket update = next(UpdateTicket.class);
        // The form depends on the static ticketConfig, so both the view and the config are
        // awaited.
        waitFor("the form", () -> update.findViewById(R.id.titolo) != null && UpdateTicket.ticketConfig != null);
        type(update, R.id.titolo, "Radiatore freddo");
        type(update, R.id.descrizione, "Il radiatore del bagno resta freddo.");
        // Tags are typed separated by spaces and stored joined by commas without empty entries:
        // "riscaldamento bagno " becomes "riscaldamento,bagno".
        type(update, R.id.tags, "riscaldamento bagno ");
        tab(update, 1);
        ViewGroup utenti = update.findViewById(R.id.utenti);
        waitFor("the staff", () -> texts(utenti).contains("Mario Rossi"));
        // The icon toggles assignment of that staff member, which is stored as the id list [2].
        tapIn(utenti, "Mario Rossi", R.id.li_utente_icon);
        press(update, BottomBarButton.SAVE);
        DettaglioTicket detail = next(DettaglioTicket.class);
        JsonObject saved = only(backend.store().table("tickets").where("ticket_riassunto", "Radiatore freddo"));
        assertEquals("[2]", saved.get("ticket_utenti_utente_id").toString());
        assertEquals("riscaldamento,bagno", saved.get("ticket_tags").getAsString());
        // The ticket's owner is the logged staff user, id 1.
        assertEquals(1, saved.get("ticket_owner_id").getAsInt());

        press(detail, BottomBarButton.UPDATE);
        UpdateTicket edit = next(UpdateTicket.class);
        // client_token is static and must be null when the edit screen opens, so nothing carries
        // over from the ticket created before.
        assertNull("no upload token of the earlier new ticket", UpdateTicket.client_token);
        waitFor("the form", () -> edit.findViewById(R.id.titolo) != null);
        type(edit, R.id.titolo, "Radiatore del bagno freddo");
        press(edit, BottomBarButton.SAVE);
        waitFor("the edit", edit::isFinishing);
        assertEquals("Radiatore del bagno freddo", saved.get("ticket_riassunto").getAsString());
        assertEquals("the technician stays assigned", "[2]", saved.get("ticket_utenti_utente_id").toString());
    }

    @Test
    public void customerOpensATicketForHisCompany() {
        MenuContainer menu = login("cliente", "cliente123");
        waitFor("the home list", () -> menu.findViewById(R.id.lista_ticket) != null);
        press(menu, BottomBarButton.ADD);
        UpdateTicket update = next(UpdateTicket.class);
        // The customer's form has only 2 sections.
        assertEquals(2, ((SideIconMenuView) update.findViewById(R.id.sideMenu)).getAdapter().getCount());
        waitFor("the form", () -> update.findViewById(R.id.titolo) != null && UpdateTicket.ticketConfig != null);
        assertTrue("the company lets customers name the impianto", update.findViewById(R.id.impianto_container).isShown());
        type(update, R.id.titolo, "Perdita dal bollitore");
        type(update, R.id.descrizione, "Goccia d'acqua sotto il bollitore.");
        press(update, BottomBarButton.SAVE);
        DettaglioTicket detail = next(DettaglioTicket.class);
        assertTrue(texts(detail.findViewById(R.id.content)).contains("Perdita dal bollitore"));
        JsonObject saved = only(backend.store().table("tickets").where("ticket_riassunto", "Perdita dal bollitore"));
        // The company id 1 and user id 3 are set without any input in the form.
        assertEquals(1, saved.get("anagrafica_id").getAsInt());
        assertEquals(3, saved.get("ticket_uid").getAsInt());
        // A new ticket starts in status 1.
        assertEquals(1, saved.get("ticket_stato_id").getAsInt());
    }

    @Test
    public void customerCommentsWithAPhotoClosesHisTicketAndOpensThePhoto() throws Exception {
        // Granting the camera permission beforehand means the capture can start without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MenuContainer menu = login("cliente", "cliente123");
        ViewGroup list = menu.findViewById(R.id.lista_ticket);
        waitFor("the home list", () -> list != null && texts(list).contains("Caldaia in blocco"));
        tapRow(list, "Caldaia in blocco");
        DettaglioTicket detail = next(DettaglioTicket.class);
        press(detail, BottomBarButton.NEW_COMMENT);
        SubSectionActivity add = next(SubSectionActivity.class);
        click(add, R.id.allegato_note_container);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent camera = nextAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is named after the last path segment of the intent's EXTRA_OUTPUT uri and
        // placed in the external cache directory.
        File photo = new File(add.getExternalCacheDir(), ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        // Known bytes are written so the downloaded copy can be compared byte for byte at the end.
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // Returning RESULT_OK with no data makes the screen take the file it handed to the camera.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(photo.getName(), ((TextView) add.findViewById(R.id.allegato_note)).getText().toString());
        press(add, BottomBarButton.SAVE); // no text yet: nothing is saved and the screen stays usable
        waitForCalls();
        // LoadingDialog keeps its dialog in a static field, and null shows that the dialog opened
        // for the refused save was dismissed.
        assertNull("the loading dialog is gone", LoadingDialog.loadingDialog);
        type(add, R.id.nota, "Ora funziona, grazie.");
        // Turning the switch on closes the ticket together with this comment.
        add.findViewById(R.id.chiudi_ticket_switch).performClick();
        press(add, BottomBarButton.SAVE);
        waitFor("the comment", add::isFinishing);
        returnResult(add, detail);

        ViewGroup notes = detail.findViewById(R.id.intervento_note);
        waitFor("the comments", () -> texts(notes).contains("Ora funziona, grazie."));
        assertTrue(texts(notes).contains("Il blocco si ripete anche oggi."));
        // Internal notes never reach the customer's list.
        assertFalse("an internal note", texts(notes).contains("Probabile sonda guasta."));
        assertEquals(Ticket.STATUS_CLOSED, backend.store().table("tickets").find(1).get("ticket_stato_id").getAsInt());
        // The note's file id leads to the files row, which must be tied to module MOD_TICKET and
        // ticket 1.
        JsonObject file = backend.store().table("files").find(only(backend.store().table("ticket_note")
                .where("ticket_nota_descrizione", "Ora funziona, grazie.")).get("ticket_nota_file_id").getAsInt());
        assertEquals("MOD_TICKET 1", file.get("module").getAsString() + " " + file.get("ref_id").getAsInt());

        // Tapping the attachment downloads the file and opens it with a view intent.
        tapIn(notes, "Ora funziona, grazie.", R.id.imgAttachment);
        Intent view = nextAction(Intent.ACTION_VIEW);
        assertEquals("image/jpeg", view.getType());
        // The uri comes from a content provider whose authority starts with the app's package
        // name.
        assertEquals("app.landenor.syncrogest.com.vansuita.pickimage.provider", view.getData().getAuthority());
        File downloaded = new File(AppUtility.getAppFolderDownload(app), view.getData().getLastPathSegment());
        // The downloaded copy must equal the bytes written before the upload.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void staffAnswersACommentAddsAnInternalNoteAndRemovesAnother() {
        UpdateTicket edit = editAsStaff("Caldaia in blocco");
        // Tab 4 of the edit screen holds the comments.
        tab(edit, 4);
        ViewGroup notes = edit.findViewById(R.id.intervento_note);
        waitFor("the comments", () -> texts(notes).contains("Il blocco si ripete anche oggi."));

        // A reply is saved as a note whose ticket_nota_reply_to points to the answered note, id 1.
        tapIn(notes, "Il blocco si ripete anche oggi.", R.id.imgReply);
        SubSectionActivity reply = next(SubSectionActivity.class);
        type(reply, R.id.nota, "Passiamo domani mattina.");
        press(reply, BottomBarButton.SAVE);
        waitFor("the reply", reply::isFinishing);
        returnResult(reply, edit);
        waitFor("the reply in the list", () -> texts(notes).contains("Passiamo domani mattina."));
        JsonObject saved = only(backend.store().table("ticket_note").where("ticket_nota_descrizione", "Passiamo domani mattina."));
        assertEquals(1, saved.get("ticket_nota_reply_to").getAsInt());

        // The selector switches the list to internal notes, and a note added in this mode is
        // stored as private.
        click(edit, R.id.selector_note_interne);
        waitFor("the internal notes", () -> texts(notes).contains("Probabile sonda guasta."));
        click(edit, R.id.addNote);
        SubSectionActivity add = next(SubSectionActivity.class);
        type(add, R.id.nota, "Ordinare la sonda.");
        press(add, BottomBarButton.SAVE);
        waitFor("the note", add::isFinishing);
        returnResult(add, edit);
        waitFor("the note in the list", () -> texts(notes).contains("Ordinare la sonda."));
        // ticket_nota_private is 1 for a note added from the internal list.
        assertEquals(1, only(backend.store().table("ticket_note").where("ticket_nota_descrizione", "Ordinare la sonda."))
                .get("ticket_nota_private").getAsInt());

        tapIn(notes, "Probabile sonda guasta.", R.id.txtDelete);
        waitFor("the removal", () -> !texts(notes).contains("Probabile sonda guasta."));
        // The deleted internal note is id 2 in the store.
        assertNull(backend.store().table("ticket_note").find(2));
    }

    @Test
    public void staffLinksARelatedTicketAndUnlinksIt() {
        UpdateTicket edit = editAsStaff("Caldaia in blocco");
        tab(edit, 1);
        click(edit, R.id.addRelazione);
        SubSectionActivity add = next(SubSectionActivity.class);
        // Typing in the ticket field starts a search, which fills the list below.
        type(add, R.id.ticket, "perdita");
        ViewGroup found = add.findViewById(R.id.lista_ticket);
        waitFor("the search", () -> texts(found).contains("Perdita in centrale termica"));
        tapRow(found, "Perdita in centrale termica");
        click(add, R.id.tipo_relazione_container);
        SubSectionActivity types = next(SubSectionActivity.class);
        // The relation type is chosen by its localized label and stored as the code CHILD_OF.
        tapRow(types.findViewById(R.id.list), add.getString(R.string.child_of));
        returnResult(types, add);
        press(add, BottomBarButton.SAVE);
        waitFor("the link", add::isFinishing);
        returnResult(add, edit);

        ViewGroup links = edit.findViewById(R.id.ticket_relazioni);
        waitFor("the linked ticket", () -> texts(links).contains("Perdita in centrale termica"));
        JsonObject link = only(backend.store().table("ticket_relazioni").all());
        assertEquals("CHILD_OF", link.get("ticket_relation_type").getAsString());
        // The linked ticket is id 3.
        assertEquals(3, link.get("ticket_relation_to_ticket_id").getAsInt());
        tapIn(links, "Perdita in centrale termica", R.id.txtDelete);
        waitFor("the unlink", () -> !texts(links).contains("Perdita in centrale termica"));
        // Unlinking deletes the relation row itself, leaving the table empty.
        assertTrue(backend.store().table("ticket_relazioni").all().isEmpty());
    }

    // ---- steps ----------------------------------------------------------------------------------

    /** Logs in as staff, opens the ticket list and the ticket that shows the title. */
    private DettaglioTicket openAsStaff(String title) {
        MenuContainer menu = login("admin", "admin123");
        click(menu, R.id.menu_ticket);
        ViewGroup list = menu.findViewById(R.id.lista_ticket);
        waitFor("the tickets", () -> texts(list).contains(title));
        tapRow(list, title);
        return next(DettaglioTicket.class);
    }

    /** Opens the ticket as staff and its edit screen. */
    private UpdateTicket editAsStaff(String title) {
        // UPDATE on the detail starts the edit screen as the next activity.
        press(openAsStaff(title), BottomBarButton.UPDATE);
        return next(UpdateTicket.class);
    }

    /** Taps a view of the row that shows the text (e.g. a swipe action). */
    static void tapIn(ViewGroup list, String text, int id) {
        rowWith(list, text).findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted before the caller's next check.
        shadowOf(Looper.getMainLooper()).idle();
    }
    /**
     * Asserts that the query matched exactly one row and returns it. The rows themselves form the
     * failure message, so a zero or duplicate match shows what was found.
     */
    static JsonObject only(java.util.List<JsonObject> rows) {
        assertEquals(rows.toString(), 1, rows.size());
        return rows.get(0);
    }
}
