/*
 * Shows a paged list of the interventi for the anagrafica held by the host activity. onLoad resets
 * paging state, wires swipe-to-refresh, dividers, the adapter and a scroll listener, then requests
 * the first page. loadListData asks for num_elem rows from offset, appends them to the list the
 * adapter shares, and marks the list finished on a short page. The flags loading, finished and
 * first_called decide whether reaching the bottom fetches the next page. Tapping a row fetches
 * that intervention and opens its detail screen, and any activity result reloads everything from
 * the start.
 */
package app.landenor.syncrogest.anagrafiche.details;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.adapter.InterventiAdapter;
import app.landenor.syncrogest.anagrafiche.activities.DettaglioAnagrafica;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Intervento;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsInterventi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Interventi extends PageFragment implements RecyclerViewCallback<Intervento> {

	private View view;
	private ArrayList<Intervento> list;
    private RecyclerView lv_interventi;
	private LinearLayout layout_placeholder, addPulsante;
	private SwipeRefreshLayout swipe_layout;
	private DettaglioAnagrafica activity;

	/**
	 * Year filter sent with each request; it is left out when null or empty.
	 */
	private String years;
	/**
	 * offset is the row index of the next page, num_elem the page size.
	 */
	private int offset, num_elem;
	private Boolean loading, finished;
	private Boolean first_called;
	InterventiAdapter adapter;
	ViewGroup add_btn;

	TextView title;


	/**
	 * The flags are boxed Booleans, so they are set here; without this, unboxing !loading in
	 * onScrolled would throw NullPointerException on null.
	 */
	public Interventi() {
		loading = false;
		finished = false;
		first_called = false;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragdett_anagrafica_interventi, container, false);
		activity = (DettaglioAnagrafica)getActivity();
		title = view.findViewById(R.id.title);
		// The title is set only when the counter is positive, e.g. 42 shows the anagrafica label
		// followed by " N. 42".
		if(title!=null && activity!=null && activity.anagrafica!=null && activity.anagrafica.getAnagraficaContatore()>0)
			title.setText(getResources().getString(R.string.anagrafica)+" N. "+activity.anagrafica.getAnagraficaContatore());
		layout_placeholder = view.findViewById(R.id.layout_placeholder);
		addPulsante = view.findViewById(R.id.addPulsante);
		add_btn = view.findViewById(R.id.add_intervento);
		swipe_layout = view.findViewById(R.id.swipe_layout);
		swipe_layout.setColorSchemeResources(R.color.yellowDark,R.color.yellowDark,R.color.yellowDark,R.color.yellowDark);
		lv_interventi = view.findViewById(R.id.anagrafica_interventi);
		// onLoad uses every view found above, so it must run after them.
		onLoad();
		return view;
	}

	/**
	 * Both add controls follow the write permission on interventi. The insert passes the client id
	 * and ragione sociale, with -1 and null for the other arguments. It runs again on each
	 * toggleEmptyList.
	 */
	public void checkBtnAddInterventi(){
		PermessiUtil pu = new PermessiUtil(activity);
		if(pu.canWriteOnInterventi()) {
			add_btn.setVisibility(View.VISIBLE);
			addPulsante.setVisibility(View.VISIBLE);
			addPulsante.setOnClickListener((v) -> {
				int cliente_id = activity.anagrafica.getAnagraficaId();
				String ragione_sociale = activity.anagrafica.getAnagraficaRagioneSociale();
				WsInterventi.insertIntervento(activity, cliente_id, ragione_sociale, -1, null, -1, null);
			});
		}else{
			add_btn.setVisibility(View.GONE);
			addPulsante.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoad() {
		checkBtnAddInterventi();
		SharedPreferences pref = activity.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
		years			= activity.getAppPreferences().getYears();
		// Page size comes from the "interventi_pagination" preference and defaults to 20.
		num_elem 		= pref.getInt("interventi_pagination", 20);
		offset			= 0;
		finished		= false;
		list 			= new ArrayList<>();
		toggleLoader(true);

		swipe_layout.setColorSchemeResources(R.color.yellowDark,R.color.yellowDark,R.color.yellowDark,R.color.yellowDark);
		// The swipe spinner is stopped at once and the loading dialog is used instead.
		// clearListData resets offset and finished before the reload, so the first page is
		// requested again.
		swipe_layout.setOnRefreshListener(() -> {
			swipe_layout.setRefreshing(false);
			toggleLoader(true);
			clearListData();
			loadListData();
		});
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		lv_interventi.setLayoutManager(layoutManager);
		DividerItemDecoration divi = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
		divi.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));
		// onLoad runs again after every activity result, so old dividers are removed first;
		// otherwise a new divider would stack each time.
		while (lv_interventi.getItemDecorationCount() > 0)
			lv_interventi.removeItemDecorationAt(0);
		lv_interventi.addItemDecoration(divi);
		adapter = new InterventiAdapter(activity,list,this);
		lv_interventi.setAdapter(adapter);
		// Clearing first stops listeners from earlier onLoad calls from piling up and each
		// triggering its own page request.
		lv_interventi.clearOnScrollListeners();
		lv_interventi.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

				// A page is fetched when the last row is visible, no request is in flight, the
				// list is not finished and a first response has arrived. With 20 rows, position 19
				// equals count-1, so offset goes from 0 to 20.
				if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1 && !loading && !finished && first_called) {
					offset = offset + num_elem;
					loadListData();
				}
			}
		});

		PermessiUtil pu = new PermessiUtil(activity);
		if(pu.canWriteOnInterventi()) {
			addPulsante.setVisibility(View.VISIBLE);
			add_btn.setVisibility(View.VISIBLE);
			add_btn.setOnClickListener((v) -> {
				int cliente_id = activity.anagrafica.getAnagraficaId();
				String ragione_sociale = activity.anagrafica.getAnagraficaRagioneSociale();
				WsInterventi.insertIntervento(activity, cliente_id, ragione_sociale, -1, null, -1, null);
			});
		}else{
		    addPulsante.setVisibility(View.GONE);
		    add_btn.setVisibility(View.GONE);
        }
		loadListData();
	}

	/**
	 * Marking finished stops scroll paging after a failure; only a swipe refresh or onLoad clears
	 * it again.
	 */
	public void onTaskError() {
		finished = true;
		loading = false;
		toggleLoadMore(loading);
		first_called=true;
		toggleLoader(false);
		toggleEmptyList();
	}

	/**
	 * get listData
	 */
	private void loadListData() {
		ArrayList<NameValue> params = new ArrayList<>();
		// num, offset and cliente_id are sent as strings, and "tutti" is always "1".
		params.add(new NameValue("num",String.valueOf(num_elem)));
		params.add(new NameValue("offset",String.valueOf(offset)));
		params.add(new NameValue("tutti","1"));
		if(years!=null && years.length()>0)
			params.add(new NameValue("years",years));
		params.add(new NameValue("cliente_id",String.valueOf(activity.anagrafica.getAnagraficaId())));

		// Set before the call so scrolling cannot start a second overlapping request.
		loading = true;
		toggleLoadMore(loading);
		WsInterventi.getInterventi(params, new ApiCallback() {
            @Override
            public void onResponse(int statusCode, JSONObject obj) {
				if (statusCode == 200) {
					try {
						int status_code = obj.getInt("status_code");
						try {
							obj.getString("message");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (status_code == 1){
							JSONArray interventi = obj.getJSONObject("data").optJSONArray("interventi");
							ArrayList<Intervento> additionalList = new ArrayList<>();
							// Each element is wrapped in JSONUtil and turned into an Intervento,
							// and the whole batch is appended after parsing.
							for (int i=0; i < interventi.length(); i++) {
								final JSONObject json_data = interventi.getJSONObject(i);
								Intervento item = new Intervento(new JSONUtil(json_data));
								additionalList.add(item);
							}
							if (list!=null) {
								list.addAll(additionalList);
								adapter.setItems(list);
								adapter.notifyDataSetChanged();
								// This compares the page just received, not the accumulated list.
								// With num_elem 20, any page of fewer than 20 rows sets finished.
								if(additionalList.size()==0 || additionalList.size()<num_elem){
									finished = true;
								}
							}
							// toggleLoadMore shows the dialog whenever finished is true, so the
							// toggleLoader(false) two lines later is what dismisses it.
							loading = false;
							toggleLoadMore(loading);
							first_called=true;
							toggleLoader(false);
							toggleEmptyList();
						}else{
							onTaskError();
						}
					} catch (JSONException e) {
						Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
						onTaskError();
					}
				}else{
					Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
					onTaskError();
				}
            }

            @Override
            public void onFail(ApiError error) {

				// Error code 999 skips the toast, but onTaskError still runs and marks the list
				// finished.
				if (error.getCode()!=999)
					Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
				onTaskError();
            }
        });
	}


	/**
	 * The list is cleared in place because the adapter holds the same instance; setItems and
	 * notifyDataSetChanged then redraw it empty.
	 */
	private void clearListData() {
		finished = false;
		offset = 0;
		if (list!=null) {
			list.clear();
		}else{
			list = new ArrayList<>();
		}
		adapter.setItems(list);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Show or hide informative text when list is Empty
	 */
	private void toggleEmptyList() {
		// An empty or null list shows the placeholder and hides the whole swipe layout.
		if (list == null || list.size() == 0){
			layout_placeholder.setVisibility(View.VISIBLE);
			swipe_layout.setVisibility(View.GONE);
        } else {
			layout_placeholder.setVisibility(View.GONE);
			swipe_layout.setVisibility(View.VISIBLE);
		}
		checkBtnAddInterventi();
	}

    /**
     * Toggle Loader when chunk data are added
     * @param bool (true is loading, false if ending loading)
     */
    private void toggleLoadMore(Boolean bool){
    	// Once finished is set, this always shows the dialog whatever bool is; callers that run
    	// after a response follow it with toggleLoader(false).
    	if (finished) {
    		toggleLoader(true);
		}else{
	    	if (bool) {
				toggleLoader(true);
	    	}else{
				toggleLoader(false);
			}
		}
    }


	/**
	 * toggleLoader
	 * @param bool (true is loading animation, false if not)
	 */
	private void toggleLoader(boolean bool){
		if(bool) {
			LoadingDialog.getLoadingDialog(activity).show();
		} else {
			LoadingDialog.getLoadingDialog(activity).dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data){
		// Any result, whatever its code, resets offset, list and adapter through onLoad and
		// reloads from the first page.
		super.onActivityResult(requestCode, resultCode, data);
		onLoad();
	}

	@Override
	public void onClick(int position, Intervento intervento) {

		// The row's id is used to fetch the full intervention from the service, and that fetched
		// item, not the row object, goes to DettaglioIntervento.
		LoadingDialog.getLoadingDialog(activity).show();
		WsInterventi.getIntervento(String.valueOf(intervento.getInterventoId()), new ApiCallback() {
			@Override
			public void onResponse(int statusCode, JSONObject obj) {
				//STOP LOADING
				LoadingDialog.getLoadingDialog(activity).dismiss();
				if (statusCode == 200) {
					try {
						int status_code = obj.getInt("status_code");
						String message = null;
						try {
							message = obj.getString("message");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (status_code == 1){
							JSONObject data = obj.optJSONObject("data").getJSONObject("intervento");
							Intervento item = new Intervento(new JSONUtil(data));
							Intent intent = new Intent(activity, DettaglioIntervento.class);
							// FLAG_ACTIVITY_CLEAR_TOP reuses an existing DettaglioIntervento in
							// the task and closes the activities above it.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("intervento", item);  //passo nello startActivity l'item cliccato
							startActivity(intent);
						}else{
							// A non-1 status_code leaves the list in place and hands the code and
							// message to Ws.checkWsStatusCode.
							Ws.checkWsStatusCode(status_code, message);
						}
					}catch (JSONException e){
						Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFail(ApiError error) {
				//STOP LOADING
				LoadingDialog.getLoadingDialog(activity).dismiss();
				if (error.getCode()!=999)
					Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onLongClick(int position, Intervento intervento) {
	}

	@Override
	public void onUpdate(int position, Intervento intervento) {
		// The adapter reports changes here, so only the placeholder and add controls are
		// refreshed.
		toggleEmptyList();
	}

	@Override
	public void onAction(RecyclerViewOnActionEnum action, Intervento intervento) {
		// Only a remove action refreshes the placeholder; other actions are ignored.
		if(action == RecyclerViewOnActionEnum.remove) {
			toggleEmptyList();
		}
	}
}
