/*
 * Shows a ticket's notes as one flat list and lets staff switch between public comments and
 * internal notes. onCreateView reads the ticket from the host DettaglioTicket and picks the
 * starting mode from the user's permissions and any pending notification. loadFilterModeActivity
 * then wires the two selectors, and every mode change restyles them and calls onLoad. onLoad
 * fetches the notes for the current mode and rebuilds the list through parseNote, which flattens
 * reply threads. Adding a note opens SubSectionActivity, and results, updates and removals all
 * reload the list through onLoad.
 */
package app.landenor.syncrogest.ticket.detail;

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
import app.landenor.syncrogest.entities.NotificationData;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.entities.enums.NotificationType;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.ticket.activities.DettaglioTicket;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.WsTicket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Note extends PageFragment implements RecyclerViewCallback<Nota>, View.OnClickListener {

    RecyclerView lv_note;
    NoteTicketAdapter adapter;
    private View view;
    private ArrayList<Nota> note;
    TextView title;
    TextView txt_subtitle;
    private DettaglioTicket activity;
    /**
     * Ticket id sent to the notes service; it stays -1 until onCreateView reads it from the
     * ticket.
     */
    int idModule = -1;
    long contatore;
    LinearLayout addNote;
    LinearLayout layout_placeholder;
    /**
     * Current mode: true lists internal notes, false public comments. The same value is passed to
     * the service, the adapter and the add-note screen, so all three follow one mode.
     */
    boolean note_interne = false;

    /**
     * Request code for the add-note screen; it is started from the host activity, so the result is
     * delivered to that activity's onActivityResult.
     */
    public static final int REQUEST_ADD_NOTE = 2223;
    /**
     * Copy of the activity's notification, taken in onCreateView before the activity's field may
     * be cleared there.
     */
    NotificationData notificationData = null;

    LinearLayout linear_filterModeActvitiy;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragdett_ticket_note, container, false);

        title = (TextView) view.findViewById(R.id.title);
        txt_subtitle = (TextView) view.findViewById(R.id.txt_subtitle);

        // The host must be a DettaglioTicket whose ticket is already set, since both are used
        // below without null checks.
        activity = (DettaglioTicket) getActivity();
        final PermessiUtil permessiUtil = new PermessiUtil(getActivity());
        // Assigned before any load can run; onLoad treats a non-null placeholder as the sign that
        // the view exists.
        layout_placeholder = (LinearLayout) view.findViewById(R.id.layout_placeholder);

        txt_subtitle.setText(R.string.commenti);

        notificationData = activity.notificationData;

        final String titolo = getResources().getString(R.string.ticket) + " N. " + activity.ticket.getTicket_contatore();
        idModule = activity.ticket.getTicket_id();
        contatore = activity.ticket.getTicket_contatore();

        linear_filterModeActvitiy = (LinearLayout) view.findViewById(R.id.linear_filterModeActvitiy);

        title.setText(titolo);
        note = new ArrayList<>();

        lv_note = (RecyclerView) view.findViewById(R.id.intervento_note);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        lv_note.setLayoutManager(linearLayoutManager);

        // The adapter receives the mode as it is at this point (false, because the mode is decided
        // below); each load hands the current mode over again through setItems.
        adapter = new NoteTicketAdapter(activity, note, this, false, note_interne, activity.ticket);

        lv_note.setAdapter(adapter);

        addNote = (LinearLayout) view.findViewById(R.id.addNote);
        addNote.setOnClickListener(this);

        //il cliente non può gestire le note interne
        if(permessiUtil.isClient() || permessiUtil.isSuperClient()) {
            // Client users get no selector and always stay on public comments.
            linear_filterModeActvitiy.setVisibility(View.GONE);
            note_interne = false;
        } else {
            linear_filterModeActvitiy.setVisibility(View.VISIBLE);
            // A notification about a private note opens the fragment on internal notes; clearing
            // the activity's copy means that notification forces this mode only once.
            if(activity.notificationData != null && activity.notificationData.getType() == NotificationType.NOTE_PRIVATE) {
                note_interne = true;
                activity.notificationData = null;
            }
        }

        // Wires the selectors and performs the first load through changeFilterModeActivity.
        loadFilterModeActivity();

        return view;
    }

    /**
     * Each selector sets the mode and reruns changeFilterModeActivity; the final call applies the
     * mode chosen in onCreateView and starts the first load.
     */
    public void loadFilterModeActivity() {
        TextView selector_commenti = (TextView) view.findViewById(R.id.selector_commenti);
        selector_commenti.setOnClickListener((vv) -> {
            note_interne = false;
            changeFilterModeActivity();
        });

        TextView selector_note_interne = (TextView) view.findViewById(R.id.selector_note_interne);
        selector_note_interne.setOnClickListener((vv) -> {
            note_interne = true;
            changeFilterModeActivity();
        });

        changeFilterModeActivity();
    }

    /**
     * Resets both selectors to gray regular text, then highlights only the active one with the
     * yellow background and semi-bold font. The add button is shown only when the ticket accepts a
     * reply of the current kind, passing the mode as the first flag to isAddReplyEnable. The list
     * is then reloaded for the new mode.
     */
    private void changeFilterModeActivity() {
        Typeface type = Typeface.createFromAsset(activity.getAssets(), getResources().getString(R.string.TitilliumWeb_Regular));
        Typeface type_semiBold = Typeface.createFromAsset(activity.getAssets(), getResources().getString(R.string.TitilliumWeb_SemiBold));

        TextView selector_commenti = (TextView) view.findViewById(R.id.selector_commenti);
        TextView selector_note_interne = (TextView) view.findViewById(R.id.selector_note_interne);

        selector_commenti.setTextColor(getResources().getColor(R.color.gray));
        selector_commenti.setBackground(null);
        selector_commenti.setTypeface(type);

        selector_note_interne.setTextColor(getResources().getColor(R.color.gray));
        selector_note_interne.setBackground(null);
        selector_note_interne.setTypeface(type);

        if(note_interne) {
            selector_note_interne.setTextColor(getResources().getColor(R.color.white));
            selector_note_interne.setBackground(getResources().getDrawable(R.drawable.btn_rounded_yellow));
            selector_note_interne.setTypeface(type_semiBold);

            addNote.setVisibility(activity.ticket.isAddReplyEnable(getActivity(),true, false) ? View.VISIBLE : View.GONE);
        } else {
            selector_commenti.setTextColor(getResources().getColor(R.color.white));
            selector_commenti.setBackground(getResources().getDrawable(R.drawable.btn_rounded_yellow));
            selector_commenti.setTypeface(type_semiBold);

            addNote.setVisibility(activity.ticket.isAddReplyEnable(getActivity(),false, false) ? View.VISIBLE : View.GONE);
        }

        onLoad();
    }

    /**
     * Reloads on every visibility hint, whether the page is being shown or hidden; calls that come
     * before onCreateView stop at onLoad's guard.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onLoad();
    }

    /**
     * Reloads after any result, whatever the request or result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onLoad();
    }

    @Override
    public void onLoad() {
        // layout_placeholder is null until onCreateView runs, so loads requested before the view
        // exists are skipped.
        if (this.layout_placeholder == null) {
            // la vista del fragment non è disponibile
            return;
        }

        LoadingDialog.getLoadingDialog(activity).show();

            // The ticket id is sent as a string together with the current mode; the callback
            // rebuilds the list from scratch each time.
            WsTicket.noteTicket("" + idModule, note_interne, new ApiCallback() {
                @Override
                public void onResponse(int status, JSONObject response) {
                    // A fresh list, so notes from the previous mode or load never mix with the new
                    // response.
                    note = new ArrayList<>();

                    if(status == 200) {
                        try {
                            int status_code = response.getInt("status_code");
                            String message = "";
                            try {
                                message = response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Only status_code 1 fills the list; any other code leaves it empty
                            // and shows no message.
                            if(status_code == 1) {
                                JSONObject jData = response.optJSONObject("data");
                                int i;
                                JSONArray objNote = jData.optJSONArray("note");

                                for (i = 0; i < objNote.length(); i++) {
                                    JSONObject dati = objNote.getJSONObject(i);

                                    // Top-level notes are flagged false; parseNote appends each
                                    // note's replies right after it.
                                    parseNote(dati, false);
                                }
                            }
                        } catch (JSONException e) {
                            // A parse error shows a toast, but notes parsed before it stay in the
                            // list that is shown.
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }


                    adapter.setItems(note, note_interne);
                    adapter.notifyDataSetChanged();

                    // The placeholder is visible only when the list is empty.
                    if(note.size() == 0) {
                        if(layout_placeholder.getVisibility() == View.GONE)
                            layout_placeholder.setVisibility(View.VISIBLE);
                    } else {
                        layout_placeholder.setVisibility(View.GONE);
                    }
                    // The dialog is closed only after the list and placeholder are updated.
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                }

                @Override
                public void onFail(ApiError apiError) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    // Error code 999 fails without a toast; any other failure shows the generic
                    // error. The list is then emptied so the placeholder appears.
                    if(apiError.getCode() != 999)
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    note = new ArrayList<>();
                    adapter.setItems(note, note_interne);
                    adapter.notifyDataSetChanged();
                    if(note.size() == 0) {
                        if (layout_placeholder.getVisibility() == View.GONE)
                            layout_placeholder.setVisibility(View.VISIBLE);
                    } else {
                        layout_placeholder.setVisibility(View.GONE);
                    }
                }
            });
    }

    /**
     * Appends the note, then recursively its "replies" with r set to true, giving a depth-first
     * flat list. Example: note A with replies B (which has reply C) and D yields A, B, C, D, where
     * only A is flagged false. A note without a "replies" array makes getJSONArray throw; that
     * exception is caught after the note was added, so the note still appears.
     */
    public void parseNote(JSONObject jo, boolean r) {
        JSONUtil ju = new JSONUtil(jo);
        Nota nota = new Nota(ju, ModuleType.MOD_TICKET, r);
        note.add(nota);

        try {
            JSONArray rep = jo.getJSONArray("replies");

            int w;
            for (w = 0; w < rep.length(); ++w) {
                JSONObject dati1 = rep.getJSONObject(w);
                this.parseNote(dati1, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(int position, Nota data) {
    }

    @Override
    public void onLongClick(int position, Nota data) {
    }

    /**
     * Any update or removal reported by the adapter reloads the whole list from the service.
     */
    @Override
    public void onUpdate(int position, Nota data) {
        onLoad();
    }

    @Override
    public void onAction(RecyclerViewOnActionEnum action, Nota data) {
        if(action == RecyclerViewOnActionEnum.remove) {
            onLoad();
        }
    }

    /**
     * Opens the add-note screen for this ticket. The subtitle and the "commento" flag follow the
     * mode (commento is true for public comments), module_id carries the ticket counter and
     * ticket_id the id as a string.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.addNote) {
            String ticket_id = "" + activity.ticket.getTicket_id();
            Intent i = new Intent(activity, SubSectionActivity.class);
            i.putExtra("title_id", R.string.ticket);
            i.putExtra("subtitle_id", note_interne ? R.string.nuova_nota_interna : R.string.nuovo_commento);
            i.putExtra("flag_fragment", SubSectionActivity.FLAG_ADD_NOTA_TICKET);
            i.putExtra("module_id", activity.ticket.getTicket_contatore());
            i.putExtra("menu_fragment_id", MenuMap.FRAGMENT_TICKET);
            i.putExtra("ticket_id", ticket_id);
            i.putExtra("commento", !note_interne);

            // Starts only while both the stored activity and the current one are present and not
            // finishing.
            if (!activity.isFinishing() && getActivity() != null && !getActivity().isFinishing()) {
                activity.startActivityForResult(i, REQUEST_ADD_NOTE);
            }
        }
    }
}
