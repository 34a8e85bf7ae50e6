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
	 * array. gairArray must not be null.
	 */
	public GiornoBacheca(JSONArray gairArray, String data){
		this.data = data;
		this.attivitaGiorno = new ArrayList<AttivitaBacheca>();
		JSONUtil gairJson = null;
		for (int i = 0; i < gairArray.length(); i++) {
			try {
				gairJson = new JSONUtil(gairArray.getJSONObject(i));
				AttivitaBacheca ab = new AttivitaBacheca(gairJson);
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
