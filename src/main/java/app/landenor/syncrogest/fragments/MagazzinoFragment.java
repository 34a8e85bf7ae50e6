/*
 * Shows a list of Magazzino entries as a single-choice list and reports the chosen entry to the
 * host activity. newInstance packs the labels, the list, a preselected id and a module number into
 * the arguments. onCreateView reads them back, connects the host's search box to the adapter's
 * filter, checks the preselected row and hides any label whose id is not positive. Tapping a row
 * calls salva right away, which turns the checked row into an id and a name for OnFinishListener.
 * The host must be a MenuActivity that implements OnFinishListener.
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
import app.landenor.syncrogest.adapter.FilterMagazzinoAdapter;
import app.landenor.syncrogest.entities.Magazzino;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;

import java.util.ArrayList;

public class MagazzinoFragment extends GenericFragment {

    private Activity activity;
    private ArrayList<Magazzino> magazzino;
    private OnFinishListener mListener;
    private View view;
    private int title_id;
    private int subtitle_id;
    private int info_id;
    /**
     * Id of the entry to preselect, read from the "magazzino_id" argument; 0 means nothing is
     * preselected.
     */
    private int checked_id;
    private int module_id;

    /**
     * Every value travels in the arguments Bundle, so the list must be Serializable and is only
     * read back in onCreateView; id is stored under "magazzino_id".
     */
    public static MagazzinoFragment newInstance(int title_id, int subtitle_id, int info_id, ArrayList<Magazzino> magazzino, int id, int module_id) {
        MagazzinoFragment fragment = new MagazzinoFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle_id);
        args.putInt("info_id", info_id);
        args.putSerializable("magazzino", magazzino);
        args.putInt("magazzino_id", id);
        args.putInt("module_id", module_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_filter_list, container, false);
        activity = getActivity();
        // The cast throws ClassCastException if the host does not implement OnFinishListener; a
        // null activity leaves mListener null, which the later null checks guard.
        mListener = (OnFinishListener) activity;

        ((MenuActivity) activity).initLocalSearchView(R.string.cerca_in_magazzino, new ParentLogged.OnSearchListener() {
            @Override
            public void onSearch(String query) {
                // The list is looked up when the search runs, so the query filters whichever
                // FilterMagazzinoAdapter is installed at that moment.
                ListView listView = view.findViewById(R.id.list);
                ((FilterMagazzinoAdapter) listView.getAdapter()).getFilter().filter(query);
            }

            @Override
            public void onCancel() {

            }
        });

        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);
        // The unchecked cast relies on newInstance having stored an ArrayList of Magazzino; a
        // missing key gives null, which toggleEmptyList treats like an empty list.
        magazzino = (ArrayList<Magazzino>) getArguments().getSerializable("magazzino");
        checked_id = getArguments().getInt("magazzino_id", 0);
        module_id = getArguments().getInt("module_id", 0);


        ListView listView = view.findViewById(R.id.list);
        listView.setAdapter(new FilterMagazzinoAdapter(activity, magazzino, listView));

        // Any non-zero id is looked up, negative ones included; a negative position means the id
        // is not in the list and nothing is checked. Example: checked_id 7 found at position 4
        // checks row 4 and scrolls it to the top.
        if(checked_id != 0) {
            int position = ((FilterMagazzinoAdapter) listView.getAdapter()).getPositionById(checked_id);
            if (position > -1) {
                listView.setItemChecked(position, true);
                listView.setSelectionFromTop(position, 0);
            }
        }
        // The clicked position is ignored; salva reads the list's checked position instead.
        listView.setOnItemClickListener((parent, v, position, id) -> salva());

        toggleEmptyList();

        BottomBarView bottomBarView = view.findViewById(R.id.bottom_bar);
        bottomBarView.addButton(BottomBarButton.BACK, view -> {
            if (mListener != null) {
                mListener.onMagazzinoCancel();
            }
        });

        TextView title = view.findViewById(R.id.dialog_title);
        // A positive module_id is appended to the title, so a title of "Stock" with module_id 3
        // shows "Stock n°3"; a title_id of 0 or less hides the title.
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
            // The int overload of setText treats subtitle_id as a string resource id.
            subtitle.setText(subtitle_id);
        } else {
            subtitle.setVisibility(View.GONE);
        }

        TextView info = view.findViewById(R.id.dialog_info);
        if(info_id>0){
            info.setText(info_id);
        }else{
            info.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * No checked row, or a checked row whose item id is 0, gives id 0 and a null name.
     */
    private void salva(){
        ListView listView = view.findViewById(R.id.list);
        int checked_pos = listView.getCheckedItemPosition();
        int checked_id = 0;
        String checked_nome = null;
        if(checked_pos != ListView.INVALID_POSITION){
            checked_id = (int)listView.getItemIdAtPosition(checked_pos);
            if(checked_id != 0){
                // There is no break, so if several entries share the id the last one's name wins;
                // with no match the id is still reported with a null name.
                for(Magazzino magazzino: magazzino){
                    if(magazzino.getId()==checked_id)
                        checked_nome = magazzino.getNome();
                }
            }

        }
        if (mListener != null) {
            mListener.onMagazzinoSave(checked_id, checked_nome);
        }
    }

    private void toggleEmptyList(){
        LinearLayout layout_placeholder = view.findViewById(R.id.layout_placeholder);
        ImageView img_icona = view.findViewById(R.id.img_icona);
        CapsTextView subTitlePlaceholder = view.findViewById(R.id.subTitlePlaceholder);
        ListView listView = view.findViewById(R.id.list);
        // Null and empty lists are handled alike: the placeholder icon and message replace the
        // list.
        if (magazzino == null || magazzino.size() == 0) {
            layout_placeholder.setVisibility(View.VISIBLE);
            img_icona.setImageResource(R.drawable.ic_icons8_brand_50);
            subTitlePlaceholder.setText(R.string.lista_dei_magazzini_verra_visualizzata_qui);
            listView.setVisibility(View.GONE);
        } else {
            layout_placeholder.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the host activity: onMagazzinoSave receives the chosen id and name (0 and
     * null when nothing is chosen), and onMagazzinoCancel is called by the back button.
     */
    public interface OnFinishListener {
        void onMagazzinoSave(int id, String id_nome);
        void onMagazzinoCancel();
    }
}
