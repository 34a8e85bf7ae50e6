/*
 * Represents a priority level with an id, name, key and color, built from explicit values or from
 * a JSON record. Static helpers search a list linearly by id or by key, and translateNome replaces
 * the name with a localized resource string.
 */
package app.landenor.syncrogest.entities;

import android.content.Context;
import android.util.Log;

import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.webservice.Ws;

import java.io.Serializable;
import java.util.ArrayList;

public class Priorita implements Serializable
{
	private int id = 0;
	private String nome = null;
	private String key = null;
	private String color = null;

	private static final long serialVersionUID = 3139483349300686923L;

	public Priorita()
	{

	}

	public Priorita(int id, String nome, String key)
	{
		this.id = id;
		this.nome = nome;
		this.key = key;
	}

	/**
	 * Sets only id, name and color; key stays null, so only the three-argument constructor or
	 * setKey fills it.
	 */
	public Priorita(JSONUtil json)
	{
		this.id = json.optInt("intervento_priorita_id",0);
		this.nome = json.optString("intervento_priorita_descrizione",null);
		this.color = json.optString("intervento_priorita_colore",null);
	}

	/**
	 * Compares the id's decimal text with the argument, so "7" matches id 7 but "07" does not;
	 * returns the first match, or null.
	 */
	public static Priorita findById(ArrayList<Priorita> list, String id)
	{
		for(Priorita t : list)
		{
			if (String.valueOf(t.getId()).equals(id))
			{
				return t;
			}
		}
		return null;
	}

	public static Priorita findByString(ArrayList<Priorita> list, String key)
	{
		for(Priorita t : list)
		{
			if (t.getKey().equalsIgnoreCase(key))
			{
				return t;
			}
		}
		return null;
	}

	public void print()
	{
		if(this.id > 0)
		{
			Log.d("id", String.valueOf( this.id ));
		}
		if(this.nome != null)
		{
			Log.d("nome", this.nome);
		}
	}

	/**
	 * Overwrites nome with the Ws lookup result, so a second call looks up the already translated
	 * text.
	 */
	public void translateNome(Context context)
	{
		this.nome = Ws.getStringResourceByName(context,"key_priorita",nome);
	}

	public String getColor() {
		return color;
	}

	public int getId()
	{
		return id;
	}

	public String getKey()
	{
		return key;
	}

	public String getNome()
	{
		return nome;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public void setNome(String nome)
	{
		this.nome = nome;
	}

}
