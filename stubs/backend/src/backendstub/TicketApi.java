// Part of the backend stand-in (stubs/backend): the ws_ticket endpoints (tickets, comments and internal notes, relations).
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Tickets live in table "tickets" (anagrafica_id = the customer company, ticket_uid = the customer
 * user, ticket_owner_id = who opened it, ticket_utenti_utente_id = the assigned staff as an array);
 * names, state and customer fields are joined at answer time. "ticket_stati" is shared by all
 * companies, as the app fixes id 1 for a new ticket and 8 (Ticket.STATUS_CLOSED) for a closed one;
 * stato_chiuso / stato_risolto mark the states the NON_CHIUSI / NON_RISOLTI filters leave out.
 * Comments and internal notes ("ticket_note", ticket_nota_private 1) may answer another note
 * (ticket_nota_reply_to); "ticket_relazioni" links two tickets; "ticket_preferiti" holds each
 * user's starred tickets; "ticket_config" the company's ticket settings. A customer user sees the
 * tickets he opened or is the customer of (a super client: all of his anagrafica's) and no
 * internal notes.
 */
final class TicketApi {
    private TicketApi() {
    }

    static void register(Router r) {
        r.post("ws_ticket/tickets", TicketApi::tickets);
        r.post("ws_ticket/ticket", TicketApi::ticket);
        r.post("ws_ticket/conf", TicketApi::conf);
        r.post("ws_ticket/stati", TicketApi::stati);
        r.post("ws_ticket/categorie", TicketApi::categorie);
        r.post("ws_ticket/save_ticket", TicketApi::saveTicket);
        r.post("ws_ticket/remove", TicketApi::remove);
        r.post("ws_ticket/star", TicketApi::star);
        r.post("ws_ticket/genera_intervento", TicketApi::generaIntervento);
        r.post("ws_ticket/note", TicketApi::note);
        r.post("ws_ticket/save_nota", TicketApi::saveNota);
        r.post("ws_ticket/remove_nota", TicketApi::removeNota);
        r.post("ws_ticket/show_relationship", TicketApi::showRelationship);
        r.post("ws_ticket/relations_search", TicketApi::relationsSearch);
        r.post("ws_ticket/save_relationship", TicketApi::saveRelationship);
        r.post("ws_ticket/remove_relationship", TicketApi::removeRelationship);
    }

    private static final List<String> RELATION_TYPES = Arrays.asList("DUPLICATE", "CHILD_OF", "PARENT_OF", "RELATED");

    /** Some answers of this module carry status_code as a boolean (the app reads it so). */
    private static JsonObject done(JsonObject data) {
        return Json.obj("status_code", true, "message", "OK", "data", data == null ? new JsonObject() : data);
    }

    private static boolean visible(Session s, JsonObject t) {
        if (!s.isCustomer()) return true;
        if (Json.num(t, "ticket_uid") == s.userId || Json.num(t, "ticket_owner_id") == s.userId) return true;
        return Json.num(s.membership, "superclient") == 1 && Json.num(t, "anagrafica_id") == Json.num(s.membership, "anagrafica_id");
    }

    /** The ticket named by the parameter, of the user's company and visible to him. */
    private static JsonObject find(Request q, Session s, String param) {
        JsonObject t = q.store.table("tickets").find(q.getInt(param, 0), s.aziendaId);
        if (t == null || !visible(s, t)) throw Reply.fail(404, -1, "Ticket not found");
        return t;
    }

    private static void canWrite(Session s, String modulo) {
        if (!s.can(modulo, 'W')) throw Reply.fail(403, -1, "Not allowed");
    }

    private static String fullName(JsonObject user) {
        if (user == null) return null;
        String f = Json.str(user, "fname"), l = Json.str(user, "lname");
        return ((f == null ? "" : f) + " " + (l == null ? "" : l)).trim();
    }

    private static List<Integer> assigned(JsonObject t) {
        List<Integer> ids = new ArrayList<>();
        JsonElement e = t.get("ticket_utenti_utente_id");
        if (e != null && e.isJsonArray()) e.getAsJsonArray().forEach(x -> ids.add(x.getAsInt()));
        return ids;
    }

    /** The ticket as the app's Ticket reads it, with names, state, customer and anagrafica joined. */
    private static JsonObject view(Request q, Session s, JsonObject t) {
        JsonObject v = Json.copy(t);
        JsonObject stato = q.store.table("ticket_stati").find(Json.num(t, "ticket_stato_id"));
        v.addProperty("ticket_stato_value", Json.str(stato, "stato_value"));
        v.addProperty("ticket_stato_colore", Json.str(stato, "stato_colore"));
        v.addProperty("ticket_categoria_descrizione", Json.str(q.store.table("ticket_categorie").find(Json.num(t, "ticket_categoria_id")), "categoria_descrizione"));
        JsonObject cliente = q.store.table("clienti").find(Json.num(t, "anagrafica_id"), s.aziendaId);
        if (cliente != null) {
            for (String k : cliente.keySet()) {
                if (k.startsWith("anagrafica_") && !k.equals("anagrafica_id")) v.add(k, cliente.get(k).deepCopy());
            }
        }
        JsonObject impianto = q.store.table("impianti").find(Json.num(t, "ticket_impianto_id"), s.aziendaId);
        v.addProperty("impianto_nome", Json.str(impianto, "impianto_nome"));
        v.addProperty("owner_nome", fullName(q.store.table("utenti").find(Json.num(t, "ticket_owner_id"))));
        JsonObject customer = q.store.table("utenti").find(Json.num(t, "ticket_uid"));
        v.addProperty("user_name", Json.str(customer, "user_name"));
        v.addProperty("fname", Json.str(customer, "fname"));
        v.addProperty("lname", Json.str(customer, "lname"));
        JsonArray ids = new JsonArray();
        List<String> names = new ArrayList<>();
        for (int id : assigned(t)) {
            ids.add(String.valueOf(id));
            String n = fullName(q.store.table("utenti").find(id));
            if (n != null) names.add(n);
        }
        v.add("ticket_utenti_utente_id", ids);
        v.addProperty("assegnatario_nome", names.isEmpty() ? null : String.join(", ", names));
        boolean star = false;
        for (JsonObject p : q.store.table("ticket_preferiti").where("ticket_id", Json.num(t, "ticket_id"))) {
            star |= Json.num(p, "utente_id") == s.userId;
        }
        v.addProperty("ticket_preferred", star ? 1 : 0);
        return v;
    }

    private static boolean matches(Request q, JsonObject t, String find) {
        String f = find.toLowerCase(Locale.ROOT);
        JsonObject cliente = q.store.table("clienti").find(Json.num(t, "anagrafica_id"));
        for (String text : new String[] {Json.str(t, "ticket_riassunto"), Json.str(t, "ticket_descrizione"),
                Json.str(t, "ticket_contatore"), Json.str(t, "ticket_tags"), Json.str(cliente, "anagrafica_ragione_sociale")}) {
            if (text != null && text.toLowerCase(Locale.ROOT).contains(f)) return true;
        }
        return false;
    }

    /** The list with the app's filters; starred first, then newest first; paged by num/offset. */
    static JsonObject tickets(Request q) {
        Session s = q.session();
        String find = q.get("find", ""), years = q.get("years", ""), stato = q.get("stato", ""), priorita = q.get("priorita", "");
        int agente = q.getInt("utente_selected", 0), categoria = q.getInt("categoria_id", 0), owner = q.getInt("ticket_owner_id", 0);
        int anagrafica = q.getInt("ticket_anagrafica_id", 0), customer = q.getInt("ticket_customer_id", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : q.store.table("tickets").of(s.aziendaId)) {
            JsonObject st = q.store.table("ticket_stati").find(Json.num(t, "ticket_stato_id"));
            String created = Json.str(t, "ticket_created");
            if (!visible(s, t)) continue;
            if (!find.isEmpty() && !matches(q, t, find)) continue;
            if (!years.isEmpty() && created != null && !Arrays.asList(years.split(",")).contains(created.substring(0, 4))) continue;
            if (agente > 0 && !assigned(t).contains(agente)) continue;
            if (stato.equals("NON_CHIUSI") && Json.num(st, "stato_chiuso") == 1) continue;
            if (stato.equals("NON_RISOLTI") && (Json.num(st, "stato_chiuso") == 1 || Json.num(st, "stato_risolto") == 1)) continue;
            if (stato.matches("\\d+") && Json.num(t, "ticket_stato_id") != Integer.parseInt(stato)) continue;
            if (!priorita.isEmpty() && !priorita.equalsIgnoreCase(Json.str(t, "ticket_priorita"))) continue;
            if (categoria > 0 && Json.num(t, "ticket_categoria_id") != categoria) continue;
            if (owner > 0 && Json.num(t, "ticket_owner_id") != owner) continue;
            if (anagrafica > 0 && Json.num(t, "anagrafica_id") != anagrafica) continue;
            if (customer > 0 && Json.num(t, "ticket_uid") != customer) continue;
            list.add(view(q, s, t));
        }
        list.sort((a, b) -> Json.num(a, "ticket_preferred") != Json.num(b, "ticket_preferred")
                ? Json.num(b, "ticket_preferred") - Json.num(a, "ticket_preferred")
                : String.valueOf(Json.str(b, "ticket_created")).compareTo(String.valueOf(Json.str(a, "ticket_created"))));
        int offset = Math.max(0, q.getInt("offset", 0)), num = q.getInt("num", list.size());
        List<JsonObject> page = list.subList(Math.min(offset, list.size()), Math.min(list.size(), offset + Math.max(0, num)));
        return Reply.ok("tickets", Json.array(page));
    }

    static JsonObject ticket(Request q) {
        Session s = q.session();
        return Reply.ok("ticket", view(q, s, find(q, s, "ticket_id")));
    }

    static JsonObject conf(Request q) {
        Session s = q.session();
        List<JsonObject> found = q.store.table("ticket_config").of(s.aziendaId);
        JsonObject c = found.isEmpty() ? Json.obj("ticket_config_enable_impianti", 0) : Json.copy(found.get(0));
        return Reply.ok("config", c);
    }

    static JsonObject stati(Request q) {
        q.session();
        return Reply.ok("stati", Json.array(q.store.table("ticket_stati").all()));
    }

    static JsonObject categorie(Request q) {
        Session s = q.session();
        return Reply.ok("categorie", Json.array(q.store.table("ticket_categorie").of(s.aziendaId)));
    }

    /**
     * Insert (no ticket_id) or update. A customer's ticket is always for his own anagrafica and
     * himself; a new ticket is owned by whoever opens it unless the app names an owner. Files
     * uploaded with the new ticket's client_token are linked to it.
     */
    static JsonObject saveTicket(Request q) {
        Session s = q.session();
        canWrite(s, "ticket");
        boolean isNew = q.getInt("ticket_id", 0) <= 0;
        JsonObject t = isNew ? new JsonObject() : find(q, s, "ticket_id");
        JsonObject f = new JsonObject();
        for (String k : new String[] {"ticket_riassunto", "ticket_descrizione", "ticket_tags", "ticket_priorita",
                "ticket_info_addizionali", "ticket_passaggi", "ticket_origin"}) {
            f.addProperty(k, q.get(k, ""));
        }
        for (String k : new String[] {"ticket_stato_id", "ticket_categoria_id", "ticket_owner_id", "ticket_uid", "ticket_impianto_id", "notifica_tecnici"}) {
            f.addProperty(k, q.getInt(k, 0));
        }
        f.addProperty("anagrafica_id", q.getInt("ticket_anagrafica_id", 0));
        JsonArray utenti = new JsonArray();
        for (String id : q.get("ticket_utenti_utente_id", "").split(",")) {
            if (id.trim().matches("\\d+") && q.store.membership(Integer.parseInt(id.trim()), s.aziendaId) != null) utenti.add(Integer.parseInt(id.trim()));
        }
        f.add("ticket_utenti_utente_id", utenti);
        if (q.store.table("ticket_stati").find(Json.num(f, "ticket_stato_id")) == null) f.addProperty("ticket_stato_id", 1);
        if (s.isCustomer()) {
            f.addProperty("anagrafica_id", Json.num(s.membership, "anagrafica_id"));
            f.addProperty("ticket_uid", isNew ? s.userId : Json.num(t, "ticket_uid"));
        }
        if (Json.num(f, "ticket_owner_id") <= 0) f.addProperty("ticket_owner_id", isNew ? s.userId : Json.num(t, "ticket_owner_id"));
        if (!isNew) {
            q.store.table("tickets").update(Json.num(t, "ticket_id"), f);
            return Reply.ok("inserted_id", Json.num(t, "ticket_id"));
        }
        int contatore = 0;
        for (JsonObject o : q.store.table("tickets").of(s.aziendaId)) contatore = Math.max(contatore, Json.num(o, "ticket_contatore"));
        f.addProperty("ticket_contatore", contatore + 1);
        f.addProperty("ticket_comment_flag", 0);
        f.addProperty("ticket_deleted", 0);
        f.addProperty("ticket_created", Store.now());
        int id = Json.num(q.store.table("tickets").insert(f, s.aziendaId), "ticket_id");
        AllegatiApi.adopt(q, "MOD_TICKET", id);
        return Reply.ok("inserted_id", id);
    }

    /** Deletes the ticket with its notes, relations and stars. */
    static JsonObject remove(Request q) {
        Session s = q.session();
        canWrite(s, "ticket");
        int id = Json.num(find(q, s, "ticket_id"), "ticket_id");
        q.store.table("tickets").delete(id);
        for (JsonObject n : q.store.table("ticket_note").where("ticket_nota_ticket_id", id)) q.store.table("ticket_note").delete(Json.num(n, "ticket_nota_id"));
        for (JsonObject r : q.store.table("ticket_relazioni").of(s.aziendaId)) {
            if (Json.num(r, "ticket_relation_from_ticket_id") == id || Json.num(r, "ticket_relation_to_ticket_id") == id) {
                q.store.table("ticket_relazioni").delete(Json.num(r, "ticket_relation_id"));
            }
        }
        for (JsonObject p : q.store.table("ticket_preferiti").where("ticket_id", id)) q.store.table("ticket_preferiti").delete(Json.num(p, "id"));
        return done(null);
    }

    /** Stars or unstars the ticket for the logged-in user. */
    static JsonObject star(Request q) {
        Session s = q.session();
        int id = Json.num(find(q, s, "ticket_id"), "ticket_id");
        for (JsonObject p : q.store.table("ticket_preferiti").where("ticket_id", id)) {
            if (Json.num(p, "utente_id") == s.userId) {
                q.store.table("ticket_preferiti").delete(Json.num(p, "id"));
                return Reply.ok();
            }
        }
        q.store.table("ticket_preferiti").insert(Json.obj("ticket_id", id, "utente_id", s.userId));
        return Reply.ok();
    }

    /**
     * A new work order (table "interventi", as its seed rows) for the ticket's customer and
     * impianto, dated today, in the company's first state, with the ticket's text, priority and
     * assigned staff; intervento_ticket_id links it back to the ticket.
     */
    static JsonObject generaIntervento(Request q) {
        Session s = q.session();
        canWrite(s, "interventi");
        JsonObject t = find(q, s, "ticket_id");
        int stato = 0, priorita = 0, contatore = 0;
        for (JsonObject o : q.store.table("interventi_stati").of(s.aziendaId)) {
            if (stato == 0 || Json.num(o, "intervento_stato_id") < stato) stato = Json.num(o, "intervento_stato_id");
        }
        for (JsonObject o : q.store.table("interventi_priorita").of(s.aziendaId)) {
            if (String.valueOf(Json.str(t, "ticket_priorita")).equalsIgnoreCase(Json.str(o, "intervento_priorita_descrizione"))) priorita = Json.num(o, "intervento_priorita_id");
        }
        for (JsonObject o : q.store.table("interventi").of(s.aziendaId)) contatore = Math.max(contatore, Json.num(o, "intervento_contatore"));
        JsonObject cliente = q.store.table("clienti").find(Json.num(t, "anagrafica_id"), s.aziendaId);
        String testo = Json.str(t, "ticket_riassunto") + "\n" + Json.str(t, "ticket_descrizione");
        JsonArray utenti = new JsonArray();
        assigned(t).forEach(utenti::add);
        JsonObject i = Json.obj("intervento_contatore", contatore + 1, "intervento_cliente_id", Json.num(t, "anagrafica_id"),
                "intervento_commessa_id", 0, "intervento_impianto_id", Json.num(t, "ticket_impianto_id"),
                "intervento_data", Store.now().substring(0, 10), "intervento_stato_id", stato, "intervento_priorita_id", priorita,
                "intervento_categoria_id", 0, "intervento_descrizione", testo, "intervento_descrizione_clean", testo,
                "intervento_lang", "it", "intervento_note", "",
                "intervento_durata", 0.0, "intervento_interno", 0, "intervento_fatturato", 0, "intervento_diritto_chiamata", 0,
                "intervento_crediti", 0, "intervento_matt_da", "", "intervento_matt_a", "", "intervento_pome_da", "", "intervento_pome_a", "",
                "intervento_trasferta", 0,
                "intervento_localita", cliente == null ? "" : Json.str(cliente, "anagrafica_indirizzo") + ", " + Json.str(cliente, "anagrafica_citta"),
                "intervento_latitudine", cliente == null ? null : Json.dbl(cliente, "anagrafica_latitudine"),
                "intervento_longitudine", cliente == null ? null : Json.dbl(cliente, "anagrafica_longitudine"),
                "intervento_km", 0, "intervento_costo_spese", 0, "intervento_note_spese", "", "intervento_signature_path", "",
                "intervento_uid", s.userId, "intervento_destination_toggle", 0, "utenti_selected", utenti, "mezzi_selected", new JsonArray(),
                "intervento_percontodi_id", 0, "intervento_referente_id", 0, "interventi_responsabile", s.userId,
                "intervento_movimenta_magazzino", 0, "intervento_magazzino_id", 0, "intervento_ticket_id", Json.num(t, "ticket_id"));
        return Reply.ok("inserted_id", Json.num(q.store.table("interventi").insert(i, s.aziendaId), "intervento_id"));
    }

    /** A note as the app's Nota reads it (prefix "ticket"), with its author and its replies. */
    private static JsonObject notaView(Request q, JsonObject n, List<JsonObject> all) {
        JsonObject v = Json.copy(n);
        v.addProperty("id", Json.num(n, "ticket_nota_id"));
        JsonObject user = q.store.table("utenti").find(Json.num(n, "ticket_nota_uid"));
        JsonObject m = q.store.membership(Json.num(n, "ticket_nota_uid"), Json.num(n, "ticket_nota_azienda_id"));
        for (String k : new String[] {"user_name", "email", "fname", "lname", "avatar", "avatar_color", "avatar_text_color"}) {
            v.addProperty(k, Json.str(user, k));
        }
        v.addProperty("role", Json.str(m, "utenti_azienda_role"));
        JsonArray replies = new JsonArray();
        for (JsonObject r : all) {
            if (Json.num(r, "ticket_nota_reply_to") == Json.num(n, "ticket_nota_id")) replies.add(notaView(q, r, all));
        }
        v.add("replies", replies);
        return v;
    }

    /** The comments (is_private 0) or internal notes (1) of a ticket, oldest first, replies nested. */
    static JsonObject note(Request q) {
        Session s = q.session();
        int id = Json.num(find(q, s, "ticket_id"), "ticket_id");
        int priv = q.getInt("is_private", 0) == 1 ? 1 : 0;
        List<JsonObject> all = new ArrayList<>();
        if (priv == 0 || !s.isCustomer()) {
            for (JsonObject n : q.store.table("ticket_note").where("ticket_nota_ticket_id", id)) {
                if (Json.num(n, "ticket_nota_private") == priv) all.add(n);
            }
        }
        all.sort((a, b) -> String.valueOf(Json.str(a, "ticket_nota_created")).compareTo(String.valueOf(Json.str(b, "ticket_nota_created"))));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : all) {
            if (Json.num(n, "ticket_nota_reply_to") <= 0) out.add(notaView(q, n, all));
        }
        return Reply.ok("note", Json.array(out));
    }

    /** A comment, internal note or reply; chiudi_ticket=1 also closes the ticket. */
    static JsonObject saveNota(Request q) {
        Session s = q.session();
        JsonObject t = find(q, s, "ticket_id");
        int replyTo = q.getInt("reply_to", 0);
        if (replyTo > 0 && q.store.table("ticket_note").find(replyTo, s.aziendaId) == null) throw Reply.fail(404, -1, "Note not found");
        JsonObject n = q.store.table("ticket_note").insert(Json.obj("ticket_nota_ticket_id", Json.num(t, "ticket_id"),
                "ticket_nota_descrizione", q.get("ticket_nota_descrizione", ""), "ticket_nota_private", q.getInt("ticket_nota_private", 0),
                "ticket_nota_reply_to", replyTo, "ticket_nota_file_id", q.getInt("ticket_nota_file_id", 0), "ticket_nota_uid", s.userId,
                "ticket_nota_deleted", 0, "ticket_nota_created", Store.now()), s.aziendaId);
        if (q.getInt("chiudi_ticket", 0) == 1) {
            for (JsonObject st : q.store.table("ticket_stati").where("stato_chiuso", 1)) t.addProperty("ticket_stato_id", Json.num(st, "stato_id"));
        }
        return done(Json.obj("inserted_id", Json.num(n, "ticket_nota_id")));
    }

    /** Deletes a note with its replies. */
    static JsonObject removeNota(Request q) {
        Session s = q.session();
        JsonObject n = q.store.table("ticket_note").find(q.getInt("ticket_nota_id", 0), s.aziendaId);
        if (n == null) throw Reply.fail(404, -1, "Note not found");
        List<JsonObject> gone = new ArrayList<>(List.of(n));
        for (int i = 0; i < gone.size(); i++) {
            gone.addAll(q.store.table("ticket_note").where("ticket_nota_reply_to", Json.num(gone.get(i), "ticket_nota_id")));
            q.store.table("ticket_note").delete(Json.num(gone.get(i), "ticket_nota_id"));
        }
        return done(null);
    }

    /** The tickets linked to this one, each seen from this ticket (CHILD_OF read backwards is PARENT_OF). */
    static JsonObject showRelationship(Request q) {
        Session s = q.session();
        int id = Json.num(find(q, s, "ticket_id"), "ticket_id");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : q.store.table("ticket_relazioni").of(s.aziendaId)) {
            boolean from = Json.num(r, "ticket_relation_from_ticket_id") == id;
            if (!from && Json.num(r, "ticket_relation_to_ticket_id") != id) continue;
            JsonObject other = q.store.table("tickets").find(Json.num(r, from ? "ticket_relation_to_ticket_id" : "ticket_relation_from_ticket_id"));
            if (other == null || !visible(s, other)) continue;
            String type = Json.str(r, "ticket_relation_type");
            if (!from && type.endsWith("_OF")) type = type.equals("CHILD_OF") ? "PARENT_OF" : "CHILD_OF";
            JsonObject stato = q.store.table("ticket_stati").find(Json.num(other, "ticket_stato_id"));
            JsonObject v = Json.copy(r);
            v.addProperty("ticket_relation_type", type);
            v.addProperty("ticket_relation_type_naked", type);
            v.addProperty("ticket_link_id", Json.num(other, "ticket_id"));
            v.addProperty("ticket_contatore", Json.str(other, "ticket_contatore"));
            v.addProperty("ticket_riassunto", Json.str(other, "ticket_riassunto"));
            v.addProperty("ticket_stato", Json.str(stato, "stato_value"));
            v.addProperty("ticket_stato_colore", Json.str(stato, "stato_colore"));
            out.add(v);
        }
        return Reply.ok("relationships", Json.array(out));
    }

    /** Tickets that may be linked to this one: the others matching query, not yet linked to it. */
    static JsonObject relationsSearch(Request q) {
        Session s = q.session();
        int id = Json.num(find(q, s, "ticket_id"), "ticket_id");
        List<Integer> linked = new ArrayList<>(List.of(id));
        for (JsonObject r : q.store.table("ticket_relazioni").of(s.aziendaId)) {
            if (Json.num(r, "ticket_relation_from_ticket_id") == id) linked.add(Json.num(r, "ticket_relation_to_ticket_id"));
            if (Json.num(r, "ticket_relation_to_ticket_id") == id) linked.add(Json.num(r, "ticket_relation_from_ticket_id"));
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : q.store.table("tickets").of(s.aziendaId)) {
            if (!linked.contains(Json.num(t, "ticket_id")) && visible(s, t) && matches(q, t, q.get("query", ""))) out.add(view(q, s, t));
        }
        return Reply.ok("relationships", Json.array(out));
    }

    static JsonObject saveRelationship(Request q) {
        Session s = q.session();
        canWrite(s, "ticket");
        int from = Json.num(find(q, s, "from_id"), "ticket_id"), to = Json.num(find(q, s, "to_id"), "ticket_id");
        String type = q.get("type", "");
        if (from == to || !RELATION_TYPES.contains(type)) return Json.obj("status_code", false, "message", "Relation not valid");
        JsonObject r = q.store.table("ticket_relazioni").insert(Json.obj("ticket_relation_type", type,
                "ticket_relation_from_ticket_id", from, "ticket_relation_to_ticket_id", to, "ticket_relation_uid", s.userId,
                "ticket_relation_created", Store.now()), s.aziendaId);
        return done(Json.obj("inserted_id", Json.num(r, "ticket_relation_id")));
    }

    static JsonObject removeRelationship(Request q) {
        Session s = q.session();
        canWrite(s, "ticket");
        if (q.store.table("ticket_relazioni").find(q.getInt("ticket_relation_id", 0), s.aziendaId) == null) throw Reply.fail(404, -1, "Relation not found");
        q.store.table("ticket_relazioni").delete(q.getInt("ticket_relation_id", 0));
        return Reply.ok();
    }
}
