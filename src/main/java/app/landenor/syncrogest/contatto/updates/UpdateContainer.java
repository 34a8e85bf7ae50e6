/*
 * Runs the contact edit screen inside an UpdateContatto activity. A side icon menu with one
 * "Descrizione" entry loads the child fragment of this package named by the entry, and a bottom
 * bar offers back and save. Saving validates the activity's shared contatto and sends it through
 * WsContatti as an insert or an update, depending on whether it already has an id. On success the
 * flow either returns the contact to the caller, reopens its detail, or just finishes. A loading
 * dialog is shown before the request and is dismissed by whichever callback ends the flow, and
 * results from started activities are passed on to the child fragment last picked in the menu.
 */
package app.landenor.syncrogest.contatto.updates;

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
import app.landenor.syncrogest.contatto.activities.DettaglioContatto;
import app.landenor.syncrogest.contatto.activities.UpdateContatto;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Contatto;
import app.landenor.syncrogest.entities.ItemSideMenu;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.fragments.GenericFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.SideIconMenuView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsContatti;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateContainer extends GenericFragment {

    /**
     * Serves both as the label of the only menu entry and as the value compared with the
     * activity's frag_name to choose the first selection.
     */
    private final String FRAG_DESCRIZIONE = "Descrizione";
    /**
     * Joined with '.' and a menu entry's fragment path to form the class name given to
     * Fragment.instantiate; a path "X" would give "app.landenor.syncrogest.contatto.updates.X".
     */
    private final String NAMESPACE = "app.landenor.syncrogest.contatto.updates";
    private View view;
    private UpdateContatto activity;
    SideIconMenuView sideMenu;
    /**
     * Read from the arguments in onCreateView. When true, a successful save hands the contact back
     * to the calling activity instead of opening or finishing normally.
     */
    private boolean newContattoFromTask = false;
    /**
     * Position of the menu entry picked last. It forms the tag "myfragment" + position that
     * onActivityResult uses to find the current child.
     */
    int last_position = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The fragment must be created with an arguments bundle. A missing key reads as false.
        newContattoFromTask = getArguments().getBoolean("new_contatto_from_task");
        view = inflater.inflate(R.layout.fragupd_contatto, container, false);

        // The host must be an UpdateContatto, because its contatto, frag_name and openAfter fields
        // are read throughout this class.
        activity = (UpdateContatto) getActivity();
        activity.initGlobalSearchView(activity, false);

        sideMenu = (SideIconMenuView) view.findViewById(R.id.sideMenu);

        ArrayList<ItemSideMenu> menu = new ArrayList<ItemSideMenu>() {{
            add(new ItemSideMenu(FRAG_DESCRIZIONE, R.drawable.icons8_smart_card_50));
        }};
        sideMenu.setMenuItem(menu);
        sideMenu.setOnClickListener((menu1, child, position) -> {
            last_position = position;
            SelectFragmentProperly(menu1.getFragmentPath(), position);
        });

        /* pulsanti della barra inferiore: indietro e salvataggio */
        BottomBarView bottomBar = (BottomBarView) view.findViewById(R.id.bottom_bar);
        bottomBar.addButton(BottomBarButton.BACK, view -> activity.finish());
        bottomBar.addButton(BottomBarButton.SAVE, view -> {
            // When validation fails nothing is sent and the screen stays open.
            if(activity.contatto.validate(activity))
                insertUpdateContatto();
        });

        // creo il contenuto del container
        if (FRAG_DESCRIZIONE.equals(activity.frag_name)) {
            // A fragment name passed to the activity preselects that entry when this menu has it
            // (the detail's "Mappa" has no edit page); otherwise the first entry is shown.
            sideMenu.doSelect(activity.frag_name, true);
        } else {
            goToFirstTab();
        }

        return view;
    }

    public void goToFirstTab() {
        sideMenu.doSelect(0, true);
    }

    public void SelectFragmentProperly(String path, int position) {
        last_position = position;

        // The class is created by name, so every fragment path in the menu must match a Fragment
        // class in NAMESPACE that has a public no-argument constructor.
        Fragment frag = Fragment.instantiate(activity, NAMESPACE + '.' + path);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Tagging with the position lets onActivityResult find this child again. Each selection
        // also pushes a new back stack entry.
        fragmentTransaction.replace(R.id.content, frag, "myfragment" + position)
                .addToBackStack("myfragment" + position);
        fragmentTransaction.commit();
    }

    /**
     * Inoltra il risultato al frammento figlio attualmente visualizzato.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Trova il frammento specifico con l'id "myfragment" + last_position
        Fragment fragment = getChildFragmentManager().findFragmentByTag("myfragment" + last_position);
        // A child whose view is not created is skipped, so only a fragment that is showing
        // receives the result.
        if (fragment != null && fragment.getView() != null) {
            // Chiama direttamente il metodo onActivityResult sul frammento figlio
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Inserisce il contatto
     */
    public void insertUpdateContatto() {
        // Only a positive id makes this an update. For example, id 42 gives isNew false and adds
        // contatto_id="42", while 0 or a negative id sends an insert without that parameter.
        ArrayList<NameValue> param = activity.contatto.generateWsParameters();
        boolean isNew = true;
        int contatto_id = activity.contatto.getContattoId();
        if(contatto_id > 0 ) {
            isNew = false;
            param.add(new NameValue("contatto_id", String.valueOf(contatto_id)));
        }

        LoadingDialog.getLoadingDialog(activity).show();
        // isNew is reassigned above, so it cannot be captured by the anonymous callback; this
        // final copy is what the callback reads.
        boolean insert = isNew;
        WsContatti.insertUpdateContatto(insert, param, new ApiCallback() {
            @Override
            public void onResponse(int statusCode, JSONObject response) {
                if (statusCode == 200) {
                    try {
                        // Success needs both HTTP 200 and a body status_code of 1. A missing
                        // status_code throws JSONException and ends in the generic error toast.
                        int inner_status = response.getInt("status_code");

                        String message = null;
                        // The message is optional. If it is absent, the stack trace is printed and
                        // null is passed on to Ws.checkWsStatusCode.
                        try {
                            message = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (inner_status == 1) {
                            JSONObject data = response.optJSONObject("data");

                            // When called from a task, the result carries the whole contatto, the
                            // server's inserted_id (0 if absent) and the company name, with
                            // RESULT_OK.
                            if (newContattoFromTask) {
                                Intent returnIntent = new Intent();
                                int contatto_id_inserted = data.optInt("inserted_id", 0);
                                returnIntent.putExtra("contatto_item", activity.contatto);
                                returnIntent.putExtra("contatto_id", contatto_id_inserted);
                                returnIntent.putExtra("contatto_ragione_sociale", activity.contatto.getContattoAnagraficaRagioneSociale());
                                activity.setResult(Activity.RESULT_OK, returnIntent);
                                LoadingDialog.getLoadingDialog(activity).dismiss();
                                activity.finish();
                            } else {
                                // With openAfter, the detail is reloaded: an insert uses the id
                                // returned by the server, and an update uses the id it already
                                // had.
                                if (activity.openAfter) {
                                    if (insert) {
                                        int contatto_id_inserted = data.optInt("inserted_id", 0);
                                        openContatto(contatto_id_inserted);
                                    } else {
                                        openContatto(contatto_id);
                                    }
                                }else{
                                    LoadingDialog.getLoadingDialog(activity).dismiss();
                                    activity.finish();
                                }
                            }

                            // Returning skips the dismiss below; when openContatto is called, it
                            // dismisses the loading dialog when its request completes.
                            return;
                        } else {
                            Ws.checkWsStatusCode(inner_status, message);
                        }

                    } catch (JSONException je) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                // Reached on a non-200 status, on a JSON error, or on an inner status other than
                // 1; that last case is handed to Ws with the message.
                LoadingDialog.getLoadingDialog(activity).dismiss();
            }

            @Override
            public void onFail(ApiError error) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // An error with code 999 only closes the dialog. Every other failure also shows
                // the generic error toast.
                if (error.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Apre il dettaglio del contatto selezionato
     * @param contatto_id
     */
    public void openContatto(int contatto_id) {

        // Loads the saved contact again so the detail screen gets the server's version. Both
        // callbacks dismiss the dialog that insertUpdateContatto left open.
        WsContatti.getContatto(String.valueOf(contatto_id), new ApiCallback() {
            @Override
            public void onResponse(int status_code, JSONObject response) {
                LoadingDialog.getLoadingDialog(activity).dismiss();

                if (status_code == 200) {
                    try {
                        int wsStatusCode = response.getInt("status_code");

                        String message = null;
                        try {
                            message = response.getString("message");
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }

                        if (wsStatusCode == 1) {
                            // Here data and its contatto object are required, so if either is
                            // missing a JSONException is thrown and the toast is shown.
                            JSONObject data = response.getJSONObject("data");
                            JSONObject contatto_json = data.getJSONObject("contatto");
                            Contatto contatto = new Contatto(new JSONUtil(contatto_json));

                            Intent i = new Intent(activity, DettaglioContatto.class);
                            // If a DettaglioContatto is already in the task, the activities above
                            // it are cleared and that detail is reused instead of stacking a
                            // second one.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("contatto", contatto);
                            activity.startActivity(i);

                            // This edit activity is finished after the detail starts, so going
                            // back does not return to the form.
                            activity.finish();
                        } else {
                            Ws.checkWsStatusCode(wsStatusCode, message);
                        }
                    } catch (JSONException je) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(ApiError error) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (error.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
