/*
 * Edits the start and end dates of the commessa held by the host UpdateCommessa activity.
 * onCreateView caches the date widgets, clears activity.frag_name when it names this class, and
 * calls onLoad. onLoad fills in the start date, using today when none is stored, and the end date.
 * It then wires each container to a DatePickerDialog. Both pickers keep the start date no later
 * than the end date: a choice that breaks this shows a toast and changes nothing. The clear icon
 * removes the end date.
 */
package app.landenor.syncrogest.commessa.updates;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.commessa.activities.UpdateCommessa;
import app.landenor.syncrogest.fragments.PageFragment;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.Date;

public class Durata extends PageFragment {
	/**
	 * Declared like Descrizione's codes, but onActivityResult here only passes results on to
	 * super.
	 */
	private static final int SUBSECTION_DATAINIZIO_REQUEST = 11000;
	private static final int SUBSECTION_DATAFINE_REQUEST = 12000;
	
	private UpdateCommessa activity;
	private View view;
	TextView title;
	/**
	 * Cached in onCreateView because the picker callbacks update these widgets after the user
	 * chooses a date.
	 */
	TextView data_inizio;
	ImageView data_fine_cancel;
	TextView data_fine;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (UpdateCommessa) getActivity();

		view = inflater.inflate(R.layout.fragupd_commessa_durata, container, false);
		
		title = (TextView) view.findViewById(R.id.title);
		data_inizio = (TextView) view.findViewById(R.id.commessa_data_inizio);
		data_fine_cancel = (ImageView) view.findViewById(R.id.commessa_data_fine_cancel);
		data_fine = (TextView) view.findViewById(R.id.commessa_data_fine);
		if (title != null) {
			if (activity != null && activity.commessa != null && activity.commessa.getCommessaContatore() > 0) {
				title.setText(getResources().getString(R.string.commessa) + " N. " + activity.commessa.getCommessaContatore());
			}
		}

		// frag_name is reset only when it holds this class's simple name, "Durata"; any other
		// value stays.
		if (activity.frag_name != null) {
			if(activity.frag_name.equals(this.getClass().getSimpleName()))
				activity.frag_name = null;
		}
		
		onLoad();
		return view;
	}

	@Override
	public void onLoad() {
		initDataInizioView();
		initDataFineView();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	private void initDataInizioView() {
		if (activity.commessa.getCommessaDataInizio() == null) {
			Calendar cal = Calendar.getInstance();
			// Calendar.MONTH is zero-based, hence the + 1; the text has no zero padding, so day 5
			// of month index 2 gives "5/3/" followed by the year.
			String data = cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR);
			// The default is passed as a String to the String overload of the setter; the label
			// below is then filled from getCommessaDataInizioString.
			activity.commessa.setCommessaDataInizio(data);
		}
		
		TextView tvDataInizio = (TextView) view.findViewById(R.id.commessa_data_inizio);
		tvDataInizio.setText(activity.commessa.getCommessaDataInizioString());
		
		ViewGroup vgDataInizio = (ViewGroup) view.findViewById(R.id.commessa_data_inizio_container);
		vgDataInizio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDataInizioDialog();
			}
		});
	}
	
	private void initDataFineView() {
		ImageView ivClearSelection = (ImageView) view.findViewById(R.id.commessa_data_fine_cancel);
		ivClearSelection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast selects the Date overload, since the setter also has a String overload
				// and a bare null would be ambiguous.
				activity.commessa.setCommessaDataFine((Date) null);
				TextView tvDataFine = (TextView) view.findViewById(R.id.commessa_data_fine);
		        tvDataFine.setText(R.string.seleziona);
		        v.setVisibility(View.GONE);
			};
		});
		
		Date data_fine = activity.commessa.getCommessaDataFine();

		// Without an end date, the label and the hidden clear icon keep their layout defaults.
		if (data_fine != null) {
			TextView tvDataFine = (TextView) view.findViewById(R.id.commessa_data_fine);
	        tvDataFine.setText(activity.commessa.getCommessaDataFineString());
	        ivClearSelection.setVisibility(View.VISIBLE);
		}
		
		ViewGroup vgDataFine = (ViewGroup) view.findViewById(R.id.commessa_data_fine_container);
		vgDataFine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDataFineDialog();
			}
		});
	}
	
	private void openDataInizioDialog() {
		Date date = activity.commessa.getCommessaDataInizio();
		
		Calendar calendar = Calendar.getInstance();
		// The picker opens on the stored start date, or on today when none is stored.
		calendar.setTime((date == null) ? new Date() : date);
		
		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
			new DatePickerDialog.OnDateSetListener() {
            	@Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear,	int dayOfMonth) {
            		// Only the year, month and day change; the time of day is carried over from
            		// the stored date or from the current moment.
            		calendar.set(Calendar.YEAR, year);
            		calendar.set(Calendar.MONTH, monthOfYear);
            		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

					Date data_fine = activity.commessa.getCommessaDataFine();

					// The new start is rejected only when it is strictly after the end; a start
					// equal to the end is accepted.
					if (data_fine != null && calendar.getTime().compareTo(data_fine) > 0) {
						Toast.makeText(activity, R.string.date_error, Toast.LENGTH_SHORT).show();
					} else {
						activity.commessa.setCommessaDataInizio(calendar.getTime());

						data_inizio.setText(activity.commessa.getCommessaDataInizioString());
					}
                }
            }, 
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
        );
		
		datePickerDialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
	}
	
	private void openDataFineDialog() {
		Date date = activity.commessa.getCommessaDataFine();
		
		Calendar calendar = Calendar.getInstance();
		// The picker opens on the stored end date, or on today when none is stored.
		calendar.setTime((date == null) ? new Date() : date);
		
		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
			new DatePickerDialog.OnDateSetListener() {
            	@Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear,	int dayOfMonth) {
            		calendar.set(Calendar.YEAR, year);
            		calendar.set(Calendar.MONTH, monthOfYear);
            		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

					Date data_inizio = activity.commessa.getCommessaDataInizio();
					Date nuova_data_fine = calendar.getTime();

					// Mirrors the start check: the new end is rejected only when the stored start
					// is strictly after it.
					if (data_inizio != null && data_inizio.compareTo(nuova_data_fine) > 0) {
						Toast.makeText(activity, R.string.date_error, Toast.LENGTH_SHORT).show();
					} else {
						activity.commessa.setCommessaDataFine(nuova_data_fine);

						data_fine.setText(activity.commessa.getCommessaDataFineString());
						// Setting an end date reveals the clear icon so it can be removed again.
						data_fine_cancel.setVisibility(View.VISIBLE);
					}
                }
            }, 
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
        );
		
		datePickerDialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
	}
}
