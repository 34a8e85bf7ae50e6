/*
 * Shows client records (Anagrafica) in a RecyclerView. Each row has a swipe-to-reveal delete
 * action and an add button that opens a chooser for creating related records. Permissions from
 * PermessiUtil decide whether the swipe is unlocked, whether the add button shows and which
 * entries the chooser lists. Tapping a row forwards it to the RecyclerViewCallback. Tapping delete
 * calls WsClienti.removeCliente and, on a success status, removes the record from the backing list
 * and redraws. The list given to the constructor is held by reference, so getItems and setItems
 * work on the same object the adapter displays.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsClienti;
import app.landenor.syncrogest.webservice.WsCommesse;
import app.landenor.syncrogest.webservice.WsContatti;
import app.landenor.syncrogest.webservice.WsCrm;
import app.landenor.syncrogest.webservice.WsImpianti;
import app.landenor.syncrogest.webservice.WsInterventi;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AnagraficheAdapter extends RecyclerView.Adapter<AnagraficheAdapter.SwipeViewHolder> {

    /**
     * Backing list, held by reference; the delete handler removes entries from it directly.
     */
    private ArrayList<Anagrafica> anagrafiche;
    private Activity act;
    /**
     * Labels for the chooser dialog. They are cleared and rebuilt on each createInsertChooser call
     * so entries from a previous record do not carry over.
     */
    private ArrayList<String> items = new ArrayList<>();
    /**
     * Tracks open or closed swipe state per record id, so a recycled row does not show another
     * record's revealed delete action.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    private PermessiUtil permessiUtil;

    RecyclerViewCallback<Anagrafica> recyclerViewCallback;

    /**
     * Holds the row views of listitem_anagrafica and wires their click handlers for one record.
     */
    class SwipeViewHolder extends RecyclerView.ViewHolder {
        TextView anagrafica_ragione_sociale;
        TextView anagrafica_citta;
        TextView anagrafica_num;
        private TextView anagrafica_tipologia;
        LinearLayout linearRecycler;
        private TextView txtDelete;
        private SwipeRevealLayout swipelayout;
        ImageView add_from_list;

        SwipeViewHolder(View itemView) {
            super(itemView);
            anagrafica_ragione_sociale = itemView.findViewById(R.id.anagrafica_ragione_sociale);
            anagrafica_citta = itemView.findViewById(R.id.anagrafica_citta);
            anagrafica_num = itemView.findViewById(R.id.anagrafica_num);
            anagrafica_tipologia = itemView.findViewById(R.id.anagrafica_tipologia);
            add_from_list = itemView.findViewById(R.id.add_from_list);
            linearRecycler = itemView.findViewById(R.id.linearRecycler);
            txtDelete = itemView.findViewById(R.id.txtDelete);
            swipelayout = itemView.findViewById(R.id.swipelayout);
        }

        /**
         * Clears all four texts first because a recycled holder still shows the previous record,
         * and any field that is null on the new record would otherwise keep an old value. The
         * position captured by the click lambda stays valid because a deletion calls
         * notifyDataSetChanged, which rebinds every row.
         */
        void bindData(final Anagrafica anagrafica, final int position) {
            anagrafica_ragione_sociale.setText("");
            anagrafica_citta.setText("");
            anagrafica_num.setText("");
            anagrafica_tipologia.setText("");
            // The add button appears when the user can write on at least one of interventions,
            // jobs or contacts. The chooser itself also checks plants and CRM.
            if(permessiUtil.canWriteOnInterventi() || permessiUtil.canWriteOnCommesse() || permessiUtil.canWriteOnContatti()) {
                add_from_list.setOnClickListener(v -> createInsertChooser(anagrafica));
                add_from_list.setVisibility(View.VISIBLE);
            } else {
                add_from_list.setVisibility(View.GONE);
            }

            if (anagrafica.getAnagraficaTipologia() != null) {
                // The type is lowercased and its commas are turned into underscores to form a
                // resource name, which Ws.getStringResourceByName looks up under the given prefix.
                String inStringa = Ws.getStringResourceByName(act, "key_tipologia_anagrafica", anagrafica.getAnagraficaTipologia().toLowerCase().replaceAll(",", "_"));
                anagrafica_tipologia.setText(inStringa);
            }
            if (anagrafica.getAnagraficaRagioneSociale() != null) {
                anagrafica_ragione_sociale.setText(anagrafica.getAnagraficaRagioneSociale());
            }
            if (anagrafica.getAnagraficaCitta() != null)
                anagrafica_citta.setText(anagrafica.getAnagraficaCitta());
            // The counter is a number, so it is always written, even when zero.
            anagrafica_num.setText(String.valueOf(anagrafica.getAnagraficaContatore()));
            linearRecycler.setOnClickListener(v -> recyclerViewCallback.onClick(position, anagrafica));

            txtDelete.setOnClickListener(view -> {
                // The loading dialog is shown before the request and dismissed in both callbacks,
                // so every outcome closes it.
                LoadingDialog.getLoadingDialog(act).show();
                WsClienti.removeCliente(String.valueOf(anagrafica.getAnagraficaId()), new ApiCallback() {
                    @Override
                    public void onResponse(int code, JSONObject obj) {
                        LoadingDialog.getLoadingDialog(act).dismiss();
                        if (code == 200) {
                            try {
                                // HTTP 200 alone is not success: the body's status_code must be 1.
                                // Any other value goes to Ws.checkWsStatusCode with the message,
                                // which stays null if the body has none.
                                int status_code = obj.getInt("status_code");
                                String message = null;
                                try { message = obj.getString("message"); } catch (JSONException e) { e.printStackTrace(); }
                                if (status_code == 1) {
                                    // Removes by object rather than by the captured position;
                                    // notifyDataSetChanged then rebinds every row with fresh
                                    // positions.
                                    anagrafiche.remove(anagrafica);
                                    notifyDataSetChanged();
                                } else
                                    Ws.checkWsStatusCode(status_code, message);
                            } catch (JSONException e) {
                                Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        } else
                            Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFail(ApiError e) {
                        LoadingDialog.getLoadingDialog(act).dismiss();
                        // Failures with code 999 close the dialog without a toast; any other code
                        // shows the generic error.
                        if (e.getCode() != 999)
                            Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                });
            });

        }
    }

    /**
     * The PermessiUtil passed here drives the add button and the chooser; swipe locking builds its
     * own instance in onBindViewHolder.
     */
    public AnagraficheAdapter(Activity act, ArrayList<Anagrafica> anagrafiche, PermessiUtil permessiUtil, RecyclerViewCallback<Anagrafica> recyclerViewCallback) {
        this.act = act;
        this.anagrafiche = anagrafiche;
        this.permessiUtil = permessiUtil;
        this.recyclerViewCallback = recyclerViewCallback;
    }

    @NonNull
    @Override
    public SwipeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(act).inflate(R.layout.listitem_anagrafica, parent, false);
        return new SwipeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SwipeViewHolder holder, int position) {
        // Only one row can have its delete action revealed at a time. Each row is keyed by record
        // id and forced closed on bind, so recycling never shows it already open.
        viewBinderHelper.setOpenOnlyOne(true);

        final String key = String.valueOf(anagrafiche.get(position).getAnagraficaId());

        viewBinderHelper.bind(holder.swipelayout, key);
        viewBinderHelper.closeLayout(key);

        PermessiUtil permessiUtil = new PermessiUtil(act);
        // Swipe-to-delete is unlocked only when the user can write on clients.
        if(permessiUtil.canWriteOnClienti())
            viewBinderHelper.unlockSwipe(key);
        else
            viewBinderHelper.lockSwipe(key);


        holder.bindData(anagrafiche.get(position), position);
    }

    @Override
    public int getItemCount() {
        return anagrafiche.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the record id as the item id.
        return anagrafiche.get(position).getAnagraficaId();
    }

    /**
     * Builds the list of record types the user may create from this record and shows it as a
     * dialog. Leads offer only a CRM opportunity. Other records offer intervention, job, contact,
     * plant and opportunity in that fixed order, each only if permitted.
     */
    private void createInsertChooser(Anagrafica anagrafica) {
        items.clear();
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(act);

        if(anagrafica.isLead()){
            if (permessiUtil.canWriteOnCrm())
                items.add(act.getResources().getString(R.string.opportunity));
            builder.setItems(items.toArray(new CharSequence[items.size()]), (di, which) -> {
                // For a lead the opportunity is the only possible entry, so index 0 is it; without
                // CRM write permission the list has no entries to tap.
                if (which == 0) {
                    if (permessiUtil.canWriteOnCrm())
                        WsCrm.insertOpportunitaActivity(act, anagrafica);
                }
            });
        } else {
            if (permessiUtil.canWriteOnInterventi())
                items.add(act.getResources().getString(R.string.intervento));
            if (permessiUtil.canWriteOnCommesse())
                items.add(act.getResources().getString(R.string.commessa));
            if (permessiUtil.canWriteOnContatti())
                items.add(act.getResources().getString(R.string.contatto));
            if (permessiUtil.canWriteOnImpianti())
                items.add(act.getResources().getString(R.string.impianto));
            if (permessiUtil.canWriteOnCrm())
                items.add(act.getResources().getString(R.string.opportunity));
            // Entries hidden by permissions shift the indices, so the tapped position is mapped back to its action first
            builder.setItems(items.toArray(new CharSequence[items.size()]), (di, which) -> {
                // Id and company name of the record, passed to the intervention and job insert
                // screens.
                int clienteId = anagrafica.getAnagraficaId();
                String clienteNome = anagrafica.getAnagraficaRagioneSociale();
                // Flags follow the same fixed order as the labels above, and the loop counts
                // enabled flags until the count reaches the tapped index. Example: with
                // interventions and contacts disabled, the labels are commessa, impianto,
                // opportunity. Tapping which=1 skips i=0, counts i=1 as n=0, skips i=2, then
                // counts i=3 as n=1 and picks azione=3, a plant.
                boolean[] abilitati = {permessiUtil.canWriteOnInterventi(), permessiUtil.canWriteOnCommesse(), permessiUtil.canWriteOnContatti(), permessiUtil.canWriteOnImpianti(), permessiUtil.canWriteOnCrm()};
                int azione = -1;
                for (int i = 0, n = -1; i < abilitati.length && azione < 0; i++)
                    if (abilitati[i] && ++n == which) azione = i;
                // Cases 0 to 4 are intervention, job, contact, plant and opportunity. Each case
                // re-checks permissions before starting an insert screen, and azione -1 matches no
                // case, so nothing starts.
                switch (azione) {
                    case 0:
                        if (permessiUtil.canWriteOnInterventi())
                            WsInterventi.insertIntervento(act, clienteId, clienteNome, -1, null, -1, null);
                        else if (permessiUtil.canWriteOnCommesse())
                            WsCommesse.doStartInsertCommessa(act, clienteId, clienteNome, false);
                        else if (permessiUtil.canWriteOnContatti())
                            WsContatti.insertContattoActivity(act, anagrafica, false);
                        break;
                    case 1:
                        if (permessiUtil.canWriteOnCommesse())
                            WsCommesse.doStartInsertCommessa(act, clienteId, clienteNome, false);
                        else if (permessiUtil.canWriteOnContatti())
                            WsContatti.insertContattoActivity(act, anagrafica, false);
                        else if (permessiUtil.canWriteOnImpianti())
                            WsImpianti.insertImpiantoActivity(act, anagrafica.getAnagraficaRagioneSociale(), anagrafica.getAnagraficaId());
                        else if (permessiUtil.canWriteOnCrm())
                            WsCrm.insertOpportunitaActivity(act, anagrafica);
                        break;
                    case 2:
                        if (permessiUtil.canWriteOnContatti())
                            WsContatti.insertContattoActivity(act, anagrafica, false);
                        else if (permessiUtil.canWriteOnImpianti())
                            WsImpianti.insertImpiantoActivity(act, anagrafica.getAnagraficaRagioneSociale(), anagrafica.getAnagraficaId());
                        else if (permessiUtil.canWriteOnCrm())
                            WsCrm.insertOpportunitaActivity(act, anagrafica);
                        break;
                    case 3:
                        if (permessiUtil.canWriteOnImpianti())
                            WsImpianti.insertImpiantoActivity(act, anagrafica.getAnagraficaRagioneSociale(), anagrafica.getAnagraficaId());
                        else if (permessiUtil.canWriteOnCrm())
                            WsCrm.insertOpportunitaActivity(act, anagrafica);
                        break;
                    case 4:
                        if (permessiUtil.canWriteOnCrm())
                            WsCrm.insertOpportunitaActivity(act, anagrafica);
                        break;
                }
            });
        }

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns the backing list itself, the same object the adapter reads.
     */
    public ArrayList<Anagrafica> getItems() {
        return anagrafiche;
    }

    /**
     * Replaces the list reference without notifying; callers must call notifyDataSetChanged for
     * the rows to update.
     */
    public void setItems(ArrayList<Anagrafica> anagraficaItems) { anagrafiche = anagraficaItems; }
}
