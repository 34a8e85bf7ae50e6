/*
 * Exercises the attachment lists that several screens share: a work order's edit screen, a new
 * customer's form, a work-order activity's own attachments and the report mail's attachment
 * picker. Each upload starts from a button that works only once its list has loaded
 * (clickWhenLoaded), goes through a chooser dialog (dialogButton) and then a system intent whose
 * result the test feeds back through Robolectric, and ends as a row in the backend's files table.
 * The tests then check the row's module, record and section fields, the names shown in the list,
 * and what opening a row hands to a viewer. files() reads the whole table on each call, so every
 * count covers all uploads and deletes made so far in the test.
 */
package app.landenor.syncrogest.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.anagrafiche.activities.DettaglioAnagrafica;
import app.landenor.syncrogest.anagrafiche.activities.UpdateAnagrafica;
import app.landenor.syncrogest.anagrafiche.updates.Descrizione;
import app.landenor.syncrogest.anagrafiche.updates.Sedi;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.intervento.details.Durata;
import app.landenor.syncrogest.intervento_attivita.AttivitaInterventoActivity;
import app.landenor.syncrogest.utils.common.AppUtility;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AllegatiTest extends RecordTest {

    @Test
    public void workOrderAttachmentsAreUploadedRenamedOpenedAndDeleted() throws Exception {
        // The camera upload below runs with the CAMERA permission already granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        DettaglioIntervento detail = openIntervento(login("admin", "admin123"), "Via Torino 10, Milano");
        tab(detail, ListAllegatiFragment.class);
        press(detail, BottomBarButton.UPDATE);
        UpdateIntervento update = next(UpdateIntervento.class);
        RecyclerView list = update.findViewById(R.id.intervento_allegati);

        // a photo from the camera
        clickWhenLoaded(update, R.id.carica_allegati_2);
        // On carica_allegati_2 the positive button leads to the camera; in the customer test the
        // neutral button of the same chooser leads to the document picker.
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        Intent camera = nextAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // The app names the file it expects through EXTRA_OUTPUT; the test writes a real 40×30
        // JPEG into the external cache dir under that uri's last segment and returns RESULT_OK
        // with no data, so the app gets the photo only through that file.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(update.getExternalCacheDir(), output.getLastPathSegment()))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(update).receiveResult(camera, Activity.RESULT_OK, null);
        // The name shown for a camera photo is the one stored in file_name, so the check reads it
        // from the store instead of using a fixed string.
        waitFor("the photo upload", () -> files().size() == 1 && texts(list).contains(files().get(0).get("file_name").getAsString()));

        // a PDF from the file picker
        File pdf = new File(app.getCacheDir(), "verbale.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 verbale".getBytes());
        clickWhenLoaded(update, R.id.carica_allegati);
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        // On carica_allegati the positive button leads to the document picker, unlike
        // carica_allegati_2 above.
        Intent picker = nextAction(Intent.ACTION_OPEN_DOCUMENT);
        shadowOf(update).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        waitFor("the PDF upload", () -> files().size() == 2 && texts(list).contains("verbale.pdf"));
        waitForCalls(); // the rows show their names while still uploading, and can't be renamed then
        // Index 0 is the photo, the first upload.
        JsonObject photo = files().get(0);
        assertEquals("MOD_INTERVENTI", photo.get("module").getAsString());
        // ref_id 1 is the work order opened at "Via Torino 10, Milano".
        assertEquals(1, photo.get("ref_id").getAsInt());
        assertTrue(photo.get("file_name").getAsString().endsWith(".jpg"));

        // rename the photo
        rowWith(list, photo.get("file_name").getAsString()).findViewById(R.id.layoutEdit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etComments)).setText("Quadro elettrico");
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        // The list's text must show the new name as well as the store.
        waitFor("the new name", () -> "Quadro elettrico".equals(photo.get("file_name").getAsString()) && texts(list).contains("Quadro elettrico"));

        // open the PDF: downloaded, then handed to a viewer through the FileProvider
        rowWith(list, "verbale.pdf").findViewById(R.id.linear_allegato_edit).performClick();
        Intent view = nextAction(Intent.ACTION_VIEW);
        assertEquals("application/pdf", view.getType());
        // The view uri uses this FileProvider authority, and its last segment names the copy in
        // the app's download folder, which must match the source PDF byte for byte.
        assertEquals("app.landenor.syncrogest.com.vansuita.pickimage.provider", view.getData().getAuthority());
        File downloaded = new File(AppUtility.getAppFolderDownload(app), view.getData().getLastPathSegment());
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(downloaded.toPath()));

        // a photo whose stored file has gone: the error page is neither kept nor opened
        Files.delete(backend.store().dataDir.resolve("uploads").resolve(photo.get("file_raw_name").getAsString()));
        rowWith(list, "Quadro elettrico").findViewById(R.id.linear_allegato_edit).performClick();
        waitForCalls();
        // No activity was started for the broken photo.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The download folder still holds only the PDF from before: the failed download left no
        // file.
        assertEquals(1, AppUtility.getAppFolderDownload(app).list().length);

        // delete the photo
        rowWith(list, "Quadro elettrico").findViewById(R.id.layoutDelete).performClick();
        waitFor("the photo to be deleted", () -> files().size() == 1 && !texts(list).contains("Quadro elettrico"));
        // The PDF is the only files row left after the delete.
        assertEquals("verbale.pdf", files().get(0).get("file_name").getAsString());
    }

    @Test
    public void aNewCustomerTakesAnAttachmentBeforeItIsSavedAndKeepsIt() throws Exception {
        MenuContainer menu = login("admin", "admin123");
        click(menu, R.id.menu_anagrafiche);
        press(menu, BottomBarButton.ADD);
        UpdateAnagrafica update = next(UpdateAnagrafica.class);
        // The tab is chosen by fragment class here, the attachments fragment of the new customer's
        // form.
        tab(update, UpdateAllegatiFragment.class);
        File pdf = new File(app.getCacheDir(), "visura.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 visura".getBytes());
        clickWhenLoaded(update, R.id.carica_allegati_2);
        // The neutral button of this chooser leads to the document picker.
        dialogButton(AlertDialog.BUTTON_NEUTRAL);
        shadowOf(update).receiveResult(nextAction(Intent.ACTION_OPEN_DOCUMENT), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        waitFor("the upload", () -> files().size() == 1 && texts(update.findViewById(R.id.intervento_allegati)).contains("visura.pdf"));
        // The upload is filed under the unsaved form's client token, as the customer has no id
        // yet.
        assertEquals(update.getClient_token(), files().get(0).get("client_token").getAsString());

        tab(update, Descrizione.class);
        // Ragione sociale and the sede's address and city are filled in before saving, each on its
        // own tab.
        type(update, R.id.anagrafica_ragione_sociale, "Gialli Arredi S.r.l.");
        tab(update, Sedi.class);
        type(update, R.id.sede_indirizzo, "Via Dante 2");
        type(update, R.id.sede_citta, "Milano");
        press(update, BottomBarButton.SAVE);
        waitFor("the save", update::isFinishing);
        // The result goes back to the menu, which is then searched for the new customer.
        returnResult(update, menu);
        EditText search = menu.findViewById(R.id.search);
        search.setText("Gialli");
        // The search is started as the keyboard's search key would start it, through
        // onEditorAction with IME_ACTION_SEARCH.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        click(menu, R.id.search_result_anagrafiche);
        ViewGroup list = menu.findViewById(R.id.lista_anagrafiche);
        // Only the start of the saved name "Gialli Arredi S.r.l." is looked for in the list's
        // text.
        waitFor("the new customer", () -> texts(list).contains("Gialli Arredi"));
        tapRow(list, "Gialli Arredi");
        DettaglioAnagrafica detail = next(DettaglioAnagrafica.class);
        tab(detail, ListAllegatiFragment.class);
        ViewGroup attachments = detail.findViewById(R.id.intervento_allegati);
        // The attachment uploaded before the save shows in the saved customer's list, so the save
        // linked it to the new record.
        waitFor("its attachment", () -> texts(attachments).contains("visura.pdf"));
        tapRow(attachments, "visura.pdf");
        Intent view = nextAction(Intent.ACTION_VIEW);
        assertEquals("application/pdf", view.getType());
        File downloaded = new File(AppUtility.getAppFolderDownload(app), view.getData().getLastPathSegment());
        // The viewer gets the same bytes as the picked file.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void aWorkOrderActivityHasItsOwnAttachments() throws Exception {
        DettaglioIntervento detail = openIntervento(login("admin", "admin123"), "Via Torino 10, Milano");
        tab(detail, Durata.class);
        waitFor("the activities", () -> texts(detail.findViewById(R.id.attivita)).contains("Controllo bruciatore"));
        tapRow(detail.findViewById(R.id.attivita), "Controllo bruciatore");
        AttivitaInterventoActivity show = next(AttivitaInterventoActivity.class);
        press(show, BottomBarButton.UPDATE);
        next(UpdateIntervento.class); // it opens the activity's editor at once
        // The activity's editor is a second AttivitaInterventoActivity, separate from the one that
        // shows it.
        AttivitaInterventoActivity edit = next(AttivitaInterventoActivity.class);
        click(edit, R.id.allegati_container);
        // allegati_container opens the activity's attachment manager as a SubSectionActivity.
        SubSectionActivity manage = next(SubSectionActivity.class);
        File pdf = new File(app.getCacheDir(), "misure.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 misure".getBytes());
        clickWhenLoaded(manage, R.id.carica_allegati);
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        shadowOf(manage).receiveResult(nextAction(Intent.ACTION_OPEN_DOCUMENT), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        waitFor("the upload", () -> files().size() == 1 && texts(manage.findViewById(R.id.intervento_allegati)).contains("misure.pdf"));
        JsonObject stored = files().get(0);
        // The activity's upload is filed with section ATTIVITA and section id "1", stored as a
        // string, while ref_id stays the work order's id 1.
        assertEquals("ATTIVITA", stored.get("section").getAsString());
        assertEquals("1", stored.get("section_id").getAsString());
        assertEquals(1, stored.get("ref_id").getAsInt());

        // BACK leaves the manager; ALLEGATI on the showing activity then opens a new list, which
        // must load the same file from the backend.
        press(manage, BottomBarButton.BACK);
        press(show, BottomBarButton.ALLEGATI);
        SubSectionActivity list = next(SubSectionActivity.class);
        waitFor("the activity's attachment", () -> texts(list.findViewById(R.id.intervento_allegati)).contains("misure.pdf"));
    }

    @Test
    public void theReportMailTakesTheAttachmentsTickedInTheList() throws Exception {
        // A files row is put straight into the store, with a file_path served by the test backend
        // on its port; it belongs to work order 1 like the uploads above.
        JsonObject scheda = new JsonObject();
        scheda.addProperty("file_name", "scheda.pdf");
        scheda.addProperty("file_ext", "pdf");
        scheda.addProperty("file_path", "https://localhost:" + backend.port() + "/files/scheda.pdf");
        scheda.addProperty("module", "MOD_INTERVENTI");
        scheda.addProperty("ref_id", 1);
        scheda.addProperty("file_azienda_id", 1);
        backend.store().table("files").insert(scheda);
        DettaglioIntervento detail = openIntervento(login("admin", "admin123"), "Via Torino 10, Milano");
        // EMAIL on the work order opens the report mail screen.
        press(detail, BottomBarButton.EMAIL);
        SubSectionActivity send = next(SubSectionActivity.class);
        click(send, R.id.layoutAttach);
        SubSectionActivity pick = next(SubSectionActivity.class);
        ViewGroup list = pick.findViewById(R.id.intervento_allegati);
        waitFor("the work order's attachments", () -> texts(list).contains("scheda.pdf"));
        // Tapping the row ticks it; SAVE hands the choice back to the mail screen.
        tapRow(list, "scheda.pdf");
        press(pick, BottomBarButton.SAVE);
        returnResult(pick, send);
        // The label counts the ticked attachments, here "1".
        assertEquals(send.getString(R.string.other_attachement_selected, "1"), ((TextView) send.findViewById(R.id.labelOtherAttach)).getText().toString());

        press(send, BottomBarButton.EMAIL);
        File outbox = new File(folder.getRoot(), "outbox");
        // outbox.list() is null while the folder does not exist, so the check tests for null
        // before counting files.
        waitFor("the mail", () -> outbox.list() != null && outbox.list().length == 1);
        String mail = Files.readString(outbox.listFiles()[0].toPath());
        // The mail names the attachment by its file_path, the URL set on the row above.
        assertTrue(mail, mail.contains("Attachment: " + scheda.get("file_path").getAsString()));
    }

    /** The upload buttons work once the list of attachments has loaded. */
    private void clickWhenLoaded(Activity activity, int id) {
        // Clicking earlier would hit a button with no listener and do nothing, and the test would
        // then wait for an intent that never comes.
        waitFor("the attachments to load", () -> activity.findViewById(id).hasOnClickListeners());
        click(activity, id);
    }

    private List<JsonObject> files() {
        return backend.store().table("files").all();
    }

    /** Taps a button of the newest chooser; a loading dialog shown after it is passed over. */
    private static void dialogButton(int which) {
        // Dialogs are listed oldest first, so the search starts at the end and steps back past any
        // that are not AlertDialogs; with no AlertDialog shown, the index drops below zero and get
        // throws.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        int i = shown.size() - 1;
        while (!(shown.get(i) instanceof AlertDialog)) i--;
        ((AlertDialog) shown.get(i)).getButton(which).performClick();
        // Idling the main looper runs what the click posted before the test looks for its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
