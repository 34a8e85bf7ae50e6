/*
 * Hosts the commessa detail screen. It reads the commessa and optional notification data from the
 * launching intent, places one DettaglioContainer in the content frame, and sets up the side menu
 * with the commesse entry active. Activity results are forwarded to that container. The container
 * and its pages read the public commessa and notificationData fields straight from this activity.
 */
package app.landenor.syncrogest.commessa.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.commessa.details.DettaglioContainer;
import app.landenor.syncrogest.entities.Commessa;
import app.landenor.syncrogest.entities.NotificationData;
import app.landenor.syncrogest.utils.common.MenuMap;

public class DettaglioCommessa extends MenuActivity {

    public Commessa commessa;
    DettaglioContainer fragment;
    public NotificationData notificationData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_container);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.navbar_main);

        Intent intent = getIntent();
        commessa = (Commessa) intent.getSerializableExtra("commessa");

        // notificationData is read only when the intent carries extras; otherwise it stays null.
        Bundle b = getIntent().getExtras();
        if(b != null) {
            notificationData = getIntent().getParcelableExtra("notificationData");
        }



        // After recreation the fragment manager has already restored the container, so it is
        // reused instead of adding a second one on top.
        fragment = (DettaglioContainer) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if(fragment == null) {
            fragment = new DettaglioContainer();

            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        }

        FrameLayout menuFrame = (FrameLayout) findViewById(R.id.content_menu);
        getLayoutInflater().inflate(R.layout.sidebar_menu, menuFrame, true);

        initNavbarMenu();
        initMenu(false);
        changeActiveMenuButton(MenuMap.FRAGMENT_COMMESSE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreen();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the container only through this call, and the container passes them on to
        // its current page.
        if(fragment != null){
            fragment.onActivityResult(requestCode,resultCode, data);
        }
    }
}
