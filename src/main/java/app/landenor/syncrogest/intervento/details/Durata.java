/*
 * Shows an intervention's activities as a list together with their summed duration, reading them
 * from the static UpdateIntervento.attivitaInterventoApiResponse that other screens also use. Each
 * onResume, and each swipe, update or removal, calls onLoad, which clears that shared response,
 * fetches the activities for the current DettaglioIntervento.intervento, parses them with Gson and
 * then calls draw(). draw() renders the hours and minutes, the list or its placeholder, and the
 * activity count, and may open one activity named by a pending notification. Opening an activity,
 * or creating a new one with position -1, first downloads the user list and then starts
 * AttivitaInterventoActivity.
 */
package app.landenor.syncrogest.intervento.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.adapter.AttivitaInterventoAdapter;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.AttivitaIntervento;
import app.landenor.syncrogest.entities.AttivitaInterventoApiResponse;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.entities.enums.NotificationType;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.intervento_attivita.AttivitaInterventoActivity;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.ListUtils;
import app.landenor.syncrogest.utils.common.WrapContentLayoutManager;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.WsInterventi;
import app.landenor.syncrogest.webservice.WsUtenti;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Durata extends PageFragment implements RecyclerViewCallback<AttivitaIntervento> {
    TextView title;
    LinearLayout layout_placeholder;
    Button insertNewActivity;
    private View view;
    /**
     * Host activity cast once in onCreateView; draw() reads and clears its notificationData and
     * performOpeningTask fields.
     */
    private DettaglioIntervento activity;
    RecyclerView attivita;
    AttivitaInterventoAdapter adapter;
    WrapContentLayoutManager layoutManager;
    private SwipeRefreshLayout swipe_layout;

    TextView intervento_durata_ore;
    TextView intervento_durata_minuti;
    TextView ore_fatturare;
    TextView ore_fatturare_label;
    View totActivityContainer;
    TextView totActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.activity = (DettaglioIntervento) getActivity();
        view = inflater.inflate(R.layout.fragdett_intervento_durata, container, false);

        title = view.findViewById(R.id.title);
        layout_placeholder = view.findViewById(R.id.layout_placeholder);
        insertNewActivity = view.findViewById(R.id.insertNewActivity);


        attivita = view.findViewById(R.id.attivita);
        swipe_layout = view.findViewById(R.id.swipe_layout);
        // The adapter starts with an empty list and draw() fills it; passing this routes item
        // events to onClick, onUpdate and onAction below.
        adapter = new AttivitaInterventoAdapter(activity, new ArrayList<>(), false, this);
        attivita.setAdapter(adapter);

        intervento_durata_ore = view.findViewById(R.id.intervento_durata_ore);
        intervento_durata_minuti = view.findViewById(R.id.intervento_durata_minuti);
        ore_fatturare = view.findViewById(R.id.ore_fatturare);
        ore_fatturare_label = view.findViewById(R.id.ore_fatturare_label);

        totActivityContainer = view.findViewById(R.id.totActivityContainer);
        totActivity = view.findViewById(R.id.totActivity);

        layoutManager = new WrapContentLayoutManager(getContext());
        attivita.setLayoutManager(layoutManager);


        // The title is only set when the counter is positive, giving for example "<intervento> N.
        // 12".
        if (title != null && activity != null && DettaglioIntervento.intervento != null && DettaglioIntervento.intervento.getInterventoContatore() > 0) {
            title.setText(getResources().getString(R.string.intervento) + " N. " + DettaglioIntervento.intervento.getInterventoContatore());
        }

        // These two views are set only here, from whatever response is already held when the view
        // is created; draw() never refreshes them. The plural is chosen from the floored value, so
        // 1.5 hours to bill shows "1.5" with the quantity 1 form.
        if (getAttivitaInterventoApiResponse() != null) {
            ore_fatturare.setText("" + getAttivitaInterventoApiResponse().getDaFatturare());
            int oreInt = (int) Math.floor(getAttivitaInterventoApiResponse().getDaFatturare());
            ore_fatturare_label.setText(getResources().getQuantityText(R.plurals.ore_da_fatturare, oreInt));
        }

        swipe_layout.setColorSchemeResources(R.color.yellowDark, R.color.yellowDark, R.color.yellowDark, R.color.yellowDark);
        // The swipe spinner stops at once because onLoad shows a LoadingDialog while the request
        // runs.
        swipe_layout.setOnRefreshListener(() -> {
            swipe_layout.setRefreshing(false);
            onLoad();
        });
        return view;
    }

    /**
     * getDurataInterventoUpdated returns minutes above 59 only when they sum to exactly 60, so
     * this branch carries that case into hours: {1, 60} gives 60 / 60.0 = 1.0, durataOre 1, then
     * {2, 0}.
     */
    public void draw() {
        int[] updatedTime = getDurataInterventoUpdated();
        int ore = updatedTime[0];
        int minuti = updatedTime[1];
        if (minuti >= 60) {
            double oreDouble = Double.parseDouble(String.valueOf(minuti / 60.0));
            BigDecimal bd = new BigDecimal(String.valueOf(oreDouble));
            int durataOre = bd.intValue();
            int durataMinuti = durataOre * 60;
            ore = ore + durataOre;
            minuti = minuti - durataMinuti;
        }
        // Hours and minutes are zero-padded to two digits, so 5 becomes "05" while 123 stays
        // "123".
        if (minuti > 9) {
            intervento_durata_minuti.setText(minuti + "");
        } else {
            intervento_durata_minuti.setText("0" + minuti + "");

        }
        if (ore > 9) {

            intervento_durata_ore.setText(ore + "");
        } else {
            intervento_durata_ore.setText("0" + ore + "");
        }


        // A null response, which is the case after a failed or rejected load, shows the same
        // placeholder text as an empty list. The new-activity button gets its listener only when a
        // response exists.
        if (getAttivitaInterventoApiResponse() != null) {
            if (ListUtils.size(getAttivitaInterventoApiResponse().getAttivitaIntervento()) < 1) {

                totActivityContainer.setVisibility(View.VISIBLE);
                totActivity.setText(getString(R.string.nonHaiAncoraInseritoAttivita));
                layout_placeholder.setVisibility(View.VISIBLE);
            } else {
                layout_placeholder.setVisibility(View.GONE);
                attivita.setVisibility(View.VISIBLE);
                totActivityContainer.setVisibility(View.VISIBLE);
                // The whole adapter list is replaced on each draw rather than diffed.
                adapter.setElements(getAttivitaInterventoApiResponse().getAttivitaIntervento());
                adapter.notifyDataSetChanged();
                int totActivityCount = ListUtils.size(getAttivitaInterventoApiResponse().getAttivitaIntervento());
                if (getActivity() != null && !getActivity().isFinishing() && totActivity != null) {
                    totActivity.setText(totActivityCount + " " + getActivity().getResources().getQuantityText(R.plurals.attivita, totActivityCount));
                }
            }
            insertNewActivity.setOnClickListener(view -> onNewActivityPressed());
        } else {
            totActivityContainer.setVisibility(View.VISIBLE);
            totActivity.setText(getString(R.string.nonHaiAncoraInseritoAttivita));
            layout_placeholder.setVisibility(View.VISIBLE);
        }
        // Auto-opening is attempted only when the host was started from an activity notification
        // and still has performOpeningTask set. Both flags are cleared before opening, so the
        // later draw() calls that follow each reload do not open the same activity again. The
        // counter i passes the matching item's list position on.
        if (AppUtility.isNeedOpenTypeByNotification(activity.notificationData, NotificationType.ATTIVITA)) {
            if (activity.performOpeningTask) {
                if (adapter != null && adapter.getElements() != null) {
                    int i = 0;
                    for (AttivitaIntervento obiettivo : adapter.getElements()) {
                        if (AppUtility.isNeedOpenTypeByNotificationAndId(activity.notificationData, NotificationType.ATTIVITA, obiettivo.getInterventi_attivita_id())) {
                            activity.notificationData = null;
                            activity.performOpeningTask = false;
                            onInterventoPressed(obiettivo, i);
                            break;
                        }
                        i++;
                    }
                }
            }
        }
    }

    /**
     * Sums the "hours.minutes" durations of every activity in the shared response, treating the
     * part after the dot as whole minutes. For example "1.30" and "0.45" give 1 hour and 75
     * minutes, which the carry below turns into {2, 15}. A string such as "1.5" counts as 1 hour 5
     * minutes, and "2" counts as 2 hours 0 minutes.
     */
    public int[] getDurataInterventoUpdated() {
        int ore = 0;
        int minuti = 0;
        if (UpdateIntervento.attivitaInterventoApiResponse != null && UpdateIntervento.attivitaInterventoApiResponse.getAttivitaIntervento() != null) {
            List<AttivitaIntervento> interventi_attivitas = UpdateIntervento.attivitaInterventoApiResponse.getAttivitaIntervento();
            for (AttivitaIntervento interventi_attivita : interventi_attivitas) {
                if (interventi_attivita != null && interventi_attivita.getInterventi_attivita_durata() != null) {
                    try {
                        // durata is stored as "hours.minutes"
                        String[] parts = interventi_attivita.getInterventi_attivita_durata().split(Pattern.quote("."));
                        int hour = Integer.parseInt(parts[0]);
                        int minute = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
                        ore += hour;
                        minuti += minute;
                    } catch (NumberFormatException e) {
                        // An entry with a non-numeric part is skipped and the others are still
                        // summed.
                        e.printStackTrace();
                    }
                }
            }
        }
        // The test is strictly greater than 60, so a total of exactly 60 minutes is returned as is
        // and carried in draw().
        if (minuti > 60) {
            int ore60 = (minuti / 60);
            minuti = minuti % 60;
            ore += ore60;
        }
        return new int[]{ore, minuti};
    }

    @Override
    public void onLoad() {
        // The shared response is cleared before the request so that an HTTP error, a status_code
        // other than 1 or a parse failure leaves draw() showing the empty state instead of stale
        // activities.
        UpdateIntervento.attivitaInterventoApiResponse = null;
        LoadingDialog.getLoadingDialog(activity).show();
        // DettaglioIntervento.intervento must be set before this runs, since its id keys the
        // request.
        WsInterventi.getAttivita(String.valueOf(DettaglioIntervento.intervento.getInterventoId()), new ApiCallback() {
            @Override
            public void onResponse(int code, JSONObject jsonObj) {
                if (code == 200) {
                    try {

                        // Only status_code 1 loads data. A missing "status_code" or "data" key
                        // throws JSONException, which shows a toast and still reaches draw().
                        int status_code = jsonObj.getInt("status_code");
                        try {
                            jsonObj.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (status_code == 1) {
                            jsonObj.getJSONObject("data");

                            try {
                                // Gson maps the whole envelope, not only "data", onto
                                // AttivitaInterventoApiResponse; a mapping failure leaves the
                                // shared response null.
                                UpdateIntervento.attivitaInterventoApiResponse = new Gson().fromJson(jsonObj.toString(), AttivitaInterventoApiResponse.class);
                            } catch (Exception e) {
                            }

                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                // draw() runs for every HTTP code so the screen always reflects the cleared or new
                // state, as long as this fragment is still attached.
                if (isAdded()) draw();
                // The dialog is dismissed even when the fragment is detached and draw() was
                // skipped.
                LoadingDialog.getLoadingDialog(activity).dismiss();
            }

            @Override
            public void onFail(ApiError apiError) {
                // On failure the dialog is dismissed and the screen redrawn only while the host
                // activity is alive; no toast is shown when the error code is 999.
                if (activity != null && !activity.isFinishing()) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (apiError.getCode() != 999)
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    draw();
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes changes made in AttivitaInterventoActivity appear on
        // return.
        onLoad();
    }

    /**
     * Opens the existing activity at pos; the list position alone is forwarded.
     */
    private void onInterventoPressed(AttivitaIntervento obiettivo, int pos) {
        if (activity != null) {
            getListUtentiOpenActivity(pos);
        }
    }

    private void onNewActivityPressed() {
        if (activity != null) {
            // Position -1 marks a new activity and also drives the pos == -1 argument of
            // createIntent.
            int pos = -1;
            getListUtentiOpenActivity(pos);
        }
    }

    /**
     * The user list is downloaded fresh on every open, and the dialog is dismissed first in both
     * callbacks. The activity screen starts only when the request returns HTTP 200 with
     * status_code 1. Any other status ends silently, and JSON errors show a toast.
     */
    public void getListUtentiOpenActivity(int pos) {

        LoadingDialog.getLoadingDialog(activity).show();
        WsUtenti.getUtenti(new ApiCallback() {
            @Override
            public void onResponse(int code, JSONObject jsonObj) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                ArrayList<Utente> utentes = new ArrayList<>();
                if (code == 200) {
                    try {
                        int status_code = jsonObj.getInt("status_code");
                        try {
                            jsonObj.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (status_code == 1) {
                            JSONObject data = jsonObj.getJSONObject("data");

                            JSONArray utenti = data.optJSONArray("utenti");
                            // Each user object is wrapped in JSONUtil and converted into an Utente
                            // in server order.
                            for (int i = 0; i < utenti.length(); i++) {
                                Utente e = new Utente(new JSONUtil(utenti.getJSONObject(i)));
                                utentes.add(e);
                            }


                            startActivity(AttivitaInterventoActivity.createIntent(DettaglioIntervento.intervento, pos, utentes, (pos == -1), true));
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(ApiError apiError) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (apiError.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Exposes the shared static response, so every read sees the latest onLoad result or null.
     */
    public AttivitaInterventoApiResponse getAttivitaInterventoApiResponse() {
        return UpdateIntervento.attivitaInterventoApiResponse;
    }

    @Override
    public void onClick(int position, AttivitaIntervento value) {
        onInterventoPressed(value, position);
    }

    @Override
    public void onLongClick(int position, AttivitaIntervento item) {
    }

    @Override
    public void onUpdate(int position, AttivitaIntervento value) {
        // Any item update triggers a full reload rather than a single-row refresh.
        onLoad();
    }

    @Override
    public void onAction(RecyclerViewOnActionEnum action, AttivitaIntervento item) {
        // Only removal triggers a reload; other actions are ignored.
        if (action == RecyclerViewOnActionEnum.remove) {
            onLoad();
        }
    }
}
