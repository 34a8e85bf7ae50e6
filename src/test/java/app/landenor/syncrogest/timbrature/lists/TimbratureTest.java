/*
 * Seeds the backend with 23 days of paired entry and exit punches for the user with id 4, logs in
 * as admin and checks the timbrature list. The newest entry must come first, with its exit and
 * worked time. Rows arrive in pages of 20, and scrolling to the end of a page loads the rest. It
 * also checks that an agent saved in preferences for the opportunities filter does not preselect
 * the agent filter on this screen.
 */
package app.landenor.syncrogest.timbrature.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.AppTest;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;

import backendstub.Table;

import com.google.gson.JsonObject;

import org.junit.Test;

public class TimbratureTest extends AppTest {

    @Test
    public void listShowsEntriesWithTheirExitsAndLoadsTheNextPageAtTheEnd() {
        Table timbrature = backend.store().table("timbrature");
        // Each day gets an entry at 08:00 and an exit at 12:30; %02d pads the day, so day 5 is
        // written as 05. The exit refers back to the entry through id_entrata, using the id the
        // backend generated for it.
        for (int day = 1; day <= 23; day++) {
            JsonObject in = new JsonObject();
            in.addProperty("timbratura_azienda_id", 1);
            in.addProperty("user_id", 4);
            in.addProperty("tipo_movimento", "entrata");
            in.addProperty("dataora", String.format("2026-01-%02d 08:00:00", day));
            in.addProperty("tipo_timbratura", "automatica");
            int id = timbrature.insert(in).get("id").getAsInt();
            JsonObject out = in.deepCopy();
            // The copy drops any id, so the exit is inserted without the entry's key.
            out.remove("id");
            out.addProperty("tipo_movimento", "uscita");
            out.addProperty("dataora", String.format("2026-01-%02d 12:30:00", day));
            out.addProperty("id_entrata", id);
            timbrature.insert(out);
        }
        // an agent chosen in the CRM list's filter
        app.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE).edit()
                .putInt("opportunita_filters.agente_id", 5).putString("opportunita_filters.agente_nome_cognome", "Giulia Conti").commit();

        MenuContainer menu = login("admin", "admin123");
        click(menu, R.id.menu_timbrature);
        RecyclerView list = menu.findViewById(R.id.list_timbrature);
        // Only 20 of the 25 rows are expected at first, which shows the list is paged.
        waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        String first = texts(list.getChildAt(0));
        // Row 0 is the newest inserted day: 08:00 to 12:30 must show as a worked time of 04:30.
        assertTrue(first, first.contains("Laura Ferri") && first.contains("Ingresso 23/01/2026 08:00")
                && first.contains("Uscita 23/01/2026 12:30") && first.contains("04:30"));
        // The saved agent must not carry over, so the filter still shows the prompt for choosing
        // one.
        assertEquals(menu.getString(R.string.seleziona), ((TextView) menu.findViewById(R.id.filter_agente)).getText().toString());

        // Reaching the last row of the first page fetches the next page. The 23 inserted entries
        // plus two older rows already in the backend make 25, so the second page adds 5.
        list.scrollToPosition(19);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 25);
        list.scrollToPosition(24);
        // A view holder exists only for positions that have been laid out, so row 24 is read only
        // after it appears.
        waitFor("the last row", () -> list.findViewHolderForAdapterPosition(24) != null);
        String last = texts(list.findViewHolderForAdapterPosition(24).itemView);
        // The last row is the oldest, an entry already in the backend for another user, with a
        // worked time of 09:03.
        assertTrue(last, last.contains("Mario Rossi") && last.contains("Ingresso 10/03/2025 08:02") && last.contains("09:03"));
    }
}
