/*
 * Describes one company available to the user, with its id, business name and two flags, one for
 * default and one for selected. The JSON constructor reads keys that differ from the field names
 * and turns the flag strings into booleans; the remaining methods are plain accessors.
 */
package app.landenor.syncrogest.entities;

import app.landenor.syncrogest.utils.common.JSONUtil;

import java.io.Serializable;

public class AziendaUtente implements Serializable {

    private static final long serialVersionUID = 7851357170956285575L;

    /**
     * Kept as a String, unlike the int id in Azienda, because the constructor reads it with
     * optString.
     */
    private String azienda_utente_id;
    private String azienda_utente_ragione_sociale;
    private boolean azienda_utente_default;
    private boolean azienda_utente_selected;

    /**
     * selected is not assigned here, so it starts false by Java's default, like default.
     */
    public AziendaUtente() {
        this.azienda_utente_id = null;
        this.azienda_utente_ragione_sociale = null;
        this.azienda_utente_default = false;
    }

    public AziendaUtente(JSONUtil json) {
        this.azienda_utente_id = json.optString("azienda_id", null);
        this.azienda_utente_ragione_sociale = json.optString("ragione_sociale", null);
        String defaultFlag = json.optString("default", null);
        String selected = json.optString("selected", null);
        // A flag is true for any non-null value other than "0": "1" gives true, "0" gives false,
        // and a null result gives false.
        this.azienda_utente_default = defaultFlag != null && !defaultFlag.equals("0");
        this.azienda_utente_selected = selected != null && !selected.equals("0");
    }

    public String getAzienda_utente_id() {
        return azienda_utente_id;
    }

    public String getAzienda_utente_ragione_sociale() {
        return azienda_utente_ragione_sociale;
    }

    public boolean isAzienda_utente_default() {
        return azienda_utente_default;
    }

    public boolean isAzienda_utente_selected() {
        return azienda_utente_selected;
    }

    public void setAzienda_utente_default(boolean azienda_utente_default) {
        this.azienda_utente_default = azienda_utente_default;
    }

    public void setAzienda_utente_id(String azienda_utente_id) {
        this.azienda_utente_id = azienda_utente_id;
    }

    public void setAzienda_utente_ragione_sociale(String azienda_utente_ragione_sociale) {
        this.azienda_utente_ragione_sociale = azienda_utente_ragione_sociale;
    }

    public void setAzienda_utente_selected(boolean azienda_utente_selected) {
        this.azienda_utente_selected = azienda_utente_selected;
    }
}
