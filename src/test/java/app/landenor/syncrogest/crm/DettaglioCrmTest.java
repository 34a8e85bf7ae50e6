/*
 * Walks through one opportunity's detail as admin: the description tab with its customer and
 * contact; the Eventi tab, where today's event opens and is exported to the phone calendar; and
 * the quotes tab, whose row opens a PDF. The shared CrmSteps helpers locate the rows and the
 * visible text.
 */
package app.landenor.syncrogest.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.CalendarContract;

import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.crm.activities.DettaglioCrm;
import app.landenor.syncrogest.entities.enums.BottomBarButton;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.junit.Test;

public class DettaglioCrmTest extends CrmSteps {

    /** R2 (and R4's event detail): the description, the Eventi calendar, an event added to the phone calendar, a quote's PDF. */
    @Test
    public void detailShowsDescriptionEventsAndOpensTheQuotePdf() throws Exception {
        // The event is moved to today, in ISO form, so that the Eventi tab can find it as today's
        // event.
        backend.store().table("opportunita_eventi").find(1).addProperty("evento_data", LocalDate.now().toString());
        DettaglioCrm detail = openOpportunita("Contratto manutenzione cantieri");
        waitFor("the description", () -> withText(detail.findViewById(R.id.content), "Verdi Costruzioni S.p.A.") != null);
        assertNotNull(withText(detail.findViewById(R.id.content), "Marco Verdi"));

        tab(detail, 1);
        RecyclerView eventi = detail.findViewById(R.id.eventi_list);
        waitFor("today's event", () -> row(eventi, "Sopralluogo cantieri") != null);
        tap(row(eventi, "Sopralluogo cantieri").findViewById(R.id.linearRecycler));
        SubSectionActivity evento = next(SubSectionActivity.class);
        assertNotNull(withText(evento.findViewById(R.id.content_frame), "Via Italia 5, Monza"));
        press(evento, BottomBarButton.CALENDAR);
        // The calendar export is accepted as either an insert or an edit intent, and only its
        // title is checked.
        Intent calendar = nextAction(Intent.ACTION_INSERT, Intent.ACTION_EDIT);
        assertEquals("Sopralluogo cantieri", calendar.getStringExtra(CalendarContract.Events.TITLE));

        tab(detail, 2);
        RecyclerView preventivi = detail.findViewById(R.id.crm_preventivi);
        waitFor("the quote", () -> row(preventivi, "15/02/2025") != null);
        tap(row(preventivi, "15/02/2025").findViewById(R.id.linearRecycler));
        Intent pdf = nextAction(Intent.ACTION_VIEW);
        // The quote's URL is opened directly. Its first five bytes are read as ISO-8859-1, so each
        // byte becomes one character, and they must start with the PDF signature.
        try (InputStream in = new URL(pdf.getDataString()).openStream()) {
            assertTrue(new String(in.readNBytes(5), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        }
    }
}
