/*
 * Models a calendar event loaded from JSON. The JSONUtil constructor fills the fields,
 * generateWsParameters turns them into name/value pairs, and validate lists missing required
 * fields in a Toast. Some getters reformat the stored text for display: times drop their seconds,
 * and the date is parsed as yyyy-MM-dd and shown as dd/MM/yyyy. The class extends
 * CollapsibleCalendarEvent, whose getCollapsibleEventLocalDate returns the localDate field; only
 * setLocalDate assigns that field. canEdit combines the current user's permissions with a
 * comparison against evento_uid.
 */
package app.landenor.syncrogest.entities;

import android.content.Context;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.webservice.Ws;

import com.github.gfranks.collapsible.calendar.model.CollapsibleCalendarEvent;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.joda.time.LocalDate;

// necessario per utilizzare CollapsibleCalendarEvent
public class Evento extends CollapsibleCalendarEvent implements Serializable {

	/**
	 * A fixed value keeps serialized instances readable after recompiling; changing it breaks the
	 * reading of previously serialized data.
	 */
	private static final long serialVersionUID = 7662891481134261103L;
	
	// proprietà evento
	private int evento_id = -1;
	private String evento_nome=null;
	private String evento_desc=null;
	private String evento_tipologia_descrizione=null;
	private String evento_location=null;
	/**
	 * 0 means not all day. generateWsParameters sends any positive value as its number and sends
	 * an empty string otherwise.
	 */
	private int evento_all_day=0;
	private String evento_dalle_ore=null;
	private String evento_alle_ore=null;
	private int evento_azienda_id = 0;
	private int evento_opportunita_id =  0;
	private String evento_data = null;
	/**
	 * Stored as a long but filled through optInt by the JSON constructor. canEdit compares it with
	 * the current user's id, and generateWsParameters never sends it.
	 */
	private long evento_uid = 0;
	private String avatar = null;
	private String fullname = null;
	private String avatar_color = null;
	private String avatar_text_color = null;
	private String evento_owner_fullname = null;
	private int evento_addetto_id = 0;
	/**
	 * -1 here and in the JSON constructor marks that no type id is set. Any value of 0 or less is
	 * sent as an empty evento_tipologia.
	 */
	private int evento_tipologia_id = -1;
	/**
	 * getEvento_tipologiaTranslated uses the resource translation only while this is -1, the
	 * default when the key is absent.
	 */
	private int evento_tipologia_azienda_id = -1;
	private String evento_tipologia_colore = null;

	// utilizzato da calendario
	private LocalDate localDate;

	/**
	 * Keeps the field initializers, so evento_id is -1 here, while the JSON constructor gives 0
	 * for a missing key; generateWsParameters treats both the same, since it sends only positive
	 * ids.
	 */
	public Evento(){
	}

	/**
	 * jo must not be null. Missing text keys become null and missing numbers become 0, except the
	 * two tipologia ids, which become -1. localDate is not read from JSON.
	 */
	public Evento(JSONUtil jo){
		this.evento_id = jo.optInt("evento_id",0);
		this.evento_nome = jo.optString("evento_nome",null);
		this.evento_desc= jo.optString("evento_desc",null);

		this.evento_tipologia_descrizione= jo.optString("evento_tipologia_descrizione",null);
		this.evento_tipologia_colore= jo.optString("evento_tipologia_colore",null);
		this.evento_tipologia_id= jo.optInt("evento_tipologia_id",-1);
		this.evento_tipologia_azienda_id= jo.optInt("evento_tipologia_azienda_id",-1);

		this.evento_location= jo.optString("evento_location",null);
		this.evento_all_day= jo.optInt("evento_all_day",0);
		this.evento_dalle_ore= jo.optString("evento_dalle_ore",null);
		this.evento_alle_ore= jo.optString("evento_alle_ore",null);
		this.evento_data= jo.optString("evento_data",null);

		this.evento_azienda_id= jo.optInt("evento_azienda_id",0);
		this.evento_opportunita_id= jo.optInt("evento_opportunita_id",0);
		// optInt limits the value to the int range even though the field is a long.
		this.evento_uid= jo.optInt("evento_uid",0);

		// specifici per avere anche descrizione di chi ha creato evento
		this.avatar = jo.optString("avatar",null);
		this.fullname = jo.optString("fullname",null);
		this.avatar_color= jo.optString("avatar_color",null);
		this.avatar_text_color = jo.optString("avatar_text_color",null);
		this.evento_owner_fullname= jo.optString("evento_owner_fullname",null);
		this.evento_addetto_id = jo.optInt("evento_addetto_id",0);

	}

	/**
	 * Eight keys are always added, from evento_nome through evento_data, with an empty string for
	 * a null or non-positive value, so the receiver gets blanks rather than absent keys.
	 * evento_id, evento_opportunita_id and evento_addetto_id are added only when positive. For
	 * example, a new event with evento_id 0 yields no evento_id pair at all. The times and date
	 * are sent as raw fields, not through the formatting getters, so seconds are kept.
	 */
	public ArrayList<NameValue> generateWsParameters(){
		ArrayList<NameValue> parameters = new ArrayList<>();
		if(evento_id >0) parameters.add(new NameValue("evento_id", String.valueOf(evento_id)));
		// evento_uid non viene inviato
		if(evento_nome != null) {parameters.add(new NameValue("evento_nome", evento_nome));} else parameters.add(new NameValue("evento_nome", ""));
		if(evento_desc != null) {parameters.add(new NameValue("evento_desc", evento_desc));} else parameters.add(new NameValue("evento_desc", ""));
		// The key evento_tipologia carries the numeric type id, not the description.
		if(evento_tipologia_id > 0)  {parameters.add(new NameValue("evento_tipologia", String.valueOf(evento_tipologia_id)));}  else parameters.add(new NameValue("evento_tipologia", ""));
		if(evento_location != null) {parameters.add(new NameValue("evento_location", evento_location));} else parameters.add(new NameValue("evento_location", ""));
		if(evento_all_day > 0) {parameters.add(new NameValue("evento_all_day",String.valueOf(evento_all_day)));} else parameters.add(new NameValue("evento_all_day", ""));
		if(evento_dalle_ore != null) {parameters.add(new NameValue("evento_dalle_ore", evento_dalle_ore));} else parameters.add(new NameValue("evento_dalle_ore", ""));
		if(evento_alle_ore != null) {parameters.add(new NameValue("evento_alle_ore", evento_alle_ore));} else parameters.add(new NameValue("evento_alle_ore", ""));
		if(evento_data != null) {parameters.add(new NameValue("evento_data", evento_data));} else parameters.add(new NameValue("evento_data", ""));

		// opportunità inviata solo se presente
		if(evento_opportunita_id >0)parameters.add(new NameValue("evento_opportunita_id", String.valueOf(evento_opportunita_id)));

		// addetto id obbligatorio
		if(evento_addetto_id >0)parameters.add(new NameValue("evento_addetto_id", String.valueOf(evento_addetto_id)));

		return parameters;
	}

	/**
	 * The lookup uses the prefix key_tipologia_evento and the lowercased description; for example,
	 * "Call" is looked up as "call". The translation is returned only when it is non-null and
	 * evento_tipologia_azienda_id is -1; otherwise the stored description is returned, and a null
	 * description returns null.
	 */
	public String getEvento_tipologiaTranslated(Context context) {
		if(getEvento_tipologia_descrizione() != null) {
			String translatedString = Ws.getStringResourceByName(context ,"key_tipologia_evento", getEvento_tipologia_descrizione().toLowerCase());
			if(translatedString != null && evento_tipologia_azienda_id == -1) return translatedString; else return getEvento_tipologia_descrizione();
		} else return getEvento_tipologia_descrizione();
	}

	/**
	 * Drops the seconds only when the value has exactly three colon-separated parts, so "09:30:00"
	 * becomes "09:30". "09:30" and any other shape come back unchanged, and null stays null.
	 */
	public String getEvento_dalle_ore() {
		if(evento_dalle_ore != null){
			String[] oreMinuti = evento_dalle_ore.split(":");
			if(oreMinuti.length == 3){
				return oreMinuti[0] + ":" + oreMinuti[1];
			} else {
				return evento_dalle_ore;
			}
		} else {
			return evento_dalle_ore;
		}
	}

	/**
	 * Applies the same seconds trimming as getEvento_dalle_ore, to the end time.
	 */
	public String getEvento_alle_ore() {
		if(evento_alle_ore != null){
			String[] oreMinuti = evento_alle_ore.split(":");
			if(oreMinuti.length == 3){
				return oreMinuti[0] + ":" + oreMinuti[1];
			} else {
				return evento_alle_ore;
			}
		} else {
			return evento_alle_ore;
		}
	}

	/**
	 * Parses with a new SimpleDateFormat on each call, so no formatter instance is shared between
	 * threads. A parse failure is printed and gives null, as a null field does. parse reads only a
	 * leading match, so text after the date is ignored.
	 */
	public Date getEventoData(){
		if(evento_data != null){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date d = null;
			try {
				d = sdf.parse(evento_data);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return d;
		} else {
			return null;
		}
	}

	/**
	 * Falls back to the raw evento_data when it is null or can't be parsed, so callers can get
	 * null or the original text instead of dd/MM/yyyy.
	 */
	public String getEvento_dataFormatted() {
		Date d = getEventoData();
		if(d != null){
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			return dateFormat.format(d);
		} else {
			return evento_data;
		}
	}

	/**
	 * Checks five required fields and puts every failure into one long Toast. Each message is the
	 * campo_obbligatorio format string filled with a field label, and messages are joined by
	 * ";\n". A string counts as present whenever it is non-null, even if empty. It must run where
	 * a Toast can be shown.
	 */
	public boolean validate(Context context){
		boolean answ = true;
		String campo_obblicatorio_primary = context.getResources().getString(R.string.campo_obbligatorio);
		String campi_obbligatori = "";
		if(evento_nome == null) {answ = false; campi_obbligatori += String.format(campo_obblicatorio_primary,context.getResources().getString(R.string.nome));}
		if(evento_data == null) {
			answ = false;
			// The separator is added only after text already exists, so the first message has no
			// leading ";\n".
			if(campi_obbligatori.length() >0) campi_obbligatori += ";\n";
			campi_obbligatori += String.format(campo_obblicatorio_primary,context.getResources().getString(R.string.data));
		}
		if(evento_dalle_ore == null) {answ = false; if(campi_obbligatori.length() >0) campi_obbligatori += ";\n";campi_obbligatori += String.format(campo_obblicatorio_primary,context.getResources().getString(R.string.data_inizio));}
		// Checks the description text; evento_tipologia_id is not tested here.
		if(evento_tipologia_descrizione == null) {
			answ = false;
			if(campi_obbligatori.length() >0) campi_obbligatori += ";\n";
			campi_obbligatori += String.format(campo_obblicatorio_primary,context.getResources().getString(R.string.tipologia));
		}
		// Treats 0 or a negative id as missing, the same rule generateWsParameters uses before
		// adding evento_addetto_id.
		if(evento_addetto_id <= 0) {
			answ = false;
			if(campi_obbligatori.length() >0) campi_obbligatori += ";\n";
			campi_obbligatori += String.format(campo_obblicatorio_primary,context.getResources().getString(R.string.addetto));
		}

		if(campi_obbligatori.length() >0) Toast.makeText(context, campi_obbligatori,Toast.LENGTH_LONG).show();

		return answ;

	}


	/**
	 * opportunita must not be null, since it is dereferenced before any other check. A superuser
	 * gets true on both paths, whether or not opportunita is blocked. Anyone else needs CRM write
	 * permission or a user id equal to evento_uid; for example, with no write permission, user 12
	 * may edit an event whose evento_uid is 12. Because of short-circuiting, currentUser is
	 * dereferenced only when both permission checks are false.
	 */
	public boolean canEdit(Context context, Opportunita opportunita){
		PermessiUtil permessi = new PermessiUtil(context);
		Utente currentUser = Utente.getCurrentUser(context);

		// in caso di superutente e opportunità bloccata
		if (opportunita.getOpportunita_block() ==1 && permessi.isSuperUser()) return true;

		// scrive su crm o superuser o creatore
		return permessi.canWriteOnCrm() || permessi.isSuperUser() || currentUser.getUtenteID() == evento_uid;
	}

	// Getter e Setter

	public String getAvatar() {
		return avatar;
	}

	public String getAvatar_color() {
		return avatar_color;
	}

	public String getAvatar_text_color() {
		return avatar_text_color;
	}

	/**
	 * The JSON constructor never sets localDate, so this returns null until setLocalDate is
	 * called.
	 */
	@Override
	public LocalDate getCollapsibleEventLocalDate() {
		return localDate;
	}

	public int getEvento_addetto_id() {
		return evento_addetto_id;
	}

	public int getEvento_all_day() {
		return evento_all_day;
	}

	public int getEvento_azienda_id() {
		return evento_azienda_id;
	}

	/**
	 * Returns the raw stored text; getEvento_dataFormatted and getEventoData give the parsed
	 * forms.
	 */
	public String getEvento_data() {
		return evento_data;
	}

	public String getEvento_desc() {
		return evento_desc;
	}

	public int getEvento_id() {
		return evento_id;
	}

	public String getEvento_location() {
		return evento_location;
	}

	public String getEvento_nome() {
		return evento_nome;
	}

	public int getEvento_opportunita_id() {
		return evento_opportunita_id;
	}

	public String getEvento_owner_fullname() {
		return evento_owner_fullname;
	}

	public int getEvento_tipologia_azienda_id() {
		return evento_tipologia_azienda_id;
	}

	public String getEvento_tipologia_colore() {
		return evento_tipologia_colore;
	}

	public String getEvento_tipologia_descrizione() {
		return evento_tipologia_descrizione;
	}

	public int getEvento_tipologia_id() {
		return evento_tipologia_id;
	}

	public long getEvento_uid() {
		return evento_uid;
	}

	public String getFullname() {
		return fullname;
	}

	public LocalDate getLocalDate() {
		return localDate;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setAvatar_color(String avatar_color) {
		this.avatar_color = avatar_color;
	}

	public void setAvatar_text_color(String avatar_text_color) {
		this.avatar_text_color = avatar_text_color;
	}

	public void setEvento_addetto_id(int evento_addetto_id) {
		this.evento_addetto_id = evento_addetto_id;
	}

	public void setEvento_all_day(int evento_all_day) {
		this.evento_all_day = evento_all_day;
	}

	/**
	 * Stores the time as given; getEvento_alle_ore trims the seconds only when reading.
	 */
	public void setEvento_alle_ore(String evento_alle_ore) {
		this.evento_alle_ore = evento_alle_ore;
	}

	public void setEvento_azienda_id(int evento_azienda_id) {
		this.evento_azienda_id = evento_azienda_id;
	}

	public void setEvento_dalle_ore(String evento_dalle_ore) {
		this.evento_dalle_ore = evento_dalle_ore;
	}

	public void setEvento_data(String evento_data) {
		this.evento_data = evento_data;
	}

	public void setEvento_desc(String evento_desc) {
		this.evento_desc = evento_desc;
	}

	public void setEvento_id(int evento_id) {
		this.evento_id = evento_id;
	}

	public void setEvento_location(String evento_location) {
		this.evento_location = evento_location;
	}

	public void setEvento_nome(String evento_nome) {
		this.evento_nome = evento_nome;
	}

	public void setEvento_opportunita_id(int evento_opportunita_id) {
		this.evento_opportunita_id = evento_opportunita_id;
	}

	public void setEvento_owner_fullname(String evento_owner_fullname) {
		this.evento_owner_fullname = evento_owner_fullname;
	}

	public void setEvento_tipologia_azienda_id(int evento_tipologia_azienda_id) {
		this.evento_tipologia_azienda_id = evento_tipologia_azienda_id;
	}

	public void setEvento_tipologia_colore(String evento_tipologia_colore) {
		this.evento_tipologia_colore = evento_tipologia_colore;
	}

	public void setEvento_tipologia_descrizione(String evento_tipologia_descrizione) {
		this.evento_tipologia_descrizione = evento_tipologia_descrizione;
	}

	public void setEvento_tipologia_id(int evento_tipologia_id) {
		this.evento_tipologia_id = evento_tipologia_id;
	}

	public void setEvento_uid(long evento_uid) {
		this.evento_uid = evento_uid;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	/**
	 * Only this setter assigns localDate, which getCollapsibleEventLocalDate then returns.
	 */
	public void setLocalDate(LocalDate localDate) {
		this.localDate = localDate;
	}
	
}
