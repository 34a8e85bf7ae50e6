/*
 * Shows a searchable, single-pick list of TipologiaTrasferta entries and reports the pick to the
 * hosting activity. newInstance packs the resource ids, the list, the preselected id and a module
 * number into the arguments Bundle. onCreateView reads them back, sets up the adapter, search box,
 * row taps and back button, and fills the header texts. A tap on a row runs salva, which turns the
 * checked row's id into a name and calls onTipologiaTrasfertaSaved; the back button calls
 * onTipologiaTrasfertaCancel. The host activity must be both a MenuActivity and an
 * OnFinishListener.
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
import app.landenor.syncrogest.adapter.FilterTipologiaTrasfertaAdapter;
import app.landenor.syncrogest.entities.TipologiaTrasferta;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;

import java.util.ArrayList;

public class TipologiaTrasfertaFragment extends GenericFragment {
    private int title_id;
    private int subtitle_id;
    private int info_id;
    /**
     * Host activity cast to the callback interface in onCreateView; salva and the back button
     * still check it for null before calling it.
     */
    private OnFinishListener mListener;
    private Activity activity;
    private View view;
    private ArrayList<TipologiaTrasferta> tipologiaTrasfertaArrayList;
    /**
     * Id of the row to preselect; 0 means none, and 0 is also the default when the argument is
     * missing.
     */
    private int checked_id;
    /**
     * Appended to the title as " n°" plus the number, but only when it is positive; it defaults to
     * -1.
     */
    private int module_id;

    /**
     * Each value goes under a fixed key that onCreateView must read back with the same name;
     * checked_id is stored under "tipologia_id".
     */
    public static TipologiaTrasfertaFragment newInstance(int title_id, int subtitle_id, int info_id,
                                      ArrayList<TipologiaTrasferta> tipologiaTrasfertaArrayList,
                                      int checked_id, int module_id) {
        TipologiaTrasfertaFragment fragment = new TipologiaTrasfertaFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle_id);
        args.putInt("info_id", info_id);
        args.putSerializable("tipologiaTrasferta", tipologiaTrasfertaArrayList);
        args.putInt("tipologia_id", checked_id);
        args.putInt("module_id", module_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before the search listener is built, because onSearch looks the ListView up
        // through this field each time a query arrives.
        view = inflater.inflate(R.layout.frag_filter_list, container, false);
        activity = getActivity();
        // Throws ClassCastException if the activity doesn't implement OnFinishListener; the next
        // statement also requires a MenuActivity.
        mListener = (OnFinishListener) activity;
        ((MenuActivity) activity).initLocalSearchView(R.string.key_cerca_trasferta, new ParentLogged.OnSearchListener() {
            // Filters through whatever adapter the list holds when the query arrives, so it works
            // even though setAdapter runs further down.
            @Override
            public void onSearch(String query) {
                ((FilterTipologiaTrasfertaAdapter) ((ListView) view.findViewById(R.id.list)).getAdapter()).getFilter().filter(query);
            }

            @Override
            public void onCancel() {
            }
        });

        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);
        tipologiaTrasfertaArrayList = (ArrayList<TipologiaTrasferta>) getArguments().getSerializable("tipologiaTrasferta");
        checked_id = getArguments().getInt("tipologia_id", 0);
        // A missing module number gives -1, so the title gets no suffix.
        module_id = getArguments().getInt("module_id", -1);

        ListView listView = view.findViewById(R.id.list);
        FilterTipologiaTrasfertaAdapter adapter = new FilterTipologiaTrasfertaAdapter(activity, tipologiaTrasfertaArrayList, listView);
        listView.setAdapter(adapter);

        // Preselects the row for checked_id and scrolls it to the top; a -1 from getPositionById
        // means the id isn't in the adapter, and then nothing is checked.
        if (checked_id != 0) {
            int position = ((FilterTipologiaTrasfertaAdapter) listView.getAdapter()).getPositionById(checked_id);
            if (position > -1) {
                listView.setItemChecked(position, true);
                listView.setSelectionFromTop(position, 0);
            }
        }
        // Every tap saves at once; no separate confirm button is added.
        listView.setOnItemClickListener((adapterView, view1, i, l) -> salva());
        // Runs only here, on the unfiltered argument list, so the placeholder reflects what was
        // passed in and not later search results.
        toggleEmptyList();

        BottomBarView bottomBarView = view.findViewById(R.id.bottom_bar);
        bottomBarView.addButton(BottomBarButton.BACK, v -> {
            if (mListener != null) {
                mListener.onTipologiaTrasfertaCancel();
            }
        });

        TextView titleTextView = view.findViewById(R.id.dialog_title);
        // For example, if title_id resolves to "X" and module_id is 3, the title reads "X n°3";
        // with module_id 0 or -1 it reads "X".
        if (title_id > 0) {
            if (module_id > 0) {
                titleTextView.setText(getString(title_id) + " n°" + module_id);
            } else {
                titleTextView.setText(getString(title_id));
            }
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        TextView subtitleTextView = view.findViewById(R.id.dialog_subtitle);
        // An id of 0 or below hides the view instead of showing empty text.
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
     * Reports the checked row to the listener; with nothing checked it sends id 0 and a null name.
     */
    private void salva() {
        ListView listView = view.findViewById(R.id.list);
        // getCheckedItemPosition returns INVALID_POSITION unless the ListView is in single-choice
        // mode and a row is checked.
        int checked = listView.getCheckedItemPosition();
        int id = 0;
        String nome = null;

        if (checked != ListView.INVALID_POSITION) {
            // The adapter's long row id is narrowed to int and used directly as the entity id.
            id = (int) listView.getItemIdAtPosition(checked);
            if (id != 0) {
                // Scans the whole list without breaking, so if two entries share the id the last
                // one's name wins; with no match nome stays null.
                for (TipologiaTrasferta tipologiaTipologiaTrasferta : tipologiaTrasfertaArrayList) {
                    if (tipologiaTipologiaTrasferta.getId() == id) {
                        nome = tipologiaTipologiaTrasferta.getNome();
                    }
                }
            }
        }
        if (mListener != null) {
            mListener.onTipologiaTrasfertaSaved(id, nome);
        }
    }

    private void toggleEmptyList() {
        LinearLayout placeholder_layout = view.findViewById(R.id.layout_placeholder);
        ImageView imageView = view.findViewById(R.id.img_icona);
        CapsTextView placeholderText = view.findViewById(R.id.subTitlePlaceholder);
        ListView lista = view.findViewById(R.id.list);
        if ((tipologiaTrasfertaArrayList == null) || (tipologiaTrasfertaArrayList.size() == 0)) {
            placeholder_layout.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_icons8_status_on_50);
            placeholderText.setText(R.string.le_tipologie_trasferta_verra_visualizzata_qui);
            lista.setVisibility(View.GONE);
        } else {
            placeholder_layout.setVisibility(View.GONE);
            lista.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Contract the host activity implements; id 0 with a null name means no selection could be
     * resolved.
     */
    public interface OnFinishListener {
        void onTipologiaTrasfertaSaved(int id, String nome);

        void onTipologiaTrasfertaCancel();
    }
}
