/*
 * Represents one clock record that pairs an entrata half with an optional uscita half, each with
 * its own date, type, platform and status. The JSON constructor parses the date strings in
 * "yyyy-MM-dd HH:mm:ss" form and maps the type strings onto the two nested enums; an unknown type
 * string becomes null. The formatted getters render dates as "dd/MM/yyyy HH:mm" for display.
 * isEditable judges the uscita half when id_uscita is above 0 and the entrata half otherwise. The
 * header flag is never read from JSON and is set only through its setter.
 */
package app.landenor.syncrogest.entities;

import android.content.Context;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.JSONUtil;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Timbratura implements Serializable {
	private static final long serialVersionUID = 6124591657079563822L;
	private long user_id;
    private TipoMovimento tipo_movimento;
    private Date dataora;
    private String piattaforma;
    private TipoTimbratura tipo_timbratura;
    private Double latitudine;
    private Double longitudine;
    private String status;
    private String status_uscita;
    private long id_uscita;
    private Date dataora_uscita;
    private TipoMovimento tipo_movimento_uscita;
    private TipoTimbratura tipo_timbratura_uscita;
    private String piattaforma_uscita;
    private String ore_lavorate;
    private String user_name;
    private String fname;
    private String lname;
    private String full_name;
	private long id;
	private long id_entrata;
	/**
	 * Not filled by either constructor, so it stays false unless setHeader is called.
	 */
	private boolean header;
    
    /**
     * The id fields default to 0, and isEditable reads an id_uscita of 0 as "no uscita yet". Each
     * date string goes through the string setters, which leave the Date null when the key is
     * missing or cannot be parsed.
     */
    public Timbratura(JSONUtil json) {
		this.id = json.optLong("id", 0);
		this.id_entrata = json.optLong("id_entrata", 0);
		this.user_id = json.optLong("user_id", 0);
		this.tipo_movimento = TipoMovimento.fromString(json.optString("tipo_movimento", null));
		this.setDataora(json.optString("dataora", null));
		this.piattaforma = json.optString("piattaforma", null);
		this.tipo_timbratura = TipoTimbratura.fromString(json.optString("tipo_timbratura", null));
		this.latitudine = json.optDouble("latitudine", null);
		this.longitudine = json.optDouble("longitudine", null);
		this.status = json.optString("status", null);
		this.status_uscita = json.optString("status_uscita", null);
		this.id_uscita = json.optLong("id_uscita", 0);
		this.setDataoraUscita(json.optString("dataora_uscita", null));
			this.tipo_movimento_uscita = TipoMovimento.fromString(json.optString("tipo_movimento_uscita", null));
		this.tipo_timbratura_uscita = TipoTimbratura.fromString(json.optString("tipo_timbratura_uscita", null));
		this.piattaforma_uscita = json.optString("piattaforma_uscita", null);
		this.ore_lavorate = json.optString("ore_lavorate", null);
		this.user_name = json.optString("user_name", null);
		this.fname = json.optString("fname", null);
		this.lname = json.optString("lname", null);
		this.full_name = json.optString("full_name", null);
	}
    
    
    public Timbratura() {
	}


	/**
	 * Returns "" instead of null when no date is set. The SimpleDateFormat is created on each call
	 * and uses the default locale and time zone, so the same instant can display differently on
	 * another device setting.
	 */
	public String getDataoraFormatted() {
		if(this.dataora==null){
			return "";
		}
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		return df.format(this.dataora);
	}
	
	/**
	 * Works the same way as getDataoraFormatted, but for the uscita date.
	 */
	public String getDataoraUscitaFormatted() {
		if(this.dataora_uscita==null){
			return "";
		}
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		return df.format(this.dataora_uscita);
	}

	/**
	 * A null string returns at once, and a parse error is only printed. In both cases dataora
	 * keeps its earlier value. The pattern needs seconds, so a value such as "12:30" with no
	 * seconds fails to parse.
	 */
	public void setDataora(String stringa) {
		if(stringa==null){
			return;
		}
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		   Date date = df.parse(stringa);
		   this.setDataora(date);		
		} catch (Exception e) {
			e.printStackTrace();
		}				
	}

	/**
	 * Works like setDataora(String) but writes dataora_uscita, with the same handling of null and
	 * parse failures.
	 */
	public void setDataoraUscita(String stringa) {
		if(stringa==null){
			return;
		}
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		   Date date = df.parse(stringa);
		   this.setDataora_uscita(date);		
		} catch (Exception e) {
			e.printStackTrace();
		}				
	}
    
	/**
	 * Any index_group above 0 gives false. Otherwise only the latest half counts: with an uscita
	 * (id_uscita > 0), its date must be today and its type Manuale; without one, the same test
	 * applies to the entrata half. For example, id_uscita 5 with a Manuale entrata today but an
	 * Automatica uscita returns false.
	 */
	public boolean isEditable(int index_group){
		if(index_group > 0){
			return false;
		}
		
		if(this.getId_uscita() > 0){
			if(AppUtility.isToday(this.getDataoraUscita()) && this.tipo_timbratura_uscita == TipoTimbratura.Manuale){
				return true;
			}
			else {
				return false;
			}
		}
		else{
			if(AppUtility.isToday(this.getDataora()) && this.tipo_timbratura == TipoTimbratura.Manuale){
				return true;
			}
			else {
				return false;
			}
		}
	}
    
	public Date getDataora() {
		return dataora;
	}

	public Date getDataoraUscita() {
		return dataora_uscita;
	}

	public String getFname() {
		return fname;
	}

	public String getFull_name() {
		return full_name;
	}

	public long getId() {
		return id;
	}
	
	public long getId_entrata() {
		return id_entrata;
	}
	
	public long getId_uscita() {
		return id_uscita;
	}

	public Double getLatitudine() {
		return latitudine;
	}


	public String getLname() {
		return lname;
	}

	public Double getLongitudine() {
		return longitudine;
	}

	public String getOre_lavorate() {
		return ore_lavorate;
	}

	public String getPiattaforma() {
		return piattaforma;
	}

	public String getPiattaforma_uscita() {
		return piattaforma_uscita;
	}

	public String getStatus() {
		return status;
	}

	public String getStatus_uscita() {
		return status_uscita;
	}
    
	public TipoMovimento getTipo_movimento() {
		return tipo_movimento;
	}

	public TipoMovimento getTipo_movimento_uscita() {
		return tipo_movimento_uscita;
	}

	public TipoTimbratura getTipo_timbratura() {
		return tipo_timbratura;
	}

	public TipoTimbratura getTipo_timbratura_uscita() {
		return tipo_timbratura_uscita;
	}

	public long getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public boolean isHeader() {
		return header;
	}

	public void setDataora(Date dataora) {
		this.dataora = dataora;
	}

	public void setDataora_uscita(Date dataora_uscita) {
		this.dataora_uscita = dataora_uscita;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public void setFull_name(String full_name) {
		this.full_name = full_name;
	}

	public void setHeader(boolean header) {
		this.header = header;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public void setId_entrata(long id_entrata) {
		this.id_entrata = id_entrata;
	}

	public void setId_uscita(long id_uscita) {
		this.id_uscita = id_uscita;
	}

	public void setLatitudine(Double latitudine) {
		this.latitudine = latitudine;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public void setLongitudine(Double longitudine) {
		this.longitudine = longitudine;
	}

	public void setOre_lavorate(String ore_lavorate) {
		this.ore_lavorate = ore_lavorate;
	}

	public void setPiattaforma(String piattaforma) {
		this.piattaforma = piattaforma;
	}

	public void setPiattaforma_uscita(String piattaforma_uscita) {
		this.piattaforma_uscita = piattaforma_uscita;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatus_uscita(String status_uscita) {
		this.status_uscita = status_uscita;
	}

	public void setTipo_movimento(TipoMovimento tipo_movimento) {
		this.tipo_movimento = tipo_movimento;
	}

	public void setTipo_movimento_uscita(TipoMovimento tipo_movimento_uscita) {
		this.tipo_movimento_uscita = tipo_movimento_uscita;
	}

	public void setTipo_timbratura(TipoTimbratura tipo_timbratura) {
		this.tipo_timbratura = tipo_timbratura;
	}


	public void setTipo_timbratura_uscita(TipoTimbratura tipo_timbratura_uscita) {
		this.tipo_timbratura_uscita = tipo_timbratura_uscita;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
    
    public enum TipoMovimento {
    	/**
    	 * These lowercase strings are what fromString compares against, ignoring case.
    	 */
    	Entrata("entrata"), Uscita("uscita");
    	
    	private final String value;
		
	    private TipoMovimento(String value) {
	        this.value = value;
	    }
	    
	    /**
	     * Only two constants exist, so the default branch never runs for a real value.
	     */
	    public String getLocalizedName(Context context){
	    	switch (this) {
	    	case Entrata:
	    		return context.getString(R.string.ingresso);
			case Uscita:
				return context.getString(R.string.uscita);
			default:
				return "";
			}
	    }
	    
	    /**
	     * The match ignores case, so "USCITA" gives Uscita. equalsIgnoreCase returns false for
	     * null, so a null or unknown string returns null without throwing.
	     */
	    public static TipoMovimento fromString(String value) {
	        for (TipoMovimento type : TipoMovimento.values()) {
	            if (type.value.equalsIgnoreCase(value)) {
	                return type;
	            }
	        }
	        return null;
	    }
    }
    
    public enum TipoTimbratura {
    	/**
    	 * Mappa is stored with a capital M and fromString is case-sensitive, so "Mappa" matches
    	 * while "mappa" returns null.
    	 */
    	Automatica("automatica"), Manuale("manuale"), Mappa("Mappa"), Forzatura("forzatura");
    	
    	private final String value;
		
	    private TipoTimbratura(String value) {
	        this.value = value;
	    }
	    
	    /**
	     * Mappa and Forzatura have no case here and return "".
	     */
	    public String getLocalizedName(Context context){
	    	switch (this) {
	    	case Automatica:
	    		return context.getString(R.string.automatica);
			case Manuale:
				return context.getString(R.string.manuale);
			default:
				return "";
			}
	    }
	    
	    /**
	     * Uses exact equals, unlike TipoMovimento, so "Manuale" with a capital M returns null. A
	     * null input also returns null.
	     */
	    public static TipoTimbratura fromString(String value) {
	        for (TipoTimbratura type : TipoTimbratura.values()) {
	            if (type.value.equals(value)) {
	                return type;
	            }
	        }
	        return null;
	    }
    }
}
