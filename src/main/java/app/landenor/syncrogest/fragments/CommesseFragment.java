/*
 * Shows the commesse cached in the "commesse_list" preferences section as a searchable single-pick
 * list and reports the picked one to the host activity. newInstance stores the title ids,
 * preselected commessa id, impianto id and module id in the arguments. onCreateView parses the
 * cached JSON with Gson into the shared commesse field, fills a FilterCommesseAdapter, marks the
 * preselected row and wires search, row clicks and the bottom bar. A row click runs salva, which
 * maps the checked row to an id and title and calls onCommesseSave; back calls onCommesseCancel.
 * An add button appears only when PermessiUtil allows writing commesse, and the host must be a
 * MenuActivity implementing OnFinishListener.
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
import app.landenor.syncrogest.adapter.FilterCommesseAdapter;
import app.landenor.syncrogest.entities.Commessa;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;
import app.landenor.syncrogest.webservice.WsCommesse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Frammento contenente la lista delle commesse
 */
public class CommesseFragment extends GenericFragment {
    private Activity activity;
    private OnFinishListener mListener;
    private View view;

    /**
     * Appended to the title after a space when greater than 0.
     */
    private int module_id;
    /**
     * Id of the commessa to preselect, read from the "commessa_id" argument; 0 or less marks
     * nothing.
     */
    private int checked_id;
    private int title_id;
    private int subtitle_id;
    private int info_id;
    private String impianto_id;
    /**
     * Parsed from the cached JSON and null when that JSON is missing. salva and toggleEmptyList
     * both work on this full, unfiltered list.
     */
    private ArrayList<Commessa> commesse;

    /**
     * interfaccia per la gestione del salvataggio o meno della selezione
     */
    public interface OnFinishListener {
        void onCommesseCancel();
        /**
         * Gets id 0 and a null name when no row is checked or the checked id is not positive.
         */
        void onCommesseSave(int id, String name);
    }

    /**
     * nuova istanza di questo frammento
     *
     * @param title_id    id della stringa col titolo del frammento
     * @param subtitle_id id della stringa con il sottotitolo del frammento
     * @param info_id     id della stringa con l'info del frammento
     * @param commessaId  id commessa selezionata
     * @return nuova istanza di CommesseFragment
     */
    public static CommesseFragment newInstance(int title_id, int subtitle_id, int info_id, int commessaId, String impiantoId, int moduleId) {
        CommesseFragment fragment = new CommesseFragment();
        Bundle arguments = new Bundle();
        // The keys written here must match those read in onCreateView. The selected commessa id
        // goes under "commessa_id".
        arguments.putInt("title_id", title_id);
        arguments.putInt("subtitle_id", subtitle_id);
        arguments.putInt("info_id", info_id);
        arguments.putInt("commessa_id", commessaId);
        arguments.putString("impianto_id", impiantoId);
        arguments.putInt("module_id", moduleId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_filter_list, container, false);
        activity = getActivity();
        // Unchecked casts: the host must implement OnFinishListener and be a MenuActivity, or a
        // ClassCastException is thrown here.
        mListener = (OnFinishListener) activity;

        MenuActivity menuActivity = (MenuActivity) activity;
        menuActivity.initLocalSearchView(R.string.cerca_in_commesse, new ParentLogged.OnSearchListener() {
            @Override
            public void onSearch(String query) {
                // The adapter is fetched at query time, so the filter acts on whatever adapter the
                // list holds then.
                FilterCommesseAdapter adapter = (FilterCommesseAdapter) ((ListView) view.findViewById(R.id.list)).getAdapter();
                adapter.getFilter().filter(query);
            }

            @Override
            public void onCancel() {

            }
        });


        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);
        // The default is the field's current value, which is 0 on a freshly built fragment.
        module_id = getArguments().getInt("module_id", module_id);

        // se i dati non sono disponibili mostro un errore e chiudo
        String json = AppPreferences.getDataFromSection(activity, "commesse_list");
        // The early return leaves the list without an adapter and skips the bottom bar and titles.
        // The activity closes when the dialog button is pressed.
        if (json == null) {
            Dialogs.showDialogButtonOK(getActivity(), getString(R.string.info), getString(R.string.errore_caricamento_info_retry), (dialog, which) -> {
                dialog.dismiss();
                activity.finish();
            });
            return view;
        }

        // The anonymous TypeToken subclass carries the element type, so Gson builds Commessa
        // objects.
        Type listType = new TypeToken<ArrayList<Commessa>>() {}.getType();
        commesse = new Gson().fromJson(json, listType);

        checked_id = getArguments().getInt("commessa_id", 0);
        impianto_id = getArguments().getString("impianto_id", null);

        ListView list = view.findViewById(R.id.list);

        // carico la lista
        list.setAdapter(new FilterCommesseAdapter(activity, commesse, list));

        // evidenzio il corrente
        if (checked_id > 0) {
            FilterCommesseAdapter adp = (FilterCommesseAdapter) list.getAdapter();
            // A position of -1 or below means the id is absent. A found row is checked and
            // scrolled to the top.
            int position = adp.getPositionById(checked_id);
            if (position > -1) {
                list.setItemChecked(position, true);
                list.setSelectionFromTop(position, 0);
            }
        }
        

        // salva uses the checked position, not this click's position, so the result follows the
        // list's check state.
        list.setOnItemClickListener((parent, view, position, id) -> salva());

        // Runs after parsing so the placeholder matches the parsed list.
        toggleEmptyList();

        

        TextView title = view.findViewById(R.id.dialog_title);
        BottomBarView bottomBar = view.findViewById(R.id.bottom_bar);
        bottomBar.addButton(BottomBarButton.BACK, button -> {
            if (mListener != null)
                mListener.onCommesseCancel();
        });
        // The add button is added only for users that PermessiUtil allows to write commesse; the
        // back button is always present.
        if (new PermessiUtil(activity).canWriteOnCommesse()) {
            bottomBar.addButton(BottomBarButton.ADD, button -> onAddCommessaClicked());
        }

        if (title_id > 0) {
            // Example: with module_id 7 the title is the resource text, a space and 7. With 0 it
            // is the resource text alone.
            if (module_id > 0) {
                title.setText(getString(this.title_id) + " " + module_id);
            } else {
                title.setText(title_id);
            }
        } else {
            title.setVisibility(View.GONE);
        }

        TextView subtitle = view.findViewById(R.id.dialog_subtitle);
        if (subtitle_id > 0) {
            subtitle.setText(getString(subtitle_id));
        } else {
            subtitle.setVisibility(View.GONE);
        }

        TextView info = view.findViewById(R.id.dialog_info);
        if (info_id > 0) {
            info.setText(info_id);
        } else {
            info.setVisibility(View.GONE);
        }

        return view;
    }

    private void onAddCommessaClicked() {
        // Hands off to WsCommesse.doStartInsertCommessa with the host activity as context and the
        // fixed arguments -1, null and true.
        WsCommesse.doStartInsertCommessa(activity, -1, null, true);
    }

    /**
     * metodo salva(). Conferma la selezione della commessa e ritorna il risultato
     */
    private void salva() {
        ListView list = view.findViewById(R.id.list);

        // Returns INVALID_POSITION when nothing is checked, leaving id 0 and name null.
        int position = list.getCheckedItemPosition();

        int id = 0;
        String name = null;

        if (position != ListView.INVALID_POSITION) {
            // The adapter's item id, narrowed to int. Only positive ids are resolved to a title.
            id = (int) list.getItemIdAtPosition(position);
            if (id > 0) {
                // A linear scan of the whole parsed list, not the filtered rows. With duplicate
                // ids the last matching title wins.
                for (Commessa item : commesse) {
                    if (item.getCommessaId() == id)
                        name = item.getCommessaTitolo();
                }
            }
        }

        if (mListener != null)
            mListener.onCommesseSave(id, name);
    }

    /**
     * metodo toggleEmptyList(). Aggiorna il placeholder che mostra che la lista è vuota
     */
    private void toggleEmptyList() {
        LinearLayout placeholder = view.findViewById(R.id.layout_placeholder);
        ImageView icon = view.findViewById(R.id.img_icona);
        CapsTextView subTitle = view.findViewById(R.id.subTitlePlaceholder);

        // gestisco se mostrare il placeholder per lista vuota o la lista delle commesse
        ListView list = view.findViewById(R.id.list);
        // Uses the full list, so filtering every row away keeps the list visible. A null list
        // counts as empty.
        if (commesse == null || commesse.size() == 0) {
            placeholder.setVisibility(View.VISIBLE);
            icon.setImageResource(R.drawable.icons8_opened_folder_50);
            subTitle.setText(R.string.i_progetti_verranno_visualizzati_qui);
            list.setVisibility(View.GONE);
        } else {
            placeholder.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }
}
