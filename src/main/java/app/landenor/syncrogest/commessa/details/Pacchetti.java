/*
 * Shows the hour totals and the hour packages of the commessa held by the hosting
 * DettaglioCommessa. onResume calls onLoad on every resume; onLoad wires swipe-to-refresh and the
 * divider, then calls loadListData. loadListData chains two requests. checkOrePacchetti fills the
 * residual and used hour labels and shows or hides the totals block. Only when that response
 * parses does getPacchetti run, and its result replaces the whole list before setData either
 * builds a new adapter or shows the placeholder. Every outcome of either request calls dismiss on
 * the loading dialog that loadListData shows.
 */
package app.landenor.syncrogest.commessa.details;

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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.adapter.InterventiAdapter;
import app.landenor.syncrogest.adapter.PacchettoAdapter;
import app.landenor.syncrogest.commessa.activities.DettaglioCommessa;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Pacchetto;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsCommesse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pacchetti extends PageFragment implements RecyclerViewCallback<Pacchetto> {

    private View view;
    private LinearLayout layout_placeholder;
    private DettaglioCommessa activity;
    private SwipeRefreshLayout swipe_layout;
    private RecyclerView lv_pacchetti;
    private ArrayList<Pacchetto> list;

    private Boolean finished = false;
    private TextView title;
    InterventiAdapter adapter;
    private TextView txtResidue;
    private TextView txtOreUtilizzate;
    private LinearLayout layoutTotaliOre;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragdett_commessa_pacchetti, container, false);
        // The cast fails under any other host activity, and the commessa id and counter are read
        // from it.
        activity = (DettaglioCommessa) this.getActivity();

        layout_placeholder = (LinearLayout) view.findViewById(R.id.layout_placeholder);
        swipe_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        lv_pacchetti = (RecyclerView) view.findViewById(R.id.commessa_pacchetti);
        txtResidue = (TextView)view.findViewById(R.id.txtResidue);
        txtOreUtilizzate = (TextView)view.findViewById(R.id.txtOreUtilizzate);
        layoutTotaliOre = (LinearLayout)view.findViewById(R.id.layoutTotaliOre);

        title = view.findViewById(R.id.title);
        if (title != null) {
            // With counter 12 the title reads the commessa string followed by " N. 12". Otherwise
            // the layout text stays.
            if (activity != null && activity.commessa != null && activity.commessa.getCommessaContatore() > 0) {
                title.setText(getResources().getString(R.string.commessa) + " N. " + activity.commessa.getCommessaContatore());
            }
        }

        // No data is loaded here; loading happens in onResume, so it repeats whenever the fragment
        // comes back, for example after a package detail opened by onClick.
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        onLoad();
    }

    @Override
    public void onLoad() {
        list = new ArrayList<>();

        toggleLoader(true);

        swipe_layout.setColorSchemeResources(R.color.yellowDark, R.color.yellowDark, R.color.yellowDark, R.color.yellowDark);
        // No clearing is needed before reloading because each response replaces list as a whole.
        swipe_layout.setOnRefreshListener(() -> {
            swipe_layout.setRefreshing(false);
            toggleLoader(true);
            loadListData();
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        lv_pacchetti.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        Drawable mDivider = ContextCompat.getDrawable(activity, R.drawable.divider);
        dividerItemDecoration.setDrawable(mDivider);
        // onLoad runs on every resume, and this guard stops dividers from stacking on the same
        // RecyclerView.
        if (lv_pacchetti.getItemDecorationCount() == 0) {
            lv_pacchetti.addItemDecoration(dividerItemDecoration);
        }
        loadListData();
    }

    public void loadListData() {
        LoadingDialog.getLoadingDialog(activity).show();

        WsCommesse.checkOrePacchetti(String.valueOf(activity.commessa.getCommessaId()), new ApiCallback() {
            @Override
            public void onResponse(int responseCode, JSONObject json) {
                if (responseCode == 200) {
                    try {
                        // The value is discarded, but a missing status_code throws into the catch,
                        // and then packages are not requested.
                        json.getInt("status_code");

                        JSONObject data = json.getJSONObject("data");

                        JSONObject ore = data.getJSONObject("ore");

                        // optString leaves a label blank instead of throwing when its key is
                        // missing.
                        txtResidue.setText(ore.optString("ore_residue_commessa_decimal"));
                        txtOreUtilizzate.setText(ore.optString("ore_totali_interventi_decimal"));

                        // With ore_totali_commessa 0 the totals block is hidden, and with 40 it is
                        // shown. A missing key throws and skips the package request.
                        int ore_totali = ore.getInt("ore_totali_commessa"); // Se sono maggiori di zero significa che sono stati inseriti e quindi i totali vanno mostrati altrimenti no

                        if (ore_totali > 0) {
                            layoutTotaliOre.setVisibility(View.VISIBLE);
                        } else {
                            layoutTotaliOre.setVisibility(View.GONE);
                        }

                        // Carico i pacchetti
                        WsCommesse.getPacchetti(String.valueOf(activity.commessa.getCommessaId()), new ApiCallback() {
                            @Override
                            public void onResponse(int responseCode, JSONObject json) {
                                // Resetting list first means any failure below leaves it empty, so
                                // setData shows the placeholder.
                                list = new ArrayList<>();
                                LoadingDialog.getLoadingDialog(activity).dismiss();
                                if (responseCode == 200) {
                                    try {
                                        int status_code = json.getInt("status_code");
                                        String message = null;
                                        try {
                                            message = json.getString("message");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        switch (status_code) {
                                            // SUCCESSO
                                            case 1:
                                                JSONObject data = json.getJSONObject("data");
                                                // optJSONArray gives null when "pacchetti" is
                                                // absent, and the loop condition then yields an
                                                // empty list.
                                                JSONArray obj_result = data.optJSONArray("pacchetti");
                                                ArrayList<Pacchetto> listPage = new ArrayList<Pacchetto>();
                                                for (int i = 0; obj_result != null && i < obj_result.length(); i++) {
                                                    listPage.add(new Pacchetto(new JSONUtil(obj_result.getJSONObject(i))));
                                                }
                                                list = listPage;
                                                break;
                                            default:
                                                // Any status other than 1 is passed with its message
                                                // to Ws.checkWsStatusCode, and the list stays empty.
                                                Ws.checkWsStatusCode(status_code, message);
                                        }
                                    } catch (JSONException e) {
                                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                }
                                // setData runs on every outcome of this response, errors included.
                                setData();
                            }

                            @Override
                            public void onFail(ApiError error) {
                                LoadingDialog.getLoadingDialog(activity).dismiss();
                                // Code 999 skips the toast, but the placeholder is still updated
                                // through setData.
                                if (error.getCode() != 999)
                                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                setData();
                            }
                        });
                    } catch (JSONException e) {
                        // On this path no package request is made and setData is not called, so
                        // the list and its views keep their earlier state.
                        e.printStackTrace();
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFail(ApiError error) {
                // Here a toast is shown for every failure code, and setData is not called.
                LoadingDialog.getLoadingDialog(activity).dismiss();
                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void setData() {
        LinearLayout layout_placeholder = (LinearLayout) view.findViewById(R.id.layout_placeholder);
        // A fresh PacchettoAdapter is built for each non-empty result rather than refreshing an
        // existing one.
        if (list.size() > 0) {
            lv_pacchetti.setAdapter(new PacchettoAdapter(activity, list, false, this));
            layout_placeholder.setVisibility(View.GONE);
            swipe_layout.setVisibility(View.VISIBLE);
        } else {
            layout_placeholder.setVisibility(View.VISIBLE);
            swipe_layout.setVisibility(View.GONE);
        }
    }

    private void toggleLoader(boolean status) {
        if (status) LoadingDialog.getLoadingDialog(activity).show();
        else LoadingDialog.getLoadingDialog(activity).dismiss();
    }

    @Override
    public void onLongClick(int position, Pacchetto entity) {

    }

    @Override
    public void onClick(int position, Pacchetto entity) {
        Intent intent = new Intent(activity, SubSectionActivity.class);
        intent.putExtra("title_id", R.string.commessa);
        intent.putExtra("subtitle_id", R.string.pacchetti_ore);
        intent.putExtra("contatore", activity.commessa.getCommessaContatore());
        intent.putExtra("module_id", activity.commessa.getCommessa_id());
        // putExtra with the entity compiles only if Pacchetto is Parcelable or Serializable. The
        // other extras pass resource ids, the counter and the commessa id.
        intent.putExtra("pacchetto", entity);
        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_DETAIL_PACCHETTO);
        startActivity(intent);
    }

    public void onUpdate(int position, Pacchetto entity) {

    }

    public void onAction(RecyclerViewOnActionEnum action, Pacchetto entity) {

    }

}
