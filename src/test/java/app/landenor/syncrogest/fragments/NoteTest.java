/*
 * Checks the notes tab across modules. A work-order note is seeded, added, checked in the store
 * and then deleted. The same add flow then runs for five other record types from a table of rows.
 * Each row lists the menu item, list view, row label, detail and update activity classes, note
 * table and column prefix; the loop drives the same UI steps for each row and finishes both
 * screens before the next.
 */
package app.landenor.syncrogest.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.anagrafiche.activities.DettaglioAnagrafica;
import app.landenor.syncrogest.anagrafiche.activities.UpdateAnagrafica;
import app.landenor.syncrogest.commessa.activities.DettaglioCommessa;
import app.landenor.syncrogest.commessa.activities.UpdateCommessa;
import app.landenor.syncrogest.crm.activities.DettaglioCrm;
import app.landenor.syncrogest.crm.activities.UpdateCrm;
import app.landenor.syncrogest.impianto.activities.DettaglioImpianto;
import app.landenor.syncrogest.impianto.activities.UpdateImpianto;
import app.landenor.syncrogest.prodotto.activities.DettaglioProdotto;
import app.landenor.syncrogest.prodotto.activities.UpdateProdotto;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.intervento.activities.AddNota;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;

import com.google.gson.JsonObject;

import org.junit.Test;

public class NoteTest extends RecordTest {

    @Test
    public void workOrderNotesAreListedAddedAndRemoved() throws Exception {
        DettaglioIntervento detail = openIntervento(login("admin", "admin123"), "Via Torino 10, Milano");
        tab(detail, ListNoteFragment.class);
        // The note comes from the backend's seed data, not from this test.
        waitFor("the seeded note", () -> texts(detail.findViewById(R.id.intervento_note)).contains("Il cliente chiede di passare dopo le 9."));

        press(detail, BottomBarButton.UPDATE);
        UpdateIntervento update = next(UpdateIntervento.class);
        // The text check finds a piece of the note, so a part of the seeded note is enough.
        waitFor("the notes tab", () -> texts(update.findViewById(R.id.intervento_note)).contains("dopo le 9"));
        click(update, R.id.addNoteTop);
        AddNota add = next(AddNota.class);
        ((EditText) add.findViewById(R.id.intervento_nota)).setText("Portare la scala lunga");
        press(add, BottomBarButton.SAVE);
        waitFor("the note to be saved", add::isFinishing);
        // Without delivering the result, the update screen would not learn that a note was added.
        returnResult(add, update);
        RecyclerView list = update.findViewById(R.id.intervento_note);
        waitFor("the new note in the list", () -> texts(list).contains("Portare la scala lunga"));
        // get(0) throws if no row with that description was saved.
        JsonObject stored = backend.store().table("interventi_note").where("interventi_nota_descrizione", "Portare la scala lunga").get(0);
        // The test expects both the uid and the reference id to be 1 for the note added on this
        // work order as admin.
        assertEquals(1, stored.get("interventi_nota_uid").getAsInt());
        assertEquals(1, stored.get("interventi_nota_ref_id").getAsInt());

        View row = rowWith(list, "Portare la scala");
        // performClick returns true only when a click listener is attached, so this proves the
        // delete control is wired.
        assertTrue(row.findViewById(R.id.txtDelete).performClick());
        // Deletion is soft: the stored row stays and its deleted flag becomes 1, and it must also
        // vanish from the list.
        waitFor("the note to be removed", () -> stored.get("interventi_nota_deleted").getAsInt() == 1 && !texts(list).contains("Portare la scala"));
    }

    @Test
    public void notesAreAddedOnCustomersCommesseImpiantiOpportunitiesAndProducts() {
        MenuContainer menu = login("admin", "admin123");
        // The last column is the note column prefix, which need not match the table name: products
        // use "prodotto" with table "prodotti_note".
        Object[][] modules = {
                {R.id.menu_anagrafiche, R.id.lista_anagrafiche, "Bianchi Impianti", DettaglioAnagrafica.class, UpdateAnagrafica.class, "clienti_note", "anagrafiche"},
                {R.id.menu_commesse, R.id.lista_commesse, "Manutenzione impianti 2025", DettaglioCommessa.class, UpdateCommessa.class, "commesse_note", "commesse"},
                {R.id.menu_impianti, R.id.lista_impianti, "Caldaia centrale", DettaglioImpianto.class, UpdateImpianto.class, "impianti_note", "impianti"},
                {R.id.menu_crm, R.id.lista_crm, "Nuovo impianto di riscaldamento", DettaglioCrm.class, UpdateCrm.class, "opportunita_note", "opportunita"},
                {R.id.menu_prodotti, R.id.lista_prodotti, "Valvola di sicurezza", DettaglioProdotto.class, UpdateProdotto.class, "prodotti_note", "prodotto"}};
        for (Object[] m : modules) {
            click(menu, (Integer) m[0]);
            ViewGroup list = menu.findViewById((Integer) m[1]);
            waitFor(m[2] + " in the list", () -> texts(list).contains((String) m[2]));
            tapRow(list, (String) m[2]);
            // asSubclass narrows the stored Class to an Activity type for next, and throws
            // ClassCastException otherwise.
            Activity detail = next(((Class<?>) m[3]).asSubclass(Activity.class));
            tab(detail, ListNoteFragment.class);
            press(detail, BottomBarButton.UPDATE);
            Activity update = next(((Class<?>) m[4]).asSubclass(Activity.class));
            // The add button exists only once the notes tab of the update screen is shown.
            waitFor("the notes tab of " + m[2], () -> update.findViewById(R.id.addNoteTop) != null);
            click(update, R.id.addNoteTop);
            AddNota add = next(AddNota.class);
            String text = "Nota su " + m[2];
            type(add, R.id.intervento_nota, text);
            press(add, BottomBarButton.SAVE);
            waitFor("the note on " + m[2], add::isFinishing);
            returnResult(add, update);
            waitFor("the note in the list of " + m[2], () -> texts(update.findViewById(R.id.intervento_note)).contains(text));
            // Columns are built from the prefix, so for commesse the lookup reads
            // commesse_nota_descrizione and the check below reads commesse_nota_ref_id.
            JsonObject stored = backend.store().table((String) m[5]).where(m[6] + "_nota_descrizione", text).get(0);
            assertEquals(1, stored.get(m[6] + "_nota_ref_id").getAsInt());
            // Both screens are finished so the next row starts again from the menu, which stays
            // open throughout the loop.
            update.finish();
            detail.finish();
        }
    }
}
