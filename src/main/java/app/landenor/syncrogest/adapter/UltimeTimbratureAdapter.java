/*
 * Shows recent clock movements as one flat list that mixes date headers and movement rows, with
 * each element's isHeader flag deciding which kind it is. getItemViewType maps that flag to one of
 * two view types, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the
 * holder by type. Headers show the date as dd/MM/yyyy. Movement rows show a green or red dot and a
 * localized sentence with an HH:mm time, plus an optional second line for the paired stamp. The
 * data list is held by reference, and setData does not notify the view.
 */
package app.landenor.syncrogest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.Timbratura;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class UltimeTimbratureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<Timbratura> data;

    /**
     * Header rows use type 1 and movement rows use type 2; onCreateViewHolder and onBindViewHolder
     * both branch on these same values.
     */
    private static final int VIEW_TYPE_1 = 1;
    private static final int VIEW_TYPE_2 = 2;

    public UltimeTimbratureAdapter(Context context, ArrayList<Timbratura> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is decided per element, so the caller must place header elements where the date
        // breaks should appear.
        if (data.get(position).isHeader()){
            return VIEW_TYPE_1;
        } else {
            return VIEW_TYPE_2;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        if (viewType == VIEW_TYPE_1) {
            view = inflater.inflate(R.layout.header_movimenti_timbrature, parent, false);
            return new HeaderUltimeTimbrateViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.item_ultime_timbrature, parent, false);
            return new UltimeTimbratureViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Timbratura timbratura = data.get(position);

        if (holder.getItemViewType() == VIEW_TYPE_1) {
            // SimpleDateFormat uses the device's default locale and time zone and is created anew
            // on every bind.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

            HeaderUltimeTimbrateViewHolder hv = (HeaderUltimeTimbrateViewHolder) holder;
            hv.txt_header_movimenti_timbrature.setText(dateFormat.format(timbratura.getDataora()));
        } else {

            UltimeTimbratureViewHolder vh2 = (UltimeTimbratureViewHolder) holder;
            // Green is the default dot, kept for an Entrata movement; any other type switches to
            // red below.
            int img = R.drawable.circle_full_green;

            // A positive exit id means a second stamp exists, so the second line is shown. For
            // example, with an exit id of 12 and an exit movement of type Uscita at 17:30, it
            // shows a red dot and the "sei uscito alle" text with 17:30.
            if (timbratura.getId_uscita() > 0){
                vh2.layoutUscitaSecondoMov.setVisibility(View.VISIBLE);
                vh2.imgDotSecondoMov.setImageResource(timbratura.getTipo_movimento_uscita() == Timbratura.TipoMovimento.Entrata ? R.drawable.circle_full_green : R.drawable.circle_full_red );
                vh2.txtDescSecondoMov.setText(timbratura.getTipo_movimento_uscita() == Timbratura.TipoMovimento.Entrata ? context.getString(R.string.sei_entrato_alle_s, new SimpleDateFormat("HH:mm").format(timbratura.getDataoraUscita())) : context.getString(R.string.sei_uscito_alle_s, new SimpleDateFormat("HH:mm").format(timbratura.getDataoraUscita())));
            } else {
                // Hidden again in this branch because a recycled holder may still show a second
                // line from an earlier row.
                vh2.layoutUscitaSecondoMov.setVisibility(View.GONE);
            }
            vh2.imgDot.setImageResource(timbratura.getTipo_movimento() == Timbratura.TipoMovimento.Entrata ? img : R.drawable.circle_full_red);
            // The main sentence picks the entered or exited string by movement type and fills it
            // with the stamp's time formatted as HH:mm.
            vh2.txtDesc.setText(timbratura.getTipo_movimento() == Timbratura.TipoMovimento.Entrata ? context.getString(R.string.sei_entrato_alle_s, new SimpleDateFormat("HH:mm").format(timbratura.getDataora())) : context.getString(R.string.sei_uscito_alle_s, new SimpleDateFormat("HH:mm").format(timbratura.getDataora())));
        }


    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public ArrayList<Timbratura> getData() {
        return data;
    }

    public void setData(ArrayList<Timbratura> data) {
        this.data = data;
    }

    /**
     * Holds the main movement views plus the second-movement container and its dot and text, whose
     * visibility is toggled per bind.
     */
    public class UltimeTimbratureViewHolder extends RecyclerView.ViewHolder {

        ImageView imgDot;
        TextView txtDesc;

        LinearLayout layoutUscitaSecondoMov;
        ImageView imgDotSecondoMov;
        TextView txtDescSecondoMov;

        public UltimeTimbratureViewHolder(@NonNull View itemView) {
            super(itemView);

            imgDot = itemView.findViewById(R.id.imgDot);
            txtDesc = itemView.findViewById(R.id.txtDesc);

            layoutUscitaSecondoMov = itemView.findViewById(R.id.layoutUscitaSecondoMov);
            imgDotSecondoMov = itemView.findViewById(R.id.imgDotSecondoMov);
            txtDescSecondoMov = itemView.findViewById(R.id.txtDescSecondoMov);
        }
    }

    /**
     * Holds only the date label for a header row.
     */
    public class HeaderUltimeTimbrateViewHolder extends RecyclerView.ViewHolder {
        TextView txt_header_movimenti_timbrature;

        public HeaderUltimeTimbrateViewHolder(@NonNull View itemView) {
            super(itemView);

            txt_header_movimenti_timbrature = itemView.findViewById(R.id.txt_header_movimenti_timbrature);
        }

    }


}
