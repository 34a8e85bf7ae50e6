/*
 * Edits the title, document language, client and notes of the commessa held by the host
 * UpdateCommessa activity. The title and notes write back on every keystroke. Choosing a language
 * or a client opens SubSectionActivity through the parent fragment, and onActivityResult matches
 * the result by request code and copies it into activity.commessa and the labels. The client list
 * is fetched through WsClienti once and cached in activity.anagrafiche. It is then serialized with
 * Gson into AppPreferences for the picker to read. When CommessaManager.clienteInterventoId is
 * positive, the client is fixed to that one: the picker is never opened, and the container is
 * clicked once during setup so the id reaches the model without a tap.
 */
package app.landenor.syncrogest.commessa.updates;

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
import android.widget.TextView;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.commessa.CommessaManager;
import app.landenor.syncrogest.commessa.activities.UpdateCommessa;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Commessa;
import app.landenor.syncrogest.entities.enums.CustomerType;
import app.landenor.syncrogest.entities.enums.Language;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsClienti;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Descrizione extends PageFragment {
	/**
	 * Request codes are only compared inside this class's onActivityResult; Durata reuses the same
	 * numbers for its own requests.
	 */
	private static final int SUBSECTION_ANAGRAFICHE_REQUEST = 11000;
	private static final int SUBSECTION_LANGUAGE_REQUEST = 12000;
	
	private UpdateCommessa activity;
	private View view;
	public static int clientId;
	public static String clientTitle = "";
	/**
	 * Cached in onCreateView before onLoad, because initAnagraficaView and its click listener
	 * write to it directly.
	 */
	TextView cliente;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (UpdateCommessa) getActivity();
		
		view = inflater.inflate(R.layout.fragupd_commessa_descrizione, container, false);
		
		TextView title = (TextView) view.findViewById(R.id.title);
		if (title != null) {
			if (activity != null && activity.commessa != null && activity.commessa.getCommessaContatore() > 0) {
				title.setText(getResources().getString(R.string.commessa) + " N. " + activity.commessa.getCommessaContatore());
			}
		}
		cliente = (TextView) view.findViewById(R.id.commessa_cliente);
		onLoad();
		return view;
	}

	@Override
	public void onLoad() {
		initTitoloView();
		initLinguaView();
		initAnagraficaView();
		initNoteView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled or failed picks are ignored entirely, leaving the model and labels unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case SUBSECTION_ANAGRAFICHE_REQUEST:
					// The default of 0 makes a missing extra fail the check below, so the previous
					// client is kept.
					int anagrafica_id = intent.getIntExtra("anagrafica_id", 0);
					String anagrafica_ragione_sociale = intent.getStringExtra("anagrafica_ragione_sociale");
					// Both the id and the name must come back before the model changes; an id of 5
					// with no name changes nothing.
					if (anagrafica_id > 0 && anagrafica_ragione_sociale != null) {
						activity.commessa.setCommessaClienteId(anagrafica_id);
						activity.commessa.setCommessaRagioneSociale(anagrafica_ragione_sociale);

						TextView tvAnagrafica = (TextView) view.findViewById(R.id.commessa_cliente);
						tvAnagrafica.setText(anagrafica_ragione_sociale);

						ImageView ivClearSelection = (ImageView) view.findViewById(R.id.commessa_cliente_cancel);
						// A chosen client makes the clear icon visible, matching the state
						// initAnagraficaView sets for a stored client.
						ivClearSelection.setVisibility(View.VISIBLE);
					}
					break;
				case SUBSECTION_LANGUAGE_REQUEST:
					int lingua_id = intent.getIntExtra("lingua_id", 0);
					String lingua_desc = intent.getStringExtra("lingua");

					// Unlike the client case, no check runs here: the returned "lingua" extra is
					// stored and shown as it is.
					activity.commessa.setCommessa_lang(lingua_desc);

					TextView tvLanguage = (TextView) view.findViewById(R.id.documento_lingua);
					tvLanguage.setText(lingua_desc);
					break;
				default:
					break;
			}
		}
	}
	
	private void initLinguaView() {
		// When findLanguage returns null for the stored value, the label keeps its layout text.
		Language lingua = Language.findLanguage(activity.commessa.getCommessa_lang());
		if (lingua != null) {
			TextView tvLanguage = (TextView) view.findViewById(R.id.documento_lingua);
			tvLanguage.setText(lingua.toString());
		}

		View linguaContainer = view.findViewById(R.id.documento_lingua_container);
		linguaContainer.setOnClickListener(view -> {
			// The picker offers exactly two choices, EN and IT, in that order.
			ArrayList<Language> lingue_list = new ArrayList<>();
			lingue_list.add(Language.EN);
			lingue_list.add(Language.IT);

			Language lingua_tmp = Language.findLanguage(activity.commessa.getCommessa_lang());

			Intent intent = new Intent(activity, SubSectionActivity.class);
			intent.putExtra("title_id", R.string.commessa);
			intent.putExtra("subtitle_id", getString(R.string.lingua_documento));
			intent.putExtra("info_id", getString(R.string.select_lang_doc_commessa));
			intent.putExtra("flag_fragment", SubSectionActivity.FLAG_LANGUAGE);
			intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_COMMESSE);

			// module_id is sent only for a positive counter here, while openAnagraficheDialog
			// always sends it.
			if (activity.commessa.getCommessaContatore() > 0) {
				intent.putExtra("module_id", activity.commessa.getCommessaContatore());
			}

			intent.putExtra("lingua", lingue_list);
			// The current language is sent as its toString form, or null when none is set, so the
			// picker can mark it.
			intent.putExtra("lingua_id", lingua_tmp != null ? lingua_tmp.toString() : null);

			// No picker is launched while the activity is finishing.
			if (!activity.isFinishing()) {
				getParentFragment().startActivityForResult(intent, SUBSECTION_LANGUAGE_REQUEST);
			}
		});
	}
	
	private void initTitoloView() {
		EditText titolo = (EditText) view.findViewById(R.id.commessa_titolo);
		if (activity.commessa.getCommessaTitolo() != null) {
			titolo.setText(activity.commessa.getCommessaTitolo());
		}
		// Added after setText so the initial fill is not written back; each change stores the
		// whole text, and an empty field stores "" rather than null.
		titolo.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            	activity.commessa.setCommessaTitolo(s.toString());
            }

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
        });
	}
	
	private void initAnagraficaView() {
		final ImageView ivClearSelection = (ImageView) view.findViewById(R.id.commessa_cliente_cancel);
		ivClearSelection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Client id 0 is the "no client" value that the > 0 checks in this class test for.
				activity.commessa.setCommessaClienteId(0);
				activity.commessa.setCommessaRagioneSociale(null);
				
				TextView tvAnagrafica = (TextView) view.findViewById(R.id.commessa_cliente);
				tvAnagrafica.setText(R.string.seleziona);
				v.setVisibility(View.GONE);
			};
		});
		
		final ViewGroup linea_cliente_container = (ViewGroup) view.findViewById(R.id.commessa_cliente_container);
		// Both branches enable the container; only the clear icon's visibility depends on whether
		// a client id is stored.
		if (activity.commessa.getCommessaClienteId() > 0) {
			cliente.setText(activity.commessa.getCommessaRagioneSociale());
			linea_cliente_container.setEnabled(true);
			ivClearSelection.setVisibility(View.VISIBLE);
		} else {
			linea_cliente_container.setEnabled(true);
			ivClearSelection.setVisibility(View.GONE);
		}
		
		// A fixed client's name replaces the commessa's stored name on the label.
		if (CommessaManager.clienteInterventoId > 0) {
			cliente.setText(CommessaManager.clienteInterventoname);
		}
		
		// The lambda parameter shadows the view field, so the body reaches its widgets only
		// through cliente.
		linea_cliente_container.setOnClickListener(view -> {
			// A value below 1 means no fixed client, so the normal picker flow runs.
			if (CommessaManager.clienteInterventoId < 1) {
				cliente.setEnabled(true);
				// A cached non-empty list opens the picker at once; a null or empty cache triggers
				// a fetch first.
				if (activity.anagrafiche != null && activity.anagrafiche.size() != 0) {
					openAnagraficheDialog();
				} else {
					// The loading dialog is dismissed in both onResponse and onFail.
					LoadingDialog.getLoadingDialog(activity).show();
					WsClienti.getClienti(
							new ArrayList<>(Arrays.asList(CustomerType.CLIENTE)),
							new ArrayList<>(),
							new ApiCallback() {
								@Override
								public void onResponse(int statusCode, JSONObject response) {
									LoadingDialog.getLoadingDialog(activity).dismiss();
									// The cache is replaced before the status is checked, so a
									// failed response leaves an empty list and the next tap
									// fetches again.
									activity.anagrafiche = new ArrayList<>();
									if (statusCode == 200) {
										try {
											// An HTTP 200 is not enough: the body's status_code
											// must also be 1 or 20.
											int ws_status = response.getInt("status_code");
											String ws_message = null;
											try {
												// The message is optional; when it is missing the
												// exception is logged and the message stays null.
												ws_message = response.getString("message");
											} catch (JSONException e) {
												e.printStackTrace();
											}
											if (ws_status == 1 || ws_status == 20) {
												try	{
													// "clienti": [{...}]
													JSONObject data = response.getJSONObject("data");
													JSONArray clienti = data.optJSONArray("clienti");
													// A JSONException on one entry ends the loop, and
													// the picker still opens with the entries parsed
													// before it.
													for (int i = 0; i < clienti.length(); i++) {
														JSONObject objJson = clienti.getJSONObject(i);
														JSONUtil objJsonUtil = new JSONUtil(objJson);

														Anagrafica anagrafica = new Anagrafica(objJsonUtil);
														activity.anagrafiche.add(anagrafica);
													}
												} catch (JSONException e) {}
												openAnagraficheDialog();
											} else {
												// Any other service status is handed to
												// Ws.checkWsStatusCode together with the message, if
												// one was read.
												Ws.checkWsStatusCode(ws_status, ws_message);
											}
										} catch (JSONException e) {
											Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onFail(ApiError e) {
									LoadingDialog.getLoadingDialog(activity).dismiss();
									// An error code of 999 closes the dialog without a toast;
									// every other code shows the generic error.
									if (e.getCode() != 999) {
										Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
									}
								}
							});
				}
			} else {
				// For a fixed client the label is disabled and shows its name, and only the id is
				// stored; the model's ragione sociale is not set here.
				cliente.setEnabled(false);
				cliente.setText(CommessaManager.clienteInterventoname);
				if (activity != null) {
					if (activity.commessa == null) {
						// A missing commessa is created so that the fixed client id has an object
						// to land in.
						activity.commessa = new Commessa();
					}
					activity.commessa.setCommessaClienteId(CommessaManager.clienteInterventoId);
				}
			}
		});
		
		if (CommessaManager.clienteInterventoId > 0) {
			// Runs the locked branch of the listener once during setup, so a fixed client is
			// copied into the model without user action.
			linea_cliente_container.performClick();
		}
	}
	
	private void initNoteView() {
		EditText note = (EditText) view.findViewById(R.id.commessa_note);
		if (activity.commessa.getCommessaNote() != null) {
			note.setText(activity.commessa.getCommessaNote());
		}
		// Like the title, each change stores the full note text, and an empty field is stored as
		// "".
		note.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            	activity.commessa.setCommessaNote(s.toString());
            }

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
        });
	}
	
	private void openAnagraficheDialog() {
		try {
			// The current client id is passed so the picker can mark it; 0 means none is selected.
			int anagrafica_id = activity.commessa.getCommessaClienteId();

			Intent intent = new Intent(activity, SubSectionActivity.class);
			intent.putExtra("title_id", R.string.commessa);
			intent.putExtra("subtitle_id", R.string.cliente);
			intent.putExtra("info_id", R.string.seleziona_cliente_commessa);
			intent.putExtra("flag_fragment", SubSectionActivity.FLAG_ANAGRAFICHE);
			intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_COMMESSE);

			Gson gson = new Gson();
			String anagraficheToJson = gson.toJson(activity.anagrafiche);
			// The list goes through AppPreferences under "anagrafiche_list" rather than as an
			// intent extra; the picker is expected to read it from that key.
			AppPreferences.saveDataToSubSection(activity, "anagrafiche_list", anagraficheToJson);

			intent.putExtra("anagrafica_id", anagrafica_id);
			intent.putExtra("module_id", activity.commessa.getCommessaContatore());

			// Launched with SUBSECTION_ANAGRAFICHE_REQUEST so onActivityResult can route the
			// chosen client.
			getParentFragment().startActivityForResult(intent, SUBSECTION_ANAGRAFICHE_REQUEST);
		} catch (RuntimeException e) {
			Dialogs.showDialogButtonOK(
					activity,
					getString(R.string.info),
					getString(R.string.errore_apertura_anagrafica)
					);
		}
	}
}
