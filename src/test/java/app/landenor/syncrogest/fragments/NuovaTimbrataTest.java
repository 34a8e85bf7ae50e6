/*
 * Drives the clock-in screen. One test punches by hand with the time picker, corrects an exit,
 * then clocks in from the map. The other closes an entry left open on an earlier day. The helpers
 * open the new-punch screen once it shows the expected movement, set times by calling the picker's
 * listener directly, confirm through the confirmation and outcome dialogs, and reload the list;
 * punches are then checked in the backend's timbrature table.
 */
package app.landenor.syncrogest.fragments;

import static app.landenor.syncrogest.fragments.ChecklistTest.dialogButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.AppTest;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.entities.enums.BottomBarButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;

import org.junit.Test;

public class NuovaTimbrataTest extends AppTest {

    @Test
    public void clockInAndOutByHandCorrectTheExitAndClockInOnTheMap() {
        // This sets the device position that the map camera and the stored longitude are later
        // checked against.
        ChecklistTest.setPosition(app, 45.4654, 9.1866);
        MenuContainer menu = login("admin", "admin123");
        click(menu, R.id.menu_timbrature);
        String today = LocalDate.now().toString();
        LocalTime now = LocalTime.now();

        SubSectionActivity in = open(menu, "Ingresso");
        click(in, R.id.btnTimbrataManual);
        TimePickerDialog picker = timePicker(in);
        // For today's punch the picker rejects times after now. The check is skipped at 23:59
        // because 23:59 would then not be in the future.
        if (now.isBefore(LocalTime.of(23, 59))) assertTrue(picker.isOutOfRange(new Timepoint(23, 59)));
        // 00:00 is never later than now, so it is always accepted.
        choose(picker, 0, 0);
        confirm(in);

        SubSectionActivity out = open(menu, "Uscita");
        click(out, R.id.btnTimbrataManual);
        // The exit takes the current minute, the latest time the picker accepts.
        pickTime(out, now.getHour(), now.getMinute());
        confirm(out);
        // The test expects insertion order here: the entry first, then the exit.
        List<JsonObject> punches = backend.store().table("timbrature").where("user_id", 1);
        assertEquals(today + " 00:00:00", punches.get(0).get("dataora").getAsString());
        // The exit points back to its entry through id_entrata.
        assertEquals(punches.get(0).get("id").getAsInt(), punches.get(1).get("id_entrata").getAsInt());

        RecyclerView list = reopenList(menu);
        // The first row is the exit, which is why the screen offers to update the exit.
        list.getChildAt(0).findViewById(R.id.linearRecycler).performClick();
        SubSectionActivity fix = next(SubSectionActivity.class);
        assertEquals(fix.getString(R.string.aggiorna_uscita), ((TextView) fix.findViewById(R.id.txtBtnEsciEntra)).getText().toString());
        pickTime(fix, 0, 0);
        confirm(fix);
        // The same exit object from before is checked, so the correction must change the existing
        // row rather than add one.
        assertEquals(today + " 00:00:00", punches.get(1).get("dataora").getAsString());
        assertEquals("manuale", punches.get(1).get("tipo_timbratura").getAsString());

        SubSectionActivity map = open(menu, "Ingresso");
        click(map, R.id.btnTimbrataMappa);
        GoogleMap[] googleMap = new GoogleMap[1];
        ((MapView) map.findViewById(R.id.mapView)).getMapAsync(m -> googleMap[0] = m);
        waitFor("the map", () -> googleMap[0] != null);
        assertEquals(45.4654, googleMap[0].getCameraPosition().target.latitude, 1e-6);
        confirm(map);
        // The map punch is the third row for user 1, and it is recorded as automatic.
        JsonObject last = backend.store().table("timbrature").where("user_id", 1).get(2);
        assertEquals("automatica", last.get("tipo_timbratura").getAsString());
        assertEquals(9.1866, last.get("longitudine").getAsDouble(), 1e-6);

        String rows = texts(reopenList(menu));
        // The list shows today's entry with its date formatted as dd/MM/yyyy and the time 00:00.
        assertTrue(rows, rows.contains("Ingresso " + LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " 00:00"));
    }

    @Test
    public void anEntryLeftOpenOnAnEarlierDayIsClosedOnItsOwnDay() {
        // This user starts with an entry still open from an earlier day, stored with id 3.
        MenuContainer menu = login("mario", "mario123");
        click(menu, R.id.menu_timbrature);
        SubSectionActivity close = open(menu, "Uscita");
        assertTrue(texts(close.findViewById(R.id.content_frame)).contains("Prima di inserire una nuova timbratura devi chiudere l'ingresso del 11/03/2025"));
        // The automatic punch is disabled until the open entry is closed.
        assertFalse(close.findViewById(R.id.btnTimbrataAuto).isEnabled());
        TimePickerDialog picker = timePicker(close);
        // The open entry's day is over, so even 23:59 is allowed.
        assertFalse(picker.isOutOfRange(new Timepoint(23, 59)));
        choose(picker, 17, 30);
        confirm(close);
        JsonObject exit = backend.store().table("timbrature").where("id_entrata", 3).get(0);
        // The exit is dated on the entry's day, not on today.
        assertEquals("2025-03-11 17:30:00", exit.get("dataora").getAsString());
    }

    /** ADD in the list; the new punch screen once it shows the next movement. */
    private SubSectionActivity open(MenuContainer menu, String movement) {
        press(menu, BottomBarButton.ADD);
        SubSectionActivity screen = next(SubSectionActivity.class);
        TextView button = screen.findViewById(R.id.txtBtnEsciEntra);
        // The screen fills in the button text later, so the test waits for the expected movement
        // before going on.
        waitFor("the next movement", () -> movement.equals(button.getText().toString()));
        return screen;
    }

    private TimePickerDialog timePicker(SubSectionActivity screen) {
        click(screen, R.id.txtOrarioSelected);
        // This returns null if no picker fragment was shown under that tag.
        return (TimePickerDialog) screen.getSupportFragmentManager().findFragmentByTag("TimePickerDialog");
    }

    private void pickTime(SubSectionActivity screen, int hour, int minute) {
        choose(timePicker(screen), hour, minute);
    }

    /** OK in the time picker with that time. */
    private static void choose(TimePickerDialog picker, int hour, int minute) {
        // The listener is called directly instead of touching the dial, with seconds always 0.
        picker.getOnTimeSetListener().onTimeSet(picker, hour, minute, 0);
        picker.dismiss();
        // Idling the main looper runs the dismissal and any UI updates the listener posted before
        // the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The big button, "Sì, conferma" and the OK of the outcome. */
    private void confirm(SubSectionActivity screen) {
        click(screen, R.id.btnEsciEntra);
        dialogButton(screen.getString(R.string.yes_confirm));
        waitFor("the outcome", () -> dialogText().contains("con successo"));
        dialogButton("OK");
        // Pressing OK on the outcome dialog must close the screen.
        assertTrue(screen.isFinishing());
    }

    /** BACK to the first menu item and the Timbrature entry again, which loads the list anew. */
    private RecyclerView reopenList(MenuContainer menu) {
        press(menu, BottomBarButton.BACK);
        click(menu, R.id.menu_timbrature);
        RecyclerView list = menu.findViewById(R.id.list_timbrature);
        // The list counts as loaded only when it has an adapter with at least one item.
        waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }
}
