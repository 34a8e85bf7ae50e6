/*
 * Shows a multi-select list of Mezzo items and reports the chosen ids back to the host activity.
 * newInstance packs the titles, the list, the previously checked ids and a module number into the
 * arguments Bundle. onCreateView reads them back, fills the ListView through FilterMezziAdapter,
 * re-checks the earlier selection and wires the bottom bar. Save walks the checked positions and
 * passes their ids to OnFinishListener.onMezziSave, while Back calls onMezziCancel. The host
 * activity must be a MenuActivity that also implements OnFinishListener.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.adapter.FilterMezziAdapter;
import app.landenor.syncrogest.entities.Mezzo;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;

import java.util.ArrayList;

public class MezziFragment extends GenericFragment
{
    /**
     * Callbacks the host activity must implement; onCreateView casts the activity to this type, so
     * any other host fails with a ClassCastException.
     */
    public interface OnFinishListener
    {
        /**
         * Receives the ids of the checked rows in list order, and an empty list when nothing is
         * checked.
         */
        void onMezziSave(ArrayList<Integer> mezzi_selezionati);
        void onMezziCancel();
    }

    private int title_id;
    private int subtitle_id;
    private int info_id;
    private OnFinishListener mListener;
    private ArrayList<Mezzo> mezzi;
    private ArrayList<Integer> checked_ids;
    private Activity activity;
    private View view;
    /**
     * Appended to the title when positive; defaults to -1 when the key is absent.
     */
    private int module_id;

    public static MezziFragment newInstance(int title_id, int subtitle_id, int info_id, ArrayList<Mezzo> mezzi, ArrayList<Integer> checked_ids, int module_id)
    {
        MezziFragment fragment = new MezziFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle_id);
        args.putInt("info_id", info_id);
        args.putSerializable("mezzi", mezzi);
        args.putIntegerArrayList("mezzi_ids", checked_ids);
        args.putInt("module_id", module_id);
        fragment.setArguments(args);
        return fragment;
    }

    public MezziFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.frag_filter_list, container, false);

        activity = getActivity();
        mListener = (OnFinishListener) activity;

        ((MenuActivity) activity).initGlobalSearchView((MenuActivity) activity, false);

        // Arguments are read on every view creation, so the fragment must be built through
        // newInstance; a zero resource id hides the matching text further down.
        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);
        mezzi = (ArrayList<Mezzo>) getArguments().getSerializable("mezzi");
        checked_ids = getArguments().getIntegerArrayList("mezzi_ids");
        module_id = getArguments().getInt("module_id", -1);

        ListView list_mezzi = (ListView) view.findViewById(R.id.list);
        // Multiple choice mode makes the ListView remember the checked positions that salva reads
        // later.
        list_mezzi.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        FilterMezziAdapter adapter_mezzi = new FilterMezziAdapter(activity, mezzi, list_mezzi);
        list_mezzi.setAdapter(adapter_mezzi);

        //Imposta i mezzi precedentemente selezionati (se ce ne sono)
        if(checked_ids != null && checked_ids.size() > 0)
        {
            for(Integer mezzo_id : checked_ids)
            {
                // The adapter maps an id to its row position; a negative result means the id is
                // not in the list, so that id is skipped.
                int position = ((FilterMezziAdapter)list_mezzi.getAdapter()).getPositionById(mezzo_id);
                if(position > -1)
                    list_mezzi.setItemChecked(position, true);
            }
        }

        toggleEmptyList();

        BottomBarView bbv_top_menu = (BottomBarView) view.findViewById(R.id.bottom_bar);
        // Back only notifies cancel; nothing is collected from the list.
        bbv_top_menu.addButton(BottomBarButton.BACK, ( v-> { if(mListener != null) mListener.onMezziCancel(); } ));
        bbv_top_menu.addButton(BottomBarButton.SAVE, ( v-> salva() ));

        TextView tv_title = (TextView) view.findViewById(R.id.dialog_title);
        if(title_id > 0)
        {
            // For example, a title "X" with module_id 3 shows "X n°3"; with the default -1 only
            // the title shows.
            if(module_id > 0)
                tv_title.setText(getString(title_id) + " n°" + module_id);
            else
                tv_title.setText(getString(title_id));
        }
        else
        {
            tv_title.setVisibility(View.GONE);
        }

        TextView tv_subtitle = (TextView) view.findViewById(R.id.dialog_subtitle);
        if(subtitle_id > 0)
            tv_subtitle.setText(subtitle_id);
        else
            tv_subtitle.setVisibility(View.GONE);

        TextView tv_info = (TextView) view.findViewById(R.id.dialog_info);
        if(info_id > 0)
            tv_info.setText(info_id);
        else
            tv_info.setVisibility(View.GONE);

        return view;
    }

    /**
     * Walks positions 0 to mezzi.size()-1 and reads each one from the ListView's checked-positions
     * map, where positions never touched read as false. The result follows list order, not the
     * order of the original checked_ids: rows 0 and 2 checked give [id of row 0, id of row 2].
     */
    private void salva()
    {
        ListView list_mezzi = (ListView) view.findViewById(R.id.list);
        SparseBooleanArray checked_mezzi = list_mezzi.getCheckedItemPositions();

        ArrayList<Integer> selezionati = new ArrayList<>();

        for(int i=0; i<mezzi.size(); i++)
            if(checked_mezzi.get(i)) selezionati.add(mezzi.get(i).getId());

        if(mListener != null) mListener.onMezziSave(selezionati);
    }

    /**
     * Shows a placeholder with a van icon and a message instead of the list when mezzi is null or
     * empty, and shows the list otherwise.
     */
    private void toggleEmptyList()
    {
        LinearLayout layout_placeholder = (LinearLayout) view.findViewById(R.id.layout_placeholder);
        ImageView img_icona = (ImageView) view.findViewById(R.id.img_icona);
        CapsTextView subTitlePlaceholder = (CapsTextView) view.findViewById(R.id.subTitlePlaceholder);
        ListView list = (ListView) view.findViewById(R.id.list);

        if(mezzi == null || mezzi.size() == 0)
        {
            layout_placeholder.setVisibility(View.VISIBLE);
            img_icona.setImageResource(R.drawable.icons8_van_50);
            subTitlePlaceholder.setText(R.string.la_lista_dei_mezzi_verra_visualizzati_qui);

            list.setVisibility(View.GONE);
        }
        else
        {
            layout_placeholder.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }
}
