/*
 * Tests the product catalogue. It filters the list by brand and then by price list, checks the
 * detail's two tabs, and creates a product with brand, unit, category and price. It relies on
 * ListSteps' rows helper, which waits for a given number of rows in a list. The private filter
 * helper chooses a row of a filter picker by position and hands the result back to the menu.
 * Because choices are made by position, the order of the seeded pickers decides which brand and
 * price list are applied.
 */
package app.landenor.syncrogest.prodotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.ListSteps;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.prodotto.activities.DettaglioProdotto;
import app.landenor.syncrogest.prodotto.activities.UpdateProdotto;

import com.google.gson.JsonObject;

import org.junit.Test;

public class ProdottiTest extends ListSteps {

    /** Opens a picker of the list's filter panel and taps the row at position. */
    private void filter(MenuContainer menu, int containerId, int position) {
        click(menu, containerId);
        SubSectionActivity sub = next(SubSectionActivity.class);
        // The row is chosen by index, so position 1 is the picker's second entry.
        pick(sub, position);
        returnResult(sub, menu);
    }

    @Test
    public void listFilteredByBrandAndPriceList() {
        MenuContainer menu = login("admin", "admin123");
        click(menu, R.id.menu_prodotti);
        // Three rows is the unfiltered count, and each of the filters below cuts it to one.
        RecyclerView rv = rows(menu, R.id.lista_prodotti, 3);
        click(menu, R.id.sidebar_filter_btn);
        filter(menu, R.id.filter_marca_container, 1);
        click(menu, R.id.apply_filters);
        waitFor("the brand's products", () -> rv.getAdapter().getItemCount() == 1);
        assertTrue(texts(rows(menu, R.id.lista_prodotti, 1)).contains("Pompa di circolazione"));

        click(menu, R.id.sidebar_filter_btn);
        // The brand filter is cancelled first, so only the price-list filter narrows the next
        // load.
        click(menu, R.id.filter_marca_cancel);
        filter(menu, R.id.filter_pricelist_container, 1);
        click(menu, R.id.apply_filters);
        waitFor("the price list's products", () -> rv.getAdapter().getItemCount() == 1);
        assertTrue(texts(rows(menu, R.id.lista_prodotti, 1)).contains("Valvola di sicurezza 3 bar"));

        // the price-list picker opens with the chosen list checked
        click(menu, R.id.sidebar_filter_btn);
        click(menu, R.id.filter_pricelist_container);
        SubSectionActivity sub = next(SubSectionActivity.class);
        // Position 1 is checked because the picker restores the price list chosen earlier.
        assertEquals(1, ((ListView) sub.findViewById(R.id.list)).getCheckedItemPosition());
    }

    @Test
    public void detailShowsDescriptionAndPrices() {
        MenuContainer menu = login("admin", "admin123");
        click(menu, R.id.menu_prodotti);
        // The first row is opened by clicking its linearRecycler view.
        tapRow(rows(menu, R.id.lista_prodotti, 3), 0, R.id.linearRecycler);
        DettaglioProdotto det = next(DettaglioProdotto.class);
        // The detail's texts are joined by newlines in layout order: code, brand, unit, category.
        waitFor("the description", () -> texts(det.findViewById(R.id.content)).contains("TK-VALV-01\nTermotek\npz\nRicambi"));
        tab(det, 1);
        // Tab 1 shows the prices, and the value is printed as a double, so 25 appears as "25.0".
        assertTrue(texts(det.findViewById(R.id.content)).contains("Prezzo di vendita (€)\n25.0"));
    }

    @Test
    public void newProductWithBrandUnitCategoryAndPriceIsStored() {
        MenuContainer menu = login("admin", "admin123");
        click(menu, R.id.menu_prodotti);
        rows(menu, R.id.lista_prodotti, 3);
        press(menu, BottomBarButton.ADD);
        UpdateProdotto upd = next(UpdateProdotto.class);
        type(upd.findViewById(R.id.content), R.id.prodotto_codice, "TK-FLT-02");
        type(upd.findViewById(R.id.content), R.id.prodotto_nome, "Filtro acqua");
        // Each pair holds a picker's container id and the row to choose in it, and here every
        // picker takes its first row.
        for (int[] p : new int[][]{{R.id.prodotto_marca_container, 0}, {R.id.prodotto_udm_container, 0}, {R.id.prodotto_categorie_container, 0}}) {
            click(upd, p[0]);
            SubSectionActivity sub = next(SubSectionActivity.class);
            pick(sub, p[1]);
            // Some pickers close as soon as a row is tapped, while others need SAVE. Checking
            // isFinishing handles both kinds.
            if (!sub.isFinishing()) press(sub, BottomBarButton.SAVE);
            returnResult(sub, upd);
        }
        assertTrue(texts(upd.findViewById(R.id.content)).contains("Termotek\npz\nRicambi"));
        tab(upd, 1);
        type(upd.findViewById(R.id.content), R.id.prodotto_prezzo_unitario, "18.5");
        press(upd, BottomBarButton.SAVE);
        DettaglioProdotto det = next(DettaglioProdotto.class);
        // The detail opens after the save, and the wait ends only when it shows the new name and
        // code from the store.
        waitFor("the new product", () -> texts(det.findViewById(R.id.content)).contains("Filtro acqua\nNo\nTK-FLT-02\nTermotek\npz\nRicambi"));
        assertTrue(upd.isFinishing());
        // The new product is stored with id 5.
        JsonObject stored = backend.store().table("prodotti").find(5);
        assertEquals("18.5", stored.get("prezzo_unitario").getAsString());
        // The form never sets a warehouse, so the stored warehouse id comes from elsewhere and
        // points to the central warehouse.
        assertEquals("Magazzino centrale", backend.store().table("magazzini").find(stored.get("prodotto_magazzino_id").getAsInt()).get("name").getAsString());
        // The selected categories are stored as a JSON array of ids, and the first category has id
        // 1.
        assertEquals("[1]", stored.get("categorie_selected").toString());
    }
}
