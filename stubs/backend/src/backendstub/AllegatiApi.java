// Part of the backend stand-in (stubs/backend): the ws_allegati endpoints (attachments of any record).
package backendstub;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Attachments live in table "files" (Store.saveFile keeps the bytes and the fields the app's
 * Allegato reads), linked to a record by module (the app's ModuleType string, e.g. MOD_INTERVENTI)
 * and ref_id, optionally to a part of it by section (e.g. ATTIVITA) and section_id. A file uploaded
 * before its record exists carries the record's client_token and no ref_id; it belongs to the record
 * that the insert stored with that client_token, or the insert links it with adopt().
 */
final class AllegatiApi {
    private AllegatiApi() {
    }

    /** The record table of each module that has attachments. */
    private static final Map<String, String> TABLES = Map.of("MOD_INTERVENTI", "interventi", "MOD_ANAGRAFICHE", "clienti",
            "MOD_COMMESSE", "commesse", "MOD_IMPIANTI", "impianti", "MOD_PRODOTTI", "prodotti",
            "MOD_OPPORTUNITA", "opportunita", "MOD_TICKET", "tickets");

    static void register(Router r) {
        r.post("ws_allegati/files", AllegatiApi::files);
        r.post("ws_allegati/file", AllegatiApi::file);
        r.post("ws_allegati/upload", AllegatiApi::upload);
        r.post("ws_allegati/update", AllegatiApi::update);
        r.post("ws_allegati/remove", AllegatiApi::remove);
    }

    /**
     * For the insert endpoints of the modules: links the files uploaded with the request's
     * client_token for this module to the record just stored.
     */
    static void adopt(Request q, String module, int refId) {
        String token = q.get("client_token");
        if (token == null || token.isEmpty()) return;
        for (JsonObject f : q.store.table("files").of(q.session().aziendaId)) {
            if (module.equals(Json.str(f, "module")) && token.equals(Json.str(f, "client_token")) && Json.num(f, "ref_id") == 0) {
                f.addProperty("ref_id", refId);
            }
        }
    }

    /** data.files[]: the files of a record (ref_id) or of a record not yet saved (client_token), of one section or of none. */
    static JsonObject files(Request q) {
        Session s = q.session();
        String module = q.get("module", "");
        int refId = q.getInt("ref_id", 0);
        String token = q.get("client_token", "");
        String section = q.get("section", "");
        String sectionId = q.get("section_id", "");
        String table = TABLES.get(module);
        JsonObject record = refId > 0 && table != null ? q.store.table(table).find(refId, s.aziendaId) : null;
        String recordToken = Objects.toString(Json.str(record, "client_token"), "");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : q.store.table("files").of(s.aziendaId)) {
            if (!module.equals(Json.str(f, "module"))) continue;
            boolean mine = (refId > 0 && Json.num(f, "ref_id") == refId)
                    || (!token.isEmpty() && token.equals(Json.str(f, "client_token")))
                    || (!recordToken.isEmpty() && recordToken.equals(Json.str(f, "client_token")));
            if (!mine || !section.equals(Objects.toString(Json.str(f, "section"), ""))) continue;
            if (!section.isEmpty() && !sectionId.equals(Objects.toString(Json.str(f, "section_id"), ""))) continue;
            out.add(Json.copy(f));
        }
        return Reply.ok("files", Json.array(out));
    }

    private static JsonObject stored(Request q, Session s) {
        return q.store.table("files").find(q.getInt("id", 0), s.aziendaId);
    }

    static JsonObject file(Request q) {
        JsonObject f = stored(q, q.session());
        return f == null ? Reply.status(-1, "File not found") : Reply.ok(Json.copy(f));
    }

    /** Multipart: file part "userfile" (with its file name), ref_id or client_token, module, section, section_id. */
    static JsonObject upload(Request q) throws Exception {
        Session s = q.session();
        Request.Upload file = q.file("userfile");
        if (file == null || file.fileName == null || file.fileName.isEmpty()) {
            return Reply.status(-1, "No file received (part userfile with a file name)");
        }
        int refId = q.getInt("ref_id", 0);
        String token = q.get("client_token", "");
        if (refId <= 0 && token.isEmpty()) return Reply.status(-1, "ref_id or client_token is required");
        String table = TABLES.get(q.get("module", ""));
        if (table == null) return Reply.status(-1, "Unknown module " + q.get("module"));
        if (refId > 0 && q.store.table(table).find(refId, s.aziendaId) == null) return Reply.status(-1, "Record not found");
        String ext = file.fileName.contains(".") ? file.fileName.substring(file.fileName.lastIndexOf('.') + 1) : "";
        JsonObject f = q.store.saveFile(file, ext, q.baseUrl(), s.aziendaId);
        f.addProperty("module", q.get("module", ""));
        f.addProperty("ref_id", refId);
        f.addProperty("client_token", token);
        f.addProperty("section", q.get("section"));
        f.addProperty("section_id", q.get("section_id"));
        f.addProperty("is_cover", 0);
        f.addProperty("file_uid", s.userId);
        return Reply.ok(Json.copy(f));
    }

    /** Renames a file (file_name; the stored bytes keep their raw name). */
    static JsonObject update(Request q) {
        Session s = q.session();
        JsonObject f = stored(q, s);
        String name = q.get("file_name", "").trim();
        if (f == null) return Reply.status(-1, "File not found");
        if (name.isEmpty()) return Reply.status(-1, "file_name is required");
        f.addProperty("file_name", name);
        return Reply.ok();
    }

    static JsonObject remove(Request q) throws Exception {
        Session s = q.session();
        JsonObject f = stored(q, s);
        if (f == null) return Reply.status(-1, "File not found");
        q.store.table("files").delete(Json.num(f, "file_id"));
        Files.deleteIfExists(q.store.uploads.resolve(Json.str(f, "file_raw_name")));
        return Reply.ok();
    }
}
