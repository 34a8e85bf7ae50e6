/*
 * Fills a read-only detail page for the intervention held in the static
 * DettaglioIntervento.intervento field. onCreateView inflates the layout, sets the title from the
 * intervention counter and then calls onLoad. onLoad writes each field into its view and hides a
 * whole row when the linked id is not positive or the text is null or empty. Client, job, plant,
 * on-behalf-of client, contact and location become underlined links that open another detail
 * screen or a directions dialog. Every read goes through the shared static field, so it must be
 * set before the view is built.
 */
package app.landenor.syncrogest.intervento.details;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;

public class Descrizione extends PageFragment {

    /**
     * Host activity, cast from getActivity(), which is null when the fragment is not attached; the
     * click handlers pass it on as the context.
     */
    private DettaglioIntervento activity;
    TextView title;
    private View view;

    /**
     * Empty public no-argument constructor, which Android needs to re-create the fragment.
     */
    public Descrizione() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragdett_intervento_descrizione, container, false);
        title = view.findViewById(R.id.title);
        activity = (DettaglioIntervento) getActivity();
        // The title changes only when all three are present and the counter is positive, e.g.
        // counter 12 gives the intervento string followed by " N. 12"; otherwise the layout's own
        // text stays.
        if(title!=null && activity!=null && DettaglioIntervento.intervento!=null) {
            if(DettaglioIntervento.intervento.getInterventoContatore()>0) {
                title.setText(getResources().getString(R.string.intervento) + " N. " + DettaglioIntervento.intervento.getInterventoContatore());
            }
        }
        // Runs after view and activity are assigned, because onLoad looks up views through the
        // view field and hands activity to the link helpers.
        onLoad();
        return view;
    }

    @Override
    public void onLoad() {
        TextView data = view.findViewById(R.id.intervento_data);
        data.setText(DettaglioIntervento.intervento.getInterventoDataString());

        TextView cliente = view.findViewById(R.id.intervento_cliente);
        cliente.setText(DettaglioIntervento.intervento.getInterventoAnagraficaRagioneSociale());
        AppUtility.underlineTextAndIconUrl(activity, cliente);
        // The lambda reads the static intervention when tapped, not when bound, and passes the
        // client id as a string to open the client detail screen.
        cliente.setOnClickListener(v -> AppUtility.goToDetail(activity, ModuleType.MOD_CLIENTI, String.valueOf(DettaglioIntervento.intervento.getInterventoClienteId())));

        TextView lingua = view.findViewById(R.id.intervento_lingua);
        lingua.setText(DettaglioIntervento.intervento.getIntervento_lang());

        ViewGroup commessaContainer = view.findViewById(R.id.intervento_commessa_container);

        TextView commessa = view.findViewById(R.id.intervento_commessa);
        // A positive job id means a job is linked; an id of 0 or below hides the whole row, label
        // included, not just the value.
        if(DettaglioIntervento.intervento.getInterventoCommessaId()>0) {
            commessa.setText(DettaglioIntervento.intervento.getInterventoCommessaTitolo());
            AppUtility.underlineTextAndIconUrl(activity, commessa);
            commessa.setOnClickListener(v -> AppUtility.goToDetail(activity, ModuleType.MOD_COMMESSE, String.valueOf(DettaglioIntervento.intervento.getInterventoCommessaId())));
        }
        else {
            commessaContainer.setVisibility(View.GONE);
        }

        ViewGroup impiantoContainer = view.findViewById(R.id.intervento_impianto_container);

        TextView impianto = view.findViewById(R.id.intervento_impianto);
        if(DettaglioIntervento.intervento.getInterventoImpiantoId()>0) {
            impianto.setText(DettaglioIntervento.intervento.getInterventoImpiantoNome());
            AppUtility.underlineTextAndIconUrl(activity, impianto);
            impianto.setOnClickListener(v -> AppUtility.goToDetail(activity, ModuleType.MOD_IMPIANTI, String.valueOf(DettaglioIntervento.intervento.getInterventoImpiantoId())));
        }
        else {
            impiantoContainer.setVisibility(View.GONE);
        }

        ViewGroup categoriaContainer = view.findViewById(R.id.intervento_categoria_container);

        TextView categoria = view.findViewById(R.id.intervento_categoria);
        // Category, state and priority use the same positive-id rule but stay plain text with no
        // link.
        if(DettaglioIntervento.intervento.getInterventoCategoriaId()>0) {
            categoria.setText(DettaglioIntervento.intervento.getInterventoCategoriaDescrizione());
        }
        else {
            categoriaContainer.setVisibility(View.GONE);
        }

        ViewGroup statoContainer = view.findViewById(R.id.intervento_stato_container);

        TextView stato = view.findViewById(R.id.intervento_stato);
        if(DettaglioIntervento.intervento.getInterventoStatoId()>0) {
            stato.setText(DettaglioIntervento.intervento.getInterventoStatoDescrizione());
        }
        else {
            statoContainer.setVisibility(View.GONE);
        }

        ViewGroup prioritaContainer = view.findViewById(R.id.intervento_priorita_container);

        TextView priorita = view.findViewById(R.id.intervento_priorita);
        if(DettaglioIntervento.intervento.getInterventoPrioritaId()>0) {
            priorita.setText(DettaglioIntervento.intervento.getInterventoPrioritaDescrizione());
        }
        else {
            prioritaContainer.setVisibility(View.GONE);
        }

        TextView fatturato = view.findViewById(R.id.intervento_fatturato);
        // The string resource is looked up by a name built from a prefix plus the raw value, e.g.
        // value 1 gives "fatturato_value1".
        fatturato.setText(Ws.getStringResourceByName(activity, "fatturato_value" + DettaglioIntervento.intervento.getInterventoFatturato(), ""));

        TextView direttoChiamata = view.findViewById(R.id.intervento_diritto_chiamata);
        // The boolean maps to the yes and no string resources, so this row is never hidden.
        if(DettaglioIntervento.intervento.getInterventoDirittoDiChiamata()) {
            direttoChiamata.setText(R.string.si);
        }
        else {
            direttoChiamata.setText(R.string.no);
        }

        ViewGroup localitaContainer = view.findViewById(R.id.intervento_localita_container);

        TextView localita = view.findViewById(R.id.intervento_localita);
        String sLocalita = DettaglioIntervento.intervento.getInterventoLocalita();
        // A null or empty location hides the row; otherwise the text is underlined and made
        // tappable.
        if(sLocalita!=null && sLocalita.length()>0) {
            AppUtility.underlineTextAndIconUrl(activity, localita);
            localita.setOnClickListener(v -> {
                if(activity != null) {
                    // The loading dialog is shown before the directions request, and the
                    // completion callback dismisses it through runOnUiThread, so the dismissal
                    // always happens on the UI thread.
                    LoadingDialog.getLoadingDialog(activity).show();
                    activity.openDirectionsDialog(3, R.string.intervento, R.string.indicazioni, 0, DettaglioIntervento.intervento.getInterventoLocalita(), null, () -> {
                        activity.runOnUiThread(() -> LoadingDialog.getLoadingDialog(activity).dismiss());
                    });
                }
            });
            // The text is set after the listener; the lambda above rereads the location from the
            // intervention instead of using sLocalita.
            localita.setText(sLocalita);
        }
        else {
            localitaContainer.setVisibility(View.GONE);
        }

        ViewGroup descrizioneContainer = view.findViewById(R.id.intervento_descrizione_container);

        TextView descrizione = view.findViewById(R.id.intervento_descrizione);
        String sDescrizione = DettaglioIntervento.intervento.getInterventoDescrizioneClean();
        if(sDescrizione!=null && sDescrizione.length()>0) {
            // The description is converted from its escaped form to HTML before Html.fromHtml
            // renders it, while the notes below go to Html.fromHtml unchanged.
            descrizione.setText(Html.fromHtml(AppUtility.normalizeFromEscapeToHmtl(sDescrizione)));
        }
        else {
            descrizioneContainer.setVisibility(View.GONE);
        }

        ViewGroup noteContainer = view.findViewById(R.id.intervento_note_container);

        TextView note = view.findViewById(R.id.intervento_note);
        String sNote = DettaglioIntervento.intervento.getIntervento_note();
        if(sNote!=null && sNote.length()>0) {
            note.setText(Html.fromHtml(sNote));
        }
        else {
            noteContainer.setVisibility(View.GONE);
        }

        LinearLayout percontodiLayout = view.findViewById(R.id.intervento_percontodi_container);
        TextView percontodi = view.findViewById(R.id.intervento_percontodi);
        // The on-behalf-of row needs both a non-null name and a positive id; visibility is set
        // explicitly in both branches.
        if(DettaglioIntervento.intervento.getIntervento_cliente_rag_soc_perconto()!=null &&
           DettaglioIntervento.intervento.getIntervento_percontodi_id()>0) {
            percontodiLayout.setVisibility(View.VISIBLE);
            percontodi.setText(DettaglioIntervento.intervento.getIntervento_cliente_rag_soc_perconto());
            AppUtility.underlineTextAndIconUrl(activity, percontodi);
            // The tap opens the clients module with the on-behalf-of id, not the intervention's
            // own client id.
            percontodi.setOnClickListener(v -> AppUtility.goToDetail(activity, ModuleType.MOD_CLIENTI, String.valueOf(DettaglioIntervento.intervento.getIntervento_percontodi_id())));
        }
        else {
            percontodiLayout.setVisibility(View.GONE);
        }

        LinearLayout referenteLayout = view.findViewById(R.id.intervento_referente_container);
        TextView referente = view.findViewById(R.id.intervento_referente);
        // The contact row uses the same rule as the one above: a non-null name and a positive id.
        // Its tap opens the contacts module.
        if(DettaglioIntervento.intervento.getIntervento_referente()!=null &&
           DettaglioIntervento.intervento.getIntervento_referente_id()>0) {
            referenteLayout.setVisibility(View.VISIBLE);
            referente.setText(DettaglioIntervento.intervento.getIntervento_referente());
            AppUtility.underlineTextAndIconUrl(activity, referente);
            referente.setOnClickListener(v -> AppUtility.goToDetail(activity, ModuleType.MOD_CONTATTI, String.valueOf(DettaglioIntervento.intervento.getIntervento_referente_id())));
        }
        else {
            referenteLayout.setVisibility(View.GONE);
        }
    }
}
