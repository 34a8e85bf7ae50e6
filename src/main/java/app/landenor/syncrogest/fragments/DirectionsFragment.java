/*
 * Lets the user pick a start and a destination address and opens a Google Maps directions URL for
 * the two coordinates with ACTION_VIEW. The destination can be typed, or taken from the sedi list,
 * where a tap stores that sede's address text and its coordinates together so salva can skip
 * geocoding it. The host activity must be a MenuActivity that implements OnFinishListener. It gets
 * onDirectionsCancel from BACK and onDirectionsSave after a directions attempt that raises no
 * exception. The start address passed to newInstance is also kept in a static field, and the
 * current-position icon restores it from there.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.adapter.InterventoSediAdapter;
import app.landenor.syncrogest.entities.Sede;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class DirectionsFragment extends GenericFragment {

    /**
     * Set by casting the host activity in onCreateView, so a host that does not implement
     * OnFinishListener throws ClassCastException there.
     */
    private OnFinishListener mListener;
    private int title_id;
    private int subtitle_id;
    private int info_id;
    private int module_id;
    private View view;
    private Activity activity;
    private String saddr, daddr;
    /**
     * daddr_latlng is valid only while daddr still matches the text it was stored with; salva
     * discards it once the field text differs.
     */
    private LatLng saddr_latlng, daddr_latlng;
    /**
     * Static, so every instance shares it. A later newInstance with a non-null saddr replaces it,
     * and a null saddr keeps the previous value.
     */
    static String startAddress;
    EditText start_location, end_location;
    ImageView current_position;
    private ArrayList<Sede> sedi;
    /**
     * When isCurrentPosition is true, salva takes the start point from currentLocation instead of
     * geocoding the field. If currentLocation is null, the previous saddr_latlng is kept.
     */
    boolean isCurrentPosition = false;
    Location currentLocation = null;

    public static DirectionsFragment newInstance(int title_id, int subtitle_id, int info_id, String saddr, String daddr, ArrayList<Sede> sedi, int module_id) {

        DirectionsFragment fragment = new DirectionsFragment();
        Bundle args = new Bundle();

        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle_id);
        args.putInt("info_id", info_id);
        args.putString("saddr", saddr);

        if (saddr != null) {
            DirectionsFragment.startAddress = saddr;
        }

        args.putInt("module_id", module_id);
        args.putString("daddr", daddr);
        args.putSerializable("sedi", sedi);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty public constructor the system uses to recreate the fragment; all inputs come from the
     * arguments set by newInstance.
     */
    public DirectionsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.frag_directions, container, false);

        activity = getActivity();
        mListener = (OnFinishListener) activity;

        ((MenuActivity) activity).initGlobalSearchView((MenuActivity) activity, false);

        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);
        saddr = getArguments().getString("saddr");
        daddr = getArguments().getString("daddr");
        sedi = (ArrayList<Sede>) getArguments().getSerializable("sedi");
        module_id = getArguments().getInt("module_id", 0);

        start_location = (EditText) view.findViewById(R.id.saddr);

        if (saddr != null) {
            start_location.setText(saddr);
        }

        end_location = (EditText) view.findViewById(R.id.daddr);
        current_position = (ImageView) view.findViewById(R.id.current_position);

        if (daddr != null) {
            end_location.setText(daddr);
        }

        // The adapter and tap handler are installed only for a non-empty list; toggleEmptyList
        // handles visibility separately.
        if (sedi != null) {

            if (sedi.size() > 0) {

                ListView anagrafica_sedi = (ListView) view.findViewById(R.id.anagrafica_sedi);
                anagrafica_sedi.setAdapter(new InterventoSediAdapter(activity, sedi));

                anagrafica_sedi.setOnItemClickListener((arg0, arg1, position, arg3) -> {

                    // The address text comes from the tapped row's view and the coordinates from
                    // the Sede. Storing both together lets salva reuse the coordinates while the
                    // field text is unchanged. A null latitude or longitude throws when it is
                    // unboxed into LatLng.
                    Sede sede = sedi.get(position);
                    TextView sede_fulladdress = (TextView) arg1.findViewById(R.id.sede_fulladdress);

                    Float sede_lat = sede.getSedeLatitudine();
                    Float sede_lon = sede.getSedeLongitudine();
                    daddr = sede_fulladdress.getText().toString();
                    daddr_latlng = new LatLng(sede_lat, sede_lon);

                    end_location.setText(daddr);
                });
            }
        }

        toggleEmptyList();

        BottomBarView bottomBar = (BottomBarView) view.findViewById(R.id.bottom_bar);

        bottomBar.addButton(BottomBarButton.BACK, v -> {
            if (mListener != null) {
                mListener.onDirectionsCancel();
            }
        });

        bottomBar.addButton(BottomBarButton.DIRECTIONS, v -> salva());

        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);

        if (title_id > 0) {

            if (module_id > 0) {
                // Example: module_id 42 appends " n°42" to the title text; a module_id of zero or
                // less shows the title alone.
                dialog_title.setText(getString(title_id) + " n°" + module_id);
            } else {
                dialog_title.setText(getString(title_id));
            }

        } else {
            dialog_title.setVisibility(View.GONE);
        }

        TextView dialog_subtitle = (TextView) view.findViewById(R.id.dialog_subtitle);

        if (subtitle_id > 0) {
            dialog_subtitle.setText(subtitle_id);
        } else {
            dialog_subtitle.setVisibility(View.GONE);
        }

        TextView dialog_info = (TextView) view.findViewById(R.id.dialog_info);

        if (info_id > 0) {
            dialog_info.setText(info_id);
        } else {
            dialog_info.setVisibility(View.GONE);
        }

        current_position.setOnClickListener(view -> {
            currentPositionClicked();
        });

        return view;
    }

    /**
     * Puts the shared startAddress back into the start field; if no start address has ever been
     * given, the field keeps its current text.
     */
    private void currentPositionClicked() {

        if (startAddress != null) {
            start_location.setText(startAddress);
        }
    }

    /**
     * The start field is geocoded from its current text, and so is the destination unless a sede
     * tap stored coordinates for that same text. The listener's onDirectionsSave runs only
     * after a directions attempt.
     */
    private void salva() {

        String end_text = end_location.getText().toString();
        // Example: the user taps a sede, which stores its text and coordinates, and then edits the
        // field. The texts no longer match, so the stored coordinates are dropped and the new text
        // is geocoded below.
        if (!end_text.equals(daddr)) {
            daddr_latlng = null;
        }
        daddr = end_text;
        saddr = start_location.getText().toString();

        // A field holding only whitespace counts as empty: a dialog is shown and the method stops
        // before any geocoding or listener call.
        if (saddr.trim().isEmpty() || daddr.trim().isEmpty()) {
            Dialogs.showDialogButtonOK(activity, getString(R.string.attenzione), getString(R.string.indirizzo_di_origine_destinazione_required));
            return;
        }

        if (!isCurrentPosition) {

            try {

                // If geocoding the start fails, a dialog is shown and the method returns, so the
                // listener is not told.
                saddr_latlng = AppUtility.fromAddressToLatLng(saddr, activity);

            } catch (Exception e) {

                e.printStackTrace();
                Dialogs.showDialogButtonOK(activity, getString(R.string.attenzione), getString(R.string.inverse_geocode_failed));
                return;
            }

        } else {

            if (currentLocation != null) {
                saddr_latlng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            }
        }

        try {

            // The destination is geocoded from the field text unless coordinates are already
            // stored for that same text.
            if (daddr_latlng == null) {
                daddr_latlng = AppUtility.fromAddressToLatLng(daddr, activity);
            }
            // getDirections does nothing when either point is null, yet onDirectionsSave still
            // runs afterwards.
            getDirections(saddr_latlng, daddr_latlng);

            if (mListener != null) {
                mListener.onDirectionsSave();
            }

        } catch (Exception e) {

            e.printStackTrace();
            Dialogs.showDialogButtonOK(activity, getString(R.string.attenzione), getString(R.string.inverse_geocode_failed));
        }
    }

    private void getDirections(LatLng saddr_latlng, LatLng daddr_latlng) {

        // Any exception from parsing or starting the intent, such as having no app to handle it,
        // reaches salva's catch and shows the geocoding-failed dialog.
        if (saddr_latlng != null && daddr_latlng != null) {

            // The points are sent as lat,lon pairs. For example, start 45.1,9.2 and destination
            // 45.3,9.4 give saddr=45.1,9.2&daddr=45.3,9.4.
            Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?saddr=" + saddr_latlng.latitude + "," + saddr_latlng.longitude + "&daddr=" + daddr_latlng.latitude + "," + daddr_latlng.longitude);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            activity.startActivity(mapIntent);
        }
    }

    /**
     * A null sedi list leaves the list visible with no placeholder. An empty list hides it and
     * shows the marker placeholder with its hint text.
     */
    private void toggleEmptyList() {

        LinearLayout layout_placeholder = (LinearLayout) view.findViewById(R.id.layout_placeholder);
        ImageView img_icona = (ImageView) view.findViewById(R.id.img_icona);
        CapsTextView subTitlePlaceholder = (CapsTextView) view.findViewById(R.id.subTitlePlaceholder);
        ListView anagrafica_sedi = (ListView) view.findViewById(R.id.anagrafica_sedi);

        if (sedi != null) {

            if (sedi.size() == 0) {

                layout_placeholder.setVisibility(View.VISIBLE);
                img_icona.setImageResource(R.drawable.icons8_marker_50);
                subTitlePlaceholder.setText(R.string.le_sedi_verranno_visualizzate_qui);
                anagrafica_sedi.setVisibility(View.GONE);

            } else {

                layout_placeholder.setVisibility(View.GONE);
                anagrafica_sedi.setVisibility(View.VISIBLE);
            }

        } else {
            layout_placeholder.setVisibility(View.GONE);
            anagrafica_sedi.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the host activity. onDirectionsSave follows a directions attempt that got
     * past validation and geocoding without an exception, and onDirectionsCancel comes from the
     * BACK button.
     */
    public interface OnFinishListener {

        void onDirectionsSave();

        void onDirectionsCancel();
    }
}
