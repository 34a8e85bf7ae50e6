/*
 * Shows a searchable, single-pick list of TipologieEvento entries and hands the pick to the
 * hosting activity through OnFinishListener. newInstance stores the resource ids, the list, the
 * preselected id and a module number as arguments; onCreateView restores them, sets up the
 * adapter, search, row taps and back button, and fills the header. To preselect, it finds the list
 * index for checked_id, asks the adapter for that row's id, and maps it back to a position. On a
 * tap, salva matches the checked row id against a hash of each entity id and reports the id, the
 * translated name when there is one, and the azienda id.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.adapter.FilterTipologieEventoAdapter;
import app.landenor.syncrogest.entities.TipologieEvento;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;

import java.util.ArrayList;

public class TipologieEventoFragment extends GenericFragment {
  private int title_id;
  private int subtitle_id;
  private int info_id;
  private OnFinishListener mListener;
  private ArrayList<TipologieEvento> tipologieEvento;
  private Activity activity;
  private View view;
  /**
   * -1 means no preselection; 0 counts as a real id here.
   */
  private int checked_id;
  private int module_id;

  /**
   * Keys must match those read in onCreateView; checked_id is stored under "tipologia_id".
   */
  public static TipologieEventoFragment newInstance(int title_id, int subtitle_id, int info_id, ArrayList<TipologieEvento> tipologieEvento,
                                                    int checked_id, int module_id) {
    TipologieEventoFragment fragment = new TipologieEventoFragment();
    Bundle args = new Bundle();
    args.putInt("title_id", title_id);
    args.putInt("subtitle_id", subtitle_id);
    args.putInt("info_id", info_id);
    args.putSerializable("tipologie_evento", tipologieEvento);
    args.putInt("tipologia_id", checked_id);
    args.putInt("module_id", module_id);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Set first, because the search callback finds the ListView through this field at query time.
    view = inflater.inflate(R.layout.frag_filter_list, container, false);
    activity = getActivity();

    // Rethrows with a message naming the activity when it doesn't implement OnFinishListener; the
    // cast to MenuActivity below has no such guard.
    try {
      mListener = (OnFinishListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement StatiFragment.OnFinishListener");
    }

    ((MenuActivity) activity).initLocalSearchView(R.string.cerca_in_tipologie_evento, new ParentLogged.OnSearchListener() {
      @Override
      public void onSearch(String query) {
        ((FilterTipologieEventoAdapter) ((ListView) view.findViewById(R.id.list)).getAdapter()).getFilter().filter(query);
      }

      @Override
      public void onCancel() {
      }
    });

    title_id = getArguments().getInt("title_id", 0);
    subtitle_id = getArguments().getInt("subtitle_id", 0);
    info_id = getArguments().getInt("info_id", 0);
    tipologieEvento = (ArrayList<TipologieEvento>) getArguments().getSerializable("tipologie_evento");
    // Defaults to -1, matching the no-selection check further down.
    checked_id = getArguments().getInt("tipologia_id", -1);
    module_id = getArguments().getInt("module_id", -1);

    // Index in tipologieEvento of the entity whose id equals checked_id.
    int pos = -1;
    ListView listView = view.findViewById(R.id.list);
    FilterTipologieEventoAdapter adapter = new FilterTipologieEventoAdapter(activity, tipologieEvento, listView);
    listView.setAdapter(adapter);

    if (checked_id != -1) {
      // There is no break, so the last entity with that id sets pos.
      for (TipologieEvento tipologieEvento2 : tipologieEvento) {
        if (tipologieEvento2.getId() == checked_id) pos = tipologieEvento.indexOf(tipologieEvento2);
      }
      // Turns the list index into the adapter's row id and back into a position, so the row is
      // found by its row id rather than by matching list index.
      long itemId = ((FilterTipologieEventoAdapter) listView.getAdapter()).getItemId(pos);
      int i = ((FilterTipologieEventoAdapter) listView.getAdapter()).getPositionById((int) itemId);
      // A negative position leaves nothing checked and the scroll unchanged.
      if (i > -1) {
        listView.setItemChecked(i, true);
        listView.setSelectionFromTop(i, 0);
      }
    }
    // Each tap saves at once.
    listView.setOnItemClickListener((adapterView, view1, i, l) -> salva());
    // Judged once, on the unfiltered list passed in.
    toggleEmptyList();

    BottomBarView bottomBarView = view.findViewById(R.id.bottom_bar);
    bottomBarView.addButton(BottomBarButton.BACK, v -> {
      if (mListener != null) {
        mListener.onTipologiaEventoCancel();
      }
    });

    TextView titleTextView = view.findViewById(R.id.dialog_title);
    if (title_id > 0) {
      // For example, title "X" with module_id 3 reads "X n°3"; 0 or -1 gives just "X".
      if (module_id > 0) {
        titleTextView.setText(getString(title_id) + " n°" + module_id);
      } else {
        titleTextView.setText(getString(title_id));
      }
    } else {
      titleTextView.setVisibility(View.GONE);
    }

    TextView subtitleTextView = view.findViewById(R.id.dialog_subtitle);
    if (subtitle_id > 0) {
      subtitleTextView.setText(subtitle_id);
    } else {
      subtitleTextView.setVisibility(View.GONE);
    }

    TextView infoTextView = view.findViewById(R.id.dialog_info);
    if (info_id > 0) {
      infoTextView.setText(info_id);
    } else {
      infoTextView.setVisibility(View.GONE);
    }

    return view;
  }

  /**
   * Sends id, name and azienda id of the checked row; with nothing checked or no match they stay
   * -1, null and -1.
   */
  private void salva() {
    ListView listView = view.findViewById(R.id.list);
    int checked = listView.getCheckedItemPosition();
    int id = -1;
    int aziendaId = -1;
    String nome = null;

    if (checked != ListView.INVALID_POSITION) {
      // Narrowed to int so it can be compared with the 32-bit hash from asInt.
      int checkedItemId = (int) listView.getItemIdAtPosition(checked);
      // A row id of 0 skips the lookup, so the defaults are sent.
      if (checkedItemId != 0) {
        // Each id is hashed as its decimal string in UTF-8, for example id 12 as "12"; the loop
        // never breaks, so the last matching entity wins.
        for (TipologieEvento tipologieEvento : tipologieEvento) {
          // list item ids are murmur3 hashes of the type id
          int i = Hashing.murmur3_32().newHasher()
              .putString(String.valueOf(tipologieEvento.getId()), Charsets.UTF_8)
              .hash().asInt();
          if (i == checkedItemId) {
            nome = tipologieEvento.getNome();
            // The translated name replaces getNome only when it is not null.
            String translatedName = tipologieEvento.getNomeTranslated(activity);
            if (translatedName != null) {
              nome = translatedName;
            }
            id = tipologieEvento.getId();
            aziendaId = tipologieEvento.getAzienda_id();
          }
        }
      }
    }
    if (mListener != null) {
      mListener.onTipologiaEventoSave(id, nome, aziendaId);
    }
  }

  /**
   * Only the initial list decides between the placeholder and the list.
   */
  private void toggleEmptyList() {
    LinearLayout placeholder_layout = view.findViewById(R.id.layout_placeholder);
    ImageView imageView = view.findViewById(R.id.img_icona);
    CapsTextView placeholderText = view.findViewById(R.id.subTitlePlaceholder);
    ListView lista = view.findViewById(R.id.list);
    if ((tipologieEvento == null) || (tipologieEvento.size() == 0)) {
      placeholder_layout.setVisibility(View.VISIBLE);
      imageView.setImageResource(R.drawable.ic_icons8_status_on_50);
      placeholderText.setText(R.string.la_lista_delle_tipologie_eventi_verra_visualizzata_qui);
      lista.setVisibility(View.GONE);
    } else {
      placeholder_layout.setVisibility(View.GONE);
      lista.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Contract the host activity implements; id -1 with a null name means nothing was resolved.
   */
  public interface OnFinishListener {
    void onTipologiaEventoSave(int id, String nome, int azienda_id);

    void onTipologiaEventoCancel();
  }
}
