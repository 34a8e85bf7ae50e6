/*
 * Shows the detail screen for one ticket. It reads the ticket and any notification data from the
 * launching intent and places a DettaglioContainer fragment in the content frame. It then builds
 * the sidebar menu with the ticket entry marked active. Fragments such as Descrizione get the
 * ticket by casting the activity and reading its public `ticket` field, and activity results are
 * passed on to the container.
 */
package app.landenor.syncrogest.ticket.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.entities.NotificationData;
import app.landenor.syncrogest.entities.Ticket;
import app.landenor.syncrogest.ticket.detail.DettaglioContainer;
import app.landenor.syncrogest.utils.common.MenuMap;

public class DettaglioTicket extends MenuActivity {

    public Ticket ticket;
    public NotificationData notificationData;
	DettaglioContainer fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_container);
        Intent intent = getIntent();
        ticket = (Ticket) intent.getSerializableExtra("ticket");


		// Notification data is read only when the intent has extras; a launch with no extras
		// leaves the field null.
		if (intent.getExtras() != null) {
			notificationData = getIntent().getParcelableExtra("notificationData");
		} else {
			notificationData = null;
		}
		// A fresh container is added only on first creation. After recreation the fragment manager
		// has already restored it, so it is looked up by id instead; adding again would stack a
		// second container.
		if (savedInstanceState == null) {
			fragment = new DettaglioContainer();
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
		} else {
			fragment = (DettaglioContainer) getSupportFragmentManager().findFragmentById(R.id.content_frame);
		}
        FrameLayout changing_menu = findViewById(R.id.content_menu);
        getLayoutInflater().inflate(R.layout.sidebar_menu, changing_menu, true);
        initNavbarMenu();
        initMenu(false);
        changeActiveMenuButton(MenuMap.FRAGMENT_TICKET);
    }

	@Override
	protected void onResume() {
		super.onResume();
		sendScreen();
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The null check covers recreation where no fragment was found in the content frame.
		if (fragment != null)
			fragment.onActivityResult(requestCode,resultCode,data);
	}



}
