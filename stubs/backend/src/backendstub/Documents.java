// Part of the backend stand-in (stubs/backend): the PDF reports it makes and the mail it "sends".
package backendstub;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** Report PDFs made from stored records, and an outbox folder in place of a mail server. */
final class Documents {

    private Documents() {
    }

    /**
     * Writes a PDF with a title and a two-column table of label/value rows (null values are left
     * out) into the uploads, and returns the URL that serves it back.
     */
    static String pdf(Request q, String title, List<String[]> rows) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document doc = new Document();
        PdfWriter.getInstance(doc, out);
        doc.open();
        doc.add(new Paragraph(title, FontFactory.getFont(FontFactory.HELVETICA_BOLD, 16, Font.BOLD)));
        doc.add(new Paragraph(" "));
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);
        for (String[] row : rows) {
            if (row[1] == null) continue;
            table.addCell(row[0]);
            table.addCell(row[1]);
        }
        doc.add(table);
        doc.close();
        String raw = Store.newToken() + ".pdf";
        Files.write(q.store.uploads.resolve(raw), out.toByteArray());
        return q.baseUrl() + "/files/" + raw;
    }

    /** Puts the mail into dataDir/outbox as a text file and returns its path. */
    static Path mail(Store store, String to, String cc, String bcc, String subject, String body,
                     List<String> attachments) throws IOException {
        Path outbox = Files.createDirectories(store.dataDir.resolve("outbox"));
        StringBuilder sb = new StringBuilder()
                .append("To: ").append(to).append('\n')
                .append("Cc: ").append(cc == null ? "" : cc).append('\n')
                .append("Bcc: ").append(bcc == null ? "" : bcc).append('\n')
                .append("Subject: ").append(subject).append('\n');
        for (String a : attachments) sb.append("Attachment: ").append(a).append('\n');
        sb.append('\n').append(body == null ? "" : body).append('\n');
        Path file = outbox.resolve(System.currentTimeMillis() + "-" + Store.newToken() + ".eml");
        Files.writeString(file, sb, StandardCharsets.UTF_8);
        return file;
    }
}
