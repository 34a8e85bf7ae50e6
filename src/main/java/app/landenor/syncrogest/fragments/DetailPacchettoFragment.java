/*
 * Shows the read-only detail of one Pacchetto passed in as a fragment argument. newInstance packs
 * the titles, counter and entity into a Bundle. onCreateView unpacks them, adds a back button that
 * finishes the host, sets the header and fills the rows through loadData. loadData runs again on
 * every onResume, so the fields are rebound each time the fragment returns to the foreground.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.entities.Pacchetto;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;

public class DetailPacchettoFragment extends GenericFragment {

    private View view;
    private Activity activity;
    private int title_id;
    private int subtitle_id;
    private int module_id;
    private Pacchetto pacchetto;
    private int contatore;

    TextView dialog_title;
    TextView dialog_subtitle;

    LinearLayout titolo_container;
    LinearLayout quantita_container;
    LinearLayout datacreazione_container;
    LinearLayout descrizione_container;

    CapsTextView titolo;
    CapsTextView quantita;
    CapsTextView datacreazione;
    CapsTextView descrizione;

    /**
     * The Pacchetto must be Serializable to travel in the arguments Bundle; if it is null, every
     * row keeps its layout default.
     */
    public static DetailPacchettoFragment newInstance(int title_id, int subtitle_id, int module_id, Pacchetto pacchetto, int contatore) {
        DetailPacchettoFragment frag = new DetailPacchettoFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle_id);
        args.putInt("contatore", contatore);
        args.putSerializable("pacchetto", pacchetto);
        args.putInt("module_id", module_id);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.frag_detail_pacchetto, container, false);
        activity = getActivity();
        ((MenuActivity) activity).initGlobalSearchView((MenuActivity) activity, false);

        this.title_id = getArguments().getInt("title_id", 0);
        this.subtitle_id = getArguments().getInt("subtitle_id", 0);
        this.module_id = getArguments().getInt("module_id", 0);
        this.pacchetto = (Pacchetto) getArguments().getSerializable("pacchetto");
        this.contatore = getArguments().getInt("contatore", 0);

        BottomBarView bbv = view.findViewById(R.id.bottom_bar);
        // Back closes the whole host activity rather than popping the fragment.
        bbv.addButton(BottomBarButton.BACK, v -> {
            getActivity().finish();
        });

        titolo_container = view.findViewById(R.id.name_container);
        quantita_container = view.findViewById(R.id.code_container);
        datacreazione_container = view.findViewById(R.id.seriale_container);
        descrizione_container = view.findViewById(R.id.descrizione_container);

        titolo = view.findViewById(R.id.titolo);
        quantita = view.findViewById(R.id.quantita);
        datacreazione = view.findViewById(R.id.datacreazione);
        descrizione = view.findViewById(R.id.descrizione);

        dialog_title = view.findViewById(R.id.dialog_title);
        // title_id 0 hides the title. A positive contatore such as 2 appends the qta_n string and
        // "2", separated by spaces.
        if (title_id > 0) {
            if (contatore > 0)
                dialog_title.setText(getString(this.title_id) + " " + getString(R.string.qta_n) + " " + contatore);
            else
                dialog_title.setText(getString(this.title_id));
        } else {
            dialog_title.setVisibility(View.GONE);
        }
        dialog_subtitle = view.findViewById(R.id.dialog_subtitle);
        if (subtitle_id > 0)
            dialog_subtitle.setText(subtitle_id);
        else
            dialog_subtitle.setVisibility(View.GONE);
        loadData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadData also ran in onCreateView, so on first display the rows are filled twice with
        // the same values.
        loadData();
    }

    public void loadData() {
        if (pacchetto != null) {
            titolo.setText(this.pacchetto.getCommessa_pacchetto_ore_titolo());
            // String.valueOf makes the quantity plain text, so setText never takes the resource-id
            // overload for a raw int.
            quantita.setText(String.valueOf(this.pacchetto.getCommessa_pacchetto_ore_quantita()));
            datacreazione.setText(this.pacchetto.getCommessa_pacchetto_ore_created());
            // Only the description row can hide, and only when it is null; an empty string keeps
            // it visible but blank. Title, quantity and creation date are set without checks.
            if (this.pacchetto.getCommessa_pacchetto_ore_descrizione() != null) {
                descrizione_container.setVisibility(View.VISIBLE);
                descrizione.setText(this.pacchetto.getCommessa_pacchetto_ore_descrizione());
            } else
                descrizione_container.setVisibility(View.GONE);
        }
    }
}
