// Part of the backend stand-in (stubs/backend): the ws_opportunita endpoints (CRM opportunities and their events).
package backendstub;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Opportunities live in table "opportunita" (owner in opportunita_uid), with their states
 * "opportunita_stati" and sources "opportunita_fonti"; events in "opportunita_eventi" (linked by
 * evento_opportunita_id) with their types in "eventi_tipologie". Names shown with a record
 * (customer, contact, state, source, agent, owner) are joined when answering.
 */
final class OpportunitaApi {
    private OpportunitaApi() {
    }

    static void register(Router r) {
        r.post("ws_opportunita/opportunities", OpportunitaApi::opportunities);
        r.post("ws_opportunita/opportunita", OpportunitaApi::opportunita);
        r.post("ws_opportunita/save_opportunita", OpportunitaApi::saveOpportunita);
        r.post("ws_opportunita/remove_opportunita", OpportunitaApi::removeOpportunita);
        r.post("ws_opportunita/stati", OpportunitaApi::stati);
        r.post("ws_opportunita/fonti", OpportunitaApi::fonti);
        r.post("ws_opportunita/eventi", OpportunitaApi::eventi);
        r.post("ws_opportunita/evento", OpportunitaApi::evento);
        r.post("ws_opportunita/save_evento", OpportunitaApi::saveEvento);
        r.post("ws_opportunita/remove_evento", OpportunitaApi::removeEvento);
        r.post("ws_opportunita/tipologie_evento", OpportunitaApi::tipologieEvento);
    }

    private static final List<String> OPPORTUNITA_IDS = Arrays.asList("opportunita_cliente_id",
            "opportunita_contatto_id", "opportunita_stato_id", "opportunita_fonte_id", "opportunita_agente_id",
            "opportunita_block");
    private static final List<String> EVENTO_TEXTS = Arrays.asList("evento_nome", "evento_desc",
            "evento_location", "evento_dalle_ore", "evento_alle_ore", "evento_data");
    private static final List<String> EVENTO_IDS = Arrays.asList("evento_all_day", "evento_opportunita_id",
            "evento_addetto_id");

    /** Empty text is stored as null (an empty column), other text as sent. */
    private static String text(Request q, String name) {
        String v = q.get(name);
        return v == null || v.isEmpty() ? null : v;
    }

    /** "First Last" of a user, or null. */
    static String fullName(Store store, int userId) {
        JsonObject u = store.table("utenti").find(userId);
        if (u == null) return null;
        return ((Json.str(u, "fname") == null ? "" : Json.str(u, "fname")) + " "
                + (Json.str(u, "lname") == null ? "" : Json.str(u, "lname"))).trim();
    }

    /** The opportunity as the app's Opportunita reads it: the record plus the joined names and its customer. */
    static JsonObject view(Store store, JsonObject o) {
        JsonObject v = Json.copy(o);
        JsonObject stato = store.table("opportunita_stati").find(Json.num(o, "opportunita_stato_id"));
        v.addProperty("opportunita_stato_desc", Json.str(stato, "opportunita_stato_descrizione"));
        v.addProperty("opportunita_stato_colore", Json.str(stato, "opportunita_stato_colore"));
        JsonObject fonte = store.table("opportunita_fonti").find(Json.num(o, "opportunita_fonte_id"));
        v.addProperty("opportunita_fonte_desc", Json.str(fonte, "opportunita_fonte_descrizione"));
        if (fonte != null) v.addProperty("opportunita_fonte_azienda_id", Json.num(fonte, "opportunita_fonte_azienda_id"));
        JsonObject contatto = store.table("contatti").find(Json.num(o, "opportunita_contatto_id"));
        if (contatto != null) {
            v.addProperty("contatto_fullname", (Json.str(contatto, "contatto_nome") + " " + Json.str(contatto, "contatto_cognome")).trim());
        }
        v.addProperty("agent_fullname", fullName(store, Json.num(o, "opportunita_agente_id")));
        v.addProperty("owner_fullname", fullName(store, Json.num(o, "opportunita_uid")));
        JsonObject cliente = store.table("clienti").find(Json.num(o, "opportunita_cliente_id"));
        if (cliente != null) {
            for (String k : cliente.keySet()) {
                if (k.startsWith("anagrafica_")) v.add(k, cliente.get(k).deepCopy());
            }
            v.addProperty("anagrafica_tipo", Json.str(cliente, "anagrafica_tipologia"));
        }
        return v;
    }

    private static JsonObject find(Request q, Session s, String param) {
        JsonObject o = q.store.table("opportunita").find(q.get(param), s.aziendaId);
        if (o == null) throw Reply.fail(404, -1, "Opportunity not found");
        return o;
    }

    /**
     * Newest first. Filters: years (created year in the comma list), find (title, description or
     * customer name), agente_id, stato_id, fonte_id; paged by num/offset (all when num is missing).
     */
    static JsonObject opportunities(Request q) {
        Session s = q.session();
        List<String> years = q.get("years") == null ? null : Arrays.asList(q.get("years").split(","));
        String find = q.get("find", "").trim().toLowerCase(Locale.ROOT);
        int agente = q.getInt("agente_id", 0), stato = q.getInt("stato_id", 0), fonte = q.getInt("fonte_id", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : q.store.table("opportunita").of(s.aziendaId)) {
            String created = Json.str(o, "opportunita_created");
            if (years != null && (created == null || !years.contains(created.substring(0, 4)))) continue;
            if (agente > 0 && Json.num(o, "opportunita_agente_id") != agente) continue;
            if (stato != 0 && Json.num(o, "opportunita_stato_id") != stato) continue;
            if (fonte > 0 && Json.num(o, "opportunita_fonte_id") != fonte) continue;
            JsonObject v = view(q.store, o);
            String text = (Json.str(v, "opportunita_titolo") + " " + Json.str(v, "opportunita_descrizione") + " "
                    + Json.str(v, "anagrafica_ragione_sociale")).toLowerCase(Locale.ROOT);
            if (!find.isEmpty() && !text.contains(find)) continue;
            list.add(v);
        }
        list.sort(Comparator.comparing((JsonObject o) -> Json.num(o, "opportunita_id")).reversed());
        int offset = Math.max(0, q.getInt("offset", 0)), num = q.getInt("num", list.size());
        List<JsonObject> page = list.subList(Math.min(offset, list.size()), Math.min(list.size(), offset + num));
        return Reply.ok("opportunita", Json.array(page));
    }

    static JsonObject opportunita(Request q) {
        Session s = q.session();
        return Reply.ok("opportunita", view(q.store, find(q, s, "opportunita_id")));
    }

    /** "dd/MM/yyyy" (as the app sends it) or "yyyy-MM-dd" to "yyyy-MM-dd"; anything else as sent. */
    private static String isoDate(String d) {
        try {
            return LocalDate.parse(d, DateTimeFormatter.ofPattern("dd/MM/yyyy")).toString();
        } catch (Exception e) {
            return d;
        }
    }

    /**
     * Inserts (no opportunita_id) or updates the opportunity. On insert the files uploaded with
     * the same client_token are linked to the new record.
     */
    static JsonObject saveOpportunita(Request q) {
        Session s = q.session();
        JsonObject fields = Json.obj("opportunita_titolo", q.get("opportunita_titolo", ""),
                "opportunita_descrizione", q.get("opportunita_descrizione", ""),
                "opportunita_importo", Json.dbl(q.json(), "opportunita_importo") == null ? 0 : Json.dbl(q.json(), "opportunita_importo"),
                "opportunita_probability", text(q, "opportunita_probability") == null ? null : q.getInt("opportunita_probability", 0),
                "opportunita_expected_close", text(q, "opportunita_expected_close") == null ? null : isoDate(q.get("opportunita_expected_close")));
        for (String f : OPPORTUNITA_IDS) fields.addProperty(f, q.getInt(f, 0));
        if (q.store.table("clienti").find(q.get("opportunita_cliente_id"), s.aziendaId) == null) {
            return Reply.status(-1, "Customer not found");
        }
        Table t = q.store.table("opportunita");
        if (q.getInt("opportunita_id", 0) > 0) {
            JsonObject o = find(q, s, "opportunita_id");
            t.update(Json.num(o, "opportunita_id"), fields);
            return Reply.ok("inserted_id", Json.num(o, "opportunita_id"));
        }
        int contatore = 0;
        for (JsonObject o : t.of(s.aziendaId)) contatore = Math.max(contatore, Json.num(o, "opportunita_contatore"));
        fields.addProperty("opportunita_contatore", contatore + 1);
        fields.addProperty("opportunita_uid", s.userId);
        fields.addProperty("opportunita_created", LocalDate.now().toString());
        JsonObject o = t.insert(fields, s.aziendaId);
        AllegatiApi.adopt(q, "MOD_OPPORTUNITA", Json.num(o, "opportunita_id"));
        return Reply.ok("inserted_id", Json.num(o, "opportunita_id"));
    }

    /** Removes the opportunity and its events. */
    static JsonObject removeOpportunita(Request q) {
        Session s = q.session();
        JsonObject o = find(q, s, "opportunita_id");
        int id = Json.num(o, "opportunita_id");
        for (JsonObject e : q.store.table("opportunita_eventi").where("evento_opportunita_id", id)) {
            q.store.table("opportunita_eventi").delete(Json.num(e, "evento_id"));
        }
        q.store.table("opportunita").delete(id);
        return Reply.ok();
    }

    static JsonObject stati(Request q) {
        Session s = q.session();
        return Reply.ok("stati", Json.array(q.store.table("opportunita_stati").of(s.aziendaId)));
    }

    static JsonObject fonti(Request q) {
        Session s = q.session();
        return Reply.ok("fonti", Json.array(q.store.table("opportunita_fonti").of(s.aziendaId)));
    }

    /** The event as the app's Evento reads it: the record plus its type and the addetto's name and avatar. */
    static JsonObject eventoView(Store store, JsonObject e) {
        JsonObject v = Json.copy(e);
        JsonObject tipo = store.table("eventi_tipologie").find(Json.num(e, "evento_tipologia_id"));
        if (tipo != null) {
            v.addProperty("evento_tipologia_descrizione", Json.str(tipo, "evento_tipologie_descrizione"));
            v.addProperty("evento_tipologia_colore", Json.str(tipo, "evento_tipologie_colore"));
            v.addProperty("evento_tipologia_azienda_id", Json.num(tipo, "evento_tipologie_azienda_id"));
        }
        JsonObject addetto = store.table("utenti").find(Json.num(e, "evento_addetto_id"));
        if (addetto != null) {
            v.addProperty("evento_owner_fullname", fullName(store, Json.num(e, "evento_addetto_id")));
            v.addProperty("fullname", fullName(store, Json.num(e, "evento_addetto_id")));
            v.addProperty("avatar", Json.str(addetto, "avatar"));
            v.addProperty("avatar_color", Json.str(addetto, "avatar_color"));
            v.addProperty("avatar_text_color", Json.str(addetto, "avatar_text_color"));
        }
        return v;
    }

    private static JsonObject findEvento(Request q, Session s) {
        JsonObject e = q.store.table("opportunita_eventi").find(q.get("evento_id"), s.aziendaId);
        if (e == null) throw Reply.fail(404, -1, "Event not found");
        return e;
    }

    /** The events of one opportunity, by date and start time. */
    static JsonObject eventi(Request q) {
        Session s = q.session();
        JsonObject o = find(q, s, "opportunita_id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : q.store.table("opportunita_eventi").where("evento_opportunita_id", Json.num(o, "opportunita_id"))) {
            list.add(eventoView(q.store, e));
        }
        list.sort(Comparator.comparing((JsonObject e) -> Json.str(e, "evento_data") + " " + Json.str(e, "evento_dalle_ore")));
        return Reply.ok("eventi", Json.array(list));
    }

    /** One event; the app reads it under data.opportunita. */
    static JsonObject evento(Request q) {
        Session s = q.session();
        return Reply.ok("opportunita", eventoView(q.store, findEvento(q, s)));
    }

    /** Inserts (no evento_id) or updates an event of an opportunity; evento_tipologia is the type id. */
    static JsonObject saveEvento(Request q) {
        Session s = q.session();
        JsonObject fields = Json.obj("evento_tipologia_id", q.getInt("evento_tipologia", 0));
        for (String f : EVENTO_TEXTS) fields.addProperty(f, text(q, f));
        fields.addProperty("evento_location", q.get("evento_location", ""));
        for (String f : EVENTO_IDS) fields.addProperty(f, q.getInt(f, 0));
        Table t = q.store.table("opportunita_eventi");
        if (q.getInt("evento_id", 0) > 0) {
            JsonObject e = findEvento(q, s);
            t.update(Json.num(e, "evento_id"), fields);
            return Reply.ok("inserted_id", Json.num(e, "evento_id"));
        }
        find(q, s, "evento_opportunita_id");
        fields.addProperty("evento_uid", s.userId);
        JsonObject e = t.insert(fields, s.aziendaId);
        return Reply.ok("inserted_id", Json.num(e, "evento_id"));
    }

    static JsonObject removeEvento(Request q) {
        Session s = q.session();
        q.store.table("opportunita_eventi").delete(Json.num(findEvento(q, s), "evento_id"));
        return Reply.ok();
    }

    static JsonObject tipologieEvento(Request q) {
        Session s = q.session();
        return Reply.ok("tipologie", Json.array(q.store.table("eventi_tipologie").of(s.aziendaId)));
    }
}
