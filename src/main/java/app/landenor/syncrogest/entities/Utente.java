/*
 * Holds one user's profile, permission strings, validity dates, linked companies and rates, built
 * either empty or from a JSON wrapper sent by the server. The JSON constructor reads each scalar
 * key with an explicit default, turns 0/1 integers into booleans, and parses date strings through
 * MyDate. It builds the company and rate lists item by item. getCurrentUser returns the user
 * stored in AppPreferences, and getCurrentAzienda matches the company name saved in the same
 * preferences against this user's companies. As a Serializable object it can be stored or passed
 * whole, provided AziendaUtente and Tariffa also serialize.
 */
package app.landenor.syncrogest.entities;

import android.content.Context;
import android.util.Log;

import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MyDate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utente implements Serializable {
	/**
	 * Fixes the serialized form's version; changing it makes instances serialized under the old
	 * value fail to deserialize.
	 */
	private static final long serialVersionUID = 2901029937218390244L;
	
	/**
	 * Selection flag with no JSON key; neither constructor touches it, so only setChecked changes
	 * it.
	 */
	private boolean checked = false;
	private boolean moduloChecklist = false;
	private int utente_id = 0;
	private String utente_nome = null;
	private String user_name = null;
	private String email = null;
	private String role = null;
	/**
	 * Boxed, so setBanned and setReadonly can store null; print then logs the text null for them.
	 */
	private Boolean banned = false;
	private Boolean readonly = false;
	/**
	 * Kept as a Date; the String setter parses through MyDate and the String getter formats back
	 * through it.
	 */
	private Date last_visit = null;
	private String fname = null; // Nome
	private String lname = null; // Cognome
	private String address = null;
	private String city = null;
	private String postal_code = null;
	private String tel = null;
	private String mobile = null;
	private String fax = null;
	private String note = null; // note sull'utente
	private String avatar = null;
	private String avatar_color = null; // bg color
	private String avatar_text_color = null;
	private String utente_avatar = null;
	private String utente_avatar_color = null; // bg color
	private String utente_avatar_text_color = null;
	private String permessi_interventi = null;
	private String permessi_commesse = null;
	private String permessi_clienti = null;
	private String permessi_contatti = null;
	private String permessi_prodotti = null;
	private String permessi_impianti = null;
	private String permessi_mezzi = null;
	private String permessi_crm = null;
	private String permessi_ticket = null;
	private Date data_inizio_validita = null;
	private Date data_fine_validita = null;
	/**
	 * Null after the no-argument constructor but a non-null, possibly empty list after the JSON
	 * constructor, which is why getCurrentAzienda checks for null.
	 */
	private ArrayList<AziendaUtente> aziende = null;
	private boolean utente_responsabile = false;
	private boolean utente_associato_attivita = false;
	private boolean superClient = false;
	private String anagrafica_id = null;
	private String azienda_abbonamento = null;
	/**
	 * Starts as an empty list in both constructors, so adding rates needs no null check unless
	 * setUtente_tariffe has stored null.
	 */
	private ArrayList<Tariffa> utente_tariffe = new ArrayList<Tariffa>();
	private boolean show_price = false;
	private String permessi_checklist = null;
	private String permessi_timbrature = null;

	
	
	// COSTRUTTORI
	
	public Utente() {
		// Reassigns the same values as the field initializers; checked, permessi_checklist and
		// permessi_timbrature keep their initializer values of false and null.
		utente_id = 0;
		utente_nome = null;
		user_name = null;
		email = null;
		role = null;
		banned = false;
		readonly = false;
		last_visit = null;
		fname = null;
		lname = null;
		address = null;
		city = null;
		postal_code = null;
		tel = null;
		mobile = null;
		fax = null;
		note = null;
		avatar = null;
		avatar_color = null;
		avatar_text_color = null;
		utente_avatar = null;
		utente_avatar_color = null;
		utente_avatar_text_color = null;
		permessi_interventi = null;
		permessi_commesse = null;
		permessi_clienti = null;
		permessi_contatti = null;
		permessi_prodotti = null;
		permessi_impianti = null;
		permessi_mezzi = null;
		permessi_crm = null;
		permessi_ticket = null;
		data_inizio_validita = null;
		data_fine_validita = null;
		aziende = null;
		utente_responsabile = false;
		utente_associato_attivita = false;
		superClient = false;
		anagrafica_id = null;
		azienda_abbonamento = null;
		utente_tariffe = new ArrayList<Tariffa>();
		show_price = false;
		moduloChecklist = false;
	}
	
	public Utente(JSONUtil object) {
		// Scalar keys go straight into fields with the default given in each call. Date keys go
		// through the String setters. The aziende and utente_tariffe arrays are read from the
		// wrapped JSONObject because each item needs its own constructor.
		utente_id = object.optInt("utente_id", 0);
		utente_nome = object.optString("utente_nome", null);
		user_name = object.optString("user_name", null);
		email = object.optString("email", null);
		role = object.optString("role", null);
		banned = object.optBoolean("banned", false);
		readonly = object.optBoolean("readonly", false);
		// Uses the String overload, so the raw text is parsed by MyDate rather than kept as a
		// string.
		setLastVisit(object.optString("last_visit", null));
		fname = object.optString("fname", null);
		lname = object.optString("lname", null);
		address = object.optString("address", null);
		city = object.optString("city", null);
		postal_code = object.optString("postal_code", null);
		tel = object.optString("tel", null);
		mobile = object.optString("mobile", null);
		fax = object.optString("fax", null);
		note = object.optString("note", null);
		avatar = object.optString("avatar", null);
		avatar_color = object.optString("avatar_color", null);
		avatar_text_color = object.optString("avatar_text_color", null);
		utente_avatar = object.optString("utente_avatar", null);
		utente_avatar_color = object.optString("utente_avatar_color", null);
		utente_avatar_text_color = object.optString("utente_avatar_text_color", null);
		permessi_interventi = object.optString("permessi_interventi", null);
		permessi_commesse = object.optString("permessi_commesse", null);
		permessi_clienti = object.optString("permessi_clienti", null);
		permessi_contatti = object.optString("permessi_contatti", null);
		permessi_prodotti = object.optString("permessi_prodotti", null);
		permessi_impianti = object.optString("permessi_impianti", null);
		permessi_crm = object.optString("permessi_crm", null);
		permessi_mezzi = object.optString("permessi_mezzi", null);
		permessi_ticket = object.optString("permessi_ticket", null);
		permessi_checklist = object.optString("permessi_checklist", null);
		permessi_timbrature = object.optString("permessi_timbrature", null);

		// Only an integer exactly 1 gives true. For example, 1 gives true, while 0, 2 or a missing
		// key (default 0) give false; superclient and utente_associato_attivita follow the same
		// rule.
		utente_responsabile = object.optInt("utente_responsabile", 0) == 1;
		moduloChecklist =  object.optBooleanReal("modulo_checklist", false);
		superClient = object.optInt("superclient", 0) == 1;
		anagrafica_id = object.optString("anagrafica_id", null);
		utente_associato_attivita = object.optInt("utente_associato_attivita", 0) == 1;
		// Unlike the other flags, a missing show_price key yields true.
		show_price = object.optBooleanReal("show_price", true);

		// Validity dates are parsed the same way as last_visit, through the String overloads of
		// their setters.
		setDataInizioValidita(object.optString("data_inizio_validita", null));
		setDataFineValidita(object.optString("data_fine_validita", null));
	
		// carica aziende dell'utente
		JSONArray jsonAziende = object.getJSONObject().optJSONArray("aziende");
		// optJSONArray gives null when the key is missing or not an array, so a user without
		// companies ends with an empty list rather than null.
		ArrayList<AziendaUtente> aziendeArray = new ArrayList<AziendaUtente>();
		if(jsonAziende != null && jsonAziende.length() > 0) {
			for (int i = 0; i < jsonAziende.length(); i++) {
				// A JSONException on one element skips only that element while the others are
				// still added, so positions in aziende need not match positions in the JSON array.
				try {
					JSONObject singleItem = jsonAziende.getJSONObject(i);
					AziendaUtente azienda = new AziendaUtente(new JSONUtil(singleItem));
					aziendeArray.add(azienda);
				} catch (JSONException e){
					// non aggiunge l'elemento
				}
			}
		}
		aziende = aziendeArray;

		// carica tariffe dell'utente
		JSONArray jsonTariffeUtente = object.getJSONObject().optJSONArray("utente_tariffe");
		utente_tariffe = new ArrayList<Tariffa>();
		if(jsonTariffeUtente != null && jsonTariffeUtente.length() > 0) {
			for (int i = 0; i < jsonTariffeUtente.length(); i++) {
				// Rates follow the same per-item rule as companies: an entry that fails to parse
				// is dropped and the rest are kept.
				try {
					JSONObject singleItem = jsonTariffeUtente.getJSONObject(i);
					Tariffa tariffaUtente = new Tariffa(new JSONUtil(singleItem));
					utente_tariffe.add(tariffaUtente);
				} catch (JSONException e){
					// non aggiunge l'elemento
				}
			}
		}

		aziende = aziendeArray;
		
		azienda_abbonamento = object.optString("azienda_abbonamento", null);
	}
	
	
	// FUNZIONI
	
	public AziendaUtente getCurrentAzienda(Context context) {
		// Reads the stored company name on every call, so the result follows whichever company
		// name is saved in preferences at that moment.
		AppPreferences appSettings = new AppPreferences(context);
		String currentRagioneSociale = appSettings.getAziendaRagioneSociale();
		if(aziende != null) {
			// The first company whose name equals the stored one exactly (case-sensitive) wins;
			// later duplicates are never reached.
			for (AziendaUtente aziendaUtente : aziende) {
				if(aziendaUtente.getAzienda_utente_ragione_sociale().equals(currentRagioneSociale)) {
					return aziendaUtente;
				}
			}
		}
		// Returned when the list is null, empty or has no match, so callers must handle a missing
		// current company.
		return null;
	}
	
	public void print() {
		// Each field is logged under its own tag. Null strings and dates are skipped, and so is an
		// id of 0 or less; banned, readonly and utente_responsabile are always logged.
		if(utente_id > 0) Log.d("utente_id", String.valueOf(utente_id));
		if(user_name != null) Log.d("user_name", user_name);
		if(email != null) Log.d("email", email);
		if(role != null) Log.d("role", role);
		Log.d("banned", String.valueOf(banned));
		Log.d("readonly", String.valueOf(readonly));
		if(last_visit != null) Log.d("last_visit", last_visit.toString());
		if(fname != null) Log.d("fname", fname);
		if(lname != null) Log.d("lname", lname);
		if(address != null) Log.d("address", address);
		if(city != null) Log.d("city", city);
		if(postal_code != null) Log.d("postal_code", postal_code);
		if(tel != null) Log.d("tel", tel);
		if(mobile != null) Log.d("mobile", mobile);
		if(fax != null) Log.d("fax", fax);
		if(avatar != null) Log.d("avatar", avatar);
		if(avatar_color != null) Log.d("avatar_color", avatar_color);
		if(avatar_text_color != null) Log.d("avatar_text_color", avatar_text_color);
		if(utente_avatar != null) Log.d("utente_avatar", utente_avatar);
		if(utente_avatar_color != null) Log.d("utente_avatar_color", utente_avatar_color);
		// This field is logged under the tag user_avatar_txt_color, not under its own name.
		if(utente_avatar_text_color != null) Log.d("user_avatar_txt_color", utente_avatar_text_color);
		Log.d("utente_responsabile", String.valueOf(utente_responsabile));
		if(permessi_interventi != null) Log.d("permessi_interventi", permessi_interventi);
		if(permessi_commesse != null) Log.d("permessi_commesse", permessi_commesse);
		if(permessi_clienti != null) Log.d("permessi_clienti", permessi_clienti);
		if(permessi_contatti != null) Log.d("permessi_contatti", permessi_contatti);
		if(permessi_prodotti != null) Log.d("permessi_prodotti", permessi_prodotti);
		if(data_inizio_validita != null) Log.d("data_inizio_validita", data_inizio_validita.toString());
		if(data_fine_validita != null) Log.d("data_fine_validita", data_fine_validita.toString());
		if(azienda_abbonamento != null) Log.d("azienda_abbonamento", azienda_abbonamento);
	}
	
	
	// DATE
	
	public void setLastVisit(String date) {
		// A bare setLastVisit(null) does not compile because the Date overload also matches; cast
		// the argument to choose one. The JSON constructor passes a String, so it reaches this
		// overload.
		last_visit = new MyDate(date).getDate();
	}
	
	public String getLastVisitString() {
		// The text comes in whatever format MyDate produces, and a null last_visit is handed to
		// MyDate unchanged.
		return new MyDate(last_visit).toString();
	}
	
	public void setDataInizioValidita(String date) {
		// Same parsing path as setLastVisit; the Date overloads further down store a value
		// directly, bypassing MyDate.
		data_inizio_validita = new MyDate(date).getDate();
	}
	
	public String getDataInizioValiditaString() {
		return new MyDate(data_inizio_validita).toString();
	}
	
	public void setDataFineValidita(String date) {
		data_fine_validita = new MyDate(date).getDate();
	}
	
	public String getDataFineValiditaString() {
		return new MyDate(data_fine_validita).toString();
	}

	public static Utente getCurrentUser(Context context) {
		// A null context gives null without building AppPreferences; otherwise the user comes from
		// what AppPreferences has stored.
		if(context != null) {
			AppPreferences settings = new AppPreferences(context);
			return settings.getUser();
		}
		return null;
	}
	
	public boolean containsQuery(String query) {
		// Both sides are lowercased for a case-insensitive substring test on utente_nome only. For
		// example, the name Mario Rossi and the query ROS become mario rossi and ros, which match.
		// An empty query matches every user with a non-null name, and a null name never matches.
		query = query.toLowerCase();
		return(utente_nome != null && utente_nome.toLowerCase().contains(query));
	}
	
	
	// GETTER/ SETTER
	
	public String getAddress() {
		return address;
	}
	public String getAnagrafica_id() {
		return anagrafica_id;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getAvatarColor() {
		return avatar_color;
	}
	public String getAvatarTextColor() {
		return avatar_text_color;
	}
	public String getAzienda_abbonamento() {
		return azienda_abbonamento;
	}
	public Boolean getBanned() {
		// May be null if setBanned was given null.
		return banned;
	}
	public String getCity() {
		return city;
	}
	public Date getDataFineValidita() {
		return data_fine_validita;
	}
	public Date getDataInizioValidita() {
		return data_inizio_validita;
	}
	public String getEmail() {
		return email;
	}
	public String getFName() {
		return fname;
	}
	public String getFax() {
		return fax;
	}
	public String getLName() {
		return lname;
	}
	public Date getLastVisit() {
		return last_visit;
	}
	public String getMobile() {
		return mobile;
	}
	public String getNote() {
		return note;
	}
	public String getPermessiClienti() {
		return permessi_clienti;
	}
	public String getPermessiCommesse() {
		return permessi_commesse;
	}
	public String getPermessiContatti() {
		return permessi_contatti;
	}
	public String getPermessiCrm() {
		return permessi_crm;
	}
	public String getPermessiImpianti() {
		return permessi_impianti;
	}
	public String getPermessiInterventi() {
		return permessi_interventi;
	}
	public String getPermessiProdotti() {
		return permessi_prodotti;
	}
	public String getPermessi_checklist() {
		return permessi_checklist;
	}
	public String getPermessi_mezzi() {
		return permessi_mezzi;
	}
	public String getPermessi_ticket() {
		return permessi_ticket;
	}
	public String getPermessi_timbrature() {
		return permessi_timbrature;
	}
	public String getPostalCode() {
		return postal_code;
	}
	public Boolean getReadonly() {
		return readonly;
	}
	public String getRole() {
		return role;
	}
	public String getTel() {
		return tel;
	}
	public String getUsername() {
		return user_name;
	}
	public String getUtenteAvatar() {
		return utente_avatar;
	}
	public String getUtenteAvatarColor() {
		return utente_avatar_color;
	}
	public String getUtenteAvatarTextColor() {
		return utente_avatar_text_color;
	}
	public int getUtenteID() {
		// 0 when the id was never set or the JSON key was missing, which is also why print skips
		// it.
		return utente_id;
	}
	public String getUtenteNome() {
		return utente_nome;
	}
	public ArrayList<Tariffa> getUtente_tariffe() {
		// Returns the list itself, so changes made by the caller alter this user's rates.
		return utente_tariffe;
	}
	public boolean isChecked() {
		return checked;
	}
	public boolean isModuloChecklist() {
		return moduloChecklist;
	}
	public boolean isShow_price() {
		return show_price;
	}
	public boolean isSuperClient() {
		return superClient;
	}
	public boolean isUtente_associato_attivita() {
		return utente_associato_attivita;
	}
	public boolean isUtente_responsabile() {
		return utente_responsabile;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setAnagrafica_id(String anagrafica_id) {
		this.anagrafica_id = anagrafica_id;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setAvatarColor(String avatar_color) {
		this.avatar_color = avatar_color;
	}
	public void setAvatarTextColor(String avatar_text_color) {
		this.avatar_text_color = avatar_text_color;
	}
	public void setAzienda_abbonamento(String azienda_abbonamento) {
		this.azienda_abbonamento = azienda_abbonamento;
	}
	public void setBanned(Boolean banned) {
		this.banned = banned;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setDataFineValidita(Date data_fine_validita) {
		// Stores the Date as given, without the MyDate parsing that the String overload applies.
		this.data_fine_validita = data_fine_validita;
	}
	public void setDataInizioValidita(Date data_inizio_validita) {
		this.data_inizio_validita = data_inizio_validita;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setFName(String fname) {
		this.fname = fname;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public void setLName(String lname) {
		this.lname = lname;
	}
	public void setLastVisit(Date last_visit) {
		this.last_visit = last_visit;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setModuloChecklist(boolean moduloChecklist) {
		this.moduloChecklist = moduloChecklist;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public void setPermessiClienti(String permessi_clienti) {
		this.permessi_clienti = permessi_clienti;
	}
	public void setPermessiCommesse(String permessi_commesse) {
		this.permessi_commesse = permessi_commesse;
	}
	public void setPermessiContatti(String permessi_contatti) {
		this.permessi_contatti = permessi_contatti;
	}
	public void setPermessiImpianti(String permessi_impianti) {
		this.permessi_impianti = permessi_impianti;
	}
	public void setPermessiInterventi(String permessi_interventi) {
		this.permessi_interventi = permessi_interventi;
	}
	public void setPermessiProdotti(String permessi_prodotti) {
		this.permessi_prodotti = permessi_prodotti;
	}
	public void setPermessi_mezzi(String permessi_mezzi) {
		this.permessi_mezzi = permessi_mezzi;
	}
	public void setPermessi_timbrature(String permessi_timbrature) {
		this.permessi_timbrature = permessi_timbrature;
	}
	public void setPostalCode(String postal_code) {
		this.postal_code = postal_code;
	}	
	public void setReadonly(Boolean readonly) {
		this.readonly = readonly;
	}	
	public void setRole(String role) {
		this.role = role;
	}
	public void setShow_price(boolean show_price) {
		this.show_price = show_price;
	}
	public void setSuperClient(boolean superClient) {
		this.superClient = superClient;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public void setUsername(String user_name) {
		this.user_name = user_name;
	}
	public void setUtenteAvatar(String utente_avatar) {
		this.utente_avatar = utente_avatar;
	}
	public void setUtenteAvatarColor(String utente_avatar_color) {
		this.utente_avatar_color = utente_avatar_color;
	}
	public void setUtenteAvatarTextColor(String utente_avatar_text_color) {
		this.utente_avatar_text_color = utente_avatar_text_color;
	}
	public void setUtenteID(int utente_id) {
		this.utente_id = utente_id;
	}
	public void setUtenteNome(String utente_nome) {
		this.utente_nome = utente_nome;
	}
	public void setUtente_associato_attivita(boolean utente_associato_attivita) {
		this.utente_associato_attivita = utente_associato_attivita;
	}
	public void setUtente_responsabile(boolean utente_responsabile) {
		this.utente_responsabile = utente_responsabile;
	}
	public void setUtente_tariffe(ArrayList<Tariffa> utente_tariffe) {
		// Stores the given reference as is, so later changes to that list show here, and passing
		// null makes getUtente_tariffe return null.
		this.utente_tariffe = utente_tariffe;
	}

}
