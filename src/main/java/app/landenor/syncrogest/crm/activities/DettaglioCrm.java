/*
 * Shows an opportunity's detail through DettaglioContainer, with the sidebar menu loaded and the
 * CRM button marked active. The opportunity and optional notification data come from the intent.
 * The container reference is kept so that results of started activities can be forwarded to it.
 */
package app.landenor.syncrogest.crm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.crm.details.DettaglioContainer;
import app.landenor.syncrogest.entities.NotificationData;
import app.landenor.syncrogest.entities.Opportunita;
import app.landenor.syncrogest.utils.common.MenuMap;

public class DettaglioCrm extends MenuActivity{

	public Opportunita opportunita;
	public NotificationData notificationData;

    /**
     * Public flag that starts false; this class never reads it.
     */
    public boolean performOpeningEvento = false;

	DettaglioContainer fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_container);

        Intent i = getIntent();
        this.opportunita = (Opportunita) i.getSerializableExtra("opportunita");

        // Notification data is read only when the intent has extras; getParcelableExtra yields
        // null when the key is absent.
        if(getIntent().getExtras()!= null){
            notificationData = (NotificationData)getIntent().getParcelableExtra("notificationData");
        }else{
            notificationData = null;
        }

        // Reusing the fragment already in content_frame after recreation avoids adding a duplicate
        // and keeps the field pointing at the live container.
        fragment = (DettaglioContainer) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment == null) {
            fragment = new DettaglioContainer();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        }

        FrameLayout frame_layout = (FrameLayout) findViewById(R.id.content_menu);
        getLayoutInflater().inflate(R.layout.sidebar_menu, frame_layout, true);

        initNavbarMenu();
        initMenu(false);
        changeActiveMenuButton(MenuMap.FRAGMENT_CRM);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreen();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also passed to the container explicitly, so it gets them even if the default
        // delivery misses it.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
