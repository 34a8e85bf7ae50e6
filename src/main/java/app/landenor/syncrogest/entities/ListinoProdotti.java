/*
 * Holds a record made of three ids, a title, a description, a product count and a company name. It
 * is a serializable bean, filled from a JSONUtil object or through setters. Its print method
 * writes the fields that are set to the Android debug log, and there is no other logic beyond
 * field access.
 */
package app.landenor.syncrogest.entities;

import android.util.Log;

import app.landenor.syncrogest.utils.common.JSONUtil;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so Java serialization derives one from the class structure and any
 * change to fields or methods alters it.
 */
public class ListinoProdotti implements Serializable {

    private int listino_id = 0;
    private int listino_azienda_id = 0;
    private int listino_anagrafica_id = 0;
    private String listino_titolo = null;
    private String listino_descrizione = null;
    private int listino_num_prodotti = 0;
    /**
     * Filled from the JSON key anagrafica_ragione_sociale, which lacks the listino_ prefix used by
     * the other keys.
     */
    private String listino_anagrafica_ragione_sociale = null;

    public ListinoProdotti() { }

    /**
     * Every int key falls back to 0 and every string key to null, matching the field initializers,
     * so absent keys leave the same values as the no-arg constructor.
     */
    public ListinoProdotti(JSONUtil myJson) {

        this.listino_id = myJson.optInt("listino_id", 0);
        this.listino_azienda_id = myJson.optInt("listino_azienda_id", 0);
        this.listino_anagrafica_id = myJson.optInt("listino_anagrafica_id", 0);
        this.listino_titolo = myJson.optString("listino_titolo", null);
        this.listino_descrizione = myJson.optString("listino_descrizione", null);
        this.listino_num_prodotti = myJson.optInt("listino_num_prodotti", 0);
        this.listino_anagrafica_ragione_sociale = myJson.optString("anagrafica_ragione_sociale", null);

    }

    /**
     * Logs each field at debug level with its name as the tag, skipping ints not above zero and
     * null strings. A zero id or an object from the no-arg constructor therefore logs nothing. The
     * company name uses the shorter tag lisAnagRagioneSociale.
     */
    public void print() {

        if (this.listino_id > 0)
            Log.d("listino_id", String.valueOf(this.listino_id));

        if (this.listino_azienda_id > 0)
            Log.d("listino_azienda_id", String.valueOf(this.listino_azienda_id));

        if (this.listino_anagrafica_id > 0)
            Log.d("listino_anagrafica_id", String.valueOf(this.listino_anagrafica_id));

        if (this.listino_titolo != null)
            Log.d("listino_titolo", this.listino_titolo);

        if (this.listino_descrizione != null)
            Log.d("listino_descrizione", this.listino_descrizione);

        if (this.listino_num_prodotti > 0)
            Log.d("listino_num_prodotti", String.valueOf(this.listino_num_prodotti));

        if (this.listino_anagrafica_ragione_sociale != null)
            Log.d("lisAnagRagioneSociale", this.listino_anagrafica_ragione_sociale);

    }

    public int getListino_anagrafica_id() {
        return this.listino_anagrafica_id;
    }

    public String getListino_anagrafica_ragione_sociale() {
        return this.listino_anagrafica_ragione_sociale;
    }

    public int getListino_azienda_id() {
        return this.listino_azienda_id;
    }

    public String getListino_descrizione() {
        return this.listino_descrizione;
    }

    public int getListino_id() {
        return this.listino_id;
    }

    public int getListino_num_prodotti() {
        return this.listino_num_prodotti;
    }

    public String getListino_titolo() {
        return this.listino_titolo;
    }

    public void setListino_anagrafica_id(int listino_anagrafica_id) {
       this.listino_anagrafica_id = listino_anagrafica_id;
    }

    public void setListino_anagrafica_ragione_sociale(String listino_anagrafica_ragione_sociale) {
      this.listino_anagrafica_ragione_sociale = listino_anagrafica_ragione_sociale;
    }

    public void setListino_azienda_id(int listino_azienda_id) {
        this.listino_azienda_id = listino_azienda_id;
    }

    public void setListino_descrizione(String listino_descrizione) {
        this.listino_descrizione = listino_descrizione;
    }

    public void setListino_id(int listino_id) {
        this.listino_id = listino_id;
    }

    public void setListino_num_prodotti(int listino_num_prodotti) {
        this.listino_num_prodotti = listino_num_prodotti;
    }

    public void setListino_titolo(String listino_titolo) {
        this.listino_titolo = listino_titolo;
    }
}
