/*
 * Tests the work-order detail: the content of each side tab, the call button that dials the
 * customer, and the PDF preview. For the preview it reads the report back from the viewer's URL
 * and checks its first page for the header, customer, activities and product.
 */
package app.landenor.syncrogest.intervento.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.intervento.InterventoTest;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;

public class DettaglioInterventoTest extends InterventoTest {

    /**
     * Passes only once every wanted string appears in the view's collected text; the joined
     * strings name the wait.
     */
    private void waitForText(View view, String... wanted) {
        waitFor(String.join(", ", wanted), () -> {
            String shown = texts(view);
            for (String w : wanted) if (!shown.contains(w)) return false;
            return true;
        });
    }

    @Test
    public void detailShowsItsTabsAndCallsTheCustomer() {
        backend.store().table("interventi_attivita").find(1).addProperty("interventi_attivita_durata", "2"); // whole hours, no dot
        MenuContainer menu = login("admin", "admin123");
        DettaglioIntervento detail = openRow(openList(menu, 3), "Via Torino 10, Milano");
        View content = detail.findViewById(R.id.content);
        waitForText(content, "Bianchi Impianti S.r.l.", "Manutenzione impianti 2025", "Caldaia centrale",
                "Manutenzione annuale caldaia", "Chiuso", "Paolo Bianchi");
        // Tabs 1 to 5 are visited in turn; the content view is reused because each tab fills the
        // same container, and tab 4 is only passed through.
        tab(detail, 1);
        waitForText(content, "Controllo bruciatore", "Pulizia scambiatore");
        tab(detail, 2);
        waitForText(content, "Furgone AB123CD");
        tab(detail, 3);
        waitForText(content, "Mario");
        tab(detail, 4);
        tab(detail, 5);
        waitForText(content, "Valvola di sicurezza 3 bar");

        press(detail, BottomBarButton.CALL);
        // The call button starts ACTION_DIAL with the customer's number as a tel: URI.
        Intent dial = nextAction(Intent.ACTION_DIAL);
        assertEquals("tel:02 5550001", dial.getData().toString());
        // The detail stays on screen with its side menu after the dial intent.
        assertTrue(detail.findViewById(R.id.sideMenu).isShown());
    }

    @Test
    public void pdfReportOfTheStoredWorkOrderGoesToAViewer() throws Exception {
        DettaglioIntervento detail = openRow(openList(login("admin", "admin123"), 3), "Via Torino 10, Milano");
        press(detail, BottomBarButton.PREVIEWPDF);
        // started drops intents of other kinds until one typed application/pdf is found.
        Intent viewer = started("a PDF viewer", intent -> "application/pdf".equals(intent.getType()));
        String text;
        // The report is fetched from the viewer's URL, and PdfTextExtractor reads the text of page
        // 1 only.
        try (InputStream in = new URL(viewer.getData().toString()).openStream()) {
            PdfReader pdf = new PdfReader(in);
            text = new PdfTextExtractor(pdf).getTextFromPage(1);
        }
        for (String wanted : new String[]{"Rapporto di intervento N. 1", "Bianchi Impianti S.r.l.", "Controllo bruciatore",
                "Pulizia scambiatore", "Valvola di sicurezza 3 bar"}) {
            assertTrue(text, text.contains(wanted));
        }
    }
}
