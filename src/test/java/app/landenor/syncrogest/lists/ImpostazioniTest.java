package app.landenor.syncrogest.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;

import app.landenor.syncrogest.AppTest;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.common.SharedPreferenceDao;
import app.landenor.syncrogest.utils.views.BottomBarView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;

public class ImpostazioniTest extends AppTest {

    @Before
    public void freshMenu() {
        MenuMap.clear();
    }

    /** Opens a settings row's screen and returns it. */
    private SubSectionActivity open(MenuContainer menu, int row) {
        click(menu, row);
        return next(SubSectionActivity.class);
    }

    private static void save(Activity screen) {
        ((BottomBarView) screen.findViewById(R.id.bottom_bar)).getChildAt(1).performClick(); // BACK, SAVE
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void settingsAreKeptLocallyAndPushModulesAtTheBackend() {
        MenuContainer menu = login("mario", "mario123");
        click(menu, R.id.menu_impostazioni);
        menu.findViewById(R.id.autodurata_icon).performClick(); // check boxes: no click listener, only the checked one
        menu.findViewById(R.id.autolocation_icon).performClick(); // on by default: now off
        assertTrue(SharedPreferenceDao.getAutodurata(menu));
        assertEquals("false", new AppPreferences(menu).getAutolocation());

        SubSectionActivity pages = open(menu, R.id.paginazioni);
        ((SeekBar) pages.findViewById(R.id.paginazione_interventi)).setProgress(0);
        save(pages);
        assertTrue(pages.isFinishing());
        assertEquals(10, menu.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE).getInt("interventi_pagination", 0));

        SubSectionActivity years = open(menu, R.id.seleziona_anni);
        tapRow(years.findViewById(R.id.anni), 0); // next year, preselected, off
        save(years);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(year + "," + (year - 1), new AppPreferences(menu).getYears());

        SubSectionActivity push = open(menu, R.id.seleziona_push);
        ListView modules = push.findViewById(R.id.push_notifications);
        waitFor("the push settings", () -> modules.getCount() == 6); // the modules mario reads, no CRM
        tapRow(modules, 0); // ticket off
        save(push);
        waitFor("the save", push::isFinishing);
        assertEquals("[\"MOD_TICKET\"]", backend.store().table("installazioni").all().get(0)
                .get("disabled_notifications_modules").toString());
    }
}
