// Part of the backend stand-in (stubs/backend): ws_common/bacheca_agenda, the month agenda of interventi activities and CRM events.
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads the activities of the interventi (table "interventi_attivita", the person in
 * interventi_attivita_incaricato_id) and the opportunities' events (table "opportunita_eventi",
 * the person in evento_addetto_id) between data_da and data_a. A superuser sending tutti=1 sees
 * everyone's; otherwise only the caller's own.
 */
final class BachecaApi {
    private BachecaApi() {
    }

    static void register(Router r) {
        r.post("ws_common/bacheca_agenda", BachecaApi::bachecaAgenda);
    }

    private static void person(Store store, JsonObject item, int userId) {
        JsonObject u = store.table("utenti").find(userId);
        if (u == null) return;
        item.addProperty("fullname", OpportunitaApi.fullName(store, userId));
        item.addProperty("avatar", Json.str(u, "avatar"));
        item.addProperty("avatar_color", Json.str(u, "avatar_color"));
        item.addProperty("avatar_text_color", Json.str(u, "avatar_text_color"));
    }

    private static JsonObject attivita(Store store, JsonObject a) {
        JsonObject i = store.table("interventi").find(Json.num(a, "interventi_attivita_intervento_id"));
        if (i == null) return null;
        JsonObject cliente = store.table("clienti").find(Json.num(i, "intervento_cliente_id"));
        JsonObject stato = store.table("interventi_stati").find(Json.num(i, "intervento_stato_id"));
        JsonObject priorita = store.table("interventi_priorita").find(Json.num(i, "intervento_priorita_id"));
        JsonObject item = Json.obj("type", "ATTIVITA", "id", Json.num(i, "intervento_id"),
                "attivita_id", Json.num(a, "interventi_attivita_id"), "contatore", Json.num(i, "intervento_contatore"),
                "data", InterventiApi.isoDate(Json.str(a, "interventi_attivita_data")), "titolo", Json.str(a, "interventi_attivita_titolo"),
                "ragione_sociale", Json.str(cliente, "anagrafica_ragione_sociale"),
                "localita", Json.str(i, "intervento_localita") == null ? "" : Json.str(i, "intervento_localita"),
                "dalle_ore", Json.str(a, "interventi_attivita_dalle_ore"), "alle_ore", Json.str(a, "interventi_attivita_alle_ore"),
                "durata", Json.str(a, "interventi_attivita_durata"),
                "stato", Json.str(stato, "intervento_stato_descrizione"), "stato_colore", Json.str(stato, "intervento_stato_colore"),
                "fascia_colore", Json.str(stato, "intervento_stato_colore"),
                "priorita", Json.str(priorita, "intervento_priorita_descrizione"),
                "priorita_colore", Json.str(priorita, "intervento_priorita_colore"));
        person(store, item, Json.num(a, "interventi_attivita_incaricato_id"));
        return item;
    }

    private static JsonObject evento(Store store, JsonObject e) {
        JsonObject o = store.table("opportunita").find(Json.num(e, "evento_opportunita_id"));
        if (o == null) return null;
        JsonObject v = OpportunitaApi.view(store, o);
        JsonObject ev = OpportunitaApi.eventoView(store, e);
        JsonObject item = Json.obj("type", "EVENTO", "id", Json.num(o, "opportunita_id"),
                "evento_id", Json.num(e, "evento_id"), "contatore", Json.num(o, "opportunita_contatore"),
                "data", Json.str(e, "evento_data"), "titolo", Json.str(e, "evento_nome"),
                "ragione_sociale", Json.str(v, "anagrafica_ragione_sociale"),
                "localita", Json.str(e, "evento_location") == null ? "" : Json.str(e, "evento_location"),
                "dalle_ore", Json.str(e, "evento_dalle_ore"), "alle_ore", Json.str(e, "evento_alle_ore"),
                "tipologia", Json.str(ev, "evento_tipologia_descrizione"), "tipologia_colore", Json.str(ev, "evento_tipologia_colore"),
                "tipologia_azienda_id", Json.num(ev, "evento_tipologia_azienda_id"),
                "stato", Json.str(v, "opportunita_stato_desc"), "stato_colore", Json.str(v, "opportunita_stato_colore"));
        person(store, item, Json.num(e, "evento_addetto_id"));
        return item;
    }

    static JsonObject bachecaAgenda(Request q) {
        Session s = q.session();
        String da = q.get("data_da", ""), a = q.get("data_a", "");
        boolean all = "superuser".equals(s.role()) && q.getInt("tutti", 0) == 1;
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject att : q.store.table("interventi_attivita").of(s.aziendaId)) {
            if (!all && Json.num(att, "interventi_attivita_incaricato_id") != s.userId) continue;
            items.add(attivita(q.store, att));
        }
        for (JsonObject e : q.store.table("opportunita_eventi").of(s.aziendaId)) {
            if (!all && Json.num(e, "evento_addetto_id") != s.userId) continue;
            items.add(evento(q.store, e));
        }
        Map<String, List<JsonObject>> days = new TreeMap<>();
        for (JsonObject item : items) {
            String day = item == null ? null : Json.str(item, "data");
            if (day == null || day.compareTo(da) < 0 || day.compareTo(a) > 0) continue;
            days.computeIfAbsent(day, k -> new ArrayList<>()).add(item);
        }
        JsonObject calendario = new JsonObject();
        days.forEach((day, list) -> {
            list.sort(Comparator.comparing((JsonObject i) -> String.valueOf(Json.str(i, "dalle_ore"))));
            calendario.add(day, Json.array(list));
        });
        return Reply.ok("calendario", calendario);
    }
}
