/*
 * Form for writing a note on a ticket with at most one attachment, which can be a camera photo, a
 * gallery image or any document. The host activity must implement OnFinishListener and also be a
 * ParentUnlogged, which runs the permission checks. Save calls uploadDocument. Without an
 * attachment it goes straight to salva(null); otherwise it uploads through
 * WsAllegati.uploadAllegato and then calls salva(file_id). salva posts the note through
 * WsTicket.saveNota and reports the new id to the listener. The chosen attachment lives in path,
 * which onActivityResult sets and the cancel icon clears, and one loading dialog spans the upload
 * and the save.
 */
package app.landenor.syncrogest.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.ParentUnlogged;
import app.landenor.syncrogest.entities.Allegato;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.entities.interfaces.MyPermissionCheckerListener;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.URIUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsEditText;
import app.landenor.syncrogest.utils.views.CapsTextView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsAllegati;
import app.landenor.syncrogest.webservice.WsTicket;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Compilazione di una nota su ticket
 */
public class AddNoteTicketFragment extends GenericFragment {
    /**
     * Request codes. Camera and gallery requests are launched through the activity, so their
     * results reach onActivityResult here only when the host passes them on; PICK_FILE is launched
     * by the fragment itself.
     */
    public static final int PICK_FROM_CAMERA = 0x47;
    public static final int PICK_IMAGE_FROM_FILE = 0x48;
    private static final int PICK_FILE = 0x49;

    /**
     * title_id or subtitle_id 0 hides that view, and module_id above 0 is appended to the title.
     * reply_id -1 sends no reply_to, and ticket_id may be a numeric id or a non-numeric guid.
     */
    public static AddNoteTicketFragment newInstance(int title_id, int subtitle_id, int info_id, String ticket_id, boolean commento, int reply_id, int module_id) {
        AddNoteTicketFragment fragment = new AddNoteTicketFragment();

        Bundle b = new Bundle();
        b.putInt("title_id", title_id);
        b.putInt("subtitle_id", subtitle_id);
        b.putInt("info_id", info_id);
        b.putString("ticket_id", ticket_id);
        b.putBoolean("commento", commento);
        b.putInt("reply_id", reply_id);
        b.putInt("module_id", module_id);
        fragment.setArguments(b);

        return fragment;
    }

    /**
     * The host implements this: cancel is called from Back, and saved is called once the server
     * returns the inserted note id, together with the close-ticket switch state.
     */
    public interface OnFinishListener {
        void onNoteTicketCancel();

        void onNoteTicketSaved(int note_id, boolean chiudi_ticket);
    }


    private OnFinishListener mListener;
    private Activity activity;
    private Uri mImageCaptureUri;
    private int title_id;
    private int subtitle_id;
    private int info_id;
    private int module_id;
    private boolean commento = false;
    private String ticket_id;
    private LinearLayout chiudi_ticket_container;
    private Switch chiudi_ticket_switch;
    private LinearLayout allegato_note_container;
    private ImageView allegato_note_cancel;
    private CapsEditText nota;
    private CapsTextView allegato_note;
    private int reply_id;
    /**
     * Camera output file; it is kept in the saved state so that after the activity is recreated
     * during capture, onActivityResult can still find the photo.
     */
    File fileImagePickFromCamera;
    private View view;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("fileImagePickFromCamera", fileImagePickFromCamera);
    }

    private String TAG = "AddNoteTicketFragmetn";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragupd_add_nota_ticket, container, false);
        if (savedInstanceState != null) {
            // Restores the camera file before any result is delivered; without this, a photo taken
            // across a recreation would be ignored.
            fileImagePickFromCamera = (File) savedInstanceState.getSerializable("fileImagePickFromCamera");
        }

        // Both casts hinge on the host: it must implement OnFinishListener here, and the
        // permission buttons later cast it to ParentUnlogged.
        mListener = (OnFinishListener) (activity = getActivity());

        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);
        commento = getArguments().getBoolean("commento", false);
        ticket_id = getArguments().getString("ticket_id", null);
        // reply_id and module_id default to -1 when absent, which disables reply_to and the number
        // in the title.
        reply_id = getArguments().getInt("reply_id", -1);
        module_id = getArguments().getInt("module_id", -1);

        final BottomBarView bbv = view.findViewById(R.id.bottom_bar);
        bbv.addButton(BottomBarButton.BACK, v -> {
            if (mListener != null) {
                mListener.onNoteTicketCancel();
            }
        });
        // Save goes through uploadDocument so that any attachment is uploaded before the note that
        // references it.
        bbv.addButton(BottomBarButton.SAVE, v -> uploadDocument());

        TextView dialog_title = view.findViewById(R.id.dialog_title);
        // For example, a valid title_id with module_id 42 shows "<title> n°42", module_id 0 or
        // below shows the title alone, and title_id 0 hides the view.
        if (title_id > 0) {
            if (module_id > 0) {
                dialog_title.setText(getString(title_id) + " n°" + module_id);
            } else {
                dialog_title.setText(getString(title_id));
            }
        } else
            dialog_title.setVisibility(View.GONE);

        TextView dialog_subtitle = view.findViewById(R.id.dialog_subtitle);
        if (subtitle_id > 0) {
            dialog_subtitle.setText(subtitle_id);
        } else
            dialog_subtitle.setVisibility(View.GONE);

        allegato_note_container = view.findViewById(R.id.allegato_note_container);
        allegato_note_cancel = view.findViewById(R.id.allegato_note_cancel);
        nota = view.findViewById(R.id.nota);
        allegato_note = view.findViewById(R.id.allegato_note);
        // Tapping the attachment row offers three sources. Each button records mAction and asks
        // ParentUnlogged for the CAMERA permission, and the picker opens only on acceptance; a
        // refusal does nothing.
        allegato_note_container.setOnClickListener(v -> {
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setTitle(getString(R.string.info));
            dialog.setMessage(getString(R.string.aggiungi_allegato));
            // Neutral button: opens the generic document picker.
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.allega_un_file), (dialog1, which) -> {
                dialog1.dismiss();

                mAction = PICK_IMAGE_FROM_FILE;
                ((ParentUnlogged) activity).checkMyPermissions(new ArrayList<String>() {{
                    add(Manifest.permission.CAMERA);
                }}, new MyPermissionCheckerListener() {
                    @Override
                    public void permissionAccept() {
                        ShowDialogFilePicker();
                    }

                    @Override
                    public void permissionRefused() {
                    }
                });
            });
            // Negative button: picks an image from the gallery.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.carica_una_foto), (dialog12, which) -> {
                dialog12.dismiss();

                mAction = PICK_IMAGE_FROM_FILE;
                ((ParentUnlogged) activity).checkMyPermissions(new ArrayList<String>() {{
                    add(Manifest.permission.CAMERA);
                }}, new MyPermissionCheckerListener() {
                    @Override
                    public void permissionAccept() {
                        selectImage(mAction);
                    }

                    @Override
                    public void permissionRefused() {
                    }
                });
            });
            // Positive button: takes a new photo with the camera.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.scatta_foto), (dialog13, which) -> {
                dialog13.dismiss();

                mAction = PICK_FROM_CAMERA;
                ((ParentUnlogged) activity).checkMyPermissions(new ArrayList<String>() {{
                    add(Manifest.permission.CAMERA);
                }}, new MyPermissionCheckerListener() {
                    @Override
                    public void permissionAccept() {
                        selectImage(mAction);
                    }

                    @Override
                    public void permissionRefused() {
                    }
                });
            });
            dialog.show();
        });
        // Clearing path makes the next save skip the upload and send the note without a file.
        allegato_note_cancel.setOnClickListener(v -> {
            allegato_note_cancel.setVisibility(View.GONE);
            allegato_note.setText("");
            path = null;
        });

        chiudi_ticket_container = view.findViewById(R.id.chiudi_ticket_container);
        chiudi_ticket_switch = view.findViewById(R.id.chiudi_ticket_switch);
        // The close-ticket switch is shown only for comments, matching salva, which sends
        // chiudi_ticket only when commento is true.
        if (commento) {
            chiudi_ticket_container.setVisibility(View.VISIBLE);
        } else {
            chiudi_ticket_container.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Last picker chosen in the attachment dialog, passed to selectImage.
     */
    private int mAction = -1;


    /**
     * Creates an empty JPEG named IMG_ plus a yyyyMMdd_HHmmss timestamp in the external cache
     * directory. Two captures in the same second get the same name, so createNewFile leaves the
     * existing file in place and the same File is returned. An IOException is only printed, and
     * the File is returned anyway.
     */
    private File createImageFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp;
        File storageDir = getActivity().getExternalCacheDir();
        storageDir.mkdirs();
        File image = new File(storageDir, imageFileName + ".jpg");
        try {
            image.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

    /**
     * Mostra le opzioni per selezionare una immagine
     *
     * @param action tipo di azione richiesta
     */
    private void selectImage(int action) {
        switch (action) {
            case PICK_FROM_CAMERA:
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    // The target file is created first and exposed through FileProvider, then
                    // passed as EXTRA_OUTPUT so the camera writes the full image there. Any
                    // exception here is printed and no camera is started.
                    fileImagePickFromCamera = createImageFile();

                    mImageCaptureUri = FileProvider.getUriForFile(activity, "app.landenor.syncrogest" + ".com.vansuita.pickimage.provider", fileImagePickFromCamera);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                    activity.startActivityForResult(cameraIntent, PICK_FROM_CAMERA);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case PICK_IMAGE_FROM_FILE:
                // ACTION_PICK on external images returns a content URI, which onActivityResult
                // resolves to a path.
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(intent, PICK_IMAGE_FROM_FILE);
                break;
        }
    }

    /**
     * Opens the system document picker for a single file of any MIME type; since it uses the
     * fragment's own startActivityForResult, the result comes straight back here.
     */
    public void ShowDialogFilePicker() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        startActivityForResult(intent, PICK_FILE);
    }

    /**
     * Path of the chosen attachment, or null for none; uploadDocument reads it to decide whether
     * to upload first.
     */
    String path = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick returns early and keeps any earlier attachment.
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == PICK_FROM_CAMERA) {
            // For a camera result the photo is taken from the pre-created file, provided that file
            // still exists.
            if (fileImagePickFromCamera != null && fileImagePickFromCamera.exists())
                path = fileImagePickFromCamera.getAbsolutePath();
        } else if (requestCode == PICK_IMAGE_FROM_FILE || requestCode == PICK_FILE) {
            if (data != null) {
                mImageCaptureUri = data.getData();
                if (mImageCaptureUri != null) {
                    // The content URI is turned into a file path by URIUtil, and if that yields
                    // null the URI's own path component is used instead.
                    path = URIUtil.getRealPathFromURI(activity, mImageCaptureUri);
                    if (path == null) {
                        path = mImageCaptureUri.getPath();
                    }
                }
            }
        }

        // The file name and the cancel icon appear whenever path is set, including an earlier path
        // kept when this result set none.
        if (path != null) {
            File f = new File(path);
            allegato_note.setText(f.getName());
            allegato_note_cancel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves the note. A null file_id means no attachment, and the loading dialog is opened here.
     * Otherwise uploadDocument has already shown it. Whitespace-only text sends nothing and
     * closes the dialog.
     */
    private void salva(String file_id) {
        String info = nota.getText().toString();
        if (info.trim().isEmpty()) {
            LoadingDialog.getLoadingDialog(activity).dismiss();
            return;
        }

        // The switch is read once, into a final value, so the callback reports the state at the
        // moment of saving.
        final boolean chiudi_ticket = chiudi_ticket_switch.isChecked();

        if (file_id == null) {
            LoadingDialog.getLoadingDialog(activity).show();
        }

        // ticket_id is sent exactly as given, whether or not it parses as an integer.
        ArrayList<NameValue> params = new ArrayList<>();
        try {
            Integer.parseInt(ticket_id);
            params.add(new NameValue("ticket_id", String.valueOf(ticket_id)));
        } catch (NumberFormatException e) {
            params.add(new NameValue("ticket_id", String.valueOf(ticket_id)));
        }
        params.add(new NameValue("ticket_nota_descrizione", info));
        // A comment is public (private "0") and carries the close flag as "1" or "0"; any other
        // note is sent as private "1" with no close flag.
        if (commento) {
            params.add(new NameValue("chiudi_ticket", chiudi_ticket ? "1" : "0"));
            params.add(new NameValue("ticket_nota_private", "0"));
        } else {
            params.add(new NameValue("ticket_nota_private", "1"));
        }
        if (reply_id != -1) {
            params.add(new NameValue("reply_to", String.valueOf(reply_id)));
        }
        // Links the note to the attachment that uploadDocument just uploaded.
        if (file_id != null) {
            params.add(new NameValue("ticket_nota_file_id", file_id));
        }

        WsTicket.saveNota(params, new ApiCallback() {
            @Override
            public void onResponse(int responseCode, JSONObject jsonObject) {
                if (responseCode == 200) {
                    try {
                        // Unlike the upload response, status_code here is read as a boolean.
                        // org.json accepts true/false or those words as strings, so a numeric 1
                        // throws and ends in the generic toast.
                        boolean status_code = jsonObject.getBoolean("status_code");
                        String message = jsonObject.getString("message");
                        if (status_code) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            int inserted_id = data.getInt("inserted_id");

                            LoadingDialog.getLoadingDialog(activity).dismiss();

                            if (mListener != null) {
                                // Hands the new note id and the close choice to the host, which
                                // decides what happens next.
                                mListener.onNoteTicketSaved(inserted_id, chiudi_ticket);
                            }

                        } else {
                            LoadingDialog.getLoadingDialog(activity).dismiss();
                            // A false status is reported with -1 and the server's message.
                            Ws.checkWsStatusCode(-1, message);
                        }

                    } catch (JSONException e) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(ApiError error) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // Code 999 only closes the dialog; other failures show the message from the error
                // body if there is one, else a generic toast.
                if (error.getCode() != 999) {

                    JSONObject jsonObject = error.getData();
                    if (jsonObject != null) {
                        try {
                            String message = jsonObject.getString("message");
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

    /**
     * Without an attachment it goes straight to salva(null), which shows the loading dialog
     * itself. With one, the dialog is shown here and stays open through the upload into
     * salva(file_id).
     */
    public void uploadDocument() {
        if (path == null) {
            salva(null);
            return;
        }

        LoadingDialog.getLoadingDialog(activity).show();

        File f = new File(path);
        String mFileName = f.getName();
        // The extension is the text after the last dot, so "/cache/IMG_x.jpg" gives "jpg". A path
        // with no dot has lastIndexOf -1, which returns the whole path.
        String extension = path.substring(path.lastIndexOf(".") + 1);

        Allegato allegato = new Allegato();
        allegato.setFileOrigName(mFileName);
        allegato.setFilePath(path);
        allegato.setFileExt(extension);
        allegato.setInProgress(true);

        // A numeric ticket_id goes in id, for example "15" gives id "15", while -1 leaves both id
        // and guid null. A non-numeric value such as "a1b2" becomes guid, and a null ticket_id
        // also throws NumberFormatException, leaving guid null.
        String id = null;
        String guid = null;
        try {
            int i = Integer.parseInt(ticket_id);
            if (i != -1) {
                id = String.valueOf(i);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            guid = ticket_id;
        }
        WsAllegati.uploadAllegato(id, guid, ModuleType.MOD_TICKET, allegato, null, null, new ApiCallback() {
            @Override
            public void onResponse(int responseCode, JSONObject jsonObject) {
                if (responseCode == 200) {
                    try {
                        int status_code = jsonObject.getInt("status_code");
                        String message = jsonObject.getString("message");
                        if (status_code == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // The server's file id is passed on, and salva saves the note with the
                            // loading dialog still open.
                            String file_id = data.getString("file_id");

                            salva(file_id);
                        } else {
                            LoadingDialog.getLoadingDialog(activity).dismiss();
                            // A status other than 1 closes the dialog and reports the code with
                            // the server's message.
                            Ws.checkWsStatusCode(status_code, message);
                        }
                    } catch (JSONException e1) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFail(ApiError error) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // Code 999 only closes the dialog; otherwise the error body's message is shown, or
                // a generic toast if the body or its message is missing.
                if (error.getCode() != 999) {

                    JSONObject jsonObject = error.getData();
                    if (jsonObject != null) {
                        try {
                            jsonObject.getInt("status_code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            String message = jsonObject.getString("message");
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
