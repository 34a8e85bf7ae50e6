/*
 * Shows one product linked to an intervento or an impianto, reading every input from the arguments
 * built by newInstance. title_id selects the context: R.string.intervento or R.string.impianto
 * decides which price and serial fields loadData shows, whether custom fields are fetched, and
 * which record the update button reloads. The update button fetches the parent record by module_id
 * and opens its edit activity with the product id and a target fragment name as extras. loadData
 * runs when the view is created and again on every onResume, so the rows are refilled when the
 * user comes back from the editor.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.adapter.CustomFieldDetailAdapter;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.CustomField;
import app.landenor.syncrogest.entities.Impianto;
import app.landenor.syncrogest.entities.Intervento;
import app.landenor.syncrogest.entities.Prodotto;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.impianto.activities.UpdateImpianto;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsImpianti;
import app.landenor.syncrogest.webservice.WsInterventi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailProdottoAssociatedFragment extends GenericFragment {

    /**
     * Request code passed to startActivityForResult for both the intervento and the impianto
     * editor.
     */
    public static final int UPDATE_PRODOTTO = 2341;

    private int title_id;
    private int subtitle_id;
    /**
     * Ordinal appended to the title after the qta_n text; zero or less keeps the plain title.
     */
    private int contatore;
    private Prodotto prodotto;
    /**
     * Id of the parent intervento or impianto, sent as a string when the update button refetches
     * that record.
     */
    private int module_id;
    /**
     * Affects only the intervento price row; impianti hide the price whatever this flag says.
     */
    private boolean showPrice;
    /**
     * When false, the UPDATE button is not added to the bottom bar at all.
     */
    private boolean showEdit;
    TextView dialog_title, dialog_subtitle;
    private View view;
    private Activity activity;

    LinearLayout name_container, code_container, seriale_container, quantita_container, prezzo_container;
    CapsTextView prodotto_codice, prodotto_name, prodotto_prezzo, prodotto_quantita, prodotto_seriale, priceDetail;

    RecyclerView listCustomField;
    CustomFieldDetailAdapter customFieldDetailAdapter;
    ArrayList<CustomField> arrCustomFields;

    /**
     * Every parameter goes into the arguments Bundle, so the values are still there when the
     * system recreates the fragment. prodotto must be Serializable because it is stored with
     * putSerializable. onCreateView reads each value back with the same key.
     */
    public static DetailProdottoAssociatedFragment newInstance(int title_id, int subtitle_id, int module_id, Prodotto prodotto, int contatore, boolean showPrice, boolean showEdit) {
        DetailProdottoAssociatedFragment fragment = new DetailProdottoAssociatedFragment();
        Bundle args = new Bundle();

        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle_id);
        args.putInt("contatore", contatore);
        args.putSerializable("prodotto", prodotto);
        args.putInt("module_id", module_id);
        args.putBoolean("showPrice", showPrice);
        args.putBoolean("showEdit", showEdit);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_detail_product_associated, container, false);

        // The callbacks below use this for dialogs, toasts and intents. The next call casts it to
        // MenuActivity, so any other host throws ClassCastException.
        activity = getActivity();

        ((MenuActivity) activity).initGlobalSearchView((MenuActivity) activity, false);

        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        module_id = getArguments().getInt("module_id", 0);
        prodotto = (Prodotto) getArguments().getSerializable("prodotto");
        contatore = getArguments().getInt("contatore", 0);
        // Both flags default to true when the key is absent, so a fragment created without
        // newInstance shows the price and the edit button.
        showPrice = getArguments().getBoolean("showPrice", true);
        showEdit = getArguments().getBoolean("showEdit", true);

        BottomBarView bottomBar = (BottomBarView) view.findViewById(R.id.bottom_bar);


        // BACK finishes the whole host activity rather than removing only this fragment.
        bottomBar.addButton(BottomBarButton.BACK, v -> {
            getActivity().finish();
        });

        if (showEdit) {
            bottomBar.addButton(BottomBarButton.UPDATE, v -> {

                // title_id also picks the record to reload: intervento for R.string.intervento,
                // impianto for R.string.impianto. For any other title the button does nothing.
                if (title_id == R.string.intervento) {

                    // The dialog is shown before the request and dismissed first in both
                    // onResponse and onFail, so every outcome closes it.
                    LoadingDialog.getLoadingDialog(getActivity()).show();
                    WsInterventi.getIntervento(String.valueOf(module_id), new ApiCallback() {
                        @Override
                        public void onResponse(int httpCode, JSONObject json) {

                            LoadingDialog.getLoadingDialog(getActivity()).dismiss();

                            if (httpCode == 200) {

                                try {

                                    // A missing status_code throws to the outer catch and shows
                                    // the generic error toast. A missing message is only logged
                                    // and stays null for checkWsStatusCode.
                                    int status = json.getInt("status_code");
                                    String message = null;

                                    try {
                                        message = json.getString("message");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    switch (status) {

                                        // Status 1 means success: data.intervento is parsed and
                                        // handed to UpdateIntervento, with the product id and a
                                        // fragment name as the extras openProductWithId and
                                        // frag_name.
                                        case 1:

                                            JSONObject intervento_json = json.getJSONObject("data").getJSONObject("intervento");
                                            Intervento intervento = new Intervento(new JSONUtil(intervento_json));
                                            Intent intent_intervento = new Intent(activity, UpdateIntervento.class);
                                            intent_intervento.putExtra("intervento", intervento);
                                            intent_intervento.putExtra("openProductWithId", String.valueOf(prodotto.getProdottoId()));
                                            intent_intervento.putExtra("frag_name", "app.landenor.syncrogest.intervento.details.Prodotti");
                                            startActivityForResult(intent_intervento, UPDATE_PRODOTTO);

                                            break;

                                        default:

                                            // Every other status, together with the server
                                            // message, is left to Ws.checkWsStatusCode.
                                            Ws.checkWsStatusCode(status, message);

                                            break;
                                    }

                                } catch (JSONException e) {

                                    Toast.makeText(getActivity(), R.string.generic_error, Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(getActivity(), R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onFail(ApiError error) {
                            LoadingDialog.getLoadingDialog(getActivity()).dismiss();
                            // A failure whose code is 999 only closes the dialog; any other code
                            // also shows the generic error toast.
                            if (error.getCode() != 999) {
                                Toast.makeText(getActivity(), R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else if (title_id == R.string.impianto) {

                    // Same flow as the intervento branch, except it fetches through WsImpianti,
                    // parses data.impianto and opens UpdateImpianto.
                    LoadingDialog.getLoadingDialog(activity).show();
                    WsImpianti.getImpianto(String.valueOf(module_id), new ApiCallback() {
                        @Override
                        public void onResponse(int httpCode, JSONObject json) {

                            LoadingDialog.getLoadingDialog(activity).dismiss();

                            if (httpCode == 200) {

                                try {

                                    int status = json.getInt("status_code");
                                    String message = null;

                                    try {
                                        message = json.getString("message");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    switch (status) {

                                        case 1:

                                            JSONObject impianto_json = json.getJSONObject("data").getJSONObject("impianto");
                                            Impianto impianto = new Impianto(new JSONUtil(impianto_json));
                                            Intent intent_impianto = new Intent(activity, UpdateImpianto.class);
                                            intent_impianto.putExtra("impianto", impianto);
                                            intent_impianto.putExtra("openProductWithId", String.valueOf(prodotto.getProdottoId()));
                                            intent_impianto.putExtra("frag_name", "app.landenor.syncrogest.impianto.details.Prodotti");
                                            startActivityForResult(intent_impianto, UPDATE_PRODOTTO);

                                            break;

                                        default:

                                            Ws.checkWsStatusCode(status, message);

                                            break;
                                    }

                                } catch (JSONException e) {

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
            });
        }

        priceDetail = (CapsTextView) view.findViewById(R.id.priceDetail);

        final AppPreferences pref = new AppPreferences(activity);
        // The company currency in preferences is a resource name. It is resolved to a string
        // resource, and the result is inserted into the prezzo_valuta label.
        String valuta_stringa = Ws.getStringResourceByName(activity, pref.getAziendaValuta(), "");

        listCustomField = (RecyclerView) view.findViewById(R.id.listCustomField);
        priceDetail.setText(getString(R.string.prezzo_valuta, valuta_stringa));
        name_container = (LinearLayout) view.findViewById(R.id.name_container);
        code_container = (LinearLayout) view.findViewById(R.id.code_container);
        seriale_container = (LinearLayout) view.findViewById(R.id.seriale_container);
        quantita_container = (LinearLayout) view.findViewById(R.id.quantita_container);
        prezzo_container = (LinearLayout) view.findViewById(R.id.prezzo_container);

        prodotto_name = (CapsTextView) view.findViewById(R.id.prodotto_name);
        prodotto_codice = (CapsTextView) view.findViewById(R.id.prodotto_codice);
        prodotto_prezzo = (CapsTextView) view.findViewById(R.id.prodotto_prezzo);
        prodotto_quantita = (CapsTextView) view.findViewById(R.id.prodotto_qta);
        prodotto_seriale = (CapsTextView) view.findViewById(R.id.prodotto_seriale);

        dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        // Example: with title_id set to the intervento string and contatore 3, the title reads the
        // intervento text, a space, the qta_n text, a space and 3. A title_id of zero or less
        // hides the title view.
        if (title_id > 0) {

            if (contatore > 0) {
                dialog_title.setText(getString(title_id) + " " + getString(R.string.qta_n) + " " + contatore);
            } else {
                dialog_title.setText(getString(title_id));
            }

        } else {
            dialog_title.setVisibility(View.GONE);
        }

        // The subtitle follows the same rule: it is hidden unless subtitle_id is positive.
        dialog_subtitle = (TextView) view.findViewById(R.id.dialog_subtitle);
        if (subtitle_id > 0) {
            dialog_subtitle.setText(subtitle_id);
        } else {
            dialog_subtitle.setVisibility(View.GONE);
        }

        listCustomField.setLayoutManager(new LinearLayoutManager(getContext()));
        listCustomField.requestDisallowInterceptTouchEvent(true);
        // setHasFixedSize tells RecyclerView that changes to the adapter's content do not change
        // the list's own size.
        listCustomField.setHasFixedSize(true);

        // First fill of the views. Because onResume calls loadData as well, the first display runs
        // it twice and sends two custom-field requests for an impianto.
        loadData();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * Refills every row from prodotto and returns without doing anything when prodotto is null.
     * Each call sets the visibility of each row again, so a later call overwrites earlier state.
     * Price and serial read intervento-specific fields for an intervento, impianti read their own
     * serial field, and quantity is common to both.
     */
    public void loadData() {
        if (prodotto != null) {

            prodotto_codice.setText(prodotto.getProdottoCodice());
            prodotto_name.setText(prodotto.getProdottoNome());

            if (title_id == R.string.intervento) {

                // The price row stays visible only when the price is non-null and showPrice is
                // true. The text is set even when the row ends up hidden.
                if (prodotto.getIntervento_prodotto_prezzo() != null) {
                    prezzo_container.setVisibility(View.VISIBLE);
                    prodotto_prezzo.setText(String.valueOf(prodotto.getIntervento_prodotto_prezzo()));

                    if (showPrice) {
                        prezzo_container.setVisibility(View.VISIBLE);
                    } else {
                        prezzo_container.setVisibility(View.GONE);
                    }
                } else {
                    prezzo_container.setVisibility(View.GONE);
                }

                // The serial row is shown only when the intervento matricola is non-null.
                if (prodotto.getIntervento_prodotto_matricola() != null) {
                    seriale_container.setVisibility(View.VISIBLE);
                    prodotto_seriale.setText(String.valueOf(prodotto.getIntervento_prodotto_matricola()));
                } else {
                    seriale_container.setVisibility(View.GONE);
                }

            } else if (title_id == R.string.impianto) {

                // An impianto never shows a price row.
                prezzo_container.setVisibility(View.GONE);

                if (prodotto.getImpianto_prodotto_matricola() != null) {
                    seriale_container.setVisibility(View.VISIBLE);
                    prodotto_seriale.setText(String.valueOf(prodotto.getImpianto_prodotto_matricola()));
                } else {
                    seriale_container.setVisibility(View.GONE);
                }
            }

            // The quantity row is shown for either context whenever getProdottoQta is non-null.
            if (prodotto.getProdottoQta() != null) {
                quantita_container.setVisibility(View.VISIBLE);
                prodotto_quantita.setText(String.valueOf(prodotto.getProdottoQta()));
            } else {
                quantita_container.setVisibility(View.GONE);
            }

            if (title_id == R.string.impianto) {

                listCustomField.setVisibility(View.VISIBLE);

                // A new empty list and adapter are attached on every call, so the list shows no
                // rows until the response fills it.
                arrCustomFields = new ArrayList<CustomField>();
                customFieldDetailAdapter = new CustomFieldDetailAdapter(arrCustomFields, getActivity());
                listCustomField.setAdapter(customFieldDetailAdapter);

                // Custom fields are requested by the impianto-product link id, not by the product
                // id.
                WsImpianti.getCustomFields(String.valueOf(prodotto.getImpianto_prodotto_id()), new ApiCallback() {
                    @Override
                    public void onResponse(int httpCode, JSONObject json) {

                        LoadingDialog.getLoadingDialog(activity).dismiss();

                        if (httpCode == 200) {

                            try {

                                int status = json.getInt("status_code");
                                String message = null;

                                try {
                                    message = json.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                switch (status) {

                                    case 1:

                                        JSONArray custom_fields_json = json.getJSONObject("data").getJSONArray("custom_fields");

                                        // The list is cleared before it is filled, so a response
                                        // replaces its contents instead of appending. Each array
                                        // element becomes one CustomField, and an empty array
                                        // leaves the list empty.
                                        arrCustomFields.clear();
                                        for (int i = 0; i < custom_fields_json.length(); i++) {
                                            CustomField field = new CustomField(new JSONUtil(custom_fields_json.getJSONObject(i)));
                                            arrCustomFields.add(field);
                                        }

                                        // The adapter gets the same list instance back and is then
                                        // told to redraw every row.
                                        customFieldDetailAdapter.setDataArrayList(arrCustomFields);
                                        customFieldDetailAdapter.notifyDataSetChanged();

                                        break;

                                    default:

                                        Ws.checkWsStatusCode(status, message);

                                        break;
                                }

                            } catch (JSONException e) {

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

            } else {
                // In the intervento context, or any other, the custom field list is hidden
                // entirely.
                listCustomField.setVisibility(View.GONE);
            }
        }
    }
}
