package app.landenor.syncrogest.utils.dialogs;

import android.content.Context;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.interfaces.TwoFACallback;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raycoarana.codeinputview.CodeInputView;

/**
 * Every dialog here is built non-cancelable, so back presses and outside touches never close it;
 * only its buttons do.
 */
public class Dialogs {

    /**
     * Set by each 2FA dialog that is shown and read when its positive button is clicked, so it
     * holds the input view of the most recent one.
     */
    static CodeInputView codeInputView;

    /**
     * Show a dialog with title, content and only one button (OK)
     * @param context
     * @param title
     * @param content
     */
    public static void showDialogButtonOK(Context context, String title, String content){
        new MaterialDialog
                .Builder(context)
                .title(title)
                .content(content)
                .cancelable(false)
                .onPositive((dialog, which) -> dialog.dismiss()).positiveText("OK")
                .show();
    }

    /**
     * Show a dialog with title, content and only one button (OK)
     *
     * @param context
     * @param title
     * @param content
     * @param positiveCallback
     */
    public static void showDialogButtonOK(Context context, String title, String content, MaterialDialog.SingleButtonCallback positiveCallback){
        // OK runs the given callback instead of a plain dismiss.
        new MaterialDialog
                .Builder(context)
                .title(title)
                .content(content)
                .cancelable(false)
                .onPositive(positiveCallback).positiveText("OK")
                .show();
    }

    /**
     * Show Dialog for accept a 2FA code
     *
     * @param context
     * @param title
     * @param codeCallback
     */
    public static void showDialogCode2FA(Context context, String title, TwoFACallback codeCallback){
        MaterialDialog dialog =new MaterialDialog
                .Builder(context)
                .title(title)
                .cancelable(false)
                .customView(R.layout.dialog_code2fa, false)
                .negativeText(context.getString(R.string.cancel))
                .positiveText(R.string.prosegui)
                .onPositive((dialog1, which) -> {
                    // The code is read before dismissing and passed on only if a callback was
                    // given.
                    String code = codeInputView.getCode();
                    dialog1.dismiss();
                    if(codeCallback!=null){
                        codeCallback.onCode(code);
                    }
                })
                .onNegative((dialog1, which) -> {
                    // Cancel dismisses and reports through onCancel, never onCode.
                    dialog1.dismiss();
                    if(codeCallback!=null){
                        codeCallback.onCancel();
                    }
                }).show();

        // Continue starts disabled and is enabled only once the input reports a complete,
        // non-blank code.
        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);

        codeInputView= dialog.getCustomView().findViewById(R.id.codeInput);
        codeInputView.addOnCompleteListener(code -> {
            // A code of only whitespace leaves the button disabled; once enabled, this listener
            // never disables it again.
            if(!code.trim().isEmpty()){
                dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
            }
        });


    }

    /**
     * Show a dialog with title, content and two button (yes, no)
     *
     * @param context
     * @param title
     * @param content
     * @param yesCallback
     * @param onNoCallback
     */
    public static void showDialogYerOrNot(Context context, String title, String content, MaterialDialog.SingleButtonCallback yesCallback, MaterialDialog.SingleButtonCallback onNoCallback){
        new MaterialDialog
                .Builder(context)
                .title(title)
                .content(content)
                .cancelable(false)
                .onPositive(yesCallback)
                .onNegative(onNoCallback)
                .positiveText(context.getString(R.string.si))
                .negativeText(context.getString(R.string.no))
                .show();
    }

    /**
     * Show a dialog with title, content and two custom button
     *
     * @param context
     * @param title
     * @param content
     * @param textNegative
     * @param textPositive
     * @param onNoCallback
     * @param yesCallback
     */
    public static void showDialogYerOrNotCustom(Context context, String title, String content, String textNegative, String textPositive, MaterialDialog.SingleButtonCallback onNoCallback, MaterialDialog.SingleButtonCallback yesCallback){
        // Argument order differs from the button layout: negative text comes before positive text,
        // and the No callback before the Yes callback; swapping them swaps the buttons' actions.
        new MaterialDialog
                .Builder(context)
                .title(title)
                .content(content)
                .cancelable(false)
                .onNegative(onNoCallback)
                .onPositive(yesCallback)
                .positiveText(textPositive)
                .negativeText(textNegative)
                .show();
    }

    /**
     * Show a dialog with title, content and only one button (OK) with text gravity center
     *
     * @param context
     * @param title
     * @param content
     */
    public static void showDialogButtonOKGravityCenter(Context context, String title, String content){
        // Same as showDialogButtonOK, except the content text is centered.
        new MaterialDialog
                .Builder(context)
                .title(title)
                .content(content)
                .cancelable(false)
                .contentGravity(GravityEnum.CENTER)
                .onPositive((dialog, which) -> dialog.dismiss()).positiveText("OK")
                .show();
    }

    /**
     * Show a information dialog with only one button in the context passed
     *
     * @param context
     * @param content
     */
    public static void showDialogInfoButtonOK(Context context, String content){
        // The title is always the R.string.info resource, and OK only dismisses.
        new MaterialDialog
                .Builder(context)
                .title(context.getString(R.string.info))
                .content(content)
                .cancelable(false)
                .onPositive((dialog, which) -> dialog.dismiss()).positiveText("OK")
                .show();
    }

    /**
     * Show a information dialog with only one button in the context passed
     *
     * @param context
     * @param content
     * @param positiveCallback
     */
    public static void showDialogInfoButtonOK(Context context, String content, MaterialDialog.SingleButtonCallback positiveCallback){
        new MaterialDialog
                .Builder(context)
                .title(context.getString(R.string.info))
                .content(content)
                .cancelable(false)
                .onPositive(positiveCallback).positiveText("OK")
                .show();
    }

}
