/*
 * Lets the user view, add and edit the custom fields of a product and save the whole set through
 * the web service. onCreateView reads the arguments, builds the bottom bar with back, add and save
 * buttons, sets up the RecyclerView and the header, and then calls loadData. loadData fetches the
 * existing fields for the product's impianto_prodotto_id into arrCustomFields, which the
 * CustomFieldEditAdapter displays. The add button appends a blank text field with a temporary id.
 * The save button runs salva, which checks every field, clears the temporary ids and posts the
 * list with WsImpianti.saveCustomField. Results go to the hosting activity through
 * OnFinishListener; the activity must also be a MenuActivity because of the casts.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.adapter.CustomFieldEditAdapter;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.CustomField;
import app.landenor.syncrogest.entities.Prodotto;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.CustomFieldType;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsImpianti;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomFieldProdottoFragment extends GenericFragment {

    private OnFinishListener mListener;
    private Activity activity;

    private Prodotto prodotto;
    private View view;

    /**
     * When both are above 0, contatore is appended to the title after the qta_n label.
     */
    private int title_id, subtitle_id, module_id, contatore;
    TextView dialog_title, dialog_subtitle;
    RecyclerView listCustomField;
    /**
     * The list behind the adapter: loadData recreates it, its fetch callback fills it, and the add
     * button appends to it.
     */
    ArrayList<CustomField> arrCustomFields;
    /**
     * salva reads the rows to validate and send from this adapter's getItems, not from
     * arrCustomFields directly.
     */
    CustomFieldEditAdapter customFieldEditAdapter;


    public interface OnFinishListener {
        void onEditCustomFieldsCompleted();
        void onEditCustomFieldsCancel();
    }

    // newInstance
    public static CustomFieldProdottoFragment newInstance(int title_id, int subtitle_id, int module_id, Prodotto prodotto, int contatore) {
        CustomFieldProdottoFragment f = new CustomFieldProdottoFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle_id);
        args.putInt("contatore", contatore);
        args.putSerializable("prodotto", prodotto);
        args.putInt("module_id", module_id);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_customfield_prodotto, container, false);
        activity = getActivity();
        mListener = (OnFinishListener) activity;
        //init global search view
        ((MenuActivity)activity).initGlobalSearchView(((MenuActivity)activity), false);
        // ricavo i parametri
        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        module_id = getArguments().getInt("module_id", 0);
        prodotto = (Prodotto) getArguments().getSerializable("prodotto");
        contatore = getArguments().getInt("contatore", 0);

        // sub-view
        BottomBarView sub_view = view.findViewById(R.id.bottom_bar);
        sub_view.addButton(BottomBarButton.BACK, v -> {
            if (mListener != null) {
                mListener.onEditCustomFieldsCancel();
            }
        });

        // This button relies on loadData having already created arrCustomFields and the adapter;
        // both exist before onCreateView returns.
        sub_view.addButton(BottomBarButton.ADD, v -> {
            CustomField customField = new CustomField();
            customField.setValue("");
            customField.setLabel("");
            customField.setValue_type(CustomFieldType.Text);
            customField.setNew(true);
            // The current time in milliseconds gives each new row its own placeholder id while it
            // is being edited; salva sets it back to null before the request.
            customField.setCustom_field_id(String.valueOf(System.currentTimeMillis()));
            arrCustomFields.add(customField);
            customFieldEditAdapter.setItems(arrCustomFields);
            customFieldEditAdapter.notifyDataSetChanged();
            // Scrolls to the last index, where the new field was just appended.
            listCustomField.smoothScrollToPosition(arrCustomFields.size() - 1);
        });

        sub_view.addButton(BottomBarButton.SAVE, v -> {
            salva();
        });

        listCustomField = view.findViewById(R.id.listCustomField);
        listCustomField.setLayoutManager(new LinearLayoutManager(getContext()));
        // Asks the parent views not to intercept touch events, so gestures stay with the list.
        listCustomField.requestDisallowInterceptTouchEvent(true);
        listCustomField.setHasFixedSize(true);


        // set title
        dialog_title = view.findViewById(R.id.dialog_title);
        if (title_id > 0) {
            if (contatore > 0) {
                // For example, a title text "A", a qta_n text "B" and contatore 2 give the header
                // "A B 2".
                dialog_title.setText(getString(title_id) + " " + getString(R.string.qta_n) + " " + contatore);
            } else {
                dialog_title.setText(getString(title_id));
            }
        } else {
            dialog_title.setVisibility(View.GONE);
        }

        // set subtitle
        dialog_subtitle = view.findViewById(R.id.dialog_subtitle);

        if (subtitle_id > 0) {
            dialog_subtitle.setText(subtitle_id);
        } else {
            dialog_subtitle.setVisibility(View.GONE);
        }

        // Runs last because it needs listCustomField and prodotto, both set above.
        loadData();

        return view;
    }

    /**
     * Replaces the list and the adapter before the request, so the screen starts empty and any
     * earlier rows are dropped. On success, each object in data.custom_fields is wrapped in a
     * JSONUtil, turned into a CustomField and appended, and the adapter is refreshed once at the
     * end.
     */
    public void loadData() {
        arrCustomFields = new ArrayList<>();
        customFieldEditAdapter = new CustomFieldEditAdapter(getActivity(), arrCustomFields);
        listCustomField.setAdapter(customFieldEditAdapter);
        WsImpianti.getCustomFields(String.valueOf(prodotto.getImpianto_prodotto_id()), new ApiCallback() {
            @Override
            public void onResponse(int httpStatusCode, JSONObject jsonObjectResp) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (httpStatusCode == 200) {
                    try {
                        // Success depends on status_code in the body, not only on HTTP 200: 1
                        // means the data is present, and any other value is passed to
                        // Ws.checkWsStatusCode together with the optional message.
                        int status_code = jsonObjectResp.getInt("status_code");
                        String message = null;
                        // The message key is optional; when it is missing, the stack trace is
                        // printed and message stays null.
                        try {
                            message = jsonObjectResp.getString("message");
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                        if (status_code == 1) {
                            // ok
                            JSONObject data = jsonObjectResp.getJSONObject("data");
                            JSONArray custom_fields = data.getJSONArray("custom_fields");

                            for (int i = 0; i < custom_fields.length(); i++) {
                                JSONObject jo = custom_fields.getJSONObject(i);
                                JSONUtil ju = new JSONUtil(jo);
                                CustomField customField = new CustomField(ju);
                                arrCustomFields.add(customField);
                            }

                            customFieldEditAdapter.setItems(arrCustomFields);
                            customFieldEditAdapter.notifyDataSetChanged();

                        } else {
                            Ws.checkWsStatusCode(status_code, message);
                        }
                    } catch (JSONException je) {
                        // Reached when status_code, data or custom_fields is missing or malformed,
                        // or when an entry is not an object; fields appended before the failing
                        // entry stay in arrCustomFields.
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(ApiError apiError) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // An ApiError with code 999 gets no toast here; every other code shows the generic
                // error.
                if (apiError.getCode() != 999) {
                    // gestione dell' errore non gestito
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // salva
    private void salva() {
        // Stops at the first field whose value or label is null, empty or only whitespace, shows
        // the required-fields toast and sends nothing.
        for (CustomField customField : customFieldEditAdapter.getItems()) {
            if (customField.getValue() == null || customField.getValue().trim().isEmpty() ||
                    customField.getLabel() == null || customField.getLabel().trim().isEmpty()) {
                Toast.makeText(getActivity(), getString(R.string.verifica_di_aver_inserito_tutti_campi_obbligaotri), Toast.LENGTH_SHORT).show();
                return;
            }
            // New fields lose their timestamp id so the request carries null for them. Because
            // this runs inside the validation loop, new fields placed before a blank one already
            // have a null id even when the save is abandoned.
            if(customField.isNew()) customField.setCustom_field_id(null);
        }
        // chiamata
        LoadingDialog.getLoadingDialog(activity).show();
        WsImpianti.saveCustomField(String.valueOf(prodotto.getImpianto_prodotto_id()), customFieldEditAdapter.getItems(), new ApiCallback() {
            @Override
            public void onResponse(int httpStatusCode, JSONObject jsonObjectResp) {
                if (httpStatusCode == 200) {
                    try {
                        int status_code = jsonObjectResp.getInt("status_code");
                        String message = null;
                        try {
                            message = jsonObjectResp.getString("message");
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                        if (status_code == 1) {
                            // ok
                            LoadingDialog.getLoadingDialog(activity).dismiss();
                            mListener.onEditCustomFieldsCompleted();
                            // Returns early so the dismiss at the end of this method, which the
                            // failure paths share, is skipped.
                            return;
                        } else {
                            Ws.checkWsStatusCode(status_code, message);
                        }
                    } catch (JSONException je) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                // Shared dismiss for a status_code other than 1, a JSON error and a non-200
                // response.
                LoadingDialog.getLoadingDialog(activity).dismiss();
            }

            @Override
            public void onFail(ApiError apiError) {
                // The dialog is dismissed before the error check, so it closes even for code 999.
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (apiError.getCode() != 999) {
                    // gestione dell' errore non gestito
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
