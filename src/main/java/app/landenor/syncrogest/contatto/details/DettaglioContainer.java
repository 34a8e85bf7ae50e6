/*
 * Hosts the contact detail tabs and actions. A side menu lists two tab names, and each selection
 * loads the class in the details package with that name into R.id.content through the child
 * fragment manager, tagging it with its position. The bottom bar offers back, update and delete
 * (only with write permission on contacts), and export to the device contacts app. The export's
 * result is forwarded to the tab fragment found by the last selected position. Delete asks for
 * confirmation, calls the web service, and closes the activity on success.
 */
package app.landenor.syncrogest.contatto.details;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.contatto.activities.DettaglioContatto;
import app.landenor.syncrogest.contatto.activities.UpdateContatto;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Contatto;
import app.landenor.syncrogest.entities.ItemSideMenu;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.fragments.GenericFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.SideIconMenuView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsContatti;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DettaglioContainer extends GenericFragment {

    /**
     * These names double as fragment paths. SelectFragmentProperly builds NAMESPACE + "." + name,
     * e.g. "Descrizione" resolves to app.landenor.syncrogest.contatto.details.Descrizione. A
     * renamed class breaks the tab.
     */
    private final String FRAG_DESCRIZIONE = "Descrizione";
    /**
     * This name resolves to NAMESPACE + ".Mappa" in the same way.
     */
    private final String FRAG_MAPPA = "Mappa";
    private final String NAMESPACE = "app.landenor.syncrogest.contatto.details";

    private View view;
    private DettaglioContatto activity;
    SideIconMenuView sideMenu;
    /**
     * Holds the index of the last selected tab. onActivityResult rebuilds the fragment tag from
     * it, so it must match the tag used in SelectFragmentProperly.
     */
    int last_position = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragdett_contatto, container, false);
        activity = (DettaglioContatto) getActivity();

        activity.initGlobalSearchView(activity, false);

        /**SIDE MENU**/
        sideMenu = view.findViewById(R.id.sideMenu);

        // The order items are added in defines their positions: Descrizione is 0 and Mappa is 1.
        ArrayList<ItemSideMenu> side_menu = new ArrayList<ItemSideMenu>() {{
            add(new ItemSideMenu(FRAG_DESCRIZIONE, R.drawable.icons8_smart_card_50));
            add(new ItemSideMenu(FRAG_MAPPA, R.drawable.icons8_map_50));
        }};
        sideMenu.setMenuItem(side_menu);
        sideMenu.setOnClickListener((item, v, position) -> {
            // The position is stored before the fragment swap, and SelectFragmentProperly stores
            // it again.
            last_position = position;
            SelectFragmentProperly(item.getFragmentPath(), position);
        });

        BottomBarView bottomBar = view.findViewById(R.id.bottom_bar);
        bottomBar.addButton(BottomBarButton.BACK, v -> {
            activity.finish();
        });

        PermessiUtil permessiUtil = new PermessiUtil(activity);
        // Without write permission neither the update nor the delete button is added.
        if (permessiUtil.canWriteOnContatti()) {
            bottomBar.addButton(BottomBarButton.UPDATE, v -> {
                // The current tab's name travels as frag_name so the edit screen receives the tab
                // the user was on.
                String fragName = sideMenu.getCurrentSelected().getFragmentPath();
                Intent intent = new Intent(activity, UpdateContatto.class);
                intent.putExtra("contatto", activity.contatto);
                intent.putExtra("frag_name", fragName);
                activity.startActivity(intent);
            });
            bottomBar.addButton(BottomBarButton.DELETE, v -> removeContattoDialog());
        }
        bottomBar.addButton(BottomBarButton.ADD_CONTACT, v -> {
            // ACTION_INSERT with the raw-contact type opens the device's new-contact form,
            // prefilled with the extras below.
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
            Contatto contact = activity.contatto;
            // The name is sent only when both parts are non-null. Each of the other fields is sent
            // whenever it is non-null, even if it is an empty string.
            if(contact.getContattoNome() != null && contact.getContattoCognome() != null){
                intent.putExtra(ContactsContract.Intents.Insert.NAME, contact.getContattoNome() + " " + contact.getContattoCognome());
            }
            if(contact.getContattoAnagraficaRagioneSociale() != null){
                intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contact.getContattoAnagraficaRagioneSociale());
            }
            if(contact.getContattoTelefono() != null){
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.getContattoTelefono());
                intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MAIN);
            }
            if(contact.getContattoCellulare() != null){
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, contact.getContattoCellulare());
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            }
            if(contact.getContattoFax() != null){
                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, contact.getContattoFax());
                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX);
            }
            if(contact.getContattoEmail() != null){
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, contact.getContattoEmail());
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
            }
            if(contact.getFullIndirizzo() != null){
                intent.putExtra(ContactsContract.Intents.Insert.POSTAL, contact.getFullIndirizzo());
                intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
            }
            // Request code 1. The result arrives in onActivityResult and is passed on to the
            // current tab.
            startActivityForResult(intent, 1);
        });

        // Selects the first menu item when the view is built. On recreation the first item is
        // selected again.
        goToFirstTab();

        return view;
    }

    public void goToFirstTab(){
        sideMenu.doSelect(0, true);
    }

    public void SelectFragmentProperly(String fragPath, int position) {
        last_position = position;
        // The fragment is built by reflection from its class name, so each tab class needs a
        // public no-argument constructor.
        Fragment frag = Fragment.instantiate(activity, NAMESPACE + "." + fragPath);
        FragmentTransaction tx = getChildFragmentManager().beginTransaction();
        // The tag and the back-stack name are both "myfragment" plus the position, for example
        // "myfragment1" for Mappa. Every selection pushes another back-stack entry.
        tx.replace(R.id.content, frag, "myfragment" + position).addToBackStack("myfragment" + position);
        tx.commit();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Fragment f = getChildFragmentManager().findFragmentByTag("myfragment" + last_position);
        if (f != null) {
            // The result is forwarded only to a tab whose view currently exists.
            if(f.getView() != null){
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void removeContattoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.attenzione);
        builder.setMessage(R.string.elimina_contatto);
        builder.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

                // The loading dialog is dismissed in both callbacks before anything else happens.
                LoadingDialog.getLoadingDialog(activity).show();

                // The contact id is sent as a decimal string.
                WsContatti.removeContatto(String.valueOf(activity.contatto.getContattoId()), new ApiCallback() {
                    @Override public void onResponse(int statusCode, JSONObject responseBody) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        // Success needs both an HTTP 200 and a body status_code of 1. Any other
                        // body code is passed to Ws.checkWsStatusCode, along with the message,
                        // which stays null if it is missing.
                        if(statusCode == HttpURLConnection.HTTP_OK){
                            try {
                                int status_code = responseBody.getInt("status_code");
                                String message  = null;
                                try { message = responseBody.getString("message"); }catch (JSONException e) { e.printStackTrace(); }
                                if(status_code == 1) {
                                    activity.finish();
                                }else{
                                    Ws.checkWsStatusCode(status_code, message);
                                }

                            } catch (JSONException e){
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override public void onFail(ApiError cause) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        // Failures whose code is 999 show no toast. All other failure codes show
                        // the generic error.
                        if(cause.getCode() != 999) Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void openCallDialog() {
        String phoneNo = activity.contatto.getContattoTelefono();
        if (phoneNo != null && !phoneNo.isEmpty()) {
            // The number is trimmed before it is prefixed with tel:. ACTION_DIAL only fills in the
            // dialer and does not place the call.
            String dial = "tel:" + phoneNo.trim();
            Intent intentPhone = new Intent(Intent.ACTION_DIAL);
            intentPhone.setData(Uri.parse(dial));
            startActivity(intentPhone);
        }
    }
}
