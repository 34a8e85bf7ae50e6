/*
 * Settings screen with two checkboxes and three rows that open sub-pages. The host activity is
 * cast to MenuActivity throughout, so the fragment only works inside that activity. Auto-duration
 * is read from and written to SharedPreferenceDao. Auto-location is kept by the activity's app
 * preferences as the string "true" or "false". Both toggles are hidden for client users. Each row
 * launches SubSectionActivity with the same extra keys and its own request code, and a back button
 * on the bottom bar returns the menu to its first item.
 */
package app.landenor.syncrogest.lists;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.fragments.GenericFragment;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.common.SharedPreferenceDao;
import app.landenor.syncrogest.utils.views.BottomBarView;

public class Impostazioni extends GenericFragment {

  /**
   * Request codes that tell the three sub-page launches apart when results come back.
   */
  public final static int SUBSECTION_PAGINAZIONI_REQUEST = 11000;
  public final static int SUBSECTION_ANNI_REQUEST = 12000;
  public final static int SUBSECTION_PUSH_REQUEST = 13000;

  /**
   * Host activity saved in onCreateView; the listeners and show methods below use it, so they
   * depend on the view having been created first.
   */
  private Activity _baseActivity;

  @Override public View onCreateView(LayoutInflater inflater,
                                     ViewGroup container,
                                     Bundle savedInstanceState) {
    // Throws ClassCastException if the host is not a MenuActivity.
    _baseActivity = getActivity();
    ((MenuActivity) _baseActivity).initGlobalSearchView(
        ((MenuActivity) _baseActivity), true);

    // Auto-location is stored as a string, so it is parsed into the checkbox state below.
    String autolocationIO = ((MenuActivity) _baseActivity)
        .getAppPreferences()
        .getAutolocation();


    View view = inflater.inflate(R.layout.frag_impostazioni, container, false);

    // POSIZIONE
    PermessiUtil _permessiUtil = new PermessiUtil(_baseActivity);
    LinearLayout autodurataContainer = (LinearLayout) view.findViewById(R.id.autodurata_container);
    // Client users do not get the auto-duration option; every other user sees it.
    if (_permessiUtil.isClient()) {
      autodurataContainer.setVisibility(View.GONE);
    } else {
      autodurataContainer.setVisibility(View.VISIBLE);
    }

    CheckBox autodurata = (CheckBox) view.findViewById(R.id.autodurata_icon);
    // The checkbox starts from the saved value, and the listener writes every toggle straight back
    // to SharedPreferenceDao.
    autodurata.setChecked(SharedPreferenceDao.getAutodurata(getActivity()));
    autodurata.setOnCheckedChangeListener(
        (compoundButton, isChecked) -> SharedPreferenceDao.setAutodurata(getActivity(), isChecked));

    CheckBox autolocation = (CheckBox) view.findViewById(R.id.autolocation_icon);
    // Boolean.parseBoolean returns true only for "true", ignoring case; null or any other text
    // leaves the box unchecked.
    autolocation.setChecked(Boolean.parseBoolean(autolocationIO));

    ViewGroup _autolocation_container = (ViewGroup) view.findViewById(R.id.autolocation_container);

    // Same client rule as the auto-duration row, so client users see neither toggle.
    if (_permessiUtil.isClient()) {
      _autolocation_container.setVisibility(View.GONE);
    } else {
      _autolocation_container.setVisibility(View.VISIBLE);
    }

    autolocation.setOnCheckedChangeListener(
        (compoundButton, isChecked) -> {
          // Writes the string form that parseBoolean reads back when the screen is next created.
          if (isChecked) {
            ((MenuActivity) _baseActivity).getAppPreferences().setAutoLocation("true");
          } else {
            ((MenuActivity) _baseActivity).getAppPreferences().setAutoLocation("false");
          }
        });

    // NOTIFICHE PUSH
    ViewGroup seleziona_push = (ViewGroup) view.findViewById(R.id.seleziona_push);
    // Opens the push notification sub-page.
    seleziona_push.setOnClickListener(v -> {
      showPushSettings();
    });

    // selezione paginazioni
    ViewGroup paginazioni_selezione = (ViewGroup) view.findViewById(R.id.paginazioni);
    // Opens the pagination sub-page.
    paginazioni_selezione.setOnClickListener(v -> {
      showPaginazioni();
    });

    // SCELTA ANNI
    ViewGroup scelta_anni_container = view.findViewById(R.id.seleziona_anni);
    // Opens the sub-page for choosing which years to display.
    scelta_anni_container.setOnClickListener(v -> {
      showAnni();
    });

    ((BottomBarView) view.findViewById(R.id.bottom_bar)).addButton(
        BottomBarButton.BACK, v -> {
          ((MenuActivity) _baseActivity).setFirstItemMenu();
        });

    return view;
  }

  /**
   * Passes results straight to the superclass; no request code defined here is handled in this
   * class.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }


  /**
   * Passes string resource ids for title, subtitle and info text, then a flag that picks the
   * sub-page content, then the menu entry for this settings screen.
   */
  private void showPaginazioni() {
    Intent intent = new Intent(_baseActivity, SubSectionActivity.class);
    intent.putExtra("title_id",
        R.string.impostazioni);
    intent.putExtra("subtitle_id",
        R.string.paginazioni);
    intent.putExtra("info_id",
        R.string.seleziona_paginazioni);
    // This flag is the only difference from showAnni and showPushSettings apart from the texts and
    // the request code.
    intent.putExtra("flag_fragment", SubSectionActivity.FLAG_PAGINAZIONI);
    intent.putExtra("menu_fragment_id",
        MenuMap.FRAGMENT_IMPOSTAZIONI);
    // Started from the fragment, so the result comes back to this fragment's onActivityResult with
    // the request code.
    Impostazioni.this
        .startActivityForResult(
            intent, SUBSECTION_PAGINAZIONI_REQUEST);
  }

  /**
   * Same extras as showPaginazioni, with the years texts, FLAG_ANNI and SUBSECTION_ANNI_REQUEST.
   */
  private void showAnni() {
    Intent intent = new Intent(_baseActivity, SubSectionActivity.class);
    intent.putExtra("title_id",
        R.string.impostazioni);
    intent.putExtra("subtitle_id",
        R.string.anni_da_visualizzare);
    intent.putExtra("info_id",
        R.string.seleziona_anni);
    intent.putExtra("flag_fragment", SubSectionActivity.FLAG_ANNI);
    intent.putExtra("menu_fragment_id",
        MenuMap.FRAGMENT_IMPOSTAZIONI);
    Impostazioni.this
        .startActivityForResult(
            intent, SUBSECTION_ANNI_REQUEST);
  }

  /**
   * Same extras as the other sub-pages, with the push texts, FLAG_PUSH_NOTIFICATION and
   * SUBSECTION_PUSH_REQUEST.
   */
  private void showPushSettings() {
    Intent intent = new Intent(_baseActivity,
        SubSectionActivity.class);
    intent.putExtra("title_id",
        R.string.impostazioni);
    intent.putExtra("subtitle_id",
        R.string.notifiche_push);
    intent.putExtra("info_id",
        R.string.seleziona_moduli_push);
    intent.putExtra("flag_fragment",
        SubSectionActivity.FLAG_PUSH_NOTIFICATION);
    intent.putExtra(
        "menu_fragment_id",
        MenuMap.FRAGMENT_IMPOSTAZIONI);
    Impostazioni.this
        .startActivityForResult(
            intent, SUBSECTION_PUSH_REQUEST);
  }
}
