/*
 * Binds the editable fields of the record held in the hosting UpdateAnagrafica activity's
 * anagrafica object to the widgets of one form page. onCreateView casts the host, inflates the
 * layout, sets the page title and calls onLoad, which runs one init method per field. Each init
 * method copies the stored value into its widget and attaches a listener that writes every later
 * change straight back into activity.anagrafica, so the object always mirrors the form and nothing
 * is gathered at save time. The privato switch re-runs the four init methods whose visibility
 * depends on it, and the CLIENTE/LEAD selector appears only for records with a negative id.
 */
package app.landenor.syncrogest.anagrafiche.updates;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.anagrafiche.activities.UpdateAnagrafica;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.utils.views.CapsTextView;

public class Descrizione extends PageFragment {

    /**
     * Root of the inflated layout; every init method looks its widgets up here, so it must be
     * assigned before onLoad runs.
     */
    private View view;
    /**
     * Host activity, cast once in onCreateView; every init method reads and writes
     * activity.anagrafica through it, so that object must exist before onLoad is called.
     */
    private UpdateAnagrafica activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast throws ClassCastException if this fragment is hosted by any other activity
        // type.
        activity = (UpdateAnagrafica) getActivity();

        // attachToRoot is false because the returned view is attached by the fragment framework,
        // not by the inflater.
        view = inflater.inflate(R.layout.fragupd_anagrafica_descrizione, container, false);

        TextView title = view.findViewById(R.id.title);
        // Only this title code guards against a missing activity or record; the init methods run
        // by onLoad dereference activity.anagrafica without any check.
        if(title != null) {
            // A counter of zero or below keeps the title text from the layout; for example, a
            // counter of 42 gives the anagrafica string followed by " N. 42".
            if(activity != null && activity.anagrafica != null && activity.anagrafica.getAnagraficaContatore() > 0) {
                title.setText(this.getResources().getString(R.string.anagrafica) + " N. " + activity.anagrafica.getAnagraficaContatore());
            }
        }

        // Runs after view is assigned, so the widget lookups inside the init methods find the
        // inflated layout.
        onLoad();

        return view;
    }

    @Override
    public void onLoad() {

        // Sets up the switch whose value decides which name fields the later init methods show;
        // those methods read the flag from the model, not from the switch.
        initPrivatoView();

        initSelectorTipologiaView();
        initNomeView();
        initCognomeView();
        initRagioneSocialeView();
        initCodicePersonaleView();
        initCodiceFiscaleView();
        initPartitaIvaView();
        initTelefonoView();
        initFaxView();
        initEmailView();
        initWWWView();

        // Each of these calls is independent; they only read and write their own field of
        // activity.anagrafica.
        initCodiceDestinatarioView();

        initCellulareView();
        initEmailAmministratoreView();
        initPecView();
        initSettoreView();
        initFonteView();
    }

    /**
     * Keeps the privato flag in sync between the switch and the model and refreshes the fields
     * that depend on it.
     */
    private void initPrivatoView() {
        
        Switch privato = view.findViewById(R.id.anagrafica_privato);
        // The checked state is set before the listener is attached, so this initial sync does not
        // trigger a refresh or a model write.
        privato.setChecked(activity.anagrafica.isAnagrafica_privato());
        privato.setOnCheckedChangeListener((compoundButton, b) -> {
            // The model is updated first because the four init calls below read
            // isAnagrafica_privato to choose visibility: true shows nome and cognome and hides
            // ragione sociale and partita IVA, false does the reverse. Each re-run also re-applies
            // the stored text and attaches one more watcher to that field, and all attached
            // watchers write the same text to the same setter.
            activity.anagrafica.setAnagrafica_privato(b);
            initRagioneSocialeView();
            initNomeView();
            initCognomeView();
            initPartitaIvaView();
        });
    }

    /**
     * Builds the two-way CLIENTE/LEAD selector: the chosen option gets white text, the rounded
     * yellow background and the semibold face, the other gets gray text, no background and the
     * regular face.
     */
    private void initSelectorTipologiaView() {
        
        // Both typefaces are loaded from assets whose paths come from string resources; R is used
        // for the unselected option and S for the selected one.
        Typeface myTypefaceR = Typeface.createFromAsset(activity.getAssets(), getResources().getString(R.string.TitilliumWeb_Regular));
        Typeface myTypefaceS = Typeface.createFromAsset(activity.getAssets(), getResources().getString(R.string.TitilliumWeb_SemiBold));

        LinearLayout container = view.findViewById(R.id.anagrafica_tipologia_container);

        LinearLayout selector_container = view.findViewById(R.id.anagrafica_tipologia_selector_container);

        CapsTextView client = view.findViewById(R.id.selector_client);
        CapsTextView lead = view.findViewById(R.id.selector_lead);

        // Selecting CLIENTE sets the lead flag to 0 and the tipologia to "CLIENTE" together; the
        // two values are always written as a pair and should stay in step.
        client.setOnClickListener(view -> {
            
            lead.setTextColor(getResources().getColor(R.color.gray));
            lead.setBackground(null);
            lead.setTypeface(myTypefaceR);

            client.setTextColor(getResources().getColor(R.color.white));
            client.setBackground(getResources().getDrawable(R.drawable.btn_rounded_yellow));
            client.setTypeface(myTypefaceS);

            activity.anagrafica.setAnagrafica_lead(0);
            activity.anagrafica.setAnagraficaTipologia("CLIENTE");
        });

        // Mirror of the client handler: lead flag 1 with tipologia "LEAD".
        lead.setOnClickListener(view -> {
            
            client.setTextColor(getResources().getColor(R.color.gray));
            client.setBackground(null);
            client.setTypeface(myTypefaceR);

            lead.setTextColor(getResources().getColor(R.color.white));
            lead.setBackground(getResources().getDrawable(R.drawable.btn_rounded_yellow));
            lead.setTypeface(myTypefaceS);

            activity.anagrafica.setAnagrafica_lead(1);
            activity.anagrafica.setAnagraficaTipologia("LEAD");
        });


        // With a negative id the selector is shown and a default is written into the model
        // straight away, so the record carries a type even if the user never taps either option.
        if(activity.anagrafica.getAnagraficaId() < 0) {
            
            container.setVisibility(View.VISIBLE);
            selector_container.setVisibility(View.VISIBLE);

            // Records created from an opportunity start as LEAD; the styling and model writes here
            // duplicate the lead click handler rather than calling it.
            if(activity.new_anagrafica_from_opportunity) {

                client.setTextColor(getResources().getColor(R.color.gray));
                client.setBackground(null);
                client.setTypeface(myTypefaceR);

                lead.setTextColor(getResources().getColor(R.color.white));
                lead.setBackground(getResources().getDrawable(R.drawable.btn_rounded_yellow));
                lead.setTypeface(myTypefaceS);

                activity.anagrafica.setAnagrafica_lead(1);
                activity.anagrafica.setAnagraficaTipologia("LEAD");
            }

            else {

                // Every other record with a negative id starts as CLIENTE, duplicating the client
                // click handler.
                lead.setTextColor(getResources().getColor(R.color.gray));
                lead.setBackground(null);
                lead.setTypeface(myTypefaceR);

                client.setTextColor(getResources().getColor(R.color.white));
                client.setBackground(getResources().getDrawable(R.drawable.btn_rounded_yellow));
                client.setTypeface(myTypefaceS);

                activity.anagrafica.setAnagrafica_lead(0);
                activity.anagrafica.setAnagraficaTipologia("CLIENTE");
            }
        }

        else {

            // For a non-negative id both containers are hidden and the existing lead flag and
            // tipologia are left untouched.
            container.setVisibility(View.GONE);
            selector_container.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the nome field only when the record is marked privato, then binds its text to the
     * model.
     */
    private void initNomeView() {
        
        LinearLayout title_container = view.findViewById(R.id.anagrafica_nome_title_container);
        LinearLayout editText_container = view.findViewById(R.id.anagrafica_nome_edit_text_container);

        if(!activity.anagrafica.isAnagrafica_privato()) {
            title_container.setVisibility(View.GONE);
            editText_container.setVisibility(View.GONE);
        }

        else {
            title_container.setVisibility(View.VISIBLE);
            editText_container.setVisibility(View.VISIBLE);
        }

        EditText anagrafica_edit_text = view.findViewById(R.id.anagrafica_nome);
        // A null nome leaves the widget's existing text in place; an empty string is copied in and
        // clears it.
        if(activity.anagrafica.getAnagrafica_nome() != null) {
            anagrafica_edit_text.setText(activity.anagrafica.getAnagrafica_nome());
        }
        anagrafica_edit_text.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            // Fires after each edit and writes the full current text, so clearing the field stores
            // an empty string, never null.
            @Override
            public void afterTextChanged(Editable editable) {
                activity.anagrafica.setAnagrafica_nome(editable.toString());
            }
        });
    }

    /**
     * Same binding as nome, for cognome, with the same privato-only visibility.
     */
    private void initCognomeView() {
        
        LinearLayout title_container = view.findViewById(R.id.anagrafica_cognome_title_container);
        LinearLayout editText_container = view.findViewById(R.id.anagrafica_cognome_edit_text_container);

        if(!activity.anagrafica.isAnagrafica_privato()) {
            title_container.setVisibility(View.GONE);
            editText_container.setVisibility(View.GONE);
        }

        else {
            title_container.setVisibility(View.VISIBLE);
            editText_container.setVisibility(View.VISIBLE);
        }

        EditText anagrafica_edit_text = view.findViewById(R.id.anagrafica_cognome);
        // Null leaves the widget text as it is; any other value, empty included, replaces it.
        if(activity.anagrafica.getAnagrafica_cognome() != null) {
            anagrafica_edit_text.setText(activity.anagrafica.getAnagrafica_cognome());
        }
        anagrafica_edit_text.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            // Writes the whole text after each change, so the model's cognome tracks the widget
            // exactly.
            @Override
            public void afterTextChanged(Editable editable) {
                activity.anagrafica.setAnagrafica_cognome(editable.toString());
            }
        });
    }

    /**
     * Visibility is the inverse of nome and cognome: ragione sociale is shown only when the record
     * is not privato.
     */
    private void initRagioneSocialeView() {
        
        LinearLayout title_container = view.findViewById(R.id.anagrafica_ragione_sociale_title_container);
        LinearLayout editText_container = view.findViewById(R.id.anagrafica_ragione_sociale_edit_text_container);

        if(activity.anagrafica.isAnagrafica_privato()) {
            title_container.setVisibility(View.GONE);
            editText_container.setVisibility(View.GONE);
        }

        else {
            title_container.setVisibility(View.VISIBLE);
            editText_container.setVisibility(View.VISIBLE);
        }

        EditText anagrafica_edit_text = view.findViewById(R.id.anagrafica_ragione_sociale);
        // The stored value is copied into the widget only when non-null.
        if(activity.anagrafica.getAnagraficaRagioneSociale() != null) {
            anagrafica_edit_text.setText(activity.anagrafica.getAnagraficaRagioneSociale());
        }
        anagrafica_edit_text.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            // Each change overwrites the model's ragione sociale with the complete field text.
            @Override
            public void afterTextChanged(Editable editable) {
                activity.anagrafica.setAnagraficaRagioneSociale(editable.toString());
            }
        });
    }

    /**
     * Always visible; this field does not depend on the privato flag and is bound once, from
     * onLoad.
     */
    private void initCodicePersonaleView() {

        EditText anagrafica_edit_text = view.findViewById(R.id.anagrafica_codice);
        // A null code leaves the widget untouched; otherwise its text is replaced.
        if(activity.anagrafica.getAnagraficaCodicePersonale() != null) {
            anagrafica_edit_text.setText(activity.anagrafica.getAnagraficaCodicePersonale());
        }
        anagrafica_edit_text.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            // Mirrors each edit into the model as the full current string.
            @Override
            public void afterTextChanged(Editable editable) {
                activity.anagrafica.setAnagraficaCodicePersonale(editable.toString());
            }
        });
    }

    /**
     * Always visible, independent of privato; bound once from onLoad.
     */
    private void initCodiceFiscaleView() {
        
        EditText anagrafica_edit_text = view.findViewById(R.id.anagrafica_cod_fisc);
        if(activity.anagrafica.getAnagraficaCodiceFiscale() != null) {
            anagrafica_edit_text.setText(activity.anagrafica.getAnagraficaCodiceFiscale());
        }
        anagrafica_edit_text.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            // Stores the whole field text after every change; no format check is applied here.
            @Override
            public void afterTextChanged(Editable editable) {
                activity.anagrafica.setAnagraficaCodiceFiscale(editable.toString());
            }
        });
    }

    /**
     * Hidden for privato records like ragione sociale, but the title hidden here is the
     * CapsTextView itself rather than a title container.
     */
    private void initPartitaIvaView() {
        
        CapsTextView title_container = view.findViewById(R.id.anagrafica_p_iva_title);
        LinearLayout editText_container = view.findViewById(R.id.anagrafica_p_iva_edit_text_container);

        if(activity.anagrafica.isAnagrafica_privato()) {
            title_container.setVisibility(View.GONE);
            editText_container.setVisibility(View.GONE);
        }

        else {
            title_container.setVisibility(View.VISIBLE);
            editText_container.setVisibility(View.VISIBLE);
        }

        EditText anagrafica_edit_text = view.findViewById(R.id.anagrafica_p_iva);
        // Null leaves the widget as it is; any other value replaces its text.
        if(activity.anagrafica.getAnagraficaPartitaIVA() != null) {
            anagrafica_edit_text.setText(activity.anagrafica.getAnagraficaPartitaIVA());
        }
        anagrafica_edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            // Writes the complete text after each edit, with no format check at this point.
            @Override
            public void afterTextChanged(Editable editable) {
                activity.anagrafica.setAnagraficaPartitaIVA(editable.toString());
            }
        });
    }

    /**
     * Plain always-visible binding of telefono between widget and model.
     */
    private void initTelefonoView() {
        
        EditText anagrafica_edit_text = view.findViewById(R.id.anagrafica_telefono);
        if(activity.anagrafica.getAnagraficaTelefono() != null) {
            anagrafica_edit_text.setText(activity.anagrafica.getAnagraficaTelefono());
        }
        anagrafica_edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            // The model receives the full string after every keystroke, including an empty string
            // when cleared.
            @Override
            public void afterTextChanged(Editable editable) {
                activity.anagrafica.setAnagraficaTelefono(editable.toString());
            }
        });
    }

    /**
     * Plain always-visible binding of fax, same pattern as telefono.
     */
    private void initFaxView() {
        
        EditText anagrafica_edit_text = view.findViewById(R.id.anagrafica_fax);
        if(activity.anagrafica.getAnagraficaFax() != null) {
            anagrafica_edit_text.setText(activity.anagrafica.getAnagraficaFax());
        }
        anagrafica_edit_text.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            // Every edit overwrites the stored fax with the complete field text.
            @Override
            public void afterTextChanged(Editable editable) {
                activity.anagrafica.setAnagraficaFax(editable.toString());
            }
        });
    }

    /**
     * Plain always-visible binding of email; the text is not validated here.
     */
    private void initEmailView() {
        
        EditText anagrafica_edit_text = view.findViewById(R.id.anagrafica_email);
        if(activity.anagrafica.getAnagraficaEmail() != null) {
            anagrafica_edit_text.setText(activity.anagrafica.getAnagraficaEmail());
        }
        anagrafica_edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            // Copies the whole field into the model after each change.
            @Override
            public void afterTextChanged(Editable editable) {
                activity.anagrafica.setAnagraficaEmail(editable.toString());
            }
        });
    }

    /**
     * Plain always-visible binding of the WWW field.
     */
    private void initWWWView() {
        
        EditText anagrafica_edit_text = view.findViewById(R.id.anagrafica_www);
        if(activity.anagrafica.getAnagraficaWWW() != null) {
            anagrafica_edit_text.setText(activity.anagrafica.getAnagraficaWWW());
        }
        anagrafica_edit_text.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            // Stores the full current text after every edit.
            @Override
            public void afterTextChanged(Editable editable) {
                activity.anagrafica.setAnagraficaWWW(editable.toString());
            }
        });
    }

    /**
     * Plain always-visible binding of cellulare, set up after codice destinatario in onLoad.
     */
    private void initCellulareView() {
        
        EditText anagrafica_edit_text = view.findViewById(R.id.anagrafica_cellulare);
        if(activity.anagrafica.getAnagrafica_cellulare() != null) {
            anagrafica_edit_text.setText(activity.anagrafica.getAnagrafica_cellulare());
        }
        anagrafica_edit_text.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            // Each change writes the complete text into the model's cellulare value.
            @Override
            public void afterTextChanged(Editable editable) {
                activity.anagrafica.setAnagrafica_cellulare(editable.toString());
            }
        });
    }

    /**
     * Plain always-visible binding of the destination code field.
     */
    private void initCodiceDestinatarioView() {
        
        EditText anagrafica_edit_text = view.findViewById(R.id.anagrafica_cod_dest);
        if(activity.anagrafica.getAnagrafica_cod_dest() != null) {
            anagrafica_edit_text.setText(activity.anagrafica.getAnagrafica_cod_dest());
        }
        anagrafica_edit_text.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            // The model receives the whole field text after each edit; length and format are not
            // checked here.
            @Override
            public void afterTextChanged(Editable editable) {
                activity.anagrafica.setAnagrafica_cod_dest(editable.toString());
            }
        });
    }

    /**
     * Plain always-visible binding of the administrator email field.
     */
    private void initEmailAmministratoreView() {
        
        EditText anagrafica_edit_text = view.findViewById(R.id.anagrafica_email_amm);
        if(activity.anagrafica.getAnagrafica_email_amm() != null) {
            anagrafica_edit_text.setText(activity.anagrafica.getAnagrafica_email_amm());
        }
        anagrafica_edit_text.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            // Overwrites the stored value with the complete text after every change.
            @Override
            public void afterTextChanged(Editable editable) {
                activity.anagrafica.setAnagrafica_email_amm(editable.toString());
            }
        });
    }

    /**
     * Plain always-visible binding of the pec field.
     */
    private void initPecView() {
        
        EditText anagrafica_edit_text = view.findViewById(R.id.anagrafica_pec);
        if(activity.anagrafica.getAnagrafica_pec() != null) {
            anagrafica_edit_text.setText(activity.anagrafica.getAnagrafica_pec());
        }
        anagrafica_edit_text.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            // Copies the full field text into the model after each edit.
            @Override
            public void afterTextChanged(Editable editable) {
                activity.anagrafica.setAnagrafica_pec(editable.toString());
            }
        });
    }

    /**
     * Plain always-visible binding of settore as free text.
     */
    private void initSettoreView() {
        
        EditText anagrafica_edit_text = view.findViewById(R.id.anagrafica_settore);
        if(activity.anagrafica.getAnagrafica_settore() != null) {
            anagrafica_edit_text.setText(activity.anagrafica.getAnagrafica_settore());
        }
        anagrafica_edit_text.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            // Every edit stores the whole current string.
            @Override
            public void afterTextChanged(Editable editable) {
                activity.anagrafica.setAnagrafica_settore(editable.toString());
            }
        });
    }

    /**
     * Plain always-visible binding of fonte, the last field initialised by onLoad.
     */
    private void initFonteView() {
        
        EditText anagrafica_edit_text = view.findViewById(R.id.anagrafica_fonte);
        if(activity.anagrafica.getAnagrafica_fonte() != null) {
            anagrafica_edit_text.setText(activity.anagrafica.getAnagrafica_fonte());
        }
        anagrafica_edit_text.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            // Writes the complete field text back to the model after each change, like every other
            // field on this page.
            @Override
            public void afterTextChanged(Editable editable) {
                activity.anagrafica.setAnagrafica_fonte(editable.toString());
            }
        });
    }
}
