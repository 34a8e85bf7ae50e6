/*
 * Shows a searchable single-choice list of addetti (Utente) and returns the tapped one to the host
 * activity. onCreateView reads the arguments, fills a FilterUtentiAdapter and pre-checks the
 * previously chosen user. It also registers a search listener on MenuActivity that filters the
 * same adapter. Tapping a row runs salva(), which turns the checked row into an id and a name for
 * onAddettiSave; BACK calls onAddettiCancel. A null or empty list is replaced by a placeholder.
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

import androidx.annotation.Nullable;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.adapter.FilterUtentiAdapter;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;

import java.util.ArrayList;

public class AddettiFragment extends GenericFragment {

    private Activity activity;
    private OnFinishListener mListener;
    private View view;
    private int title_id,subtitle_id, info_id, checked_id;
    private ArrayList<Utente> addetti;

    /**
     * checked_id is stored under the "addetto_uid" key, and a value of 0 means no user is
     * preselected.
     */
    public static AddettiFragment newInstance(int title_id, int subtitle_id, int info_id, ArrayList<Utente> addetti, int checked_id){
        AddettiFragment dialog = new AddettiFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("title_id", title_id);
        bundle.putInt("subtitle_id", subtitle_id);
        bundle.putInt("info_id", info_id);
        bundle.putSerializable("addetti", addetti);
        bundle.putInt("addetto_uid",checked_id);
        dialog.setArguments(bundle);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_filter_list, container,false);
        activity = getActivity();
        mListener = (OnFinishListener) activity;
        MenuActivity menuActivity = (MenuActivity) activity;
        menuActivity.initLocalSearchView(R.string.cerca_in_addetti, new ParentLogged.OnSearchListener() {
            @Override
            public void onSearch(String query) {
                // The adapter cast relies on the FilterUtentiAdapter that is set on this list
                // further down in onCreateView.
                ListView list = view.findViewById(R.id.list);
                ((FilterUtentiAdapter)list.getAdapter()).getFilter().filter(query);

            }

            @Override
            public void onCancel() {

            }
        });

        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);
        addetti = (ArrayList<Utente>)getArguments().getSerializable("addetti");

        // With no default given, a missing key reads as 0, which skips the preselection below.
        checked_id = getArguments().getInt("addetto_uid");

        ListView list = view.findViewById(R.id.list);
        list.setAdapter(new FilterUtentiAdapter(activity, addetti, list));
        // Each tap saves at once; salva() reads the checked position rather than the tapped one,
        // so it depends on the list's choice mode recording the tap.
        list.setOnItemClickListener((parent, view, position, id) -> salva());
        // Checks the earlier choice and scrolls it to the top; a negative position from
        // getPositionById leaves the list unchecked.
        if (checked_id > 0){
            int pos = ((FilterUtentiAdapter)list.getAdapter()).getPositionById(checked_id);
            if (pos > -1){
                list.setItemChecked(pos, true);
                list.setSelectionFromTop(pos, 0);
            }
        }
        toggleEmptyList();

        BottomBarView bottom_bar = view.findViewById(R.id.bottom_bar);
        bottom_bar.addButton(BottomBarButton.BACK, view -> {
            if (mListener != null) mListener.onAddettiCancel();
        });

        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        if (title_id > 0)
            dialogTitle.setText(title_id);
        else
            dialogTitle.setVisibility(View.GONE);

        TextView dialogSubtitle = view.findViewById(R.id.dialog_subtitle);
        if (subtitle_id > 0)
            dialogSubtitle.setText(subtitle_id);
        else
            dialogSubtitle.setVisibility(View.GONE);

        TextView dialogInfo = view.findViewById(R.id.dialog_info);
        if (info_id > 0)
            dialogInfo.setText(info_id);
        else
            dialogInfo.setVisibility(View.GONE);

        return view;
    }

    private void salva(){
        ListView list = view.findViewById(R.id.list);
        // -1 means nothing is checked, and then the host receives uid 0 and a null username.
        int pos = list.getCheckedItemPosition();
        int addetto_uid = 0;
        String addetto_username = null;
        if (pos != -1){
            // The adapter's row id is used as the user id, narrowed from long to int.
            addetto_uid = (int)list.getItemIdAtPosition(pos);
            if (addetto_uid > 0){
                // Finds the name by scanning addetti; if several match, the last one wins, and
                // with no match the name stays null.
                for (Utente addetto: addetti)
                    if (addetto.getUtenteID() == addetto_uid)
                        addetto_username = addetto.getUtenteNome();
            }
        }
        if (mListener != null)
            mListener.onAddettiSave(addetto_uid, addetto_username);
    }

    private void toggleEmptyList(){
        LinearLayout layout_placeholder = view.findViewById(R.id.layout_placeholder);
        ImageView img_icona = view.findViewById(R.id.img_icona);
        CapsTextView subtitlePlaceholder = view.findViewById(R.id.subTitlePlaceholder);
        ListView list = view.findViewById(R.id.list);

        // Treats a null list and an empty list the same way: placeholder shown, list hidden.
        if (addetti == null || addetti.size() == 0){
            layout_placeholder.setVisibility(View.VISIBLE);
            img_icona.setImageResource(R.drawable.icons8_marker_50);
            subtitlePlaceholder.setText(R.string.gli_addetti_verranno_visualizzati_qui);
            list.setVisibility(View.GONE);
        }
        else{
            layout_placeholder.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the host activity; onAddettiSave may receive 0 and null when nothing was
     * checked.
     */
    public interface OnFinishListener{
        void onAddettiSave(int addetto_uid, String addetto_username);
        void onAddettiCancel();
    }

}
