package app.landenor.syncrogest.utils.common;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.widget.Toast;

import app.landenor.syncrogest.R;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Wraps the platform Geocoder and reports failures with a short Toast instead of an exception.
 * Toasts need a thread with a Looper.
 */
public class MapGeocoder {

    private Context ctx;

    /**
     * Istanzia il geocoder di mappa con un apposito contesto
     * @param ctx
     * Contesto relativo all'applicazione o all'activity.
     */
    public MapGeocoder(Context ctx) {
        super();
        this.ctx = ctx;
    }

    /**
     * Geocoding: ottieni le coordinate di un indirizzo sotto forma di LatLng
     * !!!ATTENZIONE!!! puo' causare eccezioni e il completamento dell'operazione non è garantito
     *
     * @param address
     * L'indirizzo da cercare.
     * @return
     * Le coordinate di quell'indirizzo incapsulate in un oggetto LatLng,
     * oppure null, nel caso in cui il geocoding
     * non abbia avuto successo.
     */
    public LatLng geocode(String address) {
        // Returns null for a null or empty address, an empty result, or an IOException. Each of
        // those cases shows the same "address not found" toast.
        LatLng coord = null;
        // verifica che la stringa dell'indirizzo non sia vuota
        if (address != null && address.length() > 0) {
            try {
                // The lookup asks for at most one result and blocks until the geocoding service
                // answers.
                List<Address> res = new Geocoder(ctx, Locale.getDefault())
                        .getFromLocationName(address, 1);
                if (res != null && res.size() > 0) {
                    Address addr = res.get(0);
                    Double lat = addr.getLatitude();
                    Double lng = addr.getLongitude();
                    coord = new LatLng(lat, lng);
                } else
                    Toast.makeText(ctx, R.string.indirizzo_non_trovato,
                            Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Toast.makeText(ctx, R.string.indirizzo_non_trovato,
                        Toast.LENGTH_SHORT).show();
            }
        } else
            Toast.makeText(ctx, R.string.indirizzo_non_trovato,
                    Toast.LENGTH_SHORT).show();

        return coord;
    }

    /**
     * Geocoding inverso: dalle coordinate di un punto l'indirizzo corrispondente
     * !!!ATTENZIONE!!! puo' causare eccezioni e il completamento dell'operazione non è garantito
     * @param coord
     * Le coordinate del punto.
     * @return
     * L'indirizzo stradale corrispondente ai punti, oppure null se non sono state individuate informazioni utili
     * con cui costruire una stringa di indirizzo.
     */
    public String inverseGeocode(LatLng coord) {
        // coord must not be null. The Location overload checks for null before calling this one.
        String address = null;
        try {
            // ottieni una lista di indirizzi corrispondenti alle coordinate;
            // a noi serve solo il primo, basta scegliere un parametro maxResults pari a 1
            List<Address> res = new Geocoder(ctx, Locale.getDefault()).getFromLocation(
                    coord.latitude, coord.longitude, 1);
            if (res != null && res.size() > 0) {
                Address addr = res.get(0);
                // The first address line is used, with the locality appended when there is one.
                // For example, "Via Roma 1" plus locality "Milano" gives "Via Roma 1, Milano".
                address = addr.getAddressLine(0);
                // se disponibile, aggiungere l'informazione sulla localita'
                if (addr.getLocality() != null &&
                        addr.getLocality().length() > 0)
                    address += ", " + addr.getLocality();
            } else
                Toast.makeText(ctx, R.string.coordinate_non_trovate,
                        Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(ctx, R.string.coordinate_non_trovate,
                    Toast.LENGTH_SHORT).show();
        }

        return address;
    }

    /**
     * Geocoding inverso: dalle coordinate di un punto l'indirizzo corrispondente
     * !!!ATTENZIONE!!! puo' causare eccezioni e il completamento dell'operazione non è garantito
     * @param coord
     * Le coordinate del punto.
     * @return
     * L'indirizzo stradale corrispondente ai punti, oppure null se non sono state individuate informazioni utili
     * con cui costruire una stringa di indirizzo.
     */
    public String inverseGeocode(Location coord) {
        String address = null;

        // A null Location returns null without showing any toast.
        if (coord != null) {
            address = inverseGeocode(new LatLng(coord.getLatitude(), coord.getLongitude()));
        }

        return address;
    }
}
