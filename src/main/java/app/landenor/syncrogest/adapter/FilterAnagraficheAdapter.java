/*
 * Shows a filterable, checkable list of Anagrafica records, each row showing name, optional city,
 * a counter and a lead or customer label. The filter matches a query against the full list and
 * swaps in the matching subset. Before the swap, publishResults saves the checked row's id. It
 * then clears the choices and notifies observers. The observer registered in the constructor finds
 * that id in the new list and scrolls to and re-checks its row, so a selection survives filtering
 * whenever the item is still shown.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.Anagrafica;

import java.util.ArrayList;
import java.util.Locale;

public class FilterAnagraficheAdapter extends BaseAdapter implements Filterable {

	/**
	 * List being displayed. It starts as the same reference as source and is replaced by each
	 * filter pass.
	 */
	private ArrayList<Anagrafica> anagrafiche;
	/**
	 * Full list; it is assigned only here in the constructor, so every query filters all records,
	 * not the previous result.
	 */
	private ArrayList<Anagrafica> source;
	private ListView listview;
	/**
	 * Id of the last checked row, kept across filter passes. It starts at 0, so before anything is
	 * checked the observer looks for an item whose id is 0.
	 */
	private int checked_id;
	
	private Activity act;
	
	/**
	 * Child views of one row, stored as the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	static class ViewHolderItem {	
		RelativeLayout layout_yellow;
		TextView text;
		TextView subTitle;
		TextView thirdTitle;
		TextView prodotto_num;
		CheckBox icon;
	}

	public FilterAnagraficheAdapter(Activity act, ArrayList<Anagrafica> values, ListView listview) {		
        this.act = act;
        this.source = values;
    	this.anagrafiche = values;
    	this.listview = listview;
    	this.checked_id = 0;
    	
    	// Called on every notifyDataSetChanged, including the one at the end of publishResults,
    	// when the new list is already in place.
    	registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
            	
            	int position = getPositionById(checked_id);
            	
            	if (position != -1) {

                    /* set the old position at the listview */
            		listview.setSelectionFromTop(position, 100);
            		// Needed because publishResults cleared all choices just before notifying.
            		listview.setItemChecked(position, true);
            	} 
            }        
    	});
	}
	
	@Override
	public int getCount() {
		return (anagrafiche != null) ? anagrafiche.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return anagrafiche.get(position);
	}

	@Override
	public long getItemId(int position) {
		return anagrafiche.get(position).getAnagraficaId();
	}
	
	/**
	 * Linear scan that returns the first matching position, or -1 when no item has the id (also
	 * for an empty list). Example: item ids [7, 3, 3] and id 3 give 1.
	 */
	public int getPositionById(int id) {
		
		int pos = -1;
		
		for (int i = 0; i < anagrafiche.size(); i++) {
			
			if ( getItemId(i) == id ) { 
				
				pos = i; 
				break; 
			}
		}
		
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolderItem vh = null;

		// A new row is inflated only when there is no recycled view to reuse.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) this.act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitem_checkable, parent, false);

			vh = new ViewHolderItem();
			vh.text = (TextView) convertView.findViewById(R.id.text);
			vh.icon = (CheckBox) convertView.findViewById(R.id.icon);	
			vh.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
			vh.thirdTitle = (TextView) convertView.findViewById(R.id.thirdTitle);
			vh.prodotto_num = (TextView) convertView.findViewById(R.id.prodotto_num);
			vh.layout_yellow = (RelativeLayout) convertView.findViewById(R.id.layout_yellow);
			convertView.setTag(vh);

		} else {

			vh = (ViewHolderItem) convertView.getTag();
		}

		Anagrafica anagrafica = anagrafiche.get(position);
		
		if (anagrafica != null) {

			// Blanks the title first so a recycled row does not keep an earlier name when this
			// record's name is null.
			resetViewElements(vh);
			
			vh.prodotto_num.setVisibility(View.VISIBLE);
			vh.prodotto_num.setText(String.valueOf(anagrafica.getAnagraficaContatore()));	
			vh.layout_yellow.setVisibility(View.VISIBLE);		
				
			if (anagrafica.getAnagraficaRagioneSociale() != null) {
	        	
	        	vh.text.setText(anagrafica.getAnagraficaRagioneSociale());
	        }
			
	        if (anagrafica.getAnagraficaCitta() != null) {
	
	        	vh.subTitle.setText(anagrafica.getAnagraficaCitta());
	        	vh.subTitle.setVisibility(View.VISIBLE);
	        	
	        } else {
	        	
	        	// Hidden rather than blanked, so the row takes no space for a missing city.
	        	vh.subTitle.setVisibility(View.GONE);
	        }
	        
	        vh.thirdTitle.setVisibility(View.VISIBLE);
	        vh.thirdTitle.setTextColor(this.act.getResources().getColor(R.color.yellowDark));
	        
	        if (anagrafica.isLead()) {
	        	
	        	vh.thirdTitle.setText(this.act.getString(R.string.lead));
	        
	        } else {
	        	
	        	vh.thirdTitle.setText(this.act.getString(R.string.cliente));
	        }
        }

		return convertView;
	}

	private void resetViewElements(ViewHolderItem vh) {

		vh.text.setText("");
	}

	@Override
	public Filter getFilter() {

		// Android runs performFiltering on a worker thread and publishResults on the UI thread, so
		// the displayed list only changes on the UI thread.
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				final FilterResults oReturn = new FilterResults();
				final ArrayList<Anagrafica> results = new ArrayList<Anagrafica>();
				
				// A null or empty query returns source itself, which shows every record again.
				if ((constraint != null) &&  (constraint.length() != 0)) {
					for (Anagrafica g : source) {
						
						// Records without a name never match a non-empty query.
						if (g.getAnagraficaRagioneSociale() == null) {
							continue;
						}
						
						// Both sides are upper-cased in the default locale, giving a
						// case-insensitive substring test. Example: name "Alfa Uno" and query "fa
						// u" become "ALFA UNO" and "FA U", so the record is kept.
						String a_ragione_sociale = g.getAnagraficaRagioneSociale().toUpperCase(Locale.getDefault());
						String constr = constraint.toString().toUpperCase(Locale.getDefault());
						
						if (a_ragione_sociale.contains(constr)) {
							results.add(g);
						}
					}
					
					oReturn.values = results;
					oReturn.count = results.size();
				
				} else {
					
					oReturn.values = source;
					oReturn.count = source.size();
				}
				
				return oReturn;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults oResults) {
				
				// Captured before the list is swapped, while the position still refers to the
				// old list. When nothing is checked, the previous id is kept.
				int i = listview.getCheckedItemPosition();

				if (i != AbsListView.INVALID_POSITION) {

					checked_id = (int) getItemId(i);
				}

				// The values come from performFiltering, which always stores an ArrayList of
				// Anagrafica.
				anagrafiche = (ArrayList<Anagrafica>) oResults.values;
				// Positions from the old list would check the wrong rows in the new one, so
				// choices are cleared and the observer re-checks by id.
				listview.clearChoices();
				notifyDataSetChanged();
			}
		}; 
	}
}
