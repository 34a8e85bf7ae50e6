/*
 * Drives the work-order list from the menu's section 3 with a page size of 2. It checks the first
 * page, then narrows the list to one status through the status picker. It then runs a text search
 * routed to work orders and deletes the only match through its swipe action. Each step waits on
 * the adapter's item count rather than asserting at once, because the list reloads after every
 * action. The last step checks the backend store to confirm that the deletion reached it.
 */
package app.landenor.syncrogest.intervento.lists;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.intervento.InterventoTest;

import org.junit.Test;

public class InterventiTest extends InterventoTest {

    @Test
    public void listPagesFiltersSearchesAndDeletesBySwipe() {
        // The page size is written before login so the list's first load already uses it. commit
        // writes synchronously, so the value is stored before the next line runs.
        app.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE).edit().putInt("interventi_pagination", 2).commit();
        MenuContainer menu = login("admin", "admin123");
        RecyclerView list = openList(menu, 3);
        String shown = texts(list);
        assertTrue(shown, shown.contains("Sopralluogo cantiere") || shown.contains("Verdi Costruzioni S.p.A."));
        assertTrue(shown, shown.contains("Bianchi Impianti S.r.l."));

        click(menu, R.id.sidebar_filter_btn);
        click(menu, R.id.filter_stato_container);
        SubSectionActivity stati = next(SubSectionActivity.class);
        ListView statiList = stati.findViewById(R.id.list);
        // The status is chosen by position, as the picker's last entry, so a change in the
        // picker's order would select a different status.
        shadowOf(statiList).performItemClick(statiList.getCount() - 1); // "non chiusi"
        returnResult(stati, menu);
        click(menu, R.id.apply_filters);
        // The filter leaves exactly two work orders, and the one at the address checked next must
        // no longer be among them.
        waitFor("the open ones", () -> list.getAdapter().getItemCount() == 2);
        assertFalse(texts(list).contains("Via Torino 10, Milano"));

        EditText search = menu.findViewById(R.id.search);
        search.setText("pompa");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search reaches the list only after the work-order entry among the results is tapped.
        // The wait below then expects a single matching row.
        click(menu, R.id.search_result_interventi);
        waitFor("the search result", () -> list.getAdapter().getItemCount() == 1);
        assertTrue(texts(list).contains("Via Cassanese 200, Segrate"));

        // The delete view belongs to the row's swipe layout, so clicking it removes the row
        // without performing a swipe gesture.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtDelete).performClick();
        waitFor("the row to go", () -> list.getAdapter().getItemCount() == 0);
        // The removed work order is id 2 in the store, and find yields null once the deletion has
        // reached the backend.
        assertNull(backend.store().table("interventi").find(2));
    }
}
