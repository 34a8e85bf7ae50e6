/*
 * Holds a product category id and name read from the categoria_id and categoria_nome keys, with 0
 * and null as the unset values; print logs only the fields that are set.
 */
package app.landenor.syncrogest.entities;

import android.util.Log;

import app.landenor.syncrogest.utils.common.JSONUtil;

import java.io.Serializable;

public class CategoriaProdotto implements Serializable {

    private static final long serialVersionUID = -90661642681816733L;

    private int id;
    private String nome;

    public CategoriaProdotto() {
        this.id = 0;
        this.nome = null;
    }

    public CategoriaProdotto(JSONUtil json) {
        // Reads the name from categoria_nome, not from the categoria_descrizione key that
        // Categoria uses.
        this.id = json.optInt("categoria_id", 0);
        this.nome = json.optString("categoria_nome", null);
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
