/*
 * Shows an attachment in a GoogleDocsViewer fragment inside the menu layout and keeps the file
 * address and name from the intent on the activity. It then builds the sidebar navbar and menu,
 * and sends a screen view on every resume.
 */
package app.landenor.syncrogest.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.fragments.GoogleDocsViewer;

public class ShowAllegato extends MenuActivity {

    /**
     * Both values come straight from the intent's uri and file_name extras and stay null if those
     * extras are missing.
     */
    public String uri, file_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_container);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.navbar_main);
        Intent it = getIntent();

        // Setto i parametri relativi al file
        uri = it.getStringExtra("uri");
        file_name = it.getStringExtra("file_name");

        // Inizializzo il fragment corrispondente alla classe
        if (savedInstanceState == null) {
            GoogleDocsViewer frag = new GoogleDocsViewer();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, frag)
                    .commit();
        }

        // Creo la navbar nell'activity
        FrameLayout root_layout = findViewById(R.id.content_menu);
        getLayoutInflater().inflate(R.layout.sidebar_menu, root_layout, true);
        initNavbarMenu();

        // Creo il menu
        initMenu(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreen();
    }
}
