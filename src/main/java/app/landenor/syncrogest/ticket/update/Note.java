/*
 * Lists the comments or the internal notes of the ticket in UpdateTicket.ticket and switches
 * between the two with two selector labels that set note_interne. Each switch restyles the
 * selectors, shows the add button according to the ticket's reply permission for that mode, and
 * calls onLoad. onLoad fetches the full list from WsTicket.noteTicket and flattens nested replies
 * into one list through the recursive parseNote. The add button opens SubSectionActivity for a
 * result; when that result carries chiudi_ticket, the host activity finishes and passes the flag
 * on. onLoad also runs on visibility-hint changes, activity results, item updates and removals.
 */
package app.landenor.syncrogest.ticket.update;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.adapter.NoteTicketAdapter;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Nota;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.ticket.activities.UpdateTicket;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.WsTicket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Note extends PageFragment implements  RecyclerViewCallback<Nota>, View.OnClickListener {

    /**
     * Request code used to start the add-note screen and to recognise its result in
     * onActivityResult.
     */
    public static final int REQUEST_ADD_NOTE = 2223;
    TextView title;
    long contatore;
    private UpdateTicket activity;
    NoteTicketAdapter adapter;
    private ArrayList<Nota> note;

    RecyclerView lv_note;

    LinearLayout addNote;
    LinearLayout layout_placeholder;
    TextView txt_subtitle;
    private View view;
    /**
     * Holds the ticket id sent to noteTicket; it stays -1 until onCreateView runs.
     */
    int idModule = -1;
    /**
     * false selects comments and true selects internal notes. The value reaches the service call,
     * the adapter and the add-note intent.
     */
    boolean note_interne = false;

    public Note() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragupd_ticket_note,
                container, false);
        title = (TextView) view.findViewById(R.id.title);
        txt_subtitle = (TextView) view.findViewById(R.id.txt_subtitle);

        activity = (UpdateTicket) this.getActivity();

        layout_placeholder = view.findViewById(R.id.layout_placeholder);
        txt_subtitle.setText(R.string.note);
        // UpdateTicket.ticket is read here without a null check, so it must be set before this
        // view is created.
        String _title = getResources().getString(R.string.ticket) + " N. " + UpdateTicket.ticket.getTicket_contatore();
        idModule = UpdateTicket.ticket.getTicket_id();
        contatore = UpdateTicket.ticket.getTicket_contatore();

        title.setText(_title);

        // Starting list for the adapter; each onLoad response replaces it with a new list.
        note = new ArrayList<>();

        lv_note = (RecyclerView) view.findViewById(R.id.intervento_note);
        final LinearLayoutManager manager = new LinearLayoutManager(activity);
        lv_note.setLayoutManager(manager);

        addNote = (LinearLayout) view.findViewById(R.id.addNote);
        addNote.setOnClickListener(this);

        // The adapter starts in comments mode; later modes reach it through setItems.
        adapter = new NoteTicketAdapter(activity, note, this, true, note_interne, UpdateTicket.ticket);
        lv_note.setAdapter(adapter);

        // Wires both selectors and applies the default mode, which also triggers the first onLoad.
        loadFilterModeActivity();

        return view;
    }


    /**
     * Prende il layout dei pulsanti per cambiare la vista e genera l'evento
     */
    public void loadFilterModeActivity() {
        TextView selector_commenti = (TextView) view.findViewById(R.id.selector_commenti);
        selector_commenti.setOnClickListener(view -> {
            note_interne = false;
            changeFilterModeActivity();
        });

        TextView selector_note_interne = (TextView) view.findViewById(R.id.selector_note_interne);
        selector_note_interne.setOnClickListener(view -> {
            note_interne = true;
            changeFilterModeActivity();

        });

        changeFilterModeActivity();
    }

    /**
     * Resets both selectors to gray, regular and unbacked, then highlights only the active one, so
     * exactly one looks selected.
     */
    private void changeFilterModeActivity() {

        Typeface tfRegular = Typeface.createFromAsset(activity.getAssets(), getResources().getString(R.string.TitilliumWeb_Regular));
        Typeface tfSemibold = Typeface.createFromAsset(activity.getAssets(), getResources().getString(R.string.TitilliumWeb_SemiBold));

        TextView selector_commenti = (TextView) view.findViewById(R.id.selector_commenti);
        TextView selector_note_interne = (TextView) view.findViewById(R.id.selector_note_interne);

        selector_commenti.setTextColor(getResources().getColor(R.color.gray));
        selector_commenti.setBackground(null);
        selector_commenti.setTypeface(tfRegular);

        selector_note_interne.setTextColor(getResources().getColor(R.color.gray));
        selector_note_interne.setBackground(null);
        selector_note_interne.setTypeface(tfRegular);


        if(note_interne){
            // The second argument matches the mode, so the add button follows the permission for
            // internal notes here and for comments in the other branch.
            addNote.setVisibility(UpdateTicket.ticket.isAddReplyEnable(getActivity(), true, true) ? View.VISIBLE : View.GONE);
            selector_note_interne.setTextColor(getResources().getColor(R.color.white));
            selector_note_interne.setBackground(getResources().getDrawable(R.drawable.btn_rounded_yellow));
            selector_note_interne.setTypeface(tfSemibold);
        }else{
            addNote.setVisibility(UpdateTicket.ticket.isAddReplyEnable(getActivity(), false, true) ? View.VISIBLE : View.GONE);
            selector_commenti.setTextColor(getResources().getColor(R.color.white));
            selector_commenti.setBackground(getResources().getDrawable(R.drawable.btn_rounded_yellow));
            selector_commenti.setTypeface(tfSemibold);
        }
        // Each mode change refetches, because the service returns only the notes of the selected
        // kind.
        onLoad();

    }

    /**
     * onLoad runs on both showing and hiding. Before onCreateView it returns early, because
     * layout_placeholder is still null.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onLoad();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add-note result is checked for the close flag, and data is read as
        // non-null in that case.
        if (requestCode == REQUEST_ADD_NOTE && resultCode == Activity.RESULT_OK) {
            boolean chiudi_ticket = data.getBooleanExtra("chiudi_ticket", false);
            if (chiudi_ticket) {
                Intent intent = new Intent();
                intent.putExtra("chiudi_ticket", true);
                activity.setResult(Activity.RESULT_OK, intent);
                // Hands the close request to whoever started UpdateTicket, by finishing it with
                // RESULT_OK and chiudi_ticket set.
                activity.finish();

            }
        }

        // Runs for every result, cancelled ones included, so the list is refreshed after returning
        // from any screen.
        onLoad();
    }


    @Override
    public void onLoad() {

        // Se il widget non è ancora stato iniziato chiudo la funzione
        if (layout_placeholder == null)
            return;

        // The dialog is shown before the asynchronous call and dismissed in both callbacks.
        LoadingDialog.getLoadingDialog(activity).show();
        WsTicket.noteTicket(String.valueOf(idModule), note_interne, new ApiCallback() {
            @Override
            public void onResponse(int code, JSONObject response) {
                // A new list per response drops the earlier notes; parseNote appends into this
                // field.
                note = new ArrayList<>();

                if (code == 200) {
                    try{
                        int status = response.getInt("status_code");

                        try {
                            response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(status == 1) {
                            JSONObject data = response.optJSONObject("data");

                            JSONArray _items = data.optJSONArray("note");
                            for(int i = 0; i < _items.length(); i++) {
                                JSONObject item = _items.getJSONObject(i);
                                // Top-level notes are parsed with reply false; parseNote marks
                                // their descendants as replies.
                                parseNote(item, false);
                            }
                        }
                        } catch(JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                // LISTA DATI
                adapter.setItems(note, note_interne);
                adapter.notifyDataSetChanged();

                if (note.size() == 0) {
                    // Se non c'è niente rendo visibile il placeholder
                    if (layout_placeholder.getVisibility() == View.GONE)
                        layout_placeholder.setVisibility(View.VISIBLE);
                } else {
                    layout_placeholder.setVisibility(View.GONE);
                }
                LoadingDialog.getLoadingDialog(activity).dismiss();
            }

            @Override
            public void onFail(ApiError error) {
                // On failure the dialog is dismissed first, and code 999 skips the toast.
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (error.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                // The previous notes are cleared, so a failed load shows the placeholder instead
                // of stale data.
                note = new ArrayList<>();

                // LISTA DATI
                adapter.setItems(note, note_interne);
                adapter.notifyDataSetChanged();

                if (note.size() == 0) {
                    // Se non c'è niente rendo visibile il placeholder
                    if (layout_placeholder.getVisibility() == View.GONE)
                        layout_placeholder.setVisibility(View.VISIBLE);
                } else {
                    layout_placeholder.setVisibility(View.GONE);
                }
            }
        });

        }

        /**
         * Flattens the thread depth-first, adding each note before its replies. Example: note A
         * with replies B and C, where B has reply D, yields A, B, D, C, with only A flagged as not
         * a reply. When "replies" is missing, the JSONException is logged and the note already
         * added stays in the list.
         */
        public void parseNote(JSONObject item, boolean reply){
            JSONUtil note_map = new JSONUtil(item);
            Nota nota = new Nota(note_map, ModuleType.MOD_TICKET, reply);
            note.add(nota);
            try {
                JSONArray replies= item.getJSONArray("replies");

                for(int i= 0; i < replies.length(); i++){
                    JSONObject reply_item = replies.getJSONObject(i);
                    parseNote(reply_item, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }



    /**
     * Tapping a note does nothing.
     */
    @Override
    public void onClick(int position, Nota o) {}

    @Override
    public void onLongClick(int position, Nota o) {

    }

    @Override
    public void onUpdate(int position, Nota o) {
        onLoad();

    }

    @Override
    public void onAction(RecyclerViewOnActionEnum action, Nota o) {
        // Alla rimozione di un elemento si richiama il metodo onLoad
        // in modo che la lista venga aggiornata
        if (action == RecyclerViewOnActionEnum.remove) {
            // Removing a note refetches the whole list, so the nesting built by parseNote is
            // rebuilt too.
            onLoad();
        }
    }


    @Override
    public void onClick(View v) {
        // Only the add button is handled; other views that use this listener are ignored.
        if (v.getId() == R.id.addNote) {

            // ID del ticket se presente, altrimenti client_token
            String ticket_id = UpdateTicket.ticket != null && UpdateTicket.ticket.getTicket_id() > 0 ? String.valueOf(UpdateTicket.ticket.getTicket_id()) : UpdateTicket.client_token;

            // The ticket_id extra falls back to client_token when there is no ticket or its id is
            // not positive.
            Intent intent = new Intent(activity, SubSectionActivity.class);
            intent.putExtra("title_id", R.string.ticket);
            // The subtitle and the commento flag follow the current mode, so commento is true in
            // comments mode.
            intent.putExtra("subtitle_id", note_interne ? R.string.nuova_nota_interna : R.string.nuovo_commento);
            intent.putExtra("flag_fragment", SubSectionActivity.FLAG_ADD_NOTA_TICKET);
            intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_TICKET);
            intent.putExtra("module_id", UpdateTicket.ticket.getTicket_contatore());
            intent.putExtra("ticket_id", ticket_id);
            intent.putExtra("commento", !note_interne);

            // The screen is started on the host activity, not the fragment, and only when neither
            // activity reference is finishing.
            if (!activity.isFinishing() && getActivity() != null && !getActivity().isFinishing())
                activity.startActivityForResult(intent, REQUEST_ADD_NOTE);
        }
    }
}
