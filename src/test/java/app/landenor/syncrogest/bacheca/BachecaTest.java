/*
 * Drives the Bacheca home screen through Robolectric after a login: the agenda list under the
 * collapsible calendar, its MY/ALL filter, opening items into their detail screens, and the
 * floating quick-create menu. The @Before step rewrites dates in the backend store so that fixture
 * rows fall on today or on the first day of last month, and the list assertions rely on those
 * dates. Rows are found by building each adapter view and searching its text with the inherited
 * withText, and tapItem passes that same view to performItemClick. Steps that start UI work idle
 * the main looper so that posted tasks run before the next assertion.
 */
package app.landenor.syncrogest.bacheca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.crm.CrmSteps;
import app.landenor.syncrogest.crm.activities.DettaglioCrm;
import app.landenor.syncrogest.crm.activities.UpdateCrm;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;

import com.github.clans.fab.FloatingActionMenu;
import com.github.gfranks.collapsible.calendar.CollapsibleCalendarView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;

public class BachecaTest extends CrmSteps {

    /**
     * JUnit builds a new instance for each test method, so each test stores dates relative to the
     * day it runs.
     */
    private final LocalDate today = LocalDate.now();

    /** Today: admin's event on "Contratto manutenzione cantieri" and mario's "Rilievi in cantiere"; his "Pulizia scambiatore" a month ago. */
    @Before
    public void agenda() {
        DateTimeFormatter asStored = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        // evento_data gets ISO yyyy-MM-dd through toString, while the activity dates below use
        // dd/MM/yyyy, so the two tables cannot share one pattern.
        backend.store().table("opportunita_eventi").find(1).addProperty("evento_data", today.toString());
        backend.store().table("interventi_attivita").find(3).addProperty("interventi_attivita_data", today.format(asStored));
        // For example, a run on 2025-03-18 stores 01/02/2025. Pinning the day to 1 matches the day
        // the calendar selects after the previous-month tap, so this activity is the one listed
        // there.
        backend.store().table("interventi_attivita").find(2).addProperty("interventi_attivita_data", today.minusMonths(1).withDayOfMonth(1).format(asStored));
    }

    /** B1: a superuser starts on MY, switches to ALL, and a month change loads that month. */
    @Test
    public void superuserSeesHisAgendaThenAllAndAnotherMonth() {
        MenuContainer menu = login("admin", "admin123");
        ListView list = menu.findViewById(R.id.bacheca_calendar_attivita_list);
        // Admin starts on his own agenda, so mario's activity must be absent even though it is
        // dated today.
        waitFor("today's event", () -> item(list, "Sopralluogo cantieri") != null);
        assertNull(item(list, "Rilievi in cantiere"));

        // Switching to the ALL filter must add mario's activity and keep admin's event.
        click(menu, R.id.all_activity_filter);
        waitFor("everyone's agenda", () -> item(list, "Rilievi in cantiere") != null && item(list, "Sopralluogo cantieri") != null);

        CollapsibleCalendarView calendar = menu.findViewById(R.id.bacheca_calendar);
        // idleFor moves the paused main looper clock on by a second, so delayed posts have run
        // before the header is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the calendar collapses to a week
        // The calendar's first child is taken as its header, and the child indices below depend on
        // that layout.
        ViewGroup header = (ViewGroup) calendar.getChildAt(0);
        tap(header.getChildAt(1)); // expand to the month
        tap(header.getChildAt(0)); // previous month, its first day selected
        // On the first day of last month only the activity dated in agenda appears. Today's event
        // must drop out, which shows the list was reloaded for the new date.
        waitFor("last month's activity", () -> item(list, "Pulizia scambiatore") != null);
        assertNull(item(list, "Sopralluogo cantieri"));
    }

    /** B1 and B3 for a user who is no superuser and has no CRM rights: only his own items, no toggle, no CRM quick-create. */
    @Test
    public void userSeesOnlyHisAgendaAndNoCrmQuickCreate() {
        MenuContainer menu = login("mario", "mario123");
        ListView list = menu.findViewById(R.id.bacheca_calendar_attivita_list);
        waitFor("his activity", () -> item(list, "Rilievi in cantiere") != null);
        assertNull(item(list, "Sopralluogo cantieri"));
        // The filter toggle is hidden for a non-superuser, so he cannot reach everyone's agenda.
        assertEquals(View.GONE, menu.findViewById(R.id.linear_filterModeActvitiy).getVisibility());
        openQuickCreate(menu);
        assertEquals(View.GONE, menu.findViewById(R.id.menuCrm).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menuIntervento).getVisibility());
    }

    /** B2: an activity opens its intervento; an event opens its opportunity with the event's card, and the card the event. */
    @Test
    public void itemsOpenTheirInterventoOrOpportunity() {
        MenuContainer menu = login("admin", "admin123");
        ListView list = menu.findViewById(R.id.bacheca_calendar_attivita_list);
        waitFor("today's event", () -> item(list, "Sopralluogo cantieri") != null);
        click(menu, R.id.all_activity_filter);
        waitFor("today's agenda", () -> item(list, "Sopralluogo cantieri") != null && item(list, "Rilievi in cantiere") != null);
        tapItem(list, "Rilievi in cantiere");
        // The activity row leads to intervento 3, the row dated today in agenda. Its id is read
        // both from the static DettaglioIntervento.intervento and, as a string, from the
        // notification data.
        DettaglioIntervento intervento = next(DettaglioIntervento.class);
        assertEquals(3, DettaglioIntervento.intervento.getInterventoId());
        assertEquals("3", intervento.notificationData.getType_id());

        // The menu's list is still reachable behind the opened detail, so the event row can be
        // tapped without navigating back.
        tapItem(list, "Sopralluogo cantieri");
        DettaglioCrm detail = next(DettaglioCrm.class);
        assertEquals(2, detail.opportunita.getOpportunita_id());
        View card = detail.findViewById(R.id.cardLastEvento);
        // The card is filled after the detail loads, so its visibility is polled instead of being
        // asserted at once.
        waitFor("the event card", () -> card.getVisibility() == View.VISIBLE);
        assertNotNull(withText(card, "Sopralluogo cantieri"));

        // Tapping the card opens the event in a SubSectionActivity, whose content frame must show
        // the same title.
        tap(card);
        SubSectionActivity evento = next(SubSectionActivity.class);
        assertNotNull(withText(evento.findViewById(R.id.content_frame), "Sopralluogo cantieri"));
    }

    /** B3: the quick-create menu starts a new intervento, a new opportunity and a new clock-in. */
    @Test
    public void quickCreateMenuStartsTheNewRecordScreens() {
        MenuContainer menu = login("admin", "admin123");
        openQuickCreate(menu);
        click(menu, R.id.menuIntervento);
        // nextIntent only inspects the started intent, so UpdateIntervento is never created here.
        nextIntent(UpdateIntervento.class);
        openQuickCreate(menu);
        click(menu, R.id.menuTimbratura);
        // The clock-in entry is checked only through its flag_fragment extra. The default of 0
        // makes a missing extra fail.
        assertEquals(55, nextIntent(SubSectionActivity.class).getIntExtra("flag_fragment", 0));
        openQuickCreate(menu);
        // Unlike mario in userSeesOnlyHisAgendaAndNoCrmQuickCreate, admin gets the CRM entry.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menuCrm).getVisibility());
        click(menu, R.id.menuCrm);
        next(UpdateCrm.class);
        // A new opportunity starts with id -1 in the static UpdateCrm.opportunita.
        assertEquals(-1, UpdateCrm.opportunita.getOpportunita_id());
    }

    /**
     * Opens the floating menu without animation, then lets a second of looper time pass so that
     * its item visibilities are settled before they are read or clicked.
     */
    private static void openQuickCreate(MenuContainer menu) {
        ((FloatingActionMenu) menu.findViewById(R.id.menuAction)).open(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Taps the first row that shows text, passing the freshly built row view and using the
     * position as both position and id, then idles so the started activity is queued. The row must
     * exist: a missing one gives position -1 and a null view.
     */
    private static void tapItem(ListView list, String text) {
        int position = position(list, text);
        list.performItemClick(item(list, text), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds every row with getView and a null convertView, so it works on a ListView that has not
     * been laid out, and returns the first index whose visible views contain text, or -1. For
     * example, rows A and B with the text only in B give 1.
     */
    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (withText(list.getAdapter().getView(i, null, list), text) != null) return i;
        }
        return -1;
    }

    /**
     * Returns null while the adapter is unset, so waitFor conditions can poll before the list
     * loads. The view returned is a new inflation, not the row on screen.
     */
    private static View item(ListView list, String text) {
        int i = list.getAdapter() == null ? -1 : position(list, text);
        return i < 0 ? null : list.getAdapter().getView(i, null, list);
    }
}
