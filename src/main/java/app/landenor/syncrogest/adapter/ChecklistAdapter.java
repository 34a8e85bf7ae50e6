/*
 * Lists checklist containers in a RecyclerView whose rows can be swiped open to reveal preview,
 * send and delete actions. onBindViewHolder registers each row's swipe layout with a shared
 * ViewBinderHelper under the container id, and bindData fills the texts and decides which actions
 * are available from the container's state, the editMode flag and its canEdit and canDelete
 * checks. Taps on a row or on preview and send go to the RecyclerViewCallback, while delete calls
 * the web service itself, removes the item from the shared list on success and then reports the
 * removal through the callback.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.ChecklistContainer;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsCheckList;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChecklistAdapter extends RecyclerView.Adapter<ChecklistAdapter.SwipeViewHolder> {

    /**
     * One helper for all rows keeps the open or closed state of each swipe layout keyed by
     * container id, so bind, close and unlock calls must all use that same id string.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    private Activity act;
    private ArrayList<ChecklistContainer> checklistContainers;
    RecyclerViewCallback<ChecklistContainer> recyclerViewCallback;
    /**
     * When false, rows can't be opened for editing and the delete action is hidden, whatever the
     * container itself allows.
     */
    boolean editMode;

    public ChecklistAdapter(Activity act, ArrayList<ChecklistContainer> checklistContainers, RecyclerViewCallback<ChecklistContainer> recyclerViewCallback, boolean editMode) {
        this.act = act;
        this.editMode = editMode;
        this.checklistContainers = checklistContainers;
        this.recyclerViewCallback = recyclerViewCallback;
    }

    @NonNull
    @Override
    public SwipeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SwipeViewHolder(LayoutInflater.from(act).inflate(R.layout.listitem_checklist, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SwipeViewHolder holder, int position) {
        // With only one row allowed open, swiping a row closes any other. Each bind then closes
        // and unlocks the row, so a recycled view never appears already swiped open or with swipe
        // disabled.
        viewBinderHelper.setOpenOnlyOne(true);
        viewBinderHelper.bind(holder.swipelayout, String.valueOf(checklistContainers.get(position).getId()));
        viewBinderHelper.closeLayout(String.valueOf(checklistContainers.get(position).getId()));
        viewBinderHelper.unlockSwipe(String.valueOf(checklistContainers.get(position).getId()));
        holder.bindData(checklistContainers.get(position), position);
    }

    @Override
    public int getItemCount() {
        return checklistContainers.size();
    }

    @Override
    public long getItemId(int position) {
        // The container id doubles as item id, the same value that keys the swipe state.
        return checklistContainers.get(position).getId();
    }

    public ArrayList<ChecklistContainer> getItems(){
        return checklistContainers;
    }

    /**
     * Swaps the list reference only; nothing is redrawn until the caller notifies the adapter, and
     * a later delete removes items from this new list.
     */
    public void setItems(ArrayList<ChecklistContainer> checklistContainers){
        this.checklistContainers=checklistContainers;
    }

    class SwipeViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutChecklist;
        TextView checklist_num, checklistName, checkListFullName, checklistAnagrafica, checklistDate;
        LinearLayout linearRecycler;
        ImageView arrowRight;
        MaterialButton checklist_stato;
        private SwipeRevealLayout swipelayout;
        LinearLayout layoutDelete;
        LinearLayout layoutSend;
        LinearLayout layoutPreview;

        SwipeViewHolder(View itemView) {
            super(itemView);
            layoutChecklist = itemView.findViewById(R.id.layoutChecklist);
            checklist_num = itemView.findViewById(R.id.checklist_num);
            checklistName = itemView.findViewById(R.id.checklistName);
            checkListFullName = itemView.findViewById(R.id.checkListFullName);
            checklistAnagrafica = itemView.findViewById(R.id.checklistAnagrafica);
            checklistDate = itemView.findViewById(R.id.checklistDate);
            arrowRight = itemView.findViewById(R.id.arrowRight);
            checklist_stato = itemView.findViewById(R.id.checklist_stato);
            linearRecycler = itemView.findViewById(R.id.linearRecycler);
            swipelayout = itemView.findViewById(R.id.swipelayout);
            layoutDelete = itemView.findViewById(R.id.layoutDelete);
            layoutPreview = itemView.findViewById(R.id.layoutPreview);
            layoutSend = itemView.findViewById(R.id.layoutSend);
        }

        void bindData(final ChecklistContainer objectItem, int position) {
            // Texts are cleared first so a recycled holder shows nothing from its previous item
            // when a field below is skipped, for example a null checklist name.
            checklist_num.setText("");
            checklistName.setText("");
            checkListFullName.setText("");
            checklistDate.setText("");
            checklist_stato.setText("");

            // The arrow, like the row tap below, is offered only for a container that is not
            // COMPLETED, in edit mode, and for which canEdit(act) returns true.
            if(objectItem.getStatus() != ChecklistContainer.State.COMPLETED && editMode && objectItem.canEdit(act))
                arrowRight.setVisibility(View.VISIBLE);
            else
                arrowRight.setVisibility(View.GONE);

            checklist_num.setText(String.valueOf(objectItem.getContatore()));
            if (objectItem.getChecklist_nome() != null) {
                String checkListName = objectItem.getChecklist_nome();
                // Mandatory checklists get " (*)" appended, e.g. "Safety" becomes "Safety (*)".
                if(objectItem.isMandatory()) checkListName += " (*)";
                checklistName.setText(checkListName);
            }

            if (objectItem.getAnagrafica_ragione_sociale() != null) {
                checklistAnagrafica.setText(objectItem.getAnagrafica_ragione_sociale());
                checklistAnagrafica.setVisibility(View.VISIBLE);
            } else {
                checklistAnagrafica.setText("");
                checklistAnagrafica.setVisibility(View.GONE);
            }

            // An assigned uid of -1 or a missing name shows the generic "all" string instead of a
            // person's name.
            if (objectItem.getFull_name() != null && objectItem.getAssigned_uid() != -1) {
                checkListFullName.setText(objectItem.getFull_name());
            } else {
                checkListFullName.setText(R.string.all);
            }

            if (objectItem.getCreated_at() != null) {
                checklistDate.setText(objectItem.getCreatedAtFormmated());
            } else {
                checklistDate.setText("");
            }

            // The state tag always uses the fixed grey #707070: full colour for the stroke and
            // #1A707070, the same grey at about 10% opacity, for the background; only its text
            // follows the state.
            int[][] states = AppUtility.getDefaultColorState();

            try {
                if (objectItem.getStatus() != null) {
                    checklist_stato.setText(objectItem.getStatus().getLocalizedName(act));
                    checklist_stato.setVisibility(View.VISIBLE);
                    int[] colors = AppUtility.getColorArray("#707070");
                    ColorStateList colorStateList = new ColorStateList(states, colors);
                    checklist_stato.setStrokeColor(colorStateList);
                    checklist_stato.setStrokeWidth(2);
                    checklist_stato.setBackgroundColor(Color.parseColor("#1A" + "#707070".toUpperCase().replace("#", "")));
                } else {
                    checklist_stato.setText("");
                    checklist_stato.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                checklist_stato.setText("");
                checklist_stato.setVisibility(View.GONE);
            }

            linearRecycler.setOnClickListener(v -> {
                // The condition is checked again at tap time with the container's values then; the
                // position passed is the one captured at bind time.
                if (objectItem.getStatus() != ChecklistContainer.State.COMPLETED && editMode && objectItem.canEdit(act))
                    recyclerViewCallback.onClick(position, objectItem);
            });

            // Preview and send exist only for completed containers; each asks the callback to act
            // and then closes the swiped row.
            if (objectItem.getStatus() == ChecklistContainer.State.COMPLETED) {
                layoutPreview.setVisibility(View.VISIBLE);
                layoutSend.setVisibility(View.VISIBLE);
                layoutPreview.setOnClickListener(view -> {
                    recyclerViewCallback.onAction(RecyclerViewOnActionEnum.previewRapportino, objectItem);
                    viewBinderHelper.closeLayout(String.valueOf(objectItem.getId()));
                });
                layoutSend.setOnClickListener(view -> {
                    recyclerViewCallback.onAction(RecyclerViewOnActionEnum.sendRapportino, objectItem);
                    viewBinderHelper.closeLayout(String.valueOf(objectItem.getId()));
                });
            } else {
                layoutPreview.setVisibility(View.GONE);
                layoutSend.setVisibility(View.GONE);
            }

            // Delete needs both canDelete and edit mode. A loading dialog stays up while the web
            // service deletes the container by id, and each response path dismisses it first.
            if (objectItem.canDelete(act) && editMode) {
                layoutDelete.setVisibility(View.VISIBLE);
                layoutDelete.setOnClickListener(viewButton -> {
                    LoadingDialog.getLoadingDialog(act).show();

                    WsCheckList.deleteContainer(String.valueOf(objectItem.getId()), new ApiCallback() {
                        @Override
                        public void onResponse(int code, JSONObject response) {
                            LoadingDialog.getLoadingDialog(act).dismiss();
                            // Only HTTP 200 with status_code 1 in the body counts as success; a
                            // body without status_code reaches the JSONException catch and shows
                            // the generic error, as does any other HTTP code.
                            if (code == 200) {
                                try {
                                    boolean success = response.getInt("status_code") == 1;
                                    String msg;
                                    // The message is optional: when absent it becomes null and is
                                    // passed as null to checkWsStatusCode on failure.
                                    try {
                                        msg = response.getString("message");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        msg = null;
                                    }
                                    if (success) {
                                        // Removes by equality from the shared list and redraws
                                        // every row before telling the callback, so the callback
                                        // already sees the list without the item.
                                        checklistContainers.remove(objectItem);
                                        notifyDataSetChanged();
                                        recyclerViewCallback.onAction(RecyclerViewOnActionEnum.remove, objectItem);
                                    } else {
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
                        public void onFail(ApiError apiError) {
                            LoadingDialog.getLoadingDialog(act).dismiss();
                            // A failure with code 999 only dismisses the dialog; every other code
                            // also shows the generic error.
                            if (apiError.getCode() != 999)
                                Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                });
            } else {
                layoutDelete.setVisibility(View.GONE);
            }
        }
    }
}
