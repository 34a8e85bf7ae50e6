/*
 * Shows the price tab of the product edit screen: a title with the product counter, two price
 * labels carrying the company currency, and four number fields for the sale price, the purchase
 * cost and their PercIva values. onCreateView inflates the layout, then onLoad fills each field
 * from the product held by UpdateProdotto and attaches a TextWatcher that writes every edit
 * straight back into that product. The fragment keeps no copy of the values, so that shared
 * product is what the container later validates and saves.
 */
package app.landenor.syncrogest.prodotto.updates;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.prodotto.activities.UpdateProdotto;
import app.landenor.syncrogest.webservice.Ws;

public class Prezzi extends PageFragment {

    /**
     * Root of the inflated layout; every init method looks its fields up from here, so it must be
     * set before onLoad runs.
     */
    private View view;
    private UpdateProdotto activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (UpdateProdotto) getActivity();

        view = inflater.inflate(R.layout.fragupd_prodotto_prezzi, container, false);

        TextView v = view.findViewById(R.id.title);
        // The title is replaced only for a product with a positive counter, e.g. counter 42 gives
        // the product string followed by " N. 42"; otherwise the layout text stays.
        if (v != null && activity != null && activity.prodotto != null && activity.prodotto.getProdottoContatore() > 0) {
            v.setText(getResources().getString(R.string.prodotto)+" N. "+activity.prodotto.getProdottoContatore());
        }

        // When the screen was opened on this tab, its name is cleared so that the container's
        // startup selection, which reads frag_name, stops pointing here.
        if (activity.frag_name != null && activity.frag_name.equals(this.getClass().getSimpleName())) {
            activity.frag_name = null;
        }

        // Runs after inflation because each init method reads its views from view.
        onLoad();

        return view;
    }

    @Override
    public void onLoad() {
        initLabels();
        initPrezzoVenditaView();
        initIvaVenditaView();
        initPrezzoAcquistoView();
        initIvaAcquistoView();
    }

    private void initLabels() {
        // The company currency preference is used as a string resource name, and the resolved text
        // goes in parentheses after both price labels.
        String valuta = activity.getAppPreferences().getAziendaValuta();
        String valuta_simbolo = Ws.getStringResourceByName(activity, valuta, "");

        TextView label_prezzo_vendita = view.findViewById(R.id.label_prezzo_unitario);
        label_prezzo_vendita.setText(getResources().getString(R.string.prezzo_vendita)+" ("+valuta_simbolo+")");

        TextView label_prezzo_acquisto = view.findViewById(R.id.label_costo_unitario);
        label_prezzo_acquisto.setText(getResources().getString(R.string.prezzo_acquisto)+" ("+valuta_simbolo+")");
    }

    private void initPrezzoVenditaView() {
        EditText prezzo_vendita = view.findViewById(R.id.prodotto_prezzo_unitario);
        // A null price leaves the field empty instead of showing "null"; String.valueOf on a float
        // gives text such as 12.5, which Float.parseFloat reads back.
        if (activity.prodotto.getProdottoPrezzoUnitario() != null) {
            prezzo_vendita.setText(String.valueOf(activity.prodotto.getProdottoPrezzoUnitario()));
        }

        // Attached only after the initial setText, so filling the field does not write back into
        // the product; from here on every edit updates it at once.
        prezzo_vendita.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    activity.prodotto.setProdottoPrezzoUnitario(Float.parseFloat(s.toString()));
                } catch (NumberFormatException e) {
                    // Text that is not a number, such as an empty field, "-" while typing or
                    // "12,5" with a comma, stores 0 instead of keeping the previous value.
                    activity.prodotto.setProdottoPrezzoUnitario((float) 0);
                }
            }
        });
    }

    private void initIvaVenditaView() {
        EditText prezzo_iva_vendita = view.findViewById(R.id.prodotto_prezzo_iva);
        // Same order as the sale price: prefill when not null, then mirror every edit into the
        // product's PercIva.
        if (activity.prodotto.getProdottoPrezzoPercIva() != null) {
            prezzo_iva_vendita.setText(String.valueOf(activity.prodotto.getProdottoPrezzoPercIva()));
        }

        prezzo_iva_vendita.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    activity.prodotto.setProdottoPrezzoPercIva(Float.parseFloat(s.toString()));
                } catch (NumberFormatException e) {
                    activity.prodotto.setProdottoPrezzoPercIva((float) 0);
                }
            }
        });
    }

    private void initPrezzoAcquistoView() {
        EditText prezzo_acquisto = view.findViewById(R.id.prodotto_costo_unitario);
        // Purchase cost follows the same prefill-then-watch order, and an entry that cannot be
        // parsed stores 0.
        if (activity.prodotto.getProdottoCostoUnitario() != null) {
            prezzo_acquisto.setText(String.valueOf(activity.prodotto.getProdottoCostoUnitario()));
        }

        prezzo_acquisto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    activity.prodotto.setProdottoCostoUnitario(Float.parseFloat(s.toString()));
                } catch (NumberFormatException e) {
                    activity.prodotto.setProdottoCostoUnitario((float) 0);
                }
            }
        });
    }

    private void initIvaAcquistoView() {
        EditText prezzo_iva_acquisto = view.findViewById(R.id.prodotto_costo_iva);
        // Like the other fields, clearing this one sets the product's value to 0, not null.
        if (activity.prodotto.getProdottoCostoPercIva() != null) {
            prezzo_iva_acquisto.setText(String.valueOf(activity.prodotto.getProdottoCostoPercIva()));
        }

        prezzo_iva_acquisto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    activity.prodotto.setProdottoCostoPercIva(Float.parseFloat(s.toString()));
                } catch (NumberFormatException e) {
                    activity.prodotto.setProdottoCostoPercIva((float) 0);
                }
            }
        });
    }

}
