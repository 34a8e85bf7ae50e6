// Part of the backend stand-in (stubs/backend): the ws_common endpoints (installation, login, company, settings, geocoding).
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Installations live in table "installazioni" (one per installation_token, with the push token
 * and the disabled notification modules); logins in "sessioni"; the app version record in
 * "app_version"; companies in "aziende".
 */
final class CommonApi {
    private CommonApi() {
    }

    static void register(Router r) {
        r.post("ws_common/installazione", CommonApi::installazione);
        r.post("ws_common/setup_notifiche", CommonApi::setupNotifiche);
        r.post("ws_common/check_app_version", CommonApi::checkAppVersion);
        r.post("ws_common/logincheck", CommonApi::logincheck);
        r.post("ws_common/azienda", CommonApi::azienda);
        r.post("ws_common/switch_azienda", CommonApi::switchAzienda);
        r.post("ws_common/settings", CommonApi::settings);
        r.post("ws_common/save_settings", CommonApi::saveSettings);
        r.post("ws_common/countries", CommonApi::countries);
        r.post("ws_common/inverse_geocoding_latlng", CommonApi::inverseGeocoding);
        r.post("ws_common/geocoding_address", CommonApi::geocoding);
    }

    private static JsonObject installation(Store store, String token) {
        if (token == null || token.isEmpty()) return null;
        List<JsonObject> found = store.table("installazioni").where("installation_token", token);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Registers a device; answers {status, result.installation_token}. A stale token_uid is ignored. */
    static JsonObject installazione(Request q) {
        Session s = q.store.session(q.get("token_uid"));
        String token = Store.newToken();
        q.store.table("installazioni").insert(Json.obj("installation_token", token,
                "device", q.get("device"), "app_version", q.get("app_version"), "os_version", q.get("os_version"),
                "os_name", q.get("os_name"), "utente_id", s == null ? null : s.userId,
                "notification_token", "", "notification_enabled", 0,
                "disabled_notifications_modules", new JsonArray(), "created", Store.now()));
        return Json.obj("status", true, "result", Json.obj("installation_token", token));
    }

    /** Stores the push token of an installation; answers {status, result}. */
    static JsonObject setupNotifiche(Request q) {
        JsonObject inst = installation(q.store, q.get("installation_token"));
        if (inst == null) return Json.obj("status", false, "result", new JsonObject(), "message", "installation_token unknown");
        inst.addProperty("notification_token", q.get("notification_token", ""));
        inst.addProperty("notification_enabled", "true".equals(q.get("notification_enabled")) ? 1 : 0);
        return Json.obj("status", true, "result", Json.obj("installation_token", Json.str(inst, "installation_token")));
    }

    /** The stored version record for os (table "app_version"). */
    static JsonObject checkAppVersion(Request q) {
        List<JsonObject> found = q.store.table("app_version").where("os", q.get("os", "android"));
        if (found.isEmpty()) return Reply.status(-1, "No version record for this os");
        JsonObject v = Json.copy(found.get(0));
        v.remove("id");
        return Reply.ok(v);
    }

    /**
     * Checks the installation (33), the credentials (50), the account (80 banned, 70 no company),
     * the two-factor code (81 missing, 82 wrong: it must equal the user's two_factor_code) and the
     * company licence (60), then stores a login in the user's default company.
     */
    static JsonObject logincheck(Request q) {
        String installationToken = q.get("installation_token", "");
        if (installation(q.store, installationToken) == null) throw Reply.fail(401, 33, "Installation unknown or empty");
        String username = q.get("username", "").trim();
        JsonObject user = null;
        for (JsonObject u : q.store.table("utenti").all()) {
            if (username.equalsIgnoreCase(Json.str(u, "user_name")) || username.equalsIgnoreCase(Json.str(u, "email"))) user = u;
        }
        if (user == null || !q.get("password", "").equals(Json.str(user, "password"))) {
            throw Reply.fail(401, 50, "Wrong username or password");
        }
        if (Json.num(user, "banned") == 1) throw Reply.fail(401, 80, "User banned or deleted");
        int userId = Json.num(user, "utente_id");
        String code = Json.str(user, "two_factor_code");
        if (code != null && !code.isEmpty()) {
            String sent = q.get("gauth_code");
            if (sent == null) throw Reply.fail(401, 81, "Two-factor code required");
            if (!code.equals(sent.trim())) throw Reply.fail(401, 82, "Two-factor code not valid");
        }
        JsonObject membership = null;
        for (JsonObject m : q.store.memberships(userId)) {
            if (membership == null || Json.num(m, "utenti_azienda_default") == 1) membership = m;
        }
        if (membership == null) throw Reply.fail(401, 70, "User not enabled for any company");
        int aziendaId = Json.num(membership, "utenti_azienda_azienda_id");
        JsonObject azienda = q.store.table("aziende").find(aziendaId);
        String end = Json.str(azienda, "azienda_data_fine_validita");
        if (azienda == null || (end != null && !end.isEmpty() && end.compareTo(LocalDate.now().toString()) < 0)) {
            throw Reply.fail(401, 60, "Licence expired");
        }
        String token = q.store.newSession(userId, aziendaId, installationToken, q.get("lang", "en"));
        user.addProperty("last_visit", Store.now());
        return Reply.ok("token_uid", token);
    }

    static JsonObject azienda(Request q) {
        return Reply.ok("azienda", Json.copy(q.session().azienda));
    }

    /** A new login in another company of the same user; the old token ends. */
    static JsonObject switchAzienda(Request q) {
        Session s = q.session();
        int aziendaId = q.getInt("azienda_id", 0);
        if (q.store.membership(s.userId, aziendaId) == null || q.store.table("aziende").find(aziendaId) == null) {
            return Reply.status(-1, "This user has no access to company " + aziendaId);
        }
        String lang = Json.str(q.store.table("sessioni").where("token_uid", s.token).get(0), "lang");
        String token = q.store.newSession(s.userId, aziendaId, q.get("installation_token", s.installationToken), lang);
        q.store.endSession(s.token);
        return Reply.ok("token_uid", token);
    }

    /** The installation named by installation_token, or the one the user logged in from. */
    private static JsonObject settingsOf(Request q, Session s) {
        JsonObject inst = installation(q.store, q.get("installation_token"));
        return inst != null ? inst : installation(q.store, s.installationToken);
    }

    static JsonObject settings(Request q) {
        JsonObject inst = settingsOf(q, q.session());
        if (inst == null) return Reply.status(-1, "installation_token unknown");
        JsonArray modules = inst.getAsJsonArray("disabled_notifications_modules");
        return Reply.ok("disabled_notifications_modules", modules == null ? new JsonArray() : modules.deepCopy());
    }

    /** JSON body: installation_token, disabled_notifications_modules[]. */
    static JsonObject saveSettings(Request q) {
        JsonObject inst = settingsOf(q, q.session());
        if (inst == null) return Reply.status(-1, "installation_token unknown");
        JsonArray modules = new JsonArray();
        q.all("disabled_notifications_modules").forEach(modules::add);
        inst.add("disabled_notifications_modules", modules);
        return Reply.ok();
    }

    static JsonObject countries(Request q) {
        q.session();
        return Reply.ok("countries", Json.array(q.store.table("countries").all()));
    }

    // ---- geocoding stand-in: no map data here, only the stored addresses ---------------------

    /** A stored place: the company's own address and its customers' sedi, with coordinates. */
    private static final class Place {
        final double lat, lon;
        final String address;

        Place(double lat, double lon, String address) {
            this.lat = lat;
            this.lon = lon;
            this.address = address;
        }
    }

    private static Place place(JsonObject o, String prefix) {
        Double lat = Json.dbl(o, prefix + "latitudine"), lon = Json.dbl(o, prefix + "longitudine");
        String street = Json.str(o, prefix + "indirizzo");
        if (lat == null || lon == null || street == null || street.isEmpty()) return null;
        String cap = Json.str(o, prefix + "cap"), city = Json.str(o, prefix + "citta"), prov = Json.str(o, prefix + "provincia_sigla");
        String text = street + ", " + (cap == null ? "" : cap + " ") + (city == null ? "" : city)
                + (prov == null || prov.isEmpty() ? "" : " (" + prov + ")");
        return new Place(lat, lon, text.trim());
    }

    private static List<Place> places(Request q, Session s) {
        List<Place> out = new ArrayList<>();
        Place own = place(s.azienda, "azienda_");
        if (own != null) out.add(own);
        for (JsonObject sede : q.store.table("sedi").of(s.aziendaId)) {
            Place p = place(sede, "sede_");
            if (p != null) out.add(p);
        }
        return out;
    }

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The nearest stored address within 500 m of latitude/longitude, else the coordinates as text. */
    static JsonObject inverseGeocoding(Request q) {
        Session s = q.session();
        Double lat = Json.dbl(q.json(), "latitude"), lon = Json.dbl(q.json(), "longitude");
        if (lat == null || lon == null) return Reply.status(-1, "latitude and longitude are required");
        Place best = null;
        double bestDistance = 500;
        for (Place p : places(q, s)) {
            double d = metres(lat, lon, p.lat, p.lon);
            if (d <= bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        String text = best != null ? best.address : String.format(Locale.ROOT, "%.5f, %.5f", lat, lon);
        return Reply.ok(Json.obj("formatted_address", text, "latitude", lat, "longitude", lon));
    }

    /** The first stored address that contains the given text (or is contained in it). */
    static JsonObject geocoding(Request q) {
        Session s = q.session();
        String wanted = q.get("address", "").trim().toLowerCase(Locale.ROOT);
        for (Place p : places(q, s)) {
            String a = p.address.toLowerCase(Locale.ROOT);
            if (!wanted.isEmpty() && (a.contains(wanted) || wanted.contains(a.split(",")[0]))) {
                return Reply.ok(Json.obj("formatted_address", p.address, "latitude", p.lat, "longitude", p.lon));
            }
        }
        return Reply.status(-1, "Address not found");
    }
}
