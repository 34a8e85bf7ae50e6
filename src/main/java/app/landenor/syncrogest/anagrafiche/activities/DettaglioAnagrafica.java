/*
 * Shows the detail screen of one anagrafica inside the menu layout. It reads the record and an
 * optional notification payload from the launching intent into public fields, which hosted
 * fragments such as the commesse list read back by casting getActivity(). The DettaglioContainer
 * fragment fills content_frame, the sidebar menu fills content_menu, and activity results are
 * passed on to the container.
 */
package app.landenor.syncrogest.anagrafiche.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.anagrafiche.details.DettaglioContainer;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.NotificationData;
import app.landenor.syncrogest.utils.common.MenuMap;

@SuppressWarnings("unused")
public class DettaglioAnagrafica extends MenuActivity {

    public Anagrafica anagrafica;
    public NotificationData notificationData;

    DettaglioContainer fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_container);

        // Get bundle
        Intent intent = getIntent();
        anagrafica = (Anagrafica) intent.getSerializableExtra("anagrafica");
        if (intent.getExtras() != null){
            // When the intent has no notificationData key, getParcelableExtra returns null, so the
            // field stays null for plain launches.
            notificationData = getIntent().getParcelableExtra("notificationData");
        }

        fragment = (DettaglioContainer) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A fragment the manager restored after recreation is reused rather than stacking a second
        // container on top of it, so only a first launch adds one.
        if(fragment == null) {
            fragment = new DettaglioContainer();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        }

        // Inflate menu.
        final FrameLayout menuLayout = findViewById(R.id.content_menu);
        getLayoutInflater().inflate(R.layout.sidebar_menu, menuLayout, true);

        // Init views and listeners
        initNavbarMenu();
        initMenu(false);
        changeActiveMenuButton(MenuMap.FRAGMENT_ANAGRAFICHE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The container receives every result explicitly, whatever its request code.
        if (fragment != null) fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreen(); // invio come pagina visita corrente
    }
}
