/*
 * Shows the hour packages of the job held by the hosting UpdateCommessa activity, along with its
 * remaining and used hour totals. onCreateView wires the views and calls onLoad, which builds the
 * list, the swipe-to-refresh handler and the adapter, then calls loadListData. Loading is two
 * chained web calls: checkOrePacchetti fills the totals, and only if that succeeds does
 * getPacchetti replace the list field, after which setData rebuilds the adapter and toggles the
 * empty placeholder. Row clicks and the add controls open SubSectionActivity through the parent
 * fragment, and any result delivered back, or a remove action, clears and reloads the list.
 */
package app.landenor.syncrogest.commessa.updates;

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
import app.landenor.syncrogest.adapter.PacchettoAdapter;
import app.landenor.syncrogest.commessa.activities.UpdateCommessa;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Pacchetto;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.WsCommesse;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pacchetti extends PageFragment
        implements RecyclerViewCallback<Pacchetto>
{

    //region VARIABLES
    private static final int SUBSECTION_PACHETTO_REQUEST = 15000;

    /**
     * Replaced with a new instance by a successful getPacchetti response. clearListData empties it
     * in place. The adapter made in onLoad starts out holding this same instance.
     */
    private ArrayList<Pacchetto> list;

    private View view;
    /**
     * Cast from getActivity(), so the host must be an UpdateCommessa. Its commessa field supplies
     * the job id used in both web calls and the counter shown in the title.
     */
    private UpdateCommessa activity;

    /**
     * This and add_btn are two separate add controls. checkBtnAdd shows both and binds both to
     * addEditPacchetto(null) only when the user can write on jobs.
     */
    private LinearLayout addPulsante;


    ViewGroup add_btn;
    /**
     * Hidden when the server reports a job total of zero hours.
     */
    private LinearLayout layoutTotaliOre;


    private LinearLayout layout_placeholder;
    private RecyclerView lv_pacchetti;
    /**
     * Rebuilt by setData on every non-empty load, so a reference taken earlier may point to a
     * detached adapter.
     */
    PacchettoAdapter adapter;
    private SwipeRefreshLayout swipe_layout;

    private TextView title;


    private TextView txtResidue;
    private TextView txtOreUtilizzate;

    private Boolean finished = false;

    //endregion

    //region LIFECYCLE FRAG
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragupd_commessa_pacchetti, container, false);
        // Must run before checkBtnAdd and onLoad, because both pass this activity to PermessiUtil
        // and the adapter.
        activity = (UpdateCommessa) getActivity();

        layout_placeholder = (LinearLayout) view.findViewById(R.id.layout_placeholder);
        swipe_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        lv_pacchetti = (RecyclerView) view.findViewById(R.id.commessa_pacchetti);

        add_btn = (ViewGroup) view.findViewById(R.id.add_commessa);
        addPulsante = (LinearLayout) view.findViewById(R.id.addPulsante);

        txtResidue = view.findViewById(R.id.txtResidue);
        txtOreUtilizzate = view.findViewById(R.id.txtOreUtilizzate);

        layoutTotaliOre = view.findViewById(R.id.layoutTotaliOre);

        // Needs add_btn and addPulsante, so it runs only after both are found. setData calls it
        // again after every load.
        checkBtnAdd();

        title = view.findViewById(R.id.title);
        // The title is set only for a positive counter. For example, a counter of 42 gives the
        // commessa string followed by " N. 42". Otherwise the layout's own text stays.
        if(title != null && activity != null && activity.commessa != null && activity.commessa.getCommessaContatore() > 0)
        {
            String commessa = getResources().getString(R.string.commessa);
            commessa += " N. " + activity.commessa.getCommessaContatore();

            title.setText(commessa);
        }



        // Starts the first load as soon as the view is built, so loadListData's callbacks may
        // touch these views while the fragment is showing.
        onLoad();

        return view;
    }

    public void checkBtnAdd()
    {
        // Evaluated anew on each call, so a permission change shows or hides both controls at the
        // next load.
        if(new PermessiUtil(activity).canWriteOnCommesse()  )
        {
            add_btn.setVisibility(View.VISIBLE);
            addPulsante.setVisibility(View.VISIBLE);
            addPulsante.setOnClickListener(v -> addEditPacchetto(null));
            add_btn.setOnClickListener(v -> addEditPacchetto(null));
        }
        else
        {
            add_btn.setVisibility(View.GONE);
            addPulsante.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoad()
    {
        // A fresh empty list, passed to the adapter created below so the RecyclerView has data
        // before the first response.
        list = new ArrayList<Pacchetto>();

        swipe_layout.setColorSchemeResources(R.color.yellowDark, R.color.yellowDark, R.color.yellowDark, R.color.yellowDark);
        // The swipe spinner is stopped at once because progress is shown by the LoadingDialog
        // instead. The list is cleared first so old rows vanish before the reload.
        swipe_layout.setOnRefreshListener(() -> {
            swipe_layout.setRefreshing(false);
            clearListData();
            loadListData();
        });



        LinearLayoutManager llm = new LinearLayoutManager(activity);
        lv_pacchetti.setLayoutManager(llm);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        Drawable divider_drawable = ContextCompat.getDrawable(activity, R.drawable.divider);
        dividerItemDecoration.setDrawable(divider_drawable);
        lv_pacchetti.addItemDecoration(dividerItemDecoration);

        // The write flag lets the adapter decide per row what the user may do. Passing this routes
        // row clicks to onClick and removals to onAction.
        adapter = new PacchettoAdapter(activity,list, new PermessiUtil(activity).canWriteOnCommesse(), this);
        lv_pacchetti.setAdapter(adapter);

        loadListData();


    }

    //endregion

    private void loadListData()
    {

        // Shown once for both chained requests and dismissed only by a terminal callback of either
        // one.
        LoadingDialog.getLoadingDialog(activity).show();

        // First stage. The package list is requested only from inside this success path.
        WsCommesse.checkOrePacchetti(String.valueOf(activity.commessa.getCommessaId()),new ApiCallback()
        {
            @Override
            public void onResponse(int responseCode, JSONObject response)
            {
                if(responseCode == HttpURLConnection.HTTP_OK)
                {
                    try
                    {
                        // only checked for presence, the value is not used
                        response.getInt("status_code");

                        JSONObject result = response.getJSONObject("data");
                        JSONObject ore = result.getJSONObject("ore");
                        // optString yields an empty string when absent, so a missing value blanks
                        // the label instead of failing the load.
                        String oreResidueDecimal_current = ore.optString("ore_residue_commessa_decimal");

                        txtResidue.setText(oreResidueDecimal_current);

                        String oreUtilizzateDecimal_current = ore.optString("ore_totali_interventi_decimal");

                        txtOreUtilizzate.setText(oreUtilizzateDecimal_current);


                        // Required key. For example, 0 hides the totals block and 40 shows it.
                        int ore_totali_commessa = ore.getInt("ore_totali_commessa");
                        if(ore_totali_commessa == 0)
                        {
                            layoutTotaliOre.setVisibility(View.GONE);
                        }else
                        {
                            layoutTotaliOre.setVisibility(View.VISIBLE);
                        }

                        // Second stage, issued only after the totals were parsed without error.
                        WsCommesse.getPacchetti(String.valueOf(activity.commessa.getCommessaId()),new ApiCallback()
                        {
                            @Override
                            public void onResponse(int responseCode, JSONObject response)
                            {
                                // Dismissed before any parsing, so every path through this
                                // response ends the loading dialog.
                                LoadingDialog.getLoadingDialog(activity).dismiss();
                                swipe_layout.setRefreshing(false);
                                if(responseCode == HttpURLConnection.HTTP_OK)
                                {
                                    try
                                    {
                                        int statusCode = response.getInt("status_code");
                                        String message;

                                        try
                                        {
                                            message = response.getString("message");
                                        }catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                            message = null;
                                        }

                                        // Only status 1 replaces the list. Any other code leaves
                                        // the current list, empty after a refresh, for setData to
                                        // show.
                                        if(statusCode == 1)
                                        {
                                            JSONObject result = response.getJSONObject("data");

                                            JSONArray jsonList = result.optJSONArray("pacchetti");
                                            ArrayList<Pacchetto> arrayList = new ArrayList<>();

                                            // Each array entry is wrapped in JSONUtil and turned
                                            // into a Pacchetto, keeping the server order.
                                            for (int i = 0; i < jsonList.length(); i++)
                                            {

                                                JSONObject obj = jsonList.getJSONObject(i);
                                                JSONUtil jsonUtil = new JSONUtil(obj);
                                                Pacchetto item = new Pacchetto(jsonUtil);

                                                arrayList.add(item);
                                            }
                                            // The adapter still holds the old list until setData
                                            // builds a new one from this reference.
                                            list = arrayList;
                                        }

                                    } catch (JSONException e)
                                    {
                                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                    }
                                } else
                                {
                                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                }
                                // Called on every path so the placeholder matches the list even
                                // after an error.
                                setData();

                            }

                            @Override
                            public void onFail(ApiError error)
                            {
                                LoadingDialog.getLoadingDialog(activity).dismiss();
                                swipe_layout.setRefreshing(false);
                                // Error code 999 ends the load without the generic toast. Any
                                // other code shows it.
                                if(error.getCode() != 999)
                                {
                                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                }
                                setData();

                            }
                        });

                        // Skips the fallback below, which is reached only for a non-200 first
                        // response or a JSON error while reading the totals.
                        return;

                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }


                }

                LoadingDialog.getLoadingDialog(activity).dismiss();
                swipe_layout.setRefreshing(false);
                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(ApiError error)
            {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                swipe_layout.setRefreshing(false);
                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }

        });



    }

    //region HELPER METHODS

    private void clearListData()
    {
        // Clears in place so the adapter, which may share this instance, sees the empty list when
        // notified.
        finished = false;
        if(this.list != null){
            this.list.clear();
        }else{
            this.list = new ArrayList<>();
        }
        adapter.setPacchetti(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Applies the same placeholder rule as setData, using the field values, then rechecks the add
     * controls.
     */
    private void toggleEmptyList()
    {
        if(list != null && list.size() != 0)
        {
            layout_placeholder.setVisibility(View.GONE);
            swipe_layout.setVisibility(View.VISIBLE);
        } else
        {
            layout_placeholder.setVisibility(View.VISIBLE);
            swipe_layout.setVisibility(View.GONE);
        }

        checkBtnAdd();
    }

    //endregion

    public void setData()
    {
        LinearLayout layout_placeholder = (LinearLayout) view.findViewById(R.id.layout_placeholder);

        // A non-empty list gets a new adapter bound to it. An empty list shows the placeholder and
        // hides the swipe layout holding the RecyclerView.
        if(list.size() > 0)
        {
            adapter = new PacchettoAdapter(activity,list, new PermessiUtil(activity).canWriteOnCommesse(), this);
            lv_pacchetti.setAdapter(adapter);

            layout_placeholder.setVisibility(View.GONE);
            swipe_layout.setVisibility(View.VISIBLE);
        } else
        {
            layout_placeholder.setVisibility(View.VISIBLE);
            swipe_layout.setVisibility(View.GONE);

        }

        checkBtnAdd();

    }

    @Override
    public void onClick(int position, Pacchetto model)
    {
        // Opens the editor on the tapped package. The add controls pass null instead.
        addEditPacchetto(model);
    }

    @Override
    public void onLongClick(int position, Pacchetto model)
    {


    }

    @Override
    public void onUpdate(int position, Pacchetto model)
    {
    }

    /**
     * Both new and existing packages use FLAG_ADD_PACCHETTO. Only the "pacchetto" extra, which is
     * null for a new one, tells the editor which case applies.
     */
    public void addEditPacchetto(Pacchetto pacchetto)
    {
        Intent intent = new Intent(activity, SubSectionActivity.class);

        intent.putExtra("title_id", R.string.commessa);
        intent.putExtra("subtitle_id", R.string.pacchetti_ore);
        intent.putExtra("info_id", -1);
        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_ADD_PACCHETTO);
        intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_COMMESSE);
        intent.putExtra("commessa", activity.commessa);
        intent.putExtra("pacchetto", pacchetto);

        // Skips the launch while the host activity is finishing.
        if(!activity.isFinishing() && getActivity() != null && !getActivity().isFinishing())
        {
            // Started from the parent fragment, so the result goes to UpdateContainer, which
            // forwards it to this fragment by tag.
            getParentFragment().startActivityForResult(intent, SUBSECTION_PACHETTO_REQUEST);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on any request and result code, including a cancelled edit.
        clearListData();
        loadListData();

    }

    @Override
    public void onAction(RecyclerViewOnActionEnum action, Pacchetto model)
    {
        // Only removal reloads. Other actions are ignored here.
        switch (action)
        {
            case remove:
                clearListData();
                loadListData();
                break;
        }
    }
}
