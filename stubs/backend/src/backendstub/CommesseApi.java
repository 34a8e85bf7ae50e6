// Part of the backend stand-in (stubs/backend): the ws_commesse endpoints (commesse, hour packages, report PDF).
package backendstub;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Commesse live in table "commesse", their hour packages in "commesse_pacchetti" (both limited to
 * the session's company). The customer name, the count of interventi and of attachments are
 * joined in from "clienti", "interventi" and "files" when a commessa is answered.
 */
final class CommesseApi {
    private CommesseApi() {
    }

    static void register(Router r) {
        r.post("ws_commesse/commesse", CommesseApi::commesse);
        r.post("ws_commesse/commessa", CommesseApi::commessa);
        r.post("ws_commesse/insert_commessa", CommesseApi::insertCommessa);
        r.post("ws_commesse/update_commessa", CommesseApi::updateCommessa);
        r.post("ws_commesse/remove_commessa", CommesseApi::removeCommessa);
        r.post("ws_commesse/rapportino_pdf", CommesseApi::rapportinoPdf);
        r.post("ws_commesse/pacchetti", CommesseApi::pacchetti);
        r.post("ws_commesse/check_ore_pacchetti", CommesseApi::checkOrePacchetti);
        r.post("ws_commesse/save_pacchetto", CommesseApi::savePacchetto);
        r.post("ws_commesse/remove_pacchetto", CommesseApi::removePacchetto);
    }

    static final List<String> FIELDS = Arrays.asList("commessa_cliente_id", "commessa_prezzo_diritto_chiamata",
            "commessa_a_corpo", "commessa_titolo", "commessa_prezzo_corpo", "commessa_prezzo_giornata",
            "commessa_prezzo_spesa", "commessa_prezzo_ora", "commessa_note", "commessa_data_inizio",
            "commessa_data_fine", "commessa_lang");

    static final List<String> PACCHETTO_FIELDS = Arrays.asList("commessa_pacchetto_ore_titolo",
            "commessa_pacchetto_ore_descrizione", "commessa_pacchetto_ore_quantita");

    /** The stored commessa of the session's company, or HTTP 200 status -1 when missing. */
    private static JsonObject own(Request q, Session s, String param) {
        JsonObject c = q.store.table("commesse").find(q.get(param), s.aziendaId);
        if (c == null) throw Reply.fail(200, -1, "Commessa not found");
        return c;
    }

    /** The commessa as the app's Commessa reads it. */
    static JsonObject view(Request q, JsonObject c) {
        JsonObject o = Json.copy(c);
        int id = Json.num(c, "commessa_id");
        o.addProperty("anagrafica_ragione_sociale", Json.str(q.store.table("clienti").find(Json.num(c, "commessa_cliente_id")), "anagrafica_ragione_sociale"));
        o.addProperty("commessa_num_interventi", q.store.table("interventi").where("intervento_commessa_id", id).size());
        o.addProperty("num_files_allegati", files(q, "MOD_COMMESSE", id));
        return o;
    }

    /** Stored attachments of a record (table "files", linked by module and ref_id). */
    static int files(Request q, String module, int refId) {
        int n = 0;
        for (JsonObject f : q.store.table("files").where("ref_id", refId)) {
            if (module.equals(Json.str(f, "module"))) n++;
        }
        return n;
    }

    /** "dd/MM/yyyy" (as the app sends dates) to "yyyy-MM-dd"; other text is kept. */
    static String isoDate(String d) {
        if (d != null && d.matches("\\d{2}/\\d{2}/\\d{4}")) return d.substring(6) + "-" + d.substring(3, 5) + "-" + d.substring(0, 2);
        return d;
    }

    /** Text search over the given fields of a record (case-insensitive). */
    static boolean matches(JsonObject o, String find, String... fields) {
        if (find == null || find.isBlank()) return true;
        String f = find.trim().toLowerCase(Locale.ROOT);
        for (String k : fields) {
            String v = Json.str(o, k);
            if (v != null && v.toLowerCase(Locale.ROOT).contains(f)) return true;
        }
        return false;
    }

    /** The years of the user's setting ("Y-1,Y,Y+1" or plain years); null when none is sent. */
    static List<Integer> years(Request q) {
        String y = q.get("years");
        if (y == null || y.isBlank()) return null;
        int now = LocalDate.now().getYear();
        List<Integer> out = new ArrayList<>();
        for (String part : y.split(",")) {
            String p = part.trim().toUpperCase(Locale.ROOT);
            try {
                out.add(p.startsWith("Y") ? now + (p.length() > 1 ? Integer.parseInt(p.substring(1).replace("+", "")) : 0) : Integer.parseInt(p));
            } catch (NumberFormatException ignored) {
                // not a year
            }
        }
        return out;
    }

    /** True when the period (dates "yyyy-MM-dd", either may be empty) touches one of the years. */
    static boolean inYears(String from, String to, List<Integer> years) {
        if (years == null || years.isEmpty()) return true;
        int min = years.stream().min(Integer::compare).get(), max = years.stream().max(Integer::compare).get();
        Integer a = year(from), b = year(to);
        return (a == null || a <= max) && (b == null || b >= min);
    }

    private static Integer year(String date) {
        return date != null && date.matches("\\d{4}-.*") ? Integer.valueOf(date.substring(0, 4)) : null;
    }

    /** A page of a list: num (0 or missing = all) from offset. */
    static <T> List<T> page(Request q, List<T> all) {
        int offset = Math.max(0, q.getInt("offset", 0)), num = q.getInt("num", 0);
        if (offset >= all.size()) return new ArrayList<>();
        return all.subList(offset, num > 0 ? Math.min(all.size(), offset + num) : all.size());
    }

    /**
     * Filters: find, cliente_id, data_da/data_a (start date in range), solo_attive (no end date or
     * not yet ended, plus the ids in commesse_selected), years (period touching one of them).
     */
    static JsonObject commesse(Request q) {
        Session s = q.session();
        int clienteId = q.getInt("cliente_id", 0);
        String da = q.get("data_da"), a = q.get("data_a"), today = LocalDate.now().toString();
        boolean soloAttive = "1".equals(q.get("solo_attive"));
        String selected = q.get("commesse_selected", "");
        List<Integer> years = years(q);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : q.store.table("commesse").of(s.aziendaId)) {
            JsonObject v = view(q, c);
            String inizio = Json.str(c, "commessa_data_inizio"), fine = Json.str(c, "commessa_data_fine");
            if (clienteId > 0 && Json.num(c, "commessa_cliente_id") != clienteId) continue;
            if (!matches(v, q.get("find"), "commessa_titolo", "commessa_codice", "commessa_note", "anagrafica_ragione_sociale")) continue;
            if (da != null && !da.isEmpty() && (inizio == null || inizio.compareTo(da) < 0)) continue;
            if (a != null && !a.isEmpty() && (inizio == null || inizio.compareTo(a) > 0)) continue;
            boolean isSelected = selected.matches(".*\\b" + Json.num(c, "commessa_id") + "\\b.*");
            if (soloAttive && !isSelected && fine != null && !fine.isEmpty() && fine.compareTo(today) < 0) continue;
            if (!inYears(inizio, fine, years)) continue;
            list.add(v);
        }
        list.sort((x, y) -> Json.num(y, "commessa_id") - Json.num(x, "commessa_id"));
        return Reply.ok("commesse", Json.array(page(q, list)));
    }

    static JsonObject commessa(Request q) {
        Session s = q.session();
        return Reply.ok("commessa", view(q, own(q, s, "commessa_id")));
    }

    /** The sent fields, dates stored as yyyy-MM-dd; the customer must be one of the company's. */
    private static JsonObject fields(Request q, Session s) {
        JsonObject o = new JsonObject();
        for (String k : FIELDS) {
            if (q.has(k)) o.addProperty(k, k.contains("_data_") ? isoDate(q.get(k)) : q.get(k));
        }
        int clienteId = q.getInt("commessa_cliente_id", 0);
        if (clienteId > 0 && q.store.table("clienti").find(clienteId, s.aziendaId) == null) throw Reply.fail(200, -1, "Cliente not found");
        return o;
    }

    static int nextContatore(List<JsonObject> rows, String field) {
        int max = 0;
        for (JsonObject r : rows) max = Math.max(max, Json.num(r, field));
        return max + 1;
    }

    static JsonObject insertCommessa(Request q) {
        Session s = q.session();
        JsonObject c = fields(q, s);
        c.addProperty("commessa_contatore", nextContatore(q.store.table("commesse").of(s.aziendaId), "commessa_contatore"));
        c.addProperty("commessa_uid", s.userId);
        c.addProperty("commessa_created", Store.now());
        c.addProperty("client_token", q.get("client_token"));
        int id = Json.num(q.store.table("commesse").insert(c, s.aziendaId), "commessa_id");
        AllegatiApi.adopt(q, "MOD_COMMESSE", id);
        return Reply.ok("inserted_id", id);
    }

    static JsonObject updateCommessa(Request q) {
        Session s = q.session();
        JsonObject c = own(q, s, "commessa_id");
        q.store.table("commesse").update(Json.num(c, "commessa_id"), fields(q, s));
        return Reply.ok("inserted_id", Json.num(c, "commessa_id"));
    }

    static JsonObject removeCommessa(Request q) {
        Session s = q.session();
        int id = Json.num(own(q, s, "commessa_id"), "commessa_id");
        q.store.table("commesse").delete(id);
        for (JsonObject p : q.store.table("commesse_pacchetti").where("commessa_pacchetto_ore_commessa_id", id)) {
            q.store.table("commesse_pacchetti").delete(Json.num(p, "commessa_pacchetto_ore_id"));
        }
        return Reply.ok();
    }

    static JsonObject rapportinoPdf(Request q) throws Exception {
        Session s = q.session();
        JsonObject c = view(q, own(q, s, "commessa_id"));
        JsonObject ore = ore(q, s, Json.num(c, "commessa_id"));
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"Commessa N.", Json.str(c, "commessa_contatore")});
        rows.add(new String[]{"Titolo", Json.str(c, "commessa_titolo")});
        rows.add(new String[]{"Cliente", Json.str(c, "anagrafica_ragione_sociale")});
        rows.add(new String[]{"Data inizio", Json.str(c, "commessa_data_inizio")});
        rows.add(new String[]{"Data fine", Json.str(c, "commessa_data_fine")});
        rows.add(new String[]{"Prezzo ora", Json.str(c, "commessa_prezzo_ora")});
        rows.add(new String[]{"Prezzo giornata", Json.str(c, "commessa_prezzo_giornata")});
        rows.add(new String[]{"Diritto di chiamata", Json.str(c, "commessa_prezzo_diritto_chiamata")});
        rows.add(new String[]{"Note", Json.str(c, "commessa_note")});
        for (JsonObject p : pacchettiOf(q, s, Json.num(c, "commessa_id"))) {
            rows.add(new String[]{"Pacchetto " + Json.str(p, "commessa_pacchetto_ore_titolo"), Json.str(p, "commessa_pacchetto_ore_quantita") + " h"});
        }
        rows.add(new String[]{"Ore interventi", Json.str(ore, "ore_totali_interventi_decimal")});
        rows.add(new String[]{"Ore residue", Json.str(ore, "ore_residue_commessa_decimal")});
        String url = Documents.pdf(q, "Commessa " + Json.str(c, "commessa_titolo"), rows);
        return Reply.ok("rapportino_pdf", url);
    }

    // ---- hour packages -----------------------------------------------------------------------

    private static List<JsonObject> pacchettiOf(Request q, Session s, int commessaId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : q.store.table("commesse_pacchetti").of(s.aziendaId)) {
            if (Json.num(p, "commessa_pacchetto_ore_commessa_id") == commessaId) out.add(p);
        }
        return out;
    }

    static JsonObject pacchetti(Request q) {
        Session s = q.session();
        int id = Json.num(own(q, s, "commessa_id"), "commessa_id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : pacchettiOf(q, s, id)) list.add(Json.copy(p));
        return Reply.ok("pacchetti", Json.array(list));
    }

    private static String decimal(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** Package hours of a commessa against the hours of its interventi. */
    private static JsonObject ore(Request q, Session s, int commessaId) {
        double totale = 0, interventi = 0;
        for (JsonObject p : pacchettiOf(q, s, commessaId)) {
            Double h = Json.dbl(p, "commessa_pacchetto_ore_quantita");
            totale += h == null ? 0 : h;
        }
        for (JsonObject i : q.store.table("interventi").where("intervento_commessa_id", commessaId)) {
            Double h = Json.dbl(i, "intervento_durata");
            interventi += h == null ? 0 : h;
        }
        return Json.obj("ore_totali_commessa", (int) Math.round(totale), "ore_totali_commessa_decimal", decimal(totale),
                "ore_totali_interventi_decimal", decimal(interventi), "ore_residue_commessa_decimal", decimal(totale - interventi));
    }

    static JsonObject checkOrePacchetti(Request q) {
        Session s = q.session();
        return Reply.ok("ore", ore(q, s, Json.num(own(q, s, "commessa_id"), "commessa_id")));
    }

    /** Insert (no commessa_pacchetto_ore_id) or update of a package of one of the company's commesse. */
    static JsonObject savePacchetto(Request q) {
        Session s = q.session();
        JsonObject o = new JsonObject();
        for (String k : PACCHETTO_FIELDS) {
            if (q.has(k)) o.addProperty(k, q.get(k));
        }
        Table t = q.store.table("commesse_pacchetti");
        int id = q.getInt("commessa_pacchetto_ore_id", 0);
        if (id > 0) {
            if (t.find(id, s.aziendaId) == null) return Reply.status(-1, "Pacchetto not found");
            t.update(id, o);
            return Reply.ok("inserted_id", id);
        }
        int commessaId = Json.num(own(q, s, "commessa_pacchetto_ore_commessa_id"), "commessa_id");
        o.addProperty("commessa_pacchetto_ore_commessa_id", commessaId);
        o.addProperty("commessa_pacchetto_ore_contatore", nextContatore(pacchettiOf(q, s, commessaId), "commessa_pacchetto_ore_contatore"));
        o.addProperty("commessa_pacchetto_ore_created", Store.now());
        return Reply.ok("inserted_id", Json.num(t.insert(o, s.aziendaId), "commessa_pacchetto_ore_id"));
    }

    static JsonObject removePacchetto(Request q) {
        Session s = q.session();
        Table t = q.store.table("commesse_pacchetti");
        JsonObject p = t.find(q.get("commessa_pacchetto_ore_id"), s.aziendaId);
        if (p == null) return Reply.status(-1, "Pacchetto not found");
        t.delete(Json.num(p, "commessa_pacchetto_ore_id"));
        return Reply.ok();
    }
}
