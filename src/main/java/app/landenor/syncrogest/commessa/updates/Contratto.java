/*
 * Edits the pricing fields of the commessa held by the host UpdateCommessa activity. onCreateView
 * inflates the layout, sets the title, then calls onLoad, whose init methods fill each widget from
 * activity.commessa. Each init method then attaches a listener that writes every edit straight
 * back into that same object. Nothing is sent or saved from here: the edited values stay on
 * activity.commessa. The view field must be set before onLoad runs, because every init method
 * finds its widgets through it.
 */
package app.landenor.syncrogest.commessa.updates;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.commessa.activities.UpdateCommessa;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.webservice.Ws;

public class Contratto extends PageFragment {
	/**
	 * Host activity, cast once in onCreateView; every listener below reads and writes its commessa
	 * field, so all pages editing that object share one state.
	 */
	private UpdateCommessa activity;
	/**
	 * Root of the inflated layout; the init methods and their listeners look their widgets up
	 * through it.
	 */
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast throws ClassCastException if this page is hosted by any activity other than
		// UpdateCommessa.
		activity = (UpdateCommessa) getActivity();
		
		view = inflater.inflate(R.layout.fragupd_commessa_contratto, container, false);
		
		TextView title = (TextView) view.findViewById(R.id.title);
		if (title != null) {
			// A counter of 0 or less keeps the layout's own title text; a counter of 42 gives the
			// commessa string followed by " N. 42".
			if (activity != null && activity.commessa != null && activity.commessa.getCommessaContatore() > 0) {
				title.setText(getResources().getString(R.string.commessa) + " N. " + activity.commessa.getCommessaContatore());
			}
		}
		
		// Runs only after inflation, since the init methods call view.findViewById.
		onLoad();
		return view;
	}
	
	@Override
	public void onLoad() {
		initLabels();
		initACorpoView();
		initPrezzoCorpoView();
		initPrezzoOrarioView();
		initPrezzoGiornataView();
		initCostiSpeseView();
		initDirittoChiamata();
	}
	
	private void initLabels() {
		// The stored currency name is resolved through Ws.getStringResourceByName, and whatever
		// that returns becomes the suffix of all five labels below.
		String currency_name = activity.getAppPreferences().getAziendaValuta();
		String currency = Ws.getStringResourceByName(activity, currency_name, "");

        TextView prezzo_corpo = (TextView) view.findViewById(R.id.label_prezzo_corpo);
        // Each label is the localized title plus the currency in parentheses, for example a
        // currency string "EUR" gives "<title> (EUR)".
        String prezzo_corpo_title = getResources().getString(R.string.prezzo_corpo) + " (" + currency + ")";
        prezzo_corpo.setText(prezzo_corpo_title);

        TextView prezzo_orario = (TextView) view.findViewById(R.id.label_prezzo_orario);
        String prezzo_orario_title = getResources().getString(R.string.prezzo_ora) + " (" + currency + ")";
        prezzo_orario.setText(prezzo_orario_title);

        TextView prezzo_giornata = (TextView) view.findViewById(R.id.label_prezzo_giornata);
        String prezzo_giornata_title = getResources().getString(R.string.prezzo_giornata) + " (" + currency + ")";
        prezzo_giornata.setText(prezzo_giornata_title);

        TextView prezzo_spesa = (TextView) view.findViewById(R.id.label_prezzo_spesa);
        String prezzo_spesa_title = getResources().getString(R.string.prezzo_spesa) + " (" + currency + ")";
        prezzo_spesa.setText(prezzo_spesa_title);

        TextView diritto_chiamata = (TextView) view.findViewById(R.id.label_diritto_chiamata);
        String diritto_chiamata_title = getResources().getString(R.string.diritto_chiamata) + " (" + currency + ")";
        diritto_chiamata.setText(diritto_chiamata_title);
    }
	
	private void initACorpoView() {
		boolean a_corpo = activity.commessa.getCommessaACorpo();
		
		final Switch switchACorpo = (Switch) view.findViewById(R.id.commessa_a_corpo);
		// The initial state is set before the listener is attached, so filling the switch does not
		// trigger a write back to the model.
		switchACorpo.setChecked(a_corpo);
		switchACorpo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				boolean is_checked = switchACorpo.isChecked();
				// Every toggle updates the model at once; there is no separate confirm step.
				activity.commessa.setCommessaACorpo(is_checked);
			}
		});
	}
	
	private void initPrezzoCorpoView() {
		EditText prezzo_corpo = (EditText) view.findViewById(R.id.commessa_prezzo_corpo);
		// A null price leaves the field empty rather than showing "null".
		if (activity.commessa.getCommessaPrezzoCorpo() != null) {
			// Float.toString writes a dot decimal, and switches to exponent form from 10^7 upward,
			// for example "1.0E7"; Float.parseFloat in the watcher reads both forms back.
			prezzo_corpo.setText(String.valueOf(activity.commessa.getCommessaPrezzoCorpo()));
		}
		// The watcher is added after setText, so the initial fill is not echoed back into the
		// model.
		prezzo_corpo.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Float.parseFloat only accepts a dot decimal, so a comma is turned into a dot
                // first. An emptied field resets the price to null. Other input that does not
                // parse, like a lone "-", is ignored and the model keeps the last value that parsed.
                try {
                    String text = s.toString().trim().replace(',', '.');
                    activity.commessa.setCommessaPrezzoCorpo(text.isEmpty() ? null : Float.parseFloat(text));
                } catch (NumberFormatException nfe) {
                	
                }
            }

			// Required by the TextWatcher interface; only afterTextChanged does any work.
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
        });
	}
	
	private void initPrezzoOrarioView() {
		EditText prezzo_orario = (EditText) view.findViewById(R.id.commessa_prezzo_orario);
		// Same fill rule as the lump-sum price: a null hourly price leaves the field empty.
		if (activity.commessa.getCommessaPrezzoOra() != null) {
			prezzo_orario.setText(String.valueOf(activity.commessa.getCommessaPrezzoOra()));
		}
		prezzo_orario.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String text = s.toString().trim().replace(',', '.');
                    // Parsed by the same rules as the lump-sum price, so "12,5" becomes 12.5f, an
                    // empty field becomes null, and a lone "-" leaves the last parsed value in
                    // place.
                    activity.commessa.setCommessaPrezzoOra(text.isEmpty() ? null : Float.parseFloat(text));
                } catch (NumberFormatException nfe) {
                	
                }
            }

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
        });
	}
	
	private void initPrezzoGiornataView() {
		EditText prezzo_giornata = (EditText) view.findViewById(R.id.commessa_prezzo_giornata);
		// A null daily price leaves the field empty.
		if (activity.commessa.getCommessaPrezzoGiornata() != null) {
			prezzo_giornata.setText(String.valueOf(activity.commessa.getCommessaPrezzoGiornata()));
		}
		prezzo_giornata.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String text = s.toString().trim().replace(',', '.');
                    // Same parsing as the other price fields; Float.parseFloat also accepts
                    // exponent input such as "1e3", which is stored as 1000.0f.
                    activity.commessa.setCommessaPrezzoGiornata(text.isEmpty() ? null : Float.parseFloat(text));
                } catch (NumberFormatException nfe) {
                	
                }
            }

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
        });
	}
	
	private void initCostiSpeseView() {
		EditText prezzo_spesa = (EditText) view.findViewById(R.id.commessa_prezzo_spesa);
		// A null expense price leaves the field empty.
		if (activity.commessa.getCommessaPrezzoSpesa() != null) {
			prezzo_spesa.setText(String.valueOf(activity.commessa.getCommessaPrezzoSpesa()));
		}
		prezzo_spesa.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String text = s.toString().trim().replace(',', '.');
                    // Same comma-to-dot parsing; an emptied field sets the expense price back to
                    // null.
                    activity.commessa.setCommessaPrezzoSpesa(text.isEmpty() ? null : Float.parseFloat(text));
                } catch (NumberFormatException nfe) {
                	
                }
            }

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
        });
	}

	private void initDirittoChiamata() {
		EditText diritto_chiamata = (EditText) view.findViewById(R.id.commessa_diritto_chiamata);
		// This field uses the underscore-named getter and setter pair of the model, unlike the
		// other prices.
		if (activity.commessa.getCommessa_prezzo_diritto_chiamata() != null) {
			diritto_chiamata.setText(String.valueOf(
					activity.commessa.getCommessa_prezzo_diritto_chiamata()));
		}
		diritto_chiamata.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String text = s.toString().trim().replace(',', '.');
                    // Same rules as the other prices: "7,50" is stored as 7.5f, and an empty field
                    // is stored as null.
                    activity.commessa.setCommessa_prezzo_diritto_chiamata(text.isEmpty() ? null : Float.parseFloat(text));
                } catch (NumberFormatException nfe) {

                }
            }

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
        });
	}
}
