/*
 * Binds attachments to RecyclerView rows that swipe open to reveal rename and delete actions and
 * that open the file when tapped. onBindViewHolder ties each row's swipe layout to one shared
 * ViewBinderHelper, keyed by file id, closes it, and hands the Allegato to
 * SwipeViewHolder.bindData. bindData fills name, size and icon and decides which actions are
 * visible. It also installs click listeners that call WsAllegati or ApiUtil and keep a loading
 * dialog up until the callback returns. Rename and delete change the attachments list or its items
 * in place and redraw with notifyDataSetChanged; items in progress show a progress bar and ignore
 * all three actions.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.Allegato;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.ApiUtil;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsAllegati;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AllegatiEditAdapter extends RecyclerView.Adapter<AllegatiEditAdapter.SwipeViewHolder> {


    /**
     * Used to inflate views, resolve strings, build dialogs and toasts, and start the viewer
     * activity.
     */
    private Activity context;
    /**
     * Held by reference, so a successful delete also removes the item from the caller's list.
     */
    private ArrayList<Allegato> attachments;

    /**
     * Affects only whether the delete action is offered.
     */
    private ModuleType moduleType;


    public AllegatiEditAdapter(Activity context, ArrayList<Allegato> attachments, ModuleType moduleType) {
        this.context = context;
        this.attachments = attachments;
        this.moduleType = moduleType;

    }

    /**
     * The whole reference is replaced rather than merged into the old list.
     */
    public void setAttachments(ArrayList<Allegato> attachments) {
        ArrayList<Allegato> returnColli = new ArrayList<>();

        this.attachments = attachments;

        notifyDataSetChanged(); // Let the adapter know the data has changed
    }

    @Override
    public SwipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Not attached here because the RecyclerView attaches the row itself.
        View itemView = layoutInflater.inflate(R.layout.listitem_allegato_edit, parent, false);

        return new SwipeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SwipeViewHolder holder, int position) {
        // Opening one row closes any other open row.
        viewBinderHelper.setOpenOnlyOne(true);
        // Open or closed state is stored under the file id string, so rows with equal ids would
        // share one state.
        viewBinderHelper.bind(holder.swipelayout, String.valueOf(attachments.get(position).getFile_id()));
        // Each freshly bound row starts closed, even if the recycled holder was left swiped open.
        viewBinderHelper.closeLayout(String.valueOf(attachments.get(position).getFile_id()));

        holder.bindData(attachments.get(position));
    }

    /**
     * One helper serves every row, so it is the single place that remembers swipe state across
     * recycling.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();


    @Override
    public int getItemCount() {
        return attachments.size();
    }



    /**
     * Holds one row's views; bindData rewires it to each new item it shows.
     */
    class SwipeViewHolder extends RecyclerView.ViewHolder {

        private SwipeRevealLayout swipelayout;

        RelativeLayout layoutEdit;
        private ImageView txtEdit;

        RelativeLayout layoutDelete;
        private ImageView txtDelete;

        LinearLayout linear_allegato_edit;

        TextView allegato_nome;
        TextView allegato_size;
        ImageView allegato_image;

        ProgressBar progressBarUpload;

        /**
         * All views are looked up once per holder and reused on every later bind.
         */
        SwipeViewHolder(View itemView) {
            super(itemView);
            allegato_nome = itemView
                    .findViewById(R.id.allegato_nome);
            allegato_size = itemView
                    .findViewById(R.id.allegato_size);
            allegato_image = itemView
                    .findViewById(R.id.allegato_image);

            progressBarUpload = itemView.findViewById(R.id.progressBarUpload);

            linear_allegato_edit = itemView.findViewById(R.id.linear_allegato_edit);

            txtEdit =  itemView.findViewById(R.id.txtEdit);
            txtDelete =  itemView.findViewById(R.id.txtDelete);

            swipelayout = itemView.findViewById(R.id.swipelayout);

            layoutEdit = itemView.findViewById(R.id.layoutEdit);
            layoutDelete = itemView.findViewById(R.id.layoutDelete);

        }

        /**
         * Listeners are set again on every bind, each capturing this objectItem, so a recycled
         * holder always acts on the item it currently shows.
         */
        void bindData(Allegato objectItem) {

            // While an upload is in progress neither action is offered; the progress bar at the
            // end of this method shows instead.
            if(objectItem.isInProgress()) {
                layoutDelete.setVisibility(View.GONE);
                layoutEdit.setVisibility(View.GONE);
            } else {
                layoutEdit.setVisibility(View.VISIBLE);

                // In this module the delete action depends on canDelete of the static intervento
                // held by UpdateIntervento, which must be set while these rows bind.
                if(moduleType == ModuleType.MOD_INTERVENTI) {
                    if(UpdateIntervento.intervento.canDelete(context)) {
                        layoutDelete.setVisibility(View.VISIBLE);
                    } else {
                        layoutDelete.setVisibility(View.GONE);
                    }
                } else {
                    layoutDelete.setVisibility(View.VISIBLE);
                }

            }

            // Uses the original name only when the stored name is null.
            if(objectItem.getFileName() != null) {
                allegato_nome.setText(objectItem.getFileName());
            } else if (objectItem.getFileOrigName() != null) {
                allegato_nome.setText(objectItem.getFileOrigName());
            }

            if(objectItem.getFileSize() != null) {

                double bytes = objectItem.getFileSize();

                // Pads to two integer digits and keeps up to three decimals, e.g. 5.5 gives "05.5"
                // and 1234.5678 gives "1234.568". Separators follow the default locale, and the
                // size is not scaled before the suffix.
                NumberFormat formatter = new DecimalFormat("00.###");

                allegato_size.setText(formatter.format(bytes).toString() + " KB");
            }

            String ext = objectItem.getFileExt();

            allegato_image.setVisibility(View.VISIBLE);

            // Ordered substring tests where the first match wins, e.g. ".tgz" gives the zip icon
            // and ".xhtml" the html icon; unmatched extensions get the generic document icon.
            if((ext.contains("jpg")) || (ext.contains("jpeg")) ||
                    (ext.contains("png")) || (ext.contains("bmp"))) {
                allegato_image.setImageResource(R.drawable.icons8_image_file_50);
            } else if ((ext.contains("zip")) ||
                    (ext.contains("7z")) || (ext.contains("rar")) || (ext.contains("tgz"))){
                allegato_image.setImageResource(R.drawable.ic_icons8_zip_50);
            } else if (ext.contains("xml")) {
                allegato_image.setImageResource(R.drawable.ic_icons8_xml_50);
            } else if (ext.contains("otf")) {
                allegato_image.setImageResource(R.drawable.ic_icons8_otf_50);
            } else if (ext.contains("pdf")) {
                allegato_image.setImageResource(R.drawable.ic_icons8_pdf_50_2);
            } else if (ext.contains("txt")) {
                allegato_image.setImageResource(R.drawable.ic_icons8_document_50);
            } else if (ext.contains("html")) {
                allegato_image.setImageResource(R.drawable.ic_icons8_html_filetype_50);
            } else if (ext.contains("mp3")) {
                allegato_image.setImageResource(R.drawable.ic_icons8_audio_file_50);
            } else if (ext.contains("gif")) {
                allegato_image.setImageResource(R.drawable.ic_icons8_gif_50);
            } else {
                allegato_image.setImageResource(R.drawable.ic_icons8_document_50);
            }

            // Rename flow: a dialog collects the new name, and the change is sent to the server.
            layoutEdit.setOnClickListener(v -> {

                // Re-checked at click time because the item may have entered progress after this
                // row was bound.
                if(objectItem.isInProgress()) {
                    return;
                }

                LayoutInflater li = context.getLayoutInflater();

                // Inflated without a parent since setView below attaches it to the dialog.
                View dialogView = li.inflate(R.layout.dialog_file_title, null);

                AlertDialog alert = new AlertDialog.Builder(context).create();
                alert.setTitle(context.getString(R.string.attachment_name));
                // Only the two buttons can close the dialog.
                alert.setCancelable(false);
                alert.setMessage(context.getString(R.string.enter_the_new_name_to_use_for_the_selected));

                final EditText etComment = (EditText) dialogView.findViewById(R.id.etComments);

                // Prefilled with the current stored name, which may be null when only the original
                // name is shown.
                etComment.setText(objectItem.getFileName());

                alert.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.edit_dialog), (dialog, which) -> {
                    String newFileName = etComment.getText().toString();
                    // A blank or whitespace-only entry sends nothing; a valid name is sent as
                    // typed, surrounding spaces included.
                    if (!newFileName.trim().isEmpty()) {

                        // The name is set on the item before the request so that the request
                        // carries it. The previous name is restored if the server rejects it.
                        String oldFileName = objectItem.getFileName();
                        objectItem.setFileName(newFileName);

                        LoadingDialog.getLoadingDialog(context).show();
                        WsAllegati.updateAllegato(objectItem, new ApiCallback() {
                            @Override
                            public void onResponse(int statusCode, JSONObject wsResponse) {
                                LoadingDialog.getLoadingDialog(context).dismiss();

                                // Success needs both HTTP 200 and a JSON status_code of 1.
                                if (statusCode == 200) {
                                    try {
                                        int jsonStatusCode = wsResponse.getInt("status_code");
                                        String message = wsResponse.getString("message");

                                        if (jsonStatusCode == 1) {

                                            // Redraws so the row shows the name already set on the
                                            // item.
                                            notifyDataSetChanged();

                                        } else {
                                            objectItem.setFileName(oldFileName);
                                            // Other codes are handed to Ws.checkWsStatusCode
                                            // together with the server message.
                                            Ws.checkWsStatusCode(jsonStatusCode, message);
                                        }
                                    } catch (JSONException e) {
                                        // A missing status_code or message key lands here, and the
                                        // name is rolled back.
                                        objectItem.setFileName(oldFileName);
                                        Toast.makeText(context, R.string.generic_error,
                                                Toast.LENGTH_SHORT).show();

                                    }
                                } else {
                                    objectItem.setFileName(oldFileName);
                                    Toast.makeText(context, R.string.generic_error,
                                            Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onFail(ApiError error) {
                                LoadingDialog.getLoadingDialog(context).dismiss();
                                objectItem.setFileName(oldFileName);

                                // The name is restored for every failure, but code 999 gets no
                                // toast.
                                if(error.getCode() != 999) {
                                    Toast.makeText(context, R.string.generic_error,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                });

                // Cancel only closes the dialog; the item is not touched.
                alert.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.default_button_cancel), (dialog, which) -> {
                    alert.dismiss();
                });
                alert.setView(dialogView);
                alert.show();
            });

            // Delete flow: the request goes out as soon as the button is tapped, with no
            // confirmation step.
            layoutDelete.setOnClickListener(v -> {

                if(objectItem.isInProgress()) {
                    return;
                }

                // The loading dialog is dismissed in each callback branch below.
                LoadingDialog.getLoadingDialog(context).show();
                WsAllegati.deleteAllegato(objectItem, new ApiCallback() {
                    @Override
                    public void onResponse(int statusCode, JSONObject wsResponse) {
                        LoadingDialog.getLoadingDialog(context).dismiss();

                        if (statusCode == 200) {
                            try {
                                int jsonStatusCode = wsResponse.getInt("status_code");
                                String message = wsResponse.getString("message");

                                if (jsonStatusCode == 1) {

                                    // The item is found by indexOf, which uses equals, and removed
                                    // from the shared list before all rows redraw.
                                    attachments.remove(attachments.indexOf(objectItem));
                                    notifyDataSetChanged();

                                } else {
                                    // Any other code leaves the item in the list and passes the
                                    // code to Ws.checkWsStatusCode.
                                    Ws.checkWsStatusCode(jsonStatusCode, message);
                                }
                            } catch (JSONException e) {
                                Toast.makeText(context, R.string.generic_error,
                                        Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            Toast.makeText(context, R.string.generic_error,
                                    Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFail(ApiError error) {
                        // Network failures only report a generic error; the list is unchanged.
                        LoadingDialog.getLoadingDialog(context).dismiss();
                        Toast.makeText(context, R.string.generic_error,
                                Toast.LENGTH_SHORT).show();
                    }
                });

            });


            // Opens the attachment, downloading it into the app's download folder first when no
            // local copy exists.
            linear_allegato_edit.setOnClickListener(v -> {

                if(objectItem.isInProgress()) {
                    return;
                }

                Log.i("AllegatiEdit", "CAMERA permission has already been granted.");

                try {

                    // The local name comes from generateNameFileDownload, so an existing file with
                    // that name is reused instead of downloaded again.
                    final File file = new File(AppUtility.getAppFolderDownload(context)
                            , objectItem.generateNameFileDownload());

                    if (!file.exists()) {

                        LoadingDialog.getLoadingDialog(context).show();
                        // Downloads from the item's file path straight into the target file.
                        ApiUtil.downloadFile(objectItem.getFilePath(), file, new ApiCallback() {
                            @Override
                            public void onResponse(int statusCode, JSONObject output) {
                                LoadingDialog.getLoadingDialog(context).dismiss();

                                // If the download produced the file, open it with a viewer app
                                if (file.exists()) {
                                    MimeTypeMap myMime = MimeTypeMap.getSingleton();
                                    Intent newIntent = new Intent(Intent.ACTION_VIEW);
                                    // Dots are stripped before the lookup, e.g. ".pdf" becomes
                                    // "pdf" and maps to "application/pdf"; an unknown extension
                                    // yields a null type.
                                    String mimeType = myMime.getMimeTypeFromExtension(objectItem.getFileExt().replaceAll(Pattern.quote("."), ""));
                                    // The authority must match a FileProvider declared with a path
                                    // that covers the download folder, or getUriForFile throws
                                    // IllegalArgumentException.
                                    newIntent.setDataAndType(FileProvider.getUriForFile(context,
                                            "app.landenor.syncrogest.com.vansuita.pickimage.provider", file),mimeType);
                                    // NEW_TASK lets the viewer start in its own task, and the read
                                    // grant lets it open the content URI.
                                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    try {
                                        context.startActivity(newIntent);
                                    } catch (android.content.ActivityNotFoundException e) {
                                        Toast.makeText(context, context.getString(R.string.no_handler_this_type_file), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }

                            // A failed download only closes the loading dialog; nothing is opened
                            // and no message is shown.
                            @Override
                            public void onFail(ApiError error) {
                                LoadingDialog.getLoadingDialog(context).dismiss();

                            }
                        });

                    } else {

                        // The file is already downloaded: open it with a viewer app
                        MimeTypeMap myMime = MimeTypeMap.getSingleton();
                        Intent newIntent = new Intent(Intent.ACTION_VIEW);
                        // Same MIME lookup and FileProvider URI as the download branch, used for
                        // the cached copy.
                        String mimeType = myMime.getMimeTypeFromExtension(objectItem.getFileExt().replaceAll(Pattern.quote("."), ""));
                        newIntent.setDataAndType(FileProvider.getUriForFile(context,
                                "app.landenor.syncrogest.com.vansuita.pickimage.provider", file),mimeType);
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            context.startActivity(newIntent);
                        } catch (android.content.ActivityNotFoundException e) {
                            Toast.makeText(context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                        }

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            });

            // Progress is shown for in-progress items, matching the hidden actions and the early
            // returns in each listener.
            if(objectItem.isInProgress()) {
                progressBarUpload.setVisibility(View.VISIBLE);
            } else {
                progressBarUpload.setVisibility(View.GONE);
            }
        }
    }

}
