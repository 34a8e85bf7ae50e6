/*
 * Frames the impianto detail screen. A side icon menu lists six pages, each loaded by class name
 * into the child content area, and a bottom bar offers back, update and delete (only with write
 * permission on impianti), and a PDF preview. Page changes go through SelectFragmentProperly,
 * which tags each page "myfragment" plus its position and records last_position. onActivityResult
 * first swaps in the edited impianto returned for request code 3, then uses that tag to forward
 * the result to the page being shown. Delete and the PDF preview call WsImpianti, with a loading
 * dialog shown until the callback.
 */
package app.landenor.syncrogest.impianto.details;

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
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Impianto;
import app.landenor.syncrogest.entities.ItemSideMenu;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.NotificationType;
import app.landenor.syncrogest.fragments.GenericFragment;
import app.landenor.syncrogest.impianto.activities.DettaglioImpianto;
import app.landenor.syncrogest.impianto.activities.UpdateImpianto;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.SideIconMenuView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsImpianti;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DettaglioContainer extends GenericFragment {
    private View view;
    private DettaglioImpianto activity;
    SideIconMenuView sideMenu;

    /**
     * Each value is a fully qualified class name passed to Fragment.instantiate, so moving or
     * renaming one of these classes breaks its menu entry.
     */
    public static final String FRAG_DESCRIZIONE = "app.landenor.syncrogest.impianto.details.Descrizione";
    public static final String FRAG_MAPPA = "app.landenor.syncrogest.impianto.details.Mappa";
    public static final String FRAG_PRODOTTI = "app.landenor.syncrogest.impianto.details.Prodotti";
    public static final String FRAG_INTERVENTI = "app.landenor.syncrogest.impianto.details.Interventi";
    public static final String FRAG_ALLEGATI = "app.landenor.syncrogest.fragments.ListAllegatiFragment";
    public static final String FRAG_NOTE = "app.landenor.syncrogest.fragments.ListNoteFragment";
    public static final String NAMESPACE = "app.landenor.syncrogest.impianto.details";
    public static final String NAMESPACE_FRAGMENT_GENERIC = "app.landenor.syncrogest.fragments";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragdett_impianto, container, false);
        activity = (DettaglioImpianto) getActivity();
        // The cast ties this container to DettaglioImpianto, whose public fields it reads and
        // replaces.
        activity.initGlobalSearchView(activity, false);

        sideMenu = (SideIconMenuView) view.findViewById(R.id.sideMenu);
        // The order of the adds sets the positions: 0 Descrizione, 1 Mappa, 2 Prodotti, 3
        // Interventi, 4 Note, 5 Allegati. The position becomes part of each page's fragment tag.
        ArrayList<ItemSideMenu> values = new ArrayList<ItemSideMenu>() {
            {
                add(new ItemSideMenu(FRAG_DESCRIZIONE, R.drawable.icons8_empty_flag_50));

            }
        };

        values.add(new ItemSideMenu(FRAG_MAPPA, R.drawable.icons8_map_50));
        values.add(new ItemSideMenu(FRAG_PRODOTTI, R.drawable.icons8_empty_box_50));
        values.add(new ItemSideMenu(FRAG_INTERVENTI, R.drawable.icons8_maintenance_50));

        values.add(new ItemSideMenu(FRAG_NOTE, R.drawable.icons8_chat_bubble_50));
        values.add(new ItemSideMenu(FRAG_ALLEGATI, R.drawable.icons8_attach_50));

        sideMenu.setMenuItem(values);
        sideMenu.setOnClickListener((ItemSideMenu menu, View view1, int position) -> {
            last_position = position;
            String fragmentPath = menu.getFragmentPath();
            SelectFragmentProperly(fragmentPath, position);
        });


        BottomBarView bottomBar = (BottomBarView) view.findViewById(R.id.bottom_bar);

        bottomBar.addButton(BottomBarButton.BACK, (view1) -> {
            activity.finish();
        });

        PermessiUtil permUtil = new PermessiUtil(activity);
        // Update and delete buttons are added only when the user may write on impianti; back and
        // PDF preview are always present.
        if (permUtil.canWriteOnImpianti()) {
            bottomBar.addButton(BottomBarButton.UPDATE, (view1 -> {
                // The class name of the selected page becomes frag_name, which UpdateImpianto
                // hands to its container as the initial page.
                String fragmentPath = sideMenu.getCurrentSelected().getFragmentPath();

                Intent i = new Intent(activity, UpdateImpianto.class);
                i.putExtra("impianto", activity.impianto);
                i.putExtra("frag_name", fragmentPath);

                // Request code 3 is started from the activity. DettaglioImpianto.onActivityResult
                // forwards the result here, where onActivityResult checks for 3.
                activity.startActivityForResult(i, 3);
            }));

            bottomBar.addButton(BottomBarButton.DELETE, (view1 -> {
                removeImpiantoDialog();
            }));
        }

        bottomBar.addButton(BottomBarButton.PREVIEWPDF, (view1 -> {
            LoadingDialog.getLoadingDialog(activity).show();
            WsImpianti.getRapportinoPdf(String.valueOf(activity.impianto.getImpiantoId()), new ApiCallback() {
                @Override
                public void onResponse(int httpCode, JSONObject response) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();

                    if (httpCode == 200) {
                        try {
                            int statusCode = response.getInt("status_code");

                            // status_code 1 means success. Any other code goes to
                            // Ws.checkWsStatusCode with an empty message.
                            if (statusCode == 1) {
                                JSONObject data = response.getJSONObject("data");
                                String rapportino_pdf = data.getString("rapportino_pdf");
                                try {
                                    Intent pdfIntent = new Intent();
                                    // If no app handles the PDF intent, startActivity throws
                                    // ActivityNotFoundException and the same URL is opened with
                                    // ACTION_VIEW through the Google Docs viewer instead.
                                    pdfIntent.setDataAndType(Uri.parse(rapportino_pdf), "application/pdf");
                                    startActivity(pdfIntent);
                                } catch (ActivityNotFoundException ex) {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.google.com/viewer?url=" + rapportino_pdf));
                                    startActivity(i);
                                }
                            } else {
                                Ws.checkWsStatusCode(statusCode, "");
                            }

                        } catch (JSONException ex) {
                            /* ERROR Handler */
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(ApiError error) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    // Error code 999 ends silently after the dialog is dismissed; every other code
                    // shows the generic error toast.
                    if (error.getCode() != 999) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }));

        // A notification of type NOTE opens the notes page directly; otherwise the first page
        // opens.
        if(AppUtility.isNeedOpenTypeByNotification(activity.notificationData, NotificationType.NOTE)) {
            sideMenu.doSelect(FRAG_NOTE, true);
        } else {
            goToFirstTab();
        }

        return view;
    }

    public void goToFirstTab() {
        // Position 0 is the Descrizione entry, the first one added in onCreateView.
        sideMenu.doSelect(0, true);
    }

    public void SelectFragmentProperly(String type, int position) {
        last_position = position;

        // Creates the page by reflection from its class name, with no arguments; the page reads
        // its data from the activity.
        Fragment new_fragment = Fragment.instantiate(activity, type);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The tag and back-stack name come from the position, e.g. position 4 gives "myfragment4";
        // onActivityResult finds the shown page by this tag.
        transaction.replace(R.id.content, new_fragment, "myfragment" + position).addToBackStack("myfragment" + position);
        transaction.commit();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /* RESULT impianto aggiornato */
        if(requestCode == 3 && data != null && data.getExtras() != null) {
            Bundle extra = data.getExtras();
            if(extra != null) {
                activity.impianto = (Impianto)extra.getSerializable("impianto_item");
            }
        }

        // Forwarding needs the page's view, because Descrizione.onActivityResult reloads its
        // fields into that view.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("myfragment" + last_position);
        if(fragment != null && fragment.getView() != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asks for confirmation first. On yes it calls removeImpianti and closes the activity when
     * status_code is 1; other codes go to Ws.checkWsStatusCode with the server message.
     */
    private void removeImpiantoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.attenzione);
        builder.setMessage(R.string.elimina_impianto);
        builder.setPositiveButton(R.string.si, (dialog, which) -> {
            dialog.dismiss();
            LoadingDialog.getLoadingDialog(activity).show();
            WsImpianti.removeImpianti(String.valueOf(activity.impianto.getImpiantoId()), new ApiCallback() {
                @Override
                public void onResponse(int httpCode, JSONObject response) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();

                    if (httpCode == 200) {
                        try {
                            int statusCode = response.getInt("status_code");

                            // The message is optional: if the key is missing, the exception is
                            // only logged and null is passed on.
                            String messsage = null;
                            try {
                                messsage = response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (statusCode == 1) {
                                activity.finish();
                            } else {
                                Ws.checkWsStatusCode(statusCode, messsage);
                            }

                        } catch (JSONException ex) {
                            /* ERROR Handler */
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(ApiError error) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (error.getCode() != 999) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        });
        builder.setNegativeButton(R.string.no, (dialog, which) -> {
            dialog.dismiss();
        });

        builder.create().show();
    }

    /**
     * Starts at 0, matching the first page selected in onCreateView; both the menu listener and
     * SelectFragmentProperly update it.
     */
    int last_position = 0;

}
