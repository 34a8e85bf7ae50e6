/*
 * Edits one activity of an intervento: its date, start and end time, title, duration, description,
 * assignee and tariff, with links to its attachments and checklists. onCreateView binds the views
 * and bottom-bar actions, then draw() fills every widget from a working copy returned by
 * getAttivita(), a Gson clone of the item at AttivitaInterventoActivity's static position. Pickers
 * and the start/stop buttons write times into that copy, and when the auto-duration preference is
 * on, checkPicker() derives the hours and minutes bars from them. Picking an assignee clears and
 * recomputes the tariff from that user's tariffs. update() validates, copies the widget text into
 * the copy and passes it with the position to the hosting activity through the interaction
 * listener.
 */
package app.landenor.syncrogest.intervento_attivita;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.AttivitaIntervento;
import app.landenor.syncrogest.entities.ChecklistContainer;
import app.landenor.syncrogest.entities.Tariffa;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.entities.enums.AllegatiSectionType;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.DateUtils;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.ListUtils;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.common.SharedPreferenceDao;
import app.landenor.syncrogest.utils.views.AvatarView;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsEditText;
import app.landenor.syncrogest.utils.views.CapsTextView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsCheckList;

import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the tariff row registers this fragment as its click listener, so onClick handles just that
 * view.
 */
public class EditAttivitaInterventoFragment extends PageFragment implements View.OnClickListener{
	private View view;

	TextView title;

	View dateContainer;
	TextView date;

	View timeStartContainer;
	TextView startTime;
	View timeEndContainer;
	TextView endTime;
	EditText activityTitle;
	SeekBar hours;
	SeekBar minutes;
	CapsEditText description;

	AvatarView avatarView;
	TextView incaricatoTitle;
	Spinner incaricatoSpinner;
	View incaricatoSelected;

	TextView hours_value;
	TextView minutes_value;

	LinearLayout tariffa_container;
	CapsTextView txtTariffaLabel;
	CapsTextView tariffa;
	/**
	 * Request code for the tariff picker started from onClick; onActivityResult reads the chosen
	 * id and name back under this code.
	 */
	public final int REQUEST_CHANGE_TARIFFA = 2190;
	/**
	 * Request code for the checklist list opened from the checklist row; a result under this code
	 * makes onActivityResult redraw the whole screen.
	 */
	public final int REQUEST_UPDATE_CHECKLIST = 2191;
	LinearLayout allegati_container,checklist_container;
	TextView txt_allegatiAttivitaLabel;
	ImageView iconChecklist;
	TextView labelDescriptionStatusChecklist,txtChecklistLabel;

	RelativeLayout btnStart, btnStop;
	/**
	 * Working copy being edited. It is filled lazily by getAttivita(); the listener, updateTariffa
	 * and onClick read this field directly, which works because draw() calls getAttivita() before
	 * any of them can run.
	 */
	public AttivitaIntervento attivitaIntervento;

	/**
	 * Calendar shared between openOraDialog and its time-set callback; the callback reads the
	 * field, so it sees the Calendar of the most recent openOraDialog call.
	 */
	Calendar orario;

	/**
	 * Backing list of the assignee spinner, index for index with its labels, so a spinner position
	 * is also an index into this list.
	 */
	List<Utente> utenti;

	boolean firstRun;

	/**
	 * Set in onAttach only when the host is AttivitaInterventoActivity and cleared in onDetach;
	 * save and delete check it for null before use.
	 */
	AttivitaInterventoInteractionListener interactionListener;

	public EditAttivitaInterventoFragment(){
		firstRun = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragupd_attivitaintervento, container, false);

		title = view.findViewById(R.id.title);

		dateContainer = view.findViewById(R.id.dateContainer);
		date = view.findViewById(R.id.date);

		timeStartContainer = view.findViewById(R.id.timeStartContainer);
		startTime = view.findViewById(R.id.startTime);
		timeEndContainer = view.findViewById(R.id.timeEndContainer);
		endTime = view.findViewById(R.id.endTime);
		activityTitle = view.findViewById(R.id.activityTitle);
		hours = view.findViewById(R.id.hours);
		minutes = view.findViewById(R.id.minutes);
		description = view.findViewById(R.id.description);

		// While the description has focus, the parent is asked not to intercept touches, so a drag
		// scrolls the text inside the field instead of the surrounding container. A scroll action
		// hands interception back and is consumed; every other event returns false so the EditText
		// still handles it normally.
		description.setOnTouchListener((v, event) -> {
			if (description.hasFocus()) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_SCROLL:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						return true;
				}
			}
			return false;
		});

		avatarView = view.findViewById(R.id.avatarView);
		incaricatoTitle = view.findViewById(R.id.incaricatoTitle);
		incaricatoSelected = view.findViewById(R.id.incaricatoSelected);
		incaricatoSpinner = view.findViewById(R.id.incaricatoSpinner);
		incaricatoSpinner.setFocusable(true);
		incaricatoSpinner.setFocusableInTouchMode(true);
		PermessiUtil permessiUtil = new PermessiUtil(getActivity());
		// Only a super user can change the assignee; for everyone else the spinner is disabled and
		// cannot take focus, so it just shows the preset choice.
		if (permessiUtil.isSuperUser()) {
			incaricatoSpinner.setFocusable(true);
			incaricatoSpinner.setFocusableInTouchMode(true);
			incaricatoSpinner.setEnabled(true);
		} else {
			incaricatoSpinner.setEnabled(false);
			incaricatoSpinner.setFocusable(false);
			incaricatoSpinner.setFocusableInTouchMode(false);
		}
		incaricatoSpinner.requestFocus();

		// Gaining focus opens the dropdown at once. The listener is registered after the
		// requestFocus call above, so that call does not trigger it.
		incaricatoSpinner.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus) incaricatoSpinner.performClick();
		});

		hours_value = view.findViewById(R.id.hours_value);
		minutes_value = view.findViewById(R.id.minutes_value);
		tariffa_container = view.findViewById(R.id.tariffa_container);
		tariffa = (CapsTextView) view.findViewById(R.id.tariffa);
		txtTariffaLabel = (CapsTextView) view.findViewById(R.id.txtTariffaLabel);
		tariffa_container.setOnClickListener(this);
		allegati_container = view.findViewById(R.id.allegati_container);
		checklist_container = view.findViewById(R.id.checklist_container);
		iconChecklist =view.findViewById(R.id.iconChecklist);
		txtChecklistLabel = view.findViewById(R.id.txtChecklistLabel);
		labelDescriptionStatusChecklist = view.findViewById(R.id.labelDescriptionStatusChecklist);
		txt_allegatiAttivitaLabel = view.findViewById(R.id.txt_allegatiAttivitaLabel);

		// Opens the attachment list for this activity, keyed by the activity id with the
		// intervento id as reference. The row is only shown when the intervento id is set, see the
		// end of draw().
		allegati_container.setOnClickListener(v -> {
			Intent subSectionIntent = new Intent(getActivity(), SubSectionActivity.class);
			subSectionIntent.putExtra("title", attivitaIntervento.getInterventi_attivita_titolo());
			subSectionIntent.putExtra("subtitle", getString(R.string.allegati));
			subSectionIntent.putExtra("allegati_section_type", AllegatiSectionType.ATTIVITA.toString());
			subSectionIntent.putExtra("module_type", ModuleType.MOD_INTERVENTI.toString());
			subSectionIntent.putExtra("section_id", attivitaIntervento.getInterventi_attivita_id());
			subSectionIntent.putExtra("ref_id", attivitaIntervento.getInterventi_attivita_intervento_id());
			subSectionIntent.putExtra("flag_fragment", SubSectionActivity.FLAG_UPDATE_ALLEGATI);
			subSectionIntent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_INTERVENTI);
			startActivity(subSectionIntent);
		});

		// Cleared so that the next getAttivita() call takes a fresh clone of the item at the
		// current position whenever the view is rebuilt.
		attivitaIntervento = null;

		firstRun = true;
		BottomBarView bottomBarView = view.findViewById(R.id.bottom_bar);
		// Back only reaches the host when it is an AttivitaInterventoActivity that is not
		// finishing.
		bottomBarView.addButton(BottomBarButton.BACK, view -> {
			if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof AttivitaInterventoActivity){
				getActivity().onBackPressed();
			}
		});

		// update() ends by calling the listener, so save does nothing while the fragment is
		// detached.
		bottomBarView.addButton(BottomBarButton.SAVE, view -> {
			if (interactionListener != null) {
				update();
			}
		});

		// A non-negative position marks an item already in the list; only then, and when canDelete
		// allows it for this intervento, is a delete button added, and it removes the item at that
		// position.
		if(AttivitaInterventoActivity.attivitaInterventoPosition>=0 && getAttivita().canDelete(getActivity(), interactionListener.getIntervento())){
			bottomBarView.addButton(BottomBarButton.DELETE, view -> {
				if (interactionListener != null) {
					interactionListener.delete(AttivitaInterventoActivity.attivitaInterventoPosition);
				}
			});
		}

		draw();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Fills every widget from getAttivita() and registers the pickers and buttons; it runs from
	 * onCreateView and again after a checklist result, so each call replaces the listeners set
	 * before.
	 */
	public void draw() {
		// The heading shows the intervento number only when its counter is positive; otherwise the
		// layout text stays.
		if(title != null) {
			if(interactionListener != null && interactionListener.getIntervento() != null) {
				if(interactionListener.getIntervento().getInterventoContatore()>0) {
					title.setText(getResources().getString(R.string.intervento) + " N. " + interactionListener.getIntervento().getInterventoContatore());
				}
			}
		}


		// The host must be an AttivitaInterventoActivity, whose intervento supplies the default
		// date and times below.
		final AttivitaInterventoActivity activity = (AttivitaInterventoActivity) getActivity();
		// Without a stored date the later of the intervento date and today is shown: today's or a
		// future intervento date is kept, a past one is replaced by today. Only the label is set
		// here; update() copies it into the activity.
		if (!TextUtils.isEmpty(getAttivita().getInterventi_attivita_data())) {
			date.setText(getAttivita().getInterventi_attivita_data());
		} else {
			String initDate = "";
			Date dateIntervento = activity.intervento.getInterventoData();

			if (DateUtils.isSameDay(dateIntervento, new Date())) {
				initDate = DateUtils.date2TexualDate(activity.intervento.getInterventoData(), DateUtils.ITALIAN_DATEFORMAT);
			} else if (dateIntervento.after(new Date())) {
				initDate = DateUtils.date2TexualDate(activity.intervento.getInterventoData(), DateUtils.ITALIAN_DATEFORMAT);
			} else {
				initDate = DateUtils.date2TexualDate(new Date(), DateUtils.ITALIAN_DATEFORMAT);
			}

			date.setText(initDate);
		}
		// The picker opens on the date in the label, or on the same default as above when the
		// label is empty or does not parse.
		dateContainer.setOnClickListener(view -> {
			Date nowDate = null;
			if (!TextUtils.isEmpty(date.getText().toString())) {
				try {
					Date d = DateUtils.textualDate2Date(date.getText().toString(), DateUtils.ITALIAN_DATEFORMAT, null);
					if (d != null) {
						nowDate = d;
					}
				} catch (Exception ex) {
					// an unparsable date falls back to the intervento date below
				}
			}

			if (nowDate == null) {
				Date dateIntervento = activity.intervento.getInterventoData();
				if (DateUtils.isSameDay(dateIntervento, new Date())) {
					nowDate = dateIntervento;
				}else if (dateIntervento.after(new Date())) {
					nowDate = dateIntervento;
				} else {
					nowDate = new Date();
				}
			}

			final Calendar calendar = Calendar.getInstance();
			calendar.setTime(nowDate);
			// The chosen day is written both to the working copy and to the label, in the same
			// format as the label.
			DatePickerDialog dialog = DatePickerDialog.newInstance((view12, year, monthOfYear, dayOfMonth) -> {
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				getAttivita().setInterventi_attivita_data(DateUtils.date2TexualDate(calendar.getTime(), DateUtils.ITALIAN_DATEFORMAT));
				date.setText(DateUtils.date2TexualDate(calendar.getTime(), DateUtils.ITALIAN_DATEFORMAT));
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
		});

		// The current start label is parsed with a fixed date in front so it reads as a full
		// date-time; the picker then opens on that hour.
		timeStartContainer.setOnClickListener(view -> {

			Calendar nowTime = Calendar.getInstance();
			long time = -1L;
			if (!TextUtils.isEmpty(startTime.getText().toString())) {
				Date d = DateUtils.textualDate2Date("01/01/1970 " + startTime.getText().toString(), DateUtils.ITALIAN_DATETIMEFORMAT, null);
				if (d != null) {
					time = d.getTime();
				}
			}
			if (time == -1L) {
				Date dateIntervento = activity.intervento.getInterventoData();

				// Without a usable label: an intervento on another day opens at the intervento's
				// own time, an intervento later today opens at 08:00, and one earlier today opens
				// at the current time.
				if (!DateUtils.isSameDay(dateIntervento, new Date())) {
					nowTime.setTime(dateIntervento);
				} else if (dateIntervento.after(new Date())) {
					nowTime.set(Calendar.HOUR_OF_DAY, 8);
					nowTime.set(Calendar.MINUTE, 0);
					nowTime.set(Calendar.SECOND, 0);
				}
				time = nowTime.getTimeInMillis();
			}
			openOraDialog(time, AttivitaInterventoActivity.SUBSECTION_START_ORA_REQUEST,false );
		});
		// An existing end label is parsed the same way as the start label; an empty one falls back
		// to a fixed instant.
		timeEndContainer.setOnClickListener(view -> {
			long time = Calendar.getInstance().getTimeInMillis();
			if (!endTime.getText().toString().trim().isEmpty()) {
				Date d = DateUtils.textualDate2Date("01/01/1970 " + endTime.getText().toString(), DateUtils.ITALIAN_DATETIMEFORMAT, null);
				if (d != null) {
					time = d.getTime();
				}
			} else {
				// Minus one hour, so the picker starts at the hour of the instant one hour before
				// the epoch in the device time zone.
				time = -1L * 60L * 60L * 1000L;
			}

			openOraDialog(time, AttivitaInterventoActivity.SUBSECTION_END_ORA_REQUEST,true);
		});

		// Without a stored start, a future intervento starts at 08:00 and any other at the current
		// time. Unlike the date, this default is written to the working copy at once.
		if (!TextUtils.isEmpty(getAttivita().getInterventi_attivita_dalle_ore())) {
			startTime.setText(getAttivita().getInterventi_attivita_dalle_ore());
		} else {
			String h = "";
			if (activity.intervento.getInterventoData().after(new Date())) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, 8);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				h = DateUtils.date2TexualDate(calendar.getTime(), DateUtils.TIMEFORMAT_PARTIAL);

			} else {
				h = DateUtils.date2TexualDate(new Date(), DateUtils.TIMEFORMAT_PARTIAL);
			}

			getAttivita().setInterventi_attivita_dalle_ore(h);
			startTime.setText(h);
		}

		if (!TextUtils.isEmpty(getAttivita().getInterventi_attivita_alle_ore())) {
			endTime.setText(getAttivita().getInterventi_attivita_alle_ore());
		}

		if(getAttivita().getInterventi_attivita_titolo()!=null) {
			activityTitle.setText(getAttivita().getInterventi_attivita_titolo());
		}

		// The duration is read as hours and minutes split on a dot, or as whole hours. Example:
		// "2.30" sets the bars to 2 and 30; "3" sets hours to 3 and the minutes label to 0,
		// leaving the minutes bar as it was. A value that does not parse leaves both bars
		// unchanged.
		if (!TextUtils.isEmpty(getAttivita().getInterventi_attivita_durata())) {

			try {
				if (getAttivita().getInterventi_attivita_durata().contains(".")) {
					String[] durata = getAttivita().getInterventi_attivita_durata().split("\\.");
					Integer hours = Integer.parseInt(durata[0]);
					Integer minutes = Integer.parseInt(durata[1]);

					this.hours.setProgress(hours);
					this.hours_value.setText(hours + "");

					this.minutes.setProgress(minutes);
					this.minutes_value.setText(minutes + "");
				} else {
					Integer hours = Integer.parseInt(getAttivita().getInterventi_attivita_durata());
					this.hours.setProgress(hours);
					this.hours_value.setText(hours + "");
					this.minutes_value.setText("0");
				}
			} catch (Exception ex) {

			}
		}

		btnStart = view.findViewById(R.id.btnStart);
		btnStop = view.findViewById(R.id.btnStop);

		// The stored value uses the TIMEFORMAT pattern while the label shows hours and minutes;
		// update() later stores the label text over it.
		btnStart.setOnClickListener(v -> {
			String h = DateUtils.date2TexualDate(new Date(), DateUtils.TIMEFORMAT);
			getAttivita().setInterventi_attivita_dalle_ore(h);

			startTime.setText(new SimpleDateFormat("HH:mm").format(new Date()));

			checkPicker();
		});

		btnStop.setOnClickListener(v -> {
			String h = DateUtils.date2TexualDate(new Date(), DateUtils.TIMEFORMAT);
			getAttivita().setInterventi_attivita_alle_ore(h);
			endTime.setText(new SimpleDateFormat("HH:mm").format(new Date()));

			checkPicker();
		});

		// The bars only update their labels; the duration is rebuilt from their progress when
		// update() runs.
		hours.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				hours_value.setText(String.valueOf(i));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		minutes.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				minutes_value.setText(i + "");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		if (!TextUtils.isEmpty(getAttivita().getInterventi_attivita_descrizione())) {
			description.setText(getAttivita().getInterventi_attivita_descrizione());
		}

		drawIncaricato();

		// A plain user sees only their own entry from the shared list, or none if it is missing
		// there; anyone else gets the whole shared list.
		List<Utente> utentes = new ArrayList<>();
		Utente currentUser = AppUtility.getCurrentUser(getActivity());
		if (AppUtility.currentUserIsRoleUser(getActivity())) {
			Utente currentUserFromUtenti = findMathUser(currentUser);
			if (currentUserFromUtenti != null)
				utentes.add(currentUserFromUtenti);
		} else {
			if (AttivitaInterventoActivity.utenti != null) {
				utentes = AttivitaInterventoActivity.utenti;
			}
		}
		utenti =  utentes;


		// Null entries get an empty label so label positions stay equal to indexes in utenti.
		List<String> utent = new ArrayList<>();

		for (int i = 0; i < utenti.size(); i++) {
			if (utenti.get(i) !=null) {
				utent.add(utenti.get(i).getUtenteNome());
			} else {
				utent.add("");
			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.itemlist_attivita_intervento_incaricato_02, utent);
		incaricatoSpinner.setAdapter(adapter);

		// A stored assignee id is selected when present in the list; if it is missing, the
		// logged-in user is selected instead. An id that is zero or less, or an empty list, leaves
		// the spinner's default selection, and a non-numeric id is caught and printed.
		if (getAttivita() != null && !TextUtils.isEmpty(getAttivita().getInterventi_attivita_incaricato_id())) {
			try {
				int currentUserPosition = 0;
				int incaricatoId = Integer.parseInt(getAttivita().getInterventi_attivita_incaricato_id());
				if(incaricatoId > 0 && ListUtils.size(utenti) > 0) {
					currentUserPosition = -1;
					for(int i=0; i < utenti.size(); i++) {
						if(utenti.get(i) != null && utenti.get(i).getUtenteID() > 0 && utenti.get(i).getUtenteID() == incaricatoId) {
							currentUserPosition = i;
							break;
						}
					}
					if(currentUserPosition >= 0){
						incaricatoSpinner.setSelection(currentUserPosition, false);
					}else{
						currentUserPosition = -1;
						int loggedUserId = AppUtility.getCurrentUserId(getActivity());
						if(loggedUserId > 0 && ListUtils.size(utenti) > 0) {
							for(int i=0; i < utenti.size(); i++) {
								if(utenti.get(i) != null && utenti.get(i).getUtenteID() > 0 && utenti.get(i).getUtenteID() == loggedUserId) {
									currentUserPosition = i;
									break;
								}
							}
							if(currentUserPosition >= 0){
								incaricatoSpinner.setSelection(currentUserPosition, false);
							}
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

            // In this branch the selection listener is added after the preset selection is made.
            addListenerUserPicker();

		} else {
            // In this branch the listener is added before the logged-in user is preselected.
            addListenerUserPicker();

			try {
				int currentUserPosition = 0;

				int loggedUserId = AppUtility.getCurrentUserId(getActivity());
				if(loggedUserId > 0 && ListUtils.size(utenti) > 0) {
					currentUserPosition = -1;
					for(int i=0; i < utenti.size(); i++) {
						if(utenti.get(i) != null && utenti.get(i).getUtenteID() > 0 && utenti.get(i).getUtenteID() == loggedUserId) {
							currentUserPosition = i;
							break;
						}
					}
					if(currentUserPosition >= 0){
                        incaricatoSpinner.setSelection(currentUserPosition);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

        // Shows the tariff row for the selected assignee and fills in a tariff id when one
        // applies.
        updateTariffa();

		// Attachments and checklists need the intervento id. Checklists start hidden here and
		// loadCheckListContainer shows them only when the server reports them.
		if(getAttivita()!=null && getAttivita().getInterventi_attivita_intervento_id() != null) {
			allegati_container.setVisibility(View.VISIBLE);
			txt_allegatiAttivitaLabel.setVisibility(View.VISIBLE);
			txtChecklistLabel.setVisibility(View.GONE);
			checklist_container.setVisibility(View.GONE);
			loadCheckListContainer();
		}else{
			allegati_container.setVisibility(View.GONE);
			txt_allegatiAttivitaLabel.setVisibility(View.GONE);
			txtChecklistLabel.setVisibility(View.GONE);
			checklist_container.setVisibility(View.GONE);
		}

    }
	/**
	 * Asks the server for the checklists tied to this intervento and activity, and shows a row
	 * counting the ones still to complete. Every path that does not reach the success branch hides
	 * the row and its label.
	 */
	public void loadCheckListContainer(){
		Utente currentUser = Utente.getCurrentUser(getActivity());
		// Without the checklist module there is no request, and the row stays hidden.
		if (currentUser ==null || !currentUser.isModuloChecklist()){
			checklist_container.setVisibility(View.GONE);
			txtChecklistLabel.setVisibility(View.GONE);
			return;
		}

		WsCheckList.relations(ModuleType.toCheckListType(ModuleType.MOD_INTERVENTI),
				  String.valueOf(attivitaIntervento.getInterventi_attivita_intervento_id()),
				  String.valueOf(attivitaIntervento.getInterventi_attivita_id()), new ApiCallback() {
					  @Override
					  public void onResponse(int statusCode, JSONObject responseObject) {
						  // An answer that arrives after this fragment has left its screen is
						  // dropped.
						  if (!isAdded()) return;
						  // The HTTP status must be 200 and the body's status_code must be 1; any
						  // other body code and its message go to Ws.checkWsStatusCode.
						  if (statusCode == 200) {
							  try {
								  int status = responseObject.getInt("status_code");
								  String message = responseObject.getString("message");
								  if (status == 1) {
									  JSONArray checklistJSON = responseObject.getJSONObject("data").getJSONArray("checklist");
										int count = 0;
										int index = 0;
									  // count the checklists the user can still complete
									  while (index < checklistJSON.length()) {
										  JSONUtil json = new JSONUtil(checklistJSON.getJSONObject(index));
										  ChecklistContainer c = new ChecklistContainer(json,ModuleType.MOD_INTERVENTI);
										  // A checklist counts only when it is not completed and
										  // canEdit allows the current activity to edit it.
										  // Example: three checklists, one completed and two
										  // editable, give a count of 2.
										  if (c.getStatus() != ChecklistContainer.State.COMPLETED && c.canEdit(getActivity())){
											  count++;
										  }
										  index++;
									  }
										// A positive count shows the "to complete" text on the
										// checklist_to_compile colour with a white icon; zero
										// shows the all-done text in black on the no_checklist
										// colour.
										if(count>0) {
											labelDescriptionStatusChecklist.setText(getString(R.string.devi_completare) +
													" " + count + " " + getString(R.string.checklist));
											checklist_container.setBackgroundColor(getResources().getColor(R.color.checklist_to_compile));
											labelDescriptionStatusChecklist.setTextColor(getResources().getColor(R.color.white));
											iconChecklist.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white),
													android.graphics.PorterDuff.Mode.SRC_IN);
										}else{
											labelDescriptionStatusChecklist.setText(getString(R.string.tutte_le_checklist_sono_gi_state_compilate));
											checklist_container.setBackgroundColor(getResources().getColor(R.color.no_checklist));
											labelDescriptionStatusChecklist.setTextColor(getResources().getColor(R.color.black));
											iconChecklist.setColorFilter(ContextCompat.getColor(getActivity(), R.color.black),
													android.graphics.PorterDuff.Mode.SRC_IN);
										}
									  checklist_container.setVisibility(View.VISIBLE);
									  txtChecklistLabel.setVisibility(View.VISIBLE);
									  checklist_container.setOnClickListener(view->{
											  Intent subSectionIntent = new Intent(getActivity(), SubSectionActivity.class);
											  subSectionIntent.putExtra("title", attivitaIntervento.getInterventi_attivita_titolo());
											  subSectionIntent.putExtra("title_id", R.string.attivita);
											  subSectionIntent.putExtra("subtitle", getString(R.string.checklist));
											  subSectionIntent.putExtra("module_type", ModuleType.MOD_INTERVENTI.toString());
											  // These ids are kept as strings on the attivita and
											  // are parsed here. A non-numeric value throws inside
											  // the click handler; no assignee is sent as -1.
											  subSectionIntent.putExtra("sub_ref_id", Long.parseLong(attivitaIntervento.getInterventi_attivita_id()));
											  subSectionIntent.putExtra("module_id", Integer.parseInt(attivitaIntervento.getInterventi_attivita_intervento_id()));
											  subSectionIntent.putExtra("flag_fragment", SubSectionActivity.FLAG_LIST_CHECKLIST);
											  subSectionIntent.putExtra("contatore", Integer.parseInt(attivitaIntervento.getInterventi_attivita_id()));
											  subSectionIntent.putExtra("editMode", true);
											  subSectionIntent.putExtra("assigned_uid", TextUtils.isEmpty(attivitaIntervento.getInterventi_attivita_incaricato_id()) ? -1L : Long.parseLong(attivitaIntervento.getInterventi_attivita_incaricato_id()));
											  subSectionIntent.putExtra("filter_ref_type", "INTERVENTO_CATEGORIA");
											  // The category filter is read from the static
											  // intervento on DettaglioIntervento when the row is
											  // clicked.
											  subSectionIntent.putExtra("filter_ref_id", String.valueOf(DettaglioIntervento.intervento.getInterventoCategoriaId()));
											  subSectionIntent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_INTERVENTI);
											  // Started through the host activity under
											  // REQUEST_UPDATE_CHECKLIST.
											  getActivity().startActivityForResult(subSectionIntent, REQUEST_UPDATE_CHECKLIST);
										  });
									  // Returning here skips the hiding lines after the try block,
									  // which every other outcome reaches.
									  return;
								  } else {
									  Ws.checkWsStatusCode(status, message);
								  }
							  } catch (JSONException e) {
								  e.printStackTrace();
							  }
						  }
						  checklist_container.setVisibility(View.GONE);
						  txtChecklistLabel.setVisibility(View.GONE);
					  }
					  @Override
					  public void onFail(ApiError error) {
						  // 999 marks a cancelled request
						  if (error.getCode() != 999) {
							  JSONObject responseJSON = error.getData();
							  if (responseJSON != null) {
								  try {
									  responseJSON.getInt("status_code");
								  } catch (JSONException e) {
									  e.printStackTrace();
								  }
								  try {
									  // The server message is passed on with -1 as the status
									  // code.
									  Ws.checkWsStatusCode(-1, responseJSON.getString("message"));
								  } catch (JSONException e) { }
							  }
						  }
						  checklist_container.setVisibility(View.GONE);
						  txtChecklistLabel.setVisibility(View.GONE);
					  }
				  });
	}

	/**
	 * Registers the spinner listener that copies the picked user into the working copy as assignee
	 * and then resets the tariff.
	 */
	public void addListenerUserPicker() {
		incaricatoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				Utente utente = null;
				// An index outside utenti, or a null entry, leaves the assignee fields untouched,
				// but the tariff is still cleared and recomputed below.
				if (i >= 0 && i < utenti.size()) {
					utente = utenti.get(i);
				}
				if (utente != null) {
					String incaricato = utente.getUtenteNome();

					if (!TextUtils.isEmpty(incaricato)) {
						// A name with no space is stored as surname only and the first name keeps
						// its earlier value. Otherwise the last word becomes the surname and the
						// rest the first name. Example: "A B C" gives first name "A B" and surname
						// "C"; " X" splits into "" and "X".
						if (!incaricato.contains(" ")) {
							getAttivita().setIncaricato_cognome(incaricato);
						} else {
							String incaricatoNome = "";
							String incaricatoCognome = "";
							String[] chunk = incaricato.split(" ");
							if (chunk.length == 1) {
								incaricatoCognome = chunk[0];
							} else if (chunk.length == 2) {
								incaricatoNome = chunk[0];
								incaricatoCognome = chunk[1];
							} else if (chunk.length > 2) {
								incaricatoNome = "";
								for (int j = 0; j < (chunk.length - 1); j++) {
									incaricatoNome += (incaricatoNome.length() > 0) ? " " + chunk[j] : chunk[j];
								}
								incaricatoCognome = chunk[chunk.length - 1];
							}

							getAttivita().setIncaricato_nome(incaricatoNome);
							getAttivita().setIncaricato_cognome(incaricatoCognome);
						}

						// Id and avatar fields are copied only when the user's name is non-empty.
						getAttivita().setInterventi_attivita_incaricato_id("" + utente.getUtenteID());
						getAttivita().setIncaricato_avatar(utente.getUtenteAvatar());
						getAttivita().setIncaricato_avatar_color(utente.getUtenteAvatarColor());
						getAttivita().setIncaricato_avatar_text_color(utente.getUtenteAvatarTextColor());
					}
				}

				drawIncaricato();

				// Clearing the tariff makes updateTariffa pick the new assignee's default tariff,
				// or the first one, rather than keep a tariff of the old assignee.
				attivitaIntervento.setInterventi_attivita_tariffa_id(null);
				attivitaIntervento.setInterventi_attivita_tariffa_titolo(null);

				updateTariffa();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}

	/**
	 * Works from the user at the spinner's position. A stored tariff id that the user has keeps
	 * it; otherwise the first tariff with default flag 1 is used, or else the first in the list. A
	 * user with no tariffs hides the row.
	 */
	public void updateTariffa(){
		if(incaricatoSpinner.getSelectedItemPosition() == -1){
			return;
		}

		// Also returns when the position is past the end of utenti, so no lookup runs.
		if(incaricatoSpinner.getSelectedItemPosition() >= utenti.size()){
			return;
		}

		Utente currentUser = utenti.get(incaricatoSpinner.getSelectedItemPosition());

		if(attivitaIntervento != null && attivitaIntervento.getInterventi_attivita_tariffa_id() != null && !attivitaIntervento.getInterventi_attivita_tariffa_id().trim().isEmpty()){
			if(currentUser.getUtente_tariffe() != null && currentUser.getUtente_tariffe().size() > 0){

				tariffa_container.setVisibility(View.VISIBLE);
				txtTariffaLabel.setVisibility(View.VISIBLE);

				boolean found = false;
				for(Tariffa tar : currentUser.getUtente_tariffe()){
					// The stored id is parsed as an integer for the comparison; a non-numeric id
					// throws here.
					if(tar.getId() == Integer.parseInt(attivitaIntervento.getInterventi_attivita_tariffa_id())){
						tariffa.setText(Ws.getStringResourceByName(getActivity(), "key", tar.getTitolo()));
						attivitaIntervento.setInterventi_attivita_tariffa_id("" + tar.getId());
						found = true;
						break;
					}
				}

				// The stored id is not one of this user's tariffs, so the default flag decides.
				if(!found){
					for(Tariffa tar : currentUser.getUtente_tariffe()){
						if(tar.getDefault_() == 1){
							tariffa.setText(Ws.getStringResourceByName(getActivity(), "key", tar.getTitolo()));
							attivitaIntervento.setInterventi_attivita_tariffa_id("" + tar.getId());
							found = true;
							break;
						}
					}
				}


				// No match and no default: the first tariff is used. Example: tariffs with ids 4
				// and 9, neither flagged default and neither equal to the stored id, give 4.
				if(!found && currentUser.getUtente_tariffe().size() > 0){
					tariffa.setText(Ws.getStringResourceByName(getActivity(), "key", currentUser.getUtente_tariffe().get(0).getTitolo()));
					attivitaIntervento.setInterventi_attivita_tariffa_id("" + currentUser.getUtente_tariffe().get(0).getId());
				}
			}else{
				tariffa_container.setVisibility(View.GONE);
				txtTariffaLabel.setVisibility(View.GONE);
			}
		}else{
			// No tariff stored yet: the same default-then-first choice fills one in.
			if(currentUser.getUtente_tariffe() != null && currentUser.getUtente_tariffe().size() > 0){
				tariffa_container.setVisibility(View.VISIBLE);
				txtTariffaLabel.setVisibility(View.VISIBLE);

				boolean selected = false;
				for(Tariffa tar : currentUser.getUtente_tariffe()){
					if(tar.getDefault_() == 1) {
						tariffa.setText(Ws.getStringResourceByName(getActivity(), "key", tar.getTitolo()));
						attivitaIntervento.setInterventi_attivita_tariffa_id("" + tar.getId());
						selected = true;
						break;
					}
				}

				if(!selected && currentUser.getUtente_tariffe().size() > 0){
					tariffa.setText(Ws.getStringResourceByName(getActivity(), "key", currentUser.getUtente_tariffe().get(0).getTitolo()));
					attivitaIntervento.setInterventi_attivita_tariffa_id("" + currentUser.getUtente_tariffe().get(0).getId());
				}
			}else{
				tariffa_container.setVisibility(View.GONE);
				txtTariffaLabel.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Returns the entry of the shared user list whose id equals the given user's id, or null when
	 * the user is null, has an id below 1, or is absent from the list.
	 */
	private Utente findMathUser(Utente currentUser) {

		if (currentUser == null || currentUser.getUtenteID() < 1) return null;

		if (AttivitaInterventoActivity.utenti != null) {
			for (int i = 0; i < AttivitaInterventoActivity.utenti.size(); i++) {
				if (AttivitaInterventoActivity.utenti.get(i) != null &&
					AttivitaInterventoActivity.utenti.get(i).getUtenteID() == currentUser.getUtenteID()) {
					return AttivitaInterventoActivity.utenti.get(i);
				}
			}
		}

		return null;
	}

	/**
	 * The assignee card is shown only while an assignee id is stored; the name shown joins first
	 * name and surname, either of which may be empty.
	 */
	public void drawIncaricato() {
		if (!TextUtils.isEmpty(getAttivita().getInterventi_attivita_incaricato_id())) {
			incaricatoSelected.setVisibility(View.VISIBLE);

			String avatar = getAttivita().getIncaricato_avatar();
			String color = getAttivita().getIncaricato_avatar_color();
			String tcolor = getAttivita().getIncaricato_avatar_text_color();

			String nome = getAttivita().getIncaricato_nome();
			avatarView.loadImage(nome, avatar, color, tcolor);
			String utente = "";
			if (!TextUtils.isEmpty(getAttivita().getIncaricato_nome())) {
				utente += getAttivita().getIncaricato_nome();
			}
			if (!TextUtils.isEmpty(getAttivita().getIncaricato_cognome())) {
				utente += " " + getAttivita().getIncaricato_cognome();
			}
			incaricatoTitle.setText(utente);
		} else {
			incaricatoSelected.setVisibility(View.GONE);
		}
	}

	// requestCode 1012 picks the start time, 1013 the end time
	private void openOraDialog(final long time, final int requestCode,boolean isAlleOre) {
		// The dialog opens on the hour and minute of the given instant; the callback changes only
		// the hour and minute, so the date part of that instant is kept.
		orario = Calendar.getInstance();
		orario.setTimeInMillis(time);

		TimePickerDialog dialog = TimePickerDialog.newInstance((view, hourOfDay, minute, second) -> {

			orario.set(Calendar.HOUR_OF_DAY, hourOfDay);
			orario.set(Calendar.MINUTE, minute);

			try {
				switch (requestCode) {
					// Start time: a value later than the stored end is refused with a message. The
					// comparison uses full instants, so the date carried by orario takes part in
					// it.
					case AttivitaInterventoActivity.SUBSECTION_START_ORA_REQUEST:
						String end_attivita = getAttivita().getInterventi_attivita_alle_ore();
						if (end_attivita != null && !end_attivita.trim().isEmpty()) {
							Date data_fine_attivita = DateUtils.textualDate2Date(
								end_attivita,
								DateUtils.TIMEFORMAT,
								null
							);
							// A start later than the stored end is refused. An end that does not parse
							// is not compared, so the start is still stored.
							if (data_fine_attivita != null && orario.getTimeInMillis() > data_fine_attivita.getTime()) {
								Toast.makeText(getActivity(), R.string.ora_inizio_maggiore_ora_fine, Toast.LENGTH_SHORT).show();
								return;
							}
						}

						String h = DateUtils.date2TexualDate(orario.getTime(), DateUtils.TIMEFORMAT);
						getAttivita().setInterventi_attivita_dalle_ore(h);

						startTime.setText(h);

						checkPicker();

						break;
					case AttivitaInterventoActivity.SUBSECTION_END_ORA_REQUEST:

						// A time whose instant is at or before the epoch clears the end time
						// instead of storing it. That can happen when orario still carries the
						// date of the minus-one-hour fallback; which hours fall there depends on
						// the device time zone.
						if (orario.getTimeInMillis() < 1) {
							getAttivita().setInterventi_attivita_alle_ore("");

							endTime.setText("");
						} else {

							Date dataAlleOre =  orario.getTime()  ;

							String oradalle = getAttivita().getInterventi_attivita_dalle_ore();
							if (oradalle != null) {
								Date dataDalleOre=DateUtils.textualDate2Date(oradalle,DateUtils.TIMEFORMAT, null);
								// An end earlier than the stored start is refused. A start that does not
								// parse is not compared, so the end is still stored.
								if (dataDalleOre != null && dataDalleOre.getTime()>dataAlleOre.getTime()) {
									Toast.makeText(getActivity(), R.string.ora_inizio_maggiore_ora_fine, Toast.LENGTH_SHORT).show();
									return;
								}
							}

							String m = DateUtils.date2TexualDate(dataAlleOre, DateUtils.TIMEFORMAT);
							getAttivita().setInterventi_attivita_alle_ore(m);

							endTime.setText(m);
						}

						// Runs after both clearing and storing the end time; with the end label
						// empty, checkPicker changes nothing.
						checkPicker();

						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}, orario.get(Calendar.HOUR_OF_DAY), orario.get(Calendar.MINUTE), true);
		dialog.show(getActivity().getSupportFragmentManager(), "TimePickerDialog");
	}


	public static EditAttivitaInterventoFragment newInstance() {
		return new EditAttivitaInterventoFragment();
	}

	@Override
	public void onLoad() {

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host is cast to the listener only when it is an AttivitaInterventoActivity; any
		// other host leaves the listener null.
		if (context instanceof AttivitaInterventoActivity) {
			interactionListener = (AttivitaInterventoInteractionListener) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		interactionListener = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case REQUEST_CHANGE_TARIFFA: {
				if (resultCode == Activity.RESULT_OK) {
					// A result without tariffa_id stores "-1" as the tariff id.
					int tariffaId = data.getIntExtra("tariffa_id", -1);
					String tariffaNome = data.getStringExtra("tariffa_nome");
					tariffa.setText(tariffaNome);
					attivitaIntervento.setInterventi_attivita_tariffa_id("" + tariffaId);
				}
			}
			break;
			case REQUEST_UPDATE_CHECKLIST:
				// Redraws everything from the working copy, which is not reset here, so unsaved
				// edits stay and the checklist count is reloaded.
				draw();
			break;
		}
	}

	/**
	 * With auto duration on and both time labels set, sets the duration bars to the time between
	 * start and end.
	 */
	private void checkPicker() {

		if (!isAutodurata()) return;

		if (!TextUtils.isEmpty(startTime.getText().toString()) && !TextUtils.isEmpty(endTime.getText().toString())) {
			// Both labels get the same fixed date, so only the time of day counts.
			Date dataInzio = DateUtils.textualDate2Date("01/01/2000 " + startTime.getText().toString(), DateUtils.ITALIAN_DATETIMEFORMAT, null);
			Date dateFine = DateUtils.textualDate2Date("01/01/2000 " + endTime.getText().toString(), DateUtils.ITALIAN_DATETIMEFORMAT, null);

			if (dataInzio != null && dateFine != null) {
				// Example: 08:15 to 10:50 is 9300 seconds, giving 2 hours and (9300 - 7200) / 60 =
				// 35 minutes.
				long seconds = (dateFine.getTime() - dataInzio.getTime()) / 1000L;
				if (seconds < 0) {
					seconds = 0L;
				}
				// Gaps under a minute, and ends before the start after clamping to zero, leave the
				// bars as they were.
				if (seconds > 59) {
					int hours = (int) seconds / 3600;
					int minutes = (int) (seconds - hours * 3600) / 60;

					// Hours are clamped to the bar's maximum; minutes never exceed 59.
					if (hours > this.hours.getMax()) {
						hours = this.hours.getMax();
					}

					if (getActivity() != null) {
						try {
							this.hours.setProgress(hours);
							this.minutes.setProgress(minutes);
							hours_value.setText(hours + "");
							minutes_value.setText(minutes + "");

							// Stored with a colon, such as "2:35"; update() later overwrites this
							// field with the dotted form built from the bars.
							getAttivita().setInterventi_attivita_durata(hours + ":" + minutes);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Loads the working copy once: a clone of the item at the shared position, or a new empty
	 * activity when none is found there. Later calls return the same object until onCreateView
	 * resets the field.
	 */
	public AttivitaIntervento getAttivita() {
		if (attivitaIntervento == null) {
			AttivitaIntervento attivita = UpdateIntervento.getAttivita(AttivitaInterventoActivity.attivitaInterventoPosition);
			if (attivita == null) {
				attivitaIntervento = new AttivitaIntervento();
			} else {
				attivitaIntervento = clone(attivita);
			}
		}
		return attivitaIntervento;
	}

	/**
	 * A Gson round trip gives a separate object, so edits on the screen normally leave the list's
	 * item untouched until update() hands the copy back.
	 */
	private AttivitaIntervento clone(AttivitaIntervento attivita) {
		try {
			Gson gson = new Gson();
			String json = gson.toJson(attivita);
			attivita = gson.fromJson(json, AttivitaIntervento.class);
		} catch (Exception ex) {
			// on failure the original instance is returned
		}
		return attivita;
	}

	/**
	 * Checks the assignee first and then the title, showing the host's error dialog for the first
	 * one missing and saving nothing. Otherwise it writes every label into the working copy and
	 * passes it to the listener with the shared position.
	 */
	public void update() {

		if (TextUtils.isEmpty(getAttivita().getInterventi_attivita_incaricato_id())) {
			if (getActivity() != null && getActivity() instanceof AttivitaInterventoActivity) {
				((AttivitaInterventoActivity) getActivity()).displayErrorDialog(getContext().getString(R.string.error_attivita_intervento_empty_incaricato));
			}

			return;
		}

		if (TextUtils.isEmpty(activityTitle.getText().toString())) {
			if (getActivity() != null && getActivity() instanceof AttivitaInterventoActivity) {
				((AttivitaInterventoActivity) getActivity()).displayErrorDialog(getContext().getString(R.string.error_attivita_intervento_title_empty));
			}
			return;
		}

		// Two-digit fields joined by a dot: hours 3 and minutes 5 give "03.05"; hours 12 and
		// minutes 30 give "12.30". draw() splits this same form when the screen is rebuilt.
		String ore = hours.getProgress() > 9 ? hours.getProgress() + "" : "0" + hours.getProgress();
		ore += (minutes.getProgress() > 9 ? "." : ".0") + minutes.getProgress();

		getAttivita().setInterventi_attivita_titolo(activityTitle.getText().toString());
		getAttivita().setInterventi_attivita_data(date.getText().toString());
		getAttivita().setInterventi_attivita_dalle_ore(startTime.getText().toString());
		getAttivita().setInterventi_attivita_alle_ore(endTime.getText().toString());
		getAttivita().setInterventi_attivita_durata(ore);
		getAttivita().setInterventi_attivita_descrizione(description.getText().toString());

		interactionListener.update(getAttivita(), AttivitaInterventoActivity.attivitaInterventoPosition);
	}

	/**
	 * Any failure reading the preference counts as auto duration off.
	 */
	public boolean isAutodurata() {
		try {
			return SharedPreferenceDao.getAutodurata(getActivity());
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tariffa_container) {
				Utente currentUser = utenti.get(incaricatoSpinner.getSelectedItemPosition());

				// The picker opens only when the selected user has more than one tariff; with one
				// or none the click does nothing.
				if(currentUser != null && currentUser.getUtente_tariffe() != null && currentUser.getUtente_tariffe().size() > 1){
					// With no stored tariff the picker receives -1 as the current choice.
					int tariffaSelected = attivitaIntervento.getInterventi_attivita_tariffa_id() != null ? Integer.parseInt(attivitaIntervento.getInterventi_attivita_tariffa_id()) : -1;

					Intent subSectionIntent = new Intent(getActivity(), SubSectionActivity.class);
					subSectionIntent.putExtra("title_id", R.string.intervento);
					subSectionIntent.putExtra("subtitle_id", R.string.tariffa);
					subSectionIntent.putExtra("info_id", R.string.seleziona_la_tariffa);
					subSectionIntent.putExtra("flag_fragment", SubSectionActivity.FLAG_TARIFFA);
					subSectionIntent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_INTERVENTI);
					try {
						// A failure reading the intervento counter is printed and the extra is
						// left out.
						subSectionIntent.putExtra("module_id", interactionListener.getIntervento().getInterventoContatore());
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					subSectionIntent.putExtra("tariffa_id", tariffaSelected);
					subSectionIntent.putExtra("tariffe", utenti.get(incaricatoSpinner.getSelectedItemPosition()).getUtente_tariffe());

					if(!getActivity().isFinishing()) {
						if (getActivity() != null && !getActivity().isFinishing()) {
							getActivity().startActivityForResult(subSectionIntent, REQUEST_CHANGE_TARIFFA);
						}
					}
				}
		}
	}
}
