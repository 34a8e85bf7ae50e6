package app.landenor.syncrogest.fragments;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.AppTest;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.entities.Intervento;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.SideIconMenuView;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.fakes.RoboMenuItem;

/** Steps shared by the notes, attachments and maps tests: opening a record and using its screens. */
public abstract class RecordTest extends AppTest {

    /** Opens a seeded work order's detail the way the list does after ws_interventi/intervento. */
    protected DettaglioIntervento openIntervento(MenuContainer menu, int id) throws JSONException {
        JSONObject row = new JSONObject(backend.store().table("interventi").find(id).toString());
        menu.startActivity(new Intent(menu, DettaglioIntervento.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("intervento", new Intervento(new JSONUtil(row))));
        return next(DettaglioIntervento.class);
    }

    /** Taps the side-menu entry that opens the given fragment class. */
    protected static void tab(Activity activity, Class<?> fragment) {
        SideIconMenuView menu = activity.findViewById(R.id.sideMenu);
        menu.doSelect(fragment.getName(), true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a bottom-bar button of the screen (in its OTHER popup when it has no slot). */
    protected static void press(Activity activity, BottomBarButton button) {
        String title = button.getTitle(activity);
        BottomBarView found = null;
        for (BottomBarView bar : views(activity.getWindow().getDecorView(), BottomBarView.class, new java.util.ArrayList<>())) {
            if (!bar.isShown()) continue;
            found = bar;
            for (int i = 0; i < bar.getChildCount(); i++) {
                TextView t = bar.getChildAt(i).findViewById(R.id.navbar_button_title);
                if (t != null && title.contentEquals(t.getText())) {
                    bar.getChildAt(i).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        assertNotNull("no bottom bar", found);
        found.onOtherButtonClick(new RoboMenuItem(button.getValue()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows a RecyclerView or ListView shows now, after laying it out. */
    protected static java.util.List<View> rows(ViewGroup list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        java.util.List<View> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    /** The next screen the app asked another app for, by intent action (earlier requests are skipped). */
    protected Intent started(String action) {
        Intent[] found = new Intent[1];
        waitFor(action + " to start", () -> {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (action.equals(intent.getAction())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> java.util.List<V> views(View root, Class<V> type, java.util.List<V> out) {
        if (type.isInstance(root)) out.add((V) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views(((ViewGroup) root).getChildAt(i), type, out);
        }
        return out;
    }
}
