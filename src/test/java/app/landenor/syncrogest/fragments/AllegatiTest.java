package app.landenor.syncrogest.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.utils.common.AppUtility;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AllegatiTest extends RecordTest {

    @Test
    public void workOrderAttachmentsAreUploadedRenamedOpenedAndDeleted() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        DettaglioIntervento detail = openIntervento(login("admin", "admin123"), 1);
        tab(detail, ListAllegatiFragment.class);
        press(detail, BottomBarButton.UPDATE);
        UpdateIntervento update = next(UpdateIntervento.class);
        RecyclerView list = update.findViewById(R.id.intervento_allegati);

        // a photo from the camera
        click(update, R.id.carica_allegati_2);
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        Intent camera = started(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(update.getExternalCacheDir(), output.getLastPathSegment()))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(update).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor("the photo upload", () -> files().size() == 1 && texts(list).contains(files().get(0).get("file_name").getAsString()));

        // a PDF from the file picker
        File pdf = new File(app.getCacheDir(), "verbale.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 verbale".getBytes());
        click(update, R.id.carica_allegati);
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        Intent picker = started(Intent.ACTION_OPEN_DOCUMENT);
        shadowOf(update).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        waitFor("the PDF upload", () -> files().size() == 2 && texts(list).contains("verbale.pdf"));
        JsonObject photo = files().get(0);
        assertEquals("MOD_INTERVENTI", photo.get("module").getAsString());
        assertEquals(1, photo.get("ref_id").getAsInt());
        assertTrue(photo.get("file_name").getAsString().endsWith(".jpg"));

        // rename the photo
        row(list, photo.get("file_name").getAsString()).findViewById(R.id.layoutEdit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etComments)).setText("Quadro elettrico");
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        waitFor("the new name", () -> "Quadro elettrico".equals(photo.get("file_name").getAsString()) && texts(list).contains("Quadro elettrico"));

        // open the PDF: downloaded, then handed to a viewer through the FileProvider
        row(list, "verbale.pdf").findViewById(R.id.linear_allegato_edit).performClick();
        Intent view = started(Intent.ACTION_VIEW);
        assertEquals("application/pdf", view.getType());
        assertEquals("app.landenor.syncrogest.com.vansuita.pickimage.provider", view.getData().getAuthority());
        File downloaded = new File(AppUtility.getAppFolderDownload(app), view.getData().getLastPathSegment());
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(downloaded.toPath()));

        // delete the photo
        row(list, "Quadro elettrico").findViewById(R.id.layoutDelete).performClick();
        waitFor("the photo to be deleted", () -> files().size() == 1 && !texts(list).contains("Quadro elettrico"));
        assertEquals("verbale.pdf", files().get(0).get("file_name").getAsString());
    }

    private List<JsonObject> files() {
        return backend.store().table("files").all();
    }

    private static View row(RecyclerView list, String text) {
        return rows(list).stream().filter(r -> texts(r).contains(text)).findFirst().get();
    }

    private static void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
