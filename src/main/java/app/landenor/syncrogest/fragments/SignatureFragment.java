/*
 * Shows the signature screen for one Intervento: either a stored signature image, when a bitmap
 * was passed in, or an empty SignaturePad ready for strokes. The pad's callbacks keep the signed
 * flag current, and the bottom bar drives three flows. Back reloads the task from the server and
 * opens its detail screen. Save writes new strokes to a PNG, uploads it and then performs the same
 * reload. Delete, after confirmation, either clears the pad locally or asks the server to remove
 * the stored signature; bitmap and signed together decide which path runs. onCreateView must run
 * before any of these flows, because it sets the host activity and the view references they use.
 */
package app.landenor.syncrogest.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.Allegato;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Intervento;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.intervento.activities.CaptureSignature;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsAllegati;
import app.landenor.syncrogest.webservice.WsInterventi;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SignatureFragment extends GenericFragment {
    private View                view;
    /**
     * Host activity, set in onCreateView; every toast, loading dialog and intent in the network
     * callbacks uses it after the response arrives.
     */
    private CaptureSignature    activity;
    private ImageView img_firma;
    private SignaturePad         mSignaturePad;
    private int                 mAction = -1;

    private TextView             txtTitleTask;
    private TextView             txt_signhere;

    private Intervento intervento;
    /**
     * Stored signature shown when the screen opens; saveSignature also replaces it with the pad's
     * bitmap before uploading. Null means no stored signature is on screen, which makes
     * resetSignature clear only locally.
     */
    private Bitmap bitmap;

    /**
     * True after the pad reports a completed signature and false after it reports a clear; it
     * decides whether save uploads and whether delete asks for confirmation.
     */
    private boolean signed=false;

    /**
     * Empty constructor used when the fragment is rebuilt. In that case intervento comes back from
     * the arguments bundle, and bitmap stays null, because it is not in the bundle.
     */
    public SignatureFragment(){}

    /**
     * Public Constructor
     * @param intervento
     * @param bitmap
     */
    public SignatureFragment(Intervento intervento, Bitmap bitmap) {
        // intervento is also kept in the arguments; bitmap lives only in its field. A stored
        // signature is passed as bitmap; pass null to start with an empty pad.
        this.intervento=intervento;
        this.bitmap=bitmap;
        Bundle args = new Bundle();
        args.putSerializable("intervento", intervento);
        setArguments(args);
    }


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.frag_capture_signature, container, false);
        // Replaces whatever the constructor stored, so arguments must have been set before the
        // view is built.
        intervento = (Intervento) getArguments().getSerializable("intervento");

        // The cast requires the fragment to be hosted by CaptureSignature; any other host throws
        // ClassCastException here.
        activity = (CaptureSignature) getActivity();
        img_firma= (ImageView) view.findViewById(R.id.img_firma);
        activity.initGlobalSearchView(activity,false);

        txtTitleTask= (TextView) view.findViewById(R.id.txtTitleTask);
        txt_signhere= (TextView) view.findViewById(R.id.txt_signhere);
        mSignaturePad= (SignaturePad) view.findViewById(R.id.signature_pad);
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                //Event triggered when the pad is touched
            }

            @Override
            public void onSigned() {
               // Marks that the pad holds strokes, so saveSignature will upload them.
               signed=true;
            }

            @Override
            public void onClear() {
                // Clearing the pad means there is nothing new to save or to confirm for deletion.
                signed=false;
            }
        });

        // A stored signature is shown as a plain image, and the pad is hidden until resetSignature
        // brings it back.
        if(bitmap!=null){
            img_firma.setVisibility(View.VISIBLE);
            img_firma.setImageBitmap(bitmap);
            mSignaturePad.setVisibility(View.GONE);
            // Sets the pen colour now, so strokes drawn after a later reset re-enables the pad
            // come out black.
            mSignaturePad.setPenColor(getResources().getColor(R.color.black));
            // Disabled so the hidden pad cannot collect strokes while the stored image is
            // displayed.
            mSignaturePad.setEnabled(false);
            txt_signhere.setVisibility(View.GONE);

        }else{
            // No stored signature: the pad and its hint are shown and the image view is hidden.
            mSignaturePad.setVisibility(View.VISIBLE);
            txt_signhere.setVisibility(View.VISIBLE);
            img_firma.setVisibility(View.GONE);
        }

        BottomBarView bottomBar = (BottomBarView) view.findViewById(R.id.bottom_bar);
        // Each button maps to one flow: BACK to onBack, SAVE to saveSignature, DELETE to a
        // confirmation that leads to resetSignature.
        bottomBar.addButton(BottomBarButton.BACK,v -> onBack());
        bottomBar.addButton(BottomBarButton.SAVE,v ->saveSignature());
        bottomBar.addButton(BottomBarButton.DELETE,v->{
            // The confirmation only appears when there is something to remove, either a stored
            // bitmap or fresh strokes; otherwise the tap does nothing.
            if(bitmap !=null || signed==true)
                Dialogs.showDialogYerOrNotCustom(getActivity(),
                        getString(R.string.attenzione),
                        getString(R.string.sei_sicuro_di_voler_eliminare_la_firma_corrente),
                        getString(R.string.resetta_firma),
                        getString(R.string.cancel),
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                // The dialog is dismissed first, and then the reset runs, which
                                // may start a server call.
                                resetSignature();
                            }
                        }, (dialog1, which) -> dialog1.dismiss());
        });



        String init="";

        //TODO verificare come agire nel caso in cui intervento sia nullo
        if(intervento!=null){
            // Joins three parts with spaces; for a counter of 42 the title is the intervento
            // string, the qta_n string and 42.
            init = getString(R.string.intervento) + " " + getString(R.string.qta_n) + " " + intervento.getInterventoContatore();

        }else{
            init=getString(R.string.intervento);
        }


        txtTitleTask.setText(init);

        return view;

    }

    /**
     * Refetches the task by id, so the detail screen opens with server data rather than this
     * fragment's copy.
     */
    public void onBack(){

        LoadingDialog.getLoadingDialog(activity).show();

        // Reads the id of intervento, so intervento must be set when back is pressed.
        WsInterventi.getIntervento(String.valueOf(intervento.getInterventoId()), new ApiCallback() {
            @Override
            public void onResponse(int code, JSONObject response) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // Two levels of success are needed: HTTP 200, then status_code 1 in the body. Any
                // other HTTP code shows the generic error and the screen stays.
                if(code == 200){
                    try {
                        int statusCode = response.getInt("status_code");
                        String message=null;
                        // The message is optional here; if it is missing, it stays null and only a
                        // stack trace is printed.
                        try{
                            message=response.getString("message");
                        }catch (JSONException ex){
                            ex.printStackTrace();
                        }

                        if (statusCode == 1) {

                            // The refreshed task is read from data.intervento and wrapped in
                            // JSONUtil for the Intervento constructor.
                            JSONObject dataObj = response.optJSONObject("data");
                            JSONObject interventoObj = dataObj.getJSONObject("intervento");
                            JSONUtil jsUtilinterventoObj = new JSONUtil(interventoObj);

                            final Intervento myIntervento = new Intervento(jsUtilinterventoObj);


                            Intent intent=new Intent(activity,DettaglioIntervento.class);
                            // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
                            // DettaglioIntervento in the task, so the user does not return to
                            // stale screens.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("intervento",myIntervento);

                            startActivity(intent);
                            // Closes CaptureSignature so back navigation from the detail screen
                            // does not return to the signature screen.
                            activity.finish();

                        }else{
                            // A status other than 1 is handed to Ws.checkWsStatusCode together
                            // with the message, which may be null.
                            Ws.checkWsStatusCode(statusCode,message);
                        }

                    }catch (JSONException e){
                        Toast.makeText(activity,R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(activity,R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(ApiError error) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // Failures with code 999 close the dialog silently; every other code also shows
                // the generic error toast.
                if (error.getCode() != 999)
                    Toast.makeText(activity,R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Chooses between a local-only clear and a server deletion based on whether bitmap is set. Any
     * non-null bitmap takes the server path, including one that saveSignature set from the pad
     * before its upload.
     */
    public void resetSignature(){



        // Nothing is stored yet, so clearing the pad and restoring its hint is enough and no
        // request is made.
        if(bitmap==null){
            mSignaturePad.clear();
            mSignaturePad.setEnabled(true);
            img_firma.setVisibility(View.GONE);
            txt_signhere.setVisibility(View.VISIBLE);
            mSignaturePad.setVisibility(View.VISIBLE);
            bitmap=null;
        }else{

            // A stored signature exists, so the server removes it first, and the view is changed
            // only after a successful response.
            LoadingDialog.getLoadingDialog(activity).show();

               String objectId=String.valueOf(intervento.getInterventoId());
                // Chiamata al webservice
                WsInterventi.removeSignature(objectId, new ApiCallback() {
                    @Override
                    public void onResponse(int code, JSONObject response) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();

                        // Controllo la risposta
                        if (code == 200) {

                            try {

                                int statusCode = response.getInt("status_code");
                                // Unlike onBack, the message is required here; if it is missing,
                                // the JSONException sends control to the json_error toast and the
                                // view is left unchanged.
                                String message = response.getString("message");

                                // Risposta senza errori
                                if (statusCode == 1) {

                                    // A data object must also be present; without one, the same
                                    // json_error path is taken.
                                    JSONObject data = response.getJSONObject("data");

                                    mSignaturePad.clear();
                                    mSignaturePad.setEnabled(true);
                                    img_firma.setVisibility(View.GONE);
                                    txt_signhere.setVisibility(View.VISIBLE);
                                    mSignaturePad.setVisibility(View.VISIBLE);
                                    bitmap=null;
                                    // Clearing the path on intervento means a later save without
                                    // new strokes passes an intervento with no signature path to
                                    // the detail screen.
                                    intervento.setInterventoSignaturePath(null);

                                } else {
                                    // Errori dell'API
                                    Ws.checkWsStatusCode(statusCode, message);
                                }

                            } catch (JSONException e) {
                                // Risposta non valida
                                Toast.makeText(activity, R.string.json_error, Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // Errori di sistema
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFail(ApiError result) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if (result.getCode() != 999)
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
    }

    /**
     * With new strokes, this writes a PNG, uploads it, then reloads the task and opens its detail.
     * Without strokes, it opens the detail at once; the local signature path is set to null only
     * when no stored bitmap is shown.
     */
    public void saveSignature() {

        try {
            if(signed){
                // Overwrites the stored bitmap with the pad's strokes on a transparent background;
                // this is the image that gets written and uploaded.
                bitmap=mSignaturePad.getTransparentSignatureBitmap();
                File file = createSignatureFile();
                // Try-with-resources closes the stream even if compress or flush throws; the
                // IOException then reaches the outer catch.
                try (OutputStream stream = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality value of 100 does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.flush();
                }

                String filename = file.getName();
                // Takes the text after the last dot of the absolute path; for a file ending in
                // _123.png this gives png. createSignatureFile always adds the .png suffix, so a
                // dot is present.
                String ext_file=file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".")+1);
                Allegato allegato=new Allegato();
                allegato.setFileOrigName(filename);
                allegato.setFilePath(file.getAbsolutePath());
                allegato.setFileExt(ext_file);
                allegato.setInProgress(true);

                // Shown before the upload and dismissed as soon as the first response or failure
                // arrives.
                LoadingDialog.getLoadingDialog(activity).show();
                // Uploads the PNG as an attachment for this task id. Only status 1 starts the
                // reload; other statuses go to Ws.checkWsStatusCode, and the screen stays open.
                WsAllegati.uploadSignature(String.valueOf(intervento.getInterventoId()), allegato, new ApiCallback() {
                    @Override
                    public void onResponse(int code, JSONObject response) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if (code == 200) {
                            try {
                                int statusCode = response.getInt("status_code");
                                String message = response.getString("message");

                                // Risposta priva di errori
                                if (statusCode == 1) {
                                    JSONObject data = response.getJSONObject("data");

                                    // The dialog was dismissed when the upload response arrived,
                                    // so it is shown again for the reload request.
                                    LoadingDialog.getLoadingDialog(activity).show();
                                    WsInterventi.getIntervento(String.valueOf(intervento.getInterventoId()), new ApiCallback() {
                                        @Override
                                        public void onResponse(int code, JSONObject response) {
                                            LoadingDialog.getLoadingDialog(activity).dismiss();
                                            if(code == 200){
                                                try {
                                                    int statusCode = response.getInt("status_code");
                                                    String message=null;
                                                    try{
                                                        message=response.getString("message");
                                                    }catch (JSONException ex){
                                                        ex.printStackTrace();
                                                    }

                                                    if (statusCode == 1) {

                                                        // Same reload-and-open steps as onBack: the
                                                        // refreshed task from data.intervento is passed to
                                                        // DettaglioIntervento, and this activity finishes.
                                                        JSONObject dataObj = response.optJSONObject("data");
                                                        JSONObject interventoObj = dataObj.getJSONObject("intervento");
                                                        JSONUtil jsUtilinterventoObj = new JSONUtil(interventoObj);

                                                        final Intervento myIntervento = new Intervento(jsUtilinterventoObj);


                                                        Intent intent=new Intent(activity,DettaglioIntervento.class);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        intent.putExtra("intervento",myIntervento);

                                                        startActivity(intent);
                                                        activity.finish();

                                                    }else{
                                                        Ws.checkWsStatusCode(statusCode,message);
                                                    }

                                                }catch (JSONException e){
                                                    Toast.makeText(activity,R.string.generic_error, Toast.LENGTH_SHORT).show();
                                                }
                                            }else{
                                                Toast.makeText(activity,R.string.generic_error, Toast.LENGTH_SHORT).show();
                                            }

                                        }

                                        @Override
                                        public void onFail(ApiError error) {
                                            LoadingDialog.getLoadingDialog(activity).dismiss();
                                            if (error.getCode() != 999)
                                                Toast.makeText(activity,R.string.generic_error, Toast.LENGTH_SHORT).show();
                                        }
                                    });



                                } else
                                    // Gestisco gli errori dell'API
                                    Ws.checkWsStatusCode(statusCode, message);
                            } catch (JSONException e) {
                                // A malformed upload response shows json_error, whereas a
                                // malformed reload response shows generic_error.
                                Toast.makeText(activity, R.string.json_error, Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // Errori di sistema
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(ApiError error) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if (error.getCode() != 999)
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                });


            }else{
                // No new strokes: if no stored bitmap is shown either, the signature was removed
                // or never existed, so the local path is cleared before navigating.
                if(bitmap==null)
                    intervento.setInterventoSignaturePath(null);
                Intent intent=new Intent(activity, DettaglioIntervento.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Passes this fragment's intervento without a server reload, unlike the upload
                // path.
                intent.putExtra("intervento",intervento);

                startActivity(intent);
                activity.finish();
            }



        } catch (IOException e) {
            // An IOException while creating or writing the file is logged and reported to the
            // user. No upload starts and the screen stays open.
            e.printStackTrace();
            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
        }



    }

    /**
     * Creates a new, empty PNG file in the app's signature folder, named from the current local
     * time.
     */
    private File createSignatureFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The prefix ends with an underscore, so the random part that createTempFile adds stays
        // separate from the timestamp.
        String imageFileName = "Syncrogest_" + "SGN_" + timeStamp + "_";
        File storageDir = AppUtility.getAppSignatureFolder(getActivity());

        // createTempFile inserts a generated sequence between prefix and suffix and creates the
        // file, so two saves within the same second still get distinct files.
        File image = File.createTempFile(
                imageFileName,
                ".png",
                storageDir
        );



        return image;
    }


}
