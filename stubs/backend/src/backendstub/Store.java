// Part of the backend stand-in (stubs/backend): the in-memory data, the logins and the uploaded files.
package backendstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * All tables, loaded from seed.json at start and kept in memory for the run. Each top-level key
 * of the seed (except "_..." notes) is a table: {"id_field", "company_field" (optional), "rows"}.
 * Tables not in the seed are made empty on first use, with id field "id".
 */
public final class Store {
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public final Path dataDir;
    final Path uploads;
    private final Map<String, Table> tables = new LinkedHashMap<>();

    Store(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        this.uploads = dataDir.resolve("uploads");
        Files.createDirectories(uploads);
    }

    static Store load(Path seedFile, Path dataDir) throws IOException {
        Store store = new Store(dataDir);
        JsonObject seed = JsonParser.parseString(Files.readString(seedFile)).getAsJsonObject();
        for (String name : seed.keySet()) {
            if (name.startsWith("_")) continue;
            JsonObject spec = seed.getAsJsonObject(name);
            Table t = store.define(name, Json.str(spec, "id_field"), Json.str(spec, "company_field"));
            for (JsonElement row : spec.getAsJsonArray("rows")) t.insert(row.getAsJsonObject().deepCopy());
        }
        return store;
    }

    synchronized Table define(String name, String idField, String companyField) {
        Table t = new Table(name, idField == null ? "id" : idField, companyField);
        tables.put(name, t);
        return t;
    }

    /** The named table; an empty one (id field "id", no company) if it does not exist yet. */
    public synchronized Table table(String name) {
        Table t = tables.get(name);
        return t != null ? t : define(name, "id", null);
    }

    static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- users and logins -------------------------------------------------------------------

    /** The "utenti_aziende" records of a user: one per company, with role and permessi_*. */
    List<JsonObject> memberships(int userId) {
        return table("utenti_aziende").where("utenti_azienda_utente_id", userId);
    }

    JsonObject membership(int userId, int aziendaId) {
        for (JsonObject m : memberships(userId)) {
            if (Json.num(m, "utenti_azienda_azienda_id") == aziendaId) return m;
        }
        return null;
    }

    /** Stores a login (table "sessioni") and returns its token_uid. */
    String newSession(int userId, int aziendaId, String installationToken, String lang) {
        String token = newToken();
        table("sessioni").insert(Json.obj("token_uid", token, "utente_id", userId, "azienda_id", aziendaId,
                "installation_token", installationToken, "lang", lang, "created", now()));
        return token;
    }

    /** The login behind a token, or null when the token, user, company or membership is gone or the user is banned. */
    Session session(String token) {
        if (token == null || token.isEmpty()) return null;
        List<JsonObject> found = table("sessioni").where("token_uid", token);
        if (found.isEmpty()) return null;
        JsonObject s = found.get(0);
        int userId = Json.num(s, "utente_id"), aziendaId = Json.num(s, "azienda_id");
        JsonObject user = table("utenti").find(userId);
        JsonObject membership = membership(userId, aziendaId);
        JsonObject azienda = table("aziende").find(aziendaId);
        if (user == null || membership == null || azienda == null || Json.num(user, "banned") == 1) return null;
        return new Session(token, userId, aziendaId, Json.str(s, "installation_token"), user, membership, azienda);
    }

    void endSession(String token) {
        for (JsonObject s : table("sessioni").where("token_uid", token)) table("sessioni").delete(Json.num(s, "id"));
    }

    // ---- files ------------------------------------------------------------------------------

    /**
     * Keeps an upload under dataDir/uploads and records it in table "files" (fields as the app's
     * Allegato reads them; file_size in KB). file_path is the full URL that serves it back by GET.
     * The caller adds its own link fields (e.g. module, ref_id) to the returned record.
     */
    JsonObject saveFile(Request.Upload upload, String ext, String baseUrl, int aziendaId) throws IOException {
        String cleanExt = ext == null ? "" : ext.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        String raw = newToken() + (cleanExt.isEmpty() ? "" : "." + cleanExt);
        Files.write(uploads.resolve(raw), upload.bytes);
        String orig = upload.fileName != null ? upload.fileName : raw;
        return table("files").insert(Json.obj(
                "file_name", orig, "file_orig_name", orig, "file_raw_name", raw,
                "file_size", Math.round(upload.bytes.length / 1024.0 * 100) / 100.0,
                "file_type", upload.contentType, "file_ext", cleanExt,
                "file_path", baseUrl + "/files/" + raw, "file_azienda_id", aziendaId, "file_created", now()));
    }

    /** The stored upload with this raw name, or null (names with a path part are refused). */
    Path uploadedFile(String rawName) {
        if (rawName.isEmpty() || rawName.contains("/") || rawName.contains("\\") || rawName.startsWith(".")) return null;
        Path p = uploads.resolve(rawName);
        return Files.isRegularFile(p) ? p : null;
    }
}
