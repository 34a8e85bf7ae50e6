/*
 * Lists checklist containers, either the checklists compiled so far (loaded a page at a time as
 * the user scrolls) or the checklists linked to the record shown by the host screen. The list is
 * fetched through WsCheckList and kept in checklistContainers, which is shared with
 * ChecklistAdapter. The paging fields offset, loading, finished and first_called are shared by the
 * scroll listener and the load callbacks. Tapping a row fetches that container again and opens the
 * answer screen in SubSectionActivity, and its result can chain into child or parent containers.
 * Row actions preview or email a PDF report, and the assign button opens a screen for choosing a
 * new checklist. onCreateView must run first, because it settles the record identity and editMode
 * before the adapter is built; onLoad and onResume then clear the list and reload it.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.adapter.ChecklistAdapter;
import app.landenor.syncrogest.anagrafiche.activities.DettaglioAnagrafica;
import app.landenor.syncrogest.anagrafiche.activities.UpdateAnagrafica;
import app.landenor.syncrogest.commessa.activities.DettaglioCommessa;
import app.landenor.syncrogest.commessa.activities.UpdateCommessa;
import app.landenor.syncrogest.crm.activities.DettaglioCrm;
import app.landenor.syncrogest.crm.activities.UpdateCrm;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.ChecklistContainer;
import app.landenor.syncrogest.entities.Email;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.impianto.activities.DettaglioImpianto;
import app.landenor.syncrogest.impianto.activities.UpdateImpianto;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.prodotto.activities.DettaglioProdotto;
import app.landenor.syncrogest.prodotto.activities.UpdateProdotto;
import app.landenor.syncrogest.ticket.activities.DettaglioTicket;
import app.landenor.syncrogest.ticket.activities.UpdateTicket;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsCheckList;
import app.landenor.syncrogest.webservice.WsInterventi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's callback for row taps and row actions, and as the click listener for the
 * assign layout; initRecyclerView passes this same instance into ChecklistAdapter.
 */
public class ListCheckListFragment extends PageFragment implements
        RecyclerViewCallback<ChecklistContainer>, View.OnClickListener {

    TextView txt_title;
    TextView txt_subtitle;
    BottomBarView bottomBar;
    LinearLayout assignChecklistLayout;

    RecyclerView recyclerView;
    ChecklistAdapter checklistAdapter;
    /**
     * The one list object shared with the adapter. initRecyclerView creates it and hands it over,
     * the load callbacks append to it, and clearListData empties it in place. Each change is
     * followed by setItems and notifyDataSetChanged so that the rows redraw.
     */
    private ArrayList<ChecklistContainer> checklistContainers;

    private Activity activity;
    private View view;

    LinearLayout layoutTop;

    //Reference Data
    String filter_ref_type;
    /**
     * filter_ref_type and filter_ref_id are forwarded unchanged to the assign screen. In an
     * intervento host, onCreateView replaces them with "INTERVENTO_CATEGORIA" and the intervento's
     * category id.
     */
    String filter_ref_id;

    String title;
    String subtitle;
    int title_id;
    /**
     * -1 means no record is bound. loadListData then takes the compiled-checklist path for
     * MOD_CHECKLIST, and otherwise just shows the empty placeholder.
     */
    int idModule = -1;
    /**
     * Comes from the arguments or is fixed per host screen in onCreateView, and is forwarded as
     * "menu_fragment_id" to every SubSectionActivity opened from here.
     */
    int menuMap;
    /**
     * The record's counter number. It is forwarded as "contatore", except on MOD_CHECKLIST answer
     * screens, which use the container's own counter instead.
     */
    int contatore = -1;

    /**
     * Every Update host forces this to true. It decides whether the assign layout can appear and
     * is handed to the adapter.
     */
    boolean editMode = false;
    /**
     * Only newInstance sets this to true, so an instance built with the empty constructor keeps
     * the bottom bar hidden.
     */
    boolean bottomBarFlag = false;
    /**
     * Read from the "moduleType" argument and then overridden by the host screen. It selects the
     * endpoint in loadListData, whether scroll paging is bound, and how screens are launched for a
     * result.
     */
    private ModuleType moduleType = null;

    private LinearLayout layout_placeholder;
    private SwipeRefreshLayout swipe_layout;
    /**
     * Page size read from preferences. It is also the threshold: a response with fewer rows than
     * this ends paging.
     */
    private int num_elem;
    /**
     * The offset sent with the compiled-list request; it grows by num_elem per page. A value of 0
     * also tells toggleEmptyList that only the first page is shown.
     */
    private int offset = 0;
    /**
     * True while a list request is running, so the scroll listener cannot fire a second request
     * for the next page.
     */
    private Boolean loading = false;

    /**
     * Set when a page comes back shorter than num_elem or a response fails. It stops scroll
     * loading until clearListData resets it.
     */
    private Boolean finished = false;
    /**
     * Set once the first response has been handled and never reset by clearListData. It keeps the
     * scroll listener from paging before any data has arrived.
     */
    private Boolean first_called = false;
    private Boolean disable_refresh = false;

    /**
     * Sent as the third argument of the relations request and forwarded to the answer and assign
     * screens.
     */
    long sub_ref_id;

    /**
     * Only forwarded to the assign screen as "assigned_uid".
     */
    long assigned_uid;

    /**
     * These request codes let onActivityResult tell results of the assign screen (ADD) apart from
     * results of the answer screen (ANSWER).
     */
    public final static int ADD_CHECKLIST_REQUEST = 19820;
    public final static int ANSWER_CHECKLIST_REQUEST = 19821;

    public ListCheckListFragment() {}

    /**
     * Packs each parameter into the Bundle under the keys that getBundleExtras reads back, so a
     * key renamed here must be renamed there too. idModule travels as "module_id" and menuMap as
     * "menu_fragment_id". The bottom bar is enabled only for instances made here.
     */
    public static ListCheckListFragment newInstance(String title, int title_id, String subtitle,
                                                    int idModule, int contatore, String moduleType, long sub_ref_id, int menuMap, boolean editMode,
                                                    String filter_ref_type, String filter_ref_id, long assigned_uid) {
        ListCheckListFragment myFragment = new ListCheckListFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("title_id", title_id);
        args.putString("subtitle", subtitle);
        args.putInt("module_id", idModule);
        args.putInt("contatore", contatore);
        args.putString("moduleType", moduleType);
        args.putLong("sub_ref_id", sub_ref_id);
        args.putInt("menu_fragment_id", menuMap);
        args.putBoolean("editMode", editMode);
        args.putString("filter_ref_type", filter_ref_type);
        args.putString("filter_ref_id", filter_ref_id);
        args.putLong("assigned_uid", assigned_uid);
        myFragment.setArguments(args);

        myFragment.setBottomBarFlag(true);
        return myFragment;
    }

    /**
     * Without arguments every field keeps its default (idModule -1, moduleType null), so
     * loadListData shows only the empty placeholder unless the host screen fills these in.
     */
    public void getBundleExtras(){
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
            title_id = bundle.getInt("title_id");
            subtitle = bundle.getString("subtitle");
            editMode = bundle.getBoolean("editMode");
            idModule = bundle.getInt("module_id");
            contatore = bundle.getInt("contatore");
            // The module travels as a string in the arguments and is turned back into the enum
            // here.
            moduleType = ModuleType.findModule(bundle.getString("moduleType"));
            sub_ref_id = bundle.getLong("sub_ref_id");
            menuMap = bundle.getInt("menu_fragment_id");
            filter_ref_type = bundle.getString("filter_ref_type");
            filter_ref_id = bundle.getString("filter_ref_id");
            assigned_uid = bundle.getLong("assigned_uid");
        }
    }

    /**
     * The order of steps matters. The arguments are read first, then the ASSIGN button is decided
     * from the argument moduleType, then the host screen overrides the record fields, and last
     * initRecyclerView uses the final editMode. No data is loaded here; onLoad and onResume do
     * that.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_listchecklist, container, false);

        getBundleExtras();

        activity = getActivity();

        // Resets paging so that a view built again starts from the first page.
        offset = 0;
        //Number of elements per page, from settings
        SharedPreferences sp = activity.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
        // Page size for the compiled list, 20 when the "checklist_pagination" setting has never
        // been stored.
        num_elem = sp.getInt("checklist_pagination",20);

        layout_placeholder = view.findViewById(R.id.layout_placeholder);
        txt_title = view.findViewById(R.id.title);
        txt_subtitle = view.findViewById(R.id.txt_subtitle);
        activity = getActivity();

        recyclerView = view.findViewById(R.id.recyclerView);
        layoutTop = view.findViewById(R.id.layoutTop);
        assignChecklistLayout = view.findViewById(R.id.assignChecklist);
        // Taps on this layout go through onClick(View), which opens the assign screen.
        assignChecklistLayout.setOnClickListener(this);
        swipe_layout = view.findViewById(R.id.swipe_layout);

        bottomBar = view.findViewById(R.id.bottom_bar);
        if(bottomBarFlag) {
            bottomBar.setVisibility(View.VISIBLE);
        }else{
            bottomBar.setVisibility(View.GONE);
        }

        //Aggiungo il Button per tornare indietro
        bottomBar.addButton(BottomBarButton.BACK,(view1) -> {
            // Inside MenuContainer, BACK selects the first menu item instead of closing; any other
            // host activity is finished.
            if (activity instanceof MenuContainer) ((MenuContainer) activity).setFirstItemMenu();
            else activity.finish();
        });

        // This uses moduleType as read from the arguments, since the host overrides come later.
        // Record-bound lists use assignChecklistLayout instead, which the editMode block below
        // controls.
        if(ModuleType.MOD_CHECKLIST == moduleType)
            bottomBar.addButton(BottomBarButton.ASSIGN,(view2) -> {
                assignChecklist();
            });


        // A missing or blank subtitle falls back to the generic checklist label.
        if(subtitle != null && !subtitle.trim().isEmpty()){
            txt_subtitle.setText(subtitle);
        }else{
            txt_subtitle.setText(R.string.checklist);
        }

        String contatore_txt = "";
        // This check stands on its own; the checks that follow form a single else-if chain, where
        // the first matching host wins. Each branch copies the record's id, counter and title
        // label into the fields and builds a heading such as "<label> N. 42". When the record is
        // null, only moduleType, menuMap and, for Update hosts, editMode are set, and idModule
        // keeps its argument value.
        if( activity instanceof DettaglioIntervento){
            if(((DettaglioIntervento) activity).intervento != null) {
                idModule = ((DettaglioIntervento) activity).intervento.getInterventoId();
                contatore_txt = getResources().getString(R.string.intervento) + " N. " + ((DettaglioIntervento) activity).intervento.getInterventoContatore();
                title_id = R.string.intervento;
                contatore = ((DettaglioIntervento) activity).intervento.getInterventoContatore();
                filter_ref_type = "INTERVENTO_CATEGORIA";
                // The category id is turned into a string by concatenation; category 7 gives "7".
                filter_ref_id = "" + ((DettaglioIntervento) activity).intervento.getInterventoCategoriaId();
            }
            moduleType = ModuleType.MOD_INTERVENTI;
            menuMap = 3;
        }
        if(activity instanceof UpdateIntervento){
            if(((UpdateIntervento) activity).intervento != null) {
                idModule = ((UpdateIntervento) activity).intervento.getInterventoId();
                contatore_txt = getResources().getString(R.string.intervento) + " N. " + ((UpdateIntervento) activity).intervento.getInterventoContatore();
                title_id = R.string.intervento;
                contatore = ((UpdateIntervento) activity).intervento.getInterventoContatore();
                filter_ref_type = "INTERVENTO_CATEGORIA";
                filter_ref_id = "" + ((UpdateIntervento) activity).intervento.getInterventoCategoriaId();
                // Only the intervento edit host fetches the assigned users, and only when its
                // intervento is present.
                loadAddettiTask();
            }
            // Update hosts force edit mode whatever the arguments said, so the adapter and the
            // assign layout treat the list as editable.
            editMode = true;
            moduleType = ModuleType.MOD_INTERVENTI;
            menuMap = 3;
        }else if(activity instanceof DettaglioAnagrafica){
            if(((DettaglioAnagrafica) activity).anagrafica != null) {
                contatore_txt = getResources().getString(R.string.anagrafica) + " N. " + ((DettaglioAnagrafica) activity).anagrafica.getAnagraficaContatore();
                idModule = ((DettaglioAnagrafica) activity).anagrafica.getAnagraficaId();
                title_id = R.string.anagrafica;
                contatore = ((DettaglioAnagrafica) activity).anagrafica.getAnagraficaContatore();
            }
            moduleType = ModuleType.MOD_CLIENTI;
            menuMap = 5;
        }else if(activity instanceof UpdateAnagrafica){
            if(((UpdateAnagrafica) activity).anagrafica != null) {
                contatore_txt = getResources().getString(R.string.anagrafica) + " N. " + ((UpdateAnagrafica) activity).anagrafica.getAnagraficaContatore();
                idModule = ((UpdateAnagrafica) activity).anagrafica.getAnagraficaId();
                title_id = R.string.anagrafica;
                contatore = ((UpdateAnagrafica) activity).anagrafica.getAnagraficaContatore();
            }
            editMode = true;
            moduleType = ModuleType.MOD_CLIENTI;
            menuMap = 5;
        }else if(activity instanceof DettaglioCommessa){
            if(((DettaglioCommessa) activity).commessa != null) {
                contatore_txt = getResources().getString(R.string.commessa) + " N. " + ((DettaglioCommessa) activity).commessa.getCommessaContatore();
                idModule = ((DettaglioCommessa) activity).commessa.getCommessa_id();
                title_id = R.string.commessa;
                contatore = ((DettaglioCommessa) activity).commessa.getCommessaContatore();
            }
            moduleType = ModuleType.MOD_COMMESSE;
            menuMap = 4;
        }else if(activity instanceof UpdateCommessa){
            if(((UpdateCommessa) activity).commessa != null) {
                contatore_txt = getResources().getString(R.string.commessa) + " N. " + ((UpdateCommessa) activity).commessa.getCommessaContatore();
                idModule = ((UpdateCommessa) activity).commessa.getCommessa_id();
                title_id = R.string.commessa;
                contatore = ((UpdateCommessa) activity).commessa.getCommessaContatore();
            }
            editMode = true;
            moduleType = ModuleType.MOD_COMMESSE;
            menuMap = 4;
        }else if(activity instanceof DettaglioImpianto){
            if(((DettaglioImpianto) activity).impianto != null) {
                contatore_txt = getResources().getString(R.string.impianto) + " N. " + ((DettaglioImpianto) activity).impianto.getImpiantoContatore();
                idModule = ((DettaglioImpianto) activity).impianto.getImpiantoId();
                title_id = R.string.impianto;
                contatore = ((DettaglioImpianto) activity).impianto.getImpiantoContatore();
            }
            moduleType = ModuleType.MOD_IMPIANTI;
            menuMap = 7;
        }else if(activity instanceof UpdateImpianto){
            // This host and the Update hosts below it read their record through the class itself,
            // not through the activity instance.
            if(UpdateImpianto.impianto != null) {
                contatore_txt = getResources().getString(R.string.impianto) + " N. " + UpdateImpianto.impianto.getImpiantoContatore();
                idModule = UpdateImpianto.impianto.getImpiantoId();
                title_id = R.string.impianto;
                contatore = UpdateImpianto.impianto.getImpiantoContatore();
            }
            editMode = true;
            moduleType = ModuleType.MOD_IMPIANTI;
            menuMap = 7;
        }else if(activity instanceof DettaglioProdotto){
            if(((DettaglioProdotto) activity).prodotto != null) {
                contatore_txt = getResources().getString(R.string.prodotto) + " N. " + ((DettaglioProdotto) activity).prodotto.getProdottoContatore();
                idModule = ((DettaglioProdotto) activity).prodotto.getProdottoId();
                title_id = R.string.prodotto;
                contatore = ((DettaglioProdotto) activity).prodotto.getProdottoContatore();
            }
            moduleType = ModuleType.MOD_PRODOTTI;
            menuMap = 6;
        }else if(activity instanceof UpdateProdotto){
            if(UpdateProdotto.prodotto != null) {
                contatore_txt = getResources().getString(R.string.prodotto) + " N. " + UpdateProdotto.prodotto.getProdottoContatore();
                idModule = UpdateProdotto.prodotto.getProdottoId();
                title_id = R.string.prodotto;
                contatore = UpdateProdotto.prodotto.getProdottoContatore();
            }
            editMode = true;
            moduleType = ModuleType.MOD_PRODOTTI;
            menuMap = 6;
        }else if(activity instanceof DettaglioCrm){
            if(((DettaglioCrm) activity).opportunita != null) {
                contatore_txt = getResources().getString(R.string.opportunita_allcaps) + " N. " + ((DettaglioCrm) activity).opportunita.getOpportunita_contatore();
                idModule = ((DettaglioCrm) activity).opportunita.getOpportunita_id();
                title_id = R.string.opportunita_allcaps;
                contatore = ((DettaglioCrm) activity).opportunita.getOpportunita_contatore();
            }
            moduleType = ModuleType.MOD_OPPORTUNITA;
            menuMap = 8;
        }else if(activity instanceof UpdateCrm){
            if(UpdateCrm.opportunita != null) {
                contatore_txt = getResources().getString(R.string.opportunita_allcaps) + " N. " + UpdateCrm.opportunita.getOpportunita_contatore();
                idModule = UpdateCrm.opportunita.getOpportunita_id();
                title_id = R.string.opportunita_allcaps;
                contatore = UpdateCrm.opportunita.getOpportunita_contatore();
            }
            editMode = true;
            moduleType = ModuleType.MOD_OPPORTUNITA;
            menuMap = 8;
        }else if( activity instanceof DettaglioTicket ){
            if(((DettaglioTicket) activity).ticket != null) {
                // The ticket label is upper-cased to match the all-caps labels of the other
                // modules.
                contatore_txt = getResources().getString(R.string.ticket).toUpperCase() + " N. " + ((DettaglioTicket) activity).ticket.getTicket_contatore();
                idModule = ((DettaglioTicket) activity).ticket.getTicket_id();
                title_id = R.string.ticket;
                contatore = ((DettaglioTicket) activity).ticket.getTicket_contatore();
            }
            moduleType = ModuleType.MOD_TICKET;
            menuMap = 2;
        }else if(activity instanceof UpdateTicket){
            if(UpdateTicket.ticket != null) {
                contatore_txt = getResources().getString(R.string.ticket).toUpperCase() + " N. " + UpdateTicket.ticket.getTicket_contatore();
                idModule = UpdateTicket.ticket.getTicket_id();
                title_id = R.string.ticket;
                contatore = UpdateTicket.ticket.getTicket_contatore();
            }
            editMode = true;
            moduleType = ModuleType.MOD_TICKET;
            menuMap = 2;
        }else if( activity instanceof SubSectionActivity){
            // A SubSectionActivity host has no record of its own, so the heading is just the title
            // argument.
            contatore_txt = title;
        }

        txt_title.setText(contatore_txt);

        //SWIPE CONTROL
        swipe_layout.setColorSchemeResources(R.color.yellowDark, R.color.yellowDark, R.color.yellowDark, R.color.yellowDark);
        // Pull-to-refresh hides its own spinner at once and shows the LoadingDialog instead. The
        // list is then emptied and reloaded from offset 0.
        swipe_layout.setOnRefreshListener(() -> {
            swipe_layout.setRefreshing(false);
            toggleLoader(true);
            clearListData();
            loadListData();
        });

        // The assign layout appears only in edit mode, when the user may write checklists and is a
        // super user, and never on the MOD_CHECKLIST list, which uses the bottom bar's ASSIGN
        // button instead.
        if(editMode) {
            PermessiUtil perm = new PermessiUtil(activity);
            if(perm.canWriteOnChecklist() && perm.isSuperUser() && moduleType != ModuleType.MOD_CHECKLIST){
                assignChecklistLayout.setVisibility(View.VISIBLE);
            }else{
                assignChecklistLayout.setVisibility(View.GONE);
            }
        }else{
            assignChecklistLayout.setVisibility(View.GONE);
        }

        // Runs last, so the adapter receives the editMode value settled by the host checks above.
        initRecyclerView();

        return view;
    }

    /**
     * Resets paging and empties the list in place, so the adapter keeps a valid reference to the
     * same list. loading and first_called are left untouched.
     */
    private void clearListData() {
        finished = false;
        offset = 0;

        if(checklistContainers != null)
            checklistContainers.clear();
        else
            checklistContainers = new ArrayList<>();

        if(checklistAdapter != null) {
            checklistAdapter.setItems(checklistContainers);
            checklistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Bound only for MOD_CHECKLIST. clearOnScrollListeners runs first, so the calls from onLoad
     * and onResume never stack up duplicate listeners that would each request the next page.
     */
    private void bindLoadOnScroll(){
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        if( linearLayoutManager != null ){
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    // Fires when the last row is visible. For example, with num_elem 20 and 20
                    // rows, showing position 19 moves offset to 20 and loads rows 20 to 39.
                    // loading blocks a second request while that one is running.
                    if( linearLayoutManager.findLastVisibleItemPosition() ==
                            (checklistAdapter.getItemCount() - 1) &&
                            !loading && !finished && first_called) {
                        offset += num_elem;
                        loadListData();
                    }
                }
            });
        }
    }


    /**
     * Fetches the users assigned to the intervento being edited and writes their IDs back onto
     * UpdateIntervento.intervento; the checklist list is not touched. A status_code other than 1
     * goes to Ws.checkWsStatusCode with the message, which stays null when the response has no
     * "message".
     */
    public void loadAddettiTask(){
        WsInterventi.getUtentiAssegnati(String.valueOf(UpdateIntervento.intervento.getInterventoId()),
                new ApiCallback() {
                    @Override
                    public void onResponse(int status, JSONObject jsonObject) {
                        int status_code;
                        String msg = null;

                        if (status == 200) {
                            try {
                                status_code = jsonObject.getInt("status_code");

                                try{
                                    msg = jsonObject.getString("message");
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }

                                if (status_code == 1) {

                                    JSONObject data = jsonObject.getJSONObject("data");

                                    /* Utenti ad cui e' stata assegnato l'intervento */
                                    JSONArray jArray = data.optJSONArray("utenti");
                                    // Each array element is parsed through JSONUtil into a Utente,
                                    // and only its user ID is kept, in response order.
                                    ArrayList<Integer> utentiAssegnati = new ArrayList<>();
                                    int index=0;
                                    JSONUtil jsonUtil;
                                    while (index < jArray.length()) {
                                        jsonUtil = new JSONUtil(jArray.getJSONObject(index));
                                        Utente utente = new Utente(jsonUtil);
                                        utentiAssegnati.add(utente.getUtenteID());

                                        index++;
                                    }

                                    UpdateIntervento.intervento.setInterventoUtentiAssegnati(utentiAssegnati);

                                } else {
                                    Ws.checkWsStatusCode(status_code, msg);
                                }
                            } catch (JSONException e) {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFail(ApiError apiError) {
                        // The failure path dismisses the loading dialog, and error code 999
                        // produces no toast.
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if (apiError.getCode() != 999) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Builds a fresh list and adapter each time the view is created. The adapter receives this
     * fragment as its callback and the current editMode, so editMode must be final by the time
     * this runs.
     */
    public void initRecyclerView()
    {
        checklistContainers = new ArrayList<>();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));
        recyclerView.addItemDecoration(dividerItemDecoration);

        checklistAdapter = new ChecklistAdapter(activity, checklistContainers, ListCheckListFragment.this, editMode);

        recyclerView.setAdapter(checklistAdapter);
    }

    /**
     * While finished is false, this shows or dismisses the dialog to follow is_loading; while
     * finished is true, it shows it. On the success path the callers then call
     * toggleLoader(false), which dismisses the dialog whatever this chose.
     */
    private void toggleLoadMore(Boolean is_loading){
        if( finished )
            toggleLoader(true);
        else {
            if (is_loading)
                toggleLoader(true);
            else
                toggleLoader(false);
        }
    }

    /**
     * Does nothing until onCreateView has stored the host activity.
     */
    private void toggleLoader(boolean load){
        if(activity != null) {
            if (load) {
                LoadingDialog.getLoadingDialog(activity).show();
            } else
                LoadingDialog.getLoadingDialog(activity).dismiss();
        }
    }

    /**
     * Shows the loader, empties the list and loads again from offset 0. Scroll paging is bound
     * only for the compiled MOD_CHECKLIST list.
     */
    @Override
    public void onLoad() {
        toggleLoader(true);
        clearListData();
        loadListData();

        if(moduleType == ModuleType.MOD_CHECKLIST)
            bindLoadOnScroll();
    }

    /**
     * Repeats the onLoad reload, so coming back from an answer or assign screen shows fresh data.
     */
    @Override
    public void onResume() {
        super.onResume();
        toggleLoader(true);
        clearListData();
        loadListData();

        if(moduleType == ModuleType.MOD_CHECKLIST)
            bindLoadOnScroll();
    }

    /**
     * A tap does not open the cached row. resumeContainer first fetches the container by id, then
     * opens it.
     */
    @Override
    public void onClick(int position, ChecklistContainer item) {
        resumeContainer(String.valueOf(item.getId()));
    }

    @Override
    public void onLongClick(int position, ChecklistContainer item) { }

    @Override
    public void onUpdate(int position, ChecklistContainer item) { }

    /**
     * Takes one of two sources. MOD_CHECKLIST without a bound record pages through the compiled
     * checklists; a bound record fetches all its linked checklists in one request. Both sources
     * append to checklistContainers, so callers clear the list first for a full reload.
     */
    public void loadListData(){

        // The compiled list needs no record, so it runs only while idModule is still -1. Any other
        // module without a record just shows the empty placeholder.
        if(moduleType == null || idModule == -1) {
            if(moduleType == ModuleType.MOD_CHECKLIST){

                loading = true;
                toggleLoadMore(true);
                // Page size and offset are sent as strings; the first page is num_elem 20 at
                // offset 0.
                WsCheckList.compiled(String.valueOf(num_elem), String.valueOf(offset), new ApiCallback() {
                    @Override
                    public void onResponse(int status, JSONObject jsonObject) {
                        int status_code;
                        String msg;

                        if (status == 200) {
                            try {
                                status_code = jsonObject.getInt("status_code");
                                msg = jsonObject.getString("message");

                                if (status_code == 1) {
                                    ChecklistContainer checklistContainer;
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    JSONArray jArray = data.getJSONArray("list");

                                    int index = 0;
                                    JSONUtil jsonUtil;
                                    while (index < jArray.length()) {
                                        jsonUtil = new JSONUtil(jArray.getJSONObject(index));

                                        checklistContainer = new ChecklistContainer(jsonUtil, moduleType);
                                        checklistContainers.add(checklistContainer);
                                        index++;
                                    }

                                    // A short page marks the end. With num_elem 20, a page of 13
                                    // rows sets finished, so later scrolling asks for nothing
                                    // more.
                                    if(jArray.length() == 0 || jArray.length() < num_elem)
                                        finished = true;

                                    if (checklistContainers != null) {
                                        checklistAdapter.setItems(checklistContainers);
                                        checklistAdapter.notifyDataSetChanged();
                                    }

                                    loading = false;
                                    toggleLoadMore(loading);
                                    first_called = true;

                                    toggleLoader(false);
                                    toggleEmptyList();
                                    // Returning here skips onTaskError. Every other outcome of
                                    // onResponse (status_code not 1, malformed JSON, HTTP status
                                    // other than 200) falls through to onTaskError below.
                                    return;
                                } else {
                                    Ws.checkWsStatusCode(status_code, msg );
                                }
                            } catch (JSONException e) {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }

                        onTaskError();
                    }

                    @Override
                    public void onFail(ApiError apiError) {
                        // Unlike onTaskError, this leaves finished as it was and steps offset
                        // back to the page that failed.
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        loading = false;
                        // For example, a page that fails at offset 40 moves offset back to 20, and
                        // the next scroll adds 20 again, so the same page is requested once more.
                        // An offset of 0 is left as it is.
                        if (offset > 0) offset -= num_elem;
                        if (apiError.getCode() != 999) {
                            // The "message" of the error body is shown through
                            // Ws.checkWsStatusCode with code -1; a body without a message gives
                            // the generic toast.
                            JSONObject error = apiError.getData();

                            if (error != null) {
                                int error_code = -1;
                                try {
                                    error_code = error.getInt("status_code");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    Ws.checkWsStatusCode(-1, error.getString("message"));

                                } catch (JSONException e1) {
                                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
            else
                toggleEmptyList();
            return;
        }

        loading = true;
        toggleLoadMore(true);
        // A record-bound list arrives in one request without an offset. moduleType is mapped to
        // the checklist reference type and sent with the record id and sub_ref_id. Scroll paging
        // is never bound on this path.
        WsCheckList.relations(ModuleType.toCheckListType(moduleType), String.valueOf(idModule), String.valueOf(sub_ref_id), new ApiCallback() {
            @Override
            public void onResponse(int status, JSONObject jsonObject) {
                int status_code;
                String msg;

                if (status == 200) {
                    try {
                        status_code = jsonObject.getInt("status_code");
                        msg = jsonObject.getString("message");

                        if (status_code == 1) {
                            ChecklistContainer checklistContainer;
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONArray jArray = data.getJSONArray("checklist");

                            int index = 0;
                            JSONUtil jsonUtil;
                            while (index < jArray.length()) {
                                jsonUtil = new JSONUtil(jArray.getJSONObject(index));

                                checklistContainer = new ChecklistContainer(jsonUtil, moduleType);
                                checklistContainers.add(checklistContainer);
                                index++;
                            }

                            // The same short-page rule sets finished here, although this path does
                            // not page.
                            if(jArray.length() == 0 || jArray.length() < num_elem)
                                finished = true;

                            if (checklistContainers != null) {
                                checklistAdapter.setItems(checklistContainers);
                                checklistAdapter.notifyDataSetChanged();
                            }

                            loading = false;
                            toggleLoadMore(loading);
                            first_called = true;

                            toggleLoader(false);
                            toggleEmptyList();
                            return;
                        } else {
                            Ws.checkWsStatusCode(status_code, msg);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                onTaskError();
            }

            @Override
            public void onFail(ApiError apiError) {
                // Failures are reported the same way as on the compiled path: the body's message
                // if there is one, otherwise a generic toast, and nothing for code 999.
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (apiError.getCode() != 999) {
                    JSONObject error = apiError.getData();

                    if (error != null) {
                        int error_code = -1;
                        try {
                            error_code = error.getInt("status_code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            Ws.checkWsStatusCode(-1, error.getString("message"));

                        } catch (JSONException e1) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Ends paging after a failed response: finished stops any further scroll loads, and the loader
     * is hidden. An empty first page then shows the placeholder. Pull-to-refresh or onResume
     * resets finished through clearListData.
     */
    public void onTaskError() {
        finished = true;
        loading = false;
        toggleLoadMore(loading);
        first_called = true;

        toggleLoader(false);
        toggleEmptyList();
    }

    /**
     * The placeholder appears only when the list is empty at offset 0. When a later page adds
     * nothing, for example at offset 20 with 20 rows already loaded, the list stays visible.
     */
    private void toggleEmptyList() {
        LinearLayout layout_placeholder = view.findViewById(R.id.layout_placeholder);
        if(offset == 0 && (checklistContainers == null || checklistContainers.size() == 0)) {
            layout_placeholder.setVisibility(View.VISIBLE);
            swipe_layout.setVisibility(View.GONE);
        }else{
            layout_placeholder.setVisibility(View.GONE);
            swipe_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the container again by id before opening it, so the answer screen gets the server's
     * current state. A status_code of 1 or 20 counts as success; "data.container" is parsed with
     * the current moduleType.
     */
    public void resumeContainer(String id){
        LoadingDialog.getLoadingDialog(activity).show();

        WsCheckList.resumeContainer(id, new ApiCallback() {
            @Override
            public void onResponse(int status, JSONObject jsonObject) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                int status_code;
                String msg = null;

                if (status == 200) {
                    try {
                        status_code = jsonObject.getInt("status_code");

                        try{
                            msg = jsonObject.getString("message");
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                        if (status_code == 1 || status_code == 20) {
                            JSONObject data = jsonObject.getJSONObject("data");

                            ChecklistContainer item = new ChecklistContainer(new JSONUtil(data.getJSONObject("container")), moduleType);

                            openDetailChecklistContainer(item);

                        } else {
                            Ws.checkWsStatusCode(status_code, msg);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity,R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity,R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(ApiError apiError) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (apiError.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Opens the answer screen with the record's identity and the container. For MOD_CHECKLIST it
     * starts from the fragment, so the result comes back to this fragment's onActivityResult.
     * Otherwise it starts from the host activity, which then receives the result, and only while
     * neither activity reference is finishing.
     */
    public void openDetailChecklistContainer(ChecklistContainer item){
        Intent i = new Intent(activity, SubSectionActivity.class);
        i.putExtra("title_id", title_id);
        i.putExtra("subtitle_id", R.string.checklist);
        i.putExtra("flag_fragment", SubSectionActivity.FLAG_DOING_ANSWER_CHECKLIST);
        i.putExtra("module_id", idModule);
        i.putExtra("sub_ref_id", sub_ref_id);

        // The compiled list mixes containers from many records, so there the counter comes from
        // the item itself and not from the fragment.
        if( moduleType == ModuleType.MOD_CHECKLIST )
            i.putExtra("contatore", item.getContatore());
        else
            i.putExtra("contatore", contatore);

        i.putExtra("module_type", moduleType.toString());
        i.putExtra("menu_fragment_id", menuMap);
        i.putExtra("checklistContainer", item);

        if( moduleType != null && moduleType == ModuleType.MOD_CHECKLIST) {
            startActivityForResult(i, ANSWER_CHECKLIST_REQUEST);
        }else{
            if(!activity.isFinishing() && getActivity() != null && !getActivity().isFinishing())
                activity.startActivityForResult(i, ANSWER_CHECKLIST_REQUEST);
        }
    }

    /**
     * Works in two modes. With a default email, it opens the send-report screen carrying the PDF
     * link. Without one, it opens the PDF directly. The dialog is shown here only in the preview
     * mode, because onAction has already shown it before fetching the email.
     */
    public void previewRapportino(Email email_default, ChecklistContainer item){
        if( email_default == null ) {
            LoadingDialog.getLoadingDialog(activity).show();
        }

        WsCheckList.rapportinoPdf(String.valueOf(item.getId()), new ApiCallback() {
            @Override
            public void onResponse(int status, JSONObject jsonObject) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                int status_code;
                if(status == 200)
                {
                    try {
                        status_code = jsonObject.getInt("status_code");
                        if(status_code == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String rapportinoLink = data.getString("rapportino_pdf");

                            // The PDF link, the container and the default email all go to the
                            // email screen. This call does not wait for a result.
                            if(email_default != null) {
                                LoadingDialog.getLoadingDialog(activity).dismiss();
                                Intent intent = new Intent(activity, SubSectionActivity.class);
                                intent.putExtra("title_id", title_id);
                                intent.putExtra("subtitle_id", R.string.invia_rapporto);
                                intent.putExtra("info_id", 0);
                                intent.putExtra( "checklistContainer", item );
                                intent.putExtra("flag_fragment", SubSectionActivity.FLAG_SENDEMAIL);
                                intent.putExtra("menu_fragment_id", menuMap);
                                intent.putExtra("email_default", email_default);
                                intent.putExtra("pdfLink", rapportinoLink);
                                startActivity(intent);
                            }else{
                                try {
                                    Intent intent = new Intent();
                                    // Asks for an app that can view the link as a PDF. When no
                                    // activity handles that, it falls back to a browser view of a
                                    // web document viewer URL that wraps the link.
                                    intent.setDataAndType(Uri.parse(rapportinoLink), "application/pdf");
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e1) {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://docs.google.com/viewer?url=" + rapportinoLink));
                                    startActivity(browserIntent);
                                }
                            }
                        }else{
                            // A status_code other than 1 is reported with an empty message.
                            Ws.checkWsStatusCode(status_code, "");
                        }

                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT)
                                .show();
                    }
                }else{
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(ApiError apiError) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (apiError.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The preview action goes straight to previewRapportino. The send action first fetches the
     * default email data for the container, module and record, and then hands that email to
     * previewRapportino.
     */
    @Override
    public void onAction(RecyclerViewOnActionEnum actionEnum, ChecklistContainer item) {

        if(actionEnum == RecyclerViewOnActionEnum.previewRapportino) {
            previewRapportino(null, item);
        }else if(actionEnum == RecyclerViewOnActionEnum.sendRapportino){

            LoadingDialog.getLoadingDialog(activity).show();
            WsCheckList.emailDefaultData(String.valueOf(item.getId()), moduleType, String.valueOf(idModule), new ApiCallback() {
                @Override
                public void onResponse(int status, JSONObject jsonObject) {
                    int status_code;

                    if(status == 200)
                    {
                        try {
                            status_code = jsonObject.getInt("status_code");
                            String msg = null;
                            try{
                                msg = jsonObject.getString("message");
                            }catch (JSONException e){
                                e.printStackTrace();
                            }

                            if(status_code == 1) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                JSONObject email = data.optJSONObject("email");
                                Email email_default = new Email(new JSONUtil(email));
                                previewRapportino(email_default, item);
                                // Returning here leaves the loading dialog up; the rapportinoPdf
                                // response inside previewRapportino dismisses it.
                                return;
                            }else{
                                Ws.checkWsStatusCode(status_code, msg);
                            }

                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Reached after an HTTP status other than 200, a status_code other than 1, or
                    // malformed JSON.
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                }

                @Override
                public void onFail(ApiError apiError) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                }
            });
        }
    }

    /**
     * Opens the screen for choosing a checklist to assign, forwarding the record identity, the
     * assigned user and the category filters. Launching and result routing follow the same
     * MOD_CHECKLIST rule as openDetailChecklistContainer.
     */
    public void assignChecklist(){
        Intent intent = new Intent(activity, SubSectionActivity.class);
        intent.putExtra("title_id", title_id);
        intent.putExtra("subtitle_id", R.string.assign_checklist);
        intent.putExtra("info_id", getString(R.string.select_checklist_to_assign));
        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_PRE_SELECT_CHECKLIST);
        intent.putExtra("module_id", idModule);
        intent.putExtra("contatore", contatore);
        intent.putExtra("assigned_uid",assigned_uid);
        intent.putExtra("sub_ref_id", sub_ref_id);
        intent.putExtra("module_type", moduleType.toString());
        intent.putExtra("menu_fragment_id", menuMap);
        intent.putExtra("filter_ref_type", filter_ref_type);
        intent.putExtra("filter_ref_id", filter_ref_id);
        if( moduleType != null && moduleType == ModuleType.MOD_CHECKLIST) {
            startActivityForResult(intent, ADD_CHECKLIST_REQUEST);
        }else{
            if(!activity.isFinishing() && getActivity() != null && !getActivity().isFinishing())
                activity.startActivityForResult(intent, ADD_CHECKLIST_REQUEST);
        }
    }

    /**
     * After an assignment on the compiled list, the new container from "checklistContainer" opens
     * at once. An answer result carries an "action", compared ignoring case: "openChild" opens a
     * child container, which starts another answer screen with the same request code, so the chain
     * can go deeper; "returnParent" fetches the parent again by its id through resumeContainer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ChecklistContainer item;
        if( requestCode == ADD_CHECKLIST_REQUEST ){
            if(resultCode == Activity.RESULT_OK) {
                if(data != null && moduleType == ModuleType.MOD_CHECKLIST) {
                    /* Apertura della checklist appena assegnata */
                    item = (ChecklistContainer) data.getSerializableExtra("checklistContainer");
                    if(item != null){
                        openDetailChecklistContainer(item);
                    }
                }
            }
        }else if(requestCode == ANSWER_CHECKLIST_REQUEST){
            if(resultCode == Activity.RESULT_OK) {
                String action = data.getStringExtra("action");

                if(action.equalsIgnoreCase("openChild")) {
                    item = (ChecklistContainer) data.getSerializableExtra("checklistContainer");
                    if (item != null) {
                        openDetailChecklistContainer(item);
                    }
                }else if(action.equalsIgnoreCase("returnParent")){
                    String return_parent_container = data.getStringExtra("return_parent_container");

                    if(return_parent_container != null)
                        resumeContainer(return_parent_container);
                }
            }
        }
    }

    public boolean isBottomBarFlag() {
        return bottomBarFlag;
    }

    public void setBottomBarFlag(boolean bottomBarFlag) {
        this.bottomBarFlag = bottomBarFlag;
    }

    /**
     * Only the assign layout is registered with this listener; any other view id is ignored.
     */
    @Override
    public void onClick(View view) {
        if( view.getId() == R.id.assignChecklist ){
            assignChecklist();
        }
    }
}
