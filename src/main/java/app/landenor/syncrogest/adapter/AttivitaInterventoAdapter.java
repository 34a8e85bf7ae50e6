/*
 * Lists an intervention's activities with the assignee's avatar, title, date and time range, and
 * lets allowed rows be swiped to reveal a delete action. Deletion goes through
 * WsInterventiAttivita.deleteAttivita. On success it updates the response held in
 * UpdateIntervento.attivitaInterventoApiResponse, reloads this adapter's list from it and reports
 * the removal through the RecyclerViewCallback. The adapter's elements are expected to follow that
 * response's activities in the same order, because deletion removes by bound position.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.AttivitaIntervento;
import app.landenor.syncrogest.entities.AttivitaInterventoApiResponse;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.AvatarView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsInterventiAttivita;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttivitaInterventoAdapter extends RecyclerView.Adapter<AttivitaInterventoAdapter.ViewHolder> {

    Activity context;
    List<AttivitaIntervento> elements;
    /**
     * When false, every row's swipe is locked whatever the activity's own permission.
     */
    boolean swipeable;
    RecyclerViewCallback<AttivitaIntervento> recyclerViewCallback;
    /**
     * Keeps per-activity swipe state keyed by activity id.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();

    public AttivitaInterventoAdapter(Activity context, List<AttivitaIntervento> elements, boolean swipeable, RecyclerViewCallback<AttivitaIntervento> recyclerViewCallback) {
        this.context = context;
        this.elements = elements;
        this.swipeable = swipeable;
        this.recyclerViewCallback = recyclerViewCallback;
    }

    @NonNull

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row view is looked up here and stored on the holder, whose constructor does no
        // lookups, so each inflated row runs findViewById once.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemlist_intervento_attivita, parent, false);
        final ViewHolder holder = new ViewHolder(v);
        holder.title = v.findViewById(R.id.title);
        holder.root = v.findViewById(R.id.root);
        holder.avatarView = v.findViewById(R.id.avatarView);
        holder.date = v.findViewById(R.id.date);
        holder.startTime = v.findViewById(R.id.startTime);
        holder.endTime = v.findViewById(R.id.endTime);
        holder.arrow = v.findViewById(R.id.arrow);
        holder.linearRecycler = v.findViewById(R.id.linearRecycler);
        holder.txtDelete  = v.findViewById(R.id.txtDelete);
        holder.swipelayout  = v.findViewById(R.id.swipelayout);
        holder.layoutDelete  = v.findViewById(R.id.layoutDelete);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final AttivitaIntervento attivita = elements.get(position);
        holder.title.setText("");

        // Only one row may be open at once. Each bound row starts closed, so a recycled view does
        // not keep another activity's open state.
        viewBinderHelper.setOpenOnlyOne(true);

        final String key = String.valueOf(attivita.getInterventi_attivita_id());

        viewBinderHelper.bind(holder.swipelayout, key);
        viewBinderHelper.closeLayout(key);

        // A row can be swiped only if the adapter is swipeable and the activity allows deletion
        // against the intervention currently held by UpdateIntervento.
        if(!swipeable){
            viewBinderHelper.lockSwipe(key);
        } else {
            if (attivita.canDelete(context, UpdateIntervento.intervento))
                viewBinderHelper.unlockSwipe(key);
            else
                viewBinderHelper.lockSwipe(key);
        }



        // The arrow and text fields are reset before filling because a recycled holder keeps the
        // previous activity's values; the arrow shows only when an end time is present.
        holder.arrow.setVisibility(View.GONE);

        String name = attivita.getIncaricato_nome();
        String imagePath = attivita.getIncaricato_avatar();
        String backgroundColor = attivita.getIncaricato_avatar_color();
        String textColor = attivita.getIncaricato_avatar_text_color();

        holder.avatarView.loadImage(name, imagePath, backgroundColor, textColor);
        holder.endTime.setText("");
        holder.startTime.setText("");
        holder.date.setText("");

        if (attivita.getInterventi_attivita_titolo() != null)
            holder.title.setText(attivita.getInterventi_attivita_titolo());

        if (attivita.getInterventi_attivita_dalle_ore() != null)
            holder.startTime.setText(attivita.getInterventi_attivita_dalle_ore());

        // End time uses an emptiness check, so an empty string hides the arrow just as null does.
        if (!TextUtils.isEmpty(attivita.getInterventi_attivita_alle_ore())){
            holder.arrow.setVisibility(View.VISIBLE);
            holder.endTime.setText(attivita.getInterventi_attivita_alle_ore());
        }
        if (attivita.getInterventi_attivita_data() != null)
            holder.date.setText(attivita.getInterventi_attivita_data());

        holder.root.setOnClickListener(view -> recyclerViewCallback.onClick(position, attivita));
        // The bound position becomes the index to delete, so it must still match this activity's
        // place in the shared response when delete is tapped.
        holder.layoutDelete.setOnClickListener(view -> removeActivity(attivita, position));
    }

    /**
     * Does nothing when no shared response is loaded. Otherwise it shows the loading dialog and
     * sends the delete. On HTTP 200 with status_code 1, it removes the entry at position from the
     * response, points elements at the response's list and redraws.
     */
    public void removeActivity(final AttivitaIntervento attivitaIntervento, final int position){
        final AttivitaInterventoApiResponse apiResponse = UpdateIntervento.attivitaInterventoApiResponse;
        if (apiResponse != null) {
            LoadingDialog.getLoadingDialog(context).show();
            WsInterventiAttivita.deleteAttivita(attivitaIntervento, new ApiCallback() {
                @Override
                public void onResponse(int code, JSONObject obj) {
                    LoadingDialog.getLoadingDialog(context).dismiss();
                    if (code == 200) {
                        try {
                            int status_code = obj.getInt("status_code");
                            // A body without a message throws here and is handled by the catch
                            // with the generic error toast.
                            String message = obj.getString("message");
                            if (status_code == 1) {
                                apiResponse.deleteActivityPosition(position);
                                // Writing the response back and re-reading its list keeps
                                // UpdateIntervento and this adapter on the same data before
                                // notifyDataSetChanged rebinds every row with fresh positions.
                                UpdateIntervento.attivitaInterventoApiResponse = apiResponse;
                                setElements(UpdateIntervento.attivitaInterventoApiResponse.getAttivitaIntervento());
                                notifyDataSetChanged();
                                // The callback is told after the list is redrawn and receives the
                                // removed activity.
                                recyclerViewCallback.onAction(RecyclerViewOnActionEnum.remove, attivitaIntervento);


                            } else
                                Ws.checkWsStatusCode(status_code, message);
                        } catch (JSONException e) {
                            Toast.makeText(context, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else
                        Toast.makeText(context, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFail(ApiError e) {
                    LoadingDialog.getLoadingDialog(context).dismiss();
                    // Code 999 failures only close the dialog; other failures also show the
                    // generic error.
                    if (e.getCode() != 999)
                        Toast.makeText(context, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return elements != null ? elements.size() : 0;
    }

    public List<AttivitaIntervento> getElements() {
        return elements;
    }

    /**
     * Swaps the list without notifying; removeActivity calls notifyDataSetChanged itself.
     */
    public void setElements(List<AttivitaIntervento> elements) {
        this.elements = elements;
    }

    /**
     * Plain field holder whose fields are filled in onCreateViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        public View root;
        public TextView title;
        AvatarView avatarView;
        TextView date, startTime, endTime;
        View arrow;
        LinearLayout linearRecycler;
        private TextView txtDelete;
        private SwipeRevealLayout swipelayout;
        RelativeLayout layoutDelete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
