/*
 * Shows the detail screen for one contact. It reads the contact and any notification data from the
 * launching intent into public fields, which the child fragments read back through the activity.
 * The DettaglioContainer fragment is added only on first creation. After that the sidebar menu is
 * inflated and the contacts entry is marked active.
 */
package app.landenor.syncrogest.contatto.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.contatto.details.DettaglioContainer;
import app.landenor.syncrogest.entities.Contatto;
import app.landenor.syncrogest.entities.NotificationData;
import app.landenor.syncrogest.utils.common.MenuMap;

public class DettaglioContatto extends MenuActivity {

    public Contatto contatto;
    public NotificationData notificationData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_container);
        Intent intent = getIntent();
        // This is null when the intent carries no "contatto" extra. Descrizione checks for null
        // before it reads the field.
        contatto = (Contatto) intent.getSerializableExtra("contatto");
        if (getIntent().getExtras()!=null) {
            notificationData = (NotificationData) getIntent().getParcelableExtra("notificationData");
        }
        // After recreation the fragment manager restores the container itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            DettaglioContainer frag = new DettaglioContainer();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, frag).commit();
        }

        FrameLayout fl = (FrameLayout) findViewById(R.id.content_menu);
        getLayoutInflater().inflate(R.layout.sidebar_menu, fl, true);

        initNavbarMenu();
        initMenu(false);
        changeActiveMenuButton(MenuMap.FRAGMENT_CONTATTI);
    }

    @Override protected void onResume() {
        super.onResume();
        // This runs on every resume, not only on first creation.
        sendScreen();
    }

}
