/*
 * Holds a category id and name, read from JSON keys that depend on the module: intervention
 * categories use the intervento_categoria_ keys and every other module uses the categoria_ keys.
 * translateNome can then replace the name with text looked up through Ws.
 */
package app.landenor.syncrogest.entities;

import android.content.Context;
import android.util.Log;

import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.webservice.Ws;

import java.io.Serializable;

public class Categoria implements Serializable {

    private static final long serialVersionUID = 3149209743670484866L;

    private int id;
    private String nome;

    public Categoria() {
        this.id = 0;
        this.nome = null;
    }

    public Categoria(JSONUtil json, ModuleType moduleType) {
        if (moduleType == ModuleType.MOD_INTERVENTI) {
            this.id = json.optInt("intervento_categoria_id", 0);
            this.nome = json.optString("intervento_categoria_descrizione", null);
        } else {
            this.id = json.optInt("categoria_id", 0);
            this.nome = json.optString("categoria_descrizione", null);
        }
    }

    public void print() {
        // Only positive ids are logged, since 0 is the unset value.
        if (id > 0) Log.d("id", String.valueOf(id));
        if (nome != null) Log.d("nome", nome);
    }

    /**
     * Passes the current name together with key_categoria and stores whatever comes back, so a
     * second call looks up the already replaced name.
     */
    public void translateNome(Context context) {
        this.nome = Ws.getStringResourceByName(context, "key_categoria", nome);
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
