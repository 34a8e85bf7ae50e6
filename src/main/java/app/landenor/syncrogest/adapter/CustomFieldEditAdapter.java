/*
 * Backs an editable list of custom fields, one row per CustomField, where the user types a label
 * and a value, picks whether the value shows as plain text or as a masked password, and can swipe
 * a row open to delete it. Edits are written straight into the CustomField objects of the list
 * given to the constructor, so the caller reads the edited data from that same list. Listeners are
 * attached once per holder in onCreateViewHolder and find their item through the holder's adapter
 * position when they fire. onBindViewHolder sets the swipe state and bindData fills the row.
 * Deleting an unsaved field only drops it locally; deleting a saved one waits for a success reply
 * from WsImpianti.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.CustomField;
import app.landenor.syncrogest.entities.enums.CustomFieldType;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsImpianti;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomFieldEditAdapter extends RecyclerView.Adapter<CustomFieldEditAdapter.SwipeViewHolder> {

    /**
     * Keeps each row's open or closed swipe state under a string id, so the state follows the item
     * rather than the recycled view.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    /**
     * Shared with the caller by reference; the text watchers and filter buttons change its
     * elements in place.
     */
    private ArrayList<CustomField> customFields;
    private Activity act;

    public CustomFieldEditAdapter(Activity act, ArrayList<CustomField> customFields) {
        this.act = act;
        this.customFields = customFields;
    }


    @Override
    public SwipeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(act).inflate(R.layout.listitem_custom_field_edit, viewGroup, false);
        SwipeViewHolder holder = new SwipeViewHolder(v);
        // The watchers look up the item when the text changes, through getAdapterPosition, because
        // the holder is reused for other positions. setText in bindData fires them too, which
        // writes the bound text back into the item at the holder's position.
        holder.editLabel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                CustomField customField = customFields.get(holder.getAdapterPosition());
                customField.setLabel(editable.toString());
            }
        });
        holder.editValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                CustomField customField = customFields.get(holder.getAdapterPosition());
                customField.setValue(editable.toString());
            }
        });
        // Each filter button stores the chosen type on the item and restyles the row, which also
        // switches the input type of the value field.
        holder.textFilter.setOnClickListener(item -> {
            customFields.get(holder.getAdapterPosition()).setValue_type(CustomFieldType.Text);
            holder.changeFilterModeActivity(CustomFieldType.Text);
        });
        holder.passwordFilter.setOnClickListener(item -> {
            customFields.get(holder.getAdapterPosition()).setValue_type(CustomFieldType.Password);
            holder.changeFilterModeActivity(CustomFieldType.Password);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(SwipeViewHolder viewHolder, int i) {

        // With open-only-one set, opening one row's swipe closes any other open row.
        viewBinderHelper.setOpenOnlyOne(true);
        String swipeId = String.valueOf(customFields.get(i).getCustom_field_id());
        viewBinderHelper.bind(viewHolder.swipelayout, swipeId);
        // Closing on every bind makes a recycled row start with its delete action hidden.
        viewBinderHelper.closeLayout(swipeId);

        // Without write permission on products the swipe is locked, so the delete action cannot be
        // reached.
        if (new PermessiUtil(act).canWriteOnProdotti()) {
            viewBinderHelper.unlockSwipe(swipeId);
        } else {
            viewBinderHelper.lockSwipe(swipeId);
        }

        viewHolder.bindData(customFields.get(i), i);
    }

    @Override
    public int getItemCount() {
        return customFields.size();
    }

    /**
     * Returns the live list, so it holds every edit made in the rows.
     */
    public ArrayList<CustomField> getItems(){
        return customFields;
    }
    /**
     * Only swaps the reference and calls no notify method, so the caller has to notify for the
     * rows to redraw.
     */
    public void setItems(ArrayList<CustomField> items){
        this.customFields = items;
    }
    class SwipeViewHolder extends RecyclerView.ViewHolder {

        EditText editValue;
        EditText editLabel;
        TextView textFilter;
        TextView passwordFilter;
        LinearLayout linearRecycler;
        TextView txtDelete;
        SwipeRevealLayout swipelayout;

        SwipeViewHolder(View v) {
            super(v);
            editValue = (EditText) v.findViewById(R.id.editValue);
            editLabel = (EditText) v.findViewById(R.id.editLabel);
            textFilter = (TextView) itemView.findViewById(R.id.textFilter);
            passwordFilter = (TextView) itemView.findViewById(R.id.passwordFilter);
            linearRecycler = (LinearLayout) itemView.findViewById(R.id.linearRecycler);
            txtDelete = (TextView) itemView.findViewById(R.id.txtDelete);
            swipelayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipelayout);
        }

        /**
         * Resets both filter buttons to gray text, no background and the regular font, then
         * highlights the one matching mode with white semibold text on the yellow rounded
         * background. Password gives the value field TYPE_CLASS_TEXT |
         * TYPE_TEXT_VARIATION_PASSWORD, which masks the typed characters, and Text gives it plain
         * TYPE_CLASS_TEXT. A null mode leaves both buttons unhighlighted and keeps the input type
         * as it was.
         */
        private void changeFilterModeActivity(CustomFieldType mode) {
            Typeface typeface_regular = Typeface.createFromAsset(act.getAssets(), act.getResources().getString(R.string.TitilliumWeb_Regular));
            Typeface typeface_semibold = Typeface.createFromAsset(act.getAssets(), act.getResources().getString(R.string.TitilliumWeb_SemiBold));
            textFilter.setTextColor(act.getResources().getColor(R.color.gray));
            textFilter.setBackground(null);
            textFilter.setTypeface(typeface_regular);
            passwordFilter.setTextColor(act.getResources().getColor(R.color.gray));
            passwordFilter.setBackground(null);
            passwordFilter.setTypeface(typeface_regular);

            if (mode != null) {
                if (mode == CustomFieldType.Text) {
                    textFilter.setTextColor(act.getResources().getColor(R.color.white));
                    textFilter.setBackground(act.getResources().getDrawable(R.drawable.btn_rounded_yellow));
                    textFilter.setTypeface(typeface_semibold);
                    editValue.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                if (mode == CustomFieldType.Password) {
                    passwordFilter.setTextColor(act.getResources().getColor(R.color.white));
                    passwordFilter.setBackground(act.getResources().getDrawable(R.drawable.btn_rounded_yellow));
                    passwordFilter.setTypeface(typeface_semibold);
                    editValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        }

        /**
         * Fills the row from the item and sets the delete handler, which captures both the item
         * and the position it was bound at.
         */
        void bindData(final CustomField customField, int position) {
            editValue.setText(customField.getValue());
            editLabel.setText(customField.getLabel());
            changeFilterModeActivity(customField.getValue_type());
            txtDelete.setOnClickListener(item -> {

                // A field flagged as new has no server copy, so it is removed by its bound
                // position without any request.
                if(customField.isNew()) {
                    customFields.remove(position);
                    notifyDataSetChanged();
                    return;
                }
                // The loading dialog shown here is dismissed in both onResponse and onFail.
                LoadingDialog.getLoadingDialog(act).show();
                WsImpianti.removeCustomField(String.valueOf(customField.getCustom_field_id()), new ApiCallback() {
                    @Override
                    public void onResponse(int httpStatusCode, JSONObject res) {
                        LoadingDialog.getLoadingDialog(act).dismiss();
                        if (httpStatusCode == 200) {
                            try {
                                // Success needs HTTP 200 and a status_code of 1 in the body. A
                                // missing status_code falls to the outer catch and shows the
                                // generic error, while a missing message just leaves it null.
                                int status_code = res.getInt("status_code");
                                String message = null;
                                try {
                                    message = res.getString("message");
                                } catch (JSONException je) {
                                    je.printStackTrace();
                                }
                                if (status_code == 1) {
                                    // Removal goes by object rather than by the captured position,
                                    // so it takes out this field wherever it now sits.
                                    customFields.remove(customField);
                                    notifyDataSetChanged();


                                } else {
                                    // Any other status_code is passed with its message to
                                    // Ws.checkWsStatusCode.
                                    Ws.checkWsStatusCode(status_code, message);
                                }
                            } catch (JSONException e) {
                                Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(ApiError err) {
                        LoadingDialog.getLoadingDialog(act).dismiss();
                        // A failure with code 999 closes the dialog without the generic error
                        // toast.
                        if(err.getCode() != 999){
                            Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            });
        }
    }
}
