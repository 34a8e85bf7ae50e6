/*
 * Checks the CRM opportunity list for admin: only his company's opportunities appear, the stato
 * filter chosen through its picker narrows the list, and a swipe delete removes both the row and
 * its record. Rows are found with the inherited row helper, which lays out the RecyclerView before
 * it searches.
 */
package app.landenor.syncrogest.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.activities.SubSectionActivity;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

import org.junit.Test;

public class CrmListTest extends CrmSteps {

    /** R1: the list, the stato filter picked in its picker, and a swipe delete. */
    @Test
    public void listFiltersByStatoAndDeletesBySwipe() {
        MenuContainer menu = openMenu("admin", "admin123", R.id.menu_crm);
        RecyclerView list = menu.findViewById(R.id.lista_crm);
        waitFor("the opportunities", () -> row(list, "Contratto manutenzione cantieri") != null
                && row(list, "Nuovo impianto di riscaldamento") != null);
        assertNull(row(list, "Ammodernamento nastri")); // another company's

        click(menu, R.id.sidebar_filter_btn);
        click(menu, R.id.filter_stato_container);
        SubSectionActivity picker = next(SubSectionActivity.class);
        // Picking the row that contains trattativa fills the filter field with the full label In
        // trattativa once the picker's result is returned.
        pick(picker, "trattativa");
        returnResult(picker, menu);
        assertEquals("In trattativa", ((TextView) menu.findViewById(R.id.filter_stato)).getText().toString());
        click(menu, R.id.apply_filters);
        // The condition needs the other opportunity gone and this one still present, so an empty
        // list does not pass.
        waitFor("the filtered list", () -> row(list, "Nuovo impianto di riscaldamento") == null
                && row(list, "Contratto manutenzione cantieri") != null);

        View item = row(list, "Contratto manutenzione cantieri");
        ((SwipeRevealLayout) item.findViewById(R.id.swipelayout)).open(false);
        tap(item.findViewById(R.id.txtDelete));
        waitFor("the row to go", () -> row(list, "Contratto manutenzione cantieri") == null);
        // Only opportunity 2 leaves the store, and opportunity 1 must remain.
        assertNull(backend.store().table("opportunita").find(2));
        assertNotNull(backend.store().table("opportunita").find(1));
    }
}
