/*
 * Shows a searchable, single-pick list of site types fetched from the web service, and reports the
 * chosen type's id and text to the host activity. onCreateView sets up search, the back button,
 * the row click handler and the header texts, and then calls loadData. The adapter, the
 * preselection and the empty placeholder are set only once a successful response arrives, so until
 * then the list has no adapter. The parsed types are kept in arrTipologia, which salva later
 * searches by id. The host must be a MenuActivity that implements OnFinishListener.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.adapter.FilterTipologiaAdapter;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.TipologiaSede;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsClienti;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipologiaSedeFragment extends GenericFragment {
    private int title_id;
    private int subtitle_id;
    private int info_id;
    private int checked_id;
    private View view;
    private OnFinishListener mListener;
    private Activity activity;
    /**
     * Filled only by a successful loadData. It is null before that and is replaced by a new list
     * on every successful load.
     */
    ArrayList<TipologiaSede> arrTipologia;
    /**
     * Kept as a field so the response callback can attach the adapter after onCreateView has
     * returned.
     */
    ListView list;

    public static TipologiaSedeFragment newInstance(int title_id, int subtitle_id, int info_id, int checked_id) {
        TipologiaSedeFragment dialog = new TipologiaSedeFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("title_id", title_id);
        arguments.putInt("subtitle_id", subtitle_id);
        arguments.putInt("info_id", info_id);
        // The preselected id travels under the key "tipologia_id".
        arguments.putInt("tipologia_id", checked_id);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_filter_list, container, false);

        activity = getActivity();
        // Both casts throw ClassCastException unless the host is a MenuActivity that implements
        // OnFinishListener.
        mListener=(OnFinishListener) activity;
        MenuActivity menuActivity = (MenuActivity) activity;
        menuActivity.initLocalSearchView(R.string.cerca_in_categorie, new ParentLogged.OnSearchListener() {
            @Override
            public void onSearch(String pattern) {
                // Each search re-fetches the list's adapter and passes the pattern to its
                // asynchronous Filter.
                ListView list = view.findViewById(R.id.list);
                FilterTipologiaAdapter adapter = (FilterTipologiaAdapter) list.getAdapter();
                Filter filter = adapter.getFilter();
                filter.filter(pattern);
            }

            @Override
            public void onCancel() {

            }
        });

        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);

        checked_id = getArguments().getInt("tipologia_id", 0);

        list = view.findViewById(R.id.list);

        BottomBarView bar = view.findViewById(R.id.bottom_bar);
        bar.addButton(BottomBarButton.BACK, view -> {
            if (mListener != null) {
                mListener.onTipologiaCancel();
            }
        });

        // A tap saves at once; ListView has already updated its checked position when this
        // listener runs.
        list.setOnItemClickListener((adapterView, view, i, l) -> salva());

        TextView dialog_title = view.findViewById(R.id.dialog_title);
        // The title shows only the string resource, with no number suffix.
        if(title_id > 0) dialog_title.setText(title_id);
        else dialog_title.setVisibility(View.GONE);

        TextView dialog_subtitle = view.findViewById(R.id.dialog_subtitle);
        if(subtitle_id > 0) dialog_subtitle.setText(subtitle_id);
        else dialog_subtitle.setVisibility(View.GONE);

        TextView dialog_info = view.findViewById(R.id.dialog_info);
        if(info_id > 0) dialog_info.setText(info_id);
        else dialog_info.setVisibility(View.GONE);

        // Started last, after every view is wired, because the callback fills the list that was
        // set up above.
        loadData();

        return view;
    }

    /**
     * Shows the loading dialog and requests the site types; each callback dismisses the dialog
     * first. An HTTP 200 with a body status_code of 1 parses data.tipologie_sedi into
     * TipologiaSede objects, sets the adapter and preselects checked_id. Any other body status
     * goes to Ws.checkWsStatusCode together with the optional message. Any other HTTP status, or a
     * JSONException, shows a generic toast.
     */
    public void loadData() {
        LoadingDialog.getLoadingDialog(activity).show();
        WsClienti.getTipologiaSedi(new ApiCallback() {
            @Override
            public void onResponse(int status_code, JSONObject response) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (status_code == 200) {
                    try {
                        // The HTTP status and the body's own status_code are checked separately,
                        // and only a body status of 1 counts as success.
                        int wsStatusCode = response.getInt("status_code");
                        String wsStatusMessage = null;
                        // The message is optional; when it is absent it stays null and is still
                        // passed to the status check.
                        try {
                            wsStatusMessage = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (wsStatusCode == 1) {
                            arrTipologia = new ArrayList<>();

                            // Each element is parsed by TipologiaSede's JSON constructor. A
                            // JSONException on any element abandons the load with a toast, which
                            // leaves arrTipologia partly filled and no new adapter set.
                            JSONArray tipologie_sedi = response.optJSONObject("data").getJSONArray("tipologie_sedi");

                            for (int i = 0; i < tipologie_sedi.length(); i++) {
                                TipologiaSede tipologiaSede = new TipologiaSede(tipologie_sedi.getJSONObject(i));
                                arrTipologia.add(tipologiaSede);
                            }

                            list.setAdapter(new FilterTipologiaAdapter(activity, arrTipologia, list));
                            // Only a positive id is looked up, and only a found position is
                            // checked and scrolled to the top.
                            if(checked_id > 0) {
                                int position = ((FilterTipologiaAdapter)list.getAdapter()).getPositionById(checked_id);
                                if(position > -1){
                                    list.setItemChecked(position, true);
                                    list.setSelectionFromTop(position, 0);
                                }
                            }

                            // The placeholder is updated only here, once the parsed list is known.
                            toggleEmptyList();
                        } else {
                            Ws.checkWsStatusCode(wsStatusCode, wsStatusMessage);
                        }
                    }
                    catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
                else
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(ApiError error) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // Failures with code 999 close the dialog silently; every other code also shows
                // the generic toast.
                if(error.getCode() != 999) Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Sends id 0 and null text when nothing is checked. The text stays null when the item id is
     * not positive or matches no type. The loop breaks on the first match, so with duplicate ids
     * the earliest type wins.
     */
    private void salva() {
        ListView list = view.findViewById(R.id.list);
        int position = list.getCheckedItemPosition();
        int id = 0;
        String text = null;
        if(position != ListView.INVALID_POSITION) {
            id = (int) list.getItemIdAtPosition(position);
            if(id > 0) {
                for(TipologiaSede t : arrTipologia){
                    if(t.getId() == id) {
                        text = t.getTesto();
                        break;
                    }
                }
            }
        }
        if (mListener != null)
            mListener.onTipologiaSave(id, text);
    }

    /**
     * Switches between the placeholder and the list based on arrTipologia, not on the search
     * results.
     */
    private void toggleEmptyList() {
        LinearLayout linearTickets = view.findViewById(R.id.layout_placeholder);
        ImageView imgFeed = view.findViewById(R.id.img_icona);
        CapsTextView subtitle = view.findViewById(R.id.subTitlePlaceholder);

        ListView list = view.findViewById(R.id.list);
        if(arrTipologia == null || arrTipologia.size() == 0) {
            linearTickets.setVisibility(View.VISIBLE);
            imgFeed.setImageResource(R.drawable.icons8_marker_50);
            subtitle.setText(R.string.le_sedi_verranno_visualizzate_qui);
            list.setVisibility(View.GONE);
        }
        else {
            linearTickets.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the host; an id of 0 means no row was checked.
     */
    public interface OnFinishListener {
        void onTipologiaCancel();
        void onTipologiaSave(int id, String text);
    }
}
