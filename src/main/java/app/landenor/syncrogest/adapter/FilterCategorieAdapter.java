/*
 * Shows a filterable, checkable list of Categoria names. The filter returns the categories whose
 * name contains the query, ignoring case, or the full list for an empty query. publishResults
 * saves the checked row's id before swapping lists and then clears the choices. The observer added
 * in the constructor restores that check by id once the new list is shown.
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
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.Categoria;

import java.util.ArrayList;
import java.util.Locale;

public class FilterCategorieAdapter extends BaseAdapter implements Filterable {

	/**
	 * List being displayed; it starts as the same reference as source and is replaced by each
	 * filter pass.
	 */
	private ArrayList<Categoria> categorie;
	/**
	 * Full list; it is assigned only in the constructor, so each query filters all categories.
	 */
	private ArrayList<Categoria> source;
	private ListView listview;
	/**
	 * Id of the last checked category, carried across filter passes. It starts at 0 until a check
	 * is captured.
	 */
	private int checked_id;
	
	private Activity act;
	
	static class ViewHolderItem {	
		
		TextView text;
		CheckBox icon;
	}

	public FilterCategorieAdapter(Activity act, ArrayList<Categoria> values, ListView listview) {		
        this.act = act;
        this.source = values;
    	this.categorie = values;
    	this.listview = listview;
    	this.checked_id = 0;
    	
    	// Runs after each notifyDataSetChanged, so the saved id is looked up in the list just
    	// published.
    	registerDataSetObserver(new DataSetObserver() {

        @Override
        public void onChanged() {
        	
        	int position = getPositionById(checked_id);
        	
        	if (position != -1) {

                /* set the old position at the listview */
        		listview.setSelectionFromTop(position, 100);
        		// The choices were cleared in publishResults, so the row must be checked again
        		// here.
        		listview.setItemChecked(position, true);
        	} 
        }        
    });
	}
	
	@Override
	public int getCount() {
		return categorie.size();
	}

	@Override
	public Object getItem(int position) {
		return categorie.get(position);
	}

	@Override
	public long getItemId(int position) {
		return categorie.get(position).getId();
	}
	
	/**
	 * Returns the first position whose item id equals id, or -1 if there is none. Example: ids [4,
	 * 9] and id 9 give 1.
	 */
	public int getPositionById(int id) {
		
		int pos = -1;
		
		for (int i = 0; i < categorie.size(); i++) {
			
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

		// The holder is built only for a newly inflated row; recycled rows read it back from the
		// tag.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitem_checkable_categorie, parent, false);

			vh = new ViewHolderItem();
			vh.text = (TextView) convertView.findViewById(R.id.text);
			vh.icon = (CheckBox) convertView.findViewById(R.id.icon);			
			convertView.setTag(vh);

		} else {

			vh = (ViewHolderItem) convertView.getTag();
		}

		Categoria categoria = categorie.get(position);
		
		if (categoria != null) {

			// Clears the text so a recycled row does not show an earlier name when this category
			// has none.
			resetViewElements(vh);
			
			if (categoria.getNome() != null) {
	        	
	        	vh.text.setText(categoria.getNome());
	        }
        }

		return convertView;
	}

	private void resetViewElements(ViewHolderItem vh) {

		vh.text.setText("");
	}

	@Override
	public Filter getFilter() {

		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				final FilterResults oReturn = new FilterResults();
				final ArrayList<Categoria> results = new ArrayList<Categoria>();
				
				// For a null or empty query the full source list is published unchanged.
				if ((constraint != null) &&  (constraint.length() != 0)) {
					for (Categoria g : source) {
						
						if (g.getNome() == null) {
							continue;
						}
						
						// Upper-casing both strings in the default locale makes the contains test
						// ignore case. Example: "Ferramenta" and query "ram" become "FERRAMENTA"
						// and "RAM", a match.
						String nome = g.getNome().toUpperCase(Locale.getDefault());
						String constr = constraint.toString().toUpperCase(Locale.getDefault());
						
						if (nome.contains(constr)) {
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
				
				// Read while the old list is still displayed, so the position maps to the right
				// item. When nothing is checked the previous id is kept.
				int i = listview.getCheckedItemPosition();

				if (i != AbsListView.INVALID_POSITION) {

					checked_id = (int) getItemId(i);
				}

				categorie = (ArrayList<Categoria>) oResults.values;
				// Old positions would not match the new list; the observer re-checks the row by
				// id.
				listview.clearChoices();
				notifyDataSetChanged();
			}
		}; 
	}
}
