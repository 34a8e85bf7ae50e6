/*
 * Shows a list of notes as swipeable rows, each with the author's avatar and shortened name, the
 * note text, its creation time, and a delete action revealed by swiping. onBindViewHolder sets up
 * the swipe state of each row and then hands it to SwipeViewHolder.bindData, which fills the views
 * and wires the row click and the delete click. A deletion the server confirms removes the note
 * from the shared list, refreshes the whole adapter and only then reports the removal through the
 * RecyclerViewCallback. setItems swaps the list without any refresh, so the caller has to notify
 * the adapter afterwards.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Nota;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.AvatarView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsNote;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.SwipeViewHolder> {
    private Activity act;
    private Context context;
    private ArrayList<Nota> note;
    RecyclerViewCallback<Nota> recyclerViewCallback;
    /**
     * When false, every row's swipe is locked, so the delete action cannot be revealed.
     */
    boolean swipeable;
    /**
     * Forwarded unchanged with each delete request.
     */
    ModuleType moduleType;
    /**
     * Keeps the open, closed and locked state per row key, so that state follows the note rather
     * than the recycled view.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();

    public NoteAdapter(Context context, Activity act, ArrayList<Nota> note, RecyclerViewCallback<Nota> recyclerViewCallback, boolean swipeable, ModuleType moduleType) {
        this.context = context;
        this.act = act;
        this.note = note;
        this.swipeable = swipeable;
        this.recyclerViewCallback = recyclerViewCallback;
        this.moduleType = moduleType;
    }

    @NonNull
    @Override
    public SwipeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(act).inflate(R.layout.itemlist_nota,parent,false);
        return new SwipeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SwipeViewHolder holder, int position) {
        // Only one row may be revealed at a time; opening another row closes the one that was
        // open.
        viewBinderHelper.setOpenOnlyOne(true);
        // The note's getId value, as text, is the swipe-state key, so two notes with the same id
        // would share their open and lock state.
        String id = String.valueOf(note.get(position).getId());
        viewBinderHelper.bind(holder.swipelayout, id);
        // Every bind starts closed, so a recycled view never appears with its delete action
        // already revealed.
        viewBinderHelper.closeLayout(id);
        // Set on every bind so that each key's lock state always matches the adapter's swipeable
        // flag.
        if (!swipeable){
            viewBinderHelper.lockSwipe(id);
        }else {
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
     * Replaces the list reference without notifying the RecyclerView, so the caller must trigger a
     * refresh; later deletions then remove items from this new list.
     */
    public void setItems(ArrayList<Nota> note) {
        this.note = note;
    }

    class SwipeViewHolder extends RecyclerView.ViewHolder {

        TextView utente_nome, data, descrizione;
        AvatarView avatarView;
        private SwipeRevealLayout swipelayout;
        private TextView txtDelete;
        LinearLayout linearSwipe;
        LinearLayout linearRecycler;


        SwipeViewHolder(View itemView) {
            super(itemView);
            avatarView = (AvatarView) itemView.findViewById(R.id.avatarView);
            utente_nome = (TextView) itemView.findViewById(R.id.nome);
            descrizione = (TextView) itemView.findViewById(R.id.descrizione);
            data = (TextView) itemView.findViewById(R.id.nota_data);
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
            // With a non-empty last name only its first letter is kept: first name Ann and last
            // name Lee give "Ann L."; a null or empty last name leaves just the first name.
            if (objectItem.getLname() != null && objectItem.getLname().length() > 0) {
                userName = objectItem.getFname() + " " + objectItem.getLname().charAt(0) + ".";
            } else {
                userName = objectItem.getFname();
            }
            String avatarUser = objectItem.getAvatar();
            String avatarColor = objectItem.getAvatar_color();
            String avatarTextColor = objectItem.getAvatar_text_color();

            avatarView.loadImage(userName, avatarUser, avatarColor, avatarTextColor);

            utente_nome.setText(userName);
            descrizione.setText(testo);

            // A timestamp in year-month-day hours:minutes:seconds form is shown as day/month/year
            // hours:minutes, dropping the seconds. Both formats use the default time zone, so the
            // time is not shifted. A value that does not parse is shown unchanged.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            try {
                Date date = sdf.parse(dateCreation);
                String formatted = sdf2.format(date);
                data.setText(formatted);
            } catch (ParseException e) {
                data.setText(dateCreation);
            }

            // The position is captured at bind time; the full refresh after a deletion rebinds the
            // rows, which gives the listeners current positions again.
            linearRecycler.setOnClickListener(v -> recyclerViewCallback.onClick(position, objectItem));

            txtDelete.setOnClickListener(v -> {
                LoadingDialog.getLoadingDialog(act).show();

                // Deletion is keyed by getNota_id, not by the getId value that keys the swipe
                // state.
                WsNote.removeNota(String.valueOf(objectItem.getNota_id()), moduleType, new ApiCallback() {
                    @Override
                    public void onResponse(int response_code, JSONObject response_body) {

                        // The dialog is closed before the result is checked, so every response
                        // path closes it.
                        LoadingDialog.getLoadingDialog(act).dismiss();

                        if (response_code == 200) {
                            try {
                                int resultCode = response_body.getInt("status_code");
                                // The message is optional; if it is absent, msg stays null and is
                                // passed on as null.
                                String msg = null;

                                try {
                                    msg = response_body.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // A status_code of 1 means success. The note is removed before
                                // notifyDataSetChanged so that the refresh sees the shorter list,
                                // and only then is the host told through onAction. Any other code
                                // goes to Ws.checkWsStatusCode together with the server message.
                                if (resultCode == 1) {
                                    note.remove(objectItem);
                                    notifyDataSetChanged();
                                    recyclerViewCallback.onAction(RecyclerViewOnActionEnum.remove, objectItem);
                                }else{
                                    Ws.checkWsStatusCode(resultCode, msg);
                                }
                            } catch (JSONException e) {
                                // Reached when status_code is missing or is not an integer.
                                Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(ApiError error) {
                        LoadingDialog.getLoadingDialog(act).dismiss();
                        // A failure with code 999 closes the dialog without a message; every other
                        // failure also shows the generic error.
                        if (error.getCode() != 999)
                            Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                });
            });
        }
    }
}
