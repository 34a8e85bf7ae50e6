/*
 * Drives the CRM screens through an opportunity's Eventi tab and checks the backend's stored
 * events after each step. Both tests start from editEventi, which opens the opportunity and then
 * its edit screen, and read the store through eventi(), filtered on opportunity 2. Each screen
 * hands its result back to the one that opened it with returnResult, so those calls follow the
 * stack of open activities: picker to AddEvent and AddEvent to UpdateCrm, then for the edit,
 * AddEvent to the event's detail and the detail to UpdateCrm.
 */
package app.landenor.syncrogest.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.crm.activities.AddEvent;
import app.landenor.syncrogest.crm.activities.DettaglioCrm;
import app.landenor.syncrogest.crm.activities.UpdateCrm;
import app.landenor.syncrogest.entities.enums.BottomBarButton;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;

public class EventiTest extends CrmSteps {

    /** R4: add an event from the edit screen's Eventi tab, edit it from its detail, delete it by swipe. */
    @Test
    public void addEditAndDeleteAnEvent() {
        UpdateCrm update = editEventi("Contratto manutenzione cantieri");
        click(update, R.id.addEvent);
        AddEvent add = next(AddEvent.class);
        ((EditText) add.findViewById(R.id.evento_title)).setText("Telefonata di conferma");
        click(add, R.id.evento_tipologia_container);
        SubSectionActivity picker = next(SubSectionActivity.class);
        pick(picker, "Telefonata");
        returnResult(picker, add);
        press(add, BottomBarButton.SAVE);
        // Saving ends the screen, so its finishing shows the save went through; only then is its
        // result handed back to UpdateCrm.
        waitFor("the event saved", add::isFinishing);
        returnResult(add, update);
        RecyclerView list = update.findViewById(R.id.eventi_list);
        waitFor("the new event on today", () -> row(list, "Telefonata di conferma") != null);
        // Index 1 is the new event, because the opportunity already has one stored event, as the
        // count of 1 in the second test shows; the new one is expected to carry today's date and
        // type id 2 for the "Telefonata" pick.
        JsonObject stored = eventi().get(1);
        assertEquals(LocalDate.now().toString(), stored.get("evento_data").getAsString());
        assertEquals(2, stored.get("evento_tipologia_id").getAsInt());
        assertEquals(1, stored.get("evento_addetto_id").getAsInt());

        tap(row(list, "Telefonata di conferma").findViewById(R.id.linearRecycler));
        SubSectionActivity detail = next(SubSectionActivity.class);
        press(detail, BottomBarButton.UPDATE);
        AddEvent edit = next(AddEvent.class);
        ((EditText) edit.findViewById(R.id.evento_title)).setText("Telefonata al cliente");
        press(edit, BottomBarButton.SAVE);
        waitFor("the event saved", edit::isFinishing);
        returnResult(edit, detail);
        returnResult(detail, update);
        waitFor("the renamed event", () -> row(list, "Telefonata al cliente") != null);
        // Still two rows: the rename changed the stored event instead of adding another.
        assertEquals(2, eventi().size());

        View item = row(list, "Telefonata al cliente");
        ((SwipeRevealLayout) item.findViewById(R.id.swipelayout)).open(false);
        tap(item.findViewById(R.id.txtDelete));
        waitFor("the event gone", () -> row(list, "Telefonata al cliente") == null);
        // Only the seeded event is left in the store.
        assertEquals(1, eventi().size());
    }

    /** An event saved with no name and no type shows which fields are required and is not sent. */
    @Test
    public void anEventWithNoNameIsNotSaved() {
        UpdateCrm update = editEventi("Contratto manutenzione cantieri");
        click(update, R.id.addEvent);
        AddEvent add = next(AddEvent.class);
        press(add, BottomBarButton.SAVE);
        // Both required-field messages are checked against the formatted strings, so they must
        // share the one toast; the toast text becomes the failure message.
        assertTrue(toast(), toast().contains(add.getString(R.string.campo_obbligatorio, add.getString(R.string.nome))));
        assertTrue(toast(), toast().contains(add.getString(R.string.campo_obbligatorio, add.getString(R.string.tipologia))));
        assertFalse(add.isFinishing());
        // The count stays at the one seeded event: nothing was sent to the store.
        assertEquals(1, eventi().size());
    }

    /** Opens the edit screen of an opportunity on its Eventi tab, as UPDATE from the detail's Eventi tab does. */
    private UpdateCrm editEventi(String titolo) {
        DettaglioCrm detail = openOpportunita(titolo);
        // Tab index 1 is the detail's Eventi tab.
        tab(detail, 1);
        press(detail, BottomBarButton.UPDATE);
        return next(UpdateCrm.class);
    }

    private List<JsonObject> eventi() {
        // Opportunity 2 is the one titled "Contratto manutenzione cantieri", as UpdateCrmTest's
        // edit of that title reads back opportunita row 2.
        return backend.store().table("opportunita_eventi").where("evento_opportunita_id", 2);
    }
}
