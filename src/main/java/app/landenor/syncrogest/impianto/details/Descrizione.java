/*
 * Shows the descriptive fields of the impianto held by the host DettaglioImpianto. onCreateView
 * inflates the layout, sets the title from the counter and calls onLoad only when the activity and
 * its impianto exist. onLoad fills each field and hides each container whose value is missing, and
 * it sets tap actions on the client name and the address. onActivityResult calls onLoad again, so
 * it shows the impianto object that DettaglioContainer swaps in after an edit.
 */
package app.landenor.syncrogest.impianto.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.impianto.activities.DettaglioImpianto;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;

public class Descrizione extends PageFragment {
    private View view;
    private DettaglioImpianto activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragdett_impianto_descrizione, container, false);
        // The cast means this page can only live inside DettaglioImpianto.
        activity = (DettaglioImpianto)getActivity();

        TextView title = (TextView) view.findViewById(R.id.title);
        if(title != null) {
            // The title changes only for a positive counter, e.g. 12 gives the impianto string
            // followed by " N. 12"; otherwise the layout's own text stays.
            if(activity != null && activity.impianto != null && activity.impianto.getImpiantoContatore() > 0) {
                title.setText(getResources().getString(R.string.impianto) +
                        " N. " + activity.impianto.getImpiantoContatore());
            }
        }

        if(activity != null && activity.impianto != null) onLoad();

        return view;
    }

    /**
     * Needs view and activity from onCreateView. It reads activity.impianto on every call and sets
     * each field's text or visibility, so running it again leaves no stale values.
     */
    @Override
    public void onLoad() {
        TextView view_impianto_nome = (TextView) view.findViewById(R.id.impianto_nome);
        view_impianto_nome.setText(activity.impianto.getImpiantoNome());

        TextView view_impianto_cliente = (TextView) view.findViewById(R.id.impianto_cliente);
        ViewGroup view_impianto_cliente_cont = (ViewGroup) view.findViewById(R.id.impianto_cliente_container);
        String impiantoAnagraficaRagioneSociale = activity.impianto.getImpiantoAnagraficaRagioneSociale();
        // The client row is shown only for a non-empty name. Tapping it opens the client detail
        // for the impianto's client id, read at the moment of the tap.
        if(impiantoAnagraficaRagioneSociale != null && impiantoAnagraficaRagioneSociale.length() > 0) {
            view_impianto_cliente.setText(impiantoAnagraficaRagioneSociale);
            view_impianto_cliente_cont.setVisibility(View.VISIBLE);
            AppUtility.underlineTextAndIconUrl(activity, view_impianto_cliente);
            view_impianto_cliente.setOnClickListener((view) -> {
                AppUtility.goToDetail(activity, ModuleType.MOD_CLIENTI, String.valueOf(activity.impianto.getImpiantoClienteId()));
            });
        } else {
            view_impianto_cliente_cont.setVisibility(View.GONE);
        }

        TextView view_documento_lingua = (TextView) view.findViewById(R.id.documento_lingua);
        view_documento_lingua.setText(activity.impianto.getImpianto_lang());


        TextView view_impianto_data = (TextView) view.findViewById(R.id.impianto_data);
        view_impianto_data.setText(activity.impianto.getImpiantoDataString());

        TextView view_impianto_indirizzo = (TextView) view.findViewById(R.id.impianto_indirizzo);
        ViewGroup view_impianto_indirizzo_cont = (ViewGroup) view.findViewById(R.id.impianto_indirizzo_container);
        String impiantoIndirizzo = activity.impianto.getImpiantoIndirizzo();
        // The address row is hidden when the coordinate flag is 1 or the address is empty. With
        // the flag at 1, the coordinates row at the end of onLoad takes its place.
        if(activity.impianto.getImpianto_coordinate() == 1 || impiantoIndirizzo == null || impiantoIndirizzo.length() <= 0) {
            view_impianto_indirizzo_cont.setVisibility(View.GONE);
        } else {
            view_impianto_indirizzo.setText(impiantoIndirizzo);
            view_impianto_indirizzo_cont.setVisibility(View.VISIBLE);
            AppUtility.underlineTextAndIconUrl(activity, view_impianto_indirizzo);
            view_impianto_indirizzo.setOnClickListener((view) -> {
                if (activity != null) {
                    // The loading dialog stays up until openDirectionsDialog runs its callback,
                    // which dismisses it on the UI thread.
                    LoadingDialog.getLoadingDialog(activity).show();
                    // The flag is read when the user taps, not when the row was bound. With 1, the
                    // destination is latitude and longitude joined by a comma, e.g. 45.1 and 9.2
                    // give "45.1,9.2".
                    if (activity.impianto.getImpianto_coordinate() == 1) {
                        activity.openDirectionsDialog(7, R.string.impianto, R.string.indicazioni, 0,
                                activity.impianto.getImpiantoLatitudine() + "," + activity.impianto.getImpiantoLongitudine(),
                                null, () -> activity.runOnUiThread(() -> LoadingDialog.getLoadingDialog(activity).dismiss()));
                    } else {
                        // Otherwise the destination is address and city joined by a space: address
                        // "A" and city "B" give "A B".
                        activity.openDirectionsDialog(7, R.string.impianto, R.string.indicazioni, 0,
                                activity.impianto.getImpiantoIndirizzo() + " " + activity.impianto.getImpiantoCitta(),
                                null, () -> activity.runOnUiThread(() -> LoadingDialog.getLoadingDialog(activity).dismiss()));
                    }
                }
            });
        }


        TextView view_impianto_citta = (TextView) view.findViewById(R.id.impianto_citta);
        ViewGroup view_impianto_citta_cont = (ViewGroup) view.findViewById(R.id.impianto_citta_container);
        String impiantoCitta = activity.impianto.getImpiantoCitta();
        // The city row follows the same rule as the address: hidden in coordinate mode or when
        // empty.
        if(activity.impianto.getImpianto_coordinate() == 1 || impiantoCitta == null || impiantoCitta.length() <= 0) {
            view_impianto_citta_cont.setVisibility(View.GONE);
        } else {
            view_impianto_citta.setText(impiantoCitta);
            view_impianto_citta_cont.setVisibility(View.VISIBLE);
        }

        TextView view_impianto_matricola = (TextView) view.findViewById(R.id.impianto_matricola);
        ViewGroup view_impianto_matricola_cont = (ViewGroup) view.findViewById(R.id.impianto_matricola_container);
        String impiantoMatricola = activity.impianto.getImpiantoMatricola();
        if(impiantoMatricola == null || impiantoMatricola.length() <= 0) {
            view_impianto_matricola_cont.setVisibility(View.GONE);
        } else {
            view_impianto_matricola.setText(impiantoMatricola);
            view_impianto_matricola_cont.setVisibility(View.VISIBLE);
        }

        TextView view_impianto_decrizione = (TextView) view.findViewById(R.id.impianto_descrizione);
        ViewGroup view_impianto_descrizione_cont = (ViewGroup) view.findViewById(R.id.impianto_descrizione_container);
        String impiantoDescrizione = activity.impianto.getImpiantoDescrizione();
        if(impiantoDescrizione == null || impiantoDescrizione.length() <= 0) {
            view_impianto_descrizione_cont.setVisibility(View.GONE);
        } else {
            view_impianto_decrizione.setText(impiantoDescrizione);
            view_impianto_descrizione_cont.setVisibility(View.VISIBLE);
        }

        TextView view_impianto_garanzia_a = (TextView) view.findViewById(R.id.impianto_garanzia_a);
        ViewGroup view_impianto_garanzia_a_cont = (ViewGroup) view.findViewById(R.id.impianto_garanzia_a_container);
        String impiantoGaraziaAString = activity.impianto.getImpiantoGaraziaAString();
        // Visibility depends on the date object, not its string form: a null date hides the row
        // even if the string is not empty.
        if(activity.impianto.getImpiantoGaraziaA() == null) {
            view_impianto_garanzia_a_cont.setVisibility(View.GONE);
        } else {
            view_impianto_garanzia_a.setText(impiantoGaraziaAString);
            view_impianto_garanzia_a_cont.setVisibility(View.VISIBLE);
        }

        TextView view_impianto_garanzia_da = (TextView) view.findViewById(R.id.impianto_garanzia_da);
        ViewGroup view_impianto_garanzia_da_cont = (ViewGroup) view.findViewById(R.id.impianto_garanzia_da_container);
        String impiantoGaranziaDaString = activity.impianto.getImpiantoGaranziaDaString();
        // Same rule as the end-of-warranty row: a null start date hides the row.
        if(activity.impianto.getImpiantoGaranziaDa() == null) {
            view_impianto_garanzia_da_cont.setVisibility(View.GONE);
        } else {
            view_impianto_garanzia_da.setText(impiantoGaranziaDaString);
            view_impianto_garanzia_da_cont.setVisibility(View.VISIBLE);
        }

        /* COORDINATE */
        ViewGroup view_impianto_coordinate_cont = (ViewGroup)view.findViewById(R.id.impianto_coordinate_container);
        TextView view_impianto_coordinate = (TextView) view.findViewById(R.id.impianto_coordinate);
        // Coordinate mode shows both values on one line, e.g. the latitude label ": 45.1 " then
        // the longitude label ": 9.2".
        if(activity.impianto.getImpianto_coordinate() == 1) {
            view_impianto_coordinate_cont.setVisibility(View.VISIBLE);
            view_impianto_coordinate.setText(getString(R.string.latitudine) + ": " + activity.impianto.getImpiantoLatitudine() + " " + getString(R.string.longitudine) + ": " + activity.impianto.getImpiantoLongitudine());
        } else {
            view_impianto_coordinate_cont.setVisibility(View.GONE);
        }
    }

    /**
     * DettaglioContainer forwards results only when this page has a view, so onLoad finds view
     * set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onLoad();
    }
}
