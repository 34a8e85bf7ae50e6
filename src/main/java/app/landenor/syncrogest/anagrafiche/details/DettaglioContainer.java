/*
 * Hosts the detail screen of one anagrafica as a side icon menu over a content area plus a bottom
 * bar of actions. Each menu entry carries a fully qualified Fragment class name; picking one
 * instantiates that class by name and swaps it into R.id.content as a child fragment tagged with
 * the entry's position. The bottom bar offers back, add-to-contacts and, only with write
 * permission on clienti, update and delete. Activity results with request code 1 may replace the
 * host activity's anagrafica and are then passed to the child shown at last_position.
 */
package app.landenor.syncrogest.anagrafiche.details;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.anagrafiche.activities.DettaglioAnagrafica;
import app.landenor.syncrogest.anagrafiche.activities.UpdateAnagrafica;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.ItemSideMenu;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.NotificationType;
import app.landenor.syncrogest.fragments.GenericFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.SideIconMenuView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsClienti;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DettaglioContainer extends GenericFragment {

	//namespace of anagrafica-user-fragments
	public static final String NAMESPACE = "app.landenor.syncrogest.anagrafiche.details";
	//namespace of anagrafica-generic-fragments
	public static final String NAMESPACE_FRAGMENT_GENERIC = "app.landenor.syncrogest.fragments";

	/**
	 * These values are class names handed to Fragment.instantiate, so each must resolve to an
	 * existing Fragment class, e.g. FRAG_NOTE becomes
	 * app.landenor.syncrogest.fragments.ListNoteFragment.
	 */
	public static final String FRAG_DESCRIZIONE = NAMESPACE + ".Descrizione";
	public static final String FRAG_SEDI = NAMESPACE + ".Sedi";
	public static final String FRAG_MAPPA = NAMESPACE + ".Mappa";
	public static final String FRAG_CONTATTI = NAMESPACE + ".Contatti";
	public static final String FRAG_INTERVENTI = NAMESPACE + ".Interventi";
	public static final String FRAG_NOTE = NAMESPACE_FRAGMENT_GENERIC + ".ListNoteFragment";
	public static final String FRAG_ALLEGATI = NAMESPACE_FRAGMENT_GENERIC + ".ListAllegatiFragment";
	public static final String FRAG_COMMESSE = NAMESPACE + ".Commesse";

	private View view;

	private DettaglioAnagrafica activity;

	SideIconMenuView sideMenu;

	/**
	 * Index of the tab last selected; it rebuilds the child tag "myfragment"+index so
	 * onActivityResult can find the visible child.
	 */
	int last_position = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view 				= inflater.inflate(R.layout.fragdett_anagrafica, container, false);
		// The cast throws ClassCastException if this fragment is hosted by any other activity.
		activity = (DettaglioAnagrafica)getActivity();
		activity.initGlobalSearchView(activity,false);

		sideMenu            = view.findViewById(R.id.sideMenu);

		// List order fixes the positions: Descrizione 0, Sedi 1, Mappa 2, Contatti 3, Commesse 4,
		// Interventi 5, Note 6, Allegati 7.
		ArrayList<ItemSideMenu> menuItem = new ArrayList<ItemSideMenu>(){{
			add(new ItemSideMenu(FRAG_DESCRIZIONE, R.drawable.icons8_product_documents_50));
			add(new ItemSideMenu(FRAG_SEDI, R.drawable.ic_icons8_home_address_50));
			add(new ItemSideMenu(FRAG_MAPPA, R.drawable.icons8_map_50));
			add(new ItemSideMenu(FRAG_CONTATTI, R.drawable.icons8_smart_card_50));
			add(new ItemSideMenu(FRAG_COMMESSE, R.drawable.icons8_opened_folder_50));
			add(new ItemSideMenu(FRAG_INTERVENTI, R.drawable.icons8_maintenance_50));
			add(new ItemSideMenu(FRAG_NOTE, R.drawable.icons8_chat_bubble_50));
			add(new ItemSideMenu(FRAG_ALLEGATI, R.drawable.icons8_attach_50));
		}};
		sideMenu.setMenuItem(menuItem);

		sideMenu.setOnClickListener((item, view, position) -> {
			last_position = position;
			SelectFragmentProperly(item.getFragmentPath(),position);
		});

		BottomBarView bottomBar = view.findViewById(R.id.bottom_bar);
		bottomBar.addButton(BottomBarButton.BACK, (v) -> activity.finish());

		PermessiUtil pu = new PermessiUtil(activity);
		if(pu.canWriteOnClienti()) {
			//aggiungo i pulsanti update&delete solo se l'utente ha i permessi di scrittura sui clienti
			bottomBar.addButton(BottomBarButton.UPDATE, (v) -> {
				// The selected tab's class name is sent as frag_name together with the current
				// anagrafica.
				String fragment_path = sideMenu.getCurrentSelected().getFragmentPath();
				Intent intent = new Intent(activity, UpdateAnagrafica.class);
				intent.putExtra("anagrafica", activity.anagrafica);
				intent.putExtra("frag_name", fragment_path);  //scambio il nome del fragment
				// Started on the activity, so the standard delivery sends this result to the
				// activity's onActivityResult, not directly to this fragment.
				activity.startActivityForResult(intent, 1);
			});
			bottomBar.addButton(BottomBarButton.DELETE, (v) -> removeAnagraficaDialog());
		}
		bottomBar.addButton(BottomBarButton.ADD_CONTACT, (v) -> {

			Intent intent = new Intent(Intent.ACTION_INSERT);

			// Imposta il tipo di intent
			intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
			Anagrafica a = activity.anagrafica;
			// creo i dati da passare
			if (a.getAnagrafica_nome()!=null  && a.getAnagrafica_cognome()!=null) {
				String name = a.getAnagrafica_nome() + " " + a.getAnagrafica_cognome();
				intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
			}
			if (a.getAnagraficaRagioneSociale()!=null){
				String company = a.getAnagraficaRagioneSociale();
				intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
			}
			// The three phone slots are filled with cellulare, telefono and fax, in that order.
			if (a.getAnagrafica_cellulare()!=null){
				String mobile = a.getAnagrafica_cellulare();
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, mobile);
				intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
								 ContactsContract.CommonDataKinds.Phone.TYPE_MAIN);
			}
			if (a.getAnagraficaTelefono()!=null){
				String phone = a.getAnagraficaTelefono();
				intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, phone);
				intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,
								 ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			}
			if (a.getAnagraficaFax()!=null){
				String fax = a.getAnagraficaFax();
				intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, fax);
				intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE,
								 ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX);
			}
			if (a.getAnagraficaEmail()!=null){
				String email = a.getAnagraficaEmail();
				intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
				intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE,
								 ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
			}
			if (a.getAnagrafica_email_amm()!=null){
				String emailAdm = a.getAnagrafica_email_amm();
				intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, emailAdm);
				intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE,
								 ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
			}
			if (a.getFullIndirizzo() != null){
				String postalAddress = a.getFullIndirizzo();
				intent.putExtra(ContactsContract.Intents.Insert.POSTAL, postalAddress);
				intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE,
								 ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
			}

			// Imposta che dovrebbe restituire l'elemento
			startActivityForResult(intent, 1);
		});

		// A note notification opens the Note tab directly; otherwise the first tab is shown.
		if (AppUtility.isNeedOpenTypeByNotification(activity.notificationData, NotificationType.NOTE)){
			sideMenu.doSelect(FRAG_NOTE, true);
		}else{
			goToFirstTab();
		}
		return view;
	}

	public void goToFirstTab() {
		// Index 0 is Descrizione in the list built in onCreateView.
		sideMenu.doSelect(0, true);
	}

	/**
	 * Fragment.instantiate needs a Fragment subclass with a public no-argument constructor.
	 * Choosing Contatti (position 3) replaces R.id.content with a child tagged "myfragment3", and
	 * each selection adds its own back-stack entry under that tag.
	 */
	public void SelectFragmentProperly(String fragment_name, int itemId) {
		// Kept here as well so direct callers also keep last_position in step with the shown
		// child.
		last_position = itemId;
		Fragment fragment = Fragment.instantiate(activity, fragment_name);
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.content, fragment, "myfragment"+itemId).addToBackStack("myfragment"+itemId);

		fragmentTransaction.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		//se mi arriva un'anagrafica aggiornata allora
		if(requestCode == 1 && data != null && data.getExtras() != null){
			//recupero la bundle
			Bundle bundle = data.getExtras();
			if (bundle != null){
				//savo l'anagrafica aggiornata
				Anagrafica item = (Anagrafica) bundle.getSerializable("anagrafica_item");
				activity.anagrafica = item;
			}
		}
		// Only the child under the last selected tag gets the result, and only once its view
		// exists; for Interventi at position 5 this triggers a full list reload.
		Fragment fragment = getChildFragmentManager().findFragmentByTag("myfragment"+last_position);
		if(fragment!=null && fragment.getView()!=null)
		fragment.onActivityResult(requestCode, resultCode, data);
	}

	private void openCallDialog() {
		// A null or empty telephone returns without doing anything; ACTION_DIAL opens the dialer
		// prefilled with the trimmed number and places no call.
		String phone = activity.anagrafica.getAnagraficaTelefono();
		if (phone == null || phone.isEmpty()) return;

		String uri = "tel:" + phone.trim();
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse(uri));
		startActivity(intent);
	}

	/**
	 * Dialog Remove Cliente
	 */
	private void removeAnagraficaDialog() {

		// Deletion runs only after the user confirms with yes; no just closes the dialog.
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		alert.setTitle(R.string.attenzione);
		alert.setMessage(R.string.elimina_anagrafica);

		alert.setPositiveButton(R.string.si, (dialog, whichButton) -> {
			dialog.dismiss();
			LoadingDialog.getLoadingDialog(activity).show();

			// The id is sent as a string; the loading dialog shown just before is dismissed in
			// both callbacks.
			WsClienti.removeCliente(String.valueOf(activity.anagrafica.getAnagraficaId()), new ApiCallback() {
				@Override
				public void onResponse(int statusCode, JSONObject obj) {
					//STOP LOADING
					LoadingDialog.getLoadingDialog(activity).dismiss();
					// Deletion counts as done only with HTTP 200 and body status_code 1, which
					// closes the host activity; any other status_code goes to Ws.checkWsStatusCode
					// with the message, which stays null when absent.
					if (statusCode == 200) {
						try {
							int status_code = obj.getInt("status_code");
							String message = null;
							try {
								message = obj.getString("message");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (status_code == 1){
								activity.finish();
							}else{
								Ws.checkWsStatusCode(status_code, message);
							}
						}catch (JSONException e){
							Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFail(ApiError error) {
					//STOP LOADING
					LoadingDialog.getLoadingDialog(activity).dismiss();
					// Error code 999 produces no toast; the loading dialog is still dismissed.
					if (error.getCode()!=999)
						Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
				}
			});
		});
		alert.setNegativeButton(R.string.no, (dialog, whichButton) -> {
			dialog.dismiss();
		});

		AlertDialog dialog = alert.create();
		dialog.show();
	}
}
