/*
 * Shows the duration page of an intervention being edited. It adds up the durations of the
 * intervention's activities into an hours and minutes total, shows the hours to bill, and lists
 * the activities, with a placeholder when there are none. State is shared through static fields of
 * UpdateIntervento: onLoad clears the activity response and fetches it again from the web service
 * when the intervention has a server id, and draw renders whatever that response holds. Tapping an
 * activity checks canEdit, fetches that one activity again, then loads the user list and opens
 * AttivitaInterventoActivity for result; adding a new activity takes the same user-list path.
 * Adapter callbacks for update and removal trigger a full reload.
 */
package app.landenor.syncrogest.intervento.updates;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.adapter.AttivitaInterventoAdapter;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.AttivitaIntervento;
import app.landenor.syncrogest.entities.AttivitaInterventoApiResponse;
import app.landenor.syncrogest.entities.Intervento;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.intervento_attivita.AttivitaInterventoActivity;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.ListUtils;
import app.landenor.syncrogest.utils.common.LogUtils;
import app.landenor.syncrogest.utils.common.WrapContentLayoutManager;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsInterventi;
import app.landenor.syncrogest.webservice.WsInterventiAttivita;
import app.landenor.syncrogest.webservice.WsUtenti;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page fragment of UpdateIntervento; it is also the click and change callback for its own activity
 * adapter, passed as the last constructor argument in onCreateView.
 */
public class Durata extends PageFragment implements RecyclerViewCallback<AttivitaIntervento> {

    /**
     * Host activity, set by a cast in onCreateView, so the fragment only works inside
     * UpdateIntervento; draw reads and clears its openTaskWithId.
     */
    public UpdateIntervento                 activity;
    private View                            view;
    TextView                                intervento_durata_ore;
    TextView                                intervento_durata_minuti;
    TextView                                ore_fatturare;
    TextView                                ore_fatturare_label;
    View                                    totActivityContainer;
    TextView                                totActivity;
    Button                                  insertNewActivity;
    LinearLayout                            addActivity;
    RecyclerView                            attivita;
    AttivitaInterventoAdapter               adapter;
    TextView                                title;
    WrapContentLayoutManager                layoutManager;
    /**
     * Shown instead of the list when the intervention has no activities.
     */
    LinearLayout layout_placeholder; 
    private SwipeRefreshLayout              swipe_layout;

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        activity                    = (UpdateIntervento) getActivity();
        view                        = layoutInflater.inflate(R.layout.fragupd_intervento_durata, viewGroup, false);
        intervento_durata_ore       = (TextView) view.findViewById(R.id.intervento_durata_ore);
        intervento_durata_minuti    = (TextView) view.findViewById(R.id.intervento_durata_minuti);
        ore_fatturare               = (TextView) view.findViewById(R.id.ore_fatturare);
        ore_fatturare_label         = (TextView) view.findViewById(R.id.ore_fatturare_label);
        totActivityContainer        =            view.findViewById(R.id.totActivityContainer);
        totActivity                 = (TextView) view.findViewById(R.id.totActivity);
        insertNewActivity           = (Button)   view.findViewById(R.id.insertNewActivity) ;
        attivita                    = (RecyclerView) view.findViewById(R.id.attivita);
        layout_placeholder          = (LinearLayout) view.findViewById(R.id.layout_placeholder);
        addActivity                 = (LinearLayout) view.findViewById(R.id.addActivity);
        // Both this area and the insertNewActivity button lead to onNewActivityPressed; draw hides
        // the button when the list is empty.
        addActivity.setOnClickListener(v -> onNewActivityPressed());
        layoutManager               = new WrapContentLayoutManager(getContext());
        attivita.setLayoutManager(layoutManager);
        // Starts with an empty list; draw fills it later through setElements from the shared
        // response.
        adapter  = new AttivitaInterventoAdapter(activity, new ArrayList<>(), true, this);
        attivita.setAdapter(adapter);

        swipe_layout                = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        title                       = (TextView) view.findViewById(R.id.title);
        // The title gets the counter suffix only when the counter is above zero: counter 12 gives
        // the intervento string followed by N. 12, and otherwise the layout text stays.
        if(title != null && activity != null && UpdateIntervento.intervento != null &&
           UpdateIntervento.intervento.getInterventoContatore() > 0) {
            title.setText(getResources().getString(R.string.intervento) + " N. " +
                          UpdateIntervento.intervento.getInterventoContatore());
        }

        // Fills the billable hours from any response already cached on the host, so the field has
        // a value before onLoad clears it and fetches it again.
        if(activity != null && UpdateIntervento.attivitaInterventoApiResponse != null) {
            ore_fatturare.setText(UpdateIntervento.attivitaInterventoApiResponse.getDaFatturare()+"");
            // getQuantityText needs an int, so the billable amount is floored: 2.75 gives 2 and
            // selects the plural form for 2.
            int ore = (int) Math.floor(UpdateIntervento.attivitaInterventoApiResponse.getDaFatturare());
            ore_fatturare_label.setText(getResources().getQuantityText(R.plurals.ore_da_fatturare,ore));
        }

        // onLoad either starts the request or, for an intervention with no server id, draws
        // straight away.
        onLoad();
        swipe_layout.setColorSchemeResources(R.color.yellowDark, R.color.yellowDark, R.color.yellowDark, R.color.yellowDark);
        swipe_layout.setOnRefreshListener(() -> {
            // The swipe spinner is stopped at once because onLoad shows its own loading dialog
            // while the request runs.
            swipe_layout.setRefreshing(false);
            onLoad();
        });

        return view;
    }

    /**
     * Renders the page from UpdateIntervento.intervento and the shared activity response. It runs
     * from onLoad, onResume and the request callbacks, so each branch sets the visibility of the
     * list, placeholder and button explicitly.
     */
    public void draw() {

        if (UpdateIntervento.intervento != null) {

            // Index 0 holds the summed hours and index 1 the summed minutes.
            int[] intAux        = getDurataInterventoUpdated();
            int durataOre       = intAux[0]; //ore
            int durataMinuti    = intAux[1]; //minuti

            // Carries whole hours out of the minutes. getDurataInterventoUpdated folds only totals
            // above 60, so exactly 60 arrives here: diviser is 1.0 and intValue is 1, so hours
            // grow by one and minutes drop to 0.
            if(durataMinuti >= 60) {
                String diviser      = String.valueOf(durataMinuti / 60.0);
                BigDecimal bd       = new BigDecimal(diviser);
                durataOre           += bd.intValue();
                durataMinuti        -= bd.intValue() * 60;
            }

            // Pads single digits with a leading zero, so 5 minutes show as 05 and 0 as 00; hours
            // are padded the same way below.
            if(durataMinuti > 9) {
                intervento_durata_minuti.setText(durataMinuti + "");
            } else {
                intervento_durata_minuti.setText("0" + durataMinuti);
            }

            if(durataOre > 9) {
                intervento_durata_ore.setText(durataOre + "");
            } else {
                intervento_durata_ore.setText("0" + durataOre);
            }

            LogUtils.d(" ######################################################################################################### ");
            LogUtils.d(" ############################## redraw intervento durata -> " + durataOre + ":" + durataMinuti);
            LogUtils.d(" ######################################################################################################### ");
        }

        // onLoad nulls the response before each request and a failed parse leaves it null, so an
        // empty response is created here and the reads below always have an object.
        if(UpdateIntervento.attivitaInterventoApiResponse == null) {
            UpdateIntervento.attivitaInterventoApiResponse = new AttivitaInterventoApiResponse();
        }
        ore_fatturare.setText(UpdateIntervento.attivitaInterventoApiResponse.getDaFatturare()+"");
        int oreFatturare = (int) Math.floor(UpdateIntervento.attivitaInterventoApiResponse.getDaFatturare());
        ore_fatturare_label.setText(getResources().getQuantityText(R.plurals.ore_da_fatturare, oreFatturare));


        // With fewer than one activity, the page shows the placeholder and the no-activities text,
        // empties the adapter and hides the insert button.
        if(ListUtils.size(UpdateIntervento.attivitaInterventoApiResponse.getAttivitaIntervento()) < 1) {
            totActivityContainer.setVisibility(View.VISIBLE);
            adapter.setElements(new ArrayList<>());
            adapter.notifyDataSetChanged();
            totActivity.setText(getString(R.string.nonHaiAncoraInseritoAttivita));
            insertNewActivity.setVisibility(View.GONE);
            layout_placeholder.setVisibility(View.VISIBLE);
        } else {
            // With activities, the adapter gets the response's list, and the counter reads, for
            // example, 3 followed by the plural attivita text for 3.
            attivita.setVisibility(View.VISIBLE);
            layout_placeholder.setVisibility(View.GONE);
            insertNewActivity.setVisibility(View.VISIBLE);
            totActivityContainer.setVisibility(View.VISIBLE);
            adapter.setElements(UpdateIntervento.attivitaInterventoApiResponse.getAttivitaIntervento());
            adapter.notifyDataSetChanged();
            int tot = ListUtils.size(UpdateIntervento.attivitaInterventoApiResponse.getAttivitaIntervento());
            totActivity.setText(tot + " " + getResources().getQuantityText(R.plurals.attivita, tot));
        }

        // Set again on each draw; it opens the editor for a new activity the same way addActivity
        // does.
        insertNewActivity.setOnClickListener(view -> onNewActivityPressed());

        // Opens a task the host asked for, only once. The first element whose id equals
        // openTaskWithId is found, and the request is cleared before opening so that later draws
        // do not open it again. Its index is passed on as the adapter position.
        if(activity.openTaskWithId != null && adapter != null && adapter.getElements() != null) {
            int index = 0;
            for(AttivitaIntervento elm : adapter.getElements()) {
                if(elm.getInterventi_attivita_id().equals(activity.openTaskWithId)) {
                    activity.openTaskWithId = null;
                    onInterventoPressed(elm, index);
                    break;
                }
                index++;
            }
        }
    }


    /**
     * Adds up the durations of all activities in the shared response. Each duration string is
     * split at the dot into hours and minutes, so 2.45 and 1.30 give 3 hours and 75 minutes, which
     * fold to 4 hours and 15 minutes. A value without a dot counts as whole hours. With no
     * response or no list the result is 0 and 0.
     */
    public int[] getDurataInterventoUpdated() {
        int durataOre = 0;
        int durataMinuti = 0;
        int[] durata = new int[2];

        if (UpdateIntervento.attivitaInterventoApiResponse != null && UpdateIntervento.attivitaInterventoApiResponse.getAttivitaIntervento() != null) {
            for (AttivitaIntervento elm : UpdateIntervento.attivitaInterventoApiResponse.getAttivitaIntervento()) {
                if(elm != null && elm.getInterventi_attivita_durata() != null) {

                    try{
                        String[] timeToArray = elm.getInterventi_attivita_durata().split(Pattern.quote("."));
                        // Both parts are parsed before anything is added, so an entry with a part
                        // that cannot be parsed adds nothing and the loop goes on to the next
                        // entry.
                        int hour = Integer.parseInt(timeToArray[0]);
                        // The part after the dot is read as a whole number of minutes, so 1.5 adds
                        // 5 minutes.
                        int minute = timeToArray.length > 1 ? Integer.parseInt(timeToArray[1]) : 0;
                        durataOre       += hour;
                        durataMinuti    += minute;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        // Only totals above 60 are folded here; a total of exactly 60 is left for draw to carry.
        if (durataMinuti > 60) {
            durataOre += durataMinuti / 60;
            durataMinuti = durataMinuti % 60;
        }

        durata[0] = durataOre;
        durata[1] = durataMinuti;

        return durata;
    }

    @Override
    public void onLoad() {
        // A positive id means the intervention exists on the server, so its activities are
        // fetched; otherwise there is nothing to fetch and the page draws from the cached state.
        if (UpdateIntervento.intervento.getInterventoId() > 0) {
            // Clearing first means a failed or unreadable reply leaves no stale list; draw then
            // replaces null with an empty response.
            UpdateIntervento.attivitaInterventoApiResponse = null;
            LoadingDialog.getLoadingDialog(activity).show();
            WsInterventi.getAttivita(String.valueOf(UpdateIntervento.intervento.getInterventoId()), new ApiCallback() {
                @Override
                public void onResponse(int http_code, JSONObject jsonObject) {
                    if(http_code == 200) {
                        try {
                            // Status code 1 marks a successful payload, and any other value leaves
                            // the response null. The message is read but its value is not used.
                            int status_code         = jsonObject.getInt("status_code");
                            try {
                                jsonObject.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if(status_code == 1) {
                                // Throws JSONException when data is missing, which leads to the
                                // toast below. Gson then maps the whole object, not only data, and
                                // any Gson failure is swallowed so the response stays null.
                                jsonObject.getJSONObject("data");
                                try {
                                    UpdateIntervento.attivitaInterventoApiResponse = new Gson().fromJson(jsonObject.toString(), AttivitaInterventoApiResponse.class);
                                } catch (Exception e) {}
                            }

                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                    // draw() runs on every outcome while this fragment is attached, so the
                    // placeholder or the list always reflects the latest state.
                    if (isAdded()) draw();
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                }

                @Override
                public void onFail(ApiError error) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    // Errors with code 999 end without a toast; every failure still redraws, here
                    // with an empty response.
                    if(error.getCode() != 999) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                    if (isAdded()) draw();
                }
            });

        } else {
            draw();
        }
    }

    @Override
    public void onResume() {
        // Redraws from the shared static response each time the page resumes; it does not fetch
        // again.
        super.onResume();
        draw();
    }

    private void onInterventoPressed(AttivitaIntervento elm, int pos) {
        if(activity != null && elm != null) {

            // Activities the current user may not edit for this intervention get a blocking error
            // dialog instead of opening.
            if (!elm.canEdit(getActivity(), UpdateIntervento.intervento)) {
                String messaggio = Durata.this.getContext().getResources().getString(R.string.non_puoi_modificare_attivita);
                displayErrorDialog(messaggio,null);
            } else {
                getFreshedAttivita(elm, pos);
            }
        }
    }

    /**
     * Fetches one activity again by intervention id and activity id and takes the first entry of
     * data.lista. It puts that entry in place of the adapter element at position, then goes on to
     * the user list and the editor. An empty lista is turned into an exception so it ends in the
     * same generic toast as a parsing error, and any failure stops the flow before the editor
     * opens.
     */
    public void getFreshedAttivita(AttivitaIntervento elm, int position) {

        WsInterventiAttivita.getAttivita(String.valueOf(UpdateIntervento.intervento.getInterventoId()),
                                         elm.getInterventi_attivita_id(),
                                         new ApiCallback() {
            @Override
            public void onResponse(int httpCode, JSONObject jsonObject) {

                LoadingDialog.getLoadingDialog(activity).dismiss();

                if(httpCode == 200) {
                    try {
                        // status_code is read only so that a missing field throws; its value is
                        // not checked here.
                        jsonObject.getInt("status_code");
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        JSONArray lista = jsonData.getJSONArray("lista");
                        if(lista.length() > 0) {
                            JSONObject jsonO    = lista.getJSONObject(0);
                            AttivitaIntervento attivitaIntervento = new Gson().fromJson(jsonO.toString(), AttivitaIntervento.class);
                            adapter.getElements().set(position, attivitaIntervento);
                            getListUtentiOpenActivity(position);
                        } else {
                            throw new Exception("Not found in array lista");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(ApiError error) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if(error.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void onNewActivityPressed() {
        if(activity != null) {
            // Passes -1 as the position, where a tapped activity passes its adapter index.
            getListUtentiOpenActivity(-1);
        }
    }

    /**
     * Shows the loading dialog, fetches the users and builds an Utente for each entry of
     * data.utenti. It then starts AttivitaInterventoActivity for result with REQ_ATTIVITA, passing
     * the intervention, the position and the users.
     */
    public void getListUtentiOpenActivity(int position) {

        LoadingDialog.getLoadingDialog(activity).show();
        WsUtenti.getUtenti(new ApiCallback() {
            @Override
            public void onResponse(int http_code, JSONObject jsonObject) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                ArrayList<Utente> utenti = new ArrayList<>();
                if(http_code == 200) {
                    try {

                        // message stays null when the field is absent and is then passed to
                        // checkWsStatusCode as null.
                        String message      = null;
                        int status_code     = jsonObject.getInt("status_code");
                        try {
                            message = jsonObject.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(status_code == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONArray lista = data.optJSONArray("utenti");

                            for(int i = 0; i < lista.length(); i++) {
                                JSONUtil jsonUtil = new JSONUtil(lista.getJSONObject(i));
                                utenti.add(new Utente(jsonUtil));
                            }

                            Durata.this.startActivityForResult(AttivitaInterventoActivity.createIntent(UpdateIntervento.intervento, position, utenti, true, true), UpdateIntervento.REQ_ATTIVITA);

                        } else {
                            // Status codes other than success go to the shared handler with the
                            // server message, and the editor is not opened.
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
                if(error.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows an error dialog that cannot be cancelled, with one OK button that closes it and then
     * calls the optional listener. The dialog is posted to the UI thread so it can be called from
     * web callbacks. Nothing is shown when the host is finishing, and exceptions thrown while
     * posting are swallowed.
     */
    public void displayErrorDialog(String message, DialogInterface.OnClickListener onClickListener) {

        if(!getActivity().isFinishing()) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getResources().getString(R.string.default_error_title));
                        builder.setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.default_button_ok), (dialogInterface, i) -> {
                                    dialogInterface.dismiss();
                                    if (onClickListener != null) {
                                        onClickListener.onClick(dialogInterface, i);
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
            } catch (Exception e) {}
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///   RecyclerViewCallback
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(int position, AttivitaIntervento clickedObject) {
        // A tap on a row goes through the same permission check and fresh fetch as a task opened
        // by the host.
        onInterventoPressed(clickedObject, position);
    }

    @Override
    public void onLongClick(int position, AttivitaIntervento clickedObject) {
        // non fare
    }

    @Override
    public void onUpdate(int index, AttivitaIntervento elemento) {
        // Any change the adapter reports reloads the whole list from the server instead of
        // updating one row.
        onLoad();
    }

    @Override
    public void onAction(RecyclerViewOnActionEnum action, AttivitaIntervento elemento) {
        // Only removal triggers a reload; other actions are ignored.
        if (action == RecyclerViewOnActionEnum.remove) {
            onLoad();
        }
    }


}
