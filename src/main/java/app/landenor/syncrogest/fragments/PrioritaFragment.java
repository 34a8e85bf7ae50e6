/*
 * Shows a searchable, single-choice list of priorities in a dialog-style layout and reports the
 * pick to the hosting activity. newInstance packs into the arguments the string resource ids for
 * the title, subtitle and info text, the priority list, an id to preselect and a module number.
 * onCreateView reads those arguments, builds the adapter, checks and scrolls to the preselected
 * row, and wires up search, row taps and the back button. A row tap runs salva, which sends the
 * checked priority's id, name and color to the host through OnFinishListener; the back button
 * calls onPrioritaCancel instead. The host activity must be a MenuActivity implementing
 * OnFinishListener, or the casts in onCreateView throw.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.adapter.FilterPrioritaAdapter;
import app.landenor.syncrogest.entities.Priorita;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;

import java.util.ArrayList;

public class PrioritaFragment extends GenericFragment {

    private Activity activity;
    private View view;

    private int title_id, subtitle_id, info_id, module_id, checked_id;
    private ArrayList<Priorita> priorita;

    private OnFinishListener mListener;

    /**
     * onPrioritaSave receives id 0 with null name and color when no row is checked or no priority
     * matches the checked id.
     */
    public interface OnFinishListener {
        void onPrioritaSave(int priorita_id, String nome, String color);

        void onPrioritaCancel();
    }

    /**
     * The id argument is stored under "priorita_id", and a value of 0 or less preselects nothing.
     * A resource id of 0 hides the matching text view.
     */
    public static PrioritaFragment newInstance(int title_id, int subtitle_id, int info_id, ArrayList<Priorita> priorita, int id, int module_id) {
        PrioritaFragment fragment = new PrioritaFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle_id);
        args.putInt("info_id", info_id);
        args.putSerializable("priorita", priorita);
        args.putInt("priorita_id", id);
        args.putInt("module_id", module_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.frag_filter_list, container, false);

        activity = getActivity();
        mListener = (OnFinishListener) activity;
        ((MenuActivity) activity).initLocalSearchView(R.string.cerca_in_priorita, new ParentLogged.OnSearchListener() {

            @Override
            public void onSearch(String query) {
                ((FilterPrioritaAdapter) ((ListView) view.findViewById(R.id.list)).getAdapter()).getFilter().filter(query);
            }

            @Override
            public void onCancel() {

            }
        });

        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);
        priorita = (ArrayList<Priorita>) getArguments().getSerializable("priorita");
        checked_id = getArguments().getInt("priorita_id", 0);
        module_id = getArguments().getInt("module_id", 0);

        ListView list = ((ListView) view.findViewById(R.id.list));
        list.setAdapter(new FilterPrioritaAdapter(activity, priorita, list));

        // Preselection happens only for a positive id that the adapter can locate. A negative
        // position means the id is absent, and nothing is checked.
        if (checked_id > 0) {
            final int pos = ((FilterPrioritaAdapter) list.getAdapter()).getPositionById(checked_id);
            if (pos > -1) {
                list.setItemChecked(pos, true);
                list.setSelectionFromTop(pos, 0);
            }
        }

        // Any tap saves at once. The priority is read from the list's checked position, not from
        // the position passed to this listener.
        list.setOnItemClickListener((parent, view, position, id) -> salva());

        toggleEmptyList();

        ((BottomBarView) view.findViewById(R.id.bottom_bar)).addButton(BottomBarButton.BACK, v -> {
            if (mListener != null) {
                mListener.onPrioritaCancel();
            }
        });

        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        if (title_id > 0) {
            if (module_id > 0) {
                // For example, a title of "Modulo" with module_id 3 reads "Modulo n°3".
                title.setText(getString(title_id) + " n°" + module_id);
            } else {
                title.setText(getString(title_id));
            }
        } else {
            title.setVisibility(View.GONE);
        }

        TextView subtitle = (TextView) view.findViewById(R.id.dialog_subtitle);
        if (subtitle_id > 0) {
            subtitle.setText(subtitle_id);
        } else {
            subtitle.setVisibility(View.GONE);
        }

        TextView info = (TextView) view.findViewById(R.id.dialog_info);
        if (info_id > 0) {
            info.setText(info_id);
        } else {
            info.setVisibility(View.GONE);
        }

        return view;
    }

    private void salva() {
        ListView list = ((ListView) view.findViewById(R.id.list));
        int index = list.getCheckedItemPosition();

        String nome = null;
        String color = null;

        int id = 0;
        if (index != AbsListView.INVALID_POSITION) {
            // The id comes from the adapter's item id. Name and color are then found by scanning
            // the full unfiltered list, and if ids repeat, the last match wins.
            id = (int) list.getItemIdAtPosition(index);
            if (id > 0) {
                for (Priorita p : priorita) {
                    if (p.getId() == id) {
                        nome = p.getNome();
                        color = p.getColor();
                    }
                }
            }
        }

        if (mListener != null) {
            mListener.onPrioritaSave(id, nome, color);
        }
    }

    private void toggleEmptyList() {
        LinearLayout msg = (LinearLayout) view.findViewById(R.id.layout_placeholder);
        ImageView icon = (ImageView) view.findViewById(R.id.img_icona);
        CapsTextView subtitle = (CapsTextView) view.findViewById(R.id.subTitlePlaceholder);
        ListView list = (ListView) view.findViewById(R.id.list);
        // The placeholder depends on the full list, not on search results. A search that matches
        // nothing still shows the empty list view.
        if (priorita == null || priorita.size() == 0) {
            msg.setVisibility(View.VISIBLE);
            icon.setImageResource(R.drawable.icons8_traffic_light_50);
            subtitle.setText(R.string.la_lista_delle_priorita_verra_visualizzata_qui);
            list.setVisibility(View.GONE);
        } else {
            msg.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }
}
