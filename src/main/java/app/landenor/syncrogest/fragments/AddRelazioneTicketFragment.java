/*
 * Lets the user link the current ticket to another ticket with a chosen relationship type and
 * saves that link on the server. Typing in the ticket field runs
 * WsTicket.searchTicketForRelationship and shows the matches in a RecyclerView, and tapping a row
 * sets relazione as the target. loadData sets the type to RELATED, and the user can change it
 * through SubSectionActivity, whose result comes back in onActivityResult. salva needs both a type
 * and a target. It sends from_id, to_id and type to WsTicket.saveRelationship and passes the new
 * id to the host's OnFinishListener.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.adapter.TicketRelazionabiliAdapter;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Ticket;
import app.landenor.syncrogest.entities.TipologiaRelazione;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.GenericUtility;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsEditText;
import app.landenor.syncrogest.utils.views.CapsTextView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsTicket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the type row and the two clear icons, and as the adapter's
 * RecyclerViewCallback for taps on search results.
 */
public class AddRelazioneTicketFragment extends GenericFragment implements View.OnClickListener, RecyclerViewCallback<Ticket>
{
	private View view;
	private Activity activity;

	private int title_id;
	private int subtitle_id;
	private int module_id;
	private Ticket ticket;

	CapsTextView prodotto_name;
	CapsTextView prodotto_codice;
	EditText txt_ticket;
	CapsEditText editSerialCode;
	CapsEditText editQuantity;
	CapsEditText editPrice;

	ImageView tipo_relazione_cancel;
	ImageView ticket_cancel;

	LinearLayout layoutPrice;
	LinearLayout tipo_relazione_container;

	TextView dialog_title;
	TextView dialog_subtitle;
	private RecyclerView lista_ticket;

	CapsTextView txt_tipo_relazione;
	/**
	 * Options handed to the type picker and searched by id in onActivityResult; loadData rebuilds
	 * the list.
	 */
	ArrayList<TipologiaRelazione> arrTipologiaRelazione = new ArrayList<>();
	/**
	 * Currently chosen type; it becomes null after the type's clear icon is tapped, and salva then
	 * refuses to save.
	 */
	TipologiaRelazione tipologiaRelazione;
	/**
	 * Target ticket picked from the search list; null until a row is tapped, and null again after
	 * ticket_cancel.
	 */
	Ticket relazione;

	private OnFinishListener mListener;
	/**
	 * onRelazioneSave receives the chosen target ticket and the inserted_id that the server
	 * returned for the new relationship.
	 */
	public interface OnFinishListener
	{
		void onRelazioneCancel();
		void onRelazioneSave(Ticket relazione, int ticket_id);
	}

	public static AddRelazioneTicketFragment newInstance(int title_id, int subtitle_id, int module_id, Ticket ticket)
	{
		AddRelazioneTicketFragment fragment = new AddRelazioneTicketFragment();
		Bundle args = new Bundle();
		args.putInt("title_id", title_id);
		args.putInt("subtitle_id", subtitle_id);
		args.putSerializable("ticket", ticket);
		args.putInt("module_id", module_id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.frag_add_relazione_ticket, container, false);
		activity = getActivity();
		// Throws ClassCastException if the host activity doesn't implement OnFinishListener; the
		// next line likewise requires a MenuActivity.
		mListener = (OnFinishListener) activity;
		((MenuActivity) activity).initGlobalSearchView(((MenuActivity) activity), false);

		title_id = getArguments().getInt("title_id", 0);
		subtitle_id = getArguments().getInt("subtitle_id", 0);
		module_id = getArguments().getInt("module_id", 0);
		// The source ticket must be non-null, because its id is sent with every search and save
		// and its counter builds the title.
		ticket = (Ticket) getArguments().getSerializable("ticket");

		BottomBarView bottomBarView = view.findViewById(R.id.bottom_bar);
		bottomBarView.addButton(BottomBarButton.BACK, v ->
		{
			if (mListener != null)
				mListener.onRelazioneCancel();
		});
		bottomBarView.addButton(BottomBarButton.SAVE, v -> salva());


		prodotto_name = view.findViewById(R.id.prodotto_name);
		editSerialCode = view.findViewById(R.id.editSerialCode);
		editQuantity = view.findViewById(R.id.editQuantity);
		editPrice = view.findViewById(R.id.editPrice);
		prodotto_codice = view.findViewById(R.id.prodotto_codice);

		lista_ticket = view.findViewById(R.id.lista_ticket);
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		lista_ticket.setLayoutManager(layoutManager);
		DividerItemDecoration itemDecorator = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
		itemDecorator.setDrawable((ContextCompat.getDrawable(activity, R.drawable.divider)));
		lista_ticket.addItemDecoration(itemDecorator);
		// adapter and arrTickets are fields declared further down. The adapter starts on the empty
		// list and is handed a new list after each search result.
		adapter = new TicketRelazionabiliAdapter(activity, arrTickets, this);
		lista_ticket.setAdapter(adapter);

		tipo_relazione_container = view.findViewById(R.id.tipo_relazione_container);
		tipo_relazione_container.setOnClickListener(this);
		txt_tipo_relazione = view.findViewById(R.id.tipo_relazione);

		txt_ticket = view.findViewById(R.id.ticket);
		txt_ticket.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// A blank keyword empties the list without a request. Every other edit starts a
				// new search, and only a response for the keyword still in the field fills the list. A status other
				// than 1 leaves the list unchanged with no message.
				String keyword = s.toString();
				if(keyword.trim().isEmpty())
				{
					arrTickets = new ArrayList<>();
					adapter.setItems(arrTickets);
					adapter.notifyDataSetChanged();
				}
				else
					WsTicket.searchTicketForRelationship(String.valueOf(ticket.getTicket_id()), keyword, new ApiCallback()
					{
						@Override
						public void onResponse(int response_code, JSONObject object)
						{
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
									// For example, a late reply for "ab" is ignored once the field
									// reads "abc", so a slow response never overwrites newer
									// results.
									if (status_code == 1 && keyword.equals(txt_ticket.getText().toString()))
									{
										// data must be present, or getJSONObject throws and the
										// catch shows the generic error toast.
										JSONArray arr = object.getJSONObject("data").optJSONArray("relationships");
										ArrayList<Ticket> items = new ArrayList<>();
										for (int i = 0; i < arr.length(); i++)
											items.add(new Ticket(new JSONUtil(arr.getJSONObject(i))));
										// A new list replaces the old one instead of being changed
										// in place, and the adapter is given the new reference
										// before it is notified.
										arrTickets = new ArrayList<>();
										arrTickets.addAll(items);
										adapter.setItems(arrTickets);
										adapter.notifyDataSetChanged();

										loading_text = false;
									}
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
							if (error.getCode() != 999)
								Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
						}
					});
			}
		});

		ticket_cancel = view.findViewById(R.id.ticket_cancel);

		tipo_relazione_cancel = view.findViewById(R.id.tipo_relazione_cancel);
		tipo_relazione_cancel.setOnClickListener(this);
		ticket_cancel.setOnClickListener(this);

		layoutPrice = view.findViewById(R.id.layoutPrice);

		dialog_title = view.findViewById(R.id.dialog_title);
		if (title_id > 0)
			dialog_title.setText(getString(title_id)+" n°"+ticket.getTicket_contatore());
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

	/**
	 * Each type pairs a label with a numeric id, which matches the picker's result, and a key,
	 * which salva sends as type. The ids here are 0, 2, 3 and 4.
	 */
	public void loadData()
	{
		arrTipologiaRelazione = new ArrayList<>();
		TipologiaRelazione duplica = new TipologiaRelazione(getString(R.string.duplicate), 0, "DUPLICATE");
		arrTipologiaRelazione.add(duplica);
		TipologiaRelazione childof = new TipologiaRelazione(getString(R.string.child_of), 2, "CHILD_OF");
		arrTipologiaRelazione.add(childof);
		TipologiaRelazione parentof = new TipologiaRelazione(getString(R.string.parent_of), 3, "PARENT_OF");
		arrTipologiaRelazione.add(parentof);
		TipologiaRelazione related = new TipologiaRelazione(getString(R.string.related), 4, "RELATED");
		arrTipologiaRelazione.add(related);
		//di default la relazione è related
		tipologiaRelazione = related;
		txt_tipo_relazione.setText(tipologiaRelazione.getTesto());
		// Shows the clear icon because a type is now set.
		tipo_relazione_cancel.setVisibility(View.VISIBLE);
	}

	private TicketRelazionabiliAdapter adapter;
	boolean loading_text = false;
	ArrayList<Ticket> arrTickets = new ArrayList<>();
	/**
	 * Both relazione and tipologiaRelazione must be set; otherwise a warning dialog asks for the
	 * required fields and no request is made. For example, source 10, target 25 and the default
	 * type send from_id 10, to_id 25 and type RELATED.
	 */
	private void salva()
	{
		if(tipologiaRelazione!=null && relazione!=null)
		{
			LoadingDialog.getLoadingDialog(activity).show();
			ArrayList<NameValue> alparams = new ArrayList<>();
			alparams.add(new NameValue("from_id", String.valueOf(ticket.getTicket_id())));
			alparams.add(new NameValue("to_id", String.valueOf(relazione.getTicket_id())));
			alparams.add(new NameValue("type", tipologiaRelazione.getKey()));
			WsTicket.saveRelationship(alparams, new ApiCallback()
			{
				@Override
				public void onResponse(int response_code, JSONObject object)
				{
					LoadingDialog.getLoadingDialog(activity).dismiss();
					if (response_code == 200)
					{
						try
						{
							// Here status_code is read as a boolean, unlike the integer status in
							// the search response. org.json's getBoolean accepts only a boolean or
							// the strings "true"/"false", so a numeric value throws and ends in
							// the generic toast.
							boolean status = object.getBoolean("status_code");
							String message = "";
							try
							{
								message = object.getString("message");
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							if (status)
							{
								mListener.onRelazioneSave(relazione, object.getJSONObject("data").getInt("inserted_id"));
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
		else
			Dialogs.showDialogButtonOK(getActivity(), this.getString(R.string.attenzione), this.getString(R.string.verifica_di_aver_inserito_tutti_campi_obbligaotri));
	}

	/**
	 * Request codes for result intents; TIPOLOGIA_RELAZIONE_REQUEST is the one matched in
	 * onActivityResult.
	 */
	public static final int TIPOLOGIA_RELAZIONE_REQUEST = 350;
	public static final int TICKET_REQUEST = 351;

	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
			case R.id.tipo_relazione_container:
				// -1 tells the picker that no type is selected. The full option list and the
				// current id travel to it as extras.
				int tipologia_id = tipologiaRelazione != null ? tipologiaRelazione.getId() : -1;
				Intent i = new Intent(activity, SubSectionActivity.class);
				i.putExtra("title_id", R.string.ticket);
				i.putExtra("subtitle_id", R.string.tipo_relazione);
				i.putExtra("info_id", getString(R.string.seleziona_il_tipo_di_relazione));
				i.putExtra("flag_fragment", SubSectionActivity.FLAG_TIPOLOGIA_RELAZIONE);
				i.putExtra("module_id", module_id);
				i.putExtra("menu_fragment_id", MenuMap.FRAGMENT_TICKET);
				i.putExtra("tipologia_relazione", arrTipologiaRelazione);
				i.putExtra("tipologia_relazione_id", tipologia_id);
				// The picker is started from the activity, so its result goes to the activity, and
				// this fragment's onActivityResult sees it only if the activity passes it on.
				// Nothing is launched while the activity is finishing.
				if (!activity.isFinishing() && getActivity() != null && !getActivity().isFinishing())
					activity.startActivityForResult(i, TIPOLOGIA_RELAZIONE_REQUEST);
				break;
			case R.id.tipo_relazione_cancel:
				// Only the type is cleared and the icon stays visible; salva refuses to save until
				// a new type is picked.
				tipologiaRelazione = null;
				txt_tipo_relazione.setText("");
				break;
			case R.id.ticket_cancel:
				// Emptying the field also fires the TextWatcher, which clears the search list
				// without a request.
				relazione = null;
				txt_ticket.setText("");
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TIPOLOGIA_RELAZIONE_REQUEST)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				String tipologia_relazione_nome = data.getStringExtra("tipologia_relazione_nome");
				// -1 means no id came back, and the current type then stays as it was.
				int tipologia_relazione_id = data.getIntExtra("tipologia_relazione_id", -1);

				if (tipologia_relazione_id != -1)
				{
					// The id is matched as a string against the options built in loadData.
					tipologiaRelazione = TipologiaRelazione.findById(arrTipologiaRelazione, String.valueOf(tipologia_relazione_id));
					txt_tipo_relazione.setText(tipologiaRelazione.getTesto());
					tipo_relazione_cancel.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Row actions, long clicks and updates do nothing; only a plain tap selects a target.
	 */
	@Override
	public void onAction(RecyclerViewOnActionEnum action, Ticket item)
	{

	}

	@Override
	public void onClick(int pos, Ticket item)
	{
		// Setting the field's text fires the TextWatcher, so a search for the ticket's summary
		// starts, while relazione stays set to the tapped ticket. Hiding the keyboard and clearing
		// focus close the input once a target is chosen.
		relazione = item;
		txt_ticket.setText(relazione.getTicket_riassunto());
		ticket_cancel.setVisibility(View.VISIBLE);
		GenericUtility.hideKeyboard(activity);
		txt_ticket.clearFocus();
	}

	@Override
	public void onLongClick(int pos, Ticket obj) {

	}

	@Override
	public void onUpdate(int pos, Ticket item)
	{

	}
}
