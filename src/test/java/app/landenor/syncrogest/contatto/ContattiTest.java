/*
 * Covers the contacts section: the list with its customer filter and swipe delete; the search
 * result count; the contact detail with its phone-book export, customer link and delete; and
 * creation and editing, both from the menu and from a customer's contacts tab. Steps go through
 * the inherited AppTest helpers and check what the screens show together with what the backend
 * store holds afterwards. The contacts helper opens the list and waits for an exact row count, so
 * every test that uses it depends on admin seeing three contacts.
 */
package app.landenor.syncrogest.contatto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.AppTest;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.anagrafiche.activities.DettaglioAnagrafica;
import app.landenor.syncrogest.contatto.activities.DettaglioContatto;
import app.landenor.syncrogest.contatto.activities.UpdateContatto;
import app.landenor.syncrogest.entities.enums.BottomBarButton;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ContattiTest extends AppTest {

    /**
     * The wait is for exactly count rows, so this helper also checks the size of the list.
     */
    private RecyclerView contacts(MenuContainer menu, int count) {
        click(menu, R.id.menu_contatti);
        RecyclerView list = menu.findViewById(R.id.lista_contatti);
        waitFor(count + " contacts", () -> list.getAdapter().getItemCount() == count);
        return list;
    }

    @Test
    public void contactListFiltersByCustomerAndDeletesBySwipe() {
        MenuContainer menu = login("admin", "admin123");
        // contatti_pagination is set to 2 before the list opens, and the list must still reach
        // three rows.
        menu.getSharedPreferences("SYNCROGEST", 0).edit().putInt("contatti_pagination", 2).commit();
        RecyclerView list = contacts(menu, 3);
        filterByCustomer(menu, "Verdi Costruzioni");
        waitFor("the filtered list", () -> list.getAdapter().getItemCount() == 1);
        assertTrue(texts(list).contains("Marco Verdi"));
        // The chosen customer is kept in the SYNCROGEST preferences as id 2, the same id that
        // Verdi Costruzioni carries as contatto_cliente_id further down.
        assertEquals(2, menu.getSharedPreferences("SYNCROGEST", 0).getInt("contatti_filters.anagrafica_id", 0));

        // The swipe layout is opened without animation so that the delete action under the row can
        // be clicked. The deleted Marco Verdi is contact 3 in the store.
        View row = rowWith(list, "Marco Verdi");
        ((SwipeRevealLayout) row.findViewById(R.id.swipelayout)).open(false);
        assertTrue(row.findViewById(R.id.txtDelete).performClick());
        waitFor("the removal", () -> list.getAdapter().getItemCount() == 0);
        assertNull(backend.store().table("contatti").find(3));
    }

    @Test
    public void contactSearchListsEachHitOnce() {
        MenuContainer menu = login("admin", "admin123");
        contacts(menu, 3);
        EditText search = menu.findViewById(R.id.search);
        // The search runs through the keyboard's search action rather than a button.
        search.setText("Amministrazione");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The count view is compared as text, because getText returns a CharSequence.
        waitFor("the contacts count", () -> "1".contentEquals(((TextView) menu.findViewById(R.id.search_result_contatti_num)).getText()));
        click(menu, R.id.search_result_contatti);
        waitForCalls();
        RecyclerView list = menu.findViewById(R.id.lista_contatti);
        // The hit count and the list must agree: one contact, not the same hit twice. The row
        // texts serve as the failure message.
        assertEquals(texts(list), 1, list.getAdapter().getItemCount());
    }

    @Test
    public void contactDetailAddsToThePhoneOpensTheCustomerAndDeletes() {
        MenuContainer menu = login("admin", "admin123");
        tapRow(contacts(menu, 3), "Paolo Bianchi");
        DettaglioContatto detail = next(DettaglioContatto.class);
        assertEquals("Bianchi Impianti S.r.l.", ((TextView) detail.findViewById(R.id.contatto_cliente)).getText().toString());
        // Switching to the second tab and back must leave the detail usable for the steps below.
        tab(detail, 1);
        tab(detail, 0);

        // The phone-book export is an ACTION_INSERT intent that carries the name, with the number
        // under SECONDARY_PHONE.
        press(detail, BottomBarButton.ADD_CONTACT);
        Intent phone = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, phone.getAction());
        assertEquals("Paolo Bianchi", phone.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("347 1110001", phone.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));

        // The customer name links to that customer's detail, anagrafica 1.
        click(detail, R.id.contatto_cliente);
        DettaglioAnagrafica cliente = next(DettaglioAnagrafica.class);
        assertEquals(1, cliente.anagrafica.getAnagraficaId());

        // Deletion goes through a confirmation dialog, and its positive button must remove contact
        // 1 and close the detail.
        press(detail, BottomBarButton.DELETE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the removal", detail::isFinishing);
        assertNull(backend.store().table("contatti").find(1));
    }

    @Test
    public void contactCreatedFromTheMenuForACustomerIsEditedFromItsMapTab() {
        MenuContainer menu = login("admin", "admin123");
        contacts(menu, 3);
        press(menu, BottomBarButton.ADD);
        UpdateContatto update = next(UpdateContatto.class);
        type(update, R.id.contatto_nome, "Anna");
        type(update, R.id.contatto_cognome, "Ferri");
        click(update, R.id.contatto_cliente_container);
        SubSectionActivity picker = next(SubSectionActivity.class);
        tapRow(picker.findViewById(R.id.list), "Verdi Costruzioni");
        returnResult(picker, update);
        press(update, BottomBarButton.SAVE);
        DettaglioContatto detail = next(DettaglioContatto.class);
        // After the save, the detail shows the picked customer. The stored record is looked up by
        // the id the detail holds and includes a telefono the form was never given.
        assertEquals("Verdi Costruzioni S.p.A.", ((TextView) detail.findViewById(R.id.contatto_cliente)).getText().toString());
        JsonObject stored = backend.store().table("contatti").find(detail.contatto.getContattoId());
        assertEquals("Ferri", stored.get("contatto_cognome").getAsString());
        assertEquals(2, stored.get("contatto_cliente_id").getAsInt());
        assertEquals("02 5550002", stored.get("contatto_telefono").getAsString());

        // The edit starts from the second tab, and the edit form must still show the ruolo field.
        tab(detail, 1);
        press(detail, BottomBarButton.UPDATE);
        UpdateContatto edit = next(UpdateContatto.class);
        assertNotNull("the edit form is shown", edit.findViewById(R.id.contatto_ruolo));
        type(edit, R.id.contatto_ruolo, "Acquisti");
        press(edit, BottomBarButton.SAVE);
        // The condition rereads the JsonObject fetched before the edit, so it passes only if the
        // store updates that same object.
        waitFor("the update", () -> "Acquisti".equals(stored.get("contatto_ruolo").getAsString()));
        assertEquals("Acquisti", next(DettaglioContatto.class).contatto.getContattoRuolo());
    }

    @Test
    public void contactAddedFromACustomerIsListedUnderIt() {
        MenuContainer menu = login("admin", "admin123");
        click(menu, R.id.menu_anagrafiche);
        RecyclerView customers = menu.findViewById(R.id.lista_anagrafiche);
        // Three customers are expected before Verdi Costruzioni is opened.
        waitFor("the customers", () -> customers.getAdapter().getItemCount() == 3);
        tapRow(customers, "Verdi Costruzioni");
        DettaglioAnagrafica detail = next(DettaglioAnagrafica.class);
        // Tab 3 lists the customer's contacts, and a contact added from there needs no customer
        // picker.
        tab(detail, 3);
        RecyclerView list = detail.findViewById(R.id.anagrafica_contatti);
        waitFor("its contact", () -> list.getAdapter().getItemCount() == 1);
        click(detail, R.id.addPulsante);
        UpdateContatto update = next(UpdateContatto.class);
        type(update, R.id.contatto_nome, "Piero");
        type(update, R.id.contatto_cognome, "Sala");
        press(update, BottomBarButton.SAVE);
        waitFor("the save", update::isFinishing);
        // The finished form's result goes back to the customer detail, whose list must then show
        // two contacts, with the new one tied to customer 2.
        returnResult(update, detail);
        waitFor("the new contact", () -> list.getAdapter().getItemCount() == 2);
        assertTrue(texts(list).contains("Piero Sala"));
        assertEquals(2, backend.store().table("contatti").where("contatto_cognome", "Sala").get(0).get("contatto_cliente_id").getAsInt());
    }
}
