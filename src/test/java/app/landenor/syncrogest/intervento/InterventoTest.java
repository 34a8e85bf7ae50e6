package app.landenor.syncrogest.intervento;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.AppTest;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.utils.views.BottomBarView;

import org.robolectric.shadows.ShadowPopupMenu;

/** Steps shared by the work-order tests: the list, a row's detail, the side tabs and the bottom bar. */
public abstract class InterventoTest extends AppTest {

    /** Opens Interventi from the drawer and waits for the given number of rows. */
    protected RecyclerView openList(MenuContainer menu, int rows) {
        click(menu, R.id.menu_interventi);
        RecyclerView list = menu.findViewById(R.id.lista_interventi);
        waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    /** Taps the row that shows the text and returns the detail it opens. */
    protected DettaglioIntervento openRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && texts(row.itemView).contains(text)) {
                row.itemView.findViewById(R.id.linearRecycler).performClick();
                return next(DettaglioIntervento.class);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

}
