/*
 * Holds one contact record: an id, a counter, a client id, and string fields for the person,
 * phones, web, role, notes, address and a company name. A Contatto is built empty or from a
 * JSONUtil reader, then changed through setters. getFullIndirizzo joins the address parts into one
 * display string. generateWsParameters flattens the fields into an ordered name/value list for a
 * web-service call. validate checks name and surname and reports problems in a Toast, while print
 * logs whichever fields are set; all of them read only the instance fields.
 */
package app.landenor.syncrogest.entities;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.NameValue;

import java.io.Serializable;
import java.util.ArrayList;

public class Contatto implements Serializable {

	/**
	 * Fixed so that serialized instances keep matching this class; changing it makes previously
	 * serialized streams fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -7049100793868106171L;

	private int contatto_id;
	private int contatto_contatore;
	/**
	 * Zero or less means no client is linked: generateWsParameters then sends an empty string
	 * instead of the number.
	 */
	private int contatto_cliente_id;

	private String contatto_prefisso;
	private String contatto_nome;
	private String contatto_cognome;
	private String contatto_cod_fisc;
    private String contatto_telefono;
    private String contatto_cellulare;
	private String contatto_fax;

    private String contatto_email;
    private String contatto_www;

	private String contatto_ruolo;
	private String contatto_note;

    private String contatto_indirizzo;
	private String contatto_cap;
	private String contatto_citta;
	private String contatto_provincia;
	/**
	 * Short province code; getFullIndirizzo puts it in brackets right after the city.
	 */
	private String contatto_provincia_sigla;
	private String contatto_stato;

	/**
	 * Read from the JSON key anagrafica_ragione_sociale and logged by print, but not included in
	 * the web-service parameters.
	 */
	private String anagrafica_ragione_sociale;

	/**
	 * Starts with every number at 0 and every string at null, the same values the JSON constructor
	 * passes as fallbacks for absent keys.
	 */
	public Contatto() {
		contatto_id = 0;
		contatto_contatore = 0;
		contatto_cliente_id = 0;

		contatto_prefisso = null;
		contatto_nome = null;
		contatto_cognome = null;
		contatto_cod_fisc = null;
		contatto_telefono = null;
        contatto_cellulare = null;
        contatto_fax = null;

		contatto_email = null;
		contatto_www = null;

		contatto_ruolo = null;
		contatto_note = null;

		contatto_indirizzo = null;
		contatto_cap = null;
		contatto_citta = null;
		contatto_provincia = null;
		contatto_provincia_sigla = null;
		contatto_stato = null;

		anagrafica_ragione_sociale = null;

	}

	/**
	 * Reads each field from the JSON key spelled exactly like the field, passing 0 for numbers and
	 * null for strings as the fallback.
	 */
	public Contatto(JSONUtil mJSONUtil) {
		this.contatto_id = mJSONUtil.optInt("contatto_id", 0);
		this.contatto_contatore = mJSONUtil.optInt("contatto_contatore", 0);
		this.contatto_cliente_id = mJSONUtil.optInt("contatto_cliente_id", 0);

		this.contatto_prefisso = mJSONUtil.optString("contatto_prefisso", null);
		this.contatto_nome = mJSONUtil.optString("contatto_nome", null);
		this.contatto_cognome = mJSONUtil.optString("contatto_cognome", null);
		this.contatto_cod_fisc = mJSONUtil.optString(
				"contatto_cod_fisc", null);
        this.contatto_telefono = mJSONUtil.optString("contatto_telefono", null);
        this.contatto_cellulare = mJSONUtil.optString("contatto_cellulare", null);
        this.contatto_fax = mJSONUtil.optString("contatto_fax", null);

		this.contatto_email = mJSONUtil.optString("contatto_email", null);
		this.contatto_www = mJSONUtil.optString("contatto_www", null);

		this.contatto_ruolo = mJSONUtil.optString("contatto_ruolo", null);
		this.contatto_note = mJSONUtil.optString("contatto_note", null);

		this.contatto_indirizzo = mJSONUtil.optString("contatto_indirizzo", null);
		this.contatto_cap = mJSONUtil.optString("contatto_cap", null);
		this.contatto_citta = mJSONUtil.optString("contatto_citta", null);
		this.contatto_provincia = mJSONUtil.optString("contatto_provincia", null);
		this.contatto_provincia_sigla = mJSONUtil.optString(
				"contatto_provincia_sigla", null);
		this.contatto_stato = mJSONUtil.optString("contatto_stato", null);

		this.anagrafica_ragione_sociale = mJSONUtil.optString(
				"anagrafica_ragione_sociale", null);

	}

    /**
     * Returns null when the street is null or blank after trimming, even if city or country are
     * set. Otherwise it appends, in order, ", city", "(province code)" and ", country", skipping
     * each part that is null or blank; parts are appended untrimmed, and postal code and province
     * name are not used. Example: street "Via Roma 1", city "Milano", code "MI", country "Italia"
     * gives "Via Roma 1, Milano(MI), Italia", with no space before the bracket.
     */
    public String getFullIndirizzo() {
        String indirizzoCompleto = null;

        if ((getContattoIndirizzo() != null)&&(!getContattoIndirizzo().trim().isEmpty())) {

            indirizzoCompleto = getContattoIndirizzo();
            if ((getContattoCitta() != null)&&(!getContattoCitta().trim().isEmpty())) {
                indirizzoCompleto += ", " + getContattoCitta();
            }
            if ((getContattoProvinciaSigla() != null)&&(!getContattoProvinciaSigla().trim().isEmpty())) {
                indirizzoCompleto += "(" + getContattoProvinciaSigla() + ")";
            }
            if ((getContattoStato() != null)&&(!getContattoStato().trim().isEmpty())) {
                indirizzoCompleto += ", " + getContattoStato();
            }
        }
        return indirizzoCompleto;
    }

    /**
     * Builds an ordered list whose first entry is always contatto_user_agent=Android, followed by
     * the client id and fifteen string fields, seventeen entries in all. Every key is always
     * present: a null field, or a client id of 0 or less, is sent as an empty string, so an unset
     * field and an empty one look the same. The id, counter, notes, country and company name are
     * not sent.
     */
    public ArrayList<NameValue> generateWsParameters() {
		ArrayList<NameValue> params = new ArrayList<NameValue>();

		params.add(new NameValue("contatto_user_agent", "Android"));

        // Only positive ids are written as numbers, for example 42 becomes "42" while 0 or -1
        // becomes "".
        if (this.contatto_cliente_id > 0) {
            params.add(new NameValue("contatto_cliente_id", String.valueOf(this.contatto_cliente_id)));
        } else {
            params.add(new NameValue("contatto_cliente_id", ""));
        }

        if (this.contatto_prefisso != null) {
			params.add(new NameValue("contatto_prefisso", this.contatto_prefisso));
        } else {
            params.add(new NameValue("contatto_prefisso", ""));
        }

        if (this.contatto_nome != null) {
            params.add(new NameValue("contatto_nome", this.contatto_nome));
        } else {
            params.add(new NameValue("contatto_nome", ""));
        }

        if (this.contatto_cognome != null) {
            params.add(new NameValue("contatto_cognome", this.contatto_cognome));
        } else {
            params.add(new NameValue("contatto_cognome", ""));
        }

        if (this.contatto_cod_fisc != null) {
            params.add(new NameValue("contatto_cod_fisc", this.contatto_cod_fisc));
        } else {
            params.add(new NameValue("contatto_cod_fisc", ""));
        }

        if (this.contatto_indirizzo != null) {
            params.add(new NameValue("contatto_indirizzo", this.contatto_indirizzo));
        } else {
            params.add(new NameValue("contatto_indirizzo", ""));
        }

        if (this.contatto_cap != null) {
            params.add(new NameValue("contatto_cap", this.contatto_cap));
        } else {
            params.add(new NameValue("contatto_cap", ""));
        }

        if (this.contatto_citta != null) {
            params.add(new NameValue("contatto_citta", this.contatto_citta));
        } else {
            params.add(new NameValue("contatto_citta", ""));
        }

        if (this.contatto_provincia != null) {
            params.add(new NameValue("contatto_provincia", this.contatto_provincia));
        } else {
            params.add(new NameValue("contatto_provincia", ""));
        }

        if (this.contatto_provincia_sigla != null) {
			params.add(new NameValue("contatto_provincia_sigla", this.contatto_provincia_sigla));
        } else {
            params.add(new NameValue("contatto_provincia_sigla", ""));
        }

        if (this.contatto_telefono != null) {
			params.add(new NameValue("contatto_telefono", this.contatto_telefono));
        } else {
            params.add(new NameValue("contatto_telefono", ""));
        }

        if (this.contatto_cellulare != null) {
			params.add(new NameValue("contatto_cellulare", this.contatto_cellulare));
        } else {
            params.add(new NameValue("contatto_cellulare", ""));
        }

        if (this.contatto_fax != null) {
			params.add(new NameValue("contatto_fax", this.contatto_fax));
        } else {
            params.add(new NameValue("contatto_fax", ""));
        }

        if (this.contatto_email != null) {
			params.add(new NameValue("contatto_email", this.contatto_email));
        } else {
            params.add(new NameValue("contatto_email", ""));
        }

        if (this.contatto_www != null) {
            params.add(new NameValue("contatto_www", this.contatto_www));
        } else {
            params.add(new NameValue("contatto_www", ""));
        }

        if (this.contatto_ruolo != null) {
            params.add(new NameValue("contatto_ruolo", this.contatto_ruolo));
        } else {
            params.add(new NameValue("contatto_ruolo", ""));
        }


		return params;
	}

	/**
	 * Returns true only when both name and surname are non-null and non-empty; whitespace-only
	 * values pass, since there is no trim here, unlike getFullIndirizzo. Each missing field adds
	 * the campo_obbligatorio format filled with that field's label. Any message built is shown as
	 * a long Toast.
	 */
	public boolean validate(Context context) {
		boolean valid = false;

		String message = "";
		String formatError = context.getResources().getString(R.string.campo_obbligatorio);
		String formatErrorNum = context.getResources().getString(R.string.campo_num_intero);
		String formatErrorMail = context.getResources().getString(R.string.campo_email);
		String formatErrorMail1 = context.getResources().getString(R.string.campo_email);

		boolean nameSurnamePassed = false;

		// A present name sets the flag only tentatively; the surname check below can still clear
		// it.
		if ((contatto_nome != null)&&(!contatto_nome.isEmpty())) {
			nameSurnamePassed = true;
		} else {
			message += String.format(formatError, context.getResources().getString(R.string.nome));
		}
		// both name and surname are required
		if ((contatto_cognome == null)||(contatto_cognome.isEmpty())) {
            nameSurnamePassed = false;
            // Adds the ";\n" separator only if the name message came first: with both fields
            // missing the text is the name error, ";\n", then the surname error.
            message += message.length() > 0  ? ";\n" : "";
            message += String.format(formatError, context.getResources().getString(R.string.cognome));
        }

		if (nameSurnamePassed) {
			valid = true;
		}

		// On success the message stays empty, so no Toast appears.
		if (message.length() > 0) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}

		return valid;
	}

	/**
	 * Logs each field under a tag equal to its name, skipping numbers of 0 or less and null
	 * strings. The province code and company name use the tags contattoProvinciaSigla and
	 * anagRagioneSociale instead.
	 */
	public void print() {
		if (this.contatto_id > 0)
			Log.d("contatto_id", String.valueOf(this.contatto_id));

		if (this.contatto_contatore > 0)
			Log.d("contatto_contatore", String.valueOf(this.contatto_contatore));

		if (this.contatto_cliente_id > 0)
			Log.d("contatto_cliente_id", String.valueOf(this.contatto_cliente_id));


		if (this.contatto_prefisso != null)
			Log.d("contatto_prefisso", this.contatto_prefisso);

		if (this.contatto_nome != null)
			Log.d("contatto_nome", this.contatto_nome);

		if (this.contatto_cognome != null)
			Log.d("contatto_cognome", this.contatto_cognome);

        if (this.contatto_cod_fisc != null)
            Log.d("contatto_cod_fisc", this.contatto_cod_fisc);

		if (this.contatto_telefono != null)
			Log.d("contatto_telefono", this.contatto_telefono);

		if (this.contatto_cellulare != null)
			Log.d("contatto_cellulare", this.contatto_cellulare);

        if (this.contatto_fax != null)
            Log.d("contatto_fax", this.contatto_fax);

		if (this.contatto_email != null)
			Log.d("contatto_email", this.contatto_email);

        if (this.contatto_www != null)
            Log.d("contatto_www", this.contatto_www);

        if (this.contatto_ruolo != null)
            Log.d("contatto_ruolo", this.contatto_ruolo);

        if (this.contatto_note != null)
            Log.d("contatto_note", this.contatto_note);

        if (this.contatto_indirizzo != null)
            Log.d("contatto_indirizzo", this.contatto_indirizzo);

		if (this.contatto_cap != null)
			Log.d("contatto_cap", this.contatto_cap);

		if (this.contatto_citta != null)
			Log.d("contatto_citta", this.contatto_citta);

        if (this.contatto_provincia != null)
            Log.d("contatto_provincia", this.contatto_provincia);

        if (this.contatto_provincia_sigla != null)
            Log.d("contattoProvinciaSigla", this.contatto_provincia_sigla);

        if (this.contatto_stato != null)
            Log.d("contatto_stato", this.contatto_stato);

        if (this.anagrafica_ragione_sociale != null)
            Log.d("anagRagioneSociale", this.anagrafica_ragione_sociale);

	}

	public String getContattoAnagraficaRagioneSociale() {
		return anagrafica_ragione_sociale;
	}

    public String getContattoCap() {
		return contatto_cap;
	}

	public String getContattoCellulare() {
		return contatto_cellulare;
	}

	public String getContattoCitta() {
		return contatto_citta;
	}

	public int getContattoClienteId() {
		return contatto_cliente_id;
	}

    public String getContattoCodFisc() {
		return contatto_cod_fisc;
	}

	public String getContattoCognome() {
		return contatto_cognome;
	}

	public int getContattoContatore() {
		return contatto_contatore;
	}

	public String getContattoEmail() {
		return contatto_email;
	}

	public String getContattoFax() {
		return contatto_fax;
	}

	public int getContattoId() {
		return contatto_id;
	}

	public String getContattoIndirizzo() {
		return contatto_indirizzo;
	}

	public String getContattoNome() {
		return contatto_nome;
	}

	public String getContattoNote() {
		return contatto_note;
	}

	public String getContattoPrefisso() {
		return contatto_prefisso;
	}

	public String getContattoProvincia() {
		return contatto_provincia;
	}

	public String getContattoProvinciaSigla() {
		return contatto_provincia_sigla;
	}

	public String getContattoRuolo() {
		return contatto_ruolo;
	}

	public String getContattoStato() {
		return contatto_stato;
	}

	public String getContattoTelefono() {
		return contatto_telefono;
	}

	public String getContattoWWW() {
		return contatto_www;
	}

	public void setContattoAnagraficaRagioneSociale(
			String contatto_anagrafica_ragione_sociale) {
		this.anagrafica_ragione_sociale = contatto_anagrafica_ragione_sociale;
	}

	public void setContattoCap(String contatto_cap) {
		this.contatto_cap = contatto_cap;
	}

	public void setContattoCellulare(String contatto_cellulare) {
		this.contatto_cellulare = contatto_cellulare;
	}

	public void setContattoCitta(String contatto_citta) {
		this.contatto_citta = contatto_citta;
	}

	public void setContattoClienteId(int contatto_cliente_id) {
		this.contatto_cliente_id = contatto_cliente_id;
	}

	public void setContattoCodFisc(String contatto_cod_fisc) {
		this.contatto_cod_fisc = contatto_cod_fisc;
	}

	/**
	 * validate needs a non-empty surname as well as a non-empty name.
	 */
	public void setContattoCognome(String contatto_cognome) {
		this.contatto_cognome = contatto_cognome;
	}

	public void setContattoContatore(int contatto_contatore) {
		this.contatto_contatore = contatto_contatore;
	}

	public void setContattoEmail(String contatto_email) {
		this.contatto_email = contatto_email;
	}

	public void setContattoFax(String contatto_fax) {
		this.contatto_fax = contatto_fax;
	}

	public void setContattoId(int contatto_id) {
		this.contatto_id = contatto_id;
	}

	/**
	 * A null or blank street makes getFullIndirizzo return null regardless of the other address
	 * fields.
	 */
	public void setContattoIndirizzo(String contatto_indirizzo) {
		this.contatto_indirizzo = contatto_indirizzo;
	}

	public void setContattoNome(String contatto_nome) {
		this.contatto_nome = contatto_nome;
	}

	public void setContattoNote(String contatto_note) {
		this.contatto_note = contatto_note;
	}

	public void setContattoPrefisso(String contatto_prefisso) {
		this.contatto_prefisso = contatto_prefisso;
	}

	public void setContattoProvincia(String contatto_provincia) {
		this.contatto_provincia = contatto_provincia;
	}

	public void setContattoProvinciaSigla(String contatto_provincia_sigla) {
		this.contatto_provincia_sigla = contatto_provincia_sigla;
	}

	public void setContattoRuolo(String contatto_ruolo) {
		this.contatto_ruolo = contatto_ruolo;
	}

	/**
	 * The country shows up only in getFullIndirizzo and print; generateWsParameters does not send
	 * it.
	 */
	public void setContattoStato(String contatto_stato) {
		this.contatto_stato = contatto_stato;
	}

	public void setContattoTelefono(String contatto_telefono) {
		this.contatto_telefono = contatto_telefono;
	}

	public void setContattoWWW(String contatto_www) {
		this.contatto_www = contatto_www;
	}


}
