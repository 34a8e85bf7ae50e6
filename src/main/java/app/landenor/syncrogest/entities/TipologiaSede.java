/*
 * Describes one site type by text, id and default flag. The JSON constructor reads each of the
 * three keys in its own try block. A missing or mistyped key only prints a stack trace and leaves
 * that field at 0 or null.
 */
package app.landenor.syncrogest.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class TipologiaSede {
  String testo;
  int id;
  int tipologia_sede_default;


  public TipologiaSede(String testo, int id, int tipologia_sede_default) {
    this.testo = testo;
    this.id = id;
    this.tipologia_sede_default = tipologia_sede_default;
  }

  /**
   * Leaves tipologia_sede_default at 0.
   */
  public TipologiaSede(String testo, int id) {
    this.testo = testo;
    this.id = id;
  }

  /**
   * Separate try blocks mean a failure on "tipologia_sede_id" still lets the description and the
   * default flag be read.
   */
  public TipologiaSede(JSONObject json) {
		try {
			this.setId(json.getInt("tipologia_sede_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			this.setTesto(json.getString("tipologia_sede_descrizione"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			this.setTipologia_sede_default(json.getInt("tipologia_sede_default"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

  public int getId() {
    return id;
  }

  public String getTesto() {
    return testo;
  }

  public int getTipologia_sede_default() {
    return tipologia_sede_default;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setTesto(String testo) {
    this.testo = testo;
  }

	public void setTipologia_sede_default(int tipologia_sede_default) {
		this.tipologia_sede_default = tipologia_sede_default;
	}
}
