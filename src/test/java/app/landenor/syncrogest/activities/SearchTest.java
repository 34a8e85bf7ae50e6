/*
 * Exercises the global search in MenuContainer. A QR picture returned to ScanQrBarCodeActivity as
 * the camera result puts its text into the search field and yields an impianti count. A typed
 * query counts hits per module and opens the customer list filtered to them. photographQr writes a
 * real QR image, so the scan works on genuine pixels.
 */
package app.landenor.syncrogest.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.landenor.syncrogest.AppTest;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.anagrafiche.lists.Anagrafiche;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class SearchTest extends AppTest {

    /** What the camera would save: a picture of a QR code holding the text. */
    private static void photographQr(File file, String text) throws Exception {
        // Encodes the text as a 300 by 300 matrix. Each cell then becomes one pixel, black when
        // set and white otherwise, so the image matches the matrix one to one.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // PNG is lossless, so the quality argument has no effect and the black and white modules
        // are stored unchanged.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void qrScanOnTheImpiantiListSearchesTheScannedCode() throws Exception {
        // Camera permission is granted up front, so the scan can go straight to the camera request
        // read below.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MenuContainer menu = login("admin", "admin123");
        new AppPreferences(menu).setYears("2024"); // the seeded installations' year, as chosen in Settings
        click(menu, R.id.menu_impianti);
        click(menu, R.id.imgIconQrSearch);
        ScanQrBarCodeActivity scan = next(ScanQrBarCodeActivity.class);
        // The camera request the scan activity started is kept, so the same intent can be answered
        // once the picture exists.
        Intent camera = shadowOf(scan).getNextStartedActivityForResult().intent;
        photographQr(new File(scan.getExternalFilesDir(null), "scan.jpg"), "CAL-0001");
        // The result carries RESULT_OK and no data intent, so the picture must already be written
        // to the file before this call.
        shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, null);
        // The scan's result goes back to the menu, which then holds the decoded text in its search
        // field.
        returnResult(scan, menu);
        assertEquals("CAL-0001", ((EditText) menu.findViewById(R.id.search)).getText().toString());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.search_results).getVisibility());
        // The count is awaited because the search reply arrives after the field is filled. The
        // years preference set above limits the search to the seeded installations' year.
        waitFor("the impianti count", () -> "1".equals(text(menu, R.id.search_result_impianti_num)));
    }

    @Test
    public void searchCountsTheHitsPerModuleAndOpensTheListFiltered() {
        MenuContainer menu = login("admin", "admin123");
        EditText search = menu.findViewById(R.id.search);
        search.setText("Bianchi");
        // Calling onEditorAction with IME_ACTION_SEARCH starts the search the way the keyboard's
        // search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the customer count", () -> menu.findViewById(R.id.search_result_anagrafiche_num).isShown());
        assertEquals("1", text(menu, R.id.search_result_anagrafiche_num));
        // A module with no hits is hidden, so GONE on the CRM row shows the count was computed for
        // that module too.
        waitFor("no CRM hit", () -> menu.findViewById(R.id.search_result_crm).getVisibility() == View.GONE);
        click(menu, R.id.search_result_anagrafiche);
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Anagrafiche);
        waitFor("the filtered list", () -> texts(menu.findViewById(R.id.content_frame)).contains("Bianchi Impianti S.r.l."));
        // The other seeded customer must be absent, which shows the list was filtered by the query
        // and not merely loaded.
        assertFalse(texts(menu.findViewById(R.id.content_frame)).contains("Verdi Costruzioni"));
    }

    /**
     * Reads a TextView's current text as a String; any other view type fails with a
     * ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
