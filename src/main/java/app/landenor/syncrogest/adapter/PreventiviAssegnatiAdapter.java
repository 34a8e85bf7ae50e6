/*
 * Lists Preventivo items in a RecyclerView. Each row is keyed by its fattura id in a
 * ViewBinderHelper and filled by bindData with number, date, type and a total followed by a
 * currency symbol. A single swipeable flag passed at construction locks or unlocks the swipe panel
 * of every row. A row tap passes its position and item to the RecyclerViewCallback's onClick.
 */
package app.landenor.syncrogest.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.Preventivo;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.webservice.Ws;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.ArrayList;

public class PreventiviAssegnatiAdapter extends RecyclerView.Adapter<PreventiviAssegnatiAdapter.SwipeViewHolder> {

    /**
     * Public and shared with the caller, so getItems and direct field access both reach the list
     * the rows are drawn from.
     */
    public ArrayList<Preventivo> preventivi;
    private Activity act;
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    RecyclerViewCallback<Preventivo> recyclerViewCallback;
    boolean swipeable;

    public PreventiviAssegnatiAdapter(Activity act, ArrayList<Preventivo> preventivi, RecyclerViewCallback<Preventivo> recyclerViewCallback, boolean swipeable) {

        this.act = act;
        this.preventivi = preventivi;
        this.recyclerViewCallback = recyclerViewCallback;
        this.swipeable = swipeable;

    }

    @NonNull
    @Override
    public SwipeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(act).inflate(R.layout.listitem_preventivi_assegnato, parent, false);
        return new SwipeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SwipeViewHolder holder, int position) {

        // Opening one row closes the others. Each row is closed on bind, so a reused holder never
        // shows an earlier row's open panel.
        viewBinderHelper.setOpenOnlyOne(true);
        final String itemId = String.valueOf(preventivi.get(position).getFattura_id());
        viewBinderHelper.bind(holder.swipelayout, itemId);
        viewBinderHelper.closeLayout(itemId);

        // When swipeable is false, every row's panel is locked.
        if (!swipeable)
            viewBinderHelper.lockSwipe(itemId);
        else
            viewBinderHelper.unlockSwipe(itemId);

        holder.bindData(preventivi.get(position), position);

    }

    @Override
    public int getItemCount() {
        return preventivi.size();
    }

    @Override
    public long getItemId(int position) {
        // Row id equals the fattura id used as the swipe key.
        return preventivi.get(position).getFattura_id();
    }

    class SwipeViewHolder extends RecyclerView.ViewHolder {

        TextView preventivo_num, preventivo_data, preventivo_stato, preventivo_importo, txtDelete;
        LinearLayout linearRecycler;
        private SwipeRevealLayout swipelayout;

        SwipeViewHolder(@NonNull View itemView) {

            super(itemView);

            preventivo_num = itemView.findViewById(R.id.preventivo_numero);
            preventivo_data = itemView.findViewById(R.id.preventivo_data);
            preventivo_stato = itemView.findViewById(R.id.preventivo_stato);
            preventivo_importo = itemView.findViewById(R.id.preventivo_importo);
            linearRecycler = itemView.findViewById(R.id.linearRecycler);

            swipelayout = itemView.findViewById(R.id.swipelayout);
            txtDelete = itemView.findViewById(R.id.txtDelete);

        }

        @SuppressLint("SetTextI18n")
        void bindData(Preventivo preventivo, int position) {

            // Each bind overwrites all four text views, so values from an earlier row can't linger
            // in a reused holder.
            preventivo_num.setText(preventivo.getFattura_num());
            preventivo_data.setText(preventivo.getFattura_dataFormatted());
            preventivo_stato.setText(preventivo.getFattura_tipologia());

            // The company currency read from AppPreferences is resolved through
            // Ws.getStringResourceByName. A total of 120.5 with result S shows as "120.5 S".
            String label_valuta_simbolo = Ws.getStringResourceByName(act, new AppPreferences(act).getAziendaValuta(), "");

            preventivo_importo.setText(preventivo.getFattura_importo_totale() + " " + label_valuta_simbolo);

            // position is the one at bind time, passed with the item to onClick.
            linearRecycler.setOnClickListener(view -> recyclerViewCallback.onClick(position, preventivo));

            txtDelete.setOnClickListener(v -> {

            });

        }
    }

    public ArrayList<Preventivo> getItems() {
        return this.preventivi;
    }

    public void setItems(ArrayList<Preventivo> preventivi) {
        this.preventivi = preventivi;
    }
}
