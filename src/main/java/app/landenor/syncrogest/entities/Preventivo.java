/*
 * Holds one quote record as a serializable bean: the JSON constructor copies sixteen keys from a
 * JSONUtil wrapper into fields of the same name, and plain getters and setters expose them.
 * getFattura_dataFormatted is the only derived value. It turns the stored year-month-day date text
 * into day/month/year for display. No field is checked or converted on input. Every value is kept
 * as received, with integer fields defaulting to 0 and text fields to null.
 */
package app.landenor.syncrogest.entities;

import app.landenor.syncrogest.utils.common.JSONUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Preventivo implements Serializable
{
	/**
	 * Integer fields start at 0, and the JSON constructor also passes 0 as the fallback, so 0
	 * means both "absent" and an actual zero.
	 */
	private int fattura_id = 0;
	private int fattura_azienda_id = 0;
	private int fattura_cliente_id = 0;
	/**
	 * Text fields, the date and year included, stay plain strings and default to null.
	 */
	private String fattura_tipologia = null;
	private int fattura_contatore = 0;
	private String fattura_num = null;
	private String fattura_sezionale = null;
	private String fattura_num_sez = null;
	private String fattura_anno = null;
	/**
	 * Expected as yyyy-MM-dd text; getFattura_dataFormatted parses it and returns null when it is
	 * null or cannot be parsed.
	 */
	private String fattura_data = null;
	private String fattura_oggetto = null;
	private String fattura_mod_pagamento = null;
	/**
	 * Kept as an int rather than a boolean; the code here gives no meaning to particular values.
	 */
	private int fattura_visibile_customer = 0;
	/**
	 * A boxed Float, so a missing total can stay null instead of 0; callers must check for null
	 * before unboxing.
	 */
	private Float fattura_importo_totale = null;
	private String preventivo_stato = null;
	private String fullname = null;
	
	/**
	 * Fixed serialization id; changing it makes instances serialized with the old id fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 3149209743670484866L;
	
	public Preventivo()
	{
		
	}
	
	/**
	 * Copies each key into the field of the same name, passing 0 or null to JSONUtil as the
	 * fallback.
	 */
	public Preventivo(JSONUtil json)
	{
		this.fattura_id = json.optInt("fattura_id", 0);
		this.fattura_azienda_id = json.optInt("fattura_azienda_id", 0);
		this.fattura_cliente_id = json.optInt("fattura_cliente_id", 0);
		this.fattura_tipologia = json.optString("fattura_tipologia", null);
		this.fattura_contatore = json.optInt("fattura_contatore", 0);
		this.fattura_num = json.optString("fattura_num", null);
		this.fattura_sezionale = json.optString("fattura_sezionale", null);
		this.fattura_num_sez = json.optString("fattura_num_sez", null);
		this.fattura_anno = json.optString("fattura_anno", null);
		this.fattura_data = json.optString("fattura_data", null);
		this.fattura_oggetto = json.optString("fattura_oggetto", null);
		this.fattura_mod_pagamento = json.optString("fattura_mod_pagamento", null);
		this.fattura_visibile_customer = json.optInt("fattura_visibile_customer", 0);
		// The null fallback keeps an absent total distinct from a zero amount.
		this.fattura_importo_totale = json.optFloat("fattura_importo_totale", null);
		this.preventivo_stato = json.optString("preventivo_stato", null);
		this.fullname = json.optString("fullname", null);
	}
	
	/**
	 * Reorders the stored date from year-month-day to day/month/year, or returns null when the
	 * field is null or parsing fails. SimpleDateFormat is lenient by default, so an out-of-range
	 * day or month rolls over instead of failing. Any text after the date part, such as a time, is
	 * ignored.
	 */
	public String getFattura_dataFormatted()
	{
		// A fresh formatter is built on each call, so no SimpleDateFormat instance, which is not
		// thread-safe, is shared.
		SimpleDateFormat fromDBDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat toItalianDateFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date data = null;
		// Checked first because SimpleDateFormat.parse throws on a null string.
		if (getFattura_data() == null) {
			return null;
		}
		try {
			data = fromDBDateFormat.parse(getFattura_data());
		} catch (ParseException e) {
			// The failure is only printed; the caller just sees null.
			e.printStackTrace();
			return null;
		}
		// Parsing and formatting both use the default time zone, so the day that was read is the
		// day written.
		return toItalianDateFormat.format(data);
	}
	
	/**
	 * Static accessor for the serialization id; it does not depend on any instance.
	 */
	public static long getSerialVersionUID()
	{
		return serialVersionUID;
	}
	public String getFattura_anno()
	{
		return fattura_anno;
	}
	public int getFattura_azienda_id()
	{
		return fattura_azienda_id;
	}
	public int getFattura_cliente_id()
	{
		return fattura_cliente_id;
	}
	public int getFattura_contatore()
	{
		return fattura_contatore;
	}
	public String getFattura_data()
	{
		return fattura_data;
	}
	public int getFattura_id()
	{
		return fattura_id;
	}
	public Float getFattura_importo_totale()
	{
		return fattura_importo_totale;
	}
	public String getFattura_mod_pagamento()
	{
		return fattura_mod_pagamento;
	}
	public String getFattura_num()
	{
		return fattura_num;
	}
	public String getFattura_num_sez()
	{
		return fattura_num_sez;
	}
	public String getFattura_oggetto()
	{
		return fattura_oggetto;
	}
	public String getFattura_sezionale()
	{
		return fattura_sezionale;
	}
	public String getFattura_tipologia()
	{
		return fattura_tipologia;
	}
	public int getFattura_visibile_customer()
	{
		return fattura_visibile_customer;
	}
	public String getFullname()
	{
		return fullname;
	}
	public String getPreventivo_stato()
	{
		return preventivo_stato;
	}
	/**
	 * Setters store values as given; none of them validates or reformats anything.
	 */
	public void setFattura_anno(String fattura_anno)
	{
		this.fattura_anno = fattura_anno;
	}
	public void setFattura_azienda_id(int fattura_azienda_id)
	{
		this.fattura_azienda_id = fattura_azienda_id;
	}
	public void setFattura_cliente_id(int fattura_cliente_id)
	{
		this.fattura_cliente_id = fattura_cliente_id;
	}
	public void setFattura_contatore(int fattura_contatore)
	{
		this.fattura_contatore = fattura_contatore;
	}
	/**
	 * The format is not checked here; a bad value only shows up as null from
	 * getFattura_dataFormatted.
	 */
	public void setFattura_data(String fattura_data)
	{
		this.fattura_data = fattura_data;
	}
	public void setFattura_id(int fattura_id)
	{
		this.fattura_id = fattura_id;
	}
	/**
	 * Accepts null, which is also the value when the JSON record has no total.
	 */
	public void setFattura_importo_totale(Float fattura_importo_totale)
	{
		this.fattura_importo_totale = fattura_importo_totale;
	}
	public void setFattura_mod_pagamento(String fattura_mod_pagamento)
	{
		this.fattura_mod_pagamento = fattura_mod_pagamento;
	}
	public void setFattura_num(String fattura_num)
	{
		this.fattura_num = fattura_num;
	}
	public void setFattura_num_sez(String fattura_num_sez)
	{
		this.fattura_num_sez = fattura_num_sez;
	}
	public void setFattura_oggetto(String fattura_oggetto)
	{
		this.fattura_oggetto = fattura_oggetto;
	}
	public void setFattura_sezionale(String fattura_sezionale)
	{
		this.fattura_sezionale = fattura_sezionale;
	}
	public void setFattura_tipologia(String fattura_tipologia)
	{
		this.fattura_tipologia = fattura_tipologia;
	}
	public void setFattura_visibile_customer(int fattura_visibile_customer)
	{
		this.fattura_visibile_customer = fattura_visibile_customer;
	}
	public void setFullname(String fullname)
	{
		this.fullname = fullname;
	}
	public void setPreventivo_stato(String preventivo_stato)
	{
		this.preventivo_stato = preventivo_stato;
	}
}
