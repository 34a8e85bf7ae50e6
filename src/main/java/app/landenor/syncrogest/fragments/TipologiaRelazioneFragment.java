/*
 * Shows a searchable, single-pick list of relation types that is passed in as a serialized
 * argument, and reports the chosen type's id and text to the host activity. onCreateView connects
 * the host's search box to the adapter's filter, builds the adapter, preselects the row whose id
 * was given, and fills or hides the title, subtitle and info texts. A tap calls salva, which turns
 * the checked row into an id and a text for OnFinishListener. The back button reports a cancel.
 * The host must be a MenuActivity that implements OnFinishListener.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.adapter.FilterTipologiaRelazioneAdapter;
import app.landenor.syncrogest.entities.TipologiaRelazione;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;

import java.util.ArrayList;

public class TipologiaRelazioneFragment extends GenericFragment {

    private int module_id;
    private int title_id;
    private int subtitle_id;
    private int info_id;
    private int checked_id;
    private View view;
    private OnFinishListener mListener;
    private Activity activity;
    /**
     * Relation types taken from the arguments; toggleEmptyList treats null the same as empty.
     */
    private ArrayList<TipologiaRelazione> tipologiaRelaziones;


    /**
     * The list is stored with putSerializable, so its elements must be serializable whenever the
     * Bundle is written out, for example when the fragment's state is saved.
     */
    public static TipologiaRelazioneFragment newInstance(int title_id, int subtitle_id, int info_id, ArrayList<TipologiaRelazione> tipologiaRelaziones, int checked_id, int module_id) {
        TipologiaRelazioneFragment dialog = new TipologiaRelazioneFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("title_id", title_id);
        arguments.putInt("subtitle_id", subtitle_id);
        arguments.putInt("info_id", info_id);
        arguments.putSerializable("tipologia_relazione", tipologiaRelaziones);
        arguments.putInt("tipologia_relazione_id", checked_id);
        arguments.putInt("module_id", module_id);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_filter_list, container, false);

        activity = getActivity();
        // Both casts throw ClassCastException unless the host is a MenuActivity that implements
        // OnFinishListener.
        mListener=(OnFinishListener) activity;
        MenuActivity menuActivity = (MenuActivity) activity;
        menuActivity.initLocalSearchView(R.string.cerca_in_relazioni, new ParentLogged.OnSearchListener() {
            @Override
            public void onSearch(String pattern) {
                // Each search re-fetches the adapter and hands the pattern to its Filter, which
                // runs asynchronously.
                ListView list = view.findViewById(R.id.list);
                FilterTipologiaRelazioneAdapter adapter = (FilterTipologiaRelazioneAdapter) list.getAdapter();
                Filter filter = adapter.getFilter();
                filter.filter(pattern);
            }

            @Override
            public void onCancel() {

            }
        });

        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);
        // Unchecked cast back to the list type that newInstance stored.
        tipologiaRelaziones = (ArrayList<TipologiaRelazione>) getArguments().getSerializable("tipologia_relazione");
        checked_id = getArguments().getInt("tipologia_relazione_id", 0);
        module_id = getArguments().getInt("module_id", 0);

        ListView list = view.findViewById(R.id.list);
        list.setAdapter(new FilterTipologiaRelazioneAdapter(activity, tipologiaRelaziones, list));
        // Only a positive id is looked up, and only a found position is checked and scrolled to
        // the top.
        if(checked_id > 0) {
            int position = ((FilterTipologiaRelazioneAdapter)list.getAdapter()).getPositionById(checked_id);
            if(position > -1){
                list.setItemChecked(position, true);
                list.setSelectionFromTop(position, 0);
            }

        }

        // A tap saves at once; ListView has already updated its checked position when this
        // listener runs.
        list.setOnItemClickListener((adapterView, view, i, l) -> salva());

        toggleEmptyList();

        BottomBarView bar = view.findViewById(R.id.bottom_bar);
        bar.addButton(BottomBarButton.BACK, view -> {
            if (mListener != null) {
                mListener.onTipologiaRelazioneCancel();
            }
        });

        TextView dialog_title = view.findViewById(R.id.dialog_title);
        if(title_id > 0) {
            // With module_id 12, the header is the title text followed by " n°12"; a title id of 0
            // hides the header.
            if(module_id > 0)
                dialog_title.setText(getString(title_id) + " n°"+module_id);
            else
                dialog_title.setText(getString(title_id));
        }
        else dialog_title.setVisibility(View.GONE);

        TextView dialog_subtitle = view.findViewById(R.id.dialog_subtitle);
        if(subtitle_id > 0) dialog_subtitle.setText(subtitle_id);
        else dialog_subtitle.setVisibility(View.GONE);

        TextView dialog_info = view.findViewById(R.id.dialog_info);
        if(info_id > 0) dialog_info.setText(info_id);
        else dialog_info.setVisibility(View.GONE);

        return view;
    }

    /**
     * Reads the adapter's item id at the checked position and looks up that type's text in the
     * full list. When nothing is checked the host gets id -1 and null text. When a row is checked
     * but no type matches, it gets the item id with null text. Non-positive ids are not skipped,
     * and with duplicate ids the last match wins because the loop never breaks.
     */
    private void salva() {
        ListView list = view.findViewById(R.id.list);
        int position = list.getCheckedItemPosition();
        int id = -1;
        String text = null;
        if(position != ListView.INVALID_POSITION) {
            id = (int) list.getItemIdAtPosition(position);
            for(TipologiaRelazione relazione : tipologiaRelaziones) {
                if(relazione.getId() == id)
                    text = relazione.getTesto();
            }
        }
        if (mListener != null)
            mListener.onTipologiaRelazioneSave(id, text);
    }

    /**
     * Switches between the placeholder and the list based on the full list passed in, not on the
     * filtered results.
     */
    private void toggleEmptyList() {
        LinearLayout linearTickets = view.findViewById(R.id.layout_placeholder);
        ImageView imgFeed = view.findViewById(R.id.img_icona);
        CapsTextView subtitle = view.findViewById(R.id.subTitlePlaceholder);

        ListView list = view.findViewById(R.id.list);
        if(tipologiaRelaziones == null || tipologiaRelaziones.size() == 0) {
            linearTickets.setVisibility(View.VISIBLE);
            imgFeed.setImageResource(R.drawable.ic_icons8_brand_50);
            subtitle.setText(R.string.la_lista_delle_tipologie_relazioni_verranno_visualizzate_qui);
            list.setVisibility(View.GONE);
        }
        else {
            linearTickets.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the host; an id of -1 means no row was checked.
     */
    public interface OnFinishListener {
        void onTipologiaRelazioneCancel();
        void onTipologiaRelazioneSave(int id, String text);
    }
}
