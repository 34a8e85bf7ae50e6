/*
 * Shows the contacts linked to the anagrafica of the hosting DettaglioAnagrafica as a paged
 * RecyclerView list, fetched through WsContatti in pages whose size comes from shared preferences.
 * onLoad resets the paging state and starts the first fetch. loadListData appends each page to
 * list and updates the flags loading, finished and first_called, which the scroll listener checks
 * before asking for the next page at offset plus num_elem. A tap fetches the full contact again by
 * id before opening its detail screen. Adding a contact goes through UpdateContatto, and
 * onActivityResult then reloads from the first page; the host activity must be a
 * DettaglioAnagrafica, as it is cast to one.
 */
package app.landenor.syncrogest.anagrafiche.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.adapter.ContattiAdapter;
import app.landenor.syncrogest.anagrafiche.activities.DettaglioAnagrafica;
import app.landenor.syncrogest.contatto.activities.DettaglioContatto;
import app.landenor.syncrogest.contatto.activities.UpdateContatto;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Contatto;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsContatti;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contatti extends PageFragment implements RecyclerViewCallback<Contatto> {

    private RecyclerView lv_contatti;
    private ArrayList<Contatto> list;
    ContattiAdapter adapter;
    private LinearLayout layout_placeholder;
    private LinearLayout addPulsante;
    ViewGroup add_btn;
    /**
     * Paging flags: loading is true while a page request is in flight, finished is set once a page
     * comes back short, empty or in error, and first_called is set after the first response of any
     * kind; the scroll listener fetches more only when all three allow it.
     */
    private Boolean loading;
    private Boolean finished;
    private Boolean first_called;
    /**
     * Index of the first item of the next page to request; it grows by num_elem on each scroll
     * fetch, e.g. 0, 20, 40 with the default page size, and onLoad and clearListData reset it to
     * 0.
     */
    private int offset;
    private int num_elem;
    private SwipeRefreshLayout swipe_layout;
    private View view;
    private DettaglioAnagrafica activity;
    TextView title;
    public static final int REQUEST_ADD_CONTATTO = 20129;


    /**
     * The flags are boxed Booleans, so they must be set here; the checks !loading and !finished in
     * the scroll listener unbox them and would throw on null.
     */
    public Contatti() {
        this.loading = false;
        this.finished = false;
        this.first_called = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragdett_anagrafica_contatti, container, false);
        activity = ((DettaglioAnagrafica)getActivity());
        title = (TextView) view.findViewById(R.id.title);
        // The header gets "N. " and the counter only when the counter is above 0; otherwise the
        // layout's own title text stays.
        if(title!=null && activity!=null && activity.anagrafica!=null && activity.anagrafica.getAnagraficaContatore() > 0){
            title.setText(getResources().getString(R.string.anagrafica) + " N. " + activity.anagrafica.getAnagraficaContatore());
        }
        swipe_layout = view.findViewById(R.id.swipe_layout);
        swipe_layout.setColorSchemeResources(R.color.yellowDark, R.color.yellowDark, R.color.yellowDark, R.color.yellowDark);
        lv_contatti = (RecyclerView) view.findViewById(R.id.anagrafica_contatti);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        lv_contatti.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));
        lv_contatti.addItemDecoration(dividerItemDecoration);
        list = new ArrayList<>();
        adapter = new ContattiAdapter(this.activity, list, this);
        lv_contatti.setAdapter(adapter);

        layout_placeholder = (LinearLayout) view.findViewById(R.id.layout_placeholder);
        addPulsante = view.findViewById(R.id.addPulsante);
        add_btn = view.findViewById(R.id.add_contatto);
        // Both add buttons follow the write permission here; toggleEmptyList later hides add_btn
        // again while the list is empty.
        if (new PermessiUtil(getActivity()).canWriteOnContatti()) {
            addPulsante.setVisibility(View.VISIBLE);
            add_btn.setVisibility(View.VISIBLE);
        } else {
            addPulsante.setVisibility(View.GONE);
            add_btn.setVisibility(View.GONE);
        }
        // The host activity, not this fragment, starts UpdateContatto with REQUEST_ADD_CONTATTO,
        // so the result is delivered to the activity's onActivityResult.
        addPulsante.setOnClickListener(v -> {
            Intent i = new Intent(activity, UpdateContatto.class);
            i.putExtra("openAfter", false);
            i.putExtra("anagrafica", activity.anagrafica);
            activity.startActivityForResult(i, REQUEST_ADD_CONTATTO);
        });
        // Starts the first page fetch; it has to come after the views and the adapter are set,
        // since onLoad uses swipe_layout, lv_contatti and add_btn.
        onLoad();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from the first page for any request code and any result, including a cancelled
        // one.
        onLoad();
    }

    @Override
    public void onLoad() {
        // Page size, 20 when the preference is unset.
        num_elem = activity.getSharedPreferences("SYNCROGEST", Activity.MODE_PRIVATE).getInt("contatti_pagination", 20);
        offset = 0;
        finished = false;
        // A fresh list replaces the old one, but the adapter keeps the old items until the first
        // response passes this list to setItems.
        list = new ArrayList<>();
        toggleLoader(true);
        swipe_layout.setColorSchemeResources(R.color.yellowDark, R.color.yellowDark, R.color.yellowDark, R.color.yellowDark);
        // Pull-to-refresh stops the swipe spinner at once and relies on the loading dialog
        // instead, then empties the list in place and fetches page one.
        swipe_layout.setOnRefreshListener(() -> {
            swipe_layout.setRefreshing(false);
            toggleLoader(true);
            clearListData();
            loadListData();
        });

        LinearLayoutManager layoutManager = (LinearLayoutManager) lv_contatti.getLayoutManager();
        if (layoutManager != null) {
            // Clearing first stops repeated onLoad calls from stacking several listeners that
            // would each fetch the next page.
            lv_contatti.clearOnScrollListeners();
            lv_contatti.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Fires when the last item is on screen, e.g. with 20 items loaded the check
                    // passes at position 19; first_called stops a fetch before the first page has
                    // answered.
                    if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                        if (!loading && !finished && first_called) {
                            offset += num_elem;
                            loadListData();
                        }
                    }
                }
            });
        }
        add_btn.setOnClickListener(v -> {
            Intent i = new Intent(activity, UpdateContatto.class);
            i.putExtra("openAfter", false);
            i.putExtra("anagrafica", activity.anagrafica);
            activity.startActivityForResult(i, REQUEST_ADD_CONTATTO);
        });
        loadListData();
    }

    /**
     * Fetches one page of num_elem contacts starting at offset for the current anagrafica id and
     * appends it to list; every path of the callback clears loading and sets first_called.
     */
    private void loadListData() {
        loading = true;
        toggleLoadMore(loading);
        WsContatti.getContatti(String.valueOf(num_elem), String.valueOf(offset), null, String.valueOf(activity.anagrafica.getAnagraficaId()),
                new ApiCallback() {
                    @Override
                    public void onResponse(int code, JSONObject response) {
                        if (code == 200) {
                            try {
                                int status_code = response.getInt("status_code");
                                String message = null;
                                try {
                                    message = response.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // status_code 1 means success; any other value ends paging without
                                // showing a message.
                                if (status_code == 1) {
                                    JSONObject data = response.getJSONObject("data");
                                    JSONArray jsonArray = data.optJSONArray("contatti");
                                    ArrayList<Contatto> list_new_elem = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        list_new_elem.add(new Contatto(new JSONUtil(jsonArray.getJSONObject(i))));
                                    }
                                    if (list != null) {
                                        list.addAll(list_new_elem);
                                        adapter.setItems(list);
                                        adapter.notifyDataSetChanged();
                                    }
                                    // Verifico se la lista e' vuota
                                    if (list_new_elem.size() == 0 || list_new_elem.size() < num_elem) {
                                        finished = true;
                                    }
                                } else {
                                    finished = true;
                                }
                            } catch (JSONException ex) {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                finished = true;
                            }
                        } else {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            finished = true;
                        }
                        // Order matters: toggleLoadMore shows the dialog again when finished is
                        // true, so the following toggleLoader(false) is what leaves it dismissed.
                        loading = false;
                        toggleLoadMore(loading);
                        first_called = true;
                        toggleLoader(false);
                        // Runs after list has been updated, so the placeholder follows the new
                        // size.
                        toggleEmptyList();
                    }

                    @Override
                    public void onFail(ApiError error) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        // Error code 999 closes the dialog and ends paging without a toast.
                        if (error.getCode() != 999) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                        finished = true;
                        loading = false;
                        toggleLoadMore(loading);
                        first_called = true;
                        toggleLoader(false);
                        toggleEmptyList();
                    }
                });
    }

    /**
     * Empties list in place rather than replacing it, so the adapter and this fragment keep the
     * same instance; pull-to-refresh calls it before reloading page one.
     */
    private void clearListData() {
        finished = false;
        offset = 0;
        if (list != null) {
            list.clear();
        } else {
            list = new ArrayList<>();
        }
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * With no items the swipe layout is hidden, so pull-to-refresh is unavailable and only the
     * placeholder shows; with items, add_btn follows the write permission again.
     */
    private void toggleEmptyList() {
        if (list != null && list.size() != 0) {
            layout_placeholder.setVisibility(View.GONE);
            if (new PermessiUtil(getActivity()).canWriteOnContatti()) {
                add_btn.setVisibility(View.VISIBLE);
            } else {
                add_btn.setVisibility(View.GONE);
            }
            swipe_layout.setVisibility(View.VISIBLE);
        } else {
            layout_placeholder.setVisibility(View.VISIBLE);
            add_btn.setVisibility(View.GONE);
            swipe_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the dialog when finished or loading is true and dismisses it only when both are false;
     * the parameter shadows the field, but every call here passes the field itself.
     */
    private void toggleLoadMore(Boolean loading) {
        if (this.finished) {
            toggleLoader(true);
        } else {
            if (loading) {
                toggleLoader(true);
            } else {
                toggleLoader(false);
            }
        }
    }

    private void toggleLoader(boolean show) {
        if (show) {
            LoadingDialog.getLoadingDialog(activity).show();
        } else {
            LoadingDialog.getLoadingDialog(activity).dismiss();
        }
    }

    @Override
    public void onClick(int position, Contatto item) {
        LoadingDialog.getLoadingDialog(activity).show();
        WsContatti.getContatto(String.valueOf(item.getContattoId()), new ApiCallback() {
            @Override
            public void onResponse(int code, JSONObject response) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (code == 200)
                    try {
                        int status_code = response.getInt("status_code");
                        String message = null;
                        try {
                            message = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        switch (status_code) {
                            case 1:
                                JSONObject data = response.getJSONObject("data");
                                JSONObject jsonObject = data.getJSONObject("contatto");
                                Contatto contatto = new Contatto(new JSONUtil(jsonObject));
                                Intent i = new Intent(activity, DettaglioContatto.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.putExtra("contatto", contatto);
                                activity.startActivity(i);
                                break;
                            default:
                                // Other status codes go to Ws.checkWsStatusCode with the server
                                // message, which is null when the response carried none.
                                Ws.checkWsStatusCode(status_code, message);
                                break;
                        }
                    } catch (JSONException ex) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                else {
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

    @Override
    public void onLongClick(int position, Contatto item) {

    }

    @Override
    public void onUpdate(int position, Contatto item) {
        toggleEmptyList();
    }

    @Override
    public void onAction(RecyclerViewOnActionEnum action, Contatto item) {
        // A removal may leave the list empty, so it refreshes the placeholder; other actions are
        // ignored.
        switch (action) {
            case remove:
                toggleEmptyList();
                break;
            default:
                break;
        }
    }
}
