/*
 * Builds and runs the editing form for one evento held by the hosting AddEvent activity. Text
 * fields, date and time pickers, and the tipologia and addetto pickers all write straight into
 * activity.evento, so that shared object always holds the current form state. onCreateView
 * inflates the layout, sets the title, wires the BACK, SAVE and DELETE bottom-bar buttons, then
 * calls initUI to fill and bind each section. Tipologia and addetto selection first fetch a list
 * from the web service and store it on the activity, then launch SubSectionActivity for a result,
 * which onActivityResult copies back into evento and the views. Save validates evento, posts its
 * parameters, and finishes the activity with RESULT_OK when status_code is 1.
 */
package app.landenor.syncrogest.crm.updates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.ParentUnlogged;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.crm.activities.AddEvent;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.TipologieEvento;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.fragments.GenericFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsCrm;
import app.landenor.syncrogest.webservice.WsUtenti;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddEventFragment extends GenericFragment
{
    /**
     * Hosting activity, cast once in onCreateView. Its evento, opportunita, addetti and
     * tipologieEvento fields hold the state that every method here reads and writes.
     */
    private AddEvent activity;

    private TextView title;
    /**
     * Request codes that tell the two SubSectionActivity results apart in onActivityResult, so the
     * two values must stay distinct.
     */
    private static final int SUBSECTION_TIPOLOGIE_EVENTO_REQUEST = 15000;
    private static final int SUBSECTION_AGENTI_REQUEST = 17000;
    /**
     * Kept as fields rather than locals because listeners set up in other methods, and
     * onActivityResult, update these views after initialisation.
     */
    TextView addetto;
    ImageView addetto_cancel;
    TextView evento_data;
    TextView startTime, endTime;
    ImageView cancel_endTime;
    View evento_data_container,timeStartContainer,timeEndContainer, addetto_container;

    /**
     * Root of the inflated layout. The init methods and onActivityResult look up children through
     * it, so it must be assigned before initUI runs.
     */
    private View view;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragupd_crm_add_event, container, false);

        // The host must be an AddEvent; a different activity type makes this cast throw
        // ClassCastException.
        activity = (AddEvent) getActivity();

        title = view.findViewById(R.id.title);
        // The title text changes only when an opportunita with a positive counter exists. For
        // example, a counter of 12 gives the opportunita_allcaps string followed by " N. 12".
        // Otherwise the layout's own text stays.
        if (title != null)
        {
            if (activity != null)
            {
                if (activity.opportunita != null)
                {
                    if ((activity.opportunita.getOpportunita_contatore() > 0))
                    {
                        title.setText(getResources().getString(R.string.opportunita_allcaps) + " N. " + activity.opportunita.getOpportunita_contatore());
                        title.setText(getResources().getString(R.string.opportunita_allcaps) + " N. " + activity.opportunita.getOpportunita_contatore());
                    }
                }
            }
        }

        BottomBarView bottomBar =  view.findViewById(R.id.bottom_bar);
        // BACK asks for confirmation. The positive button finishes the activity without saving,
        // and the negative one only closes the dialog. The tap does nothing unless the host is a
        // ParentUnlogged that is not finishing.
        bottomBar.addButton(BottomBarButton.BACK, (bottomBarButton) -> {

            if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof ParentUnlogged) {
                ((ParentUnlogged) getActivity()).displayConfirmCancelDialog(getString(R.string.edit_cancel_title), getString(R.string.edit_cancel_message), (dialogInterface, i) -> getActivity().finish(), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                });
            }
        });

        // Saving proceeds only when evento.validate returns true for this activity.
        bottomBar.addButton(BottomBarButton.SAVE, (bottomBarButton) -> {
            if (activity.evento.validate(getActivity())) {
                onSaveEvent();
            }
        });

        // Delete is offered only for an evento with id > 0, meaning one the server already stores.
        // For a new evento with id 0 or less, the tap is ignored.
        bottomBar.addButton(BottomBarButton.DELETE, (bottomBarButton) -> {

            if (activity.evento != null) {
                if (activity.evento.getEvento_id() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.attenzione);
                    builder.setMessage(R.string.elimina_evento);

                    builder.setPositiveButton(R.string.si, (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        // The loading dialog shown here is dismissed first thing in both
                        // onResponse and onFail, so every outcome closes it.
                        LoadingDialog.getLoadingDialog(activity).show();
                        WsCrm.removeEvento(String.valueOf(activity.evento.getEvento_id()), new ApiCallback()
                        {
                            @Override
                            public void onResponse(int code, JSONObject json)
                            {
                                String message = null;
                                LoadingDialog.getLoadingDialog(activity).dismiss();

                                // With HTTP 200 and status_code 1, the activity finishes. Any
                                // other status_code goes to Ws.checkWsStatusCode together with the
                                // message. A non-200 code, or a body without status_code, shows
                                // the generic error toast.
                                if (code == 200) {
                                    try {
                                        int status_code = json.getInt("status_code");
                                        // The message is read in its own try so that a missing
                                        // "message" key leaves it null without skipping the
                                        // status_code handling.
                                        try {
                                            message = json.getString("message");
                                        } catch (JSONException je) {
                                            je.printStackTrace();
                                        }

                                        // A successful delete finishes without calling setResult,
                                        // unlike onSaveEvent, which sets RESULT_OK first.
                                        if (status_code == 1) {
                                            activity.finish();
                                        } else {
                                            Ws.checkWsStatusCode(status_code, message);
                                        }
                                    } catch (JSONException j) {
                                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFail(ApiError apiError)
                            {
                                LoadingDialog.getLoadingDialog(activity).dismiss();
                                // A failure whose code is 999 is dismissed silently. Every other
                                // failure code shows the generic error toast.
                                if (apiError.getCode() != 999) {
                                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    });
                    builder.setNegativeButton(R.string.no, (dialogInterface, i) -> dialogInterface.dismiss());
                    builder.create().show();
                }
            }
        });

        // Runs after view and activity are assigned, since every init method reads both.
        initUI();

        return view;
    }

    /**
     * Each step reads activity.evento. initTimeStartEndView also writes a default date and start
     * time into evento when they are missing, so just opening the form can change evento.
     */
    public void initUI()
    {
        initTitleView();
        initDescrizioneView();
        initLocationView();
        initTipologiaView();
        initTimeStartEndView();
        initAddetto();
    }

    private void initLocationView()
    {
        // The stored value passes through Html.fromHtml, so markup and entities display as plain
        // text. The listener is attached after setText, so this initial fill does not write back
        // into evento.
        EditText locationVIew = view.findViewById(R.id.evento_location);
        String eventoLocation = activity.evento.getEvento_location();
        if (eventoLocation != null) {
            locationVIew.setText(Html.fromHtml(eventoLocation));
        }

        locationVIew.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Every edit copies the whole current text into evento, so evento matches the
                // field without an explicit save step.
                activity.evento.setEvento_location(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    private void initTitleView()
    {
        EditText titleVIew = view.findViewById(R.id.evento_title);
        String eventoTitle = activity.evento.getEvento_nome();
        if (eventoTitle != null) {
            titleVIew.setText(Html.fromHtml(eventoTitle));
        }

        titleVIew.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Same pattern as the location field: the full text replaces evento_nome on each
                // change.
                activity.evento.setEvento_nome(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    private void initDescrizioneView()
    {
        EditText descriptionVIew = view.findViewById(R.id.evento_descrizione);
        String eventoDescription = activity.evento.getEvento_desc();
        if (eventoDescription != null)
        {
            // The description is first passed through AppUtility.normalizeFromEscapeToHmtl and
            // then rendered with Html.fromHtml. Edits store the plain field text back.
            descriptionVIew.setText(Html.fromHtml(AppUtility.normalizeFromEscapeToHmtl(eventoDescription)));
        }

        descriptionVIew.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                activity.evento.setEvento_desc(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    public void initTimeStartEndView()
    {
        evento_data = view.findViewById(R.id.evento_data);
        evento_data_container = view.findViewById(R.id.evento_data_container);
        timeStartContainer = view.findViewById(R.id.timeStartContainer);
        startTime = view.findViewById(R.id.startTime);
        timeEndContainer = view.findViewById(R.id.timeEndContainer);
        endTime = view.findViewById(R.id.endTime);
        cancel_endTime = view.findViewById(R.id.cancel_endTime);
        // Clearing the end time sets evento_alle_ore to null, which leaves the evento with no end
        // time. The cancel icon is then hidden.
        cancel_endTime.setOnClickListener((view) -> {
            endTime.setText("");
            cancel_endTime.setVisibility(View.GONE);
            activity.evento.setEvento_alle_ore(null);
        });

        // A missing date defaults to today, stored as a "yyyy-MM-dd" string. getEventoData turns
        // it back into a Date, which is shown as "dd/MM/yyyy".
        if (activity.evento.getEventoData() == null) {
            String format = "yyyy-MM-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            String dateTimeString = sdf.format(new Date());
            activity.evento.setEvento_data(dateTimeString);
        }
        evento_data.setText(new SimpleDateFormat("dd/MM/yyyy").format(activity.evento.getEventoData()));

        // A missing start time defaults to "08:00", written into evento as well as the view.
        if (activity.evento.getEvento_dalle_ore() == null) {
            activity.evento.setEvento_dalle_ore("08:00");
        }
        startTime.setText(activity.evento.getEvento_dalle_ore());

        // The end time stays blank when evento has none. It is optional, unlike the date and start
        // time.
        if (activity.evento.getEvento_alle_ore() != null)
        {
            endTime.setText(activity.evento.getEvento_alle_ore());
        }

        evento_data_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The calendar starts from evento's date so the picker opens on the current value,
                // or on today if there is none. The listener modifies this same captured calendar.
                final Calendar calendar = Calendar.getInstance();
                if (activity.evento.getEventoData() != null) {
                    calendar.setTime(activity.evento.getEventoData());
                }
                // date picker dialog
                DatePickerDialog datepickerdialog = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

                                // The picker's monthOfYear is zero-based, like Calendar.MONTH, so
                                // it is passed through unchanged.
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                String format = "yyyy-MM-dd";
                                SimpleDateFormat sdf = new SimpleDateFormat(format);
                                String dateTimeString = sdf.format(calendar.getTime());
                                activity.evento.setEvento_data(dateTimeString);

                                evento_data.setText(new SimpleDateFormat("dd/MM/yyyy").format(activity.evento.getEventoData()));
                            }
                        },
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
                datepickerdialog.show(activity.getSupportFragmentManager(), "Datepickerdialog");

            }
        });

        timeStartContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Seeds the picker from a stored "HH:mm" or "HH:mm:ss" value. For example,
                // "09:30:00" splits into 3 parts, giving hour 9 and minute 30, and the seconds are
                // ignored. Any other part count leaves the current time.
                final Calendar calendar = Calendar.getInstance();

                if (activity.evento.getEvento_dalle_ore() != null) {
                    String time = activity.evento.getEvento_dalle_ore();

                    String[] timeParts = time.split(":");
                    if (timeParts.length == 2 || timeParts.length == 3) {
                        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeParts[0]));
                        calendar.set(Calendar.MINUTE, Integer.parseInt(timeParts[1]));
                    }
                }

                // time picker dialog
                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                        (timePickerView, hourOfDay, minute, second)-> {
                            // The picked time is stored as "HH:mm". For example, hour 14 and
                            // minute 5 become "14:05". Seconds are dropped.
                            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            calendar.set(Calendar.MINUTE, minute);

                            try {
                                String format = "HH:mm";
                                SimpleDateFormat sdf = new SimpleDateFormat(format);
                                String dateTimeString = sdf.format(calendar.getTime());
                                activity.evento.setEvento_dalle_ore(dateTimeString);
                                startTime.setText(dateTimeString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        },
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        true);

                timePickerDialog.show(activity.getSupportFragmentManager(), "TimePickerDialog");

            }
        });
        timeEndContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                final Calendar calendar = Calendar.getInstance();

                // Before the dialog opens, the cancel icon is shown only when evento has an end
                // time that splits into 2 or 3 parts. Otherwise it is hidden.
                if (activity.evento.getEvento_alle_ore() != null) {
                    String time = activity.evento.getEvento_alle_ore();

                    String[] timeParts = time.split(":");
                    if (timeParts.length == 2 || timeParts.length == 3) {
                        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeParts[0]));
                        calendar.set(Calendar.MINUTE, Integer.parseInt(timeParts[1]));
                        cancel_endTime.setVisibility(View.VISIBLE);
                    } else {
                        cancel_endTime.setVisibility(View.GONE);
                    }
                } else {
                    cancel_endTime.setVisibility(View.GONE);
                }


                // time picker dialog
                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                        (timePickerView, hourOfDay, minute, second)-> {
                            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            calendar.set(Calendar.MINUTE, minute);

                            try {
                                String format = "HH:mm";
                                SimpleDateFormat sdf = new SimpleDateFormat(format);
                                String dateTimeString = sdf.format(calendar.getTime());
                                // Choosing an end time stores it, displays it and makes the cancel
                                // icon available.
                                activity.evento.setEvento_alle_ore(dateTimeString);
                                endTime.setText(dateTimeString);
                                cancel_endTime.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        },
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        true);

                timePickerDialog.show(activity.getSupportFragmentManager(), "TimePickerDialog");

            }
        });
    }

    private void initAddetto()
    {
        // The required marker is visible only for superusers.
        TextView requiredAddetto = view.findViewById(R.id.requiredAddetto);
        PermessiUtil permessiUtil = new PermessiUtil(activity);
        if (permessiUtil.isSuperUser())
        {
            requiredAddetto.setVisibility(View.VISIBLE);
        }
        else
        {
            requiredAddetto.setVisibility(View.GONE);
        }

        addetto_cancel = view.findViewById(R.id.addetto_cancel);
        addetto = view.findViewById(R.id.addetto);
        // Clearing resets the addetto id to 0 and the owner name to null, shows the seleziona text
        // and hides the clicked icon.
        addetto_cancel.setOnClickListener((v) -> {
            activity.evento.setEvento_addetto_id(0);
            activity.evento.setEvento_owner_fullname(null);
            addetto.setText(R.string.seleziona);
            v.setVisibility(View.GONE);
        });

        // There are three cases. An existing owner name is displayed. A new evento (id <= 0) with
        // no owner defaults to the current user, storing their id and "FName LName". An existing
        // evento without an owner keeps the layout's text.
        if (activity.evento.getEvento_owner_fullname() != null)
        {
            addetto.setText(activity.evento.getEvento_owner_fullname());
            addetto_cancel.setVisibility(View.VISIBLE);
        }
        else if (activity.evento.getEvento_id() <= 0) // NEW EVENT
        {
            Utente currentUser = Utente.getCurrentUser(activity);
            activity.evento.setEvento_addetto_id(currentUser.getUtenteID());
            activity.evento.setEvento_owner_fullname(currentUser.getFName() + " " + currentUser.getLName());
            addetto.setText(currentUser.getFName() + " " + currentUser.getLName());
            addetto_cancel.setVisibility(View.VISIBLE);
        }

        addetto_container = view.findViewById(R.id.addetto_container);
        // Superusers get an enabled container, and the cancel icon appears only when an owner name
        // is set. Other users get a disabled container, which does not deliver clicks to the
        // listener, and no cancel icon, so they cannot change or clear the addetto.
        if (permessiUtil.isSuperUser())
        {
            addetto_container.setEnabled(true);
            if (activity.evento.getEvento_owner_fullname() != null)
            {
                addetto_cancel.setVisibility(View.VISIBLE);
            }
            else
            {
                addetto_cancel.setVisibility(View.GONE);
            }
        }
        else
        {
            addetto_container.setEnabled(false);
            addetto_cancel.setVisibility(View.GONE);
        }

        // Each tap refetches the users from WsUtenti before opening the picker, so the list always
        // comes from the latest response.
        addetto_container.setOnClickListener((view)->{
            LoadingDialog.getLoadingDialog(activity).show();
            WsUtenti.getUtenti(new ApiCallback()
            {
                @Override
                public void onResponse(int code, JSONObject json)
                {
                    String message = null;
                    LoadingDialog.getLoadingDialog(activity).dismiss();

                    if (code == 200) {
                        try {
                            int status_code = json.getInt("status_code");
                            try {
                                message = json.getString("message");
                            } catch (JSONException je) {
                                je.printStackTrace();
                            }
                            if (status_code == 1) {
                                // activity.addetti is rebuilt from scratch on every successful
                                // response, so repeated taps do not pile up duplicate users.
                                activity.addetti = new ArrayList<>();

                                JSONObject data = json.getJSONObject("data");
                                JSONArray jsonUtenti = data.optJSONArray("utenti");
                                for (int i = 0; i < jsonUtenti.length(); i++) {
                                    Utente utente = new Utente(new JSONUtil(jsonUtenti.getJSONObject(i)));
                                    activity.addetti.add(utente);
                                }
                                // The picker opens only after the whole list has parsed. A
                                // JSONException on any user shows the generic error instead.
                                openAddetto();
                            } else {
                                Ws.checkWsStatusCode(status_code, message);
                            }
                        } catch (JSONException j) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(ApiError apiError)
                {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (apiError.getCode() != 999) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });


        });
    }

    /**
     * Opens the user picker with the fetched list and the current addetto id. Its result comes
     * back under SUBSECTION_AGENTI_REQUEST. Here title_id is put as an int resource id, while
     * subtitle_id and info_id are put as resolved strings.
     */
    private void openAddetto()
    {
        Intent intent = new Intent(activity, SubSectionActivity.class);
        intent.putExtra("title_id", R.string.opportunita_allcaps);
        intent.putExtra("subtitle_id", getString(R.string.addetto));
        intent.putExtra("info_id", getString(R.string.seleziona_addetto_evento));
        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_UTENTI);
        intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_CRM);
        // module_id carries the opportunita counter, not its id.
        intent.putExtra("module_id", activity.opportunita.getOpportunita_contatore());
        intent.putExtra("utenti", activity.addetti);
        intent.putExtra("utente_id", activity.evento.getEvento_addetto_id());
        startActivityForResult(intent, SUBSECTION_AGENTI_REQUEST);
    }

    private void initTipologiaView()
    {
        ImageView tipologia_evento_cancel = view.findViewById(R.id.evento_tipologia_cancel);

        tipologia_evento_cancel.setOnClickListener((view)-> {
            // Clearing the type resets the description and both type ids.
            activity.evento.setEvento_tipologia_descrizione(null);
            // -1 marks both tipologia ids as unset. This is the same default onActivityResult uses
            // when the extras are absent.
            activity.evento.setEvento_tipologia_id(-1);
            activity.evento.setEvento_tipologia_azienda_id(-1);

            // this.view is the fragment's root, because the lambda parameter view is the clicked
            // cancel icon; that icon is the one hidden below.
            TextView tipologia_evento = this.view.findViewById(R.id.evento_tipologia);
            tipologia_evento.setText(R.string.seleziona);

            view.setVisibility(View.GONE);
        });

        // The label shows the translated description from getEvento_tipologiaTranslated, and the
        // cancel icon appears only when a description exists.
        if (activity.evento.getEvento_tipologia_descrizione() != null)
        {
            TextView tipologia_evento = this.view.findViewById(R.id.evento_tipologia);
            tipologia_evento.setText(activity.evento.getEvento_tipologiaTranslated(activity));
            tipologia_evento_cancel.setVisibility(View.VISIBLE);
        }

        ViewGroup tipologia_evento_container = view.findViewById(R.id.evento_tipologia_container);

        tipologia_evento_container.setOnClickListener((view) -> {
            LoadingDialog.getLoadingDialog(activity).show();
            WsCrm.lisTipologieEvento(new ApiCallback()
            {
                @Override
                public void onResponse(int code, JSONObject json)
                {
                    // The list is reset before the response is checked, so any non-success
                    // response leaves the activity with an empty list. onFail leaves the previous
                    // list untouched.
                    activity.tipologieEvento = new ArrayList<>();

                    String message = null;
                    LoadingDialog.getLoadingDialog(activity).dismiss();

                    if (code == 200) {
                        try {
                            int status_code = json.getInt("status_code");

                            if (status_code == 1)
                            {
                                JSONObject data = json.getJSONObject("data");
                                JSONArray jsonTipologieEvento = data.optJSONArray("tipologie");
                                ArrayList<TipologieEvento> tipologieEvento = new ArrayList<>();
                                for (int i = 0; i < jsonTipologieEvento.length(); i++)
                                {
                                    TipologieEvento tipologia = new TipologieEvento(new JSONUtil(jsonTipologieEvento.getJSONObject(i)));
                                    tipologieEvento.add(tipologia);
                                }

                                // The parsed list replaces the activity's list only after every
                                // entry has parsed without a JSONException.
                                activity.tipologieEvento = tipologieEvento;

                                openTipologiaDialog();
                            } else {
                                Ws.checkWsStatusCode(status_code, message);
                            }
                        } catch (JSONException j) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(ApiError apiError)
                {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (apiError.getCode() != 999)
                    {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        });
    }

    /**
     * Unlike openAddetto, subtitle_id and info_id are put here as int resource ids. The result
     * comes back under SUBSECTION_TIPOLOGIE_EVENTO_REQUEST with the chosen ids and name.
     */
    private void openTipologiaDialog()
    {
        Intent intent = new Intent(activity, SubSectionActivity.class);
        intent.putExtra("title_id", R.string.opportunita_allcaps);
        intent.putExtra("subtitle_id", R.string.tipologia_evento_opportunita);
        intent.putExtra("info_id", R.string.seleziona_la_tipologia_evento);
        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_TIPOLOGIA_EVENTO);
        intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_CRM);
        intent.putExtra("module_id", activity.opportunita.getOpportunita_contatore());
        intent.putExtra("tipologie_evento", activity.tipologieEvento);
        intent.putExtra("tipologia_id", activity.evento.getEvento_tipologia_id());

        // The launch is skipped if the host is finishing, for example when the list response
        // arrives after the user has left.
        if (!activity.isFinishing() && getActivity() != null && !getActivity().isFinishing()) {
            startActivityForResult(intent, SUBSECTION_TIPOLOGIE_EVENTO_REQUEST);
        }
    }

    /**
     * Called from SAVE only after validation. It links evento to the current opportunita when its
     * own opportunita id is unset (<= 0), then posts a copy of evento's parameter list.
     */
    public void onSaveEvent()
    {
        LoadingDialog.getLoadingDialog(activity).show();

        if (activity.evento.getEvento_opportunita_id() <= 0) {
            activity.evento.setEvento_opportunita_id(activity.opportunita.getOpportunita_id());
        }

        WsCrm.saveEvento(new ArrayList<>(activity.evento.generateWsParameters()), new ApiCallback(){
            @Override
            public void onResponse(int code, JSONObject json)
            {
                String message;
                LoadingDialog.getLoadingDialog(activity).dismiss();

                if (code == 200) {
                    try {
                        int status_code = json.getInt("status_code");
                        // The message is read inside the same try here. A response without
                        // "message" therefore shows the generic error toast, even when status_code
                        // is 1.
                        message = json.getString("message");

                        if (status_code == 1) {

                            JSONObject data = json.getJSONObject("data");
                            data.optInt("inserted_id", 0);

                            // RESULT_OK is set before finishing so the launching activity receives
                            // the success.
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();

                        } else {
                            Ws.checkWsStatusCode(status_code, message);
                        }
                    } catch (JSONException j) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(ApiError apiError)
            {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (apiError.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, such as the picker being cancelled, is ignored and
        // leaves evento and the views unchanged.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case SUBSECTION_TIPOLOGIE_EVENTO_REQUEST:
                    String tipologia_nome;
                    int tipologia_id;
                    int tipologia_azienda_id;
                    // Absent ids default to -1, the same unset state the tipologia cancel icon
                    // sets.
                    tipologia_id = data.getIntExtra("tipologia_id",-1);
                    tipologia_azienda_id = data.getIntExtra("tipologia_azienda_id",-1);
                    tipologia_nome = data.getStringExtra("tipologia_nome");

                    // Storing the name as the description also makes the tipologia label visible
                    // on the next initTipologiaView, which tests for a non-null description.
                    activity.evento.setEvento_tipologia_descrizione(tipologia_nome);

                    activity.evento.setEvento_tipologia_azienda_id(tipologia_azienda_id);
                    activity.evento.setEvento_tipologia_id(tipologia_id);

                    TextView tipo = view.findViewById(R.id.evento_tipologia);
                    tipo.setText(tipologia_nome);

                    ImageView cancel = view.findViewById(R.id.evento_tipologia_cancel);
                    cancel.setVisibility(View.VISIBLE);
                    break;

                case SUBSECTION_AGENTI_REQUEST:
                    // An absent user id defaults to 0, matching the cleared state set by the
                    // addetto cancel icon.
                    int utente_id = data.getIntExtra("utente_id", 0);
                    String utente_nome = data.getStringExtra("utente_nome");

                    activity.evento.setEvento_addetto_id(utente_id);
                    activity.evento.setEvento_owner_fullname(utente_nome);
                    addetto.setText(utente_nome);

                    // The cancel icon follows the same superuser rule as initAddetto, so
                    // non-superusers still cannot clear the chosen addetto.
                    PermessiUtil permessiUtil = new PermessiUtil(activity);
                    if (permessiUtil.isSuperUser())
                    {
                        addetto_cancel.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        addetto_cancel.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }
}
