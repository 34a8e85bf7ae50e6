/*
 * Tests the work-order edit screen. Editing an existing order saves its description, priority,
 * date, km, vehicle and staff, and reopens the detail. A new order needs a customer, and when its
 * activities overrun the commessa it is saved only after the user confirms. A user who only reads
 * contacts gets a referente picker without ADD. Child screens are pickers handed back with
 * returnResult, or activity forms handed back with backTo, which pauses and resumes the edit
 * screen. Checks read the backend's interventi, attivita and prodotti tables.
 */
package app.landenor.syncrogest.intervento.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.intervento.InterventoTest;
import app.landenor.syncrogest.intervento_attivita.AttivitaInterventoActivity;

import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.time.LocalDate;

import org.junit.Test;

public class UpdateInterventoTest extends InterventoTest {

    /** Opens the detail's edit screen from the bottom bar and waits for its settings. */
    private UpdateIntervento edit(DettaglioIntervento detail) {
        press(detail, BottomBarButton.UPDATE);
        UpdateIntervento update = next(UpdateIntervento.class);
        // The priority field gains its click listener only once the settings are loaded, so this
        // wait keeps taps from landing on an inert field.
        waitFor("the settings", () -> update.findViewById(R.id.intervento_priorita_container).hasOnClickListeners());
        return update;
    }

    /** Taps the picker field, picks the row at the position and hands the choice back. */
    private void pick(UpdateIntervento update, int field, int position) {
        click(update, field);
        SubSectionActivity picker = next(SubSectionActivity.class);
        ListView list = picker.findViewById(R.id.list);
        // Some pickers close on the item tap itself and others need SAVE, so SAVE is pressed only
        // while the picker is still open.
        shadowOf(list).performItemClick(position);
        if (!picker.isFinishing()) press(picker, BottomBarButton.SAVE);
        returnResult(picker, update);
    }

    @Test
    public void editSavesDescriptionExpensesAndStaffAndReopensTheDetail() {
        backend.store().table("interventi_attivita").find(5).addProperty("interventi_attivita_durata", "1"); // whole hours, no dot
        MenuContainer menu = login("admin", "admin123");
        // The Via Cassanese 200 work order is row 2 in the backend, read back after saving.
        UpdateIntervento update = edit(openRow(openList(menu, 3), "Via Cassanese 200, Segrate"));
        ((EditText) update.findViewById(R.id.intervento_descrizione)).setText("Pompa sostituita e collaudata");
        // Position 0 is the lowest priority: the field shows "Bassa" and the stored id is 1.
        pick(update, R.id.intervento_priorita_container, 0);
        assertEquals("Bassa", ((TextView) update.findViewById(R.id.intervento_priorita)).getText().toString());
        click(update, R.id.intervento_data_container);
        DatePickerDialog date = (DatePickerDialog) update.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // Months in this date picker start at 0, so (2025, 1, 10) is 10 February: "10/02/2025" on
        // screen and "2025-02-10" stored.
        date.onDayOfMonthSelected(2025, 1, 10);
        date.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();

        tab(update, 1);
        waitFor("the activities", () -> texts(update.findViewById(R.id.attivita)).contains("Collaudo pompa"));
        tab(update, 2);
        // The vehicles tab builds its views after the switch, so the container may still be null
        // when first looked up.
        waitFor("the vehicles", () -> update.findViewById(R.id.intervento_mezzi_container) != null && update.findViewById(R.id.intervento_mezzi_container).hasOnClickListeners());
        ((EditText) update.findViewById(R.id.intervento_km)).setText("35");
        // Position 1 is the vehicle "Auto EF456GH", stored as mezzi_selected [2].
        pick(update, R.id.intervento_mezzi_container, 1);
        waitFor("the vehicle's name", () -> texts(update.findViewById(R.id.intervento_mezzi)).contains("Auto EF456GH"));

        tab(update, 3);
        ListView staff = update.findViewById(R.id.intervento_utenti);
        // Two of at least four staff rows are already checked; each row view is built to find the
        // one naming Giulia.
        waitFor("the assigned staff", () -> staff.getCount() >= 4 && staff.getCheckedItemCount() == 2);
        int giulia = -1;
        for (int i = 0; i < staff.getCount(); i++) {
            if (texts(staff.getAdapter().getView(i, null, staff)).contains("Giulia")) giulia = i;
        }
        shadowOf(staff).performItemClick(giulia);
        // A staff tap is saved right away, before the screen's SAVE, turning utenti_selected into
        // [2,4,5].
        waitFor("the staff saved", () -> backend.store().table("interventi").find(2).get("utenti_selected").toString().equals("[2,4,5]"));

        press(update, BottomBarButton.SAVE);
        DettaglioIntervento detail = next(DettaglioIntervento.class);
        String shown = texts(detail.findViewById(R.id.content));
        assertTrue(shown, shown.contains("Pompa sostituita e collaudata") && shown.contains("10/02/2025") && shown.contains("Bassa"));
        assertTrue(shown, shown.contains("In corso"));
        JsonObject stored = backend.store().table("interventi").find(2);
        assertEquals("2025-02-10", stored.get("intervento_data").getAsString());
        assertEquals(1, stored.get("intervento_priorita_id").getAsInt());
        assertEquals(2, stored.get("intervento_stato_id").getAsInt());
        assertEquals(35.0, stored.get("intervento_km").getAsDouble(), 0.01);
        assertEquals("[2]", stored.get("mezzi_selected").toString());
    }

    /** Taps the picker field and the row that shows the text, and hands the choice back. */
    private void pick(UpdateIntervento update, int field, String row) {
        click(update, field);
        SubSectionActivity picker = next(SubSectionActivity.class);
        tapRow(picker.findViewById(R.id.list), row);
        returnResult(picker, update);
    }

    /** Adds an activity of the given hours from the Durata tab's "new" button. */
    private void addActivity(UpdateIntervento update, String title, int hours) {
        click(update, R.id.addActivity);
        AttivitaInterventoActivity activity = next(AttivitaInterventoActivity.class);
        type(activity, R.id.activityTitle, title);
        ((SeekBar) activity.findViewById(R.id.hours)).setProgress(hours);
        press(activity, BottomBarButton.SAVE);
        // backTo is used instead of returnResult so the edit screen is paused and resumed, as
        // after a full-screen child.
        backTo(activity, update);
    }

    @Test
    public void newWorkOrderNeedsACustomerAndIsSavedPastThePackageOnlyWhenForced() {
        // the picker offers only running commesse: keep the seeded one running whatever today's date
        backend.store().table("commesse").find(1).addProperty("commessa_data_fine", LocalDate.now().plusYears(1).toString());
        MenuContainer menu = login("admin", "admin123");
        openList(menu, 3);
        click(menu, R.id.addNewTask);
        UpdateIntervento update = next(UpdateIntervento.class);
        waitFor("the settings", () -> update.findViewById(R.id.intervento_priorita_container).hasOnClickListeners());
        // Saving with no customer is refused with a toast naming the required field.
        press(update, BottomBarButton.SAVE);
        assertEquals("Il campo Cliente è obbligatorio", toast());

        pick(update, R.id.intervento_cliente_container, "Bianchi Impianti S.r.l.");
        pick(update, R.id.intervento_commessa_container, "Manutenzione impianti 2025");
        pick(update, R.id.intervento_stato_container, "In corso");
        tab(update, 1);
        addActivity(update, "Sostituzione bruciatore", 8);
        addActivity(update, "Collaudo e messa in funzione", 8);
        waitFor("two activities", () -> texts(update.findViewById(R.id.attivita)).contains("Collaudo e messa in funzione"));
        tab(update, 5);
        click(update, R.id.selectProduct);
        SubSectionActivity products = next(SubSectionActivity.class);
        ListView list = products.findViewById(R.id.lista_prodotti);
        // More than two products are awaited before rows are looked up by their text.
        waitFor("the products", () -> list.getCount() > 2);
        rowWith(list, "Valvola di sicurezza 3 bar").performClick();
        rowWith(list, "Pompa di circolazione").performClick();
        press(products, BottomBarButton.SAVE);
        returnResult(products, update);
        // Going back to tab 0 waits again for its settings before the final SAVE.
        tab(update, 0);
        waitFor("the settings again", () -> update.findViewById(R.id.intervento_priorita_container).hasOnClickListeners());

        press(update, BottomBarButton.SAVE);
        // The two 8-hour activities overrun the commessa, so saving asks whether to force it.
        waitFor("the overrun question", () -> dialogText().contains(update.getString(R.string.key_attivita_sforamento_forza_salvataggio)));
        // The row count of of(1) is still 3, so nothing was saved before the answer.
        assertEquals(3, backend.store().table("interventi").of(1).size());
        answer(update.getString(R.string.key_prosegui));
        DettaglioIntervento detail = next(DettaglioIntervento.class);
        assertTrue(texts(detail.findViewById(R.id.content)).contains("Bianchi Impianti S.r.l."));
        // The forced save creates work order 5 with the picked commessa and stato, 16 hours and
        // two each of activities and products.
        JsonObject stored = backend.store().table("interventi").find(5);
        assertEquals(1, stored.get("intervento_commessa_id").getAsInt());
        assertEquals("the picked stato, not the default", 2, stored.get("intervento_stato_id").getAsInt());
        assertEquals(16.0, stored.get("intervento_durata").getAsDouble(), 0.01);
        assertEquals(2, backend.store().table("interventi_attivita").where("interventi_attivita_intervento_id", 5).size());
        assertEquals(2, backend.store().table("interventi_prodotti").where("intervento_id", 5).size());
    }

    @Test
    public void aUserWhoOnlyReadsContactsPicksAReferenteButIsNotOfferedANewContact() {
        // The user mario can read contacts but not create them, so the referente picker's bottom
        // bar shows BACK and no ADD.
        MenuContainer menu = login("mario", "mario123");
        click(menu, R.id.menu_interventi);
        click(menu, R.id.addNewTask);
        UpdateIntervento update = next(UpdateIntervento.class);
        waitFor("the settings", () -> update.findViewById(R.id.intervento_priorita_container).hasOnClickListeners());
        pick(update, R.id.intervento_cliente_container, "Bianchi Impianti S.r.l.");
        click(update, R.id.referente_container);
        SubSectionActivity picker = next(SubSectionActivity.class);
        String buttons = texts(picker.findViewById(R.id.bottom_bar));
        assertTrue(buttons, buttons.contains(BottomBarButton.BACK.getTitle(picker)));
        assertFalse(buttons, buttons.contains(BottomBarButton.ADD.getTitle(picker)));
    }
}
