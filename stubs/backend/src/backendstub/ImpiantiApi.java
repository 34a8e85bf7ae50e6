// Part of the backend stand-in (stubs/backend): the ws_impianti endpoints (installations, their products, custom fields, report PDF).
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Installations live in table "impianti"; the products installed in "impianti_prodotti" (one row
 * per installed product: impianto_prodotto_impianto_id, impianto_prodotto_prodotto_id, quantity,
 * serial, price list, unit price); the custom fields of an installed product in
 * "impianti_custom_fields". All limited to the session's company.
 */
final class ImpiantiApi {
    private ImpiantiApi() {
    }

    static void register(Router r) {
        r.post("ws_impianti/impianti", ImpiantiApi::impianti);
        r.post("ws_impianti/impianto", ImpiantiApi::impianto);
        r.post("ws_impianti/insert_impianto", ImpiantiApi::insertImpianto);
        r.post("ws_impianti/update_impianto", ImpiantiApi::updateImpianto);
        r.post("ws_impianti/remove_impianto", ImpiantiApi::removeImpianto);
        r.post("ws_impianti/rapportino_pdf", ImpiantiApi::rapportinoPdf);
        r.post("ws_impianti/prodotti_impianto", ImpiantiApi::prodottiImpianto);
        r.post("ws_impianti/multi_insert_prodotto_impianto", ImpiantiApi::multiInsertProdotto);
        r.post("ws_impianti/remove_prodotto_impianto", ImpiantiApi::removeProdotto);
        r.post("ws_impianti/update_prodotto_impianto", ImpiantiApi::updateProdotto);
        r.post("ws_impianti/custom_fields", ImpiantiApi::customFields);
        r.post("ws_impianti/save_custom_fields", ImpiantiApi::saveCustomFields);
        r.post("ws_impianti/remove_custom_field", ImpiantiApi::removeCustomField);
    }

    static final List<String> FIELDS = Arrays.asList("impianto_nome", "impianto_cliente_id", "impianto_data",
            "impianto_matricola", "impianto_sede_id", "impianto_indirizzo", "impianto_citta", "impianto_descrizione",
            "impianto_coordinate", "impianto_latitudine", "impianto_longitudine", "impianto_lang");

    private static JsonObject own(Request q, Session s, Object id) {
        JsonObject i = q.store.table("impianti").find(id, s.aziendaId);
        if (i == null) throw Reply.fail(200, -1, "Impianto not found");
        return i;
    }

    static JsonObject view(Request q, JsonObject i) {
        JsonObject o = Json.copy(i);
        o.addProperty("anagrafica_ragione_sociale", Json.str(q.store.table("clienti").find(Json.num(i, "impianto_cliente_id")), "anagrafica_ragione_sociale"));
        return o;
    }

    /** Filters: find (name, serial, address, customer), cliente_id (installations are not limited by years). */
    static JsonObject impianti(Request q) {
        Session s = q.session();
        int clienteId = q.getInt("cliente_id", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject i : q.store.table("impianti").of(s.aziendaId)) {
            JsonObject v = view(q, i);
            if (clienteId > 0 && Json.num(i, "impianto_cliente_id") != clienteId) continue;
            if (!CommesseApi.matches(v, q.get("find"), "impianto_nome", "impianto_matricola", "impianto_indirizzo",
                    "impianto_citta", "impianto_descrizione", "anagrafica_ragione_sociale")) continue;
            list.add(v);
        }
        list.sort((x, y) -> Json.num(y, "impianto_id") - Json.num(x, "impianto_id"));
        return Reply.ok("impianti", Json.array(CommesseApi.page(q, list)));
    }

    static JsonObject impianto(Request q) {
        Session s = q.session();
        return Reply.ok("impianto", view(q, own(q, s, q.get("impianto_id"))));
    }

    /**
     * The sent fields (date as yyyy-MM-dd). Customer and sede must be the company's; with a sede
     * and no coordinates of its own, address and position are taken from the sede where empty.
     */
    private static JsonObject fields(Request q, Session s) {
        JsonObject o = new JsonObject();
        for (String k : FIELDS) {
            if (q.has(k)) o.addProperty(k, k.equals("impianto_data") ? CommesseApi.isoDate(q.get(k)) : q.get(k));
        }
        int clienteId = q.getInt("impianto_cliente_id", 0);
        if (clienteId > 0 && q.store.table("clienti").find(clienteId, s.aziendaId) == null) throw Reply.fail(200, -1, "Cliente not found");
        int sedeId = q.getInt("impianto_sede_id", 0);
        if (sedeId > 0) {
            JsonObject sede = q.store.table("sedi").find(sedeId, s.aziendaId);
            if (sede == null) throw Reply.fail(200, -1, "Sede not found");
            if (!"1".equals(q.get("impianto_coordinate"))) {
                String[][] from = {{"impianto_indirizzo", "sede_indirizzo"}, {"impianto_citta", "sede_citta"},
                        {"impianto_latitudine", "sede_latitudine"}, {"impianto_longitudine", "sede_longitudine"}};
                for (String[] f : from) {
                    if (q.get(f[0], "").isEmpty()) o.addProperty(f[0], Json.str(sede, f[1]));
                }
            }
        }
        return o;
    }

    static JsonObject insertImpianto(Request q) {
        Session s = q.session();
        JsonObject i = fields(q, s);
        i.addProperty("impianto_contatore", CommesseApi.nextContatore(q.store.table("impianti").of(s.aziendaId), "impianto_contatore"));
        i.addProperty("impianto_created", Store.now());
        i.addProperty("client_token", q.get("client_token"));
        int id = Json.num(q.store.table("impianti").insert(i, s.aziendaId), "impianto_id");
        String json = q.get("impianto_json_prodotti", "[]");
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
            if (e.isJsonObject()) addProdotto(q, s, id, e.getAsJsonObject());
        }
        AllegatiApi.adopt(q, "MOD_IMPIANTI", id);
        return Reply.ok("inserted_id", id);
    }

    static JsonObject updateImpianto(Request q) {
        Session s = q.session();
        int id = Json.num(own(q, s, q.get("impianto_id")), "impianto_id");
        q.store.table("impianti").update(id, fields(q, s));
        return Reply.ok("inserted_id", id);
    }

    static JsonObject removeImpianto(Request q) {
        Session s = q.session();
        int id = Json.num(own(q, s, q.get("impianto_id")), "impianto_id");
        q.store.table("impianti").delete(id);
        for (JsonObject ip : installed(q, s, id)) removeInstalled(q, Json.num(ip, "impianto_prodotto_id"));
        return Reply.ok();
    }

    static JsonObject rapportinoPdf(Request q) throws Exception {
        Session s = q.session();
        JsonObject i = view(q, own(q, s, q.get("impianto_id")));
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"Impianto N.", Json.str(i, "impianto_contatore")});
        rows.add(new String[]{"Nome", Json.str(i, "impianto_nome")});
        rows.add(new String[]{"Matricola", Json.str(i, "impianto_matricola")});
        rows.add(new String[]{"Cliente", Json.str(i, "anagrafica_ragione_sociale")});
        rows.add(new String[]{"Data", Json.str(i, "impianto_data")});
        rows.add(new String[]{"Indirizzo", Json.str(i, "impianto_indirizzo")});
        rows.add(new String[]{"Città", Json.str(i, "impianto_citta")});
        rows.add(new String[]{"Descrizione", Json.str(i, "impianto_descrizione")});
        for (JsonObject p : prodotti(q, s, Json.num(i, "impianto_id"))) {
            rows.add(new String[]{"Prodotto " + Json.str(p, "prodotto_codice"), Json.str(p, "prodotto_nome") + " x " + Json.str(p, "impianto_prodotto_quantita")});
            for (JsonObject f : q.store.table("impianti_custom_fields").where("impianto_prodotto_id", Json.num(p, "impianto_prodotto_id"))) {
                rows.add(new String[]{"  " + Json.str(f, "custom_field_label"), Json.str(f, "custom_field_value")});
            }
        }
        return Reply.ok("rapportino_pdf", Documents.pdf(q, "Impianto " + Json.str(i, "impianto_nome"), rows));
    }

    // ---- installed products ------------------------------------------------------------------

    private static List<JsonObject> installed(Request q, Session s, int impiantoId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ip : q.store.table("impianti_prodotti").of(s.aziendaId)) {
            if (Json.num(ip, "impianto_prodotto_impianto_id") == impiantoId) out.add(ip);
        }
        return out;
    }

    /** The installed products as the app's Prodotto reads them: the product, with the installation's quantity, serial, list and price. */
    private static List<JsonObject> prodotti(Request q, Session s, int impiantoId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ip : installed(q, s, impiantoId)) {
            JsonObject p = q.store.table("prodotti").find(Json.num(ip, "impianto_prodotto_prodotto_id"));
            if (p == null) continue;
            JsonObject v = ProdottiApi.view(q, p);
            for (String k : ip.keySet()) v.add(k, ip.get(k).deepCopy());
            v.add("prodotto_qta", ip.get("impianto_prodotto_quantita"));
            String prezzo = Json.str(ip, "impianto_prodotto_prezzo");
            if (prezzo != null && !prezzo.isEmpty()) v.addProperty("prezzo_unitario", prezzo);
            out.add(v);
        }
        return out;
    }

    static JsonObject prodottiImpianto(Request q) {
        Session s = q.session();
        return Reply.ok("prodotti_impianto", Json.array(prodotti(q, s, Json.num(own(q, s, q.get("impianto_id")), "impianto_id"))));
    }

    /** One product sent as {prodotto_id, prodotto_qta, listino_id, prodotto_prezzo_unitario[, impianto_prodotto_matricola]}. */
    private static void addProdotto(Request q, Session s, int impiantoId, JsonObject p) {
        int prodottoId = Json.num(p, "prodotto_id");
        if (q.store.table("prodotti").find(prodottoId, s.aziendaId) == null) throw Reply.fail(200, -1, "Prodotto not found");
        Double qta = Json.dbl(p, "prodotto_qta");
        q.store.table("impianti_prodotti").insert(Json.obj("impianto_prodotto_impianto_id", impiantoId,
                "impianto_prodotto_prodotto_id", prodottoId, "impianto_prodotto_quantita", qta == null || qta < 1 ? 1 : qta,
                "impianto_prodotto_matricola", Json.str(p, "impianto_prodotto_matricola"),
                "listino_id", Json.num(p, "listino_id") > 0 ? Json.num(p, "listino_id") : null,
                "impianto_prodotto_prezzo", Json.str(p, "prodotto_prezzo_unitario")), s.aziendaId);
    }

    /** JSON: {impianto_id, prodotti:[...]}. */
    static JsonObject multiInsertProdotto(Request q) {
        Session s = q.session();
        JsonObject body = q.json();
        int id = Json.num(own(q, s, Json.str(body, "impianto_id")), "impianto_id");
        JsonArray prodotti = body.has("prodotti") && body.get("prodotti").isJsonArray() ? body.getAsJsonArray("prodotti") : new JsonArray();
        for (JsonElement e : prodotti) {
            if (e.isJsonObject()) addProdotto(q, s, id, e.getAsJsonObject());
        }
        return Reply.ok();
    }

    private static JsonObject ownInstalled(Request q, Session s, Object id) {
        JsonObject ip = q.store.table("impianti_prodotti").find(id, s.aziendaId);
        if (ip == null) throw Reply.fail(200, -1, "Prodotto impianto not found");
        return ip;
    }

    private static void removeInstalled(Request q, int id) {
        q.store.table("impianti_prodotti").delete(id);
        for (JsonObject f : q.store.table("impianti_custom_fields").where("impianto_prodotto_id", id)) {
            q.store.table("impianti_custom_fields").delete(Json.num(f, "custom_field_id"));
        }
    }

    static JsonObject removeProdotto(Request q) {
        Session s = q.session();
        removeInstalled(q, Json.num(ownInstalled(q, s, q.get("impianto_prodotto_id")), "impianto_prodotto_id"));
        return Reply.ok();
    }

    /** JSON: {impianto_prodotto_id, prodotto_prezzo_unitario, prodotto_qta, impianto_prodotto_matricola, listino_id}. */
    static JsonObject updateProdotto(Request q) {
        Session s = q.session();
        JsonObject body = q.json();
        int id = Json.num(ownInstalled(q, s, Json.str(body, "impianto_prodotto_id")), "impianto_prodotto_id");
        Double qta = Json.dbl(body, "prodotto_qta");
        q.store.table("impianti_prodotti").update(id, Json.obj("impianto_prodotto_quantita", qta == null ? 1 : qta,
                "impianto_prodotto_prezzo", Json.str(body, "prodotto_prezzo_unitario"),
                "impianto_prodotto_matricola", Json.str(body, "impianto_prodotto_matricola"),
                "listino_id", Json.num(body, "listino_id") > 0 ? Json.num(body, "listino_id") : null));
        return Reply.ok();
    }

    // ---- custom fields of an installed product ----------------------------------------------

    static JsonObject customFields(Request q) {
        Session s = q.session();
        int id = Json.num(ownInstalled(q, s, q.get("impianto_prodotto_id")), "impianto_prodotto_id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject f : q.store.table("impianti_custom_fields").where("impianto_prodotto_id", id)) list.add(Json.copy(f));
        return Reply.ok("custom_fields", Json.array(list));
    }

    /** JSON: {impianto_prodotto_id, custom_fields:[{custom_field_id?, label, value, value_type}]}: updates those with an id, adds the others. */
    static JsonObject saveCustomFields(Request q) {
        Session s = q.session();
        JsonObject body = q.json();
        int id = Json.num(ownInstalled(q, s, Json.str(body, "impianto_prodotto_id")), "impianto_prodotto_id");
        Table t = q.store.table("impianti_custom_fields");
        JsonArray fields = body.has("custom_fields") && body.get("custom_fields").isJsonArray() ? body.getAsJsonArray("custom_fields") : new JsonArray();
        for (JsonElement e : fields) {
            if (!e.isJsonObject()) continue;
            JsonObject f = e.getAsJsonObject();
            String type = Json.str(f, "value_type");
            JsonObject row = Json.obj("custom_field_label", Json.str(f, "label"), "custom_field_value", Json.str(f, "value"),
                    "custom_field_type", type == null ? "Text" : type);
            JsonObject old = Json.num(f, "custom_field_id") > 0 ? t.find(Json.num(f, "custom_field_id"), s.aziendaId) : null;
            if (old != null && Json.num(old, "impianto_prodotto_id") == id) {
                t.update(Json.num(old, "custom_field_id"), row);
            } else {
                row.addProperty("impianto_prodotto_id", id);
                t.insert(row, s.aziendaId);
            }
        }
        return Reply.ok();
    }

    static JsonObject removeCustomField(Request q) {
        Session s = q.session();
        Table t = q.store.table("impianti_custom_fields");
        JsonObject f = t.find(q.get("custom_field_id"), s.aziendaId);
        if (f == null) return Reply.status(-1, "Custom field not found");
        t.delete(Json.num(f, "custom_field_id"));
        return Reply.ok();
    }
}
