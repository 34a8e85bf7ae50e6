package app.landenor.syncrogest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.SideIconMenuView;

import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.robolectric.shadows.ShadowPopupMenu;

/** Steps shared by the commesse, impianti and prodotti tests: bars, tabs, list rows, search, typing. */
public abstract class CipSteps extends AppTest {

    /** Each test is a fresh app process: the menu's static fragment map and the flow start empty. */
    @Before
    public void freshStatics() {
        MenuMap.clear();
        FlowManager.resetCurrentFlow();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the shown bottom bar (through the OTHER popup when it is hidden there). */
    protected static void press(Activity activity, BottomBarButton button) {
        BottomBarView bar = shownBar(activity.getWindow().getDecorView());
        assertNotNull("no bottom bar shown", bar);
        String title = button.getTitle(activity);
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView t = bar.getChildAt(i).findViewById(R.id.navbar_button_title);
            if (title.contentEquals(t.getText())) {
                assertTrue(bar.getChildAt(i).performClick());
                idle();
                return;
            }
        }
        String other = BottomBarButton.OTHER.getTitle(activity);
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView t = bar.getChildAt(i).findViewById(R.id.navbar_button_title);
            if (other.contentEquals(t.getText())) {
                bar.getChildAt(i).performClick();
                idle();
                shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                        .onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(button.getValue()));
                idle();
                return;
            }
        }
        throw new AssertionError("no " + title + " button");
    }

    /** The deepest shown bottom bar (the inner screen's bar wins over its host's). */
    private static BottomBarView shownBar(View v) {
        if (v.getVisibility() != View.VISIBLE) return null;
        BottomBarView found = v instanceof BottomBarView && ((ViewGroup) v).getChildCount() > 0 ? (BottomBarView) v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                BottomBarView inner = shownBar(((ViewGroup) v).getChildAt(i));
                if (inner != null) found = inner;
            }
        }
        return found;
    }

    /** Taps the side-menu tab at position. */
    protected static void tab(Activity activity, int position) {
        SideIconMenuView menu = activity.findViewById(R.id.sideMenu);
        menu.performItemClick(menu.getChildAt(position), position, position);
        idle();
    }

    /** Waits until the list shows at least n rows and returns it. */
    protected RecyclerView rows(Activity activity, int listId, int n) {
        waitFor("rows in the list", () -> {
            RecyclerView rv = activity.findViewById(listId);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() >= n;
        });
        RecyclerView rv = activity.findViewById(listId);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** Taps the view with id inside the row at position. */
    protected static void tapRow(RecyclerView rv, int position, int id) {
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, h);
        View v = id == 0 ? h.itemView : h.itemView.findViewById(id);
        assertTrue(v.performClick());
        idle();
    }

    /** Types into the global search field and runs the search (IME action). */
    protected static void search(Activity activity, String text) {
        EditText et = activity.findViewById(R.id.search);
        et.setText(text);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    protected static void type(View root, int id, String text) {
        TextView t = root.findViewById(id);
        assertNotNull("no field " + root.getResources().getResourceEntryName(id), t);
        t.setText(text);
        idle();
    }

    /** Downloads a URL the app was given (e.g. a report) and returns its first bytes as text. */
    protected static String download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readNBytes(5), "ISO-8859-1");
        }
    }
}
