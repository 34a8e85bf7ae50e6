/*
 * Runs the edit screen for the hosting UpdateAnagrafica activity's anagrafica. A side icon menu
 * picks which child fragment fills the content area, and a bottom bar offers back, save and, on
 * the notes page only, an add button. Save checks the record, sends an insert or update through
 * WsClienti, then fetches the saved record by id and hands it back as the activity result before
 * finishing. The fragment reads the activity's anagrafica, sedi and frag_name fields, and
 * client_token has to be set through its setter before an insert is sent.
 */
package app.landenor.syncrogest.anagrafiche.updates;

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

import app.landenor.syncrogest.Application;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.anagrafiche.activities.UpdateAnagrafica;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.ApiError;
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
import app.landenor.syncrogest.webservice.WsClienti;

import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateContainer extends GenericFragment {
    /**
     * These strings are full class names. They serve as side menu keys and are also passed to
     * Fragment.instantiate, so each one must name a real Fragment class.
     */
    private final String NAMESPACE_FRAGMENT_GENERIC = "app.landenor.syncrogest.fragments";
    private final String NAMESPACE = "app.landenor.syncrogest.anagrafiche.updates";
    private final String FRAG_DESCRIZIONE = NAMESPACE+".Descrizione";
    private final String FRAG_SEDI = NAMESPACE+".Sedi";
    private final String FRAG_ALLEGATI = NAMESPACE_FRAGMENT_GENERIC +".UpdateAllegatiFragment";
    private final String FRAG_NOTE = NAMESPACE_FRAGMENT_GENERIC +".UpdateNoteFragment";

    private View view;
    private UpdateAnagrafica activity;
    SideIconMenuView sideMenu;
    BottomBarView bottomBar;
    String client_token;
    Tracker mTracker;
    /**
     * Fetches the application's default tracker lazily and caches it. It returns null while the
     * fragment is not attached to an activity.
     */
    @Override
    public Tracker getTracker() {
        if (mTracker == null && getActivity() != null) {
            Application application = (Application) getActivity().getApplication();
            mTracker = application.getDefaultTracker();
        }
        return mTracker;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragupd_anagrafica, container, false);
        // The cast requires the host to be UpdateAnagrafica, and the rest of the class reads that
        // activity's fields directly.
        activity = (UpdateAnagrafica) getActivity();

        mTracker = getTracker();
        activity.initGlobalSearchView(activity, false);

        sideMenu = view.findViewById(R.id.sideMenu);

        // Menu order fixes the positions. Descrizione is 0 and Sedi is 1, Note is 2 only for a
        // saved record (id above 0), and Allegati comes last. For a new record with id 0, Allegati
        // is position 2; for id 15 it is position 3.
        final ArrayList<ItemSideMenu> list = new ArrayList<ItemSideMenu>(){{
            add(new ItemSideMenu(FRAG_DESCRIZIONE, R.drawable.icons8_product_documents_50));
            add(new ItemSideMenu(FRAG_SEDI, R.drawable.ic_icons8_home_address_50));
        }};
        if(activity.anagrafica.getAnagraficaId() > 0){
            list.add(new ItemSideMenu(FRAG_NOTE, R.drawable.icons8_chat_bubble_50));
        }
        list.add(new ItemSideMenu(FRAG_ALLEGATI, R.drawable.icons8_attach_50));

        sideMenu.setMenuItem(list);

        // The clicked position is kept so that onActivityResult can later find the visible child
        // by its "myfragment"+position tag.
        sideMenu.setOnClickListener((menu, view, position) -> {
            last_position = position;
            SelectFragmentProperly(menu.getFragmentPath(), position);
        });

        bottomBar = view.findViewById(R.id.bottom_bar);

        bottomBar.addButton(BottomBarButton.BACK, view -> activity.finish());
        bottomBar.addButton(BottomBarButton.SAVE, view -> {
            // A negative result means the record passed and is saved. Pages 0 and 1 are selected
            // by path because their positions never change. Any other number is used directly as a
            // menu position, so it depends on whether the Note entry is present.
            int validateNum = activity.anagrafica.validatePageNum(activity);
            if(validateNum < 0){
                insertUpdateAnagrafica();
            }else if(validateNum == 0){
                sideMenu.doSelect(FRAG_DESCRIZIONE, true);
            }else if(validateNum == 1){
                sideMenu.doSelect(FRAG_SEDI, true);
            }else{
                sideMenu.doSelect(validateNum, true);
            }
        });

        // map the detail page the user came from to the matching edit page
        if(activity.frag_name != null){
            switch (activity.frag_name){
                case NAMESPACE_FRAGMENT_GENERIC+".ListNoteFragment":
                    sideMenu.doSelect(FRAG_NOTE, true);
                    break;
                case NAMESPACE_FRAGMENT_GENERIC+".ListAllegatiFragment":
                    sideMenu.doSelect(FRAG_ALLEGATI, true);
                    break;
                case "app.landenor.syncrogest.anagrafiche.details.Descrizione":
                    sideMenu.doSelect(FRAG_DESCRIZIONE, true);
                    break;
                case "app.landenor.syncrogest.anagrafiche.details.Sedi":
                    sideMenu.doSelect(FRAG_SEDI, true);
                    break;
                default:
                    goToFirstTab();
                    break;
            }
        }else{
            goToFirstTab();
        }

        return view;
    }


    public void goToFirstTab(){
        sideMenu.doSelect(0, true);
    }

    /**
     * Builds the request from the anagrafica and shows the loading dialog. On status 1 the
     * callback returns before the dismiss at its end and leaves the dialog to openAnagrafica.
     * Every other outcome dismisses it here.
     */
    public void insertUpdateAnagrafica(){
        ArrayList<NameValue> params = activity.anagrafica.generateWsParameters();
        boolean insert = false;
        // An id above 0 means update. Otherwise this is an insert, which also sends the lead flag,
        // the tipologia, the first sede and the client_token, so at least one sede must exist.
        if(activity.anagrafica.getAnagraficaId() > 0){
            params.add(new NameValue("anagrafica_id",
                    String.valueOf(activity.anagrafica.getAnagraficaId())));
        }else{
            params.add(new NameValue("anagrafica_lead",
                    String.valueOf(activity.anagrafica.getAnagrafica_lead())));
            params.add(new NameValue("anagrafica_tipologia",
                    String.valueOf(activity.anagrafica.getAnagraficaTipologia())));
            params.addAll(activity.sedi.get(0).generateWsParameters());
            params.add(new NameValue("client_token", client_token));
            insert = true;
        }
        LoadingDialog.getLoadingDialog(this.activity).show();
        // The anonymous callback can only capture an effectively final copy of the flag.
        final boolean finalInsert = insert;
        WsClienti.insertUpdateCliente(insert, params, new ApiCallback() {
            @Override
            public void onResponse(int code, JSONObject response) {
                if(code == 200){
                    try {
                        // status_code is required, and its absence goes to the generic error
                        // toast. message is optional and stays null when missing, and it is passed
                        // on to Ws.checkWsStatusCode for non-1 statuses.
                        int status = response.getInt("status_code");
                        String msg = null;
                        try {
                            msg = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(status == 1){ //cliente inserito
                            JSONObject resData = response.optJSONObject("data");
                            if(finalInsert){
                                // After an insert the new id comes from data.inserted_id, which
                                // falls back to 0 when absent. After an update the existing id is
                                // reused.
                                int id = resData.optInt("inserted_id", 0);
                                openAnagrafica(id);
                            }else{
                                openAnagrafica(activity.anagrafica.getAnagraficaId());
                            }
                            return;
                        }else{
                            Ws.checkWsStatusCode(status, msg);
                        }
                    }catch (JSONException e){
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                LoadingDialog.getLoadingDialog(activity).dismiss();
            }
            @Override
            public void onFail(ApiError err) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // Error code 999 skips the generic toast, but the dialog is still dismissed.
                if(err.getCode() != 999){
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Opens AddNota for this anagrafica with its id, contatore and the MOD_CLIENTI module type.
     * The activity starts it with request code 3431, so the result reaches the activity rather
     * than this fragment directly.
     */
    private void onAddNotePressed(){
        Intent intent = new Intent(activity, AddNota.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("idModule", activity.anagrafica.getAnagraficaId());
        intent.putExtra("contatore", activity.anagrafica.getAnagraficaContatore());
        intent.putExtra("moduleType", ModuleType.MOD_CLIENTI.toString());
        activity.startActivityForResult(intent, 3431);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result only to the child shown at last_position, and only while that child
        // has a view. If no child matches, nothing happens.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("myfragment"+last_position);
        if(fragment != null){
            if(fragment.getView() != null){
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Index of the menu entry last shown. It is updated both by the click listener and by
     * SelectFragmentProperly, and it builds the child tag used in onActivityResult.
     */
    int last_position = 0;

    /**
     * Adds the ADD button only on the notes page and removes it otherwise. It then creates a new
     * fragment from the class name, so a page's state is rebuilt on every selection. The replace
     * is tagged and pushed to the back stack under the same "myfragment"+position name, and the
     * commit runs asynchronously.
     */
    public void SelectFragmentProperly(String fragmentPath, int position){
        if(fragmentPath.equals(FRAG_NOTE)){
            bottomBar.addButton(BottomBarButton.ADD, view -> onAddNotePressed());
        }else{
            bottomBar.removeButton(BottomBarButton.ADD);
        }
        last_position = position;
        Fragment fragment = Fragment.instantiate(activity, fragmentPath);
        FragmentManager fragmentManager = getChildFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content, fragment, "myfragment" + position)
                .addToBackStack("myfragment"+position);
        fragmentTransaction.commit();
    }

    /**
     * Shows the save toast and then reloads the record from the server by id. It returns the
     * rebuilt Anagrafica along with its id and ragione sociale as a RESULT_OK intent and finishes
     * the activity. The caller therefore gets the server's copy rather than the locally edited
     * one.
     */
    private void openAnagrafica(int anagrafica_id){
        Toast.makeText(activity, R.string.save_success, Toast.LENGTH_SHORT).show();
        LoadingDialog.getLoadingDialog(activity).show();
        WsClienti.getCliente(String.valueOf(anagrafica_id), new ApiCallback() {
            @Override
            public void onResponse(int code, JSONObject response) {
                // Dismissing first clears the dialog on every path of the response, including
                // parse errors.
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if(code == 200){
                    try{
                        int status = response.getInt("status_code");
                        String msg = null;
                        try {
                            msg = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(status == 1){ //anagrafica trovata
                            JSONObject resData = response.optJSONObject("data");
                            // The record is read from data.cliente. A missing cliente object
                            // raises a JSONException, which shows the generic error toast instead
                            // of finishing.
                            JSONObject postObj = resData.getJSONObject("cliente");
                            Anagrafica anagrafica = new Anagrafica(new JSONUtil(postObj));
                            Intent data = new Intent();
                            data.putExtra("anagrafica_item", anagrafica);
                            data.putExtra("anagrafica_id", anagrafica.getAnagraficaId());
                            data.putExtra("anagrafica_ragione_sociale", anagrafica.getAnagraficaRagioneSociale());
                            activity.setResult(Activity.RESULT_OK, data);
                            activity.finish();
                        }else{
                            Ws.checkWsStatusCode(status, msg);
                        }
                    }catch (JSONException e){
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFail(ApiError err) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if(err.getCode() != 999){
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * client_token is read only on the insert path. If it was never set, the parameter is added
     * with a null value.
     */
    public String getClient_token() {
        return client_token;
    }

    public void setClient_token(String client_token) {
        this.client_token = client_token;
    }

}
