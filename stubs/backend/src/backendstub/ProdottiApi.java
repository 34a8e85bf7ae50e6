// Part of the backend stand-in (stubs/backend): the ws_prodotti endpoints (products, brands, units, categories, warehouses, price lists).
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Products live in table "prodotti" with the price fields under the names the app's Prodotto reads
 * (prezzo_unitario, prezzo_perc_iva, costo_unitario, costo_perc_iva), categories as
 * categorie_selected [ids]. Lookups: "marche", "udm", "categorie_prodotti", "magazzini"; price
 * lists "listini" and their prices "listini_prodotti". All limited to the session's company.
 */
final class ProdottiApi {
    private ProdottiApi() {
    }

    static void register(Router r) {
        r.post("ws_prodotti/prodotti", ProdottiApi::prodotti);
        r.post("ws_prodotti/prodotto", ProdottiApi::prodotto);
        r.post("ws_prodotti/insert_prodotto", ProdottiApi::insertProdotto);
        r.post("ws_prodotti/update_prodotto", ProdottiApi::updateProdotto);
        r.post("ws_prodotti/remove_prodotto", ProdottiApi::removeProdotto);
        r.post("ws_prodotti/magazzini", ProdottiApi::magazzini);
        r.post("ws_prodotti/marche", ProdottiApi::marche);
        r.post("ws_prodotti/udm", ProdottiApi::udm);
        r.post("ws_prodotti/categorie", ProdottiApi::categorie);
        r.post("ws_prodotti/listini", ProdottiApi::listini);
    }

    /** Sent parameter -> stored field. */
    private static final String[][] FIELDS = {
            {"prodotto_codice", "prodotto_codice"}, {"prodotto_nome", "prodotto_nome"},
            {"prodotto_udm_id", "prodotto_udm_id"}, {"prodotto_marca_id", "prodotto_marca_id"},
            {"prodotto_descrizione", "prodotto_descrizione"}, {"prodotto_prezzo_unitario", "prezzo_unitario"},
            {"prodotto_prezzo_perc_iva", "prezzo_perc_iva"}, {"prodotto_costo_unitario", "costo_unitario"},
            {"prodotto_costo_perc_iva", "costo_perc_iva"}, {"prodotto_servizio", "prodotto_servizio"},
            {"prodotto_garanzia", "prodotto_garanzia"}, {"prodotto_soglia_minima", "prodotto_soglia_minima"},
            {"prodotto_quantita", "prodotto_giacenza"}, {"prodotto_giacenza", "prodotto_giacenza"},
            {"magazzino_id", "prodotto_magazzino_id"}};

    /** The product as the app's Prodotto reads it: brand, unit and warehouse names joined in. */
    static JsonObject view(Request q, JsonObject p) {
        JsonObject o = Json.copy(p);
        o.addProperty("marca_nome", Json.str(q.store.table("marche").find(Json.num(p, "prodotto_marca_id")), "marca_nome"));
        o.addProperty("prodotto_udm_nome", Json.str(q.store.table("udm").find(Json.num(p, "prodotto_udm_id")), "udm_nome"));
        o.addProperty("prodotto_magazzino_descrizione", Json.str(q.store.table("magazzini").find(Json.num(p, "prodotto_magazzino_id")), "name"));
        return o;
    }

    /** The price of a product in a price list, or null when the list does not hold it. */
    static JsonObject prezzoListino(Request q, int listinoId, int prodottoId) {
        for (JsonObject lp : q.store.table("listini_prodotti").where("listini_prodotti_listino_id", listinoId)) {
            if (Json.num(lp, "listini_prodotti_prodotto_id") == prodottoId) return lp;
        }
        return null;
    }

    /**
     * Filters: find (code, name, brand), marca_id, categoria_id, listino_id (only the list's
     * products, with its price and listino_id), paged by num/offset.
     */
    static JsonObject prodotti(Request q) {
        Session s = q.session();
        int marcaId = q.getInt("marca_id", 0), categoriaId = q.getInt("categoria_id", 0), listinoId = q.getInt("listino_id", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : q.store.table("prodotti").of(s.aziendaId)) {
            JsonObject v = view(q, p);
            if (!CommesseApi.matches(v, q.get("find"), "prodotto_codice", "prodotto_nome", "marca_nome", "prodotto_descrizione")) continue;
            if (marcaId > 0 && Json.num(p, "prodotto_marca_id") != marcaId) continue;
            if (categoriaId > 0 && !hasCategoria(p, categoriaId)) continue;
            if (listinoId > 0) {
                JsonObject lp = prezzoListino(q, listinoId, Json.num(p, "prodotto_id"));
                if (lp == null) continue;
                v.addProperty("prezzo_unitario", Json.str(lp, "prezzo_unitario"));
                v.addProperty("listino_id", listinoId);
            }
            list.add(v);
        }
        return Reply.ok("prodotti", Json.array(CommesseApi.page(q, list)));
    }

    private static boolean hasCategoria(JsonObject p, int categoriaId) {
        JsonArray cats = p.has("categorie_selected") && p.get("categorie_selected").isJsonArray() ? p.getAsJsonArray("categorie_selected") : new JsonArray();
        for (JsonElement c : cats) {
            if (c.getAsInt() == categoriaId) return true;
        }
        return false;
    }

    static JsonObject own(Request q, Session s, String param) {
        JsonObject p = q.store.table("prodotti").find(q.get(param), s.aziendaId);
        if (p == null) throw Reply.fail(200, -1, "Prodotto not found");
        return p;
    }

    static JsonObject prodotto(Request q) {
        Session s = q.session();
        return Reply.ok("prodotto", view(q, own(q, s, "prodotto_id")));
    }

    /** The sent fields under their stored names; brand, unit, warehouse and categories must be the company's. */
    private static JsonObject fields(Request q, Session s) {
        JsonObject o = new JsonObject();
        for (String[] f : FIELDS) {
            if (q.has(f[0])) o.addProperty(f[1], q.get(f[0]));
        }
        check(q, s, "marche", q.getInt("prodotto_marca_id", 0));
        check(q, s, "udm", q.getInt("prodotto_udm_id", 0));
        check(q, s, "magazzini", q.getInt("magazzino_id", 0));
        if (q.has("prodotto_json_categorie")) {
            String json = q.get("prodotto_json_categorie", "[]");
            JsonArray cats = new JsonArray();
            for (JsonElement c : JsonParser.parseString(json).getAsJsonArray()) {
                check(q, s, "categorie_prodotti", c.getAsInt());
                cats.add(c.getAsInt());
            }
            o.add("categorie_selected", cats);
        }
        return o;
    }

    private static void check(Request q, Session s, String table, int id) {
        if (id > 0 && q.store.table(table).find(id, s.aziendaId) == null) throw Reply.fail(200, -1, "Unknown id " + id + " in " + table);
    }

    static JsonObject insertProdotto(Request q) {
        Session s = q.session();
        JsonObject p = fields(q, s);
        p.addProperty("prodotto_contatore", CommesseApi.nextContatore(q.store.table("prodotti").of(s.aziendaId), "prodotto_contatore"));
        p.addProperty("prodotto_created", Store.now());
        p.addProperty("client_token", q.get("client_token"));
        int id = Json.num(q.store.table("prodotti").insert(p, s.aziendaId), "prodotto_id");
        AllegatiApi.adopt(q, "MOD_PRODOTTI", id);
        return Reply.ok("inserted_id", id);
    }

    static JsonObject updateProdotto(Request q) {
        Session s = q.session();
        int id = Json.num(own(q, s, "prodotto_id"), "prodotto_id");
        q.store.table("prodotti").update(id, fields(q, s));
        return Reply.ok("inserted_id", id);
    }

    static JsonObject removeProdotto(Request q) {
        Session s = q.session();
        int id = Json.num(own(q, s, "prodotto_id"), "prodotto_id");
        q.store.table("prodotti").delete(id);
        for (JsonObject lp : q.store.table("listini_prodotti").where("listini_prodotti_prodotto_id", id)) {
            q.store.table("listini_prodotti").delete(Json.num(lp, "id"));
        }
        return Reply.ok();
    }

    private static List<JsonObject> copies(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) out.add(Json.copy(r));
        return out;
    }

    static JsonObject magazzini(Request q) {
        return Reply.ok("magazzini", Json.array(copies(q.store.table("magazzini").of(q.session().aziendaId))));
    }

    static JsonObject marche(Request q) {
        return Reply.ok("marche", Json.array(copies(q.store.table("marche").of(q.session().aziendaId))));
    }

    static JsonObject udm(Request q) {
        return Reply.ok("udms", Json.array(copies(q.store.table("udm").of(q.session().aziendaId))));
    }

    static JsonObject categorie(Request q) {
        return Reply.ok("categorie", Json.array(copies(q.store.table("categorie_prodotti").of(q.session().aziendaId))));
    }

    /** All the company's price lists; with anagrafica_id, the general ones and that customer's. */
    static JsonObject listini(Request q) {
        Session s = q.session();
        int anagraficaId = q.getInt("anagrafica_id", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject l : q.store.table("listini").of(s.aziendaId)) {
            int owner = Json.num(l, "listino_anagrafica_id");
            if (anagraficaId > 0 && owner > 0 && owner != anagraficaId) continue;
            JsonObject o = Json.copy(l);
            o.addProperty("listino_num_prodotti", q.store.table("listini_prodotti").where("listini_prodotti_listino_id", Json.num(l, "listino_id")).size());
            o.addProperty("anagrafica_ragione_sociale", owner > 0 ? Json.str(q.store.table("clienti").find(owner), "anagrafica_ragione_sociale") : null);
            list.add(o);
        }
        return Reply.ok("listini", Json.array(list));
    }
}
