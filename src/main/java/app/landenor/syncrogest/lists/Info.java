/*
 * Info page with the app version, legal address text and a social page button. It also has two
 * hidden entry points. Tapping the image opens DebugScreen. Repeated taps on the version number
 * open an input dialog for a custom backend address. A value entered there goes through
 * doValidateUrl, which saves it, reloads the backend, and calls the version check. If the check
 * does not return 200, the previous address is restored and validationError shows the input dialog
 * again. materialDialog_input is shared state, reused by the error and empty-input paths to reopen
 * the same dialog.
 */
package app.landenor.syncrogest.lists;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.landenor.syncrogest.Application;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.DebugScreen;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.fragments.GenericFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.NoCapsTextView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsTokens;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONObject;

/**
 * Class for the sync gest info section.
 */
public class Info extends GenericFragment implements View.OnClickListener {
    private Context ctx;
    ImageButton follow_facebook;
    ImageView image;
    /**
     * The constructor.
     */
    public Info() {
        super();
    }

    /**
     * Stores the isLogged flag in the arguments under the key "isLogged".
     */
    public static Info newInstance(boolean isLogged) {
        Info fragment = new Info();
        Bundle args = new Bundle();
        args.putBoolean("isLogged", isLogged);
        fragment.setArguments(args);
        return fragment;
    }

    NoCapsTextView versionNumber;

    TextView txtSedeLegaleSyncro;

    // Taps on the version number; the backend URL dialog opens after enough of them
    int click_version = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Requires an attached activity; the application context is later used for package
        // lookups.
        ctx = getActivity().getApplicationContext();

        View rootView = inflater.inflate(R.layout.frag_info, container, false);
        versionNumber = (NoCapsTextView) rootView.findViewById(R.id.versionNumber);
        follow_facebook = (ImageButton) rootView.findViewById(R.id.follow_facebook);
        image = (ImageView) rootView.findViewById(R.id.image);
        image.setOnClickListener(this);
        // Stays hidden unless the version name lookup below succeeds.
        versionNumber.setVisibility(View.GONE);


        txtSedeLegaleSyncro = (TextView) rootView.findViewById(R.id.txtSedeLegaleSyncro);

        try {
            String versionName = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0).versionName;
            versionNumber.setVisibility(View.VISIBLE);
            versionNumber.setText(getResources().getString(R.string.versione) + " " + versionName);
        } catch (Exception e) {
            // Any lookup failure only logs, under an empty tag, and the version label stays
            // hidden.
            Log.d("", "error!");
        }

        // The string resource holds markup, which fromHtml renders as styled text.
        txtSedeLegaleSyncro.setText(Html.fromHtml(getString(R.string.testo_sede_legale_syncro)));

        // Routed to onClick, where the tap counter for the backend dialog is handled.
        versionNumber.setOnClickListener(this);

        // Opens the page in the Facebook app if installed, otherwise in the browser
        follow_facebook.setOnClickListener(v -> {

            try {
                // getPackageInfo throws when the app is not installed, which sends control to the
                // web link in the catch.
                ctx.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000")));
            } catch (Exception e) {
                try {
                    // If no app can open the web link either, the exception is swallowed and the
                    // tap does nothing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplecompany/?fref=ts")));
                } catch (Exception ee) {

                }
            }
        });
        return rootView;
    }

    /**
     * Kept as a field so the error and empty-input dialogs can show this same dialog again.
     */
    MaterialDialog materialDialog_input;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.image:

                // The image is the entry point to DebugScreen.
                startActivity(new Intent(getActivity(), DebugScreen.class));
            break;

            case R.id.versionNumber:

                // The dialog opens on the sixth tap. Taps one to five raise the counter from 0 to
                // 5, and the next tap opens it and resets the counter, but only while no user
                // token is set. If the counter passes 5 while a token is set, the next tap after
                // the token is cleared opens it.
                if (click_version >= 5 && Ws.getToken() == null) {

                    // Resets the counter so opening the dialog again needs another round of taps.
                    click_version = 0;
                    String currentBackendUrl = "";

                    // The field is prefilled with the stored custom address, or left empty when
                    // none is set.
                    if (Application.myPreferences.getBackedUrlCustom() != null) {

                        currentBackendUrl = Application.myPreferences.getBackedUrlCustom() != null ? Application.myPreferences.getBackedUrlCustom() : "";
                    }

                    // Save sends the text to the input callback. Reset clears the custom address.
                    // Cancel only closes the dialog.
                    materialDialog_input = new MaterialDialog.Builder(getActivity())
                            .title(R.string.backend_url)
                            .content(R.string.enter_a_valid_backend_address)
                            .inputType(InputType.TYPE_CLASS_TEXT)
                            .input(getString(R.string.messaggio), currentBackendUrl, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {

                                    String textFromUser = input.toString();
                                    // Blank or whitespace-only input is rejected, and the dialog
                                    // comes back once the user taps OK.
                                    if (!textFromUser.trim().isEmpty()) {

                                        doValidateUrl(textFromUser);
                                    } else {

                                        Dialogs.showDialogButtonOK(getActivity(), getString(R.string.info), getString(R.string.verifica_di_aver_compilato_il_campo_indirizzo), (dialog1, which) -> {
                                            materialDialog_input.show();
                                        });
                                    }
                                }
                            }).positiveText(getString(R.string.salva)).negativeText(R.string.reset_to_default).onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {

                                    // Clears the custom address and then calls reloadUrlBackend,
                                    // the same pair doValidateUrl uses to switch backends.
                                    Application.myPreferences.setBackendUrlCustom(null);
                                    Application.reloadUrlBackend();
                                }
                            }).neutralText(getString(R.string.cancel)).onNeutral(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {

                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {

                    click_version++;
                }

                break;
        }
    }

    public void doValidateUrl(String url) {

        String fixedUrl = "https://" + url;

        if (!AppUtility.isValidUrl(fixedUrl)) {

            Dialogs.showDialogButtonOK(getActivity(), getString(R.string.info), getString(R.string.verifica_di_aver_compilato_il_campo_indirizzo), (dialog1, which) -> {
                materialDialog_input.show();
            });

            // An invalid address stops here, before anything is saved.
            return;
        }

        // The URL is saved and applied before the version check. After a failed check the previous
        // URL is restored while the input dialog is shown again.
        final String previousUrl = Application.myPreferences.getBackedUrlCustom();
        Application.myPreferences.setBackendUrlCustom(url);
        Application.reloadUrlBackend();
        // The loading dialog is dismissed in every callback branch below.
        LoadingDialog.getLoadingDialog(getActivity()).show();
        WsTokens.checkVersionApp(new ApiCallback() {
            @Override
            public void onResponse(int statusCode, JSONObject json) {

                // Only status 200 counts as success; any other code, such as 404, takes the
                // restore path.
                if (statusCode == 200) {

                    LoadingDialog.getLoadingDialog(getActivity()).dismiss();
                    // OK closes both this message and the input dialog, leaving the new address in
                    // place.
                    Dialogs.showDialogButtonOK(getActivity(), getString(R.string.info), getString(R.string.backend_address_changed_successfully), (dialog1, which) -> {
                        dialog1.dismiss();
                        materialDialog_input.dismiss();
                    });
                } else {

                    LoadingDialog.getLoadingDialog(getActivity()).dismiss();
                    // previousUrl may be null, which puts back the no-custom-address state saved
                    // before the change.
                    Application.myPreferences.setBackendUrlCustom(previousUrl);
                    Application.reloadUrlBackend();
                    validationError();
                }
            }

            @Override
            public void onFail(ApiError apiError) {
                // A failed call is handled exactly like a non-200 response.
                LoadingDialog.getLoadingDialog(getActivity()).dismiss();
                Application.myPreferences.setBackendUrlCustom(previousUrl);
                Application.reloadUrlBackend();
                validationError();
            }
        });
    }

    /**
     * Shows the error and then reopens the input dialog. It is reached only from doValidateUrl,
     * which runs from that dialog's callback, so materialDialog_input is already built.
     */
    public void validationError() {

        Dialogs.showDialogButtonOK(getActivity(), getString(R.string.info), getString(R.string.url_inserito_no_backend_url_ok), (dialog1, which) -> {
            dialog1.dismiss();
            materialDialog_input.show();
        });
    }
}
