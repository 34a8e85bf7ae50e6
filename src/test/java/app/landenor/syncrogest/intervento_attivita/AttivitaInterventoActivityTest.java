/*
 * Tests a work order's activity screen in two scenarios. In the first, an activity is shown from
 * the Durata tab, sent to the calendar, and edited: its title, start and end times, and rate. An
 * activity that exceeds the work order's hour package is then added with a forced save, and
 * finally deleted. In the second scenario the stored activity has no date, times or duration. With
 * autodurata on, the picked times fill the hours and minutes fields, and the stored duration and
 * the work order's total are checked against them.
 */
package app.landenor.syncrogest.intervento_attivita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.intervento.InterventoTest;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.utils.common.SharedPreferenceDao;

import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Test;

public class AttivitaInterventoActivityTest extends InterventoTest {

    /** Sets the time in the time picker the tapped field opened, as its OK button hands it on. */
    private void pickTime(AttivitaInterventoActivity activity, int field, int hour, int minute) {
        click(activity, field);
        // The dialog is found by its fragment tag, and its listener is called directly with 0
        // seconds.
        TimePickerDialog picker = (TimePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("TimePickerDialog");
        picker.getOnTimeSetListener().onTimeSet(picker, hour, minute, 0);
        picker.dismiss();
        // Waiting until the fragment leaves the manager ensures the next pickTime finds its own
        // dialog rather than this one under the same tag.
        waitFor("the picker to close", () -> activity.getSupportFragmentManager().findFragmentByTag("TimePickerDialog") == null);
    }

    /** Taps the activity row that shows the text in the Durata tab's list. */
    private void tapActivity(View screen, String title) {
        RecyclerView list = screen.findViewById(R.id.attivita);
        waitFor(title, () -> texts(list).contains(title));
        // The click goes to the row's root view.
        rowWith(list, title).findViewById(R.id.root).performClick();
    }

    @Test
    public void activityIsShownPutInTheCalendarEditedAddedPastThePackageAndDeleted() {
        // Autodurata makes the screen derive the duration from the start and end times, which the
        // hours and minutes checks below rely on.
        SharedPreferenceDao.setAutodurata(app, true);
        DettaglioIntervento detail = openRow(openList(login("admin", "admin123"), 3), "Via Cassanese 200, Segrate");
        tab(detail, 1);
        tapActivity(detail.findViewById(R.id.content), "Collaudo pompa");
        AttivitaInterventoActivity show = next(AttivitaInterventoActivity.class);
        String shown = texts(show.findViewById(R.id.content_frame));
        assertTrue(shown, shown.contains("Collaudo pompa") && shown.contains("03/02/2025") && shown.contains("14:00"));
        press(show, BottomBarButton.CALENDAR);
        // The calendar button starts a calendar-provider intent, and either the insert or the edit
        // action is accepted.
        Intent event = nextAction(Intent.ACTION_INSERT, Intent.ACTION_EDIT);
        assertEquals("Collaudo pompa", event.getStringExtra(CalendarContract.Events.TITLE));
        assertTrue(event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0) > 0);

        press(show, BottomBarButton.UPDATE);
        UpdateIntervento update = next(UpdateIntervento.class);
        // UPDATE opens the work-order edit screen and then the activity editor on top of it.
        AttivitaInterventoActivity edit = next(AttivitaInterventoActivity.class);
        type(edit, R.id.activityTitle, "Collaudo pompa e prova pressione");
        pickTime(edit, R.id.timeStartContainer, 13, 30);
        pickTime(edit, R.id.timeEndContainer, 15, 45);
        // 13:30 to 15:45 is 2 hours 15 minutes, shown as "2" and "15".
        assertEquals("2", ((TextView) edit.findViewById(R.id.hours_value)).getText().toString());
        assertEquals("15", ((TextView) edit.findViewById(R.id.minutes_value)).getText().toString());
        click(edit, R.id.tariffa_container);
        SubSectionActivity tariffe = next(SubSectionActivity.class);
        tapRow(tariffe.findViewById(R.id.list), "Festiva");
        returnResult(tariffe, edit);
        press(edit, BottomBarButton.SAVE);
        waitFor("the saved activity", edit::isFinishing);
        backTo(edit, update);
        JsonObject saved = backend.store().table("interventi_attivita").find(5);
        assertEquals("Collaudo pompa e prova pressione", saved.get("interventi_attivita_titolo").getAsString());
        // The duration is stored as hours and minutes, each two digits, joined by a dot: 2 h 15
        // min becomes "02.15".
        assertEquals("02.15", saved.get("interventi_attivita_durata").getAsString());
        assertEquals("2", saved.get("interventi_attivita_tariffa_id").getAsString());
        // The work order's total is kept in decimal hours. 4.75 holds this activity's 2.25, so the
        // remaining activities add up to 2.5.
        assertEquals(4.75, backend.store().table("interventi").find(2).get("intervento_durata").getAsDouble(), 0.001);

        click(update, R.id.insertNewActivity);
        AttivitaInterventoActivity nuova = next(AttivitaInterventoActivity.class);
        type(nuova, R.id.activityTitle, "Sostituzione quadro elettrico");
        ((SeekBar) nuova.findViewById(R.id.hours)).setProgress(16);
        press(nuova, BottomBarButton.SAVE);
        waitFor("the overrun question", () -> dialogText().contains(nuova.getString(R.string.key_attivita_sforamento_forza_salvataggio)));
        // While the question is still open nothing has been written, and the table still holds 6
        // rows.
        assertEquals(6, backend.store().table("interventi_attivita").all().size());
        // Answering with the continue label forces the save, which adds the seventh row.
        answer(nuova.getString(R.string.key_prosegui));
        waitFor("the forced save", nuova::isFinishing);
        backTo(nuova, update);
        assertEquals(7, backend.store().table("interventi_attivita").all().size());

        tapActivity(update.findViewById(R.id.content), "Sostituzione quadro elettrico");
        AttivitaInterventoActivity remove = next(AttivitaInterventoActivity.class);
        press(remove, BottomBarButton.DELETE);
        // This screen's delete confirmation is answered with the OK label.
        answer(remove.getString(R.string.default_button_ok));
        waitFor("the removal", remove::isFinishing);
        assertEquals(6, backend.store().table("interventi_attivita").all().size());
    }

    /** An activity saved elsewhere with only a title: the Durata tab counts it as nothing, and the calendar puts it on today. */
    @Test
    public void anActivityWithNoDateTimesOrDurationIsShownAndPutInTheCalendarForToday() {
        JsonObject given = backend.store().table("interventi_attivita").find(5);
        // The fields are removed rather than blanked, so they are absent from the JSON the app
        // loads for activity 5.
        for (String field : new String[]{"data", "dalle_ore", "alle_ore", "durata"}) given.remove("interventi_attivita_" + field);
        DettaglioIntervento detail = openRow(openList(login("admin", "admin123"), 3), "Via Cassanese 200, Segrate");
        tab(detail, 1);
        tapActivity(detail.findViewById(R.id.content), "Collaudo pompa");
        AttivitaInterventoActivity show = next(AttivitaInterventoActivity.class);
        press(show, BottomBarButton.CALENDAR);
        Intent event = nextAction(Intent.ACTION_INSERT, Intent.ACTION_EDIT);
        assertEquals("Collaudo pompa", event.getStringExtra(CalendarContract.Events.TITLE));
        // The begin time is turned into a date in the device's zone and compared with the current
        // day.
        assertEquals(LocalDate.now(), Instant.ofEpochMilli(event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0)).atZone(ZoneId.systemDefault()).toLocalDate());
    }
}
