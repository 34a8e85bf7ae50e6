/*
 * Shows a paged, filterable list of tickets inside the menu activity and opens the ticket creation
 * and detail screens from it. Each load sends the page size, offset, search text, years and every
 * active filter to WsTicket.listTicket, then appends the returned page to one shared list that the
 * adapter displays. Scrolling to the last row advances the offset and loads the next page, until a
 * short page or an error sets finished. Filter values are picked in SubSectionActivity screens and
 * come back through onActivityResult; they are persisted to the SYNCROGEST preferences when the
 * filter panel closes, and loadFilters restores them on the next creation. While the panel is
 * open, onResume skips reloading, so returning from a picker leaves the list as it was; closing
 * the panel saves the filters and reloads from offset zero.
 */
package app.landenor.syncrogest.ticket.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.adapter.TicketAdapter;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Categoria;
import app.landenor.syncrogest.entities.Customer;
import app.landenor.syncrogest.entities.Priorita;
import app.landenor.syncrogest.entities.Stato;
import app.landenor.syncrogest.entities.Ticket;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.GenericFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.ticket.activities.DettaglioTicket;
import app.landenor.syncrogest.ticket.activities.UpdateTicket;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsClienti;
import app.landenor.syncrogest.webservice.WsTicket;
import app.landenor.syncrogest.webservice.WsUtenti;

import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own RecyclerViewCallback: the TicketAdapter built in onCreateView reports row taps,
 * updates and actions back to the callback methods at the end of this class.
 */
public class TicketList extends GenericFragment implements RecyclerViewCallback<Ticket> {
    /**
     * Button inside the filter panel. Tapping it runs toggleFilters, which closes the panel, saves
     * the filters and reloads the list from the first page.
     */
    public LinearLayout apply_filters;
    /**
     * Request code for UpdateTicket. Both add buttons start it through the host activity, so the
     * Android framework delivers its result to the activity's onActivityResult, not to this
     * fragment's; the switch below has no case for it.
     */
    public static int REQCODE_NEW_TICKET = 33232;
    public LinearLayout addNewTask;
    /**
     * Request codes for the SubSectionActivity pickers. Each one selects the matching case in
     * onActivityResult, so the values must stay distinct from each other and from the other
     * request codes started from this fragment.
     */
    private static final int SUBSECTION_AGENTE_REQUEST = 12000,
            SUBSECTION_CATEGORIE_REQUEST = 13000,
            SUBSECTION_STATI_REQUEST = 14000,
            SUBSECTION_PRIORITA_REQUEST = 15000,
            SUBSECTION_PROPRIETARIO_REQUEST = 16000,
            SUBSECTION_CLIENTE_REQUEST = 21000,
            SUBSECTION_ANAGRAFICHE_REQUEST = 22000;

    /**
     * Sentinel stato ids for the two pseudo-states that the stato row puts ahead of the server's
     * states. loadListData sends the named values NON_CHIUSI and NON_RISOLTI for them instead of
     * the number, so they must not collide with a real stato id.
     */
    public static int TICKET_STATUS_NOT_CLOSED_ID = 999992;
    public static int TICKET_STATUS_NOT_SOLVED_ID = 999933;

    private View view;
    private Activity activity;
    private SwipeRefreshLayout swipe_layout;

    /**
     * Option lists handed to the pickers. stati and categorie are cached once filled, and priorita
     * is built locally. agenti, proprietari and anagrafiche are refetched on every tap; customers
     * is refetched on every tap and is dropped when a different anagrafica is picked.
     */
    private ArrayList<Priorita> priorita;
    private ArrayList<Utente> proprietari;
    private ArrayList<Utente> agenti;
    private ArrayList<Customer> customers;
    private ArrayList<Stato> stati;
    private ArrayList<Categoria> categorie;
    private ArrayList<Anagrafica> anagrafiche;

    /**
     * Page size, read from the ticket_pagination preference with 20 as the default. loadListData
     * also uses it as the threshold that decides the last page has arrived.
     */
    private int num_elem;
    /**
     * Offset of the next page to request. clearListData resets it to 0, and the scroll listener
     * advances it by num_elem before each next-page load.
     */
    private int offset;
    private String find;
    private ArrayList<Ticket> tickets;
    private TicketAdapter adapter;
    /**
     * loading blocks overlapping page requests and panel toggling. finished stops scroll paging
     * after a short page or an error. first_called keeps the scroll listener idle until the first
     * load has answered.
     */
    private Boolean loading = false, finished = false, first_called = false;

    /**
     * Set while the filter panel is open, so that onResume does not reload the list when a picker
     * activity returns. Cleared again when the panel closes.
     */
    private Boolean disable_refresh = false;
    /**
     * Current filter selections. An id of 0, or a null priorita_obj, means unset. Each name is the
     * label shown in the panel and is saved alongside its id.
     */
    private int agente_id;
    private String agente_nome_cognome;
    private int stato_id;
    private String stato_nome;
    private Priorita priorita_obj;
    private String priorita_nome;
    private int categoria_id;
    private String categoria_nome;
    private int proprietario_id;
    private String proprietario_nome_cognome;
    private int customer_id;
    private String customer_nome;
    private int anagrafica_id;
    private String anagrafica_nome;
    /**
     * Years value from the app preferences. It is sent as the years parameter only when it is not
     * empty.
     */
    private String years;
    private RecyclerView lista_ticket;
    /**
     * Kept so that bindLoadOnScroll can remove the previous listener before adding a new one.
     */
    private RecyclerView.OnScrollListener load_on_scroll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = getActivity();

        // The page size is read from the same SYNCROGEST preferences file that saveFilters and
        // loadFilters use for the filters.
        num_elem = activity.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE).getInt("ticket_pagination", 20);

        years = ((MenuActivity) activity).getAppPreferences().getYears();
        offset = 0;

        // Restores the saved filters before any load, so the first request in onResume already
        // applies them. It also fills the priorita list that Priorita.findById needs when
        // resolving the saved priorita id.
        loadFilters();

        // This is the list instance given to the adapter below. Later loads and clears change it
        // in place rather than replacing it, so the adapter keeps pointing at the current rows.
        tickets = new ArrayList<>();

        // A search already typed in the activity's global search view is carried over into find,
        // so this list's first request applies it.
        find = ((MenuActivity) activity).getSearchedText();
        if (find != null && !find.trim().isEmpty()) {
            hideFilters(true);
        }
        ((MenuActivity) activity).initGlobalSearchView(((MenuActivity) activity), true, new ParentLogged.OnSearchListener() {
            @Override
            public void onSearch(String s) {
                // A submitted search replaces find and closes the panel through
                // hideFilters(false). That call saves the filters and reloads from offset 0 with
                // the new text.
                find = s;
                hideFilters(false);
            }

            @Override
            public void onCancel() {
                find = null;
                // Clearing a typed search has already reloaded through onSearch(""); a second
                // load now would append its page to the same list twice.
                if (!loading) hideFilters(false);
            }
        });

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fraglist_ticket, container, false);

        // Shows the loading dialog before the view exists. onResume dismisses it first and shows
        // it again only when it reloads.
        toggleLoader(true);

        swipe_layout = view.findViewById(R.id.swipe_layout);
        swipe_layout.setColorSchemeResources(R.color.yellowDark,R.color.yellowDark,R.color.yellowDark,R.color.yellowDark);
        // Pull-to-refresh hides the swipe spinner at once and uses the loading dialog instead. It
        // then restarts paging from offset 0 with the current filters.
        swipe_layout.setOnRefreshListener(() -> {
            swipe_layout.setRefreshing(false);

            toggleLoader(true);
            clearListData();
            loadListData();
        });

        // Starts UpdateTicket through the host activity with REQCODE_NEW_TICKET. The ADD
        // bottom-bar button below offers the same action.
        addNewTask = view.findViewById(R.id.addNewTask);
        addNewTask.setOnClickListener(v -> {
            Intent intent = new Intent(activity, UpdateTicket.class);

            activity.startActivityForResult(intent, REQCODE_NEW_TICKET);
        });

        lista_ticket = view.findViewById(R.id.lista_ticket);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        lista_ticket.setLayoutManager(linearLayoutManager);

        // Lines dividers
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity,
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity,
                R.drawable.divider));
        lista_ticket.addItemDecoration(dividerItemDecoration);

        // The adapter shares the tickets list instance, and it reports row events back to this
        // fragment through RecyclerViewCallback.
        adapter = new TicketAdapter(activity, tickets, this);
        lista_ticket.setAdapter(adapter);

        PermessiUtil permessiUtil = new PermessiUtil(activity);

        BottomBarView bottom_bar = view.findViewById(R.id.bottom_bar);

        // Client users get no BACK button; all other users get one that returns to the menu's
        // first item.
        if (!permessiUtil.isClient()) {
            bottom_bar.addButton(BottomBarButton.BACK, v1 -> ((MenuActivity) activity).setFirstItemMenu());
        }

        // Wires all the filter panel listeners. It must run after the view is inflated, because it
        // looks up the panel's children from view.
        initFilters();
        ImageView sidebar_filter_btn = view.findViewById(R.id.sidebar_filter_btn);
        sidebar_filter_btn.setOnClickListener(v -> toggleFilters());
        // show the ADD button only if the user can write tickets or is a client
        if (permessiUtil.canWriteOnTicket() || permessiUtil.isClient()) {
            bottom_bar.addButton(BottomBarButton.ADD, v -> {
                Intent intent = new Intent(activity, UpdateTicket.class);

                activity.startActivityForResult(intent, REQCODE_NEW_TICKET);
            });
        }
        apply_filters = view.findViewById(R.id.apply_filters);
        apply_filters.setOnClickListener(v -> {
            toggleFilters();
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Dismisses any loader left over from onCreateView or a previous screen before deciding
        // whether to reload.
        toggleLoader(false);
        // Skipped while the filter panel is open, so picking a value in SubSectionActivity does
        // not reload the list. The new value is applied when the panel closes.
        if (!disable_refresh) {
            toggleLoader(true);
            clearListData();
            loadListData();
        }

        // bind loadMore on scroll
        bindLoadOnScroll();

        // Redraws the labels and cancel icons from the current filter fields, including values
        // restored by loadFilters or set in onActivityResult just before this resume.
        initFiltersValue();
        toggleActiveFilters();
    }

    /**
     * Closes the filter panel and persists the current filters. When skip_reload is true the list
     * is left as it is; otherwise it restarts from offset 0. Does nothing before the view has been
     * inflated.
     */
    private void hideFilters(boolean skip_reload) {
        if (view != null) {
            ViewGroup list_filters_container = view.findViewById(R.id.list_filters_container);
            // The panel is no longer open, so onResume may reload again.
            disable_refresh = false;
            list_filters_container.setVisibility(View.GONE);
            saveFilters();

            if (!skip_reload) {
                toggleLoader(true);
                clearListData();
                loadListData();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Receives picker results for the SubSectionActivity request codes; results other than
     * RESULT_OK are ignored. Each case stores the selected id and label and shows that row's
     * cancel icon. Nothing is reloaded here: the new filters take effect when the panel is closed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SUBSECTION_AGENTE_REQUEST:
                    // getIntExtra returns 0 when the extra is missing, and 0 leaves the agente
                    // filter unset.
                    agente_id = data.getIntExtra("utente_id", 0);
                    agente_nome_cognome = data.getStringExtra("utente_nome");
                    ((TextView) view.findViewById(R.id.filter_agente)).setText(agente_nome_cognome);
                    view.findViewById(R.id.filter_agente_cancel).setVisibility(View.VISIBLE);

                    break;
                case SUBSECTION_CATEGORIE_REQUEST:
                    categoria_id = data.getIntExtra("categoria_id", 0);
                    categoria_nome = data.getStringExtra("categoria_nome");
                    ((TextView) view.findViewById(R.id.filter_categoria)).setText(categoria_nome);
                    view.findViewById(R.id.filter_categoria_cancel).setVisibility(View.VISIBLE);

                    break;
                case SUBSECTION_STATI_REQUEST:
                    // The stato label is not shown raw. Ws.getStringResourceByName looks it up
                    // from the key_ticket_stato prefix and stato_nome, both here and in
                    // initFiltersValue.
                    stato_id = data.getIntExtra("stato_id", 0);
                    stato_nome = data.getStringExtra("stato_nome");
                    ((TextView) view.findViewById(R.id.filter_stato)).setText(Ws.getStringResourceByName(getActivity(), "key_ticket_stato", stato_nome));
                    view.findViewById(R.id.filter_stato_cancel).setVisibility(View.VISIBLE);

                    break;
                case SUBSECTION_PRIORITA_REQUEST:
                    int id = data.getIntExtra("priorita_id", 0);
                    priorita_nome = data.getStringExtra("priorita_nome");
                    // The label comes from the matching entry in the local priorita list rather
                    // than from the returned name. The list built by loadFilters holds ids 1 to 3.
                    priorita_obj = Priorita.findById(priorita, String.valueOf(id));
                    ((TextView) view.findViewById(R.id.filter_priorita)).setText(priorita_obj.getNome());
                    view.findViewById(R.id.filter_priorita_cancel).setVisibility(View.VISIBLE);

                    break;
                case SUBSECTION_PROPRIETARIO_REQUEST:
                    proprietario_id = data.getIntExtra("utente_id", 0);
                    proprietario_nome_cognome = data.getStringExtra("utente_nome");
                    ((TextView) view.findViewById(R.id.filter_proprietario)).setText(proprietario_nome_cognome);
                    view.findViewById(R.id.filter_proprietario_cancel).setVisibility(View.VISIBLE);

                    break;
                case SUBSECTION_CLIENTE_REQUEST:

                    // Local variables shadow the fields, so an invalid pick can be dropped before
                    // any field or label changes.
                    int customer_id = data.getIntExtra("customer_id", 0);
                    String customer_nome = data.getStringExtra("customer_nome");

                    // An id of 0 or less, or a missing name, leaves the previous cliente selection
                    // untouched.
                    if (customer_id <= 0 || customer_nome == null) {
                        break;
                    }

                    ((TextView) view.findViewById(R.id.filter_cliente)).setText(customer_nome);

                    this.customer_id = customer_id;
                    this.customer_nome = customer_nome;

                    view.findViewById(R.id.filter_cliente_cancel).setVisibility(View.VISIBLE);

                    break;
                case SUBSECTION_ANAGRAFICHE_REQUEST:

                    int tmp_anagrafica_id = data.getIntExtra("anagrafica_id", 0);
                    String tmp_anagrafica_nome = data.getStringExtra("anagrafica_ragione_sociale");

                    if (tmp_anagrafica_id <= 0 || tmp_anagrafica_nome == null) {
                        break;
                    }

                    // Customers belong to the selected anagrafica, since getCustomer is called
                    // with anagrafica_id. Picking a different anagrafica therefore drops the
                    // cached customers and clears the cliente filter and its label; picking the
                    // same one keeps them.
                    if (tmp_anagrafica_id != anagrafica_id) {
                        customers = null;

                        this.customer_id = 0;
                        this.customer_nome = null;

                        view.findViewById(R.id.filter_cliente_cancel).setVisibility(View.GONE);
                        ((TextView) view.findViewById(R.id.filter_cliente)).setText(R.string.seleziona);
                    }

                    anagrafica_id = tmp_anagrafica_id;
                    anagrafica_nome = tmp_anagrafica_nome;

                    ((TextView) view.findViewById(R.id.filter_anagrafica)).setText(tmp_anagrafica_nome);
                    view.findViewById(R.id.filter_anagrafica_cancel).setVisibility(View.VISIBLE);

                    ((ViewGroup) view.findViewById(R.id.filter_cliente_container)).setEnabled(true);

                    break;
            }
            // Recolours the filter icon, since a filter may have just been set.
            toggleActiveFilters();
        }
    }

    /**
     * Builds the query for the page at the current offset and appends the result to tickets.
     * Callers either reset with clearListData first, for a fresh list, or advance offset first,
     * for the next page.
     */
    private void loadListData() {
        // Returns early when the fragment has no activity, since the permissions and the current
        // user both need one.
        if (getActivity() == null) {
            return;
        }

        PermessiUtil permessiUtil = new PermessiUtil(getActivity());

        Utente user = Utente.getCurrentUser(getActivity());

        ArrayList<NameValue> params_get = new ArrayList<>();
        params_get.add(new NameValue("num", String.valueOf(num_elem)));
        params_get.add(new NameValue("offset", String.valueOf(offset)));
        // tutti is sent as 1 on every request, whatever the filters.
        params_get.add(new NameValue("tutti", "1"));

        if (find != null && find.length() > 0)
            params_get.add(new NameValue("find", find));

        if (years != null && years.length() > 0)
            params_get.add(new NameValue("years", years));

        if (agente_id > 0) params_get.add(new NameValue("utente_selected", String.valueOf(agente_id)));
        // Sentinel stato ids become named values, and any other non-zero id is sent as its number.
        // Example: stato_id equal to TICKET_STATUS_NOT_CLOSED_ID sends stato=NON_CHIUSI, while
        // stato_id 4 sends stato=4.
        if (stato_id != 0){
            if (stato_id == TICKET_STATUS_NOT_CLOSED_ID) {
                params_get.add(new NameValue("stato", "NON_CHIUSI"));

            } else if (stato_id == TICKET_STATUS_NOT_SOLVED_ID){
                params_get.add(new NameValue("stato", "NON_RISOLTI"));
            } else {
                params_get.add(new NameValue("stato", String.valueOf(stato_id)));
            }
        }
        // Priorita is sent by its key, such as bassa, media or alta, not by its numeric id.
        if (priorita_obj != null)
            params_get.add(new NameValue("priorita", priorita_obj.getKey()));
        if (categoria_id > 0) params_get.add(new NameValue("categoria_id", String.valueOf(categoria_id)));
        if (proprietario_id > 0) params_get.add(new NameValue("ticket_owner_id", String.valueOf(proprietario_id)));
        // An explicit anagrafica filter wins. Without one, a super-client whose current user has
        // an anagrafica id is limited to that anagrafica.
        if (anagrafica_id > 0) params_get.add(new NameValue("ticket_anagrafica_id", String.valueOf(anagrafica_id)));
        else if (permessiUtil.isSuperClient() && user != null && user.getAnagrafica_id() != null)
            params_get.add(new NameValue("ticket_anagrafica_id", user.getAnagrafica_id()));

        if (customer_id > 0) params_get.add(new NameValue("ticket_customer_id", String.valueOf(customer_id)));

        // Set before the request, so the scroll listener and toggleFilters ignore input until the
        // callback clears it in either the success or the error path.
        loading = true;
        toggleLoadMore(true);

        WsTicket.listTicket(params_get, new ApiCallback() {
            @Override
            public void onResponse(int http_code, JSONObject json_output) {

                // A page is appended only for HTTP 200 with status_code 1. Every other HTTP code,
                // status code or JSON error falls through to onTaskError, which stops further
                // paging until the next clear.
                if(http_code == HttpURLConnection.HTTP_OK) {

                    try {

                        int status_code = json_output.getInt("status_code");

                        String message = null;
                        try {
                            message = json_output.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (status_code == 1) {

                            JSONObject jsonData = json_output.getJSONObject("data");

                            JSONArray jsonArray = jsonData.optJSONArray("tickets");

                            // Populate rows
                            ArrayList<Ticket> new_tickets = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONUtil json_obj_util = new JSONUtil(jsonArray.getJSONObject(i));
                                new_tickets.add(new Ticket(json_obj_util));
                            }

                            // addAll extends the same list the adapter holds, so earlier pages
                            // stay and the new rows are drawn after them.
                            if (tickets != null) {
                                tickets.addAll(new_tickets);
                                adapter.setItems(tickets);
                                adapter.notifyDataSetChanged();
                            }

                            // A page shorter than num_elem is treated as the last one. Example:
                            // with num_elem 20, a page of 7 tickets sets finished. A page of
                            // exactly 20 leaves it false, and the next scroll asks for offset 20,
                            // which may come back with 0 rows.
                            if (new_tickets.size() == 0 || (new_tickets.size() < num_elem)) {
                                finished = true;
                            }

                            // toggleLoadMore(false) shows the loader when finished is true, so the
                            // explicit toggleLoader(false) after it is what actually hides the
                            // dialog.
                            loading = false;
                            toggleLoadMore(false);
                            first_called = true;

                            toggleLoader(false);
                            // Shows the placeholder instead of the list when this was the first
                            // page and it came back empty.
                            toggleEmptyList();
                            return;
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                // Reached for HTTP errors, JSON errors and status codes other than 1. A status
                // code other than 1 shows no toast here.
                onTaskError();
            }

            @Override
            public void onFail(ApiError error) {
                // Errors with code 999 end the load without a toast; any other code shows the
                // generic error first.
                if (error.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                onTaskError();
            }
        });
    }

    /** Reset list data */
    private void clearListData() {
        // finished and offset go back to the first-page state, so paging can start again and the
        // scroll listener is not left blocked.
        finished = false;
        offset = 0;
        // Clearing in place keeps the adapter's reference valid; a new list is created only when
        // none exists yet.
        if(tickets != null){
            tickets.clear();
        } else {
            tickets = new ArrayList<>();
        }
        if (adapter != null){
            adapter.setItems(tickets);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Attaches a single scroll listener that loads the next page once the last row becomes
     * visible.
     */
    private void bindLoadOnScroll() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) lista_ticket.getLayoutManager();
        if(layoutManager != null) {
            // onResume calls this method each time, so the old listener is removed first.
            // Otherwise every resume would add another listener, and one scroll could request the
            // same page more than once.
            if (load_on_scroll != null) {
                lista_ticket.removeOnScrollListener(load_on_scroll);
            }
            load_on_scroll = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    // Four conditions must all hold: the last row is visible, no request is in
                    // flight, the last page has not arrived, and the first load has answered.
                    if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount()-1 && !loading && !finished && first_called) {
                        // Example: after a first page with num_elem 20 at offset 0, the offset
                        // becomes 20 and the request asks for rows from 20 onward.
                        offset += num_elem;
                        loadListData();
                    }
                }
            };
            lista_ticket.addOnScrollListener(load_on_scroll);
        }
    }

    private void toggleEmptyList() {
        LinearLayout placeHolderView = view.findViewById(R.id.layout_placeholder);
        // The placeholder replaces the list only when the first page is empty. An empty later page
        // leaves the earlier rows visible, because offset is then above 0.
        if (offset == 0 && (tickets == null || tickets.size() == 0)) {
            placeHolderView.setVisibility(View.VISIBLE);
            swipe_layout.setVisibility(View.GONE);
        } else {
            placeHolderView.setVisibility(View.GONE);
            swipe_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When finished is true the loader is shown regardless of pLoading. Callers that need it
     * hidden follow this call with toggleLoader(false).
     */
    private void toggleLoadMore(Boolean pLoading) {
        if (finished) {
            toggleLoader(true);
        } else {
            toggleLoader(pLoading);
        }
    }

    /**
     * Shows or dismisses the activity's LoadingDialog. It does nothing before onCreateView has
     * stored the activity.
     */
    private void toggleLoader(boolean show) {
        if(activity != null) {
            if(show) {
                LoadingDialog.getLoadingDialog(activity).show();

            } else {
                LoadingDialog.getLoadingDialog(activity).dismiss();
            }
        }
    }

    private void toggleActiveFilters() {
        ImageView sidebarFilterBtn = view.findViewById(R.id.sidebar_filter_btn);
        // Grey when every filter is unset, blue when any filter is set. This only colours the icon
        // and does not reload.
        if (priorita_obj == null && agente_id <= 0 && stato_id == 0 && categoria_id == 0 && proprietario_id == 0 && customer_id == 0 && anagrafica_id == 0) {
            sidebarFilterBtn.setColorFilter(ContextCompat.getColor(getActivity(),  R.color.gray), android.graphics.PorterDuff.Mode.SRC_IN);
        } else {
            sidebarFilterBtn.setColorFilter(ContextCompat.getColor(getActivity(),  R.color.blue), android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Opens or closes the filter panel; taps are ignored while a page is loading. Closing saves
     * the filters and reloads from offset 0. Opening sets disable_refresh, so returning pickers do
     * not reload the list.
     */
    private void toggleFilters() {
        ViewGroup list_filters_container = view.findViewById(R.id.list_filters_container);
        if(!loading) {
            if (list_filters_container.getVisibility() == View.VISIBLE) {
                disable_refresh = false;
                list_filters_container.setVisibility(View.GONE);
                saveFilters();

                toggleLoader(true);
                clearListData();
                loadListData();
            } else {
                disable_refresh = true;
                list_filters_container.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Redraws the panel from the filter fields. Each row shows its saved label and cancel icon
     * when set, or the seleziona text otherwise.
     */
    private void initFiltersValue() {
        PermessiUtil permessiUtil = new PermessiUtil(getActivity());
        Utente user = Utente.getCurrentUser(getActivity());

        // Reset agente
        LinearLayout addettoContainer = view.findViewById(R.id.filter_agente_container);
        TextView addetto = view.findViewById(R.id.filter_agente);
        ImageView agenteCandelBtn = view.findViewById(R.id.filter_agente_cancel);

        // Clients do not see the agente, proprietario, categoria or anagrafica rows; the same
        // isClient check is repeated for each of these rows below.
        if (permessiUtil.isClient()) {
            addettoContainer.setVisibility(View.GONE);
        } else {
            addettoContainer.setVisibility(View.VISIBLE);
        }

        if (agente_id > 0) {
            addetto.setText(agente_nome_cognome);
            agenteCandelBtn.setVisibility(View.VISIBLE);

        } else {
            addetto.setText(R.string.seleziona);
            agenteCandelBtn.setVisibility(View.GONE);
        }

        // Reset proprietario
        LinearLayout proprietarioContainer = view.findViewById(R.id.filter_proprietario_container);
        TextView proprietarioTv = view.findViewById(R.id.filter_proprietario);
        ImageView proprietarioCandelBtn = view.findViewById(R.id.filter_proprietario_cancel);
        if (permessiUtil.isClient()) {
            proprietarioContainer.setVisibility(View.GONE);
        } else {
            proprietarioContainer.setVisibility(View.VISIBLE);
        }

        if (proprietario_id > 0) {
            proprietarioTv.setText(proprietario_nome_cognome);
            proprietarioCandelBtn.setVisibility(View.VISIBLE);
        } else {
            proprietarioTv.setText(R.string.seleziona);
            proprietarioCandelBtn.setVisibility(View.GONE);
        }

        // Reset stato
        TextView stato = view.findViewById(R.id.filter_stato);
        ImageView statoCandelBtn = view.findViewById(R.id.filter_stato_cancel);
        // stato counts as set for any non-zero id, which includes both sentinel ids.
        if (stato_id != 0){
            stato.setText(Ws.getStringResourceByName(getActivity(), "key_ticket_stato", stato_nome));
            statoCandelBtn.setVisibility(View.VISIBLE);
        } else {
            stato.setText(R.string.seleziona);
            statoCandelBtn.setVisibility(View.GONE);
        }

        // Reset priorita
        TextView priorita = view.findViewById(R.id.filter_priorita);
        ImageView prioritaCandelBtn = view.findViewById(R.id.filter_priorita_cancel);
        // The row counts as set whenever priorita_obj is present. Its label is built from the
        // saved priorita_nome through a key_ticket_priorita resource.
        if (priorita_obj != null){
            priorita.setText(Ws.getStringResourceByName(getActivity(), "key_ticket_priorita", priorita_nome));
            prioritaCandelBtn.setVisibility(View.VISIBLE);
        } else {
            priorita.setText(R.string.seleziona);
            prioritaCandelBtn.setVisibility(View.GONE);
        }

        // Reset Categoria
        LinearLayout categoriaContainer = view.findViewById(R.id.filter_categoria_container);
        if (permessiUtil.isClient()) {
            categoriaContainer.setVisibility(View.GONE);
        } else {
            categoriaContainer.setVisibility(View.VISIBLE);
        }
        TextView categoria = view.findViewById(R.id.filter_categoria);
        ImageView categoriaCandelBtn = view.findViewById(R.id.filter_categoria_cancel);
        if (categoria_id > 0) {
            categoria.setText(categoria_nome);
            categoriaCandelBtn.setVisibility(View.VISIBLE);
        } else {
            categoria.setText(R.string.seleziona);
            categoriaCandelBtn.setVisibility(View.GONE);
        }

        // Reset Anagrafica
        LinearLayout anagraficaContainer = view.findViewById(R.id.filter_anagrafica_main_container);
        TextView anagrafica = view.findViewById(R.id.filter_anagrafica);
        ImageView anagraficaCandelBtn = view.findViewById(R.id.filter_anagrafica_cancel);
        if (permessiUtil.isClient()) {
            anagraficaContainer.setVisibility(View.GONE);
        } else {
            anagraficaContainer.setVisibility(View.VISIBLE);
        }
        if (anagrafica_id > 0) {
            anagrafica.setText(anagrafica_nome);
            anagraficaCandelBtn.setVisibility(View.VISIBLE);
        } else {
            anagrafica.setText(R.string.seleziona);
            anagraficaCandelBtn.setVisibility(View.GONE);
        }

        // Reset Cliente
        LinearLayout clienteContainer = view.findViewById(R.id.filter_cliente_main_container);
        LinearLayout clienteBtnContainer = view.findViewById(R.id.filter_cliente_container);
        TextView cliente = view.findViewById(R.id.filter_cliente);
        ImageView clienteCandelBtn = view.findViewById(R.id.filter_cliente_cancel);
        // Plain clients do not see the cliente row, while super-clients do.
        if (permessiUtil.isClient() && !permessiUtil.isSuperClient()) {
            clienteContainer.setVisibility(View.GONE);
        } else {
            clienteContainer.setVisibility(View.VISIBLE);
        }

        // The cliente picker is enabled for a super-client that has its own anagrafica. Otherwise
        // it is enabled only once an anagrafica filter is chosen, since customers are fetched per
        // anagrafica.
        if (permessiUtil.isSuperClient() && user.getAnagrafica_id() != null) {
            clienteBtnContainer.setEnabled(true);
        } else {
            clienteBtnContainer.setEnabled(anagrafica_id > 0);
        }

        if (customer_id > 0) {
            cliente.setText(customer_nome);
            clienteCandelBtn.setVisibility(View.VISIBLE);
        } else {
            cliente.setText(R.string.seleziona);
            clienteCandelBtn.setVisibility(View.GONE);
        }

    }

    /**
     * Wires every listener of the filter panel. Lists fetched by the row listeners feed the
     * open*Dialog methods, which start the pickers whose results come back in onActivityResult.
     */
    private void initFilters() {
        ViewGroup list_filters_container = view.findViewById(R.id.list_filters_container);
        // The panel consumes all touches so they do not reach the list beneath it.
        list_filters_container.setOnTouchListener((v, event) -> true);

        ViewGroup reset_all_filters = view.findViewById(R.id.reset_all_filters);
        // Reset all clears only the ids and priorita_obj. The names remain but are ignored,
        // because the labels and saveFilters are driven by the ids. The list reloads only when the
        // panel closes.
        reset_all_filters.setOnClickListener(v -> {
            // resetAllFilters
            priorita_obj = null;
            categoria_id = 0;
            agente_id = 0;
            stato_id = 0;
            proprietario_id = 0;
            customer_id = 0;
            anagrafica_id = 0;

            initFiltersValue();
            toggleActiveFilters();
        });

        // ******* STATO *******//
        ViewGroup filter_stato_container = view.findViewById(R.id.filter_stato_container);
        // Stati are fetched once and then cached, so later taps open the picker directly. A failed
        // fetch leaves the cache empty, and the next tap tries again.
        filter_stato_container.setOnClickListener(v -> {
            if (stati == null || stati.size() == 0) {
                LoadingDialog.getLoadingDialog(activity).show();

                WsTicket.listStatiTicket(new ApiCallback() {
                    @Override
                    public void onResponse(int http_code, JSONObject json_output) {

                        LoadingDialog.getLoadingDialog(activity).dismiss();

                        if (http_code == HttpURLConnection.HTTP_OK) {

                            try {
                                int status_code = json_output.getInt("status_code");

                                if (status_code == 1) {

                                    JSONObject jsonData = json_output.getJSONObject("data");

                                    JSONArray jsonArray = jsonData.optJSONArray("stati");
                                    ArrayList<Stato> stati = new ArrayList<>();
                                    // The two pseudo-states go first, ahead of the server's
                                    // states. They carry the sentinel ids that loadListData maps
                                    // to named stato values.
                                    stati.add(new Stato(TICKET_STATUS_NOT_CLOSED_ID, "non_chiusi", ModuleType.MOD_TICKET));
                                    stati.add(new Stato(TICKET_STATUS_NOT_SOLVED_ID, "non_risolti", ModuleType.MOD_TICKET));

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONUtil json_obj_util = new JSONUtil(jsonArray.getJSONObject(i));
                                        stati.add(new Stato(json_obj_util, ModuleType.MOD_TICKET));
                                    }

                                    // The field is assigned only after the whole array has parsed,
                                    // so a JSON error leaves the previous cache in place.
                                    TicketList.this.stati = stati;
                                    openStatiDialog();

                                } else {
                                    Ws.checkWsStatusCode(status_code, null);
                                }
                            } catch (JSONException e) {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(ApiError error) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if (error.getCode() != 999) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                openStatiDialog();
            }
        });
        ImageView filter_stato_cancel = view.findViewById(R.id.filter_stato_cancel);
        // Each cancel icon clears its id, restores the seleziona label, hides itself and recolours
        // the filter icon. The list is not reloaded until the panel closes.
        filter_stato_cancel.setOnClickListener(v -> {
            stato_id = 0;
            ((TextView) view.findViewById(R.id.filter_stato)).setText(R.string.seleziona);
            v.setVisibility(View.GONE);
            toggleActiveFilters();
        });

        // ******* AGENTE *******//
        ViewGroup filter_agente_container = view.findViewById(R.id.filter_agente_container);
        // Agenti are refetched on every tap rather than cached, with the loading dialog shown for
        // the duration of the request.
        filter_agente_container.setOnClickListener(v -> {
            LoadingDialog.getLoadingDialog(activity).show();

            WsUtenti.getUtenti(new ApiCallback() {
                @Override
                public void onResponse(int http_code, JSONObject json_output) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();

                    if (http_code == HttpURLConnection.HTTP_OK) {
                        try {
                            final int status_code = json_output.getInt("status_code");

                            String message = null;
                            try {
                                message = json_output.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (status_code == 1) {
                                agenti = new ArrayList<>();

                                JSONObject jsonData = json_output.getJSONObject("data");
                                JSONArray jsonArray = jsonData.optJSONArray("utenti");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONUtil json_obj_util = new JSONUtil(jsonArray.getJSONObject(i));
                                    Utente utente = new Utente(json_obj_util);
                                    agenti.add(utente);
                                }

                                openAddettoDialog();

                            } else {
                                Ws.checkWsStatusCode(status_code, message);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(ApiError error) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (error.getCode() != 999) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        });
        ImageView filter_agente_cancel = view.findViewById(R.id.filter_agente_cancel);
        filter_agente_cancel.setOnClickListener(v -> {
            agente_id = 0;
            ((TextView) view.findViewById(R.id.filter_agente)).setText(R.string.seleziona);
            v.setVisibility(View.GONE);
            toggleActiveFilters();
        });

        // ******* PROPRIETARIO *******//
        ViewGroup filter_proprietario_container = view.findViewById(R.id.filter_proprietario_container);
        // Same request as the agente row, but the result fills proprietari and opens the
        // proprietario picker.
        filter_proprietario_container.setOnClickListener(v -> {
            LoadingDialog.getLoadingDialog(activity).show();

            WsUtenti.getUtenti(new ApiCallback() {
                @Override
                public void onResponse(int http_code, JSONObject json_output) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();

                    if (http_code == HttpURLConnection.HTTP_OK) {
                        try {
                            final int status_code = json_output.getInt("status_code");

                            String message = null;
                            try {
                                message = json_output.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (status_code == 1) {
                                proprietari = new ArrayList<>();

                                JSONObject jsonData = json_output.getJSONObject("data");
                                JSONArray jsonArray = jsonData.optJSONArray("utenti");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONUtil json_obj_util = new JSONUtil(jsonArray.getJSONObject(i));
                                    Utente utente = new Utente(json_obj_util);
                                    proprietari.add(utente);
                                }

                                openProprietarioDialog();

                            } else {
                                Ws.checkWsStatusCode(status_code, message);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(ApiError error) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (error.getCode() != 999) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        });
        ImageView filter_proprietario_cancel = view.findViewById(R.id.filter_proprietario_cancel);
        filter_proprietario_cancel.setOnClickListener(v -> {
            proprietario_id = 0;
            ((TextView) view.findViewById(R.id.filter_proprietario)).setText(R.string.seleziona);
            v.setVisibility(View.GONE);
            toggleActiveFilters();
        });

        // ******* PRIORITA *******//
        ViewGroup filter_priorita_container = view.findViewById(R.id.filter_priorita_container);
        filter_priorita_container.setOnClickListener(v -> {
            // Rebuilt locally only when the list is empty. loadFilters normally fills it already,
            // with ids 1 to 3 and the keys bassa, media and alta.
            if (priorita == null || priorita.size() == 0) {
                ArrayList<Priorita> priorita = new ArrayList<>();
                Priorita priorita_bassa = new Priorita(1, getString(R.string.key_ticket_priorita_bassa), "bassa");
                Priorita priorita_media = new Priorita(2, getString(R.string.key_ticket_priorita_media), "media");
                Priorita priorita_alta = new Priorita(3, getString(R.string.key_ticket_priorita_alta), "alta");
                priorita.add(priorita_bassa);
                priorita.add(priorita_media);
                priorita.add(priorita_alta);
                TicketList.this.priorita = priorita;
            }
            openPrioritaDialog();
        });
        ImageView filter_priorita_cancel = view.findViewById(R.id.filter_priorita_cancel);
        filter_priorita_cancel.setOnClickListener(v -> {
            priorita_obj = null;
            ((TextView) view.findViewById(R.id.filter_priorita)).setText(R.string.seleziona);
            v.setVisibility(View.GONE);
            toggleActiveFilters();
        });

        // ******* CATEGORIA *******//
        ViewGroup filter_categoria_container = view.findViewById(R.id.filter_categoria_container);
        // Categorie are cached after the first successful fetch; later taps open the picker
        // without a request.
        filter_categoria_container.setOnClickListener(v -> {
            if (categorie != null && categorie.size() != 0) {
                openCategorieDialog();

            } else {
                LoadingDialog.getLoadingDialog(activity).show();

                WsTicket.getCategorie(new ApiCallback() {
                    @Override
                    public void onResponse(int http_code, JSONObject json_output) {

                        LoadingDialog.getLoadingDialog(activity).dismiss();

                        if (http_code == HttpURLConnection.HTTP_OK) {

                            try {
                                final int status_code = json_output.getInt("status_code");

                                String message = null;
                                try {
                                    message = json_output.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Status codes 1 and 20 are both accepted. A missing data object
                                // or categorie array yields an empty list, and the picker still
                                // opens.
                                if (status_code == 1 || status_code == 20) {

                                    ArrayList<Categoria> categorie = new ArrayList<>();
                                    try {
                                        JSONObject jsonData = json_output.getJSONObject("data");
                                        JSONArray jsonArray = jsonData.optJSONArray("categorie");
                                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                            JSONUtil json_obj_util = new JSONUtil(jsonArray.getJSONObject(i));
                                            Categoria categoria = new Categoria(json_obj_util, ModuleType.MOD_TICKET);
                                            // Entries with a blank name are skipped; the rest have
                                            // translateNome applied before they are shown.
                                            if (categoria.getNome() != null && !categoria.getNome().trim().isEmpty()) {
                                                categoria.translateNome(activity);
                                                categorie.add(categoria);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // non esiste l'oggetto categorie
                                    }

                                    TicketList.this.categorie = categorie;
                                    openCategorieDialog();

                                } else {
                                    Ws.checkWsStatusCode(status_code, message);
                                }
                            } catch (JSONException e) {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(ApiError error) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if (error.getCode() != 999) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        ImageView filter_categoria_cancel = view.findViewById(R.id.filter_categoria_cancel);
        filter_categoria_cancel.setOnClickListener(v -> {
            categoria_id = 0;
            ((TextView) view.findViewById(R.id.filter_categoria)).setText(R.string.seleziona);
            v.setVisibility(View.GONE);
            toggleActiveFilters();
        });

        // ******* ANAGRAFICA *******//
        ViewGroup filter_anagrafica_container = view.findViewById(R.id.filter_anagrafica_container);
        filter_anagrafica_container.setOnClickListener(v -> {
            // The cached list is dropped before each fetch, and an empty list replaces it as soon
            // as any response arrives, before the status is checked.
            anagrafiche = null;
            LoadingDialog.getLoadingDialog(activity).show();

            ArrayList<NameValue> get = new ArrayList<>();

            // getClienti is called with empty parameter lists. The result reaches the picker
            // through AppPreferences rather than the intent; see openAnagraficheDialog.
            WsClienti.getClienti(new ArrayList<>(), get, new ApiCallback() {
                @Override
                public void onResponse(int http_code, JSONObject json_output) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();

                    anagrafiche = new ArrayList<>();

                    if (http_code == HttpURLConnection.HTTP_OK) {
                        try {
                            final int status_code = json_output.getInt("status_code");

                            String message = null;
                            try {
                                message = json_output.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (status_code == 1) {

                                JSONObject jsonData = json_output.getJSONObject("data");
                                JSONArray jsonArray = jsonData.optJSONArray("clienti");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONUtil json_obj_util = new JSONUtil(jsonArray.getJSONObject(i));
                                    Anagrafica anagrafica = new Anagrafica(json_obj_util);
                                    anagrafiche.add(anagrafica);
                                }

                                openAnagraficheDialog();

                            } else {
                                Ws.checkWsStatusCode(status_code, message);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(ApiError error) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (error.getCode() != 999) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        });
        ImageView filter_anagrafica_cancel = view.findViewById(R.id.filter_anagrafica_cancel);
        // Clearing the anagrafica also clears the cliente id and disables the cliente picker,
        // because customers are chosen within an anagrafica.
        filter_anagrafica_cancel.setOnClickListener(v -> {
            anagrafica_id = 0;
            customer_id = 0;

            ((TextView) view.findViewById(R.id.filter_anagrafica)).setText(R.string.seleziona);
            v.setVisibility(View.GONE);

            // reset and disable clienti container
            ((TextView) view.findViewById(R.id.filter_cliente)).setText(R.string.seleziona);
            ((ImageView) view.findViewById(R.id.filter_cliente_cancel)).setVisibility(View.GONE);
            ((ViewGroup) view.findViewById(R.id.filter_cliente_container)).setEnabled(false);

            toggleActiveFilters();
        });

        // ******* CLIENTE *******//
        ViewGroup filter_cliente_container = view.findViewById(R.id.filter_cliente_container);
        // Customers are fetched for the current anagrafica_id on every tap.
        filter_cliente_container.setOnClickListener(v -> {

            LoadingDialog.getLoadingDialog(activity).show();
            Utente currentUser = Utente.getCurrentUser(getActivity());
            // For a super-client with its own anagrafica, anagrafica_id is overwritten with that
            // id before the request. This also makes it an active filter that saveFilters persists
            // and loadListData sends.
            if (currentUser.isSuperClient() && currentUser.getAnagrafica_id() != null) {
                anagrafica_id = Integer.parseInt(currentUser.getAnagrafica_id());
            }

            WsUtenti.getCustomer(String.valueOf(anagrafica_id), new ApiCallback() {
                @Override
                public void onResponse(int http_code, JSONObject json_output) {

                    LoadingDialog.getLoadingDialog(activity).dismiss();

                    customers = new ArrayList<>();

                    if (http_code == HttpURLConnection.HTTP_OK) {
                        try {
                            final int status_code = json_output.getInt("status_code");

                            String message = null;
                            try {
                                message = json_output.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // As with categorie, status 20 is accepted, and a missing customers
                            // array opens the picker with an empty list.
                            if (status_code == 1 || status_code == 20) {
                                try {
                                    JSONObject jsonData = json_output.getJSONObject("data");
                                    JSONArray jsonArray = jsonData.optJSONArray("customers");
                                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                        JSONUtil json_obj_util = new JSONUtil(jsonArray.getJSONObject(i));
                                        Customer customer = new Customer(json_obj_util);
                                        customers.add(customer);
                                    }
                                } catch (JSONException e) {
                                    // Non esiste l'oggetto customers
                                }

                                openCliente();

                            } else {
                                Ws.checkWsStatusCode(status_code, message);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(ApiError error) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (error.getCode() != 999) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        });

        ImageView filter_cliente_cancel = view.findViewById(R.id.filter_cliente_cancel);
        filter_cliente_cancel.setOnClickListener(v -> {
            customer_id = 0;
            v.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.filter_cliente)).setText(R.string.seleziona);
            toggleActiveFilters();
        });
    }

    /**
     * Starts the utenti picker for proprietario with the fetched list and the current
     * proprietario_id. The result returns under SUBSECTION_PROPRIETARIO_REQUEST.
     */
    private void openProprietarioDialog() {
        Intent intent = new Intent(activity, SubSectionActivity.class);
        intent.putExtra("title_id", R.string.ticket);
        intent.putExtra("subtitle_id", R.string.proprietario);
        intent.putExtra("info_id", R.string.seleziona_proprietario);
        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_UTENTI);
        intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_TICKET);
        intent.putExtra("utenti", proprietari);
        intent.putExtra("utente_id", proprietario_id);

        startActivityForResult(intent, SUBSECTION_PROPRIETARIO_REQUEST);
    }
    /**
     * Starts the utenti picker for agente with the fetched list and the current agente_id. The
     * result returns under SUBSECTION_AGENTE_REQUEST.
     */
    private void openAddettoDialog() {
        Intent intent = new Intent(activity, SubSectionActivity.class);
        intent.putExtra("title_id", R.string.ticket);
        intent.putExtra("subtitle_id", R.string.addetto);
        intent.putExtra("info_id", R.string.seleziona_addetto_ticket);
        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_UTENTI);
        intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_TICKET);
        intent.putExtra("utenti", agenti);
        intent.putExtra("utente_id", agente_id);

        startActivityForResult(intent, SUBSECTION_AGENTE_REQUEST);
    }
    /**
     * Starts the stati picker with the cached list, including the two pseudo-states, and the
     * current stato_id.
     */
    private void openStatiDialog() {
        Intent intent = new Intent(activity, SubSectionActivity.class);
        intent.putExtra("title_id", R.string.ticket);
        intent.putExtra("subtitle_id", R.string.status);
        intent.putExtra("info_id", R.string.seleziona_stato_ticket);
        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_STATI);
        intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_TICKET);
        intent.putExtra("stati", stati);
        intent.putExtra("stato_id", stato_id);

        startActivityForResult(intent, SUBSECTION_STATI_REQUEST);
    }
    /**
     * Starts the categorie picker with the cached, name-filtered list and the current
     * categoria_id.
     */
    private void openCategorieDialog() {
        Intent intent = new Intent(activity, SubSectionActivity.class);
        intent.putExtra("title_id", R.string.ticket);
        intent.putExtra("subtitle_id", R.string.categoria);
        intent.putExtra("info_id", R.string.seleziona_categoria_ticket);
        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_CATEGORIE);
        intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_TICKET);
        intent.putExtra("categorie", categorie);
        intent.putExtra("categoria_id", categoria_id);

        startActivityForResult(intent, SUBSECTION_CATEGORIE_REQUEST);
    }
    /**
     * Starts the priorita picker with the three local entries and the current priorita id.
     */
    private void openPrioritaDialog() {
        Intent intent = new Intent(activity, SubSectionActivity.class);
        intent.putExtra("title_id", R.string.ticket);
        intent.putExtra("subtitle_id", R.string.priorita);
        intent.putExtra("info_id", R.string.seleziona_priorita_ticket);
        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_PRIORITA);
        intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_TICKET);
        intent.putExtra("priorita", priorita);
        // -1 is passed when no priorita is set.
        intent.putExtra("priorita_id", priorita_obj != null ? priorita_obj.getId() : -1);

        startActivityForResult(intent, SUBSECTION_PRIORITA_REQUEST);
    }
    /**
     * Starts the anagrafiche picker. Here title and subtitle are set to azienda and ticket, and
     * the list is passed through AppPreferences instead of as an extra.
     */
    private void openAnagraficheDialog() {
        Intent intent = new Intent(activity, SubSectionActivity.class);
        intent.putExtra("subtitle_id", R.string.ticket);
        intent.putExtra("title_id", R.string.azienda);
        intent.putExtra("info_id", R.string.seleziona_anagrafica_ticket);
        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_ANAGRAFICHE);
        intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_TICKET);

        Gson gson = new Gson();
        // The list is serialised with Gson and stored under anagrafiche_list for the picker to
        // read; only the current anagrafica_id travels in the intent.
        String anagrafiche_json = gson.toJson(anagrafiche);
        AppPreferences.saveDataToSubSection(activity, "anagrafiche_list", anagrafiche_json);

        intent.putExtra("anagrafica_id", anagrafica_id);

        // The response may arrive after the activity has started finishing, in which case the
        // picker is not started.
        if (!activity.isFinishing())
            startActivityForResult(intent, SUBSECTION_ANAGRAFICHE_REQUEST);
    }
    /**
     * Starts the customer picker with the list fetched for the current anagrafica and the current
     * customer_id; it is skipped if the activity is finishing.
     */
    private void openCliente() {
        Intent intent = new Intent(activity, SubSectionActivity.class);
        intent.putExtra("title_id", R.string.ticket);
        intent.putExtra("subtitle_id", R.string.cliente);
        intent.putExtra("info_id", R.string.seleziona_cliente_ticket);
        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_CUSTOMER);
        intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_TICKET);
        intent.putExtra("customers", customers);
        intent.putExtra("customer_id", customer_id);

        if (!activity.isFinishing())
            startActivityForResult(intent, SUBSECTION_CLIENTE_REQUEST);
    }

    /**
     * Writes each filter's id and label as a pair, or removes both keys when the filter is unset.
     * This keeps the saved pairs in step for loadFilters.
     */
    private void saveFilters() {
        SharedPreferences sharedPref = activity.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (agente_id != 0) {
            editor.putInt("ticket_filters.agente_id", agente_id);
            editor.putString("ticket_filters.agente_nome_cognome", agente_nome_cognome);
        } else {
            editor.remove("ticket_filters.agente_id");
            editor.remove("ticket_filters.agente_nome_cognome");
        }
        if (stato_id != 0) {
            editor.putInt("ticket_filters.stato_id", stato_id);
            editor.putString("ticket_filters.stato_nome", stato_nome);
        } else {
            editor.remove("ticket_filters.stato_id");
            editor.remove("ticket_filters.stato_nome");
        }
        if (priorita_obj != null) {
            // Priorita is saved by its id, and loadFilters resolves the id back to an entry of the
            // local list.
            editor.putInt("ticket_filters.priorita_id", priorita_obj.getId());
            editor.putString("ticket_filters.priorita_nome", priorita_nome);
        } else {
            editor.remove("ticket_filters.priorita_id");
            editor.remove("ticket_filters.priorita_nome");
        }
        if (categoria_id != 0) {
            editor.putInt("ticket_filters.categoria_id", categoria_id);
            editor.putString("ticket_filters.categoria_nome", categoria_nome);
        } else {
            editor.remove("ticket_filters.categoria_id");
            editor.remove("ticket_filters.categoria_nome");
        }
        if (proprietario_id != 0) {
            editor.putInt("ticket_filters.proprietario_id", proprietario_id);
            editor.putString("ticket_filters.proprietario_nome", proprietario_nome_cognome);
        } else {
            editor.remove("ticket_filters.proprietario_id");
            editor.remove("ticket_filters.proprietario_nome");
        }
        if (anagrafica_id != 0) {
            editor.putInt("ticket_filters.anagrafica_id", anagrafica_id);
            editor.putString("ticket_filters.anagrafica_nome", anagrafica_nome);
        } else {
            editor.remove("ticket_filters.anagrafica_id");
            editor.remove("ticket_filters.anagrafica_nome");
        }
        if (customer_id != 0) {
            editor.putInt("ticket_filters.customer_id", customer_id);
            editor.putString("ticket_filters.customer_nome", customer_nome);
        } else {
            editor.remove("ticket_filters.customer_id");
            editor.remove("ticket_filters.customer_nome");
        }
        // commit writes synchronously, so the values are stored before the reload that usually
        // follows a call to this method.
        editor.commit();
    }

    /**
     * Rebuilds the three priorita entries and restores every filter from the SYNCROGEST
     * preferences. Missing keys give 0 or null, which means unset.
     */
    private void loadFilters() {
        ArrayList<Priorita> priorita = new ArrayList<>();
        Priorita priorita_bassa = new Priorita(1, getString(R.string.key_ticket_priorita_bassa), "bassa");
        Priorita priorita_media = new Priorita(2, getString(R.string.key_ticket_priorita_media), "media");
        Priorita priorita_alta = new Priorita(3, getString(R.string.key_ticket_priorita_alta), "alta");
        priorita.add(priorita_bassa);
        priorita.add(priorita_media);
        priorita.add(priorita_alta);
        this.priorita = priorita;

        SharedPreferences sharedPref = getActivity().getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
        agente_id = sharedPref.getInt("ticket_filters.agente_id", 0);
        agente_nome_cognome = sharedPref.getString("ticket_filters.agente_nome_cognome", null);
        stato_id = sharedPref.getInt("ticket_filters.stato_id", 0);
        stato_nome = sharedPref.getString("ticket_filters.stato_nome", null);
        // The saved priorita id defaults to -1 and is resolved against the three local entries,
        // whose ids are 1 to 3.
        priorita_obj = Priorita.findById(this.priorita, String.valueOf(sharedPref.getInt("ticket_filters.priorita_id", -1)));
        priorita_nome = sharedPref.getString("ticket_filters.priorita_nome", null);
        categoria_id = sharedPref.getInt("ticket_filters.categoria_id", 0);
        categoria_nome = sharedPref.getString("ticket_filters.categoria_nome", null);
        proprietario_id = sharedPref.getInt("ticket_filters.proprietario_id", 0);
        proprietario_nome_cognome = sharedPref.getString("ticket_filters.proprietario_nome", null);
        anagrafica_id = sharedPref.getInt("ticket_filters.anagrafica_id", 0);
        anagrafica_nome = sharedPref.getString("ticket_filters.anagrafica_nome", null);
        customer_id = sharedPref.getInt("ticket_filters.customer_id", 0);
        customer_nome = sharedPref.getString("ticket_filters.customer_nome", null);
    }

    /**
     * Shared end of a failed page load. It marks the list finished so scrolling stops requesting
     * pages until clearListData, dismisses the loader and updates the placeholder.
     */
    public void onTaskError() {
        finished = true;
        loading = false;
        toggleLoadMore(false);
        first_called = true;
        toggleLoader(false);
        toggleEmptyList();
    }

    /**
     * Long presses on rows do nothing.
     */
    @Override
    public void onLongClick(int position, Ticket obj) {

    }

    /**
     * Fetches the full ticket before opening DettaglioTicket; the row's Ticket is used only for
     * its id.
     */
    @Override
    public void onClick(int position, Ticket obj) {
        LoadingDialog.getLoadingDialog(activity).show();

        // A status code other than 1 goes to Ws.checkWsStatusCode with the response message, and
        // JSON or HTTP errors show the generic toast, so no detail screen opens in those cases.
        WsTicket.getTicket(String.valueOf(obj.getTicket_id()), new ApiCallback() {
            @Override
            public void onResponse(int http_code, JSONObject json_output) {
                LoadingDialog.getLoadingDialog(activity).dismiss();

                if (http_code == HttpURLConnection.HTTP_OK) {
                    try {
                        final int status_code = json_output.getInt("status_code");

                        String message = null;
                        try {
                            message = json_output.getString("message");
                        } catch (JSONException e) {
                            System.out.println("no message");
                        }

                        if (status_code == 1) {
                            JSONObject jsonData = json_output.optJSONObject("data");

                            JSONObject jsonObject = jsonData.getJSONObject("ticket");
                            JSONUtil json_obj_util = new JSONUtil(jsonObject);
                            Ticket ticket = new Ticket(json_obj_util);

                            Intent intent = new Intent(activity, DettaglioTicket.class);
                            // With FLAG_ACTIVITY_CLEAR_TOP, if a DettaglioTicket is already in the
                            // task, the activities above it are closed rather than another copy
                            // being stacked on top.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("ticket", ticket);
                            startActivity(intent);
                        } else {
                            Ws.checkWsStatusCode(status_code, message);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(ApiError error) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (error.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Called by the adapter after a row changes, so the placeholder is rechecked against the
     * current list.
     */
    @Override
    public void onUpdate(int position, Ticket obj) {
        toggleEmptyList();
    }

    /**
     * Only the remove action rechecks the placeholder; other actions are ignored here.
     */
    @Override
    public void onAction(RecyclerViewOnActionEnum what_action, Ticket obj) {
        if(what_action == RecyclerViewOnActionEnum.remove)
            toggleEmptyList();

    }
}
