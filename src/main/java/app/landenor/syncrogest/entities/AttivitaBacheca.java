/*
 * Models one activity entry, filled from a JSONUtil object in a single constructor pass. There is
 * no empty constructor, so every instance starts from JSON and later changes only through setters.
 * Descriptive text fields fall back to an empty string, while the event id, avatar, duration and
 * state fields fall back to null, so callers must tell the two groups apart. During construction
 * the duration is normalized and the type is resolved through AttivitaBachecaType.findAttivita.
 * The -1 fallback for tipologia_azienda_id is the same value that AttivitaCalendario.getTipologia
 * tests for.
 */
package app.landenor.syncrogest.entities;

import app.landenor.syncrogest.entities.enums.AttivitaBachecaType;
import app.landenor.syncrogest.utils.common.JSONUtil;

import java.io.Serializable;

public class AttivitaBacheca  implements Serializable {

    private String id;
    private String titolo;
    private String data;
    private String tipologia;
    private String tipologia_colore;
    private String localita;
    private String ragione_sociale;
    private String dalle_ore;
    private String alle_ore;
    private String contatore;
    private String durata;
    private String evento_id;
    private String priorita;
    private String priorita_colore;
    private String stato;
    private String stato_colore;
    private String fascia_colore;
    private String avatar;
    private String avatar_color;
    private String avatar_text_color;
    private String fullname;
    /**
     * Primitive int with -1 passed as the fallback, so -1 stands for "no value" rather than 0.
     */
    private int tipologia_azienda_id;

    /**
     * Set at construction from the "type" string, which may be null; it holds whatever
     * findAttivita returns for that string.
     */
    private AttivitaBachecaType type;




    public AttivitaBacheca(JSONUtil jsonUtility){

        this.data = jsonUtility.optString("data", "");
        this.id = jsonUtility.optString("id", "");
        this.contatore = jsonUtility.optString("contatore", "");
        this.ragione_sociale = jsonUtility.optString("ragione_sociale", "");
        this.titolo = jsonUtility.optString("titolo", "");
        this.localita = jsonUtility.optString("localita", "");
        this.tipologia = jsonUtility.optString("tipologia", "");
        this.tipologia_azienda_id = jsonUtility.optInt("tipologia_azienda_id", -1);
        this.tipologia_colore = jsonUtility.optString("tipologia_colore", "");
        this.dalle_ore = jsonUtility.optString("dalle_ore", "");
        this.alle_ore = jsonUtility.optString("alle_ore", "");


        // attivita_id takes precedence over evento_id. When the first key yields a non-null string
        // it is used; otherwise evento_id is read, which can still leave the field null. The first
        // key is read twice, once for the test and once for the value.
        if(jsonUtility.optString("attivita_id",null)!=null)
            this.evento_id = jsonUtility.optString("attivita_id",null);
        else
            this.evento_id = jsonUtility.optString("evento_id",null);
        // Unlike the other colour fields, this one falls back to a concrete colour string rather
        // than to empty or null.
        this.fascia_colore = jsonUtility.optString("fascia_colore", "FFFFFF");
        this.avatar = jsonUtility.optString("avatar",null);
        this.avatar_text_color = jsonUtility.optString("avatar_text_color",null);
        this.avatar_color = jsonUtility.optString("avatar_color",null);
        this.fullname = jsonUtility.optString("fullname",null);
        this.durata = jsonUtility.optString("durata",null);
        // Dots become colons, so a duration of "1.30" is stored as "1:30". The dot is escaped
        // because replaceAll takes a regular expression, where a bare dot would match every
        // character. The step is skipped when durata is null.
        if(this.durata!=null) this.durata = durata.replaceAll("\\.", ":");
        this.type = AttivitaBachecaType.findAttivita(jsonUtility.optString("type",null));

        this.stato = jsonUtility.optString("stato",null);
        // These three fallbacks use the field's own current value. At this point in the
        // constructor that value is still null, so a missing key leaves the field null, just like
        // stato.
        this.stato_colore = jsonUtility.optString("stato_colore",this.stato_colore);
        this.priorita = jsonUtility.optString("priorita",this.priorita);
        this.priorita_colore = jsonUtility.optString("priorita_colore",this.priorita_colore);
    }

    public String getAlle_ore() {
        return alle_ore;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatar_color() {
        return avatar_color;
    }

    public String getAvatar_text_color() {
        return avatar_text_color;
    }

    public String getContatore() {
        return contatore;
    }

    public String getDalle_ore() {
        return dalle_ore;
    }

    public String getData() {
        return data;
    }

    public String getDurata() {
        return durata;
    }

    public String getEvento_id() {
        return evento_id;
    }

    public String getFascia_colore() {
        return fascia_colore;
    }

    public String getFullname() {
        return fullname;
    }

    public String getId() {
        return id;
    }

    public String getLocalita() {
        return localita;
    }

    public String getPriorita() {
        return priorita;
    }

    public String getPriorita_colore() {
        return priorita_colore;
    }

    public String getRagione_sociale() {
        return ragione_sociale;
    }

    public String getStato() {
        return stato;
    }

    public String getStato_colore() {
        return stato_colore;
    }

    public String getTipologia() {
        return tipologia;
    }

    public int getTipologia_azienda_id() {
        return tipologia_azienda_id;
    }

    public String getTipologia_colore() {
        return tipologia_colore;
    }

    public String getTitolo() {
        return titolo;
    }

    public AttivitaBachecaType getType() {
        return type;
    }

    public void setAlle_ore(String alle_ore) {
        this.alle_ore = alle_ore;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatar_color(String avatar_color) {
        this.avatar_color = avatar_color;
    }

    public void setAvatar_text_color(String avatar_text_color) {
        this.avatar_text_color = avatar_text_color;
    }

    public void setContatore(String contatore) {
        this.contatore = contatore;
    }

    public void setDalle_ore(String dalle_ore) {
        this.dalle_ore = dalle_ore;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDurata(String durata) {
        this.durata = durata;
    }

    public void setEvento_id(String evento_id) {
        this.evento_id = evento_id;
    }

    public void setFascia_colore(String fascia_colore) {
        this.fascia_colore = fascia_colore;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocalita(String localita) {
        this.localita = localita;
    }

    public void setPriorita(String priorita) {
        this.priorita = priorita;
    }

    public void setPriorita_colore(String priorita_colore) {
        this.priorita_colore = priorita_colore;
    }

    public void setRagione_sociale(String ragione_sociale) {
        this.ragione_sociale = ragione_sociale;
    }

    public void setStato(String stato) {
        this.stato = stato;
    }

    public void setStato_colore(String stato_colore) {
        this.stato_colore = stato_colore;
    }

    public void setTipologia(String tipologia) {
        this.tipologia = tipologia;
    }

    public void setTipologia_azienda_id(int tipologia_azienda_id) {
        this.tipologia_azienda_id = tipologia_azienda_id;
    }

    public void setTipologia_colore(String tipologia_colore) {
        this.tipologia_colore = tipologia_colore;
    }

    public void setTitolo(String titolo) {
        this.titolo = titolo;
    }

    public void setType(AttivitaBachecaType type) {
        this.type = type;
    }
}
