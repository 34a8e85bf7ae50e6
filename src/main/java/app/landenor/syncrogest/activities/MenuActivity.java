/*
 * Hosts the left navigation drawer and swaps menu fragments into content_frame, using the static
 * MenuMap built in onCreate as the table of fragment IDs, fragments and button views. initMenu
 * shows each drawer entry only when PermessiUtil grants read access, and clicks go through
 * openMenuItem to changeFragment, which tracks a string stack of fragment IDs, sets
 * FlowManager.currentFlow and recolors the active entry. initNavbarMenu must run before any drawer
 * click, because it assigns the navigation_drawer field that openMenuItem closes. Switching
 * company chains switchAzienda, saveToken, doGetUser(false) and getAzienda, which rebuilds MenuMap
 * and restarts MenuContainer as the only activity left in the task.
 */
package app.landenor.syncrogest.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.landenor.syncrogest.FlowManager;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.commessa.CommessaManager;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Azienda;
import app.landenor.syncrogest.entities.AziendaUtente;
import app.landenor.syncrogest.entities.MenuItem;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utente.activities.DettaglioUtente;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.KeyboardUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.AvatarView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsCommon;
import app.landenor.syncrogest.webservice.WsUtenti;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends ParentLogged
{
	/**
	 * Alias of this, handed to helpers that need the activity as a context.
	 */
	private final MenuActivity me = this;
	/**
	 * Key of the fragment now in content_frame; -1 means none yet, so the first changeFragment
	 * call is not seen as a re-selection unless a menu key is itself -1.
	 */
	private int current_fragment = -1;
	/**
	 * Fragment IDs as strings in the order they were shown, newest last; only the changeFragment
	 * overloads add to or remove from it here.
	 */
	ArrayList<String> stackFragments = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Recreated on every onCreate, so a recreated activity starts with an empty navigation
		// stack.
		stackFragments = new ArrayList<>();
		// Fills the shared MenuMap before any lookup; changeFragment rebuilds it again if a key is
		// not found.
		MenuMap.createMenuMap(me);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Any touch while a view has focus hides the soft keyboard first; the event is then
		// dispatched as usual, so taps still reach their targets.
		if(getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	public void initNavbarMenu()
	{
		// Wires the toolbar's left icon to toggle the drawer, hiding the keyboard before it opens
		// or closes.
		ImageView btnMenu = (ImageView) findViewById( R.id.navbar_left_button );
		navigation_drawer = (DrawerLayout) findViewById( R.id.navigation_drawer );
		btnMenu.setOnClickListener(v -> {
			KeyboardUtil.hideKeyboard(me, me.getCurrentFocus());
			if(navigation_drawer.isDrawerOpen(Gravity.LEFT)) {
				navigation_drawer.closeDrawer(Gravity.LEFT);
			} else {
				navigation_drawer.openDrawer(Gravity.LEFT);
			}
		});
	}
	
	public void setFirstItemMenu()
	{
		// Opens the first entry whose isEnabled is true, in the map's index order; an empty or
		// null map, or one with no enabled entry, leaves content_frame untouched.
		if(MenuMap.map != null && MenuMap.map.size() > 0) {
			for(int i = 0; i < MenuMap.map.size(); i++) {
				int key = MenuMap.map.keyAt(i);
				MenuItem item = MenuMap.map.get(key);
				if(item.isEnabled) {
					changeFragment(key);
					return;
				}
			}
		}
		
		
	}
	
	/**
	 * Always records fragID on the stack, even when it is already shown. Re-selecting the current
	 * key swaps the top entry instead of duplicating it: with stack [3] and current 3, selecting 3
	 * gives [3], and selecting 5 next gives [3, 5].
	 */
	public void changeFragment(int fragID)
	{
		try {
			MenuItem menuItem = MenuMap.map.get(fragID);
			
			// A missing key triggers a full rebuild of MenuMap and a second lookup of the same
			// key.
			if(menuItem == null) {
				MenuMap.createMenuMap(this);
				menuItem = MenuMap.map.get(fragID);
				Log.e("CHANGEMENU", "MENUITEM == null: " + getString(menuItem.text_res_id));
			} else {
				Log.e("CHANGEMENU", "MENUITEM != null: " + getString(menuItem.text_res_id));
			}
			
			// re-selecting the current fragment replaces its stack entry
			if(current_fragment == fragID) {
				// Relies on the top of the stack being current_fragment, which holds while only
				// these methods push IDs.
				stackFragments.remove(stackFragments.size()-1);
				Log.e("CURRENT", "CHANGED && REMOVED");
			}
			
			stackFragments.add(String.valueOf(fragID));
			
			
			
			// Six fragment keys set their own flow in FlowManager; every other key resets it, so a
			// flow set by a menu click is overwritten here for those keys.
			if(fragID == MenuMap.FRAGMENT_INTERVENTI) {
				FlowManager.currentFlow = FlowManager.FLOW_INTERVENTO;
				Log.e("CURRENT!=FRAID", "IF CASE 1" );
			} else if(fragID == MenuMap.FRAGMENT_IMPIANTI) {
				FlowManager.currentFlow = FlowManager.FLOW_IMPIANTO;
				Log.e("CURRENT!=FRAID", "IF CASE 2 IMPIANTI" );
			} else if(fragID == MenuMap.FRAGMENT_CRM) {
				FlowManager.currentFlow = FlowManager.FLOW_CRM;
				Log.e("CURRENT!=FRAID", "IF CASE 2 FLOW_CRM" );
			} else if(fragID == MenuMap.FRAGMENT_TICKET) {
				FlowManager.currentFlow = FlowManager.FLOW_TICKET;
				Log.e("CURRENT!=FRAID", "IF CASE 2 FLOW_TICKET" );
			} else if(fragID == MenuMap.FRAGMENT_CHECKLISTS) {
				FlowManager.currentFlow = FlowManager.FLOW_CHECKLISTS;
				Log.e("CURRENT!=FRAID", "IF CASE 2 FLOW_CRM" );
			} else if(fragID == MenuMap.FRAGMENT_TIMBRATURE) {
				FlowManager.currentFlow = FlowManager.FLOW_TIMBRATURE;
				Log.e("CURRENT!=FRAID", "IF CASE 2 FLOW_CRM" );
			} else {
				Log.e("CURRENT!=FRAID", "RESET FLOW" );
				FlowManager.resetCurrentFlow();
			}
			
			
			
			
				// The fragment is registered under its ID as a string tag, so the fragment manager
				// can find it by that tag later.
				changeActiveMenuButton(fragID);
				getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, menuItem.frag, String.valueOf(fragID)).commit();
				// Set only after commit returns; if an IllegalStateException is caught,
				// current_fragment keeps its old value while the stack has already changed.
				current_fragment = fragID;
				
		} catch(IllegalStateException e) {
			e.printStackTrace();
			Log.e("CHANGEFRAG", "EXCEPTION");
		}
	}

	/**
	 * Does nothing when fragID is already shown, so a repeated call neither pushes nor reloads.
	 * push set to false switches the fragment without touching stackFragments. This chain has no
	 * ticket case, so FRAGMENT_TICKET takes the reset branch here.
	 */
	public void changeFragment(int fragID, boolean push)
	{
		try {
			MenuItem menuItem = MenuMap.map.get(fragID);

			if(menuItem == null) {
				MenuMap.createMenuMap(this);
				menuItem = MenuMap.map.get(fragID);
				Log.e("CHANGEMENU", "MENUITEM == null: " + getString(menuItem.text_res_id));
			} else {
				Log.e("CHANGEMENU", "MENUITEM != null: " + getString(menuItem.text_res_id));
			}

			if(current_fragment != fragID) {

				if(push) {
					stackFragments.add(String.valueOf(fragID));
				}

				if(fragID == MenuMap.FRAGMENT_INTERVENTI) {
					FlowManager.currentFlow = FlowManager.FLOW_INTERVENTO;
					Log.e("CURRENT!=FRAID", "IF CASE 1");
				} else if(fragID == MenuMap.FRAGMENT_IMPIANTI) {
					FlowManager.currentFlow = FlowManager.FLOW_IMPIANTO;
					Log.e("CURRENT!=FRAID", "IF CASE 2 IMPIANTI");
				}else if(fragID == MenuMap.FRAGMENT_CRM) {
					FlowManager.currentFlow = FlowManager.FLOW_CRM;
					Log.e("CURRENT!=FRAID", "IF CASE 2 FLOW_CRM");
				} else if(fragID == MenuMap.FRAGMENT_CHECKLISTS) {
					FlowManager.currentFlow = FlowManager.FLOW_CHECKLISTS;
					Log.e("CURRENT!=FRAID", "IF CASE 2 FLOW_CRM");
				} else
				if(fragID == MenuMap.FRAGMENT_TIMBRATURE) {
					FlowManager.currentFlow = FlowManager.FLOW_TIMBRATURE;
					Log.e("CURRENT!=FRAID", "IF CASE 2 FLOW_CRM");
				} else {
					Log.e("CURRENT!=FRAID", "RESET FLOW");
					FlowManager.resetCurrentFlow();
				}

				changeActiveMenuButton(fragID);
				getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, menuItem.frag, String.valueOf(fragID)).commit();
				current_fragment = fragID;
				Log.e("CURRENT", "CHANGED");

			}

		} catch(IllegalStateException e) {
			e.printStackTrace();
			Log.e("CHANGEFRAG", "EXCEPTION");
		}
	}
	
	/**
	 * First paints every entry's label and icon with menu_color_text, then paints the entry for
	 * fragID with yellowDark, so exactly one entry stays highlighted. An unknown fragID leaves all
	 * colors unchanged.
	 */
	public void changeActiveMenuButton(int fragID)
	{
		MenuItem menuItem = MenuMap.map.get(fragID);
		if(menuItem != null) {
			
			for(int i = 0; i < MenuMap.map.size(); i++) {
				MenuItem item = MenuMap.map.valueAt(i);
				
				// A zero resource ID means the entry has no label view; the label lookup assumes
				// the view exists in this layout, whereas icons are null-checked.
				if(item.btn_res_id != 0) {
					TextView tv = ((TextView) findViewById(item.btn_res_id));
					tv.setTextColor( getResources().getColor(R.color.menu_color_text) );
				}
				
				if(item.iconview_res_id != 0) {
					ImageView iv = ((ImageView) findViewById(item.iconview_res_id));
					if(iv!=null) {
						iv.setColorFilter(ContextCompat.getColor(this, R.color.menu_color_text), PorterDuff.Mode.SRC_IN);
					}

				}
			}
			
			if(menuItem.btn_res_id != 0) {
				TextView tv = ((TextView) findViewById(menuItem.btn_res_id));
				tv.setTextColor( getResources().getColor(R.color.yellowDark) );
			}
			
			if(menuItem.iconview_res_id != 0) {
				ImageView iv = ((ImageView) findViewById(menuItem.iconview_res_id));
				if(iv!=null) {
					iv.setColorFilter(ContextCompat.getColor(this, R.color.yellowDark), PorterDuff.Mode.SRC_IN);
				}

			}
			
		}
	}
	
	/**
	 * Same recoloring as changeActiveMenuButton, but it highlights the entry at index 0 instead of
	 * a given key; valueAt(0) needs a non-empty map.
	 */
	public void changeActiveMenuButtonWithFirst()
	{
		MenuItem menuItem = MenuMap.map.valueAt(0);
		if(menuItem != null) {
			
			for(int i = 0; i < MenuMap.map.size(); i++) {
				MenuItem item = MenuMap.map.valueAt(i);
				
				if(item.btn_res_id != 0) {
					TextView tv = ((TextView) findViewById(item.btn_res_id));
					tv.setTextColor( getResources().getColor(R.color.menu_color_text) );
				}
				if(item.iconview_res_id != 0) {
					ImageView iv = ((ImageView) findViewById(item.iconview_res_id));
					if(iv!=null) {
						iv.setColorFilter(ContextCompat.getColor(this, R.color.menu_color_text), PorterDuff.Mode.SRC_IN);
					}
				}
			}
			
			if(menuItem.btn_res_id != 0) {
				TextView tv = ((TextView) findViewById(menuItem.btn_res_id));
				tv.setTextColor( getResources().getColor(R.color.yellowDark) );
			}
			
			if(menuItem.iconview_res_id != 0) {
				ImageView iv = ((ImageView) findViewById(menuItem.iconview_res_id));
				if(iv!=null) {
					iv.setColorFilter(ContextCompat.getColor(this, R.color.yellowDark), PorterDuff.Mode.SRC_IN);
				}
			}
			
		}
	}
	
	/**
	 * openDirectly is passed to every click: true swaps the fragment here, false goes through
	 * openSearchedFragment. Each permission-gated entry gets a listener only when allowed and is
	 * hidden otherwise, while settings, info and logout are always wired.
	 */
	public void initMenu(final boolean openDirectly)
	{
		PermessiUtil permessiUtil = new PermessiUtil(me);
		final ViewGroup btnMenuBacheca = (ViewGroup) findViewById(R.id.menu_bacheca);
		
		final ViewGroup btnMenuInterventi = (ViewGroup) findViewById(R.id.menu_interventi);
		if(permessiUtil.canReadOnInterventi()) {
			btnMenuInterventi.setOnClickListener(v -> {
				// Clears the intervention held by CommessaManager before opening the list, so the
				// fragment starts without a previous selection.
				CommessaManager.resetIntervento();
				FlowManager.currentFlow = FlowManager.FLOW_INTERVENTO;
				openMenuItem(openDirectly, MenuMap.FRAGMENT_INTERVENTI);
			});
		} else
			btnMenuInterventi.setVisibility(View.GONE);

		// The board entry is shown when the user can read either interventions or CRM.
		if(permessiUtil.canReadOnInterventi() || permessiUtil.canReadOnCrm()) {
			btnMenuBacheca.setVisibility(View.VISIBLE);
			btnMenuBacheca.setOnClickListener(v -> openMenuItem(openDirectly, MenuMap.FRAGMENT_BACHECA));
		} else {
			btnMenuBacheca.setVisibility(View.GONE);
		}

		final ViewGroup btnMenuCommesse = (ViewGroup) findViewById(R.id.menu_commesse);
		if(permessiUtil.canReadOnCommesse()) {
			btnMenuCommesse.setOnClickListener(v -> {
				FlowManager.resetCurrentFlow();
				CommessaManager.resetIntervento();
				openMenuItem(openDirectly, MenuMap.FRAGMENT_COMMESSE);
			});
		} else
			btnMenuCommesse.setVisibility(View.GONE);
		
		final ViewGroup btnMenuProdotti = (ViewGroup) findViewById(R.id.menu_prodotti);
		if(permessiUtil.canReadOnProdotti()) {
			btnMenuProdotti.setOnClickListener(v -> {
				FlowManager.resetCurrentFlow();
				openMenuItem(openDirectly, MenuMap.FRAGMENT_PRODOTTI);
			});
		} else
			btnMenuProdotti.setVisibility(View.GONE);
		
		final ViewGroup btnMenuAnagrafiche = (ViewGroup) findViewById(R.id.menu_anagrafiche);
		if(permessiUtil.canReadOnClienti()) {
			btnMenuAnagrafiche.setOnClickListener(v -> {
				FlowManager.resetCurrentFlow();
				openMenuItem(openDirectly, MenuMap.FRAGMENT_ANAGRAFICHE);
			});
		} else {
			btnMenuAnagrafiche.setVisibility(View.GONE);
		}
		
		final ViewGroup btnMenuContatti = (ViewGroup) findViewById(R.id.menu_contatti);
		if(permessiUtil.canReadOnContatti()) {
			btnMenuContatti.setOnClickListener(v -> {
				FlowManager.resetCurrentFlow();
				openMenuItem(openDirectly, MenuMap.FRAGMENT_CONTATTI);
			});
		} else
			btnMenuContatti.setVisibility(View.GONE);
		
		final ViewGroup btnMenuImpianti = (ViewGroup) findViewById(R.id.menu_impianti);
		if(permessiUtil.canReadOnImpianti()) {
			btnMenuImpianti.setOnClickListener(v -> {
				// Unlike most entries, this one sets a flow instead of resetting it;
				// changeFragment then sets the same flow again for this key.
				FlowManager.currentFlow = FlowManager.FLOW_IMPIANTO;
				openMenuItem(openDirectly, MenuMap.FRAGMENT_IMPIANTI);
			});
		} else
			btnMenuImpianti.setVisibility(View.GONE);
		
		final ViewGroup btnMenuCrm = (ViewGroup) findViewById(R.id.menu_crm);
		if(permessiUtil.canReadOnCrm()) {
			btnMenuCrm.setOnClickListener(v -> {
				FlowManager.resetCurrentFlow();
				openMenuItem(openDirectly, MenuMap.FRAGMENT_CRM);
			});
		} else {
			btnMenuCrm.setVisibility(View.GONE);
		}

		final ViewGroup btnMenuTicket = (ViewGroup) findViewById(R.id.menu_ticket);
		if(permessiUtil.canReadOnTicket()) {
			btnMenuTicket.setOnClickListener(v -> {
				FlowManager.resetCurrentFlow();
				openMenuItem(openDirectly, MenuMap.FRAGMENT_TICKET);
			});
		} else {
			btnMenuTicket.setVisibility(View.GONE);
		}

		final ViewGroup btnMenuChecklist = (ViewGroup) findViewById(R.id.menu_checklist);
		if(permessiUtil.canReadOnChecklist()) {
			btnMenuChecklist.setOnClickListener(v -> {
				FlowManager.resetCurrentFlow();
				openMenuItem(openDirectly, MenuMap.FRAGMENT_CHECKLISTS);
			});
		} else {
			btnMenuChecklist.setVisibility(View.GONE);
		}

		final ViewGroup btnMenuTimbrature = (ViewGroup) findViewById(R.id.menu_timbrature);
		if(permessiUtil.canReadOnTimbrature()) {
			btnMenuTimbrature.setOnClickListener(v -> {
				FlowManager.resetCurrentFlow();
				openMenuItem(openDirectly, MenuMap.FRAGMENT_TIMBRATURE);
			});
		} else {
			btnMenuTimbrature.setVisibility(View.GONE);
		}

		final ViewGroup btnMenuImpostazioni = (ViewGroup) findViewById(R.id.menu_impostazioni);
		btnMenuImpostazioni.setOnClickListener(v -> {
			FlowManager.resetCurrentFlow();
			openMenuItem(openDirectly, MenuMap.FRAGMENT_IMPOSTAZIONI);
		});
		
		final ViewGroup btnMenuInfo = (ViewGroup) findViewById(R.id.menu_info);
		// Info does not touch the flow itself; changeFragment resets it because FRAGMENT_INFO has
		// no flow case.
		btnMenuInfo.setOnClickListener(v -> openMenuItem(openDirectly, MenuMap.FRAGMENT_INFO));
		
		ViewGroup btnMenuLogout = (ViewGroup) findViewById(R.id.menu_logout);
		btnMenuLogout.setOnClickListener(v -> openLogoutDialog());
		
		// Header values come from the stored preferences; toUpperCase requires the name and
		// company strings to be non-null.
		String aziendaRagioneSociale = appPreferences.getAziendaRagioneSociale();
		String fullName = appPreferences.getUtenteFullname();
		String avatarPath = appPreferences.getUtenteAvatar();
		String avatarColor = appPreferences.getUtenteAvatarColor();
		String avatarTextColor = appPreferences.getUtenteAvatarTextColor();
		((TextView) findViewById(R.id.utente_nome)).setText(fullName.toUpperCase());
		((TextView) findViewById(R.id.utente_azienda)).setText(aziendaRagioneSociale.toUpperCase());
		
		
		// ======== gestione cambio azienda collegata ==========================================
		final String username = appPreferences.getUsername();
		final String password = appPreferences.getPassword();
		String utenteAziendeJson = appPreferences.getUtenteAziendeJson();
		
		// Linked companies are parsed from stored JSON; an entry that fails to parse is skipped.
		// Any other exception skips setMenuCompanyChange, so the change button gets no listener
		// and keeps its layout visibility.
		try {
			JSONArray arrayAziende = new JSONArray(utenteAziendeJson);
			ArrayList<AziendaUtente> aziendeList = new ArrayList<>();
			
			if(arrayAziende.length() > 0) {
				for(int i = 0; i < arrayAziende.length(); i++) {
					try {
						JSONObject azienda_object = arrayAziende.getJSONObject(i);
						JSONUtil azienda_json = new JSONUtil(azienda_object);
						AziendaUtente azienda = new AziendaUtente(azienda_json);
						
						aziendeList.add(azienda);
					} catch(JSONException ignored) {
					}
				}
			}
			
			setMenuCompanyChange(aziendeList, username, password);
		}  catch(Exception ignored) {
		}
	
		// ---------- IMMAGINE PROFILO ----------------------------------------------------------
		final AvatarView imgAvatar = (AvatarView) findViewById(R.id.profile_image);
		// Tapping the avatar runs doGetUser(true), which refreshes user and company and then opens
		// DettaglioUtente.
		imgAvatar.setOnClickListener(v -> doGetUser(true));
		imgAvatar.loadImage(username, avatarPath, avatarColor, avatarTextColor);
	}
	
	/**
	 * Clears any search and closes the drawer before switching; navigation_drawer must already be
	 * set by initNavbarMenu.
	 */
	public void openMenuItem(boolean openDirectly, int fragID)
	{
		resetSearch();
		navigation_drawer.closeDrawer(Gravity.LEFT);
		if(openDirectly)
			changeFragment(fragID);
		else
			openSearchedFragment(fragID);
	}
	
	/**
	 * The dialog lists only companies not flagged as selected, and the list is rebuilt on each
	 * click from aziendeList. The button is hidden when the user has one company or none.
	 */
	private void setMenuCompanyChange(final ArrayList<AziendaUtente> aziendeList, final String login, final String password)
	{
		final Button btnChangeCompany = findViewById(R.id.change_company_btn);
		btnChangeCompany.setOnClickListener(v -> {
			// Sized to the number of companies not marked selected. For example, 3
			// companies with one selected give 2 titles.
			int count = 0;
			for(AziendaUtente a: aziendeList) {
				if(!a.isAzienda_utente_selected())
					count++;
			}
			String[] titles = new String[count];
			int index = 0;
			for(AziendaUtente a: aziendeList) {
				if(!a.isAzienda_utente_selected()) {
					titles[index] = a.getAzienda_utente_ragione_sociale();
					index++;
				}
			}
			
			new MaterialDialog.Builder(this)
					.title(getResources().getString(R.string.change_company))
					.content(R.string.cambia_azienda_collegata_user_elencate_seguito)
					.items( titles )
					.itemsCallback( (dialog, itemView, position, text) -> {
						// The tapped title is matched back by company name; with duplicate names
						// the first matching company in the list is the one switched to.
						for(AziendaUtente a : aziendeList) {
							if(a.getAzienda_utente_ragione_sociale().equals(titles[position])) {
								
								// The loading dialog stays up on success, because doGetUser(false)
								// and then getAzienda dismiss it; every failure path here
								// dismisses it directly.
								LoadingDialog.getLoadingDialog(this).show();
								WsCommon.switchAzienda(this, a.getAzienda_utente_id(), new ApiCallback() {
									@Override
									public void onResponse(int httpStatusCode, JSONObject response)
									{
										if(httpStatusCode == 200) {
											try {
												// Se la chiamata non è andata a buon fine devo essere in grado di capire il tipo di errore
												int status_code = response.getInt("status_code");
												String message = null;
												try {
													message = response.getString("message");
												} catch(JSONException e) {
													e.printStackTrace();
												}
												
												// Only when checkWsStatusCode accepts the status is
												// the new token stored and the user reloaded; a JSON
												// error or any other status ends in the generic
												// toast.
												if(Ws.checkWsStatusCode(status_code, message)) {
													JSONObject data = response.getJSONObject("data");
													String token_uid = data.getString("token_uid");
													WsCommon.saveToken(MenuActivity.this, token_uid);
													doGetUser(false);
													return;
												}
												
											} catch(JSONException ignored) {
											}
										}
										// --- se si è arrivati in fondo alla funzione, significa che l'operazione non è andata a buon fine ---
										Toast.makeText(MenuActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
										LoadingDialog.getLoadingDialog(MenuActivity.this).dismiss();
									}
									
									@Override
									public void onFail(ApiError e)
									{
										LoadingDialog.getLoadingDialog(MenuActivity.this).dismiss();
										
										// Errors with code 999 close the dialog without a toast;
										// every other code shows the generic error.
										if(e.getCode() != 999)
											Toast.makeText(MenuActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
									}
								});
								break;
							}
						}
					})
					.negativeText(R.string.cancel)
					.onNegative( (dialog, which) -> dialog.dismiss() )
					.show();
		});
		
		try {
			if(aziendeList.size() <= 1) {
				btnChangeCompany.setVisibility(View.GONE);
			} else {
				btnChangeCompany.setVisibility(View.VISIBLE);
			}
		} catch(Exception e) {
			e.getStackTrace();
		}
	}
	
	/**
	 * Shows the loading dialog only when the user's detail screen is to be opened; after a company
	 * switch it is already showing. Success passes on to getAzienda, which dismisses it, and every
	 * other outcome dismisses it here.
	 */
	public void doGetUser(final boolean openDettaglioUtente)
	{
		if(openDettaglioUtente)
			LoadingDialog.getLoadingDialog( MenuActivity.this ).show();
		
		WsUtenti.getUtente(new ApiCallback() {
			@Override
			public void onResponse(int httpStatusCode, JSONObject response)
			{
				if(httpStatusCode == 200) {
					try {
						int status_code = response.getInt("status_code");
						String message = response.getString("message");
						
						// Only status_code 1 counts as success; other values go to
						// checkWsStatusCode and then to the dismiss below.
						if(status_code == 1) {
							JSONObject data = response.getJSONObject("data");
							JSONObject utente_json = data.optJSONObject("utente");
							Utente u = new Utente(new JSONUtil(utente_json));
							
							// If the parsed Utente has no valid ID (below 1) but the JSON has a
							// positive id, that id is copied in. For example, id 42 in JSON with
							// getUtenteID() returning 0 sets it to 42.
							int utenteID = 0;
							if(utente_json.has("id")) {
								utenteID = utente_json.getInt("id");
								if(utenteID > 0 && u.getUtenteID() < 1) {
									u.setUtenteID(utente_json.getInt("id"));
								}
							}
							

                            // The user's aziende array is saved as a JSON string along with the
                            // user; it must be present, or a JSONException ends in the generic
                            // toast.
                            WsUtenti.saveUtente(MenuActivity.this, u, utente_json.getJSONArray("aziende").toString());
                            getAzienda(u, openDettaglioUtente);
							return;
						} else {
							Ws.checkWsStatusCode(status_code, message);
						}
					} catch(JSONException e) {
						Toast.makeText(MenuActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(MenuActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
				}
				LoadingDialog.getLoadingDialog( MenuActivity.this ).dismiss();
			}
			
			@Override
			public void onFail(ApiError e)
			{
				LoadingDialog.getLoadingDialog( MenuActivity.this ).dismiss();
				if(e.getCode() != 999)
					Toast.makeText(MenuActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Dismisses the loading dialog as soon as any response arrives, then loads and saves the
	 * current company. With startDettaglioUtente true it opens DettaglioUtente with CLEAR_TOP;
	 * otherwise it rebuilds MenuMap from scratch and restarts MenuContainer.
	 */
	public void getAzienda(final Utente utente, final boolean startDettaglioUtente)
	{
		WsCommon.getAzienda( MenuActivity.this, new ApiCallback() {
			@Override
			public void onResponse(int httpStatusCode, JSONObject response)
			{
				LoadingDialog.getLoadingDialog(MenuActivity.this).dismiss();
				if(httpStatusCode == 200) {
					try {
						// Se la chiamata non è andata a buon fine devo essere in grado di capire il tipo di errore
						int status_code = response.getInt("status_code");
						String message = null;
						try {
							message = response.getString("message");
						} catch(JSONException e) {
							e.printStackTrace();
						}
						
						// Only status_code 1 is handled as success; other codes go to
						// checkWsStatusCode, whose result is not used.
						if(status_code == 1) {
							JSONObject data = response.optJSONObject("data");
							JSONObject aziendaObject = data.optJSONObject("azienda");
							Azienda azienda = new Azienda(new JSONUtil(aziendaObject));
							
							WsCommon.saveAzienda(MenuActivity.this, azienda);
							if(startDettaglioUtente) {
								Intent intent = new Intent(MenuActivity.this, DettaglioUtente.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("utente", utente);
								intent.putExtra("azienda", azienda);
								startActivity(intent);
							} else {
								// Clearing before createMenuMap keeps entries built for the
								// previous company out of the rebuilt map.
								MenuMap.clear();
								MenuMap.createMenuMap(MenuActivity.this);
								
								Intent intent = new Intent(MenuActivity.this, MenuContainer.class);
								intent.putExtra("utente", utente);
								intent.putExtra("azienda", azienda);
								intent.putExtra("mainMenuContainer", true);
								
								startActivity(intent);
								// finishAffinity closes this activity and those below it in the
								// task, so the new MenuContainer is the only screen left after the
								// switch.
								finishAffinity();
							}
							return;
						} else {
							Ws.checkWsStatusCode(status_code, message);
						}
					} catch(JSONException e) {
						Toast.makeText(MenuActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(MenuActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFail(ApiError e)
			{
				LoadingDialog.getLoadingDialog(MenuActivity.this).dismiss();
				if(e.getCode() != 999)
					Toast.makeText(MenuActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	
		// Runs on every resume, so returning to this screen from another activity is also
		// reported.
		sendScreen();
	}
}
