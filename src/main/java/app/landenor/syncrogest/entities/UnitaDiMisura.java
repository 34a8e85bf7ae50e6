/*
 * Holds the id and name of a unit of measure, read from "udm_id" and "udm_nome" with defaults 0
 * and null. print logs only the fields that are set.
 */
package app.landenor.syncrogest.entities;

import android.util.Log;

import app.landenor.syncrogest.utils.common.JSONUtil;

import java.io.Serializable;

public class UnitaDiMisura implements Serializable {
	private static final long serialVersionUID = -5605844475084384941L;
	private int id;
	private String nome;
	
	public UnitaDiMisura() {
		super();
		this.id = 0;
		this.nome = null;
	}

	public UnitaDiMisura(JSONUtil json) {
		this.id = json.optInt("udm_id", 0);
		this.nome = json.optString("udm_nome", null);
	}

	/**
	 * An id of 0 or below and a null name are skipped, so a unit built from empty JSON logs
	 * nothing.
	 */
	public void print(){
		if(this.id>0){
			Log.d("id", String.valueOf(this.id));
		}
		if(this.nome!=null){
			Log.d("nome", this.nome);
		}

	}
	
	public int getId() {
		return id;
	}
	public String getNome() {
		return nome;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	
	
}
