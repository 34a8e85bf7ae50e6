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
import app.landenor.syncrogest.adapter.FilterTariffaAdapter;
import app.landenor.syncrogest.entities.Tariffa;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;

import java.util.ArrayList;

// Tariffe
public class TariffaFragment extends GenericFragment {
    /**
     * List screen for choosing a tariff. Unlike StatiFragment it returns the whole Tariffa object,
     * has a SAVE button, and sets up no search view.
     */
    private View view;
    private Activity activity;
    private OnFinishListener mListener;

    // Argomenti
    private int title_id;
    private int subtitle_id;
    private int info_id;
    private ArrayList<Tariffa> tariffa;
    private int module_id;
    private int checked_id;

    /**
     * Metodo statico per la costruzione del fragment e del passaggio degli argomenti
     * @param title Titolo delle fiestra.
     * @param subtitle Sottotitolo delle finestra.
     * @param tariffa Lista delle tariffe.
     * @return Ritorna un'istanza della classe TariffaFragment.
     */
    public static TariffaFragment newInstance(int title, int subtitle, int info, ArrayList<Tariffa> tariffa, int id_task, int checked) {
        // Argument order differs from StatiFragment: id_task comes before checked. The tariffs are
        // stored under the key "tariffe" and the preselected id under "tariffa_id".
        TariffaFragment fragment = new TariffaFragment();
        Bundle bundle = new Bundle();

        // Campi
        bundle.putInt("title_id", title);
        bundle.putInt("subtitle_id", subtitle);
        bundle.putInt("info_id", info);
        bundle.putSerializable("tariffe", tariffa);
        bundle.putInt("module_id", id_task);
        bundle.putInt("tariffa_id", checked);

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
        // The host must implement TariffaFragment.OnFinishListener, or the cast throws
        // ClassCastException.
        mListener = (TariffaFragment.OnFinishListener) getActivity();

        // Campi
        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);
        tariffa = (ArrayList<Tariffa>) getArguments().getSerializable("tariffe");
        // Default is 0 here and -1 in StatiFragment. Both keep the number out of the title,
        // because only positive values are shown.
        module_id = getArguments().getInt("module_id", 0);
        checked_id = getArguments().getInt("tariffa_id", 0);

        // Lista
        final ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(new FilterTariffaAdapter(activity, tariffa, list));

        // Check the right item
        if (checked_id > -1) {
            // Find the position into the adapter
            int position = ((FilterTariffaAdapter) list.getAdapter()).getPositionById(checked_id);

            // If it is in the list, check it
            if (position > -1) {
                list.setItemChecked(position, true);
                list.setSelectionFromTop(position, 0);
            }
        }

        // Listener
        list.setOnItemClickListener((parent, clicked, position, id) -> salva(position));

        // Mostro l'avviso se la lista è vuota
        toggleEmptyList();

        // Bottom Bar
        BottomBarView bottomBar = (BottomBarView) view.findViewById(R.id.bottom_bar);
        // Bottone indietro
        bottomBar.addButton(BottomBarButton.BACK, v -> {
            // Check per sicurezza
            if (mListener != null)
                mListener.onTariffaCancel();
        });
        // Bottobe salva
        bottomBar.addButton(BottomBarButton.SAVE,v-> {
            int checkedPosition = list.getCheckedItemPosition();
            if (checkedPosition != ListView.INVALID_POSITION)
                salva(checkedPosition);
        });

        // Riferimento per la titolazione (sarà valorizzato o meno in base a ciò ch'è stato passato come argomento)
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        if (title_id > 0) {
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
    private void salva(int position) {

        // Passaggio dei dati tramite l'interfaccia
        if (mListener != null) {
            // Without a listener nothing is reported.
            mListener.onTariffaSave(tariffa.get(position));
        }
    }

    /**
     * Quando la lista è vuota mostro l'avviso
     */
    private void toggleEmptyList() {
        // Riferimenti
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_placeholder);
        ImageView img = (ImageView) view.findViewById(R.id.img_icona);
        CapsTextView txt = (CapsTextView) view.findViewById(R.id.subTitlePlaceholder);
        ListView list = (ListView) view.findViewById(R.id.list);

        // Controllo lo scopo della schermata
        if (tariffa == null || tariffa.size() == 0) {
            // Mostro l'avviso
            layout.setVisibility(View.VISIBLE);

            img.setImageResource(R.drawable.icons8_marker_50);
            txt.setText(R.string.le_tariffe_verranno_visualizzate_qui);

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
         * onTariffaSave receives the Tariffa taken from the list passed in the arguments.
         */
        void onTariffaSave(Tariffa tariffa);
        void onTariffaCancel();
    }

}
