/*
 * Describes one relation type by display text, numeric id and string key. The two static lookups
 * scan a given list in order and return the first match, or null if none matches.
 */
package app.landenor.syncrogest.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class TipologiaRelazione implements Serializable {

	private static final long serialVersionUID = 7662122311135261103L;
	String testo;
    int id;
    String key;

    public TipologiaRelazione(String testo, int id, String key) {
        this.testo = testo;
        this.id = id;
        this.key = key;
    }
    
    /**
     * Compares the decimal text of each id with the argument. "7" matches id 7, but "07" or " 7"
     * do not; a null argument matches nothing.
     */
    public static TipologiaRelazione findById(ArrayList<TipologiaRelazione> tipologia_array, String tipologiaRelazione_id){
		for (TipologiaRelazione tipologia : tipologia_array) {
			if(String.valueOf(tipologia.getId()).equals(tipologiaRelazione_id)){
				return tipologia;
			}
		}
		return null;
	}
	
    /**
     * Returns the first element whose key equals the argument when case is ignored, so "Blocca"
     * and "blocca" find the same element.
     */
    public static TipologiaRelazione findByString(ArrayList<TipologiaRelazione> tipologia_array, String tipologiaRelazione_string){
		for (TipologiaRelazione tipologia : tipologia_array) {
			if(tipologia.getKey().equalsIgnoreCase(tipologiaRelazione_string)){
				return tipologia;
			}
		}
		return null;
	}

	public int getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public String getTesto() {
		return testo;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setTesto(String testo) {
		this.testo = testo;
	}
    

}
