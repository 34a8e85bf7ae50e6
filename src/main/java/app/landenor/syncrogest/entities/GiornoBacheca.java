package app.landenor.syncrogest.entities;

import android.util.Log;

import app.landenor.syncrogest.utils.common.JSONUtil;

import java.util.ArrayList;

import org.json.JSONArray;

public class GiornoBacheca {
	private String data;
	private ArrayList<AttivitaBacheca> attivitaGiorno;

	/**
	 * Each array element becomes one AttivitaBacheca. Any element that throws, whether from
	 * getJSONObject or the constructor, is logged and skipped, so the list can be shorter than the
	 * array. attivitaArray must not be null.
	 */
	public GiornoBacheca(JSONArray attivitaArray, String data){
		this.data = data;
		this.attivitaGiorno = new ArrayList<AttivitaBacheca>();
		JSONUtil attivitaJson = null;
		for (int i = 0; i < attivitaArray.length(); i++) {
			try {
				attivitaJson = new JSONUtil(attivitaArray.getJSONObject(i));
				AttivitaBacheca ab = new AttivitaBacheca(attivitaJson);
				attivitaGiorno.add(ab);
			} catch (Exception e) {
				Log.v("getAttivitaBacheca", "JSONException - Errore");
			}
		}
	}

	public ArrayList<AttivitaBacheca> getAttivitaGiorno() {
		return attivitaGiorno;
	}

	public String getData() {
		return data;
	}

	public void setAttivitaGiorno(ArrayList<AttivitaBacheca> attivitaGiorno) {
		this.attivitaGiorno = attivitaGiorno;
	}

	public void setData(String data) {
		this.data = data;
	}

}
