// Part of the backend stand-in (stubs/backend): the ws_interventi endpoints of a work order's activities, staff, products and warehouse movement.
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Activities live in table "interventi_attivita" (interventi_attivita_* fields as the app's
 * AttivitaIntervento reads them; durata "H.MM" = hours and minutes, the date dd/MM/yyyy as the app
 * sends and reads it). Products used on a work order live in "interventi_prodotti" (intervento_id,
 * prodotto_id, prodotto_qta, prezzo_unitario, listino_id, intervento_prodotto_matricola). Hour
 * packages of a commessa are read from "commesse_pacchetti". When a work order moves stock
 * (intervento_movimenta_magazzino 1 with a warehouse), its products' quantities are taken from
 * the product's prodotto_giacenza and given back when removed.
 */
final class InterventiAttivitaApi {
    private InterventiAttivitaApi() {
    }

    static void register(Router r) {
        r.post("ws_interventi/attivita_intervento", InterventiAttivitaApi::attivitaIntervento);
        r.post("ws_interventi/attivita", InterventiAttivitaApi::attivita);
        r.post("ws_interventi/insert_attivita", q -> saveAttivita(q, true));
        r.post("ws_interventi/update_attivita", q -> saveAttivita(q, false));
        r.post("ws_interventi/remove_attivita", InterventiAttivitaApi::removeAttivita);
        r.post("ws_interventi/addetti_assegnati", InterventiAttivitaApi::addetti);
        r.post("ws_interventi/save_addetti", InterventiAttivitaApi::saveAddetti);
        r.post("ws_interventi/set_responsabile", InterventiAttivitaApi::setResponsabile);
        r.post("ws_interventi/prodotti_intervento", InterventiAttivitaApi::prodotti);
        r.post("ws_interventi/multi_insert_prodotto_intervento", InterventiAttivitaApi::insertProdotti);
        r.post("ws_interventi/update_prodotto_intervento", InterventiAttivitaApi::updateProdotto);
        r.post("ws_interventi/remove_prodotto_intervento", InterventiAttivitaApi::removeProdotto);
        r.post("ws_interventi/save_movimenta_magazzino", InterventiAttivitaApi::saveMovimentaMagazzino);
    }

    // ---- durations and hour packages --------------------------------------------------------

    /** "HH.MM" (or "HH:MM") as hours; a bare number is whole hours. */
    static double ore(String durata) {
        if (durata == null || durata.isBlank()) return 0;
        String[] parts = durata.trim().split("[.:]");
        try {
            return Integer.parseInt(parts[0]) + (parts.length > 1 ? Integer.parseInt(parts[1]) / 60.0 : 0);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double oreDecimali(List<JsonObject> attivita) {
        double total = 0;
        for (JsonObject a : attivita) total += ore(Json.str(a, "interventi_attivita_durata"));
        return Math.round(total * 100) / 100.0;
    }

    /**
     * True when the commessa has hour packages, blocking is on in the settings, and the hours of
     * its other work orders' activities plus these activities pass the packages' total.
     */
    static boolean sforamento(Request q, Session s, int commessaId, int interventoId, List<JsonObject> attivita) {
        if (commessaId <= 0) return false;
        List<JsonObject> conf = q.store.table("interventi_config").of(s.aziendaId);
        if (!conf.isEmpty() && Json.num(conf.get(0), "interventi_config_dis_blocco_pacchetto") == 1) return false;
        double pacchetti = 0;
        for (JsonObject p : q.store.table("commesse_pacchetti").where("commessa_pacchetto_ore_commessa_id", commessaId)) {
            pacchetti += Json.dbl(p, "commessa_pacchetto_ore_quantita") == null ? 0 : Json.dbl(p, "commessa_pacchetto_ore_quantita");
        }
        if (pacchetti <= 0) return false;
        double usate = oreDecimali(attivita);
        for (JsonObject other : q.store.table("interventi").of(s.aziendaId)) {
            int id = Json.num(other, "intervento_id");
            if (id != interventoId && Json.num(other, "intervento_commessa_id") == commessaId) {
                usate += oreDecimali(q.store.table("interventi_attivita").where("interventi_attivita_intervento_id", id));
            }
        }
        return usate > pacchetti;
    }

    // ---- activities -------------------------------------------------------------------------

    private static final String[] ATTIVITA_FIELDS = {"interventi_attivita_titolo", "interventi_attivita_data",
            "interventi_attivita_dalle_ore", "interventi_attivita_alle_ore", "interventi_attivita_durata",
            "interventi_attivita_descrizione", "interventi_attivita_incaricato_id", "interventi_attivita_tariffa_id"};

    /** The activities sent with a new work order (intervento_json_attivita, AttivitaIntervento as JSON). */
    static List<JsonObject> fromJson(String json) {
        List<JsonObject> out = new ArrayList<>();
        if (json == null || json.isBlank()) return out;
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject a = new JsonObject();
            for (String k : ATTIVITA_FIELDS) a.add(k, Json.value(Json.str(e.getAsJsonObject(), k)));
            out.add(a);
        }
        return out;
    }

    /** An activity as the app reads it: stored fields, the assignee's name and avatar, the tariff's title, hours as decimals. */
    private static JsonObject view(Request q, Session s, JsonObject a) {
        JsonObject v = Json.copy(a);
        JsonObject u = q.store.table("utenti").find(Json.num(a, "interventi_attivita_incaricato_id"));
        v.addProperty("incaricato_nome", Json.str(u, "fname"));
        v.addProperty("incaricato_cognome", Json.str(u, "lname"));
        v.addProperty("incaricato_avatar", Json.str(u, "avatar"));
        v.addProperty("incaricato_avatar_color", Json.str(u, "avatar_color"));
        v.addProperty("incaricato_avatar_text_color", Json.str(u, "avatar_text_color"));
        JsonObject tariffa = q.store.table("tariffe").find(Json.num(a, "interventi_attivita_tariffa_id"), s.aziendaId);
        v.addProperty("interventi_attivita_tariffa_titolo", Json.str(tariffa, "tariffa_titolo"));
        v.addProperty("interventi_attivita_diff_ore", Math.round(ore(Json.str(a, "interventi_attivita_durata")) * 100) / 100.0);
        return v;
    }

    private static List<JsonObject> attivitaOf(Request q, int interventoId) {
        List<JsonObject> list = q.store.table("interventi_attivita").where("interventi_attivita_intervento_id", interventoId);
        list.sort(Comparator.comparing((JsonObject a) -> String.valueOf(InterventiApi.isoDate(Json.str(a, "interventi_attivita_data"))))
                .thenComparing(a -> String.valueOf(Json.str(a, "interventi_attivita_dalle_ore")))
                .thenComparing(a -> Json.num(a, "interventi_attivita_id")));
        return list;
    }

    static JsonObject attivitaIntervento(Request q) {
        Session s = q.session();
        int id = Json.num(InterventiApi.find(q, s, q.get("intervento_id")), "intervento_id");
        List<JsonObject> list = attivitaOf(q, id);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : list) out.add(view(q, s, a));
        double ore = oreDecimali(list);
        return Reply.ok(Json.obj("attivita_intervento", Json.array(out),
                "attivita_durata_totale", String.format(Locale.ROOT, "%02d.%02d", (int) ore, Math.round((ore - (int) ore) * 60)),
                "attivita_diff_ore_totali", String.valueOf(ore)));
    }

    static JsonObject attivita(Request q) {
        Session s = q.session();
        int id = Json.num(InterventiApi.find(q, s, q.get("intervento_id")), "intervento_id");
        JsonArray lista = new JsonArray();
        JsonObject a = q.store.table("interventi_attivita").find(q.get("intervento_attivita_id"), s.aziendaId);
        if (a != null && Json.num(a, "interventi_attivita_intervento_id") == id) lista.add(view(q, s, a));
        return Reply.ok("lista", lista);
    }

    private static String check(Request q, Session s, JsonObject a) {
        if (Json.str(a, "interventi_attivita_titolo") == null || Json.str(a, "interventi_attivita_titolo").isBlank()) {
            return "interventi_attivita_titolo is required";
        }
        if (q.store.membership(Json.num(a, "interventi_attivita_incaricato_id"), s.aziendaId) == null) {
            return "interventi_attivita_incaricato_id is not a user of this company";
        }
        return null;
    }

    /** Stores the activities and products sent with a new work order. */
    static void storeNew(Request q, Session s, JsonObject intervento, List<JsonObject> attivita, String jsonProdotti) {
        int id = Json.num(intervento, "intervento_id");
        for (JsonObject a : attivita) {
            if (check(q, s, a) != null) continue;
            a.addProperty("interventi_attivita_intervento_id", id);
            a.addProperty("interventi_attivita_uid", s.userId);
            a.addProperty("interventi_attivita_created", Store.now());
            q.store.table("interventi_attivita").insert(a, s.aziendaId);
        }
        if (!attivita.isEmpty()) aggiornaDurata(q, intervento);
        if (jsonProdotti == null || jsonProdotti.isBlank()) return;
        for (JsonElement e : JsonParser.parseString(jsonProdotti).getAsJsonArray()) {
            if (e.isJsonObject()) addProdotto(q, s, intervento, e.getAsJsonObject());
        }
    }

    /** insert_attivita / update_attivita; 210 when the hours pass the commessa's packages, unless force_save_task=1. */
    static JsonObject saveAttivita(Request q, boolean insert) {
        Session s = q.session();
        JsonObject intervento = InterventiApi.find(q, s, q.get("interventi_attivita_intervento_id"));
        int interventoId = Json.num(intervento, "intervento_id");
        JsonObject existing = null;
        if (!insert) {
            existing = q.store.table("interventi_attivita").find(q.get("interventi_attivita_id"), s.aziendaId);
            if (existing == null || Json.num(existing, "interventi_attivita_intervento_id") != interventoId) {
                return Reply.status(-1, "Attivita not found");
            }
        }
        JsonObject a = new JsonObject();
        for (String k : ATTIVITA_FIELDS) a.addProperty(k, q.get(k));
        String error = check(q, s, a);
        if (error != null) return Reply.status(-1, error);
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject other : attivitaOf(q, interventoId)) if (other != existing) all.add(other);
        all.add(a);
        if (!"1".equals(q.get("force_save_task"))
                && sforamento(q, s, Json.num(intervento, "intervento_commessa_id"), interventoId, all)) {
            return Reply.status(210, "The activities exceed the hours left in the commessa's packages");
        }
        int id;
        if (!insert) {
            id = Json.num(q.store.table("interventi_attivita").update(Json.num(existing, "interventi_attivita_id"), a), "interventi_attivita_id");
        } else {
            a.addProperty("interventi_attivita_intervento_id", interventoId);
            a.addProperty("interventi_attivita_uid", s.userId);
            a.addProperty("interventi_attivita_created", Store.now());
            id = Json.num(q.store.table("interventi_attivita").insert(a, s.aziendaId), "interventi_attivita_id");
        }
        aggiornaDurata(q, intervento);
        return Reply.ok("inserted_id", id);
    }

    /** The work order's intervento_durata is the hours of its activities. */
    static void aggiornaDurata(Request q, JsonObject intervento) {
        intervento.addProperty("intervento_durata", oreDecimali(attivitaOf(q, Json.num(intervento, "intervento_id"))));
    }

    static JsonObject removeAttivita(Request q) {
        Session s = q.session();
        JsonObject a = q.store.table("interventi_attivita").find(q.get("interventi_attivita_id"), s.aziendaId);
        if (a == null) return Reply.status(-1, "Attivita not found");
        JsonObject intervento = InterventiApi.find(q, s, Json.num(a, "interventi_attivita_intervento_id"));
        q.store.table("interventi_attivita").delete(Json.num(a, "interventi_attivita_id"));
        aggiornaDurata(q, intervento);
        return Reply.ok();
    }

    // ---- staff ------------------------------------------------------------------------------

    /** The assigned users, each marked utente_responsabile (1 = the responsible) and utente_associato_attivita (1 = has activities). */
    static JsonObject addetti(Request q) {
        Session s = q.session();
        JsonObject i = InterventiApi.find(q, s, q.get("intervento_id"));
        List<JsonObject> attivita = attivitaOf(q, Json.num(i, "intervento_id"));
        JsonArray out = new JsonArray();
        for (int userId : InterventiApi.ids(i.get("utenti_selected"))) {
            JsonObject user = q.store.table("utenti").find(userId);
            if (user == null) continue;
            JsonObject u = UtentiApi.view(user, q.store.membership(userId, s.aziendaId));
            u.addProperty("utente_responsabile", Json.num(i, "interventi_responsabile") == userId ? 1 : 0);
            boolean conAttivita = false;
            for (JsonObject a : attivita) conAttivita |= Json.num(a, "interventi_attivita_incaricato_id") == userId;
            u.addProperty("utente_associato_attivita", conAttivita ? 1 : 0);
            out.add(u);
        }
        return Reply.ok("utenti", out);
    }

    static JsonObject saveAddetti(Request q) {
        Session s = q.session();
        JsonObject i = InterventiApi.find(q, s, q.get("intervento_id"));
        JsonArray ids = InterventiApi.idArray(q.all("interventi_utenti_utente_id"));
        for (JsonElement id : ids) {
            if (q.store.membership(id.getAsInt(), s.aziendaId) == null) return Reply.status(-1, "User " + id + " not found");
        }
        i.add("utenti_selected", ids);
        if (!InterventiApi.ids(ids).contains(Json.num(i, "interventi_responsabile"))) i.addProperty("interventi_responsabile", 0);
        return Reply.ok();
    }

    /** responsabile_id "" = nobody. */
    static JsonObject setResponsabile(Request q) {
        Session s = q.session();
        JsonObject i = InterventiApi.find(q, s, q.get("intervento_id"));
        int id = q.getInt("responsabile_id", 0);
        if (id > 0 && q.store.membership(id, s.aziendaId) == null) return Reply.status(-1, "User not found");
        i.addProperty("interventi_responsabile", id);
        return Reply.ok();
    }

    // ---- products and stock -----------------------------------------------------------------

    private static boolean movimenta(JsonObject intervento) {
        return Json.num(intervento, "intervento_movimenta_magazzino") == 1 && Json.num(intervento, "intervento_magazzino_id") > 0;
    }

    /** Takes qta of the product from stock (a negative qta gives it back). */
    private static void scarica(Request q, JsonObject intervento, int prodottoId, double qta) {
        JsonObject prodotto = q.store.table("prodotti").find(prodottoId);
        if (prodotto == null || !movimenta(intervento)) return;
        Double giacenza = Json.dbl(prodotto, "prodotto_giacenza");
        prodotto.addProperty("prodotto_giacenza", (giacenza == null ? 0 : giacenza) - qta);
    }

    private static Double prezzo(Request q, int prodottoId, int listinoId, String sent) {
        if (sent != null && !sent.isBlank()) return Double.parseDouble(sent.trim());
        for (JsonObject lp : q.store.table("listini_prodotti").where("listini_prodotti_prodotto_id", prodottoId)) {
            if (listinoId > 0 && Json.num(lp, "listini_prodotti_listino_id") == listinoId) return Json.dbl(lp, "prezzo_unitario");
        }
        return Json.dbl(q.store.table("prodotti").find(prodottoId), "prezzo_unitario");
    }

    /** {prodotto_id, prodotto_qta, listino_id, prodotto_prezzo_unitario}; an empty price takes the price list's or the product's. */
    private static String addProdotto(Request q, Session s, JsonObject intervento, JsonObject p) {
        int prodottoId = Json.num(p, "prodotto_id"), listinoId = Json.num(p, "listino_id");
        if (q.store.table("prodotti").find(prodottoId, s.aziendaId) == null) return "Prodotto " + prodottoId + " not found";
        Double qta = Json.dbl(p, "prodotto_qta");
        double quantita = qta == null || qta <= 0 ? 1 : qta;
        q.store.table("interventi_prodotti").insert(Json.obj("intervento_id", Json.num(intervento, "intervento_id"),
                "prodotto_id", prodottoId, "prodotto_qta", quantita,
                "prezzo_unitario", prezzo(q, prodottoId, listinoId, Json.str(p, "prodotto_prezzo_unitario")),
                "listino_id", listinoId > 0 ? listinoId : null, "intervento_prodotto_matricola", Json.str(p, "intervento_prodotto_matricola")),
                s.aziendaId);
        scarica(q, intervento, prodottoId, quantita);
        return null;
    }

    static JsonObject prodotti(Request q) {
        Session s = q.session();
        JsonObject i = InterventiApi.find(q, s, q.get("intervento_id"));
        JsonArray out = new JsonArray();
        for (JsonObject row : q.store.table("interventi_prodotti").where("intervento_id", Json.num(i, "intervento_id"))) {
            JsonObject prodotto = q.store.table("prodotti").find(Json.num(row, "prodotto_id"));
            JsonObject v = prodotto == null ? new JsonObject() : Json.copy(prodotto);
            for (String k : row.keySet()) v.add(k, row.get(k).deepCopy());
            v.addProperty("intervento_prodotto_prezzo", Json.dbl(row, "prezzo_unitario"));
            v.addProperty("marca_nome", Json.str(q.store.table("marche").find(Json.num(prodotto, "prodotto_marca_id")), "marca_nome"));
            v.addProperty("prodotto_udm_nome", Json.str(q.store.table("udm").find(Json.num(prodotto, "prodotto_udm_id")), "udm_nome"));
            out.add(v);
        }
        return Reply.ok("prodotti_intervento", out);
    }

    /** JSON body {intervento_id, prodotti:[...]}. */
    static JsonObject insertProdotti(Request q) {
        Session s = q.session();
        JsonObject i = InterventiApi.find(q, s, Json.str(q.json(), "intervento_id"));
        JsonElement prodotti = q.json().get("prodotti");
        if (prodotti == null || !prodotti.isJsonArray()) return Reply.status(-1, "prodotti is required");
        for (JsonElement e : prodotti.getAsJsonArray()) {
            String error = e.isJsonObject() ? addProdotto(q, s, i, e.getAsJsonObject()) : "prodotti must hold objects";
            if (error != null) return Reply.status(-1, error);
        }
        return Reply.ok();
    }

    private static JsonObject riga(Request q, Session s, String id) {
        JsonObject row = q.store.table("interventi_prodotti").find(id, s.aziendaId);
        if (row == null) throw new Reply.Failure(200, Reply.status(-1, "Prodotto not found on this intervento"));
        return row;
    }

    /** JSON body: intervento_prodotto_id, prodotto_prezzo_unitario, prodotto_qta, intervento_prodotto_matricola, listino_id. */
    static JsonObject updateProdotto(Request q) {
        Session s = q.session();
        JsonObject row = riga(q, s, Json.str(q.json(), "intervento_prodotto_id"));
        JsonObject i = InterventiApi.find(q, s, Json.num(row, "intervento_id"));
        Double qta = Json.dbl(q.json(), "prodotto_qta");
        if (qta != null && qta > 0) {
            scarica(q, i, Json.num(row, "prodotto_id"), qta - Json.dbl(row, "prodotto_qta"));
            row.addProperty("prodotto_qta", qta);
        }
        Double prezzo = Json.dbl(q.json(), "prodotto_prezzo_unitario");
        if (prezzo != null) row.addProperty("prezzo_unitario", prezzo);
        row.addProperty("intervento_prodotto_matricola", Json.str(q.json(), "intervento_prodotto_matricola"));
        int listino = Json.num(q.json(), "listino_id");
        row.add("listino_id", Json.value(listino > 0 ? listino : null));
        return Reply.ok();
    }

    static void removeProdotto(Request q, JsonObject intervento, JsonObject row) {
        scarica(q, intervento, Json.num(row, "prodotto_id"), -Json.dbl(row, "prodotto_qta"));
        q.store.table("interventi_prodotti").delete(Json.num(row, "intervento_prodotto_id"));
    }

    static JsonObject removeProdotto(Request q) {
        Session s = q.session();
        JsonObject row = riga(q, s, q.get("intervento_prodotto_id"));
        removeProdotto(q, InterventiApi.find(q, s, Json.num(row, "intervento_id")), row);
        return Reply.ok();
    }

    /**
     * Turns the stock movement on or off (and picks the warehouse): turning it on takes the
     * products already on the work order from stock, turning it off gives them back.
     */
    static JsonObject saveMovimentaMagazzino(Request q) {
        Session s = q.session();
        JsonObject i = InterventiApi.find(q, s, q.get("intervento_id"));
        int magazzino = q.getInt("intervento_magazzino_id", Json.num(i, "intervento_magazzino_id"));
        if (magazzino > 0 && q.store.table("magazzini").find(magazzino, s.aziendaId) == null) return Reply.status(-1, "Magazzino not found");
        List<JsonObject> righe = q.store.table("interventi_prodotti").where("intervento_id", Json.num(i, "intervento_id"));
        boolean prima = movimenta(i);
        for (JsonObject r : righe) if (prima) scarica(q, i, Json.num(r, "prodotto_id"), -Json.dbl(r, "prodotto_qta"));
        i.addProperty("intervento_movimenta_magazzino", Math.max(0, q.getInt("intervento_movimenta_magazzino", 0)));
        i.addProperty("intervento_magazzino_id", magazzino);
        for (JsonObject r : righe) scarica(q, i, Json.num(r, "prodotto_id"), Json.dbl(r, "prodotto_qta"));
        return Reply.ok(Json.obj("intervento_movimenta_magazzino", Json.num(i, "intervento_movimenta_magazzino"),
                "intervento_magazzino_id", magazzino));
    }
}
