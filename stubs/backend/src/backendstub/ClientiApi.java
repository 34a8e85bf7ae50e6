// Part of the backend stand-in (stubs/backend): the ws_clienti endpoints (customers and leads, their sedi).
package backendstub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Customers and leads live in table "clienti" (anagrafica_tipologia CLIENTE or LEAD), their
 * addresses in "sedi" (sede_anagrafica_id; the principal one, sede_principale 1, is the legal
 * seat made with the customer), the kinds of sede in "tipologie_sedi". The address fields of a
 * customer (anagrafica_indirizzo, ...) are read from its principal sede.
 */
final class ClientiApi {
    private ClientiApi() {
    }

    /** The fields of Anagrafica.generateWsParameters, stored as sent. */
    static final String[] ANAGRAFICA_FIELDS = {"anagrafica_privato", "anagrafica_nome", "anagrafica_cognome",
            "anagrafica_codice_personale", "anagrafica_ragione_sociale", "anagrafica_cod_fisc", "anagrafica_p_iva",
            "anagrafica_telefono", "anagrafica_fax", "anagrafica_email", "anagrafica_www", "anagrafica_cod_dest",
            "anagrafica_mobile", "anagrafica_email_admin", "anagrafica_email_pec", "anagrafica_settore", "anagrafica_fonte"};

    /** The fields of Sede.generateWsParameters, stored as sent. */
    static final String[] SEDE_FIELDS = {"sede_stato", "sede_stato_iso", "sede_provincia", "sede_provincia_sigla",
            "sede_citta", "sede_cap", "sede_indirizzo", "sede_telefono", "sede_fax", "sede_email", "sede_www",
            "sede_latitudine", "sede_longitudine", "sede_interno", "sede_scala", "sede_piano"};

    static void register(Router r) {
        r.post("ws_clienti/clienti", ClientiApi::clienti);
        r.post("ws_clienti/cliente", ClientiApi::cliente);
        r.post("ws_clienti/sedi", ClientiApi::sedi);
        r.post("ws_clienti/tipologie_sedi", ClientiApi::tipologieSedi);
        r.post("ws_clienti/insert_cliente", ClientiApi::insertCliente);
        r.post("ws_clienti/update_cliente", ClientiApi::updateCliente);
        r.post("ws_clienti/remove_cliente", ClientiApi::removeCliente);
        r.post("ws_clienti/insert_sede", ClientiApi::insertSede);
        r.post("ws_clienti/update_sede", ClientiApi::updateSede);
        r.post("ws_clienti/remove_sede", ClientiApi::removeSede);
    }

    /** A customer user sees only the anagrafica its login is linked to. */
    static boolean visible(Session s, JsonObject c) {
        return !s.isCustomer() || Json.num(c, "anagrafica_id") == Json.num(s.membership, "anagrafica_id");
    }

    /** The company's customer with this id; HTTP 404 when there is none (or the user may not see it). */
    static JsonObject owned(Request q, Session s, String id) {
        JsonObject c = id == null ? null : q.store.table("clienti").find(id, s.aziendaId);
        if (c == null || !visible(s, c)) throw Reply.fail(404, -1, "Anagrafica not found");
        return c;
    }

    /** The sedi of a customer, the principal one first. */
    static List<JsonObject> sediOf(Request q, Session s, int anagraficaId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject sede : q.store.table("sedi").of(s.aziendaId)) {
            if (Json.num(sede, "sede_anagrafica_id") == anagraficaId) out.add(sede);
        }
        out.sort(Comparator.comparingInt((JsonObject o) -> -Json.num(o, "sede_principale")).thenComparingInt(o -> Json.num(o, "sede_id")));
        return out;
    }

    /** A customer as the app's Anagrafica reads it: the record, with the address of its principal sede. */
    static JsonObject view(Request q, Session s, JsonObject c) {
        JsonObject v = Json.copy(c);
        List<JsonObject> sedi = sediOf(q, s, Json.num(c, "anagrafica_id"));
        if (!sedi.isEmpty() && Json.num(sedi.get(0), "sede_principale") == 1) {
            JsonObject sede = sedi.get(0);
            for (String f : new String[]{"indirizzo", "cap", "citta", "provincia", "provincia_sigla", "stato", "latitudine", "longitudine"}) {
                v.add("anagrafica_" + f, sede.get("sede_" + f) == null ? null : sede.get("sede_" + f).deepCopy());
            }
        }
        return v;
    }

    static boolean matches(JsonObject o, String find, String... fields) {
        if (find == null || find.isBlank()) return true;
        String f = find.trim().toLowerCase(Locale.ROOT);
        for (String field : fields) {
            String value = Json.str(o, field);
            if (value != null && value.toLowerCase(Locale.ROOT).contains(f)) return true;
        }
        return false;
    }

    /** The rows from offset, at most num of them (all when num is missing). */
    static <T> List<T> page(Request q, List<T> rows) {
        int offset = Math.max(0, q.getInt("offset", 0)), num = q.getInt("num", 0);
        if (offset >= rows.size()) return new ArrayList<>();
        return new ArrayList<>(rows.subList(offset, num > 0 ? Math.min(rows.size(), offset + num) : rows.size()));
    }

    /** tipologia (comma list, e.g. CLIENTE,LEAD) limits the kinds; find searches names, codes, city, e-mail and VAT number. */
    static JsonObject clienti(Request q) {
        Session s = q.session();
        List<String> tipologie = new ArrayList<>();
        for (String t : q.get("tipologia", "").split(",")) {
            if (!t.isBlank()) tipologie.add(t.trim().toUpperCase(Locale.ROOT));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : q.store.table("clienti").of(s.aziendaId)) {
            String tipologia = Json.str(c, "anagrafica_tipologia");
            if (!visible(s, c) || !tipologie.isEmpty() && (tipologia == null || !tipologie.contains(tipologia.toUpperCase(Locale.ROOT)))) continue;
            JsonObject v = view(q, s, c);
            if (matches(v, q.get("find"), "anagrafica_ragione_sociale", "anagrafica_nome", "anagrafica_cognome",
                    "anagrafica_codice_personale", "anagrafica_citta", "anagrafica_email", "anagrafica_p_iva")) rows.add(v);
        }
        rows.sort(Comparator.comparing((JsonObject o) -> String.valueOf(Json.str(o, "anagrafica_ragione_sociale")).toLowerCase(Locale.ROOT)));
        return Reply.ok("clienti", Json.array(page(q, rows)));
    }

    static JsonObject cliente(Request q) {
        Session s = q.session();
        return Reply.ok("cliente", view(q, s, owned(q, s, q.get("anagrafica_id"))));
    }

    /** The sedi with the description of their tipologia. */
    static JsonObject sedi(Request q) {
        Session s = q.session();
        JsonObject c = owned(q, s, q.get("anagrafica_id"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject sede : sediOf(q, s, Json.num(c, "anagrafica_id"))) {
            JsonObject v = Json.copy(sede);
            JsonObject tipologia = q.store.table("tipologie_sedi").find(Json.num(sede, "tipologia_sede_id"), s.aziendaId);
            v.addProperty("tipologia_sede_descrizione", Json.str(tipologia, "tipologia_sede_descrizione"));
            out.add(v);
        }
        return Reply.ok("sedi", Json.array(out));
    }

    static JsonObject tipologieSedi(Request q) {
        Session s = q.session();
        return Reply.ok("tipologie_sedi", Json.array(q.store.table("tipologie_sedi").of(s.aziendaId)));
    }

    static JsonObject fields(Request q, String... names) {
        JsonObject o = new JsonObject();
        for (String n : names) {
            if (q.has(n)) o.addProperty(n, q.get(n));
        }
        return o;
    }

    /** The next running number of a table's records in the company. */
    static int nextContatore(Table t, int aziendaId, String field) {
        int max = 0;
        for (JsonObject r : t.of(aziendaId)) max = Math.max(max, Json.num(r, field));
        return max + 1;
    }

    /** A sede from its fields, with a known tipologia (a missing one gives the company's default). */
    static JsonObject sedeFrom(Request q, Session s, int anagraficaId) {
        JsonObject sede = fields(q, SEDE_FIELDS);
        sede.addProperty("sede_anagrafica_id", anagraficaId);
        int tipologia = q.getInt("tipologia_sede_id", 0);
        if (q.store.table("tipologie_sedi").find(tipologia, s.aziendaId) == null) {
            tipologia = 0;
            for (JsonObject t : q.store.table("tipologie_sedi").of(s.aziendaId)) {
                if (tipologia == 0 || Json.num(t, "tipologia_sede_default") == 1) tipologia = Json.num(t, "tipologia_sede_id");
            }
        }
        sede.addProperty("tipologia_sede_id", tipologia);
        return sede;
    }

    /**
     * A new customer or lead with its legal seat (the sede fields sent with it, principal).
     * client_token is kept on the record: attachments uploaded with it before the save belong to it.
     */
    static JsonObject insertCliente(Request q) {
        Session s = q.session();
        Table clienti = q.store.table("clienti");
        JsonObject c = fields(q, ANAGRAFICA_FIELDS);
        String tipologia = q.get("anagrafica_tipologia", "CLIENTE").toUpperCase(Locale.ROOT);
        c.addProperty("anagrafica_tipologia", tipologia);
        c.addProperty("anagrafica_lead", q.getInt("anagrafica_lead", "LEAD".equals(tipologia) ? 1 : 0));
        c.addProperty("anagrafica_contatore", nextContatore(clienti, s.aziendaId, "anagrafica_contatore"));
        c.addProperty("client_token", q.get("client_token"));
        c.addProperty("anagrafica_created", Store.now());
        int id = Json.num(clienti.insert(c, s.aziendaId), "anagrafica_id");
        JsonObject sede = sedeFrom(q, s, id);
        sede.addProperty("sede_principale", 1);
        q.store.table("sedi").insert(sede, s.aziendaId);
        return Reply.ok("inserted_id", id);
    }

    static JsonObject updateCliente(Request q) {
        Session s = q.session();
        JsonObject c = owned(q, s, q.get("anagrafica_id"));
        q.store.table("clienti").update(Json.num(c, "anagrafica_id"), fields(q, ANAGRAFICA_FIELDS));
        return Reply.ok("inserted_id", Json.num(c, "anagrafica_id"));
    }

    /** Removes the customer and its sedi. */
    static JsonObject removeCliente(Request q) {
        Session s = q.session();
        JsonObject c = owned(q, s, q.get("anagrafica_id"));
        int id = Json.num(c, "anagrafica_id");
        for (JsonObject sede : sediOf(q, s, id)) q.store.table("sedi").delete(Json.num(sede, "sede_id"));
        q.store.table("clienti").delete(id);
        return Reply.ok();
    }

    static JsonObject insertSede(Request q) {
        Session s = q.session();
        JsonObject c = owned(q, s, q.get("anagrafica_id"));
        JsonObject sede = sedeFrom(q, s, Json.num(c, "anagrafica_id"));
        sede.addProperty("sede_principale", 0);
        return Reply.ok("inserted_id", Json.num(q.store.table("sedi").insert(sede, s.aziendaId), "sede_id"));
    }

    static JsonObject ownedSede(Request q, Session s) {
        JsonObject sede = q.store.table("sedi").find(q.get("sede_id", ""), s.aziendaId);
        if (sede == null) throw Reply.fail(404, -1, "Sede not found");
        return sede;
    }

    static JsonObject updateSede(Request q) {
        Session s = q.session();
        JsonObject sede = ownedSede(q, s);
        JsonObject changes = sedeFrom(q, s, Json.num(sede, "sede_anagrafica_id"));
        q.store.table("sedi").update(Json.num(sede, "sede_id"), changes);
        return Reply.ok("inserted_id", Json.num(sede, "sede_id"));
    }

    static JsonObject removeSede(Request q) {
        Session s = q.session();
        q.store.table("sedi").delete(Json.num(ownedSede(q, s), "sede_id"));
        return Reply.ok();
    }
}
