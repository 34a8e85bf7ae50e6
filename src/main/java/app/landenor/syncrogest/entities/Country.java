/*
 * Holds one country with an id, iso, iso3, name and numeric code, filled from JSON or set field by
 * field; print logs whichever values are set.
 */
package app.landenor.syncrogest.entities;

import android.util.Log;

import app.landenor.syncrogest.utils.common.JSONUtil;

import java.io.Serializable;

public class Country implements Serializable {

	private int id;
	private String iso;
	private String nome;
	private String iso3;
	private int numcode;
	
	public Country(){
		id = 0;
		iso = null;
		nome = null;
		iso3 = null;
		numcode = 0;
	}
	
	/**
	 * The name comes from the JSON key "name", not "nome"; absent keys fall back to 0 or null.
	 */
	public Country(JSONUtil mJSONUtil) {
		this.id = mJSONUtil.optInt("id", 0);
		this.iso = mJSONUtil.optString("iso", null);
		this.nome = mJSONUtil.optString("name", null);
		this.iso3 = mJSONUtil.optString("iso3", null);
		this.numcode = mJSONUtil.optInt("numcode", 0);
	}
	
	/**
	 * Skips id and numcode when 0 or less and strings when null, so a default-constructed Country
	 * logs nothing.
	 */
	public void print() {
		if (this.id > 0) 
			Log.d("id", String.valueOf(this.id));
		if (this.iso != null) 
			Log.d("iso", this.iso);
		if (this.nome != null) 
			Log.d("nome", this.nome);
		if (this.iso3 != null) 
			Log.d("iso3", this.iso3);
		if (this.numcode > 0) 
			Log.d("numcode", String.valueOf(this.numcode));
	}
	
	public int getId() {
		return id;
	}
	
	public String getIso() {
		return iso;
	}
	
	public String getIso3() {
		return iso3;
	}
	
	public String getNome() {
		return nome;
	}
	
	public int getNumcode() {
		return numcode;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setIso(String iso) {
		this.iso = iso;
	}
	
	public void setIso3(String iso3) {
		this.iso3 = iso3;
	}
	
	public void setNome(String nome) {
		this.nome = nome;
	}
	
	public void setNumcode(int numcode) {
		this.numcode = numcode;
	}
	
}
