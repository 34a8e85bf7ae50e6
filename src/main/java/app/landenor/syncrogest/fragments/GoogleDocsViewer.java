package app.landenor.syncrogest.fragments;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.ShowAllegato;

/**
 * Must be hosted by ShowAllegato: the page address comes from activity.uri and the download name
 * from activity.file_name.
 */
public class GoogleDocsViewer extends GenericFragment {

    private View view;
    private ShowAllegato activity;

    public GoogleDocsViewer() {
        // Required empty public constructor
    }


    /**
     * JavaScript is switched on below; the annotation only silences the lint warning.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.frag_googledocs_viewer, container, false);

        // Any other host activity makes this cast throw ClassCastException.
        activity = (ShowAllegato) getActivity();
        //abilito il search globale al posto di quello locale
        (activity).initGlobalSearchView(activity, false);
        //recupero la webview
        WebView myWebView = (WebView) view.findViewById(R.id.googleDocsView);

        //imposto javascript a true
        myWebView.getSettings().setJavaScriptEnabled(true);

        //gestisco la navigazione all'interno della webview
        myWebView.setWebViewClient(new WebViewClient());

        //setto il listener sul download
        myWebView.setDownloadListener(new DownloadListener() {
            // Downloads started inside the page go to the system DownloadManager. The notification
            // title uses the host's file_name, not the name in contentDisposition.
            public void onDownloadStart(final String url, final String userAgent,
                                        final String contentDisposition, final String mimetype,
                                        final long contentLength) {

                Uri source = Uri.parse(url);

                // Make a new request pointing to the url
                DownloadManager.Request request = new DownloadManager.Request(source);
                // Appears in the Notification bar while downloading
                request.setDescription("Syncrogest - Download file " + activity.file_name);
                request.setTitle(activity.file_name);
                // Lets the media scanner index the downloaded file once it is saved.
                request.allowScanningByMediaScanner();
                // Notification visible during and after the download
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                // enqueue returns at once; the download continues outside this fragment's
                // lifecycle.
                DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                dm.enqueue(request);
            }
        });

        //carico la pagina generata
        myWebView.loadUrl(activity.uri);
        return view;
    }


}
