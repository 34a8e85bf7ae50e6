/*
 * Calendar event for the collapsible calendar library, built from twenty-four explicit values. It
 * gives its date to the calendar through getCollapsibleEventLocalDate. Most getters return stored
 * values unchanged. Four of them instead pass the stored tipologia, priorita or stato through
 * Ws.getStringResourceByName with a key prefix and the application context, so their results
 * depend on that lookup and not on the field alone. Setters store raw values, so a value set
 * through setPriorita, setStato or setTipologia comes back through the lookup on the next read.
 */
package app.landenor.syncrogest.entities;

import app.landenor.syncrogest.Application;
import app.landenor.syncrogest.entities.enums.AttivitaBachecaType;
import app.landenor.syncrogest.webservice.Ws;

import com.github.gfranks.collapsible.calendar.model.CollapsibleCalendarEvent;

import org.joda.time.LocalDate;

public class AttivitaCalendario extends CollapsibleCalendarEvent {

    /**
     * Joda LocalDate with no time part; getData returns it, and it is also the date handed to the
     * calendar.
     */
    private LocalDate data;
    private String attivitaId;
    private String titolo;
    private String ragioneSociale;
    private String oraInizio;
    private String oraFine;
    private String Indirizzo;
    private String commessaTitolo;
    private String contatoreIntervento;
    private String evento_id;
    private String fasciaColore;
    private String avatar;
    private String avatar_color;
    private String avatar_text_color;
    private AttivitaBachecaType type;
    private String tipologia;
    private String tipologia_colore;
    private String fullname;
    private String durata;
    private String priorita;
    private String priorita_colore;
    private String stato;
    private String stato_colore;
    /**
     * -1 is the value getTipologia tests for before using its lookup result.
     */
    private int tipologia_azienda_id;


    /**
     * Parameter order differs from field order: for example, tipologia_colore comes after durata
     * and indirizzo comes before contatoreIntervento. Most neighbouring parameters are Strings, so
     * a swapped argument compiles silently; check positions when calling.
     */
    public AttivitaCalendario(String attivitaId,
                              LocalDate data,
                              String ragioneSociale,
                              String titolo,
                              String oraInizio,
                              String oraFine,
                              String indirizzo,
                              String contatoreIntervento,
                              String commessaTitolo,
                              String evento_id,
                              String fasciaColore,
                              String avatar,
                              String avatar_color,
                              String avatar_text_color,
                              AttivitaBachecaType type,
                              String tipologia,
                              String fullname,
                              String durata,
                              String tipologia_colore,
                              String priorita,
                              String priorita_colore,
                              String stato,
                              String stato_colore,
                              int tipologia_azienda_id){
        this.attivitaId = attivitaId;
        this.data = data;
        this.ragioneSociale = ragioneSociale;
        this.titolo = titolo;
        this.oraInizio = oraInizio;
        this.oraFine = oraFine;
        this.Indirizzo = indirizzo;
        this.contatoreIntervento = contatoreIntervento;
        this.commessaTitolo = commessaTitolo;
        this.evento_id = evento_id;
        this.fasciaColore = fasciaColore;
        this.avatar = avatar;
        this.avatar_color = avatar_color;
        this.avatar_text_color = avatar_text_color;
        this.type = type;
        this.tipologia = tipologia;
        this.fullname = fullname;
        this.durata = durata;
        this.tipologia_colore = tipologia_colore;
        this.priorita = priorita;
        this.priorita_colore = priorita_colore;
        this.stato = stato;
        this.stato_colore = stato_colore;
        this.tipologia_azienda_id = tipologia_azienda_id;
    }

    /**
     * Uses the lookup result only when it is non-null and tipologia_azienda_id is -1. For example,
     * an entry with tipologia_azienda_id 3 returns its stored tipologia even if the lookup finds a
     * match. The lookup runs on every call, even when its result is discarded.
     */
    public String getTipologia() {
        String resourceTranslation =  Ws.getStringResourceByName(Application.getContext(),"key_tipologia_evento",this.tipologia);
        if(resourceTranslation != null && this.tipologia_azienda_id == -1)
            return resourceTranslation;

        return tipologia;
    }

    /**
     * Returns the lookup result directly, with no fallback to the stored priorita, so it may
     * differ from what setPriorita stored; getPriorita_colore returns its field unchanged.
     */
    public String getPriorita() {
        return Ws.getStringResourceByName(Application.getContext(),"key_priorita",this.priorita);
    }

    /**
     * Same lookup as getPriorita with the key_stato prefix; getOpportunitaStatoEvento below reads
     * the same stato under a different prefix.
     */
    public String getStato() {
        return Ws.getStringResourceByName(Application.getContext(),"key_stato",this.stato);
    }

    public String getOpportunitaStatoEvento() {
        return Ws.getStringResourceByName(Application.getContext(),"key_opportunita_stato",this.stato);
    }

    public String getAttivitaId() {
        return attivitaId;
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

    /**
     * Required by CollapsibleCalendarEvent. It returns the same field as getData, so setData also
     * changes the date the calendar receives.
     */
    @Override
    public LocalDate getCollapsibleEventLocalDate() {
        return data;
    }

    public String getCommessaTitolo() {
        return commessaTitolo;
    }

    public String getContatoreIntervento() {
        return contatoreIntervento;
    }

    public LocalDate getData() {
        return data;
    }

    public String getDurata() {
        return durata;
    }

    public String getEvento_id() {
        return evento_id;
    }

    public String getFasciaColore() {
        return fasciaColore;
    }

    public String getFullname() {
        return fullname;
    }

    public String getIndirizzo() {
        return Indirizzo;
    }

    public String getOraFine() {
        return oraFine;
    }

    public String getOraInizio() {
        return oraInizio;
    }

    public String getPriorita_colore() {
        return priorita_colore;
    }

    public String getRagioneSociale() {
        return ragioneSociale;
    }

    public String getStato_colore() {
        return stato_colore;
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

    public void setAttivitaId(String attivitaId) {
        this.attivitaId = attivitaId;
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

    public void setCommessaTitolo(String commessaTitolo) {
        this.commessaTitolo = commessaTitolo;
    }

    public void setContatoreIntervento(String contatoreIntervento) {
        this.contatoreIntervento = contatoreIntervento;
    }

    public void setData(LocalDate data) {
        this.data = data;
    }

    public void setDurata(String durata) {
        this.durata = durata;
    }

    public void setEvento_id(String evento_id) {
        this.evento_id = evento_id;
    }

    public void setFasciaColore(String fasciaColore) {
        this.fasciaColore = fasciaColore;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    /**
     * No "this." is needed here because the field is Indirizzo and the parameter is indirizzo,
     * which Java treats as different names.
     */
    public void setIndirizzo(String indirizzo) {
        Indirizzo = indirizzo;
    }

    public void setOraFine(String oraFine) {
        this.oraFine = oraFine;
    }

    public void setOraInizio(String oraInizio) {
        this.oraInizio = oraInizio;
    }

    public void setPriorita(String priorita) {
        this.priorita = priorita;
    }

    public void setPriorita_colore(String priorita_colore) {
        this.priorita_colore = priorita_colore;
    }

    public void setRagioneSociale(String ragioneSociale) {
        this.ragioneSociale = ragioneSociale;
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
