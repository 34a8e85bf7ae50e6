/*
 * Runs the edit screen for an impianto, for both new and existing ones, inside an UpdateImpianto
 * activity. A side icon menu swaps child fragments into R.id.content, and a bottom bar offers
 * back, save and, on some tabs, add. Save validates the impianto held by the activity and sends an
 * insert or an update. On success it reloads the impianto through openImpianto, then either opens
 * its detail screen or returns it to the caller. The selected menu index, last_position, doubles
 * as the child fragment tag "myfragment"+position, which is how result forwarding, page setup and
 * the add-product button find the current tab.
 */
package app.landenor.syncrogest.impianto.updates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.ParentUnlogged;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Impianto;
import app.landenor.syncrogest.entities.ItemSideMenu;
import app.landenor.syncrogest.entities.Prodotto;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.fragments.GenericFragment;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.impianto.activities.DettaglioImpianto;
import app.landenor.syncrogest.impianto.activities.UpdateImpianto;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.intervento.activities.AddNota;
import app.landenor.syncrogest.prodotto.activities.UpdateProdotto;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.SideIconMenuView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsImpianti;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateContainer extends GenericFragment {
    private UpdateImpianto activity;
    private View view;
    private final String NAMESPACE_FRAGMENT_GENERIC = "app.landenor.syncrogest.fragments";
    private final String NAMESPACE = "app.landenor.syncrogest.impianto.updates";

    /**
     * Each path is a fully qualified class name that Fragment.instantiate loads by reflection, so
     * it must match a real fragment class exactly.
     */
    private final String FRAG_DESCRIZIONE = NAMESPACE+".Descrizione";
    public final String FRAG_MAPPA = NAMESPACE+".Mappa";
    private final String FRAG_PRODOTTI = NAMESPACE+".Prodotti";
    public final String FRAG_INTERVENTI = NAMESPACE+".Interventi";
    /**
     * Attachments and notes use fragments from the shared fragments package, not from the impianto
     * updates package.
     */
    private final String FRAG_ALLEGATI = NAMESPACE_FRAGMENT_GENERIC+".UpdateAllegatiFragment";
    private final String FRAG_NOTE = NAMESPACE_FRAGMENT_GENERIC+".UpdateNoteFragment";

    SideIconMenuView sideMenu;
    BottomBarView bottomBar;

    /**
     * Read in openImpianto after a successful reload: when true, the impianto is handed back to
     * the calling activity instead of opening its detail screen.
     */
    boolean newImpiantoFromTask = false;

    /**
     * Sent only when a new impianto is inserted; a null token is sent as the text "null" through
     * String.valueOf.
     */
    String client_token;

    /**
     * Fallback tab used by goToFirstTab when the activity asked for no page or for one this screen
     * does not map.
     */
    String initialFragName;
    /**
     * Index of the selected side-menu item, which also forms the child fragment tag used for
     * lookups.
     */
    int last_position = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragupd_impianto, container, false);

        // The host activity must be an UpdateImpianto, otherwise this cast throws.
        activity = (UpdateImpianto)getActivity();


        // initialize global search view
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        activity.initGlobalSearchView(activity, false);


        sideMenu = view.findViewById(R.id.sideMenu);
        // List order fixes the positions: Descrizione 0, Mappa 1, Prodotti 2, Interventi 3, then
        // Note 4 if present and Allegati last (4 for a new impianto, 5 for a saved one).
        ArrayList<ItemSideMenu> items = new ArrayList<ItemSideMenu>(){{
            add(new ItemSideMenu(FRAG_DESCRIZIONE, R.drawable.icons8_empty_flag_50));
            add(new ItemSideMenu(FRAG_MAPPA, R.drawable.icons8_map_50));
            add(new ItemSideMenu(FRAG_PRODOTTI, R.drawable.icons8_empty_box_50));
            add(new ItemSideMenu(FRAG_INTERVENTI, R.drawable.icons8_maintenance_50));
        }};

        // Only a saved impianto (id > 0) gets the notes tab, so for a new one every later tab
        // moves up by one position.
        if(activity.impianto.getImpiantoId() > 0)
            items.add(new ItemSideMenu(FRAG_NOTE, R.drawable.icons8_chat_bubble_50));

        items.add(new ItemSideMenu(FRAG_ALLEGATI,R.drawable.icons8_attach_50));

        sideMenu.setMenuItem(items);

        sideMenu.setOnClickListener((item, v, position) -> {
            last_position = position;
            SelectFragmentProperly(item.getFragmentPath(), position);
        });


        bottomBar = view.findViewById(R.id.bottom_bar);
        // The confirmation dialog is shown only when the host extends ParentUnlogged; otherwise
        // pressing back here does nothing.
        bottomBar.addButton(BottomBarButton.BACK, v -> {
            if(getActivity() != null && !getActivity().isFinishing()){
                if(getActivity() instanceof ParentUnlogged){
                    ((ParentUnlogged) getActivity()).displayConfirmCancelDialog(
                            getString(R.string.edit_impianto_cancel_title),
                            getString(R.string.edit_impianto_cancel_message),
                            (dialog, which) -> {
                                // When updActivity is set, the caller gets RESULT_OK with
                                // upd_activity=true; otherwise the activity finishes without
                                // setting a result, so the caller sees the default cancelled
                                // result.
                                if(activity.updActivity){
                                    Intent i = new Intent();
                                    i.putExtra("upd_activity", true);
                                    activity.setResult(Activity.RESULT_OK, i);
                                }
                                activity.finish();
                            },
                            (dialog, which) -> dialog.dismiss()
                    );
                }
            }
        });
        bottomBar.addButton(BottomBarButton.SAVE, v -> {
            // If validation fails, nothing is sent and the screen stays as it is.
            if(activity.impianto.validate(activity)){
                ArrayList<NameValue> parameters = activity.impianto.generateWsParameters();

                boolean insert = false;
                long impianto_id = activity.impianto.getImpiantoId();
                // A positive id means update, so only impianto_id is added. Otherwise it is an
                // insert: the assigned products go as a JSON array (for example "[]" when there
                // are none) together with the client token.
                if(impianto_id > 0){
                    parameters.add(new NameValue("impianto_id", String.valueOf(impianto_id)));
                }
                else{
                    insert = true;
                    JSONArray json_prodotti_assegnati = new JSONArray();
                    if(activity.prodotti_assegnati != null && activity.prodotti_assegnati.size() > 0){
                        for(Prodotto item : activity.prodotti_assegnati){
                            json_prodotti_assegnati.put(item.getJSONObject());
                        }
                    }
                    parameters.add(new NameValue("impianto_json_prodotti", json_prodotti_assegnati.toString()));
                    parameters.add(new NameValue("client_token", String.valueOf(client_token)));
                }

                //display loading dialog
                LoadingDialog.getLoadingDialog(activity).show();
                // Copied into an effectively final local so the anonymous callback below can read
                // it.
                boolean finalInsert = insert;
                WsImpianti.insertImpiantoUpdate(insert, parameters, new ApiCallback() {
                    @Override
                    public void onResponse(int code, JSONObject response) {
                        // Only HTTP 200 with status_code 1 counts as success; every other path
                        // drops to the toast and the dismiss at the end.
                        if(code == 200){
                            try {
                                int status_code = response.getInt("status_code");
                                String message = null;
                                // The message is optional; when it is missing, the stack trace is
                                // printed and message stays null.
                                try{
                                    message = response.getString("message");
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                                if(status_code == 1){

                                    JSONObject data = response.optJSONObject("data");
                                    if(finalInsert){
                                        // For an insert the new id comes from data.inserted_id,
                                        // which defaults to 0 when the field is absent.
                                        int id = data.optInt("inserted_id", 0);
                                        openImpianto(id);
                                    }
                                    else{
                                        openImpianto(impianto_id);
                                    }
                                    // Returning here skips the dismiss below; openImpianto shows
                                    // the loading dialog itself and dismisses it when its own call
                                    // ends.
                                    return;
                                }else{
                                    // An unsuccessful status is reported with code -1 and the
                                    // server message, not with the received status_code.
                                    Ws.checkWsStatusCode(-1, message);
                                }
                            } catch (JSONException e) {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                    }

                    @Override
                    public void onFail(ApiError e) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        // Error code 999 closes the dialog without a toast; any other failure
                        // shows the generic error.
                        if(e.getCode() == 999)
                            return;

                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // check if a page has been requested
        if(activity.frag_name != null){
            // Requested page names use the detail-screen class names; for the products page the
            // ADD button follows the write permission on products.
            if(activity.frag_name.equals("app.landenor.syncrogest.impianto.details.Prodotti")){
                if(!new PermessiUtil(activity).canWriteOnProdotti()){
                    bottomBar.removeButton(BottomBarButton.ADD);
                }
                else{
                    bottomBar.addButton(BottomBarButton.ADD, view1 -> onAddProdottiPressed());
                }
            }

            // Maps each detail-screen page to its edit tab, for example ListNoteFragment to the
            // notes tab. Any other name falls back to goToFirstTab.
            switch (activity.frag_name){
                case "app.landenor.syncrogest.impianto.details.Descrizione":
                    sideMenu.doSelect(FRAG_DESCRIZIONE, true);
                    break;
                case "app.landenor.syncrogest.impianto.details.Mappa":
                    sideMenu.doSelect(FRAG_MAPPA, true);
                    break;
                case "app.landenor.syncrogest.impianto.details.Prodotti":
                    sideMenu.doSelect(FRAG_PRODOTTI, true);
                    break;
                case "app.landenor.syncrogest.fragments.ListAllegatiFragment":
                    sideMenu.doSelect(FRAG_ALLEGATI, true);
                    break;
                case "app.landenor.syncrogest.fragments.ListNoteFragment":
                    sideMenu.doSelect(FRAG_NOTE, true);
                    break;
                case "app.landenor.syncrogest.impianto.details.Interventi":
                    sideMenu.doSelect(FRAG_INTERVENTI, true);
                    break;
                default:
                    goToFirstTab();
                    break;
            }

        }
        else{
            goToFirstTab();
        }

        return view;
    }

    /**
     * Same mapping as for a requested page, but applied to initialFragName and without a notes
     * case. A null or unknown name selects index 0, the Descrizione tab.
     */
    public void goToFirstTab(){
        if(initialFragName != null){
            switch (initialFragName){
                case "app.landenor.syncrogest.impianto.details.Descrizione":
                    sideMenu.doSelect(FRAG_DESCRIZIONE, true);
                    break;
                case "app.landenor.syncrogest.impianto.details.Mappa":
                    sideMenu.doSelect(FRAG_MAPPA, true);
                    break;
                case "app.landenor.syncrogest.impianto.details.Prodotti":
                    sideMenu.doSelect(FRAG_PRODOTTI, true);
                    break;
                case "app.landenor.syncrogest.impianto.details.Interventi":
                    sideMenu.doSelect(FRAG_INTERVENTI, true);
                    break;
                case "app.landenor.syncrogest.fragments.ListAllegatiFragment":
                    sideMenu.doSelect(FRAG_ALLEGATI, true);
                    break;
                default:
                    sideMenu.doSelect(0, true);
            }
        }
        else
            sideMenu.doSelect(0, true);
    }

    // set correctly the bottombar content
    public void SelectFragmentProperly(String fragment_path, int position){
        // On the notes tab, ADD opens AddNota. Every other tab removes ADD here, and
        // pageSelectedLogic may add it back for products.
        if(fragment_path.equals(FRAG_NOTE))
            bottomBar.addButton(BottomBarButton.ADD, view1 -> onAddNotePressed());
        else
            bottomBar.removeButton(BottomBarButton.ADD);

        last_position = position;

        // Replaces the content area with a fresh instance tagged and back-stacked as
        // "myfragment"+position, which the tag lookups elsewhere depend on.
        Fragment frag = Fragment.instantiate(activity, fragment_path);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.content, frag, "myfragment" + position).addToBackStack("myfragment" + position);
        ft.commit();

        // the page instantiation is automatic, but we need to reset its content
        pageSelectedLogic(position);

        // The products tab keeps its search state; every other tab resets it and rebuilds the
        // global search view.
        if(!fragment_path.equals(FRAG_PRODOTTI)) {
            activity.resetSearch();
            activity.initGlobalSearchView(activity, false);
        }
    }

    /**
     * Request code 3431 is passed to the activity, so the result arrives in the activity's
     * onActivityResult and not directly here.
     */
    private void onAddNotePressed() {
        Intent intent = new Intent(activity, AddNota.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The note is attached to this impianto through its id, its counter and the MOD_IMPIANTI
        // module type.
        intent.putExtra("idModule", activity.impianto.getImpiantoId());
        intent.putExtra("contatore", activity.impianto.getImpiantoContatore());
        intent.putExtra("moduleType", ModuleType.MOD_IMPIANTI.toString());
        activity.startActivityForResult(intent, 3431);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Fragment myfragment = getChildFragmentManager().findFragmentByTag("myfragment" + last_position);

        if(myfragment != null && myfragment.getView() != null){
            myfragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The position argument is not read; the lookup uses last_position, which
     * SelectFragmentProperly sets just before calling here, so both hold the same index.
     */
    private void pageSelectedLogic(int position){
        Fragment myfragment = getChildFragmentManager().findFragmentByTag("myfragment" + last_position);

        // Only a child that already has a view is set up; the cast below requires every tab
        // fragment to be a PageFragment.
        if(myfragment != null && myfragment.getView() != null){
            bottomBar.removeButton(BottomBarButton.ADD);
            ((PageFragment) myfragment).onLoad();
            // Products tab: ADD is shown only with write permission, and the window pans instead
            // of resizing when the keyboard opens. The other tabs resize and reset the search.
            if(myfragment instanceof Prodotti){
                if(!new PermessiUtil(activity).canWriteOnProdotti()){
                    bottomBar.removeButton(BottomBarButton.ADD);
                }
                else{
                    bottomBar.addButton(BottomBarButton.ADD, new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            onAddProdottiPressed();
                        }
                    });
                }

                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }else{
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                activity.resetSearch();
                activity.initGlobalSearchView(activity, false);
            }
        }
    }

    /**
     * Lets the current products tab handle adding a product. If another tab is shown, or anything
     * throws, it opens UpdateProdotto with request code 1 instead.
     */
    public void onAddProdottiPressed() {
        try{
            Fragment fragment = getChildFragmentManager().findFragmentByTag("myfragment" + last_position);
            if(fragment instanceof Prodotti){
                ((Prodotti) fragment).goToAddProduct(activity);
            }
            else{
                Intent intent = new Intent(activity, UpdateProdotto.class);
                activity.startActivityForResult(intent, 1);
            }
        }catch (Exception e){
            // The exception is only logged; the fallback below still opens the product editor.
            Log.d("syncro", "exception: " + (e.getMessage() != null ? e.getMessage() : "{null}"));

            Intent intent = new Intent(activity, UpdateProdotto.class);
            activity.startActivityForResult(intent, 1);
        }
    }

    /**
     * Fetches the saved impianto by id and builds an Impianto from data.impianto in the response.
     * It shows its own loading dialog and dismisses it on both the response and the failure paths.
     */
    public void openImpianto(long impianto_id){
        LoadingDialog.getLoadingDialog(activity).show();
        //call the api and get the new impianto
        WsImpianti.getImpianto(String.valueOf(impianto_id), new ApiCallback() {
            @Override
            public void onResponse(int code, JSONObject response) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if(code == 200){
                    try {
                        int status_code = response.getInt("status_code");
                        String message = null;
                        try{
                            message = response.getString("message");
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        if(status_code == 1){
                            // ok response, let's do what we have to do
                            JSONObject json_impianto = response.getJSONObject("data").getJSONObject("impianto");
                            Impianto impianto = new Impianto(new JSONUtil(json_impianto));

                            // CLEAR_TOP means that if a DettaglioImpianto is already in the task,
                            // the activities above it are closed and it is reused.
                            if(!isNewImpiantoFromTask()){
                                Intent intent = new Intent(activity, DettaglioImpianto.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("impianto", impianto);
                                activity.startActivity(intent);
                            }else{
                                // The caller receives the whole impianto plus its id and name as
                                // separate extras, and this edit activity then finishes.
                                Intent intent = new Intent();
                                intent.putExtra("impianto_item", impianto);
                                intent.putExtra("impianto_id", impianto.getImpiantoId());
                                intent.putExtra("impianto_nome", impianto.getImpiantoNome());
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            }
                        }else{
                            // Unlike the save callback, this passes the server's own status_code
                            // and message on.
                            Ws.checkWsStatusCode(status_code, message);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(ApiError e) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // As in the save callback, code 999 gets no toast.
                if(e.getCode() == 999)
                    return;

                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
        });
    }


    // Getter & Setter
    public String getClient_token() {
        return client_token;
    }

    public String getInitialFragName() {
        return initialFragName;
    }

    /**
     * Checked only when the reload after a save succeeds, so the setter must be called before then
     * to take effect.
     */
    public boolean isNewImpiantoFromTask() {
        return newImpiantoFromTask;
    }

    public void setClient_token(String client_token) {
        this.client_token = client_token;
    }

    /**
     * Read by goToFirstTab during onCreateView, so it must be set before the view is created to
     * choose the starting tab.
     */
    public void setInitialFragName(String initialFragName) {
        this.initialFragName = initialFragName;
    }

    public void setNewImpiantoFromTask(boolean newImpiantoFromTask) {
        this.newImpiantoFromTask = newImpiantoFromTask;
    }
}
