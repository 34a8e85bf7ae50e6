/*
 * Shows the notes attached to whichever record the hosting activity is editing, and opens the
 * screen for adding a new one. onCreateView checks which of six activity types hosts the fragment
 * and reads that record's id and counter, from a static field or from the activity instance. It
 * builds a NoteAdapter with a delete-permission flag and starts the first load. onLoad fetches the
 * notes through WsNote, replaces the adapter's items and shows or hides an empty-list placeholder.
 * It runs again when visibility changes, when an activity result arrives, and when the adapter
 * reports an update or a removal. The add-note click and every reload read idModule, contatore and
 * moduleType, which view creation sets.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.Application;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.adapter.NoteAdapter;
import app.landenor.syncrogest.anagrafiche.activities.UpdateAnagrafica;
import app.landenor.syncrogest.commessa.activities.UpdateCommessa;
import app.landenor.syncrogest.crm.activities.UpdateCrm;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Nota;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.impianto.activities.UpdateImpianto;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.intervento.activities.AddNota;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.prodotto.activities.UpdateProdotto;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.WsNote;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RecyclerViewCallback so NoteAdapter can report row updates and actions back here,
 * each of which may trigger a full reload.
 */
public class UpdateNoteFragment extends PageFragment implements RecyclerViewCallback<Nota> {
    private Activity activity;
    private ArrayList<Nota> note;
    NoteAdapter adapter;
    LinearLayout addNoteTop;
    RecyclerView lv_note;
    LinearLayout layout_placeholder;
    TextView txt_subtitle;
    TextView title;
    /**
     * Counter of the host record, shown in the title and passed to AddNota; stays 0 when the
     * host's record is null.
     */
    long contatore;
    /**
     * Stays -1 when the host's record is null, and onLoad then sends "-1" as the module id.
     */
    int idModule = -1;
    /**
     * Stays null if the host matches none of the six activity types, in which case adapter also
     * stays null.
     */
    private ModuleType moduleType;
    private View v;
    /**
     * Request code sent with the AddNota launch; onActivityResult below reloads without checking
     * it.
     */
    public final int REQUEST_ADD_NOTE = 2223;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragupd_note, container, false);

        title = v.findViewById(R.id.title);
        txt_subtitle = v.findViewById(R.id.txt_subtitle);
        activity = getActivity();
        layout_placeholder = v.findViewById(R.id.layout_placeholder);

        activity = getActivity();

        addNoteTop = v.findViewById(R.id.addNoteTop);
        // The listener reads idModule, contatore and moduleType when clicked, so it sends the
        // values assigned further down in this method.
        addNoteTop.setOnClickListener(view -> {
            Intent intent = new Intent(activity, AddNota.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("idModule", this.idModule);
            intent.putExtra("contatore", contatore);
            intent.putExtra("moduleType", moduleType.toString());

            // Started from the activity rather than the fragment, so the request code belongs to
            // the activity's result handling.
            activity.startActivityForResult(intent, REQUEST_ADD_NOTE);
        });

        txt_subtitle.setText(R.string.note);
        note = new ArrayList<Nota>();
        String title_text = "";
        lv_note = v.findViewById(R.id.intervento_note);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        lv_note.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        Drawable mDivider = ContextCompat.getDrawable(activity,
                R.drawable.divider);
        dividerItemDecoration.setDrawable(mDivider);
        lv_note.addItemDecoration(dividerItemDecoration);

        // UpdateIntervento, UpdateImpianto, UpdateCrm and UpdateProdotto hold their record in a
        // static field, while UpdateAnagrafica and UpdateCommessa hold it on the instance. When
        // the record is null the title stays empty, idModule stays -1 and the delete flag given to
        // NoteAdapter is false.
        if (activity instanceof UpdateIntervento) {
            if (UpdateIntervento.intervento != null) {
                idModule = UpdateIntervento.intervento.getInterventoId();
                
                // With a counter of 42 the title becomes the translated "intervento" string
                // followed by " N. 42"; the other branches build it the same way.
                title_text = getResources().getString(R.string.intervento) + " N. " + UpdateIntervento.intervento.getInterventoContatore();
                contatore = UpdateIntervento.intervento.getInterventoContatore();
            }

            // Only this branch replaces the generic notes subtitle set earlier.
            txt_subtitle.setText(R.string.note_interne);

            moduleType = ModuleType.MOD_INTERVENTI;

            adapter = new NoteAdapter(Application.context, activity, note, this, UpdateIntervento.intervento != null && UpdateIntervento.intervento.canDelete(activity), moduleType);

        } else if (activity instanceof UpdateAnagrafica) {
            if (((UpdateAnagrafica)activity).anagrafica != null) {
                title_text = getResources().getString(R.string.anagrafica) + " N. " + ((UpdateAnagrafica)activity).anagrafica.getAnagraficaContatore();
                idModule = ((UpdateAnagrafica)activity).anagrafica.getAnagraficaId();
                contatore = ((UpdateAnagrafica)activity).anagrafica.getAnagraficaContatore();
            }

            moduleType = ModuleType.MOD_CLIENTI;
            adapter = new NoteAdapter(Application.context, activity, note, this, ((UpdateAnagrafica)activity).anagrafica != null && ((UpdateAnagrafica)activity).anagrafica.canDelete(activity), moduleType);

        } else if (activity instanceof UpdateCommessa) {
            if (((UpdateCommessa)activity).commessa != null) {
                title_text = getResources().getString(R.string.commessa) + " N. " + ((UpdateCommessa)activity).commessa.getCommessaContatore();
                idModule = ((UpdateCommessa)activity).commessa.getCommessa_id();
                contatore = ((UpdateCommessa)activity).commessa.getCommessaContatore();
            }

            moduleType =  ModuleType.MOD_COMMESSE;
            adapter = new NoteAdapter(Application.context, activity, note, this, ((UpdateCommessa)activity).commessa != null && ((UpdateCommessa)activity).commessa.canDelete(activity), moduleType);

        } else if (activity instanceof UpdateImpianto) {
            if (UpdateImpianto.impianto != null) {
                title_text = getResources().getString(R.string.impianto) + " N. " + UpdateImpianto.impianto.getImpiantoContatore();
                idModule = UpdateImpianto.impianto.getImpiantoId();
                contatore = UpdateImpianto.impianto.getImpiantoContatore();
            }

            moduleType = ModuleType.MOD_IMPIANTI;
            adapter = new NoteAdapter(Application.context, activity, note, this, UpdateImpianto.impianto != null && UpdateImpianto.impianto.canDelete(activity), moduleType);
        }else if (activity instanceof UpdateCrm) {
            if (UpdateCrm.opportunita != null) {
                title_text = getResources().getString(R.string.opportunity) + " N. " + UpdateCrm.opportunita.getOpportunita_contatore();
                idModule = UpdateCrm.opportunita.getOpportunita_id();
                contatore = UpdateCrm.opportunita.getOpportunita_contatore();
            }

            moduleType = ModuleType.MOD_OPPORTUNITA;
            // The CRM record exposes its permission as canRemove, while the other branches use
            // canDelete.
            adapter = new NoteAdapter(Application.context, activity, note, this, UpdateCrm.opportunita != null && UpdateCrm.opportunita.canRemove(activity), moduleType);
        }else if (activity instanceof UpdateProdotto) {
            if (UpdateProdotto.prodotto != null) {
                title_text = getResources().getString(R.string.prodotto) + " N. " + UpdateProdotto.prodotto.getProdottoContatore();
                idModule = UpdateProdotto.prodotto.getProdottoId();
                contatore = UpdateProdotto.prodotto.getProdottoContatore();
            }

            moduleType = ModuleType.MOD_PRODOTTI;
            adapter = new NoteAdapter(Application.context, activity, note, this, UpdateProdotto.prodotto != null && UpdateProdotto.prodotto.canDelete(activity), moduleType);
        }

        title.setText(title_text);

        // Null only when no branch matched; then the list gets no adapter and no load runs here.
        if(adapter != null) {
            lv_note.setAdapter(adapter);
            onLoad();
        }

        return v;
    }

    /**
     * Reloads on every visibility change, whether shown or hidden. Before onCreateView the
     * placeholder check in onLoad turns this into a no-op.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onLoad();
    }

    /**
     * Reloads for any request or result code, including a cancelled AddNota.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        onLoad();
    }

    @Override
    public void onLoad() {
        // A null placeholder means the view has not been created yet, so nothing that onLoad
        // touches exists.
        if(layout_placeholder == null)
            return;

        LoadingDialog.getLoadingDialog(activity).show();

        WsNote.getNote(String.valueOf(idModule), moduleType, new ApiCallback() {
            @Override
            public void onResponse(int http_code, JSONObject jsonObject) {
                // A fresh list on every response means a non-200 code, a status_code other than 1,
                // or a parse error all end with an empty list and the placeholder shown.
                note = new ArrayList<Nota>();
                if (http_code == 200) {
                    try {
                        // A missing status_code throws here and falls through to the generic error
                        // toast below.
                        int status_code = jsonObject.getInt("status_code");
                        try {
                            // The message value is not used; its absence is only logged and does
                            // not stop parsing.
                            jsonObject.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (status_code == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            // Interventions return their notes under "note_intervento", and every
                            // other module returns them under "note".
                            if(moduleType == ModuleType.MOD_INTERVENTI) {
                                JSONArray note_intervento = data.optJSONArray("note_intervento");

                                for(int i = 0; i < note_intervento.length(); i++) {
                                    JSONUtil json = new JSONUtil(note_intervento.getJSONObject(i));
                                    Nota my_nota = new Nota(json, moduleType);
                                    note.add(my_nota);
                                }
                            } else {
                                JSONArray note_array = data.optJSONArray("note");

                                for(int i = 0; i < note_array.length(); i++) {
                                    JSONUtil json = new JSONUtil(note_array.getJSONObject(i));
                                    Nota nota = new Nota(json, moduleType);
                                    note.add(nota);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                // The whole list is swapped and redrawn, with no per-row diff.
                adapter.setItems(note);
                adapter.notifyDataSetChanged();

                // The placeholder is made visible only if it was GONE, and hidden as soon as at
                // least one note exists.
                if(note.size() == 0) {
                    if (layout_placeholder.getVisibility() == View.GONE) {
                        layout_placeholder.setVisibility(View.VISIBLE);
                    }
                } else {
                    layout_placeholder.setVisibility(View.GONE);
                }

                LoadingDialog.getLoadingDialog(activity).dismiss();
            }

            @Override
            public void onFail(ApiError error) {
                LoadingDialog.getLoadingDialog(activity).dismiss();

                // An error code of 999 suppresses the toast, but the list is still cleared and the
                // placeholder shown.
                if (error.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                note = new ArrayList<Nota>();

                adapter.setItems(note);
                adapter.notifyDataSetChanged();

                if(note.size() == 0) {
                    if (layout_placeholder.getVisibility() == View.GONE) {
                        layout_placeholder.setVisibility(View.VISIBLE);
                    }
                } else {
                    layout_placeholder.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Any row update reloads the whole list from the server instead of patching the row at pos.
     */
    @Override
    public void onUpdate(int pos, Nota nota) {
        onLoad();
    }

    /**
     * Row taps and long presses are handled by the adapter or ignored; this fragment takes no
     * action.
     */
    @Override
    public void onClick(int pos, Nota nota) {

    }

    @Override
    public void onLongClick(int pos, Nota nota) {

    }

    /**
     * Only a removal triggers a reload; other actions are ignored here.
     */
    @Override
    public void onAction(RecyclerViewOnActionEnum action, Nota nota) {
        if(action == RecyclerViewOnActionEnum.remove) {
            onLoad();
        }
    }
}
