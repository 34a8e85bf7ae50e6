/*
 * Holds data decoded from one JSON record: an entry id, an entry timestamp, a movement type, a
 * force-close flag and a list of proposed date strings. The timestamp is parsed once, during
 * construction. The proposed dates stay as text and are parsed and sorted again each time their
 * minimum or maximum is requested.
 */
package app.landenor.syncrogest.entities;

import app.landenor.syncrogest.utils.common.DateUtils;
import app.landenor.syncrogest.utils.common.JSONUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class ProssimaTimbratura implements Serializable
{
	private long id_entrata;
	private Date data_entrata;
	private Timbratura.TipoMovimento tipo_movimento;
	private boolean forza_chiusura;
	/**
	 * Package-private, and null after the no-argument constructor; the min and max getters check
	 * for that.
	 */
	ArrayList<String> date_proposte;
	
	private static final long serialVersionUID = 6231291657079563822L;
	
	public ProssimaTimbratura(JSONUtil jsonUtil)
	{
		this.id_entrata = jsonUtil.optLong("id_entrata", 0);
		this.tipo_movimento = Timbratura.TipoMovimento.fromString(jsonUtil.optString("tipo_movimento", null));
		// Calls the String overload so the timestamp is parsed here; a null or unparseable value
		// leaves data_entrata null.
		this.setData_entrata(jsonUtil.optString("data_entrata", null));
		this.forza_chiusura = jsonUtil.optBooleanReal("forza_chiusura", false);
		
		this.date_proposte = new ArrayList<String>();
		
		try
		{
			// Throws when the key is missing or is not an array, which leaves date_proposte empty
			// rather than null.
			JSONArray array = jsonUtil.getJSONObject().getJSONArray("date_proposte");
			
			for(int i = 0; i < array.length(); i++)
			{
				this.date_proposte.add(array.getString(i));
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public ProssimaTimbratura() 
	{
		
	}
	
	/**
	 * Sorts through DateUtils on every call and takes the last element, which is the earliest date
	 * when the order is descending. Returns null for a null or empty list.
	 */
	public Date getDateProposteMin()
	{
		if (this.date_proposte != null)
		{
			ArrayList<Date> date_sorted = DateUtils.sortDatesDescending(this.date_proposte);
			if (date_sorted.size()>0)
			{
				return date_sorted.get(date_sorted.size()-1);
			}
		}
		return null;
	}
	
	/**
	 * Same sort as getDateProposteMin, but takes the first element, the latest date.
	 */
	public Date getDateProposteMax()
	{
		if (this.date_proposte != null)
		{
			ArrayList<Date> date_sorted = DateUtils.sortDatesDescending(this.date_proposte);
			if (date_sorted.size()>0)
			{
				return date_sorted.get(0);
			}
		}
		return null;
	}
	
	public String getDataEntrataFormatted()
	{
		if (this.data_entrata != null)
		{
			SimpleDateFormat toItalianDateFormat = new SimpleDateFormat("dd/MM/yyyy");
			return toItalianDateFormat.format(this.data_entrata);
		}
		
		return null;
	}
	
	/**
	 * Expects yyyy-MM-dd HH:mm:ss. A null or failing value leaves the previous timestamp in place
	 * instead of clearing it.
	 */
	public void setData_entrata(String data_entrata)
	{
		//DATA E ORARIO
		if (data_entrata != null)
		{
			SimpleDateFormat fromDBDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try
			{
				this.data_entrata = fromDBDateFormat.parse(data_entrata);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public Date getData_entrata()
	{
		return data_entrata;
	}
	
	public ArrayList<String> getDate_proposte()
	{
		return date_proposte;
	}
	
	public long getId_entrata()
	{
		return id_entrata;
	}
	
	public Timbratura.TipoMovimento getTipo_movimento()
	{
		return tipo_movimento;
	}
	
	public boolean isForza_chiusura()
	{
		return forza_chiusura;
	}
	
	public void setData_entrata(Date data_entrata)
	{
		this.data_entrata = data_entrata;
	}
	
	/**
	 * Same effect as setData_entrata(Date).
	 */
	public void setDataora(Date data_entrata)
	{
		this.data_entrata = data_entrata;
	}
	
	public void setDate_proposte(ArrayList<String> date_proposte)
	{
		this.date_proposte = date_proposte;
	}
	
	public void setForza_chiusura(boolean forza_chiusura)
	{
		this.forza_chiusura = forza_chiusura;
	}
	
	public void setId_entrata(long id_entrata)
	{
		this.id_entrata = id_entrata;
	}
	
	public void setTipo_movimento(Timbratura.TipoMovimento tipo_movimento)
	{
		this.tipo_movimento = tipo_movimento;
	}
}
