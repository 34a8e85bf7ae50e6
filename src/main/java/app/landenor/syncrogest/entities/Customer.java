/*
 * Holds one record whose fields match the keys of a JSON object name for name. The JSONUtil
 * constructor copies each key into the field of the same name, and the other methods are plain
 * getters and setters with no checks. Numeric keys become int, with 0 when missing, and text keys
 * become String, with null when missing, so 0 and null both mean the value was absent. Being
 * Serializable, instances can go through Java object serialization.
 */
package app.landenor.syncrogest.entities;

import app.landenor.syncrogest.utils.common.JSONUtil;

import java.io.Serializable;

public class Customer implements Serializable {

	/**
	 * A fixed value keeps serialized instances matching this class after recompiling; changing it
	 * makes older serialized data fail with InvalidClassException when read.
	 */
	private static final long serialVersionUID = 2901029937218390244L;

	/**
	 * These fields have no access modifier, so code in this package can read or change them
	 * directly without the accessors; ints start at 0 and Strings at null until set.
	 */
	int utenti_azienda_id;
	int utenti_azienda_azienda_id;
	int utenti_azienda_utente_id;
	int utenti_azienda_default;
	int utenti_azienda_selected;
	/**
	 * This explicit null is the same as the Java default the other String fields get; both the
	 * setter and the JSON constructor can replace it.
	 */
	String utenti_azienda_role = null;
	String utenti_azienda_years = null;
	int utenti_azienda_super_poteri;
	/**
	 * Kept as the raw text from JSON, with no number parsing here; code that needs a numeric value
	 * must parse it and handle null or malformed text itself.
	 */
	String utenti_azienda_costo_ora;
	/**
	 * The timestamp fields stay as unparsed text, in whatever format the JSON supplied.
	 */
	String utenti_azienda_created;
	String utenti_azienda_modified;
	int utenti_azienda_uid;
	String azienda_ragione_sociale;
	String user_name;
	String utenti_email;
	int banned;
	String user_role;
	String last_visit;
	String last_name;
	String first_name;

	/**
	 * Leaves every field at its default, 0 or null, so a record can be built through the setters.
	 */
	public Customer() {
	}


	/**
	 * jo must not be null, because it is dereferenced at once. Each key is read once with its
	 * default, so a JSON object holding only user_name gives a record with user_name set, every
	 * int at 0 and every other String null.
	 */
	public Customer(JSONUtil jo){
		utenti_azienda_id = jo.optInt("utenti_azienda_id",0);
		utenti_azienda_azienda_id = jo.optInt("utenti_azienda_azienda_id",0);
		utenti_azienda_utente_id = jo.optInt("utenti_azienda_utente_id",0);
		utenti_azienda_default = jo.optInt("utenti_azienda_default",0);
		utenti_azienda_selected = jo.optInt("utenti_azienda_selected",0);
		utenti_azienda_role = jo.optString("utenti_azienda_role",null);
		utenti_azienda_years = jo.optString("utenti_azienda_years",null);
		utenti_azienda_super_poteri = jo.optInt("utenti_azienda_super_poteri",0);
		utenti_azienda_costo_ora = jo.optString("utenti_azienda_costo_ora",null);
		utenti_azienda_created = jo.optString("utenti_azienda_created",null);
		utenti_azienda_modified = jo.optString("utenti_azienda_modified",null);
		utenti_azienda_uid = jo.optInt("utenti_azienda_uid",0);
		azienda_ragione_sociale = jo.optString("azienda_ragione_sociale",null);
		user_name = jo.optString("user_name",null);
		utenti_email = jo.optString("utenti_email",null);
		// Read as an int flag; an absent key gives 0, the same as an explicit 0.
		banned = jo.optInt("banned",0);
		user_role = jo.optString("user_role",null);
		last_visit = jo.optString("last_visit",null);
		last_name = jo.optString("last_name",null);
		first_name = jo.optString("first_name",null);
	}

	public String getAzienda_ragione_sociale() {
		return azienda_ragione_sociale;
	}
	public int getBanned() {
		return banned;
	}
	public String getFirst_name() {
		return first_name;
	}
	public String getLast_name() {
		return last_name;
	}
	public String getLast_visit() {
		return last_visit;
	}
	public String getUser_name() {
		return user_name;
	}
	public String getUser_role() {
		return user_role;
	}
	public int getUtenti_azienda_azienda_id() {
		return utenti_azienda_azienda_id;
	}
	public String getUtenti_azienda_costo_ora() {
		return utenti_azienda_costo_ora;
	}
	public String getUtenti_azienda_created() {
		return utenti_azienda_created;
	}
	public int getUtenti_azienda_default() {
		return utenti_azienda_default;
	}
	public int getUtenti_azienda_id() {
		return utenti_azienda_id;
	}
	public String getUtenti_azienda_modified() {
		return utenti_azienda_modified;
	}
	public String getUtenti_azienda_role() {
		return utenti_azienda_role;
	}
	public int getUtenti_azienda_selected() {
		return utenti_azienda_selected;
	}
	public int getUtenti_azienda_super_poteri() {
		return utenti_azienda_super_poteri;
	}
	public int getUtenti_azienda_uid() {
		return utenti_azienda_uid;
	}
	public int getUtenti_azienda_utente_id() {
		return utenti_azienda_utente_id;
	}
	public String getUtenti_azienda_years() {
		return utenti_azienda_years;
	}
	public String getUtenti_email() {
		return utenti_email;
	}
	/**
	 * The setters store the value as given, null included, with no validation.
	 */
	public void setAzienda_ragione_sociale(String azienda_ragione_sociale) {
		this.azienda_ragione_sociale = azienda_ragione_sociale;
	}
	public void setBanned(int banned) {
		this.banned = banned;
	}
	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}
	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}
	public void setLast_visit(String last_visit) {
		this.last_visit = last_visit;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public void setUser_role(String user_role) {
		this.user_role = user_role;
	}
	public void setUtenti_azienda_azienda_id(int utenti_azienda_azienda_id) {
		this.utenti_azienda_azienda_id = utenti_azienda_azienda_id;
	}
	public void setUtenti_azienda_costo_ora(String utenti_azienda_costo_ora) {
		this.utenti_azienda_costo_ora = utenti_azienda_costo_ora;
	}
	public void setUtenti_azienda_created(String utenti_azienda_created) {
		this.utenti_azienda_created = utenti_azienda_created;
	}
	public void setUtenti_azienda_default(int utenti_azienda_default) {
		this.utenti_azienda_default = utenti_azienda_default;
	}
	public void setUtenti_azienda_id(int utenti_azienda_id) {
		this.utenti_azienda_id = utenti_azienda_id;
	}
	public void setUtenti_azienda_modified(String utenti_azienda_modified) {
		this.utenti_azienda_modified = utenti_azienda_modified;
	}
	public void setUtenti_azienda_role(String utenti_azienda_role) {
		this.utenti_azienda_role = utenti_azienda_role;
	}
	public void setUtenti_azienda_selected(int utenti_azienda_selected) {
		this.utenti_azienda_selected = utenti_azienda_selected;
	}
	public void setUtenti_azienda_super_poteri(int utenti_azienda_super_poteri) {
		this.utenti_azienda_super_poteri = utenti_azienda_super_poteri;
	}
	public void setUtenti_azienda_uid(int utenti_azienda_uid) {
		this.utenti_azienda_uid = utenti_azienda_uid;
	}
	public void setUtenti_azienda_utente_id(int utenti_azienda_utente_id) {
		this.utenti_azienda_utente_id = utenti_azienda_utente_id;
	}
	public void setUtenti_azienda_years(String utenti_azienda_years) {
		this.utenti_azienda_years = utenti_azienda_years;
	}
	public void setUtenti_email(String utenti_email) {
		this.utenti_email = utenti_email;
	}

}
