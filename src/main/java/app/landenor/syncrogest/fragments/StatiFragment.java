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
import app.landenor.syncrogest.adapter.FilterStatiAdapter;
import app.landenor.syncrogest.entities.Stato;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;

import java.util.ArrayList;

// Stati
public class StatiFragment extends GenericFragment {
    /**
     * Lists the states so one can be picked. Tapping a row reports the chosen id and name to the
     * host through OnFinishListener; BACK reports a cancel.
     */
    private View view;
    private Activity activity;
    private OnFinishListener mListener;

    // Argomenti
    private int title_id;
    private int subtitle_id;
    private int info_id;
    private ArrayList<Stato> stati;
    private int checked_id;
    private int module_id;

    /**
     * Metodo statico per la costruzione del fragment e del passaggio degli argomenti
     * @param title Titolo delle fiestra.
     * @param subtitle Sottotitolo delle finestra.
     * @param stati Lista degli stati.
     * @param checked Identificativo dello stato.
     * @return Ritorna un'istanza della classe StatiFragment.
     */
    public static StatiFragment newInstance(int title, int subtitle, int info, ArrayList<Stato> stati, int checked, int id_task) {
        // title, subtitle and info are string resource ids, and 0 hides the matching view. checked
        // is a state id, where 0 means nothing is preselected. A positive id_task is shown in the
        // title as " n°" + id. Note that checked is stored under the key "stato_id".
        StatiFragment fragment = new StatiFragment();
        Bundle bundle = new Bundle();

        // Campi
        bundle.putInt("title_id", title);
        bundle.putInt("subtitle_id", subtitle);
        bundle.putInt("info_id", info);
        bundle.putSerializable("stati", stati);
        bundle.putInt("stato_id", checked);
        bundle.putInt("module_id", id_task);

        // Restituisco l'istanza della fragment con i parametri
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Presentazione
        view = inflater.inflate(R.layout.frag_filter_list, container, false);

        // Activity
        activity = getActivity();
        // The host must implement OnFinishListener and be a MenuActivity, or these casts throw
        // ClassCastException.
        mListener = (OnFinishListener) getActivity();
        ((MenuActivity) activity).initLocalSearchView(R.string.cerca_in_stati, new ParentLogged.OnSearchListener(){
            @Override
            public void onSearch(String term) {
                // The adapter is looked up on each search, and the term is applied through its
                // filter.
                FilterStatiAdapter f = (FilterStatiAdapter) ((ListView) view.findViewById(R.id.list)).getAdapter();
                f.getFilter().filter(term);
            }
            @Override
            public void onCancel() { }
        });

        // Campi
        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);
        stati = (ArrayList<Stato>) getArguments().getSerializable("stati");
        checked_id = getArguments().getInt("stato_id", 0);
        // The default of -1 keeps the number out of the title when no id was passed.
        module_id = getArguments().getInt("module_id", -1);

        // Lista
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(new FilterStatiAdapter(activity, stati, list));

        // Check the right item
        if (checked_id != 0) {
            // Find the position into the adapter
            int position = ((FilterStatiAdapter) list.getAdapter()).getPositionById(checked_id);

            // If it is in the list, check it
            if (position > -1) {
                list.setItemChecked(position, true);
                // Scrolls so the checked row is at the top.
                list.setSelectionFromTop(position, 0);
            }
        }

        // Listener
        list.setOnItemClickListener((parent, clicked, position, id) -> salva());

        // Mostro l'avviso se la lista è vuota
        toggleEmptyList();

        // Bottom Bar
        BottomBarView bottomBar = (BottomBarView) view.findViewById(R.id.bottom_bar);
        // Bottone indietro
        bottomBar.addButton(BottomBarButton.BACK, v -> {
            // Check per sicurezza
            if (mListener != null)
                mListener.onStatiCancel();
        });

        // Riferimento per la titolazione (sarà valorizzato o meno in base a ciò ch'è stato passato come argomento)
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        if (title_id > 0) {
            // For id_task 15 the title becomes "<title> n°15".
            if (module_id > 0)
                title.setText(getString(title_id) + " n°" + module_id);
            else
                title.setText(getString(title_id));
        } else
            title.setVisibility(View.GONE);

        // Riferimento per il sottottolo (sarà valorizzato o meno in base a ciò ch'è stato passato come argomento)
        TextView subtitle = (TextView) view.findViewById(R.id.dialog_subtitle);
        if (subtitle_id > 0)
            subtitle.setText(subtitle_id);
        else
            subtitle.setVisibility(View.GONE);

        // Riferimento per il messaggio informateivo in calce alla lista (sarà valorizzato o meno in base a ciò ch'è stato passato come argomento)
        TextView infotext = (TextView) view.findViewById(R.id.dialog_info);
        if (info_id > 0)
            infotext.setText(info_id);
        else
            infotext.setVisibility(View.GONE);


        return view;
    }

    /**
     * Metodo per il confezionamento dei dati e la chiamata verso l'interfaccia di ritorno dei dati.
     */
    private void salva() {
        // Se abbiamo un valore scelto, otteniamo l'id e da questo ricaviamo il nome.
        ListView list = (ListView) view.findViewById(R.id.list);
        // With nothing checked, the result is id 0 with a null name.
        int selectedPosition = list.getCheckedItemPosition();
        int stato_id = 0;
        String stato_nome = null;
        if (selectedPosition != ListView.INVALID_POSITION) {
            // The row id is a long and is narrowed to int to match Stato ids.
            stato_id = (int) list.getItemIdAtPosition(selectedPosition);

            if (stato_id != 0) {
                // Cerco nella lista lo stato
                for (Stato stato : stati) {
                    // The loop does not stop at the first match, so with duplicate ids the last
                    // name wins. An id not in the list leaves the name null.
                    if (stato.getId() == stato_id) {
                        stato_nome = stato.getNome();
                    }
                }
            }
        }

        // Passaggio dei dati tramite l'interfaccia
        if (mListener != null) {
            mListener.onStatiSave(stato_id, stato_nome);
        }
    }

    /**
     * Quando la lista è vuota mostro l'avviso
     */
    private void toggleEmptyList() {
        // Riferimenti
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_placeholder);
        // The placeholder and the list are shown in turn; a null list counts as empty.
        ImageView img = (ImageView) view.findViewById(R.id.img_icona);
        CapsTextView txt = (CapsTextView) view.findViewById(R.id.subTitlePlaceholder);
        ListView list = (ListView) view.findViewById(R.id.list);

        // Controllo lo scopo della schermata
        if (stati == null || stati.size() == 0) {
            // Mostro l'avviso
            layout.setVisibility(View.VISIBLE);

            img.setImageResource(R.drawable.ic_icons8_status_on_50);
            txt.setText(R.string.la_lista_degli_stati_verra_visualizzata_qui);

            // Nascondo la lista
            list.setVisibility(View.GONE);
        } else {
            // Nascondo l'avviso
            layout.setVisibility(View.GONE);

            // Mostro la lista
            list.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Interfaccia di ritorno dei dati
     */
    public interface OnFinishListener {
        /**
         * onStatiSave may receive id 0 and a null name when nothing is chosen.
         */
        void onStatiSave(int stato_id, String stato_nome);
        void onStatiCancel();
    }

}
