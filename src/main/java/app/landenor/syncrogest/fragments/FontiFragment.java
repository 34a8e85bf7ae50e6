/*
 * Lists Fonte objects from the fragment arguments in a filterable single-choice list, preselects
 * one by id, and reports the chosen id, name and azienda_id to the hosting activity. The activity
 * must be a MenuActivity and implement OnFinishListener. onCreateView registers a local search
 * callback that pushes each query into the adapter's filter, so row positions can change after
 * filtering. salva therefore maps the checked row to an item id and looks that id up in the
 * original fonti list. An empty or missing list hides the ListView and shows a placeholder.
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
import app.landenor.syncrogest.adapter.FilterFontiAdapter;
import app.landenor.syncrogest.entities.Fonte;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;

import java.util.ArrayList;

public class FontiFragment extends GenericFragment {

    private OnFinishListener mListener;
    private ArrayList<Fonte> fonti;
    private View view;
    private Activity activity;

    private int title_id;
    private int subtitle_id;
    private int info_id;
    private int checked_id;
    private int module_id;

    /**
     * fonte_id is stored under the key "fonte_id" and read back into checked_id, where 0 means no
     * preselection. The list goes into the bundle as a Serializable.
     */
    public static FontiFragment newInstance(int title_id,
                                            int subtitle_id,
                                            int info_id,
                                            ArrayList<Fonte> fonti,
                                            int fonte_id,
                                            int module_id){
        FontiFragment fragment = new FontiFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle_id);
        args.putInt("info_id", info_id);
        args.putSerializable("fonti", fonti);
        args.putInt("fonte_id", fonte_id);

        args.putInt("module_id", module_id);
        fragment.setArguments(args);
        return fragment;
    }

    public FontiFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.frag_filter_list, container, false);
        activity = getActivity();
        //listener che passa i dati all'activity
        mListener = (OnFinishListener) activity;

        //inizializzo il local search view con una funzione che filtra la lista sul termine di ricerca
        ((MenuActivity) activity).initLocalSearchView(R.string.cerca_in_stati, new ParentLogged.OnSearchListener() {
            @Override
            public void onSearch(String query) {
                final ListView list = (ListView) view.findViewById(R.id.list);
                FilterFontiAdapter adapter = (FilterFontiAdapter) list.getAdapter();
                // Android's Filter runs the filtering off the UI thread and publishes the results
                // afterwards, so the list updates a moment after the query.
                adapter.getFilter().filter(query);
            }

            @Override
            public void onCancel() {
            }
        });

        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);
        fonti = (ArrayList<Fonte>) getArguments().getSerializable("fonti");
        checked_id = getArguments().getInt("fonte_id", 0);
        // Unlike the other fragments this defaults to 0. Either default leaves the title without a
        // number.
        module_id = getArguments().getInt("module_id", 0);

        final ListView list = (ListView) view.findViewById(R.id.list);
        FilterFontiAdapter adapter = new FilterFontiAdapter(activity, fonti, list);
        list.setAdapter(adapter);

        // se c'era una selezione, evidenzio l'oggetto
        // nella lista e in genere appare selezionato
        // in cima alla lista (soprattutto se è un nome)
        if(checked_id!=0) {
            // A negative result is skipped, so an id missing from the adapter leaves every row
            // unchecked. Any non-zero id is looked up, including negative ones.
            final int pos = ((FilterFontiAdapter) list.getAdapter()).getPositionById(checked_id);
            if(pos>-1) {
                list.setItemChecked(pos, true);
                list.setSelectionFromTop(pos, 0);
            }
        }

        // The click position is ignored; salva reads the checked row back from the list.
        list.setOnItemClickListener((parent, view, position, id) -> salva());

        // This must run after fonti has been read from the arguments, because it chooses between
        // list and placeholder from that field.
        toggleEmptyList();

        BottomBarView bottomBarView = view.findViewById(R.id.bottom_bar);
        bottomBarView.addButton(BottomBarButton.BACK, v -> {
            if (mListener != null)
                mListener.onFonteCancel();
        });

        //titolo del pannello
        TextView dialog_title = view.findViewById(R.id.dialog_title);
        // The first else belongs to the inner module_id check and the second to title_id. So a
        // title id of 0 hides the title whatever module_id is.
        if(title_id>0)
            if(module_id>0){
                dialog_title.setText(getString(title_id)+" n°"+module_id);
            }else{
                dialog_title.setText(getString(title_id));
            }
        else
            dialog_title.setVisibility(View.GONE);
        //descrizione
        TextView dialog_subtitle = view.findViewById(R.id.dialog_subtitle);
        if(subtitle_id>0)
            dialog_subtitle.setText(subtitle_id);
        else
            dialog_subtitle.setVisibility(View.GONE);
        //note aggiuntive
        TextView dialog_info = view.findViewById(R.id.dialog_info);
        if(info_id>0)
            dialog_info.setText(info_id);
        else
            dialog_info.setVisibility(View.GONE);
        return view;
    }

    /**
     * The item id of the checked row still matches the right Fonte after filtering, unlike the
     * position. Name and azienda_id are then found by that id in the unfiltered list. With nothing
     * checked the listener gets 0, null and -1. An id with no match in fonti is sent with null and
     * -1.
     */
    private void salva(){
        final ListView  list = (ListView) view.findViewById(R.id.list);
        int fonte_id = 0;
        String nome = null;
        int pos = list.getCheckedItemPosition();
        int azienda_id = -1;
        // -1 is the value of ListView.INVALID_POSITION.
        if(pos!=-1) {
            // The adapter's long item id is narrowed to int to compare it with Fonte ids.
            fonte_id = (int) list.getItemIdAtPosition(pos);
            if (fonte_id != 0) {
                for (Fonte f : fonti) {
                    if (f.getId() == fonte_id) {
                        nome = f.getNome();
                        azienda_id = f.getAzienda_id();
                        // The loop stops at the first match, so if ids repeat the earliest entry
                        // in fonti wins.
                        break;
                    }
                }
            }
        }
        if(mListener!=null)
            mListener.onFonteSave(fonte_id, nome, azienda_id);
    }

    /**
     * Visibility depends on the unfiltered fonti only. A search with no hits empties the list but
     * does not bring back the placeholder.
     */
    private void toggleEmptyList(){
//get ui elements
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_placeholder);
        ImageView img_icona = (ImageView) view.findViewById(R.id.img_icona);
        CapsTextView subtitlePlaceholder = view.findViewById(R.id.subTitlePlaceholder);
        ListView list = (ListView) view.findViewById(R.id.list);
        if(fonti==null || fonti.size()==0){
            layout.setVisibility(View.VISIBLE);
            img_icona.setImageResource(R.drawable.ic_icons8_status_on_50);
            subtitlePlaceholder.setText(R.string.la_lista_delle_fonti_verra_visualizzata_qui);
            list.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Callbacks the hosting activity must implement. The save passes 0, null and -1 when nothing
     * was chosen.
     */
    public interface OnFinishListener {
        void onFonteSave(int fonte_id, String nome, int azienda_id);
        void onFonteCancel();
    }

}
