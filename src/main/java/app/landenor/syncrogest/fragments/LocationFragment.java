/*
 * Lets the user type or pick an address and reports it, with coordinates, to the host activity
 * through OnFinishListener. newInstance packs resource ids for the title, subtitle and info, a
 * starting address, a list of sites and an intervention into arguments that onCreateView unpacks.
 * Tapping a site that has both coordinates fills the address field and latLng. The locate icon
 * turns the device's last location into an address on a background thread. Save geocodes the typed
 * text on a background thread, then calls onLocationSave on the UI thread. The host must be a
 * MenuActivity and implement OnFinishListener, and it must be a ParentLogged for the locate icon
 * to work.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.adapter.InterventoSediAdapter;
import app.landenor.syncrogest.entities.Intervento;
import app.landenor.syncrogest.entities.Sede;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class LocationFragment extends GenericFragment
{
    private View view;
    private OnFinishListener mListener;

    /**
     * A title, subtitle or info id of zero or less hides its view.
     */
    private int title_id, subtitle_id, info_id, module_id;
    private String address;
    /**
     * Set by choosing a site, or overwritten by geocoding in salva; it is the value passed to
     * onLocationSave.
     */
    private LatLng latLng;
    private Activity activity;
    Intervento intervento;

    private LinearLayout layout_placeholder;

    private ArrayList<Sede> sedi;

    /**
     * Values travel in the arguments Bundle, so sedi and intervento must be Serializable.
     * Arguments survive when the fragment is re-created.
     */
    public static LocationFragment newInstance(int id_title, int id_subtitle, int id_info, String address, ArrayList<Sede> sedi, Intervento intervento)
    {
        LocationFragment fragment = new LocationFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", id_title);
        args.putInt("subtitle_id", id_subtitle);
        args.putInt("info_id", id_info);
        args.putString("address", address);
        args.putSerializable("intervento", intervento);
        args.putSerializable("sedi", sedi);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.frag_location, container, false);

        // Retrieve the current activity
        activity = getActivity();

        // Set up global search view in toolbar
        ((MenuActivity) activity).initGlobalSearchView((MenuActivity) activity, false);

        // The host activity must implement OnFinishListener
        mListener = (OnFinishListener) activity;

        // A missing id defaults to 0, which hides the matching view below.
        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);
        address = getArguments().getString("address");
        // Unchecked cast; the list is expected to be the one stored by newInstance.
        sedi = (ArrayList<Sede>) getArguments().getSerializable("sedi");
        intervento = (Intervento) getArguments().getSerializable("intervento");

        layout_placeholder = (LinearLayout) view.findViewById(R.id.layout_placeholder);

        // If an address has been provided from before, display it
        final EditText text_address = (EditText) view.findViewById(R.id.location);
        // A null address leaves the field as the layout defines it.
        if (address != null) text_address.setText(address);

        // Set up List view of sedi
        if (sedi != null && sedi.size() > 0) {
            final ListView listSedi = (ListView) view.findViewById(R.id.anagrafica_sedi);

            listSedi.setAdapter(new InterventoSediAdapter(activity, sedi));

            // The lambda's view parameter is the tapped row, not the fragment's view field; the
            // address text comes from that row's TextView rather than from the Sede object.
            listSedi.setOnItemClickListener((parent, view, position, id) -> {
                // Get selected site
                Sede sede = sedi.get(position);

                TextView fullAddress = view.findViewById(R.id.sede_fulladdress);

                if (sede == null)
                    return;

                Float lat = sede.getSedeLatitudine();
                Float lon = sede.getSedeLongitudine();

                // A site without both coordinates changes neither the address nor latLng.
                if (lat != null && lon != null) {
                    address = fullAddress.getText().toString();

                    latLng = new LatLng(lat, lon);

                    if (text_address != null)
                        text_address.setText(address);
                }
            });
        }

        final ImageView get_my_location_image = (ImageView) view.findViewById(R.id.set_my_location);
        // The locate icon fills only the text field; latLng is derived again by salva when the
        // user saves.
        get_my_location_image.setOnClickListener(v -> setMyLocation());

        // The placeholder is shown and the list hidden when there are no sites.
        toggleEmptyList();

        // Bottom bar
        // Cancel button
        BottomBarView bottomBarView = (BottomBarView) view.findViewById(R.id.bottom_bar);
        bottomBarView.addButton(BottomBarButton.BACK, v -> {
            // Cancel only notifies the host; nothing is saved or geocoded.
            if (mListener != null) mListener.onLocationCancel();
        });

        // Save button
        bottomBarView.addButton(BottomBarButton.SAVE, v -> salva());

        TextView tv_subtitle = (TextView) view.findViewById(R.id.dialog_subtitle);
        TextView tv_title = (TextView) view.findViewById(R.id.dialog_title);
        // The subtitle is shown only for a positive resource id.
        if (subtitle_id > 0) {
            tv_subtitle.setVisibility(View.VISIBLE);
            tv_subtitle.setText(subtitle_id);
        } else {
            tv_subtitle.setVisibility(View.GONE);
        }
        if (title_id > 0) {
            if(intervento !=null){
                // A positive counter is appended after the quantity label, so a counter of 7 gives
                // "<title> <qta_n> 7"; zero or less shows the title alone.
                if(intervento.getInterventoContatore() > 0){
                    tv_title.setText(getString(title_id)+" "+getString(R.string.qta_n)+" "+intervento.getInterventoContatore());
                }else{
                    tv_title.setText(getString(title_id));
                }
            }else {
                tv_title.setText(getString(title_id));
            }

            tv_title.setVisibility(View.VISIBLE);
        } else {
            tv_title.setVisibility(View.GONE);
        }

        final TextView dialog_info = (TextView) view.findViewById(R.id.dialog_info);
        // The info text is hidden when no positive id was given.
        if (info_id > 0) dialog_info.setText(info_id);
        else dialog_info.setVisibility(View.GONE);

        return view;
    }

    /**
     * Reads the field again at save time, so typed edits override a chosen site's text. An empty
     * field does nothing: no dialog and no listener call.
     */
    private void salva()
    {
        // Retrieve address inserted
        final EditText text_address = (EditText) view.findViewById(R.id.location);
        address = text_address.getText().toString();

        // Make sure that a string has been inserted
        if (address.length() > 0) {
            // Show loading dialog
            LoadingDialog.getLoadingDialog(activity).show();

            // Fetch lat+long from inserted address
            new Thread(() -> {
                try {
                    // The geocoded position replaces any latLng that came from a chosen site.
                    latLng = AppUtility.fromAddressToLatLng(address, activity);
                    activity.runOnUiThread(() -> {
                        // Hide loading dialog
                        LoadingDialog.getLoadingDialog(activity).dismiss();

                        // Notify parent activity
                        if (mListener != null) mListener.onLocationSave(address, latLng);
                    });
                } catch (Exception e) {
                    // On a geocoding exception the listener is still called with the typed address
                    // and latLng as it stood before, which is a site's coordinates or null.
                    activity.runOnUiThread(() -> {
                        // Hide loading dialog
                        LoadingDialog.getLoadingDialog(activity).dismiss();

                        // Notify parent activity
                        if (mListener != null) mListener.onLocationSave(address, latLng);
                    });
                }
            }).start();
        }
    }

    /**
     * Runs the location lookup and reverse geocoding off the UI thread; the dialog is dismissed on
     * the UI thread in every branch.
     */
    private void setMyLocation()
    {
        // Show loading spinner
        LoadingDialog.getLoadingDialog(activity).show();

        new Thread(() -> {
            // Get my coordinates
            Location myLocation = ((ParentLogged) activity).getLastLocation();
            if (myLocation != null) {
                // Transform coordinates into address
                try {
                    // Reverse geocode coordinates
                    String addressLine = AppUtility.fromLatLngToAddress(myLocation.getLatitude(), myLocation.getLongitude(), activity).getAddressLine(0);

                    activity.runOnUiThread(() -> {
                        // Hide loading spinner
                        LoadingDialog.getLoadingDialog(activity).dismiss();

                        // Display retrieved address
                        final EditText text_address = view.findViewById(R.id.location);
                        text_address.setText(addressLine);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.runOnUiThread(() -> {
                        // Hide loading spinner
                        LoadingDialog.getLoadingDialog(activity).dismiss();

                        // Show generic error
                        Toast.makeText(activity, R.string.inverse_geocode_failed, Toast.LENGTH_LONG).show();
                    });
                }
            } else {
                // With no last known location, the user sees the same failure toast as when
                // reverse geocoding fails.
                activity.runOnUiThread(() -> {
                    // Hide loading spinner
                    LoadingDialog.getLoadingDialog(activity).dismiss();

                    // Show generic error
                    Toast.makeText(activity, R.string.inverse_geocode_failed, Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    /**
     * Shows the marker placeholder when there are no sites; otherwise it hides the placeholder and
     * shows the list.
     */
    private void toggleEmptyList()
    {
        // View placeholder
        LinearLayout placeholder = (LinearLayout) view.findViewById(R.id.layout_placeholder);
        // Image view
        ImageView imageView = (ImageView) view.findViewById(R.id.img_icona);
        // Text view
        CapsTextView txt_placeholder_subtitle = (CapsTextView) view.findViewById(R.id.subTitlePlaceholder);

        // Obtain sediListView
        ListView listSedi = (ListView) view.findViewById(R.id.anagrafica_sedi);

        if (sedi == null || sedi.size() == 0) {
            placeholder.setVisibility(View.VISIBLE);
            // Set icon
            imageView.setImageResource(R.drawable.icons8_marker_50);
            // Set text
            txt_placeholder_subtitle.setText(R.string.la_lista_dei_luoghi_verra_visualizzata_qui);
            // Hide sedi list view
            listSedi.setVisibility(View.GONE);
        } else {
            placeholder.setVisibility(View.GONE);
            listSedi.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the host activity, which receives the final address and coordinates or a
     * cancel.
     */
    public interface OnFinishListener
    {
        void onLocationSave(String address, LatLng latLng);
        void onLocationCancel();
    }
}
