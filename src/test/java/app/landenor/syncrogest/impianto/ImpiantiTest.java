/*
 * Tests the impianti screens end to end. A QR scan feeds the list search, and a customer filter
 * with no matches shows the placeholder. The detail lists installed products with custom fields
 * and a PDF report. A new impianto is created with a sede and a new product and is then edited for
 * map coordinates and product quantities. A further test adds and removes custom fields of an
 * installed product. Each step opens a child screen with next, acts in it and gives the result
 * back to its parent with returnResult. The checks then read the backend store's tables to confirm
 * what the screens saved.
 */
package app.landenor.syncrogest.impianto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.ListSteps;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.activities.ScanQrBarCodeActivity;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.impianto.activities.DettaglioImpianto;
import app.landenor.syncrogest.impianto.activities.UpdateImpianto;
import app.landenor.syncrogest.prodotto.activities.DettaglioProdotto;
import app.landenor.syncrogest.prodotto.activities.UpdateProdotto;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class ImpiantiTest extends ListSteps {

    /** Opens the impianto found by the global search's impianti row. */
    private DettaglioImpianto open(MenuContainer menu, String find) {
        // The menu entry, the list, the search-result row and its counter view are handed to
        // openFound with the search text; the detail that opens is then taken with next.
        openFound(menu, R.id.menu_impianti, R.id.lista_impianti, R.id.search_result_impianti, R.id.search_result_impianti_num, find);
        return next(DettaglioImpianto.class);
    }

    /**
     * Native graphics mode makes Bitmap.setPixel and PNG compression produce real pixels, so the
     * written picture actually holds the QR code.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listFindsAnImpiantoByItsScannedSerial() throws Exception {
        MenuContainer menu = login("admin", "admin123");
        click(menu, R.id.menu_impianti);
        // The list starts with two impianti; the same RecyclerView is kept to watch its count drop
        // after the search.
        RecyclerView rv = rows(menu, R.id.lista_impianti, 2);
        // The camera permission is granted before the QR icon is tapped, so the scan screen is
        // reached without a permission request in the way.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(menu, R.id.imgIconQrSearch);
        ScanQrBarCodeActivity scan = next(ScanQrBarCodeActivity.class);
        // The serial ANT-0042 is encoded as a 300x300 matrix; each cell becomes one black or white
        // pixel of the bitmap below.
        BitMatrix qr = new QRCodeWriter().encode("ANT-0042", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) picture.setPixel(x, y, qr.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The PNG bytes are written under the name scan.jpg in the scan screen's external files
        // directory, as the captured picture.
        Files.write(new File(scan.getExternalFilesDir(null), "scan.jpg").toPath(), png.toByteArray());
        // The activity the scan screen started for result is answered with RESULT_OK and no data
        // intent, so the scan screen goes on with the file written above.
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // The scan screen's own result then goes back to the menu, which starts the search.
        returnResult(scan, menu);
        // contentEquals compares the counter's CharSequence with "1" without building a String;
        // one impianto matches the serial.
        waitFor("the search counts", () -> "1".contentEquals(((TextView) menu.findViewById(R.id.search_result_impianti_num)).getText()));
        click(menu, R.id.search_result_impianti);
        // Tapping the impianti result row narrows the list from two rows to one.
        waitFor("the scanned impianto", () -> rv.getAdapter().getItemCount() == 1);
        assertTrue(texts(rows(menu, R.id.lista_impianti, 1)).contains("Impianto antincendio"));
    }

    @Test
    public void filterByACustomerWithoutImpiantiShowsThePlaceholder() {
        MenuContainer menu = login("admin", "admin123");
        click(menu, R.id.menu_impianti);
        rows(menu, R.id.lista_impianti, 2);
        filterByCustomer(menu, "Verdi Costruzioni");
        // Pending calls are awaited so the placeholder's visibility reflects the filtered, empty
        // answer.
        waitForCalls();
        assertTrue(menu.findViewById(R.id.layout_placeholder).isShown());
        assertTrue(menu.findViewById(R.id.addImpianti).isShown());
    }

    @Test
    public void detailWithInstalledProductsCustomFieldsAndPdf() throws Exception {
        DettaglioImpianto det = open(login("admin", "admin123"), "Caldaia");
        // The detail's header shows the name and the customer on two lines, hence the newline in
        // the expected text.
        assertTrue(texts(det.findViewById(R.id.content)).contains("Caldaia centrale\nBianchi Impianti S.r.l."));
        tab(det, 2);
        // Row 0 of the one-row product list of tab 2 is tapped on its linearRecycler, which opens
        // the installed product's screen with its custom fields.
        tapRow(rows(det, R.id.impianto_prodotti, 1), 0, R.id.linearRecycler);
        SubSectionActivity product = next(SubSectionActivity.class);
        waitFor("the custom fields", () -> texts(product.getWindow().getDecorView()).contains("Pressione taratura"));
        assertTrue(texts(product.getWindow().getDecorView()).contains("3 bar"));
        // The product screen is closed so the next button press goes to the detail.
        product.finish();
        press(det, BottomBarButton.PREVIEWPDF);
        // A one-element array lets the lambda keep the intent it found; started activities without
        // data are passed over until the report's arrives.
        Intent[] pdf = new Intent[1];
        waitFor("the report", () -> (pdf[0] = shadowOf(app).getNextStartedActivity()) != null && pdf[0].getData() != null);
        // download is expected to give back "%PDF-", the header a PDF file begins with.
        assertEquals("%PDF-", download(pdf[0].getData().toString()));
    }

    @Test
    public void newImpiantoWithSedeAndProductThenMapCoordinatesAndProductChanges() {
        MenuContainer menu = login("admin", "admin123");
        click(menu, R.id.menu_impianti);
        rows(menu, R.id.lista_impianti, 2);
        press(menu, BottomBarButton.ADD);
        // ADD on the list opens a blank UpdateImpianto.
        UpdateImpianto upd = next(UpdateImpianto.class);
        type(upd.findViewById(R.id.content), R.id.impianto_nome, "Caldaia scuola");
        type(upd.findViewById(R.id.content), R.id.impianto_matricola, "CAL-0100");
        click(upd, R.id.impianto_cliente_container);
        SubSectionActivity customers = next(SubSectionActivity.class);
        tapRow(customers.findViewById(R.id.list), "Bianchi Impianti");
        returnResult(customers, upd);
        // Picking the Segrate sede sets the sede; the stored row later shows sede id 2 and the
        // address Via Cassanese 200 taken from it.
        click(upd, R.id.impianto_localita_container);
        SubSectionActivity sedi = next(SubSectionActivity.class);
        tapRow(sedi.findViewById(R.id.list), "Segrate");
        returnResult(sedi, upd);
        tab(upd, 2);
        // addNew on the Prodotti tab opens UpdateProdotto for a product that does not exist yet.
        click(upd, R.id.addNew);
        UpdateProdotto product = next(UpdateProdotto.class);
        type(product.findViewById(R.id.content), R.id.prodotto_codice, "TK-FLT-02");
        type(product.findViewById(R.id.content), R.id.prodotto_nome, "Filtro acqua");
        // The unit price is on the product form's second tab.
        tab(product, 1);
        type(product.findViewById(R.id.content), R.id.prodotto_prezzo_unitario, "18.5");
        press(product, BottomBarButton.SAVE);
        // Saving the product opens DettaglioProdotto, which in this flow is already finishing when
        // it is taken.
        assertTrue("in the impianto flow the new product's detail closes at once", next(DettaglioProdotto.class).isFinishing());
        // The new product is handed back to UpdateImpianto.
        returnResult(product, upd);
        waitFor("the new product in the impianto", () -> texts(upd.findViewById(R.id.content)).contains("Filtro acqua"));
        press(upd, BottomBarButton.SAVE);
        DettaglioImpianto det = next(DettaglioImpianto.class);
        assertTrue(texts(det.findViewById(R.id.content)).contains("Caldaia scuola\nBianchi Impianti S.r.l."));
        // The new impianto is expected as row 4 and the new product as row 5; the link table joins
        // the two.
        JsonObject stored = backend.store().table("impianti").find(4);
        assertEquals("2", stored.get("impianto_sede_id").getAsString());
        assertEquals("Via Cassanese 200", stored.get("impianto_indirizzo").getAsString());
        assertEquals(5, backend.store().table("impianti_prodotti").where("impianto_prodotto_impianto_id", 4).get(0).get("impianto_prodotto_prodotto_id").getAsInt());
        assertEquals("18.5", backend.store().table("prodotti").find(5).get("prezzo_unitario").getAsString());

        press(det, BottomBarButton.UPDATE);
        UpdateImpianto edit = next(UpdateImpianto.class);
        // The coordinates switch is turned on before the coordinate field is tapped; the stored
        // impianto_coordinate "1" below reflects it.
        edit.findViewById(R.id.switchCoordinate).performClick();
        click(edit, R.id.impianto_coordinate_container);
        SubSectionActivity map = next(SubSectionActivity.class);
        // A tap at a quarter of the map's width and height picks a point.
        tapAt(map.findViewById(R.id.mapView), 0.25f, 0.25f);
        press(map, BottomBarButton.SAVE);
        returnResult(map, edit);
        // The shown coordinates are kept to compare later with the latitude and longitude the
        // backend stored.
        String picked = ((TextView) edit.findViewById(R.id.impianto_coordinate)).getText().toString();
        tab(edit, 2);
        // Adding the picker's first product makes two assigned rows; row 0 stays the new TK-FLT-02
        // and row 1 is the added TK-VALV-01.
        addProduct(edit, 0);
        tapRow(rows(edit, R.id.intervento_prodotti_assegnati, 2), 0, R.id.linearRecycler);
        SubSectionActivity qta = next(SubSectionActivity.class);
        type(qta.getWindow().getDecorView(), R.id.editQuantity, "3");
        press(qta, BottomBarButton.SAVE);
        waitFor("the quantity saved", qta::isFinishing);
        returnResult(qta, edit);
        // The quantity 3 shows as "Qtà 3,00", with a decimal comma and two decimals.
        waitFor("the new quantity", () -> texts(edit.findViewById(R.id.content)).contains("TK-FLT-02\nQtà 3,00"));
        // Deleting row 1 removes TK-VALV-01, so one installed product with quantity 3.0 is left
        // when the impianto is saved.
        tapRow(rows(edit, R.id.intervento_prodotti_assegnati, 2), 1, R.id.layoutDelete);
        waitFor("the product removed", () -> !texts(edit.findViewById(R.id.content)).contains("TK-VALV-01"));
        press(edit, BottomBarButton.SAVE);
        next(DettaglioImpianto.class);

        stored = backend.store().table("impianti").find(4);
        assertEquals("1", stored.get("impianto_coordinate").getAsString());
        // The field's text has the form "Latitudine: <lat> Longitudine: <lon>" built from the
        // stored values.
        assertEquals("Latitudine: " + stored.get("impianto_latitudine").getAsString() + " Longitudine: " + stored.get("impianto_longitudine").getAsString(), picked);
        List<JsonObject> installed = backend.store().table("impianti_prodotti").where("impianto_prodotto_impianto_id", 4);
        assertEquals(1, installed.size());
        assertEquals(3.0, installed.get(0).get("impianto_prodotto_quantita").getAsDouble(), 0);
    }

    /** Picks the product at position in the product picker of the impianto's Prodotti tab. */
    private void addProduct(UpdateImpianto upd, int position) {
        // The picker opens as a SubSectionActivity whose ListView loads its products
        // asynchronously.
        click(upd, R.id.selectProduct);
        SubSectionActivity select = next(SubSectionActivity.class);
        ListView list = select.findViewById(R.id.lista_prodotti);
        // At least three items are awaited before a row view is built with getView and clicked, so
        // the position exists.
        waitFor("the products", () -> list.getAdapter().getCount() >= 3);
        list.getAdapter().getView(position, null, list).performClick();
        press(select, BottomBarButton.SAVE);
        // The picker must be finishing before returnResult can hand its choice back.
        waitFor("the product picked", select::isFinishing);
        returnResult(select, upd);
    }

    @Test
    public void customFieldsOfAnInstalledProductAreAddedAndRemoved() {
        DettaglioImpianto det = open(login("admin", "admin123"), "Caldaia");
        press(det, BottomBarButton.UPDATE);
        UpdateImpianto upd = next(UpdateImpianto.class);
        tab(upd, 2);
        // Row 0, the impianto's only installed product, opens its quantity screen, from which
        // layoutCustomField leads to the custom fields.
        tapRow(rows(upd, R.id.intervento_prodotti_assegnati, 1), 0, R.id.linearRecycler);
        SubSectionActivity qta = next(SubSectionActivity.class);
        click(qta, R.id.layoutCustomField);
        SubSectionActivity fields = next(SubSectionActivity.class);
        RecyclerView rv = rows(fields, R.id.listCustomField, 1);
        // ADD appends an empty field at position 1, after the one already stored.
        press(fields, BottomBarButton.ADD);
        rv = rows(fields, R.id.listCustomField, 2);
        type(rv.findViewHolderForAdapterPosition(1).itemView, R.id.editLabel, "Ultima revisione");
        type(rv.findViewHolderForAdapterPosition(1).itemView, R.id.editValue, "2025");
        press(fields, BottomBarButton.SAVE);
        waitFor("the fields saved", fields::isFinishing);
        // After saving, product link 1 has two custom fields and the new one is row 2 with value
        // "2025".
        assertEquals(2, backend.store().table("impianti_custom_fields").where("impianto_prodotto_id", 1).size());
        assertEquals("2025", backend.store().table("impianti_custom_fields").find(2).get("custom_field_value").getAsString());

        click(qta, R.id.layoutCustomField);
        SubSectionActivity again = next(SubSectionActivity.class);
        // On reopening, txtDelete on row 0 removes the original field: row 1 leaves the backend
        // and the list drops to one row.
        tapRow(rows(again, R.id.listCustomField, 2), 0, R.id.txtDelete);
        waitFor("the field removed", () -> backend.store().table("impianti_custom_fields").find(1) == null);
        RecyclerView left = again.findViewById(R.id.listCustomField);
        waitFor("the list without it", () -> left.getAdapter().getItemCount() == 1);
    }

    /** Taps the view at the given fractions of its width and height. */
    private static void tapAt(View v, float fx, float fy) {
        // Down and up share the start time t, and the up event is stamped 50 ms later.
        long t = SystemClock.uptimeMillis();
        // Coordinates are relative to the view: a 400x300 view with fx and fy of 0.25 gets its tap
        // at (100, 75).
        float x = v.getWidth() * fx, y = v.getHeight() * fy;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // idle runs the main-looper work the tap queued before the caller goes on.
        idle();
    }
}
