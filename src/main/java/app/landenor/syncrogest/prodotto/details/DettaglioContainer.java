/*
 * Container for the product detail screen. A side icon menu holds four tabs, and each tab's
 * fragment is created from its class name into the child content frame. A bottom bar offers back
 * and, for users with write permission on products, update and delete. Update opens UpdateProdotto
 * with the product and the current tab path. Delete asks for confirmation, calls
 * WsProdotti.removeProdotto and closes the activity on success. If any of the four FlowManager
 * flows is current, the activity is finished before any tab is selected. Activity results go only
 * to the child tagged with the last selected position.
 */
package app.landenor.syncrogest.prodotto.details;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.landenor.syncrogest.FlowManager;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.ItemSideMenu;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.fragments.GenericFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.prodotto.activities.DettaglioProdotto;
import app.landenor.syncrogest.prodotto.activities.UpdateProdotto;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.SideIconMenuView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsProdotti;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DettaglioContainer extends GenericFragment {

    /**
     * These are fully qualified class names handed to Fragment.instantiate, so moving or renaming
     * those classes breaks the tabs at run time rather than at compile time.
     */
    public static final String NAMESPACE = "app.landenor.syncrogest.prodotto.details";
    public static final String FRAG_DESCRIZIONE = NAMESPACE + ".Descrizione";
    public static final String FRAG_PREZZI = NAMESPACE + ".Prezzi";
    public static final String NAMESPACE_FRAGMENT_GENERIC = "app.landenor.syncrogest.fragments";
    public static final String FRAG_ALLEGATI = NAMESPACE_FRAGMENT_GENERIC + ".ListAllegatiFragment";
    public static final String FRAG_NOTE = NAMESPACE_FRAGMENT_GENERIC + ".ListNoteFragment";

    private View view;
    private DettaglioProdotto activity;

    SideIconMenuView sideMenu;

    int last_position=0;

    public DettaglioContainer() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragdett_prodotto, container, false);

        activity = (DettaglioProdotto) getActivity();

        // Global search
        activity.initGlobalSearchView(activity, false);

        sideMenu = view.findViewById(R.id.sideMenu);
        // List order fixes the positions: 0 description, 1 prices, 2 notes, 3 attachments;
        // goToFirstTab and the "myfragment" tags depend on these indexes.
        ArrayList<ItemSideMenu> menu = new ArrayList<ItemSideMenu>(){{
            add(new ItemSideMenu(FRAG_DESCRIZIONE, R.drawable.icons8_empty_box_50));
            add(new ItemSideMenu(FRAG_PREZZI, R.drawable.icons8_money_50));
            add(new ItemSideMenu(FRAG_NOTE, R.drawable.icons8_chat_bubble_50));
            add(new ItemSideMenu(FRAG_ALLEGATI, R.drawable.icons8_attach_50));
        }};
        sideMenu.setMenuItem(menu);
        sideMenu.setOnClickListener((item, itemView, position) -> {
            // Recorded so that onActivityResult can find the same tab's fragment by tag.
            last_position = position;
            SelectFragmentProperly(item.getFragmentPath(), position);
        });

        BottomBarView mBbv = view.findViewById(R.id.bottom_bar);

        //Imposta pulsante BACK
        mBbv.addButton(BottomBarButton.BACK, v -> activity.finish());

        // Imposta i pulsanti di modifica solo se l'utente corrente ha il permesso di scrittura sui prodotti
        PermessiUtil pUtil = new PermessiUtil(activity);
        // Without write permission the bar holds only BACK, so there is no path to UpdateProdotto
        // or to the delete request from here.
        if(pUtil.canWriteOnProdotti()) {
            //Imposta pulsante UPDATE
            mBbv.addButton(BottomBarButton.UPDATE, v -> {
                // The currently selected tab's path is sent as the "frag_name" extra, which
                // UpdateProdotto stores in its field of the same name.
                String frag_name = sideMenu.getCurrentSelected().getFragmentPath();

                Intent intent = new Intent(activity, UpdateProdotto.class);
                intent.putExtra("prodotto", activity.prodotto);
                intent.putExtra("frag_name", frag_name);
                activity.startActivity(intent);
            });

            mBbv.addButton(BottomBarButton.DELETE, v -> removeProdottoDialog());
        }

        // Se il flow corrente è IMPOSTAZIONE PER INTERVENTO, si chiude l'activity

        if(FlowManager.currentFlowIsIntervento()){
            activity.finish();
            return view;
        }

        // Se il flow corrente è IMPOSTAZIONE PER IMPIANTO, si chiude l'activity

        if(FlowManager.currentFlowIsImpianto()){
            activity.finish();
            return view;
        }

        // Se il flow corrente è IMPOSTAZIONE PER CRM, si chiude l'activity

        if(FlowManager.currentFlowIsCrm()){
            activity.finish();
            return view;
        }

        // Se il flow corrente è IMPOSTAZIONE PER TICKET, si chiude l'activity

        if(FlowManager.currentFlowIsTicket()){
            activity.finish();
            return view;
        }
        // Selects index 0, the description tab, as the opening tab.
        goToFirstTab();
        return view;
    }

    public void goToFirstTab(){
        sideMenu.doSelect(0, true);
    }

    public void SelectFragmentProperly(String fragment_name, int position){
        last_position = position;
        // Built by class name with no arguments; the new fragment reads its data from the host
        // activity.
        Fragment f = Fragment.instantiate(activity, fragment_name);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The tag includes the position, for example the prices tab at 1 becomes "myfragment1",
        // and the same string names the back stack entry.
        ft.replace(R.id.content, f, "myfragment"+position).addToBackStack("myfragment"+position);
        ft.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: after choosing attachments at position 3 the lookup uses "myfragment3"; the
        // result is forwarded only if that fragment exists and currently has a view.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("myfragment"+last_position);
        if (fragment != null && fragment.getView() != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    private void removeProdottoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.attenzione);
        builder.setMessage(R.string.elimina_prodotto);
        builder.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LoadingDialog.getLoadingDialog(activity).show();
                // The server call identifies the product by its id sent as a string.
                WsProdotti.removeProdotto(String.valueOf(activity.prodotto.getProdottoId()), new ApiCallback() {
                    @Override
                    public void onResponse(int responseCode, JSONObject result) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            try {
                                int status = result.getInt("status_code");
                                String msg = null;
                                try {
                                    msg = result.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // On status 1 the activity is closed; any other status goes to
                                // Ws.checkWsStatusCode.
                                if(status == 1) {
                                    // CHIUDE L'ACTIVITY
                                    activity.finish();
                                } else {
                                    Ws.checkWsStatusCode(status, msg);
                                }
                            } catch (JSONException e) {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        } else
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFail(ApiError apiError) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        // Failures with code 999 show no toast; the loading dialog is dismissed in
                        // every case.
                        if (apiError.getCode() != 999)
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing no only closes the dialog, and no request is sent.
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
