/*
 * Base fragment that lazily fetches a Google Analytics Tracker and a FirebaseAnalytics instance
 * from the app's Application subclass. Its onCreateView sends an event naming the host activity
 * class and the fragment class. That event goes out only from this class's onCreateView, so a
 * subclass override reaches it only through super.
 */
package app.landenor.syncrogest.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.landenor.syncrogest.Application;
import app.landenor.syncrogest.utils.common.AnalyticsUtils;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class GenericFragment extends Fragment {

    Tracker mTracker;
    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The tracker is cached after the first successful lookup. While no activity is attached the
     * method returns null and tries again on the next call.
     */
    public Tracker getTracker() {
        if (mTracker == null && getActivity() != null) {
            Application application = (Application) getActivity().getApplication();
            mTracker = application.getDefaultTracker();
        }
        return mTracker;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        if (mFirebaseAnalytics == null && getActivity() != null) {
            Application application = (Application) getActivity().getApplication();
            mFirebaseAnalytics = application.getDefaultFirebaseAnalytics();
        }
        return mFirebaseAnalytics;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetches the tracker as soon as the fragment is created, so later calls find it cached.
        getTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        sendEvent();
        return view;
    }

    /**
     * The screen is named after the fragment's canonical class name.
     */
    public void sendScreen() {
        AnalyticsUtils.sendScreen(getTracker(), getFirebaseAnalytics(), getClass().getCanonicalName());
    }

    public void sendEvent() {
        // "{null}" stands in for the parent name when the fragment has no activity.
        String parentName = getActivity() != null
                && getActivity().getClass() != null ? getActivity().getClass().getCanonicalName() : "{null}";
        AnalyticsUtils.sendEvent(getTracker(), getFirebaseAnalytics(), parentName, getClass().getCanonicalName());
    }
}
