/*
 * Models an API reply: a status code plus a nested Data block that holds the activity list and two
 * total strings. Gson fills statusCode from the "status_code" key, and every other field from its
 * own name. The helpers edit the activity list in place and always write it back through
 * setAttivitaIntervento, which creates Data when absent. getDaFatturare turns the total
 * hours-difference text into a number.
 */
package app.landenor.syncrogest.entities;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AttivitaInterventoApiResponse implements Serializable {
    @SerializedName(value = "status_code")
    int statusCode;
    Data data;

    /**
     * Returns null both when Data is absent and when it has no list.
     */
    public ArrayList<AttivitaIntervento> getAttivitaIntervento() {
        return data != null ? data.getAttivita_intervento() : null;
    }

    /**
     * Creates Data on demand so that a list set on an empty response is not lost; the totals then
     * stay null.
     */
    public void setAttivitaIntervento(ArrayList<AttivitaIntervento> attivitaIntervento) {
        if(data == null)
        {
            data = new Data();
        }
        data.setAttivita_intervento(attivitaIntervento);
    }

    /**
     * Parses the total hours difference. Null Data, or empty or unparsable text, gives 0.0: "3.25"
     * gives 3.25, while "" or "n/a" gives 0.0.
     */
    public Double getDaFatturare()
    {
        Double x = 0.0;
        if(getData() != null && !TextUtils.isEmpty(getData().getAttivita_diff_ore_totali()))
        {
            try
            {
                x = Double.parseDouble(getData().getAttivita_diff_ore_totali());
            }
            catch (Exception ignored)
            {

            }
        }

        return x;
    }

    /**
     * Does nothing when there is no list. An index outside 0..size-1 makes ArrayList.remove throw
     * IndexOutOfBoundsException.
     */
    public void deleteActivityPosition(int attivitaPosition)
    {
        ArrayList<AttivitaIntervento> attivitaList = getAttivitaIntervento();
        if(attivitaList != null)
        {
            attivitaList.remove(attivitaPosition);
            setAttivitaIntervento(attivitaList);
        }
    }

    /**
     * A position of -1 appends, 0..size-1 replaces, and anything else returns false without
     * changing the list. With 3 items, position 2 replaces the last one and position 3 fails.
     */
    public boolean addOrUpdate(AttivitaIntervento theAttivita, int attivitaPosition) {
        ArrayList<AttivitaIntervento> attivitaList = getAttivitaIntervento();
        if(attivitaList == null)
        {
            attivitaList = new ArrayList<>();
        }

        boolean success = true;

        // -1 appends, a valid index replaces
        if(attivitaPosition == -1)
        {
            attivitaList.add(theAttivita);
        }
        else if(attivitaPosition >=0 && attivitaPosition < attivitaList.size())
        {
            attivitaList.set(attivitaPosition, theAttivita);
        }
        else
        {
            success = false;
        }

        // Runs even on failure, so a response that had no list ends up holding an empty one.
        setAttivitaIntervento(attivitaList);
        return success;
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





    public static class Data implements Serializable
    {
        String attivita_diff_ore_totali;
        String attivita_durata_totale;
        ArrayList<AttivitaIntervento> attivita_intervento;

        public String getAttivita_diff_ore_totali() {
            return attivita_diff_ore_totali;
        }

        public String getAttivita_durata_totale() {
            return attivita_durata_totale;
        }

        public ArrayList<AttivitaIntervento> getAttivita_intervento() {
            return attivita_intervento;
        }

        public void setAttivita_diff_ore_totali(String attivita_diff_ore_totali) {
            this.attivita_diff_ore_totali = attivita_diff_ore_totali;
        }

        public void setAttivita_durata_totale(String attivita_durata_totale) {
            this.attivita_durata_totale = attivita_durata_totale;
        }

        public void setAttivita_intervento(ArrayList<AttivitaIntervento> attivita_intervento) {
            this.attivita_intervento = attivita_intervento;
        }
    }
}
