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

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.AppTest;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

/** Steps shared by the work-order tests: the list, a row's detail, started viewers and dialog buttons. */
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

    /**
     * Hands the finished child's result back as Android does when the child was a full screen:
     * the parent, paused meanwhile, gets the result and resumes (its fragments' onResume run).
     */
    protected static void backTo(Activity child, Activity parent) {
        ReflectionHelpers.callInstanceMethod(parent, "performPause");
        returnResult(child, parent);
        ReflectionHelpers.callInstanceMethod(parent, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "back"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app to start an activity whose intent matches (another app's screen, such as a viewer with no action). */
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
}
