/*
 * Lists the quotes of the host DettaglioCrm's opportunity in a RecyclerView whose adapter is built
 * once in onCreateView. onLoad requests the list by opportunity id, replaces the preventivi field
 * with the parsed result and calls setData, which hands it to the adapter and toggles the empty
 * placeholder. A load runs on view creation, on every resume, on swipe-to-refresh and on any
 * activity result. The fragment is also the adapter's row callback: a click fetches and opens the
 * quote's PDF, and update or remove rows trigger a reload.
 */
package app.landenor.syncrogest.crm.details;

import android.content.Intent;
import android.net.Uri;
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
import app.landenor.syncrogest.adapter.PreventiviAssegnatiAdapter;
import app.landenor.syncrogest.crm.activities.DettaglioCrm;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Preventivo;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsCrm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Preventivi extends PageFragment implements RecyclerViewCallback<Preventivo> {
    private DettaglioCrm activity;
    RecyclerView crm_preventivi;
    /**
     * Each load builds a new list instead of clearing this one, and setData passes the new
     * reference to the adapter.
     */
    public ArrayList<Preventivo> preventivi;
    PreventiviAssegnatiAdapter preventiviAssegnatiAdapter;

    TextView title;
    private LinearLayout layout_placeholder;
    private View view;
    private SwipeRefreshLayout swipe_layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragdett_crm_preventivi, container, false);
        this.activity = (DettaglioCrm) getActivity();

        swipe_layout = view.findViewById(R.id.swipe_layout);
        title = view.findViewById(R.id.title);

        crm_preventivi = view.findViewById(R.id.crm_preventivi);
        // Starts empty so the adapter has a list before the first response comes in.
        preventivi = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        crm_preventivi.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));
        crm_preventivi.addItemDecoration(dividerItemDecoration);
        preventiviAssegnatiAdapter = new PreventiviAssegnatiAdapter(activity, preventivi, this, false);
        crm_preventivi.setAdapter(preventiviAssegnatiAdapter);


        // The title follows the same rule as in the events page: it is written only for a positive
        // counter, prefixed with the all-caps opportunity string.
        if (title != null && activity != null && activity.opportunita != null && activity.opportunita.getOpportunita_contatore() > 0)
            title.setText(getResources().getString(R.string.opportunita_allcaps) + " N. " + activity.opportunita.getOpportunita_contatore());
        swipe_layout.setColorSchemeResources(R.color.yellowDark, R.color.yellowDark,
                R.color.yellowDark, R.color.yellowDark);
        swipe_layout.setOnRefreshListener(() -> {
            // The swipe spinner is stopped at once, and the LoadingDialog opened by onLoad shows
            // progress instead.
            swipe_layout.setRefreshing(false);
            onLoad();
        });
        onLoad();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // On first display this runs right after the load started in onCreateView, so two requests
        // go out.
        onLoad();
    }

    @Override
    public void onLoad() {
        // Does nothing until onCreateView has built the views, since the callbacks use the adapter
        // and placeholder.
        if (crm_preventivi == null)
            return;

        LoadingDialog.getLoadingDialog(activity).show();
        WsCrm.listPreventivi(String.valueOf(activity.opportunita.getOpportunita_id()), new ApiCallback() {
            @Override
            public void onResponse(int code, JSONObject response) {


                // A fresh list is built per response; if parsing throws partway through, the
                // quotes read so far are still shown by setData.
                preventivi = new ArrayList<>();

                if (code == 200) {
                    try {
                        int status_code = response.getInt("status_code");
                        // The message is optional: if it is missing, the error is only logged and
                        // null is passed to Ws.checkWsStatusCode.
                        String message = null;
                        try {
                            message = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (status_code == 1) {
                            JSONObject jsonData = response.getJSONObject("data");
                            // optJSONArray returns null for a missing key, and the loop condition
                            // turns that into an empty list rather than an exception.
                            JSONArray preventivi_json = jsonData.optJSONArray("preventivi");
                            for (int i = 0; preventivi_json != null && i < preventivi_json.length(); i++) {
                                Preventivo p = new Preventivo(new JSONUtil(preventivi_json.getJSONObject(i)));
                                preventivi.add(p);
                            }
                        } else
                            Ws.checkWsStatusCode(status_code, message);
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                // setData runs on every path through onResponse, so the placeholder always matches
                // the result before the dialog is dismissed.
                setData();
                LoadingDialog.getLoadingDialog(activity).dismiss();
            }

            @Override
            public void onFail(ApiError apiError) {
                // On failure the list is emptied, so rows from the previous load disappear and the
                // placeholder shows.
                preventivi = new ArrayList<>();
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (apiError.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                setData();
            }
        });
    }

    /**
     * The placeholder is looked up again on each call; it shows when the list is empty and hides
     * otherwise.
     */
    public void setData() {
        layout_placeholder = view.findViewById(R.id.layout_placeholder);
        if (preventivi.size() > 0)
            layout_placeholder.setVisibility(View.GONE);
        else
            layout_placeholder.setVisibility(View.VISIBLE);

        preventiviAssegnatiAdapter.setItems(preventivi);
        // The whole list is redrawn, because the adapter is given a different list object on each
        // call.
        preventiviAssegnatiAdapter.notifyDataSetChanged();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity causes a reload, whatever the request or result code.
        onLoad();
    }

    @Override
    public void onClick(int pos, Preventivo preventivo) {
        // Only a quote with a positive getFattura_id() fetches a PDF; for any other, a click does
        // nothing.
        if (preventivo.getFattura_id() > 0) {
            LoadingDialog.getLoadingDialog(activity).show();
            WsCrm.doPreventivoPDF(String.valueOf(preventivo.getFattura_id()), new ApiCallback() {
                @Override
                public void onResponse(int code, JSONObject response) {


                    if (code == 200) {
                        try {
                            int status_code = response.getInt("status_code");
                            String message = null;
                            try {
                                message = response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (status_code == 1) {
                                JSONObject jsonData = response.getJSONObject("data");
                                // getString throws if the key is missing, which leads to the
                                // generic toast. A blank or whitespace-only URL is ignored without
                                // any message.
                                String preventivo_pdf_url = jsonData.getString("preventivo_pdf");
                                if (!preventivo_pdf_url.trim().isEmpty()) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(preventivo_pdf_url));
                                    // NEW_TASK and the read grant go onto the VIEW intent that
                                    // opens the returned URL in whatever app handles it.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(intent);
                                }
                            } else
                                Ws.checkWsStatusCode(status_code, message);
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    // The dialog is dismissed on every onResponse path, including after the viewer
                    // starts.
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                }

                @Override
                public void onFail(ApiError apiError) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    // As in onLoad, error code 999 is the only one that shows no toast.
                    if (apiError.getCode() != 999)
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onUpdate(int pos, Preventivo preventivo) {
        // A row reporting an update causes a full reload from the server.
        onLoad();
    }

    @Override
    public void onAction(RecyclerViewOnActionEnum action, Preventivo preventivo) {
        // Removal is handled by fetching the list again, not by deleting the row locally.
        if (action == RecyclerViewOnActionEnum.remove){
            onLoad();
        }
    }

    @Override
    public void onLongClick(int pos, Preventivo preventivo) {

    }

}
