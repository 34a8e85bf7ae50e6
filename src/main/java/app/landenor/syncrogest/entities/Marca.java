/*
 * Holds a brand as an id and a name, filled by the default constructor, by the setters or from a
 * JSON wrapper, and serializable so it can travel between components.
 */
package app.landenor.syncrogest.entities;

import android.util.Log;

import app.landenor.syncrogest.utils.common.JSONUtil;

import java.io.Serializable;

/**
 * Classe che descrive una marca di un'azienda.
 */
public class Marca implements Serializable {

    private static final long serialVersionUID = 6124591657079563822L;

    // Attributi globali
    private int id;
    private String nome;

    /**
     * Costruttore di default
     */
    public Marca () {
        this.id = 0;
        this.nome = null;
    }

    /**
     * Reads the brand from the "marca_id" and "marca_nome" keys, passing 0 and null as the
     * fallbacks, so a payload missing either key leaves that field unset.
     */
    public Marca (JSONUtil jSONUtil) {
        this.id = jSONUtil.optInt("marca_id", 0);
        this.nome = jSONUtil.optString("marca_nome", null);
    }

    /**
     * Stampa tutti gli attributi della Marca
     */
    public void print () {
        // Fields still at their unset values are skipped, so an id of 0 or below and a null name
        // produce no log line.
        if (this.id > 0) {
            Log.d("id", String.valueOf(this.id));
        }
        if (this.nome != null) {
            Log.d("nome", this.nome);
        }
    }

    // Metodi Getter
    public int getId () {
        return this.id;
    }

    public String getNome () {
        return this.nome;
    }

    // Metodi Setter
    public void setId (int id) {
        this.id = id;
    }

    public void setNome (String nome) {
        this.nome = nome;
    }
}
