/*
 * Hosts a RapportinoPdfFragment. onCreate keeps the rapportino_pdf intent extra in a public field,
 * builds the sidebar menu with the interventi entry marked active, and adds the fragment only on
 * first creation so a restored one is not duplicated. onResume reports the screen through
 * sendScreen.
 */
package app.landenor.syncrogest.intervento.activities;

import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.fragments.RapportinoPdfFragment;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;

public class RapportinoPdf extends MenuActivity {
	private LoadingDialog pd = null;
	public String rapportino_pdf;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_container);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.navbar_main);
		// Null when the intent carries no such extra.
		rapportino_pdf = getIntent().getStringExtra("rapportino_pdf");
		FrameLayout frameLayout = findViewById(R.id.content_menu);
		getLayoutInflater().inflate(R.layout.sidebar_menu, frameLayout, true);
		initNavbarMenu();
		initMenu(false);
		changeActiveMenuButton(MenuMap.FRAGMENT_INTERVENTI);
		if (savedInstanceState == null) {
			RapportinoPdfFragment fragment = new RapportinoPdfFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		sendScreen();
	}
}
