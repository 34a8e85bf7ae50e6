/*
 * Shows a searchable, single-choice list of countries passed in through the fragment arguments and
 * reports the user's pick back to the hosting activity. newInstance packs the header resource ids,
 * the country list and the preselected id into a Bundle. onCreateView reads them back, attaches a
 * FilterCountriesAdapter, checks and scrolls to the preselected row, and wires up the search
 * field, the back button and row taps. A row tap runs salva, which turns the checked row into an
 * id, name and ISO code for onCountrySave; the back button calls onCountryCancel instead. The
 * hosting activity must be a MenuActivity and implement OnFinishListener, because onCreateView
 * casts it to both.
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
import app.landenor.syncrogest.adapter.FilterCountriesAdapter;
import app.landenor.syncrogest.entities.Country;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;

import java.util.ArrayList;
import java.util.Iterator;

public class CountriesFragment extends GenericFragment {

    /**
     * Set to the hosting activity in onCreateView; the cast throws a ClassCastException there if
     * the activity does not implement OnFinishListener.
     */
    private OnFinishListener mListener;
    /**
     * A value of 0 for title_id, subtitle_id or info_id hides the matching text view; a module_id
     * of 0 or below keeps the number out of the title.
     */
    private int title_id, subtitle_id, info_id, module_id;
    private ArrayList<Country> countries;
    /**
     * Id of the country to check when the view opens; 0 or below leaves every row unchecked.
     */
    private int checked_id;
    private View view;
    private Activity activity;

    public interface OnFinishListener {
        /**
         * Receives id 0 with a null name and iso when no row is checked or the checked row's id is
         * not positive.
         */
        void onCountrySave(int id, String nome, String iso);
        void onCountryCancel();
    }

    // newInstance
    public static CountriesFragment newInstance(int title_id, int subtitle_id, int info_id, ArrayList<Country> countries, int id, int module_id) {
        CountriesFragment f = new CountriesFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle_id);
        args.putInt("info_id", info_id);
        args.putSerializable("countries", countries);
        args.putInt("module_id", module_id);
        args.putInt("country_id", id);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_filter_list, container, false);
        activity = getActivity();
        mListener = (OnFinishListener) activity;
        // search
        ((MenuActivity) activity).initLocalSearchView(R.string.cerca_in_countries, new ParentLogged.OnSearchListener() {
            @Override
            public void onSearch(String query) {
                ListView list = view.findViewById(R.id.list);
                FilterCountriesAdapter adapter = (FilterCountriesAdapter) list.getAdapter();
                adapter.getFilter().filter(query);
            }
            @Override
            public void onCancel() {

            }
        });
        // ricavo i parametri
        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);
        module_id = getArguments().getInt("module_id", 0);
        countries = (ArrayList<Country>) getArguments().getSerializable("countries");
        // getInt returns the given default of 0 when the key is absent, which means no preselected
        // country.
        checked_id = getArguments().getInt("country_id", 0);
        //
        ListView list = view.findViewById(R.id.list);
        list.setAdapter(new FilterCountriesAdapter(activity, countries, list));
        // imposto la riga corrente
        if(checked_id > 0) {
            // A position of -1 means the adapter found no row with that id; the row is then
            // neither checked nor scrolled to.
            int position = ((FilterCountriesAdapter) list.getAdapter()).getPositionById(checked_id);
            if(position > -1) {
                list.setItemChecked(position, true);
                // An offset of 0 scrolls the checked row to the top edge of the list.
                list.setSelectionFromTop(position, 0);
            }
        }
        // empty placeholder
        toggleEmptyList();
        // sub-view
        BottomBarView sub_view = view.findViewById(R.id.bottom_bar);
        sub_view.addButton(BottomBarButton.BACK, v -> {
            if(mListener != null) {
                mListener.onCountryCancel();
            }
        });
        // imposto l'edit
        list.setOnItemClickListener((parent, view, position, id) -> {
            salva();
        });
        // attivo il titolo, il sottotitolo, le info
        TextView txtTitle = view.findViewById(R.id.dialog_title);
        if(title_id > 0) {
            if(module_id > 0) {
                // For example, a title text of "X" with module_id 3 gives "X n°3".
                txtTitle.setText(getString(title_id) + " n°" + module_id);
            } else {
                txtTitle.setText(getString(title_id));
            }
        } else {
            txtTitle.setVisibility(View.GONE);
        }
        TextView txtSubtitle = view.findViewById(R.id.dialog_subtitle);
        if(subtitle_id > 0) {
            txtSubtitle.setText(subtitle_id);
        } else {
            txtSubtitle.setVisibility(View.GONE);
        }
        TextView txtInfo = view.findViewById(R.id.dialog_info);
        if(info_id > 0) {
            txtInfo.setText(info_id);
        } else {
            txtInfo.setVisibility(View.GONE);
        }
        return view;
    }

    // salva
    private void salva() {
        ListView list = view.findViewById(R.id.list);
        int checked_position = list.getCheckedItemPosition();
        int id = 0; String nome = null; String iso = null;
        if(checked_position != ListView.INVALID_POSITION) {
            id = (int) list.getItemIdAtPosition(checked_position);
            if(id > 0) {
                Iterator<Country> iterator = countries.iterator();
                while(iterator.hasNext()) {
                    Country country = iterator.next();
                    if (country.getId() == id) {
                        nome = country.getNome();
                        iso = country.getIso();
                        break;
                    }
                }
            }
        }
        if(mListener != null) {
            mListener.onCountrySave(id, nome, iso);
        }
    }

    /**
     * Shows the placeholder icon and message and hides the list when countries is null or empty,
     * and does the opposite otherwise. It is called only from onCreateView, so it reflects the
     * list as first loaded and does not change while a search is filtering rows.
     */
    private void toggleEmptyList() {
        LinearLayout layout_placeholder = view.findViewById(R.id.layout_placeholder);
        ImageView img_icona = view.findViewById(R.id.img_icona);
        CapsTextView subTitlePlaceholder = view.findViewById(R.id.subTitlePlaceholder);
        ListView lista = view.findViewById(R.id.list);
        if (countries == null || countries.size() == 0) {
            layout_placeholder.setVisibility(View.VISIBLE);
            img_icona.setImageResource(R.drawable.icons8_marker_50);
            subTitlePlaceholder.setText(R.string.gli_stati_verranno_visualizzati_qui);
            lista.setVisibility(View.GONE);
        } else {
            layout_placeholder.setVisibility(View.GONE);
            lista.setVisibility(View.VISIBLE);
        }
    }

}
