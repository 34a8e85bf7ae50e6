/*
 * Base activity for logged-in screens that sets up a static bitmap memory cache, location tracking
 * and the search bar shared by its subclasses. Local search hands each text change, or only the
 * keyboard search key, to an OnSearchListener, with an optional 500 ms debounce. Global search
 * runs doSearch on the search key or a scanned code, starting one filtered request per category
 * the user may read and showing a spinner and then a count in each row; tapping a row opens that
 * category. Location starts from the best provider's last known fix in connected(), is refreshed
 * by fused updates into mLastLocation, and is read through getLastLocation, which prefers
 * currentLocation. openDirectionsDialog turns that fix into an origin address on a worker thread
 * and launches the directions subsection.
 */
package app.landenor.syncrogest.activities;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.LruCache;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.landenor.syncrogest.Application;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Azienda;
import app.landenor.syncrogest.entities.Sede;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.entities.interfaces.DirectionListener;
import app.landenor.syncrogest.entities.interfaces.MyPermissionCheckerListener;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.android.Coding;
import app.landenor.syncrogest.utils.common.AnalyticsUtils;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.KeyboardUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsClienti;
import app.landenor.syncrogest.webservice.WsCommesse;
import app.landenor.syncrogest.webservice.WsCommon;
import app.landenor.syncrogest.webservice.WsContatti;
import app.landenor.syncrogest.webservice.WsCrm;
import app.landenor.syncrogest.webservice.WsImpianti;
import app.landenor.syncrogest.webservice.WsInterventi;
import app.landenor.syncrogest.webservice.WsProdotti;
import app.landenor.syncrogest.webservice.WsTicket;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the play-services LocationListener so that onLocationChanged, at the end of the
 * class, can record a fix in currentLocation, which getLastLocation returns ahead of
 * mLastLocation.
 */
public class ParentLogged extends ParentUnlogged implements com.google.android.gms.location.LocationListener {

    private static final String TAG = "parent-logged";


    /**
     * Action codes for checkLocationPermission: once permission is granted, START_LOCATION_UPDATES
     * runs locationUpdates() and ON_CONNECTED runs connected(). They are switch cases, so each
     * value must stay distinct.
     */
    private static final int START_LOCATION_UPDATES = 0;
    private static final int ON_CONNECTED = 1;

    /**
     * Request code used by directionsDialog when it starts SubSectionActivity, so subclasses can
     * recognise the directions result in onActivityResult.
     */
    public static final int SUBSECTION_DIRECTIONS_REQUEST = 11000;

    protected static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    protected static final long FASTEST_INTERVAL = 1000;
    /**
     * Interval in milliseconds passed to LocationRequest.Builder in requestLocationUpdate; 5000
     * asks for a fix about every five seconds.
     */
    protected static final long UPDATE_INTERVAL = 5000;

    protected DrawerLayout navigation_drawer;
    /**
     * Created in locationUpdates as a lambda that copies each fix into mLastLocation; the fused
     * callback below forwards to it.
     */
    private LocationListener mLocationListener;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Built by requestLocationUpdate before permission is checked, then read by locationUpdates,
     * so locationUpdates depends on it having been set.
     */
    private LocationRequest mLocationRequest;
    /**
     * Non-null only after locationUpdates has run, and then mFusedLocationClient is set too;
     * requestLocationUpdate and removeLocationUpdate use it to tell whether updates were
     * registered.
     */
    LocationCallback locationCallback;

    /**
     * Written only by onLocationChanged; getLastLocation returns it in preference to
     * mLastLocation.
     */
    protected Location currentLocation;

    /**
     * Returns the field as it is, without the permission check that getLastLocation applies, and
     * may be null.
     */
    public Location getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Alias of this, used inside lambdas and on the worker thread of openDirectionsDialog where a
     * Context or Activity is needed.
     */
    private Activity me = this;
    private int mAction = -1;

    Tracker mTracker;
    // tracker synchronika
    @Override
    public Tracker getTracker() {
        // Fetched once from the Application and cached, so onCreate and sendScreen share one
        // instance; the cast throws ClassCastException if the running application object is not
        // app.landenor.syncrogest.Application.
        if (mTracker == null) {
            // Get the shared Tracker instance.
            Application application = (Application) getApplication();
            mTracker = application.getDefaultTracker();
        }
        return mTracker;
    }

    FirebaseAnalytics mFirebaseAnalytics;
    public FirebaseAnalytics getFireBaseAnalytics() {
        // Fetched lazily like getTracker and cached in the field, so repeated sendScreen calls
        // reuse one instance.
        if (mFirebaseAnalytics == null) {
            // Get the shared FirebaseAnalytics instance.
            Application application = (Application) getApplication();
            mFirebaseAnalytics = application.getDefaultFirebaseAnalytics();
        }
        return mFirebaseAnalytics;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when the parent's onCreate
        // runs.
        useFeaturedTitle = true;

        mTracker = getTracker();

        // Created before super.onCreate as well; doSearch reads the years filter and
        // toggleLocationUpdate reads the tracking flag from it.
        appPreferences = new AppPreferences(this);

        super.onCreate(savedInstanceState);

        // maxMemory is in bytes and is converted to kilobytes, so the cache limit and sizeOf use
        // the same unit. With a 256 MB heap, maxMemory is 262144 KB and cacheSize is 32768 KB, an
        // eighth of the heap.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;

        // The cache is static, so every new ParentLogged replaces it for all activities, and
        // entries added by earlier screens are dropped. Under sizeOf, a 1000x1000 ARGB_8888 bitmap
        // (4,000,000 bytes) counts as 3906 KB, and a bitmap under 1024 bytes counts as 0.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return getBitmapSize(bitmap) / 1024;
            }
        };
        // When Coding.isMarshmallowSdk() holds, location permission is requested first and
        // connected() runs only if it is granted; otherwise connected() runs at once and makes its
        // own permission check.
        if(Coding.isMarshmallowSdk()) {
            mAction = ON_CONNECTED;
            checkLocationPermission(ON_CONNECTED);

        }
        else {
            connected();
        }

    }





    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Location updates are removed before super.onDestroy so the fused callback stops delivering
     * fixes to this instance.
     */
    @Override
    protected void onDestroy() {
        removeLocationUpdate();
        super.onDestroy();
    }



    /**
     * Static, so every ParentLogged screen sees the same logged-in company and user;
     * openSearchedFragment puts both into the MenuContainer intent.
     */
    public static Azienda azienda_logged;
    public static Utente utente_logged;

    /**
     * Handles only a successful scan result. Writing the code into the field fires the active text
     * watcher: in local mode that forwards the value to the listener. The global watcher reacts
     * only to empty text, so in global mode doSearch is called here directly.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK && requestCode == SUBSECTION_READ_QR_BARCODE){
            String valueScan = data.getStringExtra("scanCodeValue");

            if (valueScan != null) {
                final EditText et = (EditText) findViewById(R.id.search);
                et.setText(valueScan);
                // Moves the cursor to the end of the inserted code.
                et.setSelection(et.getText().length());
                if (!enableOnActionSearch && isGlobalSearch) {
                    doSearch(valueScan);
                    KeyboardUtil.hideKeyboard(this, this.getCurrentFocus());
                    et.clearFocus();


                }
            }
        }
    }

    /**
     * Null keys or bitmaps are skipped, because LruCache.put rejects nulls. An existing entry is
     * kept rather than overwritten, and the lookup also marks it as recently used. onCreate of
     * some ParentLogged must have run first, since the static cache is null until then.
     */
    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null && getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * Returns null on a miss; the key must be non-null, since LruCache.get rejects a null key.
     */
    public static Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    public static final int SUBSECTION_LIST_ALLEGATI_CHECK = 2223;
    public static final int SUBSECTION_PRODOTTO_CHECK = 2224;
    public static final int SUBSECTION_PRODOTTO_QTA_UPDATE = 2225;

    /**
     * Request code for ScanQrBarCodeActivity; onActivityResult matches it to read the
     * "scanCodeValue" extra.
     */
    public static final int SUBSECTION_READ_QR_BARCODE = 2226;

    protected static LruCache<String, Bitmap> mMemoryCache;


    /**
     * getByteCount is in bytes; sizeOf divides it by 1024 to match the kilobyte budget.
     */
    private static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    /**
     * The global variants differ only in flags: navigate chooses between switching fragment in the
     * given MenuActivity and launching MenuContainer, and the WithQr form shows the scan icon. The
     * listener may be null.
     */
    public void initGlobalSearchView(MenuActivity activity, boolean navigate) {
        initGlobalSearch(activity,navigate, false, null);
    }

    public void initGlobalSearchView(MenuActivity activity,boolean navigate, OnSearchListener onSearchListener) {
        initGlobalSearch(activity,navigate, false, onSearchListener);
    }



    public void initGlobalSearchViewWithQr(MenuActivity activity,boolean navigate, OnSearchListener onSearchListener) {
        initGlobalSearch(activity,navigate, true, onSearchListener);
    }

    /**
     * Plain local search: every distinct text change goes straight to the listener.
     */
    public void initLocalSearchView(int hint_id, OnSearchListener onSearchListener) {
        initLocalSearch(hint_id, onSearchListener, false, false, false);
    }

    public void initLocalSearchViewWithQr(int hint_id, OnSearchListener onSearchListener) {
        initLocalSearch(hint_id, onSearchListener, false, false, true);
    }

    /**
     * Shows the scan icon and sets useWs, so text changes are debounced by 500 ms before the
     * listener runs.
     */
    public void initLocalSearchViewWithQrApi(int hint_id, OnSearchListener onSearchListener) {
        initLocalSearch(hint_id, onSearchListener, false, true, true);
    }


    /**
     * With enableOnActionSearch true, only the keyboard search key reaches the listener, and
     * initLocalSearch hides the scan icon.
     */
    public void initLocalSearchView(int hint_id, OnSearchListener onSearchListener, boolean enableOnActionSearch) {
        initLocalSearch(hint_id, onSearchListener, enableOnActionSearch, false, false);
    }


    public AppPreferences getAppPreferences() {
        return appPreferences;
    }

    public void setAppPreferences(AppPreferences appPreferences) {
        this.appPreferences = appPreferences;
    }

    /**
     * Needs a view attached to a window, since its window token identifies the input to close.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Setting "" fires the active watcher: in global mode it closes the results and may call
     * onSearch(""); in local mode it forwards "" unless lastValue is already "".
     */
    public void clearSearch() {
        final EditText et = (EditText) findViewById(R.id.search);
        et.setText("");
    }

    /**
     * onSearch receives the current text; in the shown code onCancel is called only when the
     * overlay is tapped in global mode.
     */
    public interface OnSearchListener {
        public void onSearch(String value);
        public void onCancel();
    }




    /**
     * Written by the init methods and read by onActivityResult to decide whether a scanned value
     * must start doSearch itself.
     */
    boolean enableOnActionSearch, isGlobalSearch;


    /**
     * Last text handed on by the local watcher, used to skip repeats such as setText with the same
     * value. It starts as "", so an initial empty field is not forwarded, and a new setup does not
     * reset it.
     */
    String lastValue = "";

    /**
     * Text just before a change in global mode; afterTextChanged uses it to report a clear only
     * when something non-blank was removed.
     */
    String before;

    /**
     * Pending debounced search; each keystroke in useWs mode cancels it and posts a new one.
     */
    Runnable workRunnable = null;

    /**
     * The watcher added by the latest search setup, local or global, if any.
     */
    private TextWatcher searchWatcher = null;

    /**
     * Sets up the field for screen-local search. The optional QR icon, a fresh watcher or
     * editor-action listener, and the focus handling are all rebound on each call, because the
     * same search view is reused by every setup.
     */
    private void initLocalSearch(int hint_id, OnSearchListener onSearchListener, boolean enableOnActionSearch, boolean useWs, boolean enableQrBarcode)
    {
        this.onSearchListener = onSearchListener;
        this.enableOnActionSearch = enableOnActionSearch;
        isGlobalSearch = false;

        final View focusable_dummy = (View) findViewById(R.id.focusable_dummy);
        final ImageView imgIconQrSearch = (ImageView) findViewById(R.id.imgIconQrSearch);
        // The icon appears only when QR is asked for and search is not driven by the search key. A
        // tap requests CAMERA and starts the scanner with SUBSECTION_READ_QR_BARCODE; if
        // permission is refused, nothing happens.
        if(enableQrBarcode && !enableOnActionSearch){
            imgIconQrSearch.setVisibility(View.VISIBLE);
            imgIconQrSearch.setOnClickListener(view -> checkMyPermissions(new ArrayList<String>(){{add(CAMERA);}}, new MyPermissionCheckerListener() {
                @Override
                public void permissionAccept() {
                    Intent iScanQrBarCode = new Intent(ParentLogged.this, ScanQrBarCodeActivity.class);
                    startActivityForResult(iScanQrBarCode, SUBSECTION_READ_QR_BARCODE);

                }

                @Override
                public void permissionRefused() {

                }
            }));

        }else{
            imgIconQrSearch.setVisibility(View.GONE);
            imgIconQrSearch.setOnClickListener(null);

        }

        // Focus goes to the dummy view so the search field starts out unfocused.
        focusable_dummy.requestFocus();


        final EditText et = (EditText) findViewById(R.id.search);
        // When the field loses focus, the soft keyboard is hidden and the focus is cleared
        // explicitly.
        et.setOnFocusChangeListener((view, b) -> {

            if (!b) {
                hideKeyboard(view);
                et.clearFocus();
            }

        });
        // hint_id is a string resource id, as setHint(int) expects.
        et.setHint(hint_id);

        // Main-looper handler, so the debounced runnable runs on the UI thread where the listener
        // can touch views.
        final Handler handler = new Handler(Looper.getMainLooper());

        // Removes the previous setup's watcher so old listeners stop receiving text and two
        // watchers never fire for one edit.
        if (searchWatcher != null) {
            et.removeTextChangedListener(searchWatcher);
            searchWatcher = null;
        }

        // Search-key mode: other editor actions are ignored. Returning true consumes every action,
        // so the field gets no default action handling.
        if(enableOnActionSearch)
        {
            et.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    final String value = v.getText().toString();

                    if(onSearchListener != null)
                        onSearchListener.onSearch(value);

                }
                return true;
            });
        }else {

            // Each call replaces the watcher from the previous search setup. The editor-action
            // listener below is replaced too.
            et.addTextChangedListener(searchWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Skips the event when the text equals the last forwarded value, for example
                    // after a setText with identical text.
                    if (!lastValue.equals(editable.toString())) {
                        final String value = editable.toString();
                        // For fast typing of "a", "ab", "abc", each runnable is cancelled by the
                        // next keystroke, so only onSearch("abc") runs, 500 ms after the last key.
                        // lastValue is updated right away, not when the runnable fires.
                        if (useWs) {
                            // debounce the remote search while the user is typing
                            if (workRunnable != null)
                                handler.removeCallbacks(workRunnable);

                            workRunnable = () -> {
                                if (onSearchListener != null)
                                    onSearchListener.onSearch(value);
                            };

                            handler.postDelayed(workRunnable,500);

                        } else {

                            // Without useWs the listener gets every distinct change at once.
                            if (onSearchListener != null)
                                onSearchListener.onSearch(value);
                        }
                        // Updated even when no listener is set, so later duplicates are still
                        // skipped.
                        lastValue = value;

                    }

                }

            });

            // Clears any editor-action listener, including the doSearch one installed by
            // initGlobalSearch, so the search key does nothing extra in this mode.
            et.setOnEditorActionListener(null);
        }

    }


    /**
     * Sets up the application-wide search: the search key or a scan runs doSearch, and the
     * category rows in the results panel either switch fragment in activity or start
     * MenuContainer, depending on navigate. Typing alone starts no query.
     */
    private void initGlobalSearch(MenuActivity activity , boolean navigate, boolean qrscan, OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
        enableOnActionSearch = false;
        isGlobalSearch = true;

        final View focusable_dummy = (View) findViewById(R.id.focusable_dummy);
        focusable_dummy.requestFocus();

        final EditText et = (EditText) findViewById(R.id.search);

        et.setHint(R.string.cerca_in_syncrogest);

        ViewGroup search_layout = (ViewGroup)findViewById(R.id.search_results);

        // Consuming every touch on the results panel keeps it from reaching the overlay behind it.
        search_layout.setOnTouchListener((v, event) -> {

            // intercetta e blocca per non far chiudere l'area di ricerca
            return true;
        });

        ViewGroup search_overlay = (ViewGroup)findViewById(R.id.search_results_overlay);

        // Tapping the overlay clears the text first, which fires the watcher: that closes the
        // results and calls onSearch("") if the old text was non-blank, and then onCancel follows.
        // So a listener can receive onSearch("") just before onCancel.
        search_overlay.setOnClickListener(view -> {
            EditText et1 = (EditText) findViewById(R.id.search);
            et1.setText("");
            closeSearch();
            if(onSearchListener != null)
                onSearchListener.onCancel();
        });

        final ImageView imgIconQrSearch = (ImageView) findViewById(R.id.imgIconQrSearch);
        // Same camera-permission and scanner flow as in local search; the result goes through
        // onActivityResult, which calls doSearch because isGlobalSearch is true.
        if(qrscan){
            imgIconQrSearch.setVisibility(View.VISIBLE);
            imgIconQrSearch.setOnClickListener(view -> checkMyPermissions(new ArrayList<String>(){{add(CAMERA);}}, new MyPermissionCheckerListener() {
                @Override
                public void permissionAccept() {
                    Intent iScanQrBarCode = new Intent(ParentLogged.this, ScanQrBarCodeActivity.class);
                    startActivityForResult(iScanQrBarCode, SUBSECTION_READ_QR_BARCODE);

                }

                @Override
                public void permissionRefused() {

                }
            }));

        }else{
            imgIconQrSearch.setVisibility(View.GONE);
            imgIconQrSearch.setOnClickListener(null);

        }

        // A blank query such as "   " starts no requests and only passes the raw text to the
        // listener; anything else runs doSearch. In both cases the keyboard of the given activity
        // is hidden and the field loses focus.
        et.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                final String value = v.getText().toString();
                if (value.trim().isEmpty()) {
                    if (onSearchListener != null)
                        onSearchListener.onSearch(value);
                } else {
                    doSearch(value);
                }
                KeyboardUtil.hideKeyboard(activity, activity.getCurrentFocus());
                et.clearFocus();

            }
            return true;
        });

        // Replaces the watcher from the previous search setup, so stale listeners are not called.
        if (searchWatcher != null)
            et.removeTextChangedListener(searchWatcher);
        // Reacts only when the field becomes empty: the results close, and the listener hears
        // onSearch("") only if the text before was non-blank. Clearing "abc" reports it; clearing
        // "  " does not.
        et.addTextChangedListener(searchWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                before = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                final String value = editable.toString();
                if(value.isEmpty()) {
                    closeSearch();
                    if (onSearchListener != null && !before.trim().isEmpty())
                        onSearchListener.onSearch(value);
                }
            }
        });


        // Each category row follows the same pattern: closeSearch hides the panel but keeps the
        // text, so with navigate the fragment is switched in activity and the listener then gets
        // the current query; without it, openSearchedFragment hands the query to MenuContainer.
        ViewGroup search_interventi = (ViewGroup)findViewById(R.id.search_result_interventi);
        search_interventi.setOnClickListener(view -> {
            closeSearch();
            if(navigate) {
                activity.changeFragment(MenuMap.FRAGMENT_INTERVENTI);
                EditText et1 = (EditText) findViewById(R.id.search);
                if (onSearchListener != null)
                    onSearchListener.onSearch(et1.getText().toString());
            } else {
                openSearchedFragment(MenuMap.FRAGMENT_INTERVENTI);
            }
        });

        ViewGroup search_commesse = (ViewGroup)findViewById(R.id.search_result_commesse);
        search_commesse.setOnClickListener(view -> {
            closeSearch();
            if(navigate) {
                activity.changeFragment(MenuMap.FRAGMENT_COMMESSE);
                EditText et1 = (EditText) findViewById(R.id.search);
                if (onSearchListener != null)
                    onSearchListener.onSearch(et1.getText().toString());
            } else {
                openSearchedFragment(MenuMap.FRAGMENT_COMMESSE);
            }
        });

        ViewGroup search_prodotti = (ViewGroup)findViewById(R.id.search_result_prodotti);
        search_prodotti.setOnClickListener(view -> {
            closeSearch();
            if(navigate) {
                activity.changeFragment(MenuMap.FRAGMENT_PRODOTTI);
                EditText et1 = (EditText) findViewById(R.id.search);
                if (onSearchListener != null)
                    onSearchListener.onSearch(et1.getText().toString());
            } else {
                openSearchedFragment(MenuMap.FRAGMENT_PRODOTTI);
            }
        });

        ViewGroup search_anagrafiche = (ViewGroup)findViewById(R.id.search_result_anagrafiche);
        search_anagrafiche.setOnClickListener(view -> {
            closeSearch();
            if(navigate) {
                activity.changeFragment(MenuMap.FRAGMENT_ANAGRAFICHE);
                EditText et1 = (EditText) findViewById(R.id.search);
                if (onSearchListener != null)
                    onSearchListener.onSearch(et1.getText().toString());
            } else {
                openSearchedFragment(MenuMap.FRAGMENT_ANAGRAFICHE);
            }
        });

        ViewGroup search_contatti = (ViewGroup)findViewById(R.id.search_result_contatti);
        search_contatti.setOnClickListener(view -> {
            closeSearch();
            if(navigate) {
                activity.changeFragment(MenuMap.FRAGMENT_CONTATTI);
                EditText et1 = (EditText) findViewById(R.id.search);
                if (onSearchListener != null)
                    onSearchListener.onSearch(et1.getText().toString());
            } else {
                openSearchedFragment(MenuMap.FRAGMENT_CONTATTI);
            }
        });

        ViewGroup search_impianti = (ViewGroup)findViewById(R.id.search_result_impianti);
        search_impianti.setOnClickListener(view -> {
            closeSearch();
            if(navigate) {
                activity.changeFragment(MenuMap.FRAGMENT_IMPIANTI);
                EditText et1 = (EditText) findViewById(R.id.search);
                if (onSearchListener != null)
                    onSearchListener.onSearch(et1.getText().toString());
            } else {
                openSearchedFragment(MenuMap.FRAGMENT_IMPIANTI);
            }
        });
        // The CRM and ticket rows below behave like the rows above, with their own fragment ids.
        ViewGroup search_crm = (ViewGroup)findViewById(R.id.search_result_crm);
        search_crm.setOnClickListener(view -> {
            closeSearch();
            if(navigate) {
                activity.changeFragment(MenuMap.FRAGMENT_CRM);
                EditText et1 = (EditText) findViewById(R.id.search);
                if (onSearchListener != null)
                    onSearchListener.onSearch(et1.getText().toString());
            } else {
                openSearchedFragment(MenuMap.FRAGMENT_CRM);
            }
        });

        ViewGroup search_ticket = (ViewGroup)findViewById(R.id.search_result_ticket);
        search_ticket.setOnClickListener(view -> {
            closeSearch();
            if(navigate) {
                activity.changeFragment(MenuMap.FRAGMENT_TICKET);
                EditText et1 = (EditText) findViewById(R.id.search);
                if (onSearchListener != null)
                    onSearchListener.onSearch(et1.getText().toString());
            } else {
                openSearchedFragment(MenuMap.FRAGMENT_TICKET);
            }
        });

    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MenuContainer in the task.
     * The extras carry the fragment id, the search text and the static user and company, which
     * putExtra requires to be Serializable or Parcelable.
     */
    public void openSearchedFragment(int searchedFragment){
        EditText et1 = findViewById(R.id.search);
        final Intent intent = new Intent(getApplicationContext(), MenuContainer.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("searched_frag",searchedFragment);
        intent.putExtra("search_key",et1.getText().toString());
        intent.putExtra("utente",utente_logged);
        intent.putExtra("azienda",azienda_logged);
        startActivity(intent);
    }

    /**
     * Filled by doSearch and read by the request callbacks; doSearch looks them up again each
     * time.
     */
    TextView interventi_num, anagrafiche_num, prodotti_num, commesse_num, contatti_num, impianti_num, crm_num, ticket_num;
    ProgressBar interventi_load, anagrafiche_load, prodotti_load, commesse_load, contatti_load, impianti_load, crm_load, ticket_load;

    /**
     * Created by doSearch; the get* fetchers read it, so they need doSearch to have run at least
     * once.
     */
    PermessiUtil permessiUtil;
    ViewGroup search_interventi, search_anagrafiche, search_prodotti, search_commesse, search_contatti, search_impianti, search_crm, search_ticket;

    /**
     * Shows the results panel and, for each category, a spinner if the user may read it or a
     * hidden row if not. It then starts the requests, whose callbacks replace each spinner with a
     * count.
     */
    private void doSearch(String value) {
        ViewGroup search_layout = (ViewGroup) findViewById(R.id.search_results);

        this.search_interventi = (ViewGroup) findViewById(R.id.search_result_interventi);
        this.search_commesse = (ViewGroup) findViewById(R.id.search_result_commesse);
        this.search_prodotti = (ViewGroup) findViewById(R.id.search_result_prodotti);
        this.search_anagrafiche = (ViewGroup) findViewById(R.id.search_result_anagrafiche);
        this.search_contatti = (ViewGroup) findViewById(R.id.search_result_contatti);
        this.search_impianti = (ViewGroup) findViewById(R.id.search_result_impianti);
        this.search_crm = (ViewGroup) findViewById(R.id.search_result_crm);
        this.search_ticket = (ViewGroup) findViewById(R.id.search_result_ticket);

        this.search_interventi.setVisibility(View.VISIBLE);
        this.search_commesse.setVisibility(View.VISIBLE);
        this.search_prodotti.setVisibility(View.VISIBLE);
        this.search_anagrafiche.setVisibility(View.VISIBLE);
        this.search_contatti.setVisibility(View.VISIBLE);
        this.search_impianti.setVisibility(View.VISIBLE);
        this.search_crm.setVisibility(View.VISIBLE);
        this.search_ticket.setVisibility(View.VISIBLE);

        interventi_num = (TextView) findViewById(R.id.search_result_interventi_num);
        interventi_load = (ProgressBar) findViewById(R.id.search_result_interventi_load);

        commesse_num = (TextView) findViewById(R.id.search_result_commesse_num);
        commesse_load = (ProgressBar) findViewById(R.id.search_result_commesse_load);

        prodotti_num = (TextView) findViewById(R.id.search_result_prodotti_num);
        prodotti_load = (ProgressBar) findViewById(R.id.search_result_prodotti_load);

        anagrafiche_num = (TextView) findViewById(R.id.search_result_anagrafiche_num);
        anagrafiche_load = (ProgressBar) findViewById(R.id.search_result_anagrafiche_load);

        contatti_num = (TextView) findViewById(R.id.search_result_contatti_num);
        contatti_load = (ProgressBar) findViewById(R.id.search_result_contatti_load);

        impianti_num = (TextView) findViewById(R.id.search_result_impianti_num);
        impianti_load = (ProgressBar) findViewById(R.id.search_result_impianti_load);

        crm_num = (TextView) findViewById(R.id.search_result_crm_num);
        crm_load = (ProgressBar) findViewById(R.id.search_result_crm_load);

        ticket_num = (TextView) findViewById(R.id.search_result_ticket_num);
        ticket_load = (ProgressBar) findViewById(R.id.search_result_ticket_load);

        search_layout.setVisibility(View.VISIBLE);

        // Permission checks run after the rows are made visible, so they decide each row's final
        // state before any response arrives.
        permessiUtil = new PermessiUtil(getApplicationContext());
        if (permessiUtil.canReadOnProdotti()) {
            prodotti_num.setVisibility(View.GONE);
            prodotti_load.setVisibility(View.VISIBLE);
            search_prodotti.setVisibility(View.VISIBLE);
        } else {
            prodotti_num.setVisibility(View.GONE);
            prodotti_load.setVisibility(View.GONE);
            search_prodotti.setVisibility(View.GONE);
        }
        if (permessiUtil.canReadOnCommesse()) {
            commesse_num.setVisibility(View.GONE);
            commesse_load.setVisibility(View.VISIBLE);
            search_commesse.setVisibility(View.VISIBLE);
        } else {
            commesse_num.setVisibility(View.GONE);
            commesse_load.setVisibility(View.GONE);
            search_commesse.setVisibility(View.GONE);
        }
        if (permessiUtil.canReadOnContatti()) {
            contatti_num.setVisibility(View.GONE);
            contatti_load.setVisibility(View.VISIBLE);
            search_contatti.setVisibility(View.VISIBLE);
        } else {
            contatti_num.setVisibility(View.GONE);
            contatti_load.setVisibility(View.GONE);
            search_contatti.setVisibility(View.GONE);
        }
        if (permessiUtil.canReadOnClienti()) {
            anagrafiche_num.setVisibility(View.GONE);
            anagrafiche_load.setVisibility(View.VISIBLE);
            search_anagrafiche.setVisibility(View.VISIBLE);
        } else {
            anagrafiche_num.setVisibility(View.GONE);
            anagrafiche_load.setVisibility(View.GONE);
            search_anagrafiche.setVisibility(View.GONE);
        }
        if (permessiUtil.canReadOnImpianti()) {
            impianti_num.setVisibility(View.GONE);
            impianti_load.setVisibility(View.VISIBLE);
            search_impianti.setVisibility(View.VISIBLE);
        } else {
            impianti_num.setVisibility(View.GONE);
            impianti_load.setVisibility(View.GONE);
            search_impianti.setVisibility(View.GONE);
        }
        if (permessiUtil.canReadOnInterventi()) {
            interventi_num.setVisibility(View.GONE);
            interventi_load.setVisibility(View.VISIBLE);
            search_interventi.setVisibility(View.VISIBLE);
        } else {
            interventi_num.setVisibility(View.GONE);
            interventi_load.setVisibility(View.GONE);
            search_interventi.setVisibility(View.GONE);
        }
        if (permessiUtil.canReadOnCrm()) {
            crm_num.setVisibility(View.GONE);
            crm_load.setVisibility(View.VISIBLE);
            search_crm.setVisibility(View.VISIBLE);
        } else {
            crm_num.setVisibility(View.GONE);
            crm_load.setVisibility(View.GONE);
            search_crm.setVisibility(View.GONE);
        }
        if (permessiUtil.canReadOnTicket()) {
            ticket_num.setVisibility(View.GONE);
            ticket_load.setVisibility(View.VISIBLE);
            search_ticket.setVisibility(View.VISIBLE);
        } else {
            ticket_num.setVisibility(View.GONE);
            ticket_load.setVisibility(View.GONE);
            search_ticket.setVisibility(View.GONE);
        }

        // The years preference is passed as the date filter to every fetcher.
        String date = appPreferences.getYears();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("tutti","1"));
        if(date.length() > 0)
            params.add(new BasicNameValuePair("years", date));
        if(value != null && value.length() > 0)
            params.add(new BasicNameValuePair("find", value));

        // The first three fetchers take (date, find) and the rest take (find, date); swapping the
        // arguments would send the query as the year filter.
        getListInterventi(date, value);
        getCommesse(date, value);
        getListProdotti(date, value);
        getClienti(value, date);
        getContatti(value, date);
        getImpianti(value, date);
        getCrm(value, date);
        getTicket(value, date);
    }

    /**
     * A response counts only when HTTP status is 200 and status_code is 1: the row then shows the
     * length of data.prodotti, and the row is hidden for 0. Any other status, code or JSON error
     * shows "0" and hides the row, as onFail does. A missing "message" is only logged.
     */
    public void getListProdotti(String date, String find) {
        if (permessiUtil.canReadOnProdotti())
            WsProdotti.getProdottiFilter(date, find, new ApiCallback() {
                @Override
                public void onResponse(int status, JSONObject response) {
                    if (status == 200) {
                        try {
                            int status_code = response.getInt("status_code");
                            try {
                                response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (status_code == 1) {
                                JSONArray prodotti_array = response.getJSONObject("data").optJSONArray("prodotti");
                                if (prodotti_array.length() == 0)
                                    ParentLogged.this.search_prodotti.setVisibility(View.GONE);
                                prodotti_num.setText(String.valueOf(prodotti_array.length()));
                                prodotti_load.setVisibility(View.GONE);
                                prodotti_num.setVisibility(View.VISIBLE);
                                return;
                            }
                        } catch (JSONException e) {
                        }
                    }
                    ParentLogged.this.search_prodotti.setVisibility(View.GONE);
                    prodotti_num.setText(String.valueOf("0"));
                    prodotti_load.setVisibility(View.GONE);
                    prodotti_num.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFail(ApiError error) {
                    ParentLogged.this.search_prodotti.setVisibility(View.GONE);
                    prodotti_num.setText(String.valueOf("0"));
                    prodotti_load.setVisibility(View.GONE);
                    prodotti_num.setVisibility(View.VISIBLE);
                }
            });

    }

    /**
     * Same response rules as getListProdotti, counting data.interventi for the interventi row.
     */
    public void getListInterventi(String date, String find) {
        if (permessiUtil.canReadOnInterventi())
            WsInterventi.getInterventiFilter(date, find, new ApiCallback() {
                @Override
                public void onResponse(int status, JSONObject response) {
                    if (status == 200) {
                        try {
                            int status_code = response.getInt("status_code");
                            try {
                                response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (status_code == 1) {
                                JSONArray interventi_array = response.getJSONObject("data").optJSONArray("interventi");
                                if (interventi_array.length() == 0)
                                    ParentLogged.this.search_interventi.setVisibility(View.GONE);
                                interventi_num.setText(String.valueOf(interventi_array.length()));
                                interventi_load.setVisibility(View.GONE);
                                interventi_num.setVisibility(View.VISIBLE);
                                return;
                            }
                        } catch (JSONException e) {
                        }
                    }
                    ParentLogged.this.search_interventi.setVisibility(View.GONE);
                    interventi_num.setText(String.valueOf("0"));
                    interventi_load.setVisibility(View.GONE);
                    interventi_num.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFail(ApiError error) {
                    ParentLogged.this.search_interventi.setVisibility(View.GONE);
                    interventi_num.setText(String.valueOf("0"));
                    interventi_load.setVisibility(View.GONE);
                    interventi_num.setVisibility(View.VISIBLE);
                }
            });

    }

    /**
     * Same response rules, counting data.commesse; for status_code 2 or HTTP 500 the row hides and
     * shows "0".
     */
    public void getCommesse(String date, String find) {
        if (permessiUtil.canReadOnCommesse())
            WsCommesse.getCommesseFilter(date, find, new ApiCallback() {

                @Override
                public void onResponse(int status, JSONObject response) {
                    if (status == 200) {
                        try {
                            int status_code = response.getInt("status_code");
                            try {
                                response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (status_code == 1) {
                                JSONArray commesse_array = response.getJSONObject("data").optJSONArray("commesse");
                                if (commesse_array.length() == 0)
                                    ParentLogged.this.search_commesse.setVisibility(View.GONE);
                                commesse_num.setText(String.valueOf(commesse_array.length()));
                                commesse_load.setVisibility(View.GONE);
                                commesse_num.setVisibility(View.VISIBLE);
                                return;
                            }
                        } catch (JSONException e) {
                        }
                    }
                    ParentLogged.this.search_commesse.setVisibility(View.GONE);
                    commesse_num.setText(String.valueOf("0"));
                    commesse_load.setVisibility(View.GONE);
                    commesse_num.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFail(ApiError error) {
                    ParentLogged.this.search_commesse.setVisibility(View.GONE);
                    commesse_num.setText(String.valueOf("0"));
                    commesse_load.setVisibility(View.GONE);
                    commesse_num.setVisibility(View.VISIBLE);
                }
            });

    }

    /**
     * Same rules applied to data.clienti, whose count goes to the anagrafiche row.
     */
    public void getClienti(String find, String date) {
        if (permessiUtil.canReadOnClienti())
            WsClienti.getClientiFilter(find, date, new ApiCallback() {

                @Override
                public void onResponse(int status, JSONObject response) {
                    if (status == 200) {
                        try {
                            int status_code = response.getInt("status_code");
                            try {
                                response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (status_code == 1) {
                                JSONArray clienti_array = response.getJSONObject("data").optJSONArray("clienti");
                                if (clienti_array.length() == 0)
                                    ParentLogged.this.search_anagrafiche.setVisibility(View.GONE);
                                anagrafiche_num.setText(String.valueOf(clienti_array.length()));
                                anagrafiche_load.setVisibility(View.GONE);
                                anagrafiche_num.setVisibility(View.VISIBLE);
                                return;
                            }
                        } catch (JSONException e) {
                        }
                    }
                    ParentLogged.this.search_anagrafiche.setVisibility(View.GONE);
                    anagrafiche_num.setText(String.valueOf("0"));
                    anagrafiche_load.setVisibility(View.GONE);
                    anagrafiche_num.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFail(ApiError error) {
                    ParentLogged.this.search_anagrafiche.setVisibility(View.GONE);
                    anagrafiche_num.setText(String.valueOf("0"));
                    anagrafiche_load.setVisibility(View.GONE);
                    anagrafiche_num.setVisibility(View.VISIBLE);
                }
            });

    }

    /**
     * Same rules, counting data.impianti.
     */
    public void getImpianti(String find, String date) {
        if (permessiUtil.canReadOnImpianti())
            WsImpianti.getImpiantiFilter(find, date, new ApiCallback() {
                @Override
                public void onResponse(int status, JSONObject response) {
                    if (status == 200) {
                        try {
                            int status_code = response.getInt("status_code");
                            try {
                                response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (status_code == 1) {
                                JSONArray impianti_array = response.getJSONObject("data").optJSONArray("impianti");
                                if (impianti_array.length() == 0)
                                    ParentLogged.this.search_impianti.setVisibility(View.GONE);
                                impianti_num.setText(String.valueOf(impianti_array.length()));
                                impianti_load.setVisibility(View.GONE);
                                impianti_num.setVisibility(View.VISIBLE);
                                return;
                            }
                        } catch (JSONException e) {
                        }
                    }
                    ParentLogged.this.search_impianti.setVisibility(View.GONE);
                    impianti_num.setText(String.valueOf("0"));
                    impianti_load.setVisibility(View.GONE);
                    impianti_num.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFail(ApiError error) {
                    ParentLogged.this.search_impianti.setVisibility(View.GONE);
                    impianti_num.setText(String.valueOf("0"));
                    impianti_load.setVisibility(View.GONE);
                    impianti_num.setVisibility(View.VISIBLE);
                }
            });

    }

    /**
     * Same rules, counting data.opportunita for the CRM row.
     */
    public void getCrm(String find, String date) {
        if (permessiUtil.canReadOnCrm())
            WsCrm.getOpportunitaFilter(find, date, new ApiCallback() {

                @Override
                public void onResponse(int status, JSONObject response) {
                    if (status == 200) {
                        try {
                            int status_code = response.getInt("status_code");
                            try {
                                response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (status_code == 1) {
                                JSONArray opportunita_array = response.getJSONObject("data").optJSONArray("opportunita");
                                if (opportunita_array.length() == 0)
                                    ParentLogged.this.search_crm.setVisibility(View.GONE);
                                crm_num.setText(String.valueOf(opportunita_array.length()));
                                crm_load.setVisibility(View.GONE);
                                crm_num.setVisibility(View.VISIBLE);
                                return;
                            }
                        } catch (JSONException e) {
                        }
                    }
                    ParentLogged.this.search_crm.setVisibility(View.GONE);
                    crm_num.setText(String.valueOf("0"));
                    crm_load.setVisibility(View.GONE);
                    crm_num.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFail(ApiError error) {
                    ParentLogged.this.search_crm.setVisibility(View.GONE);
                    crm_num.setText(String.valueOf("0"));
                    crm_load.setVisibility(View.GONE);
                    crm_num.setVisibility(View.VISIBLE);
                }
            });

    }

    /**
     * Same rules, counting data.tickets.
     */
    public void getTicket(String find, String date) {
        if (permessiUtil.canReadOnTicket())
            WsTicket.listTicketFiltered(find, date, new ApiCallback() {

                @Override
                public void onResponse(int status, JSONObject response) {
                    if (status == 200) {
                        try {
                            int status_code = response.getInt("status_code");
                            try {
                                response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (status_code == 1) {
                                JSONArray ticket_array = response.getJSONObject("data").optJSONArray("tickets");
                                if (ticket_array.length() == 0)
                                    ParentLogged.this.search_ticket.setVisibility(View.GONE);
                                ticket_num.setText(String.valueOf(ticket_array.length()));
                                ticket_load.setVisibility(View.GONE);
                                ticket_num.setVisibility(View.VISIBLE);
                                return;
                            }
                        } catch (JSONException e) {
                        }
                    }
                    ParentLogged.this.search_ticket.setVisibility(View.GONE);
                    ticket_num.setText(String.valueOf("0"));
                    ticket_load.setVisibility(View.GONE);
                    ticket_num.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFail(ApiError error) {
                    ParentLogged.this.search_ticket.setVisibility(View.GONE);
                    ticket_num.setText(String.valueOf("0"));
                    ticket_load.setVisibility(View.GONE);
                    ticket_num.setVisibility(View.VISIBLE);
                }
            });

    }

    /**
     * Same rules, counting data.contatti.
     */
    public void getContatti(String find, String date) {
        if (permessiUtil.canReadOnContatti())
            WsContatti.getContattiFilter(find, date, new ApiCallback() {

                @Override
                public void onResponse(int status, JSONObject response) {
                    if (status == 200) {
                        try {
                            int status_code = response.getInt("status_code");
                            try {
                                response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (status_code == 1) {
                                JSONArray contatti_array = response.getJSONObject("data").optJSONArray("contatti");
                                if (contatti_array.length() == 0)
                                    ParentLogged.this.search_contatti.setVisibility(View.GONE);
                                contatti_num.setText(String.valueOf(contatti_array.length()));
                                contatti_load.setVisibility(View.GONE);
                                contatti_num.setVisibility(View.VISIBLE);
                                return;
                            }
                        } catch (JSONException e) {
                        }
                    }
                    ParentLogged.this.search_contatti.setVisibility(View.GONE);
                    contatti_num.setText(String.valueOf("0"));
                    contatti_load.setVisibility(View.GONE);
                    contatti_num.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFail(ApiError error) {
                    ParentLogged.this.search_contatti.setVisibility(View.GONE);
                    contatti_num.setText(String.valueOf("0"));
                    contatti_load.setVisibility(View.GONE);
                    contatti_num.setVisibility(View.VISIBLE);
                }
            });

    }

    /**
     * Looks up views from the layout instead of using the fields, so it also works before doSearch
     * has run. It hides the panel, every row, and the count and spinner views it looks up.
     */
    private void closeSearch() {
        ViewGroup search_layout = (ViewGroup) findViewById(R.id.search_results);

        ViewGroup search_interventi = (ViewGroup) findViewById(R.id.search_result_interventi);
        ViewGroup search_commesse = (ViewGroup) findViewById(R.id.search_result_commesse);
        ViewGroup search_prodotti = (ViewGroup) findViewById(R.id.search_result_prodotti);
        ViewGroup search_anagrafiche = (ViewGroup) findViewById(R.id.search_result_anagrafiche);
        ViewGroup search_contatti = (ViewGroup) findViewById(R.id.search_result_contatti);
        ViewGroup search_impianti = (ViewGroup) findViewById(R.id.search_result_impianti);
        ViewGroup search_crm = (ViewGroup) findViewById(R.id.search_result_crm);
        ViewGroup search_ticket = (ViewGroup) findViewById(R.id.search_result_ticket);

        TextView interventi_num = (TextView) findViewById(R.id.search_result_interventi_num);
        ProgressBar interventi_load = (ProgressBar) findViewById(R.id.search_result_interventi_load);

        TextView commesse_num = (TextView) findViewById(R.id.search_result_commesse_num);
        ProgressBar commesse_load = (ProgressBar) findViewById(R.id.search_result_commesse_load);

        TextView prodotti_num = (TextView) findViewById(R.id.search_result_prodotti_num);
        ProgressBar prodotti_load = (ProgressBar) findViewById(R.id.search_result_prodotti_load);

        TextView anagrafiche_num = (TextView) findViewById(R.id.search_result_anagrafiche_num);
        ProgressBar anagrafiche_load = (ProgressBar) findViewById(R.id.search_result_anagrafiche_load);

        TextView contatti_num = (TextView) findViewById(R.id.search_result_contatti_num);
        ProgressBar contatti_load = (ProgressBar) findViewById(R.id.search_result_contatti_load);

        TextView crm_num = (TextView) findViewById(R.id.search_result_crm_num);
        ProgressBar crm_load = (ProgressBar) findViewById(R.id.search_result_crm_load);

        TextView ticket_num = (TextView) findViewById(R.id.search_result_ticket_num);
        ProgressBar ticket_load = (ProgressBar) findViewById(R.id.search_result_ticket_load);
        search_interventi.setVisibility(View.GONE);
        search_commesse.setVisibility(View.GONE);
        search_prodotti.setVisibility(View.GONE);
        search_anagrafiche.setVisibility(View.GONE);
        search_contatti.setVisibility(View.GONE);
        search_impianti.setVisibility(View.GONE);
        search_crm.setVisibility(View.GONE);
        search_ticket.setVisibility(View.GONE);
        search_layout.setVisibility(View.GONE);

        interventi_num.setVisibility(View.GONE);
        interventi_load.setVisibility(View.GONE);
        commesse_num.setVisibility(View.GONE);
        commesse_load.setVisibility(View.GONE);
        prodotti_num.setVisibility(View.GONE);
        prodotti_load.setVisibility(View.GONE);
        anagrafiche_num.setVisibility(View.GONE);
        anagrafiche_load.setVisibility(View.GONE);
        contatti_num.setVisibility(View.GONE);
        contatti_load.setVisibility(View.GONE);
        crm_num.setVisibility(View.GONE);
        crm_load.setVisibility(View.GONE);
        ticket_num.setVisibility(View.GONE);
        ticket_load.setVisibility(View.GONE);
    }

    public String getSearchedText() {
        final EditText et = (EditText) findViewById(R.id.search);
        return et.getText().toString();
    }

    /**
     * setText("") fires the active watcher, and closeSearch is called explicitly so the panel also
     * hides in local mode, whose watcher never closes it.
     */
    public void resetSearch() {
        final EditText et = (EditText) findViewById(R.id.search);
        et.setText("");
        closeSearch();
    }

    /**
     * Fires the active watcher; in global mode non-empty text starts no query.
     */
    public void setSearch(String value) {
        final EditText et = (EditText) findViewById(R.id.search);
        et.setText(value);
    }


    /**
     * The lambdas in the init methods read their own parameter of this name, which shadows the
     * field, so each listener stays tied to the setup that installed it.
     */
    OnSearchListener onSearchListener;

    /**
     * Seeded in connected() from the provider's last known fix, then overwritten by each fused
     * update.
     */
    Location mLastLocation = null;

    /**
     * Returns null when neither fine nor coarse location is granted, even if a fix is cached.
     * Otherwise it returns currentLocation, falling back to mLastLocation, and that can still be
     * null when no fix exists.
     */
    public Location getLastLocation(){

        if ((ActivityCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
        {
            return null;
        }
        else {
            if (currentLocation != null)
                return currentLocation;
            else
                return mLastLocation;
        }
    }


    /**
     * The preference is stored as a string; Boolean.parseBoolean gives true only for "true" in any
     * case, and false for anything else, including null.
     */
    public void toggleLocationUpdate() {
        if (Boolean.parseBoolean(appPreferences.getGpsTrackme()))
            requestLocationUpdate();
        else
            removeLocationUpdate();
    }


    /**
     * An existing callback is unregistered first so registrations do not stack. The request is
     * built with high accuracy, a 5000 ms interval and no wait for an accurate first fix;
     * permission is checked before locationUpdates registers.
     */
    public void requestLocationUpdate() {
        if(locationCallback!=null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
            mLocationRequest = null;
        }
        mLocationRequest = new LocationRequest.Builder(UPDATE_INTERVAL)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setWaitForAccurateLocation(false)
                .build();
        if(Coding.isMarshmallowSdk()) {
            mAction = START_LOCATION_UPDATES;
            checkLocationPermission(START_LOCATION_UPDATES);
        }
        else {
            locationUpdates();
        }
    }

    /**
     * Does nothing if updates were never started. The fields are kept, so a later
     * requestLocationUpdate unregisters the same callback again before creating new ones.
     */
    public void removeLocationUpdate() {
        if(mFusedLocationClient!=null && locationCallback!=null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);


        }
    }

    /**
     * Runs on a new thread because WsCommon.inverseGeocode returns its JSON directly and the
     * device geocoder also blocks. The origin is the server's formatted_address when status_code
     * is 1, else the first geocoder address line, else "" when there is no location.
     */
    public void openDirectionsDialog(final int menu_fragment_id, final int title_id, final int subtitle_id, final int info_id, final String dest, final ArrayList<Sede> possibileDest, final DirectionListener directionListener) {
        new Thread(() -> {
            Location location = getLastLocation();
            if (location != null) {

                Double latitude = location.getLatitude();
                Double longitude = location.getLongitude();

                // The call takes longitude before latitude.
                JSONObject inverse_geojson = WsCommon.inverseGeocode(longitude, latitude);
                if (inverse_geojson != null) {

                    try {
                        int status_code = inverse_geojson.getInt("status_code");
                        if (status_code == 1) {
                            String origin = inverse_geojson.getJSONObject("data").getString("formatted_address");
                            // directionListener.onCompletion runs on this worker thread, before
                            // the subsection starts.
                            directionListener.onCompletion();
                            directionsDialog(menu_fragment_id, title_id, subtitle_id, info_id, origin, dest, possibileDest);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // fall back to the device geocoder
                try {
                    // Any exception from the geocoder path, including a null address, lands in the
                    // catch below, which shows a toast and opens no dialog.
                    Address address = AppUtility.fromLatLngToAddress(latitude, longitude, me);
                    String origin = address.getAddressLine(0);
                    directionListener.onCompletion();
                    directionsDialog(menu_fragment_id, title_id, subtitle_id, info_id, origin, dest, possibileDest);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The toast is posted to the main looper, since this worker thread has no
                    // looper of its own.
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(me, R.string.inverse_geocode_failed, Toast.LENGTH_LONG).show());
                    directionListener.onCompletion();
                }
            } else {
                directionListener.onCompletion();
                directionsDialog(menu_fragment_id, title_id, subtitle_id, info_id, "", dest, possibileDest);
            }
        }).start();
    }


    /**
     * Passes the origin as "saddr", the destination as "daddr" and the candidate locations as
     * "sedi". The result returns with SUBSECTION_DIRECTIONS_REQUEST.
     */
    private void directionsDialog(int menu_fragment_id, int title_id, int subtitle_id, int info_id, String origin, String dest, ArrayList<Sede> possibleDest) {
        Intent subsection = new Intent(this, SubSectionActivity.class);
        subsection.putExtra("title_id", title_id);
        subsection.putExtra("subtitle_id",subtitle_id);
        subsection.putExtra("info_id",info_id);

        subsection.putExtra("flag_fragment", SubSectionActivity.FLAG_DIRECTIONS);
        subsection.putExtra("menu_fragment_id", menu_fragment_id);

        subsection.putExtra("saddr", origin);
        subsection.putExtra("daddr", dest);
        subsection.putExtra("sedi", possibleDest);

        startActivityForResult(subsection, SUBSECTION_DIRECTIONS_REQUEST);
    }

    /**
     * "Yes" dismisses the dialog before Ws.forceLogout runs; "No" only dismisses it.
     */
    public void openLogoutDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.logout));
        alert.setMessage(getString(R.string.vuoi_fare_logout));



        alert.setPositiveButton(R.string.si, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            Ws.forceLogout(me);
        });

        alert.setNegativeButton(R.string.no, (dialogInterface, i) -> dialogInterface.dismiss());
        alert.create().show();
    }

    @Override
    public void sendScreen() {
        // Uses the runtime class's canonical name, so each subclass reports its own screen name.
        AnalyticsUtils.sendScreen(getTracker(), getFireBaseAnalytics(), getClass().getCanonicalName());
    }



    /**
     * Without fine or coarse permission it does nothing. Otherwise it seeds mLastLocation from the
     * best provider's last known fix, where false lets disabled providers be chosen and the empty
     * Criteria sets no requirements, then starts or stops updates from the preference.
     */
    private void connected() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

        } else {
            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            // Create a criteria object to retrieve provider
            Criteria criteria = new Criteria();
// Get the name of the best provider
            if (locationManager != null) {
                if (locationManager.getBestProvider(criteria, false) != null) {
                    String provider = locationManager.getBestProvider(criteria, false);
// Get last known location
                    Location myLocation = locationManager.getLastKnownLocation(provider);
                    if (myLocation != null) mLastLocation=myLocation;
                }
            }
            toggleLocationUpdate();
        }
    }





    /**
     * Creates a new client, listener and callback on each call. Non-null fused results put their
     * last location into mLastLocation. Looper.myLooper() delivers results on the calling thread's
     * looper, so this must run on a thread with a looper, such as the main one.
     */
    private void locationUpdates(){

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        mLocationListener = location -> mLastLocation=location;

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {

                if (locationResult == null) {
                    return;
                }
                mLocationListener.onLocationChanged(locationResult.getLastLocation());


            }
        };


        // Registers only before Android M or when either location permission is held.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M ||
                (ActivityCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION )
                        == PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED)
        ) {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());
        }
    }


    /**
     * Asks for fine and coarse location through checkMyPermissions and runs the requested action
     * if they are granted. On refusal nothing runs, so getLastLocation keeps returning null. Codes
     * other than the two constants are ignored.
     */
    public void checkLocationPermission(final int action){

        checkMyPermissions(new ArrayList<String>(){{add(ACCESS_FINE_LOCATION);add(ACCESS_COARSE_LOCATION);}}, new MyPermissionCheckerListener() {
            @Override
            public void permissionAccept() {
                switch (action){
                    case START_LOCATION_UPDATES:
                        locationUpdates();
                        break;
                    case ON_CONNECTED:
                        connected();
                        break;
                }
            }

            @Override
            public void permissionRefused() {

            }
        });

    }


    /**
     * Updates the fix that getLastLocation and getCurrentLocation return first.
     */
    @Override
    public void onLocationChanged(Location location) {
        currentLocation=location;
    }
}
