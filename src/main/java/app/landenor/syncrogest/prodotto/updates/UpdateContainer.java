/*
 * Hosts the product edit screen: a side icon menu whose entries are fragment class names, a child
 * content area that shows the chosen tab, and a bottom bar with back and save. Selecting an entry
 * builds a new instance of that class and replaces the content, tagging it by menu position so
 * activity results can be forwarded to it. The tabs edit the static UpdateProdotto.prodotto; save
 * validates it, sends an insert or an update depending on its id, then reloads the product from
 * the server, opens its detail screen and returns it as the activity result.
 */
package app.landenor.syncrogest.prodotto.updates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.ItemSideMenu;
import app.landenor.syncrogest.entities.Prodotto;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.fragments.GenericFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.prodotto.activities.DettaglioProdotto;
import app.landenor.syncrogest.prodotto.activities.UpdateProdotto;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.SideIconMenuView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsProdotti;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateContainer extends GenericFragment {

    private View view;
    SideIconMenuView sideMenu;
    private UpdateProdotto activity;

    /**
     * Fully qualified class names used as menu paths and passed to Fragment.instantiate, so each
     * must match a real fragment class with a public no-argument constructor; renaming or moving
     * one of those classes breaks its tab.
     */
    private final String NAMESPACE_FRAGMENT_GENERIC = "app.landenor.syncrogest.fragments";
    private final String NAMESPACE = "app.landenor.syncrogest.prodotto.updates";

    private final String FRAG_NOTE = NAMESPACE_FRAGMENT_GENERIC + ".UpdateNoteFragment";
    private final String FRAG_DESCRIZIONE = NAMESPACE + ".Descrizione";
    private final String FRAG_PREZZI = NAMESPACE + ".Prezzi";
    private final String FRAG_ALLEGATI = NAMESPACE_FRAGMENT_GENERIC + ".UpdateAllegatiFragment";

    /**
     * Sent only when inserting a new product; its value comes from setClient_token.
     */
    String client_token;

    /**
     * Menu position of the tab shown last; the tag "myfragment" plus this number is how
     * onActivityResult finds the child to forward to.
     */
    int last_position = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragupd_prodotto, container, false);
        activity = (UpdateProdotto) getActivity();

        activity.initGlobalSearchView(activity, false);

        sideMenu = view.findViewById(R.id.sideMenu);
        // Menu order fixes the positions used in tags: for a new product Descrizione is 0, Prezzi
        // 1 and Allegati 2; for a saved one the notes entry takes 2 and Allegati moves to 3.
        ArrayList<ItemSideMenu> sideMenuItems = new ArrayList<ItemSideMenu>() {{
                add(new ItemSideMenu(FRAG_DESCRIZIONE, app.landenor.syncrogest.R.drawable.icons8_empty_box_50));
                add(new ItemSideMenu(FRAG_PREZZI, app.landenor.syncrogest.R.drawable.icons8_money_50));
        }};
        // Notes are offered only for a product that already has an id greater than 0.
        if (UpdateProdotto.prodotto.getProdottoId() > 0) {
            sideMenuItems.add(new ItemSideMenu(FRAG_NOTE, app.landenor.syncrogest.R.drawable.icons8_chat_bubble_50));
        }
        sideMenuItems.add(new ItemSideMenu(FRAG_ALLEGATI, app.landenor.syncrogest.R.drawable.icons8_attach_50));
        sideMenu.setMenuItem(sideMenuItems);
        sideMenu.setOnClickListener((item, itemView, position) -> {
            last_position = position;
            SelectFragmentProperly(item.getFragmentPath(), position);
        });

        BottomBarView bottomBar = view.findViewById(R.id.bottom_bar);
        bottomBar.addButton(BottomBarButton.BACK, v -> activity.finish());
        bottomBar.addButton(BottomBarButton.SAVE, v -> {
            // Validation runs first, and when it fails nothing is sent.
            if (UpdateProdotto.prodotto.validate(activity)) insertUpdateProdotto();
        });

        if (activity.frag_name != null && !activity.frag_name.trim().isEmpty()) {

            // The name is first tried directly as a menu entry. The switch then maps names of list
            // and detail fragments to the matching edit tab. Any other name that is not itself a
            // tab in the menu falls back to the first tab.
            sideMenu.doSelect(activity.frag_name, true);

            switch (activity.frag_name) {
                case "app.landenor.syncrogest.fragments.ListNoteFragment":
                    sideMenu.doSelect(FRAG_NOTE, true);
                    break;
                case "app.landenor.syncrogest.fragments.ListAllegatiFragment":
                    sideMenu.doSelect(FRAG_ALLEGATI, true);
                    break;
                case "app.landenor.syncrogest.prodotto.details.Descrizione":
                    sideMenu.doSelect(FRAG_DESCRIZIONE, true);
                    break;
                case "app.landenor.syncrogest.prodotto.details.Prezzi":
                    sideMenu.doSelect(FRAG_PREZZI, true);
                    break;
                default:
                    // For example, frag_name equal to FRAG_NOTE on a new product with id 0 has no
                    // menu entry, so the first tab is shown.
                    if (!activity.frag_name.equals(FRAG_DESCRIZIONE) && !activity.frag_name.equals(FRAG_PREZZI)
                            && !activity.frag_name.equals(FRAG_ALLEGATI)
                            && !(activity.frag_name.equals(FRAG_NOTE) && UpdateProdotto.prodotto.getProdottoId() > 0)) {
                        goToFirstTab();
                    }
                    break;
            }

        } else goToFirstTab();

        return view;
    }

    public void goToFirstTab() {
        // Index 0 is the Descrizione entry, added first in onCreateView.
        sideMenu.doSelect(0, true);
    }

    public void SelectFragmentProperly(String fullClassPath, int position) {
        last_position = position;
        // A fresh fragment is created on every selection, so a tab keeps nothing of its own
        // between switches and its fields are filled again from the shared product.
        Fragment fragment = Fragment.instantiate(activity, fullClassPath);
        FragmentTransaction fm = getChildFragmentManager().beginTransaction();
        // The tag must stay in step with the lookup in onActivityResult; each switch is also
        // pushed on the child back stack under the same name.
        fm.replace(R.id.content, fragment, "myfragment" + position).addToBackStack("myfragment" + position);
        fm.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the child for the last selected position receives the result, and only while it
        // still has a view; otherwise the result is dropped.
        Fragment childFragment = getChildFragmentManager().findFragmentByTag("myfragment" + last_position);
        if (childFragment != null && childFragment.getView() != null) {
            childFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*------ API ------*/

    public void insertUpdateProdotto() {
        // Parameters come from the product's current values, as left by the tabs' watchers.
        ArrayList<NameValue> params = UpdateProdotto.prodotto.generateWsParameters();
        boolean insert;

        final int prodotto_id = UpdateProdotto.prodotto.getProdottoId();
        // A positive id means the product exists and is updated by prodotto_id; otherwise it is
        // inserted with the client token.
        if (prodotto_id > 0) {
            insert = false;
            params.add(new NameValue("prodotto_id", String.valueOf(prodotto_id)));
        } else {
            insert = true;
            params.add(new NameValue("client_token", client_token));
        }
        // The dialog stays visible until a response or failure arrives; on success it is left open
        // for openProdotti.
        LoadingDialog.getLoadingDialog(activity).show();
        WsProdotti.insertUpdateProdotto(insert, params, new ApiCallback() {
            @Override
            public void onResponse(int http_code, JSONObject response) {
                // Success needs both HTTP 200 and status_code 1; any other status code goes to
                // Ws.checkWsStatusCode with the message, which may be null.
                if (http_code == 200) {
                    try {
                        int status_code = response.getInt("status_code");
                        String message = null;
                        try {
                            message = response.getString("message");
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        if (status_code == 1) {
                            JSONObject obj = response.optJSONObject("data");
                            if (insert) {
                                // A missing inserted_id gives 0, which is then requested as the
                                // product to open.
                                int inserted_id = obj.optInt("inserted_id", 0);
                                openProdotti(inserted_id);
                            } else {
                                openProdotti(prodotto_id);
                            }
                            // the loading dialog stays up while the product is reloaded
                            return;
                        } else Ws.checkWsStatusCode(status_code, message);
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                // Reached on every path that did not return early, so the dialog closes after any
                // error.
                LoadingDialog.getLoadingDialog(activity).dismiss();
            }

            @Override
            public void onFail(ApiError error) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // A failure with code 999 closes the dialog without a toast; every other code
                // shows the generic error.
                if (error.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void openProdotti(int prodotti_id) {
        LoadingDialog.getLoadingDialog(activity).show();
        WsProdotti.getProdotto(String.valueOf(prodotti_id), new ApiCallback() {
            @Override
            public void onResponse(int http_code, JSONObject response) {
                // Closed first, so every response path, successful or not, ends without the
                // dialog.
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (http_code == 200) {
                    try {
                        int status_code = response.getInt("status_code");
                        String message = null;
                        try {
                            message = response.getString("message");
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        if (status_code == 1) {
                            // A missing data or prodotto object throws JSONException and ends in
                            // the generic error toast.
                            JSONObject obj = response.getJSONObject("data").getJSONObject("prodotto");
                            Prodotto prodotto = new Prodotto(new JSONUtil(obj));
                            Intent intent = new Intent(activity, DettaglioProdotto.class);
                            // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
                            // DettaglioProdotto in the task instead of stacking another copy on
                            // top of them.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("prodotto", prodotto);
                            activity.startActivity(intent);

                            // The caller of the edit activity gets both the id and the reloaded
                            // product before the edit screen finishes.
                            Intent result = new Intent();
                            result.putExtra("prodotto_id", prodotti_id);
                            result.putExtra("prodotto", prodotto);
                            activity.setResult(Activity.RESULT_OK, result);
                            activity.finish();
                        } else Ws.checkWsStatusCode(status_code, message);
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(ApiError error) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (error.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /*---- Getter & Setter ------*/

    public String getClient_token() {
        return client_token;
    }

    public void setClient_token(String client_token) {
        this.client_token = client_token;
    }

}
