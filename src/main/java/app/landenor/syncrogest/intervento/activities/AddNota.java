/*
 * Hosts the screen for adding a note. onCreate copies the module type, module id and counter from
 * the launching intent into public fields. It then adds an AddNotaFragment to the content frame
 * and builds the sidebar menu, and onResume reports the screen through sendScreen.
 */
package app.landenor.syncrogest.intervento.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.fragments.AddNotaFragment;

public class AddNota extends MenuActivity {

    public ModuleType moduleType;
    public int idModule = -1;
    public long contatore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_container);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.navbar_main);
        Intent intent = getIntent();
        moduleType   = ModuleType.findModule(intent.getStringExtra("moduleType"));
        idModule     = intent.getIntExtra("idModule", -1);
        // -1 marks a missing counter. A long extra of -1 also falls through to the int lookup,
        // which again yields -1 when that extra is absent.
        contatore    = intent.getLongExtra("contatore", -1);
        if (contatore == -1) {
            // fall back to the extra passed as an int
            contatore = intent.getIntExtra("contatore", -1);
        }
        // On recreation the fragment manager restores the earlier fragment, so adding another here
        // would stack a second copy.
        if (savedInstanceState == null) {
            AddNotaFragment fragment = new AddNotaFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        }
        FrameLayout frameLayout = findViewById(R.id.content_menu);
        getLayoutInflater().inflate(R.layout.sidebar_menu, frameLayout, true);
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
