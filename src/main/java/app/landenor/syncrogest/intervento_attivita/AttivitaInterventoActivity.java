/*
 * Hosts the read and edit fragments for one task of an Intervento and carries out the save and
 * delete requests those fragments raise through AttivitaInterventoInteractionListener.
 * createIntent stores the assignable users in a static field and packs position, Intervento and
 * mode flags into the Intent. onCreate reads these back, builds the menu chrome and shows either
 * fragment. update and delete work on the shared list held in
 * UpdateIntervento.attivitaInterventoApiResponse. When the Intervento already has a server id,
 * they first call the web service and only change the list on a success status. Every exit goes
 * through onBack, which returns RESULT_OK with an "upd_activity" flag telling the caller whether
 * the list changed.
 */
package app.landenor.syncrogest.intervento_attivita;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.landenor.syncrogest.Application;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.AttivitaIntervento;
import app.landenor.syncrogest.entities.AttivitaInterventoApiResponse;
import app.landenor.syncrogest.entities.Intervento;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsInterventiAttivita;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity hosting the show/edit fragments of a single Intervento task.
 */
public class AttivitaInterventoActivity extends MenuActivity
        implements AttivitaInterventoInteractionListener {

    public static final String ARG_INTERVENTO = "intervento";
    public static final String ARG_ATTIVITA = "attivita";
    public static final String ARG_ATTIVITA_POSITION = "position";
    public static final String ARG_GOTO_EDIT_ACTIVITY = "edit_activity";
    public static final String ARG_INTERVENTO_EDIT_MODE = "intervento_edit_mode";
    public static final String ARG_ATTIVITA_INTERVENTO = "attivita_intervento";
    public static final int REQCODE_UPD_ACTIVITY = 4931;

    /**
     * Parent Intervento read from the launching Intent; stays null when the extra is absent or
     * cannot be cast.
     */
    public Intervento intervento;
    /**
     * Static, so it is filled by createIntent before the activity exists and is shared by every
     * instance and by the fragments.
     */
    public static List<Utente> utenti;
    /**
     * Static position of the task being shown; -2 means none was passed, and -1 is used by update
     * to mean a new task to insert.
     */
    public static int attivitaInterventoPosition = -2;
    public static final int SUBSECTION_DATA_REQUEST = 1011;
    public static final int SUBSECTION_START_ORA_REQUEST = 1012;
    public static final int SUBSECTION_END_ORA_REQUEST = 1013;

    /**
     * Chooses the first fragment: edit form when true, read-only view otherwise.
     */
    boolean goToEditActivity = false;
    boolean interventoEditMode = false;
    /**
     * Becomes true once the shared task list has been changed here or a child activity reported
     * RESULT_OK; returned to the caller as "upd_activity".
     */
    boolean updActivity = false;

    /**
     * Create Intent for this activity:
     *
     * @param pIntervento        Intervento the task belongs to, may be null.
     * @param idx                Activity position.
     * @param utentiAssegnati    Users available for the task.
     * @param goToEdit           <b>true</b> to create intent targeting edit mode, <b>false</b> to create intent targeting
     *                           read mode activity interface.
     * @param interventoEditMode_ whether the Intervento is in edit mode.
     * @return Intent to start this activity.
     */
    public static Intent createIntent(Intervento pIntervento, int idx, List<Utente> utentiAssegnati, boolean goToEdit, boolean interventoEditMode_) {
        // The position extra is always written, so onCreate will always overwrite the static
        // attivitaInterventoPosition with it.
        Intent it = new Intent(Application.getContext(), AttivitaInterventoActivity.class);
        utenti = utentiAssegnati;
        it.putExtra(ARG_ATTIVITA_POSITION, idx);
        if (pIntervento != null) {
            it.putExtra(ARG_INTERVENTO, pIntervento);
        }
        it.putExtra(ARG_GOTO_EDIT_ACTIVITY, goToEdit);
        it.putExtra(ARG_INTERVENTO_EDIT_MODE, interventoEditMode_);
        return it;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_container);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.navbar_main);

        Intent it = getIntent();

        if (it != null) {

            if (it.hasExtra(ARG_ATTIVITA_POSITION)) {
                attivitaInterventoPosition = it.getIntExtra(ARG_ATTIVITA_POSITION, -2);
            }
            if (it.hasExtra(ARG_INTERVENTO)) {
                try {
                    intervento = (Intervento) it.getSerializableExtra(ARG_INTERVENTO);
                } catch (Exception e) {

                }
            }
            if (it.hasExtra(ARG_GOTO_EDIT_ACTIVITY)) {
                goToEditActivity = it.getBooleanExtra(ARG_GOTO_EDIT_ACTIVITY, false);
            }
            if (it.hasExtra(ARG_INTERVENTO_EDIT_MODE)) {
                interventoEditMode = it.getBooleanExtra(ARG_INTERVENTO_EDIT_MODE, false);
            }
        }

        FrameLayout rltContainer = findViewById(R.id.content_menu);
        LayoutInflater inflaterdrawer = getLayoutInflater();
        inflaterdrawer.inflate(R.layout.sidebar_menu, rltContainer, true);

        initNavbarMenu();
        initMenu(false);

        changeActiveMenuButton(MenuMap.FRAGMENT_INTERVENTI);

        if (goToEditActivity) {
            // Neither fragment is added to the back stack; goTo swaps them in place, so Back
            // leaves the activity instead of returning to an earlier fragment.
            goTo(EditAttivitaInterventoFragment.newInstance());
        } else {
            goTo(ShowAttivitaInterventoFragment.newInstance(interventoEditMode));
        }
    }

    /**
     * Replaces whatever sits in content_frame with f inside one transaction, so there is never
     * more than one fragment in that container; commit() runs the change asynchronously.
     */
    public void goTo(Fragment f) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (currentFragment == null) {
            ft.add(R.id.content_frame, f);
        } else {
            ft.remove(currentFragment);
            ft.add(R.id.content_frame, f);
        }

        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        sendScreen();
    }

    @Override
    public void displayConfirmCancelDialog(String title, String message, DialogInterface.OnClickListener yesFunction, DialogInterface.OnClickListener noFunction) {
        // Convenience overload that uses the default OK and Cancel captions from resources.
        displayConfirmCancelDialog(title, message, getResources().getString(R.string.default_button_ok), getResources().getString(R.string.default_button_cancel), yesFunction, noFunction);
    }

    @Override
    public void displayConfirmCancelDialog(String title, String message, String yesButtonCaption, String noButtonCaption, DialogInterface.OnClickListener yesFunction, DialogInterface.OnClickListener noFunction) {
        // Skipped while the activity is finishing, since showing a dialog on a closing window can
        // fail.
        if (!isFinishing()) {
            try {
                // Posted to the UI thread so network callbacks and other threads can call this
                // directly.
                runOnUiThread(() -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AttivitaInterventoActivity.this);
                    builder.setTitle(title);
                    // Not cancelable, so the user must pick one of the two buttons; each button
                    // dismisses the dialog before running its optional callback.
                    builder.setMessage(message).setCancelable(false)
                            .setPositiveButton(yesButtonCaption, (dialog, id) -> {
                                dialog.dismiss();
                                if (yesFunction != null)
                                    yesFunction.onClick(dialog, id);

                            })
                            .setNegativeButton(noButtonCaption, (dialog, id) -> {
                                dialog.dismiss();
                                if (noFunction != null)
                                    noFunction.onClick(dialog, id);

                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void displayErrorDialog(String message, DialogInterface.OnClickListener dialogFunction) {
        // Same pattern as the confirm dialog, with one OK button and the default error title.
        if (!isFinishing()) {
            try {
                runOnUiThread(() -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AttivitaInterventoActivity.this);
                    builder.setTitle(getResources().getString(R.string.default_error_title));
                    builder.setMessage(message).setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.default_button_ok), (dialog, id) -> {
                                dialog.dismiss();
                                if (dialogFunction != null)
                                    dialogFunction.onClick(dialog, id);

                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                });
            } catch (Exception exception) {
            }
        }
    }

    @Override
    public void close() {
        onBack();
    }

    @Override
    public void update(AttivitaIntervento attivitaIntervento, int position) {
        // Reads the task list shared with UpdateIntervento; if it is null, nothing is saved and
        // the activity stays open.
        AttivitaInterventoApiResponse attivitaIntervetoApiResponse = UpdateIntervento.attivitaInterventoApiResponse;
        if (attivitaIntervetoApiResponse != null) {
            // A server-side Intervento, meaning non-null with an id other than -1, is saved
            // through the web service, while otherwise the change is kept only in the local list.
            if (this.intervento != null && this.intervento.getInterventoId() != -1) {  // existing service

                // set interventi_attivita_intervento_id here in order to not pass it as a parameter
                attivitaIntervento.setInterventi_attivita_intervento_id(this.intervento.getInterventoId() + "");
                // Each callback branch, including onFail, dismisses this loading dialog first.
                LoadingDialog.getLoadingDialog(this).show();

                // Insert new task
                if (position == -1) {
                    WsInterventiAttivita.insertAttivita(attivitaIntervento, new ApiCallback() {
                        @Override
                        public void onResponse(int httpCode, JSONObject data) {
                            LoadingDialog.getLoadingDialog(AttivitaInterventoActivity.this).dismiss();
                            if (httpCode == 200) {
                                try {
                                    int statusCode = data.getInt("status_code");
                                    String message = data.getString("message");
                                    // status_code 1 means success, and 210 means the task exceeds
                                    // the allowed time and may be saved only if forced.
                                    if (statusCode == 1) {
                                        JSONObject jsonData = data.getJSONObject("data");
                                        int inserted_id = jsonData.getInt("inserted_id");

                                        // saving the inserted id in order to do not insert the task again
                                        attivitaIntervento.setInterventi_attivita_id(inserted_id + "");

                                        // addOrUpdate returns whether the list changed; the result
                                        // is written back to the shared field and the activity
                                        // closes.
                                        updActivity = attivitaIntervetoApiResponse.addOrUpdate(attivitaIntervento, position);

                                        UpdateIntervento.attivitaInterventoApiResponse = attivitaIntervetoApiResponse;
                                        onBack();
                                    } else if (statusCode == 210) {
                                        Dialogs.showDialogYerOrNotCustom(AttivitaInterventoActivity.this, getString(R.string.info),
                                                getString(R.string.key_attivita_sforamento_forza_salvataggio),
                                                getString(R.string.key_prosegui), getString(R.string.cancel), new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                        // Re-enters update with the force flag set, which
                                                        // sends the same insert again; the second reply is
                                                        // handled by this same callback logic.
                                                        attivitaIntervento.setForce_save_task(true);
                                                        update(attivitaIntervento, position);
                                                    }
                                                }, (dialog, which) -> {
                                                    dialog.dismiss();
                                                });
                                    } else {
                                        // Any other status code is handed to Ws.checkWsStatusCode
                                        // together with the server message.
                                        Ws.checkWsStatusCode(statusCode, message);
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(AttivitaInterventoActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(AttivitaInterventoActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFail(ApiError apiError) {
                            LoadingDialog.getLoadingDialog(AttivitaInterventoActivity.this).dismiss();
                            // Error code 999 is left without a toast; every other failure shows
                            // the generic error.
                            if (apiError.getCode() != 999) {
                                Toast.makeText(AttivitaInterventoActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {  // update task already inserted on list
                    WsInterventiAttivita.updateAttivita(attivitaIntervento, new ApiCallback() {
                        @Override
                        public void onResponse(int httpCode, JSONObject data) {
                            LoadingDialog.getLoadingDialog(AttivitaInterventoActivity.this).dismiss();
                            if (httpCode == 200) {
                                try {
                                    int statusCode = data.getInt("status_code");
                                    String message = data.getString("message");
                                    if (statusCode == 1) {
                                        // Same handling as the insert branch, except the task
                                        // keeps the id it already has.
                                        updActivity = attivitaIntervetoApiResponse.addOrUpdate(attivitaIntervento, position);

                                        UpdateIntervento.attivitaInterventoApiResponse = attivitaIntervetoApiResponse;
                                        onBack();
                                    } else if (statusCode == 210) {
                                        Dialogs.showDialogYerOrNotCustom(AttivitaInterventoActivity.this, getString(R.string.info),
                                                getString(R.string.key_attivita_sforamento_forza_salvataggio),
                                                getString(R.string.key_prosegui), getString(R.string.cancel), new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                        attivitaIntervento.setForce_save_task(true);
                                                        update(attivitaIntervento, position);
                                                    }
                                                }, (dialog, which) -> {
                                                    dialog.dismiss();
                                                });
                                    } else {
                                        Ws.checkWsStatusCode(statusCode, message);
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(AttivitaInterventoActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(AttivitaInterventoActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFail(ApiError apiError) {
                            LoadingDialog.getLoadingDialog(AttivitaInterventoActivity.this).dismiss();
                            if (apiError.getCode() != 999) {
                                Toast.makeText(AttivitaInterventoActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            } else {
                // Local-only path for an Intervento not yet on the server: the list is changed at
                // once and the activity closes without a network call.
                updActivity = attivitaIntervetoApiResponse.addOrUpdate(attivitaIntervento, position);
                UpdateIntervento.attivitaInterventoApiResponse = attivitaIntervetoApiResponse;
                onBack();
            }
        }
    }

    /**
     * Reads "durata_totale" and "durata_sforamento" as strings, parses them to double, prints each
     * with two decimals in the default locale, and turns a decimal comma into a dot. It then
     * splits each at the dot into an integer part and a two-digit fraction, so 1.5 becomes "1.50",
     * giving 1 and 50. A JSONException is rethrown unchecked, and a non-numeric string throws
     * NumberFormatException.
     */
    public void calcoloSforamento(JSONObject jsonData) {
        try {
            double durata_totale = Double.parseDouble(jsonData.getString("durata_totale"));
            double durata_sforamento = Double.parseDouble(jsonData.getString("durata_sforamento"));

            Integer ore_sforamento = null;
            Integer minuti_sforamento = null;

            String[] splits = String.format(Locale.getDefault(), "%.2f", durata_sforamento).replace(",", ".").split("\\.");

            if (splits.length > 0)
                ore_sforamento = Integer.parseInt(splits[0]);
            if (splits.length > 1)
                minuti_sforamento = Integer.parseInt(splits[1]);


            Integer ore_totale = null;
            Integer minuti_totale = null;
            String arr_string[] = String.format(Locale.getDefault(), "%.2f", durata_totale).replace(",", ".").split("\\.");
            if (arr_string.length > 0) ore_totale = Integer.parseInt(arr_string[0]);
            if (arr_string.length > 1) minuti_totale = Integer.parseInt(arr_string[1]);
            if (arr_string.length > 1)
                minuti_totale = Integer.parseInt(arr_string[1]);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void delete(int position) {
        // Negative positions, including -1 for an unsaved new task, are ignored, so nothing is
        // shown and nothing is deleted.
        if (position >= 0) {
            displayConfirmCancelDialog(getResources().getString(R.string.delete_activity_dialog_title),
                    getResources().getString(R.string.delete_activity_dialog_message),
                    (dialog, which) -> {

                        // As in update, a server-side Intervento needs the web service to confirm
                        // the delete before the entry is removed from the shared list.
                        if (intervento != null && intervento.getInterventoId() != -1) {
                            final AttivitaInterventoApiResponse attivitaIntervetoApiResponse = UpdateIntervento.attivitaInterventoApiResponse;
                            if (attivitaIntervetoApiResponse != null) {
                                LoadingDialog.getLoadingDialog(AttivitaInterventoActivity.this).show();
                                // The task is looked up by position in the shared list before the
                                // request, so position must be a valid index into it.
                                final AttivitaIntervento attivitaIntervento = attivitaIntervetoApiResponse.getAttivitaIntervento().get(position);
                                WsInterventiAttivita.deleteAttivita(attivitaIntervento, new ApiCallback() {
                                    @Override
                                    public void onResponse(int httpCode, JSONObject data) {
                                        LoadingDialog.getLoadingDialog(AttivitaInterventoActivity.this).dismiss();
                                        if (httpCode == 200) {
                                            try {
                                                int statusCode = data.getInt("status_code");
                                                String message = data.getString("message");
                                                if (statusCode == 1) {
                                                    attivitaIntervetoApiResponse.deleteActivityPosition(position);
                                                    UpdateIntervento.attivitaInterventoApiResponse = attivitaIntervetoApiResponse;
                                                    // Set directly to true because a successful delete
                                                    // always changes the list.
                                                    updActivity = true;
                                                    onBack();
                                                } else {
                                                    Ws.checkWsStatusCode(statusCode, message);
                                                }
                                            } catch (JSONException e) {
                                                Toast.makeText(AttivitaInterventoActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(AttivitaInterventoActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFail(ApiError apiError) {
                                        LoadingDialog.getLoadingDialog(AttivitaInterventoActivity.this).dismiss();
                                        if (apiError.getCode() != 999) {
                                            Toast.makeText(AttivitaInterventoActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        } else {
                            final AttivitaInterventoApiResponse attivitaIntervetoApiResponse = UpdateIntervento.attivitaInterventoApiResponse;
                            if (attivitaIntervetoApiResponse != null) {
                                attivitaIntervetoApiResponse.deleteActivityPosition(position);
                                UpdateIntervento.attivitaInterventoApiResponse = attivitaIntervetoApiResponse;
                            }
                            // In the local path the activity closes and reports a change even when
                            // the shared list was null.
                            updActivity = true;
                            onBack();
                        }

                    }, (dialog, which) -> dialog.dismiss());
        }
    }

    @Override
    public void goToUpdate(int position) {
        // CLEAR_TOP means that, if UpdateIntervento is already in the task, the activities above
        // it, including this one, are closed rather than a second copy being stacked.
        Intent intent = new Intent(this, UpdateIntervento.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ARG_INTERVENTO, intervento);

        // Add id on selected task
        final AttivitaIntervento attivita = UpdateIntervento.getAttivita(attivitaInterventoPosition);
        if (attivita != null) {
            if (attivita.getInterventi_attivita_id() != null) {
                intent.putExtra("openTaskWithId", attivita.getInterventi_attivita_id());
            }
        }

        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK from the child started with REQCODE_UPD_ACTIVITY marks the list as changed
        // for the caller.
        if (requestCode == REQCODE_UPD_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                updActivity = true;
            }
        }

        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Forwards every result to the fragment in content_frame, so it receives results for
        // requests started through the activity, such as the subsection request codes.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // BACK
    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Leaving the edit form asks for confirmation first, and the read-only view closes at
        // once.
        if (currentFragment != null && currentFragment instanceof EditAttivitaInterventoFragment) {
            displayConfirmCancelDialog(getString(R.string.edit_attivita_cancel_title), getString(R.string.edit_attivita_cancel_message), (dialog, which) -> onBack(), (dialog, which) -> dialog.dismiss());
        } else {
            onBack();
        }
    }

    public void onBack() {
        onFinishUpdate();
    }

    /**
     * Always returns RESULT_OK, even when nothing was saved; callers tell the cases apart only by
     * the "upd_activity" extra.
     */
    private void onFinishUpdate() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("upd_activity", updActivity);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public Intervento getIntervento() {
        return intervento;
    }
}
