/*
 * Logs in as a non-admin user and goes through the settings section. The two toggles, the page
 * size and the year selection must land in local preferences. The push-notification choice must be
 * stored on the backend's installazioni row. Each sub-screen is opened through the open helper and
 * closed with SAVE.
 */
package app.landenor.syncrogest.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;
import android.widget.SeekBar;

import app.landenor.syncrogest.AppTest;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.common.SharedPreferenceDao;

import java.util.Calendar;

import org.junit.Test;

public class ImpostazioniTest extends AppTest {

    /** Opens a settings row's screen and returns it. */
    private SubSectionActivity open(MenuContainer menu, int row) {
        click(menu, row);
        return next(SubSectionActivity.class);
    }

    @Test
    public void settingsAreKeptLocallyAndPushModulesAtTheBackend() {
        MenuContainer menu = login("mario", "mario123");
        click(menu, R.id.menu_impostazioni);
        menu.findViewById(R.id.autodurata_icon).performClick(); // check boxes: no click listener, only the checked one
        menu.findViewById(R.id.autolocation_icon).performClick(); // on by default: now off
        // Autodurata starts off, so the single click turns it on.
        assertTrue(SharedPreferenceDao.getAutodurata(menu));
        // Autolocation is kept as the string "false", not as a boolean.
        assertEquals("false", new AppPreferences(menu).getAutolocation());

        SubSectionActivity pages = open(menu, R.id.paginazioni);
        ((SeekBar) pages.findViewById(R.id.paginazione_interventi)).setProgress(0);
        press(pages, BottomBarButton.SAVE);
        // This save needs no backend, so the screen is already finishing. The push screen below
        // must instead wait for its save.
        assertTrue(pages.isFinishing());
        assertEquals(10, menu.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE).getInt("interventi_pagination", 0));

        SubSectionActivity years = open(menu, R.id.seleziona_anni);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The list starts with next year, this year and last year preselected. Tapping next year
        // deselects it, so for a current year Y the saved value is "Y,Y-1", newest first.
        tapRow(years.findViewById(R.id.anni), String.valueOf(year + 1)); // preselected: off
        press(years, BottomBarButton.SAVE);
        assertEquals(year + "," + (year - 1), new AppPreferences(menu).getYears());

        SubSectionActivity push = open(menu, R.id.seleziona_push);
        ListView modules = push.findViewById(R.id.push_notifications);
        waitFor("the push settings", () -> modules.getCount() == 6); // the modules mario reads, no CRM
        tapRow(modules, "Ticket"); // off
        press(push, BottomBarButton.SAVE);
        waitFor("the save", push::isFinishing);
        // The disabled modules are stored as a JSON array of module codes on the first
        // installation row.
        assertEquals("[\"MOD_TICKET\"]", backend.store().table("installazioni").all().get(0)
                .get("disabled_notifications_modules").toString());
    }
}
