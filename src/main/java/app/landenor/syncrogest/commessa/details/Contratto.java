/*
 * Shows the pricing page of a commessa detail, reading the commessa from the hosting
 * DettaglioCommessa. Each label gets the company currency appended, taken from a string resource
 * looked up by name. Each price row is then filled, or its container is hidden when the value is
 * missing.
 */
package app.landenor.syncrogest.commessa.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.commessa.activities.DettaglioCommessa;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.webservice.Ws;

public class Contratto extends PageFragment {

    private View view;
    /**
     * Set in onCreateView before onLoad runs; onLoad and initLabels depend on it and on view being
     * set.
     */
    private DettaglioCommessa activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragdett_commessa_contratto, group, false);
        activity = (DettaglioCommessa) getActivity();

        TextView titleView = view.findViewById(R.id.title);
        // The heading is rewritten only when the counter is positive. For example, counter 12
        // gives the commessa string followed by " N. 12"; otherwise the layout's own title stays.
        if (titleView != null && activity != null && activity.commessa != null && activity.commessa.getCommessaContatore() > 0) {
            titleView.setText(getResources().getString(R.string.commessa) + " N. " + activity.commessa.getCommessaContatore());
        }
        onLoad();

        return view;
    }

    @Override
    public void onLoad() {

        initLabels();

        TextView commessa_a_corpo = view.findViewById(R.id.commessa_a_corpo);
        // The a corpo flag is shown as the yes or no string resource and is never hidden.
        commessa_a_corpo.setText(activity.commessa.getCommessaACorpo() ? R.string.si : R.string.no);

        TextView prezzo_corpo = view.findViewById(R.id.commessa_prezzo_corpo);
        ViewGroup prezzo_corpo_container = view.findViewById(R.id.commessa_prezzo_corpo_container);
        // The flat price row needs both the a corpo flag and a non-null price; with the flag off,
        // the row is hidden even if a price exists.
        if(activity.commessa.getCommessaACorpo() && activity.commessa.getCommessaPrezzoCorpo() != null) {
            prezzo_corpo.setText(String.valueOf(activity.commessa.getCommessaPrezzoCorpo()));
        }else{
            prezzo_corpo_container.setVisibility(View.GONE);
        }

        TextView prezzo_ora = view.findViewById(R.id.commessa_prezzo_orario);
        ViewGroup prezzo_ora_container = view.findViewById(R.id.commessa_prezzo_orario_container);
        // The hourly, daily and expense prices each hide their row only when null, so a zero value
        // is still shown.
        if(activity.commessa.getCommessaPrezzoOra() != null) {
            prezzo_ora.setText(String.valueOf(activity.commessa.getCommessaPrezzoOra()));
        }else{
            prezzo_ora_container.setVisibility(View.GONE);
        }

        TextView prezzo_giornata = view.findViewById(R.id.commessa_prezzo_giornata);
        ViewGroup prezzo_gg_container = view.findViewById(R.id.commessa_prezzo_giornata_container);
        if(activity.commessa.getCommessaPrezzoGiornata() != null) {
            prezzo_giornata.setText(String.valueOf(activity.commessa.getCommessaPrezzoGiornata()));
        }else{
            prezzo_gg_container.setVisibility(View.GONE);
        }

        TextView prezzo_spesa = view.findViewById(R.id.commessa_prezzo_spesa);
        ViewGroup prezzo_spesa_container = view.findViewById(R.id.commessa_prezzo_spesa_container);
        if(activity.commessa.getCommessaPrezzoSpesa() != null) {
            prezzo_spesa.setText(String.valueOf(activity.commessa.getCommessaPrezzoSpesa()));
        }else{
            prezzo_spesa_container.setVisibility(View.GONE);
        }

        TextView diritto_chiama = view.findViewById(R.id.diritto_chiama);
        ViewGroup diritto_chiama_container = view.findViewById(R.id.commessa_diritto_chiamata_container);
        if(activity.commessa.getCommessa_prezzo_diritto_chiamata() != null) {
            diritto_chiama.setText(String.valueOf(activity.commessa.getCommessa_prezzo_diritto_chiamata()));
            // Unlike the other rows, this one is also made visible explicitly, so the layout may
            // start it hidden.
            diritto_chiama_container.setVisibility(View.VISIBLE);
        }else{
            diritto_chiama_container.setVisibility(View.GONE);
        }
    }

    private void initLabels(){
        // The currency setting is used as a string resource name, and the resolved text goes into
        // every label.
        String valuta = activity.getAppPreferences().getAziendaValuta();
        String valhtml = Ws.getStringResourceByName(activity, valuta,"");

        TextView lbl_prezzo_corpo = view.findViewById(R.id.label_prezzo_corpo);
        // Each label becomes its resource text plus the currency in parentheses, as "<price text>
        // (<currency>)".
        lbl_prezzo_corpo.setText(getResources().getString(R.string.prezzo_corpo) +" (" + valhtml + ")");

        TextView lbl_prezzo_ora = view.findViewById(R.id.label_prezzo_orario);
        lbl_prezzo_ora.setText(getResources().getString(R.string.prezzo_ora) +" (" + valhtml + ")");

        TextView lbl_prezzo_giornta = view.findViewById(R.id.label_prezzo_giornata);
        lbl_prezzo_giornta.setText(getResources().getString(R.string.prezzo_giornata) +" (" + valhtml + ")");

        TextView lbl_prezzo_spesa = view.findViewById(R.id.label_prezzo_spesa);
        lbl_prezzo_spesa.setText(getResources().getString(R.string.prezzo_spesa) +" (" + valhtml + ")");

        TextView lbl_prezzo_diritto = view.findViewById(R.id.label_diritto_chiama);
        lbl_prezzo_diritto.setText(getResources().getString(R.string.diritto_chiamata) +" (" + valhtml + ")");

    }
}
