/*
 * Hosts the tabs of an opportunity detail screen inside DettaglioCrm. A side icon menu swaps child
 * fragments into R.id.content by class name, tagging each one "myfragment" plus its menu position.
 * last_position records that position so onActivityResult can forward results to the visible
 * child. A bottom bar gives Back, plus Update and Delete when the opportunity allows them; Update
 * starts UpdateCrm, and Delete asks for confirmation before calling WsCrm.removeOpportunita. When
 * the screen was opened from an event notification, initCardLastAttivita fetches that event and
 * fills a dismissable card that can jump to the events tab.
 */
package app.landenor.syncrogest.crm.details;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.crm.activities.DettaglioCrm;
import app.landenor.syncrogest.crm.activities.UpdateCrm;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Evento;
import app.landenor.syncrogest.entities.ItemSideMenu;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.NotificationType;
import app.landenor.syncrogest.fragments.GenericFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.AvatarView;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.SideIconMenuView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsCrm;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DettaglioContainer extends GenericFragment {

    private DettaglioCrm activity;

    /**
     * These strings are fully qualified class names passed to Fragment.instantiate, so each one
     * must match a real fragment class exactly.
     */
    private static final String NAMESPACE = "app.landenor.syncrogest.crm.details";
    private static final String NAMESPACE_FRAGMENT_GENERIC = "app.landenor.syncrogest.fragments";
    public static final String FRAG_DESCRIZIONE = NAMESPACE + ".Descrizione";
    public static final String FRAG_ALLEGATI = NAMESPACE_FRAGMENT_GENERIC + ".ListAllegatiFragment";
    public static final String FRAG_NOTE = NAMESPACE_FRAGMENT_GENERIC + ".ListNoteFragment";
    public static final String FRAG_PREVENTIVI = NAMESPACE + ".Preventivi";
    public static final String FRAG_EVENTI = NAMESPACE + ".Eventi";

    /**
     * Request code attached when UpdateCrm is started from the Update button.
     */
    public static final int REQCODE_UPDATE_OPPORTUNITA = 9830;

    private View view;

    SideIconMenuView sideMenu;

    /**
     * Index of the selected menu entry; it builds the child fragment tag "myfragment" + position
     * that onActivityResult uses to look the child up again.
     */
    int last_position = 0;

    MaterialCardView cardLastEvento;

    /**
     * Card widgets are looked up and filled only inside the successful event response in
     * initCardLastAttivita, so they stay null otherwise.
     */
    public TextView titleEvento;
    AvatarView avatarViewEvento;
    TextView dateEvento;
    TextView startTimeEvento;
    TextView endTimeEvento;
    View arrowEvento;
    ImageView closeCardEvento;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragdett_crm, container, false);

        activity = (DettaglioCrm) getActivity();
        if (activity != null) {
            activity.initGlobalSearchView(activity,false);
        }

        sideMenu = view.findViewById(R.id.sideMenu);
        // List order fixes the menu positions 0 to 4; the doSelect(3, ...) call below depends on
        // FRAG_NOTE being fourth.
        sideMenu.setMenuItem(new ArrayList<ItemSideMenu>() {{
            add(new ItemSideMenu(FRAG_DESCRIZIONE, R.drawable.icons8_handshake_50));
            add(new ItemSideMenu(FRAG_EVENTI, R.drawable.icons8_calendar_3_50));
            add(new ItemSideMenu(FRAG_PREVENTIVI, R.drawable.icons8_edit_file_50));
            add(new ItemSideMenu(FRAG_NOTE, R.drawable.icons8_chat_bubble_50));
            add(new ItemSideMenu(FRAG_ALLEGATI, R.drawable.icons8_attach_50));
        }});
        // Records the position before swapping so later result forwarding targets the fragment
        // just shown.
        sideMenu.setOnClickListener((menu, view, position) -> {
            last_position = position;
            SelectFragmentProperly(menu.getFragmentPath(), position);
        });

        BottomBarView bottom_bar = view.findViewById(R.id.bottom_bar);
        bottom_bar.addButton(BottomBarButton.BACK, view -> activity.finish());

        // Started before the buttons are added, but the card is filled only later, when the
        // asynchronous event response arrives.
        initCardLastAttivita(view);

        // Update is offered only when canEdit allows it; the editor receives the opportunity and
        // the path of the tab currently selected.
        if (activity.opportunita.canEdit(activity)){
            bottom_bar.addButton(BottomBarButton.UPDATE, view -> {
                String fragName = sideMenu.getCurrentSelected().getFragmentPath();
                Intent intent = new Intent(activity, UpdateCrm.class);
                intent.putExtra("opportunita", activity.opportunita);
                intent.putExtra("frag_name", fragName);
                activity.startActivityForResult(intent, REQCODE_UPDATE_OPPORTUNITA);
            });
        }

        // Delete is offered only when canRemove allows it.
        if (activity.opportunita.canRemove(activity)) {
            bottom_bar.addButton(BottomBarButton.DELETE, view -> removeOpportunitaDialog());
        }

        // A notification of type NOTE opens the notes tab at position 3; any other case opens the
        // description at position 0.
        if (AppUtility.isNeedOpenTypeByNotification(activity.notificationData, NotificationType.NOTE)) {
            sideMenu.doSelect(3, true);
        } else {
            sideMenu.doSelect(0, true);
        }

        return view;
    }

    /**
     * Runs only when the activity was opened by a notification of type EVENTO; it requests the
     * event with the notification's type_id. On HTTP 200 it reads data.opportunita into an Evento
     * and fills the card. Any other status, a parse or binding exception, or a failed call shows a
     * generic error toast and hides the card if it was already found.
     */
    public void initCardLastAttivita(View v){

        if (activity.notificationData != null && activity.notificationData.getType() == NotificationType.EVENTO) {

            WsCrm.getEvento(activity.notificationData.getType_id(), new ApiCallback() {
                @Override
                public void onResponse(int status_code, JSONObject response) {

                    LoadingDialog.getLoadingDialog(activity).dismiss();

                    if (status_code == 200) {
                        try {
                            response.getInt("status_code");

                            JSONObject data = response.getJSONObject("data");
                            JSONObject jo = data.getJSONObject("opportunita");
                            JSONUtil jsonLastEvento = new JSONUtil(jo);

                            Evento lastEvento = new Evento(jsonLastEvento);
                            cardLastEvento = (MaterialCardView)v.findViewById(R.id.cardLastEvento);
                            // The card becomes visible only here, once a response has been parsed
                            // successfully.
                            cardLastEvento.setVisibility(View.VISIBLE);
                            closeCardEvento = v.findViewById(R.id.closeCardEvento);

                            closeCardEvento.setOnClickListener(vi -> {
                                cardLastEvento.setVisibility(View.GONE);
                            });

                            // Tapping the card hides it, sets performOpeningEvento on the
                            // activity, then selects the events tab by its fragment path.
                            cardLastEvento.setOnClickListener(vi -> {

                                cardLastEvento.setVisibility(View.GONE);
                                activity.performOpeningEvento = true;
                                sideMenu.doSelect(FRAG_EVENTI, true);
                            });

                            titleEvento = v.findViewById(R.id.titleEvento);
                            dateEvento = v.findViewById(R.id.date);
                            startTimeEvento = v.findViewById(R.id.startTime);
                            endTimeEvento = v.findViewById(R.id.endTime);
                            arrowEvento = v.findViewById(R.id.arrow);
                            avatarViewEvento = v.findViewById(R.id.avatarView);

                            // The arrow stays hidden and the date and times are blanked first, so
                            // each field keeps empty text unless the event supplies a value.
                            arrowEvento.setVisibility(View.GONE);
                            avatarViewEvento.loadImage(lastEvento.getFullname(), lastEvento.getAvatar(), lastEvento.getAvatar_color(), lastEvento.getAvatar_color());

                            endTimeEvento.setText("");
                            startTimeEvento.setText("");
                            dateEvento.setText("");

                            if(lastEvento.getEvento_nome() != null){
                                titleEvento.setText(lastEvento.getEvento_nome());
                            }

                            if (lastEvento.getEvento_dalle_ore() != null) {
                                startTimeEvento.setText(lastEvento.getEvento_dalle_ore());
                            }

                            // The end time uses TextUtils.isEmpty, so an empty string also keeps
                            // the arrow hidden, while start time and date only check for null.
                            if (!TextUtils.isEmpty(lastEvento.getEvento_alle_ore())) {
                                arrowEvento.setVisibility(View.VISIBLE);
                                endTimeEvento.setText(lastEvento.getEvento_alle_ore());
                            }

                            if (lastEvento.getEvento_data() != null) {
                                dateEvento.setText(lastEvento.getEvento_dataFormatted());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            if (cardLastEvento != null)
                                cardLastEvento.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        if (cardLastEvento != null)
                            cardLastEvento.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFail(ApiError error) {
                    if (cardLastEvento != null)
                        cardLastEvento.setVisibility(View.GONE);
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    // Error code 999 suppresses the toast; the card is hidden and the loading
                    // dialog dismissed in every failure case.
                    if (error.getCode() != 999)
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the child tagged with last_position receives the result, and only while its view
        // exists, so a child that was replaced or has no view gets nothing.
        final FragmentManager fm = getChildFragmentManager();
        String tag = "myfragment" + last_position;
        final Fragment frag = fm.findFragmentByTag(tag);
        if (frag != null && frag.getView() != null) {
            frag.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the child from its class name and replaces R.id.content with it. The tag "myfragment"
     * + position is used both for lookup and as the back stack name, so every switch adds a back
     * stack entry. commit runs asynchronously, so findFragmentByTag finds the new child only after
     * the transaction has executed.
     */
    public void SelectFragmentProperly(String fPath, int position) {

        last_position = position;
        final Fragment frag = Fragment.instantiate(activity, fPath);
        FragmentTransaction tx = getChildFragmentManager().beginTransaction();
        String tag = "myfragment" + position;
        tx.replace(R.id.content, frag, tag).addToBackStack(tag);
        tx.commit();
    }

    private void removeOpportunitaDialog() {

        // When editing is refused, an error dialog is shown only if the activity is still alive;
        // any exception from the resources or the dialog is printed and swallowed.
        if (!currentUserCanEdit()) {
            if (activity != null && !activity.isFinishing()) {
                try {
                    activity.displayErrorDialog(getResources().getString(R.string.non_puoi_cancellare_intervento));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.attenzione);
        builder.setMessage(R.string.elimina_opportunita);
        // Yes closes the prompt, shows the loading dialog and sends the opportunity id as a
        // string; No only closes the prompt.
        builder.setPositiveButton(R.string.si, (d, w) -> {
            d.dismiss();
            LoadingDialog.getLoadingDialog(activity).show();
            String opportunitaId = String.valueOf(activity.opportunita.getOpportunita_id());
            WsCrm.removeOpportunita(opportunitaId, new ApiCallback() {
                @Override
                public void onResponse(int status_code, JSONObject response) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (status_code == 200) {
                        try {
                            // A body status_code of 1 means the delete succeeded and closes the
                            // detail screen; any other code goes to Ws.checkWsStatusCode with the
                            // message, which is null when the body has none.
                            int statusCode = response.getInt("status_code");

                            String msg = null;
                            try {
                                msg = response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (statusCode == 1) {
                                activity.finish();
                            } else {
                                Ws.checkWsStatusCode(statusCode, msg);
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
                    // As in initCardLastAttivita, error code 999 closes the loading dialog without
                    // a toast.
                    if (error.getCode() != 999)
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            });

        });

        builder.setNegativeButton(R.string.no, (d, w) -> d.dismiss());

        AlertDialog d = builder.create();
        d.show();
    }

    /**
     * Loads the stored user and fills blank display fields from fallbacks. The avatar falls back
     * to getAvatar. The color falls back to getAvatarColor, then to #777777, and the text color to
     * getAvatarTextColor, then to #FFFFFF. The name is built from the capitalized first and last
     * names joined by a space, so "x" and "yz" give "X Yz". Any exception is printed and null is
     * returned.
     */
    private Utente getCurrentUser() {
        try {
            AppPreferences prefs = new AppPreferences(activity);
            Utente user = prefs.getUser();

            if (user != null) {
                if (TextUtils.isEmpty(user.getUtenteAvatar())) {
                    user.setUtenteAvatar("");
                    if (!TextUtils.isEmpty(user.getAvatar())) {
                        user.setUtenteAvatar(user.getAvatar());
                    }
                }

                if (TextUtils.isEmpty(user.getUtenteAvatarColor())) {
                    user.setUtenteAvatarColor("#777777");
                    if (!TextUtils.isEmpty(user.getAvatarColor())) {
                        user.setUtenteAvatarColor(user.getAvatarColor());
                    }
                }

                if (TextUtils.isEmpty(user.getUtenteAvatarTextColor())) {
                    user.setUtenteAvatarTextColor("#FFFFFF");
                    if (!TextUtils.isEmpty(user.getAvatarTextColor())) {
                        user.setUtenteAvatarTextColor(user.getAvatarTextColor());
                    }
                }

                if (TextUtils.isEmpty(user.getUtenteNome())) {
                    String utenteNomeCognome = "";

                    if (!TextUtils.isEmpty(user.getFName()))
                        utenteNomeCognome += capitalize(user.getFName());
                    if (!TextUtils.isEmpty(user.getLName()))
                        utenteNomeCognome += (utenteNomeCognome.length() > 0) ? (" " + capitalize(user.getLName())) : capitalize(user.getLName());

                    user.setUtenteNome(utenteNomeCognome);
                }
            }

            return user;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Uppercases only the first character and leaves the rest as is: "dE" stays "DE", "a" becomes
     * "A", and null or "" is returned unchanged.
     */
    private String capitalize(String str) {
        if (TextUtils.isEmpty(str))
            return str;
        if (str.length() < 2)
            return str.toUpperCase();
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    /**
     * True when there is no user, the role is blank, or the trimmed role equals "user" ignoring
     * case, so " USER " counts.
     */
    public boolean currentUserIsRoleUser() {
        Utente user = getCurrentUser();
        return user == null || TextUtils.isEmpty(user.getRole()) ||
                user.getRole().trim().equalsIgnoreCase("user");
    }

    /**
     * Returns true on every call; removeOpportunitaDialog checks it before building the
     * confirmation dialog.
     */
    public boolean currentUserCanEdit() {

        return true;
    }
}
