/*
 * Shows a searchable, single-choice list of customers passed in through the fragment arguments and
 * reports the chosen customer's id and full name back to the hosting activity. newInstance stores
 * the header resource ids, the customer list and the preselected id in a Bundle. onCreateView
 * reads them back, attaches a FilterCustomerAdapter, wires row taps to salva, checks and scrolls
 * to the preselected row, and sets up the search field, the back button and the header texts.
 * salva reports the result through onCustomerSave, and the back button calls onCustomerCancel. The
 * hosting activity must be a MenuActivity and implement OnFinishListener, because onCreateView
 * casts it to both.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.adapter.FilterCustomerAdapter;
import app.landenor.syncrogest.entities.Customer;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;

import java.util.ArrayList;

public class CustomersFragment extends GenericFragment {

    private OnFinishListener mListener;
    /**
     * A value of 0 for title_id, subtitle_id or info_id hides the matching text view; a module_id
     * above 0 is appended to the title after "n°".
     */
    private int title_id, subtitle_id, info_id, module_id;
    private ArrayList<Customer> customers;
    /**
     * Id matched against each customer's utenti_azienda_utente_id to preselect a row; 0 or below
     * preselects nothing.
     */
    private int checked_id;
    private View view;
    private Activity activity;

    public interface OnFinishListener {
        /**
         * customer_name is null, with customer_id 0, when no row is checked or the checked id is
         * not positive.
         */
        void onCustomerSave(int customer_id, String customer_name);
        void onCustomerCancel();
    }

    // newInstance
    public static CustomersFragment newInstance(int title_id, int subtitle_id, int info_id, ArrayList<Customer> customers, int id, int module_id) {
        CustomersFragment f = new CustomersFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle_id);
        args.putInt("info_id", info_id);
        args.putSerializable("customers", customers);
        args.putInt("customer_id", id);
        args.putInt("module_id", module_id);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_filter_list, container, false);
        activity = getActivity();
        mListener = (OnFinishListener) activity;
        // search
        ((MenuActivity) activity).initLocalSearchView(R.string.cerca_in_clienti, new ParentLogged.OnSearchListener() {
            @Override
            public void onSearch(String query) {
                ListView list = view.findViewById(R.id.list);
                FilterCustomerAdapter adapter = (FilterCustomerAdapter) list.getAdapter();
                adapter.getFilter().filter(query);
            }
            @Override
            public void onCancel() {

            }
        });
        // ricavo i parametri
        title_id = getArguments().getInt("title_id", 0);
        subtitle_id= getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);
        customers = (ArrayList<Customer>) getArguments().getSerializable("customers");
        // Without an explicit default, getInt still returns 0 for a missing key, so no row is
        // preselected.
        checked_id = getArguments().getInt("customer_id");
        module_id = getArguments().getInt("module_id");
        //
        ListView list = view.findViewById(R.id.list);
        list.setAdapter(new FilterCustomerAdapter(activity, customers, list));
        // edit
        list.setOnItemClickListener((parent, view, position, id) -> {
            salva();
        });
        // imposto la riga corrente
        if(checked_id > 0) {
            // A position of -1 means no row has that id, so nothing is checked or scrolled.
            int position = ((FilterCustomerAdapter) list.getAdapter()).getPositionById(checked_id);
            if(position > -1) {
                list.setItemChecked(position, true);
                list.setSelectionFromTop(position, 0);
            }
        }
        // empty placeholder
        toggleEmptyList();
        // sub-view
        BottomBarView sub_view = view.findViewById(R.id.bottom_bar);
        sub_view.addButton(BottomBarButton.BACK, v -> {
            if(mListener != null) {
                mListener.onCustomerCancel();
            }
        });
        // attivo il titolo, il sottotitolo, le info
        TextView txtTitle = view.findViewById(R.id.dialog_title);
        if(title_id > 0) {
            if(module_id > 0) {
                // For example, a title text of "X" with module_id 2 gives "X n°2".
                txtTitle.setText(getString(title_id) + " n°" + module_id);
            } else {
                txtTitle.setText(getString(title_id));
            }
        } else {
            txtTitle.setVisibility(View.GONE);
        }
        TextView txtSubtitle = view.findViewById(R.id.dialog_subtitle);
        if(subtitle_id > 0) {
            txtSubtitle.setText(subtitle_id);
        } else {
            txtSubtitle.setVisibility(View.GONE);
        }
        TextView txtInfo = view.findViewById(R.id.dialog_info);
        if(info_id > 0) {
            txtInfo.setText(info_id);
        } else {
            txtInfo.setVisibility(View.GONE);
        }
        return view;
    }

    // salva
    private void salva() {
        // Takes the checked row's item id, cast to int, and scans the full customers list for
        // customers whose utenti_azienda_utente_id matches it. The loop does not break, so when
        // ids repeat the last match supplies the name. The name is first name, a space and last
        // name, so "A" and "B" give "A B"; a null part is concatenated as the text "null".
        ListView list = view.findViewById(R.id.list);
        int checked_position = list.getCheckedItemPosition();
        int id = 0; String id_name = null;
        if(checked_position != ListView.INVALID_POSITION) {
            id = (int) list.getItemIdAtPosition(checked_position);
            if(id > 0) {
                for(Customer customer : customers) {
                    if(customer.getUtenti_azienda_utente_id() == id) {
                        id_name = customer.getFirst_name() + " " + customer.getLast_name();
                    }
                }
            }
        }
        if(mListener != null) {
            mListener.onCustomerSave(id, id_name);
        }
    }

    /**
     * Shows the user placeholder icon and message and hides the list when customers is null or
     * empty, and does the opposite otherwise. It is called only from onCreateView, so search
     * filtering never shows the placeholder.
     */
    private void toggleEmptyList() {
        LinearLayout layout_placeholder = view.findViewById(R.id.layout_placeholder);
        ImageView img_icona = view.findViewById(R.id.img_icona);
        CapsTextView subTitlePlaceholder = view.findViewById(R.id.subTitlePlaceholder);
        ListView lista = view.findViewById(R.id.list);
        if (customers == null || customers.size() == 0) {
            layout_placeholder.setVisibility(View.VISIBLE);
            img_icona.setImageResource(R.drawable.icons8_user_account_50);
            subTitlePlaceholder.setText(getString(R.string.gli_utenti_verranno_visualizzati_qui));
            lista.setVisibility(View.GONE);
        } else {
            layout_placeholder.setVisibility(View.GONE);
            lista.setVisibility(View.VISIBLE);
        }
    }

}
