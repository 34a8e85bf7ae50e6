/*
 * Lists the sedi of the current anagrafica and opens a detail screen for the one tapped.
 * onCreateView wires the list's click handler, sets the title and calls onLoad, which fetches the
 * sedi from the web service. Both callbacks end in setData, which puts a SediAdapter on the list
 * or shows a placeholder when there is nothing to show. The click handler reads the sedi field by
 * row position, so the field and the adapter must stay built from the same list. Any activity
 * result triggers a reload.
 */
package app.landenor.syncrogest.anagrafiche.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.adapter.SediAdapter;
import app.landenor.syncrogest.anagrafiche.activities.DettaglioAnagrafica;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Sede;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsClienti;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sedi extends PageFragment {
    private View view;

    private DettaglioAnagrafica activity;
    ListView lv_sedi;
    TextView title;

    /**
     * Reset to an empty list at the start of every response; on success it is replaced only after
     * every entry has parsed, so a JSON error midway leaves it empty rather than partial.
     */
    public ArrayList<Sede> sedi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragdett_anagrafica_sedi, container, false);

        this.activity = ((DettaglioAnagrafica) getActivity());

        title = view.findViewById(R.id.title);
        lv_sedi = (ListView) view.findViewById(R.id.anagrafica_sedi);
        lv_sedi.setOnItemClickListener((adapterView, view1, i, l) -> {
            // The row position indexes the field directly, which holds because setData builds the
            // adapter from this same list.
            Sede sede = sedi.get(i);

            if (sede != null) {
                int subtitleRes = R.string.sede_operativa;
                // A legal seat gets the sede_legale subtitle; every other tipologia gets
                // sede_operativa.
                if (sede.getSedeTipologiaId() == Sede.SEDE_LEGALE)
                    subtitleRes = R.string.sede_legale;

                // module_id carries the anagrafica's counter rather than its id, and position
                // carries the tapped row index.
                Intent UserIntent = new Intent(activity, SubSectionActivity.class);
                UserIntent.putExtra("title_id", R.string.cliente);
                UserIntent.putExtra("subtitle_id", subtitleRes);
                UserIntent.putExtra("info_id", 0);
                UserIntent.putExtra("flag_fragment", SubSectionActivity.FLAG_SEDE_DETTAGLIO);
                UserIntent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_ANAGRAFICHE);
                UserIntent.putExtra("module_id", activity.anagrafica.getAnagraficaContatore());
                UserIntent.putExtra("sede", sede);
                UserIntent.putExtra("position", i);
                // The detail screen is started through the parent fragment, so this fragment must
                // be nested inside one.
                getParentFragment().startActivity(UserIntent);
            }
        });

        if ((title != null) && (activity != null)) {
            if ((activity.anagrafica != null) && (activity.anagrafica.getAnagraficaContatore() > 0))
                title.setText(getResources().getString(R.string.anagrafica) + " N. " + activity.anagrafica.getAnagraficaContatore());
        }

        onLoad();

        return view;
    }

    @Override
    public void onLoad() {
        LoadingDialog.getLoadingDialog(activity).show();
        WsClienti.getSedi(String.valueOf(activity.anagrafica.getAnagraficaId()), new ApiCallback() {
            @Override
            public void onResponse(int httpCode, JSONObject response) {
                // Cleared before parsing, so an HTTP error or a JSON error leaves the list empty
                // and setData shows the placeholder.
                sedi = new ArrayList<>();
                LoadingDialog.getLoadingDialog(activity).dismiss();

                if (httpCode == 200) {
                    try {
                        int statusCode = response.getInt("status_code");

                        String message;
                        try {
                            message = response.getString("message");
                        } catch (JSONException json) {
                            message = null;
                            json.printStackTrace();
                        }

                        if(statusCode == 1) {
                            JSONArray jArray = response.getJSONObject("data").optJSONArray("sedi");

                            // This local list shadows the field until the whole array is parsed.
                            ArrayList<Sede> sedi = new ArrayList<>();
                            for (int i = 0; jArray != null && i < jArray.length(); i++) {
                                JSONObject jsonObject = jArray.getJSONObject(i);

                                sedi.add(new Sede(new JSONUtil(jsonObject)));
                            }

                            Sedi.this.sedi = sedi;
                        }else {
                            // Any status_code other than 1 is handed to Ws.checkWsStatusCode with
                            // the message, or with null when there is none.
                            Ws.checkWsStatusCode(statusCode, message);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();

                setData();
            }

            @Override
            public void onFail(ApiError error) {
                LoadingDialog.getLoadingDialog(activity).dismiss();

                // An error code of 999 shows no toast; every other code shows the generic error.
                if (error.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();

                // sedi is not reset here, so the list is shown again from the previous data.
                setData();
            }
        });
    }

    public void setData() {
        LinearLayout layout_placeholder = (LinearLayout) view.findViewById(R.id.layout_placeholder);

        // The adapter is replaced only when there is at least one sede; otherwise the adapter
        // is cleared and the placeholder is made visible.
        if (sedi != null && sedi.size() > 0) {
            lv_sedi.setAdapter(new SediAdapter(activity, sedi));
            layout_placeholder.setVisibility(View.GONE);
        } else {
            lv_sedi.setAdapter(null);
            layout_placeholder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any activity result reloads the sedi, whatever the request and result codes.
        onLoad();
    }
}
