/*
 * Shows one activity of an intervento for reading: its title, assignee with avatar, date with
 * weekday, start and end times, description and billable duration, plus a checklist status box and
 * a bottom bar of actions. getAttivita() copies the activity found at the host's static position
 * in UpdateIntervento's list and caches the copy in attivitaIntervento. onCreateView and onResume
 * both clear that cache, so each pass reads the current entry. onCreateView binds the views and
 * buttons and starts loadCheckListContainer(), which asks the checklist web service for the linked
 * checklists and then colours or hides the box; onResume fills the text fields. The host
 * AttivitaInterventoActivity acts as interaction listener for closing, the intervento counter and
 * the switch to editing, and is dropped on detach.
 */
package app.landenor.syncrogest.intervento_attivita;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.AttivitaIntervento;
import app.landenor.syncrogest.entities.ChecklistContainer;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.entities.enums.AllegatiSectionType;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.DateUtils;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.views.AvatarView;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsCheckList;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowAttivitaInterventoFragment extends PageFragment {

    /**
     * Root of the inflated layout, kept so the view lookups and the returned view refer to the
     * same tree.
     */
    private View view;

    TextView title;
    TextView titleActivity;
    TextView weekName;
    TextView date;
    View startTimeContainer;
    TextView startTime;
    View endTimeContainer;
    TextView endTime;
    TextView description;
    TextView ore_fatturare;
    TextView ore_fatturare_label;
    TextView author;
    AvatarView avatarAuthor;
    LinearLayout checklist_container;
    TextView labelDescriptionStatusChecklist;
    ImageView iconChecklist;
    ImageView iconArrowChecklist;

    /**
     * Cached copy of the shown activity; read through getAttivita(), which refills it whenever it
     * is null, while the click handlers read it directly at tap time.
     */
    public AttivitaIntervento attivitaIntervento;


    /**
     * Taken from the arguments in onCreate and false when absent; only when true can the UPDATE
     * button be added.
     */
    boolean interventoEditMode = false;

//--------------------------------------------------------------------------------------------------
// Ciclo di vita
//--------------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the edit flag that newInstance stores; a fragment built without arguments stays in
        // read-only mode.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            if (getArguments().containsKey("intervento_edit_mode")) {
                interventoEditMode = getArguments().getBoolean("intervento_edit_mode");
            }

        }
    }

    /**
     * Factory that puts the edit flag in the arguments, so it is read again in onCreate when the
     * fragment is recreated.
     */
    public static ShowAttivitaInterventoFragment newInstance(boolean interventoEditMode) {
        ShowAttivitaInterventoFragment fragment = new ShowAttivitaInterventoFragment();
        Bundle args = new Bundle();

        args.putSerializable("intervento_edit_mode", interventoEditMode);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the screen once per view creation; text values are filled later in onResume, while
     * the title, buttons and checklist box are set up here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragdett_attivitaintervento, container, false);

        title = view.findViewById(R.id.title);

        titleActivity = (TextView) view.findViewById(R.id.titleActivity);
        weekName = (TextView) view.findViewById(R.id.weekName);
        date = (TextView) view.findViewById(R.id.date);
        startTimeContainer = view.findViewById(R.id.startTimeContainer);
        startTime = (TextView) view.findViewById(R.id.startTime);
        endTimeContainer = view.findViewById(R.id.endTimeContainer);
        endTime = (TextView) view.findViewById(R.id.endTime);
        description = (TextView) view.findViewById(R.id.description);
        ore_fatturare = (TextView) view.findViewById(R.id.ore_fatturare);
        author = (TextView) view.findViewById(R.id.author);
        avatarAuthor = view.findViewById(R.id.avatarAuthor);
        ore_fatturare_label = (TextView) view.findViewById(R.id.ore_fatturare_label);

        //contenitori checklist
        checklist_container = (LinearLayout) view.findViewById(R.id.checklist_container);
        labelDescriptionStatusChecklist = (TextView) view.findViewById(R.id.labelDescriptionStatusChecklist);
        iconChecklist = (ImageView) view.findViewById(R.id.iconChecklist);
        iconArrowChecklist = (ImageView) view.findViewById(R.id.iconArrowChecklist);

        // The field is filled only through getAttivita(), which loadCheckListContainer() calls.
        attivitaIntervento = null;

        // The "N." title is set only when a listener is attached and its intervento has a counter
        // above zero, e.g. counter 12 gives the intervento label followed by " N. 12"; otherwise
        // the layout's own text stays.
        if (title != null && interactionListener!= null && interactionListener.getIntervento() != null && interactionListener.getIntervento().getInterventoContatore() > 0) {
            title.setText(getResources().getString(R.string.intervento) + " N. " + interactionListener.getIntervento().getInterventoContatore());
        }

        BottomBarView bottomBar = (BottomBarView) view.findViewById(R.id.bottom_bar);
        bottomBar.setLimitNumberOfVisible(6);
        bottomBar.addButton(BottomBarButton.BACK, v -> {
            if (interactionListener != null) interactionListener.close();
        });

        // UPDATE is offered only in edit mode and only when the activity's canEdit check passes
        // for the current intervento.
        if (interventoEditMode) {

            // This local shadows the field, but getAttivita() fills the field as a side effect, so
            // the later handlers can use it.
            AttivitaIntervento attivitaIntervento = getAttivita();
            if (attivitaIntervento.canEdit(getActivity(), interactionListener.getIntervento())) {
                bottomBar.addButton(BottomBarButton.UPDATE, v -> {
                    if (interactionListener != null) {
                        // Passes the same static position that getAttivita() reads, so the edit
                        // screen opens on the activity shown here.
                        interactionListener.goToUpdate(AttivitaInterventoActivity.attivitaInterventoPosition);
                    }
                });
            }

        }

        bottomBar.addButton(BottomBarButton.CALENDAR, v -> addEventoToCalendar());

        // Opens the attachment manager for this activity, using the activity id as the section and
        // its intervento id as the reference; the field is read at tap time, after onResume has
        // refilled it.
        bottomBar.addButton(BottomBarButton.ALLEGATI, v -> {

            Intent intent = new Intent(getActivity(), SubSectionActivity.class);
            intent.putExtra("title", attivitaIntervento.getInterventi_attivita_titolo());
            intent.putExtra("subtitle", getString(R.string.allegati));
            intent.putExtra("allegati_section_type", AllegatiSectionType.ATTIVITA.toString());
            intent.putExtra("module_type", ModuleType.MOD_INTERVENTI.toString());
            intent.putExtra("section_id", attivitaIntervento.getInterventi_attivita_id());
            intent.putExtra("ref_id", attivitaIntervento.getInterventi_attivita_intervento_id());
            intent.putExtra("flag_fragment", SubSectionActivity.FLAG_GESTIONE_ALLEGATI);
            intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_INTERVENTI);
            startActivity(intent);
        });

        // Runs after the views are bound, because the service callback writes straight into the
        // checklist box views.
        loadCheckListContainer();

        return view;
    }

    /**
     * Asks the service for the checklists linked to this activity and turns the answer into the
     * box's text, colours and click target; every path that does not end in a successful answer
     * hides the box.
     */
    public void loadCheckListContainer() {
        Utente utente = Utente.getCurrentUser(getActivity());

        // The box is hidden at once, with no request sent, for an activity without an id or for a
        // user who is missing or lacks the checklist module; this call also fills
        // attivitaIntervento, which the request below reads.
        if (getAttivita().getInterventi_attivita_id() == null || (utente == null || !utente.isModuloChecklist())) {
            checklist_container.setVisibility(View.GONE);
            return;
        }

        // The request keys checklists by the intervento id as reference and the activity id as
        // sub-reference, both sent as strings.
        WsCheckList.relations(ModuleType.toCheckListType(ModuleType.MOD_INTERVENTI), String.valueOf(attivitaIntervento.getInterventi_attivita_intervento_id()), String.valueOf(attivitaIntervento.getInterventi_attivita_id()), new ApiCallback() {
            @Override
            public void onResponse(int responsecode, JSONObject response) {
                // An answer that arrives after this fragment has left its screen is dropped.
                if (!isAdded()) return;
                // Only HTTP 200 together with status_code 1 counts as success; any other
                // status_code goes to Ws.checkWsStatusCode and then falls through to hide the box.
                if (responsecode == 200) {
                    try {
                        int statusCode = response.getInt("status_code");
                        String Message = response.getString("message");
                        if (statusCode == 1) {

                            JSONArray checklists = response.getJSONObject("data").getJSONArray("checklist");

                            int totaleCheckListDaCompilare = 0;
                            for (int checklistOffset = 0; checklistOffset < checklists.length(); checklistOffset++) {

                                ChecklistContainer checklistcontainer = new ChecklistContainer(new JSONUtil(checklists.getJSONObject(checklistOffset)), ModuleType.MOD_INTERVENTI);

                                // Counts checklists that are still open and that the user may
                                // edit; e.g. three linked checklists, one COMPLETED, one not
                                // editable and one open and editable, give a count of 1.
                                if (checklistcontainer.getStatus() != ChecklistContainer.State.COMPLETED && checklistcontainer.canEdit(getActivity())) {
                                    totaleCheckListDaCompilare++;
                                }

                            }

                            // A positive count shows the "must complete N" text on the to-compile
                            // colour with white text and icons; a count of zero, including an
                            // empty list, shows the all-compiled text in black on the no-checklist
                            // colour.
                            if(totaleCheckListDaCompilare > 0) {
                                labelDescriptionStatusChecklist.setText(getString(R.string.devi_completare) + " " + totaleCheckListDaCompilare + " " + getString(R.string.checklist));
                                checklist_container.setBackgroundColor(getResources().getColor(R.color.checklist_to_compile));
                                labelDescriptionStatusChecklist.setTextColor(getResources().getColor(R.color.white));
                                iconChecklist.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);
                                iconArrowChecklist.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);

                            }else{
                                labelDescriptionStatusChecklist.setText(R.string.tutte_le_checklist_sono_gi_state_compilate);
                                checklist_container.setBackgroundColor(getResources().getColor(R.color.no_checklist));
                                labelDescriptionStatusChecklist.setTextColor(getResources().getColor(R.color.black));
                                iconChecklist.setColorFilter(ContextCompat.getColor(getActivity(), R.color.black), PorterDuff.Mode.SRC_IN);
                                iconArrowChecklist.setColorFilter(ContextCompat.getColor(getActivity(), R.color.black), PorterDuff.Mode.SRC_IN);
                            }

                            // The box becomes visible only on success, and a tap opens the
                            // checklist list for this activity and intervento.
                            checklist_container.setVisibility(View.VISIBLE);

                            //imposto il listener per il click sul contenitore delle checklist
                            checklist_container.setOnClickListener(v -> {
                                Intent intent = new Intent(getActivity(), SubSectionActivity.class);
                                intent.putExtra("title", attivitaIntervento.getInterventi_attivita_titolo());
                                intent.putExtra("title_id", R.string.attivita);
                                intent.putExtra("subtitle", getString(R.string.checklist));
                                intent.putExtra("module_type", ModuleType.MOD_INTERVENTI.toString());
                                // These ids are parsed as numbers when the box is tapped, so the
                                // activity and intervento ids must be numeric strings; no
                                // assignee is sent as -1.
                                intent.putExtra("sub_ref_id", Long.parseLong(attivitaIntervento.getInterventi_attivita_id()));
                                intent.putExtra("module_id", Integer.parseInt(attivitaIntervento.getInterventi_attivita_intervento_id()));
                                intent.putExtra("flag_fragment", SubSectionActivity.FLAG_LIST_CHECKLIST);
                                intent.putExtra("contatore", Integer.parseInt(attivitaIntervento.getInterventi_attivita_id()));
                                intent.putExtra("editMode", true);
                                intent.putExtra("assigned_uid", TextUtils.isEmpty(attivitaIntervento.getInterventi_attivita_incaricato_id()) ? -1L : Long.parseLong(attivitaIntervento.getInterventi_attivita_incaricato_id()));
                                intent.putExtra("filter_ref_type", "INTERVENTO_CATEGORIA");
                                // The category filter reads the intervento held statically by
                                // DettaglioIntervento, which must be set when the box is tapped.
                                intent.putExtra("filter_ref_id", String.valueOf(DettaglioIntervento.intervento.getInterventoCategoriaId()));
                                intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_INTERVENTI);

                                // The request is started on the host activity rather than on the
                                // fragment, so the result reaches this fragment's onActivityResult
                                // only if the host passes it on.
                                getActivity().startActivityForResult(intent, REQUEST_UPDATE_CHECKLIST);
                            });
                            // Returning here keeps the box visible; every other path through
                            // onResponse reaches the hide below.
                            return;

                        } else
                            Ws.checkWsStatusCode(statusCode, Message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                //case checklist not found or other error
                checklist_container.setVisibility(View.GONE);
            }

            // Handles transport or server failures: for any code other than 999 the error
            // payload's message, if present, goes to Ws.checkWsStatusCode, and in every case the
            // box is hidden.
            @Override
            public void onFail(ApiError error) {

                if (error.getCode() != 999) {
                    JSONObject json = error.getData();
                    if (json != null) {
                        int statusCode = -1;
                        try {
                            json.getInt("status_code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String message = "";
                        try {
                            message = json.getString("message");
                            Ws.checkWsStatusCode(statusCode, message);
                        } catch (JSONException e) {
                        }

                    }
                }

                checklist_container.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Request code used both when opening the checklist list and when matching its result in
     * onActivityResult.
     */
    public final int REQUEST_UPDATE_CHECKLIST = 2191;

    /**
     * Refills every text field from a fresh copy of the activity each time the fragment comes back
     * into view, so edits made on other screens are shown.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Clearing the cache makes the getAttivita() calls below reread the shared list instead of
        // reusing the copy from an earlier pass.
        attivitaIntervento = null;

        // getAttivita() returns an empty activity, not null, when nothing is found at the
        // position, so the fields then show their empty states.
        if (getAttivita() != null) {

            if (getAttivita().getInterventi_attivita_titolo() != null) {
                titleActivity.setText(getAttivita().getInterventi_attivita_titolo());
            }

            // The surname is prefixed with a space only when present: first name A with no surname
            // gives "A", and no first name with surname B gives " B", which still counts as
            // non-empty.
            String nome = getAttivita().getIncaricato_nome() != null ? getAttivita().getIncaricato_nome() : "";
            String cognome = getAttivita().getIncaricato_cognome() != null ? " " + getAttivita().getIncaricato_cognome() : "";
            String completeName =  nome + cognome;
            // With a non-empty name the avatar is loaded from the first name, avatar path and the
            // two colours; with no name both the author text and the avatar are cleared.
            if (!TextUtils.isEmpty(completeName)) {
                author.setText(completeName);
                avatarAuthor.setVisibility(View.VISIBLE);
                String consultantName = getAttivita().getIncaricato_nome();
                String avatarPath = getAttivita().getIncaricato_avatar();
                String bgColor = getAttivita().getIncaricato_avatar_color();
                String fontColor = getAttivita().getIncaricato_avatar_text_color();
                avatarAuthor.loadImage(consultantName, avatarPath, bgColor, fontColor);
            }
            else{
                author.setText("");
                avatarAuthor.setVisibility(View.GONE);
            }

            // The weekday is cleared and both time rows are made INVISIBLE, which keeps their
            // space in the layout, before the values below fill them again.
            weekName.setText("");
            startTimeContainer.setVisibility(View.INVISIBLE);
            endTimeContainer.setVisibility(View.INVISIBLE);

            if (!TextUtils.isEmpty(getAttivita().getInterventi_attivita_data())) {
                date.setText(getAttivita().getInterventi_attivita_data());

                try {
                    Date d = DateUtils.textualDate2Date(getAttivita().getInterventi_attivita_data(), DateUtils.ITALIAN_DATEFORMAT, null);
                    if (d != null) {
                        Calendar calendar = new GregorianCalendar();
                        calendar.setTime(d);
                        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
                        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and is used directly as
                        // the index, so the weekName array needs entry 0 unused plus seven days; a
                        // parse or index failure is swallowed and leaves the weekday blank.
                        weekName.setText(getResources().getStringArray(R.array.weekName)[weekday]);
                    }
                } catch (Exception ignored) {
                }
            }

            // The start row is shown only when dalle_ore has text.
            if (!TextUtils.isEmpty(getAttivita().getInterventi_attivita_dalle_ore())) {
                startTimeContainer.setVisibility(View.VISIBLE);
                startTime.setText(getAttivita().getInterventi_attivita_dalle_ore());
            }

            // The end row is made visible in both branches; only a non-empty alle_ore replaces its
            // text.
            if (!TextUtils.isEmpty(getAttivita().getInterventi_attivita_alle_ore())) {
                endTimeContainer.setVisibility(View.VISIBLE);
                endTime.setText(getAttivita().getInterventi_attivita_alle_ore());
            }
            else{
                endTimeContainer.setVisibility(View.VISIBLE);
            }

            description.setText("");
            if (getAttivita().getInterventi_attivita_descrizione() != null) {
                description.setText(getAttivita().getInterventi_attivita_descrizione());
            }

            // Durations under one hour are shown as minutes taken from the digits after the first
            // ".", e.g. "0.30" gives 30 minutes; from one hour up the raw text is shown with the
            // plural chosen by the whole hours, e.g. "2.5" is floored to 2.
            try {
                Double durata = getAttivita().getDurataAsDouble();
                Double durataInt = Math.floor(durata);
                if (durata < 1) {
                    String valString = getAttivita().getInterventi_attivita_durata();
                    // With no "." the index is -1 and substring(0) takes the whole string, e.g.
                    // "0" gives 0 minutes; any parse failure leaves the previous duration text in
                    // place.
                    int posPoint = valString.indexOf(".");
                    String val = valString.substring(posPoint + 1);

                    int minuti = Integer.parseInt(val);
                    ore_fatturare.setText(minuti + " " + getContext().getResources().getQuantityString(R.plurals.minuti, minuti));
                } else
                    ore_fatturare.setText(getAttivita().getInterventi_attivita_durata() + " " + getContext().getResources().getQuantityString(R.plurals.ore, (int) durataInt.longValue()));
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * The listener is set only when the host is AttivitaInterventoActivity; under any other host
     * it stays null, and the guarded buttons then do nothing.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof AttivitaInterventoActivity) {
            interactionListener = (AttivitaInterventoInteractionListener) context;
        }
    }

    /**
     * Dropping the listener here is why each button lambda checks it for null before use.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    @Override
    public void onLoad() {

    }

    /**
     * Host callbacks for the current intervento, closing the screen and opening the edit screen;
     * valid only between attach and detach.
     */
    AttivitaInterventoInteractionListener interactionListener;

    /**
     * Fills the cache lazily from UpdateIntervento's list at the host's static position; a missing
     * entry yields a new empty AttivitaIntervento, so callers such as onResume and the button
     * handlers get an object rather than null.
     */
    public AttivitaIntervento getAttivita() {

        if (attivitaIntervento == null) {
            // The copy is taken so that this fragment's object is separate from the entry held in
            // UpdateIntervento's list.
            AttivitaIntervento attivita = UpdateIntervento.getAttivita(AttivitaInterventoActivity.attivitaInterventoPosition);
            if (attivita == null)
                attivitaIntervento = new AttivitaIntervento();
            else
                attivitaIntervento = clone(attivita);
        }

        return attivitaIntervento;
    }

    /**
     * Copies the activity through a Gson JSON round trip, so the result holds new objects for
     * every field Gson serializes.
     */
    private AttivitaIntervento clone(AttivitaIntervento AttivitaIntervento) {
        try {
            Gson gson = new Gson();
            String jsonInString2 = gson.toJson(AttivitaIntervento);
            return gson.fromJson(jsonInString2, AttivitaIntervento.class);
        } catch (Exception ignored) {
            // If serialization fails the original object itself is returned, so the cache then
            // shares the list's instance.
            return AttivitaIntervento;
        }
    }

    /**
     * Creates a calendar event titled with the activity title and an empty description, using the
     * activity date and its start and end times.
     */
    public void addEventoToCalendar() {

        // Start time of day comes from "HH:mm" in dalle_ore; e.g. "09:30" sets hour 9, minute 30
        // on the activity date. Any other shape, or none, keeps the time of day of the parsed
        // date; an activity with no date is put on today.
        long startMillis = 0;
        // Stays -1 when alle_ore is null or blank, and is passed on to AppUtility.addEvent as
        // such.
        long endMillis = -1;
        Calendar beginTime = Calendar.getInstance();

        Date attivitaDate = DateUtils.textualDate2Date(getAttivita().getInterventi_attivita_data(), DateUtils.ITALIAN_DATEFORMAT, null);

        if (attivitaDate != null) beginTime.setTime(attivitaDate);
        String[] beginTimeString = TextUtils.isEmpty(getAttivita().getInterventi_attivita_dalle_ore()) ? new String[0] : getAttivita().getInterventi_attivita_dalle_ore().split(":");
        if (beginTimeString.length == 2) {
            beginTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(beginTimeString[0]));
            beginTime.set(Calendar.MINUTE, Integer.parseInt(beginTimeString[1]));
        }
        startMillis = beginTime.getTime().getTime();


        // The end time follows the same rule as the start, e.g. "17:45" sets hour 17, minute 45 on
        // the activity date; unlike the start, an alle_ore made only of spaces is skipped here by
        // the trim.
        if (getAttivita().getInterventi_attivita_alle_ore() != null && !getAttivita().getInterventi_attivita_alle_ore().trim().isEmpty()) {
            Calendar endTime = Calendar.getInstance();
            if (attivitaDate != null) endTime.setTime(attivitaDate);
            String[] endTimeString = getAttivita().getInterventi_attivita_alle_ore().split(":");
            // Both parts must be integers when the split gives two parts, because parseInt is not
            // guarded and a value such as "9:3x" throws from this method.
            if (endTimeString.length == 2) {
                endTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endTimeString[0]));
                endTime.set(Calendar.MINUTE, Integer.parseInt(endTimeString[1]));
            }
            endMillis = endTime.getTime().getTime();
        }

        String title = getAttivita().getInterventi_attivita_titolo();
        String description = "";

        AppUtility.addEvent(getActivity(), title, description, startMillis, endMillis);
    }

    /**
     * Any return from the checklist list, whatever its result code, reloads the checklist box so
     * its count and colours match the current state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UPDATE_CHECKLIST) {
            loadCheckListContainer();
        }
    }
}
