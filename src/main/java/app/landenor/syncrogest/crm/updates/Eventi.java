/*
 * Shows the events of the opportunity held in the static UpdateCrm.opportunita on a collapsible
 * calendar, with a list of the selected day's events below it. onCreateView wires the calendar
 * listener and the add button, then calls onLoad, which fetches the events through
 * WsCrm.listEventi and hands the dated ones to the calendar. The calendar then reports day
 * selections to onDateSelected, which fills the RecyclerView adapter and toggles the empty
 * placeholder. The list is fetched again whenever a result with ADD_EVENT_REQUEST arrives or an
 * event is removed from the list.
 */
package app.landenor.syncrogest.crm.updates;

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
import app.landenor.syncrogest.crm.activities.UpdateCrm;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Evento;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.JSONUtil;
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

public class Eventi extends PageFragment implements CollapsibleCalendarView.Listener<Evento>, View.OnClickListener
{
    CollapsibleCalendarView calendarEventi;
    RecyclerView listEventi;
    LinearLayout layout_placeholder2;
    LinearLayout addEvent;
    private View view;
    EventOpportunitaAdapter eventOpportunitaAdapter;
    TextView title;
    private UpdateCrm activity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragupd_crm_eventi, container, false);
        title = view.findViewById(R.id.title);
        activity = (UpdateCrm) getActivity();

        // The title gets the opportunity counter only when it is positive, so a counter of 15
        // reads as the capitalized label plus " N. 15", while 0 leaves the layout's default title.
        if (title != null && activity != null && UpdateCrm.opportunita != null && UpdateCrm.opportunita.getOpportunita_contatore()>0) {
            title.setText(getResources().getString(R.string.opportunita_capitalize)+" N. "+UpdateCrm.opportunita.getOpportunita_contatore());
        }

        layout_placeholder2 = view.findViewById(R.id.layout_placeholder2);
        listEventi = view.findViewById(R.id.eventi_list);


        calendarEventi = view.findViewById(R.id.eventi_calendar);
        calendarEventi.setListener(this);
        calendarEventi.disableSwipe(false);
        // Without a lower bound far in the past, the calendar could not be browsed back to older
        // events; here the limit is a hundred years before today.
        calendarEventi.setMinDate(new LocalDate().minusYears(100));


        addEvent = view.findViewById(R.id.addEvent);
        addEvent.setOnClickListener(this);



        // The first fetch runs each time the view is created, so a recreated view never shows the
        // previous calendar contents.
        onLoad();

        return view;
    }

    @Override
    public void onLoad() {
        loadListGiornoBacheca();
    }

    private void loadListGiornoBacheca() {
        // Emptying the calendar first means the response's addEvents call starts from nothing
        // instead of appending to events already shown.
        calendarEventi.setEvents(new ArrayList<>());

        // Both callbacks dismiss this dialog, so it stays up for exactly one request.
        LoadingDialog.getLoadingDialog(activity).show();
        // The request needs UpdateCrm.opportunita to be set, since its id is read here without a
        // null check.
        WsCrm.listEventi(String.valueOf(UpdateCrm.opportunita.getOpportunita_id()), new ApiCallback() {
            @Override
            public void onResponse(int responseCode, JSONObject json) {

                LoadingDialog.getLoadingDialog(activity).dismiss();
                List<Evento> eventi = new ArrayList<>();

                // A non-200 response, a non-1 status or a JSONException all fall through to
                // addEvents. Any events parsed before the exception are still added.
                if (responseCode == 200) {
                    try {
                        int status_code = json.getInt("status_code");
                        String message = json.getString("message");

                        // A status of 1 means success; any other status is handed with its message
                        // to Ws.checkWsStatusCode.
                        if (status_code == 1) {
                            JSONArray eventi_array = json.getJSONObject("data")
                                    .getJSONArray("eventi");

                            for (int i = 0; i < eventi_array.length(); i++) {
                                JSONUtil eventoJ = new JSONUtil(eventi_array.getJSONObject(i));

                                Evento evento = new Evento(eventoJ);

                                // Events without a date cannot be placed on the calendar
                                if (evento.getEventoData() != null) {
                                    // Converting the event date to a Joda LocalDate gives the
                                    // calendar the day to file the event under.
                                    evento.setLocalDate(LocalDate.fromDateFields(evento.getEventoData()));
                                    eventi.add(evento);
                                }
                            }
                        } else {
                            Ws.checkWsStatusCode(status_code, message);
                        }
                    } catch (JSONException e) {
                    }
                }

                // The calendar always receives a list, even an empty one, on both the success and
                // failure paths.
                calendarEventi.addEvents(eventi);
            }
            @Override
            public void onFail(ApiError error) {
                LoadingDialog.getLoadingDialog(activity).dismiss();

                // Errors with code 999 close the dialog without showing a toast.
                if (error.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();

                List<Evento> eventi = new ArrayList<>();
                calendarEventi.addEvents(eventi);
            }
        });
    }

    @Override
    public void onDateSelected(LocalDate date, List<Evento> events) {
        // The adapter is built on the first day selection, and again when the current RecyclerView
        // has no adapter. That second case happens after onCreateView has created a new list while
        // the adapter field survived.
        if (eventOpportunitaAdapter == null || listEventi.getAdapter() == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            listEventi.setLayoutManager(linearLayoutManager);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));
            listEventi.addItemDecoration(dividerItemDecoration);

            // The adapter receives the selected day's list as passed in; the update branch below
            // swaps a null list for an empty one.
            eventOpportunitaAdapter = new EventOpportunitaAdapter(activity, events, true, UpdateCrm.opportunita, new RecyclerViewCallback<Evento>() {
                @Override
                public void onClick(int position, Evento evento) {
                    Intent intent = new Intent(activity, SubSectionActivity.class);
                    intent.putExtra("title_id", R.string.opportunita_allcaps);
                    intent.putExtra("subtitle_id", R.string.eventi);
                    intent.putExtra("contatore", UpdateCrm.opportunita.getOpportunita_contatore());
                    intent.putExtra("module_id", UpdateCrm.opportunita.getOpportunita_id());
                    intent.putExtra("evento", evento);
                    intent.putExtra("flag_fragment", SubSectionActivity.FLAG_DETAIL_EVENTO);
                    intent.putExtra("opportunita", UpdateCrm.opportunita);
                    // The detail screen is started with ADD_EVENT_REQUEST from this fragment, so
                    // its result reaches onActivityResult here and reloads the events.
                    startActivityForResult(intent, UpdateContainer.ADD_EVENT_REQUEST);
                }
                @Override
                public void onLongClick(int position, Evento result) { }

                @Override
                public void onUpdate(int position, Evento evento) { }

                @Override
                public void onAction(RecyclerViewOnActionEnum action, Evento evento) {
                    // A removal reloads the whole list from the server instead of editing the
                    // adapter locally.
                    if (action == RecyclerViewOnActionEnum.remove) {
                        loadListGiornoBacheca();
                    }
                }
            });
            listEventi.setAdapter(eventOpportunitaAdapter);

        } else {
            eventOpportunitaAdapter.setEvents(events != null ? events : new ArrayList<Evento>());
        }

        // The placeholder is visible only when the selected day has no events, including a null
        // list.
        if (events != null && events.size()>0){
            layout_placeholder2.setVisibility(View.GONE);
        }
        else{
            layout_placeholder2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHeaderClick() {
    }

    @Override
    public void onMonthChanged(LocalDate localDate) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The events are reloaded for this request code whatever the result code, so a cancelled
        // screen also triggers a fetch.
        if (requestCode == UpdateContainer.ADD_EVENT_REQUEST) {
            loadListGiornoBacheca();
        }
    }
    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.addEvent){
            // Adding is delegated to the activity's UpdateContainer, which starts AddEvent from
            // the activity with ADD_EVENT_REQUEST. If that result reaches
            // UpdateContainer.onActivityResult, it is forwarded here while this is the tab shown.
            activity.updateContainer.onAddEvent();
        }
    }
}
