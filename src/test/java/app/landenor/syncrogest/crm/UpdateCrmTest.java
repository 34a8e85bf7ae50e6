package app.landenor.syncrogest.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.crm.activities.DettaglioCrm;
import app.landenor.syncrogest.crm.activities.UpdateCrm;
import app.landenor.syncrogest.entities.enums.BottomBarButton;

import com.google.gson.JsonObject;

import org.junit.Test;

public class UpdateCrmTest extends CrmSteps {

    /** R3: UPDATE from the detail, a new title and stato, SAVE; the detail shows the saved opportunity. */
    @Test
    public void editFromTheDetailSavesAndReopensTheDetail() {
        DettaglioCrm detail = openOpportunita("Contratto manutenzione cantieri");
        bar(detail, BottomBarButton.UPDATE);
        UpdateCrm update = next(UpdateCrm.class);
        assertNull(update.getClient_token());
        ((EditText) update.findViewById(R.id.crm_title)).setText("Contratto manutenzione 2027");
        click(update, R.id.crm_stato_container);
        SubSectionActivity picker = next(SubSectionActivity.class);
        pick(picker, "Vinta");
        returnResult(picker, update);

        bar(update, BottomBarButton.SAVE);
        DettaglioCrm saved = next(DettaglioCrm.class);
        waitFor("the saved title", () -> withText(saved.findViewById(R.id.content), "Contratto manutenzione 2027") != null);
        assertNotNull(withText(saved.findViewById(R.id.content), "Vinta"));
        JsonObject stored = backend.store().table("opportunita").find(2);
        assertEquals("Contratto manutenzione 2027", stored.get("opportunita_titolo").getAsString());
        assertEquals(3, stored.get("opportunita_stato_id").getAsInt());
        assertEquals("Verdi Costruzioni S.p.A.", backend.store().table("clienti").find(stored.get("opportunita_cliente_id").getAsInt())
                .get("anagrafica_ragione_sociale").getAsString());
    }
}
