/*
 * Covers the products attached to a work order. One product is opened from the detail's product
 * tab and its quantity and unit price are edited. On the edit screen a warehouse is then picked
 * with stock movement on, a catalogue product is added through a brand filter, and the first
 * product is removed. The giacenza helper reads stock straight from the backend store, so each
 * step can check how much was taken from or given back to the warehouse. The expected stock levels
 * chain from one step to the next, so the steps must keep this order.
 */
package app.landenor.syncrogest.intervento.updates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.intervento.InterventoTest;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;

import org.junit.Test;

public class ProdottiTest extends InterventoTest {

    /**
     * Reads the stock of one product from the store's prodotti table. It assumes that a row with
     * the given id exists.
     */
    private double giacenza(int prodottoId) {
        return backend.store().table("prodotti").find(prodottoId).get("prodotto_giacenza").getAsDouble();
    }

    /** Taps the product row that shows the text and returns the screen it opens. */
    private SubSectionActivity openProduct(RecyclerView list, String name) {
        // Waits for the row's text first, because the list fills after the screen appears and
        // rowWith would find nothing before then.
        waitFor(name, () -> texts(list).contains(name));
        rowWith(list, name).findViewById(R.id.linearRecycler).performClick();
        return next(SubSectionActivity.class);
    }

    @Test
    public void productsAreChangedPickedWithAFilterMovedFromTheWarehouseAndRemoved() {
        // The row is changed in the store before login, so the app loads it in this state.
        backend.store().table("interventi_prodotti").find(1).addProperty("listino_id", ""); // used with no price list
        DettaglioIntervento detail = openRow(openList(login("admin", "admin123"), 3), "Via Torino 10, Milano");
        // Tab 5 of the detail holds the work order's product list.
        tab(detail, 5);
        SubSectionActivity associated = openProduct(detail.findViewById(R.id.intervento_prodotti), "Valvola di sicurezza 3 bar");
        assertTrue(texts(associated.findViewById(R.id.content_frame)).contains("TK-VALV-01"));
        press(associated, BottomBarButton.UPDATE);
        // Pressing UPDATE starts the edit screen and then the quantity screen on top of it, so the
        // two are taken in that order.
        UpdateIntervento update = next(UpdateIntervento.class);
        SubSectionActivity quantity = next(SubSectionActivity.class);
        type(quantity, R.id.editQuantity, "3");
        type(quantity, R.id.editPrice, "24");
        press(quantity, BottomBarButton.SAVE);
        // Waiting for the screen to finish ensures the save has run before the store is read
        // below.
        waitFor("the quantity saved", quantity::isFinishing);
        returnResult(quantity, update);
        assertEquals(3.0, backend.store().table("interventi_prodotti").find(1).get("prodotto_qta").getAsDouble(), 0.001);
        assertEquals(24.0, backend.store().table("interventi_prodotti").find(1).get("prezzo_unitario").getAsDouble(), 0.001);

        click(update, R.id.magazzino_container);
        SubSectionActivity warehouses = next(SubSectionActivity.class);
        tapRow(warehouses.findViewById(R.id.list), "Furgone 1");
        returnResult(warehouses, update);
        ((Switch) update.findViewById(R.id.movimenta_magazzino_switch)).setChecked(true);
        // With a warehouse chosen and movement switched on, the 3 units just set leave product 1's
        // stock, so 10 becomes 7.
        waitFor("the stock taken", () -> giacenza(1) == 7);

        click(update, R.id.selectProduct);
        SubSectionActivity select = next(SubSectionActivity.class);
        ListView products = select.findViewById(R.id.lista_prodotti);
        // Waiting for more than two rows ensures the catalogue has loaded before the brand filter
        // narrows it.
        waitFor("the catalogue", () -> products.getCount() > 2);
        click(select, R.id.sidebar_filter_btn);
        click(select, R.id.filter_marca_container);
        SubSectionActivity marche = next(SubSectionActivity.class);
        tapRow(marche.findViewById(R.id.list), "Idrolux");
        returnResult(marche, select);
        click(select, R.id.apply_filters);
        // Both conditions are awaited together: the valve must be gone and the pump present. A
        // stale or empty list therefore cannot satisfy the wait.
        waitFor("Idrolux's products", () -> !texts(products).contains("Valvola") && texts(products).contains("Pompa di circolazione"));
        rowWith(products, "Pompa di circolazione").performClick();
        press(select, BottomBarButton.SAVE);
        waitFor("the product added", select::isFinishing);
        returnResult(select, update);
        // Adding the pump gives work order 1 a second product row, and with movement on it leaves
        // product 2's stock at 2.
        assertEquals(2, backend.store().table("interventi_prodotti").where("intervento_id", 1).size());
        assertEquals(2.0, giacenza(2), 0.001);

        SubSectionActivity remove = openProduct(update.findViewById(R.id.intervento_prodotti_assegnati), "Valvola di sicurezza 3 bar");
        press(remove, BottomBarButton.DELETE);
        // The delete confirmation is answered with the yes label.
        answer(remove.getString(R.string.si));
        waitFor("the product removed", remove::isFinishing);
        assertEquals(1, backend.store().table("interventi_prodotti").where("intervento_id", 1).size());
        // Removing the row gives its 3 units back to the warehouse: 7 + 3 = 10.
        assertEquals(10.0, giacenza(1), 0.001);
    }
}
