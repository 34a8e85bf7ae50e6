/*
 * Note-entry screen hosted by an AddNota activity, titled from that activity's module type and
 * counter. The Save button posts the typed text through WsNote.insertNota for the activity's
 * idModule and moduleType. The Back button asks for confirmation before closing. A response with
 * HTTP 200 and status_code 1 marks the activity RESULT_OK and finishes it. Other outcomes are
 * routed to Ws.checkWsStatusCode or a generic toast.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.ParentUnlogged;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.intervento.activities.AddNota;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsEditText;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsNote;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNotaFragment extends GenericFragment {
    private TextView title;
    /**
     * Cast from getActivity() in onCreateView, so the fragment must be hosted by AddNota or the
     * cast throws ClassCastException; it supplies moduleType, contatore and idModule.
     */
    private AddNota activity;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragupd_add_nota, container, false);

        activity = (AddNota) getActivity();

        title = view.findViewById(R.id.title);
        // Title is "<module label> N. <contatore>"; for example the interventions label with
        // contatore 12 ends in " N. 12", while any module type not listed below leaves the title
        // empty.
        String titolo = "";
        switch (activity.moduleType) {
            case MOD_INTERVENTI:
                titolo = getResources().getString(R.string.intervento) + " N. " + activity.contatore;
                break;
            case MOD_CLIENTI:
                titolo = getResources().getString(R.string.anagrafica) + " N. " + activity.contatore;
                break;
            case MOD_COMMESSE:
                titolo = getResources().getString(R.string.commessa) + " N. " + activity.contatore;
                break;
            case MOD_IMPIANTI:
                titolo = getResources().getString(R.string.impianto) + " N. " + activity.contatore;
                break;
            case MOD_PRODOTTI:
                titolo = getResources().getString(R.string.prodotto) + " N. " + activity.contatore;
                break;
            case MOD_OPPORTUNITA:
                titolo = getResources().getString(R.string.opportunity) + " N. " + activity.contatore;
                break;
            default:
                break;
        }

        title.setText(titolo);

        final BottomBarView bbv = view.findViewById(R.id.bottom_bar);
        final CapsEditText nota = view.findViewById(R.id.intervento_nota);
        bbv.addButton(BottomBarButton.BACK, v -> {
            // The confirm dialog opens only while the host is attached, not finishing and a
            // ParentUnlogged; its positive choice finishes the activity and its negative one just
            // closes the dialog.
            if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof ParentUnlogged) {
                ((ParentUnlogged) getActivity()).displayConfirmCancelDialog(getString(R.string.edit_cancel_title), getString(R.string.edit_cancel_message), (dialog, which) -> getActivity().finish(), (dialog, which) -> dialog.dismiss());
            }
        });
        bbv.addButton(BottomBarButton.SAVE, v -> {
            String txt = nota.getText().toString();
            // Saving needs a connection and non-empty text, otherwise the tap does nothing and
            // shows no message; the emptiness test does not trim, so text made only of spaces is
            // still sent.
            if (Ws.checkConnection(activity) && nota.getText() != null && !txt.isEmpty()) {
                // The loading dialog stays up until a callback arrives, and each callback
                // dismisses it first.
                LoadingDialog.getLoadingDialog(activity).show();
                WsNote.insertNota(String.valueOf(activity.idModule), activity.moduleType, txt, new ApiCallback() {
                    @Override
                    public void onResponse(int responseCode, JSONObject jsonObject) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        // Only an HTTP 200 body is parsed, and within it status_code 1 means the
                        // note was stored.
                        if (responseCode == 200) {
                            try {
                                int status_code = jsonObject.getInt("status_code");
                                String message = jsonObject.getString("message");
                                if (status_code == 1) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    int inserted_id = data.optInt("inserted_id", 0);
                                    // RESULT_OK tells whoever started AddNota that a note was
                                    // added, and finishing returns there.
                                    activity.setResult(Activity.RESULT_OK);
                                    activity.finish();
                                } else {
                                    // Any other status code is handed on with the server's
                                    // message.
                                    Ws.checkWsStatusCode(status_code, message);
                                }
                            } catch (JSONException e1) {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(ApiError error) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        // A failure with code 999 only closes the loading dialog and shows no
                        // toast.
                        if (error.getCode() != 999)
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });


        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Adds no handling of its own and just passes the result to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
