/*
 * Drives the checklist features end to end against the backend's store: assigning a checklist from
 * the menu, compiling each question type, reopening stored answers, the PDF preview, mail and
 * delete of a completed checklist, and checklists bound to a work-order activity. Compiling goes
 * one question at a time: answer waits for a question's title, runs the test's fill step, idles
 * the main looper and saves that answer, while answerLast ends with SALVA and a yes in the
 * confirmation dialog. Answers land in checklist_risposte keyed by container and question id, and
 * answers(int) flattens them into a sorted string for exact comparison. Screens pass results back
 * with returnNestedResult in the order they were stacked, and MaterialDialogs are answered by
 * button text through dialogButton. The seeded menu list holds two checklists: the first row,
 * container 2, is open for compiling, and the second, container 1, is completed.
 */
package app.landenor.syncrogest.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.AppTest;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.bacheca.Bacheca;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.intervento_attivita.AttivitaInterventoActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import mabbas007.tagsedittext.TagsEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ChecklistTest extends AppTest {

    @Test
    public void menuListAssignsANewChecklistAndOpensItForCompiling() {
        MenuContainer menu = login("admin", "admin123");
        // Opening the list first makes sure the checklist section is showing, with its two seeded
        // rows, before ASSIGN is pressed.
        RecyclerView list = checklists(menu);
        press(menu, BottomBarButton.ASSIGN);
        SubSectionActivity assign = next(SubSectionActivity.class);
        click(assign, R.id.tipo_checklist_container);
        SubSectionActivity picker = next(SubSectionActivity.class);
        tapRow(picker.findViewById(R.id.list), "Verifica sicurezza cantiere");
        returnNestedResult(picker, assign);
        click(assign, R.id.cliente_container);
        SubSectionActivity customers = next(SubSectionActivity.class);
        tapRow(customers.findViewById(R.id.list), "Bianchi Impianti S.r.l.");
        returnNestedResult(customers, assign);
        assertEquals("Bianchi Impianti S.r.l.", ((TextView) assign.findViewById(R.id.cliente)).getText().toString());
        press(assign, BottomBarButton.SAVE);
        waitFor("the assignment to be saved", assign::isFinishing);
        // After the save, the menu opens the new checklist for compiling straight away.
        returnNestedResult(assign, menu);
        SubSectionActivity compile = next(SubSectionActivity.class);
        waitFor("the question", () -> texts(compile.findViewById(R.id.options_container)).contains("Scarpe"));
        ViewGroup options = compile.findViewById(R.id.options_container);
        // Options 0 and 2 are ticked, and are stored as the answer ["0","2"]: the options'
        // indexes, not their labels.
        options.getChildAt(0).performClick();
        options.getChildAt(2).performClick();
        press(compile, BottomBarButton.SAVE);
        dialogButton(compile.getString(R.string.yes));
        waitFor("the checklist to be sent", compile::isFinishing);
        returnNestedResult(compile, menu);

        // The new container is id 3, after the two seeded ones; checklist 2 is the "Verifica
        // sicurezza cantiere" type picked and anagrafica 1 the customer "Bianchi Impianti S.r.l.".
        JsonObject container = backend.store().table("checklist_containers").find(3);
        assertEquals(2, container.get("checklist_container_checklist_id").getAsInt());
        assertEquals(1, container.get("checklist_container_anagrafica_id").getAsInt());
        assertNotNull(container.get("checklist_container_completed_at").getAsString());
        List<JsonObject> answers = backend.store().table("checklist_risposte").where("answer_container_id", 3);
        assertEquals("[\"0\",\"2\"]", answers.get(0).get("answer").toString());
        // BACK from the checklist section returns the menu to the Bacheca fragment instead of
        // closing it.
        press(menu, BottomBarButton.BACK);
        assertFalse(menu.isFinishing());
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Bacheca);
        click(menu, R.id.menu_checklist);
        RecyclerView reloaded = menu.findViewById(R.id.recyclerView);
        // Reopening reloads the list from the backend; it now counts 3, and the new checklist is
        // the first row, showing its type, customer and completed state.
        waitFor("the new checklist in the list", () -> reloaded.getAdapter() != null && reloaded.getAdapter().getItemCount() == 3);
        String row = texts(reloaded.getChildAt(0));
        assertTrue(row, row.contains("Verifica sicurezza cantiere") && row.contains("Bianchi Impianti S.r.l.")
                && row.contains(menu.getString(R.string.key_stato_container_completato)));
    }

    @Test
    public void completedChecklistShowsItsPdfIsMailedAndIsDeleted() throws Exception {
        MenuContainer menu = login("admin", "admin123");
        RecyclerView list = checklists(menu);
        // The second row is the seeded completed checklist, container 1.
        View completed = list.getChildAt(1);

        completed.findViewById(R.id.layoutPreview).performClick();
        // A one-element array lets the waitFor lambda keep the intent it found, since a captured
        // local must be effectively final.
        Intent[] viewer = new Intent[1];
        // getNextStartedActivity takes each intent off the queue, so the condition keeps reading
        // until one with the PDF type turns up.
        waitFor("the PDF viewer", () -> (viewer[0] = shadowOf(app).getNextStartedActivity()) != null && "application/pdf".equals(viewer[0].getType()));
        // The viewer's data is a URL that the test fetches itself to read the PDF's first page.
        String pdf = pdfText(viewer[0].getData().toString());
        // The multiple-choice answer is printed with its option labels joined by commas.
        assertTrue(pdf, pdf.contains("Dispositivi di protezione presenti") && pdf.contains("Casco, Guanti, Scarpe"));

        completed.findViewById(R.id.layoutSend).performClick();
        SubSectionActivity mail = next(SubSectionActivity.class);
        // The send-to field is already filled with the customer's address.
        assertEquals("info1@clienti.example", String.join(",", ((TagsEditText) mail.findViewById(R.id.send_to)).getTags()));
        press(mail, BottomBarButton.EMAIL);
        waitFor("the mail to be sent", mail::isFinishing);
        // The sent mail is read back from the outbox folder under the store's data dir.
        try (Stream<Path> outbox = Files.list(backend.store().dataDir.resolve("outbox"))) {
            String eml = Files.readString(outbox.findFirst().get());
            assertTrue(eml, eml.contains("To: info1@clienti.example") && eml.contains("Attachment: https://localhost:"));
        }

        completed.findViewById(R.id.layoutDelete).performClick();
        waitFor("the row to go", () -> list.getAdapter().getItemCount() == 1);
        // Deleting the container also removed its answers.
        assertNull(backend.store().table("checklist_containers").find(1));
        assertTrue(backend.store().table("checklist_risposte").where("answer_container_id", 1).isEmpty());
    }

    @Test
    public void everyQuestionTypeIsAnsweredWithNotesAndAChildChecklist() {
        // The position is set before the checklist is opened; the latitude is checked on the saved
        // container below.
        setPosition(app, 45.4609, 9.185);
        MenuContainer menu = login("admin", "admin123");
        SubSectionActivity compile = compileFirst(menu);

        // Each answer call waits for the question it names, so these calls must follow the order
        // in which the checklist shows the questions.
        answer(compile, "Pressione impianto corretta?", () -> clickText(compile, R.id.options_container, "Si"));
        // Dropdown position 1 is stored as ["1"].
        answer(compile, "Stato del bruciatore", () -> ((Spinner) compile.findViewById(R.id.dropdownAnswer)).setSelection(1));
        answer(compile, "Note del tecnico", () -> {
            ((EditText) compile.findViewById(R.id.answerText)).setText("Bruciatore pulito");
            ((EditText) compile.findViewById(R.id.answerNote)).setText("vaso di espansione ricaricato");
        });
        answer(compile, "Dispositivi di sicurezza verificati", () -> {
            clickText(compile, R.id.options_container, "Valvola");
            clickText(compile, R.id.options_container, "Pressostato");
        });
        // Answering "No" here leads into a child checklist: the parent screen finishes and a new
        // screen opens for the child.
        answer(compile, "Scarico fumi regolare?", () -> clickText(compile, R.id.options_container, "No"));
        waitFor("the child checklist to be opened", compile::isFinishing);
        returnNestedResult(compile, menu);

        SubSectionActivity child = next(SubSectionActivity.class);
        answer(child, "Valore CO misurato (ppm)", () -> ((EditText) child.findViewById(R.id.answerText)).setText("35"));
        answerLast(child, "Camino ispezionato", () -> {
            // The switch is turned on, which is stored as ["1"].
            child.findViewById(R.id.switchCheckMode).performClick();
            ((EditText) child.findViewById(R.id.answerNote)).setText("tiraggio buono");
        });
        waitFor("the child checklist to be sent", child::isFinishing);
        returnNestedResult(child, menu);

        // Once the child is sent, compiling of the parent resumes at its remaining questions.
        SubSectionActivity resumed = next(SubSectionActivity.class);
        // Saving with nothing filled in is refused with the required-fields message, which is
        // dismissed with OK before the real answer is given.
        answer(resumed, "Valutazione generale", () -> { });
        assertTrue(dialogText().contains(resumed.getString(R.string.verifica_di_aver_inserito_tutti_campi_obbligaotri)));
        dialogButton("OK");
        answer(resumed, "Valutazione generale", () -> {
            // The segmented control's "4" is stored as ["4"], with the note after it.
            clickText(resumed, R.id.segmented, "4");
            ((EditText) resumed.findViewById(R.id.answerNote)).setText("impianto datato");
        });
        answer(resumed, "Data prossima manutenzione", () -> {
            resumed.findViewById(R.id.checklist_data_container).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DatePickerDialog picker = (DatePickerDialog) resumed.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
            // The date is set through the picker's listener, whose month is zero-based: 2027, 0,
            // 15 is 15 January 2027, stored as "15/01/2027".
            picker.getOnDateSetListener().onDateSet(picker, 2027, 0, 15);
        });
        answerLast(resumed, "Libretto di impianto aggiornato", () -> resumed.findViewById(R.id.switchCheckMode).performClick());
        waitFor("the checklist to be sent", resumed::isFinishing);

        JsonObject container = backend.store().table("checklist_containers").find(2);
        assertNotNull(container.get("checklist_container_completed_at").getAsString());
        // The latitude given to setPosition is saved on the container.
        assertEquals(45.4609, container.get("checklist_container_latitudine").getAsDouble(), 1e-6);
        // The parent's answers cover question ids 1, 2, 3, 6, 7, 8, 9 and 10, sorted by id; empty
        // notes are left out, so only questions 3 and 8 show one.
        assertEquals("{1=[\"Si\"], 2=[\"1\"], 3=[\"Bruciatore pulito\"] vaso di espansione ricaricato, 6=[\"0\",\"2\"], "
                + "7=[\"No\"], 8=[\"4\"] impianto datato, 9=[\"15/01/2027\"], 10=[\"1\"]}", answers(2));
        JsonObject childContainer = backend.store().table("checklist_containers").find(3);
        // The child is container 3, linked back to parent 2, and holds questions 11 and 12.
        assertEquals(2, childContainer.get("parent_container_id").getAsInt());
        assertEquals("{11=[\"35\"], 12=[\"1\"] tiraggio buono}", answers(3));
    }

    @Test
    public void savingAnAnswerOfAReopenedChecklistAgainKeepsTheOtherAnswers() {
        // Three stored answers for container 2: question 1 "Si", question 2 option "2", and
        // question 3 with text and note.
        String given = "[{\"answer_question_id\": 1, \"answer\": [\"Si\"], \"answer_extra\": {\"note\": \"\"}},"
                + " {\"answer_question_id\": 2, \"answer\": [\"2\"], \"answer_extra\": {\"note\": \"\"}},"
                + " {\"answer_question_id\": 3, \"answer\": [\"Bruciatore pulito\"], \"answer_extra\": {\"note\": \"vaso ricaricato\"}}]";
        for (JsonElement answer : JsonParser.parseString(given).getAsJsonArray()) { // stored as answers 2, 3 and 4: their ids are other questions' ids
            answer.getAsJsonObject().addProperty("answer_container_id", 2);
            backend.store().table("checklist_risposte").insert(answer.getAsJsonObject(), 1);
        }
        MenuContainer menu = login("admin", "admin123");
        SubSectionActivity compile = compileFirst(menu);
        RecyclerView questions = compile.findViewById(R.id.recyclerViewQuestions);
        waitFor("the questions", () -> questions.findViewHolderForAdapterPosition(0) != null);
        // Tapping the first question's circle starts compiling from question 1 with the stored
        // answers loaded.
        questions.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.frameCircleAnswer).performClick();
        // Question 1 is saved again as it stands.
        answer(compile, "Pressione impianto corretta?", () -> { });
        // The dropdown still shows position 2, the stored answer, so saving question 1 did not
        // clear question 2.
        answer(compile, "Stato del bruciatore", () -> assertEquals(2, ((Spinner) compile.findViewById(R.id.dropdownAnswer)).getSelectedItemPosition()));
        TextView title = compile.findViewById(R.id.txtTitleQuestion);
        waitFor("the third question", () -> title.getText().toString().startsWith("Note del tecnico"));
        // Text and note of question 3 survive the two saves before it.
        assertEquals("Bruciatore pulito", ((EditText) compile.findViewById(R.id.answerText)).getText().toString());
        assertEquals("vaso ricaricato", ((EditText) compile.findViewById(R.id.answerNote)).getText().toString());
    }

    private DettaglioIntervento openWorkOrderOfTheFirstActivity(MenuContainer menu) {
        click(menu, R.id.menu_interventi);
        RecyclerView orders = menu.findViewById(R.id.lista_interventi);
        // Three work orders are seeded; waiting for all of them means the list has loaded before
        // the row is tapped.
        waitFor("the work orders", () -> orders.getAdapter() != null && orders.getAdapter().getItemCount() == 3);
        tapRow(orders, "Via Torino 10, Milano");
        return next(DettaglioIntervento.class);
    }

    /** Opens "Controllo bruciatore" from the work order's Durata tab and waits for its checklist box. */
    private AttivitaInterventoActivity openFirstActivity(DettaglioIntervento detail) {
        // Tab 1 of the work-order detail is its Durata tab, where the activities are listed.
        tab(detail, 1);
        RecyclerView activities = detail.findViewById(R.id.attivita);
        waitFor("the activities", () -> activities.getAdapter() != null && activities.getAdapter().getItemCount() == 2);
        tapRow(activities, "Controllo bruciatore");
        AttivitaInterventoActivity activity = next(AttivitaInterventoActivity.class);
        // The method reference to isShown is the waitFor condition.
        waitFor("the checklist box", activity.findViewById(R.id.checklist_container)::isShown);
        return activity;
    }

    @Test
    public void theChecklistsOfAnActivityWithNoAssigneeOpenForNoOne() {
        // The first activity loses its assignee in the store before any screen reads it.
        backend.store().table("interventi_attivita").find(1).remove("interventi_attivita_incaricato_id");
        AttivitaInterventoActivity activity = openFirstActivity(openWorkOrderOfTheFirstActivity(login("admin", "admin123")));
        click(activity, R.id.checklist_container);
        // The default 0 is not returned, so assigned_uid was put explicitly as -1 for the activity
        // with no assignee.
        assertEquals(-1, next(SubSectionActivity.class).getIntent().getLongExtra("assigned_uid", 0));
    }

    @Test
    public void aWorkOrderActivityGetsAMandatoryChecklistThatTheWorkOrderListsAndResumes() {
        DettaglioIntervento detail = openWorkOrderOfTheFirstActivity(login("admin", "admin123"));
        AttivitaInterventoActivity activity = openFirstActivity(detail);
        View box = activity.findViewById(R.id.checklist_container);
        // The box starts out saying that every checklist is already compiled.
        assertTrue(texts(box).contains(activity.getString(R.string.tutte_le_checklist_sono_gi_state_compilate)));
        click(activity, R.id.checklist_container);
        SubSectionActivity checklists = next(SubSectionActivity.class);
        click(checklists, R.id.assignChecklist);
        SubSectionActivity assign = next(SubSectionActivity.class);
        click(assign, R.id.tipo_checklist_container);
        SubSectionActivity picker = next(SubSectionActivity.class);
        tapRow(picker.findViewById(R.id.list), "Controllo caldaia");
        returnNestedResult(picker, assign);
        // The mandatory flag is ticked before saving.
        assign.findViewById(R.id.checklist_obbligatoria).performClick();
        press(assign, BottomBarButton.SAVE);
        waitFor("the assignment to be saved", assign::isFinishing);
        returnNestedResult(assign, checklists);
        press(checklists, BottomBarButton.BACK);
        // The checklist list and then the activity screen get their results back, in stack order,
        // before the box is read.
        returnNestedResult(checklists, activity);
        // The box now reads the devi_completare string followed by the count 1.
        waitFor("the box to count it", () -> texts(box).contains(activity.getString(R.string.devi_completare) + " 1"));
        // The new link is id 3, of tipologia INTERVENTI with reference 1 and sub reference 1.
        JsonObject link = backend.store().table("checklist_links").find(3);
        assertEquals("INTERVENTI 1 1", link.get("checklist_link_tipologia").getAsString() + " "
                + link.get("checklist_link_ref_id").getAsInt() + " " + link.get("checklist_link_sub_ref_id").getAsInt());
        JsonObject container = backend.store().table("checklist_containers").find(link.get("checklist_link_container_id").getAsInt());
        assertEquals(1, container.get("checklist_container_mandatory").getAsInt());
        // The container is assigned to user 2.
        assertEquals(2, container.get("checklist_container_assigned_uid").getAsInt());

        // Tab 8 of the work-order detail, and below of its edit screen, lists the work order's
        // checklists.
        tab(detail, 8);
        // The array lets the waitFor lambda keep the RecyclerView, which is found only once the
        // tab's view exists.
        RecyclerView[] list = new RecyclerView[1];
        waitFor("the work order's checklists", () -> (list[0] = detail.findViewById(R.id.recyclerView)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == 1);
        // For this mandatory checklist the row title reads "Controllo caldaia (*)", and the row
        // shows Mario Rossi.
        View row = rowWith(list[0], "Controllo caldaia (*)");
        assertTrue(texts(row).contains("Mario Rossi"));
        // In the detail the row shows no arrow; from the edit screen's tab the same row opens the
        // checklist for compiling.
        assertFalse(row.findViewById(R.id.arrowRight).isShown());
        press(detail, BottomBarButton.UPDATE);
        UpdateIntervento update = next(UpdateIntervento.class);
        tab(update, 8);
        waitFor("the checklists to edit", () -> (list[0] = update.findViewById(R.id.recyclerView)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == 1);
        tapRow(list[0], "Controllo caldaia");
        SubSectionActivity compile = next(SubSectionActivity.class);
        TextView question = compile.findViewById(R.id.txtTitleQuestion);
        waitFor("the first question", () -> question.getText().toString().startsWith("Pressione impianto corretta?"));
    }

    @Test
    public void anAnswerToAChecklistCompletedElsewhereShowsTheServerMessage() {
        MenuContainer menu = login("admin", "admin123");
        SubSectionActivity compile = compileFirst(menu);
        // The container is marked completed in the store after the screen opened, so the screen
        // still offers the question while the backend refuses the answer.
        backend.store().table("checklist_containers").find(2).addProperty("checklist_container_completed_at", "2026-01-01 10:00:00");
        answer(compile, "Pressione impianto corretta?", () -> clickText(compile, R.id.options_container, "Si"));
        // The server's message is shown in a dialog.
        waitFor("the refusal", () -> dialogText().contains("La checklist è già stata compilata"));
        assertFalse(compile.isFinishing());
        // No answer was stored for container 2.
        assertTrue(backend.store().table("checklist_risposte").where("answer_container_id", 2).isEmpty());
    }

    /** Opens the checklists from the menu and waits for the two seeded ones. */
    RecyclerView checklists(MenuContainer menu) {
        click(menu, R.id.menu_checklist);
        RecyclerView list = menu.findViewById(R.id.recyclerView);
        waitFor("the compiled checklists", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        return list;
    }

    /** Opens the first checklist of the list for compiling. */
    SubSectionActivity compileFirst(MenuContainer menu) {
        // Row 0 is container 2, the one the compile tests read back.
        checklists(menu).getChildAt(0).findViewById(R.id.linearRecycler).performClick();
        return next(SubSectionActivity.class);
    }

    /** Waits for the question, fills it in and saves the answer with SALVA RISPOSTA. */
    void answer(SubSectionActivity compile, String question, Runnable fill) {
        TextView title = compile.findViewById(R.id.txtTitleQuestion);
        waitFor("the question " + question, () -> title.getText().toString().startsWith(question));
        fill.run();
        // Idling runs the work queued by fill before SAVE_RESPONSE is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        press(compile, BottomBarButton.SAVE_RESPONSE);
    }

    /** Like answer, for the last question: SALVA and the confirmation. */
    void answerLast(SubSectionActivity compile, String question, Runnable fill) {
        TextView title = compile.findViewById(R.id.txtTitleQuestion);
        waitFor("the question " + question, () -> title.getText().toString().startsWith(question));
        fill.run();
        shadowOf(Looper.getMainLooper()).idle();
        press(compile, BottomBarButton.SAVE);
        // The confirmation's yes button is found by its text.
        dialogButton(compile.getString(R.string.yes));
    }

    /** The stored answers of a container: question id = answer [note]. */
    String answers(int containerId) {
        // A TreeMap orders the entries by question id, so the string does not depend on the order
        // the store returns rows in.
        Map<Integer, String> out = new TreeMap<>();
        for (JsonObject a : backend.store().table("checklist_risposte").where("answer_container_id", containerId)) {
            JsonElement note = a.getAsJsonObject("answer_extra").get("note");
            // Each entry is the answer's JSON text, then a space and the note when the note is
            // neither JSON null nor empty; question 3 above gives ["Bruciatore pulito"] vaso di
            // espansione ricaricato.
            out.put(a.get("answer_question_id").getAsInt(), a.get("answer") + (note.isJsonNull() || note.getAsString().isEmpty() ? "" : " " + note.getAsString()));
        }
        return out.toString();
    }

    /** Taps the view with that text under the view with that id. */
    static void clickText(android.app.Activity activity, int id, String text) {
        // The match is on the whole text, so "Si" does not pick a longer label.
        View found = find(activity.findViewById(id), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
        assertNotNull("no " + text, found);
        found.performClick();
    }

    /** Gives every location provider of the device this position, with the location permissions granted. */
    static void setPosition(android.app.Application app, double lat, double lng) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Every provider gets the same fix, so the position is the same whichever provider the app
        // asks.
        for (String provider : lm.getAllProviders()) {
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(l);
        }
    }

    /** The text of the PDF that the URL serves. */
    static String pdfText(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            PdfReader reader = new PdfReader(in.readAllBytes());
            // Only the first page's text is returned.
            return new PdfTextExtractor(reader).getTextFromPage(1);
        }
    }

    /** Taps the button with that text in the latest dialog. */
    static void dialogButton(String text) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Each of the dialog's action buttons is compared by its text.
        for (DialogAction action : DialogAction.values()) {
            if (text.equals(dialog.getActionButton(action).getText().toString())) {
                // performClick returns true only when a click listener ran, so a button with no
                // listener fails the test.
                assertTrue(dialog.getActionButton(action).performClick());
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // When no button matches, the failure message carries the dialog's text.
        throw new AssertionError("no button " + text + " in " + dialogText());
    }
}
