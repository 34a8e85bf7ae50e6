/*
 * Edits the description page of a ticket by binding form widgets to the shared static
 * UpdateTicket.ticket and writing each change straight back to it. Text fields copy their content
 * into the ticket on every keystroke. Stato, priorita, categoria, anagrafica, cliente and impianto
 * are each picked on a SubSectionActivity, started through the parent fragment with a request
 * code. Their option lists are fetched from the web service or built locally first, and kept on
 * the UpdateTicket activity. onActivityResult routes each returned choice by request code, stores
 * it on the ticket and refreshes the matching label and cancel icon. For a ticket with a negative
 * id, the ticket configuration is loaded before any widget is set up.
 */
package app.landenor.syncrogest.ticket.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Categoria;
import app.landenor.syncrogest.entities.Customer;
import app.landenor.syncrogest.entities.Impianto;
import app.landenor.syncrogest.entities.Priorita;
import app.landenor.syncrogest.entities.Stato;
import app.landenor.syncrogest.entities.TicketConfig;
import app.landenor.syncrogest.entities.enums.CustomerType;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.ticket.activities.UpdateTicket;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsClienti;
import app.landenor.syncrogest.webservice.WsImpianti;
import app.landenor.syncrogest.webservice.WsTicket;
import app.landenor.syncrogest.webservice.WsUtenti;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mabbas007.tagsedittext.TagsEditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity and view fields are assigned in onCreateView, and every init, open and result
 * method below reads them. None of those methods work before the view has been created.
 */
public class Descrizione extends PageFragment {
    TextView title;
    /**
     * Role checks on this object (isClient, isUser, isEnterprise, isBusinessPlus) decide which
     * sections are shown and which pickers are clickable. It is read in almost every init method.
     */
    PermessiUtil permessiUtil;
    private UpdateTicket activity;
    private View view;
    // Request codes
    private final static int SUBSECTION_ANAGRAFICHE_REQUEST = 12000;
    /**
     * Each selection screen is started with its own code, and onActivityResult's switch matches on
     * these values. Each code must stay distinct, or a returned choice would be applied to the
     * wrong field.
     */
    private final static int SUBSECTION_CATEGORIE_REQUEST = 14000;
    private final static int SUBSECTION_STATI_REQUEST = 15000;
    private final static int SUBSECTION_PRIORITA_REQUEST = 16000;
    private final static int SUBSECTION_IMPIANTI_REQUEST = 19000;
    private final static int SUBSECTION_CLIENTE_REQUEST = 21000;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast ties this fragment to UpdateTicket. Its fields stati, categorie, priorita,
        // customers, anagrafiche and impianti hold the option lists that are handed to the
        // selection screens.
        this.activity = (UpdateTicket) getActivity();
        this.view = inflater.inflate(R.layout.fragupd_ticket_descrizione, container, false);
        title = view.findViewById(R.id.title);
        // The heading shows the counter only once the ticket has one above zero. For example,
        // counter 42 gives the ticket string followed by " N. 42". A counter of 0, or a missing
        // ticket, leaves the layout's default title.
        if (title != null && activity != null &&
                UpdateTicket.ticket!=null && UpdateTicket.ticket.getTicket_contatore() > 0) {
            title.setText(getResources().getString(R.string.ticket) + " N. " + UpdateTicket.ticket.getTicket_contatore());
        }
        // Built before onLoad, because initLayout's steps call isClient and the other role checks
        // as soon as they run.
        this.permessiUtil = new PermessiUtil(getActivity());
        onLoad();
        return view;
    }

    @Override
    public void onLoad() {
        // A negative ticket id takes the path that first fetches the ticket configuration.
        // initImpiantoView reads UpdateTicket.ticketConfig, so on this path initLayout runs only
        // after the config is stored. Otherwise initLayout is called directly.
        if (UpdateTicket.ticket.getTicket_id() < 0) {
            LoadingDialog.getLoadingDialog(activity).show();
            WsTicket.getConf(new ArrayList<NameValue>(), new ApiCallback() {
                @Override
                public void onResponse(int status, JSONObject response) {
                    // The loading dialog is closed at the start of both callbacks, before any
                    // parsing or error handling, so it is gone whichever way the call ends.
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    try {
                        int status_code = response.getInt("status_code");
                        // The message is optional. A missing key is only logged, and message stays
                        // null when passed to checkWsStatusCode.
                        String message = null;
                        try {
                            message = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only status_code 1 counts as success for the config. The config sits
                        // under data.config and is wrapped in a TicketConfig. The early return
                        // skips the error dialog that follows the try block.
                        if (status_code == 1) {
                            JSONObject data = response.optJSONObject("data");
                            UpdateTicket.ticketConfig = new TicketConfig(new JSONUtil(data.getJSONObject("config")));
                            initLayout();
                            return;
                        } else Ws.checkWsStatusCode(status_code, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached for any non-success status_code or any JSON error. Since initLayout
                    // was never called, the page has no bound widgets, so closing the dialog
                    // finishes the whole activity.
                    Dialogs.showDialogButtonOK(activity, getString(R.string.attenzione), getString(R.string.generic_error),
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                    activity.finish();
                                }
                            });
                }

                @Override
                public void onFail(ApiError error) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    // An error with code 999 only closes the loading dialog and shows nothing.
                    // Every other code shows the same dialog, which finishes the activity when
                    // dismissed.
                    if (error.getCode() != 999) {
                        Dialogs.showDialogButtonOK(activity, getString(R.string.attenzione), getString(R.string.generic_error),
                                new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                        activity.finish();
                                    }
                                });
                    }
                }
            });
        } else initLayout();
    }

    /**
     * initAnagraficaView, initClienteTicket and initImpiantoView all set the enabled state of the
     * cliente and impianto containers. The call that runs last decides the final state, so
     * initImpiantoView's role checks govern the impianto container.
     */
    public void initLayout() {
        initTitoloView();
        initStatoView();
        initPrioritaView();
        initTagsView();
        initCategoriaView();
        initAnagraficaView();
        initClienteTicket();
        initDescrizioneView();
        initInfoAddizionaliView();
        initPassaggiDaRiprodurreView();
        initImpiantoView();
    }

    private void initTitoloView() {
        // The saved summary is filled in before the watcher is attached, so the initial fill does
        // not call the setter. After that, every keystroke copies the whole text into
        // ticket_riassunto.
        final EditText titolo = view.findViewById(R.id.titolo);
        if (UpdateTicket.ticket.getTicket_riassunto() != null) {
            titolo.setText(UpdateTicket.ticket.getTicket_riassunto());
        }
        titolo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {
                UpdateTicket.ticket.setTicket_riassunto(charSequence.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void initStatoView() {
        final ImageView ticket_stato_cancel = view.findViewById(R.id.stato_cancel);
        ticket_stato_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing uses id 0 and a null value. The default branch below tests this state
                // with getTicket_stato_id() > 0.
                UpdateTicket.ticket.setTicket_stato_id(0);
                UpdateTicket.ticket.setTicket_stato_value(null);
                ((TextView) view.findViewById(R.id.stato)).setText(R.string.seleziona);
                v.setVisibility(View.GONE);
            }
        });
        TextView ticket_stato = view.findViewById(R.id.stato);
        // Set default value
        if (UpdateTicket.ticket.getTicket_stato_id() > 0) {
            ticket_stato.setText(UpdateTicket.ticket.getTicket_stato_value());
            ticket_stato_cancel.setVisibility(View.VISIBLE);
        } else {
            // With no stato, the label shows the localized key_ticket_stato_nuova string. The
            // ticket itself is defaulted to id 1 with value "nuova", so a new ticket keeps that
            // stato even if the picker is never opened. Only non-clients get a cancel icon here.
            ticket_stato.setText(Ws.getStringResourceByName(activity, "key_ticket_stato_nuova", ""));
            if(!permessiUtil.isClient()) {
                ticket_stato_cancel.setVisibility(View.VISIBLE);
            }else{
                ticket_stato_cancel.setVisibility(View.GONE);
            }
            UpdateTicket.ticket.setTicket_stato_id(1);
            UpdateTicket.ticket.setTicket_stato_value("nuova");
        }
        ViewGroup ticket_stato_container = view.findViewById(R.id.stato_container);
        // Only non-client users get a click handler, so for clients the stato cannot be changed
        // from this page.
        if(!permessiUtil.isClient()) {
            ticket_stato_container.setOnClickListener(view -> {
                // The stati list is cached on the activity. It is fetched only when missing or
                // empty, and later clicks reuse it without a network call.
                if (activity.stati == null || activity.stati.size() == 0) {
                    // Load ticket stati
                    LoadingDialog.getLoadingDialog(activity).show();
                    WsTicket.listStatiTicket(new ApiCallback() {
                        @Override
                        public void onResponse(int status, JSONObject response) {
                            LoadingDialog.getLoadingDialog(activity).dismiss();
                            // HTTP 200 with status_code 1 or 20 is treated as success. Each entry
                            // is parsed as a ticket-module Stato and translated before it is kept.
                            if (status == 200) {
                                try {
                                    int status_code = response.getInt("status_code");
                                    if (status_code == 1 || status_code == 20) {
                                        ArrayList<Stato> stati = new ArrayList<>();
                                        // A parse error inside the loop keeps the entries read so
                                        // far. That partial list is still cached and passed to the
                                        // picker.
                                        try {
                                            JSONObject data = response.getJSONObject("data");
                                            JSONArray listStati = data.optJSONArray("stati");
                                            for (int i = 0; i < listStati.length(); i++) {
                                                Stato stato = new Stato(new JSONUtil(listStati.getJSONObject(i)), ModuleType.MOD_TICKET);
                                                stato.translateNome(activity);
                                                stati.add(stato);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        activity.stati = stati;
                                        openStatiDialog();
                                    } else {
                                        Ws.checkWsStatusCode(status_code, null);
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFail(ApiError error) {
                            LoadingDialog.getLoadingDialog(activity).dismiss();
                            if (error.getCode() != 999)
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else openStatiDialog();
            });
        }
    }

    private void openStatiDialog() {
        // The current stato id is read before the intent is built and sent as stato_id, together
        // with the cached list. module_id is added only for a ticket whose counter is above zero.
        // The choice returns under SUBSECTION_STATI_REQUEST.
        final int current_stato = UpdateTicket.ticket.getTicket_stato_id();
        // Load subpage for stati selection
        Intent i = new Intent(activity, SubSectionActivity.class);
        i.putExtra("title_id", R.string.ticket);
        i.putExtra("subtitle_id", R.string.status);
        i.putExtra("info_id", R.string.seleziona_lo_stato_del_ticket);
        if (UpdateTicket.ticket.getTicket_contatore() > 0)
            i.putExtra("module_id", UpdateTicket.ticket.getTicket_contatore());
        i.putExtra("flag_fragment", SubSectionActivity.FLAG_STATI);
        i.putExtra("menu_fragment_id", MenuMap.FRAGMENT_TICKET);
        i.putExtra("stati", activity.stati);
        i.putExtra("stato_id", current_stato);
        // Nothing is started while either activity reference is finishing, so a reply that arrives
        // late does not open a screen over a closing page.
        if (!activity.isFinishing() && getActivity() != null && !getActivity().isFinishing())
            getParentFragment().startActivityForResult(i, SUBSECTION_STATI_REQUEST);
    }

    private void initPrioritaView() {
        final ImageView ticket_priorita_cancel = view.findViewById(R.id.priorita_cancel);
        ticket_priorita_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateTicket.ticket.setTicket_priorita(null);
                ((TextView) view.findViewById(R.id.priorita)).setText(R.string.seleziona);
                v.setVisibility(View.GONE);
            }
        });
        TextView ticket_priorita = view.findViewById(R.id.priorita);
        // Set default value
        if (UpdateTicket.ticket.getTicket_priorita() == null ||
                UpdateTicket.ticket.getTicket_priorita().trim().isEmpty())
            UpdateTicket.ticket.setTicket_priorita("BASSA");

        // Just before this, a null or blank priority is replaced with "BASSA" on the ticket
        // itself. The label therefore always has a value, and the cancel icon always starts
        // visible.
        ticket_priorita.setText(UpdateTicket.ticket.getTicket_priorita());
        ticket_priorita_cancel.setVisibility(View.VISIBLE);

        ViewGroup ticket_priorita_container = view.findViewById(R.id.priorita_container);
        ticket_priorita_container.setOnClickListener(view -> {
            // The three choices are rebuilt on every click, with ids 1 to 3 and lower-case keys,
            // and stored on the activity. onActivityResult maps the returned id back through this
            // same list. For example, id 2 finds key "media" and stores "MEDIA".
            ArrayList<Priorita> priorita = new ArrayList<>();
            Priorita p1 = new Priorita(1, getString(R.string.key_ticket_priorita_bassa), "bassa");
            Priorita p2 = new Priorita(2, getString(R.string.key_ticket_priorita_media), "media");
            Priorita p3 = new Priorita(3, getString(R.string.key_ticket_priorita_alta), "alta");
            priorita.add(p1);
            priorita.add(p2);
            priorita.add(p3);
            activity.priorita = priorita;
            openPrioritaDialog();
        });
    }

    private void openPrioritaDialog() {
        // The ticket's current priority string is looked up in the list just built on click. When
        // no entry is found, -1 is sent as priorita_id.
        final Priorita _priorita = UpdateTicket.ticket.getTicket_prioritaObject(activity.priorita);

        // Load subpage for priorita selection
        Intent i = new Intent(activity, SubSectionActivity.class);
        i.putExtra("title_id", R.string.ticket);
        i.putExtra("subtitle_id", R.string.priorita);
        i.putExtra("info_id", R.string.seleziona_priorita_ticket);
        i.putExtra("flag_fragment", SubSectionActivity.FLAG_PRIORITA);
        i.putExtra("menu_fragment_id", MenuMap.FRAGMENT_TICKET);
        if (UpdateTicket.ticket.getTicket_contatore() > 0)
            i.putExtra("module_id", UpdateTicket.ticket.getTicket_contatore());
        i.putExtra("priorita", activity.priorita);
        i.putExtra("priorita_id", _priorita != null ? _priorita.getId() : -1);
        if (!activity.isFinishing())
            //noinspection ConstantConditions
            getParentFragment().startActivityForResult(i, SUBSECTION_PRIORITA_REQUEST);
    }

    private void initTagsView() {
        LinearLayout tag_container = view.findViewById(R.id.tag_container);
        // The tag row is shown only to non-clients, but the stored tags are still loaded into the
        // field either way.
        if(!permessiUtil.isClient()) {
            tag_container.setVisibility(View.VISIBLE);
        }else {
            tag_container.setVisibility(View.GONE);
        }
        final TagsEditText tags = view.findViewById(R.id.tags);
        // Tags are stored as one comma-separated string and split back into chips here. For
        // example, "rete,stampante" becomes two tags.
        if (UpdateTicket.ticket.getTicket_tags() != null) {
            tags.setTags(UpdateTicket.ticket.getTicket_tags().split(","));
        }
        tags.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {
                // On any change, the chips are joined again with commas and no spaces: tags a and
                // b give "a,b". With no tags, the ticket gets an empty string, not null.
                List<String> _tags = tags.getTags();
                StringBuilder buffer_tags = new StringBuilder();
                for (String _tag : _tags) {
                    if (buffer_tags.length() == 0) buffer_tags.append(_tag);
                    else buffer_tags.append(",").append(_tag);
                }
                UpdateTicket.ticket.setTicket_tags(buffer_tags.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void initCategoriaView() {
        LinearLayout categoria_main_container = view.findViewById(R.id.categoria_main_container);
        // The categoria section is visible only to non-clients. The click handler below is
        // attached in both cases.
        if(!permessiUtil.isClient()) {
            categoria_main_container.setVisibility(View.VISIBLE);
        }else {
            categoria_main_container.setVisibility(View.GONE);
        }

        final ImageView ticket_categoria_cancel = view.findViewById(R.id.categoria_cancel);
        ticket_categoria_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id 0 with a null description is the "no categoria" state, which the check below
                // and the saved ticket share.
                UpdateTicket.ticket.setTicket_categoria_id(0);
                UpdateTicket.ticket.setTicket_categoria_descrizione(null);
                ((TextView) view.findViewById(R.id.categoria)).setText(R.string.seleziona);
                v.setVisibility(View.GONE);
            }
        });
        // Only an id above zero shows the stored description and the cancel icon. Otherwise the
        // label and icon keep their inflated defaults.
        if (UpdateTicket.ticket.getTicket_categoria_id() > 0) {
            ((TextView) view.findViewById(R.id.categoria)).setText(UpdateTicket.ticket.getTicket_categoria_descrizione());
            ticket_categoria_cancel.setVisibility(View.VISIBLE);
        }
        ViewGroup categoria_container = view.findViewById(R.id.categoria_container);
        categoria_container.setOnClickListener(view -> {
            // As with stati, categories are fetched only when the cached list is missing or empty.
            if (activity.categorie == null || activity.categorie.size() == 0) {
                // Load ticket categorie
                LoadingDialog.getLoadingDialog(activity).show();
                WsTicket.getCategorie(new ApiCallback() {
                    @Override
                    public void onResponse(int status, JSONObject response) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if (status == 200) {
                            try {
                                int status_code = response.getInt("status_code");
                                String message = null;
                                try {
                                    message = response.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (status_code == 1 || status_code == 20) {
                                    ArrayList<Categoria> categorie = new ArrayList<>();
                                    // A parse error ends the loop early and keeps what was read.
                                    // The list is still cached and the picker still opens.
                                    try {
                                        JSONObject data = response.getJSONObject("data");
                                        JSONArray listCategorie = data.optJSONArray("categorie");
                                        for (int i = 0; i < listCategorie.length(); i++) {
                                            Categoria categoria = new Categoria(new JSONUtil(listCategorie.getJSONObject(i)), ModuleType.MOD_TICKET);
                                            // Categories with a null or blank name are dropped
                                            // before translation. The cached list can therefore be
                                            // shorter than the server's.
                                            if (categoria.getNome() != null && !categoria.getNome().trim().isEmpty()) {
                                                categoria.translateNome(activity);
                                                categorie.add(categoria);
                                            }
                                        }
                                    } catch (JSONException e) {
                                    }
                                    activity.categorie = categorie;
                                    openCategorieDialog();
                                } else {
                                    Ws.checkWsStatusCode(status_code, message);
                                }
                            } catch (JSONException e) {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(ApiError error) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if (error.getCode() != 999)
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                });
            } else openCategorieDialog();
        });
    }

    private void openCategorieDialog() {
        // The current categoria id and the cached list are handed to the picker. The choice
        // returns under SUBSECTION_CATEGORIE_REQUEST.
        int current_categoria = UpdateTicket.ticket.getTicket_categoria_id();
        // Load subpage for categorie selection
        Intent i = new Intent(activity, SubSectionActivity.class);
        i.putExtra("title_id", R.string.ticket);
        i.putExtra("subtitle_id", R.string.categoria);
        i.putExtra("info_id", R.string.seleziona_la_categoria_del_ticket);
        i.putExtra("flag_fragment", SubSectionActivity.FLAG_CATEGORIE);
        if (UpdateTicket.ticket.getTicket_contatore() > 0)
            i.putExtra("module_id", UpdateTicket.ticket.getTicket_contatore());
        i.putExtra("menu_fragment_id", MenuMap.FRAGMENT_TICKET);
        i.putExtra("categorie", activity.categorie);
        i.putExtra("categoria_id", current_categoria);
        if (!activity.isFinishing())
            getParentFragment().startActivityForResult(i, SUBSECTION_CATEGORIE_REQUEST);
    }

    private void initDescrizioneView() {
        final EditText descrizione = view.findViewById(R.id.descrizione);
        // The stored text is escaped HTML: normalizeFromEscapeToHmtl turns it into markup, and
        // Html.fromHtml renders it. The watcher stores charSequence.toString(), which is only the
        // field's plain characters. After any edit, the ticket therefore holds plain text rather
        // than the original markup.
        final String _desc = UpdateTicket.ticket.getTicket_descrizione();
        if (_desc != null)
            descrizione.setText(Html.fromHtml(AppUtility.normalizeFromEscapeToHmtl(_desc)));
        descrizione.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {
                UpdateTicket.ticket.setTicket_descrizione(charSequence.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void initInfoAddizionaliView() {
        final EditText info_addizionali = view.findViewById(R.id.info_addizionali);
        // Same load-and-write-back pattern as the description, for the additional info. After any
        // edit it also holds plain text.
        final String _info_addizionali = UpdateTicket.ticket.getTicket_info_addizionali();
        if (_info_addizionali != null)
            info_addizionali.setText(Html.fromHtml(AppUtility.normalizeFromEscapeToHmtl(_info_addizionali)));
        info_addizionali.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {
                UpdateTicket.ticket.setTicket_info_addizionali(charSequence.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void initPassaggiDaRiprodurreView() {
        final EditText passaggi = view.findViewById(R.id.passaggi_riprodurre);
        // Same pattern again, for the steps to reproduce, stored through setTicket_passaggi.
        final String _passaggi = UpdateTicket.ticket.getTicket_passaggi();
        if (_passaggi != null)
            passaggi.setText(Html.fromHtml(AppUtility.normalizeFromEscapeToHmtl(_passaggi)));
        passaggi.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {
                UpdateTicket.ticket.setTicket_passaggi(charSequence.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void initClienteTicket() {
        LinearLayout cliente_container = view.findViewById(R.id.cliente_main_container);
        // The cliente section is visible only to non-clients.
        if(!permessiUtil.isClient()) {
            cliente_container.setVisibility(View.VISIBLE);
        }else{
            cliente_container.setVisibility(View.GONE);
        }
        final TextView lastname = view.findViewById(R.id.cliente);
        final ImageView lastname_cancel = view.findViewById(R.id.cliente_cancel);
        lastname_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling sets the uid to -1. The display check below treats any value not
                // above zero as "no cliente". The stored names are left as they are until a new
                // choice replaces them.
                UpdateTicket.ticket.setTicket_uid(-1);
                lastname.setText(R.string.seleziona);
                v.setVisibility(View.GONE);
            }
        });
        ViewGroup cliente_container_2 = view.findViewById(R.id.cliente_container);
        // The picker is clickable only once an anagrafica is chosen, because the customer list is
        // requested for that anagrafica id.
        cliente_container_2.setEnabled(UpdateTicket.ticket.getTicket_anagrafica_id() > 0);
        if (UpdateTicket.ticket.getTicket_uid() > 0) {
            // A last name with no first name is shown alone. A missing last name shows the first
            // name, or an empty string if that is also missing. Otherwise both are joined with a
            // space: "F" and "L" give "F L".
            if (UpdateTicket.ticket.getLname() != null && UpdateTicket.ticket.getFname() == null) {
                lastname.setText(UpdateTicket.ticket.getLname());
            } else if (UpdateTicket.ticket.getLname() == null) {
                lastname.setText(UpdateTicket.ticket.getFname() != null ? UpdateTicket.ticket.getFname() : "");
            } else
                lastname.setText(UpdateTicket.ticket.getFname() + " " + UpdateTicket.ticket.getLname());
            ((ImageView) view.findViewById(R.id.cliente_cancel)).setVisibility(View.VISIBLE);
        } else lastname_cancel.setVisibility(View.GONE);
        cliente_container_2.setOnClickListener(view -> {
            // Load subpage for clienti selection
            LoadingDialog.getLoadingDialog(activity).show();
            // The customer list is fetched on every click, filtered by the anagrafica id sent as a
            // string. Unlike stati and categorie, it is not reused from a cache.
            WsUtenti.getCustomer(String.valueOf(UpdateTicket.ticket.getTicket_anagrafica_id()), new ApiCallback() {
                @Override
                public void onResponse(int status, JSONObject response) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    // The list is reset before the status is checked. Any failure therefore leaves
                    // an empty list on the activity, not the customers of an earlier anagrafica.
                    activity.customers = new ArrayList<>();
                    if (status == 200) {
                        try {
                            int status_code = response.getInt("status_code");
                            String message = null;
                            try {
                                message = response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (status_code == 1 || status_code == 20) {
                                try {
                                    JSONObject data = response.getJSONObject("data");
                                    JSONArray listCustomers = data.optJSONArray("customers");
                                    for (int i = 0; i < listCustomers.length(); i++) {
                                        Customer customer = new Customer(new JSONUtil(listCustomers.getJSONObject(i)));
                                        activity.customers.add(customer);
                                    }
                                } catch (JSONException e) {
                                }
                                openCliente();
                            } else Ws.checkWsStatusCode(status_code, message);
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(ApiError error) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (error.getCode() != 999)
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    private void openCliente() {
        // A RuntimeException while building or starting the intent is reported in an info dialog,
        // so the page stays open.
        try {
            int customer_id = UpdateTicket.ticket.getTicket_uid();

            // Load subpage for customer selection
            Intent i = new Intent(activity, SubSectionActivity.class);
            i.putExtra("title_id", R.string.ticket);
            i.putExtra("subtitle_id", R.string.cliente);
            i.putExtra("info_id", R.string.seleziona_cliente_ticket);
            i.putExtra("flag_fragment", SubSectionActivity.FLAG_CUSTOMER);
            if (UpdateTicket.ticket.getTicket_contatore() > 0)
                i.putExtra("module_id", UpdateTicket.ticket.getTicket_contatore());
            i.putExtra("menu_fragment_id", MenuMap.FRAGMENT_TICKET);
            i.putExtra("customers", activity.customers);
            i.putExtra("customer_id", customer_id);

            if (!activity.isFinishing()) {
                getParentFragment().startActivityForResult(i, SUBSECTION_CLIENTE_REQUEST);
            }
        } catch (RuntimeException e) {
            Dialogs.showDialogButtonOK(activity, getString(R.string.info), getString(R.string.errore_apertura_anagrafica));
        }
    }

    private void initAnagraficaView() {
        LinearLayout anagrafica_main_container = view.findViewById(R.id.anagrafica_main_container);
        // The anagrafica section is visible only to non-clients.
        if(!permessiUtil.isClient()) {
            anagrafica_main_container.setVisibility(View.VISIBLE);
        }else{
            anagrafica_main_container.setVisibility(View.GONE);
        }
        final ImageView anagrafica_cancel = view.findViewById(R.id.anagrafica_cancel);
        anagrafica_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the anagrafica also clears what depends on it. The cliente container is
                // disabled and its cancel is clicked programmatically, which sets uid -1. The
                // impianto is cleared the same way. The impianto label is first set to
                // seleziona_impianto_intervento, but performClick then runs impianto_cancel's
                // handler, which overwrites it with seleziona.
                UpdateTicket.ticket.setTicket_anagrafica_id(0);
                UpdateTicket.ticket.setAnagrafica_ragione_sociale(null);
                ((TextView) view.findViewById(R.id.anagrafica)).setText(R.string.seleziona);
                v.setVisibility(View.GONE);
                ((ViewGroup) view.findViewById(R.id.cliente_container)).setEnabled(false);
                ((ImageView)view.findViewById(R.id.cliente_cancel)).performClick();
                ((TextView) view.findViewById(R.id.cliente)).setText(R.string.seleziona);
                ((ViewGroup) view.findViewById(R.id.impianto_container)).setEnabled(false);
                ((TextView) view.findViewById(R.id.impianto)).setText(R.string.seleziona_impianto_intervento);
                ((ImageView)view.findViewById(R.id.impianto_cancel)).performClick();
            }
        });
        ViewGroup anagrafica_container = view.findViewById(R.id.anagrafica_container);
        // With an anagrafica already chosen, both dependent containers start enabled and the
        // cancel icon is shown. Any impianti list cached earlier is dropped.
        if (UpdateTicket.ticket.getTicket_anagrafica_id() > 0) {
            ((TextView) view.findViewById(R.id.anagrafica)).setText(UpdateTicket.ticket.getAnagrafica_ragione_sociale());
            ((ViewGroup) view.findViewById(R.id.cliente_container)).setEnabled(true);
            ((ImageView) view.findViewById(R.id.anagrafica_cancel)).setVisibility(View.VISIBLE);
            ((ViewGroup) view.findViewById(R.id.impianto_container)).setEnabled(true);
            activity.impianti = null;
        } else {
            anagrafica_cancel.setVisibility(View.GONE);
            anagrafica_container.setEnabled(true);
        }
        // The anagrafiche list is discarded and fetched again on every click. The request asks for
        // both CLIENTE and LEAD types and sends no extra parameters.
        anagrafica_container.setOnClickListener(view -> {
            activity.anagrafiche = null;
            // Setup subpage for anagrafiche
            LoadingDialog.getLoadingDialog(activity).show();
            ArrayList<NameValue> params = new ArrayList<>();
            WsClienti.getClienti(new ArrayList<>(Arrays.asList(CustomerType.CLIENTE, CustomerType.LEAD)),
                    params,
                    new ApiCallback() {
                        @Override
                        public void onResponse(int status, JSONObject response) {
                            LoadingDialog.getLoadingDialog(activity).dismiss();
                            activity.anagrafiche = new ArrayList<>();
                            if (status == 200) {
                                try {
                                    int status_code = response.getInt("status_code");
                                    String message = null;
                                    try {
                                        message = response.getString("message");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Here only status_code 1 counts as success. Because the
                                    // parsing loop is inside the outer try, a parse error shows
                                    // the generic error toast and the picker does not open.
                                    if (status_code == 1) {
                                        JSONObject data = response.getJSONObject("data");
                                        JSONArray listAnagrafiche = data.optJSONArray("clienti");
                                        for (int i = 0; i < listAnagrafiche.length(); i++) {
                                            Anagrafica anagrafica = new Anagrafica(new JSONUtil(listAnagrafiche.getJSONObject(i)));
                                            activity.anagrafiche.add(anagrafica);
                                        }
                                        openAnagraficheDialog();
                                    } else Ws.checkWsStatusCode(status_code, message);
                                } catch (JSONException e) {
                                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFail(ApiError error) {
                            LoadingDialog.getLoadingDialog(activity).dismiss();
                            if (error.getCode() != 999)
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    });
        });
    }

    private void initImpiantoView() {
        LinearLayout impianto_container = view.findViewById(R.id.layoutImpianto_container);
        final ImageView impianto_cancel = view.findViewById(R.id.impianto_cancel);
        impianto_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id 0L with a null name is the "no impianto" state. The check below and
                // onActivityResult both use it.
                UpdateTicket.ticket.setTicket_impianto_id(0L);
                UpdateTicket.ticket.setImpianto_nome(null);
                ((TextView) view.findViewById(R.id.impianto)).setText(R.string.seleziona);
                v.setVisibility(View.GONE);
            }
        });
        if (UpdateTicket.ticket.getTicket_impianto_id() > 0L) {
            ((TextView) view.findViewById(R.id.impianto)).setText(UpdateTicket.ticket.getImpianto_nome());
            impianto_cancel.setVisibility(View.VISIBLE);
        }
        ViewGroup impianto_container_2 = view.findViewById(R.id.impianto_container);
        impianto_container_2.setOnClickListener(view -> {
            // The filter defaults to the ticket's own anagrafica. It can be 0 when none is chosen.
            int anagrafica_id = UpdateTicket.ticket.getTicket_anagrafica_id();
            // Clients with impianti enabled see the impianti of their own company
            if (permessiUtil.isClient() && UpdateTicket.ticketConfig.isTicket_config_enable_impianti()) {
                // The logged company object is preferred. When it is null, the company id saved in
                // the app preferences is used instead.
                if (ParentLogged.azienda_logged != null)
                    anagrafica_id = ParentLogged.azienda_logged.getAzienda_id();
                else
                    anagrafica_id = activity.getAppPreferences().getAziendaId();
            }
            // Setup subpage for impianti
            ArrayList<NameValue> params = new ArrayList<>();
            // With no positive id, the request is sent with no cliente_id parameter at all.
            if (anagrafica_id > 0) params.add(new NameValue("cliente_id", String.valueOf(anagrafica_id)));
            LoadingDialog.getLoadingDialog(activity).show();
            WsImpianti.getImpianti(params, new ApiCallback() {
                @Override
                public void onResponse(int status, JSONObject response) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    // Reset before the status check, so a failed call leaves an empty list rather
                    // than one from an earlier anagrafica.
                    activity.impianti = new ArrayList<>();
                    if (status == 200) {
                        try {
                            int status_code = response.getInt("status_code");
                            String message = null;
                            try {
                                message = response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (status_code == 1 || status_code == 20) {
                                try {
                                    JSONObject data = response.getJSONObject("data");
                                    JSONArray listImpianti = data.optJSONArray("impianti");
                                    for (int i = 0; i < listImpianti.length(); i++) {
                                        Impianto impianto = new Impianto(new JSONUtil(listImpianti.getJSONObject(i)));
                                        activity.impianti.add(impianto);
                                    }
                                } catch (JSONException e) {
                                }
                                openImpiantiDialog();
                            } else Ws.checkWsStatusCode(status_code, message);
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(ApiError error) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (error.getCode() != 999)
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            });
        });
        // The enabled state follows the anagrafica. The override below then enables the container
        // for clients whose config has impianti on, even with no anagrafica.
        if (UpdateTicket.ticket.getTicket_anagrafica_id() > 0) {
            impianto_container_2.setEnabled(true);
            if (UpdateTicket.ticket.getTicket_impianto_id() <= 0L)
                ((TextView) view.findViewById(R.id.impianto)).setText(R.string.seleziona);
        } else impianto_container_2.setEnabled(false);
        TextView impiantiLabelLayout = view.findViewById(R.id.impianto_label);
        // The whole impianto section is hidden for a user without enterprise, for business plus,
        // and for a client whose config has impianti off. For example, a client with impianti on
        // sees the section and can click it without an anagrafica. The click handler then filters
        // by that client's company id.
        boolean hidden = (permessiUtil.isUser() && !permessiUtil.isEnterprise()) || permessiUtil.isBusinessPlus() ||
                (permessiUtil.isClient() && !UpdateTicket.ticketConfig.isTicket_config_enable_impianti());
        if (permessiUtil.isClient() && UpdateTicket.ticketConfig.isTicket_config_enable_impianti())
            impianto_container_2.setEnabled(true);
        impianto_container.setVisibility(hidden?View.GONE:View.VISIBLE);
    }

    private void openAnagraficheDialog() {
        try {
            // The current anagrafica id is sent as anagrafica_id. The choice returns under
            // SUBSECTION_ANAGRAFICHE_REQUEST and is handled with the dependent resets there.
            int anagrafica_id = UpdateTicket.ticket.getTicket_anagrafica_id();

            Intent j = new Intent(activity, SubSectionActivity.class);
            j.putExtra("subtitle_id", R.string.ticket);
            j.putExtra("title_id", R.string.azienda);
            j.putExtra("info_id", R.string.seleziona_anagrafica_ticket);
            j.putExtra("flag_fragment", SubSectionActivity.FLAG_ANAGRAFICHE);
            if (UpdateTicket.ticket.getTicket_contatore() > 0)
                j.putExtra("module_id", UpdateTicket.ticket.getTicket_contatore());
            j.putExtra("menu_fragment_id", MenuMap.FRAGMENT_TICKET);

            // The list is passed through preferences instead of the intent extras
            String anagrafiche = new Gson().toJson(activity.anagrafiche);
            // No list extra is put on this intent. The key "anagrafiche_list" is therefore the
            // only link between the fetched list and the started screen.
            AppPreferences.saveDataToSubSection(activity, 
                    "anagrafiche_list", anagrafiche);

            j.putExtra("anagrafica_id", anagrafica_id);
            if (!activity.isFinishing()) {
                //noinspection ConstantConditions
                getParentFragment().startActivityForResult(j, SUBSECTION_ANAGRAFICHE_REQUEST);
            }
        } catch (RuntimeException e) {
            Dialogs.showDialogButtonOK(activity, getString(R.string.info), getString(R.string.errore_apertura_anagrafica));
        }
    }

    private void openImpiantiDialog() {
        // The ticket's long impianto id is narrowed to int for the extra. Unlike the other
        // openers, module_id is always put, even when the counter is not above zero. The
        // anagrafica id and name are passed along with the list.
        int impianto_id = (int) UpdateTicket.ticket.getTicket_impianto_id();
        int anagrafica_id = UpdateTicket.ticket.getTicket_anagrafica_id();
        String anagrafica_nome = UpdateTicket.ticket.getAnagrafica_ragione_sociale();
        // Load subpage for impianti selection
        Intent i = new Intent(activity, SubSectionActivity.class);
        i.putExtra("title_id", R.string.ticket);
        i.putExtra("subtitle_id", R.string.impianto);
        i.putExtra("info_id", R.string.seleziona_impianto_intervento);
        i.putExtra("flag_fragment", SubSectionActivity.FLAG_IMPIANTI);
        i.putExtra("menu_fragment_id", MenuMap.FRAGMENT_TICKET);
        i.putExtra("impianti", activity.impianti);
        i.putExtra("module_id", UpdateTicket.ticket.getTicket_contatore());
        i.putExtra("impianto_id", impianto_id);
        i.putExtra("anagrafica_id", anagrafica_id);
        i.putExtra("anagrafica_ragione_sociale", anagrafica_nome);
        if (!activity.isFinishing())
            getParentFragment().startActivityForResult(i, SUBSECTION_IMPIANTI_REQUEST);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Any other result leaves the ticket and its labels unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SUBSECTION_ANAGRAFICHE_REQUEST:
                    int anagrafica_id = data.getIntExtra("anagrafica_id", 0);
                    String anagrafica_nome = data.getStringExtra("anagrafica_ragione_sociale");
                    // A result without a positive id, or with a null name, is ignored entirely.
                    if (anagrafica_id > 0 && anagrafica_nome != null) {
                        // Picking a different anagrafica clears the cliente (uid 0, names null)
                        // and the impianto (id 0L, name null), along with their labels, icons and
                        // cached lists, since both belonged to the previous anagrafica. Picking
                        // the same one again keeps them.
                        if (anagrafica_id != UpdateTicket.ticket.getTicket_anagrafica_id()) {
                            // Reset cliente
                            activity.customers = null;
                            UpdateTicket.ticket.setTicket_uid(0);
                            UpdateTicket.ticket.setLname(null);
                            UpdateTicket.ticket.setFname(null);
                            ((ImageView) view.findViewById(R.id.cliente_cancel)).setVisibility(View.GONE);
                            ((TextView) view.findViewById(R.id.cliente)).setText(R.string.seleziona);
                            // Reset impianti
                            activity.impianti = null;
                            UpdateTicket.ticket.setTicket_impianto_id(0L);
                            UpdateTicket.ticket.setImpianto_nome(null);
                            ((TextView) view.findViewById(R.id.impianto)).setText(R.string.seleziona);
                            ((ImageView) view.findViewById(R.id.impianto_cancel)).setVisibility(View.GONE);
                        }
                        // The id and name are stored, and both dependent pickers are enabled. This
                        // is the same state initAnagraficaView sets up for a stored anagrafica.
                        UpdateTicket.ticket.setTicket_anagrafica_id(anagrafica_id);
                        UpdateTicket.ticket.setAnagrafica_ragione_sociale(anagrafica_nome);
                        ((TextView) view.findViewById(R.id.anagrafica)).setText(anagrafica_nome);
                        ((ImageView) view.findViewById(R.id.anagrafica_cancel)).setVisibility(View.VISIBLE);
                        ((ViewGroup) view.findViewById(R.id.impianto_container)).setEnabled(true);
                        ((ViewGroup) view.findViewById(R.id.cliente_container)).setEnabled(true);
                    }
                    break;
                case SUBSECTION_CATEGORIE_REQUEST:
                    // A missing extra becomes id 0 or a null name. The values are stored exactly
                    // as received, and the cancel icon is shown anyway.
                    int categoria_id = data.getIntExtra("categoria_id", 0);
                    String categoria_nome = data.getStringExtra("categoria_nome");
                    UpdateTicket.ticket.setTicket_categoria_id(categoria_id);
                    UpdateTicket.ticket.setTicket_categoria_descrizione(categoria_nome);
                    ((TextView) view.findViewById(R.id.categoria)).setText(categoria_nome);
                    ((ImageView) view.findViewById(R.id.categoria_cancel)).setVisibility(View.VISIBLE);
                    break;
                case SUBSECTION_STATI_REQUEST:
                    // Same handling as categorie: the returned id and name replace the stato, and
                    // the label shows the stored value.
                    int stato_id = data.getIntExtra("stato_id", 0);
                    String stato_nome = data.getStringExtra("stato_nome");
                    UpdateTicket.ticket.setTicket_stato_id(stato_id);
                    UpdateTicket.ticket.setTicket_stato_value(stato_nome);
                    ((TextView) view.findViewById(R.id.stato)).setText(UpdateTicket.ticket.getTicket_stato_value());
                    ((ImageView) view.findViewById(R.id.stato_cancel)).setVisibility(View.VISIBLE);
                    break;
                case SUBSECTION_PRIORITA_REQUEST:
                    int priorita_id = data.getIntExtra("priorita_id", 0);
                    data.getStringExtra("priorita_nome");
                    // The returned id is looked up in activity.priorita, the list built on the
                    // last click. The key is upper-cased to match the stored form, so id 3 gives
                    // "ALTA".
                    Priorita _priorita = Priorita.findById(activity.priorita, String.valueOf(priorita_id));
                    UpdateTicket.ticket.setTicket_priorita(_priorita.getKey().toUpperCase());
                    ((TextView) view.findViewById(R.id.priorita)).setText(UpdateTicket.ticket.getTicket_priorita());
                    ((ImageView) view.findViewById(R.id.priorita_cancel)).setVisibility(View.VISIBLE);
                    break;
                case SUBSECTION_IMPIANTI_REQUEST:
                    int impianto_id = data.getIntExtra("impianto_id", 0);
                    String impianto_nome = data.getStringExtra("impianto_nome");
                    // The int id from the screen is widened to the ticket's long impianto id.
                    UpdateTicket.ticket.setTicket_impianto_id(impianto_id);
                    UpdateTicket.ticket.setImpianto_nome(impianto_nome);
                    ((TextView) view.findViewById(R.id.impianto)).setText(impianto_nome);
                    ((ImageView) view.findViewById(R.id.impianto_cancel)).setVisibility(View.VISIBLE);
                    break;
                case SUBSECTION_CLIENTE_REQUEST:
                    int lastname_id = data.getIntExtra("customer_id", 0);
                    String lastname_name = data.getStringExtra("customer_nome");
                    // A choice is applied only with a positive id and a non-null name. The whole
                    // display name arrives as one string and is stored as the last name, with the
                    // first name cleared. When the page is rebuilt, initClienteTicket's first
                    // branch then shows it unchanged.
                    if (lastname_id > 0 && lastname_name != null) {
                        ((TextView) view.findViewById(R.id.cliente)).setText(lastname_name);
                        UpdateTicket.ticket.setLname(null);
                        UpdateTicket.ticket.setFname(null);
                        UpdateTicket.ticket.setTicket_uid(lastname_id);
                        UpdateTicket.ticket.setLname(lastname_name);
                        ((ImageView) view.findViewById(R.id.cliente_cancel)).setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

}
