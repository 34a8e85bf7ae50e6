/*
 * Holds one option read from JSON under the opportunita_fonte_* keys. Its name is shown through a
 * string resource lookup when azienda_id is -1.
 */
package app.landenor.syncrogest.entities;

import android.content.Context;

import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.webservice.Ws;

import java.io.Serializable;

public class Fonte implements Serializable {

	private static final long serialVersionUID = 7575991394940470332L;
	
	private int id;
	private String nome;
	// -1 per valori default
	private int azienda_id;
	
	/**
	 * azienda_id stays 0 here, not -1, so getNomeTranslated returns the raw nome for objects built
	 * this way.
	 */
	public Fonte(){
		id = 0;
		nome = null;
	}
	
	public Fonte(JSONUtil jo){
		id = jo.optInt("opportunita_fonte_id", 0);
		nome = jo.optString("opportunita_fonte_descrizione",null);
		azienda_id = jo.optInt("opportunita_fonte_azienda_id", -1);
	}

	public String getNomeTranslated(Context context) {
		String translatedString;
		// Unlike Evento, the lookup result is returned even when it is null, with no fallback to
		// nome.
		if(getNome() != null && azienda_id == -1) {
			translatedString = Ws.getStringResourceByName(context ,"key_opportunita_fonte", getNome().toLowerCase());
			return translatedString;
		} else {
			return nome;
		}
	}

	public int getAzienda_id() {
		return azienda_id;
	}

	public int getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public void setAzienda_id(int azienda_id) {
		this.azienda_id = azienda_id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

}
