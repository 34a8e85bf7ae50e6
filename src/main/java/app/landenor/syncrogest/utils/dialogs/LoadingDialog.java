package app.landenor.syncrogest.utils.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import app.landenor.syncrogest.R;

public class LoadingDialog {
    Dialog dialog;
    /**
     * Shared instance; dismiss() clears it, so the next getLoadingDialog() builds a new dialog.
     */
    public static LoadingDialog loadingDialog;

    /**
     * Return an instance of the LoadingDialog
     *
     * @param context
     * @return instance of the LoadingDialog
     */
    public static LoadingDialog getLoadingDialog(Activity context) {
        // The activity is used only when no instance exists; later calls return the dialog tied to
        // the first activity until dismiss().
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }

        return loadingDialog;
    }

    public LoadingDialog(Activity context) {
        initDialog(context);
    }

    /**
     * Init the dialog with the only instance of a Dialog. If the instance of a dialog was present dismiss it and delete him and after create a new instace of the dialog
     *
     * @param context
     */
    public void initDialog(Activity context) {
        // Calling this again dismisses the old dialog, which also clears the shared instance.
        if (dialog != null) {
            dismiss();
        }

        dialog = new Dialog(context);

        Context appContext = context.getApplicationContext();

        LayoutInflater layoutInflater = context.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_preload, null);
        ImageView imageLoading = view.findViewById(R.id.preload);

        Animation rotation = AnimationUtils.loadAnimation(appContext, R.anim.preload_anim);
        imageLoading.startAnimation(rotation);

        dialog.setCancelable(false);
        // Must come before setContentView, since window features can only be requested before
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        // #80000000 is black at alpha 0x80 (128 of 255, about 50%); -1 is MATCH_PARENT, so the
        // overlay covers the whole screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
        dialog.getWindow().setLayout(-1, -1);
    }

    /**
     * Dismiss the dialog
     */
    public void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        dialog = null;
        loadingDialog = null;
    }

    /**
     * Show the dialog
     */
    public void show() {
        if (dialog != null) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
