/*
 * Lets the user pick one or more product categories from the list passed in the arguments, and
 * returns their ids to the hosting activity. The singleChoice argument sets the mode. In single
 * mode a tap calls salva at once and there is no Save button. In multiple mode a tap only toggles
 * the check, and the bottom bar's Save calls salva. Ids passed as categorie_ids are pre-checked,
 * and the title can carry the product's counter. salva maps each checked position to categorie by
 * index and passes the id list to onCategorieProdottoSave. Back calls onCategorieProdottoCancel.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.adapter.FilterCategorieProdottoAdapter;
import app.landenor.syncrogest.entities.CategoriaProdotto;
import app.landenor.syncrogest.entities.Prodotto;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;

import java.util.ArrayList;

/**
 * Fragment per la selezione delle categorie prodotto
 *
 */
public class CategorieProdottoFragment extends GenericFragment {

   /**
    * Inflated root used by onCreateView and toggleEmptyList.
    */
   private View view;
    private Activity activity;

    private int title_id;
    private int subtitle_id;
    private int info_id;

    private ArrayList<CategoriaProdotto> categorie;

    /**
     * Optional product; a non-null product with a positive counter adds that counter to the title.
     */
    private Prodotto prodotto;

    /**
     * Category ids to pre-check; may be null or empty, which skips pre-checking.
     */
    private ArrayList<Integer> checked_ids;

    /**
     * Kept as a field so salva and toggleEmptyList use it without another lookup.
     */
    private ListView list;

    /**
     * Chooses the list's choice mode, the tap behaviour, and whether a Save button is added.
     */
    private boolean singleChoice;

    private TextView dialog_subtitle;
    private TextView dialog_info;

    private OnFinishListener mListener;

    /**
     * Apertura fragment
     *
     */
    public static CategorieProdottoFragment newInstance(int title_id, int subtitle_id, int info_id, ArrayList<CategoriaProdotto> categorie, ArrayList<Integer> checked_ids, Prodotto prodotto, boolean singleChoice) {
        CategorieProdottoFragment fragment = new CategorieProdottoFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle_id);
        args.putInt("info_id", info_id);
        args.putSerializable("categorie", categorie);

        // Read back with getIntegerArrayList under the same "categorie_ids" key.
        args.putIntegerArrayList("categorie_ids", checked_ids);
        args.putSerializable("prodotto", prodotto);
        args.putBoolean("singleChoice", singleChoice);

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

        // toolbar search view
        ((MenuActivity) activity).initGlobalSearchView((MenuActivity) activity, false);

        // Throws ClassCastException if the activity does not implement OnFinishListener.
        mListener = (OnFinishListener) activity;

        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);

        categorie = (ArrayList<CategoriaProdotto>) getArguments().getSerializable("categorie");
        prodotto = (Prodotto) getArguments().getSerializable("prodotto");

        checked_ids = getArguments().getIntegerArrayList("categorie_ids");
        singleChoice = getArguments().getBoolean("singleChoice");

        // imposto la modalità di selezione, multipla o singola
        list = view.findViewById(R.id.list);
        // The choice mode is set before the setItemChecked calls below, because ListView ignores
        // setItemChecked while the mode is CHOICE_MODE_NONE.
        if(!singleChoice) {
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            // tolgo l'onclick dalla lista
            list.setOnItemClickListener(null);
        }else{
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // aggiungo l'onclick alla lista
            list.setOnItemClickListener((parent, view, position, id) -> {
                salva();
            });
        }

        // imposto l'adapter
        FilterCategorieProdottoAdapter adapter = new FilterCategorieProdottoAdapter(activity, categorie, list);
        list.setAdapter(adapter);

        // categorie selezionate
        if(checked_ids != null && checked_ids.size() > 0) {
            // In single mode with several ids, only the last one found stays checked, because each
            // check clears the one before.
            for (Integer categoria_id : checked_ids) {
                    // A position below 0 means the id is not in the adapter, and that id is
                    // skipped.
                    int checked_position = ((FilterCategorieProdottoAdapter) list.getAdapter()).getPositionById(categoria_id);
                    if (checked_position > -1) {
                        list.setItemChecked(checked_position, true);
                    }
                }
        }

        // mostro le categorie disponibili
        toggleEmptyList();

        // bottom bar view
        BottomBarView bottom_bar_view = view.findViewById(R.id.bottom_bar);
        bottom_bar_view.addButton(BottomBarButton.BACK, v -> {
            if (mListener != null) {
                mListener.onCategorieProdottoCancel();
            }
        });

        // se è concesso di selezionarne più di una
        if(!singleChoice) {
            bottom_bar_view.addButton(BottomBarButton.SAVE, v -> {
                salva();
            });
        }

        // dialog_title
        TextView dialog_title = view.findViewById(R.id.dialog_title);
        if (title_id > 0) {
            // se c'è un prodotto imposto il titolo+contatore
            if(prodotto != null && prodotto.getProdottoContatore() > 0) {
                // For example, title text T and a counter of 4 give "T n°4".
                dialog_title.setText(getString(title_id) + " n°" + prodotto.getProdottoContatore());
            }else{
                dialog_title.setText(getString(title_id));
            }
        } else {
            dialog_title.setVisibility(View.GONE);
        }

        // dialog_subtitle
        dialog_subtitle = view.findViewById(R.id.dialog_subtitle);
        if(subtitle_id > 0){
            dialog_subtitle.setText(subtitle_id);
        }else{
            dialog_subtitle.setVisibility(View.GONE);
        }

        // dialog_info
        dialog_info = view.findViewById(R.id.dialog_info);
        if(info_id > 0){
            dialog_info.setText(info_id);
        }else{
            dialog_info.setVisibility(View.GONE);
        }

        return view;
    }


    /**
     * Salvataggio delle categorie selezionate
     *
     */
    private void salva() {

        // Each checked position i is taken as index i in categorie, so the ids follow list order;
        // for example, rows 0 and 2 checked give the first and third categories' ids.
        SparseBooleanArray checked_positions = list.getCheckedItemPositions();
        ArrayList<Integer> categorie_ids = new ArrayList<>();
        // The null check in the loop condition ends the loop at once when there are no categories,
        // leaving the id list empty.
        for(int i=0;categorie != null && i<categorie.size();i++) {
            if (checked_positions.get(i)) {
                categorie_ids.add(categorie.get(i).getId());
            }
        }

        // The listener is called even when the list is empty, so unchecking every category is
        // reported as an empty selection.
        if (mListener != null) {
            mListener.onCategorieProdottoSave(categorie_ids);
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
        // Null or empty shows the placeholder and hides the list; otherwise the placeholder is
        // hidden.
        if (categorie == null || categorie.size() == 0) {
            ll_placeholder.setVisibility(View.VISIBLE);
            img_placeholder.setImageResource(R.drawable.ic_icons8_categoria_prodotto_50);
            subtext_placeholder.setText(R.string.le_categorie_verranno_visualizzate_qui);
            list.setVisibility(View.GONE);
        } else {
            ll_placeholder.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }


    public interface OnFinishListener {
        void onCategorieProdottoSave(ArrayList<Integer> categorie_ids);

        void onCategorieProdottoCancel();
    }
}
