package app.landenor.syncrogest.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.landenor.syncrogest.AppTest;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.ticket.activities.DettaglioTicket;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.SideIconMenuView;

import com.google.gson.JsonObject;

import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;

public class TicketTest extends AppTest {

    /** The menu keeps its list fragments in a static map; each test logs in afresh. */
    @Before
    public void freshMenu() {
        MenuMap.map = null;
    }

    @Test
    public void staffFiltersTheListStarsATicketAndSwipesOneAway() {
        MenuContainer menu = login("admin", "admin123");
        click(menu, R.id.menu_ticket);
        ViewGroup list = menu.findViewById(R.id.lista_ticket);
        waitFor("the tickets", () -> texts(list).contains("Caldaia in blocco"));
        assertTrue(texts(list).contains("Perdita in centrale termica"));
        assertFalse("another company's ticket", texts(list).contains("Nastro rumoroso"));

        click(menu, R.id.sidebar_filter_btn);
        click(menu, R.id.filter_stato_container);
        SubSectionActivity stati = next(SubSectionActivity.class);
        tapRow(stati.findViewById(R.id.list), "Non chiusi");
        returnResult(stati, menu);
        click(menu, R.id.apply_filters);
        waitFor("the filtered list", () -> !texts(list).contains("Perdita in centrale termica"));
        assertTrue(texts(list).contains("Caldaia in blocco"));

        tapIn(list, "Richiesta manuale d'uso", R.id.txtFav);
        waitFor("the star", () -> !backend.store().table("ticket_preferiti").where("ticket_id", 2).isEmpty());
        tapIn(list, "Caldaia in blocco", R.id.txtDelete);
        waitFor("the removal", () -> !texts(list).contains("Caldaia in blocco"));
        assertEquals(null, backend.store().table("tickets").find(1));
    }

    @Test
    public void customerStartsOnHisTicketsAndSeesDescriptionNotesAndAttachments() {
        MenuContainer menu = login("cliente", "cliente123");
        ViewGroup list = menu.findViewById(R.id.lista_ticket);
        waitFor("the home list", () -> list != null && texts(list).contains("Caldaia in blocco"));
        assertFalse("a ticket of another customer", texts(list).contains("Perdita in centrale termica"));

        tapRow(list, "Caldaia in blocco");
        DettaglioTicket detail = next(DettaglioTicket.class);
        assertEquals(3, ((SideIconMenuView) detail.findViewById(R.id.sideMenu)).getAdapter().getCount());
        assertTrue(texts(detail.findViewById(R.id.content)).contains("La caldaia centrale va in blocco ogni mattina."));
        assertNotNull(find(detail.findViewById(R.id.bottom_bar), v -> texts(v).trim().equals(BottomBarButton.NEW_COMMENT.getTitle(detail))));
    }

    @Test
    public void staffConvertsATicketIntoAWorkOrder() {
        MenuContainer menu = login("admin", "admin123");
        click(menu, R.id.menu_ticket);
        ViewGroup list = menu.findViewById(R.id.lista_ticket);
        waitFor("the tickets", () -> texts(list).contains("Caldaia in blocco"));
        tapRow(list, "Caldaia in blocco");
        DettaglioTicket detail = next(DettaglioTicket.class);
        assertEquals(6, ((SideIconMenuView) detail.findViewById(R.id.sideMenu)).getAdapter().getCount());
        assertNotNull("the logged user outlives the detail", ParentLogged.utente_logged);

        press(detail, BottomBarButton.CONVERTI_INTERVENTO);
        waitFor("the work order", () -> !backend.store().table("interventi").where("intervento_ticket_id", 1).isEmpty());
        JsonObject intervento = only(backend.store().table("interventi").where("intervento_ticket_id", 1));
        assertEquals(1, intervento.get("intervento_cliente_id").getAsInt());
        assertEquals(1, intervento.get("intervento_impianto_id").getAsInt());
        assertTrue(intervento.get("intervento_descrizione").getAsString().startsWith("Caldaia in blocco"));
    }

    // ---- steps ----------------------------------------------------------------------------------

    /** Taps a view of the row that shows the text (e.g. a swipe action). */
    static void tapIn(ViewGroup list, String text, int id) {
        assertTrue(rowWith(list, text).findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JsonObject only(java.util.List<JsonObject> rows) {
        assertEquals(rows.toString(), 1, rows.size());
        return rows.get(0);
    }
}
