/*
 * Shows the checklists cached in the "checklist_list" preferences section as a searchable
 * single-pick list and hands the picked checklist back to the host activity. newInstance stores
 * title, subtitle, info, preselected id and counter in the arguments Bundle, and onCreateView
 * reads them back. onCreateView then parses the cached JSON with Gson, fills a
 * FilterCheckListAdapter, marks the preselected row and wires search, row clicks and the back
 * button. A row click runs salva, which turns the checked row into an id and name through the
 * shared checklists field and calls onChecklistSave; back calls onChecklistCancel. The host must
 * be a MenuActivity that implements OnFinishListener.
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
import app.landenor.syncrogest.adapter.FilterCheckListAdapter;
import app.landenor.syncrogest.entities.Checklist;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Frammento contenente la lista delle checklist
 */
public class ChecklistFragment extends GenericFragment {
    /**
     * Host activity, cast in onCreateView both to the listener and to MenuActivity.
     */
    private Activity activity;
    private OnFinishListener mListener;
    /**
     * Root of the inflated layout, kept so salva and toggleEmptyList can look up the list and
     * placeholder views after onCreateView returns.
     */
    private View view;

    /**
     * Id of the checklist to preselect; 0 or less means no row is marked.
     */
    private int checked_id;
    private int title_id;
    private int subtitle_id;
    private int info_id;
    /**
     * When greater than 0 it is appended to the title after " n°".
     */
    private long contatore;
    /**
     * Parsed from the cached JSON and null if that JSON is missing. It is the full, unfiltered
     * list that salva and toggleEmptyList work on.
     */
    private ArrayList<Checklist> checklists;

    /**
     * interfaccia per la gestione del salvataggio o meno della selezione
     */
    public interface OnFinishListener {
        void onChecklistCancel();
        /**
         * Receives id 0 and a null name when no row is checked or the checked id is not positive.
         */
        void onChecklistSave(int id, String name);
    }

    /**
     * nuova istanza di questo frammento
     *
     * @param title_id    id della stringa col titolo del frammento
     * @param subtitle_id id della stringa con il sottotitolo del frammento
     * @param info_id     id della stringa con l'info del frammento
     * @param checked_id  id checklist selezionato
     * @param contatore   contatore
     * @return nuova istanza di ChecklistFragment
     */
    public static ChecklistFragment newInstance(int title_id, int subtitle_id, int info_id, int checked_id, long contatore) {
        ChecklistFragment fragment = new ChecklistFragment();
        // The keys written here must match the ones read back in onCreateView. A resource id of 0
        // hides the matching text view.
        Bundle arguments = new Bundle();
        arguments.putInt("title_id", title_id);
        arguments.putInt("subtitle_id", subtitle_id);
        arguments.putInt("info_id", info_id);
        arguments.putInt("checked_id", checked_id);
        arguments.putLong("contatore", contatore);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_filter_list, container, false);
        activity = getActivity();
        // Unchecked cast: a host that does not implement OnFinishListener fails here with a
        // ClassCastException, and the MenuActivity cast below fails the same way for other hosts.
        mListener = (OnFinishListener) activity;

        MenuActivity menuActivity = (MenuActivity) activity;
        menuActivity.initLocalSearchView(R.string.cerca_in_checklist, new ParentLogged.OnSearchListener() {
            @Override
            public void onSearch(String query) {
                // The adapter is looked up on each query, so the filter always acts on whatever
                // adapter the list holds at that moment.
                FilterCheckListAdapter adapter = (FilterCheckListAdapter) ((ListView) view.findViewById(R.id.list)).getAdapter();
                adapter.getFilter().filter(query);
            }

            @Override
            public void onCancel() {

            }
        });

        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);

        // se i dati non sono disponibili mostro un errore e chiudo
        String json = AppPreferences.getDataFromSection(activity, "checklist_list");
        // The early return leaves the list without an adapter and skips the bottom bar and titles.
        // The activity is finished only when the dialog button is pressed.
        if (json == null) {
            Dialogs.showDialogButtonOK(getActivity(), getString(R.string.info), getString(R.string.errore_caricamento_info_retry), (dialog, which) -> {
                dialog.dismiss();
                activity.finish();
            });
            return view;
        }

        checked_id = getArguments().getInt("checked_id", 0);
        contatore = getArguments().getLong("contatore", 0);

        // The anonymous subclass keeps the generic element type, so Gson builds Checklist objects
        // rather than generic maps.
        Type listType = new TypeToken<ArrayList<Checklist>>() {}.getType();
        checklists = new Gson().fromJson(json, listType);

        ListView list = view.findViewById(R.id.list);

        // carico la lista
        list.setAdapter(new FilterCheckListAdapter(activity, checklists, list));

        // evidenzio il corrente
        if (checked_id > 0) {
            FilterCheckListAdapter adp = (FilterCheckListAdapter) list.getAdapter();
            // A result of -1 or below means the id is not in the list, so nothing is marked.
            // Otherwise the row is checked and scrolled to the top of the view.
            int position = adp.getPositionById(checked_id);
            if (position > -1) {
                list.setItemChecked(position, true);
                list.setSelectionFromTop(position, 0);
            }
        }

        // Called after parsing so the placeholder matches the size of the parsed list.
        toggleEmptyList();

        // salva reads the list's checked position, not the clicked position passed here, so the
        // result follows the ListView's check state.
        list.setOnItemClickListener((parent, view, position, id) -> salva());

        BottomBarView bottomBar = view.findViewById(R.id.bottom_bar);
        bottomBar.addButton(BottomBarButton.BACK, button -> {
            if (mListener != null)
                mListener.onChecklistCancel();
        });

        TextView title = view.findViewById(R.id.dialog_title);
        if (title_id > 0) {
            // Example: with contatore 3 the title is the resource text followed by " n°3"; with 0
            // only the resource text is shown.
            if (contatore > 0) {
                title.setText(getString(this.title_id) + " n°" + contatore);
            } else {
                title.setText(getString(title_id));
            }
        } else {
            title.setVisibility(View.GONE);
        }

        TextView subtitle = view.findViewById(R.id.dialog_subtitle);
        if (subtitle_id > 0) {
            subtitle.setText(subtitle_id);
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

    /**
     * metodo salva(). Conferma la selezione della checklist e ritorna il risultato
     */
    private void salva() {
        ListView list = view.findViewById(R.id.list);

        // Returns INVALID_POSITION when no row is checked, which leaves id 0 and name null.
        int position = list.getCheckedItemPosition();

        int id = 0;
        String name = null;

        if (position != ListView.INVALID_POSITION) {
            // The row id comes from the adapter's item id, narrowed to int. Only positive ids are
            // looked up for a name.
            id = (int) list.getItemIdAtPosition(position);
            if (id > 0) {
                // Scans the full parsed list rather than the filtered rows. If several checklists
                // share the id, the last one's name wins.
                for (Checklist item : checklists) {
                    if (item.getId() == id)
                        name = item.getNome();
                }
            }
        }

        if (mListener != null)
            mListener.onChecklistSave(id, name);
    }

    /**
     * metodo toggleEmptyList(). Aggiorna il placeholder che mostra che la lista è vuota
     */
    private void toggleEmptyList() {
        LinearLayout placeholder = view.findViewById(R.id.layout_placeholder);
        ImageView icon = view.findViewById(R.id.img_icona);
        CapsTextView subTitle = view.findViewById(R.id.subTitlePlaceholder);

        // gestisco se mostrare il placeholder per lista vuota o la lista delle checklist
        ListView list = view.findViewById(R.id.list);
        // The decision uses the full parsed list, so a search that filters every row away does not
        // bring up the placeholder. A null list counts as empty.
        if (checklists == null || checklists.size() == 0) {
            placeholder.setVisibility(View.VISIBLE);
            icon.setImageResource(R.drawable.icons_checklist);
            subTitle.setText(R.string.le_checklist_veranno_visualizzate_qui);
            list.setVisibility(View.GONE);
        } else {
            placeholder.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }
}
