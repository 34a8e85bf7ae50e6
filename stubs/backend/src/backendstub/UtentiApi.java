// Part of the backend stand-in (stubs/backend): the ws_utenti endpoints (users, customers, avatar).
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Users live in table "utenti" (login data, names, avatar); "utenti_aziende" joins a user to a
 * company with the role (superuser / user / customer), the permessi_* strings and, for customer
 * users, the linked anagrafica_id.
 */
final class UtentiApi {
    private UtentiApi() {
    }

    static void register(Router r) {
        r.post("ws_utenti/utente", UtentiApi::utente);
        r.post("ws_utenti/utenti", UtentiApi::utenti);
        r.post("ws_utenti/customer", UtentiApi::customer);
        r.post("ws_utenti/upload_avatar", UtentiApi::uploadAvatar);
        r.post("ws_utenti/remove_avatar", UtentiApi::removeAvatar);
    }

    /**
     * A user as the app's Utente reads it, for one company: the "utenti" record without its
     * secrets, plus the company's role and permissions. Other modules use this for user lists.
     */
    static JsonObject view(JsonObject user, JsonObject membership) {
        JsonObject u = Json.copy(user);
        u.remove("password");
        u.remove("two_factor_code");
        u.addProperty("id", Json.num(user, "utente_id"));
        String f = Json.str(user, "fname"), l = Json.str(user, "lname");
        u.addProperty("utente_nome", ((f == null ? "" : f) + " " + (l == null ? "" : l)).trim());
        u.addProperty("utente_avatar", Json.str(user, "avatar"));
        u.addProperty("utente_avatar_color", Json.str(user, "avatar_color"));
        u.addProperty("utente_avatar_text_color", Json.str(user, "avatar_text_color"));
        if (membership != null) {
            for (String k : membership.keySet()) {
                if (!k.startsWith("utenti_azienda_")) u.add(k, membership.get(k).deepCopy());
            }
            u.addProperty("role", Json.str(membership, "utenti_azienda_role"));
        }
        return u;
    }

    /** The logged-in user, with aziende[] (companies to switch to), utente_tariffe and azienda_abbonamento. */
    static JsonObject utente(Request q) {
        Session s = q.session();
        JsonObject u = view(s.user, s.membership);
        List<JsonObject> aziende = new ArrayList<>();
        for (JsonObject m : q.store.memberships(s.userId)) {
            int aziendaId = Json.num(m, "utenti_azienda_azienda_id");
            JsonObject azienda = q.store.table("aziende").find(aziendaId);
            if (azienda == null) continue;
            aziende.add(Json.obj("azienda_id", aziendaId,
                    "ragione_sociale", Json.str(azienda, "azienda_ragione_sociale"),
                    "default", Json.num(m, "utenti_azienda_default") == 1 ? "1" : "0",
                    "selected", aziendaId == s.aziendaId ? "1" : "0"));
        }
        u.add("aziende", Json.array(aziende));
        u.add("utente_tariffe", Json.array(q.store.table("tariffe").of(s.aziendaId)));
        u.addProperty("azienda_abbonamento", Json.str(s.azienda, "azienda_abbonamento"));
        return Reply.ok("utente", u);
    }

    /** The company's staff (superusers and users, not customers, not banned). */
    static JsonObject utenti(Request q) {
        Session s = q.session();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : q.store.table("utenti_aziende").of(s.aziendaId)) {
            JsonObject user = q.store.table("utenti").find(Json.num(m, "utenti_azienda_utente_id"));
            if (user != null && Json.num(user, "banned") != 1 && !"customer".equals(Json.str(m, "utenti_azienda_role"))) {
                list.add(view(user, m));
            }
        }
        return Reply.ok("utenti", Json.array(list));
    }

    /** The company's customer users; with cliente_id > 0 only those linked to that anagrafica. */
    static JsonObject customer(Request q) {
        Session s = q.session();
        int clienteId = q.getInt("cliente_id", 0);
        JsonArray list = new JsonArray();
        for (JsonObject m : q.store.table("utenti_aziende").of(s.aziendaId)) {
            if (!"customer".equals(Json.str(m, "utenti_azienda_role"))) continue;
            if (clienteId > 0 && Json.num(m, "anagrafica_id") != clienteId) continue;
            JsonObject user = q.store.table("utenti").find(Json.num(m, "utenti_azienda_utente_id"));
            if (user == null) continue;
            JsonObject c = new JsonObject();
            for (String k : m.keySet()) {
                if (k.startsWith("utenti_azienda_")) c.add(k, m.get(k).deepCopy());
            }
            c.addProperty("azienda_ragione_sociale", Json.str(s.azienda, "azienda_ragione_sociale"));
            c.addProperty("user_name", Json.str(user, "user_name"));
            c.addProperty("utenti_email", Json.str(user, "email"));
            c.addProperty("banned", Json.num(user, "banned"));
            c.addProperty("user_role", Json.str(m, "utenti_azienda_role"));
            c.addProperty("last_visit", Json.str(user, "last_visit"));
            c.addProperty("first_name", Json.str(user, "fname"));
            c.addProperty("last_name", Json.str(user, "lname"));
            c.addProperty("anagrafica_id", Json.num(m, "anagrafica_id"));
            list.add(c);
        }
        return Reply.ok("customers", list);
    }

    /** Multipart: file part "userfile", file_ext. The stored file's URL becomes the user's avatar. */
    static JsonObject uploadAvatar(Request q) throws Exception {
        Session s = q.session();
        Request.Upload file = q.file("userfile");
        if (file == null || file.bytes.length == 0) return Reply.status(-1, "No file received (part userfile)");
        String ext = q.get("file_ext", file.fileName != null && file.fileName.contains(".")
                ? file.fileName.substring(file.fileName.lastIndexOf('.') + 1) : "");
        JsonObject stored = q.store.saveFile(file, ext, q.baseUrl(), s.aziendaId);
        stored.addProperty("module", "AVATAR");
        stored.addProperty("ref_id", s.userId);
        String url = Json.str(stored, "file_path");
        q.store.table("utenti").update(s.userId, Json.obj("avatar", url));
        return Reply.ok(Json.obj("avatar", url, "file_id", Json.num(stored, "file_id")));
    }

    static JsonObject removeAvatar(Request q) {
        Session s = q.session();
        q.store.table("utenti").update(s.userId, Json.obj("avatar", ""));
        return Reply.ok(Json.obj("avatar", ""));
    }
}
