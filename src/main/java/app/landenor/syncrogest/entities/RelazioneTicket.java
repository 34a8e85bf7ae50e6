/*
 * Holds one link between two tickets as read from JSON, plus display details of the linked ticket
 * such as summary, status and status color. Two setters translate their input through Ws string
 * resources using the application context, and fall back to the raw value when the lookup returns
 * null. The JSON constructor assigns fields directly, so it stores the untranslated values.
 * getTicketDataString hands formatting of the creation timestamp to MyDate.
 */
package app.landenor.syncrogest.entities;

import app.landenor.syncrogest.Application;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MyDate;
import app.landenor.syncrogest.webservice.Ws;

public class RelazioneTicket
{
	/**
	 * Fields are package-private and have only Java's defaults: 0 for ints and null for strings.
	 */
	int ticket_relation_id;
	String ticket_contatore;
	int ticket_relation_azienda_id;
	String ticket_relation_type;
	int ticket_relation_from_ticket_id;
	int ticket_relation_to_ticket_id;
	int ticket_relation_uid;
	String ticket_relation_created;
	String ticket_riassunto;
	String ticket_relation_type_naked;
	int ticket_link_id;
	String ticket_stato;
	String ticket_stato_colore;
	
	public RelazioneTicket()
	{
		
	}
	
	/**
	 * Reads every key with a 0 or null fallback. No setter is called, so ticket_stato and
	 * ticket_relation_type_naked keep the text exactly as received.
	 */
	public RelazioneTicket(JSONUtil json)
	{
		this.ticket_relation_id = json.optInt("ticket_relation_id", 0);
		this.ticket_contatore = json.optString("ticket_contatore", null);
		this.ticket_relation_azienda_id = json.optInt("ticket_relation_azienda_id", 0);
		this.ticket_relation_type = json.optString("ticket_relation_type", null);
		this.ticket_relation_from_ticket_id = json.optInt("ticket_relation_from_ticket_id", 0);
		this.ticket_relation_to_ticket_id = json.optInt("ticket_relation_to_ticket_id", 0);
		this.ticket_relation_uid = json.optInt("ticket_relation_uid", 0);
		this.ticket_relation_created = json.optString("ticket_relation_created", null);
		this.ticket_riassunto = json.optString("ticket_riassunto", null);
		this.ticket_contatore = json.optString("ticket_contatore", null);
		this.ticket_relation_type_naked = json.optString("ticket_relation_type_naked", null);
		this.ticket_link_id = json.optInt("ticket_link_id", 0);
		this.ticket_stato = json.optString("ticket_stato", null);
		this.ticket_stato_colore = json.optString("ticket_stato_colore", null);
	}
	
	/**
	 * Builds a new MyDate from the creation text on every call; the output depends entirely on how
	 * MyDate parses that text and prints itself.
	 */
	public String getTicketDataString()
	{
		return new MyDate(this.ticket_relation_created).toString();
	}
	
	/**
	 * Looks up a resource named by the lower-cased input, with an empty string as the third
	 * argument, and only a null result puts the raw input back. A null argument throws from
	 * toLowerCase before any lookup.
	 */
	public void setTicket_relation_type_naked(String ticket_relation_type_naked)
	{
		this.ticket_relation_type_naked = Ws.getStringResourceByName(Application.getContext(), ticket_relation_type_naked.toLowerCase(), "");
		if (this.ticket_relation_type_naked == null)
		{
			this.ticket_relation_type_naked = ticket_relation_type_naked;
		}
	}
	
	public void setTicket_stato(String ticket_stato)
	{
		// The raw status is stored first, so it remains in place if the lookup below throws; a
		// null status is stored and then throws from toLowerCase.
		this.ticket_stato = ticket_stato;
		// Uses the fixed key_ticket_stato group with the lower-cased status; a null result puts
		// the raw status back.
		this.ticket_stato = Ws.getStringResourceByName(Application.getContext(), "key_ticket_stato", ticket_stato.toLowerCase());
		if (this.ticket_stato == null)
		{
			this.ticket_stato = ticket_stato;
		}
	}
	
	/**
	 * Getters return stored values unchanged; the two translated fields hold localized text only
	 * when they were set through their setters.
	 */
	public String getTicket_contatore()
	{
		return ticket_contatore;
	}
	public int getTicket_link_id()
	{
		return ticket_link_id;
	}
	public int getTicket_relation_azienda_id()
	{
		return ticket_relation_azienda_id;
	}
	public String getTicket_relation_created()
	{
		return ticket_relation_created;
	}
	public int getTicket_relation_from_ticket_id()
	{
		return ticket_relation_from_ticket_id;
	}
	public int getTicket_relation_id()
	{
		return ticket_relation_id;
	}
	public int getTicket_relation_to_ticket_id()
	{
		return ticket_relation_to_ticket_id;
	}
	public String getTicket_relation_type()
	{
		return ticket_relation_type;
	}
	public String getTicket_relation_type_naked()
	{
		return ticket_relation_type_naked;
	}
	public int getTicket_relation_uid()
	{
		return ticket_relation_uid;
	}
	public String getTicket_riassunto()
	{
		return ticket_riassunto;
	}
	public String getTicket_stato()
	{
		return ticket_stato;
	}
	public String getTicket_stato_colore()
	{
		return ticket_stato_colore;
	}
	/**
	 * Unlike the two translating setters above, these store the input with no lookup and no null
	 * check.
	 */
	public void setTicket_contatore(String ticket_contatore)
	{
		this.ticket_contatore = ticket_contatore;
	}
	public void setTicket_link_id(int ticket_link_id)
	{
		this.ticket_link_id = ticket_link_id;
	}
	public void setTicket_relation_azienda_id(int ticket_relation_azienda_id)
	{
		this.ticket_relation_azienda_id = ticket_relation_azienda_id;
	}
	public void setTicket_relation_created(String ticket_relation_created)
	{
		this.ticket_relation_created = ticket_relation_created;
	}
	public void setTicket_relation_from_ticket_id(int ticket_relation_from_ticket_id)
	{
		this.ticket_relation_from_ticket_id = ticket_relation_from_ticket_id;
	}
	public void setTicket_relation_id(int ticket_relation_id)
	{
		this.ticket_relation_id = ticket_relation_id;
	}
	public void setTicket_relation_to_ticket_id(int ticket_relation_to_ticket_id)
	{
		this.ticket_relation_to_ticket_id = ticket_relation_to_ticket_id;
	}
	public void setTicket_relation_type(String ticket_relation_type)
	{
		this.ticket_relation_type = ticket_relation_type;
	}
	public void setTicket_relation_uid(int ticket_relation_uid)
	{
		this.ticket_relation_uid = ticket_relation_uid;
	}
	public void setTicket_riassunto(String ticket_riassunto)
	{
		this.ticket_riassunto = ticket_riassunto;
	}
	public void setTicket_stato_colore(String ticket_stato_colore)
	{
		this.ticket_stato_colore = ticket_stato_colore;
	}
}
