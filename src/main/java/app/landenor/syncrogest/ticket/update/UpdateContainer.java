/*
 * Hosts the ticket edit screen: a side menu of tab fragments and a bottom bar with back and save.
 * The side menu depends on whether UpdateTicket.ticket already has an id. Each tab is created from
 * its class name and swapped into R.id.content under the tag "myfragment" plus its position, and
 * that tag is how activity results are relayed to the open tab. Saving validates the shared
 * ticket, posts its parameters, then fetches the saved ticket and replaces this screen with its
 * detail view. setInitialFragName must be called before the view is built, and setClient_token
 * before saving.
 */
package app.landenor.syncrogest.ticket.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.ParentUnlogged;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.ItemSideMenu;
import app.landenor.syncrogest.entities.Ticket;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.fragments.GenericFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.ticket.activities.DettaglioTicket;
import app.landenor.syncrogest.ticket.activities.UpdateTicket;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.SideIconMenuView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsTicket;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateContainer extends GenericFragment {

    /**
     * Each FRAG_ constant is a fully qualified class name that SelectFragmentProperly instantiates
     * by reflection, so moving or renaming a tab class breaks its menu entry.
     */
    private final String  NAMESPACE_FRAGMENT_GENERIC= "app.landenor.syncrogest.fragments";
    private final String  NAMESPACE= "app.landenor.syncrogest.ticket.update";
    private final String  FRAG_DESCRIZIONE = NAMESPACE + ".Descrizione";
    private final String  FRAG_RELAZIONI = NAMESPACE + ".Relazioni";
    private final String  FRAG_UTENTI = NAMESPACE + ".Utenti";
    private final String  FRAG_INTERVENTI = NAMESPACE + ".Interventi";
    private final String  FRAG_NOTE = NAMESPACE + ".Note";
    private final String  FRAG_ALLEGATI = NAMESPACE_FRAGMENT_GENERIC + ".UpdateAllegatiFragment";

    private View view;
    private UpdateTicket activity;
    /**
     * Name of the detail-screen tab to reopen in edit form; it is read only in onCreateView.
     */
    String initialFragName;
    /**
     * Sent only when creating a ticket, and only when not null.
     */
    String client_token = null;
    BottomBarView bottomBar;
    SideIconMenuView sideMenu;
    /**
     * Position of the tab on screen, used to rebuild its fragment tag when relaying activity
     * results.
     */
    int last_position =0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragupd_ticket, container, false);
        // The host must be UpdateTicket, or this cast throws.
        activity = (UpdateTicket) getActivity();
        activity.initGlobalSearchView(activity, false);

        bottomBar = (BottomBarView) view.findViewById(R.id.bottom_bar);
        sideMenu = (SideIconMenuView) view.findViewById(R.id.sideMenu);

        PermessiUtil permessiUtil = new PermessiUtil(getActivity());

        ArrayList<ItemSideMenu> menuList;

        // An existing ticket (id > 0) gets all six tabs. A new ticket gets description and
        // attachments, plus users when the user is not a client; for example, a client creating a
        // ticket sees two tabs.
        if(UpdateTicket.ticket.getTicket_id() > 0) {
             menuList = new ArrayList<ItemSideMenu>(){{
                add(new ItemSideMenu(FRAG_DESCRIZIONE, R.drawable.icons8_handshake_50));
                add(new ItemSideMenu(FRAG_RELAZIONI, R.drawable.ic_icons8_brand_50));
                add(new ItemSideMenu(FRAG_UTENTI,  R.drawable.icons8_user_account_50));
                add(new ItemSideMenu(FRAG_INTERVENTI, R.drawable.icons8_maintenance_50));
                add(new ItemSideMenu(FRAG_NOTE, R.drawable.icons8_chat_bubble_50));
                add(new ItemSideMenu(FRAG_ALLEGATI,R.drawable.icons8_attach_50));
            }};
        } else {
            menuList = new ArrayList<ItemSideMenu>();
            menuList.add(new ItemSideMenu(FRAG_DESCRIZIONE, R.drawable.icons8_handshake_50));
            if(!permessiUtil.isClient()) { menuList.add(new ItemSideMenu(FRAG_UTENTI, R.drawable.icons8_user_account_50)); }
            menuList.add(new ItemSideMenu(FRAG_ALLEGATI, R.drawable.icons8_attach_50));
        }

        sideMenu.setMenuItem(menuList);
        // Each tap records the position and swaps in that tab's fragment.
        sideMenu.setOnClickListener((sideMenuItem, imageView, pos) -> {
            last_position = pos;
            SelectFragmentProperly(sideMenuItem.getFragmentPath(), pos);
        });

        bottomBar.addButton(BottomBarButton.BACK, (view) -> {
            // Asks to confirm discarding edits only when the host is a live ParentUnlogged;
            // otherwise the press does nothing.
            if(getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof ParentUnlogged)
            {
                ((ParentUnlogged) getActivity()).displayConfirmCancelDialog(getString(R.string.edit_cancel_title), getString(R.string.edit_cancel_message), (dialog, which) -> {
                    // When the activity's updActivity flag is set, closing reports RESULT_OK with
                    // "upd_activity" true; otherwise no result is set before finish.
                    if(activity.updActivity) {
                        Intent intent = new Intent();
                        intent.putExtra("upd_activity", true);
                        activity.setResult(Activity.RESULT_OK, intent);
                    }
                    activity.finish();
                }, (dialog, which) -> dialog.dismiss());
            }
        });

        bottomBar.addButton(BottomBarButton.SAVE, (view) -> {
            // Saving proceeds only when the ticket's own validation passes.
            if(UpdateTicket.ticket.validate(activity))
            {
                insertUpdateTicket();
            }
        });

        // the initial name refers to a detail fragment; open the matching edit tab
        if(initialFragName != null) {
            // Exact string match on the detail names; any other name, such as a class from another
            // package, falls back to the first tab.
            switch (initialFragName) {
                case "app.landenor.syncrogest.ticket.detail.Descrizione":
                    sideMenu.doSelect(FRAG_DESCRIZIONE, true);
                    break;
                case "app.landenor.syncrogest.ticket.detail.Relazioni":
                    sideMenu.doSelect(FRAG_RELAZIONI, true);
                    break;
                case "app.landenor.syncrogest.ticket.detail.Utenti":
                    sideMenu.doSelect(FRAG_UTENTI, true);
                    break;
                case "app.landenor.syncrogest.ticket.detail.Interventi":
                    sideMenu.doSelect(FRAG_INTERVENTI, true);
                    break;
                case "app.landenor.syncrogest.ticket.detail.Note":
                    sideMenu.doSelect(FRAG_NOTE, true);
                    break;
                case "app.landenor.syncrogest.fragments.ListAllegatiFragment":
                    sideMenu.doSelect(FRAG_ALLEGATI, true);
                    break;
                default:
                    goToFirstTab();
            }
        } else {
            goToFirstTab();
        }

        return view;
    }


    /**
     * Builds the save request from the shared ticket: an existing ticket adds its ticket_id, while
     * a new one adds client_token when it is set and is flagged as new.
     */
    public void insertUpdateTicket() {
        ArrayList<NameValue> wsParams = UpdateTicket.ticket.generateWsParameters();
        int ticket_id = UpdateTicket.ticket.getTicket_id();

        boolean newTicket = false;

        if(ticket_id > 0) {
            wsParams.add(new NameValue("ticket_id", String.valueOf(ticket_id)));
        } else {
            if(this.client_token != null) {
                wsParams.add(new NameValue("client_token", this.client_token));
            }
            newTicket = true;
        }
        // Effectively final copy so the anonymous callback can read it.
        boolean finalNewTicket = newTicket;

        LoadingDialog.getLoadingDialog(activity).show();

        WsTicket.saveTicket(wsParams, new ApiCallback() {
            @Override
            public void onResponse(int status_code, JSONObject res) {

                if(status_code == 200) {
                    // Stays -1 when status_code is missing, which sends the response to
                    // Ws.checkWsStatusCode.
                    int code = -1;

                    try {
                        code = res.getInt("status_code");
                    } catch (JSONException e) {}


                    String message = null;
                    try {
                        message = res.getString("message");
                    } catch(JSONException e){
                        e.printStackTrace();
                    }

                    if(code == 1) {
                        JSONObject data = res.optJSONObject("data");

                        if(finalNewTicket) {
                            // A missing inserted_id gives 0, so the ticket "0" is requested.
                            int inserted_id = data.optInt("inserted_id", 0);
                            getTicketById(String.valueOf(inserted_id));
                        } else {
                            getTicketById(String.valueOf(ticket_id));
                        }
                        // getTicketById manages the loading dialog from here on
                        return;
                    } else {
                        Ws.checkWsStatusCode(code, message);
                    }

                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                // Reached only by failure paths, since success returns after handing off to
                // getTicketById.
                LoadingDialog.getLoadingDialog(activity).dismiss();
            }

            @Override
            public void onFail(ApiError err) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if(err.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The tag matches the one set in SelectFragmentProperly, and the result is forwarded only
        // if that tab's view still exists. Relazioni starts its request from this fragment, so its
        // result arrives here first.
        Fragment f =
                getChildFragmentManager().findFragmentByTag("myfragment" + last_position);

        if(f != null && f.getView() != null) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void goToFirstTab() {
        // Index 0 is the description tab in both menu variants.
        sideMenu.doSelect(0, true);
    }

    public void SelectFragmentProperly(String fragmentPath, int pos) {
        last_position = pos;
        // Creates a fresh instance through the no-argument constructor on every switch, so a tab's
        // state is not kept between switches.
        Fragment fragment = Fragment.instantiate(activity, fragmentPath);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Each switch is also pushed on the back stack under the same tag, so the stack grows by
        // one entry per switch.
        transaction.replace(R.id.content, fragment, "myfragment"+pos)
                .addToBackStack("myfragment"+pos);

        transaction.commit();

        // Search is reset and set up again after every tab change.
        activity.resetSearch();
        activity.initGlobalSearchView(activity, false);
    }


    /**
     * Used after a save: success opens the saved ticket's detail and closes this screen, while any
     * failure leaves the edit screen open. The dialog shown by the save is dismissed here on every
     * path.
     */
    public void getTicketById(String ticket_id) {
        LoadingDialog.getLoadingDialog(activity).show();
        WsTicket.getTicket(String.valueOf(ticket_id), new ApiCallback() {
            @Override
            public void onResponse(int status_code, JSONObject res) {
                // Dismissed first, because on success this activity finishes within the same
                // callback.
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if(status_code == 200) {

                    try {
                        int code = res.getInt("status_code");

                        String message = null;
                        try {
                            message = res.getString("message");
                        } catch(JSONException e){
                            e.printStackTrace();
                        }

                        if(code == 1) {

                            JSONObject data = res.optJSONObject("data");
                            JSONObject ticket=data.getJSONObject("ticket");

                            JSONUtil jsonUtil = new JSONUtil(ticket);
                            Ticket ticket_obj = new Ticket(jsonUtil);

                            Intent ticket_intent = new Intent(activity, DettaglioTicket.class);
                            // With CLEAR_TOP, if a detail screen is already in the task, the
                            // activities above it are closed and the saved ticket is delivered to
                            // it.
                            ticket_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ticket_intent.putExtra("ticket", ticket_obj);
                            startActivity(ticket_intent);
                            // Closes the edit screen so back navigation does not return to the
                            // saved form.
                            activity.finish();
                        } else {
                            //messaggio
                            Ws.checkWsStatusCode(code, message);
                        }

                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(ApiError err) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if(err.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public String getClient_token() {
        return client_token;
    }

    public String getInitialFragName() {
        return initialFragName;
    }

    /**
     * Read only in insertUpdateTicket when creating a ticket, so it must be set before save.
     */
    public void setClient_token(String client_token) {
        this.client_token = client_token;
    }

    /**
     * Takes effect only if set before onCreateView runs, where the tab to open is chosen.
     */
    public void setInitialFragName(String initialFragName) {
        this.initialFragName = initialFragName;
    }
}
