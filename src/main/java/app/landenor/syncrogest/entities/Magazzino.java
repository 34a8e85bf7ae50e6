package app.landenor.syncrogest.entities;

import android.util.Log;

import app.landenor.syncrogest.utils.common.JSONUtil;

import java.io.Serializable;

/**
 * Classe che descrive una magazzino di un'azienda.
 */
public class Magazzino implements Serializable {
    /**
     * Magazzino and Marca use the same serialVersionUID value. Each class's stream identity is
     * separate, so this does not make them interchangeable.
     */
    private static final long serialVersionUID = 6124591657079563822L;

    // Attributi globali
    private int id;
    private String nome;
    private boolean isDefault;

    /**
     * Costruttore di default
     */
    public Magazzino () {
        this.id = 0;
        this.nome = null;
    }

    /**
     * Missing keys leave id at 0 and nome at null. These are the same values the default
     * constructor sets.
     */
    public Magazzino (JSONUtil jSONUtil) {
        this.id = jSONUtil.optInt("id", 0);
        this.nome = jSONUtil.optString("name", null);
        // Only an explicit integer 1 marks the default warehouse. A missing key, 0 or any other
        // number gives false.
        this.isDefault = jSONUtil.optInt("default", 0) == 1;
    }

    /**
     * Costruttore con id e nome
     *
     * @param id
     * @param nome
     */
    public Magazzino (int id, String nome) {
        this.id = id;
        this.nome = nome;
    }

    /**
     * Stampa tutti gli attributi del Magazzino
     */
    public void print () {
        // An id of 0 or less, or a null name, is skipped in the log rather than printed.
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

    public boolean isDefault() {
        return this.isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    // Metodi Setter
    public void setId (int id) {
        this.id = id;
    }

    public void setNome (String nome) {
        this.nome = nome;
    }
}
