// Part of the backend stand-in (stubs/backend): the note endpoints of every module except ws_ticket.
package backendstub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Notes on a record, as the app's WsNote asks for them. Each module keeps its notes in its own
 * table ("interventi_note", "clienti_note", ...) with the field names the app's Nota reads, built
 * from the module's plural name p: p_nota_id, p_nota_descrizione, p_nota_uid, p_nota_azienda_id,
 * p_nota_created, p_nota_deleted, p_nota_file_id, and p_nota_ref_id for the record the note is on.
 * Reads add the author's user fields (user_name, email, role, fname, lname, avatar...).
 */
final class NoteApi {
    private NoteApi() {
    }

    /** One module's note endpoints: record table, the singular key of the record id and the plural prefix of the fields. */
    private static final class Kind {
        final String recordTable, singular, plural, noteTable;

        Kind(String recordTable, String singular, String plural) {
            this.recordTable = recordTable;
            this.singular = singular;
            this.plural = plural;
            this.noteTable = recordTable + "_note";
        }
    }

    private static final Kind INTERVENTI = new Kind("interventi", "intervento", "interventi");
    private static final Kind CLIENTI = new Kind("clienti", "anagrafica", "anagrafiche");
    private static final Kind COMMESSE = new Kind("commesse", "commessa", "commesse");
    private static final Kind IMPIANTI = new Kind("impianti", "impianto", "impianti");
    private static final Kind PRODOTTI = new Kind("prodotti", "prodotto", "prodotto");
    private static final Kind OPPORTUNITA = new Kind("opportunita", "opportunita", "opportunita");

    static void register(Router r) {
        r.post("ws_interventi/note_intervento", q -> list(q, INTERVENTI, "note_intervento"));
        r.post("ws_interventi/insert_nota_intervento", q -> insert(q, INTERVENTI, "nota_descrizione"));
        r.post("ws_interventi/remove_nota_intervento", q -> remove(q, INTERVENTI));
        Object[][] modules = {{"ws_clienti", CLIENTI}, {"ws_commesse", COMMESSE}, {"ws_impianti", IMPIANTI},
                {"ws_prodotti", PRODOTTI}, {"ws_opportunita", OPPORTUNITA}};
        for (Object[] m : modules) {
            Kind k = (Kind) m[1];
            r.post(m[0] + "/note", q -> list(q, k, "note"));
            r.post(m[0] + "/save_nota", q -> insert(q, k, k.plural + "_nota_descrizione"));
            r.post(m[0] + "/remove_nota", q -> remove(q, k));
        }
    }

    /** The record the note belongs to, in the caller's company; HTTP 200 with status -1 when it is not there. */
    private static JsonObject record(Request q, Session s, Kind k) {
        JsonObject rec = q.store.table(k.recordTable).find(q.getInt(k.singular + "_id", 0), s.aziendaId);
        if (rec == null) throw Reply.fail(200, -1, "Record not found: " + k.singular + "_id " + q.get(k.singular + "_id"));
        return rec;
    }

    /** data.<listKey>[]: the record's notes, newest first, each with its author's user fields. */
    static JsonObject list(Request q, Kind k, String listKey) {
        Session s = q.session();
        JsonObject rec = record(q, s, k);
        int recId = Json.num(rec, q.store.table(k.recordTable).idField);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : q.store.table(k.noteTable).of(s.aziendaId)) {
            if (Json.num(n, k.plural + "_nota_ref_id") != recId || Json.num(n, k.plural + "_nota_deleted") == 1) continue;
            JsonObject v = Json.copy(n);
            v.addProperty("id", Json.num(n, k.plural + "_nota_id"));
            if (k == INTERVENTI) v.addProperty("nota_interventi_intervento_id", recId);
            JsonObject author = q.store.table("utenti").find(Json.num(n, k.plural + "_nota_uid"));
            JsonObject member = q.store.membership(Json.num(n, k.plural + "_nota_uid"), s.aziendaId);
            if (author != null) {
                for (String f : new String[]{"user_name", "email", "fname", "lname", "avatar", "avatar_color", "avatar_text_color"}) {
                    v.addProperty(f, Json.str(author, f));
                }
            }
            v.addProperty("role", Json.str(member, "utenti_azienda_role"));
            out.add(0, v);
        }
        return Reply.ok(listKey, Json.array(out));
    }

    /** Stores a note written by the caller; data.inserted_id. */
    static JsonObject insert(Request q, Kind k, String textKey) {
        Session s = q.session();
        JsonObject rec = record(q, s, k);
        String text = q.get(textKey, "").trim();
        if (text.isEmpty()) return Reply.status(-1, textKey + " is required");
        String p = k.plural;
        JsonObject n = q.store.table(k.noteTable).insert(Json.obj(
                p + "_nota_ref_id", Json.num(rec, q.store.table(k.recordTable).idField),
                p + "_nota_descrizione", text, p + "_nota_uid", s.userId, p + "_nota_created", Store.now(),
                p + "_nota_deleted", 0, p + "_nota_file_id", 0), s.aziendaId);
        return Reply.ok("inserted_id", Json.num(n, p + "_nota_id"));
    }

    /** Marks the note <p>_nota_id deleted. */
    static JsonObject remove(Request q, Kind k) {
        Session s = q.session();
        String p = k.plural;
        JsonObject n = q.store.table(k.noteTable).find(q.getInt(p + "_nota_id", 0), s.aziendaId);
        if (n == null || Json.num(n, p + "_nota_deleted") == 1) return Reply.status(-1, "Note not found");
        n.addProperty(p + "_nota_deleted", 1);
        return Reply.ok();
    }
}
