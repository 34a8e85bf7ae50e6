/*
 * Hosts the edit screen of an intervento inside the UpdateIntervento activity. It builds a side
 * icon menu whose entries are fragment class names, swaps the chosen child fragment into the
 * content area, and wires Back and Save buttons on the bottom bar. Every step reads and writes the
 * static UpdateIntervento.intervento record shared with the child fragments. Saving sends that
 * record through WsInterventi; on success it reloads the saved record by id, opens
 * DettaglioIntervento and finishes the edit activity. Child fragments are tagged "myfragment" plus
 * their menu index, and last_position picks which one gets forwarded activity results and the
 * add-product action. initialFragName must be set before the view is created, and client_token
 * before saving.
 */
package app.landenor.syncrogest.intervento.updates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.ParentUnlogged;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Intervento;
import app.landenor.syncrogest.entities.ItemSideMenu;
import app.landenor.syncrogest.entities.Prodotto;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.fragments.GenericFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.intervento.activities.AddNota;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.prodotto.activities.UpdateProdotto;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.SideIconMenuView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsInterventi;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateContainer extends GenericFragment {

    /**
     * Prefix joined with class names to build the fully qualified paths below; every menu path is
     * later passed to Fragment.instantiate, so it must name an existing Fragment class.
     */
    private final String NAMESPACE_FRAGMENT_GENERIC = "app.landenor.syncrogest.fragments";
    private final String NAMESPACE                  = "app.landenor.syncrogest.intervento.updates";

    /**
     * Each FRAG_ constant is both the class to instantiate and the key that sideMenu.doSelect and
     * SelectFragmentProperly match menu items by.
     */
    private final String FRAG_DESCRIZIONE   = "app.landenor.syncrogest.intervento.updates.Descrizione";
    private final String FRAG_DURATA        = "app.landenor.syncrogest.intervento.updates.Durata";
    private final String FRAG_SPESE         = "app.landenor.syncrogest.intervento.updates.Spese";
    private final String FRAG_UTENTI        = "app.landenor.syncrogest.intervento.updates.Utenti";
    private final String FRAG_MAPPA         = "app.landenor.syncrogest.intervento.updates.Mappa";
    private final String FRAG_PRODOTTI      = "app.landenor.syncrogest.intervento.updates.Prodotti";

    private final String FRAG_ALLEGATI  = NAMESPACE_FRAGMENT_GENERIC + ".UpdateAllegatiFragment";
    private final String FRAG_NOTE      = NAMESPACE_FRAGMENT_GENERIC + ".UpdateNoteFragment";
    public final String FRAG_CHECKLIST  = NAMESPACE_FRAGMENT_GENERIC + ".ListCheckListFragment";

    private View view;
    private UpdateIntervento activity;

    /**
     * Looked up from the inflated layout in onCreateView; every other method uses them and assumes
     * the view already exists.
     */
    BottomBarView bottomBar;
    SideIconMenuView sideMenu;

    /**
     * Request code used when AddNota is started from the host activity, so the result goes to the
     * activity's onActivityResult, not to this fragment's.
     */
    public static final int REQUEST_ADD_NOTE = 3431;

    public UpdateContainer() { }

    /**
     * Read once in onCreateView to choose the opening tab; setting it afterwards has no effect on
     * the current view.
     */
    String initialFragName;
    String client_token = null;
    /**
     * Index of the child fragment on screen, used to rebuild its tag "myfragment" + index when
     * looking it up again.
     */
    int last_position = 0;

    /**
     * Inflates the layout, builds the menu and bottom bar, then selects the opening tab, which
     * loads the first child fragment through the menu listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragupd_intervento, container, false);

        // The host must be an UpdateIntervento; any other activity makes this cast throw a
        // ClassCastException.
        activity = (UpdateIntervento) getActivity();
        activity.initGlobalSearchView(activity, false);

        bottomBar = (BottomBarView) view.findViewById(R.id.bottom_bar);
        sideMenu  = (SideIconMenuView) view.findViewById(R.id.sideMenu);

        // The six fixed entries take indices 0 to 5, so index 0 (goToFirstTab) is always
        // Descrizione. For a new intervento Allegati is index 6; for a saved one Note is 6,
        // Allegati 7 and Checklist 8 when the user has the checklist module.
        ArrayList<ItemSideMenu> itemSideMenu = new ArrayList<ItemSideMenu>(){{
            add(new ItemSideMenu(UpdateContainer.this.FRAG_DESCRIZIONE, R.drawable.icons8_handshake_50));
            add(new ItemSideMenu(UpdateContainer.this.FRAG_DURATA, R.drawable.icons8_clock_50));
            add(new ItemSideMenu(UpdateContainer.this.FRAG_SPESE, R.drawable.icons8_money_50));
            add(new ItemSideMenu(UpdateContainer.this.FRAG_UTENTI, R.drawable.icons8_user_account_50));
            add(new ItemSideMenu(UpdateContainer.this.FRAG_MAPPA, R.drawable.icons8_map_50));
            add(new ItemSideMenu(UpdateContainer.this.FRAG_PRODOTTI, R.drawable.icons8_empty_box_50));

        }};

        // An id above zero means the record is already stored on the server, so tabs tied to an
        // existing id are only offered then.
        if(UpdateIntervento.intervento.getInterventoId() > 0) {
            itemSideMenu.add(new ItemSideMenu(UpdateContainer.this.FRAG_NOTE, R.drawable.icons8_chat_bubble_50));
        }

        itemSideMenu.add(new ItemSideMenu(UpdateContainer.this.FRAG_ALLEGATI, R.drawable.icons8_attach_50));

        Utente currentUser = Utente.getCurrentUser(getActivity());

        if(UpdateIntervento.intervento.getInterventoId() > 0 && currentUser.isModuloChecklist()) {
            itemSideMenu.add(new ItemSideMenu(UpdateContainer.this.FRAG_CHECKLIST, R.drawable.icons_checklist));
        }

        sideMenu.setMenuItem(itemSideMenu);
        sideMenu.setOnClickListener((item, view, index) -> {
            last_position = index;
            SelectFragmentProperly(item.getFragmentPath(), index);
        });

        // The confirmation shows only when the host is a ParentUnlogged; otherwise pressing Back
        // does nothing. On confirm, updActivity makes the activity return RESULT_OK with
        // "upd_activity" = true before finishing.
        bottomBar.addButton(BottomBarButton.BACK, (v) -> {
            if(getActivity() == null || getActivity().isFinishing()) return;

            if(getActivity() instanceof ParentUnlogged) {
                ((ParentUnlogged) getActivity()).displayConfirmCancelDialog(
                    getString(R.string.edit_cancel_title),
                    getString(R.string.edit_cancel_message),
                    (dialog, action) -> {
                        if (activity.updActivity) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("upd_activity", true);
                            activity.setResult(Activity.RESULT_OK, resultIntent);
                        }

                        activity.finish();
                    },
                    (dialog, action) -> dialog.dismiss()
                );
            }
        });

        bottomBar.addButton(BottomBarButton.SAVE, (v) -> {
            // Nothing is sent when validation fails. With lock value 1 and a plain user role, the
            // user must confirm in a yes/no dialog before insertUpdateIntervento runs; every other
            // case saves straight away.
            if(UpdateIntervento.intervento.validate(activity)) {
                // con stato_lock a 1 l'utente semplice deve confermare prima del salvataggio
                PermessiUtil permessiUtil = new PermessiUtil(getActivity());
                if(UpdateIntervento.intervento.getIntervento_stato_lock() == 1 && permessiUtil.isUser()) {
                    Dialogs.showDialogYerOrNot(getActivity(), getString(R.string.info), getString(R.string.chiusura_intervento_user), (dialog, action) -> {
                        insertUpdateIntervento();
                    }, (dialog, action) -> {
                        dialog.dismiss();
                    });
                } else {
                    insertUpdateIntervento();
                }
            }
        });

        // A pending task id always opens the Durata tab. Otherwise names of detail-screen or list
        // fragments are mapped to the matching edit tab, and any other name falls back to the
        // first tab.
        if(activity.openTaskWithId != null) {
            sideMenu.doSelect(UpdateContainer.this.FRAG_DURATA, true);
        } else if(initialFragName != null){

            switch (initialFragName) {
                case "app.landenor.syncrogest.fragments.ListAllegatiFragment": sideMenu.doSelect(UpdateContainer.this.FRAG_ALLEGATI, true); break;
                case "app.landenor.syncrogest.fragments.ListNoteFragment": sideMenu.doSelect(UpdateContainer.this.FRAG_NOTE, true); break;

                case "app.landenor.syncrogest.intervento.details.Utenti": sideMenu.doSelect(UpdateContainer.this.FRAG_UTENTI, true); break;
                case "app.landenor.syncrogest.intervento.details.Prodotti": sideMenu.doSelect(UpdateContainer.this.FRAG_PRODOTTI, true); break;
                case "app.landenor.syncrogest.intervento.details.Mappa": sideMenu.doSelect(UpdateContainer.this.FRAG_MAPPA, true); break;
                case "app.landenor.syncrogest.intervento.details.Spese": sideMenu.doSelect(UpdateContainer.this.FRAG_SPESE, true); break;
                case "app.landenor.syncrogest.intervento.details.Durata": sideMenu.doSelect(UpdateContainer.this.FRAG_DURATA, true); break;

                case "app.landenor.syncrogest.fragments.ListCheckListFragment": sideMenu.doSelect(UpdateContainer.this.FRAG_CHECKLIST, true); break;

                default: goToFirstTab(); break;
            }
        } else {
            goToFirstTab();
        }

        return view;
    }

    /**
     * An id above zero selects an update, which sends the generated parameters plus intervento_id;
     * only an insert adds products, activities, client token and warehouse data.
     */
    public void insertUpdateIntervento() {
        ArrayList<NameValue> params = UpdateIntervento.intervento.generateWsParameters();

        int idIntervento = UpdateIntervento.intervento.getInterventoId();
        boolean insert = idIntervento > 0 ? false : true;

        if(! insert) {
            params.add(new NameValue("intervento_id", String.valueOf(idIntervento)));
        } else {
            // On insert the products array is always sent, as "[]" when none are assigned; a
            // selected price list passes its id so each product serialises with that list.
            JSONArray jSon_prodotti = new JSONArray();
            if(UpdateIntervento.prodotti_assegnati != null && UpdateIntervento.prodotti_assegnati.size() > 0) {
                for (Prodotto p : UpdateIntervento.prodotti_assegnati) {
                    if(activity.listino_selezionato != null) {
                        jSon_prodotti.put(p.getJSONObject(activity.listino_selezionato.getListino_id()));
                    }
                    else {
                        jSon_prodotti.put(p.getJSONObject());
                    }
                }
            }
            params.add(new NameValue("intervento_json_prodotti", jSon_prodotti.toString()));

            if(UpdateIntervento.attivitaInterventoApiResponse != null && UpdateIntervento.attivitaInterventoApiResponse.getAttivitaIntervento() != null) {
                try {
                    // serializeNulls keeps null fields as explicit JSON nulls; any serialization
                    // error is only printed, so the parameter is simply left out.
                    String str_json = new GsonBuilder().serializeNulls().create().toJson(UpdateIntervento.attivitaInterventoApiResponse.getAttivitaIntervento());
                    if(! TextUtils.isEmpty(str_json))
                        params.add(new NameValue("intervento_json_attivita", str_json));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(client_token != null)
                params.add(new NameValue("client_token", client_token));

            params.add(new NameValue("intervento_movimenta_magazzino", String.valueOf(UpdateIntervento.intervento.getIntervento_movimenta_magazzino())));
            // A magazzino id of -1 marks no warehouse; for example name set and id 0 sends "0",
            // while id -1 sends nothing.
            if(UpdateIntervento.intervento.getIntervento_magazzino_nome() != null && UpdateIntervento.intervento.getIntervento_magazzino_id() > -1) {
                params.add(new NameValue("intervento_magazzino_id", String.valueOf(UpdateIntervento.intervento.getIntervento_magazzino_id())));
            }
        }

        // The early return on success skips the dismiss at the end of onResponse;
        // getInterventoById shows and dismisses the loading dialog itself.
        LoadingDialog.getLoadingDialog(activity).show();

        WsInterventi.insertUpdateIntervento(insert, params, new ApiCallback() {
            @Override
            public void onResponse(int statusHttpCode, JSONObject data) {
                if(statusHttpCode == 200) {
                    // A missing status_code stays -1 and so goes to Ws.checkWsStatusCode along
                    // with the message.
                    int status_code = -1;
                    try {
                        status_code = data.getInt("status_code");
                    }
                    catch (JSONException e) { }

                    String message = null;
                    try {
                        message = data.getString("message");
                    }catch(JSONException e) {
                        e.printStackTrace();
                    }

                    if(status_code == 1) {
                        JSONObject objData = data.optJSONObject("data");

                        if(insert) {
                            // A new record's id comes from data.inserted_id, defaulting to 0 when
                            // absent; an update reloads by the id it already had.
                            int inserted_intervento_id = objData.optInt("inserted_id", 0);
                            getInterventoById(String.valueOf(inserted_intervento_id));
                        } else {
                            getInterventoById(String.valueOf(idIntervento));
                        }
                        return;
                    }
                    else if(status_code == 210){
                        // Status 210 asks whether to force the save; on Proceed the
                        // force_save_task flag is set and the whole request is rebuilt and sent
                        // again.
                        Dialogs.showDialogYerOrNotCustom(
                            getActivity(),
                            getString(R.string.info),
                            getString(R.string.key_attivita_sforamento_forza_salvataggio),
                            getString(R.string.key_prosegui),
                            getString(R.string.cancel),
                            (dialog, which) -> {
                                dialog.dismiss();
                                UpdateIntervento.intervento.setForce_save_task(true);
                                insertUpdateIntervento();
                            },
                            (dialog, which) -> {
                                dialog.dismiss();
                            });
                    }
                    else if(status_code == 260){
                        // Status 260 means a required checklist is missing; the user is only
                        // informed and nothing is resent.
                        Dialogs.showDialogButtonOK(getActivity(),
                                getString(R.string.info),
                                getString(R.string.error_task_mandatory_checklist_missing),
                                (dialog, which) -> dialog.dismiss());
                    }
                    else {
                        Ws.checkWsStatusCode(status_code, message);
                    }
                }
                else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                LoadingDialog.getLoadingDialog(activity).dismiss();
            }

            @Override
            public void onFail(ApiError error) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // Errors with code 999 close the loading dialog without a toast.
                if(error.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results reach only the child fragment on screen, found by its "myfragment" tag, and only
        // when its view exists; otherwise they are dropped here.
        Fragment f = getChildFragmentManager().findFragmentByTag("myfragment" + last_position);
        if(f != null && f.getView() != null) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Index 0 is always the Descrizione entry, since it is added first to the menu.
     */
    public void goToFirstTab() {
        sideMenu.doSelect(0, true);
    }

    /**
     * Creates the fragment from its class name and replaces the content area. Each selection also
     * pushes a back-stack entry under the same tag. The global search is reset unless the menu's
     * current selection is the Prodotti tab, which keeps its search.
     */
    public void SelectFragmentProperly(String fragment, int index) {
        last_position = index;

        Fragment childFrag = Fragment.instantiate(activity, fragment);
        FragmentTransaction tr = getChildFragmentManager().beginTransaction();
        tr.replace(R.id.content, childFrag, "myfragment" + index).addToBackStack("myfragment" + index);
        tr.commit();

        if(! sideMenu.getCurrentSelected().getFragmentPath().equals(FRAG_PRODOTTI)) {
            activity.resetSearch();
            activity.initGlobalSearchView(activity, false);
        }
    }


    /**
     * Reloads the saved record and opens DettaglioIntervento with FLAG_ACTIVITY_CLEAR_TOP, then
     * finishes the edit activity so Back does not return to the form. Non-200 answers and JSON
     * errors show a generic toast; other status codes go to Ws.checkWsStatusCode.
     */
    public void getInterventoById(String idToCall) {
        LoadingDialog.getLoadingDialog(activity).show();

        WsInterventi.getIntervento(String.valueOf(idToCall), new ApiCallback() {
            @Override
            public void onResponse(int statusCode, JSONObject data) {
                LoadingDialog.getLoadingDialog(activity).dismiss();

                if(statusCode == 200) {
                    try {
                        int status_code = data.getInt("status_code");

                        String message = null;
                        try {
                            message = data.getString("message");
                        } catch(JSONException e) { e.printStackTrace(); }

                        if(status_code == 1) {

                            // A missing "intervento" object throws JSONException, which the outer
                            // catch turns into the generic toast.
                            JSONObject objIntervento = data.optJSONObject("data").getJSONObject("intervento");
                            Intervento intervento = new Intervento( new JSONUtil( objIntervento ) );

                            Intent intent = new Intent(activity, DettaglioIntervento.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("intervento", intervento);
                            startActivity(intent);
                            activity.finish();
                            return;
                        }
                        else {
                            Ws.checkWsStatusCode(status_code, message);
                        }

                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(ApiError error) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if(error.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Passes the id, counter and module type so AddNota can attach the note to this intervento.
     */
    private void onAddNotePressed() {
        Intent intent = new Intent(activity, AddNota.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("idModule", UpdateIntervento.intervento.getInterventoId());
        intent.putExtra("contatore", UpdateIntervento.intervento.getInterventoContatore());
        intent.putExtra("moduleType", ModuleType.MOD_INTERVENTI.toString());

        activity.startActivityForResult(intent, REQUEST_ADD_NOTE);
    }

    /**
     * If the fragment on screen is the Prodotti tab it handles adding itself; otherwise, or on any
     * exception, UpdateProdotto is started from the activity with request code 1.
     */
    public void onAddProdottiPressed() {
        try {
            Fragment f = getChildFragmentManager().findFragmentByTag("myfragment" + last_position);

            if(f instanceof app.landenor.syncrogest.intervento.updates.Prodotti) {
                ((app.landenor.syncrogest.intervento.updates.Prodotti) f).goToAddProduct(activity);
            } else {
                Intent intent = new Intent(activity, UpdateProdotto.class);
                activity.startActivityForResult(intent, 1);
            }
        } catch(Exception e) {
            Log.d("syncro", "exception: " + (e.getMessage() != null ? e.getMessage() : "{null}"));

            Intent intent = new Intent(activity, UpdateProdotto.class);
            activity.startActivityForResult(intent, 1);
        }
    }

    /**
     * Reads the stored user and fills empty display fields from alternate ones. Avatar falls back
     * to getAvatar or "", colour to getAvatarColor or #777777, text colour to getAvatarTextColor
     * or #FFFFFF. The name is built from capitalised first and last name, e.g. "ab" and "cd" give
     * "Ab Cd", and last name alone "cd" gives "Cd". Any exception returns null.
     */
    private Utente getCurrentUser() {
        Utente u = null;
        try {
            AppPreferences pref = new AppPreferences(activity);
            u = pref.getUser();

            if(u != null) {
                if(TextUtils.isEmpty(u.getUtenteAvatar())) {
                    u.setUtenteAvatar("");
                    if(! TextUtils.isEmpty(u.getAvatar())) {
                        u.setUtenteAvatar(u.getAvatar());
                    }
                }

                if(TextUtils.isEmpty(u.getUtenteAvatarColor())) {
                    u.setUtenteAvatarColor("#777777");
                    if(! TextUtils.isEmpty(u.getAvatarColor())) {
                        u.setUtenteAvatarColor(u.getAvatarColor());
                    }
                }

                if(TextUtils.isEmpty(u.getUtenteAvatarTextColor())) {
                    u.setUtenteAvatarTextColor("#FFFFFF");
                    if(! TextUtils.isEmpty(u.getAvatarTextColor())) {
                        u.setUtenteAvatarTextColor(u.getAvatarTextColor());
                    }
                }

                if(TextUtils.isEmpty(u.getUtenteNome())) {
                    String nome = "";
                    if(! TextUtils.isEmpty(u.getFName())) {
                        nome = capitalize(u.getFName());
                    }

                    if(! TextUtils.isEmpty(u.getLName())) {
                        nome += nome.length() > 0? " " + capitalize(u.getLName()) : capitalize(u.getLName());
                    }

                    u.setUtenteNome(nome);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }

        return u;
    }

    /**
     * Returns -1 when no user can be read.
     */
    private int getCurrentUserId() {
        Utente u = getCurrentUser();
        return u != null? u.getUtenteID() : -1;
    }

    /**
     * Only the first character is uppercased and the rest is kept, so "x" gives "X" and "eLLA"
     * gives "ELLA"; null or empty input is returned unchanged.
     */
    private String capitalize(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        if (str.length() < 2) {
            return str.toUpperCase();
        }

        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    /**
     * True when no user can be read, the role is empty, or the role equals "user" ignoring case
     * and surrounding spaces, so a failed read counts as a plain user.
     */
    public boolean currentUserIsRoleUser() {
        Utente u = getCurrentUser();
        return u == null || TextUtils.isEmpty(u.getRole()) || u.getRole().trim().equalsIgnoreCase("user");
    }

    public String getClient_token() {
        return client_token;
    }

    public String getInitialFragName() {
        return initialFragName;
    }

    /**
     * Must be called before saving an insert, because insertUpdateIntervento adds client_token
     * only when it is not null.
     */
    public void setClient_token(String client_token) {
        this.client_token = client_token;
    }

    /**
     * Must be called before onCreateView, which reads the name once to pick the opening tab.
     */
    public void setInitialFragName(String initialFragName) {
        this.initialFragName = initialFragName;
    }
}
