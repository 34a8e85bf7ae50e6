package app.landenor.syncrogest.crm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.AppTest;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.crm.activities.DettaglioCrm;


/** Steps shared by the CRM and Bacheca tests: finding what the user sees and tapping it. */
public abstract class CrmSteps extends AppTest {

    /** Logs in and opens a drawer entry of the main menu. */
    protected MenuContainer openMenu(String user, String password, int menuId) {
        MenuContainer menu = login(user, password);
        click(menu, menuId);
        return menu;
    }

    /** As admin, opens the CRM list and the detail of the opportunity with this title. */
    protected DettaglioCrm openOpportunita(String titolo) {
        MenuContainer menu = openMenu("admin", "admin123", R.id.menu_crm);
        RecyclerView list = menu.findViewById(R.id.lista_crm);
        waitFor(titolo, () -> row(list, titolo) != null);
        tap(row(list, titolo).findViewById(R.id.linearRecycler));
        return next(DettaglioCrm.class);
    }

    /** The first view below root (itself included) whose shown text contains text, or null. */
    protected static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lays the list out so that its rows exist, then returns the row holding text, or null. */
    protected static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    /** Taps the row of a picker list (SubSectionActivity) that shows text; the picker then finishes. */
    protected static void pick(SubSectionActivity picker, String text) {
        ListView list = picker.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (withText(item, text) != null) {
                list.performItemClick(item, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue("the picker did not close", picker.isFinishing());
                return;
            }
        }
        throw new AssertionError("no row " + text + " in the picker");
    }
    /** Waits for the app to start an activity of this type and returns the intent, without creating it. */
    protected Intent nextIntent(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    protected static void tap(View view) {
        assertNotNull(view);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
