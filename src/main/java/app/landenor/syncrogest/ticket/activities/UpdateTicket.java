/*
 * Hosts the ticket create and edit screen. It resolves the ticket from the intent or from the
 * shared static, keeps `client_token` across recreation through the saved state, and attaches or
 * reattaches an UpdateContainer with that token and the starting fragment name. It also builds the
 * sidebar menu with the ticket entry active. Activity results may set the `updActivity` flag and
 * are always passed on to the container.
 */
package app.landenor.syncrogest.ticket.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.Categoria;
import app.landenor.syncrogest.entities.Customer;
import app.landenor.syncrogest.entities.Impianto;
import app.landenor.syncrogest.entities.Priorita;
import app.landenor.syncrogest.entities.Stato;
import app.landenor.syncrogest.entities.Ticket;
import app.landenor.syncrogest.entities.TicketConfig;
import app.landenor.syncrogest.ticket.update.UpdateContainer;
import app.landenor.syncrogest.utils.common.MenuMap;

import java.util.ArrayList;
import java.util.UUID;

public class UpdateTicket  extends MenuActivity  {
	public UpdateContainer updateContainer;
	public boolean updActivity=false;
    /**
     * `ticket`, `ticketConfig` and `client_token` are static. They are shared by every instance,
     * and each onCreate without saved state overwrites `ticket` and `client_token`.
     */
    public static Ticket ticket;
	public static TicketConfig ticketConfig;
	public static String client_token;
	public static final int REQUEST_CODE_ADD_PRODUCT = 1;
	public ArrayList<Stato> stati;
	public ArrayList<Categoria> categorie;
	public ArrayList<Anagrafica> anagrafiche;
	public ArrayList<Customer> customers;
	public ArrayList<Impianto> impianti;
	public ArrayList<Priorita> priorita;
	/**
	 * Taken from the "frag_name" extra and handed to the container as its starting fragment; it is
	 * null when the extra is absent.
	 */
	public String frag_name;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_container);
		Intent intent = getIntent();
		frag_name = intent.getStringExtra("frag_name");
		// On a fresh launch both statics are cleared first, so a ticket or token left by an
		// earlier instance is not reused. After recreation the token comes from the saved bundle,
		// and the static ticket is kept if it is still set; otherwise the ticket is read from the
		// intent again.
		if (savedInstanceState == null) {
			ticket = null;
			client_token = null;
			ticket = (Ticket) intent.getSerializableExtra("ticket");
		} else {
			client_token = savedInstanceState.getString("client_token");
			if (ticket == null) {
				ticket = (Ticket) intent.getSerializableExtra("ticket");
			}
		}
		// With no ticket extra, a new Ticket is made and given a fresh upper-case UUID token. When
		// a ticket is passed, `client_token` stays null.
		if (ticket == null){
			ticket = new Ticket();
			// The check keeps a token restored at the earlier step. A new ticket recreated after a
			// rotation gets a fresh Ticket object but the same token.
			if (client_token == null) {
				client_token = UUID.randomUUID().toString().toUpperCase();
			}
		}
		// The arguments bundle is empty. The token and the starting fragment name reach the
		// container through setters, also when the fragment manager restores it.
		updateContainer = (UpdateContainer) getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (updateContainer == null) {
			Bundle bundle = new Bundle();
			updateContainer = new UpdateContainer();
			updateContainer.setArguments(bundle);
			updateContainer.setClient_token(client_token);
			updateContainer.setInitialFragName(frag_name);
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, updateContainer).commit();
		} else {
			updateContainer.setClient_token(client_token);
			updateContainer.setInitialFragName(frag_name);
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
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key that onCreate reads back when savedInstanceState is not null.
		outState.putString("client_token", client_token);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// `updActivity` changes only on RESULT_OK with an "upd_activity" extra; otherwise it keeps
		// its previous value.
		if (resultCode==Activity.RESULT_OK){
			if (intent != null && intent.hasExtra("upd_activity")){
				updActivity = intent.getBooleanExtra("upd_activity",false);
			}

		}
		// Forwarded for every result code. onCreate always assigns `updateContainer` before any
		// result can arrive.
		updateContainer.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Nothing in this class sets `ticketConfig`, so this returns null until setTicketConfig has
	 * been called.
	 */
	public static TicketConfig getTicketConfig() {
		return ticketConfig;
	}

	public static void setTicketConfig(TicketConfig ticketConfig) {
		UpdateTicket.ticketConfig = ticketConfig;
	}
}
