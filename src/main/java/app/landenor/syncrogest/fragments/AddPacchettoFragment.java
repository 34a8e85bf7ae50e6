/*
 * Shows a form for creating or editing a Pacchetto that belongs to a Commessa, and reports the
 * outcome to the host activity. newInstance packs the header resource ids, module id, commessa and
 * optional pacchetto into the arguments. onCreateView reads them back, wires the bottom bar and
 * fills the fields through loadData. Saving copies the fields into the pacchetto, validates it and
 * sends it to WsCommesse.insertUpdatePacchetto. Deleting is offered only for a package that
 * already has an id, and it calls WsCommesse.removePacchetto. The host activity must implement
 * OnFinishListener and extend MenuActivity, because both casts run when the view is created.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Commessa;
import app.landenor.syncrogest.entities.Pacchetto;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsCommesse;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPacchettoFragment extends GenericFragment
{
	private View view;
	private Activity activity;

	private int title_id;
	private int subtitle_id;
	private int module_id;
	private Commessa commessa;
	private Pacchetto pacchetto;

	EditText title;
	EditText quantita;
	EditText descrizione;

	TextView dialog_title;
	TextView dialog_subtitle;
	LinearLayout layoutPrice;

	private OnFinishListener mListener;
	/**
	 * Implemented by the host activity. onPacchettoCancel follows Back or a successful delete. The
	 * argument of onPacchettoSave is the saved package's id, either its existing id or the one
	 * returned by the server, not this fragment's module_id.
	 */
	public interface OnFinishListener
	{
		void onPacchettoCancel();

		void onPacchettoSave(int module_id);
	}

	/**
	 * Passing null as pacchetto opens an empty form for a new package. commessa must then be
	 * non-null, because salva reads its id, and it must also be non-null whenever title_id is
	 * positive, because the title reads its counter.
	 */
	public static AddPacchettoFragment newInstance(int title_id, int subtitle_id, int module_id,Commessa commessa,Pacchetto pacchetto)
	{
		AddPacchettoFragment fragment = new AddPacchettoFragment();
		Bundle args = new Bundle();
		args.putInt("title_id", title_id);
		args.putInt("subtitle_id", subtitle_id);
		args.putSerializable("commessa", commessa);
		args.putSerializable("pacchetto", pacchetto);
		args.putInt("module_id", module_id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.frag_add_pacchetto, container, false);
		activity = getActivity();
		// Throws ClassCastException if the host activity doesn't implement OnFinishListener; the
		// next line likewise requires a MenuActivity.
		mListener = (OnFinishListener) activity;
		((MenuActivity) activity).initGlobalSearchView(((MenuActivity) activity), false);

		// Missing ids default to 0, and a 0 header id hides the matching header view below.
		title_id = getArguments().getInt("title_id", 0);
		subtitle_id = getArguments().getInt("subtitle_id", 0);
		module_id = getArguments().getInt("module_id", 0);
		commessa = (Commessa) getArguments().getSerializable("commessa");
		pacchetto = (Pacchetto) getArguments().getSerializable("pacchetto");

		BottomBarView bottomBarView = view.findViewById(R.id.bottom_bar);
		bottomBarView.addButton(BottomBarButton.BACK, v ->
		{
			if (mListener != null)
				mListener.onPacchettoCancel();
		});
		bottomBarView.addButton(BottomBarButton.SAVE, v -> salva());

		// Only a package with a positive id, one already stored on the server, gets a Delete
		// button; a new form has just Back and Save.
		if(pacchetto!=null && pacchetto.getCommessa_pacchetto_ore_id() > 0)
			bottomBarView.addButton(BottomBarButton.DELETE, v -> {
				LoadingDialog.getLoadingDialog(getActivity()).show();
				WsCommesse.removePacchetto(String.valueOf(pacchetto.getCommessa_pacchetto_ore_id()), new ApiCallback()
				{
					@Override
					public void onResponse(int response_code, JSONObject object)
					{
						LoadingDialog.getLoadingDialog(getActivity()).dismiss();
						// Only HTTP 200 with status_code 1 counts as success, and it closes the
						// form through onPacchettoCancel. Any other status is passed with the
						// server message to Ws.checkWsStatusCode.
						if (response_code == 200)
						{
							try
							{
								int status_code = object.getInt("status_code");
								// Stays null when the response has no message; a missing message
								// does not stop the status check.
								String message = null;
								try
								{
									message = object.getString("message");
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
								if (status_code == 1)
									mListener.onPacchettoCancel();
								else
									Ws.checkWsStatusCode(status_code, message);
							}
							catch (JSONException e)
							{
								Toast.makeText(getActivity(), R.string.generic_error, Toast.LENGTH_SHORT).show();
							}
						}
						else
							Toast.makeText(getActivity(), R.string.generic_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFail(ApiError error)
					{
						LoadingDialog.getLoadingDialog(getActivity()).dismiss();
						// A failure whose error code is 999 shows nothing; every other failure
						// shows the generic error toast.
						if (error.getCode() != 999)
							Toast.makeText(getActivity(), R.string.generic_error, Toast.LENGTH_SHORT).show();
					}
				});
			});

		title = view.findViewById(R.id.title);
		quantita = view.findViewById(R.id.quantita);
		descrizione = view.findViewById(R.id.descrizione);
		// Allows decimal input such as 1.5; salva also turns a typed comma into a dot.
		quantita.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		layoutPrice = view.findViewById(R.id.layoutPrice);

		dialog_title = view.findViewById(R.id.dialog_title);
		// The counter is appended to the title string; for example, a title "Commessa" and counter
		// 42 give "Commessa n°42".
		if (title_id > 0)
			dialog_title.setText(getString(title_id)+" n°"+commessa.getCommessaContatore());
		else
			dialog_title.setVisibility(View.GONE);

		dialog_subtitle = view.findViewById(R.id.dialog_subtitle);
		if (subtitle_id > 0)
			dialog_subtitle.setText(subtitle_id);
		else
			dialog_subtitle.setVisibility(View.GONE);

		loadData();

		return view;
	}

	public void loadData()
	{
		// Fields that are null on the package keep the layout's default text, and a null pacchetto
		// leaves the whole form as inflated.
		if(pacchetto!=null)
		{
			if(pacchetto.getCommessa_pacchetto_ore_descrizione()!=null)
				descrizione.setText(pacchetto.getCommessa_pacchetto_ore_descrizione());
			if(pacchetto.getCommessa_pacchetto_ore_quantita()!=null)
				quantita.setText(String.valueOf(pacchetto.getCommessa_pacchetto_ore_quantita()));
			if(pacchetto.getCommessa_pacchetto_ore_titolo()!=null)
				title.setText(pacchetto.getCommessa_pacchetto_ore_titolo());
		}
	}

	private void salva()
	{
		// A new package is created only on the first save and linked to the commessa by id. Later
		// taps reuse the same object, so a rejected save keeps the edited values.
		if(pacchetto==null)
		{
			pacchetto = new Pacchetto();
			pacchetto.setCommessa_pacchetto_ore_commessa_id(commessa.getCommessa_id());
		}
		pacchetto.setCommessa_pacchetto_ore_titolo(title.getText().toString());
		pacchetto.setCommessa_pacchetto_ore_descrizione(descrizione.getText().toString());
		try
		{
			// Float.parseFloat expects a dot as decimal separator, so a comma is read as a dot.
			// An empty or unreadable field clears the quantity, so validate reports it as missing
			// and the quantity pacchetto already had is never sent in its place.
			pacchetto.setCommessa_pacchetto_ore_quantita(Float.parseFloat(quantita.getText().toString().trim().replace(',', '.')));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			pacchetto.setCommessa_pacchetto_ore_quantita(null);
		}

		// The request is sent only if validation passes, and the loading dialog is dismissed in
		// both callbacks.
		if(pacchetto.validate(getActivity()))
		{
			LoadingDialog.getLoadingDialog(activity).show();
			WsCommesse.insertUpdatePacchetto(pacchetto,new ApiCallback()
			{
				@Override
				public void onResponse(int response_code, JSONObject object)
				{
					LoadingDialog.getLoadingDialog(activity).dismiss();
					if (response_code == 200)
					{
						try
						{
							int status_code = object.getInt("status_code");
							String message = "";
							try
							{
								message = object.getString("message");
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							// On a non-1 status, the server message goes to Ws.checkWsStatusCode
							// with -1 as the code rather than the received status_code.
							if (status_code == 1)
							{
								// An existing package keeps its own id, while a new one takes
								// data.inserted_id from the response. If that field is missing,
								// the JSONException handler shows the generic error toast.
								if(pacchetto.getCommessa_pacchetto_ore_id() > 0)
									mListener.onPacchettoSave(pacchetto.getCommessa_pacchetto_ore_id());
								else
									mListener.onPacchettoSave(object.getJSONObject("data").getInt("inserted_id"));
							}
							else
								Ws.checkWsStatusCode(-1, message);
						}
						catch (JSONException e)
						{
							Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
						}
					}
					else
						Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFail(ApiError error)
				{
					LoadingDialog.getLoadingDialog(activity).dismiss();
					if (error.getCode() != 999)
						Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
