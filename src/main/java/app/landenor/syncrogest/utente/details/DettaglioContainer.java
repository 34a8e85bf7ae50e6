/*
 * Hosts the user-detail screen. A side icon menu with two entries swaps child fragments into
 * R.id.content, and the bottom bar's back button closes the host activity. A menu click passes the
 * item's fragment path and position to SelectFragmentProperly, which builds the child by
 * reflection under NAMESPACE and tags it with the position. last_position is shared between that
 * method and onActivityResult, so activity results reach the child that was shown last.
 * onCreateView must assign sideMenu before goToFirstTab runs.
 */
package app.landenor.syncrogest.utente.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.ItemSideMenu;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.fragments.GenericFragment;
import app.landenor.syncrogest.utente.activities.DettaglioUtente;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.SideIconMenuView;

import java.util.ArrayList;

public class DettaglioContainer extends GenericFragment {

    private View view;
    SideIconMenuView sideMenu;

    private final String FRAG_BIOGRAFIA = "Biografia";
    private final String FRAG_AZIENDA = "Azienda";

    private final String NAMESPACE = "app.landenor.syncrogest.utente.details";
    private DettaglioUtente myActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragdett_utente, container, false);

        // The host activity must be a DettaglioUtente, otherwise this cast throws
        // ClassCastException.
        myActivity = (DettaglioUtente) this.getActivity();
        myActivity.initGlobalSearchView(myActivity, false);

        /**
         * Recupero il menu laterale
         */

        sideMenu = (SideIconMenuView) view.findViewById(R.id.sideMenu);

        /**
         * Aggiungo le voci di menu
         */

        sideMenu.setMenuItem(new ArrayList<ItemSideMenu>() {
            {
                add(new ItemSideMenu(FRAG_BIOGRAFIA, R.drawable.icons8_user_account_50));
                add(new ItemSideMenu(FRAG_AZIENDA, R.drawable.icons8_clock_50));
            }
        });

        // The listener sets last_position before the transaction, and SelectFragmentProperly sets
        // it again, so both paths leave it equal to the clicked position.
        sideMenu.setOnClickListener((p, v, position) -> {

            last_position = position;

            SelectFragmentProperly(p.getFragmentPath(), position);
        });

        BottomBarView bottomBar = view.findViewById(R.id.bottom_bar);

        bottomBar.addButton(BottomBarButton.BACK, v -> {

            myActivity.finish();
        });

        // This call depends on sideMenu having been assigned above; calling goToFirstTab earlier
        // would throw NullPointerException.
        goToFirstTab();

        return view;
    }

    public void goToFirstTab() {

        sideMenu.doSelect(0, true);
    }

    /**
     * This is the position suffix of the tag used to find the current child in onActivityResult;
     * it starts at 0 to match the first tab.
     */
    int last_position = 0;
    public void SelectFragmentProperly(String path, int position) {

        last_position = position;

        // The path is resolved as a class name under NAMESPACE, e.g. "Biografia" gives
        // "app.landenor.syncrogest.utente.details.Biografia"; instantiation fails if no such
        // public class with a no-argument constructor exists.
        Fragment childFragment = Fragment.instantiate(myActivity, NAMESPACE + "." + path);

        FragmentManager fm = getChildFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();

        // The tag and the back-stack name are both built from the position, e.g. position 1 gives
        // "myfragment1". Each selection replaces the shown child and pushes a new back-stack
        // entry.
        ft.replace(R.id.content, childFragment,"myfragment"+position).addToBackStack("myfragment"+position);
        ft.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is null if no child with this tag has been attached yet, since commit() runs
        // the transaction asynchronously.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("myfragment"+last_position);

        // The result is forwarded only when the child exists and its view is created; otherwise it
        // is dropped.
        if(fragment!=null)
            if(fragment.getView()!=null)
                fragment.onActivityResult(requestCode, resultCode, data);
    }
}
