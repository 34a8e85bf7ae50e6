/*
 * Shows the users who can be assigned to the intervention held in UpdateIntervento.intervento,
 * with check marks for the assigned ones. onCreateView calls onLoad, which downloads every user,
 * and then setData marks the assigned ones, either from the server or from the ids stored on the
 * intervention. sortArrUser then reorders the list and binds it. When the intervention id is above
 * zero, salva and updateRemoveResponsabile send the change to the server and call onLoad again;
 * otherwise they only update the shared intervento object. The fields searching, find and
 * utentiFiltered decide whether list positions refer to the filtered subset or to the full
 * arrUtenti.
 */
package app.landenor.syncrogest.intervento.updates;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.adapter.UtentiAssegnatiAdapter;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.UtentiAssegnatiCallBack;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsInterventi;
import app.landenor.syncrogest.webservice.WsUtenti;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utenti extends PageFragment implements UtentiAssegnatiCallBack {
    /**
     * Full user list from the server. It is replaced by a new list on each load and on each sort
     * outside search, and each replacement is followed by a new adapter.
     */
    ArrayList<Utente> arrUtenti = new ArrayList<>();
    UtentiAssegnatiAdapter adapter;

    /**
     * True while a non-blank query is active; it decides whether ListView positions index
     * utentiFiltered or arrUtenti.
     */
    private Boolean searching = false;
    /**
     * Built by filterUtenti from the same Utente objects held in arrUtenti, so it keeps their
     * check and responsabile flags.
     */
    ArrayList<Utente> utentiFiltered = new ArrayList<>();
    private UpdateIntervento activity;
    private Context context;

    ListView lv_utenti;
    TextView title;
    LinearLayout layout_placeholder;
    private View view;

    /**
     * Last non-blank query, kept so the filter can be rebuilt after setData replaces entries in
     * arrUtenti; null when no search is active.
     */
    private String find;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast needs the host to be an UpdateIntervento, because search, clearSearch and the
        // loading dialog all go through it.
        context = getActivity();
        activity = (UpdateIntervento) getActivity();
        view = inflater.inflate(R.layout.fragupd_intervento_utenti, container, false);

        layout_placeholder = view.findViewById(R.id.layout_placeholder);
        lv_utenti = view.findViewById(R.id.intervento_utenti);
        title = view.findViewById(R.id.title);

        // The counter is added to the title only when it is positive; with 0 the title from the
        // layout stays unchanged.
        if (title != null && activity != null && UpdateIntervento.intervento != null && UpdateIntervento.intervento.getInterventoContatore() > 0) {
            title.setText(getResources().getString(R.string.intervento) + " N. " + UpdateIntervento.intervento.getInterventoContatore());
        }

        // onLoad only shows the loading dialog and starts the request; the list is filled later,
        // from the web service callbacks.
        initListenerSearch();
        onLoad();

        return view;
    }

    public void initListenerSearch() {

        activity.initLocalSearchView(R.string.cerca_in_addetti, new ParentLogged.OnSearchListener() {
            @Override
            public void onSearch(String query) {
                // A whitespace-only query counts as clearing the search: for "  ", trim gives an
                // empty string, searching becomes false and the full list is sorted and shown
                // again.
                if (!query.trim().isEmpty()) {
                    find = query;
                    searching = true;
                    filterUtenti(query);
                } else {
                    find = null;
                    searching = false;
                    sortArrUser();
                }
            }

            @Override
            public void onCancel() {
                find = null;
                searching = false;
                // ListView check states are kept by position, so after the full list is put back,
                // each row is checked again from its Utente's own flag.
                adapter.setUtenti(arrUtenti);
                adapter.notifyDataSetChanged();
                for (int i = 0; i < arrUtenti.size(); i++)
                    lv_utenti.setItemChecked(i, arrUtenti.get(i).isChecked());
            }

        });

    }

    /**
     * Keeps matching users in arrUtenti order, with matching left to Utente.containsQuery;
     * sortArrUser then moves checked users first and binds the adapter to this subset.
     */
    public void filterUtenti(String query) {
        utentiFiltered = new ArrayList<>();

        for (Utente item : arrUtenti) {


            if (item.containsQuery(query)) {
                utentiFiltered.add(item);
            }

        }

        sortArrUser();
    }

    @Override
    public void onLoad() {
        // The dialog is dismissed at the end of setData's paths or in an onFail callback, not in
        // this method's onResponse.
        LoadingDialog.getLoadingDialog(activity).show();

        WsUtenti.getUtenti(new ApiCallback() {
            @Override
            public void onResponse(int statusCode, JSONObject response) {
                // The list is cleared before the status is checked, so any failure leaves it
                // empty, and setData below still runs and shows the placeholder.
                arrUtenti = new ArrayList<>();

                if (statusCode == 200) {

                    try {
                        // A response succeeds only with HTTP 200 and a body status_code of 1; any
                        // other body code is passed to Ws.checkWsStatusCode together with the
                        // optional message.
                        int status = response.getInt("status_code");
                        String message = null;
                        try {
                            message = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (status == 1) {
                            JSONObject data = response.getJSONObject("data");
                            JSONArray utenti = data.optJSONArray("utenti");

                            for (int i = 0; i < utenti.length(); i++) {
                                JSONUtil j = new JSONUtil(utenti.getJSONObject(i));
                                Utente model = new Utente(j);
                                arrUtenti.add(model);
                            }


                        } else Ws.checkWsStatusCode(status, message);

                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                // Runs on success and on error alike, so the adapter and the click handler are
                // always rebuilt.
                setData();
            }

            @Override
            public void onFail(ApiError err) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // Error code 999 gives no toast; every other code shows the generic error.
                if (err.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                setData();
            }
        });

    }

    /**
     * Binds the full list and then marks who is assigned. A saved intervention asks the server for
     * its users; a new one reads the ids stored on intervento. It also installs the row click
     * handler.
     */
    public void setData() {
        adapter = new UtentiAssegnatiAdapter(context, activity, arrUtenti, this);

        lv_utenti.setAdapter(adapter);

        // An id above zero means the intervention exists on the server; otherwise the assignments
        // only live in the local intervento object.
        if (UpdateIntervento.intervento.getInterventoId() > 0)
            WsInterventi.getUtentiAssegnati(String.valueOf(UpdateIntervento.intervento.getInterventoId()), new ApiCallback() {
                @Override
                public void onResponse(int statusCode, JSONObject response) {
                    ArrayList<Utente> utenti = new ArrayList<>();
                    if (statusCode == 200) {
                        try {
                            int status = response.getInt("status_code");
                            String message = null;
                            try {
                                message = response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (status == 1) {

                                JSONObject data = response.getJSONObject("data");
                                JSONArray jsonUtenti = data.optJSONArray("utenti");
                                for (int i = 0; i < jsonUtenti.length(); i++) {
                                    JSONUtil j = new JSONUtil(jsonUtenti.getJSONObject(i));
                                    Utente model = new Utente(j);
                                    utenti.add(model);
                                }

                            } else Ws.checkWsStatusCode(status, message);
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }

                    if (utenti.size() > 0) {
                        for (Utente model : utenti) {
                            // Each assigned user from the server replaces the entry at its
                            // position and is checked there; ids not found in the full list are
                            // skipped. Example: assigned id 7 at position 3 makes arrUtenti[3]
                            // that server object, with row 3 checked.
                            int pos = adapter.getPositionById(model.getUtenteID());
                            if (pos < 0 || pos >= arrUtenti.size())
                                continue;
                            model.setChecked(true);
                            arrUtenti.set(pos, model);

                            lv_utenti.setItemChecked(pos, true);
                        }

                        // The entries were just replaced by new objects, so the filtered list is
                        // rebuilt to point at them and to show their flags.
                        if (searching)
                            filterUtenti(find);
                    }

                    // Runs even when no user is assigned, so the adapter is rebound in sorted
                    // order and the rows are checked again.
                    sortArrUser();
                    toggleEmptyList();
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                }

                @Override
                public void onFail(ApiError err) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (err.getCode() != 999)
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    // On failure, no server assignments are applied; only the list or the
                    // placeholder is shown.
                    toggleEmptyList();
                }
            });
        else {
            //Nuovo intervento
            ArrayList<Integer> checkeds = UpdateIntervento.intervento.getInterventoUtentiAssegnati();
            // Marks each stored id as checked and flags it as responsabile when it equals the
            // intervention's responsabile id.
            if (checkeds != null && checkeds.size() > 0) {
                for (Integer itemId : checkeds) {

                    int pos = adapter.getPositionById(itemId);
                    if (pos < 0 || pos >= arrUtenti.size())
                        continue;
                    Utente tmpItem = arrUtenti.get(pos);
                    tmpItem.setChecked(true);
                    // Example: with responsabile 12 and id 12 among the stored ids, that user gets
                    // the flag and sortArrUser moves it to the top.
                    tmpItem.setUtente_responsabile((UpdateIntervento.intervento.getInterventi_responsabile() == tmpItem.getUtenteID()));
                    arrUtenti.set(pos, tmpItem);
                    lv_utenti.setItemChecked(pos, true);
                }
            }

            sortArrUser();
            toggleEmptyList();
            LoadingDialog.getLoadingDialog(activity).dismiss();
        }


        // Click positions refer to the list being shown: utentiFiltered while searching, arrUtenti
        // otherwise. A user tied to an activity goes to the info dialog instead of salva, and its
        // OK button checks the clicked row again.
        lv_utenti.setOnItemClickListener((parent, view1, position, id) -> {

            Utente selected = null;
            if (searching) {
                selected = utentiFiltered.get(position);
            } else selected = arrUtenti.get(position);
            if (selected != null) {
                if (!selected.isUtente_associato_attivita())
                    salva();
                else Dialogs.showDialogButtonOK(activity, getString(R.string.info), getString(R.string.cannot_remove_user_with_activity), (dialog, which) -> {
                    lv_utenti.setItemChecked(position, true);
                });

            }

        });
    }

    /**
     * Order: a checked responsabile first, then checked users and then unchecked ones, each in
     * their previous order. Example: [A unchecked, B checked, C checked responsabile] becomes [C,
     * B, A]. An unchecked responsabile goes with the rest.
     */
    public void sortArrUser() {
        ArrayList<Utente> sortedChecked = new ArrayList<>();
        ArrayList<Utente> sortedRest = new ArrayList<>();
        Utente responsabile = null;
        if (searching) {
            for (Utente model : utentiFiltered) {
                if (model.isChecked() && model.isUtente_responsabile())
                    responsabile = model;
                else if (model.isChecked())
                    sortedChecked.add(model);
                else sortedRest.add(model);
            }

            sortedChecked.addAll(sortedRest);

            utentiFiltered = new ArrayList<>();
            if (responsabile != null)
                utentiFiltered.add(responsabile);
            utentiFiltered.addAll(sortedChecked);

            // A new adapter is built for the reordered list, and each row's check is set again
            // from its Utente, because ListView checks follow positions and the positions just
            // changed.
            adapter = new UtentiAssegnatiAdapter(context, activity, utentiFiltered, this);
            lv_utenti.setAdapter(adapter);

            for (Utente u : utentiFiltered) {
                // The new adapter maps the user's id to that user's row in the new order.
                int pos = adapter.getPositionById(u.getUtenteID());
                lv_utenti.setItemChecked(pos, u.isChecked());
            }
            return;
        }
        for (Utente model : arrUtenti) {
            if (model.isChecked() && model.isUtente_responsabile())
                responsabile = model;
            else if (model.isChecked())
                sortedChecked.add(model);
            else sortedRest.add(model);
        }

        sortedChecked.addAll(sortedRest);

        arrUtenti = new ArrayList<>();
        if (responsabile != null)
            arrUtenti.add(responsabile);
        arrUtenti.addAll(sortedChecked);

        adapter = new UtentiAssegnatiAdapter(context, activity, arrUtenti, this);
        lv_utenti.setAdapter(adapter);

        for (Utente u : arrUtenti) {
            int pos = adapter.getPositionById(u.getUtenteID());
            lv_utenti.setItemChecked(pos, u.isChecked());
        }
    }

    /**
     * Collects the checked rows of the full list. It either saves them on the server or stores
     * their ids on the new intervention.
     */
    @SuppressWarnings("ConstantConditions")
    private void salva() {
        // Checks made on the filtered rows are copied by id to the matching arrUtenti entries. The
        // search is then closed and the full list sorted, so the positions read below refer to
        // arrUtenti.
        if (searching) {
            SparseBooleanArray tmpchecked = lv_utenti.getCheckedItemPositions();
            for (Utente item : utentiFiltered) {
                for (Utente a : arrUtenti) {
                    if (item.getUtenteID() == a.getUtenteID())
                        a.setChecked(tmpchecked.get(utentiFiltered.indexOf(item)));
                }
            }

            searching = false;
            find = null;
            activity.clearSearch();
            utentiFiltered = new ArrayList<>();
            sortArrUser();
        }

        int pos;
        // Read again here because sortArrUser may have just set the row checks again in a new
        // order.
        SparseBooleanArray tmpchecked = lv_utenti.getCheckedItemPositions();
        ArrayList<NameValue> postParms = new ArrayList<>();
        ArrayList<Integer> interventoUtentiIdList = new ArrayList<>();

        for (int i = 0; i < arrUtenti.size(); i++) {
            if (tmpchecked.get(i)) {
                // Each checked user adds one more interventi_utenti_utente_id[] parameter, so the
                // server gets the whole selection at once.
                postParms.add(new NameValue("interventi_utenti_utente_id[]", String.valueOf(arrUtenti.get(i).getUtenteID())));
                interventoUtentiIdList.add(arrUtenti.get(i).getUtenteID());
            }

            //Nuovo intervento
            if (UpdateIntervento.intervento.getInterventoId() <= 0) {
                // For a new intervention, each row's check state is copied into its Utente flag,
                // so later sorts and searches keep the selection.
                pos = adapter.getPositionById(arrUtenti.get(i).getUtenteID());
                Utente tmpItem = arrUtenti.get(pos);
                tmpItem.setChecked(tmpchecked.get(i));
                arrUtenti.set(pos, tmpItem);
            }
        }


        // On success, onLoad reloads everything and its setData dismisses the dialog. The return
        // skips the dismiss below, so the dialog stays up until the reload finishes.
        if (UpdateIntervento.intervento.getInterventoId() > 0) {
            LoadingDialog.getLoadingDialog(activity).show();
            WsInterventi.saveAddeti(String.valueOf(UpdateIntervento.intervento.getInterventoId()), postParms, new ApiCallback() {
                @Override
                public void onResponse(int statusCode, JSONObject response) {
                    if (statusCode == 200) {

                        try {
                            int status = response.getInt("status_code");
                            String message = null;
                            try {
                                message = response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (status == 1) {

                                onLoad();
                                return;

                            } else Ws.checkWsStatusCode(status, message);
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                }

                @Override
                public void onFail(ApiError err) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (err.getCode() != 999)
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            });
        } //Nuovo intervento
        else {
            // The checked ids replace the intervention's stored list; the rows are only redrawn,
            // not sorted again.
            UpdateIntervento.intervento.setInterventoUtentiAssegnati(interventoUtentiIdList);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * The placeholder depends on the full list only, so a search with no matches still shows the
     * empty ListView.
     */
    private void toggleEmptyList() {
        if (arrUtenti == null || arrUtenti.size() == 0) {
            layout_placeholder.setVisibility(View.VISIBLE);
            lv_utenti.setVisibility(View.GONE);
        } else {
            layout_placeholder.setVisibility(View.GONE);
            lv_utenti.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClickResponsabile(int position, Utente modelUtente) {

        // Works as a toggle: clicking the current responsabile clears it with null, and clicking
        // any other user makes that user responsabile.
        if (modelUtente.isUtente_responsabile())
            updateRemoveResponsabile(null);
        else updateRemoveResponsabile(modelUtente);
    }

    public void updateRemoveResponsabile(Utente modelUtente) {
        // A saved intervention sends the user id, or null to clear it, and then reloads through
        // onLoad. The dialog is dismissed by that reload or by the error paths below.
        if (UpdateIntervento.intervento.getInterventoId() > 0) {
            LoadingDialog.getLoadingDialog(activity).show();
            WsInterventi.setResponsabile(String.valueOf(UpdateIntervento.intervento.getInterventoId()), modelUtente != null ? String.valueOf(modelUtente.getUtenteID()) : null, new ApiCallback() {
                @Override
                public void onResponse(int statusCode, JSONObject response) {
                    if (statusCode == 200) {

                        try {
                            int status = response.getInt("status_code");
                            String message = null;
                            try {
                                message = response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (status == 1) {

                                onLoad();
                                return;

                            } else Ws.checkWsStatusCode(status, message);
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                }

                @Override
                public void onFail(ApiError err) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (err.getCode() != 999)
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            });
        } //Nuovo intervento
        else {
            // With null, -1 is stored. Each user's flag is then set again by comparing ids, so
            // only the chosen user stays marked; for example, choosing id 5 marks user 5 and
            // unmarks all the others.
            UpdateIntervento.intervento.setInterventi_responsabile(modelUtente != null ? modelUtente.getUtenteID() : -1);
            for (Utente utente : arrUtenti)
                utente.setUtente_responsabile((modelUtente != null && utente.getUtenteID() == modelUtente.getUtenteID()));
            adapter.notifyDataSetChanged();
        }
    }
}
