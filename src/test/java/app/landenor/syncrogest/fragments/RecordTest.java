package app.landenor.syncrogest.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import app.landenor.syncrogest.AppTest;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.utils.views.SideIconMenuView;

/** Steps shared by the notes, attachments and maps tests: opening a record and using its screens. */
public abstract class RecordTest extends AppTest {

    /** Opens Interventi from the drawer and the work order whose row shows the text. */
    protected DettaglioIntervento openIntervento(MenuContainer menu, String text) {
        click(menu, R.id.menu_interventi);
        ViewGroup list = menu.findViewById(R.id.lista_interventi);
        waitFor("the work orders", () -> texts(list).contains(text));
        rowWith(list, text).findViewById(R.id.linearRecycler).performClick();
        return next(DettaglioIntervento.class);
    }

    /** Taps the side-menu entry that opens the given fragment class. */
    protected static void tab(Activity activity, Class<?> fragment) {
        SideIconMenuView menu = activity.findViewById(R.id.sideMenu);
        menu.doSelect(fragment.getName(), true);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
