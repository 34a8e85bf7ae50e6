/*
 * Shows, reloads and uploads the attachments of one record, on a screen hosted by one of several
 * edit activities. onCreateView works out which record applies from the host activity or the
 * fragment arguments, then calls onLoad. onLoad fetches the list through WsAllegati, and setData
 * binds it to the RecyclerView and wires the add buttons. Those buttons start camera, gallery or
 * document-picker activities whose results return to onActivityResult, which passes file paths to
 * uploadFile. The shared allegati list is rebuilt by each onLoad, appended to by each upload and
 * read by the adapter.
 */
package app.landenor.syncrogest.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.ParentUnlogged;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.adapter.AllegatiEditAdapter;
import app.landenor.syncrogest.anagrafiche.activities.UpdateAnagrafica;
import app.landenor.syncrogest.commessa.activities.UpdateCommessa;
import app.landenor.syncrogest.crm.activities.UpdateCrm;
import app.landenor.syncrogest.entities.Allegato;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.enums.AllegatiSectionType;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.entities.interfaces.MyPermissionCheckerListener;
import app.landenor.syncrogest.impianto.activities.UpdateImpianto;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.prodotto.activities.UpdateProdotto;
import app.landenor.syncrogest.ticket.activities.UpdateTicket;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.URIUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsAllegati;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A host of type SubSectionActivity must implement OnFinishUpdateAllegatiListener, or the cast in
 * onCreateView fails.
 */
public class UpdateAllegatiFragment extends PageFragment {
    private static final String TAG = "allegati";

    TextView txtTitle;
    /**
     * Set only when the host is a SubSectionActivity; the BACK button of the bottom bar calls it.
     */
    OnFinishUpdateAllegatiListener mUpdatiAllegatiListener;
    private ParentUnlogged activity;
    private View view;

    private SwipeRefreshLayout swipe_layout;
    private LinearLayout layout_pulsanti, layout_placeholder;
    private RecyclerView lv_allegati;

    /**
     * One list is shared with every AllegatiEditAdapter built here, so adding an entry, removing
     * one or changing a field shows up after notifyDataSetChanged or a new adapter.
     */
    private ArrayList<Allegato> allegati;
    private AllegatiEditAdapter allegatiEditAdapter;
    BottomBarView bottomBar;

    /**
     * -1 means no record id is known; onLoad and uploadFile then send a null id and rely on
     * client_token instead.
     */
    int idModule = -1;
    private ModuleType moduleType;
    /**
     * Taken from the host activity, or left null for SubSectionActivity hosts; passed to every web
     * service call.
     */
    String client_token;

    //dati
    //prendo i parametri dai bundle
    String title;
    /**
     * Copies of the fragment arguments, filled by getBundleExtras before the view is built; they
     * stay null when the fragment has no arguments.
     */
    String subtitle;
    AllegatiSectionType allegati_section_type;
    String module_type;
    String section_id;
    String ref_id;

    /**
     * Stores every value as a String in the arguments Bundle, so the values survive fragment
     * recreation; getBundleExtras reads them back, and allegati_section_type is turned into the
     * enum only then.
     */
    public static UpdateAllegatiFragment newInstance(String title, String subtitle, String allegati_section_type, String module_type, String section_id, String ref_id) {

        UpdateAllegatiFragment frag = new UpdateAllegatiFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("subtitle", subtitle);
        args.putString("allegati_section_type", allegati_section_type);
        args.putString("module_type", module_type);
        args.putString("section_id", section_id);
        args.putString("ref_id", ref_id);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any host activity must extend ParentUnlogged, since checkMyPermissions on it is needed
        // by the add buttons.
        activity = (ParentUnlogged) getActivity();
        // Must run before the host checks below, because the SubSectionActivity branch reads
        // title, ref_id and module_type.
        getBundleExtras();

        view = inflater.inflate(R.layout.frag_update_allegati, container, false);
        // Restores the camera target file, so that a photo result arriving after the fragment was
        // recreated still finds the file it was written to.
        if (savedInstanceState != null) {
            fileImageCapture = (File) savedInstanceState.getSerializable("fileImageCapture");
        }
        txtTitle = (TextView) view.findViewById(R.id.title);
        layout_pulsanti = (LinearLayout) view.findViewById(R.id.layout_pulsanti);
        layout_placeholder = (LinearLayout) view.findViewById(R.id.layout_placeholder);
        lv_allegati = (RecyclerView) view.findViewById(R.id.intervento_allegati);

        swipe_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        swipe_layout.setColorSchemeResources(R.color.yellowDark, R.color.yellowDark, R.color.yellowDark, R.color.yellowDark);
        bottomBar = (BottomBarView) view.findViewById(R.id.bottom_bar);

        // The swipe spinner is stopped at once because onLoad shows its own loading dialog while
        // the request runs.
        swipe_layout.setOnRefreshListener(() -> {
            swipe_layout.setRefreshing(false);
            onLoad();
        });

        // Each host branch sets the token, the record id and the module type. The title is the
        // module label, followed by " N. " and the counter when the counter is nonzero; a counter
        // of 12 gives the label plus " N. 12", and a counter of 0 gives the bare label.
        String topTitle = "";
        if (activity instanceof UpdateIntervento) {
            client_token = ((UpdateIntervento) activity).getClient_token();

            // If the record is still null, idModule stays -1 and only client_token can identify
            // the attachments.
            if (UpdateIntervento.intervento != null) {
                this.idModule = UpdateIntervento.intervento.getInterventoId();
                topTitle = (UpdateIntervento.intervento.getInterventoContatore() != 0)
                        ? getResources().getString(R.string.intervento) + " N. " + UpdateIntervento.intervento.getInterventoContatore()
                        : getResources().getString(R.string.intervento);
            }
            this.moduleType = ModuleType.MOD_INTERVENTI;
        } else if (activity instanceof UpdateAnagrafica) {
            client_token = ((UpdateAnagrafica) activity).getClient_token();

            if (((UpdateAnagrafica) activity).anagrafica != null) {
                topTitle = (((UpdateAnagrafica) activity).anagrafica.getAnagraficaContatore() != 0)
                        ? getResources().getString(R.string.anagrafica) + " N. " + ((UpdateAnagrafica) activity).anagrafica.getAnagraficaContatore()
                        : getResources().getString(R.string.anagrafica);
                this.idModule = ((UpdateAnagrafica) activity).anagrafica.getAnagraficaId();
            }
            this.moduleType = ModuleType.MOD_CLIENTI;
        } else if (activity instanceof UpdateCommessa) {
            client_token = ((UpdateCommessa) activity).getClient_token();

            if (((UpdateCommessa) activity).commessa != null) {
                topTitle = (((UpdateCommessa) activity).commessa.getCommessaContatore() != 0)
                        ? getResources().getString(R.string.commessa) + " N. " + ((UpdateCommessa) activity).commessa.getCommessaContatore()
                        : getResources().getString(R.string.commessa);
                this.idModule = ((UpdateCommessa) activity).commessa.getCommessa_id();
            }
            this.moduleType = ModuleType.MOD_COMMESSE;
        } else if (activity instanceof UpdateImpianto) {
            client_token = ((UpdateImpianto) activity).getClient_token();

            if (UpdateImpianto.impianto != null) {
                topTitle = (UpdateImpianto.impianto.getImpiantoContatore() != 0)
                        ? getResources().getString(R.string.impianto) + " N. " + UpdateImpianto.impianto.getImpiantoContatore()
                        : getResources().getString(R.string.impianto);
                this.idModule = UpdateImpianto.impianto.getImpiantoId();
            }
            this.moduleType = ModuleType.MOD_IMPIANTI;
        } else if (activity instanceof UpdateProdotto) {
            client_token = ((UpdateProdotto) activity).getClient_token();

            if (UpdateProdotto.prodotto != null) {
                topTitle = (UpdateProdotto.prodotto.getProdottoContatore() != 0)
                        ? getResources().getString(R.string.prodotto) + " N. " + UpdateProdotto.prodotto.getProdottoContatore()
                        : getResources().getString(R.string.prodotto);
                this.idModule = UpdateProdotto.prodotto.getProdottoId();
            }
            this.moduleType = ModuleType.MOD_PRODOTTI;
        } else if (activity instanceof UpdateCrm) {
            client_token = ((UpdateCrm) activity).getClient_token();

            if (UpdateCrm.opportunita != null) {
                topTitle = (UpdateCrm.opportunita.getOpportunita_contatore() != 0)
                        ? getResources().getString(R.string.opportunita_allcaps) + " N. " + UpdateCrm.opportunita.getOpportunita_contatore()
                        : getResources().getString(R.string.opportunita_allcaps);
                this.idModule = UpdateCrm.opportunita.getOpportunita_id();
            }
            this.moduleType = ModuleType.MOD_OPPORTUNITA;
        } else if (activity instanceof UpdateTicket) {
            // Unlike the other hosts, the token is read from a static field of UpdateTicket rather
            // than from a getter.
            client_token = UpdateTicket.client_token;

            if (UpdateTicket.ticket != null) {
                // The ticket label alone is upper-cased here, for both forms of the title.
                topTitle = (UpdateTicket.ticket.getTicket_contatore() != 0)
                        ? getResources().getString(R.string.ticket).toUpperCase() + " N. " + UpdateTicket.ticket.getTicket_contatore()
                        : getResources().getString(R.string.ticket).toUpperCase();
                this.idModule = UpdateTicket.ticket.getTicket_id();
            }
            this.moduleType = ModuleType.MOD_TICKET;
        } else if (activity instanceof SubSectionActivity) {
            // No client_token is set on this path, so loading depends on ref_id being a number and
            // module_type naming a known module.
            try {
                topTitle = this.title;

                // Integer.parseInt throws NumberFormatException for a missing (null) or
                // non-numeric ref_id, and the catch below then finishes the host activity.
                idModule = Integer.parseInt(ref_id);
                this.moduleType = ModuleType.findModule(module_type);

                mUpdatiAllegatiListener = (OnFinishUpdateAllegatiListener) activity;

                bottomBar.setVisibility(View.VISIBLE);
                // The bottom bar appears only for SubSectionActivity hosts, and its BACK button
                // hands control back through the listener.
                bottomBar.addButton(BottomBarButton.BACK, v -> {
                    if (mUpdatiAllegatiListener != null) {
                        mUpdatiAllegatiListener.onFinishUpdateAllegatiCancel();
                    }
                });

            } catch (NumberFormatException ex) {
                getActivity().finish();
            }
        }

        txtTitle.setText(topTitle);

        // The first load runs on each view creation, so each new view starts with a fresh request.
        onLoad();
        return view;
    }

    /**
     * Public and called from onCreateView; when there are no arguments every field keeps its
     * previous value.
     */
    public void getBundleExtras() {
        Bundle extras = getArguments();
        if (extras != null) {
            title = extras.getString("title");
            subtitle = extras.getString("subtitle");
            // The enum is resolved from its String form through AllegatiSectionType.findModule.
            allegati_section_type = AllegatiSectionType.findModule(extras.getString("allegati_section_type"));
            module_type = extras.getString("module_type");
            section_id = extras.getString("section_id");
            ref_id = extras.getString("ref_id");
        }
    }

    @Override
    public void onLoad() {
        allegati = new ArrayList<>();
        if (moduleType != null && (idModule != -1 || client_token != null)) {
            LoadingDialog.getLoadingDialog(activity).show();
            WsAllegati.getAllegati((idModule != -1) ? String.valueOf(idModule) : null, client_token, moduleType, allegati_section_type, section_id, new ApiCallback() {
                @Override
                public void onResponse(int httpStatusCode, JSONObject response) {
                    // The dialog is dismissed first so that it closes on every response path,
                    // including parse failures.
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (httpStatusCode == HttpURLConnection.HTTP_OK) {
                        try {
                            int statusCode = response.getInt("status_code");
                            String message = response.getString("message");

                            // Only status_code 1 counts as success; any other value is passed with
                            // its message to Ws.checkWsStatusCode. Rows parsed before a
                            // JSONException stay in the list.
                            if (statusCode == 1) {
                                JSONObject data = response.getJSONObject("data");
                                JSONArray jsonAllegati = data.getJSONArray("files");
                                for (int i = 0; i < jsonAllegati.length(); i++) {
                                    Allegato a = new Allegato(new JSONUtil(jsonAllegati.getJSONObject(i)));
                                    allegati.add(a);
                                }
                            } else {
                                Ws.checkWsStatusCode(statusCode, message);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                    // setData runs on success and on every failure, so the empty placeholder
                    // appears when nothing was loaded.
                    setData();
                }

                @Override
                public void onFail(ApiError apiError) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    // An ApiError with code 999 shows no message; any other code shows the
                    // server's message when the error body has one, or a generic toast otherwise.
                    if (apiError.getCode() != 999) {
                        JSONObject errorResponse = apiError.getData();
                        if (errorResponse != null) {
                            try {
                                String message = errorResponse.getString("message");
                                Ws.checkWsStatusCode(-1, message);
                            } catch (JSONException e) {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                    setData();
                }
            });
        } else {
            setData();
        }
    }

    /**
     * Runs after every load and rebuilds the adapter over the current list. setOnClickListener
     * replaces the earlier listeners, so calling it again does not stack handlers.
     */
    public void setData() {
        lv_allegati.setLayoutManager(new LinearLayoutManager(activity));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        // setData runs on each reload, so the divider is added only the first time to keep
        // separators from multiplying.
        if (lv_allegati.getItemDecorationCount() == 0) {
            lv_allegati.addItemDecoration(dividerItemDecoration);
        }
        allegatiEditAdapter = new AllegatiEditAdapter(activity, allegati, moduleType);
        lv_allegati.setAdapter(allegatiEditAdapter);
        if (allegati.size() == 0) {
            lv_allegati.setVisibility(View.GONE);
        } else {
            lv_allegati.setVisibility(View.VISIBLE);
        }

        ViewGroup btnScattaFoto = (ViewGroup) view.findViewById(R.id.scatta_foto);
        // The take-photo button is hidden on devices without any camera; its listener is still set
        // but cannot be reached.
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            btnScattaFoto.setVisibility(View.GONE);
        }


        btnScattaFoto.setOnClickListener(view -> {
            // The action is stored in the field before the permission check, and the grant
            // callback reads it back to choose what selectImage launches.
            mAction = PICK_FROM_CAMERA;
            activity.checkMyPermissions(new ArrayList<String>() {
                {
                    add(Manifest.permission.CAMERA);
                }
            }, new MyPermissionCheckerListener() {
                @Override
                public void permissionAccept() {
                    selectImage(mAction);
                }

                @Override
                public void permissionRefused() {

                }
            });
        });

        // Shown when the list is empty: a dialog offers the document picker, or, after the camera
        // permission is granted, the multi-select image picker.
        ViewGroup btnCaricaAllegati = (ViewGroup) view.findViewById(R.id.carica_allegati);
        btnCaricaAllegati.setOnClickListener(view -> {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle(getString(R.string.info));
            alertDialog.setMessage(getString(R.string.aggiungi_allegati));

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.carica_files), (dialog1, which) -> {
                dialog1.dismiss();
                mAction = PICK_IMAGE_FROM_FILE;
                ShowDialogFilePicker();
            });

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.carica_foto),
                    (dialog1, which) -> {
                        dialog1.dismiss();

                        activity.checkMyPermissions(new ArrayList<String>() {
                            {
                                add(Manifest.permission.CAMERA);
                            }
                        }, new MyPermissionCheckerListener() {
                            @Override
                            public void permissionAccept() {
                                mAction = PICK_IMAGE_FROM_FILE;

                                selectImage(mAction);
                            }

                            @Override
                            public void permissionRefused() {

                            }
                        });
                    });
            alertDialog.show();
        });

        // Shown with the list: the same two choices plus a third button that takes a photo with
        // the camera.
        ViewGroup btnCaricaAllegati2 = (ViewGroup) view.findViewById(R.id.carica_allegati_2);
        btnCaricaAllegati2.setOnClickListener(view -> {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle(getString(R.string.info));
            alertDialog.setMessage(getString(R.string.aggiungi_allegati));

            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.carica_files), (dialog1, which) -> {
                dialog1.dismiss();
                mAction = PICK_IMAGE_FROM_FILE;
                ShowDialogFilePicker();
            });

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.carica_foto), (dialog1, which) -> {
                dialog1.dismiss();

                activity.checkMyPermissions(new ArrayList<String>() {
                    {
                        add(Manifest.permission.CAMERA);
                    }
                }, new MyPermissionCheckerListener() {
                    @Override
                    public void permissionAccept() {
                        mAction = PICK_IMAGE_FROM_FILE;

                        selectImage(mAction);
                    }

                    @Override
                    public void permissionRefused() {

                    }
                });
            });

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.scatta_foto), (dialog1, which) -> {
                dialog1.dismiss();
                mAction = PICK_FROM_CAMERA;

                activity.checkMyPermissions(new ArrayList<String>() {
                    {
                        add(Manifest.permission.CAMERA);
                    }
                }, new MyPermissionCheckerListener() {
                    @Override
                    public void permissionAccept() {
                        mAction = PICK_FROM_CAMERA;

                        selectImage(mAction);
                    }

                    @Override
                    public void permissionRefused() {

                    }
                });
            });
            alertDialog.show();
        });


        // SubSectionActivity hosts always show the add buttons and show the placeholder only for
        // an empty list. Other hosts swap the two, so with no attachments only the placeholder is
        // visible.
        if (activity instanceof SubSectionActivity) {
            layout_pulsanti.setVisibility(View.VISIBLE);
            if (allegati.size() == 0) {
                layout_placeholder.setVisibility(View.VISIBLE);
            } else {
                layout_placeholder.setVisibility(View.GONE);
            }
        } else {
            if (allegati.size() == 0) {
                layout_placeholder.setVisibility(View.VISIBLE);
                layout_pulsanti.setVisibility(View.GONE);
            } else {
                layout_placeholder.setVisibility(View.GONE);
                layout_pulsanti.setVisibility(View.VISIBLE);
            }
        }
    }

    // ------------------------------------------------ activities --------------------------------------------------------
    private int mAction = -1;
    /**
     * These values are both the action stored in mAction and the request codes that
     * onActivityResult checks.
     */
    private static final int PICK_FROM_CAMERA = 71;
    private static final int PICK_IMAGE_FROM_FILE = 72;
    private static final int PICK_FILE = 73;
    /**
     * The file the camera app writes to; kept in a field and saved in the instance state because
     * the result Intent does not carry its path.
     */
    File fileImageCapture;
    /**
     * Holds either the content Uri given to the camera or the last single Uri returned by a
     * picker.
     */
    private Uri mImageCaptureUri;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restore in onCreateView; File is Serializable, so it can go into the
        // Bundle this way.
        outState.putSerializable("fileImageCapture", fileImageCapture);
    }

    /**
     * Opens the system document picker for any MIME type, with multiple selection allowed; the
     * result comes back under PICK_FILE.
     */
    public void ShowDialogFilePicker() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(android.content.Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, PICK_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, and the pending camera file is left as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        String path;
        // The camera result carries no data, so the photo is found through fileImageCapture, and
        // nothing is uploaded unless the file exists.
        if (requestCode == PICK_FROM_CAMERA) {
            if (fileImageCapture != null && fileImageCapture.exists()) {
                path = fileImageCapture.getPath();
            } else {
                path = null;
            }

            if (path != null) {
                uploadFile(path);
            }
        } else if (requestCode == PICK_IMAGE_FROM_FILE || requestCode == PICK_FILE) {
            // A multiple selection comes in ClipData. An entry with a null Uri, or one that
            // URIUtil cannot resolve, stays null in the array, and uploadMultipleFiles skips it.
            if (data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                int count = data.getClipData().getItemCount();
                String[] paths = new String[count];
                for (int i = 0; i < count; i++) {
                    Uri uri = data.getClipData().getItemAt(i).getUri();
                    if (uri != null) {
                        paths[i] = URIUtil.getRealPathFromURI(activity, uri);
                    }
                }

                uploadMultipleFiles(paths);
            } else if (data.getData() != null) {
                mImageCaptureUri = data.getData();

                path = URIUtil.getRealPathFromURI(activity, mImageCaptureUri);
                if (path == null) {
                    path = mImageCaptureUri.getPath();
                }

                if (path != null) {
                    uploadFile(path);
                }
            }
        }

    }

    /**
     * Each path that is non-null, non-empty and points to an existing file starts its own separate
     * upload; the others are skipped silently.
     */
    public void uploadMultipleFiles(String[] paths) {
        for (String filePath : paths) {
            if (filePath != null && !filePath.isEmpty()) {
                File f = new File(filePath);
                if (f.exists()) {
                    uploadFile(f.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Creates a pending entry marked in progress and starts the upload. The entry is then added to
     * the list at once and a new adapter is attached, so the row is visible while the transfer
     * runs. The callbacks later change or remove this same object.
     */
    public void uploadFile(String filePath) {
        Allegato file;
        String fileExt;
        String fileNameOrig;

        fileNameOrig = new File(filePath).getName();
        // The extension is everything after the last dot, e.g. "/docs/report.v2.pdf" gives "pdf".
        // Only the file name is examined. With no dot, the extension is empty.
        int dotIndex = fileNameOrig.lastIndexOf(".");
        fileExt = (dotIndex >= 0) ? fileNameOrig.substring(dotIndex + 1) : "";

        file = new Allegato();
        file.setFileOrigName(fileNameOrig);
        file.setFilePath(filePath);
        file.setFileExt(fileExt);
        file.setInProgress(true);

        // The same id, token, module and section rules as in onLoad decide where the file is
        // attached.
        WsAllegati.uploadAllegato((idModule != -1) ? String.valueOf(idModule) : null, client_token, moduleType, file, allegati_section_type, section_id, new ApiCallback() {
            @Override
            public void onResponse(int httpStatusCode, JSONObject response) {
                if (httpStatusCode == HttpURLConnection.HTTP_OK) {
                    try {
                        int statusCode = response.getInt("status_code");
                        String message = response.getString("message");

                        // On success, the server's id, name, size and path replace the local
                        // values; the size comes back as a double and is stored as a float, and
                        // the in-progress flag is cleared.
                        if (statusCode == 1) {
                            JSONObject data = response.getJSONObject("data");
                            double file_size = data.getDouble("file_size");
                            String file_path = data.getString("file_path");
                            String file_id = data.getString("file_id");
                            String file_name = data.getString("file_name");

                            file.setFile_id(file_id);
                            file.setFileName(file_name);
                            file.setFileSize((float) file_size);
                            file.setInProgress(false);
                            file.setFilePath(file_path);

                            // After the fragment is detached, getActivity() is null, so the list
                            // is still updated but the adapter is not notified.
                            if (getActivity() != null) {
                                allegatiEditAdapter.notifyDataSetChanged();
                            }
                            // Returns early so the success path skips the removal below, which
                            // every failure path reaches.
                            return;
                        } else {
                            Ws.checkWsStatusCode(statusCode, message);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                // upload failed: drop the pending entry from the list
                allegati.remove(file);
                if (getActivity() != null) {
                    allegatiEditAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(ApiError apiError) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // Same 999 rule as in onLoad; whatever the message, the pending entry is removed
                // afterwards.
                if (apiError.getCode() != 999) {
                    JSONObject errorResponse = apiError.getData();
                    if (errorResponse != null) {
                        try {
                            int statusCode = errorResponse.getInt("status_code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            String message = errorResponse.getString("message");
                            Ws.checkWsStatusCode(-1, message);
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }

                allegati.remove(file);
                if (getActivity() != null) {
                    allegatiEditAdapter.notifyDataSetChanged();
                }
            }
        });

        // The placeholder is hidden and the buttons shown because the list is about to hold at
        // least this pending entry.
        layout_placeholder.setVisibility(View.GONE);
        layout_pulsanti.setVisibility(View.VISIBLE);

        allegati.add(file);
        lv_allegati.setVisibility(View.VISIBLE);
        allegatiEditAdapter = new AllegatiEditAdapter(activity, allegati, moduleType);
        lv_allegati.setAdapter(allegatiEditAdapter);
    }

    /**
     * Names the file IMG_ followed by the local time as yyyyMMdd_HHmmss plus .jpg, in the app's
     * external cache directory; two photos taken in the same second get the same name. The file is
     * not created here, only its path.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp;

        File storageDir = getActivity().getExternalCacheDir();
        storageDir.mkdirs();

        File path = new File(storageDir, imageFileName + ".jpg");

        return path;
    }

    /**
     * The parameter hides the mAction field; callers pass the field's value. Any other value than
     * the two handled actions does nothing.
     */
    private void selectImage(int mAction) {
        if (mAction == PICK_FROM_CAMERA) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                // Stored in the field before launching, so the result and saved instance state can
                // find the photo.
                this.fileImageCapture = createImageFile();

                // FileProvider.getUriForFile throws unless this authority and the cache directory
                // match a provider declared in the manifest. Any exception here means the camera
                // is never started and a generic error is shown to the user.
                mImageCaptureUri = FileProvider.getUriForFile(activity,
                        "app.landenor.syncrogest.com.vansuita.pickimage.provider",
                        this.fileImageCapture);

                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                startActivityForResult(intent, PICK_FROM_CAMERA);
            } catch (Exception e) {
                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
        } else if (mAction == PICK_IMAGE_FROM_FILE) {
            // Opens the image picker with multiple selection; results come back under
            // PICK_IMAGE_FROM_FILE and are handled like document-picker results.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_FROM_FILE);
        }
    }

    /**
     * Implemented by SubSectionActivity hosts; onFinishUpdateAllegatiCancel is called when the
     * user presses BACK in the bottom bar.
     */
    public interface OnFinishUpdateAllegatiListener {
        void onFinishUpdateAllegatiCancel();
    }
}
