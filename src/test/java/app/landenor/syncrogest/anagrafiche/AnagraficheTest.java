/*
 * Drives the anagrafiche screens as a logged-in user. It covers the paged list, search and swipe
 * delete, and the per-row chooser that opens new records already bound to the customer. It also
 * covers DettaglioAnagrafica with its tabs and add-to-phone action, creating and editing customers
 * with their sedi, and an empty form. Each test acts through the views and then reads the
 * backend's tables, such as clienti and sedi, so both the screen and the stored rows are checked.
 * only and search are package-private so other tests in the package can reuse them.
 */
package app.landenor.syncrogest.anagrafiche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.AppTest;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.anagrafiche.activities.DettaglioAnagrafica;
import app.landenor.syncrogest.anagrafiche.activities.UpdateAnagrafica;
import app.landenor.syncrogest.commessa.activities.DettaglioCommessa;
import app.landenor.syncrogest.commessa.activities.UpdateCommessa;
import app.landenor.syncrogest.contatto.activities.UpdateContatto;
import app.landenor.syncrogest.crm.activities.UpdateCrm;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.impianto.activities.UpdateImpianto;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AnagraficheTest extends AppTest {

    @Test
    public void customerListPagesSearchesAndDeletesBySwipe() {
        MenuContainer menu = login("admin", "admin123");
        // Setting anagrafiche_pagination to 2 in the SYNCROGEST preferences before the list opens
        // splits the three seeded customers into pages of 2 and 1, so a count of 3 shows the
        // second page was loaded too.
        menu.getSharedPreferences("SYNCROGEST", 0).edit().putInt("anagrafiche_pagination", 2).commit();
        click(menu, R.id.menu_anagrafiche);
        RecyclerView list = menu.findViewById(R.id.lista_anagrafiche);
        waitFor("both pages", () -> list.getAdapter().getItemCount() == 3);
        assertTrue(texts(list).contains("Luca Neri"));

        // search runs the global search and opens its customer results, so the list holds only the
        // matches for the query.
        search(menu, "verdi");
        waitFor("the search result", () -> list.getAdapter().getItemCount() == 1);
        assertTrue(texts(list).contains("Verdi Costruzioni S.p.A."));

        // After the search, child 0 is the single matching row. Its swipe layout is opened without
        // animation so the delete action can be clicked at once.
        View row = list.getChildAt(0);
        ((SwipeRevealLayout) row.findViewById(R.id.swipelayout)).open(false);
        // performClick returns true only when the delete view has a click listener, so a missing
        // handler fails here.
        assertTrue(row.findViewById(R.id.txtDelete).performClick());
        waitFor("the removal", () -> list.getAdapter().getItemCount() == 0);
        // The deleted customer is clienti row 2, and its absence shows the swipe removed the
        // record and did not just hide the row.
        assertNull(backend.store().table("clienti").find(2));
    }

    @Test
    public void rowChooserStartsEachNewRecordForTheCustomerAndOffersALeadOnlyAnOpportunity() {
        MenuContainer menu = login("admin", "admin123");
        click(menu, R.id.menu_anagrafiche);
        RecyclerView list = menu.findViewById(R.id.lista_anagrafiche);
        // Rows are read from the adapter's views, so the three customers must have arrived before
        // any row is looked up.
        waitFor("the customers", () -> list.getAdapter().getItemCount() == 3);

        // A lead's row chooser must offer a single entry, the opportunity.
        rowWith(list, "Luca Neri").findViewById(R.id.add_from_list).performClick();
        ListView lead = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, lead.getAdapter().getCount());
        assertEquals(menu.getString(R.string.opportunity), lead.getAdapter().getItem(0));
        // The lead's chooser is closed before the next row's chooser is opened and read.
        ShadowDialog.getLatestDialog().dismiss();

        // Each of the five entries must open its own edit screen with the tapped customer already
        // filled in.
        assertEquals("Bianchi Impianti S.r.l.", chosen(list, R.string.intervento, UpdateIntervento.class, R.id.intervento_cliente));
        assertEquals("Bianchi Impianti S.r.l.", chosen(list, R.string.commessa, UpdateCommessa.class, R.id.commessa_cliente));
        assertEquals("Bianchi Impianti S.r.l.", chosen(list, R.string.contatto, UpdateContatto.class, R.id.contatto_cliente));
        assertEquals("Bianchi Impianti S.r.l.", chosen(list, R.string.impianto, UpdateImpianto.class, R.id.impianto_cliente));
        assertEquals("Bianchi Impianti S.r.l.", chosen(list, R.string.opportunity, UpdateCrm.class, R.id.crm_cliente));
    }

    @Test
    public void rowChooserWithoutWorkOrdersOpensTheTappedEntry() {
        // Setting permessi_interventi to R for utenti_aziende row 1 before login changes what the
        // chooser offers, and the tapped entry must still open its screen with the customer set.
        backend.store().table("utenti_aziende").find(1).addProperty("permessi_interventi", "R");
        MenuContainer menu = login("admin", "admin123");
        click(menu, R.id.menu_anagrafiche);
        RecyclerView list = menu.findViewById(R.id.lista_anagrafiche);
        waitFor("the customers", () -> list.getAdapter().getItemCount() == 3);
        rowWith(list, "Bianchi Impianti").findViewById(R.id.add_from_list).performClick();
        tapRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), menu.getString(R.string.contatto));
        assertEquals("Bianchi Impianti S.r.l.", ((TextView) next(UpdateContatto.class).findViewById(R.id.contatto_cliente)).getText().toString());
    }

    /** Picks the entry of Bianchi Impianti's row chooser (all five offered) and returns the customer its edit screen shows. */
    private String chosen(RecyclerView list, int entry, Class<? extends Activity> screen, int field) {
        rowWith(list, "Bianchi Impianti").findViewById(R.id.add_from_list).performClick();
        ListView chooser = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Five entries are expected, one for each record kind the callers check; a change that
        // drops or adds one fails here before the tap.
        assertEquals(5, chooser.getAdapter().getCount());
        tapRow(chooser, list.getContext().getString(entry));
        // The customer field of the screen the tap started must show the customer copied from the
        // row.
        return ((TextView) next(screen).findViewById(field)).getText().toString();
    }

    @Test
    public void customerDetailShowsItsDataSediContactsCommesseAndInterventiAndAddsItToThePhone() {
        MenuContainer menu = login("admin", "admin123");
        click(menu, R.id.menu_anagrafiche);
        RecyclerView list = menu.findViewById(R.id.lista_anagrafiche);
        waitFor("the customers", () -> list.getAdapter().getItemCount() == 3);
        tapRow(list, "Bianchi Impianti");
        DettaglioAnagrafica detail = next(DettaglioAnagrafica.class);
        assertEquals("Bianchi Impianti S.r.l.", ((TextView) detail.findViewById(R.id.anagrafica_ragione_sociale)).getText().toString());
        assertEquals("Cliente", ((TextView) detail.findViewById(R.id.anagrafica_tipologia)).getText().toString());

        // Tabs are chosen by index: the lookups after each call show 1 holds the sedi, 3 the
        // contacts, 4 the commesse and 5 the interventi.
        tab(detail, 1);
        ListView sedi = detail.findViewById(R.id.anagrafica_sedi);
        // The adapter can still be null when the wait starts, so it is checked before the two sedi
        // are counted.
        waitFor("the sedi", () -> sedi.getAdapter() != null && sedi.getAdapter().getCount() == 2);
        tapRow(sedi, "Segrate");
        SubSectionActivity sede = next(SubSectionActivity.class);
        // Texts are gathered from the whole decor view, so the address is found wherever the sede
        // screen lays it out.
        assertTrue(texts(sede.getWindow().getDecorView()).contains("Via Cassanese 200"));

        tab(detail, 3);
        RecyclerView contatti = detail.findViewById(R.id.anagrafica_contatti);
        waitFor("the contacts", () -> contatti.getAdapter().getItemCount() == 2);
        assertTrue(texts(contatti).contains("Galli"));

        tab(detail, 4);
        RecyclerView commesse = detail.findViewById(R.id.anagrafica_commesse);
        waitFor("the commesse", () -> commesse.getAdapter().getItemCount() == 1);
        tapRow(commesse, "Manutenzione impianti 2025");
        assertEquals(1, next(DettaglioCommessa.class).commessa.getCommessa_id());
        click(detail, R.id.add_commessa);
        assertEquals("Bianchi Impianti S.r.l.", ((TextView) next(UpdateCommessa.class).findViewById(R.id.commessa_cliente)).getText().toString());

        tab(detail, 5);
        RecyclerView interventi = detail.findViewById(R.id.anagrafica_interventi);
        waitFor("the interventi", () -> interventi.getAdapter().getItemCount() == 2);
        // The intervento row is picked by the date it shows. DettaglioIntervento.intervento is
        // static, so it is read from the class once next returns.
        tapRow(interventi, "03/02/2025");
        next(DettaglioIntervento.class);
        assertEquals(2, DettaglioIntervento.intervento.getInterventoId());
        // The add buttons on the tabs must open their edit screens with this customer set, just
        // like the list's row chooser.
        click(detail, R.id.add_intervento);
        assertEquals("Bianchi Impianti S.r.l.", ((TextView) next(UpdateIntervento.class).findViewById(R.id.intervento_cliente)).getText().toString());

        // ADD_CONTACT must start an ACTION_INSERT intent for the phone's contacts, carrying the
        // company name, the phone number as SECONDARY_PHONE and the email.
        press(detail, BottomBarButton.ADD_CONTACT);
        Intent phone = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, phone.getAction());
        assertEquals("Bianchi Impianti S.r.l.", phone.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        assertEquals("02 5550001", phone.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        assertEquals("info1@clienti.example", phone.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
    }

    @Test
    public void newCustomerIsSavedWithItsLegalSeatInTheChosenCountry() {
        MenuContainer menu = login("admin", "admin123");
        click(menu, R.id.menu_anagrafiche);
        press(menu, BottomBarButton.ADD);
        UpdateAnagrafica update = next(UpdateAnagrafica.class);
        type(update, R.id.anagrafica_ragione_sociale, "Rossi Serramenti S.r.l.");
        tab(update, 1);
        type(update, R.id.sede_indirizzo, "Bahnhofstrasse 3");
        type(update, R.id.sede_citta, "Lugano");
        // Leaving tab 1 and coming back means the typed address and city must survive a tab change
        // to reach the saved sede.
        tab(update, 0);
        tab(update, 1);
        click(update, R.id.sede_stato_container);
        SubSectionActivity countries = next(SubSectionActivity.class);
        tapRow(countries.findViewById(R.id.list), "Svizzera");
        // returnResult hands the country picked in the list back to the update screen, which shows
        // its name in sede_stato.
        returnResult(countries, update);
        assertEquals("Svizzera", ((TextView) update.findViewById(R.id.sede_stato)).getText().toString());
        press(update, BottomBarButton.SAVE);
        // isFinishing is the wait condition because the screen closes itself after the save goes
        // through.
        waitFor("the save", update::isFinishing);

        // only fails, printing the rows, unless exactly one clienti row has the new name, so a
        // duplicate save is caught as well.
        JsonObject cliente = only(backend.store().table("clienti").where("anagrafica_ragione_sociale", "Rossi Serramenti S.r.l."));
        assertEquals("CLIENTE", cliente.get("anagrafica_tipologia").getAsString());
        // The stored client_token must equal the one held by the form, which ties the new row to
        // this screen.
        assertEquals(update.getClient_token(), cliente.get("client_token").getAsString());
        JsonObject sede = only(backend.store().table("sedi").where("sede_anagrafica_id", cliente.get("anagrafica_id").getAsInt()));
        assertEquals("Lugano", sede.get("sede_citta").getAsString());
        // Picking Svizzera stores the ISO code CH, and the only sede of a new customer is saved
        // with sede_principale 1.
        assertEquals("CH", sede.get("sede_stato_iso").getAsString());
        assertEquals(1, sede.get("sede_principale").getAsInt());
    }

    @Test
    public void editingACustomerAddsChangesAndRemovesSediAndSavesItsData() {
        MenuContainer menu = login("admin", "admin123");
        click(menu, R.id.menu_anagrafiche);
        RecyclerView list = menu.findViewById(R.id.lista_anagrafiche);
        waitFor("the customers", () -> list.getAdapter().getItemCount() == 3);
        tapRow(list, "Bianchi Impianti");
        DettaglioAnagrafica detail = next(DettaglioAnagrafica.class);
        tab(detail, 1);
        press(detail, BottomBarButton.UPDATE);
        UpdateAnagrafica update = next(UpdateAnagrafica.class);
        RecyclerView sedi = update.findViewById(R.id.anagrafica_sedi);
        // Two sedi are loaded first, so adding one must raise the count to three.
        waitFor("the sedi", () -> sedi.getAdapter().getItemCount() == 2);

        click(update, R.id.add_sede);
        SubSectionActivity sede = next(SubSectionActivity.class);
        type(sede, R.id.sede_indirizzo, "Via Emilia 40");
        type(sede, R.id.sede_citta, "Lodi");
        // The kind of sede comes from a second SubSectionActivity, whose result goes back to the
        // sede form before that form is saved.
        click(sede, R.id.container_sede_tipologia);
        SubSectionActivity tipologie = next(SubSectionActivity.class);
        ListView kinds = tipologie.findViewById(R.id.list);
        waitFor("the kinds of sede", () -> kinds.getAdapter() != null && kinds.getAdapter().getCount() == 3);
        tapRow(kinds, "Cantiere");
        returnResult(tipologie, sede);
        press(sede, BottomBarButton.SAVE);
        // returnNestedResult passes the saved sede back from the form opened inside the update
        // screen. The new row must then be listed and stored with tipologia_sede_id 3, the kind
        // picked as Cantiere.
        returnNestedResult(sede, update);
        waitFor("the new sede", () -> sedi.getAdapter().getItemCount() == 3);
        assertEquals(3, only(backend.store().table("sedi").where("sede_citta", "Lodi")).get("tipologia_sede_id").getAsInt());

        tapRow(sedi, "Segrate");
        SubSectionActivity segrate = next(SubSectionActivity.class);
        type(segrate, R.id.sede_indirizzo, "Via Cassanese 210");
        press(segrate, BottomBarButton.SAVE);
        returnResult(segrate, update);
        // Editing an existing sede must change sedi row 2 in place rather than add a row.
        waitFor("the changed sede", () -> "Via Cassanese 210".equals(backend.store().table("sedi").find(2).get("sede_indirizzo").getAsString()));

        View lodi = rowWith(sedi, "Lodi");
        ((SwipeRevealLayout) lodi.findViewById(R.id.swipelayout)).open(false);
        assertTrue(lodi.findViewById(R.id.txtDelete).performClick());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Removing a sede takes the swipe and then the positive button of the confirmation dialog;
        // the backend must then hold no row with that city.
        waitFor("the removal", () -> backend.store().table("sedi").where("sede_citta", "Lodi").isEmpty());

        tab(update, 0);
        type(update, R.id.anagrafica_telefono, "02 5559999");
        press(update, BottomBarButton.SAVE);
        waitFor("the save", update::isFinishing);
        // The updated customer goes back to the detail screen, whose anagrafica must carry the new
        // phone, just like the clienti row.
        returnResult(update, detail);
        assertEquals("02 5559999", detail.anagrafica.getAnagraficaTelefono());
        assertEquals("02 5559999", backend.store().table("clienti").find(1).get("anagrafica_telefono").getAsString());
    }

    @Test
    public void customerAddedFromAnOpportunityPickerStartsAsALead() {
        MenuContainer menu = login("admin", "admin123");
        click(menu, R.id.menu_crm);
        press(menu, BottomBarButton.ADD);
        UpdateCrm opportunita = next(UpdateCrm.class);
        click(opportunita, R.id.crm_cliente_container);
        SubSectionActivity picker = next(SubSectionActivity.class);
        press(picker, BottomBarButton.ADD);
        UpdateAnagrafica update = next(UpdateAnagrafica.class);
        // A customer created from the opportunity's customer picker must start as tipologia LEAD
        // with anagrafica_lead set to 1.
        assertEquals("LEAD", update.anagrafica.getAnagraficaTipologia());
        assertEquals(1, update.anagrafica.getAnagrafica_lead());
    }

    @Test
    public void savingACustomerWithoutNameOrSeatShowsWhatIsMissing() {
        MenuContainer menu = login("admin", "admin123");
        click(menu, R.id.menu_anagrafiche);
        press(menu, BottomBarButton.ADD);
        UpdateAnagrafica update = next(UpdateAnagrafica.class);
        press(update, BottomBarButton.SAVE);
        // The toast must name both missing fields, ragione sociale and città, in one message,
        // which the assertions print when they fail.
        String shown = toast();
        assertTrue(shown, shown.contains(update.getString(R.string.ragione_sociale)));
        assertTrue(shown, shown.contains(update.getString(R.string.citta)));
        // The seat fields must be present after the failed save, so the user sees where the city
        // is missing.
        assertNotNull("the seat form is shown", update.findViewById(R.id.sede_indirizzo));
        // clienti.of(1) must still hold three rows, so the rejected form stored nothing.
        assertEquals(3, backend.store().table("clienti").of(1).size());
    }

    /**
     * Returns the single row of a query; with zero or several rows the assertion fails and prints
     * them all.
     */
    static JsonObject only(List<JsonObject> rows) {
        assertEquals(rows.toString(), 1, rows.size());
        return rows.get(0);
    }

    /** Types into the global search and opens the customers' results. */
    static void search(MenuContainer menu, String text) {
        EditText search = menu.findViewById(R.id.search);
        search.setText(text);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The customer results row is clicked right after the search, without waiting for its
        // count; assertTrue fails if the row has no click listener.
        assertTrue(menu.findViewById(R.id.search_result_anagrafiche).performClick());
        // Idling the main looper lets the switch to the customer list finish before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
