/*
 * Shows the duration page of a commessa detail, with start and end dates taken from the hosting
 * DettaglioCommessa; each row is hidden when its date is missing.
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

public class Durata extends PageFragment {

    private View view;
    private DettaglioCommessa activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragdett_commessa_durata, group, false);
        activity = (DettaglioCommessa) getActivity();

        TextView titleView = view.findViewById(R.id.title);
        // As in the other detail pages, a positive counter turns the title into the commessa
        // string plus " N. " and the number.
        if (titleView != null && activity != null && activity.commessa != null && activity.commessa.getCommessaContatore() > 0) {
            titleView.setText(getResources().getString(R.string.commessa) + " N. " + activity.commessa.getCommessaContatore());
        }

        onLoad();
        return view;
    }

    @Override
    public void onLoad() {
        TextView commessa_data_inizio = view.findViewById(R.id.commessa_data_inizio);
        ViewGroup commessa_data_inizio_container = view.findViewById(R.id.commessa_data_inizio_container);
        // Presence is tested on the raw date getter, while the shown text comes from its String
        // variant.
        if(activity.commessa.getCommessaDataInizio() != null) {
            commessa_data_inizio.setText(activity.commessa.getCommessaDataInizioString());
        }else{
            commessa_data_inizio_container.setVisibility(View.GONE);
        }

        TextView commessa_data_fine = view.findViewById(R.id.commessa_data_fine);
        ViewGroup commessa_data_fine_container = view.findViewById(R.id.commessa_data_fine_container);
        // Start and end are independent, so a commessa with a start date but no end shows only the
        // start row.
        if(activity.commessa.getCommessaDataFine() != null) {
            commessa_data_fine.setText(activity.commessa.getCommessaDataFineString());
        }else{
            commessa_data_fine_container.setVisibility(View.GONE);
        }
    }
}
