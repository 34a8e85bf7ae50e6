/*
 * Lets the user pick a second ticket and save it on the server as a relationship of the ticket
 * passed in the arguments. onCreateView reads the arguments, wires BACK to the host's cancel
 * callback and SAVE to salva(). A ticket delivered through the RecyclerViewCallback onClick is
 * kept in relazione and shown in the ticket field, and the cancel button clears it again. salva()
 * posts both ticket ids and, when the server reports success, hands the picked ticket and the new
 * record id to the host. The host activity must implement OnFinishListener and be a MenuActivity,
 * because onCreateView casts it to both.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Ticket;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.GenericUtility;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsEditText;
import app.landenor.syncrogest.utils.views.CapsTextView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsTicket;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddUpdatePacchettoFragment extends GenericFragment implements View.OnClickListener, RecyclerViewCallback<Ticket> {

    private Activity activity;
    private OnFinishListener mListener;
    private View view;
    private int title_id,subtitle_id, module_id;
    private Ticket ticket;
    /**
     * Ticket chosen as the other end of the relationship; while it is null, salva() returns
     * without calling the server.
     */
    Ticket relazione;

    CapsEditText editQuantity,editSerialCode,editPrice;

    LinearLayout layoutPrice;

    public static final int TIPOLOGIA_RELAZIONE_REQUEST = 350;
    public static final int TICKET_REQUEST  = 351;

    /**
     * Packs the values into the argument Bundle under the keys that onCreateView reads back;
     * putSerializable requires Ticket to be Serializable.
     */
    public static AddUpdatePacchettoFragment newInstance(int title_id, int subtitle_id,int module_id,Ticket ticket){
        AddUpdatePacchettoFragment dialog = new AddUpdatePacchettoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("title_id", title_id);
        bundle.putInt("subtitle_id", subtitle_id);
        bundle.putSerializable("ticket",ticket);
        bundle.putInt("module_id",module_id);
        dialog.setArguments(bundle);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_add_update_pacchetto, container,false);
        activity = getActivity();
        // Unchecked cast: a host that does not implement OnFinishListener throws
        // ClassCastException here.
        mListener = (OnFinishListener) activity;
        MenuActivity menuActivity = (MenuActivity) activity;
        menuActivity.initGlobalSearchView((MenuActivity) activity, false);

        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        module_id = getArguments().getInt("module_id", 0);
        ticket = (Ticket) getArguments().getSerializable("ticket");

        BottomBarView bottom_bar = view.findViewById(R.id.bottom_bar);
        // BACK only notifies the host, which decides how to close this fragment.
        bottom_bar.addButton(BottomBarButton.BACK, view -> {
            if (mListener != null) mListener.onRelazioneCancel();
        });
        bottom_bar.addButton(BottomBarButton.SAVE, view -> salva());
        prodotto_name = view.findViewById(R.id.prodotto_name);
        editSerialCode = view.findViewById(R.id.editSerialCode);
        editQuantity = view.findViewById(R.id.editQuantity);
        editPrice = view.findViewById(R.id.editPrice);
        prodotto_codice = view.findViewById(R.id.prodotto_codice);
        tipo_relazione_container = view.findViewById(R.id.tipo_relazione_container);
        tipo_relazione_container.setOnClickListener(this);
        txt_ticket = view.findViewById(R.id.ticket);
        view.findViewById(R.id.ticket_cancel).setOnClickListener(this);

        layoutPrice = view.findViewById(R.id.layoutPrice);

        dialog_title = view.findViewById(R.id.dialog_title);
        // The title gets the ticket counter appended, so a counter of 42 gives "<title> n°42";
        // this needs a non-null ticket argument whenever title_id is above 0.
        if (title_id > 0){
            dialog_title.setText(getString(title_id) + " n°" + ticket.getTicket_contatore());
        }
        else{
            dialog_title.setVisibility(View.GONE);
        }

        dialog_subtitle = view.findViewById(R.id.dialog_subtitle);
        if (subtitle_id > 0)
            dialog_subtitle.setText(subtitle_id);
        else
            dialog_subtitle.setVisibility(View.GONE);

        loadData();

        return view;
    }

    public void loadData(){

    }

    CapsTextView prodotto_codice;
    CapsTextView prodotto_name;
    TextView dialog_title;
    TextView dialog_subtitle;
    LinearLayout tipo_relazione_container;
    EditText txt_ticket;

    @Override
    public void onClick(View v) {
        switch(v.getId()){

            // Dropping relazione also turns SAVE into a no-op until another ticket is picked.
            case R.id.ticket_cancel:
                relazione = null;
                txt_ticket.setText("");
                break;

        }
    }

    private void salva(){
        if (relazione == null) return;
        // The loading dialog is dismissed again in both onResponse and onFail.
        LoadingDialog.getLoadingDialog(activity).show();

        ArrayList<NameValue> params = new ArrayList<>();
        // from_id is the ticket this fragment was opened for, and to_id is the picked ticket.
        params.add(new NameValue("from_id",String.valueOf(ticket.getTicket_id())));
        params.add(new NameValue("to_id",String.valueOf(relazione.getTicket_id())));
        WsTicket.saveRelationship(params, new ApiCallback() {
            @Override
            public void onResponse(int statusCode, JSONObject response) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // HTTP 200 alone is not success; the boolean status_code in the body decides, and
                // any other HTTP code only shows the generic toast.
                if (statusCode == 200){
                    try {
                        boolean status_code = response.getBoolean("status_code");
                        String message = "";
                        // The message is optional: if it is absent the exception is printed and an
                        // empty string is passed to checkWsStatusCode.
                        try {
                            message = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (status_code) {
                            // A missing data object or inserted_id throws JSONException, which is
                            // caught below, so the host is not notified and the generic toast
                            // appears instead.
                            int inserted_id = response.getJSONObject("data").getInt("inserted_id");
                            mListener.onRelazioneSave(relazione, inserted_id);
                        }
                        else Ws.checkWsStatusCode(-1, message);
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
                else Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(ApiError err) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // Failures with code 999 close the dialog silently; every other code shows the
                // generic toast.
                if(err.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(int pos, Ticket item) {
        // Called with the ticket the user picked; it becomes the target that the next salva()
        // sends as to_id.
        this.relazione = item;
        txt_ticket.setText(item.getTicket_riassunto());
        // Hides the keyboard and drops focus so the filled-in field is not left in edit mode.
        GenericUtility.hideKeyboard(activity);
        txt_ticket.clearFocus();
    }

    @Override
    public void onAction(RecyclerViewOnActionEnum action_id, Ticket item) {

    }

    @Override
    public void onLongClick(int pos, Ticket item) {

    }

    @Override
    public void onUpdate(int pos, Ticket item) {

    }

    /**
     * Implemented by the host activity: onRelazioneSave receives the picked ticket and the
     * server's inserted_id, and onRelazioneCancel is called from BACK.
     */
    public interface OnFinishListener{
        void onRelazioneSave(Ticket relazione,int inserted_id);
        void onRelazioneCancel();
    }

}
