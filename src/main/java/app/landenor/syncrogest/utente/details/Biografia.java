/*
 * Shows the user's profile page in the detail screen and manages the avatar. onLoad fills the
 * contact rows, draws the avatar and wires two buttons. The camera button asks for the CAMERA
 * permission, creates a temp file and launches the camera with it; onActivityResult then sets the
 * photo as the local avatar and uploads it through WsUtenti. The remove button asks for
 * confirmation and clears the avatar once the server agrees. The avatar always starts as a
 * coloured initial and is replaced by the photo once a bitmap comes from the ParentLogged cache or
 * from Glide.
 */
package app.landenor.syncrogest.utente.details;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.entities.Allegato;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.interfaces.MyPermissionCheckerListener;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utente.activities.DettaglioUtente;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.ImageUtil;
import app.landenor.syncrogest.utils.common.UserAvatar;
import app.landenor.syncrogest.utils.common.ViewUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsUtenti;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Biografia extends PageFragment {

    // vars
    private View view;
    /**
     * Host activity holding the utente shown and edited here; set in onCreateView before onLoad.
     */
    private DettaglioUtente activity;

    // TAG
    private static final String TAG = "syncro";

    public Biografia() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.view = inflater.inflate(R.layout.fragdett_utente_biografia, container, false);
        // The capture Uri must survive recreation while the camera app is in front; otherwise the
        // returning result would find it null and be dropped.
        if (savedInstanceState != null) {
            mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
        }
        this.activity = (DettaglioUtente) getActivity();
        onLoad();

        return view;
    }

    @Override
    public void onLoad() {
        this.initDetails();
        this.initAvatar();
        // Listeners are attached on every onLoad, but setOnClickListener replaces the previous
        // one, so repeated loads do not stack handlers.
        this.initAvatarButtons();
    }

    /**
     * The request code must match the one passed in selectImage. mImageCaptureUri is set there
     * and kept in the saved state; if it is null when the result arrives, the result is ignored.
     */
    private static final int PICK_FROM_CAMERA = 71;
    private Uri mImageCaptureUri;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restore in onCreateView; the key must match the one read there.
        outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {

        // Any non-OK result, such as a cancelled capture, returns before any state changes, so the
        // avatar stays as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        String path = null;
        // Only the camera request yields a path; any other request code leaves path null, and the
        // method returns below.
        switch (requestCode) {
            case PICK_FROM_CAMERA:
                if (mImageCaptureUri != null) {
                    // mImageCaptureUri is a file Uri, so getPath gives the absolute path of the
                    // file the camera wrote to.
                    path = mImageCaptureUri.getPath();
                }
                break;
        }

        if (path == null) {
            return;
        }

        File file = new File(path);
        String filename = file.getName();
        // The extension is everything after the last dot, so "/dir/photo_1.jpg" gives "jpg". With
        // no dot, lastIndexOf returns -1, the start index becomes 0, and the whole path becomes
        // the extension.
        String ext = path.substring(path.lastIndexOf(".") + 1);
        final Allegato allegato = new Allegato();
        allegato.setFileOrigName(filename);
        allegato.setFilePath(path);
        allegato.setFileExt(ext);

        // update avatar
        this.activity.utente.setAvatar(path);
        // The local avatar and the stored preference switch to the new file before the upload
        // starts, so the photo shows at once. The callbacks below only report the upload's outcome
        // and do not undo this.
        this.activity.getAppPreferences().setUtenteAvatarPath(path);
        initAvatar();

        LoadingDialog.getLoadingDialog(this.activity).show();
        WsUtenti.uploadAvatar(allegato, new ApiCallback() {
            @Override
            public void onResponse(int responseStatus, JSONObject json) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (responseStatus == HttpURLConnection.HTTP_OK) {
                    try {
                        // The body must carry status_code and message; a missing key throws and
                        // ends in the JSON error toast.
                        int status_code = json.getInt("status_code");
                        String message = json.getString("message");

                        // status_code 1 is success; any other code is passed with its message to
                        // Ws.checkWsStatusCode.
                        if (status_code == 1) {
                            try {
                                JSONObject data = json.getJSONObject("data");
                            } catch (JSONException ignore) {}

                            Toast.makeText(activity, R.string.avatar_uploaded, Toast.LENGTH_SHORT).show();
                        } else {
                            Ws.checkWsStatusCode(status_code, message);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.json_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(ApiError err) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // Errors with code 999 show no toast; every other failure shows the generic error.
                if (err.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void initAvatarButtons() {
        // CAMERA
        ViewGroup btn_take_avatar = (ViewGroup) view.findViewById(R.id.btn_take_avatar);
        // On devices without any camera the button is hidden, though its listener below is still
        // attached.
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            btn_take_avatar.setVisibility(View.GONE);
        }
        // The photo flow starts only after checkMyPermissions reports CAMERA granted; a refusal
        // does nothing.
        btn_take_avatar.setOnClickListener(v -> activity.checkMyPermissions(new ArrayList<String>() {{
            add(Manifest.permission.CAMERA);
        }}, new MyPermissionCheckerListener() {
            @Override
            public void permissionAccept() {
                selectImage();
            }

            @Override
            public void permissionRefused() { }
        }));
        // REMOVE AVATAR
        ViewGroup btn_remove_avatar = (ViewGroup) view.findViewById(R.id.btn_remove_avatar);
        btn_remove_avatar.setOnClickListener(v -> removeAvatarDialog());
    }

    /**
     * Sets the title to the utente string plus first and last name. It then fills the address,
     * email, phone, mobile, fax and note rows, hiding each row's container when its value is null
     * or empty.
     */
    private void initDetails() {
        ((TextView) view.findViewById(R.id.title)).setText(getString(R.string.utente)+" "+this.activity.utente.getFName()+" "+this.activity.utente.getLName());

        TextView utente_address = (TextView) view.findViewById(R.id.utente_address);
        ViewGroup utente_address_container = (ViewGroup) view.findViewById(R.id.utente_address_container);
        // Only address, postal code and city are passed. The result is used without a null check,
        // and an empty string hides the row.
        String address = ViewUtil.formatAddress(this.activity.utente.getAddress(), null, null, null, this.activity.utente.getPostalCode(), this.activity.utente.getCity(), null, null);
        if (address.length() > 0) {
            utente_address.setText(address);
        } else {
            utente_address_container.setVisibility(View.GONE);
        }

        TextView utente_email = (TextView) view.findViewById(R.id.utente_email);
        ViewGroup utente_email_container = (ViewGroup) view.findViewById(R.id.utente_email_container);
        String email = this.activity.utente.getEmail();
        if (email != null && email.length() > 0) {
            utente_email.setText(email);
        } else {
            utente_email_container.setVisibility(View.GONE);
        }

        TextView utente_telefono = (TextView) view.findViewById(R.id.utente_telefono);
        ViewGroup utente_telefono_container = (ViewGroup) view.findViewById(R.id.utente_telefono_container);
        String telefono = this.activity.utente.getTel();
        if (telefono != null && telefono.length() > 0) {
            utente_telefono.setText(telefono);
        } else {
            utente_telefono_container.setVisibility(View.GONE);
        }

        TextView utente_cellulare = (TextView) view.findViewById(R.id.utente_cellulare);
        ViewGroup utente_cellulare_container = (ViewGroup) view.findViewById(R.id.utente_cellulare_container);
        String cellulare = this.activity.utente.getMobile();
        if (cellulare != null && cellulare.length() > 0) {
            utente_cellulare.setText(cellulare);
        } else {
            utente_cellulare_container.setVisibility(View.GONE);
        }

        TextView utente_fax = (TextView) view.findViewById(R.id.utente_fax);
        ViewGroup utente_fax_container = (ViewGroup) view.findViewById(R.id.utente_fax_container);
        String fax = this.activity.utente.getFax();
        if (fax != null && fax.length() > 0) {
            utente_fax.setText(fax);
        } else {
            utente_fax_container.setVisibility(View.GONE);
        }

        TextView utente_note = (TextView) view.findViewById(R.id.utente_note);
        ViewGroup utente_note_container = (ViewGroup) view.findViewById(R.id.utente_note_container);
        String note = this.activity.utente.getNote();
        if (note != null && note.length() > 0) {
            utente_note.setText(note);
        } else {
            utente_note_container.setVisibility(View.GONE);
        }

    }

    /**
     * Draws the initial first and then swaps in the photo if one is set, so a slow or failed load
     * still leaves an avatar showing. It also sets the remove button's visibility to match whether
     * an avatar path exists. It runs again after a new capture and after a removal.
     */
    private void initAvatar() {
        final String utente_fullname = this.activity.utente.getFName() + " " + this.activity.utente.getLName();
        // The avatar value is both the Glide load source and the cache key; after a capture it is
        // a local file path.
        final String avatar_path = this.activity.utente.getAvatar();
        this.setAvatarFromUsername(utente_fullname);
        if (avatar_path != null && avatar_path.length() > 0) {
            // VISIBLE is set explicitly because an earlier call with no avatar may have hidden the
            // button.
            view.findViewById(R.id.btn_remove_avatar).setVisibility(View.VISIBLE);
            Bitmap bitmap = ParentLogged.getBitmapFromMemCache(avatar_path);
            if (bitmap != null) {
                this.setAvatarFromBitmap(bitmap);
            } else {
                Glide.with(this)
                        .asBitmap()
                        .load(avatar_path)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // Cached even when the check below rejects it, so a later call for
                                // the same path is served from memory.
                                ParentLogged.addBitmapToMemoryCache(avatar_path, resource);
                                // A removal or a new photo may have come while this one loaded.
                                if (avatar_path.equals(activity.utente.getAvatar())) setAvatarFromBitmap(resource);
                            }
                        });
            }
        } else {
            ViewGroup btn_remove_avatar = (ViewGroup) view.findViewById(R.id.btn_remove_avatar);
            btn_remove_avatar.setVisibility(View.GONE);
        }
    }

    private void setAvatarFromBitmap(@NonNull Bitmap bitmap) {
        // Glide can deliver after the fragment is detached or while the activity is finishing;
        // touching resources or views then would fail, so the call is skipped.
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        try {
            // The full bitmap is reduced with ImageUtil.getThumbnail before it becomes the
            // background. Any exception is logged, and the view keeps whatever was set before the
            // failing step.
            bitmap = ImageUtil.getThumbnail(bitmap);
            ((TextView) view.findViewById(R.id.utente_avatar_fname)).setText("");
            ViewGroup avatar_bg = (ViewGroup) view.findViewById(R.id.utente_avatar_bg);
            avatar_bg.setBackground(new BitmapDrawable(getResources(), bitmap));
        } catch (Exception ex) {
            Log.e(TAG, "", ex);
        }
    }

    private void setAvatarFromUsername(@NonNull final String utente_fullname) {
        // avatar
        UserAvatar avatar = new UserAvatar(utente_fullname);
        ViewGroup avatar_bg = (ViewGroup) view.findViewById(R.id.utente_avatar_bg);
        // UserAvatar derives a hex colour and a brightness string from the full name; the colour
        // fills the background.
        avatar_bg.setBackgroundColor(Color.parseColor(avatar.getHexColor()));
        TextView avatar_fname = (TextView) view.findViewById(R.id.utente_avatar_fname);
        // The full name always holds at least the joining space, so substring(0, 1) stays in
        // range. For "x y" the initial is "X", and a null first name yields "N" from "null".
        avatar_fname.setText(utente_fullname.substring(0, 1).toUpperCase(Locale.US));
        int brightness = Integer.parseInt(avatar.getBrightness());
        // Brightness arrives as a string, so a non-numeric value throws NumberFormatException.
        // Above 130 the initial is drawn black, otherwise light grey, to keep it readable on the
        // background.
        if (brightness > 130) {
            avatar_fname.setTextColor(Color.parseColor("#000000"));
        } else {
            avatar_fname.setTextColor(Color.parseColor("#CCCCCC"));
        }
    }

    private void removeAvatarDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity);
        alertDialogBuilder.setTitle(R.string.attenzione);
        alertDialogBuilder.setMessage(R.string.elimina_avatar);
        // Only the positive button goes on to the server call; the negative one just closes the
        // dialog.
        alertDialogBuilder.setPositiveButton(R.string.si,(dialog, id) -> {
            dialog.dismiss();
            doRemoveAvatar();
        });
        alertDialogBuilder.setNegativeButton(R.string.no,(dialog, id) -> dialog.dismiss());
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Unlike the upload, local state is cleared only after the server confirms with status_code 1;
     * on any error the avatar and the preference stay as they were.
     */
    public void doRemoveAvatar() {
        LoadingDialog.getLoadingDialog(activity).show();
        WsUtenti.removeAvatar(new ApiCallback() {
            @Override
            public void onResponse(int responseStatus, JSONObject json) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (responseStatus == HttpURLConnection.HTTP_OK) {
                    try {
                        int status_code = json.getInt("status_code");
                        String message = json.getString("message");

                        if (status_code == 1) {
                            // data must be present: if it is missing, getJSONObject throws, the
                            // generic error shows, and the avatar is not cleared even though
                            // status_code was 1.
                            JSONObject data = json.getJSONObject("data");
                            activity.utente.setAvatar(null);
                            activity.getAppPreferences().setUtenteAvatarPath(null);
                            // With the avatar now null, initAvatar redraws the initial and hides
                            // the remove button.
                            initAvatar();
                        } else {
                            Ws.checkWsStatusCode(status_code, message);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(ApiError err) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (err.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The name is this prefix, a local-time stamp in yyyyMMdd_HHmmss form and an underscore.
        // createTempFile then adds a unique number and the .jpg suffix, so two captures within the
        // same second still get distinct files.
        String imageFileName = "Syncrogest_AVATAR_" + timeStamp + "_";
        // If this folder were null, File.createTempFile would fall back to the system temp
        // directory.
        File storageDir = AppUtility.getAppSignatureFolder(getActivity());
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    private void selectImage() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (Exception ignore) {
                // Error occurred while creating the File
                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // A file Uri is kept in the field so onActivityResult can find the photo's path;
                // the camera app gets the same file through the app's FileProvider.
                mImageCaptureUri = Uri.fromFile(photoFile);
                // The authority string must match a FileProvider declared in the app manifest, or
                // getUriForFile throws IllegalArgumentException.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "app.landenor.syncrogest.com.vansuita.pickimage.provider", photoFile));
                // Started from the parent fragment with PICK_FROM_CAMERA, the only request code
                // that onActivityResult here acts on.
                getParentFragment().startActivityForResult(takePictureIntent, PICK_FROM_CAMERA);
            }
        }
    }

}
