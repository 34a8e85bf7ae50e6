package app.landenor.syncrogest.entities;

import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.NameValue;

import java.io.Serializable;
import java.util.ArrayList;

public class TicketNota implements Serializable {

    /**
     * Fixed id for Java serialization; changing it breaks deserialization of instances stored with
     * the current value.
     */
    private static final long serialVersionUID = 7662891481134261103L;
    private int ticket_nota_id;
    private String ticket_nota_titolo;
    private int ticket_nota_parent_id;
    private int ticket_nota_ticket_id;
    private String ticket_nota_descrizione;

    /**
     * The id starts at -1. Since generateWsParameters sends ticket_id only when it is above 0, a
     * new note is sent without an id.
     */
    public TicketNota() {
        this.ticket_nota_id = -1;
        this.ticket_nota_titolo = null;
        this.ticket_nota_parent_id = 0;
        this.ticket_nota_ticket_id = 0;
        this.ticket_nota_descrizione = null;
    }

    /***
     * Costruttore con parametri della classe {@link TicketNota}
     * @param jsonResponseUtil oggetto di tipo {@link JSONUtil} associato all'oggetto JSON corrispondente
     *                    della classe {@link TicketNota} da istanziare
     */
    public TicketNota(JSONUtil jsonResponseUtil) {
        // Fields come from ticket keys. The id is read from ticket_id, titolo from
        // ticket_riassunto, the parent id from ticket_stato_id, the ticket id from
        // ticket_categoria_id (default -1) and descrizione from ticket_tags. A missing ticket_id
        // gives 0, which is also left out when sending.
        this.ticket_nota_id = jsonResponseUtil.optInt("ticket_id", 0);
        this.ticket_nota_titolo = jsonResponseUtil.optString("ticket_riassunto", null);
        this.ticket_nota_parent_id = jsonResponseUtil.optInt("ticket_stato_id", 0);
        this.ticket_nota_ticket_id = jsonResponseUtil.optInt("ticket_categoria_id", -1);
        this.ticket_nota_descrizione = jsonResponseUtil.optString("ticket_tags", null);
    }

    /***
     * Metodo che restituisce una {@link ArrayList} di {@link NameValue}, utilizzata dal client per inviare
     * i dati utili per la chiamata di specifici WebService che operino sul ticket
     * @return {@link ArrayList} di {@link NameValue} contenenti i parametri utili per il WebService
     */
    public ArrayList<NameValue> generateWsParameters() {
        ArrayList<NameValue> parameters = new ArrayList<NameValue>();

        parameters.add(new NameValue("ticket_user_agent", "Android"));

        // ticket_id is the only key left out instead of sent empty. Any id of 0 or below,
        // including both defaults, omits it.
        if (this.ticket_nota_id > 0)
            parameters.add(new NameValue("ticket_id", String.valueOf(this.ticket_nota_id)));

        if (this.ticket_nota_titolo != null)
            parameters.add(new NameValue("ticket_nota_titolo", this.ticket_nota_titolo));
        else
            parameters.add(new NameValue("ticket_nota_titolo", ""));

        if (this.ticket_nota_descrizione != null)
            parameters.add(new NameValue("ticket_nota_descrizione", this.ticket_nota_descrizione));
        else
            parameters.add(new NameValue("ticket_nota_descrizione", ""));

        // The ticket id and parent id go back under ticket_categoria_id and ticket_stato_id, the
        // keys they were read from. A value of 0 or below, such as the -1 default, is sent as "".
        if (this.ticket_nota_ticket_id > 0)
            parameters.add(new NameValue("ticket_categoria_id", String.valueOf(this.ticket_nota_ticket_id)));
        else
            parameters.add(new NameValue("ticket_categoria_id", ""));

        if (this.ticket_nota_parent_id > 0)
            parameters.add(new NameValue("ticket_stato_id", String.valueOf(this.ticket_nota_parent_id)));
        else
            parameters.add(new NameValue("ticket_stato_id", ""));

        return parameters;
    }

    /***
     * getter del campo ticket_nota_descrizione
     * @return oggetto String contenente la descrizione del ticket
     */
    public String getTicket_nota_descrizione() {
        return ticket_nota_descrizione;
    }

    /***
     * getter del campo ticket_nota_id
     * @return oggetto int contenente l'identificativo univoco del ticket
     */
    public int getTicket_nota_id() {
        return ticket_nota_id;
    }

    /***
     * getter del campo ticket_nota_parent_id
     * @return oggetto int contenente l'identificativo univoco dello stato del ticket
     */
    public int getTicket_nota_parent_id() {
        return ticket_nota_parent_id;
    }

    /***
     * getter del campo ticket_nota_ticket_id
     * @return oggetto int contenente l'identificativo univoco della categoria del ticket
     */
    public int getTicket_nota_ticket_id() {
        return ticket_nota_ticket_id;
    }

    /***
     * getter del campo ticket_nota_titolo
     * @return oggetto String contenente il riassunto del ticket
     */
    public String getTicket_nota_titolo() {
        return ticket_nota_titolo;
    }

    /***
     * setter del campo ticket_nota_descrizione
     * @param ticket_nota_descrizione oggetto String contenente la descrizione del ticket
     */
    public void setTicket_nota_descrizione(String ticket_nota_descrizione) {
        this.ticket_nota_descrizione = ticket_nota_descrizione;
    }

    /***
     * setter del campo ticket_nota_id
     * @param ticket_nota_id oggetto int contenente l'identificativo univoco del ticket
     */
    public void setTicket_nota_id(int ticket_nota_id) {
        this.ticket_nota_id = ticket_nota_id;
    }

    /***
     * setter del campo ticket_nota_parent_id
     * @param ticket_nota_parent_id oggetto int contenente l'identificativo univoco dello stato del ticket
     */
    public void setTicket_nota_parent_id(int ticket_nota_parent_id) {
        this.ticket_nota_parent_id = ticket_nota_parent_id;
    }

    /***
     * setter del campo ticket_nota_ticket_id
     * @param ticket_nota_ticket_id oggetto int contenente l'identificativo univoco della categoria del ticket
     */
    public void setTicket_nota_ticket_id(int ticket_nota_ticket_id) {
        this.ticket_nota_ticket_id = ticket_nota_ticket_id;
    }

    /***
     * setter del campo ticket_nota_titolo
     * @param ticket_nota_titolo oggetto String contenente il riassunto del ticket
     */
    public void setTicket_nota_titolo(String ticket_nota_titolo) {
        this.ticket_nota_titolo = ticket_nota_titolo;
    }

}
