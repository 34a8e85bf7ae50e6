/*
 * Shows the intervention categories passed in the arguments as a list for a search filter, and
 * returns the tapped one to the hosting activity. The toolbar search box filters the list's
 * adapter as the user types. A tap calls salva, which turns the checked row into an id through the
 * adapter, finds the name in categorie and calls onCategorieSave. Back in the bottom bar calls
 * onCategorieCancel. A chosen id passed in is checked and scrolled to the top, and a null or empty
 * list shows a placeholder instead. The activity has to be a MenuActivity that implements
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
import app.landenor.syncrogest.adapter.FilterCategorieAdapter;
import app.landenor.syncrogest.entities.Categoria;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;

import java.util.ArrayList;

/**
 * Fragment per la selezione di una categoria intervento fra quelle disponibili in filtro di ricerca
 *
 */
public class CategorieFragment extends GenericFragment {

    /**
     * Inflated root; salva and toggleEmptyList re-find the list through it, since the list is not
     * kept as a field.
     */
    private View view;
    private Activity activity;

    private int title_id;
    private int subtitle_id;
    private int info_id;

    /**
     * Categories from the arguments; may be null, which toggleEmptyList treats as empty.
     */
    private ArrayList<Categoria> categorie;

    /**
     * Positive values are added to the title as " n°" plus the number.
     */
    private int module_id;
    /**
     * Category id to pre-check; 0, the default when the key is absent, checks nothing.
     */
    private int checked_id;

    private OnFinishListener mListener;

    /**
     * Apertura frammento
     *
     */
    public static CategorieFragment newInstance(int title_id, int subtitle_id, int info_id, ArrayList<Categoria> categorie, int checked_id, int module_id) {
        CategorieFragment fragment = new CategorieFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle_id);
        args.putInt("info_id", info_id);
        args.putSerializable("categorie", categorie);
        // onCreateView reads this back from the "categoria_id" key.
        args.putInt("categoria_id", checked_id);
        args.putInt("module_id", module_id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creazione frammento
     *
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.frag_filter_list, container, false);
        activity = getActivity();
        // Throws ClassCastException if the activity does not implement OnFinishListener.
        mListener = (OnFinishListener) activity;

        // filtro locale
        ((MenuActivity) activity).initLocalSearchView(R.string.cerca_in_categorie, new ParentLogged.OnSearchListener() {
            @Override
            public void onSearch(String testo) {
                // Looks the adapter up on every query; the filtering result is published
                // asynchronously by Android's Filter.
                FilterCategorieAdapter adapter = (FilterCategorieAdapter) ((ListView) view.findViewById(R.id.list)).getAdapter();
                adapter.getFilter().filter(testo);
            }

            @Override
            public void onCancel() {

            }
        });

        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);

        categorie = (ArrayList<Categoria>) getArguments().getSerializable("categorie");
        // The explicit 0 default means a missing key skips the pre-check.
        checked_id = getArguments().getInt("categoria_id", 0);
        module_id = getArguments().getInt("module_id", 0);

        // lista
        ListView list = view.findViewById(R.id.list);
        FilterCategorieAdapter adapter = new FilterCategorieAdapter(activity, categorie, list);
        list.setAdapter(adapter);

        // categoria selezionata
        if (checked_id > 0) {
            // A result below 0 means the id is not in the adapter, so the row stays unchecked.
            int checked_position = ((FilterCategorieAdapter) list.getAdapter()).getPositionById(checked_id);
            if (checked_position > -1) {
                list.setItemChecked(checked_position, true);
                // riposiziono il touch scroll
                list.setSelectionFromTop(checked_position, 0);
            }
        }

        // mostro le categorie disponibili
        toggleEmptyList();

        // bottom bar view
        BottomBarView bottom_bar_view = view.findViewById(R.id.bottom_bar);
        bottom_bar_view.addButton(BottomBarButton.BACK, v -> {
            if (mListener != null) {
                mListener.onCategorieCancel();
            }
        });

        // Every tap saves at once; salva takes the choice from the list's checked state, not from
        // the lambda's position.
        list.setOnItemClickListener((parent, view, position, id) -> {
            salva();
        });

        // dialog_title
        TextView dialog_title = view.findViewById(R.id.dialog_title);
        if(title_id > 0){
            if(module_id > 0){
                // For example, title text T and module_id 2 give "T n°2".
                dialog_title.setText(getString(title_id) + " n°" + module_id);
            }else{
                dialog_title.setText(getString(title_id));
            }
        }else{
            dialog_title.setVisibility(View.GONE);
        }

        // dialog_subtitle
        TextView dialog_subtitle = view.findViewById(R.id.dialog_subtitle);
        if(subtitle_id > 0){
            dialog_subtitle.setText(getString(subtitle_id));
        }else{
            dialog_subtitle.setVisibility(View.GONE);
        }

        // dialog_info
        TextView dialog_info = view.findViewById(R.id.dialog_info);
        if(info_id > 0){
            dialog_info.setText(info_id);
        }else{
            dialog_info.setVisibility(View.GONE);
        }

        return view;
    }


    /**
     * Salvataggio della categoria selezionata
     *
     */
    private void salva() {

        ListView list = view.findViewById(R.id.list);
        // INVALID_POSITION when nothing is checked; the listener then receives id 0 and a null
        // name.
        int checked_position = list.getCheckedItemPosition();
        int categoria_id = 0;
        String categoria_nome = null;
        if (checked_position != ListView.INVALID_POSITION) {
            // The adapter's row id, cast to int, is the category id, so the lookup below works
            // even when filtering has moved the row.
            categoria_id = (int) list.getItemIdAtPosition(checked_position);
            if(categoria_id > 0) {
                // The loop runs to the end, so duplicate ids leave the last name; no match leaves
                // the name null.
                for (Categoria categoria : categorie) {
                    if (categoria.getId() == categoria_id) {
                        categoria_nome = categoria.getNome();
                    }
                }
            }
        }
        if (mListener != null) {
            mListener.onCategorieSave(categoria_id, categoria_nome);
        }
    }


    /**
     * Mostra un messaggio se la lista è vuota
     *
     */
    private void toggleEmptyList() {

        LinearLayout ll_placeholder = view.findViewById(R.id.layout_placeholder);
        ImageView img_placeholder = view.findViewById(R.id.img_icona);
        CapsTextView subtext_placeholder = view.findViewById(R.id.subTitlePlaceholder);
        ListView list = view.findViewById(R.id.list);
        // Null or empty swaps the list for the placeholder with the intervention-category icon and
        // text.
        if (categorie == null || categorie.size() == 0) {
            ll_placeholder.setVisibility(View.VISIBLE);
            img_placeholder.setImageResource(R.drawable.ic_icons8_categoria_intervento_50);
            subtext_placeholder.setText(R.string.la_lista_categorie_verra_visualizzata_qui);
            list.setVisibility(View.GONE);
        } else {
            ll_placeholder.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }


    public interface OnFinishListener {
        void onCategorieSave(int categoria_id, String categoria_nome);

        void onCategorieCancel();
    }
}
