/*
 * Base activity for screens shown without a login. It fetches the analytics trackers from the
 * Application on demand, sends screen views, wraps runtime permission requests in EasyPermissions
 * and shows non-cancelable alert dialogs. checkMyPermissions stores the last permission list and
 * listener in fields. When the system result for request code 24 comes back through
 * onRequestPermissionsResult, the EasyPermissions callbacks answer that listener. Only one request
 * is tracked at a time, because each new call replaces the stored listener and list.
 */
package app.landenor.syncrogest.activities;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.landenor.syncrogest.Application;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.interfaces.MyPermissionCheckerListener;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.common.AnalyticsUtils;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ParentUnlogged extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * The request and both callbacks share this code; results carrying any other code are ignored
     * here.
     */
    public static final int PERMISSIONS_REQUEST = 24;
    Tracker mTracker;
    FirebaseAnalytics mFirebaseAnalytics;
    AppPreferences appPreferences;

    /**
     * Set by every checkMyPermissions call and read by the grant and deny callbacks, so those
     * callbacks rely on a prior call having stored them.
     */
    MyPermissionCheckerListener lastMyPermissionCheckerListener;
    ArrayList<String> lastPermissionsReq;

    protected Boolean useFeaturedTitle = false;

    /**
     * Fetched from the Application on first use and then cached; onCreate calls it once so the
     * tracker is ready before sendScreen.
     */
    public Tracker getTracker() {
        if (mTracker == null) {
            Application application = (Application) getApplication();
            mTracker = application.getDefaultTracker();
        }
        return mTracker;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = ((Application) getApplication()).getDefaultFirebaseAnalytics();
        }
        return mFirebaseAnalytics;
    }

    /**
     * Only permissions not yet held are requested. Example: asking for A and B with A already
     * granted requests just B. If nothing is missing, including for an empty list,
     * permissionAccept runs at once on the caller's thread with no system prompt.
     */
    public void checkMyPermissions(ArrayList<String> permissionsReq, MyPermissionCheckerListener myPermissionCheckerListener){
        lastMyPermissionCheckerListener = myPermissionCheckerListener;
        lastPermissionsReq = permissionsReq;

        boolean needToReq = false;

        ArrayList<String> toReq = new ArrayList<>();
        for(String perm: permissionsReq) {
            String[] perms = { perm };
            if(!EasyPermissions.hasPermissions(this, perms)){
                needToReq = true;
                toReq.add(perm);
            }
        }
        String[] permsReq = new String[toReq.size()];
        permsReq = toReq.toArray(permsReq);
        if(needToReq) {
            EasyPermissions.requestPermissions(this, getString(R.string.permessi_necessari_per_app), PERMISSIONS_REQUEST, permsReq);
        }else {
            lastMyPermissionCheckerListener.permissionAccept();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This forwarding turns the raw system result into onPermissionsGranted and
        // onPermissionsDenied calls on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == PERMISSIONS_REQUEST) {
            // Accepts only when every permission in the full list from the last
            // checkMyPermissions call is now held. Anything less reports refused.
            if(EasyPermissions.hasPermissions(this, lastPermissionsReq.toArray(new String[0]))){
                lastMyPermissionCheckerListener.permissionAccept();
            }else{
                lastMyPermissionCheckerListener.permissionRefused();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == PERMISSIONS_REQUEST) {
            // Any denial for this request code reports refused, even when other permissions in the
            // same request were granted.
            lastMyPermissionCheckerListener.permissionRefused();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTracker();
        appPreferences = new AppPreferences(this);
    }


    // Invio le informazioni della schermata all'analytics
    public void sendScreen() {
        // Reports the screen under the runtime class's canonical name, so each subclass is tracked
        // under its own name.
        AnalyticsUtils.sendScreen(getTracker(), getFirebaseAnalytics(),this.getClass().getCanonicalName());
    }

    /**
     * This form always uses the fixed title Syncrogest; both short forms pass no listener.
     */
    public void displayDialog(String msg) {
        displayDialog("Syncrogest", msg, null);
    }

    public void displayDialog(String title, String msg) {
        displayDialog(title, msg, null);
    }

    /**
     * The dialog cannot be cancelled with back or an outside tap, so the positive button is the
     * only way out. The button dismisses first, then calls the listener if one was given.
     */
    public void displayDialog(String title, String msg, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg).setCancelable(false).setPositiveButton(getResources().getString(R.string.dialog_positive_default), (dialog, which) -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(dialog, which);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void displayErrorDialog(String msg) {
        displayDialog(getResources().getString(R.string.dialog_default_errortitle), msg, null);

    }

    public void displayErrorDialog(String msg, final DialogInterface.OnClickListener listener) {
        displayDialog(getResources().getString(R.string.dialog_default_errortitle), msg, listener);
    }

    public void displayConfirmCancelDialog(String title, String msg, final DialogInterface.OnClickListener onPositiveAction, final DialogInterface.OnClickListener onNegativeAction) {
        displayConfirmCancelDialog(title, msg, getResources().getString(R.string.dialog_positive_default), getResources().getString(R.string.dialog_negative_default), onPositiveAction, onNegativeAction);
    }

    /**
     * Follows the same pattern with two buttons: each dismisses the dialog before running its own
     * optional action, so a null action just closes it.
     */
    public void displayConfirmCancelDialog(String title, String msg, String positive_btn, String negative_btn, final DialogInterface.OnClickListener onPositiveAction, final DialogInterface.OnClickListener onNegativeAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg).setCancelable(false).setPositiveButton(positive_btn, (dialog, which) -> {
            dialog.dismiss();
            if (onPositiveAction != null) {
                onPositiveAction.onClick(dialog, which);
            }
        }).setNegativeButton(negative_btn, (dialog, which) -> {
            dialog.dismiss();
            if (onNegativeAction != null) {
                onNegativeAction.onClick(dialog, which);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
