/*
 * Shows the events of the host DettaglioCrm's opportunity on a collapsible calendar, with a list
 * underneath for the day picked on it. onCreateView wires the calendar to this fragment as its
 * listener and calls onLoad, which goes to loadListGiornoBacheca. That method clears the calendar,
 * requests the opportunity's events, turns each dated event into a LocalDate and adds the batch to
 * the calendar. The onDateSelected callback fills the list, building the adapter the first time
 * and reusing it after that. Every detail screen opened from here uses REQUEST_UPDATE_EVENTI, and
 * returning from one reloads the events.
 */
package app.landenor.syncrogest.crm.details;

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

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.adapter.EventOpportunitaAdapter;
import app.landenor.syncrogest.crm.activities.DettaglioCrm;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Evento;
import app.landenor.syncrogest.entities.enums.NotificationType;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsCrm;

import com.github.gfranks.collapsible.calendar.CollapsibleCalendarView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Eventi extends PageFragment implements CollapsibleCalendarView.Listener<Evento> {
    /**
     * Both detail-screen launches use this request code, and onActivityResult reloads only when it
     * sees it.
     */
    public static int REQUEST_UPDATE_EVENTI = 2312;
    /**
     * Set by casting getActivity() in onCreateView, so any other host activity throws
     * ClassCastException. It supplies the opportunity, the pending notificationData and the
     * performOpeningEvento flag.
     */
    private DettaglioCrm activity;

    CollapsibleCalendarView calendarEventi;
    RecyclerView listEventi;
    TextView title;

    private View view;
    LinearLayout layout_placeholder2;
    /**
     * Stays null until the first onDateSelected call, which builds it together with the list's
     * layout manager and divider.
     */
    EventOpportunitaAdapter eventOpportunitaAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragdett_crm_eventi, container, false);
        title = view.findViewById(R.id.title);
        this.activity = (DettaglioCrm) getActivity();
        // The title is set only when the counter is positive; a counter of 7 gives the capitalised
        // opportunity string followed by " N. 7". With 0, the layout's own text stays.
        if (title != null && activity != null && activity.opportunita != null && activity.opportunita.getOpportunita_contatore() > 0)
            title.setText(getResources().getString(R.string.opportunita_capitalize) + " N. " + activity.opportunita.getOpportunita_contatore());


        layout_placeholder2 = view.findViewById(R.id.layout_placeholder2);
        listEventi = view.findViewById(R.id.eventi_list);
        calendarEventi = view.findViewById(R.id.eventi_calendar);

        calendarEventi.setListener(this);
        calendarEventi.disableSwipe(false);
        // Lets the calendar move back as far as a hundred years before today.
        calendarEventi.setMinDate(new LocalDate().minusYears(100));
        // Loading starts only after every view and the listener are in place, because the response
        // handlers use calendarEventi.
        onLoad();
        return view;
    }

    @Override
    public void onLoad() {

        loadListGiornoBacheca();
    }

    private void loadListGiornoBacheca() {
        // The response handlers only append with addEvents, so this reset keeps a reload from
        // stacking the new events on top of the old ones.
        calendarEventi.setEvents(new ArrayList<Evento>());
        // Each callback dismisses this dialog before doing anything else.
        LoadingDialog.getLoadingDialog(activity).show();
        WsCrm.listEventi(String.valueOf(activity.opportunita.getOpportunita_id()), new ApiCallback() {
            @Override
            public void onResponse(int code, JSONObject response) {
                LoadingDialog.getLoadingDialog(activity).dismiss();

                List<Evento> _events = new ArrayList<>();
                // Any code other than 200 skips parsing and shows no toast; the calendar still
                // gets an empty batch below.
                if (code == 200) {

                    try {
                        int status_code = response.getInt("status_code");
                        String message = response.getString("message");
                        // Any status other than 1 goes to Ws.checkWsStatusCode along with the
                        // server's message.
                        if (status_code == 1) {
                            JSONObject jsonData = response.getJSONObject("data");
                            // If "eventi" is missing, getJSONArray throws and the catch shows the
                            // generic toast. Events parsed before an exception in the loop stay in
                            // _events and still reach the calendar.
                            JSONArray jsonArray = jsonData.getJSONArray("eventi");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Evento item = new Evento(new JSONUtil(jsonArray.getJSONObject(i)));
                                // An event with no date is dropped, because the calendar places
                                // events by their LocalDate.
                                if (item.getEventoData() != null) {
                                    LocalDate localDate = LocalDate.fromDateFields(item.getEventoData());
                                    item.setLocalDate(localDate);
                                    _events.add(item);
                                    // open the event referenced by the pending notification, once
                                    if (AppUtility.isNeedOpenTypeByNotificationAndId(activity.notificationData, NotificationType.EVENTO, String.valueOf(item.getEvento_id())) && activity.performOpeningEvento) {
                                        // Both markers are cleared before the launch, so the
                                        // reload that onActivityResult runs on return finds no
                                        // match and does not open the event again.
                                        activity.performOpeningEvento = false;
                                        activity.notificationData = null;

                                        Intent _intent = new Intent(activity, SubSectionActivity.class);
                                        _intent.putExtra("title_id", R.string.opportunita_allcaps);
                                        _intent.putExtra("subtitle_id", R.string.eventi);
                                        _intent.putExtra("contatore", activity.opportunita.getOpportunita_contatore());
                                        _intent.putExtra("module_id", activity.opportunita.getOpportunita_id());
                                        _intent.putExtra("evento", item);
                                        _intent.putExtra("flag_fragment", SubSectionActivity.FLAG_DETAIL_EVENTO);
                                        _intent.putExtra("opportunita", activity.opportunita);
                                        // Unlike the row-click intent in onDateSelected, this one
                                        // also carries menu_fragment_id.
                                        _intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_CRM);
                                        startActivityForResult(_intent, REQUEST_UPDATE_EVENTI);
                                    }
                                }
                            }
                        } else Ws.checkWsStatusCode(status_code, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
                // This runs whatever the response code, so each load hands the calendar a batch,
                // possibly empty.
                calendarEventi.addEvents(_events);


            }

            @Override
            public void onFail(ApiError apiError) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // An error code of 999 is the only one that skips the toast.
                if (apiError.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                List<Evento> _events = new ArrayList<>();
                // An empty batch is added so the calendar gets the same addEvents call as in
                // onResponse.
                calendarEventi.addEvents(_events);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reload runs for any result code, including a cancelled detail screen.
        if (requestCode == REQUEST_UPDATE_EVENTI) {
            loadListGiornoBacheca();
        }
    }

    @Override
    public void onDateSelected(LocalDate lLocalDate, List<Evento> events) {
        // Both checks must pass before the existing adapter is reused; otherwise the list setup
        // runs, adding a fresh divider and a new adapter.
        if (eventOpportunitaAdapter != null && listEventi.getAdapter() != null) {
            // A null list empties the rows, matching the placeholder shown below.
            eventOpportunitaAdapter.setEvents(events != null ? events : new ArrayList<Evento>());
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            listEventi.setLayoutManager(layoutManager);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));
            listEventi.addItemDecoration(dividerItemDecoration);
            // Row callbacks open the event's detail screen for a result, or refetch everything
            // from the server when a row reports removal.
            eventOpportunitaAdapter = new EventOpportunitaAdapter(activity, events, false, activity.opportunita, new RecyclerViewCallback<Evento>() {
                @Override
                public void onClick(int pos, Evento data) {
                    Intent intent = new Intent(activity, SubSectionActivity.class);
                    intent.putExtra("title_id", R.string.opportunita_allcaps);
                    intent.putExtra("subtitle_id", R.string.eventi);
                    intent.putExtra("contatore", activity.opportunita.getOpportunita_contatore());
                    intent.putExtra("module_id", activity.opportunita.getOpportunita_id());
                    intent.putExtra("evento", data);
                    intent.putExtra("flag_fragment", SubSectionActivity.FLAG_DETAIL_EVENTO);
                    intent.putExtra("opportunita", activity.opportunita);
                    startActivityForResult(intent, REQUEST_UPDATE_EVENTI);
                }

                @Override
                public void onLongClick(int pos, Evento data) {
                }

                @Override
                public void onUpdate(int pos, Evento data) {

                }

                @Override
                public void onAction(RecyclerViewOnActionEnum action, Evento data) {
                    // A removal is not applied locally; the whole event set is fetched again and
                    // the calendar redrawn.
                    if (action == RecyclerViewOnActionEnum.remove) {
                        loadListGiornoBacheca();
                    }
                }
            });
            listEventi.setAdapter(eventOpportunitaAdapter);
        }
        // The placeholder shows for a null or an empty list and hides once the day has at least
        // one event.
        if (events != null && events.size() > 0) layout_placeholder2.setVisibility(View.GONE);
        else layout_placeholder2.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHeaderClick() {
    }

    @Override
    public void onMonthChanged(LocalDate lLocalDate) {
    }

}
