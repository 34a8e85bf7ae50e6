/*
 * Lets the user pick one user from a list inside a MenuActivity. newInstance packs the label
 * resources, the users, the preselected user id and a module number into the arguments.
 * onCreateView reads them, fills a FilterUtentiAdapter, preselects the matching row and connects
 * the activity's search field to the adapter's filter. A tap on a row calls salva, which reports
 * the checked user's id and name to the listener, and the back button reports a cancel. The host
 * must be both a MenuActivity and an OnFinishListener, because both casts fail with
 * ClassCastException otherwise.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.adapter.FilterUtentiAdapter;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;

import java.util.ArrayList;

public class UtentiFragment extends GenericFragment {

    private View v;
    private int title_id;
    private int subtitle_id;
    private int info_id;
    private int checked_id;
    private int module_id;
    private ArrayList<Utente> utenti;
    private OnFinishListener mListener;
    private Activity activity;

    public UtentiFragment() {

    }

    /**
     * An id of 0 or less hides its title, subtitle or info view. utente_id above 0 preselects that
     * user. module_id above 0 is appended to the title, so 15 gives the title text followed by "
     * n°15".
     */
    public static UtentiFragment newInstance(int title_id, int subtitle_id, int info_id, ArrayList<Utente> utenti, int utente_id, int module_id) {
        UtentiFragment fragment = new UtentiFragment();

        Bundle args = new Bundle();
        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle_id);
        args.putInt("info_id", info_id);
        args.putSerializable("utenti", utenti);
        args.putInt("utente_id", utente_id);
        args.putInt("module_id", module_id);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.frag_filter_list, container, false);

        activity = getActivity();
        mListener = (OnFinishListener)activity;
        ((MenuActivity)activity).initLocalSearchView(R.string.cerca_in_utenti, new ParentLogged.OnSearchListener() {
            @Override
            public void onSearch(String query) {
                // The list is found again on each search, and its adapter is the
                // FilterUtentiAdapter set further down.
                ListView listView = v.findViewById(R.id.list);
                ((FilterUtentiAdapter)listView.getAdapter()).getFilter().filter(query);
            }

            @Override
            public void onCancel() {

            }
        });

        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);
        // toggleEmptyList treats a null list the same as an empty one.
        utenti = (ArrayList<Utente>) getArguments().getSerializable("utenti");
        checked_id = getArguments().getInt("utente_id");
        module_id = getArguments().getInt("module_id");

        ListView list_view = v.findViewById(R.id.list);

        FilterUtentiAdapter adapter = new FilterUtentiAdapter(activity, utenti, list_view);
        list_view.setAdapter(adapter);

        // Any tap saves at once. salva reads the list's checked position, not the tapped index i.
        list_view.setOnItemClickListener((adapterView, view, i, l) -> salva());

        if(checked_id > 0) {
            // getPositionById returns -1 when the user is not in the list, and then nothing is
            // preselected.
            int pos = ((FilterUtentiAdapter)list_view.getAdapter()).getPositionById(checked_id);

            if(pos > -1) {
                list_view.setItemChecked(pos, true);
                // Scrolls so the preselected row sits at the top edge of the list.
                list_view.setSelectionFromTop(pos,0);
            }
        }

        toggleEmptyList();

        BottomBarView bottom_bar = v.findViewById(R.id.bottom_bar);
        bottom_bar.addButton(BottomBarButton.BACK, view -> {
            if(mListener != null) {
                mListener.onUtentiCancel();
            }
        });

        TextView dialog_title = v.findViewById(R.id.dialog_title);
        if(title_id > 0) {
            if(module_id > 0) {
                dialog_title.setText(getString(title_id) + " n°" + module_id);
            } else {
                dialog_title.setText(getString(title_id));
            }
        } else {
            dialog_title.setVisibility(View.GONE);
        }

        TextView dialog_subtitle = v.findViewById(R.id.dialog_subtitle);
        if(subtitle_id > 0) {
            dialog_subtitle.setText(subtitle_id);
        } else {
            dialog_subtitle.setVisibility(View.GONE);
        }

        TextView dialog_info = v.findViewById(R.id.dialog_info);
        if(info_id > 0) {
            dialog_info.setText(info_id);
        } else {
            dialog_info.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * check_id is the adapter's item id at the checked row, cast to int, and stays 0 when no row
     * is checked. The name is found by a linear scan of utenti; it stays null when the id is 0 or
     * less or has no match, and the last match wins when ids repeat.
     */
    private void salva() {
        ListView list_view = v.findViewById(R.id.list);

        int check_pos = list_view.getCheckedItemPosition();
        int check_id = 0;
        String utente_nome = null;
        if(check_pos != AbsListView.INVALID_POSITION) {
            check_id = (int)list_view.getItemIdAtPosition(check_pos);
            if(check_id > 0) {
                for(Utente utente : utenti) {
                    if(utente.getUtenteID() == check_id) {
                        utente_nome = utente.getUtenteNome();
                    }
                }
            }
        }

        if(mListener != null) {
            mListener.onUtentiSave(check_id, utente_nome);
        }
    }

    /**
     * Shows the user-icon placeholder and hides the list when there are no users; otherwise shows
     * only the list.
     */
    private void toggleEmptyList() {
        LinearLayout ll_container = v.findViewById(R.id.layout_placeholder);
        ImageView icona = v.findViewById(R.id.img_icona);
        CapsTextView subtitle = v.findViewById(R.id.subTitlePlaceholder);
        ListView list_view = v.findViewById(R.id.list);

        if(utenti == null || utenti.size() == 0) {
            ll_container.setVisibility(View.VISIBLE);
            icona.setImageResource(R.drawable.icons8_user_account_50);
            subtitle.setText(getString(R.string.gli_utenti_verranno_visualizzati_qui));
            list_view.setVisibility(View.GONE);
        } else {
            ll_container.setVisibility(View.GONE);
            list_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the host activity. onUtentiSave may receive 0 and a null name when nothing
     * was checked.
     */
    public interface OnFinishListener {
        public void onUtentiSave(int utente_id, String utente_nome);
        public void onUtentiCancel();
    }
}
