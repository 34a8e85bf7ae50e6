/*
 * Exercises the commesse section from end to end: the list with its stato filter, the per-row
 * quick intervento and the swipe delete; the detail tabs and the PDF report; creation with a
 * required customer and a later edit; and the hour packages changed from the update screen. Each
 * test logs in as admin, drives the screens with the inherited ListSteps helpers, and checks both
 * the text shown and the rows left in the backend store. Sub-screens such as pickers and package
 * forms are handled by waiting until they finish and then passing their result back to the calling
 * screen with returnResult.
 */
package app.landenor.syncrogest.commessa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.ListSteps;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.commessa.activities.DettaglioCommessa;
import app.landenor.syncrogest.commessa.activities.UpdateCommessa;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;

import com.google.gson.JsonObject;

import java.time.LocalDate;

import org.junit.Test;

public class CommesseTest extends ListSteps {

    /** Opens the commessa found by the list's search (through the global search's commesse row). */
    private DettaglioCommessa open(MenuContainer menu, String find) {
        openFound(menu, R.id.menu_commesse, R.id.lista_commesse, R.id.search_result_commesse, R.id.search_result_commesse_num, find);
        // The started DettaglioCommessa is returned so that tests can switch its tabs and use its
        // bottom bar.
        return next(DettaglioCommessa.class);
    }

    @Test
    public void listFiltersActiveRowStartsAnInterventoAndSwipeDeletes() {
        MenuContainer menu = login("admin", "admin123");
        click(menu, R.id.menu_commesse);
        // Two commesse are expected for admin. Each row's text joins its lines with newlines, as
        // the assertion below shows.
        RecyclerView rv = rows(menu, R.id.lista_commesse, 2);
        assertTrue(texts(rv).contains("Cantiere Monza centro\nVerdi Costruzioni S.p.A.\nDal 01/03/2025\nAl 30/09/2025"));
        // The add button on the first row must not start an intervento but show the
        // commessa_scaduta toast, while the second row starts UpdateIntervento.
        tapRow(rv, 0, R.id.add_from_list);
        assertEquals(menu.getString(R.string.commessa_scaduta), toast());
        tapRow(rv, 1, R.id.add_from_list);
        Intent intervento = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateIntervento.class.getName(), intervento.getComponent().getClassName());
        // Both ids are read with a default of 0, so a missing extra fails instead of passing.
        assertEquals(1, intervento.getIntExtra("commessa_id", 0));
        assertEquals(1, intervento.getIntExtra("anagrafica_id", 0));

        // The stato filter is clicked and applied, which leaves one active commessa. The same
        // click and apply then toggle it back, so both rows return.
        click(menu, R.id.sidebar_filter_btn);
        menu.findViewById(R.id.filter_stato).performClick();
        click(menu, R.id.apply_filters);
        waitFor("the active commesse", () -> rv.getAdapter().getItemCount() == 1);
        click(menu, R.id.sidebar_filter_btn);
        menu.findViewById(R.id.filter_stato).performClick();
        click(menu, R.id.apply_filters);
        waitFor("all commesse", () -> rv.getAdapter().getItemCount() == 2);
        // Rows are looked up again after filtering. Deleting the first row must remove commessa 2
        // from the store.
        tapRow(rows(menu, R.id.lista_commesse, 2), 0, R.id.txtDelete);
        waitFor("the row removed", () -> rv.getAdapter().getItemCount() == 1);
        assertEquals(null, backend.store().table("commesse").find(2));
    }

    @Test
    public void listSearchDetailAndPdf() throws Exception {
        DettaglioCommessa det = open(login("admin", "admin123"), "Monza");
        assertTrue(texts(det.findViewById(R.id.content)).contains("Cantiere Monza centro\nVerdi Costruzioni S.p.A."));
        tab(det, 1);
        // Tab 1 shows the hourly price, with the label and the value on consecutive lines.
        assertTrue(texts(det.findViewById(R.id.content)).contains("Prezzo orario (€)\n45.0"));
        tab(det, 2);
        assertTrue(texts(det.findViewById(R.id.content)).contains("01/03/2025\n30/09/2025"));
        // The PDF preview starts an activity whose data URI points at the report. The one-element
        // array lets the lambda keep that intent.
        press(det, BottomBarButton.PREVIEWPDF);
        Intent[] pdf = new Intent[1];
        waitFor("the report", () -> (pdf[0] = shadowOf(app).getNextStartedActivity()) != null && pdf[0].getData() != null);
        assertEquals("application/pdf", pdf[0].getType());
        // What download returns for the URI must be exactly %PDF-, the header that every PDF file
        // starts with.
        assertEquals("%PDF-", download(pdf[0].getData().toString()));
    }

    @Test
    public void newCommessaNeedsACustomerIsStoredAndEdited() {
        MenuContainer menu = login("admin", "admin123");
        click(menu, R.id.menu_commesse);
        rows(menu, R.id.lista_commesse, 2);
        press(menu, BottomBarButton.ADD);
        UpdateCommessa upd = next(UpdateCommessa.class);
        type(upd.findViewById(R.id.content), R.id.commessa_titolo, "Impianto idrico scuola");
        // Saving with only a title is refused, and the toast is campo_obbligatorio formatted with
        // the cliente label.
        press(upd, BottomBarButton.SAVE);
        assertEquals(String.format(upd.getString(R.string.campo_obbligatorio), upd.getString(R.string.cliente)), toast());
        // The customer comes from a picker, and returnResult passes its choice back to the form.
        click(upd, R.id.commessa_cliente_container);
        SubSectionActivity customers = next(SubSectionActivity.class);
        tapRow(customers.findViewById(R.id.list), "Verdi Costruzioni");
        returnResult(customers, upd);
        press(upd, BottomBarButton.SAVE);
        DettaglioCommessa det = next(DettaglioCommessa.class);
        assertTrue(texts(det.findViewById(R.id.content)).contains("Impianto idrico scuola\nVerdi Costruzioni S.p.A."));
        // The new commessa is expected under id 4, linked to customer 2, with a start date of
        // today in ISO form, such as 2025-03-18.
        JsonObject stored = backend.store().table("commesse").find(4);
        assertEquals("2", stored.get("commessa_cliente_id").getAsString());
        assertEquals(LocalDate.now().toString(), stored.get("commessa_data_inizio").getAsString());

        // The edit reopens the same record, so after saving, id 4 keeps its customer and carries
        // the new title.
        press(det, BottomBarButton.UPDATE);
        UpdateCommessa edit = next(UpdateCommessa.class);
        type(edit.findViewById(R.id.content), R.id.commessa_titolo, "Impianto idrico scuola media");
        press(edit, BottomBarButton.SAVE);
        det = next(DettaglioCommessa.class);
        assertTrue(texts(det.findViewById(R.id.content)).contains("Impianto idrico scuola media\nVerdi Costruzioni S.p.A."));
        assertEquals("Impianto idrico scuola media", backend.store().table("commesse").find(4).get("commessa_titolo").getAsString());
    }

    @Test
    public void hourPackagesAreAddedEditedRemovedAndCheckedAgainstTheHours() {
        DettaglioCommessa det = open(login("admin", "admin123"), "Manutenzione");
        tab(det, 3);
        // The hour figures on tab 3 are checked as a pair. The second figure stays 6.50, while the
        // first follows the package total: 13.50 plus 10 and 4.5 gives 28.00, raising Collaudo
        // from 4.5 to 6 gives 29.50, and removing the 10-hour Avvio cantiere gives 19.50.
        waitFor("the hours check", () -> texts(det.findViewById(R.id.content)).contains("13.50\n6.50"));
        // The existing package opens in its own SubSectionActivity, which is finished by hand
        // before the edit starts.
        tapRow(rows(det, R.id.commessa_pacchetti, 1), 0, R.id.linearRecycler);
        SubSectionActivity detail = next(SubSectionActivity.class);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("Pacchetto base"));
        detail.finish();

        press(det, BottomBarButton.UPDATE);
        UpdateCommessa upd = next(UpdateCommessa.class);
        // Each addPulsante click opens a new package form, which savePackage fills and saves.
        for (String[] p : new String[][]{{"Avvio cantiere", "10"}, {"Collaudo", "4.5"}}) {
            click(upd, R.id.addPulsante);
            savePackage(upd, p[0], p[1]);
        }
        waitFor("the new residue", () -> texts(upd.findViewById(R.id.content)).contains("28.00\n6.50"));
        // Row 2 is Collaudo, the last one added. A null title leaves its name as it is and changes
        // only the hours.
        tapRow(rows(upd, R.id.commessa_pacchetti, 3), 2, R.id.linearRecycler);
        savePackage(upd, null, "6");
        waitFor("the edited residue", () -> texts(upd.findViewById(R.id.content)).contains("29.50\n6.50"));
        // The hours typed as 6 are stored as the decimal 6.0.
        assertEquals("6.0", backend.store().table("commesse_pacchetti").where("commessa_pacchetto_ore_titolo", "Collaudo").get(0).get("commessa_pacchetto_ore_quantita").getAsString());

        // Row 1 is Avvio cantiere. Deleting it from its form must also remove it from the store.
        tapRow(rows(upd, R.id.commessa_pacchetti, 3), 1, R.id.linearRecycler);
        SubSectionActivity sub = next(SubSectionActivity.class);
        press(sub, BottomBarButton.DELETE);
        waitFor("the package removed", sub::isFinishing);
        returnResult(sub, upd);
        waitFor("the residue without it", () -> texts(upd.findViewById(R.id.content)).contains("19.50\n6.50"));
        assertTrue(backend.store().table("commesse_pacchetti").where("commessa_pacchetto_ore_titolo", "Avvio cantiere").isEmpty());
    }

    /** Fills the package form the app opened (title unless null, hours) and saves it. */
    private void savePackage(UpdateCommessa upd, String title, String hours) {
        SubSectionActivity sub = next(SubSectionActivity.class);
        if (title != null) type(sub.getWindow().getDecorView(), R.id.title, title);
        type(sub.getWindow().getDecorView(), R.id.quantita, hours);
        press(sub, BottomBarButton.SAVE);
        // returnResult is called only once the form is finishing, so the update screen receives
        // the completed result.
        waitFor("the package saved", sub::isFinishing);
        returnResult(sub, upd);
    }
}
