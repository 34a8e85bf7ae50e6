package app.landenor.syncrogest.intervento;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.AppTest;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.views.BottomBarView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Steps shared by the work-order tests: the list, a row's detail, the side tabs and the bottom bar. */
public abstract class InterventoTest extends AppTest {

    /** The drawer's fragments are kept in a static map that a real start finds empty (logout clears it). */
    @Before
    public void emptyMenuMap() {
        MenuMap.clear();
    }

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

    /** Taps the side-menu tab at the position. */
    protected void tab(Activity activity, int position) {
        ListView sideMenu = activity.findViewById(R.id.sideMenu);
        shadowOf(sideMenu).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a bottom-bar button, through the "other" menu when it has no slot of its own. */
    protected void press(Activity activity, BottomBarButton button) {
        BottomBarView bar = visibleBar(activity.getWindow().getDecorView());
        assertNotNull("no bottom bar", bar);
        String other = BottomBarButton.OTHER.getTitle(activity);
        View otherSlot = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            String title = texts(bar.getChildAt(i)).trim();
            if (title.equals(button.getTitle(activity))) {
                bar.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            if (title.equals(other)) otherSlot = bar.getChildAt(i);
        }
        if (otherSlot == null) fail("no button " + button);
        otherSlot.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup.getMenu().findItem(button.getValue()) == null) fail("no button " + button);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(button.getValue()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app to start an activity whose intent matches (another app's screen, such as a viewer). */
    protected Intent started(String what, Predicate<Intent> wanted) {
        Intent[] found = new Intent[1];
        waitFor(what, () -> {
            Intent intent;
            while (found[0] == null && (intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (wanted.test(intent)) found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the button with this text in the latest dialog (a MaterialDialog or an AlertDialog). */
    protected void answer(String buttonText) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        List<View> buttons = new ArrayList<>();
        if (dialog instanceof MaterialDialog) {
            for (DialogAction action : DialogAction.values()) buttons.add(((MaterialDialog) dialog).getActionButton(action));
        } else if (dialog instanceof AlertDialog) {
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                buttons.add(((AlertDialog) dialog).getButton(which));
            }
        }
        for (View button : buttons) {
            if (button != null && texts(button).trim().equalsIgnoreCase(buttonText)) {
                button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no button " + buttonText + " in " + dialogText());
    }

    private static BottomBarView visibleBar(View view) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof BottomBarView) return (BottomBarView) view;
        BottomBarView found = null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BottomBarView bar = visibleBar(((ViewGroup) view).getChildAt(i));
                if (bar != null) found = bar;
            }
        }
        return found;
    }
}
