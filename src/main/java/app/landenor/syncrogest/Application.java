/*
 * Sets up process-wide state when the app starts. It publishes the application context and two
 * preference objects through static fields, installs a VM policy and points the web service
 * addresses at a custom host or at the default one. Other code reads these statics, so they are
 * usable only after onCreate has run. The Firebase analytics instance is created on first request,
 * under synchronization.
 */
package app.landenor.syncrogest;

import android.content.Context;
import android.os.StrictMode;

import app.landenor.syncrogest.utils.SharedPreferences.AppConfigPreferences;
import app.landenor.syncrogest.utils.SharedPreferences.LogPreferences;
import app.landenor.syncrogest.webservice.Ws;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Application extends android.app.Application {
	private Tracker mTracker;
    private FirebaseAnalytics mFirebaseAnalytics;
    public static Context context;
    public static AppConfigPreferences myPreferences;
	public static LogPreferences logPreferences;
    @Override
    public void onCreate() {
        super.onCreate();
        Application.setContext(getApplicationContext());
		myPreferences = new AppConfigPreferences(this);
		logPreferences = new LogPreferences(this);
		// A builder with no detections or penalties yields an empty VM policy, so this replaces
		// any earlier VM policy with one that checks nothing.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
        // This must follow the preference setup above, because reloadUrlBackend reads
        // myPreferences.
        reloadUrlBackend();
    }

    public static void reloadUrlBackend(){
        if(myPreferences.getBackedUrlCustom()!=null){
            Ws.WSURL = "https://"+myPreferences.getBackedUrlCustom()+"/api/"+ Ws.API_VERSION;
            Ws.WEBSITE = "https://"+myPreferences.getBackedUrlCustom()+"/";
        }else{
            Ws.WSURL = "https://api.backend.example/api/"+Ws.API_VERSION;
            Ws.WEBSITE = "https://api.backend.example/";
        }
    }

    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics.getInstance(this);
        }
        return mTracker;
    }

    synchronized public FirebaseAnalytics getDefaultFirebaseAnalytics() {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
        }
        return mFirebaseAnalytics;
    }

    public static Context getContext() {
        return Application.context;
    }

    public static void setContext(Context context) {
        Application.context = context;
    }

	public Tracker getmTracker() {
		return mTracker;
	}
}
