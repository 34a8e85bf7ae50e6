/*
 * Lists the interventions linked to the host activity's ticket, one page at a time. onLoad resets
 * the paging state, wires the RecyclerView, adapter, swipe-to-refresh and scroll listener, then
 * requests the first page from WsInterventi. Each request sends num and offset, appends the
 * returned items to the shared list, and sets finished when a page comes back short. The loading,
 * finished and first_called flags gate the scroll listener, so only one request runs at a time and
 * paging starts only after the first response. Activity results and adapter updates or removals
 * rerun onLoad from scratch.
 */
package app.landenor.syncrogest.ticket.detail;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.adapter.InterventiAdapter;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Intervento;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.ticket.activities.DettaglioTicket;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.WsInterventi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Interventi extends PageFragment implements RecyclerViewCallback<Intervento> {

    private RecyclerView lv_interventi;
    /**
     * Page size, read from preferences with a default of 20. offset advances by this amount per
     * page.
     */
    private int num_elem;
    private int offset;
    private ArrayList<Intervento> list;
    private LinearLayout addPulsante;
    InterventiAdapter adapter;
    private SwipeRefreshLayout swipe_layout;
    private LinearLayout layout_placeholder;
    /**
     * Year filter from the app preferences, sent only when non-empty.
     */
    private String years;
    /**
     * loading is true while a request is in flight. finished is set after a short page or an
     * error, and first_called after the first response of either kind.
     */
    private Boolean loading=false;
    private Boolean finished=false;
    private Boolean first_called=false;
    private View view;
    TextView title;
    private DettaglioTicket activity;
    ViewGroup add_btn;

    public Interventi() {}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragdett_ticket_interventi,container,false);
        this.activity = (DettaglioTicket) getActivity();
        title = view.findViewById(R.id.title);
        // The title is set only when the ticket counter is positive: the ticket string, then " N.
        // ", then the counter.
        if(title != null && this.activity!= null && this.activity.ticket != null && this.activity.ticket.getTicket_contatore()>0){
            title.setText(getResources().getString(R.string.ticket)+" N. "+this.activity.ticket.getTicket_contatore() );
        }

        this.addPulsante = view.findViewById(R.id.addPulsante);
        this.add_btn = view.findViewById(R.id.add_intervento);
        this.swipe_layout = view.findViewById(R.id.swipe_layout);
        this.lv_interventi = view.findViewById(R.id.impianto_interventi);

        this.onLoad();
        return view;
    }

    @Override
    public void onLoad(){
        //Recupero le preferenze
        SharedPreferences prefs = this.activity.getSharedPreferences("SYNCROGEST",Context.MODE_PRIVATE);
        this.years = this.activity.getAppPreferences().getYears();
        this.num_elem = prefs.getInt("interventi_pagination",20);
        // Restarting at offset 0 with a new empty list means every onLoad reloads from the first
        // page.
        this.offset = 0;
        this.finished = false;
        this.list = new ArrayList<Intervento>();

        toggleLoader(true);
        this.layout_placeholder = view.findViewById(R.id.layout_placeholder);

        this.swipe_layout.setColorSchemeResources(R.color.yellowDark,R.color.yellowDark,R.color.yellowDark,R.color.yellowDark);
        // The built-in spinner is hidden at once and the loading dialog shows progress instead.
        // The list is then cleared and reloaded from offset 0.
        this.swipe_layout.setOnRefreshListener(()->{
            this.swipe_layout.setRefreshing(false);
            this.toggleLoader(true);
            this.clearListData();
            this.loadListData();
        });


        LinearLayoutManager layoutManager =  new LinearLayoutManager(activity);
        lv_interventi.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        Drawable verticalDivider = ContextCompat.getDrawable(activity, R.drawable.divider);
        dividerItemDecoration.setDrawable(verticalDivider);
        // onLoad runs many times on the same RecyclerView. This check keeps a single divider, and
        // clearing the scroll listeners below keeps a single pager.
        if (lv_interventi.getItemDecorationCount() == 0) {
            lv_interventi.addItemDecoration(dividerItemDecoration);
        }
        adapter =  new InterventiAdapter(activity,list,this);
        lv_interventi.setAdapter(adapter);

        lv_interventi.clearOnScrollListeners();
        lv_interventi.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Scroll Event Listener
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Loads the next page when the last item is visible. Example: with num_elem 20 and
                // 20 items shown, position 19 equals count-1, so offset becomes 20 and the next
                // page is requested.
                int last_item = layoutManager.findLastVisibleItemPosition();
                if (last_item == (adapter.getItemCount() - 1) && loading == false && finished == false && first_called==true) {
                    offset += num_elem;
                    loadListData();
                }
            }
        });


        this.loadListData();
    }

    /**
     * Ends paging after any failure so scrolling triggers no more requests. It then hides the
     * loader and shows the placeholder if nothing was loaded.
     */
    public void onTaskError(){
       this.finished = true;
       this.loading = false;
       toggleLoadMore(false);
       this.first_called = true;
       this.toggleLoader(false);
       this.toggleEmptyList();
    }

    /**
     * Asks for the interventions of this ticket only, with "tutti" set to 1 and the year filter
     * when present.
     */
    private void loadListData(){
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new NameValue("num", String.valueOf(num_elem)));
        params.add(new NameValue("offset", String.valueOf(offset)));
        params.add(new NameValue("tutti", "1"));

        if(this.years != null && this.years.length()>0){
            params.add(new NameValue("years", this.years));
        }

        params.add(new NameValue("ticket_id",String.valueOf(this.activity.ticket.getTicket_id())));

        loading = true;
        toggleLoadMore(true);
        WsInterventi.getInterventi(params, new ApiCallback() {
            @Override
            public void onResponse(int code, JSONObject response) {
                if(code == 200){

                    try {
                        int status_code = response.getInt("status_code");

                        String msg = null;
                        try {
                            msg = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        if (status_code == 1) {

                            JSONObject data = response.getJSONObject("data");
                            JSONArray WSInterventi;

                            WSInterventi = data.optJSONArray("interventi");

                            ArrayList<Intervento> interventi = new ArrayList<>();

                            for (int i=0; i<WSInterventi.length();i++) {
                                Intervento intervento = new Intervento(new JSONUtil(WSInterventi.getJSONObject(i)));
                                interventi.add(intervento);
                            }

                            if(list != null)
                            {
                                list.addAll(interventi);
                                adapter.setItems(list);
                                adapter.notifyDataSetChanged();

                                // stop paging when the last page came back short
                                if (interventi.size() == 0 || interventi.size() < num_elem) {
                                    finished = true;
                                }
                            }

                            // The success path returns here. onTaskError below therefore runs only
                            // after HTTP errors, parse errors or a status_code other than 1, and
                            // that last case shows no toast.
                            loading = false;
                            toggleLoadMore(false);
                            first_called=true;
                            toggleLoader(false);
                            toggleEmptyList();
                            return;

                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }


                onTaskError();
            }

            @Override
            public void onFail(ApiError error) {
                if(error.getCode() != 999){
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                onTaskError();
            }
        });
    }


    private void clearListData(){
        this.finished = false;
        this.offset = 0;
        if(this.list != null) {
            this.list.clear();
        }
        else
        {
            this.list = new ArrayList<Intervento>();
        }

        this.adapter.setItems(this.list);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * The placeholder takes the place of the swipe layout whenever the list is empty.
     */
    private void toggleEmptyList(){
        if(this.list == null || this.list.size() == 0){
            layout_placeholder.setVisibility(View.VISIBLE);
            swipe_layout.setVisibility(View.GONE);
        }else{
            layout_placeholder.setVisibility(View.GONE);
            swipe_layout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * While finished is true, this shows the loader whatever enable is. The callers at the end of
     * a request then call toggleLoader(false), so the dialog ends hidden.
     */
    private void toggleLoadMore(Boolean enable){
        if (finished) {
            toggleLoader(true);
        }else {
            if(enable)
                toggleLoader(true);
            else
                toggleLoader(false);
        }
    }

    /**
     * Shows or hides the dialog that LoadingDialog.getLoadingDialog returns for the activity.
     */
    private void toggleLoader(boolean tog){
        if(tog)
            LoadingDialog.getLoadingDialog(activity).show();
        else
            LoadingDialog.getLoadingDialog(activity).dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, whatever its code, reloads the whole list.
        this.onLoad();
    }

    @Override
    public void onClick(int position, Intervento item) {
        // Opens the intervention's own detail screen by its id.
        AppUtility.goToDetail(this.activity, ModuleType.MOD_INTERVENTI,String.valueOf(item.getInterventoId()));
    }

    @Override
    public void onLongClick(int position, Intervento item) {}

    @Override
    public void onUpdate(int position, Intervento item) {
        this.onLoad();
    }

    @Override
    public void onAction(RecyclerViewOnActionEnum action, Intervento item) {
        // Only a removal triggers a reload; other actions are ignored.
        if(action == RecyclerViewOnActionEnum.remove){
            this.onLoad();
        }
    }
}
