/*
 * Prices tab of the product detail screen, which reads everything from the product held by
 * DettaglioProdotto and makes no network call. After setting the header the same way as
 * Descrizione, onLoad runs at once. It first has initLabels append the company currency to the two
 * amount labels. It then fills the sale price, sale VAT, purchase cost and cost VAT rows, and
 * hides any row whose value is null.
 */
package app.landenor.syncrogest.prodotto.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.prodotto.activities.DettaglioProdotto;
import app.landenor.syncrogest.webservice.Ws;

public class Prezzi extends PageFragment {

    private View view;
    private DettaglioProdotto activity;

    public Prezzi() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragdett_prodotto_prezzi, container, false);

        activity = (DettaglioProdotto) getActivity();

        TextView title = (TextView) view.findViewById(R.id.title);
        // The header is changed only for a positive counter; otherwise the layout's own title
        // remains.
        if (title != null && activity != null && activity.prodotto != null && activity.prodotto.getProdottoContatore() > 0) {
            title.setText(this.getResources().getString(R.string.prodotto) + " N. " + activity.prodotto.getProdottoContatore());
        }

        // Called directly because every value it needs is already on the activity, unlike
        // Descrizione, which may first wait for the categories.
        onLoad();

        return view;
    }

    @Override
    public void onLoad() {
        // Must run before the rows are filled so the labels carry the currency even when a row is
        // later hidden.
        initLabels();
        TextView prodotto_prezzo_unitario = (TextView) view.findViewById(R.id.prodotto_prezzo_unitario);
        ViewGroup prodotto_prezzo_unitario_container = (ViewGroup) view.findViewById(R.id.prodotto_prezzo_unitario_container);
        // Each of the four rows is hidden only when its getter returns null, so a zero amount or
        // rate is still displayed.
        if(activity.prodotto.getProdottoPrezzoUnitario() != null){
            prodotto_prezzo_unitario.setText(String.valueOf(activity.prodotto.getProdottoPrezzoUnitario()));
        }else{
            prodotto_prezzo_unitario_container.setVisibility(View.GONE);
        }

        TextView prodotto_prezzo_iva = (TextView) view.findViewById(R.id.prodotto_prezzo_iva);
        ViewGroup prodotto_prezzo_iva_container = (ViewGroup) view.findViewById(R.id.prodotto_prezzo_iva_container);
        if(activity.prodotto.getProdottoPrezzoPercIva() != null){
            prodotto_prezzo_iva.setText(String.valueOf(activity.prodotto.getProdottoPrezzoPercIva()));
        }else{
            prodotto_prezzo_iva_container.setVisibility(View.GONE);
        }

        TextView prodotto_costo_unitario = (TextView) view.findViewById(R.id.prodotto_costo_unitario);
        ViewGroup prodotto_costo_unitario_container = (ViewGroup) view.findViewById(R.id.prodotto_costo_unitario_container);
        if(activity.prodotto.getProdottoCostoUnitario() != null){
            prodotto_costo_unitario.setText(String.valueOf(activity.prodotto.getProdottoCostoUnitario()));
        }else{
            prodotto_costo_unitario_container.setVisibility(View.GONE);
        }

        TextView prodotto_costo_iva = (TextView) view.findViewById(R.id.prodotto_costo_iva);
        ViewGroup prodotto_costo_iva_container = (ViewGroup) view.findViewById(R.id.prodotto_costo_iva_container);
        if(activity.prodotto.getProdottoCostoPercIva() != null){
            prodotto_costo_iva.setText(String.valueOf(activity.prodotto.getProdottoCostoPercIva()));
        }else{
            prodotto_costo_iva_container.setVisibility(View.GONE);
        }
    }

    private void initLabels() {
        // The currency key stored in the app preferences is resolved to a display string through
        // Ws.getStringResourceByName.
        String valuta_key = activity.getAppPreferences().getAziendaValuta();
        String valuta = Ws.getStringResourceByName(activity, valuta_key, "");

        TextView label_prezzo_unitario = (TextView) view.findViewById(R.id.label_prezzo_unitario);
        // If the currency resolves to "EUR", the label becomes the prezzo_vendita text followed by
        // " (EUR)"; the two VAT labels keep their layout text.
        String label_prezzo_vendita = getResources().getString(R.string.prezzo_vendita) + " (" + valuta + ")";
        label_prezzo_unitario.setText(label_prezzo_vendita);

        TextView label_costo_unitario = (TextView) view.findViewById(R.id.label_costo_unitario);
        String label_prezzo_acquisto = getResources().getString(R.string.prezzo_acquisto) + " (" + valuta + ")";
        label_costo_unitario.setText(label_prezzo_acquisto);
    }
}
