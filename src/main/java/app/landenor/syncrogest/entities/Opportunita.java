/*
 * Holds one CRM opportunity together with a set of anagrafica_ fields, and converts it between the
 * web service's formats and the Android UI. Records come in as JSON through the JSONUtil
 * constructor, which fills both groups of fields. They go back out as name/value pairs built by
 * generateWsParameters, which covers only the opportunity fields and sends an empty string for
 * unset ones. validate and the two permission checks need an Android Context to reach string
 * resources, the current user and PermessiUtil; validate also shows a Toast. Dates are held as
 * Date and converted to and from strings through MyDate.
 */
package app.landenor.syncrogest.entities;

import android.content.Context;
import android.widget.Toast;

import app.landenor.syncrogest.Application;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MyDate;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.webservice.Ws;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * "Not set" is marked differently per field: ids use 0 or -1, probability uses -1, and
 * object-typed fields use null. generateWsParameters and the description getters branch on exactly
 * these values, so a new default must match the checks there.
 */
public class Opportunita implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 7662891481134261103L;
	
	/**
	 * -1 keeps the id out of generateWsParameters, which sends opportunita_id only when it is
	 * positive. The JSON constructor defaults it to 0 instead, which is also left out.
	 */
	private int opportunita_id = -1;
	/**
	 * canEdit and canRemove compare this with the current user's id. The JSON constructor reads
	 * it; the no-arg constructor leaves it 0 until setOpportunita_uid is called.
	 */
	private int opportunita_uid;
	private int opportunita_contatore;
	private int opportunita_cliente_id;
	private int opportunita_azienda_id;
	private String opportunita_titolo;
	private String opportunita_descrizione;
	private int opportunita_stato_id;
	private int opportunita_fonte_id;
	/**
	 * Boxed so null can mean unset; generateWsParameters sends it only when it is non-null and
	 * greater than zero.
	 */
	private Float opportunita_importo;
	private int opportunita_agente_id;
	private int opportunita_contatto_id;
	private Date opportunita_expected_close;
	/**
	 * -1 means unset, so 0 is a real value that generateWsParameters sends as "0".
	 */
	private int opportunita_probability;
	/**
	 * Holds the raw text; getOpportunita_stato_desc returns a resource lookup based on it rather
	 * than the text itself.
	 */
	private String opportunita_stato_desc;
	private String opportunita_stato_colore;
	private String opportunita_fonte_desc;
	private String agent_fullname;
	private String owner_fullname;
	private String contatto_fullname;
	/**
	 * The value 1 lets a superuser pass canEdit and canRemove without the CRM write check. The
	 * value is always sent to the service.
	 */
	private int opportunita_block;
	/**
	 * getOpportunita_fonte_desc translates the source text only when this is exactly -1.
	 */
	private int opportunita_fonte_azienda_id;
	
	/**
	 * None of the anagrafica_ fields are sent by generateWsParameters; they are filled only by the
	 * JSON constructor or the setters.
	 */
	private int anagrafica_id;
	private int anagrafica_azienda_id;
	private String anagrafica_tipo;
	private int anagrafica_contatore;
	private String anagrafica_codice_personale;
	private String anagrafica_cod_fisc;
	private String anagrafica_ragione_sociale;
	private String anagrafica_p_iva;
	private String anagrafica_indirizzo;
	private String anagrafica_cap;
	private String anagrafica_citta;
	private String anagrafica_provincia;
	private String anagrafica_provincia_sigla;
	private String anagrafica_stato;
	private Float anagrafica_latitudine;
	private Float anagrafica_longitudine;
	private String anagrafica_telefono;
	private String anagrafica_fax;
	private String anagrafica_email;
	private String anagrafica_email_admin;
	private String anagrafica_www;
	private String anagrafica_fonte;
	private String anagrafica_settore;
	private String anagrafica_note;
	private String anagrafica_tags;
	private String anagrafica_mod_pagamento;
	private int anagrafica_conto_bancario_id;
	private Date opportunita_created;
	
	/**
	 * Starts with every field unset. opportunita_id keeps its -1 initializer, and opportunita_uid
	 * stays 0. fonte_azienda_id starts at -1, so a source description set later is translated by
	 * its getter.
	 */
	public Opportunita() {
		this.opportunita_contatore = 0;
		this.opportunita_cliente_id = 0;
		this.opportunita_azienda_id = 0;
		this.opportunita_titolo = null;
		this.opportunita_descrizione = null;
		this.opportunita_stato_id = 0;
		this.opportunita_fonte_id = 0;
		this.opportunita_importo = null;
		this.opportunita_agente_id = 0;
		this.opportunita_contatto_id = 0;
		this.opportunita_expected_close = null;
		this.opportunita_stato_desc = null;
		this.opportunita_stato_colore = null;
		this.opportunita_fonte_desc = null;
		this.agent_fullname = null;
		this.owner_fullname = null;
		this.contatto_fullname = null;
		this.anagrafica_id = -1;
		this.anagrafica_azienda_id = -1;
		this.anagrafica_tipo = null;
		this.anagrafica_contatore = 0;
		this.anagrafica_codice_personale = null;
		this.anagrafica_cod_fisc = null;
		this.anagrafica_ragione_sociale = null;
		this.anagrafica_p_iva = null;
		this.anagrafica_indirizzo = null;
		this.anagrafica_cap = null;
		this.anagrafica_citta = null;
		this.anagrafica_provincia = null;
		this.anagrafica_provincia_sigla = null;
		this.anagrafica_stato = null;
		this.anagrafica_latitudine = null;
		this.anagrafica_longitudine = null;
		this.anagrafica_telefono = null;
		this.anagrafica_fax = null;
		this.anagrafica_email = null;
		this.anagrafica_email_admin = null;
		this.anagrafica_www = null;
		this.anagrafica_fonte = null;
		this.anagrafica_settore = null;
		this.anagrafica_note = null;
		this.anagrafica_tags = null;
		this.anagrafica_mod_pagamento = null;
		this.anagrafica_conto_bancario_id = -1;
		// -1 keeps probability unset, so generateWsParameters sends it as an empty string.
		this.opportunita_probability = -1;
		this.opportunita_block = 0;
		this.opportunita_fonte_azienda_id = -1;
		this.opportunita_created = null;
	}
	
	/**
	 * Reads each key with the default given beside it: most ints get 0, the anagrafica and
	 * bank-account ids get -1, strings and floats get null. The two date keys go through the
	 * String setters, which skip null, so a missing date leaves the field null.
	 */
	public Opportunita(JSONUtil json) {
		this.opportunita_id = json.optInt("opportunita_id", 0);
		this.opportunita_uid = json.optInt("opportunita_uid", 0);
		this.opportunita_contatore = json.optInt("opportunita_contatore", 0);
		this.opportunita_cliente_id = json.optInt("opportunita_cliente_id", 0);
		this.opportunita_azienda_id = json.optInt("opportunita_azienda_id", 0);
		// Uses the same -1 default as the no-arg constructor, so a record without probability is
		// sent back as "".
		this.opportunita_probability = json.optInt("opportunita_probability", -1);
		this.opportunita_titolo = json.optString("opportunita_titolo", null);
		this.opportunita_descrizione = json.optString("opportunita_descrizione", null);
		this.opportunita_stato_id = json.optInt("opportunita_stato_id", 0);
		this.opportunita_fonte_id = json.optInt("opportunita_fonte_id", 0);
		// If the key is missing this yields 0, and for any value other than -1
		// getOpportunita_fonte_desc returns the raw text untranslated.
		this.opportunita_fonte_azienda_id = json.optInt("opportunita_fonte_azienda_id", 0);
		this.opportunita_importo = json.optFloat("opportunita_importo", null);
		this.opportunita_agente_id = json.optInt("opportunita_agente_id", 0);
		this.opportunita_contatto_id = json.optInt("opportunita_contatto_id", 0);
		this.contatto_fullname = json.optString("contatto_fullname", null);
		this.opportunita_fonte_desc = json.optString("opportunita_fonte_desc", null);
		this.opportunita_stato_desc = json.optString("opportunita_stato_desc", null);
		this.opportunita_stato_colore = json.optString("opportunita_stato_colore", null);
		// Parsed through MyDate by the String setter; a null string leaves opportunita_created
		// null.
		this.setOpportunita_created(json.optString("opportunita_created", null));
		this.owner_fullname = json.optString("owner_fullname", null);
		this.setOpportunita_expected_close(json.optString("opportunita_expected_close", null));
		this.agent_fullname = json.optString("agent_fullname", null);
		this.opportunita_block = json.optInt("opportunita_block", 0);
		
		//Anagrafica
		this.anagrafica_id = json.optInt("anagrafica_id", -1);
		this.anagrafica_azienda_id = json.optInt("anagrafica_azienda_id", -1);
		this.anagrafica_contatore = json.optInt("anagrafica_contatore", 0);
		this.anagrafica_tipo = json.optString("anagrafica_tipo", null);
		this.anagrafica_codice_personale = json.optString("anagrafica_codice_personale", null);
		this.anagrafica_cod_fisc = json.optString("anagrafica_cod_fisc", null);
		this.anagrafica_ragione_sociale = json.optString("anagrafica_ragione_sociale", null);
		this.anagrafica_p_iva = json.optString("anagrafica_p_iva", null);
		this.anagrafica_indirizzo = json.optString("anagrafica_indirizzo", null);
		this.anagrafica_cap = json.optString("anagrafica_cap", null);
		this.anagrafica_citta = json.optString("anagrafica_citta", null);
		this.anagrafica_provincia = json.optString("anagrafica_provincia", null);
		this.anagrafica_provincia_sigla = json.optString("anagrafica_provincia_sigla", null);
		this.anagrafica_stato = json.optString("anagrafica_stato", null);
		this.anagrafica_latitudine = json.optFloat("anagrafica_latitudine", null);
		this.anagrafica_longitudine = json.optFloat("anagrafica_longitudine", null);
		this.anagrafica_telefono = json.optString("anagrafica_telefono", null);
		this.anagrafica_fax = json.optString("anagrafica_fax", null);
		this.anagrafica_email = json.optString("anagrafica_email", null);
		this.anagrafica_email_admin = json.optString("anagrafica_email_admin", null);
		this.anagrafica_www = json.optString("anagrafica_www", null);
		this.anagrafica_fonte = json.optString("anagrafica_fonte", null);
		this.anagrafica_settore = json.optString("anagrafica_settore", null);
		this.anagrafica_note = json.optString("anagrafica_note", null);
		this.anagrafica_tags = json.optString("anagrafica_tags", null);
		this.anagrafica_mod_pagamento = json.optString("anagrafica_mod_pagamento", null);
		this.anagrafica_conto_bancario_id = json.optInt("anagrafica_conto_bancario_id", -1);
	}
	
	/**
	 * Builds the form sent to the web service, starting with a fixed user-agent pair. Each
	 * opportunity field follows as a pair, with "" standing for unset, and opportunita_block comes
	 * last. For example, with cliente 12, importo null and probability 0 the list holds
	 * ("opportunita_cliente_id","12"), ("opportunita_importo","") and
	 * ("opportunita_probability","0").
	 */
	public ArrayList<NameValue> generateWsParameters() {
		ArrayList<NameValue> parameters = new ArrayList<NameValue>();
		// Added first and unconditionally.
		parameters.add(new NameValue("opportunita_user_agent", "Android"));
		
		// Unlike the other fields, the id is left out entirely rather than sent empty when it is
		// not positive.
		if (this.opportunita_id > 0)
			parameters.add(new NameValue("opportunita_id", String.valueOf(this.opportunita_id)));
		if (this.opportunita_cliente_id > 0)
			parameters.add(new NameValue("opportunita_cliente_id", String.valueOf(this.opportunita_cliente_id)));
		else
			parameters.add(new NameValue("opportunita_cliente_id", ""));
		
		if (this.opportunita_contatto_id > 0)
			parameters.add(new NameValue("opportunita_contatto_id", String.valueOf(this.opportunita_contatto_id)));
		else
			parameters.add(new NameValue("opportunita_contatto_id", ""));
		
		if (this.opportunita_cliente_id > 0)
			parameters.add(new NameValue("opportunita_cliente_id", String.valueOf(this.opportunita_cliente_id)));
		else
			parameters.add(new NameValue("opportunita_cliente_id", ""));
	
		if (this.opportunita_azienda_id > 0)
			parameters.add(new NameValue("opportunita_azienda_id", String.valueOf(this.opportunita_azienda_id)));
		else
			parameters.add(new NameValue("opportunita_azienda_id", ""));
		
		if (this.opportunita_titolo != null)
			parameters.add(new NameValue("opportunita_titolo", this.opportunita_titolo));
		else
			parameters.add(new NameValue("opportunita_titolo", ""));
		
		if (this.opportunita_descrizione != null)
			parameters.add(new NameValue("opportunita_descrizione", this.opportunita_descrizione));
		else
			parameters.add(new NameValue("opportunita_descrizione", ""));
		
		if (this.opportunita_stato_id > 0)
			parameters.add(new NameValue("opportunita_stato_id", String.valueOf(this.opportunita_stato_id)));
		else
			parameters.add(new NameValue("opportunita_stato_id", ""));
		
		if (this.opportunita_fonte_id > 0)
			parameters.add(new NameValue("opportunita_fonte_id", String.valueOf(this.opportunita_fonte_id)));
		else
			parameters.add(new NameValue("opportunita_fonte_id", ""));
		
		// The null check must stay first, since comparing a null Float with 0 would unbox it. An
		// amount of 0.0 or below is sent as "".
		if (this.opportunita_importo != null && this.opportunita_importo > 0)
			parameters.add(new NameValue("opportunita_importo", String.valueOf(this.opportunita_importo)));
		else
			parameters.add(new NameValue("opportunita_importo", ""));
		
		if (this.opportunita_agente_id > 0)
			parameters.add(new NameValue("opportunita_agente_id", String.valueOf(this.opportunita_agente_id)));
		else
			parameters.add(new NameValue("opportunita_agente_id", ""));
		
		if (this.opportunita_contatto_id > 0)
			parameters.add(new NameValue("opportunita_contatto_id", String.valueOf(this.opportunita_contatto_id)));
		else
			parameters.add(new NameValue("opportunita_contatto_id", ""));
		
		// The threshold is -1, not 0, so a 0 percent probability is still sent.
		if (this.opportunita_probability > -1)
			parameters.add(new NameValue("opportunita_probability", String.valueOf(this.opportunita_probability)));
		else
			parameters.add(new NameValue("opportunita_probability", ""));
		
		// The date is sent in MyDate's string form, the same form
		// getOpportunita_expected_closeFormatted returns.
		if (this.opportunita_expected_close != null)
			parameters.add(new NameValue("opportunita_expected_close", new MyDate(this.opportunita_expected_close).toString()));
		else
			parameters.add(new NameValue("opportunita_expected_close", ""));
		
		// Always sent, including 0, with no empty-string case.
		parameters.add(new NameValue("opportunita_block", String.valueOf(this.opportunita_block)));
		return parameters;
	}
	
	/**
	 * Looks up a string resource under the "key_opportunita_stato" prefix using the lowercased
	 * stored description, so the stored description must be non-null here. The raw text is read
	 * only through this lookup.
	 */
	public String getOpportunita_stato_desc() {
		Context context = Application.getContext();
		return Ws.getStringResourceByName(context, "key_opportunita_stato", this.opportunita_stato_desc.toLowerCase());
	}
	/**
	 * A null description comes back as null. When fonte_azienda_id is -1 the text is looked up as
	 * a resource: for example "Web" is passed as "web" under "key_opportunita_fonte". Any other id
	 * returns the stored text unchanged.
	 */
	public String getOpportunita_fonte_desc() {
		Context context = Application.getContext();
		// Only default sources (not company-defined) are translated through resources
		return (this.opportunita_fonte_desc == null || this.opportunita_fonte_azienda_id != -1) ? this.opportunita_fonte_desc : Ws.getStringResourceByName(context, "key_opportunita_fonte", this.opportunita_fonte_desc.toLowerCase());
	}
	
	/**
	 * Formats the stored Date through MyDate, the same conversion generateWsParameters uses.
	 */
	public String getOpportunita_expected_closeFormatted() {
		return new MyDate(this.opportunita_expected_close).toString();
	}
	
	/**
	 * Parses a service date string; a null string is ignored and the previous value is kept. The
	 * Date overload further down assigns directly, null included.
	 */
	public void setOpportunita_expected_close(String strDate) {
		if (strDate != null)
			this.opportunita_expected_close = new MyDate(strDate).getDate();
	}
	
	/**
	 * Checks title, client and agent, collects one message per missing field, shows them in a
	 * single long Toast and returns false if any is missing. The title is only null-checked, so an
	 * empty string passes. Example: titolo null and agente 0 give two formatted messages joined by
	 * ";\n".
	 */
	public boolean validate(Context context) {
		String errore_campo_obbligatorio = context.getResources().getString(R.string.campo_obbligatorio);
		boolean canContinue = true;
		String errors = "";
		if (this.opportunita_titolo == null){
			errors += String.format(errore_campo_obbligatorio, context.getResources().getString(R.string.titolo));
			canContinue = false;
		}
		if (this.opportunita_cliente_id <= 0) {
			// The separator goes only between messages, never before the first one.
			if (errors.length() > 0)
				errors += ";\n";
			errors += String.format(errore_campo_obbligatorio, context.getResources().getString(R.string.cliente));
			canContinue = false;
		}
		if (this.opportunita_agente_id <= 0) {
			if (errors.length() > 0)
				errors += ";\n";
			errors += String.format(errore_campo_obbligatorio, context.getResources().getString(R.string.agente));
			canContinue = false;
		}
		// The Toast is shown only when at least one check failed.
		if (errors.length() > 0)
			Toast.makeText(context, errors, Toast.LENGTH_LONG).show();
		return canContinue;
	}
	
	/**
	 * Editing is allowed for the creator (opportunita_uid), the assigned agent or a superuser, and
	 * only if the user can also write on the CRM. For example, the assigned agent without CRM
	 * write permission gets false.
	 */
	public boolean canEdit(Context context) {
		PermessiUtil permessiUtil = new PermessiUtil(context);
        Utente currentUser = Utente.getCurrentUser(context);
        // This early return skips the canWriteOnCrm check, so a superuser may edit a record with
        // opportunita_block 1 even without write permission.
        if (this.opportunita_block == 1 && permessiUtil.isSuperUser()) 
        	return true;
		return ((currentUser.getUtenteID() == this.opportunita_uid ||
    			this.getOpportunita_agente_id() == currentUser.getUtenteID() ||
    			permessiUtil.isSuperUser()) && permessiUtil.canWriteOnCrm());
	}
	
	/**
	 * Same rules as canEdit except that the assigned agent is not included: only the creator or a
	 * superuser, together with CRM write permission.
	 */
	public boolean canRemove(Context context) {
		PermessiUtil permessiUtil = new PermessiUtil(context);
        Utente currentUser = Utente.getCurrentUser(context);
        // As in canEdit, a superuser passes here for a record with opportunita_block 1 without the
        // write check.
        if (this.opportunita_block == 1 && permessiUtil.isSuperUser()) 
        	return true;
		return ((currentUser.getUtenteID() == this.opportunita_uid ||
				 permessiUtil.isSuperUser()) && permessiUtil.canWriteOnCrm());
	}
	
	/**
	 * Parses through MyDate; a null string leaves the current value in place.
	 */
	public void setOpportunita_created(String strDate) {
		if (strDate != null)
			this.opportunita_created = new MyDate(strDate).getDate();
	}
	
	/**
	 * Formats the creation date through MyDate, the same way as the expected-close date.
	 */
	public String getOpportunita_created_Formatted() {
		return new MyDate(this.opportunita_created).toString();
	}
	
	
	public String getAgent_fullname() {
		return agent_fullname;
	}

	public int getAnagrafica_azienda_id() {
		return anagrafica_azienda_id;
	}

	public String getAnagrafica_cap() {
		return anagrafica_cap;
	}

	public String getAnagrafica_citta() {
		return anagrafica_citta;
	}

	public String getAnagrafica_cod_fisc() {
		return anagrafica_cod_fisc;
	}

	public String getAnagrafica_codice_personale() {
		return anagrafica_codice_personale;
	}

	public int getAnagrafica_contatore() {
		return anagrafica_contatore;
	}

	public int getAnagrafica_conto_bancario_id() {
		return anagrafica_conto_bancario_id;
	}

	public String getAnagrafica_email() {
		return anagrafica_email;
	}

	public String getAnagrafica_email_admin() {
		return anagrafica_email_admin;
	}

	public String getAnagrafica_fax() {
		return anagrafica_fax;
	}

	public String getAnagrafica_fonte() {
		return anagrafica_fonte;
	}

	public int getAnagrafica_id() {
		return anagrafica_id;
	}

	public String getAnagrafica_indirizzo() {
		return anagrafica_indirizzo;
	}

	public Float getAnagrafica_latitudine() {
		return anagrafica_latitudine;
	}

	public Float getAnagrafica_longitudine() {
		return anagrafica_longitudine;
	}

	public String getAnagrafica_mod_pagamento() {
		return anagrafica_mod_pagamento;
	}

	public String getAnagrafica_note() {
		return anagrafica_note;
	}

	public String getAnagrafica_p_iva() {
		return anagrafica_p_iva;
	}

	public String getAnagrafica_provincia() {
		return anagrafica_provincia;
	}

	public String getAnagrafica_provincia_sigla() {
		return anagrafica_provincia_sigla;
	}

	public String getAnagrafica_ragione_sociale() {
		return anagrafica_ragione_sociale;
	}

	public String getAnagrafica_settore() {
		return anagrafica_settore;
	}

	public String getAnagrafica_stato() {
		return anagrafica_stato;
	}

	public String getAnagrafica_tags() {
		return anagrafica_tags;
	}

	public String getAnagrafica_telefono() {
		return anagrafica_telefono;
	}

	public String getAnagrafica_tipo() {
		return anagrafica_tipo;
	}

	public String getAnagrafica_www() {
		return anagrafica_www;
	}

	/**
	 * Read by canEdit when comparing the assigned agent with the current user.
	 */
	public int getOpportunita_agente_id() {
		return opportunita_agente_id;
	}

	public int getOpportunita_azienda_id() {
		return opportunita_azienda_id;
	}

	public int getOpportunita_block() {
		return opportunita_block;
	}

	public int getOpportunita_cliente_id() {
		return opportunita_cliente_id;
	}

	public int getOpportunita_contatore() {
		return opportunita_contatore;
	}

	/**
	 * Returns contatto_fullname; the getter's name differs from the field's.
	 */
	public String getOpportunita_contatto_desc() {
		return contatto_fullname;
	}

	public int getOpportunita_contatto_id() {
		return opportunita_contatto_id;
	}

	public Date getOpportunita_created() {
		return opportunita_created;
	}

	public String getOpportunita_descrizione() {
		return opportunita_descrizione;
	}

	public Date getOpportunita_expected_close() {
		return opportunita_expected_close;
	}

	public int getOpportunita_fonte_azienda_id() {
		return opportunita_fonte_azienda_id;
	}

	public int getOpportunita_fonte_id() {
		return opportunita_fonte_id;
	}

	public int getOpportunita_id() {
		return opportunita_id;
	}

	public Float getOpportunita_importo() {
		return opportunita_importo;
	}

	public int getOpportunita_probability() {
		return opportunita_probability;
	}

	public String getOpportunita_stato_colore() {
		return opportunita_stato_colore;
	}

	public int getOpportunita_stato_id() {
		return opportunita_stato_id;
	}

	public String getOpportunita_titolo() {
		return opportunita_titolo;
	}

	/**
	 * Compared with the current user's id in canEdit and canRemove.
	 */
	public int getOpportunita_uid() {
		return opportunita_uid;
	}

	public String getOwner_fullname() {
		return owner_fullname;
	}

	public void setAgent_fullname(String agent_fullname) {
		this.agent_fullname = agent_fullname;
	}

	public void setAnagrafica_azienda_id(int anagrafica_azienda_id) {
		this.anagrafica_azienda_id = anagrafica_azienda_id;
	}

	public void setAnagrafica_cap(String anagrafica_cap) {
		this.anagrafica_cap = anagrafica_cap;
	}

	public void setAnagrafica_citta(String anagrafica_citta) {
		this.anagrafica_citta = anagrafica_citta;
	}

	public void setAnagrafica_cod_fisc(String anagrafica_cod_fisc) {
		this.anagrafica_cod_fisc = anagrafica_cod_fisc;
	}

	public void setAnagrafica_codice_personale(String anagrafica_codice_personale) {
		this.anagrafica_codice_personale = anagrafica_codice_personale;
	}

	public void setAnagrafica_contatore(int anagrafica_contatore) {
		this.anagrafica_contatore = anagrafica_contatore;
	}

	public void setAnagrafica_conto_bancario_id(int anagrafica_conto_bancario_id) {
		this.anagrafica_conto_bancario_id = anagrafica_conto_bancario_id;
	}

	public void setAnagrafica_email(String anagrafica_email) {
		this.anagrafica_email = anagrafica_email;
	}

	public void setAnagrafica_email_admin(String anagrafica_email_admin) {
		this.anagrafica_email_admin = anagrafica_email_admin;
	}

	public void setAnagrafica_fax(String anagrafica_fax) {
		this.anagrafica_fax = anagrafica_fax;
	}

	public void setAnagrafica_fonte(String anagrafica_fonte) {
		this.anagrafica_fonte = anagrafica_fonte;
	}

	public void setAnagrafica_id(int anagrafica_id) {
		this.anagrafica_id = anagrafica_id;
	}

	public void setAnagrafica_indirizzo(String anagrafica_indirizzo) {
		this.anagrafica_indirizzo = anagrafica_indirizzo;
	}

	public void setAnagrafica_latitudine(Float anagrafica_latitudine) {
		this.anagrafica_latitudine = anagrafica_latitudine;
	}

	public void setAnagrafica_longitudine(Float anagrafica_longitudine) {
		this.anagrafica_longitudine = anagrafica_longitudine;
	}

	public void setAnagrafica_mod_pagamento(String anagrafica_mod_pagamento) {
		this.anagrafica_mod_pagamento = anagrafica_mod_pagamento;
	}

	public void setAnagrafica_note(String anagrafica_note) {
		this.anagrafica_note = anagrafica_note;
	}

	public void setAnagrafica_p_iva(String anagrafica_p_iva) {
		this.anagrafica_p_iva = anagrafica_p_iva;
	}

	public void setAnagrafica_provincia(String anagrafica_provincia) {
		this.anagrafica_provincia = anagrafica_provincia;
	}

	public void setAnagrafica_provincia_sigla(String anagrafica_provincia_sigla) {
		this.anagrafica_provincia_sigla = anagrafica_provincia_sigla;
	}

	public void setAnagrafica_ragione_sociale(String anagrafica_ragione_sociale) {
		this.anagrafica_ragione_sociale = anagrafica_ragione_sociale;
	}

	public void setAnagrafica_settore(String anagrafica_settore) {
		this.anagrafica_settore = anagrafica_settore;
	}

	public void setAnagrafica_stato(String anagrafica_stato) {
		this.anagrafica_stato = anagrafica_stato;
	}

	public void setAnagrafica_tags(String anagrafica_tags) {
		this.anagrafica_tags = anagrafica_tags;
	}

	public void setAnagrafica_telefono(String anagrafica_telefono) {
		this.anagrafica_telefono = anagrafica_telefono;
	}

	public void setAnagrafica_tipo(String anagrafica_tipo) {
		this.anagrafica_tipo = anagrafica_tipo;
	}

	public void setAnagrafica_www(String anagrafica_www) {
		this.anagrafica_www = anagrafica_www;
	}

	public void setOpportunita_agente_id(int opportunita_agente_id) {
		this.opportunita_agente_id = opportunita_agente_id;
	}

	public void setOpportunita_azienda_id(int opportunita_azienda_id) {
		this.opportunita_azienda_id = opportunita_azienda_id;
	}

	/**
	 * A value of 1 changes the superuser path in canEdit and canRemove.
	 */
	public void setOpportunita_block(int opportunita_block) {
		this.opportunita_block = opportunita_block;
	}

	public void setOpportunita_cliente_id(int opportunita_cliente_id) {
		this.opportunita_cliente_id = opportunita_cliente_id;
	}

	public void setOpportunita_contatore(int opportunita_contatore) {
		this.opportunita_contatore = opportunita_contatore;
	}

	/**
	 * Writes contatto_fullname despite the desc name.
	 */
	public void setOpportunita_contatto_desc(String contatto_fullname) {
		this.contatto_fullname = contatto_fullname;
	}

	public void setOpportunita_contatto_id(int opportunita_contatto_id) {
		this.opportunita_contatto_id = opportunita_contatto_id;
	}

	public void setOpportunita_descrizione(String opportunita_descrizione) {
		this.opportunita_descrizione = opportunita_descrizione;
	}

	/**
	 * Assigns directly, so passing null clears the date, unlike the String overload, which ignores
	 * null.
	 */
	public void setOpportunita_expected_close(Date opportunita_expected_close) {
		this.opportunita_expected_close = opportunita_expected_close;
	}

	/**
	 * Set -1 to have getOpportunita_fonte_desc translate the description through resources.
	 */
	public void setOpportunita_fonte_azienda_id(int opportunita_fonte_azienda_id) {
		this.opportunita_fonte_azienda_id = opportunita_fonte_azienda_id;
	}

	public void setOpportunita_fonte_desc(String opportunita_fonte_desc) {
		this.opportunita_fonte_desc = opportunita_fonte_desc;
	}

	public void setOpportunita_fonte_id(int opportunita_fonte_id) {
		this.opportunita_fonte_id = opportunita_fonte_id;
	}

	/**
	 * Any positive id makes generateWsParameters include opportunita_id.
	 */
	public void setOpportunita_id(int opportunita_id) {
		this.opportunita_id = opportunita_id;
	}

	/**
	 * Null or a value of zero or below is sent to the service as an empty string.
	 */
	public void setOpportunita_importo(Float opportunita_importo) {
		this.opportunita_importo = opportunita_importo;
	}

	/**
	 * Pass -1 to mark the probability unset; 0 is sent as a real value.
	 */
	public void setOpportunita_probability(int opportunita_probability) {
		this.opportunita_probability = opportunita_probability;
	}

	public void setOpportunita_stato_colore(String opportunita_stato_colore) {
		this.opportunita_stato_colore = opportunita_stato_colore;
	}

	/**
	 * Stores the raw text; the getter returns the resource looked up from its lowercased form.
	 */
	public void setOpportunita_stato_desc(String opportunita_stato_desc) {
		this.opportunita_stato_desc = opportunita_stato_desc;
	}

	public void setOpportunita_stato_id(int opportunita_stato_id) {
		this.opportunita_stato_id = opportunita_stato_id;
	}

	public void setOpportunita_titolo(String opportunita_titolo) {
		this.opportunita_titolo = opportunita_titolo;
	}

	/**
	 * Sets the creator id that the permission checks compare with the current user.
	 */
	public void setOpportunita_uid(int opportunita_uid) {
		this.opportunita_uid = opportunita_uid;
	}

	public void setOwner_fullname(String owner_fullname) {
		this.owner_fullname = owner_fullname;
	}
	
	
}
