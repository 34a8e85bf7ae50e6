/*
 * Hosts the logged-in menu screen. It reads the user and company passed in the intent, builds the
 * sidebar and menu, and can open a requested fragment with a prefilled search. At start it runs an
 * app-version check against the server when preferences say one is due, and that check may offer
 * or force a store update. On Android 13 and later it also asks for notification permission. Back
 * presses walk the parent class's stack of fragment ids, and at the bottom they either show the
 * logout dialog (main container) or close the activity.
 */
package app.landenor.syncrogest.activities;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.landenor.syncrogest.Application;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Azienda;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.entities.VersionChecker;
import app.landenor.syncrogest.entities.interfaces.MyPermissionCheckerListener;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.webservice.WsTokens;

import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuContainer extends MenuActivity {

    /**
     * Set from the mainMenuContainer extra in onCreate. When only one screen is left on the stack,
     * onBackPressed reads it to choose between the logout dialog and finish.
     */
    boolean isMainMenuContainer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_container);
        Intent it = getIntent();

        // The user and company are read from the intent before the navbar and menu are built; a
        // missing extra leaves the field null.
        utente_logged = (Utente) it.getSerializableExtra("utente");
        azienda_logged = (Azienda) it.getSerializableExtra("azienda");
        // Runs before the layout is built, so the server request starts early. It returns at once
        // when preferences report that no check is due.
        loadVersionChecker();
        // Creo la navbar nell'activity
        FrameLayout root_layout = findViewById(R.id.content_menu);
        // The sidebar is attached to content_menu as a child (attachToRoot true) before
        // initNavbarMenu runs.
        getLayoutInflater().inflate(R.layout.sidebar_menu, root_layout, true);
        initNavbarMenu();

        // Creo il menu
        initMenu(true);

        // Se mi è passato un fragment in particolare appena avviata devo mostrarlo
        if(it.hasExtra("searched_frag")) {

            // Se ho una ricerca la imposto
            if(it.hasExtra("search_key")) {
                // The key is copied into the search field only when it is non-empty, and before
                // the fragment switch below; a null or empty key leaves the field untouched.
                String search_key = it.getStringExtra("search_key");
                if(search_key != null && search_key.length() > 0) {
                    ((EditText) findViewById(R.id.search)).setText(search_key);
                }
            }
            // Since hasExtra was checked above, the fallback value 1 applies only if the stored
            // extra is not an int.
            changeFragment(it.getIntExtra("searched_frag", 1));
        }

        // Only an explicit true marks this as the main container; a missing or false extra leaves
        // the flag false and skips setFirstItemMenu.
        if(it.hasExtra("mainMenuContainer") && it.getBooleanExtra("mainMenuContainer", false)){
            isMainMenuContainer = true;
            setFirstItemMenu();
        }else{
            isMainMenuContainer = false;
        }

        checkPushNotificatonPermission();

    }

    /**
     * On API 33 (TIRAMISU) and above, POST_NOTIFICATIONS goes through
     * ParentUnlogged.checkMyPermissions; on lower levels no request is made. Neither listener
     * outcome changes any state here.
     */
    public void checkPushNotificatonPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkMyPermissions(new ArrayList<>() {{
                add(Manifest.permission.POST_NOTIFICATIONS);
            }}, new MyPermissionCheckerListener() {
                @Override
                public void permissionAccept() {

                }

                @Override
                public void permissionRefused() {

                }
            });
        }
    }

    public void loadVersionChecker(){
        Log.e("MENUCONTAINER", "CHECK VERSION NEED: "+Application.myPreferences.needCheckVersion());
        if(!Application.myPreferences.needCheckVersion()){
            return;
        }

        WsTokens.checkVersionApp(new ApiCallback() {
            @Override
            public void onResponse(int statusCode, JSONObject ris) {
                if(statusCode == HttpURLConnection.HTTP_OK){
                    /// INSERISO IL NUOVO CONTROLLO DELLA VERSIONE //
                    Application.myPreferences.setLastCheckversion(new Date().getTime());

                    try {

                        JSONObject dataObj = ris.getJSONObject("data");
                        // Gson maps the data object onto VersionChecker. A missing data key throws
                        // JSONException, which is caught below and ends the check silently.
                        VersionChecker  vc = new Gson().fromJson(dataObj.toString(), VersionChecker.class);

                        // Only build numbers above 80201 trigger a prompt. A force_update of 1
                        // shows a single-button dialog that opens the store; any other value shows
                        // a yes/no choice, where no just dismisses.
                        if(vc.getBuild_number() > 80201) {
                            if (vc.getForce_update() == 1) {

                                Dialogs.showDialogInfoButtonOK(MenuContainer.this, getString(R.string.new_version_app_must_be_updated), (dialog, which) -> {
                                    String appPackageName = getPackageName();
                                    try {
                                        // The market: scheme is tried first. When no app can
                                        // handle it, ActivityNotFoundException falls back to the
                                        // store's web page for the same package.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                });

                            } else {
                                Dialogs.showDialogYerOrNot(MenuContainer.this, getString(R.string.info), getString(R.string.disponibile_nuova_version_request), (dialog, which) -> {
                                    String appPackageName = getPackageName();
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                }, (dialog, which) -> dialog.dismiss());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFail(ApiError error) {
                // Errors with code 999 produce no message; every other failure shows a short
                // generic toast.
                if(error.getCode() != 999) {
                    Toast.makeText(MenuContainer.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Se ho più di una schermata a stack
        if(stackFragments.size() > 1) {

            // Rimuovo la schermata corrente
            stackFragments.remove(stackFragments.size() - 1);

            // Prendo lo stato precendente
            String prev_frag = stackFragments.get(stackFragments.size() - 1);

            try {
                changeFragment(Integer.parseInt(prev_frag), false);
            } catch (NumberFormatException nfe) {
                super.onBackPressed();
            }

        } else {
            // With one screen or none left, the main container asks about logout instead of
            // closing, while any other container simply finishes.
            if(isMainMenuContainer){
                openLogoutDialog();
            }else {
                finish();
            }
        }
    }
}
