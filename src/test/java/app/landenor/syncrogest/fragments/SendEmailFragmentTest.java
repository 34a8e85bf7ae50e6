/*
 * Tests the mail screen that a work-order detail opens: the subject a percent sign must not alter,
 * and a full send whose message lands as a file in the backend's outbox. attachVerbale must run
 * before the detail is opened, since it puts both the file bytes and the matching files row into
 * the backend store, and only then can the attachments picker list them. The send test then checks
 * the prefilled To, Cc and Bcc tags and the subject. It picks the extra attachment in a child
 * screen and hands it back. Last, it reads the single outbox file and checks its headers, link,
 * body and attachment count.
 */
package app.landenor.syncrogest.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.intervento.InterventoTest;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import mabbas007.tagsedittext.TagsEditText;

import org.junit.Test;

public class SendEmailFragmentTest extends InterventoTest {

    /** An attachment already on work order 1, as the attachments screen would have stored it. */
    private void attachVerbale() throws Exception {
        // The bytes go under uploads as verbale.pdf, the same name the row gives as file_raw_name
        // and at the end of file_path, so the row and the stored file agree.
        Files.write(backend.store().dataDir.resolve("uploads").resolve("verbale.pdf"), "%PDF-1.4".getBytes(StandardCharsets.US_ASCII));
        JsonObject file = new JsonObject();
        file.addProperty("file_name", "Verbale collaudo.pdf");
        file.addProperty("file_orig_name", "Verbale collaudo.pdf");
        file.addProperty("file_raw_name", "verbale.pdf");
        file.addProperty("file_ext", "pdf");
        file.addProperty("file_type", "application/pdf");
        file.addProperty("file_size", 0.01);
        file.addProperty("file_path", "https://localhost:" + backend.port() + "/files/verbale.pdf");
        file.addProperty("file_azienda_id", 1);
        // MOD_INTERVENTI with ref_id 1 ties the attachment to work order 1, the one whose mail
        // subject reads "N. 1".
        file.addProperty("module", "MOD_INTERVENTI");
        file.addProperty("ref_id", 1);
        backend.store().table("files").insert(file);
    }

    @Test
    public void aSubjectWithAPercentSignIsKeptAsWritten() {
        // The config row is edited before login so the mail screen reads the new subject; the
        // assertion expects the text unchanged with " N. 1" appended, e.g. "Rapporto al 100% di
        // intervento N. 1".
        backend.store().table("interventi_config").find(1).addProperty("interventi_config_mail_subject", "Rapporto al 100% di intervento");
        press(openRow(openList(login("admin", "admin123"), 3), "Via Torino 10, Milano"), BottomBarButton.EMAIL);
        SubSectionActivity mail = next(SubSectionActivity.class);
        assertEquals("Rapporto al 100% di intervento N. 1", ((EditText) mail.findViewById(R.id.send_subject)).getText().toString());
    }

    @Test
    public void reportIsMailedWithAnotherAttachmentIntoTheOutbox() throws Exception {
        attachVerbale();
        DettaglioIntervento detail = openRow(openList(login("admin", "admin123"), 3), "Via Torino 10, Milano");
        press(detail, BottomBarButton.EMAIL);
        SubSectionActivity mail = next(SubSectionActivity.class);
        // Recipients are already present as tags when the screen opens, before anything is typed.
        assertEquals(List.of("info1@clienti.example"), ((TagsEditText) mail.findViewById(R.id.send_to)).getTags());
        assertEquals(List.of("paolo.bianchi@clienti.example"), ((TagsEditText) mail.findViewById(R.id.send_cc)).getTags());
        assertEquals(List.of("admin@officinedemo.example"), ((TagsEditText) mail.findViewById(R.id.send_bcc)).getTags());
        assertEquals("Rapporto di intervento N. 1", ((EditText) mail.findViewById(R.id.send_subject)).getText().toString());

        // The attachment list is a further SubSectionActivity; its choice reaches the mail screen
        // only after SAVE and returnResult.
        click(mail, R.id.layoutAttach);
        SubSectionActivity attachments = next(SubSectionActivity.class);
        waitFor("the attachments", () -> texts(attachments.findViewById(R.id.intervento_allegati)).contains("Verbale collaudo.pdf"));
        tapRow(attachments.findViewById(R.id.intervento_allegati), "Verbale collaudo.pdf");
        press(attachments, BottomBarButton.SAVE);
        returnResult(attachments, mail);
        // One extra attachment was picked, so the label is the resource string filled with "1".
        assertEquals(mail.getString(R.string.other_attachement_selected, "1"), ((TextView) mail.findViewById(R.id.labelOtherAttach)).getText().toString());
        type(mail, R.id.send_message, "In allegato il rapporto e il verbale di collaudo.");
        press(mail, BottomBarButton.EMAIL);
        // The mail screen finishing marks the send as done, so the outbox can be read after this
        // wait.
        waitFor("the mail to go", mail::isFinishing);

        List<Path> outbox;
        // Files.list holds the directory open, hence the try-with-resources that closes the
        // stream.
        try (Stream<Path> files = Files.list(backend.store().dataDir.resolve("outbox"))) {
            outbox = files.collect(Collectors.toList());
        }
        assertEquals(1, outbox.size());
        String sent = Files.readString(outbox.get(0));
        for (String line : new String[]{"To: info1@clienti.example", "Cc: paolo.bianchi@clienti.example", "Bcc: admin@officinedemo.example",
                "Subject: Rapporto di intervento N. 1", "/files/verbale.pdf", "In allegato il rapporto e il verbale di collaudo."}) {
            assertTrue(sent, sent.contains(line));
        }
        // Splitting on "Attachment: " gives one more piece than there are markers: two
        // attachments, the report and the verbale, make three pieces.
        assertEquals(3, sent.split("Attachment: ").length);
    }
}
