/*
 * Holds one relation between two tickets. The JSON constructor fills it from a JSONUtil wrapper: a
 * missing string field stays null, most int fields default to -1 and uid defaults to 0.
 * generateWsParameters turns it back into an ordered list of name/value pairs for a web-service
 * call, sending "" for every field it treats as unset. contatore, uid and descrizione are read
 * from JSON but are never put into that list.
 */
package app.landenor.syncrogest.entities;

import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.NameValue;

import java.io.Serializable;
import java.util.ArrayList;

public class TicketRelationship implements Serializable {

	private static final long serialVersionUID = 7662891481134261103L;
	/**
	 * A relation that has not been saved keeps this null, so its parameter list carries an empty
	 * ticket_relation_id.
	 */
	private String ticket_relation_id = null;
	private String ticket_relation_type;
	private String ticket_riassunto;
	private String ticket_contatore;
	private int ticket_link_id;
	private int ticket_relation_azienda_id;
	private String ticket_stato;
	private int ticket_relation_from_ticket_id;
	private int ticket_relation_to_ticket_id;
	private int ticket_relation_uid;
    private String ticket_descrizione;
    
    public TicketRelationship(){
		
	}

    /**
     * A missing JSON key leaves -1 in the id fields, which generateWsParameters reads as unset.
     * For example, a JSON object without ticket_relation_to_ticket_id ends up sending to_id "".
     */
    public TicketRelationship(JSONUtil json) {
        this.ticket_relation_id = json.optString("ticket_relation_id", null);
        this.ticket_relation_type = json.optString("ticket_relation_type", null);
        this.ticket_riassunto = json.optString("ticket_riassunto", null);
        this.ticket_contatore = json.optString("ticket_contatore", null);
        this.ticket_link_id = json.optInt("ticket_link_id", -1);
        this.ticket_relation_azienda_id = json.optInt("ticket_relation_azienda_id", -1);
        this.ticket_stato = json.optString("ticket_stato", null);
        this.ticket_relation_from_ticket_id = json.optInt("ticket_relation_from_ticket_id", -1);
        this.ticket_relation_to_ticket_id = json.optInt("ticket_relation_to_ticket_id", -1);
        // The uid falls back to 0, not -1 like the other ints; generateWsParameters does not read
        // it.
        this.ticket_relation_uid = json.optInt("ticket_relation_uid", 0);
        this.ticket_descrizione = json.optString("ticket_descrizione", null);
    }
    
	/**
	 * Each of the eight if/else pairs adds exactly one entry, so the list always has eight pairs
	 * in this fixed order whatever the field values. Null strings and unset ints become "". Three
	 * fields go out under shorter names: type, from_id and to_id.
	 */
	public ArrayList<NameValue> generateWsParameters() {
    	ArrayList<NameValue> args = new ArrayList<NameValue>();
		if(this.ticket_relation_id!=null){
			args.add(new NameValue("ticket_relation_id", this.ticket_relation_id));
		}else{
			args.add(new NameValue("ticket_relation_id", ""));
		}
		
		if(this.ticket_relation_type!=null){
			args.add(new NameValue("type", this.ticket_relation_type));
		}else{
			args.add(new NameValue("type", ""));
		}
		if(this.ticket_riassunto!=null){
			args.add(new NameValue("ticket_riassunto", this.ticket_riassunto));
		}else{
			args.add(new NameValue("ticket_riassunto", ""));
		}
		// The test here is > -1, so a link id of 0 is sent as "0". The company, from and to ids
		// below need > 0, so 0 is sent as "" for them. For example, link_id 0 and azienda_id 0
		// produce "0" and "" in that order.
		if(this.ticket_link_id>-1){
			args.add(new NameValue("ticket_link_id", String.valueOf(this.ticket_link_id)));
		}else{
			args.add(new NameValue("ticket_link_id", ""));
		}
		if(this.ticket_relation_azienda_id>0){
			args.add(new NameValue("ticket_relation_azienda_id", String.valueOf(this.ticket_relation_azienda_id)));
		}else{
			args.add(new NameValue("ticket_relation_azienda_id", ""));
		}
		if(this.ticket_stato!=null){
			args.add(new NameValue("ticket_stato", this.ticket_stato));
		}else{
			args.add(new NameValue("ticket_stato", ""));
		}
		// A from or to id of 0 or below is sent as an empty from_id or to_id.
		if(this.ticket_relation_from_ticket_id>0){
			args.add(new NameValue("from_id", String.valueOf(this.ticket_relation_from_ticket_id)));
		}else{
			args.add(new NameValue("from_id", ""));
		}
		if(this.ticket_relation_to_ticket_id>0){
			args.add(new NameValue("to_id", String.valueOf(this.ticket_relation_to_ticket_id)));
		}else{
			args.add(new NameValue("to_id", ""));
		}
		return args;
	}

	public String getTicket_contatore() {
		return ticket_contatore;
	}

	public int getTicket_link_id() {
		return ticket_link_id;
	}

	public int getTicket_relation_azienda_id() {
		return ticket_relation_azienda_id;
	}

	public int getTicket_relation_from_ticket_id() {
		return ticket_relation_from_ticket_id;
	}

	public String getTicket_relation_id() {
		return ticket_relation_id;
	}

	public int getTicket_relation_to_ticket_id() {
		return ticket_relation_to_ticket_id;
	}

	public String getTicket_relation_type() {
		return ticket_relation_type;
	}

	public int getTicket_relation_uid() {
		return ticket_relation_uid;
	}

	public String getTicket_riassunto() {
		return ticket_riassunto;
	}

	public String getTicket_stato() {
		return ticket_stato;
	}

	public void setTicket_contatore(String ticket_contatore) {
		this.ticket_contatore = ticket_contatore;
	}

	public void setTicket_link_id(int ticket_link_id) {
		this.ticket_link_id = ticket_link_id;
	}

	public void setTicket_relation_azienda_id(int ticket_relation_azienda_id) {
		this.ticket_relation_azienda_id = ticket_relation_azienda_id;
	}

	public void setTicket_relation_from_ticket_id(int ticket_relation_from_ticket_id) {
		this.ticket_relation_from_ticket_id = ticket_relation_from_ticket_id;
	}

	public void setTicket_relation_id(String ticket_relation_id) {
		this.ticket_relation_id = ticket_relation_id;
	}

	public void setTicket_relation_to_ticket_id(int ticket_relation_to_ticket_id) {
		this.ticket_relation_to_ticket_id = ticket_relation_to_ticket_id;
	}

	public void setTicket_relation_type(String ticket_relation_type) {
		this.ticket_relation_type = ticket_relation_type;
	}

	public void setTicket_relation_uid(int ticket_relation_uid) {
		this.ticket_relation_uid = ticket_relation_uid;
	}

	public void setTicket_riassunto(String ticket_riassunto) {
		this.ticket_riassunto = ticket_riassunto;
	}

	public void setTicket_stato(String ticket_stato) {
		this.ticket_stato = ticket_stato;
	}
	
}
