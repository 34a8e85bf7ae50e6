/*
 * Fills the description page of the anagrafica held by the hosting DettaglioAnagrafica, with one
 * row per field. onLoad reads each value from activity.anagrafica at call time and shows a row's
 * container only when the value is non-null and non-empty. A second call therefore redraws every
 * row from the activity's current anagrafica. onCreateView sets the header and runs onLoad once,
 * and onActivityResult runs it again. Telephone and mobile numbers become tappable tel: links; the
 * other fields stay plain text.
 */
package app.landenor.syncrogest.anagrafiche.details;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.anagrafiche.activities.DettaglioAnagrafica;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.webservice.Ws;

public class Descrizione extends PageFragment {

    private DettaglioAnagrafica activity;
    private View view;
    private TextView title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragdett_anagrafica_descrizione, container, false);
        activity = ((DettaglioAnagrafica)getActivity());
        title = (TextView) view.findViewById(R.id.title);
        // The header gets "N. " and the counter only when the counter is above 0; otherwise the
        // layout's own title text stays.
        if(title!=null && activity!=null && activity.anagrafica!=null && activity.anagrafica.getAnagraficaContatore() > 0){
            title.setText(getResources().getString(R.string.anagrafica) + " N. " + activity.anagrafica.getAnagraficaContatore());
        }
        // view must be assigned before this call, because onLoad finds every row through it.
        onLoad();
        return view;
    }

    @Override
    public void onLoad() {
        // Views are looked up again on each call and no state is kept between calls, so each run
        // sets every container to either VISIBLE or GONE. The company name is set with no empty
        // check and has no container to hide.
        TextView ragione_sociale = view.findViewById(R.id.anagrafica_ragione_sociale);
        ragione_sociale.setText(activity.anagrafica.getAnagraficaRagioneSociale());
        TextView tipologia = view.findViewById(R.id.anagrafica_tipologia);
        ViewGroup tipologiaLayout = view.findViewById(R.id.anagrafica_tipologia_container);
        String stipologia = activity.anagrafica.getAnagraficaTipologia();
        if (stipologia != null && stipologia.length() > 0) {
            // The type text comes from Ws.getStringResourceByName with "key_tipologia_anagrafica"
            // and the value lowercased with commas turned into underscores, e.g. "Cliente,Privato"
            // is passed as "cliente_privato".
            tipologia.setText(Ws.getStringResourceByName(activity,"key_tipologia_anagrafica",activity.anagrafica.getAnagraficaTipologia().toLowerCase().replaceAll(",", "_")));
            tipologiaLayout.setVisibility(View.VISIBLE);
        } else {
            // This branch only hides the container; the non-empty branch sets it to VISIBLE.
            tipologiaLayout.setVisibility(View.GONE);
        }
        TextView codice = view.findViewById(R.id.anagrafica_codice);
        ViewGroup codiceLayout = view.findViewById(R.id.anagrafica_codice_container);
        String scodice = activity.anagrafica.getAnagraficaCodicePersonale();
        // The same rule holds for each field below: a null value and an empty string both hide the
        // container, so a blank row is never shown.
        if (scodice != null && scodice.length() > 0) {
            codice.setText(scodice);
            codiceLayout.setVisibility(View.VISIBLE);
        } else {
            codiceLayout.setVisibility(View.GONE);
        }
        TextView cf = view.findViewById(R.id.anagrafica_cod_fisc);
        ViewGroup cfLayout = view.findViewById(R.id.anagrafica_cod_fisc_container);
        String scf = activity.anagrafica.getAnagraficaCodiceFiscale();
        if (scf != null && scf.length() > 0) {
            cf.setText(scf);
            cfLayout.setVisibility(View.VISIBLE);
        } else {
            cfLayout.setVisibility(View.GONE);
        }
        TextView piva = view.findViewById(R.id.anagrafica_p_iva);
        ViewGroup pivaLayout = view.findViewById(R.id.anagrafica_p_iva_container);
        String spiva = activity.anagrafica.getAnagraficaPartitaIVA();
        if (spiva != null && spiva.length() > 0) {
            piva.setText(spiva);
            pivaLayout.setVisibility(View.VISIBLE);
        } else {
            pivaLayout.setVisibility(View.GONE);
        }
        TextView tel = view.findViewById(R.id.anagrafica_telefono);
        ViewGroup telLayout = view.findViewById(R.id.anagrafica_telefono_container);
        String stel = activity.anagrafica.getAnagraficaTelefono();
        if (stel != null && stel.length() > 0) {
            tel.setText(stel);
            // Linkify marks the parts matching Patterns.PHONE with the tel: scheme; the match
            // filter skips matches with too few digits, and the transform filter keeps only digits
            // and plus signs in the link target. LinkMovementMethod is needed for taps on those
            // links to open them.
            Linkify.addLinks(tel, Patterns.PHONE, "tel:",
                    Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
            tel.setMovementMethod(LinkMovementMethod.getInstance());
            telLayout.setVisibility(View.VISIBLE);
        } else {
            telLayout.setVisibility(View.GONE);
        }
        TextView f = view.findViewById(R.id.anagrafica_fax);
        ViewGroup fLayout = view.findViewById(R.id.anagrafica_fax_container);
        String sf = activity.anagrafica.getAnagraficaFax();
        if (sf != null && sf.length() > 0) {
            f.setText(sf);
            fLayout.setVisibility(View.VISIBLE);
        } else {
            fLayout.setVisibility(View.GONE);
        }
        // Email, website and the remaining fields are set as plain text; no links are added to
        // them here.
        TextView email = view.findViewById(R.id.anagrafica_email);
        ViewGroup emailLayout = view.findViewById(R.id.anagrafica_email_container);
        String semail = activity.anagrafica.getAnagraficaEmail();
        if (semail != null && semail.length() > 0) {
            emailLayout.setVisibility(View.VISIBLE);
            email.setText(semail);
        } else {
            emailLayout.setVisibility(View.GONE);
        }
        TextView www = view.findViewById(R.id.anagrafica_www);
        ViewGroup wwwLayout = view.findViewById(R.id.anagrafica_www_container);
        String swww = activity.anagrafica.getAnagraficaWWW();
        if (swww != null && swww.length() > 0) {
            wwwLayout.setVisibility(View.VISIBLE);
            www.setText(swww);
        } else {
            wwwLayout.setVisibility(View.GONE);
        }
        TextView codice_dest = view.findViewById(R.id.anagrafica_codice_dest);
        ViewGroup codice_destLayout = view.findViewById(R.id.anagrafica_codice_dest_container);
        String scodice_dest = activity.anagrafica.getAnagrafica_cod_dest();
        if (scodice_dest != null && scodice_dest.length() > 0) {
            codice_destLayout.setVisibility(View.VISIBLE);
            codice_dest.setText(scodice_dest);
        } else {
            codice_destLayout.setVisibility(View.GONE);
        }
        TextView cellulare = view.findViewById(R.id.anagrafica_cellulare);
        ViewGroup cellulareLayout = view.findViewById(R.id.anagrafica_cellulare_container);
        String scellulare = activity.anagrafica.getAnagrafica_cellulare();
        if (scellulare != null && scellulare.length() > 0) {
            cellulareLayout.setVisibility(View.VISIBLE);
            cellulare.setText(scellulare);
            // The mobile number gets the same tel: linking as the telephone row, so it can be
            // tapped as well.
            Linkify.addLinks(cellulare, Patterns.PHONE, "tel:",
                    Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
            cellulare.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            cellulareLayout.setVisibility(View.GONE);
        }

        TextView email_amm = view.findViewById(R.id.anagrafica_email_amm);
        ViewGroup email_ammLayout = view.findViewById(R.id.anagrafica_email_amm_container);
        String semail_amm = activity.anagrafica.getAnagrafica_email_amm();
        if (semail_amm != null && semail_amm.length() > 0) {
            email_ammLayout.setVisibility(View.VISIBLE);
            email_amm.setText(semail_amm);
        } else {
            email_ammLayout.setVisibility(View.GONE);
        }

        TextView email_pec = view.findViewById(R.id.anagrafica_email_pec);
        ViewGroup email_pecLayout = view.findViewById(R.id.anagrafica_email_pec_container);
        String semail_pec = activity.anagrafica.getAnagrafica_pec();
        if (semail_pec != null && semail_pec.length() > 0) {
            email_pecLayout.setVisibility(View.VISIBLE);
            email_pec.setText(semail_pec);
        } else {
            email_pecLayout.setVisibility(View.GONE);
        }
        TextView settore = view.findViewById(R.id.anagrafica_settore);
        ViewGroup settoreLayout = view.findViewById(R.id.anagrafica_settore_container);
        String ssettore = activity.anagrafica.getAnagrafica_settore();
        if (ssettore != null && ssettore.length() > 0) {
            settoreLayout.setVisibility(View.VISIBLE);
            settore.setText(ssettore);
        } else {
            settoreLayout.setVisibility(View.GONE);
        }
        TextView fonte = view.findViewById(R.id.anagrafica_fonte);
        ViewGroup fonteLayout = view.findViewById(R.id.anagrafica_fonte_container);
        String sfonte = activity.anagrafica.getAnagrafica_fonte();
        if (sfonte != null && sfonte.length() > 0) {
            fonteLayout.setVisibility(View.VISIBLE);
            fonte.setText(sfonte);
        } else {
            fonteLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onLoad();
    }
}
