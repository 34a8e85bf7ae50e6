/*
 * Shows a searchable, single-pick list of tickets that are read as JSON from a stored preferences
 * section, so the host activity can link one ticket. onCreateView connects the host's search box
 * to the adapter's filter, loads and deserialises the tickets, preselects the ticket whose id came
 * in the arguments, and fills or hides the title, subtitle and info texts. Tapping a row calls
 * salva, which maps the checked row back to a Ticket and hands it to the host through
 * OnFinishListener. The bottom bar's back button reports a cancel instead. The host must be a
 * MenuActivity that also implements OnFinishListener.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.adapter.FilterPrioritaAdapter;
import app.landenor.syncrogest.adapter.FilterTicketRelazioneAdapter;
import app.landenor.syncrogest.entities.Ticket;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class TicketRelazioneFragment extends GenericFragment {

    private int module_id;
    private int title_id;
    private int subtitle_id;
    private int info_id;
    /**
     * Ticket id to preselect; it is read under the argument key "ticket_relazione_id", not
     * "checked_id".
     */
    private int checked_id;
    private View view;
    private OnFinishListener mListener;
    private Activity activity;
    /**
     * Full deserialised ticket list; salva searches it by id and toggleEmptyList tests its size.
     */
    private ArrayList<Ticket> tickets;


    /**
     * Packs the ids into the arguments so they survive fragment re-creation. A 0 for any text id
     * hides that text, and a 0 checked_id preselects nothing.
     */
    public static TicketRelazioneFragment newInstance(int title_id, int subtitle_id, int info_id, int checked_id, int module_id) {
        TicketRelazioneFragment dialog = new TicketRelazioneFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("title_id", title_id);
        arguments.putInt("subtitle_id", subtitle_id);
        arguments.putInt("info_id", info_id);
        arguments.putInt("ticket_relazione_id", checked_id);
        arguments.putInt("module_id", module_id);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_filter_list, container, false);

        activity = getActivity();
        // Both casts throw ClassCastException unless the host activity is a MenuActivity that
        // implements OnFinishListener.
        mListener=(OnFinishListener) activity;
        MenuActivity menuActivity = (MenuActivity) activity;
        menuActivity.initLocalSearchView(R.string.cerca_in_ticket, new ParentLogged.OnSearchListener() {
            @Override
            public void onSearch(String pattern) {
                // The list is looked up again on each search. Filtering goes through the adapter's
                // Filter, which runs asynchronously and then publishes its results to the adapter.
                ListView list = view.findViewById(R.id.list);
                FilterTicketRelazioneAdapter adapter = (FilterTicketRelazioneAdapter) list.getAdapter();
                Filter filter = adapter.getFilter();
                filter.filter(pattern);
            }

            @Override
            public void onCancel() {

            }
        });

        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);
        module_id = getArguments().getInt("module_id", 0);
        tickets = new ArrayList<Ticket>();

        // The tickets come from the stored "ticket_list" section as one JSON string; null means
        // nothing is stored there.
        String raw = AppPreferences.getDataFromSection(activity, "ticket_list");
        if(raw == null){
            // With no data the user can only acknowledge, and OK closes the whole host activity.
            // The view is returned early, before any adapter is set.
            Dialogs.showDialogButtonOK(getActivity(),
                    getString(R.string.info),
                    getString(R.string.errore_caricamento_info_retry),
                    (dialog, which) -> {
                        dialog.dismiss();
                        activity.finish();
                    });
            return view;
        }
        // An anonymous TypeToken subclass keeps the generic element type, so Gson builds Ticket
        // objects rather than generic maps.
        Type token = new TypeToken<ArrayList<Ticket>>(){}.getType();
        tickets = new Gson().fromJson(raw, token);

        checked_id = getArguments().getInt("ticket_relazione_id", 0);

        ListView list = view.findViewById(R.id.list);
        list.setAdapter(new FilterTicketRelazioneAdapter(activity, tickets, list));
        // Only a positive id is looked up, and only a found position (not -1) is checked and
        // scrolled to the top.
        if(checked_id > 0) {
            int position = ((FilterTicketRelazioneAdapter)list.getAdapter()).getPositionById(checked_id);
            if(position > -1){
                list.setItemChecked(position, true);
                list.setSelectionFromTop(position, 0);
            }

        }

        // A tap saves at once. ListView updates its checked position before it calls this
        // listener, so salva reads the row that was just tapped.
        list.setOnItemClickListener((adapterView, view, i, l) -> salva());

        // Shows the placeholder instead of the list when the loaded list is empty.
        toggleEmptyList();

        BottomBarView bar = view.findViewById(R.id.bottom_bar);
        bar.addButton(BottomBarButton.BACK, view -> {
            if (mListener != null) {
                mListener.onTicketRelazioneCancel();
            }
        });

        TextView dialog_title = view.findViewById(R.id.dialog_title);
        // With module_id 12, the header is the title text followed by " n°12". A title id of 0
        // hides the header.
        if(title_id > 0) {
            if(module_id > 0)
                dialog_title.setText(getString(title_id) + " n°"+module_id);
            else
                dialog_title.setText(getString(title_id));
        }
        else dialog_title.setVisibility(View.GONE);

        TextView dialog_subtitle = view.findViewById(R.id.dialog_subtitle);
        if(subtitle_id > 0) dialog_subtitle.setText(subtitle_id);
        else dialog_subtitle.setVisibility(View.GONE);

        TextView dialog_info = view.findViewById(R.id.dialog_info);
        if(info_id > 0) dialog_info.setText(info_id);
        else dialog_info.setVisibility(View.GONE);

        return view;
    }

    /**
     * Converts the checked row into a Ticket by taking the adapter's item id at the checked
     * position and matching it against ticket_id across the full list. getCheckedItemPosition
     * reports a row only in single-choice mode; otherwise it returns INVALID_POSITION. The host
     * receives null when no row is checked, the id is not positive, or no ticket matches. With
     * duplicate ids the last match wins, because the loop does not stop early.
     */
    private void salva() {
        ListView list = view.findViewById(R.id.list);
        int position = list.getCheckedItemPosition();
        Ticket ticket = null;

        if(position != ListView.INVALID_POSITION) {
            int id = (int) list.getItemIdAtPosition(position);
            if(id > 0) {
                for(Ticket t : tickets){
                    if(t.getTicket_id() == id)
                        ticket = t;
                }
            }
        }

        if (mListener != null)
            mListener.onTicketRelazioneSave(ticket);
    }

    /**
     * Switches between the placeholder and the list based on the full ticket list, not on the
     * search results.
     */
    private void toggleEmptyList() {
        LinearLayout linearTickets = view.findViewById(R.id.layout_placeholder);
        ImageView imgFeed = view.findViewById(R.id.img_icona);
        CapsTextView subtitle = view.findViewById(R.id.subTitlePlaceholder);

        ListView list = view.findViewById(R.id.list);
        if(tickets == null || tickets.size() == 0) {
            linearTickets.setVisibility(View.VISIBLE);
            imgFeed.setImageResource(R.drawable.icons8_ticket_50);
            subtitle.setText(R.string.lista_ticket_verra_visualizzata_qui);
            list.setVisibility(View.GONE);
        }
        else {
            linearTickets.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the host activity; onTicketRelazioneSave may receive null.
     */
    public interface OnFinishListener {
        void onTicketRelazioneCancel();
        void onTicketRelazioneSave(Ticket ticket);
    }
}
