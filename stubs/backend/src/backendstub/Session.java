// Part of the backend stand-in (stubs/backend): the logged-in user and company behind a token_uid.
package backendstub;

import com.google.gson.JsonObject;

/**
 * Made by Request.session() from the stored login (table "sessioni"). user is the "utenti"
 * record, membership the "utenti_aziende" record that joins the user to the current company
 * (role and permessi_* live there), azienda the "aziende" record.
 */
final class Session {
    final String token;
    final int userId;
    final int aziendaId;
    final String installationToken;
    final JsonObject user;
    final JsonObject membership;
    final JsonObject azienda;

    Session(String token, int userId, int aziendaId, String installationToken,
            JsonObject user, JsonObject membership, JsonObject azienda) {
        this.token = token;
        this.userId = userId;
        this.aziendaId = aziendaId;
        this.installationToken = installationToken;
        this.user = user;
        this.membership = membership;
        this.azienda = azienda;
    }

    /** "superuser", "user" or "customer". */
    String role() {
        return Json.str(membership, "utenti_azienda_role");
    }

    boolean isCustomer() {
        return "customer".equals(role());
    }

    /**
     * The permission string of a module, read as the app reads it (PermessiUtil): letters before
     * "-" are R (read) and W (write); after "-", D and E are restrictions (no delete, no e-mail).
     * modulo is the suffix of the permessi_* field: interventi, commesse, clienti, contatti,
     * prodotti, impianti, mezzi, crm, ticket, checklist, timbrature.
     */
    boolean can(String modulo, char letter) {
        String p = Json.str(membership, "permessi_" + modulo);
        if (p == null) return false;
        String granted = p.split("-", 2)[0];
        return granted.indexOf(letter) >= 0;
    }

    /** Display name "First Last" of the logged-in user. */
    String fullName() {
        String f = Json.str(user, "fname"), l = Json.str(user, "lname");
        return ((f == null ? "" : f) + " " + (l == null ? "" : l)).trim();
    }
}
