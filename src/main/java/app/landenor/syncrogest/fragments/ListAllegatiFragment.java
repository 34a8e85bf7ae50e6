/*
 * Shows the attachments of one record in a list, in one of two modes chosen by the fragment
 * arguments. In browse mode the host activity's class decides which record and module are queried.
 * Tapping a row downloads the file once into the app download folder and opens it in an external
 * viewer. In selection mode, used for an intervention report, rows toggle a check mark pre-set
 * from a given id list, and the save button passes the checked file ids to the host through
 * OnFinishAllegatoEmailListener. getBundleExtras must run before the views are set up, and onLoad,
 * called at creation and on pull-to-refresh, rebuilds the list from the web service each time.
 */
package app.landenor.syncrogest.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.ParentUnlogged;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.adapter.AllegatiAdapter;
import app.landenor.syncrogest.adapter.AllegatiCheckAdapter;
import app.landenor.syncrogest.anagrafiche.activities.DettaglioAnagrafica;
import app.landenor.syncrogest.commessa.activities.DettaglioCommessa;
import app.landenor.syncrogest.crm.activities.DettaglioCrm;
import app.landenor.syncrogest.entities.Allegato;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Intervento;
import app.landenor.syncrogest.entities.enums.AllegatiSectionType;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.impianto.activities.DettaglioImpianto;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.prodotto.activities.DettaglioProdotto;
import app.landenor.syncrogest.ticket.activities.DettaglioTicket;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.webservice.ApiUtil;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsAllegati;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both modes share the same layout, list and load path; the flag fromRapportinoCheck picks the
 * branch in onCreateView and in onLoad.
 */
public class ListAllegatiFragment extends PageFragment {

    /**
     * Root view inflated in onCreateView and returned to the framework.
     */
    private View view;
    TextView txt_title, txt_subtitle;
    ListView lv_allegati;
    /**
     * Attachment section filter passed to the web service; only the browse branch of
     * getBundleExtras sets it, so it stays null in selection mode.
     */
    AllegatiSectionType allegati_section_type;
    /**
     * Raw string arguments from the browse factory; ref_id and module_type are only read when the
     * host is a SubSectionActivity.
     */
    String module_type, section_id, ref_id, title, subtitle;

    /**
     * Id of the record whose attachments are loaded; -1 means no record was resolved, and onLoad
     * then shows the placeholder instead of calling the service.
     */
    int idModule = -1;
    private ModuleType moduleType;
    private ParentUnlogged activity;
    /**
     * Rows of the list, replaced by a new list at every onLoad; item clicks index into it by
     * position, so it must match what the adapter shows.
     */
    private ArrayList<Allegato> allegati;
    private SwipeRefreshLayout swipe_layout;
    BottomBarView bottomBar;
    private LinearLayout layout_placeholder;
    OnFinishAllegatoEmailListener mAllegatoEmailListener;
    OnFinishListAllegatiListener mListAllegatiListener;
    AllegatiCheckAdapter allegatiCheckAdapter;
    /**
     * True only when the fragment was built by the selection-mode factory.
     */
    boolean fromRapportinoCheck = false;
    /**
     * File ids to show as already checked in selection mode; it must be non-null when the load
     * response arrives, because checkAllegatoChecked iterates it.
     */
    ArrayList<String> arrChecked;
    /**
     * Intervention whose attachments are selected: its id is queried and sent back on save, and
     * its counter goes into the title.
     */
    Intervento intervento;

    /**
     * Builds the fragment in selection mode; the rapportino flag is stored as true, so
     * getBundleExtras reads arrChecked and intervento and ignores the browse arguments.
     */
    public static ListAllegatiFragment newInstance(String title, String subtitle, ArrayList<String> arrChecked, Intervento intervento) {
        ListAllegatiFragment frag = new ListAllegatiFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("subtitle", subtitle);
        bundle.putBoolean("rapportino", true);
        bundle.putStringArrayList("arrChecked", arrChecked);
        bundle.putSerializable("intervento", intervento);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Builds the fragment in browse mode with no rapportino flag; Bundle.getBoolean returns false
     * for a missing key, so getBundleExtras takes the browse branch. When the host is a
     * SubSectionActivity, ref_id is parsed with Integer.parseInt and must be a decimal string such
     * as "15".
     */
    public static ListAllegatiFragment newInstance(String title, String subtitle, String allegati_section_type,
                                                   String module_type, String section_id, String ref_id) {
        ListAllegatiFragment frag = new ListAllegatiFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("subtitle", subtitle);
        bundle.putString("allegati_section_type", allegati_section_type);
        bundle.putString("module_type", module_type);
        bundle.putString("section_id", section_id);
        bundle.putString("ref_id", ref_id);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Copies the arguments into fields; onCreateView calls it before any view logic, because every
     * later branch reads fromRapportinoCheck. Without arguments the fragment falls back to browse
     * mode with all string fields null.
     */
    public void getBundleExtras() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.title = bundle.getString("title");
            this.subtitle = bundle.getString("subtitle");
            if (bundle.getBoolean("rapportino")) {
                this.fromRapportinoCheck = true;
                this.arrChecked = bundle.getStringArrayList("arrChecked");
                this.intervento = (Intervento) bundle.getSerializable("intervento");
            } else {
                this.fromRapportinoCheck = false;
                // Converts the section name with AllegatiSectionType.findModule; the result for an
                // unknown or null name depends on that method.
                this.allegati_section_type = AllegatiSectionType.findModule(bundle.getString("allegati_section_type"));
                this.module_type = bundle.getString("module_type");
                this.section_id = bundle.getString("section_id");
                this.ref_id = bundle.getString("ref_id");
            }
        } else {
            this.fromRapportinoCheck = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragdett_allegati, container, false);

        // Must come before the mode branch below, which depends on the flag set here.
        this.getBundleExtras();

        layout_placeholder = view.findViewById(R.id.layout_placeholder);

        txt_title = (TextView) view.findViewById(R.id.title);
        txt_subtitle = view.findViewById(R.id.txt_subtitle);

        // The host must be a ParentUnlogged, or this cast throws ClassCastException.
        activity = (ParentUnlogged) getActivity();

        lv_allegati = (ListView) view.findViewById(R.id.intervento_allegati);
        swipe_layout = view.findViewById(R.id.swipe_layout);
        bottomBar = view.findViewById(R.id.bottom_bar);

        // Local title built per host; it stays empty when the host's record is null or the host
        // matches none of the classes below.
        String title = "";

        // Browse mode: the bottom bar stays hidden unless the host is a SubSectionActivity, which
        // adds a back button.
        if (!fromRapportinoCheck) {

            bottomBar.setVisibility(View.GONE);

            if (this.subtitle != null && !this.subtitle.trim().isEmpty()) {
                txt_subtitle.setText(this.subtitle);
            } else {
                txt_subtitle.setText(R.string.allegati);
            }

            // The host's class decides the module and the record. For example, a
            // DettaglioIntervento whose counter is 42 gives a title of the R.string.intervento
            // text followed by " N. 42". If the record is null, idModule stays -1 and onLoad shows
            // the placeholder. A host of any other class leaves moduleType null, with the same
            // result.
            if (activity instanceof DettaglioIntervento) {

                DettaglioIntervento act = (DettaglioIntervento) activity;

                // This branch reads the static DettaglioIntervento.intervento, not a field of act.
                if (DettaglioIntervento.intervento != null) {
                    idModule = DettaglioIntervento.intervento.getInterventoId();
                    title = getResources().getString(R.string.intervento) + " N. " + DettaglioIntervento.intervento.getInterventoContatore();
                }

                moduleType = ModuleType.MOD_INTERVENTI;

            } else if (activity instanceof DettaglioAnagrafica) {

                DettaglioAnagrafica act = (DettaglioAnagrafica) activity;

                if (act.anagrafica != null) {
                    title = getResources().getString(R.string.anagrafica) + " N. " + act.anagrafica.getAnagraficaContatore();
                    idModule = act.anagrafica.getAnagraficaId();
                }

                moduleType = ModuleType.MOD_CLIENTI;

            } else if (activity instanceof DettaglioCommessa) {

                DettaglioCommessa act = (DettaglioCommessa) activity;

                if (act.commessa != null) {
                    title = getResources().getString(R.string.commessa) + " N. " + act.commessa.getCommessaContatore();
                    idModule = act.commessa.getCommessa_id();
                }

                moduleType = ModuleType.MOD_COMMESSE;

            } else if (activity instanceof DettaglioImpianto) {

                DettaglioImpianto act = (DettaglioImpianto) activity;

                if (act.impianto != null) {
                    title = getResources().getString(R.string.impianto) + " N. " + act.impianto.getImpiantoContatore();
                    idModule = act.impianto.getImpiantoId();
                }

                moduleType = ModuleType.MOD_IMPIANTI;

            } else if (activity instanceof DettaglioProdotto) {

                DettaglioProdotto act = (DettaglioProdotto) activity;

                if (act.prodotto != null) {
                    title = getResources().getString(R.string.prodotto) + " N. " + act.prodotto.getProdottoContatore();
                    idModule = act.prodotto.getProdottoId();
                }

                moduleType = ModuleType.MOD_PRODOTTI;

            } else if (activity instanceof DettaglioCrm) {

                DettaglioCrm act = (DettaglioCrm) activity;

                if (act.opportunita != null) {
                    title = getResources().getString(R.string.opportunita_allcaps) + " N. " + act.opportunita.getOpportunita_contatore();
                    idModule = act.opportunita.getOpportunita_id();
                }

                moduleType = ModuleType.MOD_OPPORTUNITA;

            } else if (activity instanceof DettaglioTicket) {

                DettaglioTicket act = (DettaglioTicket) activity;

                if (act.ticket != null) {
                    // The ticket label is upper-cased here; the other labels are used exactly as
                    // the resources give them.
                    title = getResources().getString(R.string.ticket).toUpperCase() + " N. " + act.ticket.getTicket_contatore();
                    idModule = act.ticket.getTicket_id();
                }

                moduleType = ModuleType.MOD_TICKET;

            } else if (activity instanceof SubSectionActivity) {

                // Here the values come from the arguments, not the host: the fragment's own title,
                // the parsed ref_id and the module looked up by name.
                title = this.title;
                idModule = Integer.parseInt(this.ref_id);
                moduleType = ModuleType.findModule(this.module_type);

                // The host must implement OnFinishListAllegatiListener, or this cast throws
                // ClassCastException.
                mListAllegatiListener = (OnFinishListAllegatiListener) activity;

                bottomBar.setVisibility(View.VISIBLE);

                bottomBar.addButton(BottomBarButton.BACK, v -> {
                    if (mListAllegatiListener != null) {
                        mListAllegatiListener.onFinishListAllegatiCancel();
                    }
                });

            }

            txt_title.setText(title);

            // A tap opens the attachment. The local copy is named by generateNameFileDownload
            // inside the app download folder. If that file already exists it is opened directly;
            // otherwise it is downloaded first, then opened only if the file exists when the
            // callback reports a response.
            lv_allegati.setOnItemClickListener((parent, v, position, id) -> {
                final Allegato allegato = allegati.get(position);
                File filesDownloadedPath = AppUtility.getAppFolderDownload(activity);
                final File file = new File(filesDownloadedPath, allegato.generateNameFileDownload());
                if (!file.exists()) {
                    // The loading dialog stays up until the download callback or the IOException
                    // handler dismisses it.
                    LoadingDialog.getLoadingDialog(activity).show();
                    try {
                        ApiUtil.downloadFile(allegato.getFilePath(), file, new ApiCallback() {
                            @Override
                            public void onResponse(int code, JSONObject response) {
                                LoadingDialog.getLoadingDialog(activity).dismiss();
                                // Checks for the file rather than the response code, so a response
                                // that wrote no file opens nothing and shows no message.
                                if (file.exists()) {
                                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    // Strips every dot from the stored extension so MimeTypeMap
                                    // gets a bare extension; for example ".pdf" becomes "pdf" and
                                    // maps to "application/pdf". An unknown extension yields a
                                    // null type.
                                    String type = mime.getMimeTypeFromExtension(allegato.getFileExt().replaceAll(Pattern.quote("."), ""));

                                    // The file is exposed as a FileProvider content URI, and the
                                    // read-grant flag below lets the external viewer open it.
                                    i.setDataAndType(FileProvider.getUriForFile(getActivity(),
                                            "app.landenor.syncrogest.com.vansuita.pickimage.provider",
                                            file), type);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    try {
                                        startActivity(i);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(activity, getString(R.string.no_handler_this_type_file), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }

                            @Override
                            public void onFail(ApiError error) {
                                // A failed download only closes the dialog; no message is shown.
                                LoadingDialog.getLoadingDialog(activity).dismiss();
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Already downloaded: opens the cached copy with the same intent used after a
                    // download, without contacting the server.
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    String type = mime.getMimeTypeFromExtension(allegato.getFileExt().replaceAll(Pattern.quote("."), ""));

                    i.setDataAndType(FileProvider.getUriForFile(getActivity(),
                            "app.landenor.syncrogest.com.vansuita.pickimage.provider",
                            file), type);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                    }
                }
            });

        } else {

            // Selection mode: the host must implement OnFinishAllegatoEmailListener, or this cast
            // throws.
            mAllegatoEmailListener = (OnFinishAllegatoEmailListener) activity;

            // Needs a non-null intervento. For example, title "Report" and counter 7 give
            // "Report", the R.string.qta_n text and "7", separated by spaces.
            txt_title.setText(String.format("%s %s %d", this.title, getString(R.string.qta_n), intervento.getInterventoContatore()));
            txt_subtitle.setText(R.string.send_report_subtitle);

            bottomBar.setVisibility(View.VISIBLE);

            bottomBar.addButton(BottomBarButton.BACK, v -> {
                if (mAllegatoEmailListener != null) {
                    mAllegatoEmailListener.onAllegatoCancel();
                }
            });
            // Save collects the checked ids through doSalvaCheck.
            bottomBar.addButton(BottomBarButton.SAVE, v -> {
                doSalvaCheck();
            });

            // Toggles the tapped row's checked flag on the model, then tells the adapter to redraw
            // so the new state shows.
            lv_allegati.setOnItemClickListener((parent, v, position, id) -> {
                Allegato allegato = allegati.get(position);
                allegato.setChecked(!allegato.isChecked());
                allegatiCheckAdapter.notifyDataSetChanged();
            });

        }

        swipe_layout.setColorSchemeResources(R.color.yellowDark, R.color.yellowDark,
                R.color.yellowDark, R.color.yellowDark);

        // The swipe spinner is stopped at once; the loading dialog shown by onLoad reports
        // progress instead.
        swipe_layout.setOnRefreshListener(() -> {
            swipe_layout.setRefreshing(false);
            onLoad();
        });

        onLoad();

        return view;
    }

    /**
     * Gathers the file ids of checked attachments from the adapter's list, in list order, and
     * passes them with the intervention id to the host. It does nothing until a load response has
     * created the adapter. If nothing is checked, the host gets an empty list.
     */
    public void doSalvaCheck() {
        ArrayList<String> checkedIds = new ArrayList<>();
        if (allegatiCheckAdapter == null)
            return;
        ArrayList<Allegato> allegati = allegatiCheckAdapter.getAllegati();
        for (Allegato a : allegati) {
            if (a.isChecked()) {
                checkedIds.add(a.getFile_id());
            }
        }
        mAllegatoEmailListener.onAllegatoSave(intervento.getInterventoId(), checkedIds);
    }

    /**
     * Reloads the attachments from the web service for the current mode. The list and adapter are
     * cleared first, so taps during the request do not index into the old rows.
     */
    @Override
    public void onLoad() {

        allegati = new ArrayList<>();
        lv_allegati.setAdapter(null);

        if (!fromRapportinoCheck) {

            // No record resolved: allegati was just replaced by an empty list, so this path always
            // hides the list and shows the placeholder.
            if (this.moduleType == null || idModule == -1) {
                if (allegati.size() > 0)
                    lv_allegati.setAdapter(new AllegatiAdapter(activity, allegati));
                else
                    lv_allegati.setVisibility(View.GONE);

                if (allegati.size() > 0)
                    layout_placeholder.setVisibility(View.GONE);
                else
                    layout_placeholder.setVisibility(View.VISIBLE);
            } else {
                LoadingDialog.getLoadingDialog(activity).show();
                // Asks the service for the record's files, filtered by section type and section id
                // when these are set.
                WsAllegati.getAllegati(String.valueOf(idModule), null, this.moduleType, this.allegati_section_type,
                        this.section_id != null ? this.section_id : null, new ApiCallback() {
                            @Override
                            public void onResponse(int code, JSONObject response) {
                                LoadingDialog.getLoadingDialog(activity).dismiss();
                                // Success needs HTTP 200 and status_code 1 in the body. Files are
                                // read from data.files, one Allegato per element. Any other
                                // status_code goes with the message to Ws.checkWsStatusCode.
                                if (code == 200) {
                                    try {
                                        int status_code = response.getInt("status_code");
                                        String message = response.getString("message");
                                        if (status_code == 1) {
                                            JSONArray array = response.getJSONObject("data").getJSONArray("files");
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject o = array.getJSONObject(i);
                                                Allegato a = new Allegato(new JSONUtil(o));
                                                allegati.add(a);
                                            }
                                            // The list and the placeholder are shown as opposites:
                                            // 3 files show the list and hide the placeholder, and
                                            // 0 files do the reverse.
                                            if (allegati.size() > 0) {
                                                lv_allegati.setAdapter(new AllegatiAdapter(activity, allegati));
                                                lv_allegati.setVisibility(View.VISIBLE);
                                            } else
                                                lv_allegati.setVisibility(View.GONE);

                                            if (allegati.size() > 0)
                                                layout_placeholder.setVisibility(View.GONE);
                                            else
                                                layout_placeholder.setVisibility(View.VISIBLE);
                                        } else {
                                            Ws.checkWsStatusCode(status_code, message);
                                        }
                                    } catch (JSONException e) {
                                        // A missing key or wrong type in the body ends here. Any
                                        // rows already added stay in allegati, but no adapter is
                                        // set.
                                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFail(ApiError error) {
                                LoadingDialog.getLoadingDialog(activity).dismiss();
                                // A failure with error code 999 is dropped with no message.
                                // Otherwise the server's message, if the error data has one, goes
                                // to Ws.checkWsStatusCode with -1; if not, a generic error toast
                                // is shown.
                                if (error.getCode() != 999) {
                                    JSONObject response = error.getData();
                                    if (response != null) {
                                        try {
                                            int status_code = response.getInt("status_code");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            String message = response.getString("message");
                                            Ws.checkWsStatusCode(-1, message);
                                        } catch (JSONException e) {
                                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
            }
        } else {
            // Selection mode always queries the intervention module with the intervention's own
            // id. allegati_section_type and section_id are still null here, since only the browse
            // branch sets them.
            LoadingDialog.getLoadingDialog(activity).show();
            WsAllegati.getAllegati(String.valueOf(intervento.getInterventoId()), null, ModuleType.MOD_INTERVENTI, this.allegati_section_type,
                    this.section_id != null ? this.section_id : null, new ApiCallback() {
                        @Override
                        public void onResponse(int code, JSONObject response) {
                            LoadingDialog.getLoadingDialog(activity).dismiss();
                            if (code == 200) {
                                try {
                                    int status_code = response.getInt("status_code");
                                    String message = response.getString("message");
                                    if (status_code == 1) {
                                        JSONArray array = response.getJSONObject("data").getJSONArray("files");
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject o = array.getJSONObject(i);
                                            Allegato a = new Allegato(new JSONUtil(o));
                                            // Pre-checks each file whose id is in arrChecked, so a
                                            // reopened selection shows the earlier choices.
                                            a.setChecked(checkAllegatoChecked(a.getFile_id()));
                                            allegati.add(a);
                                        }

                                        // The adapter is created even for an empty result, so
                                        // doSalvaCheck can still run and send an empty list.
                                        allegatiCheckAdapter = new AllegatiCheckAdapter(activity, allegati);

                                        if (allegati.size() > 0) {
                                            lv_allegati.setAdapter(allegatiCheckAdapter);
                                            lv_allegati.setVisibility(View.VISIBLE);
                                        } else
                                            lv_allegati.setVisibility(View.GONE);

                                        if (allegati.size() > 0)
                                            layout_placeholder.setVisibility(View.GONE);
                                        else
                                            layout_placeholder.setVisibility(View.VISIBLE);
                                    } else {
                                        Ws.checkWsStatusCode(status_code, message);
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
                                JSONObject response = error.getData();
                                if (response != null) {
                                    try {
                                        int status_code = response.getInt("status_code");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String message = response.getString("message");
                                        Ws.checkWsStatusCode(-1, message);
                                    } catch (JSONException e) {
                                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Linear search of arrChecked for an exact, case-sensitive match of the file id. A null id_str
     * throws NullPointerException, and arrChecked must not be null.
     */
    public boolean checkAllegatoChecked(String id_str) {
        for (String s : arrChecked) {
            if (id_str.equals(s))
                return true;
        }
        return false;
    }

    /**
     * Callback the host implements to receive the outcome of selection mode.
     */
    public interface OnFinishAllegatoEmailListener {

        /**
         * Receives the intervention id and the checked file ids, in the adapter's list order.
         */
        public void onAllegatoSave(int idIntervento, ArrayList<String> checked);

        /**
         * Called by the back button in selection mode; no selection is sent.
         */
        public void onAllegatoCancel();

    }

    /**
     * Callback a SubSectionActivity host implements, so the back button in browse mode can close
     * the list.
     */
    public interface OnFinishListAllegatiListener {

        public void onFinishListAllegatiCancel();

    }

}
