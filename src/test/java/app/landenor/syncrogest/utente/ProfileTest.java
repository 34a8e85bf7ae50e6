/*
 * Drives the admin's profile screen, opened from the side menu. It checks the title and initials,
 * then takes an avatar through a faked camera app. It checks that the upload reaches the backend
 * and that the remove button appears, and reads the company on the second tab. Finally it reopens
 * the screen and removes the picture again. The @Before method makes the device look as if it has
 * a camera, so the capture path is available.
 */
package app.landenor.syncrogest.utente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.landenor.syncrogest.AppTest;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.utente.activities.DettaglioUtente;

import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends AppTest {

    @Before
    public void aPhoneWithACamera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /**
     * Taps the avatar in the menu and returns the profile activity that the tap started.
     */
    private DettaglioUtente openProfile(MenuContainer menu) {
        click(menu, R.id.profile_image);
        return next(DettaglioUtente.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsUserAndCompanyAndChangesTheAvatar() throws Exception {
        MenuContainer menu = login("admin", "admin123");
        DettaglioUtente profile = openProfile(menu);
        assertEquals("Utente Anna Amministratori", text(profile, R.id.title));
        assertEquals("A", text(profile, R.id.utente_avatar_fname)); // initials: no picture yet

        click(profile, R.id.btn_take_avatar);
        // The capture is started for a result, and its intent carries the place where the camera
        // should write the picture.
        Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme()); // a file Uri would throw on Android 7 and later
        // Plays the camera's part by writing a 40 by 40 JPEG at quality 90 to the output Uri
        // through the content resolver.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result has no data Intent, so the app must take the picture from the Uri it passed
        // in EXTRA_OUTPUT.
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor("the upload", () -> profile.getString(R.string.avatar_uploaded).equals(toast()));
        // The user row with id 1 must now store a file name ending in .jpg.
        String avatar = backend.store().table("utenti").find(1).get("avatar").getAsString();
        assertTrue(avatar, avatar.endsWith(".jpg"));
        // Once a picture is stored, the remove button must be shown.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_remove_avatar).getVisibility());

        // Tab index 1 holds the company data.
        tab(profile, 1);
        assertEquals("Officine Demo S.r.l.", text(profile, R.id.azienda_ragione_sociale));

        profile.finish();
        // A fresh screen loads the stored picture, and the initials text empties once the picture
        // is shown.
        DettaglioUtente again = openProfile(menu);
        waitFor("the picture", () -> text(again, R.id.utente_avatar_fname).isEmpty());
        // Removing asks for confirmation first, and the positive button confirms it.
        click(again, R.id.btn_remove_avatar);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both the backend field and the button must change before the initials are checked.
        waitFor("the removal", () -> backend.store().table("utenti").find(1).get("avatar").getAsString().isEmpty()
                && again.findViewById(R.id.btn_remove_avatar).getVisibility() == View.GONE);
        assertEquals("A", text(again, R.id.utente_avatar_fname));
    }
}
