/*
 * Holds a checklist id and name read from the checklist_id and checklist_nome keys, with 0 and
 * null as the unset values; print logs an id only when it is positive.
 */
package app.landenor.syncrogest.entities;

import android.util.Log;

import app.landenor.syncrogest.utils.common.JSONUtil;

import java.io.Serializable;

public class Checklist implements Serializable {

    private static final long serialVersionUID = 6124591657079563822L;

    private int id;
    private String nome;

    public Checklist() {
        this.id = 0;
        this.nome = null;
    }

    /**
     * The fallbacks 0 and null match the values set by the no-argument constructor.
     */
    public Checklist(JSONUtil json) {
        this.id = json.optInt("checklist_id", 0);
        this.nome = json.optString("checklist_nome", null);
    }

    public void print() {
        if (id > 0) Log.d("id", String.valueOf(id));
        if (nome != null) Log.d("nome", nome);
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
