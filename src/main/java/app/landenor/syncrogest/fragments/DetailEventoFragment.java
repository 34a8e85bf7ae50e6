/*
 * Shows the read-only detail of one Evento passed in as fragment arguments, optionally tied to an
 * Opportunita. newInstance packs the titles, counter and both entities into a Bundle. onCreateView
 * unpacks them and builds the bottom bar: back, an update button only when the event allows
 * editing, and add-to-calendar. It then finds the row views, sets the header and calls loadData to
 * fill or hide each row. The update button starts AddEvent for a result under UPDATE_EVENTO, and
 * onActivityResult closes the host with that result. addEventoCalendar turns the stored date plus
 * start and end times into epoch milliseconds for the device calendar.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.crm.activities.AddEvent;
import app.landenor.syncrogest.entities.Evento;
import app.landenor.syncrogest.entities.Opportunita;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DetailEventoFragment extends GenericFragment {

    private View view;
    private Activity activity;
    private int title_id;
    private int subtitle_id;
    private int module_id;
    private Evento evento;
    private Opportunita opportunita;
    /**
     * Count appended to the header title; 0 or less shows the title alone.
     */
    private int contatore;

    TextView dialog_title;
    TextView dialog_subtitle;

    LinearLayout titolo_container;
    LinearLayout tipologia_container;
    LinearLayout data_inizio_container;
    LinearLayout data_fine_container;
    LinearLayout data_container;
    RelativeLayout descrizione_container;
    LinearLayout luogo_container;
    LinearLayout addetto_container;

    CapsTextView titolo;
    CapsTextView tipologia;
    CapsTextView data_inizio;
    CapsTextView data_fine;
    CapsTextView descrizione;
    CapsTextView data;
    CapsTextView luogo;
    CapsTextView addetto;

    /**
     * Request code for the AddEvent screen; onActivityResult matches on it to pass the edit
     * outcome on.
     */
    public static final int UPDATE_EVENTO = 2341;

    /**
     * Arguments go in a Bundle so the system can recreate the fragment with them; evento and
     * opportunita must be Serializable, and opportunita is stored as given, even null.
     */
    public static DetailEventoFragment newInstance(int title_id, int subtitle_id, int module_id, Evento evento, int contatore, Opportunita opportunita) {
        DetailEventoFragment frag = new DetailEventoFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle_id);
        args.putInt("contatore", contatore);
        args.putSerializable("evento", evento);
        args.putSerializable("opportunita", opportunita);
        args.putInt("module_id", module_id);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.frag_detail_evento, container, false);
        activity = getActivity();
        ((MenuActivity) activity).initGlobalSearchView((MenuActivity) activity, false);

        // Missing int arguments default to 0, which the header code below treats as hidden titles
        // and no count.
        this.title_id = getArguments().getInt("title_id", 0);
        this.subtitle_id = getArguments().getInt("subtitle_id", 0);
        this.module_id = getArguments().getInt("module_id", 0);
        this.evento = (Evento) getArguments().getSerializable("evento");
        this.opportunita = (Opportunita) getArguments().getSerializable("opportunita");
        this.contatore = getArguments().getInt("contatore", 0);

        BottomBarView bbv = view.findViewById(R.id.bottom_bar);
        bbv.addButton(BottomBarButton.BACK, v -> {
            getActivity().finish();
        });
        // The event itself decides edit permission, given the activity and opportunity; without it
        // no update button is added.
        if (evento.canEdit(activity, opportunita))
            bbv.addButton(BottomBarButton.UPDATE, v -> {

                Intent intent = new Intent(activity, AddEvent.class);
                // CLEAR_TOP brings an AddEvent already in the task forward, closing the activities
                // above it, instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("evento", evento);
                intent.putExtra("opportunita", opportunita);
                // Started through the activity rather than the fragment, so the request code
                // reaches the activity unchanged.
                activity.startActivityForResult(intent, UPDATE_EVENTO);
            });
        bbv.addButton(BottomBarButton.CALENDAR, v -> {
            addEventoCalendar();
        });

        titolo_container = view.findViewById(R.id.titolo_container);
        tipologia_container = view.findViewById(R.id.tipologia_container);
        data_inizio_container = view.findViewById(R.id.data_inizio_container);
        data_fine_container = view.findViewById(R.id.data_fine_container);
        data_container = view.findViewById(R.id.data_container);
        descrizione_container = view.findViewById(R.id.descrizione_container);
        luogo_container = view.findViewById(R.id.luogo_container);
        addetto_container = view.findViewById(R.id.addetto_container);
        titolo = view.findViewById(R.id.titolo);
        tipologia = view.findViewById(R.id.tipologia);
        data_inizio = view.findViewById(R.id.data_inizio);
        data_fine = view.findViewById(R.id.data_fine);
        descrizione = view.findViewById(R.id.descrizione);
        data = view.findViewById(R.id.data);
        luogo = view.findViewById(R.id.luogo);
        addetto = view.findViewById(R.id.addetto);

        dialog_title = view.findViewById(R.id.dialog_title);
        // Example: a title string "Eventi" with contatore 3 gives "Eventi", the qta_n string and
        // "3" joined by spaces; with contatore 0 only "Eventi" is shown.
        if (title_id > 0) {
            if (contatore > 0)
                dialog_title.setText(getString(this.title_id) + " " + getString(R.string.qta_n) + " " + contatore);
            else
                dialog_title.setText(getString(this.title_id));
        } else {
            dialog_title.setVisibility(View.GONE);
        }
        dialog_subtitle = view.findViewById(R.id.dialog_subtitle);
        // setText with an int resolves it as a string resource id.
        if (subtitle_id > 0)
            dialog_subtitle.setText(subtitle_id);
        else
            dialog_subtitle.setVisibility(View.GONE);
        loadData();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, a cancel included, is copied to the host before it closes.
        if (requestCode == DetailEventoFragment.UPDATE_EVENTO) {
            activity.setResult(resultCode);
            activity.finish();
        }
    }

    /**
     * Does nothing when no event was passed. Each optional row is shown or hidden on every call,
     * so a row is never left visible from earlier data. The title is set without a null check.
     */
    public void loadData() {
        if (evento != null) {
            titolo.setText(evento.getEvento_nome());
            if (evento.getEvento_tipologia_descrizione() != null) {
                tipologia_container.setVisibility(View.VISIBLE);
                tipologia.setText(evento.getEvento_tipologiaTranslated(activity));
            } else
                tipologia_container.setVisibility(View.GONE);
            if (evento.getEvento_dalle_ore() != null) {
                data_inizio_container.setVisibility(View.VISIBLE);
                data_inizio.setText(evento.getEvento_dalle_ore());
            } else
                data_inizio_container.setVisibility(View.GONE);
            if (evento.getEventoData() != null) {
                data_container.setVisibility(View.VISIBLE);
                // Only the calendar day is formatted here; the times appear as their raw strings
                // in their own rows.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                data.setText(sdf.format(evento.getEventoData()));
            } else
                data_container.setVisibility(View.GONE);
            // A blank or whitespace-only location hides the row just as null does.
            if (evento.getEvento_location() != null && !evento.getEvento_location().trim().isEmpty()) {
                luogo_container.setVisibility(View.VISIBLE);
                luogo.setText(evento.getEvento_location());
                AppUtility.underlineTextAndIconUrl(activity, luogo);
                luogo.setOnClickListener(v -> {
                    if (activity != null) {
                        // The loading dialog stays up until openDirectionsDialog invokes its
                        // callback. The callback then dismisses it through runOnUiThread, so the
                        // dismissal runs on the main thread whichever thread calls back.
                        LoadingDialog loadingDialog = LoadingDialog.getLoadingDialog(activity);
                        loadingDialog.show();
                        ((ParentLogged) activity).openDirectionsDialog(8, R.string.crm, R.string.indicazioni, 0, evento.getEvento_location(), null, () -> {
                            activity.runOnUiThread(() -> {
                                LoadingDialog loadingDialog1 = LoadingDialog.getLoadingDialog(activity);
                                loadingDialog1.dismiss();
                            });
                        });
                    }
                });
            } else
                luogo_container.setVisibility(View.GONE);
            if (evento.getEvento_alle_ore() != null) {
                data_fine_container.setVisibility(View.VISIBLE);
                data_fine.setText(evento.getEvento_alle_ore());
            } else
                data_fine_container.setVisibility(View.GONE);
            if (evento.getEvento_owner_fullname() != null) {
                addetto_container.setVisibility(View.VISIBLE);
                addetto.setText(evento.getEvento_owner_fullname());
            } else
                addetto_container.setVisibility(View.GONE);
            // As with location, only a non-blank description shows the row.
            if (evento.getEvento_desc() != null && !evento.getEvento_desc().trim().isEmpty()) {
                descrizione_container.setVisibility(View.VISIBLE);
                descrizione.setText(String.valueOf(evento.getEvento_desc()));
            } else
                descrizione_container.setVisibility(View.GONE);
        }
    }

    /**
     * This needs a non-null event date and start time, and adds nothing without them. The end time is
     * optional. Times are "HH:mm", and "09:30" sets hour 9 and minute 30. Seconds and milliseconds
     * come from the stored date. A non-numeric part throws NumberFormatException.
     */
    public void addEventoCalendar() {
        if (evento.getEventoData() == null || evento.getEvento_dalle_ore() == null)
            return;
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(evento.getEventoData());
        String[] time1 = evento.getEvento_dalle_ore().split(":");
        // A value without exactly one colon, such as "9" or "10:15:00", leaves the hour and minute
        // of the stored date unchanged.
        if (time1.length == 2) {
            startDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time1[0]));
            startDate.set(Calendar.MINUTE, Integer.parseInt(time1[1]));
        }
        // Stays -1 and is passed as such to AppUtility.addEvent when the event has no end time.
        long endDate = -1;
        if (evento.getEvento_alle_ore() != null) {
            Calendar endDateCal = Calendar.getInstance();
            // The end time is applied to the same stored date as the start.
            endDateCal.setTime(evento.getEventoData());
            String[] time2 = evento.getEvento_alle_ore().split(":");
            if (time2.length == 2) {
                endDateCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time2[0]));
                endDateCal.set(Calendar.MINUTE, Integer.parseInt(time2[1]));
            }
            endDate = endDateCal.getTime().getTime();
        }

        // Both instants come from Calendar.getInstance, so hours and minutes are read in the
        // device's default time zone before conversion to epoch milliseconds.
        AppUtility.addEvent(activity, evento.getEvento_nome(), evento.getEvento_location(), startDate.getTime().getTime(), endDate);
    }


}
