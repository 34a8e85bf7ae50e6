/*
 * Shows the signature screen for the Intervento passed in the intent. onCreate reads that
 * Intervento and hands it to loadSignature, which decides whether a stored signature image must be
 * fetched first. With a non-empty path it shows a loading dialog and has Glide load the image as a
 * bitmap; on success the bitmap is cached by URL and given to a new SignatureFragment, and on
 * failure the fragment gets null. Without a path the fragment is added at once with null. Back
 * presses are passed to that fragment.
 */
package app.landenor.syncrogest.intervento.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.FrameLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.entities.Intervento;
import app.landenor.syncrogest.fragments.SignatureFragment;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class CaptureSignature extends MenuActivity {

    public Intervento intervento;
    /**
     * Assigned only inside loadSignature; with a remote signature that happens in a Glide
     * callback, after onCreate has already returned.
     */
    SignatureFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_container);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.navbar_main);
        intervento = (Intervento) getIntent().getSerializableExtra("intervento");
        loadSignature(intervento);
        FrameLayout frameLayout = findViewById(R.id.content_menu);
        getLayoutInflater().inflate(R.layout.sidebar_menu, frameLayout, true);
        initNavbarMenu();
        initMenu(false);
        changeActiveMenuButton(MenuMap.FRAGMENT_INTERVENTI);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreen();
    }

    private void loadSignature(Intervento intervento) {
        // Null and empty paths both skip the download and open the fragment with no bitmap.
        if (intervento.getInterventoSignaturePath() != null && intervento.getInterventoSignaturePath().length() > 0) {
            LoadingDialog.getLoadingDialog(this).show();
            String url = intervento.getInterventoSignaturePath();
            Glide
                .with(this)
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // Both callbacks dismiss the dialog shown above before adding the
                        // fragment.
                        LoadingDialog.getLoadingDialog(CaptureSignature.this).dismiss();
                        // Stores the decoded bitmap in ParentLogged's memory cache, keyed by the
                        // same URL that was loaded.
                        ParentLogged.addBitmapToMemoryCache(url, bitmap);
                        fragment = new SignatureFragment(intervento, bitmap);
                        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        Log.e("LoadSignature", "Failed");
                        LoadingDialog.getLoadingDialog(CaptureSignature.this).dismiss();
                        // A failed download still opens the fragment, with a null bitmap, just
                        // like the case with no path.
                        fragment = new SignatureFragment(intervento, null);
                        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
                    }
                });
        } else {
            fragment = new SignatureFragment(intervento, null);
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity closes on back only if the fragment's onBack does
        // so.
        fragment.onBack();
    }

}
