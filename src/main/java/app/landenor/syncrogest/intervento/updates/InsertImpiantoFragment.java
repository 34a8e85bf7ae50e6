/*
 * Form for creating an impianto for one client id (anagrafica_id): the user fills name, address,
 * city and matricola, sets a date that starts as today, and may pick a sede. Tapping the location
 * row loads the client's sedi from the web service, then opens the SubSectionActivity picker on
 * every outcome, with an empty list when the call fails, unless the activity is finishing. The
 * chosen Sede returns through onActivityResult, which stores its id and locks city and address to
 * its values until the cancel icon clears them. Save runs validate, sends the fields as name/value
 * pairs, and on success returns the new id and name to the host activity and finishes it.
 */
package app.landenor.syncrogest.intervento.updates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.ParentUnlogged;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Sede;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.intervento.activities.InsertImpianto;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.common.MyDate;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.IconView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsClienti;
import app.landenor.syncrogest.webservice.WsImpianti;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsertImpiantoFragment extends PageFragment {
    private final String NAMESPACE = "app.landenor.syncrogest.intervento.updates";

    /**
     * Request code that onActivityResult uses to recognise the sede picker's result.
     */
    private static final int SUBSECTION_SEDE_REQUEST = 11000;


    private TextView impianto_data;

    private View view;

    private InsertImpianto activity;

    private TextView nome;
    private TextView indirizzo;
    private TextView citta;
    private TextView matricola;
    private TextView title;

    private int anagrafica_id;
    /**
     * Selected sede id; 0 means none chosen, and save then leaves out impianto_sede_id.
     */
    private int sede = 0;
    /**
     * Date string in MyDate's toString form, sent as impianto_data; onCreateView sets it to today
     * and the date picker overwrites it.
     */
    private String dataImpianto = "";
    /**
     * Stores the client id in the arguments bundle so it survives fragment re-creation;
     * onCreateView reads it back with a default of 0.
     */
    public static InsertImpiantoFragment newInstance(int anagraficaId) {

        InsertImpiantoFragment frgm = new InsertImpiantoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("anagrafica_id",anagraficaId);

        frgm.setArguments(bundle);
        return frgm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragupd_intervento_insert_impianto, container, false);

        // The cast requires the host to be InsertImpianto; any other host throws
        // ClassCastException here.
        activity = (InsertImpianto) getActivity();

        title = (TextView) view.findViewById(R.id.title);

        nome = (TextView) view.findViewById(R.id.impianto_nome);
        indirizzo = (TextView) view.findViewById(R.id.impianto_indirizzo);
        citta = (TextView) view.findViewById(R.id.impianto_citta);
        matricola = (TextView) view.findViewById(R.id.impianto_matricola);

        if (title != null && activity != null)
            title.setText(getResources().getString(R.string.impianti));

        anagrafica_id = getArguments().getInt("anagrafica_id", 0);



        impianto_data = (TextView) view.findViewById(R.id.impianto_data);


        IconView impiantoLocalitaCancel = (IconView) view.findViewById(R.id.impianto_localita_cancel);
        // Clearing resets the location label, sets sede to 0, and empties and re-enables city and
        // address, undoing what onActivityResult locked; the icon hides itself until another sede
        // is chosen.
        impiantoLocalitaCancel.setOnClickListener(v -> {
            ((TextView) view.findViewById(R.id.impianto_localita)).setText(R.string.seleziona);
            sede = 0;
            citta.setText("");
            indirizzo.setText("");
            citta.setEnabled(true);
            indirizzo.setEnabled(true);
            v.setVisibility(View.GONE);
        });

        ViewGroup impiantoLocalitaContainer = (ViewGroup) view.findViewById(R.id.impianto_localita_container);
        impiantoLocalitaContainer.setOnClickListener(v -> {
            // Each callback path below dismisses this loading dialog before anything else.
            LoadingDialog.getLoadingDialog(activity).show();

            WsClienti.getSedi(String.valueOf(anagrafica_id), new ApiCallback() {
                @Override
                public void onResponse(int status_code, JSONObject response) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    // The outer check is the HTTP status; the body carries its own status_code,
                    // where both 1 and 20 count as success.
                    if (status_code == HttpURLConnection.HTTP_OK) {
                        try {
                            int responseCode = response.getInt("status_code");
                            String message = null;

                            // The message is optional: a missing key leaves it null and is only
                            // logged.
                            try {
                                message = response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (responseCode == 1 || responseCode == 20) {
                                ArrayList<Sede> sedi = new ArrayList<>();
                                try {
                                    JSONObject responseData = response.getJSONObject("data");
                                    // optJSONArray gives null when sedi is absent or not an array,
                                    // so the loop tests for null and the list stays empty; a bad
                                    // entry ends the loop through the catch, keeping the entries
                                    // parsed before it, and a missing data object leaves the list
                                    // empty.
                                    JSONArray sedeArray = responseData.optJSONArray("sedi");
                                    for (int i = 0; sedeArray != null && i < sedeArray.length(); i++) {
                                        // This local Sede shadows the int field sede; the field is
                                        // not changed here.
                                        Sede sede = new Sede(new JSONUtil(sedeArray.getJSONObject(i)));
                                        sedi.add(sede);
                                    }
                                } catch (JSONException e) {

                                }



                                openLocationDialog(sedi);

                                // Returning skips the empty-list fallback below, so the picker
                                // opens only once.
                                return;
                            }

                            // Any other body code goes to Ws.checkWsStatusCode with the message,
                            // then control falls through to open the picker with no sedi.
                            Ws.checkWsStatusCode(responseCode, message);

                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                    // Reached on every non-success path of onResponse, so the user still gets the
                    // picker, just with an empty list.
                    openLocationDialog(new ArrayList<>());
                }

                @Override
                public void onFail(ApiError error) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    // Error code 999 suppresses the toast; the picker still opens empty.
                    if (error.getCode() != 999)
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();

                    openLocationDialog(new ArrayList<>());
                }
            });

        });

        //init today date
        TextView impiantiNuovoData = (TextView) view.findViewById(R.id.impianto_data);
        // Pre-fills today so the date is set before the first save; the label and dataImpianto get
        // the same string.
        Date now = Calendar.getInstance().getTime();
        MyDate date = new MyDate(now);
        impiantiNuovoData.setText(date.toString());
        dataImpianto = date.toString();

        ViewGroup impiantoDataContainer = (ViewGroup) view.findViewById(R.id.impianto_data_container);
        impiantoDataContainer.setOnClickListener(v -> openDataDialog());

        BottomBarView bbv = (BottomBarView) view.findViewById(app.landenor.syncrogest.R.id.bottom_bar);
        // Back asks for confirmation only when the host is a live ParentUnlogged; confirming
        // finishes the activity and cancelling just dismisses the dialog, otherwise the tap does
        // nothing.
        bbv.addButton(BottomBarButton.BACK, (v) -> {
            if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof ParentUnlogged) {
                ((ParentUnlogged) getActivity()).displayConfirmCancelDialog(getString(app.landenor.syncrogest.R.string.edit_cancel_title),
                        getString(app.landenor.syncrogest.R.string.edit_cancel_message),
                        (dialogInterface, i) -> getActivity().finish(),
                        (dialogInterface, i) -> dialogInterface.dismiss());
            }
        });
        bbv.addButton(BottomBarButton.SAVE, (v) -> {
            save();
        });

        return view;
    }

    private void openLocationDialog(ArrayList<Sede> sedi) {
        // The fetched list travels as a serializable intent extra; the picker's answer comes back
        // in onActivityResult under SUBSECTION_SEDE_REQUEST.
        Intent intent = new Intent(activity, SubSectionActivity.class);
        intent.putExtra("title_id", R.string.impianto);
        intent.putExtra("subtitle_id", R.string.nuovo_impianto);
        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_SEDI);
        intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_TICKET);
        intent.putExtra("sedi", sedi);
        // Nothing is launched if the host is already finishing, such as when the response arrives
        // after the user left.
        if (!activity.isFinishing())
            startActivityForResult(intent, SUBSECTION_SEDE_REQUEST);
    }



    /**
     * Nothing to load: the form starts from user input and the sedi are fetched only when the
     * location row is tapped.
     */
    @Override
    public void onLoad() {

    }

    /**
     * Sends the request only when validate passes; field values are read from the views at tap
     * time, and the name is read again after success for the result intent.
     */
    private void save() {
        if (validate(activity)) {
            ArrayList<NameValue> nameValueArrayList = new ArrayList<>();
            nameValueArrayList.add(new NameValue("impianto_nome", nome.getText().toString()));
            nameValueArrayList.add(new NameValue("impianto_cliente_id" ,String.valueOf(anagrafica_id)));
            // The sede id is sent only when one was picked; city and address are always sent and
            // hold the sede's values while one is set.
            if(sede != 0) {
                nameValueArrayList.add(new NameValue("impianto_sede_id",String.valueOf(sede)));
            }

            nameValueArrayList.add(new NameValue("impianto_data",dataImpianto));
            nameValueArrayList.add(new NameValue("impianto_matricola", matricola.getText().toString()));
            nameValueArrayList.add(new NameValue("impianto_indirizzo", indirizzo.getText().toString()));
            nameValueArrayList.add(new NameValue("impianto_citta",citta.getText().toString()));
            LoadingDialog.getLoadingDialog(activity).show();
            WsImpianti.insertImpianto(nameValueArrayList, new ApiCallback() {
                @Override
                public void onResponse(int status_code, JSONObject response) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();

                    if (status_code == HttpURLConnection.HTTP_OK) {
                        try {
                            int responseCode = response.getInt("status_code");
                            String message = response.getString("message");

                            // Only body code 1 counts as success here, unlike the sedi call, which
                            // also accepts 20.
                            if (responseCode == 1) {

                                // The new id is read from data.data.inserted_id; optInt yields 0
                                // when that key is absent or not a number.
                                int newImpiantoId = response.getJSONObject("data").
                                        optJSONObject("data").optInt("inserted_id");

                                Intent result = new Intent();
                                result.putExtra("impianto_id",newImpiantoId);
                                result.putExtra("impianto_nome", nome.getText().toString());
                                // The caller receives impianto_id and impianto_nome with RESULT_OK
                                // before the activity closes.
                                activity.setResult(Activity.RESULT_OK, result);
                                activity.finish();
                            } else {
                                Ws.checkWsStatusCode(responseCode, message);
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

                    // As in the sedi call, code 999 fails without a toast.
                    if (error.getCode() != 999)
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Requires name, address, city, matricola and date to be non-empty, builds one required-field
     * message per missing field joined by ";\n", shows them together in a long toast, and returns
     * true only when all are present; for example, an empty name and city with everything else
     * filled gives two joined messages and returns false.
     */
    public boolean validate(Context context) {
        boolean status = false;
        String message = "";
        boolean nome_status = false;
        // requiredMessage is a format string that takes each missing field's label.
        String requiredMessage = context.getResources().getString(R.string.campo_obbligatorio);
        if (nome.getText().toString() != null && !nome.getText().toString().isEmpty()) {
            nome_status = true;
        } else {
            message += String.format(requiredMessage, context.getResources().getString(R.string.nome));
        }

        if (indirizzo.getText().toString() == null || indirizzo.getText().toString().isEmpty()) {
            // nome_status works as the running all-fields flag, not only the name's.
            nome_status = false;
            if (message.length() > 0)
                message += ";\n";
            message += String.format(requiredMessage, context.getResources().getString(R.string.indirizzo));
        }

        if (citta.getText().toString() == null || citta.getText().toString().isEmpty()) {
            nome_status = false;
            if (message.length() > 0)
                message += ";\n";
            message += String.format(requiredMessage, context.getResources().getString(R.string.citta));
        }

        if (matricola.getText().toString() == null || matricola.getText().toString().isEmpty()) {
            nome_status = false;
            if (message.length() > 0)
                message += ";\n";
            message += String.format(requiredMessage, context.getResources().getString(R.string.matricola));
        }

        // The date decides whether status takes that flag at all: an empty date leaves status
        // false.
        if (dataImpianto.isEmpty()) {
            if (message.length() > 0)
                message += ";\n";
            message += String.format(requiredMessage, context.getResources().getString(R.string.data));
        } else {
            status = nome_status;
        }

        if (message.length() > 0) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
        return status;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled picker keeps the current sede.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SUBSECTION_SEDE_REQUEST:
                    Sede sede = (Sede) data.getSerializableExtra("sede");
                    // A null sede extra changes nothing.
                    if(sede != null) {
                        ((TextView) view.findViewById(R.id.impianto_localita)).setText(sede.getSedeTipologiaDescrizione());
                        ((IconView) view.findViewById(R.id.impianto_localita_cancel)).setVisibility(View.VISIBLE);
                        // Stores the sede id, fills city and address from the sede and disables
                        // them so what is saved matches it; the shown cancel icon undoes this.
                        this.sede = sede.getSedeId();
                        this.citta.setText(sede.getSedeCitta());
                        this.indirizzo.setText(sede.getSedeIndirizzo());
                        this.citta.setEnabled(false);
                        this.indirizzo.setEnabled(false);
                    }
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Opens a date picker that starts at today rather than at the date already chosen; the picked
     * day goes to both the label and dataImpianto as MyDate's string.
     */
    private void openDataDialog() {
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance((dialog, year, monthOfYear, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            // monthOfYear is used with Calendar.MONTH directly, the same 0-based month the dialog
            // was opened with.
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DATE, dayOfMonth);

            MyDate date = new MyDate(calendar.getTime());
            impianto_data.setText(date.toString());
            dataImpianto = date.toString();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));



        datePickerDialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
    }


}
