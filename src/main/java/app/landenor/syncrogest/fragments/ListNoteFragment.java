/*
 * Shows the notes attached to the record open in the host detail activity, fetched from the web
 * service and listed in a RecyclerView. onCreateView checks the host activity's type to pick the
 * record id, title and ModuleType, then builds the list with a NoteAdapter that calls back into
 * this fragment and runs the first onLoad. onLoad runs again when visibility changes, on any
 * activity result, and when the adapter reports an update or a remove action. Each run replaces
 * the whole list and toggles the empty-state placeholder. The moduleType chosen at creation
 * decides both the request and which JSON array holds the notes.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.Application;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.adapter.NoteAdapter;
import app.landenor.syncrogest.anagrafiche.activities.DettaglioAnagrafica;
import app.landenor.syncrogest.commessa.activities.DettaglioCommessa;
import app.landenor.syncrogest.crm.activities.DettaglioCrm;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Nota;
import app.landenor.syncrogest.entities.NotificationData;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.impianto.activities.DettaglioImpianto;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.prodotto.activities.DettaglioProdotto;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.WsNote;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives item callbacks from NoteAdapter. Clicks and long clicks are ignored; updates and remove
 * actions reload the list from the server.
 */
public class ListNoteFragment extends PageFragment implements RecyclerViewCallback<Nota> {
    private View view;

    /**
     * Copied from the host detail activity in onCreateView and null if the host matches none of
     * the known types.
     */
    NotificationData notificationData;

    TextView title;
    TextView txt_subtitle;

    // Activity
    private Activity activity;

    private ArrayList<Nota> note;

    RecyclerView lv_note;
    LinearLayout layout_placeholder;
    NoteAdapter adapter;

    /**
     * Stays -1 when the host is not one of the six detail activities or its record is null; onLoad
     * then requests notes for id "-1".
     */
    int idModule;
    private ModuleType moduleType;

    long contatore;

    public final int REQUEST_ADD_NOTE = 2223;

    /**
     * Defaults apply until onCreateView reads the host activity; a host that matches no branch
     * keeps them.
     */
    public ListNoteFragment() {
        idModule = -1;
        notificationData = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragdett_note, container, false);

        title = view.findViewById(R.id.title);
        txt_subtitle = view.findViewById(R.id.txt_subtitle);

        // Set activity
        activity = getActivity();

        layout_placeholder = (LinearLayout) view.findViewById(R.id.layout_placeholder);

        activity = getActivity();
        // Default subtitle; only the intervento branch below replaces it, with the internal-notes
        // string.
        txt_subtitle.setText(R.string.note);

        // Determine the module from the host activity
        String activity_title = "";
        // Each branch takes the record from the host. For DettaglioIntervento the record is a
        // static field of that class; for the others it is an instance field of the activity. The
        // title is the module label plus " N. " plus the record counter, so a counter of 42 gives
        // "<label> N. 42". With a null record the title stays empty.
        if (this.activity instanceof DettaglioIntervento) {
            this.notificationData = ((DettaglioIntervento) this.activity).notificationData;
            if (DettaglioIntervento.intervento != null) {
                idModule = DettaglioIntervento.intervento.getInterventoId();
                activity_title = getResources().getString(R.string.intervento) + " N. " + DettaglioIntervento.intervento.getInterventoContatore();
                contatore = DettaglioIntervento.intervento.getInterventoContatore();
            }
            txt_subtitle.setText(R.string.note_interne);
            moduleType = ModuleType.MOD_INTERVENTI;
        } else if (this.activity instanceof DettaglioAnagrafica) {
            DettaglioAnagrafica dettaglio_anagrafica = (DettaglioAnagrafica) this.activity;
            this.notificationData = dettaglio_anagrafica.notificationData;
            if (dettaglio_anagrafica.anagrafica != null) {
                activity_title = getResources().getString(R.string.anagrafica) + " N. " + dettaglio_anagrafica.anagrafica.getAnagraficaContatore();
                idModule = dettaglio_anagrafica.anagrafica.getAnagraficaId();
                contatore = dettaglio_anagrafica.anagrafica.getAnagraficaContatore();
            }
            moduleType = ModuleType.MOD_CLIENTI;
        } else if (this.activity instanceof DettaglioCommessa) {
            DettaglioCommessa dettaglio_commessa = (DettaglioCommessa) this.activity;
            this.notificationData = dettaglio_commessa.notificationData;
            if (dettaglio_commessa.commessa != null) {
                activity_title = getResources().getString(R.string.commessa) + " N. " + dettaglio_commessa.commessa.getCommessaContatore();
                idModule = dettaglio_commessa.commessa.getCommessa_id();
                contatore = dettaglio_commessa.commessa.getCommessaContatore();
            }
            moduleType = ModuleType.MOD_COMMESSE;
        } else if (this.activity instanceof DettaglioImpianto) {
            DettaglioImpianto dettaglio_impianto = (DettaglioImpianto) this.activity;
            this.notificationData = dettaglio_impianto.notificationData;
            if (dettaglio_impianto.impianto != null) {
                activity_title = getResources().getString(R.string.impianto) + " N. " + dettaglio_impianto.impianto.getImpiantoContatore();
                idModule = dettaglio_impianto.impianto.getImpiantoId();
                contatore = dettaglio_impianto.impianto.getImpiantoContatore();
            }
            moduleType = ModuleType.MOD_IMPIANTI;
        }else if (this.activity instanceof DettaglioCrm) {
            DettaglioCrm dettaglio_crm = (DettaglioCrm) this.activity;
            this.notificationData = dettaglio_crm.notificationData;
            if (dettaglio_crm.opportunita != null) {
                activity_title = getResources().getString(R.string.opportunity) + " N. " + dettaglio_crm.opportunita.getOpportunita_contatore();
                idModule = dettaglio_crm.opportunita.getOpportunita_id();
                contatore = dettaglio_crm.opportunita.getOpportunita_contatore();
            }
            moduleType = ModuleType.MOD_OPPORTUNITA;
        }else if (this.activity instanceof DettaglioProdotto) {
            DettaglioProdotto dettaglio_prodotto = (DettaglioProdotto) this.activity;
            this.notificationData = dettaglio_prodotto.notificationData;
            if (dettaglio_prodotto.prodotto != null) {
                activity_title = getResources().getString(R.string.prodotto) + " N. " + dettaglio_prodotto.prodotto.getProdottoContatore();
                idModule = dettaglio_prodotto.prodotto.getProdottoId();
                contatore = dettaglio_prodotto.prodotto.getProdottoContatore();
            }
            // If no branch matched, moduleType stays null and is passed as null to the adapter and
            // to WsNote.
            moduleType = ModuleType.MOD_PRODOTTI;
        }

        // Set activity title
        title.setText(activity_title);

        // Starts empty so the adapter has a list to show before the first response arrives.
        note = new ArrayList<>();

        // RecyclerView
        lv_note = (RecyclerView) view.findViewById(R.id.intervento_note);

        // Linear manager is mandatory
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        lv_note.setLayoutManager(layoutManager);

        // Divider
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));
        lv_note.addItemDecoration(dividerItemDecoration);

         // Create adapter
        adapter = new NoteAdapter(Application.context, activity, note, this, false, moduleType);
        lv_note.setAdapter(adapter);

        onLoad();

        return view;
    }

    /**
     * The visibility flag is not checked, so both showing and hiding the page trigger a reload.
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
       onLoad();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the requestCode or resultCode, so returning from any activity started
        // here refreshes the notes.
        onLoad();
    }

    @Override
    public void onLoad() {
        // layout_placeholder is assigned only in onCreateView, so a call that comes before the
        // view exists (setUserVisibleHint can) returns without a request.
        if (layout_placeholder == null) return;
        // The dialog shown here is dismissed at the end of onResponse and at the start of onFail.
        LoadingDialog.getLoadingDialog(activity).show();
        WsNote.getNote(String.valueOf(idModule), moduleType, new ApiCallback() {
            @Override
            public void onResponse(int code, JSONObject response) {
                // A new list is built on every response, so a non-OK HTTP code, a status_code
                // other than 1 or a parse error leaves the screen empty with the placeholder.
                note = new ArrayList<Nota>();
                if (code == HttpURLConnection.HTTP_OK) {
                    try {
                        int status_code = response.getInt("status_code");
                        JSONObject data = null;
                        try {
                            response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Any status_code other than 1 leaves the list empty without a toast.
                        if (status_code == 1) {
                            data = response.optJSONObject("data");

                            // Intervention notes arrive under "note_intervento"; every other
                            // module uses "note".
                            if(moduleType == ModuleType.MOD_INTERVENTI) {
                                JSONArray note_intervento = data.optJSONArray("note_intervento");
                                Nota nota_elem;

                                for (int i = 0; i < note_intervento.length(); i++) {
                                    nota_elem = new Nota(new JSONUtil(note_intervento.getJSONObject(i)), moduleType);
                                    note.add(nota_elem);
                                }
                            }
                            else{
                                JSONArray note_intervento = data.optJSONArray("note");
                                Nota nota_elem;

                                for (int i = 0; i < note_intervento.length(); i++) {
                                    nota_elem = new Nota(new JSONUtil(note_intervento.getJSONObject(i)), moduleType);
                                    note.add(nota_elem);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Notes already added before the JSONException stay in the list and are
                        // still shown below.
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                // Runs for every HTTP code, so the adapter always shows the list built in this
                // response.
                adapter.setItems(note);
                adapter.notifyDataSetChanged();
                // The placeholder is visible only when no note was parsed.
                if (note.size() == 0) {
                    if (layout_placeholder.getVisibility() == View.GONE) {
                        layout_placeholder.setVisibility(View.VISIBLE);
                    }
                } else {
                    layout_placeholder.setVisibility(View.GONE);
                }

                LoadingDialog.getLoadingDialog(activity).dismiss();
            }

            @Override
            public void onFail(ApiError error) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // An error code of 999 suppresses the toast, but the list is still cleared.
                if(error.getCode()!= 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                // This list is always empty, so the placeholder always ends up visible after a
                // failure.
                note  = new ArrayList<Nota>();
                adapter.setItems(note);
                adapter.notifyDataSetChanged();
                if(note.size() == 0){
                    if(layout_placeholder.getVisibility() == View.GONE){
                        layout_placeholder.setVisibility(View.VISIBLE);
                    }
                }else{
                    layout_placeholder.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(int position, Nota item) {

    }

    @Override
    public void onLongClick(int position, Nota item) {

    }

    @Override
    public void onUpdate(int position, Nota item) {
        // Reloads the whole list from the server instead of patching the single position.
        onLoad();
    }

    @Override
    public void onAction(RecyclerViewOnActionEnum action, Nota item) {
        // Only the remove action reloads; any other action is ignored.
        if (action == RecyclerViewOnActionEnum.remove) {
            onLoad();
        }
    }
}
