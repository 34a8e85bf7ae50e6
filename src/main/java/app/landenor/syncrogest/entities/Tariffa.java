package app.landenor.syncrogest.entities;

import app.landenor.syncrogest.utils.common.JSONUtil;

import java.io.Serializable;

/***
 * Classe che definisce le tariffe orari di un utente o per categoria.
 * @see Utente
 */
public class Tariffa implements Serializable {
    /**
     * Fixed id for Java serialization; changing it breaks deserialization of instances stored with
     * the current value.
     */
    private static final long serialVersionUID = 3149209945491484866L;
    private int id;
    private int default_;
    private String titolo;
    private float prezzo;


    /**
     * Fields keep the Java defaults: id 0, default_ 0, prezzo 0.0, titolo null.
     */
    public Tariffa() {
    }

    /***
     * Costruttore con parametri della classe Tariffa
     * @param jsonResponseUtil oggetto di tipo {@link JSONUtil} associato all'oggetto JSON corrispondente
     *                    della classe Tariffa da istanziare
     */
    public Tariffa(JSONUtil jsonResponseUtil) {
        this.id = jsonResponseUtil.optInt("tariffa_id", 0);
        this.titolo = jsonResponseUtil.optString("tariffa_titolo", null);
        // prezzo is a primitive float, so a missing price reads as 0.0 and cannot be told apart
        // from a rate of zero.
        this.prezzo = jsonResponseUtil.optFloat("tariffa_prezzo", 0.0F);
        // Read as an int, not a boolean. Any value above 0 marks the default rate.
        this.default_ = jsonResponseUtil.optInt("tariffa_default", 0);
    }

    /***
     * getter del campo default_
     * @return oggetto int:
     *         - maggiore di 0 : è la tariffa di default.
     *         - 0 : non è la tariffa di default.
     */
    public int getDefault_() {
        return this.default_;
    }

    /***
     * getter del campo id
     * @return oggetto int contenente l'identificativo univoco della tariffa
     */
    public int getId() {
        return this.id;
    }

    /***
     * getter del campo prezzo
     * @return oggetto float contenente il prezzo della tariffa orario
     */
    public float getPrezzo() {
        return this.prezzo;
    }

    /***
     * getter del campo titolo
     * @return oggetto String contenente il nome della tariffa
     */
    public String getTitolo() {
        return this.titolo;
    }

    /***
     * setter del campo default_
     * @param tariffa_default oggetto int:
     *                        - maggiore di 0 : è la tariffa di default.
     *                        - 0 : non è la tariffa di default.
     */
    public void setDefault_(int tariffa_default) {
        this.default_ = tariffa_default;
    }

    /***
     * setter del campo id
     * @param id oggetto int contenente l'identificativo univoco della tariffa
     */
    public void setId(int id) {
        this.id = id;
    }

    /***
     * setter del campo prezzo
     * @param prezzo oggetto float contenente il prezzo della tariffa orario
     */
    public void setPrezzo(float prezzo) {
        this.prezzo = prezzo;
    }

    /***
     * setter del campo titolo
     * @param titolo oggetto String contenente il nome della tariffa
     */
    public void setTitolo(String titolo) {
        this.titolo = titolo;
    }

}
