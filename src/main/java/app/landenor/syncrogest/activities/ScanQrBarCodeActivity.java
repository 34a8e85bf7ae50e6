/*
 * Starts the camera once and asks it to write a full-size photo into a fixed file in the app's
 * external files folder. When the camera returns, it loads that file as a Bitmap and runs a ZXing
 * multi-format decode on its pixels. The picture file is the only state shared between onCreate
 * and onActivityResult, so onCreate rebuilds its path on every creation.
 */
package app.landenor.syncrogest.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.landenor.syncrogest.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;

/**
 * Reads a QR code or barcode: the camera takes a picture, which is decoded here. The text goes
 * back to the caller in the "scanCodeValue" extra; an unreadable picture gives RESULT_CANCELED.
 */
public class ScanQrBarCodeActivity extends AppCompatActivity {

    private static final int REQUEST_PICTURE = 1;

    private File picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The path is rebuilt on each creation, including when the system recreates the activity
        // while the camera is open, so onActivityResult can still find the file. Each scan
        // overwrites the previous scan.jpg.
        picture = new File(getExternalFilesDir(null), "scan.jpg");
        Uri output = FileProvider.getUriForFile(this, "app.landenor.syncrogest.com.vansuita.pickimage.provider", picture);
        // Launches only on a fresh start: after a recreation the pending camera result still
        // arrives, and launching again would open a second camera.
        if (savedInstanceState == null) {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, output);
            // Lets the camera app write through the content Uri.
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(camera, REQUEST_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICTURE) {
            return;
        }
        // A cancelled capture skips reading the file. A missing or unreadable file makes
        // decodeFile return null, which decode passes on.
        String value = resultCode == RESULT_OK ? decode(BitmapFactory.decodeFile(picture.getAbsolutePath())) : null;
        if (value != null) {
            setResult(RESULT_OK, new Intent().putExtra("scanCodeValue", value));
        } else {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, R.string.codice_non_valido, Toast.LENGTH_SHORT).show();
            }
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // One ARGB int per pixel: a 4000×3000 photo needs 12,000,000 ints, about 48 MB.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
