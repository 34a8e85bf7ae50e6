/*
 * Lists the notes or comments of one ticket as swipeable rows. Each row shows the author's avatar,
 * the author's shortened name in bold ahead of the note text, the creation time, optional reply
 * and attachment buttons, and a delete action revealed by swiping. onBindViewHolder sets the swipe
 * state and then hands each row to SwipeViewHolder.bindData, which fills the views and wires every
 * click. The isPrivate flag, the swipeable flag and the ticket decide whether a reply is offered
 * and what kind of note a reply creates. A confirmed deletion removes the note from the shared
 * list, refreshes the adapter and reports through the RecyclerViewCallback, while setItems
 * replaces the list and the privacy flag without a refresh.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.ParentUnlogged;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.entities.Allegato;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Nota;
import app.landenor.syncrogest.entities.Ticket;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.ticket.activities.UpdateTicket;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.AvatarView;
import app.landenor.syncrogest.webservice.ApiUtil;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsAllegati;
import app.landenor.syncrogest.webservice.WsTicket;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteTicketAdapter extends RecyclerView.Adapter<NoteTicketAdapter.SwipeViewHolder> {
    private Activity act;
    private ArrayList<Nota> note;
    RecyclerViewCallback<Nota> recyclerViewCallback;
    /**
     * When false, every row's swipe is locked; the flag is also passed to the ticket's reply
     * check.
     */
    boolean swipeable;
    /**
     * Chooses between internal notes and public comments: it goes into the reply check, picks the
     * subtitle of the reply screen, and its negation becomes that screen's commento extra.
     */
    boolean isPrivate;
    /**
     * Supplies the ticket id and the counter sent with replies, and decides through
     * isAddReplyEnable whether a reply button is shown.
     */
    Ticket ticket;
    /**
     * Keeps the open, closed and locked state per row key, so that state follows the note rather
     * than the recycled view.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();

    public NoteTicketAdapter(Activity act, ArrayList<Nota> note, RecyclerViewCallback<Nota> recyclerViewCallback, boolean swipeable, boolean isPrivate, Ticket ticket) {
        this.act = act;
        this.note = note;
        this.swipeable = swipeable;
        this.recyclerViewCallback = recyclerViewCallback;
        this.isPrivate = isPrivate;
        this.ticket = ticket;
    }

    @NonNull
    @Override
    public SwipeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(act).inflate(R.layout.itemlist_nota_ticket, parent, false);
        return new SwipeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SwipeViewHolder holder, int position) {
        // Only one row may be revealed at a time.
        viewBinderHelper.setOpenOnlyOne(true);
        // The note's getId value, as text, is the swipe-state key.
        String id = String.valueOf(note.get(position).getId());
        viewBinderHelper.bind(holder.swipelayout, id);
        // Every bind starts closed, so a recycled view never shows a stale revealed delete action.
        viewBinderHelper.closeLayout(id);
        if (!swipeable) {
            viewBinderHelper.lockSwipe(id);
        } else {
            viewBinderHelper.unlockSwipe(id);
        }

        holder.bindData(note.get(position), position);
    }

    @Override
    public int getItemCount() {
        return note.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the note's id, the same value used as the swipe-state key.
        return note.get(position).getId();
    }

    public ArrayList<Nota> getItems() {
        return note;
    }

    /**
     * Replaces the list and the privacy flag without notifying the RecyclerView, so the caller
     * must refresh; rows bound afterwards use the new isPrivate for the reply check and the reply
     * extras.
     */
    public void setItems(ArrayList<Nota> note, boolean isPrivate) {
        this.note = note;
        this.isPrivate = isPrivate;
    }

    class SwipeViewHolder extends RecyclerView.ViewHolder {

        TextView data, descrizione;
        AvatarView avatarView;
        private SwipeRevealLayout swipelayout;
        private TextView txtDelete;
        LinearLayout linearSwipe;
        LinearLayout linearRecycler;
        ImageView imgReply;
        ImageView imgAttachment;
        LinearLayout root;


        SwipeViewHolder(View itemView) {
            super(itemView);
            avatarView = (AvatarView) itemView.findViewById(R.id.avatarView);
            descrizione = (TextView) itemView.findViewById(R.id.descrizione);
            data = (TextView) itemView.findViewById(R.id.nota_data);
            imgReply = itemView.findViewById(R.id.imgReply);
            imgAttachment = itemView.findViewById(R.id.imgAttachment);
            root = itemView.findViewById(R.id.root);
            linearRecycler = itemView.findViewById(R.id.linearRecycler);
            txtDelete = itemView.findViewById(R.id.txtDelete);
            swipelayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipelayout);
            linearSwipe = itemView.findViewById(R.id.linearSwipe);
        }

        void bindData(Nota objectItem, int position) {

            String testo;

            // getNota_descrizione must not be null, because it is trimmed directly.
            testo = objectItem.getNota_descrizione().trim();
            String dateCreation = objectItem.getNota_created();
            String userName;
            // A non-empty last name is cut to its initial: Ann and Lee give "Ann L."; otherwise
            // only the first name is used.
            if (objectItem.getLname() != null && objectItem.getLname().length() > 0) {
                userName = objectItem.getFname() + " " + objectItem.getLname().charAt(0) + ".";
            } else {
                userName = objectItem.getFname();
            }

            String avatarUser = objectItem.getAvatar();
            String avatarColor = objectItem.getAvatar_color();
            String avatarTextColor = objectItem.getAvatar_text_color();

            avatarView.loadImage(userName, avatarUser, avatarColor, avatarTextColor);

            // The name is wrapped in bold tags and the whole string is parsed as HTML, so markup
            // in either the name or the note text is rendered rather than shown as literal text.
            descrizione.setText(Html.fromHtml("<b>" + userName + "</b> " + testo));

            // Year-month-day hours:minutes:seconds becomes day/month/year hours:minutes in the
            // default time zone; unparsable input is shown as it is.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            try {
                Date date = sdf.parse(dateCreation);
                String formatted = sdf2.format(date);
                data.setText(formatted);
            } catch (ParseException e) {
                data.setText(dateCreation);
            }

            // A note that is itself a reply never offers a reply button and is indented by a
            // 50-pixel left margin, since setMargins takes pixels.
            if (objectItem.isReplied()) {
                imgReply.setVisibility(View.GONE);
                imgReply.setOnClickListener(null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(50, 0, 0, 0);
                root.setLayoutParams(layoutParams);
            } else {
                PermessiUtil permessi = new PermessiUtil(act);
                // isAddReplyEnable decides from the activity, the privacy flag and the swipeable
                // flag whether this note may be answered.
                if (ticket.isAddReplyEnable(act, isPrivate, swipeable)) {
                    imgReply.setVisibility(View.VISIBLE);
                    imgReply.setOnClickListener(v -> {
                        String client_id_n;
                        // A ticket with a positive id is referenced by that id; otherwise the
                        // static UpdateTicket.client_token is sent in its place.
                        if ((ticket != null) && (ticket.getTicket_id() > 0)) {
                            client_id_n = String.valueOf(ticket.getTicket_id());
                        } else {
                            client_id_n = UpdateTicket.client_token;
                        }

                        // The extras open the add-note screen of SubSectionActivity for this
                        // ticket. commento is true for public comments, and reply_id links the new
                        // note to this one through getNota_id.
                        Intent intent = new Intent(act, SubSectionActivity.class);
                        intent.putExtra("title_id", R.string.ticket);
                        intent.putExtra("subtitle_id", isPrivate ? R.string.nuova_nota_interna : R.string.nuovo_commento);
                        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_ADD_NOTA_TICKET);
                        intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_TICKET);
                        intent.putExtra("ticket_id", client_id_n);
                        intent.putExtra("module_id", ticket.getTicket_contatore());
                        intent.putExtra("commento", !isPrivate);
                        intent.putExtra("reply_id", objectItem.getNota_id());
                        if (!act.isFinishing() && act != null && !act.isFinishing()) {
                            // 2223 is the request code the hosting activity gets back in its
                            // result callback for this screen.
                            act.startActivityForResult(intent, 2223);
                        }
                    });
                } else {
                    imgReply.setVisibility(View.GONE);
                    imgReply.setOnClickListener(null);
                }
                // The margin is reset to zero because views are recycled; without this, a row that
                // once showed a reply would keep its indent.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, 0);
                root.setLayoutParams(layoutParams);
            }

            // A nonzero file id means the note has an attachment; zero hides the icon and clears
            // its listener, so a recycled row keeps no earlier handler.
            if (objectItem.getNota_file_id() != 0) {
                imgAttachment.setVisibility(View.VISIBLE);
                imgAttachment.setOnClickListener(v -> {
                    // Opening an attachment takes two steps: fetch its metadata by file id, then
                    // open a local copy, downloading it first if it is not already there.
                    LoadingDialog.getLoadingDialog(act).show();
                    WsAllegati.getAllegato(String.valueOf(objectItem.getNota_file_id()), new ApiCallback() {
                        @Override
                        public void onResponse(int response_code, JSONObject response_body) {
                            if (response_code == 200) {
                                try {
                                    // This endpoint reports status_code as an integer, with 1
                                    // meaning success.
                                    int resultCode = response_body.getInt("status_code");
                                    String msg = null;

                                    try {
                                        msg = response_body.getString("message");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (resultCode == 1) {
                                        JSONObject data = response_body.getJSONObject("data");
                                        Allegato allegato = new Allegato(new JSONUtil(data));
                                        // The cast requires the hosting activity to be a
                                        // ParentUnlogged; any other activity type throws a
                                        // ClassCastException here.
                                        ParentUnlogged parent = ((ParentUnlogged) act);
                                        // The local path is the app's download folder plus
                                        // Allegato.generateNameFileDownload(), so a file already
                                        // saved under that name is reused instead of being fetched
                                        // again.
                                        File fileLocal = new File(AppUtility.getAppFolderDownload(act), allegato.generateNameFileDownload());

                                        if (!fileLocal.exists()) {
                                            // The dialog is shown again for the download, and each
                                            // download callback closes it.
                                            LoadingDialog.getLoadingDialog(act).show();
                                            try {
                                                ApiUtil.downloadFile(allegato.getFilePath(), fileLocal, new ApiCallback() {
                                                    @Override
                                                    public void onResponse(int response_code, JSONObject response_body) {
                                                        LoadingDialog.getLoadingDialog(act).dismiss();
                                                        // The viewer opens only if the file exists once the
                                                        // download reports back; otherwise the dialog simply
                                                        // closes.
                                                        if (fileLocal.exists()) {
                                                            MimeTypeMap mime = MimeTypeMap.getSingleton();
                                                            Intent newIntent = new Intent(android.content.Intent.ACTION_VIEW);
                                                            // Dots are removed before the lookup, so ".pdf"
                                                            // becomes "pdf", because MimeTypeMap expects the
                                                            // bare extension; an unknown extension gives a null
                                                            // type.
                                                            String type = mime.getMimeTypeFromExtension(allegato.getFileExt().replaceAll(Pattern.quote("."), ""));
                                                            // The file is exposed as a FileProvider content URI,
                                                            // and the read-grant flag lets the receiving app
                                                            // open it; the authority must match a declared
                                                            // provider, or getUriForFile throws.
                                                            newIntent.setDataAndType(FileProvider.getUriForFile(act, "app.landenor.syncrogest.com.vansuita.pickimage.provider", fileLocal), type);
                                                            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                                            try {
                                                                act.startActivity(newIntent);
                                                            } catch (android.content.ActivityNotFoundException e) {
                                                                Toast.makeText(act, act.getString(R.string.no_handler_this_type_file), Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onFail(ApiError error) {
                                                        // A failed download only closes the dialog and shows
                                                        // no message.
                                                        LoadingDialog.getLoadingDialog(act).dismiss();
                                                    }
                                                });
                                            } catch (IOException e) {
                                                // Thrown when the download cannot be started; the
                                                // dialog is closed and the generic error is shown.
                                                e.printStackTrace();
                                                LoadingDialog.getLoadingDialog(act).dismiss();
                                                Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            // The file is already downloaded, so the dialog is
                                            // closed and the file opens directly with the same
                                            // kind of view intent.
                                            LoadingDialog.getLoadingDialog(act).dismiss();

                                            MimeTypeMap mime = MimeTypeMap.getSingleton();
                                            Intent newIntent = new Intent(android.content.Intent.ACTION_VIEW);
                                            String type = mime.getMimeTypeFromExtension(allegato.getFileExt().replaceAll(Pattern.quote("."), ""));
                                            newIntent.setDataAndType(FileProvider.getUriForFile(act, "app.landenor.syncrogest.com.vansuita.pickimage.provider", fileLocal), type);
                                            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                            try {
                                                act.startActivity(newIntent);
                                            } catch (android.content.ActivityNotFoundException e) {
                                                Toast.makeText(act, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                                            }
                                        }

                                    } else {
                                        // For a non-success status, the dialog closes and
                                        // Ws.checkWsStatusCode handles the code and message.
                                        LoadingDialog.getLoadingDialog(act).dismiss();
                                        Ws.checkWsStatusCode(resultCode, msg);
                                    }
                                } catch (JSONException e) {
                                    // Reached when status_code or data is missing or has the wrong
                                    // type.
                                    LoadingDialog.getLoadingDialog(act).dismiss();
                                    Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A response other than HTTP 200 closes the dialog and shows the
                                // generic error.
                                LoadingDialog.getLoadingDialog(act).dismiss();
                                Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFail(ApiError error) {
                            LoadingDialog.getLoadingDialog(act).dismiss();
                            // A failure with code 999 closes the dialog without a message; every
                            // other failure also shows the generic error.
                            if (error.getCode() != 999)
                                Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                });
            } else {
                imgAttachment.setVisibility(View.GONE);
                imgAttachment.setOnClickListener(null);
            }

            // The position is captured at bind time and is refreshed when the rows are rebound
            // after a full refresh.
            linearRecycler.setOnClickListener(v -> recyclerViewCallback.onClick(position, objectItem));

            txtDelete.setOnClickListener(v -> {
                LoadingDialog.getLoadingDialog(act).show();

                // Deletion goes through WsTicket and is keyed by getNota_id, not by the swipe key
                // from getId.
                WsTicket.removeNota(String.valueOf(objectItem.getNota_id()), new ApiCallback() {
                    @Override
                    public void onResponse(int response_code, JSONObject response_body) {

                        // The dialog is closed before the result is checked, so every response
                        // path closes it.
                        LoadingDialog.getLoadingDialog(act).dismiss();

                        if (response_code == 200) {
                            try {
                                // This endpoint reports status_code as a boolean, unlike the
                                // integer read for attachments; a value that is not a boolean
                                // throws and shows the generic error.
                                boolean status = response_body.getBoolean("status_code");
                                String msg = null;

                                try {
                                    msg = response_body.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // On success the note is removed before notifyDataSetChanged so
                                // that the refresh sees the shorter list, and only then is the
                                // host told through onAction.
                                if (status) {
                                    note.remove(objectItem);
                                    notifyDataSetChanged();
                                    recyclerViewCallback.onAction(RecyclerViewOnActionEnum.remove, objectItem);
                                } else {
                                    // This response has no numeric code, so -1 is passed together
                                    // with the server message, which may be null.
                                    Ws.checkWsStatusCode(-1, msg);
                                }
                            } catch (JSONException e) {
                                Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(ApiError error) {
                        LoadingDialog.getLoadingDialog(act).dismiss();
                        // Failures with code 999 stay silent apart from closing the dialog.
                        if (error.getCode() != 999)
                            Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                });
            });
        }
    }
}
