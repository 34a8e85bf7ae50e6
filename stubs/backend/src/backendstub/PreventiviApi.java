// Part of the backend stand-in (stubs/backend): the ws_preventivi endpoints (quotes of an opportunity and their PDF).
package backendstub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Quotes live in table "preventivi" (fattura_* fields as the app's Preventivo reads them), linked
 * to an opportunity by fattura_opportunita_id; fullname (the author's name) is joined from
 * fattura_uid when answering.
 */
final class PreventiviApi {
    private PreventiviApi() {
    }

    static void register(Router r) {
        r.post("ws_preventivi/preventivi", PreventiviApi::preventivi);
        r.post("ws_preventivi/preventivo_pdf", PreventiviApi::preventivoPdf);
    }

    static JsonObject preventivi(Request q) {
        Session s = q.session();
        JsonObject o = q.store.table("opportunita").find(q.get("opportunita_id"), s.aziendaId);
        if (o == null) throw Reply.fail(404, -1, "Opportunity not found");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : q.store.table("preventivi").where("fattura_opportunita_id", Json.num(o, "opportunita_id"))) {
            JsonObject v = Json.copy(p);
            v.addProperty("fullname", OpportunitaApi.fullName(q.store, Json.num(p, "fattura_uid")));
            list.add(v);
        }
        return Reply.ok("preventivi", Json.array(list));
    }

    /** Makes the quote's PDF from its stored fields and its customer; answers its download URL. */
    static JsonObject preventivoPdf(Request q) throws Exception {
        Session s = q.session();
        JsonObject p = q.store.table("preventivi").find(q.get("fattura_id"), s.aziendaId);
        if (p == null) throw Reply.fail(404, -1, "Quote not found");
        JsonObject cliente = q.store.table("clienti").find(Json.num(p, "fattura_cliente_id"));
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"Numero", Json.str(p, "fattura_num")});
        rows.add(new String[]{"Data", Json.str(p, "fattura_data")});
        rows.add(new String[]{"Cliente", Json.str(cliente, "anagrafica_ragione_sociale")});
        rows.add(new String[]{"Oggetto", Json.str(p, "fattura_oggetto")});
        rows.add(new String[]{"Pagamento", Json.str(p, "fattura_mod_pagamento")});
        rows.add(new String[]{"Totale", Json.str(p, "fattura_importo_totale") + " " + Json.str(s.azienda, "azienda_valuta")});
        rows.add(new String[]{"Stato", Json.str(p, "preventivo_stato")});
        String title = Json.str(s.azienda, "azienda_ragione_sociale") + " - Preventivo " + Json.str(p, "fattura_num");
        return Reply.ok("preventivo_pdf", Documents.pdf(q, title, rows));
    }
}
