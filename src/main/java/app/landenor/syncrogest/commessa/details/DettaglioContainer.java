/*
 * Frames the commessa detail screen. A vertical icon menu switches among seven pages, each created
 * by class name into the content area. A bottom bar offers back and PDF preview, plus edit and
 * delete for users with write permission on commesse. The selected menu position is kept in
 * last_position, so activity results reach the page added under the matching tag. PDF preview and
 * delete call the commesse web service behind a loading dialog. Both treat HTTP 200 with
 * status_code 1 as success, pass other status codes to Ws.checkWsStatusCode, and show a generic
 * error toast on parse errors or other HTTP codes.
 */
package app.landenor.syncrogest.commessa.details;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.commessa.activities.DettaglioCommessa;
import app.landenor.syncrogest.commessa.activities.UpdateCommessa;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.ItemSideMenu;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.NotificationType;
import app.landenor.syncrogest.fragments.GenericFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.SideIconMenuView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsCommesse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DettaglioContainer extends GenericFragment {
    public static final String NAMESPACE_FRAGMENT_GENERIC = "app.landenor.syncrogest.fragments";
    public static final String NAMESPACE = "app.landenor.syncrogest.commessa.details";

    /**
     * Fully qualified class names passed to Fragment.instantiate; the notes and attachments pages
     * come from the generic fragments package, the rest from this one.
     */
    public static final String FRAG_DESCRIZIONE = NAMESPACE + ".Descrizione";
    public static final String FRAG_CONTRATTO = NAMESPACE + ".Contratto";
    public static final String FRAG_DURATA = NAMESPACE + ".Durata";
    public static final String FRAG_PACCHETTI = NAMESPACE + ".Pacchetti";
    public static final String FRAG_INTERVENTI = NAMESPACE + ".Interventi";
    public static final String FRAG_NOTE = NAMESPACE_FRAGMENT_GENERIC +".ListNoteFragment";
    public static final String FRAG_ALLEGATI = NAMESPACE_FRAGMENT_GENERIC +".ListAllegatiFragment";

    SideIconMenuView sideMenu;

    private View view;
    private DettaglioCommessa activity;

    /**
     * Index of the last chosen menu entry; it forms the tag suffix that onActivityResult uses to
     * find the current page.
     */
    int last_position = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragdett_commessa, container, false);
        activity = (DettaglioCommessa) getActivity();
        activity.initGlobalSearchView(activity, false);

        sideMenu = view.findViewById(R.id.sideMenu);
        // The order of this list fixes the positions, so position 0 and goToFirstTab mean the
        // description page.
        ArrayList<ItemSideMenu> menuItems = new ArrayList<ItemSideMenu>() {{
            add(new ItemSideMenu(FRAG_DESCRIZIONE, R.drawable.icons8_opened_folder_50));
            add(new ItemSideMenu(FRAG_CONTRATTO, R.drawable.icons8_money_50));
            add(new ItemSideMenu(FRAG_DURATA, R.drawable.icons8_calendar_3_50));
            add(new ItemSideMenu(FRAG_PACCHETTI, R.drawable.icons8_clock_50));
            add(new ItemSideMenu(FRAG_INTERVENTI, R.drawable.icons8_maintenance_50));
            add(new ItemSideMenu(FRAG_NOTE, R.drawable.icons8_chat_bubble_50));
            add(new ItemSideMenu(FRAG_ALLEGATI, R.drawable.icons8_attach_50));
        }};

        sideMenu.setMenuItem(menuItems);
        sideMenu.setOnClickListener((item, view, last_position) -> {
            this.last_position = last_position;
            SelectFragmentProperly(item.getFragmentPath(), last_position);
        });

        BottomBarView bar = view.findViewById(R.id.bottom_bar);

        bar.addButton(BottomBarButton.BACK, v -> {
            if(activity.commessa != null) {
                // Before finishing, the commessa id is stored into the static projectId of the
                // intervento update Descrizione class, but only when a commessa is present.
                app.landenor.syncrogest.intervento.updates.Descrizione.projectId = activity.commessa.getCommessaId();
            }
            activity.finish();
        });


        PermessiUtil permessi = new PermessiUtil(activity);
        // The edit and delete buttons exist only for users with write permission on commesse; back
        // and PDF preview are always added.
        if (permessi.canWriteOnCommesse()) {
            bar.addButton(BottomBarButton.UPDATE, v -> {
                String currentFragment = sideMenu.getCurrentSelected().getFragmentPath();

                // The edit screen gets the current commessa and the path of the selected page as
                // frag_name. It is started without a request code, so no result comes back here.
                Intent intent = new Intent(activity, UpdateCommessa.class);
                intent.putExtra("commessa", activity.commessa);
                intent.putExtra("frag_name", currentFragment);
                activity.startActivity(intent);
            });

            bar.addButton(BottomBarButton.DELETE, v -> removeCommessaDialog());
        }

        bar.addButton(BottomBarButton.PREVIEWPDF, v -> {
            LoadingDialog.getLoadingDialog(activity).show();
            WsCommesse.getRapportinoPdf(String.valueOf(activity.commessa.getCommessaId()), new ApiCallback() {
                @Override
                public void onResponse(int code, JSONObject response) {
                    // The loading dialog is dismissed before any branch, so it closes on success
                    // and on every error path.
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (code == 200) {
                        try {
                            int status_code = response.getInt("status_code");
                            if (status_code == 1) {

                                String url = response.getJSONObject("data").getString("rapportino_pdf");
                                try {
                                    Intent intent = new Intent();
                                    // The PDF URL is sent with the application/pdf type; if no app
                                    // can handle it, the catch below opens it in a browser.
                                    intent.setDataAndType(Uri.parse(url), "application/pdf");
                                    startActivity(intent);

                                } catch (ActivityNotFoundException e) {
                                    // No PDF viewer installed: open the document through the online viewer
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.google.com/viewer?url=" + url));
                                    startActivity(browserIntent);
                                }

                            } else {
                                // Other status codes are passed on with an empty message, unlike
                                // delete, which forwards the server's message.
                                Ws.checkWsStatusCode(status_code, "");
                            }
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFail(ApiError error) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    // Failures with code 999 close the dialog silently; any other code shows the
                    // generic error.
                    if(error.getCode() != 999) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        });



        // A notes notification opens the screen straight on the notes page; otherwise the first
        // menu entry, the description page, is selected.
        if(AppUtility.isNeedOpenTypeByNotification(activity.notificationData, NotificationType.NOTE)){
            sideMenu.doSelect(FRAG_NOTE, true);
        }else{
            goToFirstTab();
        }

        return view;
    }

    public void goToFirstTab(){
        sideMenu.doSelect(0, true);
    }

    public void SelectFragmentProperly(String fragment, int last_position) {
        this.last_position = last_position;
        // Fragment.instantiate builds the page by reflection from its class name, so each page
        // class needs a public no-argument constructor.
        Fragment f = Fragment.instantiate(activity, fragment);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Replace swaps the visible page, and the transaction goes onto the back stack under the
        // same name as the tag; for example, position 3 gives "myfragment3".
        ft.replace(R.id.content, f, "myfragment" +last_position).addToBackStack( "myfragment" +last_position );
        ft.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a page found under the current tag that still holds a view gets the result;
        // otherwise the result is dropped.
        Fragment f = getChildFragmentManager().findFragmentByTag( "myfragment" +last_position  );
        if(f != null && f.getView() != null){
            f.onActivityResult(requestCode,resultCode, data);
        }
    }

    private void removeCommessaDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(R.string.attenzione);
        dialog.setMessage(R.string.elimina_commessa);

        dialog.setPositiveButton(R.string.si, (di, i) -> {

            di.dismiss();
            LoadingDialog.getLoadingDialog(activity).show();

            WsCommesse.removeCommessa(String.valueOf(activity.commessa.getCommessaId()), new ApiCallback() {
                @Override
                public void onResponse(int code, JSONObject response) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (code == 200) {
                        try {

                            int status_code = response.getInt("status_code");
                            String message;
                            try {
                                // A missing message is tolerated and becomes null, while a missing
                                // status_code falls to the outer catch and the generic toast.
                                message = response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                message = null;
                            }

                            switch (status_code) {

                                case 1:
                                    // On status 1 the detail activity closes, returning to
                                    // whatever screen opened it.
                                    activity.finish();
                                    break;

                                default:
                                    Ws.checkWsStatusCode(status_code, message);
                                    break;
                            }

                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(ApiError error) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if(error.getCode() != 999) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        });

        // Choosing no only closes the confirmation, and nothing is sent.
        dialog.setNegativeButton(R.string.no, (di, i) -> di.dismiss());

        dialog.create().show();
    }
}
