package app.landenor.syncrogest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.activities.MenuContainer;

import java.io.InputStream;
import java.net.URL;

/** Steps shared by the commesse, impianti and prodotti tests: list rows by position, pickers, search, typing into a part of the screen. */
public abstract class ListSteps extends AppTest {

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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

    /** Taps the row at position of the shown picker list (R.id.list of a SubSectionActivity). */
    protected static void pick(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.list);
        assertNotNull("no picker list", list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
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

    /**
     * Opens a drawer list, narrows it to the one record the global search finds through that
     * module's result row, and taps it.
     */
    protected void openFound(MenuContainer menu, int menuId, int listId, int resultId, int resultNumId, String find) {
        click(menu, menuId);
        RecyclerView rv = rows(menu, listId, 2);
        search(menu, find);
        waitFor("the search counts", () -> "1".contentEquals(((TextView) menu.findViewById(resultNumId)).getText()));
        click(menu, resultId);
        waitFor("the found record", () -> rv.getAdapter().getItemCount() == 1);
        tapRow(rows(menu, listId, 1), 0, R.id.linearRecycler);
    }
}
