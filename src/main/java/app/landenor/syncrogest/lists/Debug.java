/*
 * Shows build and connection details as formatted text, and shares the app log file when the label
 * is long-pressed. When the view is created, loadData fills the value text view once. A long press
 * on the label calls extractLog, which either opens a share chooser with the log attached or shows
 * an info dialog when there is no log path.
 */
package app.landenor.syncrogest.lists;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.landenor.syncrogest.Application;
import app.landenor.syncrogest.BuildConfig;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.fragments.GenericFragment;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.SharedPreferenceDao;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.webservice.Ws;

import java.io.File;

/**
 * Class for debug informations
 */
public class Debug extends GenericFragment
{
    private Context ctx;

    /**
     * The constructor.
     */
    public Debug() {
        super();
    }

    /**
     * Attaches an empty arguments bundle, so getArguments() is not null for fragments built here.
     */
    public static Debug newInstance() {
        Debug fragment = new Debug();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    TextView txtInfoLabel;
    TextView txtInfoValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getActivity() must be non-null here, so the fragment has to be attached when its view is
        // created.
        ctx = getActivity().getApplicationContext();
        Bundle bundle = this.getArguments();

        View rootView = inflater.inflate(R.layout.frag_debug, container, false);

        txtInfoLabel = rootView.findViewById(R.id.txtInfoLabel);
        txtInfoValue = rootView.findViewById(R.id.txtInfoValue);

        // Must run after txtInfoValue is bound above, because loadData writes straight into it.
        loadData();

        // A long press on the label shares the log file
        txtInfoLabel.setOnLongClickListener(v -> {
            extractLog();
            // Returning false leaves the long press unconsumed, so a normal click can still be
            // dispatched after it.
            return false;
        });
        return rootView;
    }

    /**
     * Builds a send intent only when the stored log path is non-null and not blank; both other
     * cases show the same "log empty" dialog.
     */
    public void extractLog() {
        String path = Application.logPreferences.getLog(getActivity());

        if (path != null) {

            if (!path.trim().isEmpty()) {

                String subject = "Log App " + getString(R.string.app_name);// Titolo Log
                String text = "";

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, text);

                File file = new File(path);
                // The authority must match a FileProvider declared for the app, and the file must
                // sit inside that provider's configured paths, or getUriForFile throws.
                Uri attachment = FileProvider.getUriForFile(getActivity(), "app.landenor.syncrogest.com.vansuita.pickimage.provider", file);

                intent.putExtra(Intent.EXTRA_STREAM, attachment);
                //Get the mime type of the log file path
                String type = AppUtility.getMimeType(path);

                // setTypeAndNormalize lowercases the MIME type before setting it; the extras added
                // above are kept.
                intent.setTypeAndNormalize(type);
                //Lets the receiving app read the attached Uri
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Wrapping in a chooser makes the user pick the receiving app on every share.
                startActivity(Intent.createChooser(intent, getString(R.string.invia_tramite)));
            } else {

                Dialogs.showDialogButtonOK(getActivity(), getString(R.string.info), getString(R.string.log_vuoto));
            }
        } else {

            Dialogs.showDialogButtonOK(getActivity(), getString(R.string.info), getString(R.string.log_vuoto));
        }
    }

    public void loadData() {

        // Plain concatenation, so a null token shows as the text "null". For example, VERSION_NAME
        // "2.1" and VERSION_CODE 21 give "<b>App Version:</b> 2.1(21)" followed by two line
        // breaks.
        String tokenized = "<b>" + "App Version:" + "</b> " + BuildConfig.VERSION_NAME + "(" + BuildConfig.VERSION_CODE + ")" + "<br><br>" + "<b>" + "Api Url:" + "</b> " + Ws.WSURL + "<br><br>" + "<b>" + "User token:" + "</b> " + Ws.getToken() + "<br><br>" + "<b>" + "Installation token:" + "</b> " + SharedPreferenceDao.getInstallationToken(getActivity()) + "<br><br>" + "<b>" + "Notification token:" + "</b> " + SharedPreferenceDao.getNotificationToken(getActivity());
        // Html.fromHtml turns the b and br tags into bold spans and line breaks.
        txtInfoValue.setText(Html.fromHtml(tokenized));
    }


}
