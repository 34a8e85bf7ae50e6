/*
 * Takes a push-notification payload, checks that it belongs to the signed-in user and the current
 * company, then fetches the record it points to and opens the matching detail screen. onCreate
 * checks the Parcelable "notificationData" extra against the stored Utente and routes by module to
 * one of eight call* methods. Each of those sends a web-service request and, on status_code 1,
 * builds an entity from the "data" object and forwards it with the payload to a Dettaglio activity
 * before finishing. When the payload names another company, switchAzienda, doGetUser and
 * getAzienda run as a chain: switch the session and save the token, reload and save the user,
 * reload and save the company and menu map, then relaunch this activity in a cleared task so
 * onCreate runs again with the same payload. The notificationData field is the state shared across
 * that chain.
 */
package app.landenor.syncrogest.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.anagrafiche.activities.DettaglioAnagrafica;
import app.landenor.syncrogest.commessa.activities.DettaglioCommessa;
import app.landenor.syncrogest.contatto.activities.DettaglioContatto;
import app.landenor.syncrogest.crm.activities.DettaglioCrm;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Azienda;
import app.landenor.syncrogest.entities.Commessa;
import app.landenor.syncrogest.entities.Contatto;
import app.landenor.syncrogest.entities.Impianto;
import app.landenor.syncrogest.entities.Intervento;
import app.landenor.syncrogest.entities.NotificationData;
import app.landenor.syncrogest.entities.Opportunita;
import app.landenor.syncrogest.entities.Prodotto;
import app.landenor.syncrogest.entities.Ticket;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.impianto.activities.DettaglioImpianto;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.prodotto.activities.DettaglioProdotto;
import app.landenor.syncrogest.ticket.activities.DettaglioTicket;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsClienti;
import app.landenor.syncrogest.webservice.WsCommesse;
import app.landenor.syncrogest.webservice.WsCommon;
import app.landenor.syncrogest.webservice.WsContatti;
import app.landenor.syncrogest.webservice.WsCrm;
import app.landenor.syncrogest.webservice.WsImpianti;
import app.landenor.syncrogest.webservice.WsInterventi;
import app.landenor.syncrogest.webservice.WsProdotti;
import app.landenor.syncrogest.webservice.WsTicket;
import app.landenor.syncrogest.webservice.WsUtenti;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works as a transit screen: it shows only dialogs, toasts and a loading indicator while it
 * resolves the notification, then hands off to a detail activity or closes.
 */
public class NotificationActivity extends FragmentActivity {

    /**
     * Payload read from the launching intent in onCreate. switchAzienda reads its company id, and
     * getAzienda puts it back into the relaunch intent. It stays null when the intent carries no
     * extra, which onCreate treats as invalid.
     */
    NotificationData notificationData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // getActionBar() can return null when the theme has no action bar, so it is checked before
        // hide() is called.
        if (getActionBar() != null) getActionBar().hide();

        if (getIntent() != null) {
            // A missing extra yields null here, which the validity check below catches.
            notificationData = getIntent().getParcelableExtra("notificationData");
        }

        // Current user from local storage; null when no one is signed in, which also sends the
        // flow to the login screen.
        Utente loggedUtente = Utente.getCurrentUser(this);

        // Module, id and uid on the payload and a stored user must all be present. If any is
        // missing the notification cannot be routed, so the login screen opens and this activity
        // finishes. The return keeps onCreate from reaching the checks below, which dereference
        // these values.
        if (!(notificationData != null && notificationData.getModule() != null && notificationData.getId() != null && notificationData.getUid() != null && loggedUtente != null)) {
            Intent intent = new Intent(this, LoginScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }

        // uid is a string and the user id a number, so the id is turned into text before
        // comparing. For example, uid "42" matches utenteID 42, while "042" or " 42" do not and
        // show the dialog instead. Dismissing the dialog closes this activity without opening
        // anything.
        if (!notificationData.getUid().equals(String.valueOf(loggedUtente.getUtenteID()))) {
            Dialogs.showDialogInfoButtonOK(NotificationActivity.this,
                    getString(R.string.notifica_destinata_altro_user),
                    (dialog, action) -> {
                        dialog.dismiss();
                        finish();
                    });
            return;
        }

        // Runs only when both the payload and the stored user carry a company. The payload id is
        // trimmed and lowercased but the stored id is not, so " ABC " becomes "abc" and matches a
        // stored "abc" but not "ABC". On a mismatch, yes starts switchAzienda and no closes the
        // activity; the return keeps the detail request from starting under the other company.
        if (notificationData.getAzienda_id() != null && loggedUtente.getCurrentAzienda(this) != null && !notificationData.getAzienda_id().trim().toLowerCase().equals(loggedUtente.getCurrentAzienda(this).getAzienda_utente_id())) {
            Dialogs.showDialogYerOrNot(NotificationActivity.this,
                    getString(R.string.info),
                    getString(R.string.attivita_altra_azienda_cambio),
                    (dialog, action) -> switchAzienda(),
                    (dialog, action) -> {
                        dialog.dismiss();
                        finish();
                    });
            return;
        }

        // Each module value starts one request method and passes the payload as a parameter. A
        // value with no case here starts no request and leaves this activity open on its layout.
        switch (notificationData.getModule()) {
            case MOD_COMMESSE:
                callGetCommessa(notificationData);
                break;
            case MOD_CONTATTI:
                callGetContatto(notificationData);
                break;
            case MOD_CLIENTI:
                callGetClienti(notificationData);
                break;
            case MOD_INTERVENTI:
                callGetTaskAPI(notificationData);
                break;
            case MOD_PRODOTTI:
                callGetProdotto(notificationData);
                break;
            case MOD_OPPORTUNITA:
                callGetOpportunitaAPI(notificationData);
                break;
            case MOD_TICKET:
                callGetTicketAPI(notificationData);
                break;
            case MOD_IMPIANTI:
                callGetImpianto(notificationData);
                break;
        }
    }

    /**
     * First step of the company switch: asks the server to move the session to the payload's
     * company, then continues with doGetUser(false). The loading dialog shown here stays up
     * through doGetUser and is dismissed in getAzienda or on any failure path.
     */
    public void switchAzienda() {
        LoadingDialog.getLoadingDialog(NotificationActivity.this).show();
        WsCommon.switchAzienda(NotificationActivity.this, notificationData.getAzienda_id(), new ApiCallback() {
            @Override
            public void onResponse(int responseCode, JSONObject response) {
                // A non-200 reply ends the switch: toast, hide the loading dialog and close the
                // activity, so the chain stops here.
                if (responseCode != 200) {
                    Toast.makeText(NotificationActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    LoadingDialog.getLoadingDialog(NotificationActivity.this).dismiss();
                    finish();
                    return;
                }

                try {
                    int statusCode = response.getInt("status_code");
                    // message is optional. If it is absent, getString throws, the inner catch
                    // leaves message null, and the status check still runs.
                    String message = null;

                    try {
                        message = response.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Unlike the other handlers, success here is decided by the boolean from
                    // Ws.checkWsStatusCode instead of a direct status_code == 1 test.
                    if (Ws.checkWsStatusCode(statusCode, message)) {
                        JSONObject data = response.getJSONObject("data");

                        String tokenUid = data.getString("token_uid");
                        // The token_uid from data is stored through WsCommon.saveToken before the
                        // next request starts. doGetUser gets false so it does not show the
                        // loading dialog again while it is already visible.
                        WsCommon.saveToken(NotificationActivity.this, tokenUid);
                        doGetUser(false);
                    } else {
                        // A status the check rejects closes the activity after hiding the dialog,
                        // so the user is not left waiting on the spinner.
                        LoadingDialog.getLoadingDialog(NotificationActivity.this).dismiss();
                        finish();
                    }
                } catch (JSONException e) {
                    Toast.makeText(NotificationActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    LoadingDialog.getLoadingDialog(NotificationActivity.this).dismiss();
                    finish();
                }
            }

            @Override
            public void onFail(ApiError error) {
                // If the activity is already finishing, the dialog and toast are skipped because
                // the screen is on its way out.
                if (isFinishing()) return;
                LoadingDialog.getLoadingDialog(NotificationActivity.this).dismiss();
                Toast.makeText(NotificationActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                finish();
            }

        });
    }

    /**
     * Reloads the current user, saves it with its company list, then hands off to getAzienda.
     * openDet only decides whether this method shows the loading dialog; switchAzienda passes
     * false because its dialog is still showing.
     */
    public void doGetUser(boolean openDet) {
        if (openDet)
            LoadingDialog.getLoadingDialog(NotificationActivity.this).show();

        WsUtenti.getUtente(new ApiCallback() {
            @Override
            public void onResponse(int responseCode, JSONObject response) {
                if (responseCode == 200) {
                    try {
                        int statusCode = response.getInt("status_code");
                        // Here message is read with getString outside an inner try, so a reply
                        // without it falls to the outer catch and shows the generic toast.
                        String message = response.getString("message");

                        if (statusCode == 1) {
                            JSONObject data = response.optJSONObject("data");
                            JSONObject utenteJs = data.optJSONObject("utente");

                            // The Utente is built from the "utente" object inside data through the
                            // JSONUtil wrapper.
                            Utente utente = new Utente(new JSONUtil(utenteJs));

                            // Fills in the id when the Utente built from JSON has none. With
                            // {"id": 57} and a parsed utenteID of 0, the id is set to 57; a
                            // utenteID that is already positive is kept.
                            if (utenteJs.has("id") && utenteJs.getInt("id") > 0 && utente.getUtenteID() < 1)
                                utente.setUtenteID(utenteJs.getInt("id"));

                            // The aziende array is stored as its JSON text alongside the user.
                            // getJSONArray throws when the key is missing, which lands in the
                            // catch below.
                            WsUtenti.saveUtente(NotificationActivity.this, utente, utenteJs.getJSONArray("aziende").toString());
                            getAzienda(utente, openDet);
                            // Returning here skips the dismiss at the end, so the loading dialog
                            // stays visible until getAzienda answers.
                            return;
                        } else {
                            Ws.checkWsStatusCode(statusCode, message);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(NotificationActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NotificationActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                // Reached on every path except success. A non-200 reply, a status other than 1 or
                // a parse error all hide the loading dialog and leave the activity open.
                LoadingDialog.getLoadingDialog(NotificationActivity.this).dismiss();
            }

            @Override
            public void onFail(ApiError error) {
                if (isFinishing()) return;
                LoadingDialog.getLoadingDialog(NotificationActivity.this).dismiss();
                // The toast is left out when the error code is 999; the dialog is dismissed either
                // way.
                if (error.getCode() != 999)
                    Toast.makeText(NotificationActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Last step of the chain: reloads the current company, saves it, rebuilds the menu map and
     * relaunches this activity with the same payload.
     */
    public void getAzienda(Utente u, boolean openDet) {
        WsCommon.getAzienda(NotificationActivity.this, new ApiCallback() {
            @Override
            public void onResponse(int responseCode, JSONObject response) {
                // The dismiss comes first, so every reply hides the dialog, whether it succeeds or
                // not.
                LoadingDialog.getLoadingDialog(NotificationActivity.this).dismiss();
                if (responseCode != 200) {
                    Toast.makeText(NotificationActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    int statusCode = response.getInt("status_code");
                    String message = null;

                    try {
                        message = response.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Only status_code 1 counts as success here. Any other value is passed to
                    // Ws.checkWsStatusCode with the message, which may be null, and the activity
                    // stays open.
                    if (statusCode == 1) {
                        JSONObject data = response.optJSONObject("data");
                        JSONObject aziendaJs = data.optJSONObject("azienda");

                        Azienda azienda = new Azienda(new JSONUtil(aziendaJs));

                        WsCommon.saveAzienda(NotificationActivity.this, azienda);
                        // MenuMap is cleared before it is rebuilt, so entries from the previous
                        // company do not stay.
                        MenuMap.clear();
                        MenuMap.createMenuMap(NotificationActivity.this);

                        // Restart in a fresh task so the notification is handled with the new company
                        Intent intent = new Intent(NotificationActivity.this, NotificationActivity.class);
                        // NEW_TASK together with CLEAR_TASK clears the existing task before the
                        // new instance starts, which also removes this instance without a finish()
                        // call. The new onCreate then finds a matching company and goes on to the
                        // module request.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The same payload is passed so that the relaunched instance routes the
                        // same notification.
                        intent.putExtra("notificationData", notificationData);
                        startActivity(intent);
                    } else {
                        Ws.checkWsStatusCode(statusCode, message);
                    }
                } catch (JSONException e) {
                    Toast.makeText(NotificationActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(ApiError error) {
                if (isFinishing()) return;
                LoadingDialog.getLoadingDialog(NotificationActivity.this).dismiss();
                if (error.getCode() != 999)
                    Toast.makeText(NotificationActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches a cliente by the payload id and opens DettaglioAnagrafica with it. Its siblings
     * follow the same pattern: show loading, send the request, dismiss on reply, and on
     * status_code 1 build the entity from data, forward it with the payload, then finish.
     */
    public void callGetClienti(NotificationData notificationData) {
        LoadingDialog.getLoadingDialog(NotificationActivity.this).show();
        WsClienti.getCliente(notificationData.getId(), new ApiCallback() {
            @Override
            public void onResponse(int responseCode, JSONObject response) {
                LoadingDialog.getLoadingDialog(NotificationActivity.this).dismiss();
                // A non-200 reply shows a toast and returns, leaving this activity open with no
                // further navigation.
                if (responseCode != 200) {
                    Toast.makeText(NotificationActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    int statusCode = response.getInt("status_code");
                    // message starts null and stays null when the reply has none; it is only used
                    // by the status check below.
                    String message = null;

                    try {
                        message = response.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Any status other than 1 goes to Ws.checkWsStatusCode with the message, which
                    // may be null, and the activity stays open.
                    if (statusCode == 1) {
                        JSONObject data = response.optJSONObject("data");
                        // data comes from optJSONObject, while the cliente object inside it is
                        // required: getJSONObject throws JSONException when it is missing, which
                        // leads to the generic toast.
                        JSONObject cliente = data.getJSONObject("cliente");
                        Anagrafica anagrafica = new Anagrafica(new JSONUtil(cliente));
                        Intent intentDet = new Intent(NotificationActivity.this, DettaglioAnagrafica.class);
                        // CLEAR_TOP brings an existing DettaglioAnagrafica in the task forward and
                        // removes the activities above it, instead of stacking another copy.
                        intentDet.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentDet.putExtra("anagrafica", anagrafica);
                        // The payload travels with the entity, so the detail screen also receives
                        // the notification.
                        intentDet.putExtra("notificationData", notificationData);
                        startActivity(intentDet);
                        // finish() removes this transit screen, so Back from the detail screen
                        // does not return to it.
                        finish();
                    } else {
                        Ws.checkWsStatusCode(statusCode, message);
                    }
                } catch (JSONException e) {
                    Toast.makeText(NotificationActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(ApiError error) {
                // The whole failure path is inside a try, so an exception while dismissing or
                // showing the dialog is only printed.
                try {
                    if (isFinishing()) return;
                    LoadingDialog.getLoadingDialog(NotificationActivity.this).dismiss();
                    // After a request failure an informational dialog explains that the
                    // notification could not be opened; closing it finishes the activity.
                    Dialogs.showDialogButtonOK(NotificationActivity.this, getString(R.string.info), getString(R.string.errore_notifica),
                            (dialog, action) -> {
                                dialog.dismiss();
                                finish();
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as callGetClienti, for a commessa opened in DettaglioCommessa under the "commessa"
     * extra.
     */
    public void callGetCommessa(NotificationData notificationData) {
        LoadingDialog.getLoadingDialog(NotificationActivity.this).show();
        WsCommesse.getCommessa(notificationData.getId(), new ApiCallback() {
            @Override
            public void onResponse(int responseCode, JSONObject response) {
                LoadingDialog.getLoadingDialog(NotificationActivity.this).dismiss();
                // A non-200 reply only shows a toast; the activity stays open.
                if (responseCode != 200) {
                    Toast.makeText(NotificationActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    int statusCode = response.getInt("status_code");
                    String message = null;

                    try {
                        message = response.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (statusCode == 1) {
                        JSONObject data = response.optJSONObject("data");
                        // The commessa object is required; if it is missing, the JSONException
                        // leads to the generic toast instead of navigation.
                        JSONObject jsCommessa = data.getJSONObject("commessa");
                        Commessa commessa = new Commessa(new JSONUtil(jsCommessa));
                        Intent intentDet = new Intent(NotificationActivity.this, DettaglioCommessa.class);
                        intentDet.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentDet.putExtra("commessa", commessa);
                        intentDet.putExtra("notificationData", notificationData);
                        startActivity(intentDet);
                        finish();
                    } else {
                        Ws.checkWsStatusCode(statusCode, message);
                    }
                } catch (JSONException e) {
                    Toast.makeText(NotificationActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(ApiError error) {
                try {
                    // Checked inside the try so that a callback arriving after the activity began
                    // finishing touches no UI.
                    if (isFinishing()) return;
                    LoadingDialog.getLoadingDialog(NotificationActivity.this).dismiss();
                    Dialogs.showDialogButtonOK(NotificationActivity.this, getString(R.string.info), getString(R.string.errore_notifica),
                            (dialog, action) -> {
                                dialog.dismiss();
                                finish();
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow for a contatto opened in DettaglioContatto. Here data is read with getJSONObject,
     * so a reply without data throws JSONException and reaches the toast in the catch.
     */
    public void callGetContatto(NotificationData notificationData) {
        LoadingDialog.getLoadingDialog(NotificationActivity.this).show();
        WsContatti.getContatto(notificationData.getId(), new ApiCallback() {
            @Override
            public void onResponse(int responseCode, JSONObject response) {
                LoadingDialog.getLoadingDialog(NotificationActivity.this).dismiss();
                if (responseCode != 200) {
                    Toast.makeText(NotificationActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    int statusCode = response.getInt("status_code");
                    String message = null;

                    try {
                        message = response.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The entity is built and forwarded only on status_code 1; every other value
                    // leaves this screen open after the status check.
                    if (statusCode == 1) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        JSONObject jsContatto = jsonObject.getJSONObject("contatto");
                        Contatto contatto = new Contatto(new JSONUtil(jsContatto));

                        Intent intentDet = new Intent(NotificationActivity.this, DettaglioContatto.class);
                        // CLEAR_TOP reuses an existing DettaglioContatto in the task instead of
                        // stacking another copy.
                        intentDet.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentDet.putExtra("contatto", contatto);
                        intentDet.putExtra("notificationData", notificationData);
                        startActivity(intentDet);
                        finish();
                    } else {
                        Ws.checkWsStatusCode(statusCode, message);
                    }
                } catch (JSONException e) {
                    Toast.makeText(NotificationActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(ApiError error) {
                try {
                    if (isFinishing()) return;
                    LoadingDialog.getLoadingDialog(NotificationActivity.this).dismiss();
                    Dialogs.showDialogButtonOK(NotificationActivity.this, getString(R.string.info), getString(R.string.errore_notifica),
                            (dialog, action) -> {
                                dialog.dismiss();
                                finish();
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow for a prodotto opened in DettaglioProdotto. As in callGetContatto, data is
     * required through getJSONObject.
     */
    public void callGetProdotto(NotificationData notificationData) {
        LoadingDialog.getLoadingDialog(NotificationActivity.this).show();
        WsProdotti.getProdotto(notificationData.getId(), new ApiCallback() {
            @Override
            public void onResponse(int responseCode, JSONObject response) {
                LoadingDialog.getLoadingDialog(NotificationActivity.this).dismiss();
                if (responseCode != 200) {
                    Toast.makeText(NotificationActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    int statusCode = response.getInt("status_code");
                    String message = null;

                    try {
                        message = response.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (statusCode == 1) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        JSONObject jsProdotto = jsonObject.getJSONObject("prodotto");
                        Prodotto prodotto = new Prodotto(new JSONUtil(jsProdotto));

                        Intent intentDet = new Intent(NotificationActivity.this, DettaglioProdotto.class);
                        intentDet.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentDet.putExtra("prodotto", prodotto);
                        intentDet.putExtra("notificationData", notificationData);
                        startActivity(intentDet);
                        // Finishing after startActivity takes this screen out of the back stack
                        // once the product detail is on its way.
                        finish();
                    } else {
                        Ws.checkWsStatusCode(statusCode, message);
                    }
                } catch (JSONException e) {
                    Toast.makeText(NotificationActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(ApiError error) {
                try {
                    if (isFinishing()) return;
                    LoadingDialog.getLoadingDialog(NotificationActivity.this).dismiss();
                    Dialogs.showDialogButtonOK(NotificationActivity.this, getString(R.string.info), getString(R.string.errore_notifica),
                            (dialog, action) -> {
                                dialog.dismiss();
                                finish();
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow for an impianto opened in DettaglioImpianto under the "impianto" extra, with data
     * required through getJSONObject.
     */
    public void callGetImpianto(NotificationData notificationData) {
        LoadingDialog.getLoadingDialog(NotificationActivity.this).show();
        WsImpianti.getImpianto(notificationData.getId(), new ApiCallback() {
            @Override
            public void onResponse(int responseCode, JSONObject response) {
                LoadingDialog.getLoadingDialog(NotificationActivity.this).dismiss();
                if (responseCode != 200) {
                    Toast.makeText(NotificationActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    int statusCode = response.getInt("status_code");
                    String message = null;

                    try {
                        message = response.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only status_code 1 builds the Impianto; other values go to the shared status
                    // check.
                    if (statusCode == 1) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        JSONObject jsIMpianto = jsonObject.getJSONObject("impianto");
                        Impianto impianto = new Impianto(new JSONUtil(jsIMpianto));

                        Intent intentDet = new Intent(NotificationActivity.this, DettaglioImpianto.class);
                        intentDet.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentDet.putExtra("impianto", impianto);
                        intentDet.putExtra("notificationData", notificationData);
                        startActivity(intentDet);
                        finish();
                    } else {
                        Ws.checkWsStatusCode(statusCode, message);
                    }
                } catch (JSONException e) {
                    Toast.makeText(NotificationActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(ApiError error) {
                try {
                    // A failure delivered after the activity began finishing is ignored here,
                    // before any dialog is touched.
                    if (isFinishing()) return;
                    LoadingDialog.getLoadingDialog(NotificationActivity.this).dismiss();
                    Dialogs.showDialogButtonOK(NotificationActivity.this, getString(R.string.info), getString(R.string.errore_notifica),
                            (dialog, action) -> {
                                dialog.dismiss();
                                finish();
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches an intervento and opens DettaglioIntervento. Unlike its siblings, it checks the id
     * itself and shows the notification error dialog before any request. Calls from onCreate
     * already have a non-null id.
     */
    public void callGetTaskAPI(NotificationData notificationData) {
        if (notificationData.getId() == null) {
            Log.e("GETTASKAPI", "getIntervento notificationData id is null");
            Dialogs.showDialogButtonOK(NotificationActivity.this, getString(R.string.info), getString(R.string.errore_notifica),
                    (dialog, action) -> {
                        dialog.dismiss();
                        finish();
                    });
            return;
        }
        LoadingDialog.getLoadingDialog(NotificationActivity.this).show();
        WsInterventi.getIntervento(notificationData.getId(), new ApiCallback() {
            @Override
            public void onResponse(int responseCode, JSONObject response) {
                // The dialog is hidden before the reply is inspected, as in the sibling methods.
                LoadingDialog.getLoadingDialog(NotificationActivity.this).dismiss();
                if (responseCode != 200) {
                    Toast.makeText(NotificationActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                } else {

                    try {
                        int statusCode = response.getInt("status_code");
                        String message = null;

                        try {
                            message = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // On status_code 1 the intervento object inside data is required; if it is
                        // missing, the catch shows the generic toast.
                        if (statusCode == 1) {
                            JSONObject jsonObject = response.getJSONObject("data");
                            JSONObject jsIntervento = jsonObject.getJSONObject("intervento");

                            Intervento intervento = new Intervento(new JSONUtil(jsIntervento));
                            Intent intentDet = new Intent(NotificationActivity.this, DettaglioIntervento.class);
                            intentDet.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intentDet.putExtra("intervento", intervento);
                            intentDet.putExtra("notificationData", notificationData);
                            startActivity(intentDet);
                            finish();
                        } else {
                            Ws.checkWsStatusCode(statusCode, message);
                        }
                    } catch (JSONException ignored) {
                        Toast.makeText(NotificationActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
                // finish() runs after every reply here. Unlike in most of the sibling methods, a
                // non-200 reply, a status other than 1 or a parse error closes the activity right
                // after the toast or status check. On success it repeats the finish already called
                // after startActivity.
                finish();
            }

            @Override
            public void onFail(ApiError apiError) {
                try {
                    // A failure that arrives while the activity is finishing shows nothing, since
                    // the screen is already closing.
                    if (isFinishing()) return;
                    LoadingDialog.getLoadingDialog(NotificationActivity.this).dismiss();
                    Dialogs.showDialogButtonOK(NotificationActivity.this, getString(R.string.info), getString(R.string.errore_notifica),
                            (dialog, action) -> {
                                dialog.dismiss();
                                finish();
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches an opportunita and opens DettaglioCrm. A non-200 reply is handled in an if/else
     * instead of an early return, with the same result: a toast, and the activity stays open.
     */
    public void callGetOpportunitaAPI(NotificationData notificationData) {
        LoadingDialog.getLoadingDialog(NotificationActivity.this).show();
        WsCrm.getOpportunita(notificationData.getId(), new ApiCallback() {
            @Override
            public void onResponse(int responseCode, JSONObject response) {
                LoadingDialog.getLoadingDialog(NotificationActivity.this).dismiss();
                if (responseCode != 200) {
                    Toast.makeText(NotificationActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        int statusCode = response.getInt("status_code");
                        String message = null;

                        try {
                            message = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Only status_code 1 leads to navigation. data comes from optJSONObject,
                        // and the opportunita object inside it is required.
                        if (statusCode == 1) {
                            JSONObject data = response.optJSONObject("data");
                            JSONObject jsOpportunita = data.getJSONObject("opportunita");

                            Opportunita opportunita = new Opportunita(new JSONUtil(jsOpportunita));

                            Intent intentDet = new Intent(NotificationActivity.this, DettaglioCrm.class);
                            intentDet.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The Opportunita goes under the "opportunita" extra, next to the
                            // payload, for DettaglioCrm to read.
                            intentDet.putExtra("opportunita", opportunita);
                            intentDet.putExtra("notificationData", notificationData);
                            startActivity(intentDet);
                            finish();
                        } else {
                            Ws.checkWsStatusCode(statusCode, message);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(NotificationActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFail(ApiError error) {
                try {
                    // Any failure delivered after finish has begun is dropped before the UI is
                    // touched.
                    if (isFinishing()) return;
                    LoadingDialog.getLoadingDialog(NotificationActivity.this).dismiss();
                    Dialogs.showDialogButtonOK(NotificationActivity.this, getString(R.string.info), getString(R.string.errore_notifica),
                            (dialog, action) -> {
                                dialog.dismiss();
                                finish();
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same structure as callGetOpportunitaAPI, for a ticket opened in DettaglioTicket under the
     * "ticket" extra.
     */
    public void callGetTicketAPI(NotificationData notificationData) {
        LoadingDialog.getLoadingDialog(NotificationActivity.this).show();
        WsTicket.getTicket(notificationData.getId(), new ApiCallback() {
            @Override
            public void onResponse(int responseCode, JSONObject response) {
                LoadingDialog.getLoadingDialog(NotificationActivity.this).dismiss();
                if (responseCode != 200) {
                    Toast.makeText(NotificationActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        int statusCode = response.getInt("status_code");
                        String message = null;

                        try {
                            message = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Any status other than 1 goes to Ws.checkWsStatusCode, and the activity
                        // stays open.
                        if (statusCode == 1) {
                            JSONObject data = response.optJSONObject("data");
                            // A missing ticket object throws JSONException, which the catch turns
                            // into the generic toast with no navigation.
                            JSONObject jsTicket = data.getJSONObject("ticket");

                            Ticket ticket = new Ticket(new JSONUtil(jsTicket));

                            Intent intentDet = new Intent(NotificationActivity.this, DettaglioTicket.class);
                            // CLEAR_TOP reuses a DettaglioTicket already in the task instead of
                            // stacking a second one.
                            intentDet.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intentDet.putExtra("ticket", ticket);
                            intentDet.putExtra("notificationData", notificationData);
                            startActivity(intentDet);
                            finish();
                        } else {
                            Ws.checkWsStatusCode(statusCode, message);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(NotificationActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFail(ApiError error) {
                try {
                    // Guarded so that a failure arriving during finish touches no UI; the try
                    // around it prints any exception from showing the dialog.
                    if (isFinishing()) return;
                    LoadingDialog.getLoadingDialog(NotificationActivity.this).dismiss();
                    Dialogs.showDialogButtonOK(NotificationActivity.this, getString(R.string.info), getString(R.string.errore_notifica),
                            (dialog, action) -> {
                                dialog.dismiss();
                                finish();
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
