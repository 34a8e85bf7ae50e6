/*
 * Shows a list of Timbratura records in a RecyclerView, each row wrapped in a SwipeRevealLayout.
 * onCreateViewHolder inflates a row, and onBindViewHolder registers that row's swipe layout with
 * one shared ViewBinderHelper keyed by the record id, closes and locks it, and then hands the
 * record to SwipeViewHolder.bindData. bindData fills the texts and icons and wires the row tap to
 * the callback, but only when the record reports itself editable at that position. The list is
 * held by reference, and setItems swaps it without any notify call, so the caller decides when the
 * RecyclerView refreshes.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.Timbratura;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.ArrayList;

public class TimbratureAdapter extends RecyclerView.Adapter<TimbratureAdapter.SwipeViewHolder> {

    /**
     * One helper for every row keeps the open/closed and lock state per id string, which is what
     * lets setOpenOnlyOne close other rows when one opens.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();

    private Activity                act;
    private ArrayList<Timbratura>   timbrature;
    /**
     * Receives row taps with the adapter position and the record; it is called only for editable
     * records.
     */
    RecyclerViewCallback<Timbratura> recyclerViewCallback;


    public TimbratureAdapter(Activity act, ArrayList<Timbratura> timbrature, RecyclerViewCallback<Timbratura> recyclerViewCallback) {
        super();
        this.act = act;
        this.timbrature = timbrature;
        this.recyclerViewCallback = recyclerViewCallback;
    }


    @Override
    public SwipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(act).inflate(R.layout.listitem_timbratura, parent, false);
        return new SwipeViewHolder(view);

    }

    @Override
    public void onBindViewHolder(SwipeViewHolder holder, final int position) {
        // Set again on every bind; the helper keeps the last value, so this has the same effect as
        // setting it once.
        viewBinderHelper.setOpenOnlyOne(true);
        // lockSwipe takes an array of ids, so the single id is wrapped here; it is the same string
        // used as the bind key below.
        String[] id = new String[] {String.valueOf(timbrature.get(position).getId())};
        // The key is the record id as text, so two records with the same id would share one swipe
        // state.
        viewBinderHelper.bind(holder.swipelayout, String.valueOf(timbrature.get(position).getId()));
        // Closing and then locking means a recycled row never appears half-open and cannot be
        // swiped open for this id.
        viewBinderHelper.closeLayout(String.valueOf(timbrature.get(position).getId()));
        viewBinderHelper.lockSwipe(id);
        // The position captured here is the one the click lambda uses later; it goes stale if the
        // list changes without a rebind.
        holder.bindData(timbrature.get(position), position);
    }

    @Override
    public int getItemCount() {
        return timbrature.size();
    }

    /**
     * RecyclerView consults this only when stable ids are enabled; it returns the record id
     * widened to long.
     */
    @Override
    public long getItemId(int position) {
        return timbrature.get(position).getId();
    }

    /**
     * Returns the live list rather than a copy, so edits through it change what the adapter shows
     * on its next bind.
     */
    public ArrayList<Timbratura> getItems() {return timbrature; };


    public void setItems(ArrayList<Timbratura> t) {
       this.timbrature = t;
    }


    /**
     * Looks up its views once, in the constructor; bindData then only sets content, listeners and
     * visibility.
     */
    class SwipeViewHolder extends RecyclerView.ViewHolder {

        TextView timbratura_cliente;
        TextView timbratura_num;
        TextView timbratura_ingresso;
        TextView timbratura_uscita;
        TextView timbratura_durata;
        ImageView arrowRight;
        LinearLayout linearRecycler;

        private SwipeRevealLayout swipelayout;
        private TextView txtDelete;

        SwipeViewHolder(View itemView) {
            super(itemView);

            //Bind ListView Components
            timbratura_cliente  = (TextView) itemView.findViewById(R.id.timbratura_cliente);
            timbratura_num      = (TextView) itemView.findViewById(R.id.timbratura_num);
            timbratura_ingresso = (TextView) itemView.findViewById(R.id.timbratura_ingresso);
            timbratura_uscita   = (TextView) itemView.findViewById(R.id.timbratura_uscita);
            timbratura_durata   = (TextView) itemView.findViewById(R.id.timbratura_durata);
            arrowRight          = (ImageView) itemView.findViewById(R.id.arrowRight);
            linearRecycler      = itemView.findViewById(R.id.linearRecycler);

            txtDelete = itemView.findViewById(R.id.txtDelete);
            swipelayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipelayout);
            linearRecycler = (LinearLayout) itemView.findViewById(R.id.linearRecycler);
        }

        /**
         * Clears every text first so a recycled row never keeps values from the record it showed
         * before, then fills in the name, entry time, optional exit time, hours worked and the
         * edit arrow.
         */
        void bindData(final Timbratura timbratura, final int position) {

            //Set ListView Components
            timbratura_cliente.setText("");
            timbratura_num.setText("");
            timbratura_ingresso.setText("");
            timbratura_uscita.setText("");
            timbratura_durata.setText("");

            // The number field is hidden on every bind, so it never shows for any record.
            timbratura_num.setVisibility(View.GONE);

            // The entry line is the localized "ingresso" label, a space and the formatted entry
            // date-time.
            timbratura_cliente.setText(timbratura.getFull_name());
            timbratura_ingresso.setText(act.getString(R.string.ingresso)+" "+timbratura.getDataoraFormatted());

            // A manual entry gets the hand icon tinted black; it is passed in the third slot of
            // the relative setter, which is the end side, so it appears after the text.
            if (timbratura.getTipo_timbratura() == Timbratura.TipoTimbratura.Manuale){
                //Timbratura manuale

                Drawable leftDrawable = ContextCompat.getDrawable(act, R.drawable.hand_point_up_left_drawable);
                leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
                DrawableCompat.setTint(leftDrawable, ContextCompat.getColor(act,R.color.black));
                timbratura_ingresso.setCompoundDrawablePadding(10);
                timbratura_ingresso.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, leftDrawable, null);

            } else {
                // Clearing is needed because a recycled view may still carry the icon from an
                // earlier manual record.
                timbratura_ingresso.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            }

            // An exit id above zero marks a completed pair; with 0 or less, the exit line shows
            // only the label with no time and no icon.
            if (timbratura.getId_uscita() > 0){
                //Timbratura completa
                timbratura_uscita.setText(act.getString(R.string.uscita)+" "+timbratura.getDataoraUscitaFormatted());

                // Same icon rule as for the entry, applied to the exit stamp's own type.
                if (timbratura.getTipo_timbratura_uscita() == Timbratura.TipoTimbratura.Manuale){
                    //Timbratura manuale

                    Drawable leftDrawable = ContextCompat.getDrawable(act, R.drawable.hand_point_up_left_drawable);
                    leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
                    DrawableCompat.setTint(leftDrawable, ContextCompat.getColor(act,R.color.black));
                    timbratura_uscita.setCompoundDrawablePadding(10);
                    timbratura_uscita.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, leftDrawable, null);

                } else {
                    timbratura_uscita.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                }


            } else {
                timbratura_uscita.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                timbratura_uscita.setText(act.getString(R.string.uscita));
            }

            timbratura_durata.setText(timbratura.getOre_lavorate());
            // The arrow mirrors the same editability check that gates the tap below.
            arrowRight.setVisibility(timbratura.isEditable(position)?View.VISIBLE:View.GONE);

            //Openform to Edit timbratura
            linearRecycler.setOnClickListener(v -> {
                if (timbratura.isEditable(position)) recyclerViewCallback.onClick(position, timbratura);
            });

            txtDelete.setOnClickListener(v -> {
            });
        }

    }


}
