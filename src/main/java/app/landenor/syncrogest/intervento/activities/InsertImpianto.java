/*
 * Hosts the screen for adding an impianto: it sets the menu layout and custom title bar, places an
 * InsertImpiantoFragment built from the intent's anagrafica_id extra into the content frame on
 * first creation, then fills the side menu.
 */
package app.landenor.syncrogest.intervento.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.intervento.updates.InsertImpiantoFragment;

public class InsertImpianto extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_container);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.navbar_main);

        // Only on first creation; after a configuration change the fragment manager restores the
        // existing fragment, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // A missing extra yields 0, which the fragment passes on as the client id.
            InsertImpiantoFragment fragment = InsertImpiantoFragment.newInstance(
                    getIntent().getIntExtra("anagrafica_id", 0));

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, fragment)
                    .commit();
        }

        FrameLayout menu = (FrameLayout) findViewById(R.id.content_menu);
        getLayoutInflater().inflate(R.layout.sidebar_menu, menu, true);

        initNavbarMenu();
        initMenu(false);
    }

    @Override
    protected void onResume() {

        super.onResume();

        sendScreen();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }
}
