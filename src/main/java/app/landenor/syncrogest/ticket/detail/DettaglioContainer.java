/*
 * Hosts the ticket detail screen inside the DettaglioTicket activity. A side icon menu picks one
 * of several child pages, each created from its class name and swapped into the content area. A
 * bottom bar offers back, comment, update, delete and convert-to-intervention actions, depending
 * on the user's permissions and the ticket's own checks. onCreateView builds the UI through initUI
 * and then selects either the notes page, when the activity was opened from a note notification,
 * or the first menu entry. last_position tracks the selected page: it picks the page name sent to
 * the update screen and finds the child fragment that receives activity results.
 */
package app.landenor.syncrogest.ticket.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.ItemSideMenu;
import app.landenor.syncrogest.entities.Ticket;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.entities.enums.NotificationType;
import app.landenor.syncrogest.fragments.GenericFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.ticket.activities.DettaglioTicket;
import app.landenor.syncrogest.ticket.activities.UpdateTicket;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.SideIconMenuView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsTicket;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class DettaglioContainer extends GenericFragment {
    BottomBarView bottomBar;
    /**
     * Fully qualified class names. SelectFragmentProperly instantiates pages from them, so each
     * must name an existing fragment class.
     */
    private static final String NAMESPACE = "app.landenor.syncrogest.ticket.detail";
    private static final String NAMESPACE_FRAGMENT_GENERIC = "app.landenor.syncrogest.fragments";
    public static final String FRAG_DESCRIZIONE = NAMESPACE+".Descrizione";
    public static final String FRAG_RELAZIONI = NAMESPACE+".Relazioni";
    public static final String FRAG_UTENTI = NAMESPACE+".Utenti";
    public static final String FRAG_INTERVENTI = NAMESPACE+".Interventi";
    public static final String FRAG_NOTE = NAMESPACE+".Note";
    /**
     * The attachments page lives in the generic fragments package, hence the second prefix.
     */
    public static final String FRAG_ALLEGATI = NAMESPACE_FRAGMENT_GENERIC+".ListAllegatiFragment";

    /**
     * Page names in the order of the full, non-client side menu. The update button indexes this
     * list with last_position, so the order matters.
     */
    private ArrayList<String> fragments_name = new ArrayList<>(Arrays.asList(
            FRAG_DESCRIZIONE,
            FRAG_RELAZIONI,
            FRAG_UTENTI,
            FRAG_INTERVENTI,
            FRAG_NOTE,
            FRAG_ALLEGATI
    ));

    SideIconMenuView sideMenu;
    private View view;
    private DettaglioTicket activity;
    /**
     * Index of the selected side menu entry. It starts at 0, matching the first entry selected on
     * creation.
     */
    int last_position = 0;

    /**
     * Request code for UpdateTicket. onActivityResult compares against it to detect a ticket
     * closed from the update screen.
     */
    public static final int REQCODE_UPDATE_TICKET = 9830;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view  = inflater.inflate(R.layout.fragdett_ticket,container,false);
        // The cast requires the host to be DettaglioTicket. Its ticket and notificationData fields
        // are read throughout this class.
        activity = (DettaglioTicket) getActivity();
        if(activity != null){
            activity.initGlobalSearchView(activity,false);
        }
        sideMenu = view.findViewById(R.id.sideMenu);
        bottomBar = view.findViewById(R.id.bottom_bar);
        initUI();

        // If the notification data asks for a public or private note, the notes page opens
        // directly. Otherwise the first entry is selected and the notification data is discarded.
        if(AppUtility.isNeedOpenTypeByNotification(activity.notificationData, NotificationType.NOTE) ||
                AppUtility.isNeedOpenTypeByNotification(activity.notificationData, NotificationType.NOTE_PRIVATE)
        ){
            sideMenu.doSelect(FRAG_NOTE,true);
        }
        else{
            sideMenu.doSelect(0,true);
            activity.notificationData = null;
        }
        return view;
    }

    /**
     * Rebuilds the side menu and bottom bar. It is also called again after the ticket is closed,
     * so it first removes the buttons it may have added before.
     */
    public void initUI(){
        //REMOVE TUTTI I PULSANTI DAL BOTTOM BAR
        bottomBar.removeButton(BottomBarButton.BACK);
        bottomBar.removeButton(BottomBarButton.UPDATE);
        bottomBar.removeButton(BottomBarButton.DELETE);
        bottomBar.removeButton(BottomBarButton.CONVERTI_INTERVENTO);

        // Description is always first. Relations, users and interventions are added only for
        // non-client users, so a client sees three entries (description, notes, attachments) and
        // other users see six.
        ArrayList<ItemSideMenu> list = new ArrayList<ItemSideMenu>(){{
            add(new ItemSideMenu(FRAG_DESCRIZIONE,R.drawable.icons8_handshake_50));
        }};
        sideMenu.setMenuItem(list);
        PermessiUtil ut = new PermessiUtil(getActivity());
        if(ut.isClient() == false) {
            list.add(new ItemSideMenu(FRAG_RELAZIONI,R.drawable.ic_icons8_brand_50));
            list.add(new ItemSideMenu(FRAG_UTENTI,R.drawable.icons8_user_account_50));
            list.add(new ItemSideMenu(FRAG_INTERVENTI,R.drawable.icons8_maintenance_50));
        }

        list.add(new ItemSideMenu(FRAG_NOTE,R.drawable.icons8_chat_bubble_50));
        list.add(new ItemSideMenu(FRAG_ALLEGATI,R.drawable.icons8_attach_50));

        // Each click records the position and swaps in the page's fragment.
        sideMenu.setOnClickListener((ItemSideMenu menu,View v,int position)->{
            last_position = position;
            SelectFragmentProperly(menu.getFragmentPath(),position);
        });

        bottomBar.addButton(BottomBarButton.BACK,(View v)->{
            activity.finish();
        });
        // Client users get a new-comment button. It first switches to the notes page, then opens
        // SubSectionActivity in add-note mode for this ticket; the result comes back through the
        // activity under Note.REQUEST_ADD_NOTE.
        if(ut.isClient()){
            bottomBar.addButton(BottomBarButton.NEW_COMMENT,(View v)->{

                sideMenu.doSelect(FRAG_NOTE, true);
                String ticket_id = String.valueOf(activity.ticket.getTicket_id());

                Intent i = new Intent(activity, SubSectionActivity.class);
                i.putExtra("title_id",R.string.ticket);
                i.putExtra("subtitle_id",R.string.nuovo_commento);
                i.putExtra("flag_fragment", SubSectionActivity.FLAG_ADD_NOTA_TICKET);
                i.putExtra("module_id",activity.ticket.getTicket_contatore());
                i.putExtra("menu_fragment_id",MenuMap.FRAGMENT_TICKET);
                i.putExtra("ticket_id",ticket_id);
                i.putExtra("commento",true);

                // Both checks stop the launch when the host activity is closing or the fragment is
                // no longer attached.
                if(activity.isFinishing())
                    return;

                if(getActivity() == null || getActivity().isFinishing())
                    return;

                activity.startActivityForResult(i,Note.REQUEST_ADD_NOTE);
            });
        }
        // The update button opens UpdateTicket with the ticket and the name of the selected page.
        // For example, last_position 4 gives FRAG_NOTE.
        if(activity.ticket.canEdit(activity)){
            bottomBar.addButton(BottomBarButton.UPDATE,(View v)->{

                int position = last_position;
                String fragment_name = fragments_name.get(position);
                Intent i = new Intent(activity,UpdateTicket.class);
                i.putExtra("ticket",activity.ticket);
                i.putExtra("frag_name",fragment_name);
                activity.startActivityForResult(i,REQCODE_UPDATE_TICKET);

            });
        }

        // Delete is offered only when the ticket allows removal; the button first asks for
        // confirmation.
        if(activity.ticket.canRemove(activity)) {
            bottomBar.addButton(BottomBarButton.DELETE,(View v)->{
                removeDialog();
            });
        }

        // Conversion is offered only when the ticket has a positive anagrafica id and the user can
        // write on tickets.
        if(activity.ticket.getTicket_anagrafica_id() > 0 && ut.canWriteOnTicket()){
            bottomBar.addButton(BottomBarButton.CONVERTI_INTERVENTO,(View v)->{
                LoadingDialog.getLoadingDialog(activity).show();
                WsTicket.convertInTask(String.valueOf(activity.ticket.getTicket_id()), new ApiCallback() {
                    @Override
                    public void onResponse(int code, JSONObject response) {
                        // Conversion succeeds only with HTTP 200 and status_code 1. On success,
                        // the new intervention id from data.inserted_id opens that intervention's
                        // detail screen. Every branch dismisses the loading dialog first.
                        if (code == 200) {
                            try {
                                int status_code = response.getInt("status_code");
                                String msg = null;
                                // The message is optional. A missing key leaves msg null, and that
                                // null is what checkWsStatusCode receives.
                                try {
                                    msg = response.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                if (status_code != 1) {
                                    LoadingDialog.getLoadingDialog(activity).dismiss();
                                    Ws.checkWsStatusCode(status_code, msg);
                                    return;
                                }

                                JSONObject data = response.getJSONObject("data");
                                int inserted_id = data.getInt("inserted_id");
                                LoadingDialog.getLoadingDialog(activity).dismiss();

                                AppUtility.goToDetail(activity, ModuleType.MOD_INTERVENTI,String.valueOf(inserted_id));

                            }
                            catch (JSONException e) {
                                LoadingDialog.getLoadingDialog(activity).dismiss();
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            LoadingDialog.getLoadingDialog(activity).dismiss();
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(ApiError error) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        // Failures with code 999 only dismiss the dialog; any other code also
                        // shows a generic error.
                        if (error.getCode() != 999) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            });
        }

    }


    /**
     * Builds a fresh instance of the named class on every selection and replaces the content area
     * with it. The tag "myfragment"+position lets onActivityResult find the page again, and each
     * selection also pushes a back stack entry under the same name.
     */
    public void SelectFragmentProperly(String clsname,int position){
        last_position = position;
        Fragment fragment = Fragment.instantiate(activity, clsname);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.content,fragment,"myfragment"+position).addToBackStack("myfragment"+position);

        ft.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the update screen reports the ticket as closed, the local ticket is marked closed.
        // The menu and buttons are then rebuilt so their visibility follows the new state, and the
        // notes page is selected.
        if(requestCode == REQCODE_UPDATE_TICKET && resultCode == Activity.RESULT_OK && data.getBooleanExtra("chiudi_ticket",false)==true){
            activity.ticket.setTicket_stato_id(Ticket.STATUS_CLOSED);
            initUI();
            sideMenu.doSelect(FRAG_NOTE,false);
        }

        // Any successful result is forwarded to the page shown at last_position, but only while
        // that page has a view.
        if (resultCode == Activity.RESULT_OK) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag("myfragment"+last_position);
            if (fragment != null && fragment.getView() != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Asks for confirmation before deleting. On yes, the ticket is removed on the server and the
     * activity finishes on success.
     */
    private void removeDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.attenzione);
        builder.setMessage(R.string.elimina_ticket);
        builder.setPositiveButton(R.string.si,(DialogInterface dialog, int which)->{
            dialog.dismiss();
            LoadingDialog.getLoadingDialog(activity).show();

            WsTicket.removeTicket(String.valueOf(activity.ticket.getTicket_id()), new ApiCallback() {
                @Override
                public void onResponse(int code, JSONObject response) {
                    // The dialog is dismissed as soon as any response arrives. Here status_code is
                    // read as a boolean, unlike the int read during conversion; false reports the
                    // message through checkWsStatusCode with -1.
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if(code == 200){

                        try
                        {
                            boolean status_code = response.getBoolean("status_code");

                            String msg = null;
                            try {
                                msg = response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if( status_code ){
                                activity.finish();
                            }else{
                                Ws.checkWsStatusCode(-1,msg);
                            }
                        }
                        catch (JSONException e)
                        {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }

                    }
                    else
                    {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(ApiError error) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if(error.getCode() != 999){
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }

            });

        });

        // Declining only closes the dialog.
        builder.setNegativeButton(R.string.no,(DialogInterface dialog, int which)->{
            dialog.dismiss();
        });

        builder.create().show();
    }

}
