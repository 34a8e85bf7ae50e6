/*
 * Holds a vehicle as an id and a name, filled by the default constructor, by the setters or from a
 * JSON wrapper, and serializable so it can travel between components.
 */
package app.landenor.syncrogest.entities;

import android.util.Log;

import app.landenor.syncrogest.utils.common.JSONUtil;

import java.io.Serializable;

/**
 * Classe che descrive un'mezzo di un'azienda.
 */
public class Mezzo implements Serializable {

    private static final long serialVersionUID = 681226038345209636L;

    // Attributi globali
    private int id;
    private String nome;

    /**
     * Costruttore di default
     */
    public Mezzo () {
        this.id = 0;
        this.nome = null;
    }

    /**
     * Reads the vehicle from the "mezzo_id" and "mezzo_nome" keys, passing 0 and null as the
     * fallbacks, so a payload missing either key leaves that field unset.
     */
    public Mezzo (JSONUtil jSONUtil) {
        this.id = jSONUtil.optInt("mezzo_id", 0);
        this.nome = jSONUtil.optString("mezzo_nome", null);
    }

    /**
     * Stampa tutti gli attributi del Mezzo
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
