// Part of the backend stand-in (stubs/backend): the ws_timbrature endpoints (time clock).
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * "timbrature" holds single punches of a user: tipo_movimento entrata or uscita, dataora,
 * tipo_timbratura automatica or manuale, coordinates; an exit names its entry in id_entrata. The
 * next movement of a user is an exit while the last entry has none, else an entry. An entry left
 * open on an earlier day must be closed first, on its own day (forza_chiusura). Times are compared
 * to the minute, as the app sends them (HH:mm).
 */
final class TimbratureApi {
    private TimbratureApi() {
    }

    static void register(Router r) {
        r.post("ws_timbrature/timbrature", TimbratureApi::timbrature);
        r.post("ws_timbrature/prossima_timbratura", TimbratureApi::prossimaTimbratura);
        r.post("ws_timbrature/timbratura_automatica", TimbratureApi::timbraturaAutomatica);
        r.post("ws_timbrature/timbratura_manuale", TimbratureApi::timbraturaManuale);
        r.post("ws_timbrature/update_timbratura_manuale", TimbratureApi::updateTimbraturaManuale);
    }

    private static LocalDateTime at(JsonObject punch) {
        return LocalDateTime.parse(Json.str(punch, "dataora"), Store.DATE_TIME);
    }

    private static LocalDateTime minute(LocalDateTime t) {
        return t.truncatedTo(ChronoUnit.MINUTES);
    }

    private static List<JsonObject> punchesOf(Request q, Session s, int userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : q.store.table("timbrature").of(s.aziendaId)) {
            if (Json.num(p, "user_id") == userId) list.add(p);
        }
        list.sort(Comparator.comparing(TimbratureApi::at).thenComparingInt(p -> Json.num(p, "id")));
        return list;
    }

    private static JsonObject exitOf(Request q, JsonObject entry) {
        List<JsonObject> exits = q.store.table("timbrature").where("id_entrata", Json.num(entry, "id"));
        return exits.isEmpty() ? null : exits.get(0);
    }

    /** The user's entry that has no exit yet, or null. */
    private static JsonObject openEntry(Request q, Session s) {
        JsonObject open = null;
        for (JsonObject p : punchesOf(q, s, s.userId)) {
            if ("entrata".equals(Json.str(p, "tipo_movimento")) && exitOf(q, p) == null) open = p;
        }
        return open;
    }

    private static JsonObject user(Request q, int userId) {
        JsonObject u = q.store.table("utenti").find(userId);
        return u == null ? new JsonObject() : u;
    }

    // ---- list ---------------------------------------------------------------------------------

    /** An entry with its exit as one row, as the list reads it. */
    private static JsonObject pair(Request q, JsonObject entry) {
        JsonObject row = Json.copy(entry);
        row.addProperty("id_entrata", Json.num(entry, "id"));
        JsonObject exit = exitOf(q, entry);
        if (exit != null) {
            row.addProperty("id_uscita", Json.num(exit, "id"));
            row.addProperty("dataora_uscita", Json.str(exit, "dataora"));
            row.addProperty("tipo_movimento_uscita", Json.str(exit, "tipo_movimento"));
            row.addProperty("tipo_timbratura_uscita", Json.str(exit, "tipo_timbratura"));
            row.addProperty("piattaforma_uscita", Json.str(exit, "piattaforma"));
            row.addProperty("status_uscita", Json.str(exit, "status"));
            long minutes = Duration.between(minute(at(entry)), minute(at(exit))).toMinutes();
            row.addProperty("ore_lavorate", String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60));
        }
        JsonObject u = user(q, Json.num(entry, "user_id"));
        row.addProperty("user_name", Json.str(u, "user_name"));
        row.addProperty("fname", Json.str(u, "fname"));
        row.addProperty("lname", Json.str(u, "lname"));
        row.addProperty("full_name", (Json.str(u, "fname") + " " + Json.str(u, "lname")).trim());
        return row;
    }

    /**
     * num, offset, years (e.g. "2025,2026"), find: the entries with their exits, newest first. A
     * superuser sees the whole company, anyone else only their own punches.
     */
    static JsonObject timbrature(Request q) {
        Session s = q.session();
        String years = q.get("years", ""), find = q.get("find", "").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : q.store.table("timbrature").of(s.aziendaId)) {
            if (!"entrata".equals(Json.str(p, "tipo_movimento"))) continue;
            if (!"superuser".equals(s.role()) && Json.num(p, "user_id") != s.userId) continue;
            if (!years.isEmpty() && !List.of(years.split(",")).contains(String.valueOf(at(p).getYear()))) continue;
            JsonObject row = pair(q, p);
            if (!find.isEmpty() && !(Json.str(row, "full_name") + " " + Json.str(row, "dataora") + " "
                    + Json.str(row, "dataora_uscita")).toLowerCase(Locale.ROOT).contains(find)) continue;
            rows.add(row);
        }
        rows.sort(Comparator.comparing(TimbratureApi::at).thenComparingInt(p -> Json.num(p, "id")).reversed());
        int offset = Math.max(0, q.getInt("offset", 0)), num = q.getInt("num", 20);
        List<JsonObject> page = rows.subList(Math.min(offset, rows.size()), Math.min(offset + Math.max(num, 0), rows.size()));
        return Reply.ok("timbrature", Json.array(page));
    }

    // ---- next punch ---------------------------------------------------------------------------

    static JsonObject prossimaTimbratura(Request q) {
        Session s = q.session();
        JsonObject open = openEntry(q, s);
        JsonObject next;
        if (open == null) {
            next = Json.obj("id_entrata", 0, "tipo_movimento", "entrata", "data_entrata", null,
                    "forza_chiusura", false, "date_proposte", Json.array(List.of(Json.value(LocalDate.now().toString()))));
        } else {
            LocalDate day = at(open).toLocalDate();
            boolean force = day.isBefore(LocalDate.now());
            JsonArray dates = new JsonArray();
            dates.add(force ? day.toString() : LocalDate.now().toString());
            next = Json.obj("id_entrata", Json.num(open, "id"), "tipo_movimento", "uscita",
                    "data_entrata", Json.str(open, "dataora"), "forza_chiusura", force, "date_proposte", dates);
        }
        List<JsonObject> punches = punchesOf(q, s, s.userId);
        List<JsonObject> last = new ArrayList<>();
        for (int i = punches.size() - 1; i >= 0 && last.size() < 10; i--) last.add(Json.copy(punches.get(i)));
        return Reply.ok(Json.obj("prossima_timbratura", next, "ultime_timbrature", Json.array(last)));
    }

    // ---- punching -----------------------------------------------------------------------------

    /** Stores the user's next movement at the given time; an answer with status 27x when it breaks a rule. */
    private static JsonObject punch(Request q, Session s, LocalDateTime when, String tipo) {
        JsonObject open = openEntry(q, s);
        if (when.isAfter(LocalDateTime.now())) return Reply.status(277, "Clocking cannot be in the future");
        if (open != null) {
            LocalDate day = at(open).toLocalDate();
            if (day.isBefore(LocalDate.now()) && !when.toLocalDate().equals(day)) {
                return Reply.status(272, "Close the entry of " + day + " on that day first");
            }
            if (minute(when).isBefore(minute(at(open)))) return Reply.status(279, "Exit before entry");
        } else {
            List<JsonObject> punches = punchesOf(q, s, s.userId);
            if (!punches.isEmpty() && minute(when).isBefore(minute(at(punches.get(punches.size() - 1))))) {
                return Reply.status(278, "Clocking before the last one");
            }
        }
        Double lat = Json.dbl(q.json(), "latitudine"), lng = Json.dbl(q.json(), "longitudine");
        JsonObject row = q.store.table("timbrature").insert(Json.obj("user_id", s.userId,
                "tipo_movimento", open == null ? "entrata" : "uscita", "dataora", when.format(Store.DATE_TIME),
                "piattaforma", q.get("piattaforma", "app"), "tipo_timbratura", tipo,
                "latitudine", lat, "longitudine", lng, "status", "OK",
                "id_entrata", open == null ? null : Json.num(open, "id")), s.aziendaId);
        return Reply.ok("timbratura", Json.copy(row));
    }

    /** latitudine, longitudine (optional), piattaforma: the next movement, now. */
    static JsonObject timbraturaAutomatica(Request q) {
        Session s = q.session();
        JsonObject open = openEntry(q, s);
        if (open != null && at(open).toLocalDate().isBefore(LocalDate.now())) {
            return Reply.status(272, "Close the entry of " + at(open).toLocalDate() + " first");
        }
        return punch(q, s, LocalDateTime.now().withNano(0), "automatica");
    }

    /** ora_timbratura (HH:mm), data_timbratura (yyyy-MM-dd), piattaforma: the next movement at that time. */
    static JsonObject timbraturaManuale(Request q) {
        Session s = q.session();
        String data = q.get("data_timbratura", ""), ora = q.get("ora_timbratura", "");
        if (data.isEmpty()) return Reply.status(270, "Date missing");
        if (ora.isEmpty()) return Reply.status(271, "Time missing");
        try {
            return punch(q, s, LocalDate.parse(data).atTime(LocalTime.parse(ora)), "manuale");
        } catch (DateTimeParseException e) {
            return Reply.status(-1, "Date or time not valid: " + data + " " + ora);
        }
    }

    /**
     * timbratura_id, ora_timbratura (HH:mm), latitudine/longitudine, piattaforma: moves a manual
     * punch of the user to another time of its own day, keeping it after its entry and before its
     * exit.
     */
    static JsonObject updateTimbraturaManuale(Request q) {
        Session s = q.session();
        JsonObject p = q.store.table("timbrature").find(q.getInt("timbratura_id", 0), s.aziendaId);
        if (p == null || Json.num(p, "user_id") != s.userId) return Reply.status(275, "Clocking not found");
        if (!"manuale".equals(Json.str(p, "tipo_timbratura"))) return Reply.status(276, "Only manual clockings can be changed");
        String ora = q.get("ora_timbratura", "");
        if (ora.isEmpty()) return Reply.status(271, "Time missing");
        LocalDateTime when;
        try {
            when = at(p).toLocalDate().atTime(LocalTime.parse(ora));
        } catch (DateTimeParseException e) {
            return Reply.status(-1, "Time not valid: " + ora);
        }
        if (when.isAfter(LocalDateTime.now())) return Reply.status(277, "Clocking cannot be in the future");
        JsonObject entry = q.store.table("timbrature").find(Json.num(p, "id_entrata"), s.aziendaId);
        JsonObject exit = "entrata".equals(Json.str(p, "tipo_movimento")) ? exitOf(q, p) : null;
        if ((entry != null && minute(when).isBefore(minute(at(entry)))) || (exit != null && minute(at(exit)).isBefore(minute(when)))) {
            return Reply.status(279, "Exit before entry");
        }
        p.addProperty("dataora", when.format(Store.DATE_TIME));
        p.addProperty("piattaforma", q.get("piattaforma", "app"));
        Double lat = Json.dbl(q.json(), "latitudine"), lng = Json.dbl(q.json(), "longitudine");
        if (lat != null && lng != null) {
            p.addProperty("latitudine", lat);
            p.addProperty("longitudine", lng);
        }
        return Reply.ok("timbratura", Json.copy(p));
    }
}
