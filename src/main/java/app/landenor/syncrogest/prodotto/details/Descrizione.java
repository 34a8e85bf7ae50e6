/*
 * Description tab of the product detail screen: it fills labelled rows from the product held by
 * DettaglioProdotto and hides any row whose value is missing. Category names are resolved against
 * activity.categorie. When that list is absent, it is first downloaded with
 * WsProdotti.getCategorie behind a loading dialog and stored on the activity, and only then is
 * onLoad run. Otherwise onLoad runs straight away. onLoad must therefore never run before the
 * category list is set.
 */
package app.landenor.syncrogest.prodotto.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.CategoriaProdotto;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.prodotto.activities.DettaglioProdotto;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsProdotti;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Descrizione extends PageFragment {

    private View view;
    private DettaglioProdotto activity;

    private TextView prodotto_servizio;

    public Descrizione() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragdett_prodotto_descrizione, container, false);

        activity = (DettaglioProdotto) getActivity();

        TextView title = (TextView) view.findViewById(R.id.title);
        // The header is changed only for a positive counter, otherwise the layout text stays; for
        // counter 42 it reads the "prodotto" string followed by " N. 42".
        if (title != null && activity != null && activity.prodotto != null && activity.prodotto.getProdottoContatore() > 0) {
            title.setText(this.getResources().getString(R.string.prodotto) + " N. " + activity.prodotto.getProdottoContatore());
        }

        // A list already on the activity, passed in or fetched on an earlier visit to this tab, is
        // reused without another request.
        if(activity.categorie == null){
            getCategorie();
        }else {
            onLoad();
        }

        return view;
    }

    public void getCategorie() {
        // The dialog is shown before the request and dismissed first thing in both callbacks,
        // whatever the outcome.
        LoadingDialog.getLoadingDialog(activity).show();
        WsProdotti.getCategorie(new ApiCallback() {
            @Override
            public void onResponse(int responseCode, JSONObject result) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // Any HTTP status other than 200 only dismisses the dialog; no rows are filled and
                // no message is shown.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    try {
                        // In this response envelope status_code 1 means success; any other value
                        // goes to Ws.checkWsStatusCode together with the optional message.
                        int status = result.getInt("status_code");
                        String msg = null;
                        try {
                            // The message is optional, and a missing one leaves msg null.
                            msg = result.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (status == 1) {
                            JSONObject data = result.optJSONObject("data");
                            JSONArray categorie_JSON = data.optJSONArray("categorie");
                            ArrayList<CategoriaProdotto> categorie_list = new ArrayList<>();
                            // Each element of the "categorie" array is wrapped in a JSONUtil and
                            // turned into one CategoriaProdotto, keeping the server order.
                            for (int i = 0; i < categorie_JSON.length(); i++) {
                                categorie_list.add(new CategoriaProdotto(new JSONUtil(categorie_JSON.getJSONObject(i))));
                            }
                            // Stored on the activity so that onLoad, and later visits to this tab,
                            // use the same list.
                            activity.categorie = categorie_list;
                            onLoad();
                        } else {
                            Ws.checkWsStatusCode(status, msg);
                        }
                    } catch (JSONException e) {}
                }
            }

            @Override
            public void onFail(ApiError apiError) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // Error code 999 suppresses the toast; any other failure shows the generic error.
                if (apiError.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onLoad() {
        // Everything sits in one try block, so an exception while filling one row stops all the
        // rows after it, which keep their layout defaults.
        try {
            TextView nome_prodotto = (TextView) view.findViewById(R.id.prodotto_nome);
            try{
                // Capitalises only the first character, for example "vite" becomes "Vite"; an
                // empty or null name throws here and the catch shows the name unchanged.
                String nome = activity.prodotto.getProdottoNome();
                nome_prodotto.setText(nome.substring(0, 1).toUpperCase() + nome.substring(1));
            }catch (Exception e){
                nome_prodotto.setText(activity.prodotto.getProdottoNome());
            }

            prodotto_servizio = (TextView) view.findViewById(R.id.prodotto_servizio);
            if(activity.prodotto.isProdotto_servizio())
                prodotto_servizio.setText(getString(R.string.si));
            else
                prodotto_servizio.setText(getString(R.string.no));

            TextView prodotto_codice = (TextView) view.findViewById(R.id.prodotto_codice);
            ViewGroup prodotto_codice_container = (ViewGroup) view.findViewById(R.id.prodotto_codice_container);
            String prodottoCodice = activity.prodotto.getProdottoCodice();
            // The same pattern is used for the code, brand, unit and description rows: null or
            // empty hides the whole container.
            if(prodottoCodice != null && prodottoCodice.length() > 0){
                prodotto_codice.setText(prodottoCodice);
            }else{
                prodotto_codice_container.setVisibility(View.GONE);
            }

            TextView prodotto_marca = (TextView) view.findViewById(R.id.prodotto_marca);
            ViewGroup prodotto_marca_container = (ViewGroup) view.findViewById(R.id.prodotto_marca_container);
            String prodottoMarcaNome = activity.prodotto.getProdottoMarcaNome();
            if(prodottoMarcaNome != null && prodottoMarcaNome.length() > 0){
                prodotto_marca.setText(prodottoMarcaNome);
            }else{
                prodotto_marca_container.setVisibility(View.GONE);
            }

            TextView prodotto_udm = (TextView) view.findViewById(R.id.prodotto_udm);
            ViewGroup prodotto_udm_container = (ViewGroup) view.findViewById(R.id.prodotto_udm_container);
            String prodottoUDMNome = activity.prodotto.getProdottoUDMNome();
            if(prodottoUDMNome != null && prodottoUDMNome.length() > 0){
                // The row shows a localised string looked up from the "key_udm" key with the unit
                // id as text; the unit name is only used to decide visibility.
                prodotto_udm.setText(Ws.getStringResourceByName(activity, "key_udm", String.valueOf(activity.prodotto.getProdottoUDMId())));
            }else{
                prodotto_udm_container.setVisibility(View.GONE);
            }

            TextView prodotto_categorie = (TextView) view.findViewById(R.id.prodotto_categorie);
            ViewGroup prodotto_categorie_container = (ViewGroup) view.findViewById(R.id.prodotto_categorie_container);
            ArrayList<Integer> prodottoCategorieAssegnate = activity.prodotto.getProdottoCategorieAssegnate();
            if(prodottoCategorieAssegnate != null && prodottoCategorieAssegnate.size() > 0){
                String nomeCategorie = "";
                // Names are joined with ", " in the order of the assigned ids; for example,
                // assigned [4, 7] with 4 named "Viti" and 7 named "Bulloni" gives "Viti, Bulloni".
                // Ids missing from the list are skipped.
                for (Integer categoriaAssegnata : prodottoCategorieAssegnate) {
                    for (CategoriaProdotto cp : activity.categorie) {
                        if(cp.getId() == categoriaAssegnata){
                            if(nomeCategorie.length() > 0)
                                nomeCategorie += ", ";
                            nomeCategorie += cp.getNome();
                        }
                    }
                }
                // When no assigned id matched, a count is shown instead: 1 gives "1 " plus
                // categoria_selezionata, and 3 gives "3 " plus categorie_selezionate.
                if(nomeCategorie.length() > 0){
                    prodotto_categorie.setText(nomeCategorie);
                }else{
                    String categorieSelected = prodottoCategorieAssegnate.size() == 1 ? prodottoCategorieAssegnate.size() + " " + getResources().getString(R.string.categoria_selezionata) : prodottoCategorieAssegnate.size() + " " + getResources().getString(R.string.categorie_selezionate);
                    prodotto_categorie.setText(categorieSelected);
                }
            }else{
                prodotto_categorie_container.setVisibility(View.GONE);
            }

            TextView prodotto_sogliamin = (TextView) view.findViewById(R.id.prodotto_sogliamin);
            ViewGroup prodotto_sogliamin_container = (ViewGroup) view.findViewById(R.id.prodotto_sogliamin_container);
            // The minimum threshold is never hidden, and its container is forced visible.
            prodotto_sogliamin.setText(String.valueOf(activity.prodotto.getProdotto_soglia_minima()));
            prodotto_sogliamin_container.setVisibility(View.VISIBLE);

            TextView prodotto_quantita_giacenza = (TextView) view.findViewById(R.id.prodotto_quantita_giacenza);
            ViewGroup prodotto_giacenza_container = (ViewGroup) view.findViewById(R.id.prodotto_giacenza_container);
            // Stock and warranty are hidden only when null, so a zero value is still shown.
            if(activity.prodotto.getProdotto_giacenza() != null){
                prodotto_quantita_giacenza.setText(String.valueOf(activity.prodotto.getProdotto_giacenza()));
            }else{
                prodotto_giacenza_container.setVisibility(View.GONE);
            }

            TextView prodotto_garanzia = (TextView) view.findViewById(R.id.prodotto_garanzia);
            ViewGroup prodotto_garanzia_container = (ViewGroup) view.findViewById(R.id.prodotto_garanzia_container);
            if(activity.prodotto.getProdotto_garanzia() != null){
                prodotto_garanzia.setText(String.valueOf(activity.prodotto.getProdotto_garanzia()));
            }else{
                prodotto_garanzia_container.setVisibility(View.GONE);
            }

            TextView prodotto_descrizione = (TextView) view.findViewById(R.id.prodotto_descrizione);
            ViewGroup prodotto_descrizione_container = (ViewGroup) view.findViewById(R.id.prodotto_descrizione_container);
            String prodottoDescrizione = activity.prodotto.getProdottoDescrizione();
            if(prodottoDescrizione != null && prodottoDescrizione.length() > 0){
                prodotto_descrizione.setText(prodottoDescrizione);
            }else{
                prodotto_descrizione_container.setVisibility(View.GONE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
