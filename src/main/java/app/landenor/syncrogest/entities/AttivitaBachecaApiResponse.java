/*
 * Gson target for a response whose JSON holds a status_code integer and a data object carrying the
 * giorni_bacheca list; the convenience accessors reach through data.
 */
package app.landenor.syncrogest.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AttivitaBachecaApiResponse {

    /**
     * Maps the JSON key status_code onto the camel-case field; data and giorni_bacheca rely on
     * Gson's default field-name matching.
     */
    @SerializedName("status_code")
    int statusCode;

    Data data;

    /**
     * Returns null, not an empty list, when the response had no data object.
     */
    public ArrayList<GiornoBacheca> getGiorniBacheca(){

        return data != null ? data.getGiorni_bacheca(): null;

    }

    public void setGiorniBacheca(ArrayList<GiornoBacheca> giorniBacheca){

        // Creates the nested Data on demand, so the list can be set on a response built without
        // one.
        if(data == null){
            data = new Data();
        }

        data.setGiorni_bacheca(giorniBacheca);

    }


    public Data getData() {
        return data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public static class Data implements Serializable {

        ArrayList<GiornoBacheca> giorni_bacheca;

        public ArrayList<GiornoBacheca> getGiorni_bacheca() {
            return giorni_bacheca;
        }

        public void setGiorni_bacheca(ArrayList<GiornoBacheca> giorni_bacheca) {
            this.giorni_bacheca = giorni_bacheca;
        }

    }
}
