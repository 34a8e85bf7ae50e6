/*
 * Shows a list of Marca entries as a single-choice list and reports the chosen brand to the host
 * activity. newInstance packs the labels, the list, a preselected id and a module number into the
 * arguments. onCreateView reads them back, connects the host's search box to the adapter's filter,
 * checks a preselected row with a positive id and hides any label whose id is not positive.
 * Tapping a row calls salva at once, which sends the checked id and name to OnFinishListener. The
 * host must be a MenuActivity that implements OnFinishListener.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.adapter.FilterMarcheAdapter;
import app.landenor.syncrogest.entities.Marca;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;

import java.util.ArrayList;

public class MarcheFragment extends GenericFragment {

    private Activity activity;
    private ArrayList<Marca> marche;
    private OnFinishListener mListener;
    private View view;
    private int title_id;
    private int subtitle_id;
    private int info_id;
    /**
     * Id of the brand to preselect, read from the "marca_id" argument; only positive values are
     * looked up.
     */
    private int checked_id;
    private int module_id;

    /**
     * All values go through the arguments Bundle, so the list must be Serializable; id is stored
     * under "marca_id".
     */
    public static MarcheFragment newInstance(int title_id, int subtitle_id, int info_id, ArrayList<Marca> marche, int id, int module_id) {
        MarcheFragment fragment = new MarcheFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle_id);
        args.putInt("info_id", info_id);
        args.putSerializable("marche", marche);
        args.putInt("marca_id", id);
        args.putInt("module_id", module_id);
        fragment.setArguments(args);
        return fragment;
    }

    // Inflate the layout for this fragment
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The casts to OnFinishListener and MenuActivity both throw ClassCastException if the host
        // activity is of another type.
        view = inflater.inflate(R.layout.frag_filter_list, container, false);
        activity = getActivity();
        mListener = (OnFinishListener) activity;

        ((MenuActivity) activity).initLocalSearchView(R.string.cerca_in_marche, new ParentLogged.OnSearchListener() {
            @Override
            public void onSearch(String query) {
                // The list is looked up when the search runs, so the query filters the
                // FilterMarcheAdapter installed below.
                ListView listView = view.findViewById(R.id.list);
                ((FilterMarcheAdapter) listView.getAdapter()).getFilter().filter(query);
            }

            @Override
            public void onCancel() {

            }
        });

        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);
        // The unchecked cast relies on newInstance; a missing key gives null, which
        // toggleEmptyList shows as the empty placeholder.
        marche = (ArrayList<Marca>) getArguments().getSerializable("marche");
        checked_id = getArguments().getInt("marca_id", 0);
        module_id = getArguments().getInt("module_id", 0);

        ListView listView = view.findViewById(R.id.list);

        listView.setAdapter(new FilterMarcheAdapter(activity, marche, listView));

        // A negative position means the id is not in the list. Example: marca_id 12 found at
        // position 2 checks row 2 and scrolls it to the top.
        if(checked_id > 0){
            int position = ((FilterMarcheAdapter) listView.getAdapter()).getPositionById(checked_id);
            if (position > -1) {
                listView.setItemChecked(position, true);
                listView.setSelectionFromTop(position, 0);
            }
        }

        toggleEmptyList();

        // The clicked position is ignored; salva reads the checked position instead.
        listView.setOnItemClickListener((parent, v, position, id) -> salva());


        BottomBarView bottomBarView = view.findViewById(R.id.bottom_bar);
        bottomBarView.addButton(BottomBarButton.BACK, view -> {
            if (mListener != null) {
                mListener.onMarcheCancel();
            }
        });

        TextView title = view.findViewById(R.id.dialog_title);
        // With module_id 3 and a title of "Brand" the title reads "Brand n°3"; a non-positive
        // title_id hides it.
        if(title_id > 0){
            if(module_id>0){
                title.setText(getString(title_id) + " n°" + module_id);
            } else {
                title.setText(getString(title_id));
            }
        } else {
            title.setVisibility(View.GONE);
        }

        TextView subtitle = view.findViewById(R.id.dialog_subtitle);
        if(subtitle_id>0){
            subtitle.setText(subtitle_id);
        } else {
            subtitle.setVisibility(View.GONE);
        }

        TextView info = view.findViewById(R.id.dialog_info);
        if(info_id>0){
            // The int overload of setText treats info_id as a string resource id.
            info.setText(info_id);
        }else{
            info.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Salva la marca selezionata
     * Controlla se e' stata selezionata una marca dalla lista
     * e richiama il metodo del listener passando come parametri
     * l'id e il nome della marca selezionata (0 e null se nessuna)
     */
    private void salva(){
        ListView listView = view.findViewById(R.id.list);
        int checked_pos = listView.getCheckedItemPosition();
        int checked_id = 0;
        String checked_nome = null;
        if(checked_pos != ListView.INVALID_POSITION){
            checked_id = (int)listView.getItemIdAtPosition(checked_pos);
            // Only positive item ids are resolved to a name; an id of 0 or less is reported with a
            // null name.
            if(checked_id > 0){
                // There is no break, so with duplicate ids the last matching brand's name is used.
                for(Marca marca: marche) {
                    if (marca.getId() == checked_id)
                        checked_nome = marca.getNome();
                }
            }
        }
        if (mListener != null) {
            mListener.onMarcheSave(checked_id, checked_nome);
        }
    }

    private void toggleEmptyList(){
        LinearLayout layout_placeholder = view.findViewById(R.id.layout_placeholder);
        ImageView img_icona = view.findViewById(R.id.img_icona);
        CapsTextView subTitlePlaceholder = view.findViewById(R.id.subTitlePlaceholder);
        ListView listView = view.findViewById(R.id.list);
        // A null list and an empty list both show the placeholder icon and message in place of the
        // list.
        if (marche == null || marche.size() == 0) {
            layout_placeholder.setVisibility(View.VISIBLE);
            img_icona.setImageResource(R.drawable.ic_icons8_brand_50);
            subTitlePlaceholder.setText(R.string.le_marche_verranno_visualizzate_qui);
            listView.setVisibility(View.GONE);
        } else {
            layout_placeholder.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the host activity: onMarcheSave receives the chosen id and name, and
     * onMarcheCancel is called by the back button.
     */
    public interface OnFinishListener {
        void onMarcheSave(int id, String id_nome);

        void onMarcheCancel();
    }
}
