/*
 * Hosts the job edit screen inside UpdateCommessa: a side icon menu swaps child fragments in the
 * content area, and a bottom bar offers back, save and, on the notes page, add. The menu lists
 * description, contract, duration and attachments for every job, and adds packages and notes only
 * when the job's id is above zero. Save validates the job, sends an insert or update, then fetches
 * the saved job and either returns its title and id to the caller or opens DettaglioCommessa,
 * finishing the activity in each case. Activity results are forwarded to the child fragment tagged
 * for the last selected menu position.
 */
package app.landenor.syncrogest.commessa.updates;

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
import app.landenor.syncrogest.commessa.activities.DettaglioCommessa;
import app.landenor.syncrogest.commessa.activities.UpdateCommessa;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Commessa;
import app.landenor.syncrogest.entities.ItemSideMenu;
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
import app.landenor.syncrogest.webservice.WsCommesse;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateContainer
        extends GenericFragment
{
    //region Namespaces
    private final String NAMESPACE_FRAGMENT_GENERIC = "app.landenor.syncrogest.fragments";
    private final String NAMESPACE = "app.landenor.syncrogest.commessa.updates";
    //endregion

    //region Fragments
    private final String FRAG_DESCRIZIONE = "app.landenor.syncrogest.commessa.updates.Descrizione";
    /**
     * Full class names. SelectFragmentProperly passes them to Fragment.instantiate, and FRAG_NOTE
     * is compared there to decide whether the add button appears.
     */
    private final String FRAG_CONTRATTO = "app.landenor.syncrogest.commessa.updates.Contratto";
    private final String FRAG_DURATA = "app.landenor.syncrogest.commessa.updates.Durata";
    private final String FRAG_PACCHETTI = "app.landenor.syncrogest.commessa.updates.Pacchetti";
    private final String FRAG_ALLEGATI = "app.landenor.syncrogest.fragments.UpdateAllegatiFragment";
    private final String FRAG_NOTE = "app.landenor.syncrogest.fragments.UpdateNoteFragment";
    //endregion


    private View view;
    /**
     * Cast from getActivity(), so the host must be an UpdateCommessa. Its commessa field is the
     * object edited by every child page and saved here.
     */
    private UpdateCommessa activity;

    /**
     * Read from the arguments. When true, a successful save returns the job to the caller instead
     * of opening its detail screen.
     */
    private boolean newCommessaFromTask = false;
    
    /**
     * Sent only with inserts. It stays null unless setClient_token is called before saving.
     */
    String client_token;
    
    SideIconMenuView sideMenu;
    BottomBarView bottomBar;
    /**
     * Position of the selected menu item. It forms the child fragment's tag, so onActivityResult
     * can find it.
     */
    int last_position = 0;

    /**
     * A public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public UpdateContainer()
    {
    }

    // region LIFECYCLE METHODS
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // getArguments() must not be null here. A missing key reads as false.
        this.newCommessaFromTask = getArguments().getBoolean("new_commessa_from_task");

        view = inflater.inflate(R.layout.fragupd_commessa, container, false);
        activity = (UpdateCommessa) getActivity();

        //GlobalSearchView
        activity.initGlobalSearchView(activity, false);


        sideMenu = (SideIconMenuView)view.findViewById(R.id.sideMenu);
        // Instance-initializer block adding the three pages every job has. The order of the items
        // gives the menu positions.
        ArrayList<ItemSideMenu> list = new ArrayList<ItemSideMenu>()
        {
            {
                add(new ItemSideMenu(FRAG_DESCRIZIONE, R.drawable.icons8_opened_folder_50));
                add(new ItemSideMenu(FRAG_CONTRATTO, R.drawable.icons8_money_50));
                add(new ItemSideMenu(FRAG_DURATA, R.drawable.icons8_calendar_3_50));
            }
        };



        // Packages and notes need a saved job. For example, a new job gets 4 items with
        // attachments at position 3, and a saved one gets 6 with attachments at position 5.
        if (this.activity.commessa.getCommessa_id() > 0)
        {
            list.add(new ItemSideMenu(FRAG_PACCHETTI, R.drawable.icons8_clock_50));
            list.add(new ItemSideMenu(FRAG_NOTE, R.drawable.icons8_chat_bubble_50));

        }

        list.add(new ItemSideMenu(FRAG_ALLEGATI, R.drawable.icons8_attach_50));


        sideMenu.setMenuItem(list);

        // Records the position before loading the page, so later results reach the right child.
        sideMenu.setOnClickListener((item, view, position) ->
        {
            last_position = position;
            SelectFragmentProperly(item.getFragmentPath(), position);
        });

        bottomBar = (BottomBarView) view.findViewById(R.id.bottom_bar);

        // Back leaves without saving. Save proceeds only when validate accepts the job.
        bottomBar.addButton(BottomBarButton.BACK, v -> activity.finish());

        bottomBar.addButton(BottomBarButton.SAVE, v -> {

            if (activity.commessa.validate(activity))
            {
                insertUpdateCommessa();
            }
        });

        // Maps a detail-screen class name to the matching update page through a tab number. The
        // tab numbers are not menu positions, because selection is by name. Unknown names leave
        // tab at -1 and open the first page.
        if(this.activity.frag_name != null)
        {
            int tab=-1;
            switch (this.activity.frag_name)
            {
                case "app.landenor.syncrogest.commessa.details.Descrizione":
                    tab = 0; break;
                case "app.landenor.syncrogest.fragments.ListAllegatiFragment":
                    tab = 1; break;
                case "app.landenor.syncrogest.fragments.ListNoteFragment":
                    tab = 2; break;
                case "app.landenor.syncrogest.commessa.details.Contratto":
                    tab = 3; break;
                case "app.landenor.syncrogest.commessa.details.Durata":
                    tab = 4; break;
                case "app.landenor.syncrogest.commessa.details.Pacchetti":
                    tab = 5; break;
            }

            switch (tab)
            {
                case 0:
                    sideMenu.doSelect("app.landenor.syncrogest.commessa.updates.Descrizione", true);
                    break;
                case 1:
                    sideMenu.doSelect("app.landenor.syncrogest.fragments.UpdateAllegatiFragment", true);
                    break;
                case 2:
                    sideMenu.doSelect("app.landenor.syncrogest.fragments.UpdateNoteFragment", true);
                    break;
                case 3:
                    sideMenu.doSelect("app.landenor.syncrogest.commessa.updates.Contratto", true);
                    break;
                case 4:
                    sideMenu.doSelect("app.landenor.syncrogest.commessa.updates.Durata", true);
                    break;
                case 5:
                    sideMenu.doSelect("app.landenor.syncrogest.commessa.updates.Pacchetti", true);
                    break;
                default:
                    goToFirstTab();
                    break;
            }
        }else
        {
            goToFirstTab();
        }

        return view;
    }
    // endregion

    // region PRINCIPALS METHODS
    
    public void insertUpdateCommessa()
    {
        // An existing id selects an update carrying that id. For example, id 17 adds
        // commessa_id=17 with insert false. Otherwise the call is an insert carrying client_token.
        ArrayList<NameValue> values = activity.commessa.generateWsParameters();
        boolean insert;
        int commessa_id = activity.commessa.getCommessaId();

        if(commessa_id > 0){
            values.add(new NameValue("commessa_id", String.valueOf(commessa_id)));
            insert = false;
        }else{
            values.add(new NameValue("client_token", client_token));
            insert = true;
        }

        // Kept open on success until openCommessa's callback dismisses it.
        LoadingDialog.getLoadingDialog(activity).show();

        WsCommesse.insertUpdateCommessa(insert, values, new ApiCallback()
        {
            @Override
            public void onResponse(int responseCode, JSONObject response)
            {
                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    try
                    {
                        int statusCode = response.getInt("status_code");
                        String message;

                        try
                        {
                            message = response.getString("message");
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            message = null;
                        }

                        // For an insert, the new id comes from inserted_id, which reads as 0 when
                        // absent. For an update, the known id is reused.
                        if (statusCode == 1)
                        {
                            JSONObject data = response.optJSONObject("data");
                            if(insert)
                            {
                                int commessaId = data.optInt("inserted_id", 0);
                                openCommessa(commessaId);
                            }else
                                openCommessa(commessa_id);
                            // the loading dialog is dismissed by openCommessa
                            return;
                        }else
                        {
                            // Non-success codes go to Ws.checkWsStatusCode with the message, which
                            // may be null.
                            Ws.checkWsStatusCode(statusCode, message);
                        }

                    } catch (JSONException e)
                    {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }

                }else
                {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                // Reached only by the failure paths above, since success returns early.
                LoadingDialog.getLoadingDialog(activity).dismiss();
            }

            @Override
            public void onFail(ApiError error)
            {
                LoadingDialog.getLoadingDialog(activity).dismiss();

                // Error code 999 closes the dialog without the generic toast.
                if(error.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void goToFirstTab()
    {
        // Position 0 is the description page in every menu built above.
        sideMenu.doSelect(0, true);
    }

    public void SelectFragmentProperly(String fragPath, int position)
    {
        // The add button belongs only to the notes page and is removed on the others so it does
        // not carry over.
        if(fragPath.equals(FRAG_NOTE))
        {
            bottomBar.addButton(BottomBarButton.ADD, v -> {
                onAddNotePressed();
            });
        }else
        {
            bottomBar.removeButton(BottomBarButton.ADD);
        }

        this.last_position = position;

        // A new instance on every selection, so the page rebuilds from activity.commessa instead
        // of keeping old view state.
        Fragment fragment = Fragment.instantiate(activity, fragPath);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        // Tagged with the position, for example "myfragment3". onActivityResult looks up this tag,
        // and each swap is also added to the back stack.
        fragmentTransaction.replace(R.id.content, fragment, "myfragment"+position).addToBackStack("myfragment"+position);

        fragmentTransaction.commit();

    }

    private void onAddNotePressed() {
        // Opens the note editor for this job's module id, counter and type. It is started from the
        // activity with request code 3431.
        Intent add = new Intent(activity, AddNota.class);
        add.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        add.putExtra("idModule", activity.commessa.getCommessa_id());
        add.putExtra("contatore", activity.commessa.getCommessaContatore());
        add.putExtra("moduleType", ModuleType.MOD_COMMESSE.toString());
        activity.startActivityForResult(add, 3431);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards only to the child under the last position's tag and only while its view exists,
        // so Pacchetti's reload cannot touch destroyed views.
        Fragment f = getChildFragmentManager().findFragmentByTag("myfragment"+last_position);
        if (f != null) {
            if(f.getView() != null)
            {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    private void openCommessa(int commessa_id)
    {
        // Shown as soon as the save succeeded, before the saved job is fetched.
        Toast.makeText(activity, R.string.save_success, Toast.LENGTH_SHORT).show();
        WsCommesse.getCommessa(String.valueOf(commessa_id), new ApiCallback()
        {
            @Override
            public void onResponse(int responseCode, JSONObject response)
            {
                // Ends the dialog opened in insertUpdateCommessa on every response path.
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    try
                    {
                        int statusCode = response.getInt("status_code");
                        String message;

                        try
                        {
                            message = response.getString("message");
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            message = null;
                        }

                        if (statusCode == 1)
                        {

                            JSONObject data = response.optJSONObject("data");
                            JSONObject obj = data.getJSONObject("commessa");

                            JSONUtil jsonUtil = new JSONUtil(obj);

                            Commessa commessa = new Commessa(jsonUtil);

                            // A caller that started this for a new job gets its title and id as
                            // RESULT_OK. Otherwise the detail screen opens with CLEAR_TOP.
                            if(newCommessaFromTask)
                            {
                                Intent intent = new Intent();
                                intent.putExtra("commessa_titolo", commessa.getCommessaTitolo());
                                intent.putExtra("commessa_id",commessa.getCommessa_id());
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            }
                            else
                            {
                                Intent intent = new Intent(activity, DettaglioCommessa.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("commessa", commessa);
                                activity.startActivity(intent);
                            }
                        }else
                        {
                            Ws.checkWsStatusCode(statusCode, message);
                        }

                    } catch (JSONException e)
                    {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }

                }else
                {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                // Finishes after every response, including errors, so the edit screen never stays
                // open after a save.
                activity.finish();
            }

            @Override
            public void onFail(ApiError error)
            {
                LoadingDialog.getLoadingDialog(activity).dismiss();

                if(error.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();

                // A failed fetch also closes the screen, after the save itself has already
                // succeeded.
                activity.finish();
            }
        });
    }

    //endregion

    // region LIFECYCLE FRAG
    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    public String getClient_token() {
        return client_token;
    }

    /**
     * Must be called before an insert for a token to be sent. Updates ignore it.
     */
    public void setClient_token(String client_token) {
        this.client_token = client_token;
    }

    //endregion
}
