/*
 * Holds one installation record as a serializable bean. It is filled from a JSONUtil object,
 * edited through setters, checked by validate, and then flattened by generateWsParameters into
 * name/value pairs for a web-service call. The three date fields are read from text through
 * MyDate, and their String getters turn them back into text through MyDate the same way. validate
 * and generateWsParameters apply the same rule: impianto_coordinate equal to 1 switches the
 * location requirement from a site or address to latitude and longitude. isInGaranzia answers from
 * the two warranty dates, and canDelete answers from PermessiUtil.
 */
package app.landenor.syncrogest.entities;

import android.content.Context;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.utils.common.DateUtils;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MyDate;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.PermessiUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Impianto implements Serializable {

    /**
     * Fixed stream identifier for Java serialization; changing it makes objects serialized with
     * the old value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -5578656117488962185L;

    /**
     * Stays -1 only with the no-arg constructor. The JSON constructor falls back to 0 when the key
     * is absent, so the two construction paths give different "no id" values.
     */
    private int impianto_id = -1;
    /**
     * Only the value 1 has meaning in this class. It makes validate demand latitude and longitude
     * instead of a site or address, and it is the only value sent to the web service. The JSON
     * constructor falls back to -1.
     */
    private int impianto_coordinate = -1;
    private int impianto_contatore = 0;
    private String impianto_nome = null;
    private String impianto_descrizione = null;
    private String impianto_matricola = null;
    private String impianto_indirizzo = null;
    private String impianto_citta = null;
    /**
     * Boxed so that null can mark a missing coordinate. validate rejects null only in coordinate
     * mode, and generateWsParameters sends an empty string for it.
     */
    private Float impianto_latitudine = null;
    private Float impianto_longitudine = null;
    /**
     * Zero counts as "no client" in validate, and generateWsParameters sends an empty string for
     * any value not above zero.
     */
    private int impianto_cliente_id = 0;
    /**
     * Zero means no site is set. In that case validate, outside coordinate mode, needs both a city
     * and an address instead.
     */
    private int impianto_sede_id = 0;
    private Date impianto_data = null;
    private Date impianto_garanzia_da = null;
    /**
     * isInGaranzia reads null here as a warranty with no end.
     */
    private Date impianto_garanzia_a = null;
    /**
     * Set only from JSON or its setter. generateWsParameters never sends it, nor the id, the
     * counter or the warranty dates.
     */
    private String anagrafica_ragione_sociale = null;
    private String impianto_lang = null;

    public Impianto() {}

    /**
     * Copies each key with its own fallback: ints fall back to 0 except impianto_coordinate, which
     * falls back to -1, and strings and floats fall back to null. The three dates go through the
     * String setter overloads, so their value is whatever MyDate makes of the text.
     */
    public Impianto (JSONUtil myJson) {

        this.impianto_id = myJson.optInt("impianto_id",0);
        this.impianto_contatore = myJson.optInt("impianto_contatore",0);
        this.impianto_nome = myJson.optString("impianto_nome", null);
        this.impianto_descrizione = myJson.optString("impianto_descrizione", null);
        this.impianto_matricola = myJson.optString("impianto_matricola", null);
        this.impianto_indirizzo = myJson.optString("impianto_indirizzo", null);
        this.impianto_citta = myJson.optString("impianto_citta", null);
        this.impianto_latitudine = myJson.optFloat("impianto_latitudine", null);
        this.impianto_longitudine = myJson.optFloat("impianto_longitudine", null);
        this.impianto_cliente_id = myJson.optInt("impianto_cliente_id", 0);
        this.impianto_sede_id = myJson.optInt("impianto_sede_id", 0);
        this.impianto_lang = myJson.optString("impianto_lang", null);

        // These calls pick the String overloads because optString is typed String. A bare null
        // literal would not compile here, since both setImpiantoData(String) and
        // setImpiantoData(Date) would match.
        this.setImpiantoData(myJson.optString("impianto_data", null));
        this.setImpiantoGaranziaDa(myJson.optString("impianto_garanzia_da", null));
        this.setImpiantoGaraziaA(myJson.optString("impianto_garanzia_a", null));

        this.anagrafica_ragione_sociale = myJson.optString("anagrafica_ragione_sociale", null);
        this.impianto_coordinate = myJson.optInt("impianto_coordinate", -1);

    }

    /**
     * Builds exactly 13 pairs in a fixed order, one per key, always starting with the constant
     * user-agent entry. Every absent value becomes an empty string rather than a dropped key, so
     * the receiver gets the same key set on each call.
     */
    public ArrayList<NameValue> generateWsParameters() {

        ArrayList<NameValue> nameValues = new ArrayList<NameValue>();

        nameValues.add(new NameValue("impianto_user_agent", "Android"));

        if (this.impianto_nome != null)
            nameValues.add(new NameValue("impianto_nome", this.getImpiantoNome()));
        else
            nameValues.add(new NameValue("impianto_nome", ""));

        if (this.impianto_cliente_id > 0)
            nameValues.add(new NameValue("impianto_cliente_id", String.valueOf(this.impianto_cliente_id)));
        else
            nameValues.add(new NameValue("impianto_cliente_id", ""));

        // getImpiantoDataString is reached only with a non-null date, so MyDate never receives
        // null on this path.
        if (this.impianto_data != null)
            nameValues.add(new NameValue("impianto_data", this.getImpiantoDataString()));
        else
            nameValues.add(new NameValue("impianto_data", ""));

        if (this.impianto_matricola != null)
            nameValues.add(new NameValue("impianto_matricola", this.getImpiantoMatricola()));
        else
            nameValues.add(new NameValue("impianto_matricola", ""));

        if (this.impianto_sede_id > 0) {
            nameValues.add(new NameValue("impianto_sede_id", String.valueOf(this.getImpiantoSedeId())));
        } else nameValues.add(new NameValue("impianto_sede_id", ""));

        if (this.impianto_indirizzo != null)
            nameValues.add(new NameValue("impianto_indirizzo", this.getImpiantoIndirizzo()));
        else
            nameValues.add(new NameValue("impianto_indirizzo", ""));

        if (this.impianto_citta != null)
            nameValues.add(new NameValue("impianto_citta", this.getImpiantoCitta()));
        else
            nameValues.add(new NameValue("impianto_citta", ""));

        if (this.impianto_descrizione != null) {
            nameValues.add(new NameValue("impianto_descrizione", this.getImpiantoDescrizione()));
        } else {
            nameValues.add(new NameValue("impianto_descrizione", ""));
        }

        // Only 1 is forwarded, as "1"; both 0 and the -1 default are sent as an empty string.
        if (this.impianto_coordinate == 1) {
            nameValues.add(new NameValue("impianto_coordinate", String.valueOf(this.impianto_coordinate)));
        } else {
            nameValues.add(new NameValue("impianto_coordinate", ""));
        }

        // String.valueOf on the boxed Float gives its decimal text; for example 45.5f becomes
        // "45.5".
        if (this.impianto_latitudine != null) {
            nameValues.add(new NameValue("impianto_latitudine", String.valueOf(this.impianto_latitudine)));
        } else {
            nameValues.add(new NameValue("impianto_latitudine", ""));
        }

        if (this.impianto_longitudine != null) {
            nameValues.add(new NameValue("impianto_longitudine", String.valueOf(this.impianto_longitudine)));
        } else {
            nameValues.add(new NameValue("impianto_longitudine", ""));
        }

        if (this.impianto_lang != null)
            nameValues.add(new NameValue("impianto_lang", this.getImpianto_lang()));
        else
            nameValues.add(new NameValue("impianto_lang", ""));

        return nameValues;

    }

    /**
     * Runs every check instead of stopping at the first failure, so all missing fields are
     * reported together. It returns false if any check failed and shows the collected messages in
     * one long Toast. Each message is the campo_obbligatorio resource formatted with the field's
     * label.
     */
    public boolean validate(Context context) {

        String errore = "";
        boolean valido = true;

        String campoObbligatorio = context.getResources().getString(R.string.campo_obbligatorio);
        String campoNumerico = context.getResources().getString(R.string.campo_num_intero);
        String campoDecimale = context.getResources().getString(R.string.campo_email);
        String campoEmail = context.getResources().getString(R.string.campo_email);

        // name
        if (this.impianto_nome == null || this.impianto_nome.isEmpty()) {
            errore += String.format(campoObbligatorio, context.getResources().getString(R.string.nome));
            valido = false;
        }

        // id cliente
        if (this.impianto_cliente_id == 0) {
            // The separator is added only when a message already exists, so the text never starts
            // with it. For example, a missing name and a missing serial give "<name
            // message>;\n<serial message>".
            if (errore.length() > 0) {
                errore += ";\n";
            }
            errore += String.format(campoObbligatorio, context.getResources().getString(R.string.cliente));
            valido = false;
        }

        // In coordinate mode, latitude and longitude are checked separately and can add two
        // messages; address, city and site are not checked on this branch.
        if (this.impianto_coordinate == 1) {
            if (this.impianto_latitudine == null) {
                if (errore.length() > 0) {
                    errore += ";\n";
                }
                errore += String.format(campoObbligatorio, context.getString(R.string.latitudine));
                valido = false;
            }
            if (this.impianto_longitudine == null) {
                if (errore.length() > 0) {
                    errore += ";\n";
                }
                errore += String.format(campoObbligatorio, context.getString(R.string.longitudine));
                valido = false;
            }
        } else {
            // A non-zero site meets the location check by itself. Otherwise city and address must
            // both be non-null and non-empty; for example, sede 0 with a city set but address ""
            // adds a single site message.
            if (this.impianto_sede_id == 0 && (this.impianto_citta == null
                    || this.impianto_indirizzo == null || this.impianto_citta.isEmpty()
                    || this.impianto_indirizzo.isEmpty())) {
                if (errore.length() > 0) {
                    errore += ";\n";
                }
                errore += String.format(campoObbligatorio, context.getResources().getString(R.string.sede));
                valido = false;
            }
        }

        // data
        if (this.impianto_data == null) {
            if (errore.length() > 0) {
                errore += ";\n";
            }
            errore += String.format(campoObbligatorio, context.getResources().getString(R.string.data));
            valido = false;
        }

        if (this.impianto_matricola == null || this.impianto_matricola.isEmpty()) {
            if (errore.length() > 0) {
                errore += ";\n";
            }
            errore += String.format(campoObbligatorio, context.getResources().getString(R.string.matricola));
            valido = false;
        }

        // No toast appears on success, because errore stays empty whenever every check passes.
        if (errore.length() > 0) {
            Toast toast = Toast.makeText(context, errore, Toast.LENGTH_LONG);
            toast.show();
        }

        return valido;

    }

    /**
     * Wraps the text in MyDate and keeps only its Date; what null or malformed text produces
     * depends on MyDate.
     */
    public void setImpiantoData(String impianto_data) {
        this.impianto_data = new MyDate(impianto_data).getDate();
    }

    /**
     * Formats through MyDate.toString; the two warranty String getters below use the same round
     * trip.
     */
    public String getImpiantoDataString() {
        return (new MyDate(this.impianto_data)).toString();
    }

    public void setImpiantoGaranziaDa(String impianto_data) {
        this.impianto_garanzia_da = new MyDate(impianto_data).getDate();
    }

    public String getImpiantoGaranziaDaString() {
        return (new MyDate(this.impianto_garanzia_da)).toString();
    }

    public void setImpiantoGaraziaA(String impianto_data) {
        this.impianto_garanzia_a = new MyDate(impianto_data).getDate();
    }

    public String getImpiantoGaraziaAString() {
        return (new MyDate(this.impianto_garanzia_a)).toString();
    }

    /**
     * Returns true when the warranty start is strictly before now and the end is null, after now,
     * or on the same day as now according to DateUtils.isSameDay. The last case keeps a warranty
     * valid when it ends earlier today, for example an end at 08:00 with the current time at
     * 15:00. A null start always gives false.
     */
    public boolean isInGaranzia() {

        if (this.impianto_garanzia_da != null && this.impianto_garanzia_da.before(new Date())) {

            if (this.impianto_garanzia_a == null || this.impianto_garanzia_a.after(new Date())
                    || DateUtils.isSameDay(this.impianto_garanzia_a, new Date()))
                return true;

        }

        return false;
    }

    /**
     * Returns false when PermessiUtil denies write access to installations, and true otherwise.
     */
    public boolean canDelete(Context context) {

        PermessiUtil permessiUtil = new PermessiUtil(context);

        if (!permessiUtil.canWriteOnImpianti())
            return false;

        permessiUtil.isSuperUser();

        return true;

    }


    public String getImpiantoAnagraficaRagioneSociale() {
        return this.anagrafica_ragione_sociale;
    }
    
    public String getImpiantoCitta() {
        return this.impianto_citta;
    }

    public int getImpiantoClienteId() {
        return this.impianto_cliente_id;
    }

    public int getImpiantoContatore() {
        return this.impianto_contatore;
    }

    public Date getImpiantoData() {
        return this.impianto_data;
    }

    public String getImpiantoDescrizione() {
        return this.impianto_descrizione;
    }

    public Date getImpiantoGaranziaDa() {
        return this.impianto_garanzia_da;
    }

    public Date getImpiantoGaraziaA() {
        return this.impianto_garanzia_a;
    }

    public int getImpiantoId() {
        return this.impianto_id;
    }

    public String getImpiantoIndirizzo() {
        return this.impianto_indirizzo;
    }

    public Float getImpiantoLatitudine() {
        return this.impianto_latitudine;
    }

    public Float getImpiantoLongitudine() {
        return this.impianto_longitudine;
    }

    public String getImpiantoMatricola() {
        return this.impianto_matricola;
    }

    public String getImpiantoNome() {
        return this.impianto_nome;
    }

    public int getImpiantoSedeId() {
        return this.impianto_sede_id;
    }

    public int getImpianto_coordinate() { return this.impianto_coordinate; }

    public String getImpianto_lang() { return this.impianto_lang; }

    public void setImpiantoAnagraficaRagioneSociale(String anagrafica_ragione_sociale) {
       this.anagrafica_ragione_sociale = anagrafica_ragione_sociale;
    }

    public void setImpiantoCitta(String impianto_citta) {
       this.impianto_citta = impianto_citta;
    }

    public void setImpiantoClienteId(int impianto_cliente_id) {
        this.impianto_cliente_id = impianto_cliente_id;
    }

    public void setImpiantoContatore(int impianto_contatore) {
        this.impianto_contatore = impianto_contatore;
    }

    /**
     * Date overload of the String setter above; it stores the given instance directly, with no
     * MyDate step.
     */
    public void setImpiantoData(Date impianto_data) {
        this.impianto_data = impianto_data;
    }

    public void setImpiantoDescrizione(String impianto_descrizione) {
        this.impianto_descrizione = impianto_descrizione;
    }

    public void setImpiantoGaranziaDa(Date impianto_garanzia_da) {
        this.impianto_garanzia_da = impianto_garanzia_da;
    }

    public void setImpiantoGaraziaA(Date impianto_garanzia_a) {
        this.impianto_garanzia_a = impianto_garanzia_a;
    }

    public void setImpiantoId(int impianto_id) {
        this.impianto_id = impianto_id;
    }

    public void setImpiantoIndirizzo(String impianto_indirizzo) {
        this.impianto_indirizzo = impianto_indirizzo;
    }

    public void setImpiantoLatitudine(Float impianto_latitudine) {
        this.impianto_latitudine = impianto_latitudine;
    }

    public void setImpiantoLongitudine(Float impianto_longitudine) {
        this.impianto_longitudine = impianto_longitudine;
    }

    public void setImpiantoMatricola(String impianto_matricola) {
        this.impianto_matricola = impianto_matricola;
    }

    public void setImpiantoNome(String impianto_nome) {
        this.impianto_nome = impianto_nome;
    }

    public void setImpiantoSedeId(int impianto_sede_id) {
        this.impianto_sede_id = impianto_sede_id;
    }

    public void setImpianto_coordinate(int impianto_coordinate) { this.impianto_coordinate = impianto_coordinate; }

    public void setImpianto_lang(String impianto_lang) { this.impianto_lang = impianto_lang; }
    }
