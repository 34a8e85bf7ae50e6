package app.landenor.syncrogest.entities;

import android.content.Context;
import android.util.Log;

import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.webservice.Ws;

import java.io.Serializable;

/***
 * Classe che definisce lo stato di un intervento, opportunita, lavoro etc.
 * @see Intervento
 */
public class Stato implements Serializable {
    /**
     * Fixed id for Java serialization; changing it breaks deserialization of instances stored with
     * the current value.
     */
    private static final long serialVersionUID = 7575991394940470332L;
    private int id;
    private String nome;
    private ModuleType moduleType;

    /**
     * moduleType stays null here until setModuleType is called.
     */
    public Stato() {
        this.id = 0;
        this.nome = null;
    }

    /***
     * Costruttore con parametri della classe {@link Stato}
     * @param jsonResponseUtil oggetto di tipo {@link JSONUtil} associato all'oggetto JSON corrispondente
     *                    della classe {@link Stato} da istanziare
     * @param moduleType tipo di modulo da caricare interventi, preventivi etc.
     */
    public Stato(JSONUtil jsonResponseUtil, ModuleType moduleType) {
        // The JSON keys depend on moduleType. Interventi and opportunita use their own prefixed
        // keys, and any other module, including null, uses stato_id and stato_descrizione. A
        // missing id becomes 0.
        this.moduleType = moduleType;

        if (moduleType == ModuleType.MOD_INTERVENTI) { // stati sull'intervento
            this.id = jsonResponseUtil.optInt("intervento_stato_id", 0);
            this.nome = jsonResponseUtil.optString("intervento_stato_descrizione", null);
        }
        else if (moduleType == ModuleType.MOD_OPPORTUNITA) { // stati sull'opportunità
            this.id = jsonResponseUtil.optInt("opportunita_stato_id", 0);
            this.nome = jsonResponseUtil.optString("opportunita_stato_descrizione", null);
        } else {
            this.id = jsonResponseUtil.optInt("stato_id", 0);
            this.nome = jsonResponseUtil.optString("stato_descrizione", null);
        }
    }

    /**
     * The values are stored as given, with no range or null check.
     */
    public Stato(int stato_id, String stato_nome, ModuleType moduleType) {
        this.id = stato_id;
        this.nome = stato_nome;
        this.moduleType = moduleType;
    }


    /***
     * Metodo per stampare nel log il singolo record di {@link Stato}. Utile soprattutto in fase
     * di debugging per ispezionare velocemente il contenuto dell'oggetto.
     */
    public void print() {
        if (this.id > 0) Log.d("id", String.valueOf(this.id));
        if (this.nome != null) Log.d("nome", this.nome);
    }

    /***
     * traduce il campo nome tramite le risorse stringa
     * @param context contesto in cui è presente l'oggetto da tradurre
     */
    public void translateNome(Context context) {
        // Overwrites nome with the lookup result for "key_stato" and the current name. Calling it
        // a second time passes the already translated name back in.
        this.nome = Ws.getStringResourceByName(context, "key_stato", this.nome);
    }

    /***
     * getter del campo id
     * @return oggetto int contenente l'identificativo univoco dello stato
     */
    public int getId() {
        return id;
    }

    /***
     * @return tipo di modulo dei dati caricati
     */
    public ModuleType getModuleType() {
        return moduleType;
    }

    /***
     * getter del campo nome
     * @return oggetto String contenente il nome dello stato
     */
    public String getNome() {
        return nome;
    }

    /***
     * setter del campo id
     * @param id oggetto int contenente l'identificativo univoco dello stato
     */
    public void setId(int id) {
        this.id = id;
    }

    /***
     * @param moduleType tipo di modulo da caricare interventi, preventivi etc.
     */
    public void setModuleType(ModuleType moduleType) {
        this.moduleType = moduleType;
    }

    /***
     * setter del campo nome
     * @param nome oggetto String contenente il nome dello stato
     */
    public void setNome(String nome) {
        this.nome = nome;
    }
}
