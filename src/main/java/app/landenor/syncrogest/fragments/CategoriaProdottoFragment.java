/*
 * Shows the product categories passed in the arguments in a list that the toolbar search box
 * filters, and reports the tapped category to the hosting activity. A tap runs salva at once.
 * salva reads the list's checked row, takes its adapter id, looks up the matching name in
 * categorie and calls onCategoriaProdottoSave. The bottom bar has only a Back button, which calls
 * onCategoriaProdottoCancel. A previously chosen id is checked and scrolled to the top on
 * creation. An empty or null category list is replaced by a placeholder. The activity has to be a
 * MenuActivity that implements OnFinishListener.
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
import app.landenor.syncrogest.adapter.FilterCategorieProdottoAdapter;
import app.landenor.syncrogest.entities.CategoriaProdotto;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;

import java.util.ArrayList;

/**
 * Fragment per la selezione della categoria prodotto
 *
 */
public class CategoriaProdottoFragment extends GenericFragment {

    /**
     * Inflated root; the search callback, salva and toggleEmptyList all look up their views
     * through it.
     */
    private View view;
    private Activity activity;

    private int title_id;
    private int subtitle_id;
    private int info_id;

    /**
     * Categories deserialized from the arguments; toggleEmptyList treats null the same as an empty
     * list.
     */
    private ArrayList<CategoriaProdotto> categorie;

    /**
     * When positive, the title shows " n°" followed by this number.
     */
    private int module_id;
    /**
     * Id of the category to pre-check; 0 or less checks nothing.
     */
    private int checked_id;

    private ListView list;

    private OnFinishListener mListener;

    /**
     * Apertura fragment
     *
     */
    public static CategoriaProdottoFragment newInstance(int title_id, int subtitle_id, int info_id, ArrayList<CategoriaProdotto> categorie, int checked_id, int module_id) {
        CategoriaProdottoFragment fragment = new CategoriaProdottoFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle_id);
        args.putInt("info_id", info_id);
        args.putSerializable("categorie", categorie);
        // Stored under "categoria_id", the key onCreateView reads back into checked_id.
        args.putInt("categoria_id", checked_id);
        args.putInt("module_id", module_id);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Creazione fragment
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
                // The adapter is fetched from the list on each query. Android's Filter publishes
                // its results asynchronously, so the visible rows change after this call returns.
                FilterCategorieProdottoAdapter adapter = (FilterCategorieProdottoAdapter) ((ListView) view.findViewById(R.id.list)).getAdapter();
                adapter.getFilter().filter(testo);
            }

            @Override
            public void onCancel() {

            }
        });

        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);

        categorie = (ArrayList<CategoriaProdotto>) getArguments().getSerializable("categorie");
        // Read without a default, so a missing key gives 0 and skips the pre-check below.
        checked_id = getArguments().getInt("categoria_id");
        module_id = getArguments().getInt("module_id");

        // lista
        list = view.findViewById(R.id.list);
        FilterCategorieProdottoAdapter adapter = new FilterCategorieProdottoAdapter(activity, categorie, list);
        list.setAdapter(adapter);

        // The click arguments are ignored: salva reads the choice from the list's checked state,
        // not from the tapped position.
        list.setOnItemClickListener((parent, view, position, id) -> {
            salva();
        });

        // categoria selezionata
        if (checked_id > 0) {
            // A result below 0 means the id is not among the adapter's rows, and in that case
            // nothing is checked or scrolled.
            int checked_position = ((FilterCategorieProdottoAdapter) list.getAdapter()).getPositionById(checked_id);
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
                mListener.onCategoriaProdottoCancel();
            }
        });

        // dialog_title
        TextView dialog_title = view.findViewById(R.id.dialog_title);
        if(title_id > 0){
            if(module_id > 0){
                // For example, a title text T with module_id 3 becomes "T n°3".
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
            dialog_subtitle.setText(subtitle_id);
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
     * Salvataggio categoria prodotto selezionata
     *
     */
    private void salva() {

        ListView list = view.findViewById(R.id.list);
        // With no checked row, INVALID_POSITION is returned, and the listener gets id 0 and a null
        // name.
        int checked_position = list.getCheckedItemPosition();
        int categoria_id = 0;
        String categoria_nome = null;
        if (checked_position != ListView.INVALID_POSITION) {
            // The id comes from the adapter's row id, cast from long to int, and is then matched
            // on getId(), so the name lookup does not depend on where the row sits in the possibly
            // filtered list.
            categoria_id = (int) list.getItemIdAtPosition(checked_position);
            if(categoria_id > 0) {
                // The scan does not stop at a match, so with duplicate ids the last name wins; if
                // no category matches, the name stays null.
                for (CategoriaProdotto categoria : categorie) {
                    if (categoria.getId() == categoria_id) {
                        categoria_nome = categoria.getNome();
                    }
                }
            }
        }
        if (mListener != null) {
            mListener.onCategoriaProdottoSave(categoria_id, categoria_nome);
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
        // Null or empty shows the placeholder icon and text and hides the list; otherwise the
        // reverse.
        if (categorie == null || categorie.size() == 0) {
            ll_placeholder.setVisibility(View.VISIBLE);
            img_placeholder.setImageResource(R.drawable.ic_icons8_categoria_prodotto_50);
            subtext_placeholder.setText(R.string.la_lista_delle_categorie_prodotto_verra_vsualizzata_qui);
            list.setVisibility(View.GONE);
        } else {
            ll_placeholder.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }


    public interface OnFinishListener {
        void onCategoriaProdottoSave(int categoria_id, String categoria_nome);

        void onCategoriaProdottoCancel();
    }
}
