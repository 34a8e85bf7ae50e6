/*
 * Displays a report PDF in a WebView by passing the host activity's `rapportino_pdf` value as the
 * url parameter of an embedded online document viewer. The host must be a `RapportinoPdf`
 * activity, and the back button finishes it.
 */
package app.landenor.syncrogest.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.intervento.activities.RapportinoPdf;
import app.landenor.syncrogest.utils.views.BottomBarView;

public class RapportinoPdfFragment extends GenericFragment {

    private static final String TAG = "rapportino-fragment";
    private View vf;

    private RapportinoPdf activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.vf = inflater.inflate(R.layout.frag_rapportino_pdf, container, false);

        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        activity = (RapportinoPdf) getActivity();
        activity.initGlobalSearchView(activity, false);
        BottomBarView bottomBar = this.vf.findViewById(R.id.bottom_bar);
        bottomBar.addButton(BottomBarButton.BACK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the whole activity closes the viewer, since the fragment has no other
                // navigation.
                activity.finish();
            }
        });

        WebView myWebView = this.vf.findViewById(R.id.pdfWebView);
        WebSettings ws = myWebView.getSettings();
        ws.setJavaScriptEnabled(true);

        // the PDF is shown through the Google Docs viewer
        myWebView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + activity.rapportino_pdf);

        return this.vf;
    }
}
