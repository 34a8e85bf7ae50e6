/*
 * Describes an hours package attached to an order, read from a JSON wrapper or built through
 * setters in a form. Before saving, validate checks the required fields and shows a Toast for the
 * missing ones. generateWsParameters then turns the fields into the name/value list for the web
 * service POST. Unset values are sent as empty strings. The counter and the creation date are only
 * ever read from the server; they are never sent. The creation date is returned through MyDate,
 * not as the raw string.
 */
package app.landenor.syncrogest.entities;

import android.content.Context;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MyDate;
import app.landenor.syncrogest.utils.common.NameValue;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Classe che descrive un pacchetto di una commessa.
 */
public class Pacchetto implements Serializable {
    private static final long serialVersionUID = 7575991499234500332L;

    // Attributi globali
    private int commessa_pacchetto_ore_id;
    private int commessa_pacchetto_ore_contatore;
    private int commessa_pacchetto_ore_commessa_id;
    /**
     * A boxed Float, so null can mean "no quantity entered". validate relies on that null.
     */
    private Float commessa_pacchetto_ore_quantita;
    private String commessa_pacchetto_ore_descrizione;
    private String commessa_pacchetto_ore_titolo;
    private String commessa_pacchetto_ore_created;

    /**
     * Costruttore di default
     */
    public Pacchetto() {
        this.commessa_pacchetto_ore_id = 0;
        this.commessa_pacchetto_ore_contatore = 0;
        this.commessa_pacchetto_ore_commessa_id = 0;
        this.commessa_pacchetto_ore_quantita = null;
        this.commessa_pacchetto_ore_descrizione = null;
        this.commessa_pacchetto_ore_titolo = null;
        this.commessa_pacchetto_ore_created = null;
    }

    public Pacchetto (JSONUtil jSONUtil) {
        this.commessa_pacchetto_ore_id = jSONUtil.optInt("commessa_pacchetto_ore_id", 0);
        // Each int falls back to 0 and each text field to null when its key is absent, the same
        // values the default constructor sets.
        this.commessa_pacchetto_ore_contatore = jSONUtil.optInt("commessa_pacchetto_ore_contatore", 0);
        this.commessa_pacchetto_ore_commessa_id = jSONUtil.optInt("commessa_pacchetto_ore_commessa_id", 0);
        // The fallback is null and not 0, so a package without a quantity stays invalid for
        // validate.
        this.commessa_pacchetto_ore_quantita = jSONUtil.optFloat("commessa_pacchetto_ore_quantita", null);
        this.commessa_pacchetto_ore_descrizione = jSONUtil.optString("commessa_pacchetto_ore_descrizione", null);
        this.commessa_pacchetto_ore_titolo = jSONUtil.optString("commessa_pacchetto_ore_titolo", null);
        this.commessa_pacchetto_ore_created = jSONUtil.optString("commessa_pacchetto_ore_created", null);
    }

    /**
     * Returns the raw created string wrapped in MyDate and rendered by its toString, not the
     * stored text.
     */
    public String getCommessa_pacchetto_ore_created() {
        MyDate myDate = new MyDate(this.commessa_pacchetto_ore_created);
        return myDate.toString();
    }

    /**
     * Getter dei parametri che il WebService necessita per la POST.
     *
     * @return Lista dei parametri da inviare al WebService con la stringa da concatenare
     * alla funzione nella richiesta al servizio.
     */
    public ArrayList<NameValue> generateWsParameters() {
        // Always returns five entries in a fixed order: commessa id, package id, title,
        // description, quantity.
        ArrayList<NameValue> list = new ArrayList<NameValue>();
        // An id of 0 or below is sent as an empty string. For example, a new package with id 0
        // sends "commessa_pacchetto_ore_id" = "" while its commessa id 12 is sent as "12".
        if (this.commessa_pacchetto_ore_commessa_id > 0) {
            list.add(new NameValue("commessa_pacchetto_ore_commessa_id", String.valueOf(this.commessa_pacchetto_ore_commessa_id)));
        } else {
            list.add(new NameValue("commessa_pacchetto_ore_commessa_id", ""));
        }

        if (this.commessa_pacchetto_ore_id > 0) {
            list.add(new NameValue("commessa_pacchetto_ore_id", String.valueOf(this.commessa_pacchetto_ore_id)));
        } else {
            list.add(new NameValue("commessa_pacchetto_ore_id", ""));
        }

        if (this.commessa_pacchetto_ore_titolo != null) {
            list.add(new NameValue("commessa_pacchetto_ore_titolo", String.valueOf(this.commessa_pacchetto_ore_titolo)));
        } else {
            list.add(new NameValue("commessa_pacchetto_ore_titolo", ""));
        }

        if (this.commessa_pacchetto_ore_descrizione != null) {
            list.add(new NameValue("commessa_pacchetto_ore_descrizione", String.valueOf(this.commessa_pacchetto_ore_descrizione)));
        } else {
            list.add(new NameValue("commessa_pacchetto_ore_descrizione", ""));
        }

        // A quantity of 2.5f is sent as "2.5" through String.valueOf; null becomes an empty
        // string.
        if (this.commessa_pacchetto_ore_quantita != null) {
            list.add(new NameValue("commessa_pacchetto_ore_quantita", String.valueOf(this.commessa_pacchetto_ore_quantita)));
        } else {
            list.add(new NameValue("commessa_pacchetto_ore_quantita", ""));
        }

        return list;
    }

    /**
     * Funzione che controlla la validità dei dati del Pacchetto attraverso un oggetto Context.
     *
     * @param context Contest dell'activity in cui si visualizzano i campi della UI.
     *
     * @return true se i dati sono validi.
     */
    public boolean validate (Context context) {
        // ret is the result, and checkError builds a single message covering every missing field.
        boolean ret = true;
        String checkError = "";

        String str_selected_one_item = context.getResources().getString(R.string.campo_obbligatorio);

        // Title and quantity are the two required fields, and each fails only when null: an empty
        // title passes.
        if (this.getCommessa_pacchetto_ore_titolo() == null) {
            ret = false;
            String campo = context.getResources().getString(R.string.titolo);
            checkError += String.format(str_selected_one_item, campo);
        }

        if (this.getCommessa_pacchetto_ore_quantita() == null) {
            ret = false;
            String campo = context.getResources().getString(R.string.quantity);
            // The separator is added only when a message already exists. With both fields missing
            // the text is "<title message>;\n<quantity message>", and with only the quantity
            // missing no separator is added.
            if (checkError.length() > 0) {
                checkError += ";\n";
            }
            checkError += String.format(str_selected_one_item, campo);
        }

        // The Toast is shown only when a check failed; a valid package returns true silently.
        if (checkError.length() > 0) {
            Toast.makeText(context, checkError, Toast.LENGTH_LONG).show();
        }
        return ret;
    }

    // Metodi Getter
    public int getCommessa_pacchetto_ore_commessa_id() {
            return commessa_pacchetto_ore_commessa_id;
        }

    public int getCommessa_pacchetto_ore_contatore() {
        return commessa_pacchetto_ore_contatore;
    }

    public String getCommessa_pacchetto_ore_descrizione() {
        return commessa_pacchetto_ore_descrizione;
    }

    public int getCommessa_pacchetto_ore_id() {
        return commessa_pacchetto_ore_id;
    }

    public Float getCommessa_pacchetto_ore_quantita() {
        return commessa_pacchetto_ore_quantita;
    }

    public String getCommessa_pacchetto_ore_titolo() {
        return commessa_pacchetto_ore_titolo;
    }

    // Metodi Setter
    public void setCommessa_pacchetto_ore_commessa_id(int commessa_pacchetto_ore_commessa_id) {
        this.commessa_pacchetto_ore_commessa_id = commessa_pacchetto_ore_commessa_id;
    }

    public void setCommessa_pacchetto_ore_contatore(int commessa_pacchetto_ore_contatore) {
        this.commessa_pacchetto_ore_contatore = commessa_pacchetto_ore_contatore;
    }

    public void setCommessa_pacchetto_ore_created(String commessa_pacchetto_ore_created) {
        this.commessa_pacchetto_ore_created = commessa_pacchetto_ore_created;
    }

    public void setCommessa_pacchetto_ore_descrizione(String commessa_pacchetto_ore_descrizione) {
        this.commessa_pacchetto_ore_descrizione = commessa_pacchetto_ore_descrizione;
    }

    public void setCommessa_pacchetto_ore_id(int commessa_pacchetto_ore_id) {
        this.commessa_pacchetto_ore_id = commessa_pacchetto_ore_id;
    }

    public void setCommessa_pacchetto_ore_quantita(Float commessa_pacchetto_ore_quantita) {
        this.commessa_pacchetto_ore_quantita = commessa_pacchetto_ore_quantita;
    }

    public void setCommessa_pacchetto_ore_titolo(String commessa_pacchetto_ore_titolo) {
        this.commessa_pacchetto_ore_titolo = commessa_pacchetto_ore_titolo;
    }
}
