/*
 * Product-editing page that shows the fields of the product held by the UpdateProdotto activity
 * and writes every edit straight back into that shared object, so the activity owns the data and
 * this fragment only mirrors it. onCreateView inflates the layout and then runs onLoad, whose init
 * methods read the current values into the views and attach listeners. Brand, unit and category
 * choices are loaded once from WsProdotti, cached on the activity and passed to a
 * SubSectionActivity picker. Warehouses are fetched each time the page loads. Each picker returns
 * through onActivityResult, matched by request code.
 */
package app.landenor.syncrogest.prodotto.updates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.CategoriaProdotto;
import app.landenor.syncrogest.entities.Magazzino;
import app.landenor.syncrogest.entities.Marca;
import app.landenor.syncrogest.entities.UnitaDiMisura;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.prodotto.activities.UpdateProdotto;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.CapsTextView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsProdotti;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Descrizione extends PageFragment {
    
    //ActivityResults
    private static final int SUBSECTION_MARCHE_REQUEST=11000;
    private static final int SUBSECTION_UNITADIMISURA_REQUEST = 12000;
    private static final int SUBSECTION_CATEGORIEPRODOTTO_REQUEST = 13000;
    /**
     * Public, unlike the other codes, so other classes can refer to it; this class sends it from
     * setMagazzinoData.
     */
    public static final int REQUEST_MAGAZZINO=34341;
    
    /**
     * Host activity, stored in onCreateView. Every init method and callback reads and writes its
     * prodotto, marche, unitaDiMisura and categorie fields, so onCreateView has to run before any
     * of them.
     */
    private UpdateProdotto activity;
    /**
     * Root of the inflated layout. Lambdas whose parameter is also named view reach this field
     * through this.view.
     */
    private View view;
    private Switch switch_servizio;
    
    /**
     * Warehouse widgets, looked up in initMagazzinoView and used later by setMagazzinoData and the
     * REQUEST_MAGAZZINO result.
     */
    LinearLayout magazzino_container,magazzinoFullLayout;
    CapsTextView magazzino;
    ImageView magazzino_cancel;
    /**
     * Warehouses from the last fetch. Each response or failure replaces this list, and it is
     * passed to the picker as an extra.
     */
    ArrayList<Magazzino> arrMagaz=new ArrayList<>();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Cast to UpdateProdotto because the page reads that activity's prodotto and lookup
        // caches. If the host is another activity, the cast throws.
        activity = (UpdateProdotto) getActivity();
        view = inflater.inflate(R.layout.fragupd_prodotto_descrizione, container, false);
        
        TextView mFragTitle = view.findViewById(R.id.title);
        // The title shows the product counter only when one has been assigned (greater than 0),
        // for example "Prodotto N. 42"; otherwise the layout's own title text is kept.
        if (mFragTitle!=null && activity!=null && activity.prodotto!=null && activity.prodotto.getProdottoContatore()>0){
            mFragTitle.setText(getResources().getString(R.string.prodotto)+" N. "+activity.prodotto.getProdottoContatore());
        }
        
        // onLoad runs after view is assigned, because every init method looks up its widgets under
        // that root.
        onLoad();
        
        return view;
    }
    
    @Override
    public void onLoad() {

        // The init methods are independent of each other, apart from initMagazzinoView, which
        // starts a network request and finishes its work later in setMagazzinoData.
        initSwitchServizo();

        initNomeView();

        initCodiceView();

        initMarcaView();

        initUdmView();

        initGaranziaView();

        initQuantitaGiacenzaMediaView();

        initSogliaMinView();

        initCategorieView();

        initDescrizioneView();

        initMagazzinoView();
        
    }

    public void initSwitchServizo(){

        switch_servizio = (Switch) view.findViewById(R.id.switch_servizio);

        // Each toggle stores the new state in the product right away; no separate save step reads
        // the switch.
        switch_servizio.setOnCheckedChangeListener((v, b) ->
                activity.prodotto.setProdotto_servizio(b)
        );

        // Set after the listener is attached. If the stored flag differs from the switch's current
        // state, the listener fires and writes that same value back, which leaves the product
        // unchanged.
        switch_servizio.setChecked(activity.prodotto.isProdotto_servizio());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // A cancelled or failed picker leaves both the product and the views as they were.
        if (resultCode != Activity.RESULT_OK){
            return;
        }
        
        switch (requestCode){
            case SUBSECTION_MARCHE_REQUEST:
                // An id of 0 is what the cancel button also stores to mean "no brand", so a
                // missing extra has the same effect as clearing the brand.
                int marca_id = data.getIntExtra("marca_id",0);
                String marca_nome = data.getStringExtra("marca_nome");
                activity.prodotto.setProdottoMarcaId(marca_id);
                activity.prodotto.setProdottoMarcaNome(marca_nome);
                
                TextView mMarca = view.findViewById(R.id.prodotto_marca);
                mMarca.setText(marca_nome);
                
                ImageView mCancelMarca = view.findViewById(R.id.prodotto_marca_cancel);
                mCancelMarca.setVisibility(View.VISIBLE);
                break;
                
            case SUBSECTION_UNITADIMISURA_REQUEST:
                int udm_id = data.getIntExtra("udm_id",0);
                String udm_nome = data.getStringExtra("udm_nome");
                activity.prodotto.setProdottoUDMId(udm_id);
                activity.prodotto.setProdottoUDMNome(udm_nome);
                
                TextView mUdm = view.findViewById(R.id.prodotto_udm);
                // The label comes from a string resource looked up by the "key_udm" prefix and the
                // unit id, not from udm_nome. The name is stored in the product but not shown.
                mUdm.setText(Ws.getStringResourceByName(activity, "key_udm", String.valueOf(activity.prodotto.getProdottoUDMId())));
                
                ImageView mCancelUdm = view.findViewById(R.id.prodotto_udm_cancel);
                mCancelUdm.setVisibility(View.VISIBLE);
                break;
            
            case SUBSECTION_CATEGORIEPRODOTTO_REQUEST:
                ArrayList<Integer> categorie_ids = data.getIntegerArrayListExtra("categorie_ids");
                // The returned list replaces the assigned categories as a whole; null is stored as
                // it is.
                activity.prodotto.setProdottoCategorieAssegnate(categorie_ids);
    
                TextView tv_categorie = view.findViewById(R.id.prodotto_categorie);
    
                // Each returned id is matched against the cached categories and the names are
                // joined. For example, ids [3, 7] with cached names "A" and "B" give "A, B". If no
                // id matches a cached category, a count is shown instead, such as "1 " plus the
                // single-category string, or "2 " plus the plural one.
                if (categorie_ids!=null && categorie_ids.size()>0){
                    String categorie="";
                    for (Integer id : categorie_ids){
                        for (CategoriaProdotto c : activity.categorie){
                            if (c.getId() == id){
                                if (categorie.length()>0){
                                    categorie+=", ";
                                }
                                categorie+=c.getNome();
                            }
                        }
                    }
                    
                    if (categorie.length()>0){
                        tv_categorie.setText(categorie);
                    } else {
                        tv_categorie.setText(categorie_ids.size() == 1 ? categorie_ids.size() + " " + getResources().getString(R.string.categoria_selezionata) : categorie_ids.size() + " " + getResources().getString(R.string.categorie_selezionate));
                    }
                } else {
                    // An empty or null selection puts the neutral "select" prompt back.
                    tv_categorie.setText(R.string.seleziona);
                }
                break;
                
            case REQUEST_MAGAZZINO:{
                String nome = data.getStringExtra("magazzino_nome");
                // -1 marks a missing id extra, and the product is then left untouched. The cancel
                // button in setMagazzinoData also stores -1 to mean "no warehouse".
                int magazzino_id = data.getIntExtra("magazzino_id", -1);

                if (magazzino_id!=-1) {
                    activity.prodotto.setProdotto_magazzino_id(magazzino_id);
                    activity.prodotto.setProdotto_magazzino_descrizione(nome);
                    magazzino.setText(nome);
                    magazzino_cancel.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    private void initNomeView(){
        EditText mNome = view.findViewById(R.id.prodotto_nome);
        // The stored name is put into the field before the watcher is added, so this first fill is
        // not written back to the product.
        if (activity.prodotto.getProdottoNome()!=null){
            mNome.setText(activity.prodotto.getProdottoNome());
        }
        mNome.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
        
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            
            }
        
            @Override
            public void afterTextChanged(Editable edit) {
                // Runs after every keystroke, so the product always holds the field's full current
                // text, including an empty string once the field is cleared.
                activity.prodotto.setProdottoNome(edit.toString());
            }
        });
    }
    
    private void initCodiceView(){
        EditText mCodice = view.findViewById(R.id.prodotto_codice);
        if (activity.prodotto.getProdottoCodice()!=null){
            mCodice.setText(activity.prodotto.getProdottoCodice());
        }
        mCodice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
        
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            
            }
        
            @Override
            public void afterTextChanged(Editable edit) {
                // Same write-through as the name field: the whole text is copied on every change.
                activity.prodotto.setProdottoCodice(edit.toString());
            }
        });
    }

    private void initGaranziaView(){
        EditText mGaranzia = view.findViewById(R.id.prodotto_garanzia);

        // The warranty is kept as text, so no parsing happens here.
        if (activity.prodotto.getProdotto_garanzia()!=null){
            mGaranzia.setText(activity.prodotto.getProdotto_garanzia());
        }
        mGaranzia.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
        
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            
            }
        
            @Override
            public void afterTextChanged(Editable edit) {
                activity.prodotto.setProdotto_garanzia(edit.toString());
            }
        });
    }

    private void initQuantitaGiacenzaMediaView(){
        LinearLayout layout_quantita_giacenza = view.findViewById(R.id.layout_qtagiancenza);
    
        // The stock section is shown only outside the professional plan; the watcher below is
        // still attached when the section is hidden.
        if (!new PermessiUtil(activity).isProfessional()) {
            //setVisible
            layout_quantita_giacenza.setVisibility(View.VISIBLE);
        } else {
            layout_quantita_giacenza.setVisibility(View.GONE);
        }

        EditText mQuantitagiacenza = view.findViewById(R.id.prodotto_quantita_giacenza);
        TextView quantitaGiacenzaLabel = view.findViewById(R.id.quantitaGiacenzaLabel);
        // A product that already has a server id (greater than 0) shows its unsold quantity
        // read-only. A new product lets the user enter the starting quantity.
        if(activity.prodotto.getProdottoId()>0){
            quantitaGiacenzaLabel.setText(getString(R.string.q_ty_unsold));
            mQuantitagiacenza.setEnabled(false);

        }else {
            quantitaGiacenzaLabel.setText(getString(R.string.quantity));
            mQuantitagiacenza.setEnabled(true);

        }

        // A null quantity leaves the field empty rather than showing "null".
        if (activity.prodotto.getProdotto_giacenza()!=null){
            mQuantitagiacenza.setText(String.valueOf(activity.prodotto.getProdotto_giacenza()));
        }
        mQuantitagiacenza.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
        
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            
            }
        
            @Override
            public void afterTextChanged(Editable edit) {
                // Float.parseFloat takes a dot decimal separator, so "2.5" stores 2.5. "2,5", an
                // empty field and any other text that does not parse store null instead.
                try {
                    activity.prodotto.setProdotto_giacenza(Float.parseFloat(edit.toString()));
                } catch (Exception ex){
                    activity.prodotto.setProdotto_giacenza(null);
                }
            }
        });
    }
    
    private void initSogliaMinView(){
        EditText mSoglia = view.findViewById(R.id.prodotto_sogliamin);

        // A threshold of 0 or less is not shown, so the field starts empty.
        if (activity.prodotto.getProdotto_soglia_minima() > 0){
            mSoglia.setText(String.valueOf(activity.prodotto.getProdotto_soglia_minima()));
        }
        mSoglia.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
        
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            
            }
        
            @Override
            public void afterTextChanged(Editable edit) {
                // Text that fails to parse, including an emptied field, stores 0, which is shown
                // as no threshold.
                try {
                    activity.prodotto.setProdotto_soglia_minima(Integer.parseInt(edit.toString()));
                } catch (Exception ex){
                    activity.prodotto.setProdotto_soglia_minima(0);
                }
            }
        });
    }
    
    private void initMarcaView(){
        ImageView mCancelMarca = view.findViewById(R.id.prodotto_marca_cancel);
        // Clearing the brand resets it to id 0 with no name. The lambda parameter is the clicked
        // cancel icon, so the last line hides the icon itself, and this.view is needed to reach
        // the label.
        mCancelMarca.setOnClickListener(view -> {
            activity.prodotto.setProdottoMarcaId(0);
            activity.prodotto.setProdottoMarcaNome(null);

            TextView mMarca = this.view.findViewById(R.id.prodotto_marca);
            mMarca.setText(R.string.seleziona);

            view.setVisibility(View.GONE);
        });

        // The cancel icon is made visible only when a brand is already set; otherwise it keeps the
        // visibility given in the layout.
        if (activity.prodotto.getProdottoMarcaId()>0){
            TextView mMarca = this.view.findViewById(R.id.prodotto_marca);
            mMarca.setText(activity.prodotto.getProdottoMarcaNome());

            mCancelMarca.setVisibility(View.VISIBLE);
        }

        ViewGroup mContainerMarca = this.view.findViewById(R.id.prodotto_marca_container);
        mContainerMarca.setOnClickListener(view -> {

            // Brands are requested only when the activity has none cached. Once loaded, later taps
            // open the picker at once, with no network call.
            if (activity.marche == null || activity.marche.size() == 0){
                LoadingDialog.getLoadingDialog(activity).show();
                WsProdotti.getMarche(new ApiCallback() {
                    @Override
                    public void onResponse(int code, JSONObject response) {

                        // The loading dialog is dismissed first on every response path, before any
                        // check that might return early or show a toast.
                        LoadingDialog.getLoadingDialog(activity).dismiss();

                        // The HTTP code must be 200 and the body's status_code must be 1 before
                        // data is parsed. Any other status_code goes to Ws.checkWsStatusCode
                        // together with the message.
                        if (code == 200){
                            try {
                                int status_code = response.getInt("status_code");
                                String message=null;
                                // message is optional here. A missing key leaves it null and does
                                // not turn a successful response into an error.
                                try {
                                    message = response.getString("message");
                                } catch (JSONException e) {e.printStackTrace();}

                                if (status_code == 1){
                                    JSONObject data = response.getJSONObject("data");
                                    // optJSONArray returns null when the "marche" key is absent.
                                    // That case throws inside the loop, which is outside the
                                    // JSONException handler.
                                    JSONArray jsonArray = data.optJSONArray("marche");
                                    ArrayList<Marca> marche = new ArrayList<>();

                                    for (int i=0; i<jsonArray.length(); i++) {
                                        marche.add(new Marca(new JSONUtil(jsonArray.getJSONObject(i))));
                                    }

                                    // Caching on the activity, rather than on this fragment,
                                    // shares the list with every user of that activity and makes
                                    // it outlast this page's view.
                                    activity.marche = marche;

                                    // The picker opens only after the cache has been filled, so it
                                    // always receives the list just parsed.
                                    openMarcheDialog();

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
                    public void onFail(ApiError e) {

                        LoadingDialog.getLoadingDialog(activity).dismiss();

                        // Failures whose code is 999 close the dialog without a toast; all other
                        // failures show the generic error.
                        if (e.getCode() != 999) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            } else {
                openMarcheDialog();
            }

        });

    }
    
    private void initUdmView(){
        ImageView mCancelUdm = view.findViewById(R.id.prodotto_udm_cancel);
        // Same reset as for the brand: id 0, no name, and the tapped cancel icon hides itself.
        mCancelUdm.setOnClickListener(view -> {
            activity.prodotto.setProdottoUDMId(0);
            activity.prodotto.setProdottoUDMNome(null);
        
            TextView mUdm = this.view.findViewById(R.id.prodotto_udm);
            mUdm.setText(R.string.seleziona);
        
            view.setVisibility(View.GONE);
        });
    
        if(activity.prodotto.getProdottoUDMId()>0){
            TextView mUdm = this.view.findViewById(R.id.prodotto_udm);
            // As in onActivityResult, the label is resolved from a "key_udm" resource by unit id.
            mUdm.setText(Ws.getStringResourceByName(activity, "key_udm", String.valueOf(activity.prodotto.getProdottoUDMId())));
            mCancelUdm.setVisibility(View.VISIBLE);
        }
        
        ViewGroup mContainerUdm = this.view.findViewById(R.id.prodotto_udm_container);
        mContainerUdm.setOnClickListener(view -> {
    
            // Units are fetched only while the activity cache is null or empty.
            if (activity.unitaDiMisura == null || activity.unitaDiMisura.size() == 0){
                LoadingDialog.getLoadingDialog(activity).show();
                WsProdotti.getUnitaDiMisura(new ApiCallback() {
                    
                    @Override
                    public void onResponse(int code, JSONObject response) {
    
                        LoadingDialog.getLoadingDialog(activity).dismiss();
    
                        if (code == 200){
                            try {
                                int status_code = response.getInt("status_code");
                                // Unlike the brand request, message is read outside an inner try.
                                // A response without it lands in the outer handler and shows the
                                // generic error, even when status_code is 1.
                                String message = response.getString("message");

                                if (status_code == 1){

                                    JSONObject data = response.getJSONObject("data");
                                    // The units arrive under the "udms" key of the data object.
                                    JSONArray jsonArray = data.optJSONArray("udms");
                                    ArrayList<UnitaDiMisura> units = new ArrayList<>();

                                    for (int i=0; i<jsonArray.length(); i++) {
                                        units.add(new UnitaDiMisura(new JSONUtil(jsonArray.getJSONObject(i))));
                                    }

                                    activity.unitaDiMisura = units;

                                    openUnitaDiMisuraDialog();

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
                    public void onFail(ApiError e) {
    
                        LoadingDialog.getLoadingDialog(activity).dismiss();
    
                        if (e.getCode() != 999) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    
            } else {
                openUnitaDiMisuraDialog();
            }
    
        });
    }
    
    private void initCategorieView(){

        // Shows the categories already assigned when the page opens. When none are assigned, the
        // view keeps its layout text.
        ArrayList<Integer> categorie_assegnate = activity.prodotto.getProdottoCategorieAssegnate();
        if (categorie_assegnate!=null && categorie_assegnate.size()>0){
            TextView tv_categorie = this.view.findViewById(R.id.prodotto_categorie);
            String categorie="";
            for (Integer id : categorie_assegnate){
                // Reads the cached activity.categorie directly, so this naming works only once
                // categories are in the cache. Unmatched ids fall back to a count, as in
                // onActivityResult.
                for (CategoriaProdotto c : activity.categorie){
                    if (c.getId() == id){
                        if (categorie.length()>0){
                            categorie+=", ";
                        }
                        categorie+=c.getNome();
                    }
                }
            }
    
            if (categorie.length()>0){
                tv_categorie.setText(categorie);
            } else {
                tv_categorie.setText(categorie_assegnate.size() == 1 ? categorie_assegnate.size() + " " + getResources().getString(R.string.categoria_selezionata) : categorie_assegnate.size() + " " + getResources().getString(R.string.categorie_selezionate));
            }
        }
        
        ViewGroup mContainerCat = this.view.findViewById(R.id.prodotto_categorie_container);
        mContainerCat.setOnClickListener(v -> {

            // Categories are fetched only while the activity cache is empty; otherwise the picker
            // opens directly.
            if (activity.categorie == null || activity.categorie.size() == 0){
                LoadingDialog.getLoadingDialog(activity).show();
                WsProdotti.getCategorie(new ApiCallback() {
    
                    @Override
                    public void onResponse(int code, JSONObject response) {
    
                        LoadingDialog.getLoadingDialog(activity).dismiss();
    
                        // This request shows no toast for a non-200 code or a JSONException. The
                        // user sees only the loading dialog close.
                        if (code == 200){
                            try {
                                int status_code = response.getInt("status_code");
                                String message=null;
                                try {
                                    message = response.getString("message");
                                } catch (JSONException e) {e.printStackTrace();}

                                if (status_code == 1){
                                    // optJSONObject gives null when "data" is missing, unlike the
                                    // getJSONObject used for brands and units.
                                    JSONObject data = response.optJSONObject("data");
                                    JSONArray jsonArray = data.optJSONArray("categorie");
                                    ArrayList<CategoriaProdotto> categories = new ArrayList<>();

                                    for (int i=0; i<jsonArray.length(); i++) {
                                        categories.add(new CategoriaProdotto(new JSONUtil(jsonArray.getJSONObject(i))));
                                    }

                                    activity.categorie = categories;


                                    openCategorieDialog();

                                } else {
                                    Ws.checkWsStatusCode(status_code, message);
                                }
                            } catch (JSONException e) { }
                        }
                    }
    
                    @Override
                    public void onFail(ApiError e) {
    
                        LoadingDialog.getLoadingDialog(activity).dismiss();
    
                        if (e.getCode() != 999) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    
            } else {
                openCategorieDialog();
            }
            
        });
    }
    
    //Descrizione
    private void initDescrizioneView(){
        EditText mDescrizione = view.findViewById(R.id.prodotto_descrizione);
        if (activity.prodotto.getProdottoDescrizione()!=null){
            mDescrizione.setText(activity.prodotto.getProdottoDescrizione());
        }
        mDescrizione.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
        
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            
            }
        
            @Override
            public void afterTextChanged(Editable edit) {
                activity.prodotto.setProdottoDescrizione(edit.toString());
            }
        });
    }

    public void initMagazzinoView(){
        magazzino_container=view.findViewById(R.id.magazzino_container);
        magazzinoFullLayout=view.findViewById(R.id.magazzinoFullLayout);

        magazzino=view.findViewById(R.id.magazzino);
        magazzino_cancel=view.findViewById(R.id.magazzino_cancel);

        // The professional plan hides the whole warehouse section and returns before the request
        // is made. In that case setMagazzinoData never runs and no click or cancel listener is
        // attached.
        if (new PermessiUtil(activity).isProfessional()){
            //il magazzino non è disponibile nel piano professionale
            magazzinoFullLayout.setVisibility(View.GONE);
            return;
        }

        // An existing product (id greater than 0) hides the section, but the warehouse list is
        // still fetched and the default warehouse is still applied below.
        if(activity.prodotto.getProdottoId()>0){
            magazzinoFullLayout.setVisibility(View.GONE);
        }else {
            magazzinoFullLayout.setVisibility(View.VISIBLE);
        }

        // Runs on every onLoad, with no cache, and passes an empty list as the first argument.
        LoadingDialog.getLoadingDialog(activity).show();
        WsProdotti.getMagazzini(new ArrayList<>(), new ApiCallback() {
            @Override
            public void onResponse(int code, JSONObject response) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // The list is replaced before parsing, so a bad response leaves an empty list
                // rather than keeping stale warehouses. This callback does not check the HTTP
                // code.
                arrMagaz=new ArrayList<>();
                try {
                    int status_code = response.getInt("status_code");
                    String message=null;
                    try {
                        message = response.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (status_code == 1){
                        JSONObject data = response.optJSONObject("data");
                        // getJSONArray throws when "magazzini" is missing, which leads to the
                        // generic error toast and leaves the list empty or partly filled.
                        JSONArray jsonArray = data.getJSONArray("magazzini");

                        for (int i=0; i<jsonArray.length(); i++) {
                            Magazzino magazzino = new Magazzino(new JSONUtil(jsonArray.getJSONObject(i)));
                            arrMagaz.add(magazzino);
                        }

                    } else {
                        Ws.checkWsStatusCode(status_code, message);
                    }
                } catch (JSONException e) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                // Called on success and on failure alike, so the picker and cancel listeners are
                // attached once the request finishes, even with an empty list.
                setMagazzinoData();
            }

            @Override
            public void onFail(ApiError e) {

                LoadingDialog.getLoadingDialog(activity).dismiss();
                arrMagaz=new ArrayList<>();
                if (e.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                // With an empty list, setMagazzinoData finds no default to apply and shows only a
                // warehouse already stored on the product.
                setMagazzinoData();
            }
        });

    }

    public void setMagazzinoData(){
        // Unlike the other pickers, this one starts from this fragment itself, and the current id
        // is sent so the picker can show the current choice.
        magazzino_container.setOnClickListener(v -> {
            Intent intent = new Intent(activity, SubSectionActivity.class);
            intent.putExtra("title_id", R.string.prodotto);
            intent.putExtra("subtitle_id", R.string.magazzino);
            intent.putExtra("module_id", activity.prodotto.getProdottoContatore());
            intent.putExtra("info_id", getString(R.string.seleziona_il_magazzino));
            intent.putExtra("flag_fragment", SubSectionActivity.FLAG_MAGAZZINO);
            intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_INTERVENTI);
            // The fetched list is sent as an extra, so the picker shows the warehouses from the
            // last load without fetching again.
            intent.putExtra("magazzino",arrMagaz);
            intent.putExtra("magazzino_id",activity.prodotto.getProdotto_magazzino_id());
            startActivityForResult(intent, REQUEST_MAGAZZINO);
        });

        // A stored warehouse id above 0 wins. Both 0 and the -1 left by the cancel button count as
        // no warehouse and let the default be applied.
        if (activity.prodotto.getProdotto_magazzino_id()>0){

            magazzino.setText(activity.prodotto.getProdotto_magazzino_descrizione());
            magazzino_cancel.setVisibility(View.VISIBLE);

        }else {

            // The loop does not stop at the first match, so if several warehouses are marked
            // default, the last one in the list is the one kept.
            for (Magazzino magazzino1:arrMagaz){

                if (magazzino1.isDefault()){
                    activity.prodotto.setProdotto_magazzino_id(magazzino1.getId());
                    activity.prodotto.setProdotto_magazzino_descrizione(magazzino1.getNome());
                    magazzino.setText(magazzino1.getNome());
                    magazzino_cancel.setVisibility(View.VISIBLE);
                }
            }
        }

        // Clearing stores -1 and hides the tapped icon. A later reload of the page will then apply
        // the default warehouse again, if there is one.
        magazzino_cancel.setOnClickListener(v -> {
            activity.prodotto.setProdotto_magazzino_id(-1);
            activity.prodotto.setProdotto_magazzino_descrizione(null);
            magazzino.setText(R.string.seleziona);
            v.setVisibility(View.GONE);
        });
    }
    
    private void openMarcheDialog(){
    
        // The current brand id is passed so the picker can mark it. Together with the full
        // product, it is the picker's only link to the current state.
        int marca_id = activity.prodotto.getProdottoMarcaId();
    
        Intent intent = new Intent(activity, SubSectionActivity.class);
        intent.putExtra("title_id", R.string.prodotto);
        intent.putExtra("subtitle_id", R.string.marche);
        intent.putExtra("info_id", R.string.seleziona_marca_prodotto);
        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_MARCHE);
        intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_PRODOTTI);
        intent.putExtra("module_id", activity.prodotto.getProdottoContatore());
        intent.putExtra("marche", activity.marche);
        intent.putExtra("prodotto", activity.prodotto);
        intent.putExtra("marca_id", marca_id);
    
        // The request goes through the parent fragment, so Android delivers the result to that
        // fragment's onActivityResult. This class handles SUBSECTION_MARCHE_REQUEST only when the
        // result reaches it from there.
        getParentFragment().startActivityForResult(intent, SUBSECTION_MARCHE_REQUEST);
    }
    
    private void openUnitaDiMisuraDialog(){
    
        int udm_id = activity.prodotto.getProdottoUDMId();
    
        Intent intent = new Intent(activity, SubSectionActivity.class);
        intent.putExtra("title_id", R.string.prodotto);
        intent.putExtra("subtitle_id", R.string.unita_di_misura);
        intent.putExtra("info_id", R.string.seleziona_udm_prodotto);
        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_UNITADIMISURA);
        intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_PRODOTTI);
        intent.putExtra("module_id", activity.prodotto.getProdottoContatore());
        // Passes the unit list cached on the activity, which the caller has just filled or already
        // had.
        intent.putExtra("udms", activity.unitaDiMisura);
        intent.putExtra("prodotto", activity.prodotto);
        intent.putExtra("udm_id", udm_id);
    
        // Like the brand picker, this starts from the parent fragment, so the unit result first
        // arrives there.
        getParentFragment().startActivityForResult(intent, SUBSECTION_UNITADIMISURA_REQUEST);
    }
    
    private void openCategorieDialog(){
    
        // The assigned ids go along as categorie_ids so the picker can preselect them. The same
        // key carries the new selection back to onActivityResult.
        ArrayList<Integer> categorie_assegnate = activity.prodotto.getProdottoCategorieAssegnate();
    
        Intent intent = new Intent(activity, SubSectionActivity.class);
        intent.putExtra("title_id", R.string.prodotto);
        intent.putExtra("subtitle_id", R.string.categorie);
        intent.putExtra("info_id", R.string.seleziona_categorie_prodotto);
        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_CATEGORIE_PRODOTTO);
        intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_PRODOTTI);
        intent.putExtra("categorie", activity.categorie);
        intent.putExtra("prodotto", activity.prodotto);
        intent.putExtra("module_id", activity.prodotto.getProdottoContatore());
        // false allows more than one category to be chosen. The result is a list of ids, not a
        // single id.
        intent.putExtra("singleChoiche", false);
        intent.putExtra("categorie_ids", categorie_assegnate);
    
        // Started from the parent fragment as well; the category handling in onActivityResult
        // depends on that route passing the result on.
        getParentFragment().startActivityForResult(intent, SUBSECTION_CATEGORIEPRODOTTO_REQUEST);
    }
    
}
