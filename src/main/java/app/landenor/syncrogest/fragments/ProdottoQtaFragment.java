/*
 * Edits one product line's quantity, serial code and, in intervento mode, price, inside a host
 * activity that must be a MenuActivity implementing OnFinishListener. newInstance packs the
 * arguments into a Bundle, and onCreateView unpacks them, wires the bottom bar and input views,
 * then calls loadData to fill the form. The mode comes from comparing title_id with
 * R.string.intervento or R.string.impianto. That choice decides which fields are shown and read,
 * and which web service is called. Saving or removing calls the server first when the product has
 * a server id, otherwise it reports straight to the listener; scanning goes out to a scanner
 * activity and comes back through onActivityResult.
 */
package app.landenor.syncrogest.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.activities.ParentUnlogged;
import app.landenor.syncrogest.activities.ScanQrBarCodeActivity;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Prodotto;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.interfaces.MyPermissionCheckerListener;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsEditText;
import app.landenor.syncrogest.utils.views.CapsTextView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsImpianti;
import app.landenor.syncrogest.webservice.WsInterventi;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own OnClickListener, so one switch on the view id handles the plus and minus
 * buttons, the scan icon and the custom-field row.
 */
public class ProdottoQtaFragment extends GenericFragment implements View.OnClickListener {

    /**
     * View references are bound in onCreateView and used by loadData, salva and the click handler,
     * so none of them may be touched before onCreateView has run.
     */
    ImageView iconSerialCode;
    LinearLayout layoutPrice;
    LinearLayout layoutCustomField;
    CapsEditText editSerialCode;
    CapsEditText editQuantity;
    CapsEditText editPrice;
    CapsTextView prodotto_name;
    CapsTextView prodotto_codice;
    TextView txt_addplus;
    TextView txt_menoplus;
    TextView dialog_title;
    TextView dialog_subtitle;


    /**
     * Serves both as the header string resource and as the mode switch: R.string.intervento or
     * R.string.impianto selects which product fields are read, shown and saved, while 0 hides the
     * header.
     */
    private int title_id;
    private int subtitle_id;
    /**
     * Not used for any logic here; it is forwarded to SubSectionActivity and passed back to the
     * listener with every update or removal.
     */
    private int module_id;
    private Prodotto prodotto;
    /**
     * Falls back to true when the argument is missing, and only affects the price row in
     * intervento mode with an existing product.
     */
    private boolean show_price;
    private Activity activity;
    /**
     * Row counter that is appended to the header when it is above 0 and forwarded to the
     * custom-field screen.
     */
    private int contatore;
    /**
     * The host activity, cast in onCreateView; saves, removals and BACK all report here rather
     * than closing the fragment themselves.
     */
    private OnFinishListener mListener;
    private View view;


    @Override
    public void onClick(View vi) {
        switch (vi.getId()) {
            case R.id.txt_addplus:
                // Text that does not parse, such as empty input or letters, makes the button do
                // nothing. Otherwise the float is raised by one and written back, so "2" becomes
                // "3.0" because String.valueOf prints floats with a decimal part.
                float quantita_aumenta;
                try {
                    quantita_aumenta = Float.parseFloat(editQuantity.getText()
                            .toString());
                } catch (NumberFormatException e) {
                    break;
                }
                quantita_aumenta += 1;
                editQuantity.setText(String.valueOf(quantita_aumenta));
                break;
            case R.id.txt_menoplus:
                float quantita_diminuisci;
                try {
                    quantita_diminuisci = Float.parseFloat(editQuantity.getText()
                            .toString());
                } catch (NumberFormatException e) {
                    break;
                }
                // Only an exact zero stops the decrement and nothing clamps the result, so 0.5
                // becomes -0.5, which salva then refuses as negative.
                if (quantita_diminuisci == 0)
                    break;
                quantita_diminuisci -= 1;
                editQuantity.setText(String.valueOf(quantita_diminuisci));
                break;



            // The cast assumes the host extends ParentUnlogged. The scanner opens only after
            // camera permission is granted; a refusal does nothing and leaves the serial code
            // untouched.
            case R.id.iconSerialCode:
                ((ParentUnlogged) activity).checkMyPermissions(new ArrayList<String>() {{
                    add(Manifest.permission.CAMERA);
                }}, new MyPermissionCheckerListener() {
                    @Override
                    public void permissionAccept() {
                        doOpenSerialCodeScanner();
                    }

                    @Override
                    public void permissionRefused() {
                    }
                });
                break;

            // Opens the custom-field editor for this product. The row is made visible only in
            // impianto mode with a product, in loadData, so this case is reached only there.
            case R.id.layoutCustomField:
                Intent internt = new Intent(activity, SubSectionActivity.class);
                internt.putExtra("title_id", R.string.impianto);
                internt.putExtra("subtitle_id", R.string.prodotti);
                internt.putExtra("contatore", contatore);
                internt.putExtra("module_id", module_id);
                internt.putExtra("prodotto", prodotto);
                internt.putExtra("flag_fragment", SubSectionActivity.FLAG_EDIT_CUSTOM_FIELD_PRODOTTO);
                startActivity(internt);
                break;
        }
    }

    /**
     * Stores every argument in the Bundle so the system can rebuild the fragment with the same
     * values; prodotto must be Serializable to pass through putSerializable.
     */
    public static ProdottoQtaFragment newInstance(int title_id, int subtitle_id, int module_id, Prodotto prodotto, int contatore, boolean show_price) {
        ProdottoQtaFragment fragment = new ProdottoQtaFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle_id);
        args.putInt("contatore", contatore);
        args.putSerializable("prodotto", prodotto);
        args.putInt("module_id", module_id);
        args.putBoolean("show_price", show_price);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.frag_prodotto_qta,
                container, false);
        activity = getActivity();
        // The host must implement OnFinishListener and be a MenuActivity, otherwise these casts
        // throw ClassCastException while the view is being created.
        mListener = (OnFinishListener) getActivity();
        ((MenuActivity) getActivity()).initGlobalSearchView((MenuActivity) getActivity(), false);


        // Missing arguments fall back to 0, or to true for show_price; a title_id or subtitle_id
        // of 0 hides the matching header line below.
        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        module_id = getArguments().getInt("module_id", 0);
        prodotto = (Prodotto) getArguments().getSerializable("prodotto");
        contatore = getArguments().getInt("contatore", 0);
        show_price = getArguments().getBoolean("show_price", true);


        BottomBarView view_bottom = view.findViewById(R.id.bottom_bar);

        // BACK only notifies the listener and saves nothing; the host decides what to close.
        view_bottom.addButton(BottomBarButton.BACK,(vi)->{
            if (mListener != null)
                mListener.onProdottoQtaCancel();
        });


        // SCAN reuses the scan icon's click path, so it also goes through the camera permission
        // check. The lambda runs only when tapped, which is after iconSerialCode is assigned
        // below.
        view_bottom.addButton(BottomBarButton.SCAN,(vi)->{
            iconSerialCode.performClick();
        });

        // DELETE is offered unless, in intervento mode, the intervento held in UpdateIntervento's
        // static field reports that it cannot be deleted. Impianto mode and any other title always
        // get the button.
        boolean canDelete=true;
        if(title_id==R.string.intervento){
            if(!UpdateIntervento.intervento.canDelete(activity)){
                canDelete=false;
            }
        }

        if(canDelete) {
            view_bottom.addButton(BottomBarButton.DELETE, (vi) -> removeProdotto());
        }

        // SAVE runs salva, which validates the input and then saves either through the server or
        // only through the listener.
        view_bottom.addButton(BottomBarButton.SAVE,(vi)->{
            salva();
        });



        layoutCustomField = (LinearLayout) view.findViewById(R.id.layoutCustomField);
        layoutCustomField.setOnClickListener(this);

        iconSerialCode = (ImageView) view.findViewById(R.id.iconSerialCode);
        iconSerialCode.setOnClickListener(this);

        prodotto_name = (CapsTextView) view.findViewById(R.id.prodotto_name);
        editSerialCode = (CapsEditText) view.findViewById(R.id.editSerialCode);
        editQuantity = (CapsEditText) view.findViewById(R.id.editQuantity);
        editPrice = (CapsEditText) view.findViewById(R.id.editPrice);
        prodotto_codice = (CapsTextView) view.findViewById(R.id.prodotto_codice);
        txt_addplus = (TextView) view.findViewById(R.id.txt_addplus);
        txt_menoplus = (TextView) view.findViewById(R.id.txt_menoplus);
        txt_addplus.setOnClickListener(this);
        txt_menoplus.setOnClickListener(this);


        layoutPrice = (LinearLayout) view.findViewById(R.id.layoutPrice);


        dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        // Example: title_id R.string.intervento with contatore 3 shows the title, the qta_n text
        // and "3" separated by spaces, while contatore 0 shows the title alone.
        if (title_id > 0) {
            if (contatore > 0) {
                dialog_title.setText(getString(title_id) + " " + getString(R.string.qta_n) + " " + contatore);
            } else {
                dialog_title.setText(getString(title_id));
            }
        } else {
            dialog_title.setVisibility(View.GONE);
        }

        dialog_subtitle = (TextView) view.findViewById(R.id.dialog_subtitle);
        if (subtitle_id > 0) {
            dialog_subtitle.setText(subtitle_id);
        } else {
            dialog_subtitle.setVisibility(View.GONE);
        }

        // The form is filled only after every view above is bound, since loadData writes to them
        // directly.
        loadData();
        return view;
    }

    /**
     * Fills the form from prodotto and sets which rows are visible. The custom-field row starts
     * hidden and is shown only for a product in impianto mode. Intervento mode reads the
     * intervento serial and price and shows the price row only when show_price is set; impianto
     * mode reads the impianto serial and always hides the price. With any other title_id, the
     * price row keeps its layout default. Without a product, only the price row visibility is set
     * and the inputs stay empty.
     */
    public void loadData() {
        layoutCustomField.setVisibility(View.GONE);
        if (prodotto != null) {
            prodotto_codice.setText(prodotto.getProdottoCodice());
            prodotto_name.setText(prodotto.getProdottoNome());


            if (title_id == R.string.intervento) {
                editSerialCode.setText(prodotto.getIntervento_prodotto_matricola());
                // A null price is shown as empty text rather than "null", because the conditional
                // yields "" in that case.
                editPrice.setText(String.valueOf((prodotto
                        .getIntervento_prodotto_prezzo() != null) ? prodotto
                        .getIntervento_prodotto_prezzo() : ""));
                if (show_price) {
                    layoutPrice.setVisibility(View.VISIBLE);
                } else {
                    layoutPrice.setVisibility(View.GONE);
                }
            } else if (title_id == R.string.impianto) {
                layoutCustomField.setVisibility(View.VISIBLE);
                editSerialCode.setText(prodotto.getImpianto_prodotto_matricola());
                layoutPrice.setVisibility(View.GONE);
            }

            // The quantity is written in both modes, so the plus and minus buttons start from the
            // stored value.
            editQuantity.setText(String.valueOf(prodotto.getProdottoQta()));

        } else {
            if (title_id == R.string.intervento) {
                layoutPrice.setVisibility(View.VISIBLE);
            } else if (title_id == R.string.impianto) {
                layoutPrice.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Called from the camera permission callback; the request code is what lets onActivityResult
     * recognise the reply.
     */
    public void doOpenSerialCodeScanner() {
        Intent internt = new Intent(activity, ScanQrBarCodeActivity.class);
        // result is handled in onActivityResult with the same request code
        startActivityForResult(internt, ParentLogged.SUBSECTION_READ_QR_BARCODE);
    }

    /**
     * Asks for confirmation, then removes the product by one of three paths, checked in this
     * order. If the intervento row id is non-null, it goes through WsInterventi. If the impianto
     * row id is above 0, it goes through WsImpianti. With neither id, only the listener is told.
     * Every successful path calls onProdottoQtaUpdate with a null product.
     */
    public void removeProdotto() {
        Dialogs.showDialogYerOrNot(
                activity,
                getString(R.string.info),
                getString(R.string.desideri_rimuovere_prodotto_selzionato),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The intervento id is tested first, so a non-null value takes this path
                        // even in impianto mode.
                        if (prodotto.getIntervento_prodotto_id() != null) {
                            LoadingDialog
                                    .getLoadingDialog(activity).show();
                            WsInterventi.insertRemoveProdottoModulo(true, String.valueOf(prodotto.getIntervento_prodotto_id()), null, null, new ApiCallback() {
                                @Override
                                public void onResponse(int code, JSONObject response) {
                                    // Success needs both HTTP 200 and status_code 1 in the body.
                                    // Any other status code is handed to Ws.checkWsStatusCode
                                    // together with the message, which may be null.
                                    if(code == 200) {
                                        try {
                                            {
                                                int status_code = response.getInt("status_code");
                                                String message = null;
                                                // The message key is optional: when it is missing,
                                                // the stack trace is printed and null is passed on.
                                                try {
                                                    message = response.getString("message");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                if (status_code == 1) {
                                                    LoadingDialog.getLoadingDialog(activity).dismiss();
                                                    mListener.onProdottoQtaUpdate(null, module_id);
                                                    // Returning here skips the dismiss at the end,
                                                    // because the loader was already dismissed just
                                                    // above.
                                                    return;
                                                }
                                                Ws.checkWsStatusCode(status_code, message);
                                            }
                                        } catch (JSONException e) {
                                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                        }
                                    } else{
                                        Toast.makeText(activity,R.string.generic_error, Toast.LENGTH_SHORT).show();
                                    }
                                    // Reached on every non-success response path, so the loading
                                    // dialog does not stay open after a reply.
                                    LoadingDialog.getLoadingDialog(activity).dismiss();

                                }

                                @Override
                                public void onFail(ApiError error) {
                                    // An error code of 999 only closes the loader; any other
                                    // failure also shows the generic error toast.
                                    LoadingDialog.getLoadingDialog(activity).dismiss();
                                    if(error.getCode()!=999)
                                    Toast.makeText(activity,R.string.generic_error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else if (prodotto.getImpianto_prodotto_id() > 0) {
                            LoadingDialog
                                    .getLoadingDialog(activity).show();
                            // Same response handling as the intervento branch, but against
                            // WsImpianti with the impianto row id.
                            WsImpianti.insertRemoveProdottoModulo(true, String.valueOf(prodotto.getImpianto_prodotto_id()), null, null, new ApiCallback() {
                                @Override
                                public void onResponse(int code, JSONObject response) {
                                    if(code == 200) {
                                        try {
                                            {
                                                int status_code = response.getInt("status_code");
                                                String message = null;
                                                try {
                                                    message = response.getString("message");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                if (status_code == 1) {
                                                    LoadingDialog.getLoadingDialog(activity).dismiss();
                                                    mListener.onProdottoQtaUpdate(null, module_id);
                                                    return;
                                                }
                                                Ws.checkWsStatusCode(status_code, message);
                                            }
                                        } catch (JSONException e) {
                                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                        }
                                    } else{
                                        Toast.makeText(activity,R.string.generic_error, Toast.LENGTH_SHORT).show();
                                    }
                                    LoadingDialog.getLoadingDialog(activity).dismiss();

                                }

                                @Override
                                public void onFail(ApiError error) {
                                    LoadingDialog.getLoadingDialog(activity).dismiss();
                                    if(error.getCode()!=999)
                                    Toast.makeText(activity,R.string.generic_error, Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            // A product with no server id is dropped by the listener alone,
                            // without a network call.
                            mListener.onProdottoQtaUpdate(null, module_id);
                        }
                    }
                },
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Declining only closes the dialog and leaves prodotto unchanged.
                        dialog.dismiss();
                    }
                }
        );
    }


    /**
     * Validates the form and saves it. A non-blank price is parsed first and set as the unit
     * price, so a bad price aborts before the quantity is read. The quantity must parse and be
     * zero or more; otherwise the minimum-quantity toast appears and no save happens, though a
     * valid price is already set on prodotto. The serial code then goes to the intervento or
     * impianto field, chosen by which server id is present, and the product is sent with the
     * matching service or, with no id, handed straight to the listener.
     */
    private void salva() {
        String serialCode = editSerialCode.getText().toString();
        String price = editPrice.getText().toString();
        if (!price.trim().isEmpty()) {
            try {
                float newPrice = Float.parseFloat(editPrice.getText().toString());
                prodotto.setProdottoPrezzoUnitario(newPrice);
            } catch (NumberFormatException e) {
                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        try {
            // Example: "2,5" fails Float.parseFloat, which expects a dot, and lands in the outer
            // catch with the quantity toast; "2.5" is accepted, and so is "0".
            float quantita = Float.parseFloat(editQuantity.getText().toString());
            if (quantita >= 0) {
                prodotto.setProdottoQta(quantita);
                if (prodotto.getIntervento_prodotto_id() != null) {
                    prodotto.setIntervento_prodotto_matricola(serialCode);
                    // The JSON is built after the quantity and serial are set on prodotto, so it
                    // carries the edited values.
                    JSONObject jsonObj = prodotto.generateJSONUpdateQTA();
                    LoadingDialog
                            .getLoadingDialog(activity).show();
                    WsInterventi.updateProdottoModulo(jsonObj, new ApiCallback() {
                        @Override
                        public void onResponse(int code, JSONObject response) {
                            if(code == 200) {
                                try {
                                    {
                                        int status_code = response.getInt("status_code");
                                        String message = null;
                                        try {
                                            message = response.getString("message");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if (status_code == 1) {
                                            LoadingDialog
                                                    .getLoadingDialog(activity).dismiss();
                                            // The listener gets the same prodotto object, which
                                            // already holds the new quantity, serial and unit
                                            // price.
                                            mListener.onProdottoQtaUpdate(prodotto, module_id);
                                            return;
                                        }
                                        Ws.checkWsStatusCode(status_code, message);
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                }
                            } else{
                                Toast.makeText(activity,R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                            LoadingDialog.getLoadingDialog(activity).dismiss();

                        }

                        @Override
                        public void onFail(ApiError error) {
                            LoadingDialog
                                    .getLoadingDialog(activity).dismiss();
                            if(error.getCode()!=999)
                            Toast.makeText(activity,R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    });

                } else if (prodotto.getImpianto_prodotto_id() > 0) {
                    // Reached only when the intervento id is null, so the serial code is stored
                    // under the impianto field here.
                    prodotto.setImpianto_prodotto_matricola(serialCode);
                    JSONObject jsonObj = prodotto.generateJSONUpdateQTA();
                    LoadingDialog
                            .getLoadingDialog(activity).show();
                    WsImpianti.updateProdottoModulo(jsonObj, new ApiCallback() {
                        @Override
                        public void onResponse(int code, JSONObject response) {
                            if(code == 200) {
                                try {
                                    {
                                        int status_code = response.getInt("status_code");
                                        String message = null;
                                        try {
                                            message = response.getString("message");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if (status_code == 1) {
                                            LoadingDialog
                                                    .getLoadingDialog(activity).dismiss();
                                            mListener.onProdottoQtaUpdate(prodotto, module_id);
                                            return;
                                        }
                                        Ws.checkWsStatusCode(status_code, message);
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                }
                            } else{
                                Toast.makeText(activity,R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                            LoadingDialog.getLoadingDialog(activity).dismiss();

                        }
                        @Override
                        public void onFail(ApiError error) {
                            LoadingDialog
                                    .getLoadingDialog(activity).dismiss();
                            if(error.getCode()!=999)
                            Toast.makeText(activity,R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    // Local-only save. In intervento mode, the price text is parsed again into the
                    // intervento price field; blank or unparsable text is ignored and the old
                    // value is kept. The serial code goes to the field of the current mode.
                    if (title_id == R.string.intervento) {
                        try{
                            float newPrice = Float.parseFloat(editPrice.getText().toString());
                            prodotto.setIntervento_prodotto_prezzo(newPrice);
                        } catch (Exception e) {
                        }

                        prodotto.setIntervento_prodotto_matricola(serialCode);
                    } else if (title_id == R.string.impianto) {
                        prodotto.setImpianto_prodotto_matricola(serialCode);
                    }
                    // Any other title_id still reaches the listener, with only the quantity and
                    // unit price changed.
                    mListener.onProdottoQtaUpdate(prodotto, module_id);
                }
            } else {
                Toast.makeText(activity,
                        R.string.quantita_min_greater_0, Toast.LENGTH_LONG).show();
            }
        } catch (NumberFormatException e) {
            Toast.makeText(activity,
                    R.string.quantita_min_greater_0, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply to the scanner request code is used. A null scanCodeValue extra
        // leaves the serial field as it was, and other request codes are ignored here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ParentLogged.SUBSECTION_READ_QR_BARCODE) {

                String scanCodeValue = data.getStringExtra("scanCodeValue");
                if (scanCodeValue != null)
                    editSerialCode.setText(scanCodeValue);

            }
        }

    }

    /**
     * Contract the host activity must fulfil. onProdottoQtaCancel comes from BACK.
     * onProdottoQtaUpdate receives the edited product after a save, or null after a removal,
     * together with the module_id the fragment was created with.
     */
    public interface OnFinishListener {
        public void onProdottoQtaCancel();

        public void onProdottoQtaUpdate(Prodotto prodotto,
                                        int module_id);
    }

}
