/*
 * A screen for composing and sending by email the PDF report of either an intervento or a
 * checklist, whichever was passed to newInstance. newInstance stores every input in the fragment
 * arguments; onCreateView reads them back, fills the To, CC, BCC, subject and body fields from the
 * default Email and the current user, and shows the attachment row only when a PDF link exists.
 * For an intervento, tapping that row opens SubSectionActivity to choose extra attachments, and
 * the chosen ids come back through onActivityResult into arrChecked. The EMAIL button runs salva,
 * which validates the fields, calls the intervento or checklist web service and, on success, tells
 * the host activity through OnFinishListener.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.ChecklistContainer;
import app.landenor.syncrogest.entities.Email;
import app.landenor.syncrogest.entities.Intervento;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsCheckList;
import app.landenor.syncrogest.webservice.WsInterventi;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import mabbas007.tagsedittext.TagsEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, but only the attachment row is ever registered, and only when an
 * intervento is present.
 */
public class SendEmailFragment extends GenericFragment implements View.OnClickListener {
    // Fields
    private OnFinishListener mListener;

    private View view;
    private Activity activity;

    private int title_id;
    private int subtitle_id;
    private int info_id;

    private TagsEditText send_to, send_bcc, send_cc;
    private EditText send_subject, send_message;
    private RelativeLayout layoutAttach;
    private RelativeLayout layoutNoOtherAttachmentSelected;

    private TextView labelNameAttach;
    private TextView labelOtherAttach;

    /**
     * Exactly one of intervento and checklistContainer is expected to be non-null; every branch
     * below checks intervento first and uses the checklist only when it is null.
     */
    private Intervento intervento;
    private ChecklistContainer checklistContainer;
    private Email email_default;
    private String pdfLink;

    /**
     * Ids of the extra attachments picked in SubSectionActivity. It is sent out with the intent so
     * the picker can show the current selection, replaced by the returned list, and serialized to
     * JSON only for the intervento send.
     */
    ArrayList<String> arrChecked = new ArrayList<>();
    /**
     * These three lists are overwritten with the current tags each time salva runs, so their
     * initial contents are never read.
     */
    List<String> arr_to = new ArrayList<>();
    List<String> arr_ccn = new ArrayList<>();
    List<String> arr_cc = new ArrayList<>();

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.layoutAttach) {
            Intent intent = new Intent(activity, SubSectionActivity.class);
            intent.putExtra("title", getString(R.string.interventi));
            intent.putExtra("subtitle", getString(R.string.send_report));
            intent.putExtra("intervento", intervento);
            intent.putExtra("arrChecked", arrChecked);
            intent.putExtra("flag_fragment", SubSectionActivity.FLAG_ATTACHMENT_ALLEGATI);
            // The request code ties the result to the check in onActivityResult; another code
            // would leave the selection unchanged.
            startActivityForResult(intent, ParentLogged.SUBSECTION_LIST_ALLEGATI_CHECK);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ParentLogged.SUBSECTION_LIST_ALLEGATI_CHECK) {
            if (resultCode == Activity.RESULT_OK) {

                int id_immagine = data.getIntExtra("id", -1);

                // Replacing the list, rather than merging into it, makes the picker's returned
                // selection the one used by both the next picker launch and the send.
                arrChecked =  data.getStringArrayListExtra("arrChecked");

                // The label shows the count of picked items, e.g. three ids give
                // other_attachement_selected formatted with "3"; an empty list shows the
                // no-selection text.
                if (arrChecked.size()>0){
                    labelOtherAttach.setText(getString(R.string.other_attachement_selected, String.valueOf(arrChecked.size())));
                } else {
                    labelOtherAttach.setText(getString(R.string.no_other_attachements_selected));
                }

            }
        }

    }

    /**
     * Implements this interface to receive the cancel and send actions of the fragment
     */
    public interface OnFinishListener {
        void onSendEmailCancel();

        void onSendEmailSave();
    }

    /**
     * Sets the parameters related to the dialog and their corresponding values
     *
     * @param id_title           the title id of the fragment
     * @param id_subtitle        the subtitle id of the fragment
     * @param id_info            the info id of the fragment
     * @param intervento         the intervento to send
     * @param email_send         the default email data
     * @param pdf_link           the link of the PDF attachment
     * @param checklistContainer the checklist to send
     * @return the instance of SendEmailFragment
     */
    public static SendEmailFragment newInstance(int id_title, int id_subtitle, int id_info, Intervento intervento, Email email_send, String pdf_link, ChecklistContainer checklistContainer) {
        // Creates fragment
        SendEmailFragment fragment = new SendEmailFragment();
        // Passing values as arguments instead of fields lets the framework restore them when it
        // recreates the fragment, which is why onCreateView reads them from getArguments.
        Bundle bundle = new Bundle();
        bundle.putInt("title_id", id_title);
        bundle.putInt("subtitle_id", id_subtitle);
        bundle.putInt("info_id", id_info);
        bundle.putSerializable("intervento", intervento);
        bundle.putSerializable("checklistContainer", checklistContainer);
        bundle.putSerializable("email_default", email_send);
        bundle.putString("pdfLink", pdf_link);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.frag_send_email, container, false);

        activity = getActivity();

        mListener = (OnFinishListener) activity;

        ((MenuActivity) activity).initGlobalSearchView((MenuActivity) activity, false);

        // Gets fragment arguments
        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);
        // Missing resource ids default to 0, and the title, subtitle and info blocks below hide
        // their view whenever the id is not above 0.
        intervento = (Intervento) getArguments().getSerializable("intervento");
        checklistContainer = (ChecklistContainer) getArguments().getSerializable("checklistContainer");
        email_default = (Email) getArguments().getSerializable("email_default");
        pdfLink = getArguments().getString("pdfLink");

        send_to = view.findViewById(R.id.send_to);
        // Each address field is capped at 5 tags with email checking on; salva repeats the over-5
        // check before sending.
        send_to.setLimitTags(5);
        send_to.setEmailChecker(true);
        send_cc = view.findViewById(R.id.send_cc);
        send_cc.setLimitTags(5);
        send_cc.setEmailChecker(true);
        send_bcc = view.findViewById(R.id.send_bcc);
        send_bcc.setLimitTags(5);
        send_bcc.setEmailChecker(true);
        send_subject = view.findViewById(R.id.send_subject);
        send_message = view.findViewById(R.id.send_message);

        layoutAttach = view.findViewById(R.id.layoutAttach);
        layoutNoOtherAttachmentSelected = view.findViewById(R.id.layoutNoOtherAttachmentSelected);

        labelNameAttach = view.findViewById(R.id.labelNameAttach);
        labelOtherAttach = view.findViewById(R.id.labelOtherAttach);

        if (AppUtility.getCurrentUser(activity) != null) {
            if (AppUtility.getCurrentUser(activity).getEmail() != null) {
                String[] bcc_split = AppUtility.getCurrentUser(activity).getEmail().split(",");
                send_bcc.setTags(bcc_split);
            }
        }

        layoutAttach.setVisibility(View.VISIBLE);
        if (intervento != null) {
            layoutNoOtherAttachmentSelected.setVisibility(View.VISIBLE);
            layoutAttach.setOnClickListener(this);
        } else {
            layoutNoOtherAttachmentSelected.setVisibility(View.GONE);
        }

        // The subject stays empty when there is no default subject. For an intervento, the default
        // subject is followed by the intervento_subject_email resource, used as a format pattern
        // filled with the intervento counter. For a checklist, the checklist full name is appended.
        String email_subject = "";
        if (email_default.getEmail_subject() != null) {
            if (intervento != null) {
                email_subject = email_default.getEmail_subject() + String.format(getResources().getString(R.string.intervento_subject_email), intervento.getInterventoContatore());
            } else if (checklistContainer != null) {
                email_subject = email_default.getEmail_subject() + checklistContainer.getFull_name();
            }
        }

        // Each default stays null when the Email, its address block or the single field is
        // missing, and a null default leaves its field untouched.
        String to_default = null;
        String cc_default = null;
        String bcc_default = null;

        if (email_default != null) {
            if (email_default.getEmailAddresses() != null) {
                if (email_default.getEmailAddresses().getTo() != null) {
                    to_default = email_default.getEmailAddresses().getTo();
                }

                if (email_default.getEmailAddresses().getCc() != null) {
                    cc_default = email_default.getEmailAddresses().getCc();
                }

                if (email_default.getEmailAddresses().getCcn() != null) {
                    bcc_default = email_default.getEmailAddresses().getCcn();
                }

            }
        }

        if (to_default != null) {
            String[] to_split = to_default.split(",");
            send_to.setTags(to_split);
        }

        if (cc_default != null) {
            String[] cc_split = cc_default.split(",");
            send_cc.setTags(cc_split);

        }

        // Runs after the current user's address was placed in BCC, so the default CCN list is
        // applied on top of it.
        if (bcc_default != null) {
            String[] bcc_split = bcc_default.split(",");
            send_bcc.setTags(bcc_split);
        }

        // When no subject could be built this is the empty string, and salva will refuse to send
        // until the user types one.
        send_subject.setText(email_subject);
        send_message.setText(email_default.getEmail_body());

        // Inits buttons
        BottomBarView bottomBar = view.findViewById(R.id.bottom_bar);
        // BACK only notifies the host; no field values are saved or sent on cancel.
        bottomBar.addButton(BottomBarButton.BACK, button -> {
            if (mListener != null) {
                mListener.onSendEmailCancel();
            }
        });
        bottomBar.addButton(BottomBarButton.EMAIL, button -> salva());

        //-----------------------------------------
        // Gets views
        //-----------------------------------------

        // Title
        TextView tvTitle = view.findViewById(R.id.dialog_title);
        // For an intervento the title is the title_id text plus qta_n and the counter, e.g.
        // counter 12 gives "<title> <qta_n> 12". For a checklist title_id is used only as the
        // on/off switch and the text uses the checklist string and its id. With neither, the view
        // is shown with its layout text.
        if (title_id > 0) {
            tvTitle.setVisibility(View.VISIBLE);
            // Cartellino
            if (intervento != null) {
                tvTitle.setText(getString(title_id) + " " + getString(R.string.qta_n) + " " + intervento.getInterventoContatore()); // Number
                // Checklist
            } else if (checklistContainer != null) {
                tvTitle.setText(getString(R.string.checklist) + " " + getString(R.string.qta_n) + " " + checklistContainer.getId()); // Number
            }
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        // Subtitle
        TextView tvSubtitle = view.findViewById(R.id.dialog_subtitle);
        // A subtitle or info id of 0 hides its view; otherwise the resource text is set directly
        // by id.
        if (subtitle_id > 0) {
            tvSubtitle.setText(subtitle_id);
        } else {
            tvSubtitle.setVisibility(View.GONE);
        }

        // Info
        TextView tvInfo = view.findViewById(R.id.dialog_info);
        if (info_id > 0) {
            tvInfo.setText(info_id);
        } else {
            tvInfo.setVisibility(View.GONE);
        }

        // Una volta che ho ottenuto il link del PDF
        // sia per il cartellino che per la checklist, mostro la box dell'allegato
        if (pdfLink != null) {
            String fileName = pdfLink.substring(pdfLink.lastIndexOf("/") + 1, pdfLink.length());

            if (intervento != null) { // Cartellino
                // The attachment label is the upper-cased intervento string, the counter and the
                // intervento date as day/month/year, e.g. counter 12 gives
                // "<INTERVENTO>_12_dd/MM/yyyy.pdf" with the real date.
                labelNameAttach.setText(getString(R.string.intervento).toUpperCase() + "_" + intervento.getInterventoContatore() + "_" + new SimpleDateFormat("dd/MM/yyyy").format(intervento.getInterventoData().getTime()) + ".pdf");
                layoutAttach.setVisibility(View.VISIBLE);
            } else if (checklistContainer != null) { // Checklist
                // For a checklist only the counter is used, e.g. counter 7 gives
                // "7_checklist.pdf".
                labelNameAttach.setText(checklistContainer.getContatore() + "_checklist.pdf");
                layoutAttach.setVisibility(View.VISIBLE);
            }

        } else {
            // Without a PDF link the row is hidden, overriding the VISIBLE set earlier, so in that
            // case the attachment picker cannot be opened either.
            layoutAttach.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Verifica dei campi obbligatori
     * Invio email intervento o checklist
     */
    private void salva() {
        // Reads the values on screen at the moment of sending, so edits made after onCreateView
        // are included.
        TagsEditText send_to = view.findViewById(R.id.send_to);
        TagsEditText send_cc = view.findViewById(R.id.send_cc);
        TagsEditText send_bcc = view.findViewById(R.id.send_bcc);
        EditText send_subject = view.findViewById(R.id.send_subject);
        EditText send_message = view.findViewById(R.id.send_message);

        arr_to = send_to.getTags();
        arr_ccn = send_bcc.getTags();
        arr_cc = send_cc.getTags();

        // Strings are built before validation but are used only if every check below passes.
        String to_string = AppUtility.convertTagsToString(arr_to);
        String cc_string = AppUtility.convertTagsToString(arr_cc);
        String ccn_string = AppUtility.convertTagsToString(arr_ccn);
        String subject_string = send_subject.getText().toString();
        String message_string = send_message.getText().toString();


        // Controllo campo email obbligatorio
        if (arr_to.size() == 0) {
            Dialogs.showDialogButtonOK(activity, getString(R.string.info), getString(R.string.to_required));
            return;
        }

        // Controllo numero max 5 caselle To
        if (arr_to.size() > 5) {
            Dialogs.showDialogButtonOK(activity, getString(R.string.info), getString(R.string.num_max_to_email));
            return;
        }

        // Controllo numero max 5 caselle cc
        if (arr_cc.size() > 5) {
            Dialogs.showDialogButtonOK(activity, getString(R.string.info), getString(R.string.num_max_to_email));
            return;
        }

        // Controllo numero max 5 caselle bcc
        if (arr_ccn.size() > 5) {
            Dialogs.showDialogButtonOK(activity, getString(R.string.info), getString(R.string.num_max_to_email));
            return;
        }

        // Controllo campo subject obbligatorio
        if (subject_string.trim().isEmpty()) {
            Dialogs.showDialogButtonOK(activity, getString(R.string.info), getString(R.string.subject_email_required));
            return;
        }

        // Controllo campo messaggio obbligatorio
        if (message_string.trim().isEmpty()) {
            Dialogs.showDialogButtonOK(activity, getString(R.string.info), getString(R.string.message_email_required));
            return;
        }

        // Shown before the request starts; each callback dismisses it as its first step, whatever
        // the outcome.
        LoadingDialog.getLoadingDialog(activity).show();

        // The intervento route also sends arrChecked as a JSON array, e.g. ids "3" and "8" become
        // ["3","8"]. The checklist route sends no extra attachments.
        if (intervento != null) {
            // Cartellino
            WsInterventi.sendIntervento(String.valueOf(intervento.getInterventoId()), to_string, cc_string, ccn_string, subject_string, message_string, new Gson().toJson(arrChecked), new ApiCallback() {
                @Override
                public void onResponse(int code, JSONObject response) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();

                    // Success needs HTTP 200 and status_code 1. Any other status_code goes to
                    // Ws.checkWsStatusCode with the server message. A missing status_code, message
                    // or data key throws JSONException and shows the generic error toast instead
                    // of notifying the listener.
                    if (code == 200) {
                        try {
                            int status_code = response.getInt("status_code");
                            String message = response.getString("message");

                            if (status_code == 1) {
                                JSONObject data = response.getJSONObject("data");

                                if (mListener != null) {
                                    mListener.onSendEmailSave();
                                }
                            } else {
                                Ws.checkWsStatusCode(status_code, message);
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

                    // Errors with code 999 end here without any message to the user.
                    if (error.getCode() != 999) {

                        JSONObject errorData = error.getData();
                        if (errorData != null) {
                            try {
                                int status_code = errorData.getInt("status_code");
                                // status_code 80 gets its own toast and returns. If status_code is
                                // missing, the exception is only printed and the code falls
                                // through to the message path.
                                if (status_code == 80) {
                                    Toast.makeText(activity, R.string.limited_send_email_rapportino, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                // Passes -1 with the server message; if the message key is missing
                                // the generic error toast is shown.
                                String message = errorData.getString("message");
                                Ws.checkWsStatusCode(-1, message);
                            } catch (JSONException e) {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });
        } else if (checklistContainer != null) {
            // Checklist
            WsCheckList.sendRapportino(String.valueOf(checklistContainer.getId()), to_string, cc_string, ccn_string, subject_string, message_string, new ApiCallback() {
                @Override
                public void onResponse(int code, JSONObject response) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (code == 200) {
                        try {
                            int status_code = response.getInt("status_code");
                            String message = response.getString("message");

                            // As above, a status_code of 1 still needs a data object, or the
                            // JSONException path shows the generic toast and the host is not told
                            // of success.
                            if (status_code == 1) {
                                JSONObject data = response.getJSONObject("data");
                                if (mListener != null) {
                                    mListener.onSendEmailSave();
                                }
                            } else {
                                Ws.checkWsStatusCode(status_code, message);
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
                    if (error.getCode() != 999) {

                        JSONObject errorData = error.getData();
                        if (errorData != null) {
                            try {
                                int status_code = errorData.getInt("status_code");
                                // Same rule as the intervento branch: status 80 shows the
                                // limited-send toast. Any other or unreadable status falls through
                                // to Ws.checkWsStatusCode with -1.
                                if (status_code == 80) {
                                    Toast.makeText(activity, R.string.limited_send_email_rapportino, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                String message = errorData.getString("message");
                                Ws.checkWsStatusCode(-1, message);
                            } catch (JSONException e) {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });
        }
    }
}
