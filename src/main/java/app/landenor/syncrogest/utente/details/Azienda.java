/*
 * Fills the company page of the user detail screen from the Azienda held by the host
 * DettaglioUtente. onCreateView inflates the layout, stores the host activity and calls onLoad,
 * which writes each field and hides a field's container when its value is null or empty. Validity
 * dates appear only for super users. The logo comes from the in-memory bitmap cache shared through
 * ParentLogged, or else is fetched with Glide and then cached.
 */
package app.landenor.syncrogest.utente.details;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.utente.activities.DettaglioUtente;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.common.ViewUtil;
import app.landenor.syncrogest.webservice.Ws;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class Azienda extends PageFragment {

    // vars
    private View view;
    /**
     * Host activity, cast in onCreateView; onLoad reads its azienda field, so this must be set
     * before onLoad runs.
     */
    private DettaglioUtente activity;

    public Azienda() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.view = inflater.inflate(R.layout.fragdett_utente_azienda, container, false);
        // The cast assumes this fragment is attached only to a DettaglioUtente; any other host
        // throws ClassCastException here.
        this.activity = (DettaglioUtente) getActivity();
        onLoad();

        return view;
    }

    /**
     * Each text row follows one pattern: find the value view and its container, set the text when
     * the value is non-null and non-empty, and otherwise set the whole container to GONE so no
     * empty label shows.
     */
    @Override
    public void onLoad() {

        ((TextView) view.findViewById(R.id.title)).setText(getString(R.string.azienda)+" N. "+this.activity.azienda.getAzienda_id());
        ((TextView) view.findViewById(R.id.azienda_ragione_sociale)).setText(this.activity.azienda.getAziendaRagioneSociale());

        TextView azienda_address = (TextView) view.findViewById(R.id.azienda_address);
        ViewGroup azienda_address_container = (ViewGroup) view.findViewById(R.id.azienda_address_container);
        // Only street, postal code, city and province abbreviation are passed, and the other slots
        // are null. The result is used with length() directly, so formatAddress is relied on to
        // return a non-null string; an empty one hides the address row.
        String address = ViewUtil.formatAddress(this.activity.azienda.getAziendaIndirizzo(), null, null, null, this.activity.azienda.getAziendaCap(), this.activity.azienda.getAziendaCitta(), this.activity.azienda.getAziendaProvinciaSigla(), null);
        if (address.length() > 0) {
            azienda_address.setText(address);
        } else {
            azienda_address_container.setVisibility(View.GONE);
        }

        TextView azienda_p_iva = (TextView) view.findViewById(R.id.azienda_p_iva);
        ViewGroup azienda_p_iva_container = (ViewGroup) view.findViewById(R.id.azienda_p_iva_container);
        // A null value and an empty string are treated alike here and in every row that follows.
        String p_iva = this.activity.azienda.getAziendaPIVA();
        if (p_iva != null && p_iva.length() > 0) {
            azienda_p_iva.setText(p_iva);
        } else {
            azienda_p_iva_container.setVisibility(View.GONE);
        }

        TextView azienda_cod_fiscale = (TextView) view.findViewById(R.id.azienda_cod_fiscale);
        ViewGroup azienda_cod_fiscale_container = (ViewGroup) view.findViewById(R.id.azienda_cod_fiscale_container);
        String cod_fiscale = this.activity.azienda.getAziendaCodFisc();
        if (cod_fiscale != null && cod_fiscale.length() > 0) {
            azienda_cod_fiscale.setText(cod_fiscale);
        } else {
            azienda_cod_fiscale_container.setVisibility(View.GONE);
        }

        TextView azienda_telefono = (TextView) view.findViewById(R.id.azienda_telefono);
        ViewGroup azienda_telefono_container = (ViewGroup) view.findViewById(R.id.azienda_telefono_container);
        String telefono = this.activity.azienda.getAziendaTelefono();
        if (telefono != null && telefono.length() > 0) {
            azienda_telefono.setText(telefono);
        } else {
            azienda_telefono_container.setVisibility(View.GONE);
        }

        TextView azienda_fax = (TextView) view.findViewById(R.id.azienda_fax);
        ViewGroup azienda_fax_container = (ViewGroup) view.findViewById(R.id.azienda_fax_container);
        String fax = this.activity.azienda.getAziendaFax();
        if (fax != null && fax.length() > 0) {
            azienda_fax.setText(fax);
        } else {
            azienda_fax_container.setVisibility(View.GONE);
        }

        TextView azienda_email = (TextView) view.findViewById(R.id.azienda_email);
        ViewGroup azienda_email_container = (ViewGroup) view.findViewById(R.id.azienda_email_container);
        String email = this.activity.azienda.getAziendaEmail();
        if (email != null && email.length() > 0) {
            azienda_email.setText(email);
        } else {
            azienda_email_container.setVisibility(View.GONE);
        }

        TextView azienda_www = (TextView) view.findViewById(R.id.azienda_www);
        ViewGroup azienda_www_container = (ViewGroup) view.findViewById(R.id.azienda_www_container);
        String www = this.activity.azienda.getAziendaWWW();
        if (www != null && www.length() > 0) {
            azienda_www.setText(www);
        } else {
            azienda_www_container.setVisibility(View.GONE);
        }

        // Built once and reused for both validity-date checks below.
        PermessiUtil permessiUtil = new PermessiUtil(getActivity());

        TextView azienda_data_inizio_validita = (TextView) view.findViewById(R.id.azienda_data_inizio_validita);
        ViewGroup azienda_data_inizio_validita_container = (ViewGroup) view.findViewById(R.id.azienda_data_inizio_validita_container);
        // Unlike the rows above, this branch sets VISIBLE explicitly, so whether the row shows
        // follows the super-user check and a non-null date rather than the layout default.
        if (permessiUtil.isSuperUser() && this.activity.azienda.getAziendaDataInizioValidita() != null) {
            azienda_data_inizio_validita_container.setVisibility(View.VISIBLE);
            azienda_data_inizio_validita.setText(this.activity.azienda.getAziendaDataInizioValiditaString());
        } else {
            azienda_data_inizio_validita_container.setVisibility(View.GONE);
        }

        TextView azienda_data_fine_validita = (TextView) view.findViewById(R.id.azienda_data_fine_validita);
        ViewGroup azienda_data_fine_validita_container = (ViewGroup) view.findViewById(R.id.azienda_data_fine_validita_container);
        if (permessiUtil.isSuperUser() && this.activity.azienda.getAziendaDataFineValidita() != null) {
            azienda_data_fine_validita.setText(this.activity.azienda.getAziendaDataFineValiditaString());
            azienda_data_fine_validita_container.setVisibility(View.VISIBLE);
        } else {
            azienda_data_fine_validita_container.setVisibility(View.GONE);
        }

        final ImageView azienda_logo = (ImageView) view.findViewById(R.id.azienda_logo);
        // Hidden first so nothing shows unless a bitmap is actually set, either from the cache at
        // once or later in the Glide callback; a null or empty logo value keeps it hidden.
        azienda_logo.setVisibility(View.GONE);
        String url_logo = this.activity.azienda.getAziendaUrlLogo();
        if (url_logo != null && url_logo.length() > 0) {
            // The stored logo value is a path relative to Ws.WEBSITE. The joined string is both
            // the Glide URL and the cache key, so a logo already cached under the same key is
            // reused.
            final String url_logo_full = Ws.WEBSITE + this.activity.azienda.getAziendaUrlLogo();
            Bitmap bitmap = ParentLogged.getBitmapFromMemCache(url_logo_full);
            if (bitmap != null) {
                azienda_logo.setVisibility(View.VISIBLE);
                azienda_logo.setImageBitmap(bitmap);
            } else {
                // Glide is bound to this fragment, so the request follows the fragment's
                // lifecycle, and the view changes only when the bitmap arrives.
                Glide.with(this)
                        .asBitmap()
                        .load(url_logo_full)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                azienda_logo.setVisibility(View.VISIBLE);
                                // Cached before display so later opens of this page take the
                                // synchronous cache branch above.
                                ParentLogged.addBitmapToMemoryCache(url_logo_full, resource);
                                azienda_logo.setImageBitmap(resource);
                            }
                        });
            }
        }

    }

}
