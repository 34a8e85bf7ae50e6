/*
 * Shows the contacts cached in the "contatti_list" preferences section as a searchable single-pick
 * list and reports the picked Contatto to the host activity. newInstance puts the title ids,
 * preselected contact id, a flag hiding the add button, an anagrafica id and ragione sociale, and
 * a module id into the arguments. onCreateView reads them, parses the JSON with Gson, sets up the
 * placeholder views, fills a FilterContattiAdapter, marks the preselected row and builds the
 * bottom bar. A row click runs salva, which takes the Contatto object from the checked row and
 * calls onContattoSaved with its id, a "nome cognome" label and the object itself. The add action
 * goes through WsContatti and passes an Anagrafica built from the stored values only when both are
 * set.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.adapter.FilterContattiAdapter;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.Contatto;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;
import app.landenor.syncrogest.webservice.WsContatti;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Frammento contenente la lista dei contatti
 */
public class ContattoFragment extends GenericFragment {
    private Activity activity;
    private OnFinishListener mListener;
    private View view;

    /**
     * Placeholder views, looked up and given their icon and text once in onCreateView.
     * toggleEmptyList only switches their visibility, so it must run after they are assigned.
     */
    private LinearLayout layout_placeholder;
    private ImageView img_icona;
    private CapsTextView subTitlePlaceholder;

    /**
     * Id of the contact to preselect, read from "contatto_id"; 0 or less marks nothing.
     */
    private int checked_id;
    private int module_id;
    /**
     * Used by onAddContattoClicked together with anagrafica_ragione_sociale. An Anagrafica is
     * passed only when the id is above 0 and the name is not null.
     */
    private int anagrafica_id;
    private int title_id;
    private int subtitle_id;
    private int info_id;
    private String anagrafica_ragione_sociale;
    /**
     * Parsed from the cached JSON and null when that JSON is missing. It is the full, unfiltered
     * list checked by toggleEmptyList.
     */
    private ArrayList<Contatto> contatti;

    /**
     * interfaccia per la gestione del salvataggio o meno della selezione
     */
    public interface OnFinishListener {
        void onContattoCancel();
        /**
         * Gets id 0, a null label and a null contact when no row is checked.
         */
        void onContattoSaved(int id, String label, Contatto contatto);
    }

    /**
     * nuova istanza di questo frammento
     *
     * @param title_id    id della stringa col titolo del frammento
     * @param subtitle_id id della stringa con il sottotitolo del frammento
     * @param info_id     id della stringa con l'info del frammento
     * @param contatto_id id contatto selezionato
     * @return nuova istanza di ContattoFragment
     */
    public static ContattoFragment newInstance(int title_id, int subtitle_id, int info_id, int contatto_id, boolean hide_add_button, int anagraficaId, String anagraficaRagioneSociale, int moduleId) {
        ContattoFragment fragment = new ContattoFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("title_id", title_id);
        arguments.putInt("subtitle_id", subtitle_id);
        arguments.putInt("info_id", info_id);
        arguments.putInt("contatto_id", contatto_id);
        // Stored under "hide_add_client" and read with a default of false, so the add button shows
        // unless this is true and provided permissions allow it.
        arguments.putBoolean("hide_add_client", hide_add_button);
        arguments.putInt("anagrafica_id", anagraficaId);
        arguments.putString("anagrafica_ragione_sociale", anagraficaRagioneSociale);
        arguments.putInt("module_id", moduleId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_filter_list, container, false);
        activity = getActivity();
        // Unchecked casts: the host must implement OnFinishListener and be a MenuActivity, or a
        // ClassCastException is thrown.
        mListener = (OnFinishListener) activity;

        // Looked up before the search listener so the listener can capture it. The adapter itself
        // is still read at query time.
        ListView list = view.findViewById(R.id.list);

        MenuActivity menuActivity = (MenuActivity) activity;
        menuActivity.initLocalSearchView(R.string.cerca_in_contatti, new ParentLogged.OnSearchListener() {
            @Override
            public void onSearch(String query) {
                FilterContattiAdapter adapter = (FilterContattiAdapter) list.getAdapter();
                adapter.getFilter().filter(query);
            }

            @Override
            public void onCancel() {

            }
        });

        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);
        module_id = getArguments().getInt("module_id", 0);
        anagrafica_id = getArguments().getInt("anagrafica_id", 0);
        anagrafica_ragione_sociale = getArguments().getString("anagrafica_ragione_sociale", null);

        // se i dati non sono disponibili mostro un errore e chiudo
        String json = AppPreferences.getDataFromSection(activity, "contatti_list");
        // The early return skips the placeholder setup, adapter, bottom bar and titles. The
        // activity closes when the dialog button is pressed.
        if (json == null) {
            Dialogs.showDialogButtonOK(getActivity(), getString(R.string.info), getString(R.string.errore_caricamento_info_retry), new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                    activity.finish();
                }
            });
            return view;
        }

        layout_placeholder = view.findViewById(R.id.layout_placeholder);
        img_icona = view.findViewById(R.id.img_icona);
        subTitlePlaceholder = view.findViewById(R.id.subTitlePlaceholder);
        // Icon and text are fixed here once, because toggleEmptyList only changes visibility.
        img_icona.setImageResource(R.drawable.ic_icons8_smart_card_50);
        subTitlePlaceholder.setText(getString(R.string.i_nuovi_elementi_aggiunti_veranno_visualizzati_qui));

        // The anonymous TypeToken subclass keeps the element type, so Gson returns Contatto
        // objects.
        Type listType = new TypeToken<ArrayList<Contatto>>() {}.getType();
        contatti = new Gson().fromJson(json, listType);

        checked_id = getArguments().getInt("contatto_id", 0);

        // carico la lista
        list.setAdapter(new FilterContattiAdapter(activity, contatti, list));

        // evidenzio il corrente
        if (checked_id > 0) {
            FilterContattiAdapter adp = (FilterContattiAdapter) list.getAdapter();
            // A result of -1 or below means the id is absent. A found row is checked and scrolled
            // to the top.
            int position = adp.getPositionById(checked_id);
            if (position > -1) {
                list.setItemChecked(position, true);
                list.setSelectionFromTop(position, 0);
            }
        }

        // salva uses the checked position, not this click's position, so the result follows the
        // list's check state.
        list.setOnItemClickListener((parent, view, position, id) -> salva());

        // Must come after the placeholder fields are assigned above, since it uses them directly.
        toggleEmptyList();

        BottomBarView bottomBar = view.findViewById(R.id.bottom_bar);
        bottomBar.addButton(BottomBarButton.BACK, button -> {
            if (mListener != null)
                mListener.onContattoCancel();
        });
        PermessiUtil perm = new PermessiUtil(activity);
        // The add button needs both write permission on contacts and a false hide_add_client
        // argument. Back is always added.
        if (perm.canWriteOnContatti() && !getArguments().getBoolean("hide_add_client", false))
            bottomBar.addButton(BottomBarButton.ADD, button -> onAddContattoClicked());


        TextView title = view.findViewById(R.id.dialog_title);
        if (title_id > 0) {
            // Example: module_id 12 gives the resource text followed by " n°12"; 0 gives the text
            // alone.
            if(module_id > 0) {
                title.setText(getString(this.title_id) + " n°" + module_id);
            } else {
                title.setText(getString(title_id));
            }
        } else {
            title.setVisibility(View.GONE);
        }

        TextView subtitle = view.findViewById(R.id.dialog_subtitle);
        if (subtitle_id > 0) {
            subtitle.setText(subtitle_id);
        } else {
            subtitle.setVisibility(View.GONE);
        }

        TextView info = view.findViewById(R.id.dialog_info);
        if (info_id > 0) {
            info.setText(info_id);
        } else {
            info.setVisibility(View.GONE);
        }

        return view;
    }

    public void onAddContattoClicked() {
        Anagrafica anagrafica = null;
        // Both values are required. For example, anagrafica_id 0 with a non-null name still leaves
        // anagrafica null, and null is what gets passed.
        if(anagrafica_ragione_sociale != null && anagrafica_id > 0) {
            anagrafica = new Anagrafica();
            anagrafica.setAnagraficaRagioneSociale(anagrafica_ragione_sociale);
            anagrafica.setAnagraficaId(anagrafica_id);
        }
        // Hands off to WsContatti.insertContattoActivity with the host activity, the Anagrafica
        // (possibly null) and a fixed true.
        WsContatti.insertContattoActivity(activity, anagrafica, true);
    }

    /**
     * metodo salva(). Conferma la selezione del contatto e ritorna il risultato
     */
    private void salva() {
        ListView list = view.findViewById(R.id.list);

        int position = list.getCheckedItemPosition();

        int id = 0;
        String label = null;
        Contatto contatto = null;

        if (position != ListView.INVALID_POSITION) {
            // The adapter item is taken as a Contatto itself, so no lookup in contatti is needed
            // and the object is passed on to the listener.
            contatto = (Contatto) list.getItemAtPosition(position);
            id = contatto.getContattoId();
            // Example: nome "A" and cognome "B" give the label "A B".
            label = contatto.getContattoNome() + " " + contatto.getContattoCognome();
        }

        if (mListener != null)
            mListener.onContattoSaved(id, label, contatto);
    }

    /**
     * metodo toggleEmptyList(). Aggiorna il placeholder che mostra che la lista è vuota
     */
    private void toggleEmptyList() {
        // gestisco se mostrare il placeholder per lista vuota o la lista dei contatti
        ListView list = view.findViewById(R.id.list);
        // Uses the full parsed list, so a search that hides every row keeps the list visible. A
        // null list counts as empty.
        if (contatti == null || contatti.size() == 0) {
            layout_placeholder.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            layout_placeholder.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }
}
