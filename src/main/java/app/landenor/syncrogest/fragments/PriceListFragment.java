/*
 * Shows the price lists as a single-choice list, lets the user filter them through the menu's
 * local search, and reports the tapped list's id and title to the host activity. The caller passes
 * the lists as a serializable ArrayList, along with string resource ids for the title, subtitle
 * and info lines and the id to pre-check. Tapping any row saves at once, and the back button
 * cancels. The host must be a MenuActivity that implements OnFinishListener.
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
import app.landenor.syncrogest.adapter.FilterPriceListAdapter;
import app.landenor.syncrogest.entities.ListinoProdotti;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;

import java.util.ArrayList;

public class PriceListFragment extends GenericFragment {

    /**
     * The host receives the chosen id and title on save. When nothing is checked, it receives 0
     * and null.
     */
    public interface OnFinishListener {
        void onPriceListSave(int listino_id, String listino_nome);
        void onPriceListCancel();
    }

    private View view;
    private Activity activity;

    private OnFinishListener mListener;

    private ArrayList<ListinoProdotti> listinoProdotti;

    private int title_id, subtitle_id, info_id, checked_id;

    /**
     * A checked_id of 0 or less means nothing is pre-checked. The list travels through
     * putSerializable and is cast back to an ArrayList in onCreateView.
     */
    public static PriceListFragment newInstance(int title_id, int subtitle_id, int info_id, ArrayList<ListinoProdotti> pricelist, int checked_id) {
        PriceListFragment fragment = new PriceListFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle_id);
        args.putInt("info_id", info_id);
        args.putSerializable("pricelist", pricelist);
        args.putInt("checked_id", checked_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_filter_list, container, false);
        activity = getActivity();
        mListener = (OnFinishListener) activity;

        MenuActivity menuActivity = (MenuActivity) activity;
        menuActivity.initLocalSearchView(R.string.cerca_in_price_lists, new ParentLogged.OnSearchListener() {
            @Override
            public void onSearch(String text) {
                // The search text is applied through the adapter's Filter, so filtering changes
                // which rows show while listinoProdotti itself is left alone.
                ListView list = view.findViewById(R.id.list);
                ((FilterPriceListAdapter)list.getAdapter()).getFilter().filter(text);
            }

            @Override
            public void onCancel() { }
        });

        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);
        listinoProdotti = (ArrayList<ListinoProdotti>) getArguments().getSerializable("pricelist");
        checked_id = getArguments().getInt("checked_id", 0);
        ListView list = view.findViewById(R.id.list);
        FilterPriceListAdapter adapter = new FilterPriceListAdapter(activity, listinoProdotti, list);
        list.setAdapter(adapter);

        // The adapter maps the id to a row position and returns -1 when the id is not in the list.
        // A found row is checked and scrolled to the top of the list.
        if (checked_id > 0) {
            int position = ((FilterPriceListAdapter)list.getAdapter()).getPositionById(checked_id);
            if (position > -1) {
                list.setItemChecked(position, true);
                list.setSelectionFromTop(position, 0);
            }
        }
        toggleEmptyList();

        // Each row tap calls salva straight away, so there is no separate save button.
        list.setOnItemClickListener((parent, v, position, id) -> salva());

        BottomBarView bottomBarView = view.findViewById(R.id.bottom_bar);

        bottomBarView.addButton(BottomBarButton.BACK, v -> {
            if (mListener != null) {
                mListener.onPriceListCancel();
            }
        });

        TextView dialog_title = view.findViewById(R.id.dialog_title);
        if (title_id > 0) {
            dialog_title.setText(title_id);
        } else {
            dialog_title.setVisibility(View.GONE);
        }

        TextView dialog_subtitle = view.findViewById(R.id.dialog_subtitle);
        if (subtitle_id > 0) {
            dialog_subtitle.setText(subtitle_id);
        } else {
            dialog_subtitle.setVisibility(View.GONE);
        }

        TextView dialog_info = view.findViewById(R.id.dialog_info);
        if (info_id > 0) {
            dialog_info.setText(info_id);
        } else {
            dialog_info.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * The adapter's item id at the checked row is taken as the price-list id, and its title is
     * found by scanning listinoProdotti. For example, a checked row with id 7 returns the title of
     * the entry whose id is 7. If several entries share that id, the last one wins. If the id is
     * not positive, the title stays null.
     */
    private void salva() {
        ListView list = view.findViewById(R.id.list);
        int position = list.getCheckedItemPosition();
        int id = 0;
        String nome = null;

        if (position != ListView.INVALID_POSITION) {
            id = (int) list.getItemIdAtPosition(position);
            if (id > 0) {
                for (ListinoProdotti listino : listinoProdotti) {
                    if (listino.getListino_id() == id) {
                        nome = listino.getListino_titolo();
                    }
                }
            }
        }

        if (mListener != null) {
            mListener.onPriceListSave(id, nome);
        }
    }

    /**
     * The placeholder icon and text replace the list when the list is null or has no entries.
     * Otherwise the placeholder is hidden and the list is shown.
     */
    private void toggleEmptyList() {

        LinearLayout layout_placeholder = view.findViewById(R.id.layout_placeholder);
        ImageView img_icona = view.findViewById(R.id.img_icona);
        CapsTextView subTitlePlaceholder = view.findViewById(R.id.subTitlePlaceholder);

        ListView list = view.findViewById(R.id.list);

        if (listinoProdotti == null || listinoProdotti.size() == 0) {
            layout_placeholder.setVisibility(View.VISIBLE);
            img_icona.setImageResource(R.drawable.ic_icons8_list_50);
            subTitlePlaceholder.setText(R.string.i_lisitini_verranno_visualizzati_qui);
            list.setVisibility(View.GONE);
        } else {
            layout_placeholder.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }
}
