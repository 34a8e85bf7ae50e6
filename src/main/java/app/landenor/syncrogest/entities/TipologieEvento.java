/*
 * Describes an event type with id, name, colour and company id, read from the "evento_tipologie_"
 * JSON keys. Missing ids default to -1 and missing strings stay null. getNomeTranslated treats a
 * company id of -1 as a built-in type and looks its name up as a string resource through Ws; any
 * other company id returns the stored name unchanged.
 */
package app.landenor.syncrogest.entities;

import android.content.Context;

import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.webservice.Ws;

import java.io.Serializable;

public class TipologieEvento implements Serializable {

	private static final long serialVersionUID = 7575991394940470332L;
	private int id;
	private String nome;
	private String colore;
	int azienda_id;
	
	/**
	 * azienda_id is not set here and stays 0, so getNomeTranslated returns the plain name until
	 * setAzienda_id(-1) is called.
	 */
	public TipologieEvento(){
		this.id = -1;
		this.nome = null;
	}
	
	public TipologieEvento(JSONUtil json) {
		this.id = json.optInt("evento_tipologie_id", -1);
		this.nome = json.optString("evento_tipologie_descrizione", null);
		this.azienda_id = json.optInt("evento_tipologie_azienda_id", -1);
		this.colore = json.optString("evento_tipologie_colore", null);
	}

	/**
	 * Translates only when a name exists and azienda_id is -1. For example, name "Riunione" with
	 * azienda_id -1 looks up "key_tipologia_evento" with "riunione". With azienda_id 12 it returns
	 * "Riunione" as stored.
	 */
	public String getNomeTranslated(Context context){
		if(this.getNome()!=null && this.azienda_id==-1){
			return Ws.getStringResourceByName(context, "key_tipologia_evento", this.getNome().toLowerCase());
		}
		return this.nome;
	}
	
	public int getAzienda_id() {
		return azienda_id;
	}

	public String getColore() {
		return colore;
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

	public void setColore(String colore) {
		this.colore = colore;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	
	
}
