/*
 * Holds the id and name of a trip type. print writes each field to the debug log only when it is
 * set, meaning an id above 0 or a non-null name.
 */
package app.landenor.syncrogest.entities;

import android.util.Log;

import app.landenor.syncrogest.utils.common.JSONUtil;

import java.io.Serializable;

public class TipologiaTrasferta implements Serializable {
	private static final long serialVersionUID = 6124592531113563822L;
	private int id;
	private String nome;
	
	public TipologiaTrasferta() {
		super();
		this.id = 0;
		this.nome = null;
	}

	public TipologiaTrasferta(int id, String nome) {
		this.id = id;
		this.nome = nome;
	}
	
	// Reads nothing from the JSON; the fields keep their defaults.
	public TipologiaTrasferta(JSONUtil json) {
	}

	/**
	 * For example, an object built with the no-arg constructor (id 0, name null) logs nothing.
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
