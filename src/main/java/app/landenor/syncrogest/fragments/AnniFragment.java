/*
 * Shows a list of years from 2008 through the year after the current one, newest first, pre-checks
 * the years stored in AppPreferences and writes the user's choice back as a comma-separated
 * string. onCreateView builds the list and the bottom bar. Back calls onAnniCancel on the hosting
 * activity, and Save runs salva. The activity has to be a MenuActivity that implements
 * OnFinishListener, because it is cast to both. salva maps checked positions back through the same
 * anni list, and it saves and calls onAnniSave only when at least one year is checked.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.adapter.AnniAdapter;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.views.BottomBarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Fragment per la selezione degli anni
 *
 */
public class AnniFragment extends GenericFragment {

    /**
     * Root view inflated in onCreateView; salva finds the list through it, so salva can run only
     * after the view exists.
     */
    private View view;
    private Activity activity;

    private int title_id;
    private int subtitle_id;
    private int info_id;

    /**
     * Year labels in display order: row i shows anni.get(i), and both the pre-check loop and salva
     * depend on that.
     */
    private ArrayList<String> anni;

    private OnFinishListener mListener;

    /**
     * Packs the three string resource ids into the arguments; onCreateView hides the matching text
     * view for any id that is 0 or less.
     */
    public static AnniFragment newInstance(int title_id, int subtitle_id, int info_id) {
        AnniFragment fragment = new AnniFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle_id);
        args.putInt("info_id", info_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.frag_anni, container, false);
        activity = getActivity();
        // Throws ClassCastException if the hosting activity does not implement OnFinishListener.
        mListener = (OnFinishListener) activity;

        // toolbar search view
        ((MenuActivity) activity).initGlobalSearchView((MenuActivity) activity, false);

        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);

        int anno_base = 2008;
        // If the current year is Y, the loop adds 2008 through Y+1, which is Y-2006 entries, and
        // after the reverse Y+1 sits at position 0.
        int anno_attuale = Calendar.getInstance().get(Calendar.YEAR);
        anni = new ArrayList<>();
        // genero lista anni partendo dall'anno base e fino all'anno successivo a quello attuale
        for (int anno = anno_base; anno < (anno_attuale + 2); anno++) {
            anni.add(String.valueOf(anno));
        }
        // inverto la lista
        Collections.reverse(anni);

        ListView lv_anni = view.findViewById(R.id.anni);
        // imposto adapter per la lista degli anni
        lv_anni.setAdapter(new AnniAdapter(activity, anni));

        // recupero gli anni selezionati
        String selected_years = new AppPreferences(activity).getYears();
        // An empty stored string skips pre-checking, and a stored year outside the current range
        // gets -1 from indexOf and is ignored.
        if (selected_years.length() > 0) {
            for (String anno : selected_years.split(",")) {
                int position = anni.indexOf(anno);
                if (position != -1) {
                    lv_anni.setItemChecked(position, true);
                }
            }
        }

        // bottom bar view
        BottomBarView bottom_bar_view = view.findViewById(R.id.bottom_bar);
        bottom_bar_view.addButton(BottomBarButton.BACK, v -> {
            if (mListener != null) {
                mListener.onAnniCancel();
            }
        });
        bottom_bar_view.addButton(BottomBarButton.SAVE, v -> {
            salva();
        });

        // dialog_title
        TextView dialog_title = view.findViewById(R.id.dialog_title);
        // A missing argument reads as 0, so the view is set to GONE and takes no space instead of
        // showing empty text.
        if(title_id > 0){
            dialog_title.setText(title_id);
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
        if (info_id > 0) {
            dialog_info.setText(info_id);
        } else {
            dialog_info.setVisibility(View.GONE);
        }

        return view;
    }


    /**
     * Salvataggio degli anni selezionati
     *
     */
    private void salva(){

        ListView lv_anni = view.findViewById(R.id.anni);
        // get(i) on the sparse array is false for positions that were never checked, so scanning
        // every index of anni covers the whole list.
        SparseBooleanArray checked_positions = lv_anni.getCheckedItemPositions();
        ArrayList<String> selected_years = new ArrayList<>();
        for (int i=0;i<anni.size();i++){
            if (checked_positions.get(i)) {
                selected_years.add(anni.get(i));
            }
        }

        // Joins the checked years in list order with one comma between them and none at the end,
        // which is the format the pre-check loop splits on.
        String years = "";
        for(String anno : selected_years){
            if (years.length() > 0) {
                years += ",";
            }
            years += anno;
        }

        // se non ho selezionato almeno un anno avviso l'utente
        if (years.length() > 0) {
            // salvo e torno indietro
            new AppPreferences(activity).setYears(years);
            if (mListener != null) {
                mListener.onAnniSave();
            }
        } else {
            // Nothing is written and the listener is not called, so the stored selection keeps its
            // previous value.
            Toast.makeText(activity, R.string.selezionare_anno, Toast.LENGTH_SHORT).show();
        }
    }


    public interface OnFinishListener {
        void onAnniSave();
        void onAnniCancel();
    }
}
