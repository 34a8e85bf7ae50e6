/*
 * Displays a read-only list of custom fields, each as a label and a value, in RecyclerView rows
 * inflated from listitem_custom_field. onBindViewHolder runs the label through
 * AppUtility.capitalize and shows the value text, except that fields of type Password always show
 * five asterisks, whatever their length.
 */
package app.landenor.syncrogest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.CustomField;
import app.landenor.syncrogest.entities.enums.CustomFieldType;
import app.landenor.syncrogest.utils.common.AppUtility;

import java.util.List;

public class CustomFieldDetailAdapter extends RecyclerView.Adapter<CustomFieldDetailAdapter.MyViewHolder> {

    /**
     * The list is read directly on each bind; replacing it through the setter does not notify the
     * RecyclerView.
     */
    private List<CustomField> dataArrayList;
    public Context cxt;

    public CustomFieldDetailAdapter(List<CustomField> dataArrayList, Context cxt) {
        this.dataArrayList = dataArrayList;
        this.cxt = cxt;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_custom_field, parent, false);

        return new MyViewHolder(view);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtLabel;
        public TextView txtValue;

        public MyViewHolder(View view) {
            super(view);

            txtLabel = view.findViewById(R.id.txtLabel);
            txtValue = view.findViewById(R.id.txtValue);
        }
    }

    @Override
    public int getItemCount() {
        return dataArrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int i) {
        CustomField obj = dataArrayList.get(i);
        viewHolder.txtLabel.setText(AppUtility.capitalize(obj.getLabel()));

        // Masking depends only on the field type, so the real value never reaches the view for
        // Password fields.
        if (obj.getValue_type() == CustomFieldType.Password) {
            viewHolder.txtValue.setText("*****");
        } else {
            // Other types show the stored value as it is, including null.
            viewHolder.txtValue.setText(obj.getValue());
        }
    }


    public Context getCxt() {
        return this.cxt;
    }


    public List<CustomField> getDataArrayList() {
        return this.dataArrayList;
    }


    public void setCxt(Context cxt) {
        this.cxt = cxt;
    }


    public void setDataArrayList(List<CustomField> dataArrayList) {
        this.dataArrayList = dataArrayList;
    }
}
