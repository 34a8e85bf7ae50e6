package app.landenor.syncrogest.intervento.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.intervento.InterventoTest;

import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;

public class UpdateInterventoTest extends InterventoTest {

    /** Opens the work order's detail from the list and its edit screen from the bottom bar. */
    private UpdateIntervento edit(MenuContainer menu, String rowText) {
        DettaglioIntervento detail = openRow(openList(menu, 3), rowText);
        press(detail, BottomBarButton.UPDATE);
        UpdateIntervento update = next(UpdateIntervento.class);
        waitFor("the settings", () -> update.findViewById(R.id.intervento_priorita_container).hasOnClickListeners());
        return update;
    }

    /** Taps the picker field, picks the row at the position and hands the choice back. */
    private void pick(UpdateIntervento update, int field, int position) {
        click(update, field);
        SubSectionActivity picker = next(SubSectionActivity.class);
        ListView list = picker.findViewById(R.id.list);
        shadowOf(list).performItemClick(position);
        if (!picker.isFinishing()) press(picker, BottomBarButton.SAVE);
        returnResult(picker, update);
    }

    @Test
    public void editSavesDescriptionExpensesAndStaffAndReopensTheDetail() {
        MenuContainer menu = login("admin", "admin123");
        UpdateIntervento update = edit(menu, "Via Cassanese 200, Segrate");
        ((EditText) update.findViewById(R.id.intervento_descrizione)).setText("Pompa sostituita e collaudata");
        pick(update, R.id.intervento_priorita_container, 0);
        assertEquals("Bassa", ((TextView) update.findViewById(R.id.intervento_priorita)).getText().toString());
        click(update, R.id.intervento_data_container);
        DatePickerDialog date = (DatePickerDialog) update.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        date.onDayOfMonthSelected(2025, 1, 10);
        date.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();

        tab(update, 2);
        waitFor("the vehicles", () -> update.findViewById(R.id.intervento_mezzi_container) != null);
        ((EditText) update.findViewById(R.id.intervento_km)).setText("35");
        pick(update, R.id.intervento_mezzi_container, 1);
        waitFor("the vehicle's name", () -> texts(update.findViewById(R.id.intervento_mezzi)).contains("Auto EF456GH"));

        tab(update, 3);
        ListView staff = update.findViewById(R.id.intervento_utenti);
        waitFor("the staff", () -> staff.getCount() >= 4);
        int laura = -1;
        for (int i = 0; i < staff.getCount(); i++) {
            View row = staff.getAdapter().getView(i, null, staff);
            if (texts(row).contains("Laura")) laura = i;
        }
        shadowOf(staff).performItemClick(laura);
        waitFor("the staff saved", () -> backend.store().table("interventi").find(2).get("utenti_selected").toString().contains("4"));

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
}
