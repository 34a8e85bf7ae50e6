// Part of the backend stand-in (stubs/backend): the ws_contatti endpoints (contacts of the customers).
package backendstub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Contacts live in table "contatti"; contatto_cliente_id links one to a customer ("clienti"),
 * whose anagrafica_ragione_sociale each answer joins in.
 */
final class ContattiApi {
    private ContattiApi() {
    }

    /** The fields of Contatto.generateWsParameters, stored as sent. */
    static final String[] CONTATTO_FIELDS = {"contatto_prefisso", "contatto_nome", "contatto_cognome", "contatto_cod_fisc",
            "contatto_indirizzo", "contatto_cap", "contatto_citta", "contatto_provincia", "contatto_provincia_sigla",
            "contatto_telefono", "contatto_cellulare", "contatto_fax", "contatto_email", "contatto_www", "contatto_ruolo"};

    static void register(Router r) {
        r.post("ws_contatti/contatti", ContattiApi::contatti);
        r.post("ws_contatti/contatto", ContattiApi::contatto);
        r.post("ws_contatti/insert_contatto", ContattiApi::insertContatto);
        r.post("ws_contatti/update_contatto", ContattiApi::updateContatto);
        r.post("ws_contatti/remove_contatto", ContattiApi::removeContatto);
    }

    static JsonObject view(Request q, Session s, JsonObject c) {
        JsonObject v = Json.copy(c);
        JsonObject cliente = q.store.table("clienti").find(Json.num(c, "contatto_cliente_id"), s.aziendaId);
        v.addProperty("anagrafica_ragione_sociale", Json.str(cliente, "anagrafica_ragione_sociale"));
        return v;
    }

    static JsonObject owned(Request q, Session s) {
        JsonObject c = q.store.table("contatti").find(q.get("contatto_id", ""), s.aziendaId);
        if (c == null || s.isCustomer() && Json.num(c, "contatto_cliente_id") != Json.num(s.membership, "anagrafica_id")) {
            throw Reply.fail(404, -1, "Contatto not found");
        }
        return c;
    }

    /** cliente_id limits to one customer's contacts; find searches names, customer, e-mail, phones and role; num/offset page. */
    static JsonObject contatti(Request q) {
        Session s = q.session();
        int clienteId = q.getInt("cliente_id", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : q.store.table("contatti").of(s.aziendaId)) {
            if (clienteId > 0 && Json.num(c, "contatto_cliente_id") != clienteId) continue;
            if (s.isCustomer() && Json.num(c, "contatto_cliente_id") != Json.num(s.membership, "anagrafica_id")) continue;
            JsonObject v = view(q, s, c);
            if (ClientiApi.matches(v, q.get("find"), "contatto_nome", "contatto_cognome", "anagrafica_ragione_sociale",
                    "contatto_email", "contatto_telefono", "contatto_cellulare", "contatto_ruolo")) rows.add(v);
        }
        rows.sort(Comparator.comparing((JsonObject o) -> (Json.str(o, "contatto_cognome") + " " + Json.str(o, "contatto_nome")).toLowerCase(Locale.ROOT)));
        return Reply.ok("contatti", Json.array(ClientiApi.page(q, rows)));
    }

    static JsonObject contatto(Request q) {
        Session s = q.session();
        return Reply.ok("contatto", view(q, s, owned(q, s)));
    }

    /** The sent fields; contatto_cliente_id must be one of the company's customers, or empty for none. */
    static JsonObject fields(Request q, Session s) {
        JsonObject o = ClientiApi.fields(q, CONTATTO_FIELDS);
        int clienteId = q.getInt("contatto_cliente_id", 0);
        if (clienteId > 0) ClientiApi.owned(q, s, String.valueOf(clienteId));
        o.addProperty("contatto_cliente_id", clienteId);
        return o;
    }

    static JsonObject insertContatto(Request q) {
        Session s = q.session();
        Table contatti = q.store.table("contatti");
        JsonObject c = fields(q, s);
        c.addProperty("contatto_contatore", ClientiApi.nextContatore(contatti, s.aziendaId, "contatto_contatore"));
        c.addProperty("contatto_created", Store.now());
        return Reply.ok("inserted_id", Json.num(contatti.insert(c, s.aziendaId), "contatto_id"));
    }

    static JsonObject updateContatto(Request q) {
        Session s = q.session();
        int id = Json.num(owned(q, s), "contatto_id");
        q.store.table("contatti").update(id, fields(q, s));
        return Reply.ok("inserted_id", id);
    }

    static JsonObject removeContatto(Request q) {
        Session s = q.session();
        q.store.table("contatti").delete(Json.num(owned(q, s), "contatto_id"));
        return Reply.ok();
    }
}
