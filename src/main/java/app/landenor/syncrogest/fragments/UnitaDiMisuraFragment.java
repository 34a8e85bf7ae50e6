/*
 * Shows a searchable, single-pick list of UnitaDiMisura entries and reports the choice to the
 * hosting activity. newInstance serializes the resource ids, the list, the preselected id and an
 * optional Prodotto into the arguments; onCreateView reads them, fills the adapter, preselects a
 * row, and sets up search, the back button and the header texts. A row tap calls salva, which
 * sends the checked row's id and matching name to onUDMSave; back calls onUDMCancel. The title can
 * carry the product's counter instead of a module number.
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
import app.landenor.syncrogest.adapter.FilterUnitaDiMisuraAdapter;
import app.landenor.syncrogest.entities.Prodotto;
import app.landenor.syncrogest.entities.UnitaDiMisura;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;

import java.util.ArrayList;

public class UnitaDiMisuraFragment extends GenericFragment {
    /**
     * Package-private and restored from the arguments; it may be null when no product was given.
     */
    Prodotto prodotto;
    private int title_id;
    private int subtitle_id;
    private int info_id;
    private OnFinishListener mListener;
    private Activity activity;
    private View view;
    private ArrayList<UnitaDiMisura> udms;
    /**
     * Only positive ids preselect a row; the default is 0.
     */
    private int checked_id;

    /**
     * Keys must match onCreateView; checked_id goes under "udm_id" and the product is serialized
     * under "prodotto".
     */
    public static UnitaDiMisuraFragment newInstance(int title_id, int subtitle_id, int info_id,
                                      ArrayList<UnitaDiMisura> udms,
                                      int checked_id,
                                      Prodotto prodotto) {
        UnitaDiMisuraFragment fragment = new UnitaDiMisuraFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle_id);
        args.putInt("info_id", info_id);
        args.putSerializable("udms", udms);
        args.putInt("udm_id", checked_id);
        args.putSerializable("prodotto", prodotto);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before the search listener is set up, since onSearch reads this field when each
        // query arrives.
        view = inflater.inflate(R.layout.frag_filter_list, container, false);
        activity = getActivity();
        // A ClassCastException here means the activity does not implement OnFinishListener.
        mListener = (OnFinishListener) activity;
        ((MenuActivity) activity).initLocalSearchView(R.string.cerca_in_udm, new ParentLogged.OnSearchListener() {
            // Filters through the adapter the list holds when the query runs, which is set a few
            // statements below.
            @Override
            public void onSearch(String query) {
                ((FilterUnitaDiMisuraAdapter) ((ListView) view.findViewById(R.id.list)).getAdapter()).getFilter().filter(query);
            }

            @Override
            public void onCancel() {
            }
        });

        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);
        udms = (ArrayList<UnitaDiMisura>) getArguments().getSerializable("udms");
        // The title code below guards against a null product.
        prodotto = (Prodotto) getArguments().getSerializable("prodotto");
        checked_id = getArguments().getInt("udm_id", 0);

        ListView listView = view.findViewById(R.id.list);
        FilterUnitaDiMisuraAdapter adapter = new FilterUnitaDiMisuraAdapter(activity, udms, listView);
        listView.setAdapter(adapter);
        // Scrolls the preselected row to the top; a -1 position means the id isn't in the adapter,
        // and nothing is checked.
        if (checked_id > 0) {
            int position = ((FilterUnitaDiMisuraAdapter) listView.getAdapter()).getPositionById(checked_id);
            if (position > -1) {
                listView.setItemChecked(position, true);
                listView.setSelectionFromTop(position, 0);
            }
        }
        // Runs once, on the unfiltered udms list, so later search results don't change the
        // placeholder.
        toggleEmptyList();

        BottomBarView bottomBarView = view.findViewById(R.id.bottom_bar);
        bottomBarView.addButton(BottomBarButton.BACK, v -> {
            if (mListener != null) {
                mListener.onUDMCancel();
            }
        });

        // Tapping a row saves at once.
        listView.setOnItemClickListener((adapterView, view1, i, l) -> salva());

        TextView titleTextView = view.findViewById(R.id.dialog_title);
        if (title_id > 0) {
            // The counter is appended after a single space, for example title "X" with counter 2
            // reads "X 2"; a null product or a counter of 0 or less gives "X".
            if ((prodotto != null) && (prodotto.getProdottoContatore() > 0)) {
                titleTextView.setText(getString(title_id) + " " + prodotto.getProdottoContatore());
            } else {
                titleTextView.setText(getString(title_id));
            }
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        TextView subtitleTextView = view.findViewById(R.id.dialog_subtitle);
        if (subtitle_id > 0) {
            subtitleTextView.setText(subtitle_id);
        } else {
            subtitleTextView.setVisibility(View.GONE);
        }

        TextView infoTextView = view.findViewById(R.id.dialog_info);
        if (info_id > 0) {
            infoTextView.setText(info_id);
        } else {
            infoTextView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * With nothing checked the listener gets id 0 and a null name.
     */
    private void salva() {
        ListView listView = view.findViewById(R.id.list);
        int checked = listView.getCheckedItemPosition();
        int id = 0;
        String nome = null;

        if (checked != ListView.INVALID_POSITION) {
            // The row id becomes the reported id as is; only positive ids are looked up, so a zero
            // or negative id is sent with a null name.
            id = (int) listView.getItemIdAtPosition(checked);
            if (id > 0) {
                // No break, so the last unit with that id supplies the name; with no match nome
                // stays null.
                for (UnitaDiMisura unitaDiMisura : udms) {
                    if (unitaDiMisura.getId() == id) {
                        nome = unitaDiMisura.getNome();
                    }
                }
            }
        }
        if (mListener != null) {
            mListener.onUDMSave(id, nome);
        }
    }

    /**
     * Same empty-list switch as the other pickers, with a measuring icon and its own text.
     */
    private void toggleEmptyList() {
        LinearLayout placeholder_layout = view.findViewById(R.id.layout_placeholder);
        ImageView imageView = view.findViewById(R.id.img_icona);
        CapsTextView placeholderText = view.findViewById(R.id.subTitlePlaceholder);
        ListView lista = view.findViewById(R.id.list);
        if ((udms == null) || (udms.size() == 0)) {
            placeholder_layout.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_icons8_misura_50);
            placeholderText.setText(R.string.le_unita_di_misura_verranno_visualizzate_qui);
            lista.setVisibility(View.GONE);
        } else {
            placeholder_layout.setVisibility(View.GONE);
            lista.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Contract the host activity implements; id 0 with a null name means no row was checked.
     */
    public interface OnFinishListener {
        void onUDMSave(int id, String nome);

        void onUDMCancel();
    }
}
