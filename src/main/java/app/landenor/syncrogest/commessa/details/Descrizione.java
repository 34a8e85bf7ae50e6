/*
 * Shows the general page of a commessa detail: title, client name, document language and notes,
 * all taken from the commessa of the hosting DettaglioCommessa. The client name is underlined and
 * opens that client's detail when tapped. The notes block disappears when there are no notes.
 */
package app.landenor.syncrogest.commessa.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.commessa.activities.DettaglioCommessa;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.utils.common.AppUtility;

public class Descrizione extends PageFragment {

    private View view;
    private DettaglioCommessa activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragdett_commessa_descrizione, group, false);
        activity = (DettaglioCommessa) getActivity();

        TextView titleView = view.findViewById(R.id.title);
        // Same heading rule as the other detail pages: only a positive counter replaces the title,
        // as the commessa string plus " N. " and the number.
        if (titleView != null && activity != null && activity.commessa != null && activity.commessa.getCommessaContatore() > 0) {
            titleView.setText(getResources().getString(R.string.commessa) + " N. " + activity.commessa.getCommessaContatore());
        }
        onLoad();

        return view;
    }

    @Override
    public void onLoad() {
        TextView commessa_titolo = view.findViewById(R.id.commessa_titolo);
        commessa_titolo.setText(activity.commessa.getCommessaTitolo());

        TextView commessa_cliente = view.findViewById(R.id.commessa_cliente);
        commessa_cliente.setText(activity.commessa.getCommessaRagioneSociale());

        TextView commessa_lang = view.findViewById(R.id.documento_lingua);
        commessa_lang.setText(activity.commessa.getCommessa_lang());

        AppUtility.underlineTextAndIconUrl(activity, commessa_cliente);

        // The id is read when the name is tapped, not when the listener is set, and is passed as a
        // string to the clients module.
        commessa_cliente.setOnClickListener(v -> {
            AppUtility.goToDetail(activity, ModuleType.MOD_CLIENTI, String.valueOf(activity.commessa.getCommessa_cliente_id()));
        });

        TextView commessa_note = view.findViewById(R.id.commessa_note);
        ViewGroup commessa_note_container = view.findViewById(R.id.commessa_note_container);
        String note = activity.commessa.getCommessaNote();

        // Both null and empty notes hide the whole notes container, not only the text.
        if(note != null && note.length() > 0) {
            commessa_note.setText(note);
        }else{
            commessa_note_container.setVisibility(View.GONE);
        }
    }
}
