/*
 * Shows a searchable list of Language values passed in through the fragment arguments, marks one
 * as already chosen, and reports the user's pick or cancel to the host activity. newInstance packs
 * the header resource ids, the list, the chosen id and a module number into a Bundle, and
 * onCreateView reads them back under the same keys. A row tap runs salva, which maps the checked
 * row back to a Language and calls onLanguageSave. The host activity must be a MenuActivity
 * implementing OnFinishListener, since both casts run on every view creation.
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
import app.landenor.syncrogest.adapter.FilterLinguaAdapter;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.Language;
import app.landenor.syncrogest.utils.common.GenericUtility;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;

import java.util.ArrayList;

public class LanguageFragment extends GenericFragment {

    private OnFinishListener mListener;
    private ArrayList<Language> lingua;
    private Activity activity;
    private int title_id;
    private int subtitle_id;
    private int info_id;
    private View view;
    private String checked_id;
    private int module_id;

    public LanguageFragment() {
    }

    /**
     * A resource id of 0 means that header line is hidden, and a null id means no row starts
     * checked.
     */
    public static LanguageFragment newInstance(int title_id, int subtitle_id, int info_id, ArrayList<Language> Lang, String id, int module_id) {
        LanguageFragment fragment = new LanguageFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle_id);
        args.putInt("info_id", info_id);
        args.putSerializable("lingua", Lang);
        args.putString("lingua_id", id);
        args.putInt("module_id", module_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.frag_filter_list, container, false);

        //  Imposto il listener
        this.activity = getActivity();
        // Throws ClassCastException if the host activity does not implement OnFinishListener.
        mListener = (OnFinishListener) activity;

        MenuActivity menuActivity = (MenuActivity) activity;
        menuActivity.initLocalSearchView(R.string.cerca_in_magazzino, new ParentLogged.OnSearchListener() {
            @Override
            public void onSearch(String query) {
                // The list is looked up on each search, and the adapter's Filter runs the query
                // asynchronously before refreshing the rows.
                ListView list = view.findViewById(R.id.list);
                ((FilterLinguaAdapter) list.getAdapter()).getFilter().filter(query);
            }

            @Override
            public void onCancel() {
                // TODO quando si preme la X sulla local search
            }
        });

        // Carico l'argomento
        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);
        lingua = (ArrayList<Language>) getArguments().getSerializable("lingua");
        checked_id = getArguments().getString("lingua_id", null);
        module_id = getArguments().getInt("module_id", 0);

        ListView list = view.findViewById(R.id.list);
        list.setAdapter(new FilterLinguaAdapter(activity, lingua, list));

        if (checked_id != null) {

            // Adapter rows are matched by GenericUtility.hashCode of the stored id string, so the
            // same hash is applied here; -1 means the id is not in the list, and nothing is then
            // checked or scrolled to.
            int place = ((FilterLinguaAdapter) list.getAdapter()).getPositionById(GenericUtility.hashCode(checked_id));
            if (place > -1) {
                list.setItemChecked(place, true);
                list.setSelectionFromTop(place, 0);
            }

        }

        // salva reads getCheckedItemPosition, which ListView updates for choice-mode lists before
        // calling this listener, so one tap both selects and saves.
        list.setOnItemClickListener((adapterView, view, i, l) -> {
            salva();
        });

        // Must run after lingua is loaded, since it decides between list and placeholder from that
        // field.
        toggleEmptyList();

        ((BottomBarView) view.findViewById(R.id.bottom_bar)).addButton(BottomBarButton.BACK, view -> {
            if (mListener != null) {
                mListener.onLanguageCancel();
            }
        });

        // Titolo
        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        // With a title resource and module_id 3 the header reads the title text followed by "
        // n°3"; module_id 0 shows the title alone.
        if (title_id > 0) {
            if (module_id > 0) {
                dialog_title.setText(getString(title_id) + " n°" + module_id);
            } else {
                dialog_title.setText(getString(title_id));
            }
        } else {
            dialog_title.setVisibility(View.GONE);
        }

        // Sotto titolo
        TextView dialog_subtitle = (TextView) view.findViewById(R.id.dialog_subtitle);
        if (subtitle_id > 0) {
            dialog_subtitle.setText(subtitle_id);
        } else {
            dialog_subtitle.setVisibility(View.GONE);
        }

        // Descrizione
        TextView dialog_info = (TextView) view.findViewById(R.id.dialog_info);
        if (info_id > 0) {
            dialog_info.setText(info_id);
        } else {
            dialog_info.setVisibility(View.GONE);
        }


        return view;
    }

    private void salva() {

        ListView list = view.findViewById(R.id.list);
        int pos = list.getCheckedItemPosition();
        int id = 0;
        Language selezionata = null;

        if (pos != ListView.INVALID_POSITION) {
            // The row id is narrowed to int and compared with GenericUtility.hashCode(toString())
            // of each Language, so the adapter's ids must be produced the same way; id 0 is
            // treated as no selection.
            id = (int) list.getItemIdAtPosition(pos);
            if (id != 0) {

                // The loop does not stop at a match, so if two languages hash equally the later
                // one wins.
                for (Language filtro : lingua) {
                    if (GenericUtility.hashCode(filtro.toString()) == id) {
                        selezionata = filtro;
                    }
                }
            }
        }

        // Receives id 0 and a null Language when nothing is checked, and a non-zero id with a null
        // Language when no entry's hash matches.
        if (mListener != null)
            mListener.onLanguageSave(id, selezionata);

    }

    private void toggleEmptyList() {

        LinearLayout placeholder = view.findViewById(R.id.layout_placeholder);
        ImageView img = view.findViewById(R.id.img_icona);
        CapsTextView subTitle = view.findViewById(R.id.subTitlePlaceholder);
        ListView list = view.findViewById(R.id.list);

        // A null or empty list hides the ListView and shows the placeholder icon and hint text
        // instead.
        if (lingua == null || lingua.size() == 0) {
            placeholder.setVisibility(View.VISIBLE);
            img.setImageResource(R.drawable.ic_icons8_brand_50);
            subTitle.setText(R.string.list_of_lang_here);
            list.setVisibility(View.GONE);
        } else {
            placeholder.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the host activity: onLanguageSave carries the hashed id and the matched
     * Language, and onLanguageCancel is sent by the bottom bar's back button.
     */
    public interface OnFinishListener {
        void onLanguageSave(int id, Language lang);

        void onLanguageCancel();
    }

}
