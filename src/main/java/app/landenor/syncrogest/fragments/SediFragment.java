/*
 * Lists the sedi passed in through newInstance and returns the one the user picks to the hosting
 * activity through OnFinishListener. Tapping a row returns that sede, while SAVE returns the first
 * one, or cancels when the list is empty. The list and the empty-state placeholder are shown one
 * at a time, chosen by whether the list has items. The title, subtitle and info labels follow the
 * same show-or-hide rules as the other dialog fragments, with info always hidden.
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
import app.landenor.syncrogest.adapter.FilterSediAdapter;
import app.landenor.syncrogest.entities.Sede;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;

import java.util.ArrayList;

public class SediFragment extends GenericFragment {

    private View view;
    private Activity activity;
    private int title_id;
    private int subtitle_id;
    private int info_id;
    private int module_id;
    private ArrayList<Sede> sedi;
    private OnFinishListener mListener;

    /**
     * The sedi list is stored as a Serializable, so the fragment works on its own deserialized
     * list, not on the caller's instance.
     */
    public static SediFragment newInstance(int titleResource, int subTitleResource, ArrayList<Sede> sedi, int mod) {

        SediFragment SediFragment = new SediFragment();

        Bundle args = new Bundle();
        args.putInt("title_id", titleResource);
        args.putInt("subtitle_id", subTitleResource);
        args.putSerializable("sedi", sedi);
        args.putInt("module_id", mod);

        SediFragment.setArguments(args);

        return SediFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.frag_filter_list, container, false);
        activity = getActivity();
        // The host activity must implement OnFinishListener, or this cast throws
        // ClassCastException when the view is created.
        mListener = (OnFinishListener) activity;

        // get info dialog
        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        // Fixed at 0, so the dialog_info label below is always hidden.
        info_id = 0;
        sedi = (ArrayList<Sede>) getArguments().getSerializable("sedi");
        // A missing module number defaults to 0, which leaves the " n°" title suffix off.
        module_id = getArguments().getInt("module_id", 0);

        ListView listaSedi = view.findViewById(R.id.list);

        FilterSediAdapter adapter = new FilterSediAdapter(activity, sedi, listaSedi);
        listaSedi.setAdapter(adapter);

        // The click position indexes the same sedi list the adapter was built from, so salva
        // returns the sede shown in that row.
        listaSedi.setOnItemClickListener((parent, view, position, id) -> {
            salva(position);
        });

        toggleEmptyList();

        BottomBarView bottomBar = (BottomBarView) view.findViewById(R.id.bottom_bar);

        bottomBar.addButton(BottomBarButton.BACK, v -> {
            if (mListener != null) {
                mListener.onSediCancel();
            }
        });

        // SAVE passes the first sede in the list, or cancels when there is none.
        bottomBar.addButton(BottomBarButton.SAVE, v -> {
            if (sedi != null && !sedi.isEmpty()) {
                salva(0);
            } else if (mListener != null) {
                mListener.onSediCancel();
            }
        });

        // show title if any
        TextView tvTitle = view.findViewById(R.id.dialog_title);
        if (this.title_id > 0) {
            if (module_id > 0) {
                tvTitle.setText(getString(this.title_id) + " n°" + module_id);
            } else {
                tvTitle.setText(getString(this.title_id));
            }
        } else
            tvTitle.setVisibility(View.GONE);

        // show subtitle if any
        TextView tvSubTitle = view.findViewById(R.id.dialog_subtitle);
        if (this.subtitle_id > 0)
            tvSubTitle.setText(this.subtitle_id);
        else
            tvSubTitle.setVisibility(View.GONE);

        // show info if any
        TextView tvInfo = view.findViewById(R.id.dialog_info);
        if (this.info_id > 0)
            tvInfo.setText(this.info_id);
        else
            tvInfo.setVisibility(View.GONE);

        return view;
    }

    /**
     * Passes the sede at pos to the listener; nothing is copied, so the receiver gets the instance
     * held in sedi.
     */
    private void salva(int pos) {

        if (mListener != null) {
            mListener.onSediSave(sedi.get(pos));
        }

    }


    private void toggleEmptyList() {

        LinearLayout placeholderLayout = view.findViewById(R.id.layout_placeholder);
        ImageView img = view.findViewById(R.id.img_icona);
        CapsTextView subTitle = view.findViewById(R.id.subTitlePlaceholder);
        ListView listaSedi = view.findViewById(R.id.list);

        // A null or empty list hides the ListView and shows the placeholder icon and text;
        // otherwise the placeholder is hidden.
        if (sedi == null || sedi.size() == 0) {
            placeholderLayout.setVisibility(View.VISIBLE);
            img.setImageResource(R.drawable.icons8_marker_50);
            subTitle.setText(R.string.le_sedi_verranno_visualizzate_qui);
            listaSedi.setVisibility(View.GONE);

        } else {
            placeholderLayout.setVisibility(View.GONE);
            listaSedi.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must be implemented by the host activity: onSediSave gets the chosen sede, and onSediCancel
     * covers BACK and SAVE on an empty list.
     */
    public interface OnFinishListener {
        void onSediSave(Sede sede);

        void onSediCancel();

    }
}
