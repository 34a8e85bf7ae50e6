/*
 * Shows the read-only description page of the opportunity held by the hosting DettaglioCrm
 * activity. onCreateView inflates the layout, sets the heading from the opportunity counter, then
 * calls onLoad. onLoad reads each field of activity.opportunita, writes it into its TextView, and
 * shows or hides that row's container depending on whether the value counts as present. The client
 * and contact rows become underlined links that open those records through AppUtility.goToDetail.
 * onLoad relies on the view and activity fields, which onCreateView assigns first.
 */
package app.landenor.syncrogest.crm.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.crm.activities.DettaglioCrm;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.webservice.Ws;

public class Descrizione extends PageFragment {

    /**
     * Host activity, cast in onCreateView; every value onLoad displays comes from its opportunita
     * field.
     */
    private DettaglioCrm activity;

    /**
     * Root of the inflated layout; onLoad looks up every row inside it.
     */
    private View view;

    TextView title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragdett_crm_descrizione, container, false);
        title = view.findViewById(R.id.title);

        activity = (DettaglioCrm) getActivity();
        // The heading is replaced only when the counter is positive, for example 12 gives the
        // capitalized opportunity label followed by " N. 12"; otherwise the layout's own title
        // text stays.
        if (title != null && activity != null && activity.opportunita != null){
            if (activity.opportunita.getOpportunita_contatore() > 0){
                title.setText(getResources().getString(R.string.opportunita_capitalize)+" N. "+activity.opportunita.getOpportunita_contatore()
                );
            }
        }

        // onLoad runs after the assignments above because it reads view and activity, and it does
        // not repeat the null checks made for the heading.
        onLoad();
        return view;
    }

    @Override
    public void onLoad() {

        // The expected close date row is shown only when a date is set, using the formatted form
        // rather than the raw value.
        ViewGroup opportunita_data_container = view.findViewById(R.id.opportunita_data_container);
        if (activity.opportunita.getOpportunita_expected_close() != null) {
            opportunita_data_container.setVisibility(View.VISIBLE);
            TextView opportunita_data = view.findViewById(R.id.opportunita_data);
            opportunita_data.setText(activity.opportunita.getOpportunita_expected_closeFormatted());
        } else {
            opportunita_data_container.setVisibility(View.GONE);
        }

        // The lambda reads the client id when it is clicked, not when it is created, so it always
        // uses the current opportunita object; its parameter shadows the view field but is not
        // used.
        View.OnClickListener clienteListener = view -> AppUtility.goToDetail(activity, ModuleType.MOD_CLIENTI, String.valueOf(activity.opportunita.getOpportunita_cliente_id()));
        TextView opportunita_cliente = view.findViewById(R.id.opportunita_cliente);
        opportunita_cliente.setText(activity.opportunita.getAnagrafica_ragione_sociale());
        AppUtility.underlineTextAndIconUrl(activity, opportunita_cliente);
        opportunita_cliente.setOnClickListener(clienteListener);

        // The contact row and its link are enabled only for a non-empty description; with null or
        // "" the row is hidden and no listener is attached.
        View.OnClickListener contattoListener = view -> AppUtility.goToDetail(activity, ModuleType.MOD_CONTATTI, String.valueOf(activity.opportunita.getOpportunita_contatto_id()));
        ViewGroup referente_container = view.findViewById(R.id.referente_container);
        TextView referente = view.findViewById(R.id.referente);
        String desc = activity.opportunita.getOpportunita_contatto_desc();
        if (desc != null && desc.length() > 0) {
            referente.setText(desc);
            referente_container.setVisibility(View.VISIBLE);
            AppUtility.underlineTextAndIconUrl(activity, referente);
            referente.setOnClickListener(contattoListener);
        } else {
            referente_container.setVisibility(View.GONE);
        }

        TextView opportunita_titolo = view.findViewById(R.id.opportunita_titolo);
        // The title is shown only for an opportunity with a positive id; an id of 0 or below
        // writes empty text instead of whatever the getter returns.
        if (activity.opportunita.getOpportunita_id() > 0) {
            opportunita_titolo.setText(activity.opportunita.getOpportunita_titolo());
        } else {
            opportunita_titolo.setText("");
        }

        ViewGroup intervento_descrizione_container = view.findViewById(R.id.intervento_descrizione_container);
        TextView intervento_descrizione = view.findViewById(R.id.intervento_descrizione);
        String descrizione = activity.opportunita.getOpportunita_descrizione();
        if (descrizione != null && descrizione.length() > 0) {
            intervento_descrizione.setText(descrizione);
            intervento_descrizione_container.setVisibility(View.VISIBLE);
        } else {
            intervento_descrizione_container.setVisibility(View.GONE);
        }

        ViewGroup opportunita_locked_container = view.findViewById(R.id.opportunita_locked_container);
        TextView locked = view.findViewById(R.id.opportunita_locked);
        // The block flag maps 0 to the "no" string and 1 to the "yes" string; any other value,
        // such as -1 or 2, hides the row.
        int trattativaLocked = activity.opportunita.getOpportunita_block();
        if (trattativaLocked == 0) {
            opportunita_locked_container.setVisibility(View.VISIBLE);
            locked.setText(getString(R.string.no));
        } else if (trattativaLocked == 1) {
            opportunita_locked_container.setVisibility(View.VISIBLE);
            locked.setText(getString(R.string.si));
        } else {
            opportunita_locked_container.setVisibility(View.GONE);
        }

        ViewGroup opportunita_stato_container = view.findViewById(R.id.opportunita_stato_container);
        TextView stato = view.findViewById(R.id.opportunita_stato);
        // The status, source and agent rows below follow the same rule: a positive id shows the
        // matching description or name, and an id of 0 or below hides the row.
        if (activity.opportunita.getOpportunita_stato_id() > 0) {
            stato.setText(activity.opportunita.getOpportunita_stato_desc());
            opportunita_stato_container.setVisibility(View.VISIBLE);
        } else {
            opportunita_stato_container.setVisibility(View.GONE);
        }

        ViewGroup opportunita_fonte_container = view.findViewById(R.id.opportunita_fonte_container);
        TextView fonte = view.findViewById(R.id.opportunita_fonte);
        if (activity.opportunita.getOpportunita_fonte_id() > 0) {
            fonte.setText(activity.opportunita.getOpportunita_fonte_desc());
            opportunita_fonte_container.setVisibility(View.VISIBLE);
        } else {
            opportunita_fonte_container.setVisibility(View.GONE);
        }

        ViewGroup opportunita_agente_container = view.findViewById(R.id.opportunita_agente_container);
        TextView agente = view.findViewById(R.id.opportunita_agente);
        if (activity.opportunita.getOpportunita_agente_id() > 0) {
            agente.setText(activity.opportunita.getAgent_fullname());
            opportunita_agente_container.setVisibility(View.VISIBLE);
        } else {
            opportunita_agente_container.setVisibility(View.GONE);
        }

        ViewGroup probabilita_container = view.findViewById(R.id.opportunita_probabilita_container);
        TextView probabilita = view.findViewById(R.id.opportunita_probabilita);
        // -1 marks "not set", so a probability of 0 is still shown as "0".
        if (activity.opportunita.getOpportunita_probability() > -1) {
            probabilita.setText(String.valueOf(activity.opportunita.getOpportunita_probability()));
            probabilita_container.setVisibility(View.VISIBLE);
        } else {
            probabilita_container.setVisibility(View.GONE);
        }

        ViewGroup importo_container = view.findViewById(R.id.opportunita_importo_container);
        TextView importo = view.findViewById(R.id.opportunita_importo);
        // As with probability, only values above -1 are shown, and 0 is displayed. The currency
        // code from preferences is looked up as a string resource by name, with "" as the
        // fallback, and appended after a space, so an amount printed as 250 with resolved text X
        // reads "250 X".
        if (activity.opportunita.getOpportunita_importo() > -1) {
            AppPreferences prefs = new AppPreferences(activity);
            String aziendaValuta = prefs.getAziendaValuta();
            String valuta = Ws.getStringResourceByName(activity, aziendaValuta, "");

            importo.setText(activity.opportunita.getOpportunita_importo() + " " + valuta);
            importo_container.setVisibility(View.VISIBLE);
        } else {
            importo_container.setVisibility(View.GONE);
        }
    }
}
