/*
 * Shows Sede entries in a RecyclerView as swipe-reveal rows with type, address and optional phone,
 * fax, email and web fields, and deletes a sede on the server after a confirmation.
 * onBindViewHolder keys each row in the shared ViewBinderHelper by sede id and closes it.
 * SwipeViewHolder.bindData then resets the row, fills it and wires three listeners. Tapping the
 * header toggles the sub-details when enableDetail is on, tapping the row body calls the
 * callback's onClick, and the revealed delete text opens a yes/no dialog whose yes calls
 * WsClienti.removeSede. On success, the adapter removes the sede from its own list, notifies, and
 * only then reports onAction(remove).
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Sede;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.ViewUtil;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsClienti;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SediBoldAdapter extends RecyclerView.Adapter<SediBoldAdapter.SwipeViewHolder>
{

    /**
     * Shared across rows, so each row's swipe state follows its sede id through recycling.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    private Activity act;
    private ArrayList<Sede> sedi;
    /**
     * Decides only whether tapping the header toggles the sub-details; rows stay tappable and
     * swipeable either way.
     */
    private boolean enableDetail;
    RecyclerViewCallback<Sede> recyclerViewCallback;


    public SediBoldAdapter(Activity act, ArrayList<Sede> sedi, boolean enableDetail, RecyclerViewCallback<Sede> recyclerViewCallback)
    {

        this.act = act;
        this.sedi = sedi;
        this.enableDetail = enableDetail;
        this.recyclerViewCallback = recyclerViewCallback;
    }


    @Override
    public SwipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        final View view = LayoutInflater.from(this.act).inflate(R.layout.listitem_sede_update, parent, false);
        return new SwipeViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final SwipeViewHolder holder, final int position)
    {
        // With only-one on, opening a row closes the others. closeLayout after bind makes every
        // rebind start closed, including the full rebind after a delete.
        viewBinderHelper.setOpenOnlyOne(true);
        final String id = String.valueOf(this.sedi.get(position).getSedeId());
        viewBinderHelper.bind(holder.swipelayout, id);
        viewBinderHelper.closeLayout(id);
        holder.bindData(this.sedi.get(position), position);
    }


    @Override
    public int getItemCount()
    {
        return this.sedi.size();
    }


    @Override
    public long getItemId(int position)
    {
        return this.sedi.get(position).getSedeId();
    }


    public ArrayList<Sede> getItems()
    {
        return this.sedi;
    }


    /**
     * Replaces the list reference without notifying, so the caller must refresh the view.
     */
    public void setItems(ArrayList<Sede> items)
    {
        this.sedi = items;
    }


    class SwipeViewHolder extends RecyclerView.ViewHolder
    {

        ViewGroup sede_details;
        ViewGroup sede_subdetails;
        TextView sede_tipologia;
        TextView sede_fulladdress;
        ViewGroup sede_telefono_container;
        TextView sede_telefono;
        ViewGroup sede_fax_container;
        TextView sede_fax;
        ViewGroup sede_email_container;
        TextView sede_email;
        ViewGroup sede_www_container;
        TextView sede_www;
        LinearLayout linearRecycler;
        private TextView txtDelete;
        private SwipeRevealLayout swipelayout;


        SwipeViewHolder(View itemView)
        {
            super(itemView);

            sede_details = itemView.findViewById(R.id.sede_details);
            sede_subdetails = itemView.findViewById(R.id.sede_subdetails);
            sede_tipologia = itemView.findViewById(R.id.sede_tipologia);
            sede_fulladdress = itemView.findViewById(R.id.sede_fulladdress);

            sede_telefono_container = itemView.findViewById(R.id.sede_telefono_container);
            sede_telefono = itemView.findViewById(R.id.sede_telefono);
            sede_fax_container = itemView.findViewById(R.id.sede_fax_container);
            sede_fax = itemView.findViewById(R.id.sede_fax);
            sede_email_container = itemView.findViewById(R.id.sede_email_container);
            sede_email = itemView.findViewById(R.id.sede_email);
            sede_www_container = itemView.findViewById(R.id.sede_www_container);
            sede_www = itemView.findViewById(R.id.sede_www);
            linearRecycler = itemView.findViewById(R.id.linearRecycler);
            txtDelete = itemView.findViewById(R.id.txtDelete);
            swipelayout = itemView.findViewById(R.id.swipelayout);
        }


        void bindData(final Sede objectItem, final int position)
        {
            // Holders are recycled, so every text is cleared and every container made visible
            // again before the checks below hide the empty ones. Without this, a row could keep
            // another sede's phone number, or keep a container hidden for a previous item.
            sede_tipologia.setText("");
            sede_fulladdress.setText("");
            sede_telefono.setText("");
            sede_fax.setText("");
            sede_email.setText("");
            sede_www.setText("");

            // Each bind starts with the sub-details collapsed.
            sede_subdetails.setVisibility(View.GONE);
            sede_telefono_container.setVisibility(View.VISIBLE);
            sede_fax_container.setVisibility(View.VISIBLE);
            sede_email_container.setVisibility(View.VISIBLE);
            sede_www_container.setVisibility(View.VISIBLE);

            // enableDetail is only set by the constructor, so either every holder gets this toggle
            // listener or none does.
            if (enableDetail)
            {
                // Toggles on the current visibility: any state other than VISIBLE opens the
                // sub-details, and VISIBLE closes them.
                sede_details.setOnClickListener(view -> {
                    if (sede_subdetails.getVisibility() != View.VISIBLE)
                    {
                        sede_subdetails.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        sede_subdetails.setVisibility(View.GONE);
                    }
                });
            }

            final String fullAddress = ViewUtil.formatAddress(objectItem.getSedeIndirizzo(), objectItem.getSede_scala(), objectItem.getSede_piano(), objectItem.getSede_interno(), objectItem.getSedeCap(), objectItem.getSedeCitta(), objectItem.getSedeProvinciaSigla(), objectItem.getSedeStato());

            // Same labelling rule as SediAdapter: a non-empty description wins; otherwise
            // SEDE_LEGALE maps to sede_legale and any other id maps to sede_operativa.
            String sedeTipologia = "";
            if (objectItem.getSedeTipologiaDescrizione() != null && objectItem.getSedeTipologiaDescrizione().length() > 0)
            {
                sedeTipologia = objectItem.getSedeTipologiaDescrizione();
            }
            else
            {
                if (objectItem.getSedeTipologiaId() == Sede.SEDE_LEGALE)
                {
                    sedeTipologia = act.getResources().getString(R.string.sede_legale);
                }
                else
                {
                    sedeTipologia = act.getResources().getString(R.string.sede_operativa);
                }
            }
            sede_tipologia.setText(sedeTipologia);
            sede_fulladdress.setText(fullAddress);

            // Each contact field is shown only when it is non-null and non-empty; otherwise its
            // whole container becomes GONE. The same rule repeats below for fax, email and web.
            final String sedeTelefono = objectItem.getSedeTelefono();
            if (sedeTelefono != null && sedeTelefono.length() > 0)
            {
                sede_telefono.setText(sedeTelefono);
            }
            else
            {
                sede_telefono_container.setVisibility(View.GONE);
            }

            final String sedeFax = objectItem.getSedeFax();
            if (sedeFax != null && sedeFax.length() > 0)
            {
                sede_fax.setText(sedeFax);
            }
            else
            {
                sede_fax_container.setVisibility(View.GONE);
            }

            final String sedeEmail = objectItem.getSedeEmail();
            if (sedeEmail != null && sedeEmail.length() > 0)
            {
                sede_email.setText(sedeEmail);
            }
            else
            {
                sede_email_container.setVisibility(View.GONE);
            }

            final String sedeWWW = objectItem.getSedeWWW();
            if (sedeWWW != null && sedeWWW.length() > 0)
            {
                sede_www.setText(sedeWWW);
            }
            else
            {
                sede_www_container.setVisibility(View.GONE);
            }

            linearRecycler.setOnClickListener(view -> {
                recyclerViewCallback.onClick(position, objectItem);
            });
            txtDelete.setOnClickListener(view -> {
                // The dialog is built anew on each tap, and its buttons capture this bind's
                // position and item.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
                alertDialogBuilder.setTitle(R.string.attenzione);
                alertDialogBuilder.setMessage(R.string.elimina_sede);
                alertDialogBuilder.setPositiveButton(R.string.si, (arg0, arg1) -> {
                    // Only rows after the first are sent for deletion. For position 0 nothing goes
                    // to the server, and an info dialog with the elimina_sede_legale_main text is
                    // shown instead.
                    if (position > 0)
                    {
                        LoadingDialog.getLoadingDialog(act).show();
                        WsClienti.removeSede(String.valueOf(objectItem.getSedeId()), new ApiCallback()
                        {
                            @Override
                            public void onResponse(int code, JSONObject jsonObject)
                            {
                                // Dismissing before any check means every response path closes the
                                // loading dialog.
                                LoadingDialog.getLoadingDialog(act).dismiss();
                                if (code == 200)
                                {
                                    try
                                    {
                                        // Success needs both HTTP 200 and status_code 1. A missing
                                        // status_code ends in the generic-error toast, while a
                                        // missing message just stays null.
                                        int statusCode = jsonObject.getInt("status_code");
                                        String message = null;
                                        try
                                        {
                                            message = jsonObject.getString("message");
                                        }
                                        catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                        }
                                        if (statusCode == 1)
                                        {
                                            // Unlike the ticket adapter, this removes the item
                                            // from the list here, looking up the deleted sede
                                            // itself. Only after that is the caller told through
                                            // onAction(remove).
                                            sedi.remove(objectItem);
                                            // notifyDataSetChanged rebinds every row, so each
                                            // row's captured position is refreshed after the items
                                            // shift.
                                            notifyDataSetChanged();
                                            recyclerViewCallback.onAction(RecyclerViewOnActionEnum.remove, objectItem);
                                        }
                                        else
                                        {
                                            // Other statuses go to Ws.checkWsStatusCode with the
                                            // server's own code and message.
                                            Ws.checkWsStatusCode(statusCode, message);
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else
                                {
                                    Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                }
                            }


                            @Override
                            public void onFail(ApiError apiError)
                            {
                                LoadingDialog.getLoadingDialog(act).dismiss();
                                // A failure with code 999 shows nothing beyond closing the dialog;
                                // every other code shows the generic-error toast.
                                if (apiError.getCode() != 999)
                                {
                                    Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                    else
                    {
                        Dialogs.showDialogButtonOK(act, act.getString(R.string.info), act.getString(R.string.elimina_sede_legale_main));
                    }
                });
                alertDialogBuilder.setNegativeButton(R.string.no, (arg0, arg1) -> {
                    // No only closes the confirmation; nothing is sent.
                    arg0.dismiss();
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            });
        }

    }
}
