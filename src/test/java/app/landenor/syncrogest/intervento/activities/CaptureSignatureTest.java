/*
 * Tests the signature screen of a work order. A drawn stroke is saved, and the upload appears in
 * the backend's uploads as a non-empty PNG. On reopening, the stored image is shown in place of
 * the pad. Deleting it after the confirm dialog brings the pad back and empties the stored path.
 */
package app.landenor.syncrogest.intervento.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.intervento.InterventoTest;

import com.github.gcacace.signaturepad.views.SignaturePad;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class CaptureSignatureTest extends InterventoTest {

    /**
     * The five points become one stroke: the first is ACTION_DOWN, the last ACTION_UP and the
     * middle ones ACTION_MOVE, each 40 ms after the one before (t to t+160).
     */
    private static void sign(SignaturePad pad) {
        long t = SystemClock.uptimeMillis();
        float[][] stroke = {{40, 60}, {90, 110}, {150, 80}, {220, 140}, {300, 100}};
        for (int i = 0; i < stroke.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40L * i, action, stroke[i][0], stroke[i][1], 0));
        }
    }

    @Test
    public void signatureIsUploadedShownAgainAndRemoved() throws Exception {
        DettaglioIntervento detail = openRow(openList(login("admin", "admin123"), 3), "Via Torino 10, Milano");
        press(detail, BottomBarButton.SIGN);
        CaptureSignature capture = next(CaptureSignature.class);
        SignaturePad pad = capture.findViewById(R.id.signature_pad);
        sign(pad);
        press(capture, BottomBarButton.SAVE);
        DettaglioIntervento signed = next(DettaglioIntervento.class);
        String url = backend.store().table("interventi").find(1).get("intervento_signature_path").getAsString();
        // The uploaded file is named by the URL's last path segment, looked up under the backend's
        // uploads.
        Path file = backend.store().dataDir.resolve("uploads").resolve(url.substring(url.lastIndexOf('/') + 1));
        assertTrue(url, url.endsWith(".png") && Files.size(file) > 0);

        press(signed, BottomBarButton.SIGN);
        CaptureSignature again = next(CaptureSignature.class);
        // The image view may not exist yet, hence the null check before its visibility is read.
        waitFor("the stored signature", () -> again.findViewById(R.id.img_firma) != null
                && again.findViewById(R.id.img_firma).getVisibility() == View.VISIBLE);
        press(again, BottomBarButton.DELETE);
        // DELETE asks first; the dialog's button is found by the reset text.
        answer(again.getString(R.string.resetta_firma));
        waitFor("an empty pad", () -> again.findViewById(R.id.signature_pad).getVisibility() == View.VISIBLE);
        // After the reset the row keeps the path as an empty string.
        assertEquals("", backend.store().table("interventi").find(1).get("intervento_signature_path").getAsString());
    }
}
