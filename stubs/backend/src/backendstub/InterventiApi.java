// Part of the backend stand-in (stubs/backend): the ws_interventi endpoints of work orders (list, record, save, lookups, signature, report, e-mail).
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Work orders live in table "interventi" (intervento_* fields as the app's Intervento reads them,
 * intervento_data as yyyy-MM-dd, utenti_selected and mezzi_selected as id arrays); their states,
 * priorities and categories in "interventi_stati", "interventi_priorita", "interventi_categorie";
 * the company settings in "interventi_config". Activities, products and staff are in
 * InterventiAttivitaApi. Names of the customer, commessa, impianto and so on are joined at answer
 * time from the other modules' tables.
 */
final class InterventiApi {
    private InterventiApi() {
    }

    static void register(Router r) {
        r.post("ws_interventi/interventi", InterventiApi::interventi);
        r.post("ws_interventi/intervento", InterventiApi::intervento);
        r.post("ws_interventi/insert_intervento", q -> save(q, true));
        r.post("ws_interventi/update_intervento", q -> save(q, false));
        r.post("ws_interventi/remove_intervento", InterventiApi::remove);
        r.post("ws_interventi/conf", InterventiApi::conf);
        r.post("ws_interventi/stati", q -> lookup(q, "interventi_stati", "stati"));
        r.post("ws_interventi/priorita", q -> lookup(q, "interventi_priorita", "priorita"));
        r.post("ws_interventi/categorie", q -> lookup(q, "interventi_categorie", "categorie"));
        r.post("ws_interventi/mezzi", InterventiApi::mezzi);
        r.post("ws_interventi/upload_intervento_signature", InterventiApi::uploadSignature);
        r.post("ws_interventi/remove_intervento_signature", InterventiApi::removeSignature);
        r.post("ws_interventi/rapportino_pdf", InterventiApi::rapportinoPdf);
        r.post("ws_interventi/email_default_data", InterventiApi::emailDefault);
        r.post("ws_interventi/send_rapportino_email", InterventiApi::sendEmail);
        InterventiAttivitaApi.register(r);
    }

    // ---- shared helpers ---------------------------------------------------------------------

    /** The stored work order of the session's company (a customer sees only its own), or a -1 answer. */
    static JsonObject find(Request q, Session s, Object id) {
        JsonObject i = q.store.table("interventi").find(id, s.aziendaId);
        if (i == null || (s.isCustomer() && Json.num(i, "intervento_cliente_id") != Json.num(s.membership, "anagrafica_id"))) {
            throw new Reply.Failure(200, Reply.status(-1, "Intervento not found"));
        }
        return i;
    }

    private static String joined(Request q, String table, Object id, int aziendaId, String field) {
        JsonObject r = id == null ? null : q.store.table(table).find(id, aziendaId);
        return r == null ? null : Json.str(r, field);
    }

    private static String fullName(JsonObject o, String first, String last) {
        String f = Json.str(o, first), l = Json.str(o, last);
        return ((f == null ? "" : f) + " " + (l == null ? "" : l)).trim();
    }

    /** The record as the app reads it: stored fields plus the names joined from other tables. */
    static JsonObject view(Request q, Session s, JsonObject row) {
        JsonObject v = Json.copy(row);
        int az = s.aziendaId;
        JsonObject cliente = q.store.table("clienti").find(Json.num(row, "intervento_cliente_id"), az);
        v.addProperty("anagrafica_ragione_sociale", Json.str(cliente, "anagrafica_ragione_sociale"));
        v.addProperty("anagrafica_email", Json.str(cliente, "anagrafica_email"));
        v.addProperty("anagrafica_telefono", Json.str(cliente, "anagrafica_telefono"));
        v.addProperty("commessa_titolo", joined(q, "commesse", Json.num(row, "intervento_commessa_id"), az, "commessa_titolo"));
        v.addProperty("impianto_nome", joined(q, "impianti", Json.num(row, "intervento_impianto_id"), az, "impianto_nome"));
        JsonObject stato = q.store.table("interventi_stati").find(Json.num(row, "intervento_stato_id"), az);
        v.addProperty("intervento_stato_descrizione", Json.str(stato, "intervento_stato_descrizione"));
        v.addProperty("intervento_stato_colore", Json.str(stato, "intervento_stato_colore"));
        v.addProperty("intervento_stato_lock", Json.num(stato, "intervento_stato_lock"));
        JsonObject priorita = q.store.table("interventi_priorita").find(Json.num(row, "intervento_priorita_id"), az);
        v.addProperty("intervento_priorita_descrizione", Json.str(priorita, "intervento_priorita_descrizione"));
        v.addProperty("intervento_priorita_colore", Json.str(priorita, "intervento_priorita_colore"));
        v.addProperty("intervento_categoria_descrizione",
                joined(q, "interventi_categorie", Json.num(row, "intervento_categoria_id"), az, "intervento_categoria_descrizione"));
        JsonObject owner = q.store.table("utenti").find(Json.num(row, "intervento_uid"));
        v.addProperty("user_name", Json.str(owner, "user_name"));
        v.addProperty("email", Json.str(owner, "email"));
        v.addProperty("fullname", owner == null ? null : fullName(owner, "fname", "lname"));
        v.addProperty("intervento_cliente_rag_soc_perconto",
                joined(q, "clienti", Json.num(row, "intervento_percontodi_id"), az, "anagrafica_ragione_sociale"));
        JsonObject referente = q.store.table("contatti").find(Json.num(row, "intervento_referente_id"), az);
        v.addProperty("intervento_referente", referente == null ? null : fullName(referente, "contatto_nome", "contatto_cognome"));
        v.addProperty("intervento_magazzino_nome", joined(q, "magazzini", Json.num(row, "intervento_magazzino_id"), az, "name"));
        int id = Json.num(row, "intervento_id");
        v.addProperty("intervento_num_prodotti", q.store.table("interventi_prodotti").where("intervento_id", id).size());
        return v;
    }

    /** "dd/MM/yyyy" (as the app sends dates) or "yyyy-MM-dd" to yyyy-MM-dd; null when empty or unreadable. */
    static String isoDate(String text) {
        if (text == null || text.isBlank()) return null;
        String t = text.trim();
        for (String pattern : new String[]{"d/M/yyyy", "yyyy-MM-dd"}) {
            try {
                return LocalDate.parse(t.length() > 10 && pattern.startsWith("y") ? t.substring(0, 10) : t,
                        DateTimeFormatter.ofPattern(pattern)).toString();
            } catch (RuntimeException ignored) {
                // try the next form
            }
        }
        return null;
    }

    // ---- list and record --------------------------------------------------------------------

    /**
     * Paged list (num, offset), newest first, of the years asked (years "2024,2025"), matching
     * find and the filters; stato_id -3 means every state that does not lock (not closed).
     */
    static JsonObject interventi(Request q) {
        Session s = q.session();
        List<String> years = q.get("years", "").isBlank() ? List.of() : List.of(q.get("years").split(","));
        String find = q.get("find", "").trim().toLowerCase(Locale.ROOT);
        int statoId = q.getInt("stato_id", 0), addetto = q.getInt("addetto_uid", 0), gg = q.getInt("gg_visibilita_futuro", 0);
        String dataDa = isoDate(q.get("data_da")), dataA = isoDate(q.get("data_a"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : q.store.table("interventi").of(s.aziendaId)) {
            String data = Json.str(row, "intervento_data");
            if (s.isCustomer() && Json.num(row, "intervento_cliente_id") != Json.num(s.membership, "anagrafica_id")) continue;
            if (!years.isEmpty() && (data == null || !years.contains(data.substring(0, 4)))) continue;
            if (!matches(q, row, "cliente_id", "intervento_cliente_id") || !matches(q, row, "impianto_id", "intervento_impianto_id")
                    || !matches(q, row, "commessa_id", "intervento_commessa_id") || !matches(q, row, "priorita_id", "intervento_priorita_id")
                    || !matches(q, row, "categoria_id", "intervento_categoria_id") || !matches(q, row, "utente_id", "intervento_uid")
                    || !matches(q, row, "ticket_id", "intervento_ticket_id")) continue;
            if (statoId == -3) {
                JsonObject stato = q.store.table("interventi_stati").find(Json.num(row, "intervento_stato_id"));
                if (Json.num(stato, "intervento_stato_lock") == 1) continue;
            } else if (statoId != 0 && Json.num(row, "intervento_stato_id") != statoId) continue;
            if (addetto > 0 && !ids(row.get("utenti_selected")).contains(addetto)) continue;
            if (dataDa != null && (data == null || data.compareTo(dataDa) < 0)) continue;
            if (dataA != null && (data == null || data.compareTo(dataA) > 0)) continue;
            if (gg > 0 && (data == null || data.compareTo(LocalDate.now().toString()) < 0
                    || data.compareTo(LocalDate.now().plusDays(gg - 1).toString()) > 0)) continue;
            JsonObject v = view(q, s, row);
            if (!find.isEmpty() && !found(v, find)) continue;
            out.add(v);
        }
        out.sort(Comparator.comparing((JsonObject v) -> String.valueOf(Json.str(v, "intervento_data"))).reversed()
                .thenComparing(v -> -Json.num(v, "intervento_id")));
        int offset = Math.max(0, q.getInt("offset", 0)), num = q.getInt("num", out.size());
        List<JsonObject> page = out.subList(Math.min(offset, out.size()), Math.min(out.size(), offset + Math.max(0, num)));
        return Reply.ok("interventi", Json.array(page));
    }

    private static boolean matches(Request q, JsonObject row, String param, String field) {
        int wanted = q.getInt(param, 0);
        return wanted <= 0 || Json.num(row, field) == wanted;
    }

    private static boolean found(JsonObject v, String find) {
        for (String f : new String[]{"intervento_contatore", "intervento_descrizione", "anagrafica_ragione_sociale",
                "commessa_titolo", "impianto_nome", "intervento_localita", "intervento_note"}) {
            String text = Json.str(v, f);
            if (text != null && text.toLowerCase(Locale.ROOT).contains(find)) return true;
        }
        return false;
    }

    static List<Integer> ids(JsonElement array) {
        List<Integer> out = new ArrayList<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) {
                if (e.isJsonPrimitive()) out.add(e.getAsInt());
            }
        }
        return out;
    }

    static JsonArray idArray(List<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            if (v != null && v.trim().matches("\\d+")) a.add(Integer.parseInt(v.trim()));
        }
        return a;
    }

    static JsonObject intervento(Request q) {
        Session s = q.session();
        return Reply.ok("intervento", view(q, s, find(q, s, q.get("intervento_id"))));
    }

    // ---- save -------------------------------------------------------------------------------

    private static final String[] TEXT_FIELDS = {"intervento_matt_da", "intervento_matt_a", "intervento_pome_da",
            "intervento_pome_a", "intervento_localita", "intervento_note_spese", "intervento_descrizione", "intervento_note",
            "intervento_lang"};
    private static final String[] NUMBER_FIELDS = {"intervento_cliente_id", "intervento_commessa_id", "intervento_impianto_id",
            "intervento_stato_id", "intervento_priorita_id", "intervento_categoria_id", "intervento_fatturato",
            "intervento_diritto_chiamata", "intervento_trasferta", "intervento_percontodi_id", "intervento_referente_id",
            "intervento_destination_toggle"};
    private static final String[] DECIMAL_FIELDS = {"intervento_durata", "intervento_crediti", "intervento_latitudine",
            "intervento_longitudine", "intervento_km", "intervento_costo_spese"};

    /**
     * insert_intervento / update_intervento with the fields of Intervento.generateWsParameters.
     * The customer must exist; linked records must belong to the company. When the activities
     * pass the hours left in the commessa's packages, the answer is 210 unless force_save_task=1.
     */
    static JsonObject save(Request q, boolean insert) {
        Session s = q.session();
        JsonObject row = insert ? new JsonObject() : find(q, s, q.get("intervento_id"));
        JsonObject f = new JsonObject();
        for (String k : TEXT_FIELDS) if (q.has(k)) f.addProperty(k, q.get(k, ""));
        for (String k : NUMBER_FIELDS) if (q.has(k)) f.addProperty(k, q.getInt(k, 0));
        for (String k : DECIMAL_FIELDS) if (q.has(k)) f.add(k, Json.value(Json.dbl(q.json(), k)));
        String data = isoDate(q.get("intervento_data"));
        if (data == null) return Reply.status(-1, "intervento_data is required");
        f.addProperty("intervento_data", data);
        f.addProperty("intervento_descrizione_clean", q.get("intervento_descrizione", ""));
        f.add("mezzi_selected", idArray(q.all("interventi_mezzi_mezzo_id")));
        if (q.store.table("clienti").find(Json.num(f, "intervento_cliente_id"), s.aziendaId) == null) {
            return Reply.status(-1, "Cliente not found");
        }
        for (String[] link : new String[][]{{"intervento_commessa_id", "commesse"}, {"intervento_impianto_id", "impianti"},
                {"intervento_stato_id", "interventi_stati"}, {"intervento_priorita_id", "interventi_priorita"},
                {"intervento_categoria_id", "interventi_categorie"}, {"intervento_percontodi_id", "clienti"},
                {"intervento_referente_id", "contatti"}}) {
            int id = Json.num(f, link[0]);
            if (id > 0 && q.store.table(link[1]).find(id, s.aziendaId) == null) return Reply.status(-1, link[0] + " not found");
        }
        List<JsonObject> attivita = insert ? InterventiAttivitaApi.fromJson(q.get("intervento_json_attivita"))
                : q.store.table("interventi_attivita").where("interventi_attivita_intervento_id", Json.num(row, "intervento_id"));
        int currentId = insert ? 0 : Json.num(row, "intervento_id");
        if (!"1".equals(q.get("force_save_task")) && InterventiAttivitaApi.sforamento(q, s, Json.num(f, "intervento_commessa_id"), currentId, attivita)) {
            return Reply.status(210, "The activities exceed the hours left in the commessa's packages");
        }
        if (!insert) {
            JsonObject updated = q.store.table("interventi").update(currentId, f);
            if (!attivita.isEmpty()) InterventiAttivitaApi.aggiornaDurata(q, updated);
            return Reply.ok("inserted_id", currentId);
        }
        int contatore = 0;
        for (JsonObject other : q.store.table("interventi").of(s.aziendaId)) contatore = Math.max(contatore, Json.num(other, "intervento_contatore"));
        f.addProperty("intervento_contatore", contatore + 1);
        f.addProperty("intervento_uid", s.userId);
        f.addProperty("intervento_signature_path", "");
        f.addProperty("intervento_interno", 0);
        f.add("utenti_selected", idArray(q.all("interventi_utenti_utente_id")));
        f.addProperty("interventi_responsabile", q.getInt("interventi_responsabile", 0));
        f.addProperty("intervento_movimenta_magazzino", Math.max(0, q.getInt("intervento_movimenta_magazzino", 0)));
        int magazzino = q.getInt("intervento_magazzino_id", 0);
        f.addProperty("intervento_magazzino_id", q.store.table("magazzini").find(magazzino, s.aziendaId) == null ? 0 : magazzino);
        f.addProperty("client_token", q.get("client_token"));
        f.addProperty("intervento_created", Store.now());
        JsonObject stored = q.store.table("interventi").insert(f, s.aziendaId);
        int id = Json.num(stored, "intervento_id");
        InterventiAttivitaApi.storeNew(q, s, stored, attivita, q.get("intervento_json_prodotti"));
        AllegatiApi.adopt(q, "MOD_INTERVENTI", id);
        return Reply.ok("inserted_id", id);
    }

    static JsonObject remove(Request q) {
        Session s = q.session();
        JsonObject row = find(q, s, q.get("intervento_id"));
        int id = Json.num(row, "intervento_id");
        for (JsonObject p : q.store.table("interventi_prodotti").where("intervento_id", id)) {
            InterventiAttivitaApi.removeProdotto(q, row, p);
        }
        for (JsonObject a : q.store.table("interventi_attivita").where("interventi_attivita_intervento_id", id)) {
            q.store.table("interventi_attivita").delete(Json.num(a, "interventi_attivita_id"));
        }
        q.store.table("interventi").delete(id);
        return Reply.ok();
    }

    // ---- settings and lookups ---------------------------------------------------------------

    /** The company's settings (table "interventi_config"), with the default warehouse's name. */
    static JsonObject conf(Request q) {
        Session s = q.session();
        List<JsonObject> rows = q.store.table("interventi_config").of(s.aziendaId);
        JsonObject c = rows.isEmpty() ? new JsonObject() : Json.copy(rows.get(0));
        c.addProperty("interventi_config_magazzino_default_nome",
                joined(q, "magazzini", Json.num(c, "interventi_config_magazzino_default"), s.aziendaId, "name"));
        c.addProperty("interventi_config_default_desc_stato",
                joined(q, "interventi_stati", Json.num(c, "interventi_config_default_stato"), s.aziendaId, "intervento_stato_descrizione"));
        return Reply.ok("config", c);
    }

    private static JsonObject lookup(Request q, String table, String key) {
        Session s = q.session();
        return Reply.ok(key, Json.array(q.store.table(table).of(s.aziendaId)));
    }

    /** The company's vehicles; with intervento_id, the answer also says which are on it (mezzi_selected). */
    static JsonObject mezzi(Request q) {
        Session s = q.session();
        List<Integer> selected = new ArrayList<>();
        if (q.getInt("intervento_id", 0) > 0) selected = ids(find(q, s, q.get("intervento_id")).get("mezzi_selected"));
        JsonArray out = new JsonArray();
        for (JsonObject m : q.store.table("mezzi").of(s.aziendaId)) {
            JsonObject v = Json.copy(m);
            v.addProperty("selected", selected.contains(Json.num(m, "mezzo_id")) ? 1 : 0);
            out.add(v);
        }
        return Reply.ok("mezzi", out);
    }

    // ---- signature --------------------------------------------------------------------------

    /** Multipart: intervento_id, image_ext and the file part "signature"; its URL becomes intervento_signature_path. */
    static JsonObject uploadSignature(Request q) throws Exception {
        Session s = q.session();
        JsonObject row = find(q, s, q.get("intervento_id"));
        Request.Upload file = q.file("signature");
        if (file == null || file.bytes.length == 0) return Reply.status(-1, "No file received (part signature)");
        JsonObject stored = q.store.saveFile(file, q.get("image_ext", "png"), q.baseUrl(), s.aziendaId);
        stored.addProperty("module", "SIGNATURE");
        stored.addProperty("ref_id", Json.num(row, "intervento_id"));
        row.addProperty("intervento_signature_path", Json.str(stored, "file_path"));
        return Reply.ok("intervento_signature_path", Json.str(stored, "file_path"));
    }

    static JsonObject removeSignature(Request q) {
        Session s = q.session();
        find(q, s, q.get("intervento_id")).addProperty("intervento_signature_path", "");
        return Reply.ok("intervento_signature_path", "");
    }

    // ---- report and e-mail ------------------------------------------------------------------

    /** The report of the stored work order: its data, activities, products and whether it is signed. */
    private static String report(Request q, Session s, JsonObject row) throws Exception {
        JsonObject v = view(q, s, row);
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"Azienda", Json.str(s.azienda, "azienda_ragione_sociale")});
        rows.add(new String[]{"Data", Json.str(v, "intervento_data")});
        rows.add(new String[]{"Cliente", Json.str(v, "anagrafica_ragione_sociale")});
        rows.add(new String[]{"Commessa", Json.str(v, "commessa_titolo")});
        rows.add(new String[]{"Impianto", Json.str(v, "impianto_nome")});
        rows.add(new String[]{"Stato", Json.str(v, "intervento_stato_descrizione")});
        rows.add(new String[]{"Località", Json.str(v, "intervento_localita")});
        rows.add(new String[]{"Descrizione", Json.str(v, "intervento_descrizione")});
        rows.add(new String[]{"Note", Json.str(v, "intervento_note")});
        int id = Json.num(row, "intervento_id");
        for (JsonObject a : q.store.table("interventi_attivita").where("interventi_attivita_intervento_id", id)) {
            JsonObject incaricato = q.store.table("utenti").find(Json.num(a, "interventi_attivita_incaricato_id"));
            rows.add(new String[]{"Attività", Json.str(a, "interventi_attivita_titolo") + " - " + Json.str(a, "interventi_attivita_data")
                    + " " + Json.str(a, "interventi_attivita_dalle_ore") + "-" + Json.str(a, "interventi_attivita_alle_ore")
                    + ", ore " + Json.str(a, "interventi_attivita_durata")
                    + (incaricato == null ? "" : ", " + fullName(incaricato, "fname", "lname"))});
        }
        for (JsonObject p : q.store.table("interventi_prodotti").where("intervento_id", id)) {
            JsonObject prodotto = q.store.table("prodotti").find(Json.num(p, "prodotto_id"));
            rows.add(new String[]{"Prodotto", Json.str(prodotto, "prodotto_nome") + " x " + Json.str(p, "prodotto_qta")
                    + " a " + Json.str(p, "prezzo_unitario")});
        }
        String firma = Json.str(row, "intervento_signature_path");
        rows.add(new String[]{"Firma cliente", firma == null || firma.isEmpty() ? "non firmato" : "firmato"});
        return Documents.pdf(q, "Rapporto di intervento N. " + Json.num(row, "intervento_contatore"), rows);
    }

    static JsonObject rapportinoPdf(Request q) throws Exception {
        Session s = q.session();
        return Reply.ok("rapportino_pdf", report(q, s, find(q, s, q.get("intervento_id"))));
    }

    /** Subject and body from the settings; to the customer, cc the referente (the app puts the user in bcc). */
    static JsonObject emailDefault(Request q) {
        Session s = q.session();
        JsonObject v = view(q, s, find(q, s, q.get("intervento_id")));
        List<JsonObject> conf = q.store.table("interventi_config").of(s.aziendaId);
        JsonObject c = conf.isEmpty() ? new JsonObject() : conf.get(0);
        JsonObject referente = q.store.table("contatti").find(Json.num(v, "intervento_referente_id"), s.aziendaId);
        return Reply.ok("email", Json.obj("email_subject", Json.str(c, "interventi_config_mail_subject"),
                "email_body", Json.str(c, "interventi_config_mail_body"),
                "to", Json.str(v, "anagrafica_email"), "cc", Json.str(referente, "contatto_email")));
    }

    /** Puts the mail with the report and the chosen attachments (attachments_json: file ids) into the outbox. */
    static JsonObject sendEmail(Request q) throws Exception {
        Session s = q.session();
        JsonObject row = find(q, s, q.get("intervento_id"));
        if (q.get("to", "").isBlank()) return Reply.status(-1, "to is required");
        List<String> attachments = new ArrayList<>();
        attachments.add(report(q, s, row));
        String json = q.get("attachments_json", "[]");
        for (JsonElement e : JsonParser.parseString(json.isBlank() ? "[]" : json).getAsJsonArray()) {
            JsonObject file = q.store.table("files").find(e.getAsString(), s.aziendaId);
            if (file == null) return Reply.status(-1, "Attachment " + e.getAsString() + " not found");
            attachments.add(Json.str(file, "file_path"));
        }
        Path mail = Documents.mail(q.store, q.get("to"), q.get("cc"), q.get("bcc"), q.get("subject", ""), q.get("body"), attachments);
        return Reply.ok("mail", mail.getFileName().toString());
    }
}
