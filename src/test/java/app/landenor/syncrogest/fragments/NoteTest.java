package app.landenor.syncrogest.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.intervento.activities.AddNota;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;

import com.google.gson.JsonObject;

import org.junit.Test;

public class NoteTest extends RecordTest {

    @Test
    public void workOrderNotesAreListedAddedAndRemoved() throws Exception {
        DettaglioIntervento detail = openIntervento(login("admin", "admin123"), 1);
        tab(detail, ListNoteFragment.class);
        waitFor("the seeded note", () -> texts(detail.findViewById(R.id.intervento_note)).contains("Il cliente chiede di passare dopo le 9."));

        press(detail, BottomBarButton.UPDATE);
        UpdateIntervento update = next(UpdateIntervento.class);
        waitFor("the notes tab", () -> texts(update.findViewById(R.id.intervento_note)).contains("dopo le 9"));
        click(update, R.id.addNoteTop);
        AddNota add = next(AddNota.class);
        ((EditText) add.findViewById(R.id.intervento_nota)).setText("Portare la scala lunga");
        press(add, BottomBarButton.SAVE);
        waitFor("the note to be saved", add::isFinishing);
        returnResult(add, update);
        RecyclerView list = update.findViewById(R.id.intervento_note);
        waitFor("the new note in the list", () -> texts(list).contains("Portare la scala lunga"));
        JsonObject stored = backend.store().table("interventi_note").where("interventi_nota_descrizione", "Portare la scala lunga").get(0);
        assertEquals(1, stored.get("interventi_nota_uid").getAsInt());
        assertEquals(1, stored.get("interventi_nota_ref_id").getAsInt());

        View row = rows(list).stream().filter(r -> texts(r).contains("Portare la scala")).findFirst().get();
        assertTrue(row.findViewById(R.id.txtDelete).performClick());
        waitFor("the note to be removed", () -> stored.get("interventi_nota_deleted").getAsInt() == 1 && !texts(list).contains("Portare la scala"));
    }
}
