/*
 * Hosts the edit screen for the opportunity held in the static UpdateCrm.opportunita. A side icon
 * menu swaps child fragments into R.id.content, and a bottom bar offers back, save and, on the
 * notes tab only, add. Saving validates the opportunity, posts it through WsCrm.saveOpportunita,
 * then reloads it by id through getOppoortunitaByid. That reload opens DettaglioCrm and finishes
 * the current activity. last_position tags the visible child fragment as "myfragment"+position so
 * that activity results can be forwarded to it. initialFragName must be set before onCreateView
 * for the screen to open on a tab other than the first.
 */
package app.landenor.syncrogest.crm.updates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.ParentUnlogged;
import app.landenor.syncrogest.crm.activities.AddEvent;
import app.landenor.syncrogest.crm.activities.DettaglioCrm;
import app.landenor.syncrogest.crm.activities.UpdateCrm;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.ItemSideMenu;
import app.landenor.syncrogest.entities.Opportunita;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.fragments.GenericFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.intervento.activities.AddNota;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.SideIconMenuView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsCrm;

import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateContainer extends GenericFragment {


    /**
     * The tab entries hold full class names, because SelectFragmentProperly builds each fragment
     * with Fragment.instantiate from this path.
     */
    private final String NAMESPACE_FRAGMENT_GENERIC = "app.landenor.syncrogest.fragments";
    private final String NAMESPACE = "app.landenor.syncrogest.crm.updates";


    private final String FRAG_DESCRIZIONE = NAMESPACE+".Descrizione";
    private final String FRAG_EVENTI = NAMESPACE+".Eventi";

    private final String FRAG_ALLEGATI = NAMESPACE_FRAGMENT_GENERIC+".UpdateAllegatiFragment";
    private final String FRAG_NOTE = NAMESPACE_FRAGMENT_GENERIC+".UpdateNoteFragment";


    /**
     * Eventi checks for the same request code, so changing it here changes which results make that
     * tab reload.
     */
    public static final int ADD_EVENT_REQUEST = 2392;

    String client_token=null;
    String initialFragName;

    private View view;
    private UpdateCrm activity;

    BottomBarView bottomBar;
    SideIconMenuView sideMenu;

    /**
     * Index of the selected side menu item. It is built into the child fragment's tag, and
     * onActivityResult uses that tag to find the fragment.
     */
    int last_position=0;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        view = inflater.inflate(R.layout.fragupd_crm, container, false);

        // Set Activity
        activity = (UpdateCrm) getActivity();

        //******************************************************************************************

        // Search global
        activity.initGlobalSearchView(activity, false);

        bottomBar = view.findViewById(R.id.bottom_bar);
        // The back button acts only when the host is a ParentUnlogged. On confirmation it sets
        // RESULT_OK with "upd_activity" when activity.updActivity is set, then finishes.
        bottomBar.addButton(BottomBarButton.BACK, view ->
        {
            if (getActivity() != null && !getActivity().isFinishing())
            {
                if(getActivity() instanceof ParentUnlogged)
                {
                    ((ParentUnlogged) getActivity()).displayConfirmCancelDialog(
                            getString(R.string.edit_cancel_title), getString(R.string.edit_cancel_message),
                            (dialog, which) ->
                            {
                                if(activity.updActivity)
                                {
                                    Intent intent = new Intent();
                                    intent.putExtra("upd_activity", true);
                                    activity.setResult(Activity.RESULT_OK, intent);
                                }
                                activity.finish();
                            },
                            (dialog, which) -> dialog.dismiss()
                    );
                }
            }
        });
        bottomBar.addButton(BottomBarButton.SAVE, view ->
        {
            // Nothing is sent unless validation passes.
            if(UpdateCrm.opportunita.validate(activity))
                insertUpdateOpportunita();
        });

        sideMenu = view.findViewById(R.id.sideMenu);
        // Description is always index 0 and attachments is always last. For a new opportunity (id
        // 0) the menu is description and attachments, so attachments is index 1; for a saved one,
        // events and notes come between them and attachments is index 3.
        ArrayList<ItemSideMenu> menu = new ArrayList<ItemSideMenu>() {{
            add(new ItemSideMenu(FRAG_DESCRIZIONE, R.drawable.icons8_handshake_50));
        }};
        if(UpdateCrm.opportunita.getOpportunita_id()>0)
        {
            menu.add(new ItemSideMenu(FRAG_EVENTI, R.drawable.icons8_calendar_3_50));
            menu.add(new ItemSideMenu(FRAG_NOTE, R.drawable.icons8_chat_bubble_50));
        }
        menu.add(new ItemSideMenu(FRAG_ALLEGATI, R.drawable.icons8_attach_50));

        sideMenu.setMenuItem(menu);
        sideMenu.setOnClickListener((object, view, position) ->
        {
            last_position = position;
            // Each tap builds a new fragment instance, so a tab is reloaded from scratch even when
            // it is selected again.
            SelectFragmentProperly(object.getFragmentPath(), last_position); // Load fragment each time

        });

        //******************************************************************************************

        if(initialFragName != null)
        {
            // The names of detail-screen fragments map to their edit-screen tabs. Null or any
            // other name opens the first tab.
            switch (initialFragName)
            {
                case "app.landenor.syncrogest.crm.details.Eventi": sideMenu.doSelect(FRAG_EVENTI, true); break;
                case "app.landenor.syncrogest.fragments.ListAllegatiFragment": sideMenu.doSelect(FRAG_ALLEGATI, true); break;
                case "app.landenor.syncrogest.fragments.ListNoteFragment": sideMenu.doSelect(FRAG_NOTE, true); break;
                default: goToFirstTab();
            }
        }
        else goToFirstTab();

        return view;
    }

    public void goToFirstTab()
    {
        sideMenu.doSelect(0, true);
    }

    public void insertUpdateOpportunita()
    {
        int idObject = UpdateCrm.opportunita.getOpportunita_id();
        // An id of zero or less means the opportunity has not been saved yet.
        boolean insert = idObject<=0;

        LoadingDialog.getLoadingDialog(activity).show();
        // Copying into a new list keeps the client_token addition out of whatever list
        // generateWsParameters returned.
        ArrayList<NameValue> parameters = new ArrayList<>(UpdateCrm.opportunita.generateWsParameters());



        // The token comes from the activity, not from this fragment's client_token field, and is
        // sent only when it is non-null.
        if (activity.getClient_token() != null) {
            parameters.add(new NameValue("client_token", activity.getClient_token()));
        }

        WsCrm.saveOpportunita(parameters, new ApiCallback() {
            @Override
            public void onResponse(int responseCode, JSONObject json) {
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    // Set status code and message
                    int status_code;
                    // The server may send status_code as a number or a boolean. True becomes 1 and
                    // false 0, and anything unreadable becomes -1, which takes the
                    // checkWsStatusCode path.
                    try {
                        status_code = json.getInt("status_code");
                    } catch (JSONException e) {
                        try {
                            status_code = json.getBoolean("status_code") ? 1 : 0;
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            status_code = -1;
                        }
                    }

                    String message = null;
                    try {
                        message = json.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (status_code == 1) {
                        // After an insert the new id comes from data.inserted_id and defaults to 0
                        // when absent. After an update the known id is reused.
                        JSONObject res = json.optJSONObject("data");
                        if (insert) {

                            int new_id=res.optInt("inserted_id", 0);
                            getOppoortunitaByid(String.valueOf(new_id));


                        } else {
                            getOppoortunitaByid(String.valueOf(idObject));

                        }
                        // The loading dialog stays up until the reload completes
                        return;
                    } else {
                        Ws.checkWsStatusCode(status_code, message);
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                // This dismissal covers every path except a successful save, where
                // getOppoortunitaByid closes the dialog.
                LoadingDialog.getLoadingDialog(activity).dismiss();
            }

            @Override
            public void onFail(ApiError error) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // Errors with code 999 only close the dialog.
                if (error.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Forward the result to the currently shown child fragment
        Fragment myFragment = getChildFragmentManager().findFragmentByTag("myfragment"+last_position);
        // Results go only to a child fragment found under the current position's tag that still
        // has a view.
        if(myFragment != null && myFragment.getView() != null)
        {
            myFragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    public void SelectFragmentProperly(String fragPath, int position)
    {
        // The add button is tied to the notes tab, so any other tab removes it.
        if(fragPath.equals(FRAG_NOTE))
        {
            bottomBar.addButton(BottomBarButton.ADD, view -> onAddNotePressed());
        }
        else
        {
            bottomBar.removeButton(BottomBarButton.ADD);
        }

        last_position = position;

        Fragment updateFrag = Fragment.instantiate(activity, fragPath);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The tag built from the position is the one onActivityResult searches for. Each switch
        // also pushes a back stack entry under that name.
        ft.replace(R.id.content, updateFrag, "myfragment"+position).addToBackStack("myfragment"+position);
        ft.commit();
        // Every tab switch clears and reinitializes the activity's search view.
        activity.resetSearch();
        activity.initGlobalSearchView(activity, false);
    }

    private void onAddNotePressed() {
        Intent intent = new Intent(activity, AddNota.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("idModule", UpdateCrm.opportunita.getOpportunita_id());
        intent.putExtra("contatore", UpdateCrm.opportunita.getOpportunita_contatore());
        intent.putExtra("moduleType", ModuleType.MOD_OPPORTUNITA.toString());
        // Started from the activity, so the result goes to the activity rather than to this
        // fragment.
        activity.startActivityForResult(intent, 3431);
    }

    /**
     * Reloads the saved opportunity and replaces this screen with its detail view. It also closes
     * the loading dialog opened by insertUpdateOpportunita.
     */
    public void getOppoortunitaByid(String id)
    {
        WsCrm.getOpportunita(String.valueOf(id), new ApiCallback() {
            @Override
            public void onResponse(int responseCode, JSONObject json) {
                LoadingDialog.getLoadingDialog(activity).dismiss();

                if (responseCode == HttpsURLConnection.HTTP_OK) {

                    try {
                        int status_code = json.getInt("status_code");
                        String message = null;
                        try {
                            message = json.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (status_code == 1) {

                            JSONObject data = json.optJSONObject("data");
                            JSONObject opportunita_json = data.getJSONObject("opportunita");

                            JSONUtil opportunitaJ = new JSONUtil(opportunita_json);
                            Opportunita opportunita = new Opportunita(opportunitaJ);

                            Intent intent = new Intent(activity, DettaglioCrm.class);
                            // CLEAR_TOP together with finishing this activity leaves the detail
                            // screen showing the freshly loaded data.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("opportunita", opportunita);
                            startActivity(intent);
                            activity.finish();



                        } else {
                            Ws.checkWsStatusCode(status_code, message);
                        }

                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(ApiError error) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (error.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Started from the activity with ADD_EVENT_REQUEST; onActivityResult forwards the result to
     * the visible tab, and Eventi reloads on that code.
     */
    public void onAddEvent() {
        Intent intent = new Intent(activity, AddEvent.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("opportunita", UpdateCrm.opportunita);
        activity.startActivityForResult(intent, ADD_EVENT_REQUEST);

    }




    public String getClient_token() {
        return client_token;
    }

    public String getInitialFragName()
    {
        return initialFragName;
    }

    public void setClient_token(String client_token) {
        this.client_token = client_token;
    }

    /**
     * Read only in onCreateView, so it has an effect only when called before the view is created.
     */
    public void setInitialFragName(String fragName) {
        this.initialFragName = fragName;
    }

}
