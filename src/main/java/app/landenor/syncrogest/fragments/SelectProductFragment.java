package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.adapter.FilterProdottiAdapter;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.CategoriaProdotto;
import app.landenor.syncrogest.entities.ListinoProdotti;
import app.landenor.syncrogest.entities.Marca;
import app.landenor.syncrogest.entities.Prodotto;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.impianto.activities.UpdateImpianto;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.prodotto.activities.UpdateProdotto;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.LogUtils;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsImpianti;
import app.landenor.syncrogest.webservice.WsInterventi;
import app.landenor.syncrogest.webservice.WsProdotti;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the list state, the paging flags and the selected filter ids and names for a
 * single product-picking session.
 */
public class SelectProductFragment extends GenericFragment {
	/**
	 * Rows shown by the adapter; each page is appended here, and clearListData empties it in
	 * place.
	 */
	private ArrayList<Prodotto> prodotti;
	FilterProdottiAdapter prodottiCheckAdapter;
	private ArrayList<Marca> marche;
	/**
	 * Brand filter id; only values above 0 are sent to the server or saved, so 0 means no brand
	 * filter.
	 */
	private int marca_id;
	private ArrayList<CategoriaProdotto> categorie;
	private int categoria_id;
	private ArrayList<ListinoProdotti> listinoProdottis;
	private String marca_nome;
	private String categoria_nome;
	private String listino_nome;
	private int listino_id;

	LinearLayout apply_filters;
	private Activity activity;
	private LinearLayout addNuovo, addNuovoTop;
	/**
	 * Page size read from the "prodotti_pagination" preference, default 20; used both as the "num"
	 * parameter and as the offset step.
	 */
	private int num_elem;
	/**
	 * Index of the first row of the next request, e.g. 0, then 20, then 40 with the default page
	 * size; clearListData resets it to 0.
	 */
	private int offset;
	private Context ctx;
	private String find;
	private View view;
	private ListView lv_prodotti;
	private View footer_view;
	/**
	 * True while a list request is in flight; it blocks scroll paging and opening or closing the
	 * filter panel.
	 */
	private Boolean loading = false;
	/**
	 * Set when a page comes back shorter than num_elem or a request fails; stops scroll paging and
	 * removes the footer until clearListData resets it.
	 */
	private Boolean finished = false;
	/**
	 * Stays false until the first response arrives, so the scroll listener cannot start paging
	 * before the first page is loaded.
	 */
	private Boolean first_called = false;
	private LinearLayout layoutData;
	LinearLayout layout_placeholder;
	OnFinishListener mListener;
	int title_id;
	/**
	 * Checked products; set from the arguments and replaced by getCheckedArray when saving.
	 */
	ArrayList<Prodotto>arrChecked;
	BottomBarView bottomBar;
	/**
	 * Id of the record the products belong to; -1 sends the selection straight to the listener
	 * without a web service call.
	 */
	int module_id;
	ImageView filter_btn;
	int subtitle;
	private SwipeRefreshLayout swipe_layout;
	/**
	 * When true, onResume skips its reload; set while the filter panel is open and after a product
	 * is created, cleared when the panel closes.
	 */
	private Boolean disable_refresh = false;
	/**
	 * Makes loadListData show the swipe spinner instead of the footer loader during a search
	 * request; cleared when the request ends.
	 */
	private Boolean searching = false;
	/**
	 * Request codes for the three filter pickers; onActivityResult tells them apart by these
	 * values.
	 */
	private static final int SUBSECTION_MARCHE_REQUEST = 11000;
	private static final int SUBSECTION_CATEGORIE_REQUEST = 12000;
	private static final int SUBSECTION_LISTINI_REQUEST = 13000;
	/**
	 * Product just created from this screen; it is kept first in the list and rows with its id are
	 * left out of server pages.
	 */
	Prodotto prodotto_added;
	TextView title;
	/**
	 * When not 0, it is added to the title together with the quantity label.
	 */
	int contatore=0;
	/**
	 * Set by a search so that the following onResume does not start a second reload; cleared by
	 * onTaskSuccess and onTaskError.
	 */
	boolean updatedFromSearch=false;

	public SelectProductFragment() {
	}

	/**
	 * Packs the arguments under the same keys that getBundleExtras reads back.
	 */
	public static SelectProductFragment newInstance(int title_id,int subtitle_id,int module_id,ArrayList<String> arrChecked,int contatore) {
		SelectProductFragment fragment = new SelectProductFragment();

		Bundle args = new Bundle();
		args.putInt("title_id", title_id);
		args.putInt("subtitle_id", subtitle_id);
		args.putInt("module_id", module_id);
		args.putStringArrayList("arrChecked", arrChecked);
		args.putInt("contatore", contatore);
		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * Fills title, subtitle, checked list, module and counter from the arguments; without
	 * arguments the fields keep their defaults.
	 */
	public void getBundleExtras() {
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			title_id = bundle.getInt("title_id");
			subtitle = bundle.getInt("subtitle_id");
			arrChecked = (ArrayList<Prodotto>) bundle.getSerializable("arrChecked");
			module_id = bundle.getInt("module_id");
			contatore = bundle.getInt("contatore");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.d("........................ SelectProductFragment.onCreateView()");
		getBundleExtras();
		// Same preference file that saveFilters and loadFilters use.
		SharedPreferences SP = getActivity().getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
		num_elem = SP.getInt("prodotti_pagination", 20);
		offset = 0;
		loadFilters();
		prodotti = new ArrayList<>();
		activity = getActivity();
		((MenuActivity) activity).initLocalSearchViewWithQr(R.string.cerca_in_prodotti, new ParentLogged.OnSearchListener() {
			@Override
			public void onSearch(String query) {
				Log.e("onsearch","search"+query);
				find = query;
				searching = true;
				updatedFromSearch=true;
				clearListData();
				loadListData();
			}

			@Override
			public void onCancel() {
				find = null;
				clearListData();
				loadListData();
			}
		});
		ctx = getActivity().getApplicationContext();
		view = inflater.inflate(R.layout.fraglist_selectproduct, container, false);
		// Only the dialog branch of toggleLoader runs here, so it does not matter that
		// swipe_layout is not yet assigned.
		toggleLoader(true);
		layoutData = (LinearLayout) view.findViewById(R.id.layoutData);
		swipe_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
		swipe_layout.setColorSchemeResources(R.color.yellowDark,R.color.yellowDark,R.color.yellowDark,R.color.yellowDark);
		// The built-in spinner is stopped at once and the loading dialog is used instead while the
		// list reloads from offset 0.
		swipe_layout.setOnRefreshListener(() -> {
			swipe_layout.setRefreshing(false);
			toggleLoader(true);
			clearListData();
			loadListData();
		});

		addNuovo = (LinearLayout) view.findViewById(R.id.addNuovo);
		// Started through the host activity, so Android delivers the result to the activity's
		// onActivityResult, not directly to this fragment; the REQUEST_CODE_ADD_PRODUCT branch
		// below handles it when it reaches here.
		addNuovo.setOnClickListener(v -> {
			// Clearing the previous new product keeps its id from being filtered out of later
			// pages.
			prodotto_added = null;
			Intent new_activity = new Intent(activity, UpdateProdotto.class);
			activity.startActivityForResult(new_activity, SubSectionActivity.REQUEST_CODE_ADD_PRODUCT);
		});
		addNuovoTop = (LinearLayout) view.findViewById(R.id.addNuovoTop);
		addNuovoTop.setOnClickListener(v -> {
			prodotto_added = null;
			Intent new_activity = new Intent(activity, UpdateProdotto.class);
			activity.startActivityForResult(new_activity, SubSectionActivity.REQUEST_CODE_ADD_PRODUCT);
		});

		footer_view = inflater.inflate(R.layout.listview_footer, lv_prodotti, false);
		layout_placeholder = (LinearLayout) view.findViewById(R.id.layout_placeholder);

		lv_prodotti = (ListView) view.findViewById(R.id.lista_prodotti);
		// Added before setAdapter so the footer is part of the list from the start; toggleLoadMore
		// removes it and adds it back later.
		lv_prodotti.addFooterView(footer_view);

		// Both listener callbacks are empty; the checked state lives on each Prodotto and is read
		// only when saving.
		prodottiCheckAdapter = new FilterProdottiAdapter(activity, prodotti, lv_prodotti,
				new FilterProdottiAdapter.ProdottiListListener() {
					@Override
					public void onChecked(Prodotto prodotto,boolean selected) {
						
					}

					@Override
					public void onQtaModified(Prodotto prodotto) {
						
					}
				});
		lv_prodotti.setAdapter(prodottiCheckAdapter);


		bottomBar = (BottomBarView) view.findViewById(R.id.bottom_bar);
		// BACK discards the selection and only notifies the host.
		bottomBar.addButton(BottomBarButton.BACK,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onSelectedCanceled();
			}
		});
		// SAVE collects the checked rows. With a saved record (module_id not -1) the service call
		// notifies the listener only after it succeeds, and a title other than intervento or
		// impianto does nothing. Without a record the rows are added to the static list of the
		// matching editing screen and the listener is notified at once.
		bottomBar.addButton(BottomBarButton.SAVE,new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				arrChecked=getCheckedArray();
				if(module_id!=-1) {
					if(title_id== R.string.intervento){
						insertProdottiIntervento();
					}
					else if(title_id== R.string.impianto){
						insertProdottiImpianto();
					}
				}
				else {

					if(title_id== R.string.intervento){
						for (Prodotto prodotto:prodottiCheckAdapter.getProdotti()) {
							if(prodotto.isChecked()){
								// For an intervento the product's unit price is copied into the
								// intervento price before it is added.
								prodotto.setIntervento_prodotto_prezzo(prodotto.getProdottoPrezzoUnitario());
								UpdateIntervento.prodotti_assegnati.add(prodotto);
							}
						}
					}
					else if(title_id== R.string.impianto){
						for (Prodotto prodotto : prodottiCheckAdapter.getProdotti()) {
							if(prodotto.isChecked()){
								UpdateImpianto.prodotti_assegnati.add(prodotto);
							}
						}
					}


					mListener.onSelectedProduct(module_id,arrChecked);
				}
				
			}
		});
		// initFilters needs title_id, which getBundleExtras has already set, to decide whether the
		// price-list filter is shown.
		initFilters();
		filter_btn=(ImageView) view.findViewById(R.id.sidebar_filter_btn);
		filter_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleFilters();
			}
		});
		apply_filters=(LinearLayout) view.findViewById(R.id.apply_filters);
		// Closing the panel with this button saves the filters and reloads the list through
		// toggleFilters.
		apply_filters.setOnClickListener((View v) -> 
			{
				toggleFilters();
			}
		);
		disable_refresh = false;
		title =  (TextView)view.findViewById(R.id.title);
		// The host activity must implement OnFinishListener, or this cast throws
		// ClassCastException.
		mListener=(OnFinishListener) activity;
		// For example, a counter of 3 gives "<title> <qta_n text> 3", while 0 shows the title
		// alone.
		if(contatore==0){
			title.setText(String.format("%s",getString( title_id)));
		}else {
			title.setText(String.format("%s %s %d", getString(title_id), getString(R.string.qta_n), contatore));
		}

		// Both create-product buttons are shown only when the user can write products.
		PermessiUtil p=new PermessiUtil(activity);
		if(p.canWriteOnProdotti()){
			addNuovo.setVisibility(View.VISIBLE);
			addNuovoTop.setVisibility(View.VISIBLE);
		}else{
			addNuovo.setVisibility(View.GONE);
			addNuovoTop.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Sends arrChecked to the impianti service for module_id. Status 1 dismisses the dialog and
	 * notifies the listener. A JSON error or an HTTP code other than 200 shows a toast, and any
	 * other status just dismisses the dialog.
	 */
	public void insertProdottiImpianto() {
		LoadingDialog.getLoadingDialog(activity).show();
		WsImpianti.insertRemoveProdottoModulo(false,null,String.valueOf(module_id), arrChecked, new ApiCallback() {
			@Override
			public void onResponse(int code, JSONObject response) {
				if(code==HttpURLConnection.HTTP_OK) {
					try {
						int status_code = response.getInt("status_code");
						String message=null;
						try {
							 message = response.getString("message");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(status_code==1){
							LoadingDialog.getLoadingDialog(activity).dismiss();
							mListener.onSelectedProduct(module_id,arrChecked);
							return;
						}
					}catch(JSONException e) {
						Toast.makeText(activity, R.string.generic_error,Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(activity, R.string.generic_error,Toast.LENGTH_SHORT).show();
				}
				LoadingDialog.getLoadingDialog(activity).dismiss();
			}

			@Override
			public void onFail(ApiError error) {
				LoadingDialog.getLoadingDialog(activity).dismiss();
				// Errors with code 999 close the dialog without a toast; every other code also
				// shows the generic error.
				if (error.getCode() != 999) {
					Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Same flow as insertProdottiImpianto but through the interventi service; the listener is
	 * called only on status 1.
	 */
	public void insertProdottiIntervento() {
		LoadingDialog.getLoadingDialog(activity).show();
		WsInterventi.insertRemoveProdottoModulo(false,null,String.valueOf(module_id), arrChecked, new ApiCallback() {
			@Override
			public void onResponse(int code, JSONObject response) {
				if(code==HttpURLConnection.HTTP_OK) {
					try {
						int status_code = response.getInt("status_code");
						String message=null;
						try {
							message = response.getString("message");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(status_code==1){
							LoadingDialog.getLoadingDialog(activity).dismiss();
							mListener.onSelectedProduct(module_id,arrChecked);
							return;
						}
					}catch(JSONException e) {
						Toast.makeText(activity, R.string.generic_error,Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(activity, R.string.generic_error,Toast.LENGTH_SHORT).show();
				}
				LoadingDialog.getLoadingDialog(activity).dismiss();
			}

			@Override
			public void onFail(ApiError error) {
				LoadingDialog.getLoadingDialog(activity).dismiss();
				if (error.getCode() != 999) {
					Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Walks the adapter's rows in display order and returns a new list of the checked ones, which
	 * is empty when nothing is checked.
	 */
	public ArrayList<Prodotto> getCheckedArray() {
		ArrayList<Prodotto> arr=new ArrayList<Prodotto>();
		for (Prodotto prodotto : prodottiCheckAdapter.getProdotti()) {
			if(prodotto.isChecked()){
				arr.add(prodotto);
			}
		}
		return arr;
	}
	
	
	@Override
	public void onResume() {
		LogUtils.d("........................ prodotto/list/Prodotti.onResume()");
		super.onResume();
		
		if(!disable_refresh) {
			if(!updatedFromSearch){
				LogUtils.d("........................ prodotto/list/Prodotti.onResume() -> (!disable_refresh) = true");
				toggleLoader(true);
				// first call
				clearListData();
				loadListData();
			}

		}
		
		bindLoadOnScroll();
		initFiltersValue();
		toggleActiveFilters();
	}
	
	@Override
	public void onPause() {
		LogUtils.d("........................ prodotto/list/Prodotti.onPause()");
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent item) {
		super.onActivityResult(requestCode, resultCode, item);
        switch (resultCode) {
        case Activity.RESULT_OK:
			switch (requestCode) {
			case SUBSECTION_MARCHE_REQUEST:
				// A missing extra yields 0, which the rest of the code treats as no brand filter.
				marca_id = item.getIntExtra("marca_id", 0);
				marca_nome = item.getStringExtra("marca_nome");
				((TextView) view.findViewById(R.id.filter_marca)).setText(marca_nome);
				((ImageView) view.findViewById(R.id.filter_marca_cancel)).setVisibility(View.VISIBLE);
				break;
			case SUBSECTION_CATEGORIE_REQUEST:
				categoria_id = item.getIntExtra("categoria_id", 0);
				categoria_nome = item.getStringExtra("categoria_nome");
				((TextView) view.findViewById(R.id.filter_categoria)).setText(categoria_nome);
				((ImageView) view.findViewById(R.id.filter_categoria_cancel)).setVisibility(View.VISIBLE);
				break;
			case SUBSECTION_LISTINI_REQUEST:
				listino_id = item.getIntExtra("listino_id", 0);
				listino_nome = item.getStringExtra("listino_nome");
				((TextView) view.findViewById(R.id.filter_pricelist)).setText(listino_nome);
				((ImageView) view.findViewById(R.id.filter_pricelist_cancel)).setVisibility(View.VISIBLE);
				break;

			//RE=NUOOVA BARRA IN ALTO PER CREARE UN PRODOTTO DAL FRAGMENT
			case SubSectionActivity.REQUEST_CODE_ADD_PRODUCT:
				disable_refresh=true;
				prodotti = new ArrayList<>();
				offset = 0;
				prodotto_added=(Prodotto) item.getExtras().getSerializable("prodotto");
				prodotto_added.setChecked(true);
				prodotti.add(prodotto_added);
				loadListData();
				break;
			}

			// Runs for every successful result, so the filter icon colour always matches the
			// current ids.
			toggleActiveFilters();
	
			break;
		}
	}

	/**
	 * Builds the request from the current state: with the default page and two scrolls this sends
	 * num=20 and offset=40, "find" only for a non-empty query, and each filter id only when it is
	 * above 0. Status 1 becomes onTaskSuccess; any other outcome ends in onTaskError, with a toast
	 * for JSON or HTTP errors.
	 */
	private void loadListData() {
		ArrayList<NameValue> params = new ArrayList<NameValue>();
		params.add(new NameValue("num",String.valueOf(num_elem)));
		params.add(new NameValue("offset",String.valueOf(offset)));
		if(find!=null){
			if(find.length()>0) {
				params.add(new NameValue("find", find));
			}
		}

		if (marca_id>0)params.add(new NameValue("marca_id",String.valueOf(marca_id)));
		if (categoria_id>0)params.add(new NameValue("categoria_id",String.valueOf(categoria_id)));
		if (listino_id>0) params.add(new NameValue("listino_id",String.valueOf(listino_id)));




		// Set before the request so a scroll event cannot start a second request for the same
		// offset.
		loading = true;

		// An empty list shows the footer loader; a non-empty list or a search uses the swipe
		// spinner.
		if (prodotti.size()==0 && !searching) {
			toggleLoadMore(true);
		} else {
			swipe_layout.setRefreshing(true);
		}

		WsProdotti.getProdotti(params, new ApiCallback() {
			@Override
			public void onResponse(int code, JSONObject response) {
				if(code==HttpURLConnection.HTTP_OK) {
					try {
						int status_code = response.getInt("status_code");
						if(status_code==1){
							JSONArray array = response.getJSONObject("data").optJSONArray("prodotti");
							ArrayList<Prodotto> arr_p = new ArrayList<Prodotto>();
							for (int i = 0; i < array.length(); i++) {
								Prodotto p = new Prodotto(new JSONUtil(array.getJSONObject(i)));
								// If the product created here has id 7, a server row with id 7 is
								// skipped so it is not listed twice.
								if(prodotto_added==null||prodotto_added.getProdottoId()!=p.getProdottoId())arr_p.add(p);
							}
							searching = false;
							onTaskSuccess(arr_p);
							return;
						}
					}catch(JSONException e) {
						Toast.makeText(activity, R.string.generic_error,Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
				}
				onTaskError();
			}

			@Override
			public void onFail(ApiError error) {
				if (error.getCode() != 999) {
					Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
				}
				onTaskError();
			}
		});

	}
	
	/**
	 * Returns true when a product in arrChecked matches p. For intervento, the checked item's
	 * impianto product id is compared with p's intervento product id parsed as an int. For
	 * impianto, the impianto product ids are compared. For any other title, or an empty list, it
	 * returns false.
	 */
	public boolean checkProductChecked(Prodotto p) {
		boolean trovato = false;
		for (Prodotto prodotto : arrChecked) {
				if(title_id==R.string.intervento) {
					if(p.getIntervento_prodotto_id()!=null && prodotto.getImpianto_prodotto_id()==Integer.parseInt(p.getIntervento_prodotto_id()) ) {
						return true;
					}

				} else if(title_id==R.string.impianto){
					if(prodotto.getImpianto_prodotto_id()==p.getImpianto_prodotto_id()) {
						return true;
					}

				}
			}
		
		return trovato;
	}
	/**
	 * Resets paging and empties the shared list in place, then gives the adapter an empty list so
	 * the rows disappear before the next page arrives.
	 */
	private void clearListData() {
		this.finished = false;
		this.offset = 0;
		if (this.prodotti != null) {
			this.prodotti.clear();
		}else {
			this.prodotti = new ArrayList<Prodotto>();
		}
		if(this.prodottiCheckAdapter!= null){
			this.prodottiCheckAdapter.setProdotti(new ArrayList<Prodotto>());
			this.prodottiCheckAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The next page is requested when the rows below the visible area are no more than
	 * firstVisibleItem + 3. For example, 21 items (20 rows plus the footer), 8 visible and first
	 * visible 10 give 13 <= 13, so offset goes from 0 to 20.
	 */
	private void bindLoadOnScroll() {
		lv_prodotti.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (!loading && !finished && first_called) {
					if (totalItemCount-visibleItemCount<=(firstVisibleItem + 3)) {
						offset += num_elem;
						loadListData();
					}
				}
			}
		});
	}
	
	/**
	 * The placeholder appears only when the first page came back empty; otherwise the list and its
	 * swipe container are shown.
	 */
	private void toggleEmptyList() {
		if (offset == 0 && (prodotti == null || prodotti.size() == 0)) {
			layout_placeholder.setVisibility(View.VISIBLE);
			layoutData.setVisibility(View.GONE);
		} else {
			layout_placeholder.setVisibility(View.GONE);
			swipe_layout.setVisibility(View.VISIBLE);
			layoutData.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * When finished, the footer is removed. The dialog shown in that branch is closed by the
	 * toggleLoader(false) that onTaskSuccess and onTaskError call right after. Otherwise the
	 * footer shows a loader or the load-more text and is added back after a reset, and the adapter
	 * is bound to prodotti again.
	 */
	private void toggleLoadMore(Boolean show_loader) {
		TextView load_more_text = (TextView) footer_view.findViewById(R.id.load_more_text);
		if (finished) {
			// chiudi il footer
			lv_prodotti.removeFooterView(footer_view);
			
			load_more_text.setVisibility(View.VISIBLE);
			toggleLoader(true);
		} else {
			if (show_loader) {
				load_more_text.setVisibility(View.GONE);
				toggleLoader(true);
			} else {
				load_more_text.setVisibility(View.VISIBLE);
				toggleLoader(false);
			}
			if (lv_prodotti.getFooterViewsCount() == 0) {
				lv_prodotti.addFooterView(footer_view);
				prodottiCheckAdapter.setProdotti(prodotti);
				prodottiCheckAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * The parameter shadows the loading field, which is not changed here; hiding also stops the
	 * swipe spinner.
	 */
	private void toggleLoader(boolean loading) {
		if (loading) {
			LoadingDialog.getLoadingDialog(activity).show();
			
		} else {
			swipe_layout.setRefreshing(false);
			LoadingDialog.getLoadingDialog(activity).dismiss();
		}
	}
	
	/**
	 * Tints the filter button blue when any filter id is above 0 and gray otherwise; skipped when
	 * the fragment is detached.
	 */
	private void toggleActiveFilters() {
		if (getActivity() != null) {
			ImageView filtersBtn = (ImageView) view.findViewById(R.id.sidebar_filter_btn);
			
			
			if (marca_id > 0 || categoria_id > 0|| listino_id > 0) {
				filtersBtn.setColorFilter(ContextCompat.getColor(getActivity(), R.color.blue), PorterDuff.Mode.SRC_IN);
			} else {
				filtersBtn.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.SRC_IN);
			}
		}
	}
	
	/**
	 * Ignored during a request. Closing the panel turns refresh back on, saves the filters and
	 * reloads from offset 0. Opening it sets disable_refresh so that returning from a picker
	 * activity does not reload before the user is done.
	 */
	private void toggleFilters() {
		ViewGroup filters = (ViewGroup) view.findViewById(R.id.list_filters_container);
		if (!loading) {
			if (filters.getVisibility() == View.VISIBLE) {
				this.disable_refresh = false;
				filters.setVisibility(View.GONE);
				saveFilters();
				// refresh
				toggleLoader(true);
				clearListData();
				loadListData();
			} else {
				this.disable_refresh = true;
				filters.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Makes each filter label and cancel icon match the current id: the saved name and icon when
	 * above 0, else the "seleziona" text with the icon hidden.
	 */
	private void initFiltersValue() {
		TextView filter_marca = (TextView) view.findViewById(R.id.filter_marca);
		ImageView filter_marca_cancel = (ImageView) view.findViewById(R.id.filter_marca_cancel);
		if (marca_id > 0) {
			filter_marca.setText(marca_nome);
			filter_marca_cancel.setVisibility(View.VISIBLE);
		} else {
			filter_marca.setText(R.string.seleziona);
			filter_marca_cancel.setVisibility(View.GONE);
		}
		
		TextView filter_categoria = (TextView) view.findViewById(R.id.filter_categoria);
		ImageView filter_categoria_cancel = (ImageView) view.findViewById(R.id.filter_categoria_cancel);
		if (categoria_id > 0) {
			filter_categoria.setText(categoria_nome);
			filter_categoria_cancel.setVisibility(View.VISIBLE);
		} else {
			filter_categoria.setText(R.string.seleziona);
			filter_categoria_cancel.setVisibility(View.GONE);
		}
		TextView filter_listini = (TextView) view.findViewById(R.id.filter_pricelist);
		filter_listini.setText(categoria_nome);
		ImageView filter_listini_cancel = (ImageView) view.findViewById(R.id.filter_pricelist_cancel);
		if (listino_id > 0) {
			filter_listini.setText(listino_nome);
			filter_listini_cancel.setVisibility(View.VISIBLE);
		} else {
			filter_listini.setText(R.string.seleziona);
			filter_listini_cancel.setVisibility(View.GONE);
		}
	}
	
	private void initFilters() {
		ViewGroup list_filters_container = (ViewGroup) view.findViewById(R.id.list_filters_container);
		// fix per evitare di cliccare sotto al drawer
		list_filters_container.setOnTouchListener((View v, MotionEvent event) -> {
            return true;
        });

		// Tapping the dimmed area outside the panel closes it like the apply button.
		ViewGroup list_filters_overlay = (ViewGroup) view.findViewById(R.id.list_filters_overlay);
		list_filters_overlay.setOnClickListener((View v) -> {
            toggleFilters();
        });
		
		ViewGroup reset_all_filters = (ViewGroup) view.findViewById(R.id.reset_all_filters);
		// Resets only the ids; the names stay but are ignored because every later check uses id >
		// 0, and the list is reloaded when the panel closes.
		reset_all_filters.setOnClickListener((View v) -> {
            marca_id = 0;
            listino_id = 0;
            categoria_id = 0;
            initFiltersValue();
            toggleActiveFilters();
        });
		
		ViewGroup filter_marca_container = (ViewGroup) view.findViewById(R.id.filter_marca_container);
		// The brand list is fetched on the first tap and cached in marche, so later taps open the
		// picker at once; an empty result is fetched again next time. A status other than 1 goes
		// to Ws.checkWsStatusCode with the server message.
		filter_marca_container.setOnClickListener((View v) -> {
            if (marche == null || marche.size() == 0) {
                LoadingDialog.getLoadingDialog(activity).show();
                WsProdotti.getMarche(new ApiCallback() {

                    @Override
                    public void onResponse(int code, JSONObject response) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if(code==HttpURLConnection.HTTP_OK) {
                            try {
                                int status_code = response.getInt("status_code");
                                String message=null;
                                try {
                                    message = response.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if(status_code==1){
                                    JSONArray array = response.getJSONObject("data").optJSONArray("marche");
                                    ArrayList<Marca> marchi = new ArrayList<Marca>();
                                    for (int i = 0; i < array.length(); i++) {
                                        Marca m = new Marca(new JSONUtil(array.getJSONObject(i)));
                                        marchi.add(m);
                                    }
                                    marche = marchi;
                                    openMarcheDialog();
                                }else {
                                    Ws.checkWsStatusCode(status_code, message);
                                }
                            }catch(JSONException e) {
                                Toast.makeText(activity, R.string.generic_error,Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(activity, R.string.generic_error,Toast.LENGTH_SHORT).show();
                        }
                    }

                    public void onFail(ApiError error) {
						LoadingDialog.getLoadingDialog(activity).dismiss();
						if (error.getCode() != 999) {
							Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
						}
					}
                });
            } else {
                openMarcheDialog();
            }
        });
		((ImageView) view.findViewById(R.id.filter_marca_cancel)).setOnClickListener((View v) -> {
            marca_id = 0;
            ((TextView) view.findViewById(R.id.filter_marca)).setText(R.string.seleziona);
            v.setVisibility(View.GONE);
            toggleActiveFilters();
        });
		
		ViewGroup filter_categoria_container = (ViewGroup) view.findViewById(R.id.filter_categoria_container);
		// Same lazy fetch and cache as brands, using categorie; here every failure shows a toast,
		// with no exception for code 999.
		filter_categoria_container.setOnClickListener((View v) -> {
            if (categorie == null || categorie.size() == 0) {
                LoadingDialog.getLoadingDialog(activity).show();
                WsProdotti.getCategorie(new ApiCallback() {

                    @Override
                    public void onResponse(int code, JSONObject response) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if(code==HttpURLConnection.HTTP_OK) {
                            try {
                                int status_code = response.getInt("status_code");
                                String message=null;
                                try {
                                    message = response.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if(status_code==1){
                                    JSONArray array = response.optJSONObject("data").optJSONArray("categorie");
                                    ArrayList<CategoriaProdotto> categorie_array = new ArrayList<CategoriaProdotto>();
                                    for (int i = 0; i < array.length(); i++) {
                                        CategoriaProdotto m = new CategoriaProdotto(new JSONUtil(array.getJSONObject(i)));
                                        categorie_array.add(m);
                                    }
                                    categorie = categorie_array;
                                    openCategorieDialog();
                                }else {
                                    Ws.checkWsStatusCode(status_code, message);
                                }
                            }catch(JSONException e) {
                                Toast.makeText(activity, R.string.generic_error,Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(activity, R.string.generic_error,Toast.LENGTH_SHORT).show();
                        }
                    }

                    public void onFail(ApiError error) {
						LoadingDialog.getLoadingDialog(activity).dismiss();
						Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
					}
                });
            } else {
                openCategorieDialog();
            }
        });
		((ImageView) view.findViewById(R.id.filter_categoria_cancel)).setOnClickListener((View v) -> {
            categoria_id = 0;
            ((TextView) view.findViewById(R.id.filter_categoria)).setText(R.string.seleziona);
            v.setVisibility(View.GONE);
            toggleActiveFilters();
        });


		CapsTextView txt_title_filtro = (CapsTextView) view.findViewById(R.id.txt_title_filtro);
		ViewGroup filter_listini_container = (ViewGroup) view.findViewById(R.id.filter_pricelist_container);
		// The price lists are requested for the client of UpdateIntervento.intervento when that
		// object is set, else with an empty client id. The cached result is then reused on later
		// taps.
		filter_listini_container.setOnClickListener((View v) -> {
            if (listinoProdottis == null || listinoProdottis.size() == 0) {
                LoadingDialog.getLoadingDialog(activity).show();
				String cliente_id="";
				if(UpdateIntervento.intervento!=null){
					cliente_id=String.valueOf(UpdateIntervento.intervento.getInterventoClienteId());
				}
                WsProdotti.getListini(cliente_id,new ApiCallback() {
                    @Override
                    public void onResponse(int code, JSONObject response) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if(code==HttpURLConnection.HTTP_OK) {
                            try {
                                int status_code = response.getInt("status_code");
                                String message=null;
                                try {
                                    message = response.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if(status_code==1){
                                    JSONArray array = response.optJSONObject("data").optJSONArray("listini");
                                    ArrayList<ListinoProdotti> lista_array = new ArrayList<ListinoProdotti>();
                                    for (int i = 0; i < array.length(); i++) {
										ListinoProdotti m = new ListinoProdotti(new JSONUtil(array.getJSONObject(i)));
                                        lista_array.add(m);
                                    }
                                    listinoProdottis = lista_array;
                                    openListinoProdottiDialog();
                                }else {
                                    Ws.checkWsStatusCode(status_code, message);
                                }
                            }catch(JSONException e) {
                                Toast.makeText(activity, R.string.generic_error,Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(activity, R.string.generic_error,Toast.LENGTH_SHORT).show();
                        }
                    }

                    public void onFail(ApiError error) {
						LoadingDialog.getLoadingDialog(activity).dismiss();
						Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
					}
                });
            } else {
				openListinoProdottiDialog();
            }
        });
		((ImageView) view.findViewById(R.id.filter_pricelist_cancel)).setOnClickListener((View v) -> {
            listino_id = 0;
            ((TextView) view.findViewById(R.id.filter_pricelist)).setText(getString(R.string.seleziona));
            v.setVisibility(View.GONE);
            toggleActiveFilters();
        });
		// The price-list filter and its heading are visible only when picking for an intervento.
		if(title_id== R.string.intervento){
			filter_listini_container.setVisibility(View.VISIBLE);
			txt_title_filtro.setVisibility(View.VISIBLE);
		}else{
			filter_listini_container.setVisibility(View.GONE);
			txt_title_filtro.setVisibility(View.GONE);

		}


	}

	/**
	 * Started from the fragment itself, so the result returns to this fragment's onActivityResult
	 * with SUBSECTION_LISTINI_REQUEST; the cached lists and the current id are passed to the
	 * picker.
	 */
	private void openListinoProdottiDialog() {
		Intent i = new Intent(activity, SubSectionActivity.class);
		i.putExtra("title_id", R.string.prodotto);
		i.putExtra("subtitle_id", R.string.price_list);
		i.putExtra("info_id", R.string.select_price_list);
		i.putExtra("flag_fragment", SubSectionActivity.FLAG_PRICE_LIST);
		i.putExtra("menu_fragment_id", MenuMap.FRAGMENT_PRODOTTI);
		i.putExtra("module_id", module_id);
		i.putExtra("listinoProdotti", listinoProdottis);
		i.putExtra("price_list_id", listino_id);
		startActivityForResult(i, SUBSECTION_LISTINI_REQUEST);
	}

	/**
	 * Opens the brand picker with the cached brands and the current brand id; the result arrives
	 * as SUBSECTION_MARCHE_REQUEST.
	 */
	private void openMarcheDialog() {
		Intent i = new Intent(activity, SubSectionActivity.class);
		i.putExtra("title_id", R.string.prodotto);
		i.putExtra("subtitle_id", R.string.marche);
		i.putExtra("info_id", R.string.seleziona_marca_prodotto);
		i.putExtra("flag_fragment", SubSectionActivity.FLAG_MARCHE);
		i.putExtra("menu_fragment_id", MenuMap.FRAGMENT_PRODOTTI);
		i.putExtra("module_id", module_id);
		i.putExtra("marche", marche);
		i.putExtra("marca_id", marca_id);
		startActivityForResult(i, SUBSECTION_MARCHE_REQUEST);
	}
	/**
	 * Opens the category picker with the cached categories and the current category id; the result
	 * arrives as SUBSECTION_CATEGORIE_REQUEST.
	 */
	private void openCategorieDialog() {
		Intent i = new Intent(activity, SubSectionActivity.class);
		i.putExtra("title_id", R.string.prodotto);
		i.putExtra("subtitle_id", R.string.categorie);
		i.putExtra("info_id", R.string.seleziona_categoria_prodotto);
		i.putExtra("flag_fragment", SubSectionActivity.FLAG_CATEGORIA_PRODOTTO);
		i.putExtra("menu_fragment_id", MenuMap.FRAGMENT_PRODOTTI);
		i.putExtra("module_id", module_id);
		i.putExtra("categorie", categorie);
		i.putExtra("categoria_id", categoria_id);
		startActivityForResult(i, SUBSECTION_CATEGORIE_REQUEST);
	}

	
	/**
	 * Writes each filter whose id is above 0 together with its name, and removes both keys
	 * otherwise, so loadFilters reads 0 and null for a cleared filter. commit writes synchronously
	 * before the reload that follows.
	 */
	private void saveFilters() {
		SharedPreferences SP = activity.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = SP.edit();
		
		if (marca_id > 0) {
			ed.putInt("prodotti_filters.marca_id", marca_id);
			ed.putString("prodotti_filters.marca_nome", marca_nome);
		} else {
			ed.remove("prodotti_filters.marca_id");
			ed.remove("prodotti_filters.marca_nome");
		}
		
		if (categoria_id > 0) {
			ed.putInt("prodotti_filters.categoria_id", categoria_id);
			ed.putString("prodotti_filters.categoria_nome", categoria_nome);
		} else {
			ed.remove("prodotti_filters.categoria_id");
			ed.remove("prodotti_filters.categoria_nome");
		}
		
		if (listino_id > 0) {
			ed.putInt("prodotti_filters.listino_id", listino_id);
			ed.putString("prodotti_filters.listino_nome", listino_nome);
		} else {
			ed.remove("prodotti_filters.listino_id");
			ed.remove("prodotti_filters.listino_nome");
		}
		
		ed.commit();
	}
	
	/**
	 * Uses getActivity because it runs before the activity field is assigned in onCreateView;
	 * missing keys give 0 and null, meaning no filter.
	 */
	private void loadFilters() {
		SharedPreferences SP = getActivity().getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
		marca_id = SP.getInt("prodotti_filters.marca_id", 0);
		marca_nome = SP.getString("prodotti_filters.marca_nome", null);
		categoria_id = SP.getInt("prodotti_filters.categoria_id", 0);
		categoria_nome = SP.getString("prodotti_filters.categoria_nome", null);
		listino_id = SP.getInt("prodotti_filters.listino_id", 0);
		listino_nome = SP.getString("prodotti_filters.listino_nome", null);

	}
	
	/**
	 * Appends the page, rebinds the adapter and keeps the first visible row in place. A short page
	 * marks the end: with num_elem 20, a page of 7 sets finished, while a full page of 20 leads to
	 * one more request. loading is cleared before toggleLoadMore, and first_called then enables
	 * scroll paging.
	 */
	public void onTaskSuccess(ArrayList<Prodotto> result) {
		updatedFromSearch=false;
		int currentPosition = lv_prodotti.getFirstVisiblePosition();
		if (this.prodotti != null) {
			this.prodotti.addAll(result);
			prodottiCheckAdapter.setProdotti(prodotti);
			prodottiCheckAdapter.notifyDataSetChanged();
		}
		if (result.size() == 0 || result.size() < num_elem) {
			// lista finita
			this.finished = true;
		}
		lv_prodotti.setSelectionFromTop(currentPosition, 0);
		loading = false;
		toggleLoadMore(false);
		first_called = true;
		toggleLoader(false);
		toggleEmptyList();
	}
	
	/**
	 * A failed request also sets finished, so scrolling stops asking for pages until a refresh,
	 * search or filter change calls clearListData; the UI is then reset as on success.
	 */
	public void onTaskError() {
		updatedFromSearch=false;
		searching = false;
		int currentPosition = lv_prodotti.getFirstVisiblePosition();
		this.finished = true;
		lv_prodotti.setSelectionFromTop(currentPosition, 0);
		loading = false;
		toggleLoadMore(false);
		first_called = true;
		toggleLoader(false);
		toggleEmptyList();
	}
	
	/**
	 * Implemented by the host activity: onSelectedCanceled for BACK, onSelectedProduct with the
	 * module id and the checked products after a save.
	 */
	public interface OnFinishListener {
		void onSelectedCanceled();
		void onSelectedProduct(long module_id,ArrayList<Prodotto> arr_prodotti);
	}
}
