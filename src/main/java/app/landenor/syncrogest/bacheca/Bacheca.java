/*
 * Shows a monthly calendar of the user's activities and events, lists the entries of the selected
 * day, and offers floating buttons to create an intervention, a CRM opportunity or a time entry.
 * On view creation, PermessiUtil decides which create buttons and whether the ALL/MY filter row
 * appear, and the filter setup triggers the first month fetch through WsCommon.getBacheca. Each
 * response replaces the calendar's event set. The calendar's callbacks onDateSelected and
 * onMonthChanged then feed the day list and trigger later fetches. The filter mode and
 * currentMonth are the shared state read by every fetch, and tapping a list row fetches the full
 * record and opens its detail screen.
 */
package app.landenor.syncrogest.bacheca;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.landenor.syncrogest.FlowManager;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.adapter.BachecaEventListAdapter;
import app.landenor.syncrogest.crm.activities.DettaglioCrm;
import app.landenor.syncrogest.crm.activities.UpdateCrm;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.AttivitaBacheca;
import app.landenor.syncrogest.entities.AttivitaCalendario;
import app.landenor.syncrogest.entities.GiornoBacheca;
import app.landenor.syncrogest.entities.Intervento;
import app.landenor.syncrogest.entities.NotificationData;
import app.landenor.syncrogest.entities.Opportunita;
import app.landenor.syncrogest.entities.enums.AttivitaBachecaType;
import app.landenor.syncrogest.entities.enums.ModeBachecaAttivita;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.entities.enums.NotificationType;
import app.landenor.syncrogest.fragments.GenericFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsCommon;
import app.landenor.syncrogest.webservice.WsCrm;
import app.landenor.syncrogest.webservice.WsInterventi;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.gfranks.collapsible.calendar.CollapsibleCalendarView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.json.JSONException;
import org.json.JSONObject;

public class Bacheca extends GenericFragment implements CollapsibleCalendarView.Listener<AttivitaCalendario> {

    public static final String TAG = "syncro";
    ListView bachecaCalendarAttivitaList;
    CollapsibleCalendarView bachecaCalendar;
    BachecaEventListAdapter bachecaAttivitaListAdapter;
    public LinearLayout noInterventi;

    private MenuActivity activity;
    FloatingActionMenu menuAction;
    FloatingActionButton menuIntervento;
    FloatingActionButton menuCrm;
    FloatingActionButton menuTimbratura;


    private View view;

    /**
     * LAYOUT
     */
    RelativeLayout root;
    PermessiUtil util_permessi;
    public LinearLayout apply_filters;

    int tools_area_height = 0;
    int bottomMarginMax = 0;
    int bottomMarginMin = 0;
    boolean toolsVisible = true;

    /**
     * filtri modalita attivita
     */
    private LinearLayout linear_filterModeActvitiy;
    /**
     * Null for non-superusers: getBacheca then gets no modalita value and the adapter receives
     * null. Superusers start at MY and can switch to ALL.
     */
    ModeBachecaAttivita modeBachecaAttivita;
    /**
     * Month shown by the calendar. onMonthChanged updates it and filter changes reload it, so
     * switching the filter keeps the user on the same month.
     */
    private LocalDate currentMonth = new LocalDate();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_bacheca_rebrand, container, false);
        // The host must be a MenuActivity; any other host makes this cast throw
        // ClassCastException.
        activity = ((MenuActivity) getActivity());
        activity.initGlobalSearchView(activity, true);

        /**
         * INTERVENTI
         */
        noInterventi = view.findViewById(R.id.noInterventi);

        /**
         * LAYOUT
         */
        menuAction = (FloatingActionMenu) view.findViewById(R.id.menuAction);
        menuIntervento = (FloatingActionButton) view.findViewById(R.id.menuIntervento);
        menuCrm = (FloatingActionButton) view.findViewById(R.id.menuCrm);
        menuTimbratura = (FloatingActionButton) view.findViewById(R.id.menuTimbratura);

        root = view.findViewById(R.id.root);

        /**
         * bacheca
         */
        bachecaCalendar = (CollapsibleCalendarView) view.findViewById(R.id.bacheca_calendar);
        bachecaCalendar.setSmallHeader(true);
        // collapse the calendar shortly after it has been laid out
        bachecaCalendar.postDelayed(() -> {
            bachecaCalendar.toggle();
        }, 500);

        bachecaCalendarAttivitaList = (ListView) view.findViewById(R.id.bacheca_calendar_attivita_list);

        linear_filterModeActvitiy=(LinearLayout)view.findViewById(R.id.linear_filterModeActvitiy);

        /*
         * ---------------------------------------------------------------------
         * ---------------------------------------------------------------------
         * LAYOUT LISTENERS]
         * ---------------------------------------------------------------------
         * ---------------------------------------------------------------------
         */

        toggleLoader(false);

        tools_area_height = 0;


        // Each create button is shown only when the matching write permission is granted, and a
        // hidden button gets no click listener. Each listener starts its create flow and then
        // closes the floating menu with animation.
        util_permessi= new PermessiUtil(activity);
        if(!util_permessi.canWriteOnTimbrature()){
            menuTimbratura.setVisibility(View.GONE);
        }else {
            menuTimbratura.setVisibility(View.VISIBLE);
            menuTimbratura.setOnClickListener(view -> {
                addTimbrata();
                menuAction.close(true);
            });
        }

        if(!util_permessi.canWriteOnInterventi()){
            menuIntervento.setVisibility(View.GONE);
        }else {
            menuIntervento.setVisibility(View.VISIBLE);
            menuIntervento.setOnClickListener(view -> {
                addIntervento();
                menuAction.close(true);
            });
        }

        if (!util_permessi.canWriteOnCrm()){
            menuCrm.setVisibility(View.GONE);
        }else{
            menuCrm.setVisibility(View.VISIBLE);
            menuCrm.setOnClickListener(view -> {
                addCrm();
                menuAction.close(true);
            });
        }

        toolsVisible = true;
        // Reset to today so the fetch triggered by the filter setup below covers the current
        // month.
        currentMonth = new LocalDate();

        // Registering this fragment routes the calendar's onDateSelected and onMonthChanged
        // callbacks here.
        bachecaCalendar.setListener(this);
        bachecaCalendar.disableSwipe(false);
        // The lower bound of a hundred years lets the user page far back; each month change
        // triggers its own fetch.
        bachecaCalendar.setMinDate(new LocalDate().minusYears(100));

        // Must run after setListener and the currentMonth reset, because it ends in a fetch of
        // currentMonth whose result goes to the calendar.
        loadFilterModeActivity();

        return view;
    }


    /**
     * Chooses the filter mode from the superuser permission, wires the two filter labels, and then
     * styles them and fetches through changeFilterModeActivity. Superusers see the filter row and
     * start at MY; other users get no filter row and a null mode. The non-superuser branch fetches
     * the current month directly, and the final changeFilterModeActivity call fetches currentMonth
     * as well, so every path ends with at least one fetch.
     */
    public void loadFilterModeActivity(){
        /**
         * handle abilita ad ogni utente
         */
        PermessiUtil util_permessi=new PermessiUtil(activity);

        //se superuser
        if(util_permessi.isSuperUser()){
            linear_filterModeActvitiy.setVisibility(View.VISIBLE);
            modeBachecaAttivita=ModeBachecaAttivita.MY;
        }else{
            linear_filterModeActvitiy.setVisibility(View.GONE);
            modeBachecaAttivita=null;
            loadListGiornoBacheca(new LocalDate());
        }

        TextView all_activity_filter=(TextView)view.findViewById(R.id.all_activity_filter);
        // A tap only sets the mode, and changeFilterModeActivity then restyles both labels and
        // refetches the same month. Tapping the label that is already active still refetches.
        all_activity_filter.setOnClickListener(view1 -> {
            modeBachecaAttivita=ModeBachecaAttivita.ALL;
            changeFilterModeActivity();
        });

        TextView miei_attivita_filter=(TextView)view.findViewById(R.id.miei_attivita_filter);
        miei_attivita_filter.setOnClickListener(view1 -> {
            modeBachecaAttivita=ModeBachecaAttivita.MY;
            changeFilterModeActivity();
        });

        changeFilterModeActivity();
    }

    /**
     * Both filter labels are first reset to the unselected style, and then only the one matching
     * the mode is highlighted. A null mode leaves both unselected. The reload targets the month
     * currently shown.
     */
    private void changeFilterModeActivity(){
        // Both typefaces are created from assets on every call, with the font paths read from
        // string resources.
        Typeface tf_TitilleumWebRegular = Typeface.createFromAsset(activity.getAssets(), getResources().getString(R.string.TitilliumWeb_Regular));
        Typeface tf_TitilliumSemibold = Typeface.createFromAsset(activity.getAssets(), getResources().getString(R.string.TitilliumWeb_SemiBold));

        TextView all_activity_filter=(TextView)view.findViewById(R.id.all_activity_filter);
        TextView miei_attivita_filter=(TextView)view.findViewById(R.id.miei_attivita_filter);

        // Both labels are reset to gray, no background and regular weight, so a previous highlight
        // never lingers.
        all_activity_filter.setTextColor(getResources().getColor(R.color.gray));
        all_activity_filter.setBackground(null);
        all_activity_filter.setTypeface(tf_TitilleumWebRegular);
        miei_attivita_filter.setTextColor(getResources().getColor(R.color.gray));
        miei_attivita_filter.setBackground(null);
        miei_attivita_filter.setTypeface(tf_TitilleumWebRegular);

        if(modeBachecaAttivita!=null)
            switch (modeBachecaAttivita) {
                case ALL:
                    all_activity_filter.setTextColor(getResources().getColor(R.color.white));
                    all_activity_filter.setBackground(getResources().getDrawable(R.drawable.btn_rounded_yellow));
                    all_activity_filter.setTypeface(tf_TitilliumSemibold);
                    break;
                case MY:
                    miei_attivita_filter.setTextColor(getResources().getColor(R.color.white));
                    miei_attivita_filter.setBackground(getResources().getDrawable(R.drawable.btn_rounded_yellow));
                    miei_attivita_filter.setTypeface(tf_TitilliumSemibold);
                    break;
            }

        loadListGiornoBacheca(currentMonth);
    }

    @Override
    public void onHeaderClick() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResultInterventi(requestCode, resultCode, data);
    }

    /**
     * Detaches a global layout listener from the view's current tree observer; it is static and
     * reads no fragment state.
     */
    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * bacheca management
     */
    private void loadListGiornoBacheca(LocalDate dataDove) {
        //LOADER
        LoadingDialog.getLoadingDialog(activity).show();

        // ALL maps to "1" and MY to "0"; a null mode leaves modalita null.
        String modalita=null;
        if(modeBachecaAttivita!=null)
            switch (modeBachecaAttivita){
                case ALL:
                    modalita="1";
                    break;
                case MY:
                    modalita="0";
                    break;
            }

        WsCommon.getBacheca(dataDove.withDayOfMonth(1).toString("yyyy-MM-dd"),dataDove.plusMonths(1).withDayOfMonth(1).minusDays(1).toString("yyyy-MM-dd"),modalita, new ApiCallback() {

            @Override
            public void onResponse(int responseCode, JSONObject response) {
                // Events are cleared before parsing, so a rejected or malformed response leaves an
                // empty calendar rather than the previous month's entries.
                bachecaCalendar.setEvents(new ArrayList<>());
                //LOADER
                LoadingDialog.getLoadingDialog(activity).dismiss();
                List<AttivitaCalendario> attivitaList= new ArrayList<>();
                // Only HTTP 200 with status_code 1 yields entries. Other status codes go to
                // Ws.checkWsStatusCode, and a JSONException or any other HTTP code leaves the list
                // empty.
                if(responseCode==200){
                    int status_code;
                    String message;
                    try {
                        status_code = response.getInt("status_code");
                        message = response.getString("message");
                        if (status_code == 1) {
                            JSONObject data = response.getJSONObject("data");
                            JSONObject calendario = data.optJSONObject("calendario");
                            List<GiornoBacheca> giorni=new ArrayList<>();
                            // calendario is an object keyed by day, and each key with its array
                            // becomes a GiornoBacheca. A missing object, or one with no keys,
                            // gives no days.
                            if (calendario != null && calendario.names() != null) {
                                for(int i=0;i<calendario.names().length();i++){
                                    giorni.add(new GiornoBacheca(calendario.optJSONArray(calendario.names().getString(i)),calendario.names().getString(i)));
                                }
                            }
                            //estraggo le attivita' per ogni giorno
                            for(int i=0;i<giorni.size();i++){
                                for(int j=0;j<giorni.get(i).getAttivitaGiorno().size();j++){
                                    try {
                                        // Each entry's own date string is parsed for the calendar.
                                        // If parsing or the conversion throws, only that entry is
                                        // skipped and the rest of the day still loads.
                                        LocalDate d = LocalDate.parse(giorni.get(i).getAttivitaGiorno().get(j).getData());
                                        AttivitaBacheca attivitaBacheca = giorni.get(i).getAttivitaGiorno().get(j);
                                        AttivitaCalendario attivita = new AttivitaCalendario(
                                                attivitaBacheca.getId(),
                                                d,
                                                attivitaBacheca.getRagione_sociale(),
                                                attivitaBacheca.getTitolo(),
                                                attivitaBacheca.getDalle_ore(),
                                                attivitaBacheca.getAlle_ore(),
                                                attivitaBacheca.getLocalita(),
                                                attivitaBacheca.getContatore(),
                                                attivitaBacheca.getTitolo(),
                                                attivitaBacheca.getEvento_id(),
                                                attivitaBacheca.getFascia_colore(),
                                                attivitaBacheca.getAvatar(),
                                                attivitaBacheca.getAvatar_color(),
                                                attivitaBacheca.getAvatar_text_color(),
                                                attivitaBacheca.getType(),
                                                attivitaBacheca.getTipologia(),
                                                attivitaBacheca.getFullname()
                                                ,attivitaBacheca.getDurata(),
                                                attivitaBacheca.getTipologia_colore(),
                                                attivitaBacheca.getPriorita(),
                                                attivitaBacheca.getPriorita_colore(),
                                                attivitaBacheca.getStato(),
                                                attivitaBacheca.getStato_colore(),
                                                attivitaBacheca.getTipologia_azienda_id()

                                        );
                                        attivitaList.add(attivita);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } else {
                            Ws.checkWsStatusCode(status_code, message);
                        }
                    } catch (JSONException e) {

                    }
                }
                // The empty-state view reflects whether the whole month has any entries; the day
                // list updates it again on date selection.
                if(attivitaList.size()>0)
                    noInterventi.setVisibility(View.GONE);
                else
                    noInterventi.setVisibility(View.VISIBLE);
                bachecaCalendar.addEvents(attivitaList);
            }

            @Override
            public void onFail(ApiError e) {
                //LOADER
                LoadingDialog.getLoadingDialog(activity).dismiss();

                // Error code 999 suppresses the toast; every other failure shows a generic error.
                if (e.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();

                // The calendar is cleared, and because this list is always empty, the empty-state
                // view is shown.
                bachecaCalendar.setEvents(new ArrayList<>());
                List<AttivitaCalendario> attivitaList= new ArrayList<>();
                if(attivitaList.size()>0)
                    noInterventi.setVisibility(View.GONE);
                else
                    noInterventi.setVisibility(View.VISIBLE);
                bachecaCalendar.addEvents(attivitaList);
            }
        });
    }

    /**
     * function that manage the loader
     *
     * @param visible indicate the need of visualization of the loader
     */
    private void toggleLoader(boolean visible) {

        if (visible) {

            //LOADER
            LoadingDialog.getLoadingDialog(activity).show();

        } else {

            //LOADER
            LoadingDialog.getLoadingDialog(activity).dismiss();


        }

    }



    /**
     * Shows the selected day's events in the list. It returns early when the fragment has no host
     * or the host is finishing, so late calendar callbacks touch no views. The first call builds
     * the adapter and the row click listener. Later calls only swap the adapter's events and the
     * filter mode, so the click listener is set once.
     */
    @Override
    public void onDateSelected(LocalDate date, List<AttivitaCalendario> events) {
        if (activity == null || activity.isFinishing())
            return;

        if (bachecaAttivitaListAdapter != null && bachecaCalendarAttivitaList.getAdapter() != null) {
                // A null event list leaves the adapter's previous rows in place and only shows the
                // empty-state view.
                if (events != null){
                    if(events.size()>0)
                        noInterventi.setVisibility(View.GONE);
                    else
                        noInterventi.setVisibility(View.VISIBLE);
                    bachecaAttivitaListAdapter.setEvents(events, modeBachecaAttivita);
                }else
                    noInterventi.setVisibility(View.VISIBLE);
        } else {
            if(events.size()>0)
                noInterventi.setVisibility(View.GONE);
            else
                noInterventi.setVisibility(View.VISIBLE);
            // The adapter gets the current filter mode alongside the events; later calls pass it
            // again through setEvents.
            bachecaAttivitaListAdapter = new BachecaEventListAdapter(activity, events,modeBachecaAttivita);
            bachecaCalendarAttivitaList.setAdapter(bachecaAttivitaListAdapter);


            // Rows are dispatched by type: ATTIVITA fetches the intervention and EVENTO fetches
            // the opportunity, while any other type does nothing. Each fetch shows the loading
            // dialog and dismisses it in both callbacks.
            bachecaCalendarAttivitaList.setOnItemClickListener((parent, view, position, id) -> {
                AttivitaCalendario attivita = (AttivitaCalendario) bachecaCalendarAttivitaList.getItemAtPosition(position);

                if (attivita.getType() == AttivitaBachecaType.ATTIVITA) {
                    LoadingDialog.getLoadingDialog(activity).show();
                    WsInterventi.getIntervento(String.valueOf(attivita.getAttivitaId()), new ApiCallback() {
                        @Override
                        public void onResponse(int responseCode, JSONObject response) {
                            LoadingDialog.getLoadingDialog(activity).dismiss();
                            if (responseCode == 200) {

                                int status_code;
                                String message;

                                try {
                                    // status_code is required, and a missing one falls to the
                                    // generic-error toast. message is optional and falls back to
                                    // null for checkWsStatusCode.
                                    status_code = response.getInt("status_code");
                                    try {
                                        message = response.getString("message");
                                    } catch (JSONException e) {
                                        message = null;
                                        e.printStackTrace();
                                    }

                                    if (status_code == 1) {

                                        JSONObject data = response.optJSONObject("data");
                                        JSONObject iterv = data.getJSONObject("intervento");

                                        JSONUtil util = new JSONUtil(iterv);
                                        Intervento intervento = new Intervento(util);

                                        Intent openIntervento = new Intent(activity, DettaglioIntervento.class);

                                        // FLAG_ACTIVITY_CLEAR_TOP makes an existing detail
                                        // instance in the task receive this intent, after the
                                        // activities above it are cleared.
                                        openIntervento.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        openIntervento.putExtra("intervento", intervento);
                                        // The NotificationData extra gives the detail screen the
                                        // intervention id, the module and the row's event id; it
                                        // is added only when the row has an activity id.
                                        if(attivita.getAttivitaId()!=null){
                                            NotificationData notificationData=new NotificationData(
                                                    String.valueOf(intervento.getInterventoId()),
                                                    ModuleType.MOD_INTERVENTI,
                                                    NotificationType.ATTIVITA,
                                                    attivita.getEvento_id(),
                                                    null,
                                                    null,
                                                    null
                                            );
                                            openIntervento.putExtra("notificationData",notificationData);
                                        }
                                        activity.startActivity(openIntervento);
                                    } else {

                                        Ws.checkWsStatusCode(status_code,message);

                                    }

                                } catch (JSONException e) {
                                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(activity,R.string.generic_error,Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFail(ApiError e) {
                            LoadingDialog.getLoadingDialog(activity).dismiss();

                            if (e.getCode() != 999)
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (attivita.getType() == AttivitaBachecaType.EVENTO) {
                    LoadingDialog.getLoadingDialog(activity).show();
                    // The row's activity id is used here as the opportunity id for the CRM lookup.
                    WsCrm.getOpportunita(String.valueOf(attivita.getAttivitaId()), new ApiCallback() {
                        @Override
                        public void onResponse(int responseCode, JSONObject response) {
                            LoadingDialog.getLoadingDialog(activity).dismiss();
                            if (responseCode == 200) {

                                int status_code;
                                String message;

                                try {
                                    status_code = response.getInt("status_code");
                                    try {
                                        message = response.getString("message");
                                    } catch (JSONException e) {
                                        System.out.println("no message get opportunita");
                                        message = null;
                                    }

                                    if (status_code == 1) {

                                        JSONObject data = response.optJSONObject("data");
                                        JSONObject opp = data.getJSONObject("opportunita");

                                        JSONUtil util = new JSONUtil(opp);
                                        Opportunita opportunita = new Opportunita(util);

                                        Intent openCrm = new Intent(activity, DettaglioCrm.class);

                                        openCrm.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        openCrm.putExtra("opportunita", opportunita);
                                        // Unlike the intervention branch, this extra is added only
                                        // when the row has an event id, which the extra itself
                                        // carries.
                                        if(attivita.getEvento_id()!=null){
                                            NotificationData notificationData=new NotificationData(
                                                    String.valueOf(opportunita.getOpportunita_id()),
                                                    ModuleType.MOD_OPPORTUNITA,
                                                    NotificationType.EVENTO,
                                                    attivita.getEvento_id(),
                                                    null,
                                                    null,
                                                    null
                                            );
                                            openCrm.putExtra("notificationData",notificationData);
                                        }
                                        activity.startActivity(openCrm);
                                    } else {

                                        Ws.checkWsStatusCode(status_code,message);

                                    }

                                } catch (JSONException e) {
                                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(activity,R.string.generic_error,Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFail(ApiError e) {
                            LoadingDialog.getLoadingDialog(activity).dismiss();

                            if (e.getCode() != 999)
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onMonthChanged(LocalDate date) {
        // The month is stored before fetching so that a later filter change reloads this month
        // rather than the initial one.
        currentMonth = date;
        loadListGiornoBacheca(date);
    }

    /**
     * INTERVENTI
     */
    //INTERVENTO
    public void addIntervento() {
        // The intervention flow is marked in the static FlowManager.currentFlow before creation is
        // handed over to WsInterventi.insertIntervento with the fixed -1 and null arguments.
        FlowManager.currentFlow = FlowManager.FLOW_INTERVENTO;

        WsInterventi.insertIntervento(activity, -1,null,-1, null,-1,null);

    }

    private void onActivityResultInterventi(int requestCode, int resultCode, Intent data){
    }


    /**
     * CRM
     */
    //OPPORTUNITA
    public void addCrm() {
        // The CRM flow is marked in the same static field before the editor opens.
        FlowManager.currentFlow = FlowManager.FLOW_CRM;

        Intent updateCrm = new Intent(activity, UpdateCrm.class);
        // A new empty Opportunita is passed under the same "opportunita" key that the list uses
        // when opening an existing one.
        updateCrm.putExtra("opportunita", new Opportunita());
        activity.startActivity(updateCrm);

    }
    /**
     * TIMBRATURA
     */
    //TIMBRATA
    public void addTimbrata() {
        // SubSectionActivity is told which module and fragment to show through the module_type and
        // flag_fragment extras; the title and subtitle come from string resources.
        Intent openActivity = new Intent(getActivity(), SubSectionActivity.class);
        openActivity.putExtra("title", getString(R.string.timbrature));
        openActivity.putExtra("subtitle", getString(R.string.nuova));
        openActivity.putExtra("module_type", ModuleType.MOD_TIMBRATURE.toString());
        openActivity.putExtra("flag_fragment", SubSectionActivity.FLAG_NUOVA_TIMBRATA);
        activity.startActivity(openActivity);

    }

}
