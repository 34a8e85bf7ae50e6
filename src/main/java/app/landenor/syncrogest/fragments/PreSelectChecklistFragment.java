/*
 * Shows a form where the user picks a checklist type and, for the checklist module only, a client,
 * then asks the server to create a checklist container and hands the result to the host activity.
 * Each pick goes through a SubSectionActivity: the fragment fetches the candidates from a web
 * service, stores them as JSON in preferences, starts the activity with a request code, and reads
 * the chosen id back in onActivityResult. checklist_selected_id and anagrafica_selected_id hold
 * the current picks, with -1 meaning none. salva sends them together with the values given to
 * newInstance. The host activity must be a MenuActivity that implements OnFinishListener, because
 * onCreateView casts it to both.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Checklist;
import app.landenor.syncrogest.entities.ChecklistContainer;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsCheckList;
import app.landenor.syncrogest.webservice.WsClienti;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreSelectChecklistFragment extends GenericFragment implements View.OnClickListener {

    /**
     * The request codes tell the two pickers apart in onActivityResult. Both pickers are started
     * on the activity rather than the fragment, so their results arrive through the activity's
     * result callback.
     */
    public static final int CHECKLIST_SELECT_REQUEST = 351;
    public static final int SUBSECTION_ANAGRAFICHE_REQUEST = 352;

    private View view;
    private Activity activity;

    /**
     * This is the host activity cast in onCreateView. It receives the created container on save,
     * or a plain cancel from the back button.
     */
    private OnFinishListener mListener;

    ViewGroup cliente_container;

    /**
     * These values are read from the arguments Bundle in onCreateView. module_id, sub_ref_id and
     * assigned_uid are only forwarded to web service calls or intents.
     */
    private int title_id, subtitle_id, module_id, contatore,menu_fragment_id;
    private ModuleType moduleType;
    private long assigned_uid, sub_ref_id;
    TextView dialog_title, dialog_subtitle, tipo_checklist, cliente;
    ImageView tipo_checklist_cancel, cliente_cancel;
    ArrayList<Checklist> arrayChecklists;
    LinearLayout tipo_checklist_container, companyTitleLayout,layoutMandatory;
    /**
     * -1 means nothing is selected. salva refuses to proceed while checklist_selected_id is
     * negative, but it sends anagrafica_selected_id as is, so "-1" reaches the server when no
     * client was chosen.
     */
    int checklist_selected_id= -1,anagrafica_selected_id=-1;
    Switch checklist_obbligatoria;
    /**
     * These are passed unchanged to WsCheckList.checklists to narrow the checklists offered.
     * Either one may be null if the caller passed null.
     */
    String filter_ref_type,filter_ref_id;


    /**
     * The host activity implements this interface. Save delivers the container built from the
     * server response, and cancel carries no data.
     */
    public interface OnFinishListener {
        void onPreSelectChecklistSave(ChecklistContainer container);
        void onPreSelectChecklistCancel();
    }

    @Override
    public void onClick(View v) {
        // Tapping the type row fetches the checklists and opens the picker. Tapping the small
        // cancel icon clears the current pick.
        switch (v.getId()) {
            case R.id.tipo_checklist_container:
                getCheckListAvailable();
                break;
            case R.id.tipo_checklist_cancel:
                // The label and the id are cleared together, so the check in salva matches what
                // the user sees.
                tipo_checklist.setText("");
                checklist_selected_id = -1;
                tipo_checklist_cancel.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * The values are stored in the arguments Bundle so they survive the fragment being recreated.
     * moduleTypeName is kept as a string and turned into a ModuleType in onCreateView.
     */
    public static PreSelectChecklistFragment newInstance(int title_id, int subtitle_id, int module_id, int contatore, String moduleTypeName, long assigned_uid, long sub_ref_id, int menu_fragment_id, String filter_ref_type, String filter_ref_id) {
        PreSelectChecklistFragment fragment = new PreSelectChecklistFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle_id);
        args.putInt("module_id", module_id);
        args.putInt("contatore", contatore);
        args.putLong("assigned_uid", assigned_uid);
        args.putLong("sub_ref_id", sub_ref_id);
        args.putString("module_type", moduleTypeName);
        args.putInt("menu_fragment_id", menu_fragment_id);
        args.putString("filter_ref_type",filter_ref_type);
        args.putString("filter_ref_id",filter_ref_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_preselect_checklist, container, false);
        activity = getActivity();
        // This throws ClassCastException if the host activity does not implement OnFinishListener.
        // The same applies to the MenuActivity cast on the next line.
        mListener = (OnFinishListener) activity;
        MenuActivity menuActivity = (MenuActivity) activity;
        menuActivity.initGlobalSearchView(menuActivity, false);

        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        module_id = getArguments().getInt("module_id", 0);
        // The module type decides below whether the client picker or the mandatory switch is
        // shown. It is also sent to the server in salva.
        moduleType = ModuleType.findModule(getArguments().getString("module_type"));
        contatore = getArguments().getInt("contatore", 0);
        sub_ref_id = getArguments().getLong("sub_ref_id", 0);
        assigned_uid = getArguments().getLong("assigned_uid", 0);
        menu_fragment_id = getArguments().getInt("menu_fragment_id", 0);
        filter_ref_type = getArguments().getString("filter_ref_type");
        filter_ref_id = getArguments().getString("filter_ref_id");

        BottomBarView bottomBarView = view.findViewById(R.id.bottom_bar);

        bottomBarView.addButton(BottomBarButton.BACK, v -> {
            if (mListener != null) {
                mListener.onPreSelectChecklistCancel();
            }
        });

        bottomBarView.addButton(BottomBarButton.SAVE, v -> salva());
        layoutMandatory = view.findViewById(R.id.layoutMandatory);
        tipo_checklist_container = view.findViewById(R.id.tipo_checklist_container);
        tipo_checklist_container.setOnClickListener(this);
        tipo_checklist = view.findViewById(R.id.tipo_checklist);
        tipo_checklist_cancel = view.findViewById(R.id.tipo_checklist_cancel);
        checklist_obbligatoria = view.findViewById(R.id.checklist_obbligatoria);
        cliente_container = view.findViewById(R.id.cliente_container);
        cliente = view.findViewById(R.id.cliente);
        companyTitleLayout = view.findViewById(R.id.companyTitleLayout);
        cliente_cancel = view.findViewById(R.id.cliente_cancel);

        tipo_checklist_cancel.setOnClickListener(this);

        dialog_title = view.findViewById(R.id.dialog_title);

        // The title is the resource string followed by the counter, so contatore 3 gives the title
        // text plus " n°3". An id of 0, the default when the argument is missing, hides the title
        // view.
        if (title_id > 0) {
            dialog_title.setText(getString(title_id) + " n°" + contatore);
        } else {
            dialog_title.setVisibility(View.GONE);
        }

        dialog_subtitle = view.findViewById(R.id.dialog_subtitle);

        if (subtitle_id > 0) {
            dialog_subtitle.setText(subtitle_id);
        } else {
            dialog_subtitle.setVisibility(View.GONE);
        }


        // Only the checklist module shows the client row and hides the mandatory switch. Every
        // other module does the opposite, so for them anagrafica_selected_id stays -1 and the
        // switch value is what matters.
        if (moduleType == ModuleType.MOD_CHECKLIST) {
            layoutMandatory.setVisibility(View.GONE);
            companyTitleLayout.setVisibility(View.VISIBLE);
            cliente_container.setVisibility(View.VISIBLE);
            // The clear icon stays hidden until onActivityResult receives a valid client.
            cliente_cancel.setVisibility(View.GONE);
            cliente_cancel.setOnClickListener(view -> {
                anagrafica_selected_id = -1;
                cliente_cancel.setVisibility(View.GONE);
                cliente.setText(getString(R.string.seleziona));
            });
            cliente_container.setOnClickListener(view -> {
                // The loading dialog is shown before the request and dismissed first thing in both
                // onResponse and onFail.
                LoadingDialog.getLoadingDialog(activity).show();

                WsClienti.getClienti(new ArrayList<>(), new ArrayList<>(), new ApiCallback() {
                    @Override
                    public void onResponse(int code, JSONObject response) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        ArrayList<Anagrafica> anagrafiche = new ArrayList<>();
                        if (code == 200) {
                            try {
                                int status_code = response.getInt("status_code");
                                String message = null;
                                try {
                                    message = response.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Status codes 1 and 20 are both handled as success here. Any
                                // other code goes to Ws.checkWsStatusCode together with the
                                // message, which stays null if the response had none.
                                switch (status_code) {
                                    case 1:
                                    case 20:
                                        try {
                                            // If a JSONException occurs part way through, the
                                            // empty catch ends the loop, and the clients parsed so
                                            // far are still passed to the picker.
                                            JSONArray array = response.getJSONObject("data").optJSONArray("clienti");
                                            for (int i = 0; i < array.length(); i++) {
                                                Anagrafica anagrafica = new Anagrafica(new JSONUtil(array.getJSONObject(i)));
                                                anagrafiche.add(anagrafica);
                                            }
                                        } catch (JSONException e) {
                                        }

                                        openAnagraficheDialog(anagrafiche);
                                        break;
                                    default:
                                        Ws.checkWsStatusCode(status_code, message);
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
                        // An error with code 999 is dismissed without a toast. Every other failure
                        // shows the generic error.
                        if (error.getCode() != 999) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            });
        } else {
            companyTitleLayout.setVisibility(View.GONE);
            cliente_container.setVisibility(View.GONE);
            layoutMandatory.setVisibility(View.VISIBLE);
        }


        return view;
    }


    /**
     * The client list is serialized with Gson and stored in preferences under "anagrafiche_list"
     * for SubSectionActivity to read. The current client id goes in the intent, so the picker
     * receives -1 when no client has been chosen. A RuntimeException while building or starting
     * the intent shows an info dialog instead.
     */
    private void openAnagraficheDialog(ArrayList<Anagrafica> anagrafiche) {
        try {
            Intent intent = new Intent(activity, SubSectionActivity.class);
            intent.putExtra("title_id", R.string.checklist);
            intent.putExtra("subtitle_id", R.string.cliente);
            intent.putExtra("info_id", R.string.seleziona_cliente_commessa);
            intent.putExtra("flag_fragment", SubSectionActivity.FLAG_ANAGRAFICHE);
            intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_CHECKLISTS);
            // The list is handed over through preferences rather than the intent extras
            Gson custom = new Gson();
            String arrayJson = custom.toJson(anagrafiche);
            AppPreferences.saveDataToSubSection(activity, "anagrafiche_list", arrayJson);
            intent.putExtra("anagrafica_id", anagrafica_selected_id);
            activity.startActivityForResult(intent, SUBSECTION_ANAGRAFICHE_REQUEST);
        } catch (RuntimeException e) {
            Dialogs.showDialogButtonOK(activity, getString(R.string.info), getString(R.string.errore_apertura_anagrafica));
        }
    }

    /**
     * salva validates that a checklist type is chosen and creates the container on the server. It
     * converts the mandatory switch to "1" or "0" and every id to a string. The host only gets the
     * result when the server answers with status 1.
     */
    private void salva() {
        boolean mandatory = checklist_obbligatoria.isChecked();

        if (checklist_selected_id < 0) {
            Dialogs.showDialogButtonOK(getActivity(), getString(R.string.attenzione), getString(R.string.verifica_di_aver_inserito_tutti_campi_obbligaotri));
            return;
        }

        LoadingDialog.getLoadingDialog(activity).show();
        // The arguments are sent in this order: checklist id, assigned user id, mandatory flag,
        // module type, module id, sub-reference id, client id, then null. For a non-checklist
        // module the client id is always "-1".
        WsCheckList.createContainer(String.valueOf(checklist_selected_id), String.valueOf(assigned_uid), (mandatory ? "1" : "0"), moduleType, String.valueOf(module_id), String.valueOf(sub_ref_id), String.valueOf(anagrafica_selected_id) ,null, new ApiCallback() {

            @Override
            public void onResponse(int code, JSONObject response) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (code == 200) {
                    try {
                        int status_code = response.getInt("status_code");
                        String message = "";

                        try {
                            message = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        switch (status_code) {
                            // Only status 1 counts as success here, unlike the list requests,
                            // which also accept 20. The container is parsed from data.container
                            // with the current moduleType and handed to the host.
                            case 1:
                                JSONObject jsonObject = response.getJSONObject("data");
                                JSONObject jsonContainer = jsonObject.getJSONObject("container");
                                ChecklistContainer checklistContainer = new ChecklistContainer(new JSONUtil( jsonContainer),moduleType);
                                mListener.onPreSelectChecklistSave(checklistContainer);
                                break;
                            default:
                                Ws.checkWsStatusCode(status_code, message);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so cancelling a picker leaves the previous
        // selection in place.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CHECKLIST_SELECT_REQUEST:
                    String checklist_name = data.getStringExtra("checklist_name");
                    int checklist_id = data.getIntExtra("checklist_id", -1);
                    // getIntExtra returns -1 when the result carries no id, and in that case the
                    // earlier choice is kept.
                    if (checklist_id != -1) {
                        tipo_checklist.setText(checklist_name);
                        tipo_checklist_cancel.setVisibility(View.VISIBLE);
                        checklist_selected_id = checklist_id;
                    }

                    break;
                case SUBSECTION_ANAGRAFICHE_REQUEST:
                    // The default of 0 is rejected by the check below, as is a missing name. Both
                    // are needed before the client label and clear icon are updated.
                    int anagrafica_id = data.getIntExtra("anagrafica_id", 0);
                    String anagrafica_titolo = data.getStringExtra("anagrafica_ragione_sociale");

                    if (anagrafica_id > 0 && anagrafica_titolo != null) {
                        anagrafica_selected_id = anagrafica_id;
                        cliente.setText(anagrafica_titolo);
                        cliente_cancel.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * This fetches the checklists allowed by the two filter values, serializes them into
     * preferences under "checklist_list", and opens the checklist picker. The current checklist id
     * goes with the intent, so the picker can show the existing choice.
     */
    public void getCheckListAvailable() {
        LoadingDialog.getLoadingDialog(activity).show();
        arrayChecklists = new ArrayList<>();
        WsCheckList.checklists(filter_ref_type, filter_ref_id,new ApiCallback() {
            @Override
            public void onResponse(int code, JSONObject response) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // The list is recreated when the response arrives, so repeated taps never append
                // to an earlier result.
                arrayChecklists = new ArrayList<>();
                if (code == 200) {
                    try {
                        int status_code = response.getInt("status_code");
                        String message = null;
                        try {
                            message = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        switch (status_code) {
                            case 1:
                            // Status codes 1 and 20 both open the picker. As with clients, a JSON
                            // error part way through the array still opens it with the items
                            // parsed so far.
                            case 20:
                                try {
                                    JSONArray array = response.getJSONObject("data").optJSONArray("checklists");
                                    for (int i = 0; i < array.length(); i++) {
                                        Checklist checklist = new Checklist(new JSONUtil(array.getJSONObject(i)));
                                        arrayChecklists.add(checklist);
                                    }
                                } catch (JSONException e) {
                                }

                                Intent intent = new Intent(activity, SubSectionActivity.class);
                                intent.putExtra("title_id", title_id);
                                intent.putExtra("subtitle_id", R.string.checklist);
                                intent.putExtra("info_id", R.string.select_checklist_to_assign);
                                intent.putExtra("flag_fragment", SubSectionActivity.FLAG_SELECT_CHECKLIST);
                                intent.putExtra("module_id", module_id);
                                intent.putExtra("contatore", contatore);
                                intent.putExtra("menu_fragment_id", menu_fragment_id);
                                intent.putExtra("checklist_id", checklist_selected_id);
                                Gson custom = new Gson();
                                String arrayJson = custom.toJson(arrayChecklists);
                                AppPreferences.saveDataToSubSection(activity, "checklist_list", arrayJson);
                                // The picker is not started when the activity is finishing or the
                                // fragment is no longer attached, since getActivity would then
                                // return null.
                                if (!activity.isFinishing() && getActivity() != null && !getActivity().isFinishing()) {
                                    activity.startActivityForResult(intent, CHECKLIST_SELECT_REQUEST);
                                }
                                break;
                            default:
                                Ws.checkWsStatusCode(status_code, message);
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
                // Code 999 fails silently, matching the other requests in this fragment.
                if (error.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


}
