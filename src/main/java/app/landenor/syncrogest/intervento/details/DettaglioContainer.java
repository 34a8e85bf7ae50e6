/*
 * Drives the detail screen of one intervento, read throughout from the static
 * DettaglioIntervento.intervento. A side icon menu lists sections whose values are fully qualified
 * fragment class names. Selecting one instantiates that class and swaps it into R.id.content as a
 * child fragment tagged "myfragment" plus its position, so that onActivityResult can find it
 * again. Bottom bar buttons are added only when the intervento's permission checks pass. Sending
 * the report by email chains three web calls (getAzienda, then getEmailDefault, then
 * getRapportino) under one loading dialog before opening SubSectionActivity.
 */
package app.landenor.syncrogest.intervento.details;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.AttivitaIntervento;
import app.landenor.syncrogest.entities.Azienda;
import app.landenor.syncrogest.entities.Email;
import app.landenor.syncrogest.entities.ItemSideMenu;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.NotificationType;
import app.landenor.syncrogest.fragments.GenericFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.intervento.activities.CaptureSignature;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.AvatarView;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.SideIconMenuView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsCommon;
import app.landenor.syncrogest.webservice.WsInterventi;
import app.landenor.syncrogest.webservice.WsInterventiAttivita;

import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DettaglioContainer extends GenericFragment
{
  /**
   * These constants are class names handed to Fragment.instantiate, so moving or renaming a
   * section class breaks only at runtime, when the menu entry is selected.
   */
  private final static String NAMESPACE = "app.landenor.syncrogest.intervento.details";
  public final static String FRAG_DESCRIZIONE = NAMESPACE + ".Descrizione";
  public final static String FRAG_DURATA = NAMESPACE + ".Durata";
  public final static String FRAG_SPESE = NAMESPACE + ".Spese";
  public final static String FRAG_UTENTI = NAMESPACE + ".Utenti";
  public final static String FRAG_MAPPA = NAMESPACE + ".Mappa";
  public final static String FRAG_PRODOTTI = NAMESPACE + ".Prodotti";

  /**
   * The note, attachment and checklist sections live in a separate package, so they need their own
   * prefix to form a valid class name.
   */
  private final static String NAMESPACE_FRAGMENT_GENERIC = "app.landenor.syncrogest.fragments";
  public final static String FRAG_NOTE = NAMESPACE_FRAGMENT_GENERIC + ".ListNoteFragment";
  public final static String FRAG_ALLEGATI = NAMESPACE_FRAGMENT_GENERIC + ".ListAllegatiFragment";
  public final static String FRAG_CHECKLIST = NAMESPACE_FRAGMENT_GENERIC + ".ListCheckListFragment";

  /**
   * This code is passed to activity.startActivityForResult, so the result is delivered to the host
   * activity's onActivityResult and not straight to this fragment.
   */
  public final static int REQCODE_UPDATE_INTERVENTO = 9830;

  private View view;
  private DettaglioIntervento activity;
 /**
  * Position of the side menu entry last shown. onActivityResult rebuilds the child tag from it, so
  * it must match the position passed to SelectFragmentProperly.
  */
 int last_position = 0;

  SideIconMenuView sideMenu;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // attachToRoot is false because the fragment framework attaches the returned view to the
    // container itself.
    view = inflater.inflate(R.layout.fragdett_intervento, container, false);

    // The host must be a DettaglioIntervento; any other activity fails here with a
    // ClassCastException.
    activity = (DettaglioIntervento) getActivity();
    activity.initGlobalSearchView(activity, false);

    BottomBarView bottomBar = view.findViewById(R.id.bottom_bar);
    bottomBar.addButton(BottomBarButton.BACK, view -> activity.finish());

    initCardLastAttivita(view);

    sideMenu = view.findViewById(R.id.sideMenu);
    // The order of these adds fixes each section's position: Descrizione is 0 and Allegati is 7.
    // Position 0 is the default selection at the end of this method and in goToFirstTab.
    ArrayList<ItemSideMenu> list = new ArrayList<ItemSideMenu>(){{
      add(new ItemSideMenu(FRAG_DESCRIZIONE, R.drawable.icons8_handshake_50));
      add(new ItemSideMenu(FRAG_DURATA, R.drawable.icons8_clock_50));
      add(new ItemSideMenu(FRAG_SPESE, R.drawable.icons8_money_50));
      add(new ItemSideMenu(FRAG_UTENTI, R.drawable.icons8_user_account_50));
      add(new ItemSideMenu(FRAG_MAPPA, R.drawable.icons8_map_50));
      add(new ItemSideMenu(FRAG_PRODOTTI, R.drawable.icons8_empty_box_50));
      add(new ItemSideMenu(FRAG_NOTE, R.drawable.icons8_chat_bubble_50));
      add(new ItemSideMenu(FRAG_ALLEGATI, R.drawable.icons8_attach_50));
    }};

    // The checklist entry is appended last, at position 8, and only for users with the checklist
    // module, so positions 0 to 7 keep the same meaning for every user.
    if (Utente.getCurrentUser(getActivity()).isModuloChecklist()) {
      list.add(new ItemSideMenu(FRAG_CHECKLIST, R.drawable.icons_checklist));
    }

    sideMenu.setMenuItem(list);
    // The lambda parameter last_position shadows the field, which is why the field is written
    // through this.
    sideMenu.setOnClickListener((menu, view, last_position) -> {
      this.last_position = last_position;
      SelectFragmentProperly(menu.getFragmentPath(), last_position);
    });

    if (DettaglioIntervento.intervento.canEdit(activity)) {
      bottomBar.addButton(BottomBarButton.UPDATE, view -> {

          // The section currently selected is sent as frag_name, so the edit screen receives which
          // part of the intervento the user was looking at.
          String fragmentPath = sideMenu.getCurrentSelected().getFragmentPath();
          Intent intent = new Intent(activity, UpdateIntervento.class );
          intent.putExtra("intervento", DettaglioIntervento.intervento );
          intent.putExtra("frag_name", fragmentPath);
          activity.startActivityForResult( intent, REQCODE_UPDATE_INTERVENTO );

      });
    }

    if (DettaglioIntervento.intervento.canDeleteCurrentTask(activity)) {
      bottomBar.addButton(BottomBarButton.DELETE, view -> removeInterventoDialog());
    }

    if (DettaglioIntervento.intervento.canEdit(activity)) {
      bottomBar.addButton(BottomBarButton.SIGN, view -> {
        Intent intent = new Intent(activity, CaptureSignature.class );
        intent.putExtra("intervento", DettaglioIntervento.intervento );
        activity.startActivity( intent );
      });
    }

    // The PDF preview is offered whatever the permissions, unlike the buttons gated by the checks
    // around it.
    bottomBar.addButton(BottomBarButton.PREVIEWPDF, view -> {
      LoadingDialog.getLoadingDialog(activity).show();
      WsInterventi.getRapportinoPdf(String.valueOf(DettaglioIntervento.intervento.getInterventoId()), new ApiCallback() {
        @Override
        public void onResponse(int status, JSONObject resp) {
          LoadingDialog.getLoadingDialog(activity).dismiss();

          // Success needs both HTTP 200 and a status_code of 1 in the body. Other status_code
          // values are handed to Ws.checkWsStatusCode, and HTTP or parse failures fall back to a
          // generic toast.
          if (status == 200) {
            try {
              int status_code = resp.getInt("status_code");
              if (status_code == 1){
                JSONObject json = resp.getJSONObject("data");
                String link = json.getString("rapportino_pdf");

                try {
                  // The first intent carries only data and the PDF MIME type. If no installed app
                  // resolves it, ActivityNotFoundException switches to an ACTION_VIEW of the
                  // Google Docs viewer with the raw link appended.
                  Intent intent = new Intent();
                  intent.setDataAndType(Uri.parse(link), "application/pdf");
                  startActivity(intent);
                } catch (ActivityNotFoundException e ) {
                  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.google.com/viewer?url=" + link));
                  startActivity(intent);
                }
              } else {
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
          // Errors with code 999 dismiss the dialog but show no toast; every other code shows the
          // generic error.
          if (error.getCode() != 999)
            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
        }
      });
    });

    if (DettaglioIntervento.intervento.canSendRapportino(activity)) {
      bottomBar.addButton(BottomBarButton.EMAIL, view -> openSendEmailDialog());
    }

    // The call button appears only for a non-null, non-empty customer phone; openCallDialog
    // repeats the same check before dialing.
    if (DettaglioIntervento.intervento.getAnagraficaTelefono()!=null && !DettaglioIntervento.intervento.getAnagraficaTelefono().isEmpty()) {
      bottomBar.addButton(BottomBarButton.CALL, view -> openCallDialog());
    }

    // Opening from a NOTE notification lands on the notes section by its path; otherwise the first
    // entry, Descrizione, is selected.
    if (AppUtility.isNeedOpenTypeByNotification(activity.notificationData, NotificationType.NOTE)) {
      sideMenu.doSelect(FRAG_NOTE, true);
    } else {
      sideMenu.doSelect(0, true);
    }

    return view;
  }


  /**
   * These card views are looked up only inside the successful callback of initCardLastAttivita.
   * They stay null until then, which is why the error paths check cardLastAttivita for null before
   * hiding it.
   */
  MaterialCardView cardLastAttivita;
  ImageView closeCardIntervento;
   public TextView titleAttivita;
   TextView dateAttivita, startTimeAttivita, endTimeAttivita;
   View arrowAttivita;
   AvatarView avatarViewAttivita;

  /**
   * Does nothing unless the screen was opened from an ATTIVITA notification. In that case it
   * requests that activity by intervento id and the notification's type_id, and fills the card
   * with the first element of data.lista.
   */
  public void initCardLastAttivita(View view) {
    if (activity.notificationData != null && activity.notificationData.getType() == NotificationType.ATTIVITA) {

      WsInterventiAttivita.getAttivita(String.valueOf(DettaglioIntervento.intervento.getInterventoId()),activity.notificationData.getType_id(), new ApiCallback() {
        @Override
        public void onResponse(int status, JSONObject resp) {
          LoadingDialog.getLoadingDialog(activity).dismiss();

          if (status == 200) {
            try {
              int status_code = resp.getInt("status_code");
              JSONObject json = resp.getJSONObject("data");
              JSONArray lista = json.getJSONArray("lista");
              JSONObject itemJson;
              // An empty lista throws on purpose, so it lands in the catch below, which shows the
              // generic toast and hides the card just like a parse error.
              if (lista.length() > 0 ) {
                itemJson = lista.getJSONObject(0);
              } else {
                throw new Exception("Not found in array lista");
              }

              AttivitaIntervento attivita = new Gson().fromJson(itemJson.toString(), AttivitaIntervento.class);

              cardLastAttivita = view.findViewById(R.id.cardLastAttivita);
              cardLastAttivita.setVisibility(View.VISIBLE);

              closeCardIntervento = view.findViewById(R.id.closeCardIntervento);
              closeCardIntervento.setOnClickListener(view -> {
                cardLastAttivita.setVisibility(View.GONE);
              });

              // Tapping the card hides it, sets performOpeningTask on the activity and jumps to
              // the Durata section. The flag is set before the selection so it is already true
              // while that section is loading.
              cardLastAttivita.setOnClickListener(view -> {
                cardLastAttivita.setVisibility(View.GONE);
                activity.performOpeningTask = true;
                sideMenu.doSelect(FRAG_DURATA, true);
              });


              titleAttivita = view.findViewById(R.id.titleAttivita);
              dateAttivita = view.findViewById(R.id.date);
              startTimeAttivita = view.findViewById(R.id.startTime);
              endTimeAttivita = view.findViewById(R.id.endTime);
              arrowAttivita = view.findViewById(R.id.arrow);
              avatarViewAttivita = view.findViewById(R.id.avatarView);

              // The arrow between the start and end times starts hidden and is shown only when an
              // end time exists.
              arrowAttivita.setVisibility(View.GONE);

              String name = attivita.getIncaricato_nome();
              String avatar = attivita.getIncaricato_avatar();
              String bgColor = attivita.getIncaricato_avatar_color();
              String fgColor = attivita.getIncaricato_avatar_color();
              avatarViewAttivita.loadImage(name, avatar, bgColor, fgColor);

              // The date and times are cleared first, so fields missing from the response show
              // blank instead of any text left from the layout.
              endTimeAttivita.setText("");
              startTimeAttivita.setText("");
              dateAttivita.setText("");

              if (attivita.getInterventi_attivita_titolo() != null) titleAttivita.setText(attivita.getInterventi_attivita_titolo());
              if (attivita.getInterventi_attivita_dalle_ore() != null) startTimeAttivita.setText(attivita.getInterventi_attivita_dalle_ore());

              // TextUtils.isEmpty treats both null and "" as no end time, so an empty string
              // neither shows the arrow nor overwrites the cleared text.
              if (!TextUtils.isEmpty(attivita.getInterventi_attivita_alle_ore())) {
                arrowAttivita.setVisibility(View.VISIBLE);
                endTimeAttivita.setText(attivita.getInterventi_attivita_alle_ore());
              }

              if (attivita.getInterventi_attivita_data() != null) dateAttivita.setText(attivita.getInterventi_attivita_data());

            } catch (Exception e) {
              e.printStackTrace();
              Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
              if (cardLastAttivita != null) {
                cardLastAttivita.setVisibility(View.GONE);
              }
            }
          } else {
            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            if (cardLastAttivita != null) {
              cardLastAttivita.setVisibility(View.GONE);
            }
          }
        }

        @Override
        public void onFail(ApiError error) {

          // The response may come back after the fragment has lost its activity, so the activity
          // is checked before touching the UI.
          if (activity != null) {

            if (cardLastAttivita != null) {
              cardLastAttivita.setVisibility(View.GONE);
            }

            LoadingDialog.getLoadingDialog(activity).dismiss();

            if (error.getCode() != 999) {
              Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
          }
        }
      });

    }

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only RESULT_OK is forwarded, and only to the child found under the tag of the last shown
    // position. For example, with Spese (position 2) shown, the lookup is "myfragment2". A child
    // whose view is not created or already destroyed is skipped.
    if (resultCode == Activity.RESULT_OK) {
      Fragment fragment = getChildFragmentManager().findFragmentByTag("myfragment" + last_position);
      if (fragment != null) {
        if (fragment.getView() != null) {
          fragment.onActivityResult(requestCode, resultCode, data);
        }
      }
    }
  }

  public void goToFirstTab(){
    // Selects position 0, the Descrizione section, the same default used when no notification
    // picks a section.
    sideMenu.doSelect(0, true);
  }

  /**
   * Fragment.instantiate creates the section by reflection, so each class named in the menu needs
   * a public no-argument constructor. The replace uses the same "myfragment"+position string as
   * both tag and back stack name, so every selection adds one entry to the child back stack.
   */
  public void SelectFragmentProperly(String fragmentPath, int position)
  {
    last_position = position;
    Fragment fragment = Fragment.instantiate(activity, fragmentPath);
    FragmentManager fragmentManager = getChildFragmentManager();
    FragmentTransaction ft = fragmentManager.beginTransaction();
    ft.replace(R.id.content, fragment, "myfragment" + position).addToBackStack("myfragment" + position);
    ft.commit();
  }

  /**
   * Request code for the email subsection. It is started from this fragment, so its result returns
   * to onActivityResult here.
   */
  private final static int SUBSECTION_SENDEMAIL_REQUEST = 11000;
  /**
   * Static, so it is shared across instances. It is reset to null at the start of every send flow
   * and set only when the company lookup succeeds.
   */
  public static Azienda azienda = null;
  /**
   * Shows the loading dialog that the rest of the chain later dismisses. Every outcome of the
   * company lookup, including failure, still moves on to getEmailDefault, passing null when no
   * company was obtained.
   */
  private void openSendEmailDialog() {
    azienda = null;
    LoadingDialog.getLoadingDialog(activity).show();
    WsCommon.getAzienda(activity, new ApiCallback() {

      @Override
      public void onResponse(int status, JSONObject response) {
        if (status == 200) {
          try {
            int status_code = response.getInt("status_code");

            String statusMessage = null;
            try {
              statusMessage = response.getString("message");
            } catch (JSONException e) {
              e.printStackTrace();
            }

            // With status_code 1, the company is built from data.azienda; any other code is
            // reported through checkWsStatusCode and the chain continues without it.
            if (status_code == 1) {
              JSONObject data = response.optJSONObject("data");
              JSONObject aziendaJson = data.optJSONObject("azienda");
              azienda = new Azienda(new JSONUtil(aziendaJson));
              getEmailDefault(azienda);
            } else {
              Ws.checkWsStatusCode(status_code, statusMessage);
              getEmailDefault(null);
            }

          } catch (JSONException e) {
            getEmailDefault(null);
          }
        } else {
          getEmailDefault(null);
        }
      }

      @Override
      public void onFail(ApiError error) {
        LoadingDialog.getLoadingDialog(activity).dismiss();
        getEmailDefault(null);
      }
    });
  }

  /**
   * The parameter shadows the static azienda field and is passed on unchanged to getRapportino.
   */
  public void getEmailDefault( Azienda azienda) {
    WsInterventi.getEmailDefault(String.valueOf(DettaglioIntervento.intervento.getInterventoId()), new ApiCallback() {

      @Override
      public void onResponse(int status, JSONObject response) {
        if (status == 200) {
          try {
            int status_code = response.getInt("status_code");

            String statusMessage = null;
            try {
              statusMessage = response.getString("message");
            } catch (JSONException e) {
              e.printStackTrace();
            }

            // Only a successful default-email lookup continues to getRapportino. Every failure
            // path dismisses the loading dialog here and ends the chain, so no email screen opens.
            if (status_code == 1) {
              JSONObject data = response.optJSONObject("data");
              JSONObject emailJson = data.optJSONObject("email");
              Email email = new Email(new JSONUtil(emailJson));
              getRapportino(azienda, email);
            } else {
              Ws.checkWsStatusCode(status_code, statusMessage);
              LoadingDialog.getLoadingDialog(activity).dismiss();
            }

          } catch (JSONException e) {
            LoadingDialog.getLoadingDialog(activity).dismiss();
          }
        } else {
          LoadingDialog.getLoadingDialog(activity).dismiss();
          Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
        }
      }

      @Override
      public void onFail(ApiError error) {
        LoadingDialog.getLoadingDialog(activity).dismiss();
      }
    });
  }


  /**
   * Last step of the send chain: it fetches the PDF link, then opens SubSectionActivity in
   * send-email mode with the intervento, the default email and that link.
   */
  public void getRapportino(Azienda azienda, Email email) {
    WsInterventi.getRapportinoPdf(String.valueOf(DettaglioIntervento.intervento.getInterventoId()), new ApiCallback() {
      @Override
      public void onResponse(int status, JSONObject resp) {
        if (status == 200) {
          try {
            int status_code = resp.getInt("status_code");

            if (status_code == 1) {
              JSONObject json = resp.getJSONObject("data");
              String link = json.getString("rapportino_pdf");

              try {
                LoadingDialog.getLoadingDialog(activity).dismiss();

                Intent intent = new Intent(activity, SubSectionActivity.class);
                intent.putExtra("title_id", R.string.intervento);
                intent.putExtra("subtitle_id", R.string.invia_rapporto);
                intent.putExtra("info_id", 0);
                intent.putExtra("flag_fragment", SubSectionActivity.FLAG_SENDEMAIL);
                intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_INTERVENTI);
                intent.putExtra("intervento", DettaglioIntervento.intervento );
                intent.putExtra("email_default", email );
                intent.putExtra("pdfLink", link);
                startActivityForResult(intent, SUBSECTION_SENDEMAIL_REQUEST);

              } catch (Exception e){
                e.printStackTrace();
              }
              // Returns early because the dialog was already dismissed above; every failure path
              // falls through to the dismiss at the end instead.
              return;
            } else {
              Ws.checkWsStatusCode(status_code, "");
            }
          } catch (JSONException e) {
            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
          }
        } else {
          Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
        }
        // Reached by every non-successful response, closing the dialog opened in
        // openSendEmailDialog.
        LoadingDialog.getLoadingDialog(activity).dismiss();
      }

      @Override
      public void onFail(ApiError error) {
        LoadingDialog.getLoadingDialog(activity).dismiss();
        if (error.getCode() != 999)
          Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
      }
    });
  }

  private void openCallDialog() {

    String anagraficaTelefono = DettaglioIntervento.intervento.getAnagraficaTelefono();

    if (anagraficaTelefono != null && !anagraficaTelefono.isEmpty()) {
      // The number is trimmed before building the tel: URI. ACTION_DIAL only opens the dialer with
      // the number filled in and does not place the call, so it needs no call permission.
      String telUri = "tel:" + anagraficaTelefono.trim();

      Intent intent = new Intent(Intent.ACTION_DIAL);
      intent.setData(Uri.parse(telUri));
      startActivity(intent);
    }

  }

  private void removeInterventoDialog() {

    // Deletion also requires canEdit, even though the button was added after canDeleteCurrentTask.
    // The error dialog is shown only while the activity is alive and not finishing.
    if (!DettaglioIntervento.intervento.canEdit(activity)) {
      if (activity != null && !activity.isFinishing()) {
        try {
          activity.displayErrorDialog(getResources().getString(R.string.non_puoi_cancellare_intervento));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      return;
    }

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
    alertDialogBuilder.setTitle(R.string.attenzione);  // Titolo dell'AlertDialog
    alertDialogBuilder.setMessage(R.string.elimina_intervento);    // Messaggio dell'AlertDialog
    // Confirming closes the prompt, shows the loading dialog and asks the server to remove the
    // intervento. A status_code of 1 finishes the detail activity; other codes go to
    // checkWsStatusCode.
    alertDialogBuilder.setPositiveButton(R.string.si, (dialog, which) -> {
      dialog.dismiss();
      LoadingDialog.getLoadingDialog(activity).show();
      WsInterventi.removeIntervento(String.valueOf(DettaglioIntervento.intervento.getInterventoId()), new ApiCallback() {
        @Override
        public void onResponse(int status, JSONObject resp) {
          LoadingDialog.getLoadingDialog(activity).dismiss();

          if (status == 200) {
            try {
              int status_code = resp.getInt("status_code");

              String statusMessage = null;
              try {
                statusMessage = resp.getString("message");
              } catch (JSONException e) {
                e.printStackTrace();
              }

              if (status_code == 1) {
                activity.finish();
              } else {
                Ws.checkWsStatusCode(status_code, statusMessage);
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
          if (error.getCode() != 999)
            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
        }
      });
    });
    // Choosing no only closes the prompt; nothing is sent to the server.
    alertDialogBuilder.setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss());

    AlertDialog alertDialog = alertDialogBuilder.create();   // Crea l'AlertDialog

    alertDialog.show();
  }



}
