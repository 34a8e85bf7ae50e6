/*
 * Drives the screen for recording a clock punch, either a new one or an edit of an existing one
 * passed in the fragment arguments. onCreateView binds the views and starts the map, then onLoad
 * picks a path: with an existing punch it fills the manual time fields for editing; otherwise it
 * asks the web service for the next expected movement and the recent punches, groups those by day
 * and then sets the buttons through loadLastMovimenti. The fields orario (the chosen date and
 * time) and tipoTimbraturaManuale (null for automatic, Manuale for manual) are shared by the
 * pickers, the confirmation text and the requests. The main button confirms with a dialog and then
 * calls doTimbratura or doUpdateTimbratura, whose results reach the host activity through
 * OnFinishListener.
 */
package app.landenor.syncrogest.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.adapter.UltimeTimbratureAdapter;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.ProssimaTimbratura;
import app.landenor.syncrogest.entities.Timbratura;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.DateUtils;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsTimbrature;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the map's ready callback and the click listener for every interactive view, so onClick
 * tells the sources apart by view id and onMapReady receives the map requested in setUpMapView.
 */
public class NuovaTimbrataFragment extends PageFragment implements View.OnClickListener,OnMapReadyCallback {

    /**
     * Set by casting the host activity, so any activity hosting this fragment has to implement
     * OnFinishListener or onCreateView throws a ClassCastException.
     */
    private OnFinishListener mListener;
    private MenuActivity activity;
    private View view;

    TextView txtDataSelected,txtOrarioSelected;
    RecyclerView recyclerUltimiMovimenti;
    LinearLayout btnEsciEntra;
    LinearLayout btnTimbrataAuto,btnTimbrataMappa,btnTimbrataManual;
    LinearLayout layoutTimbrataManuale;
    RelativeLayout layoutMappa;
    TextView txt_title;
    TextView txt_subtitle;
    TextView txtUltimoMovimento;
    TextView txtBtnEsciEntra;
    TextView txtInfoTimbraturaType;
    ImageView iconInfo;

    /**
     * Stays null until onMapReady runs, which is why setUpMap and doZoom check it before touching
     * the map.
     */
    private GoogleMap mMap;
    private MapView mMapView;

    /**
     * The date and time a manual punch will use; the date and time pickers change it, the
     * confirmation text shows it, and doTimbratura and doUpdateTimbratura format it for the
     * request. Several paths replace it with a fresh Calendar.getInstance(), so it can be null
     * before the first of them runs.
     */
    Calendar orario;
    /**
     * Next movement returned by the service; null in edit mode, or when the load fails or its JSON
     * cannot be parsed, and the date picker and the new-punch confirmation both refuse to proceed
     * while it is null.
     */
    ProssimaTimbratura prossimaTimbratura;
    /**
     * The first records the last mode given to enableBottoniTipoTimbrata; the second works as the
     * manual switch, where Manuale sends the chosen date and time and null sends the system time
     * with coordinates.
     */
    Timbratura.TipoTimbratura tipoTimbraturaAutoMappaForz_selected, tipoTimbraturaManuale;

    /**
     * After a load this holds header rows plus punches, newest day first, and it is the same list
     * handed to the adapter.
     */
    ArrayList<Timbratura> arrayTimbratura = new ArrayList<Timbratura>();
    UltimeTimbratureAdapter ultimeTimbratureAdapter;

    String title,subtitle;
    /**
     * A non-null value puts the whole fragment into edit mode: onLoad skips the server request and
     * the main button calls doUpdateTimbratura instead of doTimbratura.
     */
    Timbratura timbratura;



    /**
     * Packs the two labels and the optional punch into the arguments Bundle so they are restored
     * with the fragment; the punch goes in as Serializable and comes back through getBundleExtras.
     */
    public static NuovaTimbrataFragment newInstance(String title, String subtitle, Timbratura timbratura) {
        NuovaTimbrataFragment fragment = new NuovaTimbrataFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("subtitle", subtitle);
        args.putSerializable("timbratura", timbratura);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without arguments the three fields stay null, which leaves blank titles and selects
     * new-punch mode.
     */
    public void getBundleExtras() {
        Bundle args = getArguments();
        if (args != null) {
            title = getArguments().getString("title");
            subtitle = getArguments().getString("subtitle");
            timbratura = (Timbratura)getArguments().getSerializable("timbratura");
        };
    }

    /**
     * The order matters: arguments are read before onLoad so timbratura can choose the mode, and
     * every view is bound before setUpMapView and onLoad write to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.frag_nuovatimbrata, container, false);
        getBundleExtras();

        activity = (MenuActivity) getActivity();
        // The same activity object serves as MenuActivity (last known location, fragment manager,
        // finish) and as the listener for cancel and save.
        mListener = (OnFinishListener) activity;

        txt_title = (TextView)view.findViewById(R.id.title);
        txt_subtitle = (TextView)view.findViewById(R.id.txt_subtitle);
        iconInfo = (ImageView)view.findViewById(R.id.iconInfo);
        txtUltimoMovimento = (TextView)view.findViewById(R.id.txtUltimoMovimento);
        txtBtnEsciEntra = (TextView)view.findViewById(R.id.txtBtnEsciEntra);
        btnEsciEntra = (LinearLayout)view.findViewById(R.id.btnEsciEntra);
        btnEsciEntra.setOnClickListener(this);
        txtInfoTimbraturaType = (TextView)view.findViewById(R.id.txtInfoTimbraturaType);
        btnTimbrataMappa = (LinearLayout)view.findViewById(R.id.btnTimbrataMappa);
        btnTimbrataMappa.setOnClickListener(this);
        btnTimbrataAuto = (LinearLayout)view.findViewById(R.id.btnTimbrataAuto);
        btnTimbrataAuto.setOnClickListener(this);
        btnTimbrataManual = (LinearLayout)view.findViewById(R.id.btnTimbrataManual);
        btnTimbrataManual.setOnClickListener(this);
        recyclerUltimiMovimenti = (RecyclerView)view.findViewById(R.id.recyclerUltimiMovimenti);
        layoutMappa = (RelativeLayout)view.findViewById(R.id.layoutMappa);
        mMapView = (MapView)view.findViewById(R.id.mapView);
        layoutTimbrataManuale = (LinearLayout)view.findViewById(R.id.layoutTimbrataManuale);
        txtOrarioSelected = (TextView)view.findViewById(R.id.txtOrarioSelected);
        txtDataSelected = (TextView)view.findViewById(R.id.txtDataSelected);
        txtOrarioSelected.setOnClickListener(this);
        txtDataSelected.setOnClickListener(this);

        BottomBarView bottomView = (BottomBarView) view.findViewById(R.id.bottom_bar);
        // The back button only notifies the host; the fragment does not remove itself.
        bottomView.addButton(BottomBarButton.BACK, v -> {
            if (mListener != null) {
                mListener.onTimbraturaCancel();
            }
        });

        // Runs with the inflated view in place because setUpMapView looks the MapView up from it.
        setUpMapView(savedInstanceState);

        // Starts either the edit fill-in or the network load, so it comes last once all views are
        // ready.
        onLoad();

        return view;
    }

    /**
     * Applies the next movement to the screen: yellow clock button for an entry, red exit button
     * otherwise, then one of two paths depending on whether the service demands a forced closure.
     * When no next movement is known it shows a warning and finishing the activity is the only way
     * out.
     */
    public void loadLastMovimenti() {
        if (prossimaTimbratura != null) {
            // Any movement type other than Entrata, including null, is handled as an exit here.
            boolean isEntrata = prossimaTimbratura.getTipo_movimento() == Timbratura.TipoMovimento.Entrata ? true : false;

            btnEsciEntra.setBackgroundResource(isEntrata ? R.drawable.btn_rounded_yellow_medium : R.drawable.btn_rounded_red);
            txtBtnEsciEntra.setText(isEntrata ? getString(R.string.ingresso) : getString(R.string.uscita));

            Drawable img;
            if (isEntrata) {
                img = ContextCompat.getDrawable(activity,R.drawable.clock_drawable);
            } else {
                img = ContextCompat.getDrawable(activity,R.drawable.rectangle_portrait_and_arrow_right);
            }
            img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
            // Tints the icon white so it stays visible on both the yellow and the red button
            // background.
            DrawableCompat.setTint(img,ContextCompat.getColor(activity,R.color.full_white));//change color img


            txtBtnEsciEntra.setCompoundDrawablePadding(10);
            txtBtnEsciEntra.setCompoundDrawablesRelativeWithIntrinsicBounds(img,null,null,null);

            // A forced closure means an earlier entry is still open; the message shows that
            // entry's date and the screen switches to Forzatura, which locks the user into a
            // manual punch.
            if (prossimaTimbratura.isForza_chiusura()) {
                iconInfo.setVisibility(View.VISIBLE);
                txtUltimoMovimento.setVisibility(View.VISIBLE);
                txtUltimoMovimento.setText(getString(R.string.prima_di_inserire_una_nuova_timbratura_devi_chiudere_l_ingresso_del,prossimaTimbratura.getDataEntrataFormatted()));
                txtUltimoMovimento.setTextSize(15);

                // cal starts as now, so if the proposed date cannot be parsed orario keeps today's
                // date and time.
                Calendar cal = Calendar.getInstance();
                Calendar now = Calendar.getInstance();
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // Takes the first proposed date and keeps the current hour and minute on it,
                    // for example a proposed day with a current time of 14:25 gives that day at
                    // 14:25.
                    Date dateFormattedLastMovimento = sdf.parse(prossimaTimbratura.getDate_proposte().get(0));
                    cal.setTime(dateFormattedLastMovimento);
                    cal.set(Calendar.HOUR_OF_DAY,now.get(Calendar.HOUR_OF_DAY));
                    cal.set(Calendar.MINUTE,now.get(Calendar.MINUTE));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // orario has to be non-null before enableBottoniTipoTimbrata(Forzatura) runs,
                // since that branch calls orario.setTime; that call then replaces this value with
                // the open entry's date and time.
                orario = cal;

                txtUltimoMovimento.setTextColor(getResources().getColor(R.color.orange));
                iconInfo.setColorFilter(ContextCompat.getColor(activity,R.color.orange), PorterDuff.Mode.SRC_IN);
                enableBottoniTipoTimbrata(Timbratura.TipoTimbratura.Forzatura);
            } else {
                // Without a forced closure the screen starts in automatic mode with the recent
                // punches list visible.
                enableBottoniTipoTimbrata(Timbratura.TipoTimbratura.Automatica);
                iconInfo.setVisibility(View.GONE);
                // solo se il prossimo movimento e' in uscita
                if (prossimaTimbratura.getTipo_movimento() == Timbratura.TipoMovimento.Uscita) {
                    // Index 1 is used because after sorting index 0 is always the header row of
                    // the newest day, so a size above one means at least one real punch exists.
                    if (arrayTimbratura != null && arrayTimbratura.size() > 1 && !prossimaTimbratura.isForza_chiusura()) {
                        txtUltimoMovimento.setVisibility(View.VISIBLE);
                        txtUltimoMovimento.setTextColor(getResources().getColor(R.color.yellowDark));

                        Timbratura lastMovimento = arrayTimbratura.get(1);
                        // With recent punches [header, 17:10 entry, 08:00 exit], the text reads as
                        // the 17:10 entry in dark yellow; if the newest punch were an exit it
                        // would be shown in red.
                        txtUltimoMovimento.setText(lastMovimento.getTipo_movimento() == Timbratura.TipoMovimento.Entrata ? getString(R.string.sei_entrato_alle_s,new SimpleDateFormat("HH:mm").format(lastMovimento.getDataora())) : getString(R.string.sei_uscito_alle_s,new SimpleDateFormat("HH:mm").format(lastMovimento.getDataora())));
                        txtUltimoMovimento.setTextColor(lastMovimento.getTipo_movimento() == Timbratura.TipoMovimento.Entrata ? getResources().getColor(R.color.yellowDark) : getResources().getColor(R.color.red_logo_syncro));
                    } else {
                        txtUltimoMovimento.setVisibility(View.GONE);
                    }
                } else {
                    txtUltimoMovimento.setVisibility(View.GONE);
                }
            }
        } else {
            // Without a next movement nothing can be punched, so dismissing the warning finishes
            // the whole activity.
            Dialogs.showDialogButtonOK(activity,getString(R.string.attenzione),getString(R.string.timbratura_non_disponibile_non_siamo_riusciti_ad_invididuare_il_prossimo_movimento_da_poter_inserire), (dialog, which) -> {
                dialog.dismiss();
                activity.finish();
            });
        }
    }

    /**
     * Resets the mode buttons to the dimmed state, hides the map and the list, then lights up only
     * what the given mode needs. The manual switch is not reset here, so automatic or map mode can
     * still be combined with a manual time.
     */
    public void enableBottoniTipoTimbrata(Timbratura.TipoTimbratura tipo) {
        this.tipoTimbraturaAutoMappaForz_selected = tipo;

        // Only the auto and map buttons are dimmed; the manual button's alpha follows
        // tipoTimbraturaManuale and is handled by onClick.
        btnTimbrataAuto.setAlpha(0.2f);
        btnTimbrataMappa.setAlpha(0.2f);
        layoutMappa.setVisibility(View.GONE);
        recyclerUltimiMovimenti.setVisibility(View.GONE);

        switch (tipo) {
            case Automatica:
                recyclerUltimiMovimenti.setVisibility(View.VISIBLE);
                btnTimbrataAuto.setAlpha(1.0f);
                // The system-time hint is written only when manual mode is off, so the manual
                // prompt is not overwritten while the user is choosing a time.
                if (tipoTimbraturaManuale == null) txtInfoTimbraturaType.setText(getString(R.string.verr_generata_una_timbrata_alla_data_ora_di_sistema));
                break;
            // Manual is driven by the separate switch in onClick, so here it just leaves
            // everything reset.
            case Manuale:
                break;
            case Mappa:
                if (tipoTimbraturaManuale == null) txtInfoTimbraturaType.setText(getString(R.string.verr_generata_una_timbrata_alla_data_ora_di_sistema));
                layoutMappa.setVisibility(View.VISIBLE);
                btnTimbrataMappa.setAlpha(1.0f);
                break;
            // Forced closure disables all three mode buttons so the user cannot leave manual mode,
            // and fills the date and time fields from the open entry.
            case Forzatura:
                btnTimbrataAuto.setEnabled(false);
                btnTimbrataMappa.setEnabled(false);
                btnTimbrataManual.setEnabled(false);
                tipoTimbraturaManuale = Timbratura.TipoTimbratura.Manuale;
                layoutTimbrataManuale.setVisibility(View.VISIBLE);
                recyclerUltimiMovimenti.setVisibility(View.VISIBLE);
                txtDataSelected.setText(new SimpleDateFormat("dd MMM yyyy").format(prossimaTimbratura.getData_entrata()));
                txtOrarioSelected.setText(new SimpleDateFormat("HH:mm").format(prossimaTimbratura.getData_entrata()));
                // Needs orario already assigned; loadLastMovimenti makes sure of that before
                // calling with Forzatura.
                orario.setTime(prossimaTimbratura.getData_entrata());
                btnTimbrataAuto.setAlpha(1.0f);
                btnTimbrataManual.setAlpha(1.0f);
                txtInfoTimbraturaType.setText(R.string.seleziona_l_orario_di_ingresso_uscita_per_generare_una_timbrata_manuale);
                break;
        }
    }

    //<editor-fold desc="MAPVIEW LIFECYCLE">
    @Override
    public void onResume() {
        // MapView does not follow the fragment lifecycle on its own, so each lifecycle event is
        // forwarded to it; the null checks cover events that arrive before the view is bound.
        super.onResume();
        if (mMapView != null) mMapView.onResume();
    }

    @Override
    public void onPause() {
        // The map is paused and destroyed before the fragment's super call, the reverse of
        // onResume, where super runs first.
        if (mMapView != null) mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mMapView != null) mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        if (mMapView != null) mMapView.onLowMemory();
        super.onLowMemory();
    }
    //</editor-fold>

    private void setUpMapView(Bundle savedInstanceState) {
        // onCreate must be the first call on the MapView and receives the saved state so the map
        // can restore its camera.
        mMapView = view.findViewById(R.id.mapView);
        mMapView.onCreate(savedInstanceState);
        // Resumed right away so the map draws without waiting for the fragment's next onResume.
        mMapView.onResume();
        // The map arrives later through onMapReady; until then mMap is null.
        mMapView.getMapAsync(this);
    }

    /**
     * Must run before the request for recent punches, because the response calls setData on the
     * adapter created here; it starts the adapter on an empty list.
     */
    public void initRecyclerView() {
        arrayTimbratura = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerUltimiMovimenti.setLayoutManager(layoutManager);
        ultimeTimbratureAdapter = new UltimeTimbratureAdapter(getActivity(), arrayTimbratura);
        recyclerUltimiMovimenti.setAdapter(ultimeTimbratureAdapter);
    }

    /**
     * Dispatches by view id; the main button branch picks update or insert depending on edit mode,
     * and both paths ask for confirmation before any request is sent.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnTimbrataAuto:
                enableBottoniTipoTimbrata(Timbratura.TipoTimbratura.Automatica);
                break;
            case R.id.btnTimbrataManual:
                // The manual button toggles: the first press turns manual mode on with the current
                // date and time, a second press turns it off and goes back to the system-time
                // hint.
                if (tipoTimbraturaManuale == null) {
                    tipoTimbraturaManuale = Timbratura.TipoTimbratura.Manuale;
                    layoutTimbrataManuale.setVisibility(View.VISIBLE);
                    btnTimbrataManual.setAlpha(1.0f);
                    // Turning manual mode on always restarts from now, dropping any time picked
                    // during an earlier manual session.
                    orario = Calendar.getInstance();
                    txtDataSelected.setText(new SimpleDateFormat("dd MMM yyyy").format(orario.getTime()));
                    txtOrarioSelected.setText(new SimpleDateFormat("HH:mm").format(orario.getTime()));
                    txtInfoTimbraturaType.setText(R.string.seleziona_l_orario_di_ingresso_uscita_per_generare_una_timbrata_manuale);
                } else {
                    layoutTimbrataManuale.setVisibility(View.GONE);
                    txtInfoTimbraturaType.setText(R.string.verr_generata_una_timbrata_alla_data_ora_di_sistema);
                    btnTimbrataManual.setAlpha(0.2f);
                    tipoTimbraturaManuale = null;
                }
                break;
            case R.id.btnTimbrataMappa:
                enableBottoniTipoTimbrata(Timbratura.TipoTimbratura.Mappa);
                doZoom();
                break;
            case R.id.btnEsciEntra:
                // In edit mode the message names an exit when the punch already has an exit id,
                // otherwise an entry, and always shows orario.
                if (timbratura != null) {
                    String msg = getString(R.string.this_will_generate_an_s_for_s_are_you_sure,timbratura.getId_uscita() > 0 ? getString(R.string.uscita) : getString(R.string.ingresso),new SimpleDateFormat("dd/MM/yyyy HH:mm").format(orario.getTime()));
                    Dialogs.showDialogYerOrNotCustom(activity,getString(R.string.attenzione),msg,getString(R.string.yes_confirm),getString(R.string.cancel),(dialog, action) -> doUpdateTimbratura(),(dialog, action) -> dialog.dismiss());
                } else {
                    if (prossimaTimbratura != null && prossimaTimbratura.getTipo_movimento() != null) {
                        // The time in the message is the system time only in automatic mode
                        // without a forced closure; in manual mode or a forced closure it is
                        // orario, matching what doTimbratura will send.
                        String msg = getString(R.string.this_will_generate_an_s_for_s_are_you_sure,prossimaTimbratura.getTipo_movimento() == Timbratura.TipoMovimento.Entrata ? getString(R.string.ingresso) : getString(R.string.uscita),tipoTimbraturaManuale != Timbratura.TipoTimbratura.Manuale && !prossimaTimbratura.isForza_chiusura() ? new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()) : new SimpleDateFormat("dd/MM/yyyy HH:mm").format(orario.getTime()));
                        Dialogs.showDialogYerOrNotCustom(activity,getString(R.string.attenzione),msg,getString(R.string.yes_confirm),getString(R.string.cancel),(dialog, action) -> doTimbratura(),(dialog, action) -> dialog.dismiss());
                    } else {
                        Dialogs.showDialogButtonOK(activity,getString(R.string.attenzione),getString(R.string.timbratura_non_disponibile_non_siamo_riusciti_ad_invididuare_il_prossimo_movimento_da_poter_inserire));
                    }
                }
                break;
            case R.id.txtOrarioSelected:
                openOraDialog();
                break;
            case R.id.txtDataSelected:
                // The date picker limits its selectable days to the service's proposed dates, so
                // it cannot open without a next movement.
                if (prossimaTimbratura != null) {
                    openDateDialog();
                } else {
                    Dialogs.showDialogButtonOK(activity,getString(R.string.attenzione),getString(R.string.timbratura_non_disponibile_non_siamo_riusciti_ad_invididuare_il_prossimo_movimento_da_poter_inserire));
                }
                break;
        }
    }

    /**
     * Sets up the edit screen: manual mode is forced, all three mode buttons are disabled, and
     * orario starts from the time of the punch being edited.
     */
    public void loadDataModificaTimbratura() {
        txtUltimoMovimento.setVisibility(View.VISIBLE);
        txtUltimoMovimento.setText(R.string.update_clocking);
        tipoTimbraturaManuale = Timbratura.TipoTimbratura.Manuale;
        layoutTimbrataManuale.setVisibility(View.VISIBLE);
        btnTimbrataAuto.setAlpha(1.0f);
        btnTimbrataManual.setAlpha(1.0f);
        btnTimbrataMappa.setAlpha(0.2f);
        btnTimbrataAuto.setEnabled(false);
        btnTimbrataMappa.setEnabled(false);
        btnTimbrataManual.setEnabled(false);
        orario = Calendar.getInstance();
        txtInfoTimbraturaType.setText(R.string.seleziona_l_orario_di_ingresso_uscita_per_generare_una_timbrata_manuale);
        // Edit mode still records automatic as the selected mode even though manual mode is
        // forced.
        tipoTimbraturaAutoMappaForz_selected = Timbratura.TipoTimbratura.Automatica;

        Drawable img;

        // A positive exit id means the exit is being edited, so the exit time and red button are
        // used; otherwise the entry time and yellow button.
        if (timbratura.getId_uscita() > 0) {
            orario.setTime(timbratura.getDataoraUscita());
            btnEsciEntra.setBackgroundResource(R.drawable.btn_rounded_red);
            txtBtnEsciEntra.setText(R.string.aggiorna_uscita);
            img = ContextCompat.getDrawable(activity,R.drawable.rectangle_portrait_and_arrow_right);
        } else {
            btnEsciEntra.setBackgroundResource(R.drawable.btn_rounded_yellow_medium);
            txtBtnEsciEntra.setText(R.string.aggiorna_ingresso);
            img = ContextCompat.getDrawable(activity,R.drawable.clock_drawable);

            orario.setTime(timbratura.getDataora());
        }
        img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
        DrawableCompat.setTint(img,ContextCompat.getColor(activity,R.color.full_white));//change color img

        txtBtnEsciEntra.setCompoundDrawablePadding(10);
        txtBtnEsciEntra.setCompoundDrawablesRelativeWithIntrinsicBounds(img,null,null,null);

        txtDataSelected.setText(new SimpleDateFormat("dd MMM yyyy").format(orario.getTime()));
        txtOrarioSelected.setText(new SimpleDateFormat("HH:mm").format(orario.getTime()));
    }

    /**
     * Opens a 24-hour time picker on orario's hour and minute and limits the latest selectable
     * time when orario is today or the newest proposed day.
     */
    private void openOraDialog() {
        // Guards the case where no path has set orario yet, so the picker can read an initial hour
        // and minute.
        if (orario == null) orario = Calendar.getInstance();

        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                (view, hourOfDay, minute, second) -> {
                    // Tests the candidate on a copy so orario is changed only if the result is not
                    // in the future; a later time is dropped without any message.
                    Calendar checkDate = Calendar.getInstance();
                    checkDate.setTime(orario.getTime());
                    checkDate.set(Calendar.HOUR_OF_DAY,hourOfDay);
                    checkDate.set(Calendar.MINUTE,minute);
                    // For example, at 10:00 today choosing 11:30 keeps the old time, while
                    // choosing 09:45 updates orario and the label.
                    if (!checkDate.getTime().after(new Date())) {
                        orario.set(Calendar.HOUR_OF_DAY,hourOfDay);
                        orario.set(Calendar.MINUTE,minute);
                        txtOrarioSelected.setText(new SimpleDateFormat("HH:mm").format(orario.getTime()));
                    }
                },
                this.orario.get(Calendar.HOUR_OF_DAY),
                this.orario.get(Calendar.MINUTE),
                true);

        Calendar now = Calendar.getInstance();

        if (prossimaTimbratura != null) {
            // When orario is today the picker is capped at the current hour and minute, matching
            // the check in the callback above.
            if (DateUtils.isSameDay(now.getTime(),orario.getTime())) {
                timePickerDialog.setMaxTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 0);
            } else {
                if (DateUtils.isOlderDateNotDay(orario.getTime())) {
                    // When DateUtils.isOlderDateNotDay holds for orario and orario is on the
                    // newest proposed date, the whole day up to 23:59:59 stays selectable.
                    if (DateUtils.isSameDay(prossimaTimbratura.getDateProposteMax(),orario.getTime())) {
                        timePickerDialog.setMaxTime(23, 59, 59);
                    }
                }
            }
        } else if (timbratura != null) {
            // Edit mode caps the picker at the current time of day only when orario holds today.
            if (DateUtils.isSameDay(now.getTime(),orario.getTime())) {
                timePickerDialog.setMaxTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 0);
            }
        } else {
            // Neither a next movement nor a punch to edit is known, so the user gets a warning.
            Dialogs.showDialogButtonOK(activity,getString(R.string.attenzione),getString(R.string.timbratura_non_disponibile_non_siamo_riusciti_ad_invididuare_il_prossimo_movimento_da_poter_inserire));
        }

        timePickerDialog.show(getActivity().getSupportFragmentManager(), "TimePickerDialog");
    }

    //APRO IL CALENDARIO CON DATE AVAILABLE PASSATE DAL WS
    private void openDateDialog() {
        // Same guard as in openOraDialog, so the picker has an initial date to show.
        if (orario == null) orario = Calendar.getInstance();

        // now is captured when the dialog opens, so the future check in the callback compares with
        // that moment, not the moment of selection.
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                (view, year, monthOfYear, dayOfMonth) -> {
                    orario.set(Calendar.YEAR,year);
                    orario.set(Calendar.MONTH,monthOfYear);
                    orario.set(Calendar.DAY_OF_MONTH,dayOfMonth);

                    // Moving orario to today can push it past now; for example with orario at
                    // 18:00 and now 15:20, picking today gives 18:00 today, which is clamped to
                    // 15:20 with seconds set to zero.
                    if (orario.after(now)) {
                        orario.set(Calendar.HOUR_OF_DAY,now.get(Calendar.HOUR_OF_DAY));
                        orario.set(Calendar.MINUTE,now.get(Calendar.MINUTE));
                        orario.set(Calendar.SECOND,0);
                        if (!orario.after(now)) {
                            txtOrarioSelected.setText(new SimpleDateFormat("HH:mm").format(orario.getTime()));
                        }
                    }

                    // The date label is always refreshed, while the time label changes only when
                    // the clamp above ran.
                    txtDataSelected.setText(new SimpleDateFormat("dd MMM yyyy").format(orario.getTime()));
                },
                this.orario.get(Calendar.YEAR), // Initial year selection
                this.orario.get(Calendar.MONTH), // Initial month selection
                this.orario.get(Calendar.DAY_OF_MONTH) // Inital day selection
        );

        // Only the service's proposed dates, parsed as yyyy-MM-dd, can be picked in the calendar.
        Calendar[] calendars = new Calendar[prossimaTimbratura.getDate_proposte().size()];
        for (int i = 0; i  < prossimaTimbratura.getDate_proposte().size(); i++) {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date dateFormatted = sdf.parse(prossimaTimbratura.getDate_proposte().get(i));
                cal.setTime(dateFormatted);
                calendars[i] = cal;
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        dpd.setSelectableDays(calendars);

        dpd.show(activity.getSupportFragmentManager(), "Datepickerdialog");
    }

    //region METODI TIMBRATURA / INSERIMENTO E MODIFICA
    public void doUpdateTimbratura() {
        // The loading dialog stays up until the response or the failure callback dismisses it.
        LoadingDialog.getLoadingDialog(activity).show();
        // The update sends the id of the punch shown (the exit when there is one, else the entry)
        // and its time, as HH:mm, only in manual mode. Coordinates are sent whenever a last
        // location is known.
        WsTimbrature.updateTimbraturaManuale(String.valueOf(timbratura.getId_uscita() > 0 ? timbratura.getId_uscita() : timbratura.getId()), tipoTimbraturaManuale == Timbratura.TipoTimbratura.Manuale ? new SimpleDateFormat("HH:mm").format(orario.getTime()) : null, (activity.getLastLocation() != null ? String.valueOf(activity.getLastLocation().getLatitude()) : null) ,(activity.getLastLocation() != null ? String.valueOf(activity.getLastLocation().getLongitude()) : null) ,new ApiCallback() {
            @Override
            public void onResponse(int code, JSONObject jsonObject) {
                if (code == 200) {
                    int status_code = -1;
                    // status_code may come as a number or a boolean; true maps to 1 and false to
                    // 0, and -1 remains when it is neither.
                    try { status_code = jsonObject.getInt("status_code"); } catch (JSONException e) {
                        try { status_code = jsonObject.getBoolean("status_code") ? 1 : 0; } catch (JSONException e1) { e1.printStackTrace(); }
                    }
                    String message = null;
                    try { message = jsonObject.getString("message"); } catch (JSONException e) { e.printStackTrace(); }
                    // Only status 1 counts as success; the host learns about the save only after
                    // the user confirms the success dialog.
                    if (status_code == 1) {
                        jsonObject.optJSONObject("data");

                        Dialogs.showDialogButtonOK(activity, getString(R.string.info), getString(R.string.timbratura_aggiornata_con_successo), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                mListener.onTimbraturaSave();
                            }
                        });
                    } else {
                        // Any other status, including -1 from an unreadable response, goes through
                        // the shared error mapping.
                        handleMessageErrorTimbratura(status_code,message);
                    }
                } else {
                    Toast.makeText(activity,R.string.generic_error,Toast.LENGTH_SHORT).show();
                }

                LoadingDialog.getLoadingDialog(activity).dismiss();
            }

            @Override
            public void onFail(ApiError error) {
                // A 400 carrying data shows the server's message; a non-blank message goes in an
                // attention dialog and ends the handler.
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (error.getCode() == 400 && error.getData() != null) {

                    String message = null;
                    try { message = error.getData().getString("message");
                        if (!message.trim().isEmpty()) {
                            Dialogs.showDialogButtonOK(activity, getString(R.string.attenzione), message);
                            return;
                        }
                    } catch (JSONException ex) { ex.printStackTrace(); }

                    // Reached when the message is blank or missing; in the missing case message is
                    // still null when the generic error dialog is shown.
                    Dialogs.showDialogButtonOK(activity, getString(R.string.generic_error), message);

                } else if (error.getCode() != 999) {
                    // A failure with code 999 shows nothing here; every other failure code gets
                    // the generic toast.
                    Toast.makeText(activity,R.string.generic_error,Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Turns a non-success status into a dialog: 0 shows the server's own message, 270 to 279 map
     * to local strings, and any other code is left to Ws.checkWsStatusCode.
     */
    public void handleMessageErrorTimbratura(int errorCode, String message) {
        // 0 message is visible with Dialog
        if (errorCode == 0) {
            Dialogs.showDialogButtonOK(activity, getString(R.string.attenzione), message);
            return;
        }
        String msgError = null;
        // For example a status of 279 shows the local string about an exit before an entry,
        // whereas 280 or -1 fall through to Ws.checkWsStatusCode.
        if (errorCode == 270) {
            msgError = getString(R.string.err_timbratura_270_msg_clk_err_no_date);
        } else if (errorCode == 271) {
            msgError = getString(R.string.err_timbratura_271_msg_clk_err_no_time);
        } else if (errorCode == 272) {
            msgError = getString(R.string.err_timbratura_272_msg_clk_err_subsequent_dates);
        } else if (errorCode == 273) {
            msgError = getString(R.string.err_timbratura_273_msg_clk_err_manual);
        } else if (errorCode == 274) {
            msgError = getString(R.string.err_timbratura_274_msg_clk_err_outdated);
        } else if (errorCode == 275) {
            msgError = getString(R.string.err_timbratura_275_msg_clk_err_no_record);
        } else if (errorCode == 276) {
            msgError = getString(R.string.err_timbratura_276_msg_clk_err_clocking_not_manual);
        } else if (errorCode == 277) {
            msgError = getString(R.string.err_timbratura_277_msg_clk_err_clocking_not_future);
        } else if (errorCode == 278) {
            msgError = getString(R.string.err_timbratura_278_msg_clk_err_clocking_past_from_today);
        } else if (errorCode == 279) {
            msgError = getString(R.string.err_timbratura_279_msg_clk_err_exit_before_enter);
        }

        if (msgError != null) {
            Dialogs.showDialogButtonOK(activity,getString(R.string.attenzione),msgError);
        } else {
            Ws.checkWsStatusCode(errorCode, message);
        }
    }

    /**
     * Sends a new punch with the current mode and, on success, notifies the host after the user
     * confirms; the response and failure handling match doUpdateTimbratura.
     */
    public void doTimbratura() {
        LoadingDialog.getLoadingDialog(activity).show();
        // Manual mode sends true plus orario as HH:mm and yyyy-MM-dd, for example 08:30 with that
        // day's date; automatic mode sends null time and date and adds latitude and longitude only
        // when a last location is known.
        WsTimbrature.doTimbratura(tipoTimbraturaManuale == Timbratura.TipoTimbratura.Manuale,tipoTimbraturaManuale == Timbratura.TipoTimbratura.Manuale ? new SimpleDateFormat("HH:mm").format(orario.getTime()) : null, tipoTimbraturaManuale == Timbratura.TipoTimbratura.Manuale ? new SimpleDateFormat("yyyy-MM-dd").format(orario.getTime()) : null,activity.getLastLocation() != null && tipoTimbraturaManuale == null ? String.valueOf(activity.getLastLocation().getLatitude()) : null,activity.getLastLocation() != null && tipoTimbraturaManuale == null ? String.valueOf(activity.getLastLocation().getLongitude()) : null, new ApiCallback() {
            @Override
            public void onResponse(int code, JSONObject jsonObject) {
                if (code == 200) {
                    int status_code = -1;
                    try { status_code = jsonObject.getInt("status_code"); } catch (JSONException e) {
                        try { status_code = jsonObject.getBoolean("status_code") ? 1 : 0; } catch (JSONException e1) { e1.printStackTrace(); }
                    }
                    String message = null;
                    try { message = jsonObject.getString("message"); } catch (JSONException e) { e.printStackTrace(); }
                    if (status_code == 1) {
                        jsonObject.optJSONObject("data");

                        // The host is told to move on only after the success dialog is dismissed.
                        Dialogs.showDialogButtonOK(activity,getString(R.string.info),getString(R.string.timbratura_inserita_con_successo), (dialog, which) -> {
                            mListener.onTimbraturaSave();
                        });
                    } else {
                        handleMessageErrorTimbratura(status_code,message);
                    }
                } else {
                    Toast.makeText(activity,R.string.generic_error,Toast.LENGTH_SHORT).show();
                }

                LoadingDialog.getLoadingDialog(activity).dismiss();
            }

            @Override
            public void onFail(ApiError error) {
                // Same failure rules as the update: a non-blank 400 message in a dialog, a generic
                // toast for every code other than 999.
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (error.getCode() == 400 && error.getData() != null) {

                    String message = null;
                    try { message = error.getData().getString("message");
                        if (!message.trim().isEmpty()) {
                            Dialogs.showDialogButtonOK(activity, getString(R.string.attenzione), message);
                            return;
                        }
                    } catch (JSONException ex) { ex.printStackTrace(); }

                    Dialogs.showDialogButtonOK(activity, getString(R.string.generic_error), message);

                } else if (error.getCode() != 999) {
                    Toast.makeText(activity,R.string.generic_error,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    //endregion

    //<editor-fold desc="Main methods">
    @Override
    public void onLoad() {

        // Titles are set first so they appear in both modes; then an existing punch goes straight
        // to the edit setup and skips all network loading.
        txt_title.setText(title);
        txt_subtitle.setText(subtitle);

        if (timbratura != null) {

            loadDataModificaTimbratura();

        } else {
            // The adapter must exist before the asynchronous response arrives.
            initRecyclerView();

            //LOAD ULTIMI MOVIMENTI E PROSSIMA TIMBRATA
            LoadingDialog.getLoadingDialog(activity).show();
            // One request returns both the next expected movement and the recent punches;
            // loadLastMovimenti runs only after both have been parsed, because it reads the sorted
            // list.
            WsTimbrature.prossimaTimbratura(new ApiCallback() {
                @Override
                public void onResponse(int code, JSONObject jsonObject) {
                    if (code == 200) {
                        int status_code = -1;
                        try { status_code = jsonObject.getInt("status_code"); } catch (JSONException e) {
                            try { status_code = jsonObject.getBoolean("status_code") ? 1 : 0; } catch (JSONException e1) { e1.printStackTrace(); }
                        }
                        String message = null;
                        try { message = jsonObject.getString("message"); } catch (JSONException e) { e.printStackTrace(); }
                        if (status_code == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");

                            try {
                                // If this object is missing or malformed, prossimaTimbratura stays
                                // null and loadLastMovimenti later shows the warning and finishes
                                // the activity.
                                prossimaTimbratura = new ProssimaTimbratura(new JSONUtil(data.getJSONObject("prossima_timbratura")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                // Rebuilt on every load, so the list shown never mixes old and new
                                // punches.
                                arrayTimbratura = new ArrayList<>();
                                Timbratura timbraturaToAdd;

                                // timbrature raggruppate per giorno
                                HashMap<Date, ArrayList<Timbratura>> hashMap = new HashMap<>();

                                // A missing or malformed array skips the rest of this block,
                                // leaving the adapter's data unchanged, but loadLastMovimenti
                                // still runs.
                                JSONArray arrayTimbratureJSON = data.getJSONArray("ultime_timbrature");
                                for (int i = 0; i < arrayTimbratureJSON.length(); i++) {
                                    timbraturaToAdd = new Timbratura(new JSONUtil(arrayTimbratureJSON.getJSONObject(i)));
                                    arrayTimbratura.add(timbraturaToAdd);
                                }

                                // Formatting to dd/MM/yyyy and parsing back truncates each
                                // timestamp to local midnight, so every punch of one day shares
                                // the same map key.
                                for (Timbratura timbratura : arrayTimbratura) {
                                    Date dataConverted = timbratura.getDataora();
                                    String dataFormattedddMMyyyy = new SimpleDateFormat("dd/MM/yyyy").format(dataConverted);
                                    Date date = null;
                                    try {
                                        date = new SimpleDateFormat("dd/MM/yyyy").parse(dataFormattedddMMyyyy);

                                        if (hashMap.containsKey(date)) {
                                            hashMap.get(date).add(timbratura);
                                        } else {
                                            // add new array list
                                            ArrayList<Timbratura> arrayListOut = new ArrayList<Timbratura>();
                                            arrayListOut.add(timbratura);
                                            hashMap.put(date, arrayListOut);
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }

                                ArrayList<Timbratura> listaDatePrese = new ArrayList<>();
                                // Each day gets one header row, a fresh item with the header flag
                                // and the midnight date, followed by its punches; HashMap order is
                                // arbitrary, so the sort below fixes the final order.
                                for (Map.Entry<Date, ArrayList<Timbratura>> stringArrayListEntry : hashMap.entrySet()) {
                                    Date elementDate = stringArrayListEntry.getKey();
                                    ArrayList<Timbratura> elementList = stringArrayListEntry.getValue();

                                    // add header date
                                    Timbratura timbratura = new Timbratura();
                                    timbratura.setHeader(true);
                                    timbratura.setDataora(elementDate);
                                    listaDatePrese.add(timbratura);

                                    // add list
                                    for (Timbratura tim : elementList) {
                                        listaDatePrese.add(tim);
                                    }
                                }

                                arrayTimbratura = new ArrayList<>(listaDatePrese);

                                // Orders newest day first and, within a day, puts the header
                                // before the punches, which run newest first. Example: 08:00 and
                                // 17:00 on one day and 09:00 on the day before give [header,
                                // 17:00, 08:00, header, 09:00].
                                Comparator<Timbratura> sortByDate = (o1, o2) -> {
                                    Date dateOne = o1.getDataora();
                                    Date dateTwo = o2.getDataora();

                                    boolean hasDateHeaderOne = o1.isHeader();
                                    boolean hasDateHeaderTwo = o2.isHeader();

                                    Calendar pr1 = Calendar.getInstance();
                                    pr1.setTime(dateOne);
                                    pr1.set(Calendar.HOUR_OF_DAY,0);
                                    pr1.set(Calendar.MINUTE,0);
                                    pr1.set(Calendar.SECOND,0);
                                    pr1.set(Calendar.MILLISECOND,0);

                                    Calendar pr2 = Calendar.getInstance();
                                    pr2.setTime(dateTwo);
                                    pr2.set(Calendar.HOUR_OF_DAY,0);
                                    pr2.set(Calendar.MINUTE,0);
                                    pr2.set(Calendar.SECOND,0);
                                    pr2.set(Calendar.MILLISECOND,0);

                                    // Days are compared after zeroing the time fields, so a header
                                    // at midnight and a punch later that day count as the same
                                    // day.
                                    if (pr1.getTime().equals(pr2.getTime())) {
                                        if (hasDateHeaderOne && !hasDateHeaderTwo) {
                                            return -1;
                                        } else if (!hasDateHeaderOne && hasDateHeaderTwo) {
                                            return 1;
                                        } else {
                                            return dateTwo.compareTo(dateOne);
                                        }
                                    } else {
                                        // return the latest date first
                                        return dateTwo.compareTo(dateOne);
                                    }
                                };

                                // Sorting has to happen before the list reaches the adapter and
                                // before loadLastMovimenti reads index 1.
                                Collections.sort(arrayTimbratura,sortByDate);

                                // The sorted list replaces the adapter's data, so the adapter and
                                // arrayTimbratura refer to the same list.
                                ultimeTimbratureAdapter.setData(arrayTimbratura);
                                ultimeTimbratureAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            loadLastMovimenti();

                        } else {
                            // A non-success status here goes straight to Ws.checkWsStatusCode,
                            // without the punch error mapping and without calling
                            // loadLastMovimenti.
                            Ws.checkWsStatusCode(status_code,message);
                        }
                    } else {
                        Toast.makeText(activity,R.string.generic_error,Toast.LENGTH_SHORT).show();
                    }

                    LoadingDialog.getLoadingDialog(activity).dismiss();
                }

                @Override
                public void onFail(ApiError error) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    // Code 999 failures close the loading dialog without showing a toast.
                    if (error.getCode() != 999) Toast.makeText(activity,R.string.generic_error,Toast.LENGTH_SHORT).show();
                }
            });
        }

    }
    //</editor-fold>

    //<editor-fold desc="MAP METHODS">
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before setUpMap because both setUpMap and later map-button presses read mMap.
        mMap = googleMap;
        setUpMap();
    }

    private void setUpMap() {

        if (mMap != null) {
            // The map is always configured; the location layer and the zoom are only added when
            // permissions allow.
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.getUiSettings().setZoomControlsEnabled(true);

            // Both coarse and fine location must be granted before the my-location layer is
            // enabled; otherwise the map stays without a location marker and without a zoom.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                mMap.setMyLocationEnabled(true);

                doZoom();
            }
        }
    }

    /**
     * Centers the map at zoom level 15 on the user's position; it does nothing before the map is
     * ready or without both location permissions.
     */
    public void doZoom() {
        if (mMap == null) return;

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LatLng targetLatLng = null;
            // The activity's last location is preferred; the map's own location fix is used only
            // when that is missing.
            if (activity.getLastLocation() != null) {
                targetLatLng = new LatLng(activity.getLastLocation().getLatitude(),activity.getLastLocation().getLongitude());
            } else {
                try {
                    // The map may not have a fix yet; any exception here leaves the target null
                    // and the camera unchanged.
                    targetLatLng = new LatLng(mMap.getMyLocation().getLatitude(),mMap.getMyLocation().getLongitude());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };

            if (targetLatLng != null) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(targetLatLng,15));
            }
        }
    }
    //</editor-fold>

    public interface OnFinishListener {
        /**
         * The back button calls onTimbraturaCancel; onTimbraturaSave is called only from the
         * success dialog after an insert or update.
         */
        void onTimbraturaCancel();
        void onTimbraturaSave();
    }

}
