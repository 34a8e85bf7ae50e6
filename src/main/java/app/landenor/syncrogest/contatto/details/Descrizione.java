/*
 * Fills the read-only description tab from the contact held by the DettaglioContatto activity.
 * Each optional field is shown only when its value is non-null and non-empty. Otherwise its
 * container is hidden, except the prefix, where only the text view is hidden. Phone, mobile, and
 * fax become tappable tel: links. The business name is underlined and opens the client's detail
 * screen.
 */
package app.landenor.syncrogest.contatto.details;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.contatto.activities.DettaglioContatto;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.utils.common.AppUtility;

public class Descrizione extends PageFragment {

    /**
     * This cast in onCreateView means the fragment can only be hosted by DettaglioContatto. Any
     * other host throws ClassCastException.
     */
    private DettaglioContatto activity;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragdett_contatto_descrizione, container, false);
        activity = (DettaglioContatto) getActivity();


        TextView title = view.findViewById(R.id.title);
        // The counter is shown only when it is positive. For example, counter 42 gives the contact
        // string followed by " N. 42". At 0 or below the layout's own title text is left
        // unchanged.
        if(title != null && activity != null && activity.contatto != null && activity.contatto.getContattoContatore() > 0){
            title.setText(getResources().getString(R.string.contatto) + " N. " + activity.contatto.getContattoContatore());
        }

        // onLoad dereferences activity.contatto with no null checks, so it is called only when the
        // contact exists.
        if(activity != null && activity.contatto != null){
            onLoad();
        }

        return view;
    }

    /**
     * Evento lanciato al termine del caricamento dati
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onLoad(){

        // onLoad needs the view from onCreateView and a non-null contact. Name and surname are
        // joined with no null check, so a missing surname after "Mario" displays "Mario null".
        TextView contatto_fullname = view.findViewById(R.id.contatto_fullname);
        contatto_fullname.setText(activity.contatto.getContattoNome() + " " + activity.contatto.getContattoCognome());

        TextView contatto_prefisso = view.findViewById(R.id.contatto_prefisso);
        String contatto_prefisso_value = activity.contatto.getContattoPrefisso();
        if(contatto_prefisso_value != null && contatto_prefisso_value.length() > 0){
            contatto_prefisso.setText(contatto_prefisso_value);
        }else{
            // The prefix has no container, so only its text view is hidden.
            contatto_prefisso.setVisibility(View.GONE);
        }

        TextView contatto_cliente = view.findViewById(R.id.contatto_cliente);
        ViewGroup contatto_cliente_container = view.findViewById(R.id.contatto_cliente_container);
        String contatto_cliente_value = activity.contatto.getContattoAnagraficaRagioneSociale();
        if(contatto_cliente_value != null && contatto_cliente_value.length() > 0){
            contatto_cliente.setText(contatto_cliente_value);
            AppUtility.underlineTextAndIconUrl(activity, contatto_cliente);
            // The click reads getContattoClienteId at click time and passes it as a string, so it
            // uses the contact the activity holds at that moment.
            contatto_cliente.setOnClickListener(v -> {
                /**qui ho il codice del cliente vado al dettaglio**/
                AppUtility.goToDetail(activity, ModuleType.MOD_CLIENTI, String.valueOf(activity.contatto.getContattoClienteId()));
            });
        }else{
            // Hiding the whole container also removes its label, not just the value.
            contatto_cliente_container.setVisibility(View.GONE);
        }

        TextView contatto_ruolo = view.findViewById(R.id.contatto_ruolo);
        ViewGroup contatto_ruolo_container = view.findViewById(R.id.contatto_ruolo_container);
        String contatto_ruolo_value = activity.contatto.getContattoRuolo();
        if(contatto_ruolo_value != null && contatto_ruolo_value.length() > 0){
            contatto_ruolo.setText(contatto_ruolo_value);
        }else{
            contatto_ruolo_container.setVisibility(View.GONE);
        }

        TextView contatto_cod_fisc = view.findViewById(R.id.contatto_cod_fisc);
        ViewGroup contatto_cod_fisc_container = view.findViewById(R.id.contatto_cod_fisc_container);
        String contatto_cod_fisc_value = activity.contatto.getContattoCodFisc();
        if(contatto_cod_fisc_value != null && contatto_cod_fisc_value.length() > 0){
            contatto_cod_fisc.setText(contatto_cod_fisc_value);
        }else{
            contatto_cod_fisc_container.setVisibility(View.GONE);
        }

        TextView contatto_telefono = view.findViewById(R.id.contatto_telefono);
        ViewGroup contatto_telefono_container = view.findViewById(R.id.contatto_telefono_container);
        String contatto_telefono_value = activity.contatto.getContattoTelefono();
        if(contatto_telefono_value != null && contatto_telefono_value.length() > 0){
            contatto_telefono.setText(contatto_telefono_value);
            // Linkify wraps digit runs that match Patterns.PHONE in tel: links. The match filter
            // drops runs with too few digits, and the transform filter keeps only digits and '+'
            // in the link target.
            Linkify.addLinks(contatto_telefono, Patterns.PHONE, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
            // Without LinkMovementMethod the link spans would be drawn but would not respond to
            // taps.
            contatto_telefono.setMovementMethod(LinkMovementMethod.getInstance());
        }else{
            contatto_telefono_container.setVisibility(View.GONE);
        }

        TextView contatto_cellulare = view.findViewById(R.id.contatto_cellulare);
        ViewGroup contatto_cellulare_container = view.findViewById(R.id.contatto_cellulare_container);
        String contatto_cellulare_value = activity.contatto.getContattoCellulare();
        if(contatto_cellulare_value != null && contatto_cellulare_value.length() > 0){
            contatto_cellulare.setText(contatto_cellulare_value);
            // The mobile number gets the same tel: linking as the main phone.
            Linkify.addLinks(contatto_cellulare, Patterns.PHONE, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
            contatto_cellulare.setMovementMethod(LinkMovementMethod.getInstance());
        }else{
            contatto_cellulare_container.setVisibility(View.GONE);
        }

        TextView contatto_fax = view.findViewById(R.id.contatto_fax);
        ViewGroup contatto_fax_container = view.findViewById(R.id.contatto_fax_container);
        String contatto_fax_value = activity.contatto.getContattoFax();
        if(contatto_fax_value != null && contatto_fax_value.length() > 0){
            contatto_fax.setText(contatto_fax_value);
            // The fax number is also linked to the dialer, using the same pattern and filters.
            Linkify.addLinks(contatto_fax, Patterns.PHONE, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
            contatto_fax.setMovementMethod(LinkMovementMethod.getInstance());
        }else{
            contatto_fax_container.setVisibility(View.GONE);
        }

        TextView contatto_email  = view.findViewById(R.id.contatto_email);
        ViewGroup contatto_email_container  = view.findViewById(R.id.contatto_email_container);
        String contatto_email_value = activity.contatto.getContattoEmail();
        if(contatto_email_value != null && contatto_email_value.length() > 0){
            // The email is set as plain text. Unlike the phone fields, no link is added.
            contatto_email.setText(contatto_email_value);
        }else{
            contatto_email_container.setVisibility(View.GONE);
        }

        TextView contatto_www  = view.findViewById(R.id.contatto_www);
        ViewGroup contatto_www_container = view.findViewById(R.id.contatto_www_container);
        String contatto_www_value = activity.contatto.getContattoWWW();
        if(contatto_www_value != null && contatto_www_value.length() > 0){
            // The web address is likewise plain text with no link.
            contatto_www.setText(contatto_www_value);
        }else{
            contatto_www_container.setVisibility(View.GONE);
        }

        TextView contatto_indirizzo  = view.findViewById(R.id.contatto_indirizzo);
        ViewGroup contatto_indirizzo_container = view.findViewById(R.id.contatto_indirizzo_container);
        String contatto_indirizzo_value = activity.contatto.getContattoIndirizzo();
        if(contatto_indirizzo_value != null && contatto_indirizzo_value.length() > 0){
            // The address, postal code, city, province, and province abbreviation each hide
            // independently, so partial addresses show only the parts that are present.
            contatto_indirizzo.setText(contatto_indirizzo_value);
        }else{
            contatto_indirizzo_container.setVisibility(View.GONE);
        }

        TextView contatto_cap  = view.findViewById(R.id.contatto_cap);
        ViewGroup contatto_cap_container = view.findViewById(R.id.contatto_cap_container);
        String contatto_cap_value = activity.contatto.getContattoCap();
        if(contatto_cap_value != null && contatto_cap_value.length() > 0){
            contatto_cap.setText(contatto_cap_value);
        }else{
            contatto_cap_container.setVisibility(View.GONE);
        }

        TextView contatto_citta  = view.findViewById(R.id.contatto_citta);
        ViewGroup contatto_citta_container = view.findViewById(R.id.contatto_citta_container);
        String contatto_citta_value = activity.contatto.getContattoCitta();
        if(contatto_citta_value != null && contatto_citta_value.length() > 0){
            contatto_citta.setText(contatto_citta_value);
        }else{
            contatto_citta_container.setVisibility(View.GONE);
        }

        TextView contatto_provincia  = view.findViewById(R.id.contatto_provincia);
        ViewGroup contatto_provincia_container = view.findViewById(R.id.contatto_provincia_container);
        String contatto_provincia_value = activity.contatto.getContattoProvincia();
        if(contatto_provincia_value != null && contatto_provincia_value.length() > 0){
            contatto_provincia.setText(contatto_provincia_value);
        }else{
            contatto_provincia_container.setVisibility(View.GONE);
        }

        TextView contatto_provincia_sigla  = view.findViewById(R.id.contatto_provincia_sigla);
        ViewGroup contatto_provincia_sigla_container = view.findViewById(R.id.contatto_provincia_sigla_container);
        String contatto_provincia_sigla_value = activity.contatto.getContattoProvinciaSigla();
        if(contatto_provincia_sigla_value != null && contatto_provincia_sigla_value.length() > 0){
            // This is the last field. Every optional row above follows the same show-or-hide rule.
            contatto_provincia_sigla.setText(contatto_provincia_sigla_value);
        }else{
            contatto_provincia_sigla_container.setVisibility(View.GONE);
        }

    }
}
