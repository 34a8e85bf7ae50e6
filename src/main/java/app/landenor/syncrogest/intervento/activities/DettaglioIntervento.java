/*
 * Shows an intervento's details inside a DettaglioContainer fragment. onCreate stores the intent's
 * Intervento in a static field and reads optional notification data. It also writes the optional
 * activities into UpdateIntervento's static attivitaInterventoApiResponse, which
 * UpdateIntervento.getAttivita reads. When a result carries a true upd_activity flag, the duration
 * is copied from UpdateIntervento.intervento into this intervento, and every result is then
 * forwarded to the fragment.
 */
package app.landenor.syncrogest.intervento.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.entities.AttivitaInterventoApiResponse;
import app.landenor.syncrogest.entities.Intervento;
import app.landenor.syncrogest.entities.NotificationData;
import app.landenor.syncrogest.intervento.details.DettaglioContainer;
import app.landenor.syncrogest.utils.common.MenuMap;

public class DettaglioIntervento extends MenuActivity {

    /**
     * Static, so it is shared beyond this instance and outlives the activity; each onCreate
     * overwrites it.
     */
    public static Intervento intervento;
    DettaglioContainer fragment;
    public boolean performOpeningTask = false;

    public NotificationData notificationData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_container);
        Intent i = DettaglioIntervento.this.getIntent();
        intervento = (Intervento)i.getSerializableExtra("intervento");
        Bundle b = i.getExtras();
        // getExtras returns null when the intent has no extras, and notification data is then set
        // to null.
        if (b != null) {
            notificationData = getIntent().getParcelableExtra("notificationData");
        } else {
            notificationData = null;
        }

        // Written as null when the extra is absent, so a list left by an earlier screen does not
        // survive into this one.
        UpdateIntervento.attivitaInterventoApiResponse = !i.hasExtra("attivita") ? null : (AttivitaInterventoApiResponse)i.getSerializableExtra("attivita");
        // After recreation the fragment manager has already restored the container, and reusing it
        // avoids adding a second one.
        fragment = (DettaglioContainer) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if(fragment == null) {
            fragment = new DettaglioContainer();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        }
        FrameLayout frameLayout = findViewById(R.id.content_menu);
        getLayoutInflater().inflate(R.layout.sidebar_menu, frameLayout, true);
        initNavbarMenu();
        initMenu(false);
        changeActiveMenuButton(MenuMap.FRAGMENT_INTERVENTI);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreen();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flag must be present and true; a missing or false flag leaves the duration as it is.
        if (data != null && data.hasExtra("upd_activity") && data.getBooleanExtra("upd_activity", false)) {
            if (UpdateIntervento.intervento != null && intervento != null) {
                intervento.setInterventoDurata(UpdateIntervento.intervento.getInterventoDurata());
            }
        }
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}
