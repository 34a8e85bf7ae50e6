/*
 * Shows a string array from the fragment arguments as a single-choice list, with an optional
 * title, subtitle and info line taken from string resource ids. onCreateView casts the hosting
 * activity to both OnFinishListener and MenuActivity, so the activity must be both. Tapping any
 * row calls salva, which reports the checked position and its string; the BACK button reports a
 * cancel instead. Build the fragment with newInstance, so the arguments exist before onCreateView
 * reads them.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.adapter.FatturatoAdapter;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.views.BottomBarView;

public class FatturatoFragment extends GenericFragment {

    private OnFinishListener mListener;
    private Activity activity;
    private View view;

    private int title_id;
    private int subtitle_id;
    private int info_id;
    private String[] fatturato_array;
    private int checked_pos;
    private int module_id;

    /**
     * Puts every parameter into the arguments Bundle, which the fragment framework keeps when it
     * recreates the fragment. A checked_pos of -1 means nothing is preselected, and a module_id
     * above zero is appended to the title.
     */
    public static FatturatoFragment newInstance(int title_id, int subtitle_id, int info_id, String[] fatturato, int checked_pos, int module_id) {
        FatturatoFragment fragment = new FatturatoFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle_id);
        args.putInt("info_id", info_id);
        args.putStringArray("fatturato_array", fatturato);
        args.putInt("checked_pos", checked_pos);
        args.putInt("module_id", module_id);
        fragment.setArguments(args);
        return fragment;
    }

    public FatturatoFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.frag_filter_list, container, false);
        activity = getActivity();
        //listener che passa i dati all'activity
        mListener = (OnFinishListener) activity;

        //abilito il search globale al posto di quello locale
        ((MenuActivity) activity).initGlobalSearchView((MenuActivity) activity, false);

//carico il dialog con i parametri passati

        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);
        fatturato_array = getArguments().getStringArray("fatturato_array");
        // If the key is missing, the default 0 preselects the first row, because only negative
        // values skip the preselection below.
        checked_pos = getArguments().getInt("checked_pos", 0);
        // The default of -1 and a value of 0 are both rejected by the module_id>0 check, so the
        // title then gets no number.
        module_id = getArguments().getInt("module_id", -1);

        final ListView list = (ListView) view.findViewById(R.id.list);
        FatturatoAdapter adapter = new FatturatoAdapter(activity, fatturato_array);
        list.setAdapter(adapter);
        // se c'era una selezione, evidenzio l'oggetto
        // nella lista e in genere appare selezionato
        // in cima alla lista (soprattutto se è un nome)
        if(checked_pos>-1){
            list.setItemChecked(checked_pos, true);
            list.setSelectionFromTop(checked_pos, 0);
        }

        BottomBarView bottomBarView = view.findViewById(R.id.bottom_bar);
        bottomBarView.addButton(BottomBarButton.BACK, v -> {
            if (mListener != null)
                mListener.onFatturatoCancel();
        });


        // The click arguments are ignored. salva reads the checked position back from the
        // ListView, so it relies on the list having already marked the tapped row as checked when
        // this callback runs.
        list.setOnItemClickListener((parent, view, position, id) -> salva());

        //titolo del pannello
        TextView dialog_title = view.findViewById(R.id.dialog_title);
        // A resource id of 0 hides the view. With module_id 2 the title reads as the resource text
        // followed by " n°2".
        if(title_id>0) {
            if(module_id>0){
                // getString turns the id into text so the number can be concatenated. The subtitle
                // and info lines pass the id straight to setText.
                dialog_title.setText(getString(title_id)+" n°"+module_id);
            }else{
                dialog_title.setText(getString(title_id));
            }
        }else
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
     * The checked row is read from the list, not from the click. When nothing is checked,
     * INVALID_POSITION (-1) is passed on as-is, together with a null string.
     */
    private void salva(){
        final ListView  list = (ListView) view.findViewById(R.id.list);
        int pos = list.getCheckedItemPosition();
        checked_pos = pos;
        String fatturato = null;
        if(pos != ListView.INVALID_POSITION){
            fatturato = fatturato_array[pos];
        }
        if(mListener!=null)
            mListener.onFatturatoSave(pos, fatturato);
    }

    /**
     * Callbacks the hosting activity must implement. The save carries the row index and the string
     * at that index.
     */
    public interface OnFinishListener {
        void onFatturatoSave(int pos, String fatturato);
        void onFatturatoCancel( );
    }

}
