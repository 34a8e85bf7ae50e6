/*
 * Opening screen that routes either to a notification or, after a delay, to the login screen. An
 * intent from a push message with a non-empty id goes straight to NotificationActivity. Otherwise
 * the screen makes sure an installation token is stored, fetching one behind a loading dialog when
 * it is absent. It then sends the notification token if preferences ask for it and opens
 * LoginScreen after 2.2 seconds. Network failures and bad answers are logged or ignored, and the
 * flow continues to login.
 */
package app.landenor.syncrogest.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.NotificationData;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.entities.enums.NotificationType;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.SharedPreferenceDao;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.WsTokens;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends ParentUnlogged {

    private final int ANIM_DURATION_MILLIS = 1000;
    /**
     * Counted from when startApplicationApiCalls runs, that is after the token step finishes, not
     * from onCreate.
     */
    private final int SPLASH_DELAY_MILLIS = 2200;

    private ImageView logo;
    private Animation anim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // A google.sent_time extra marks an intent opened from a push message. With a non-empty
        // id, it goes straight to NotificationActivity with the message's data, as
        // MyFirebaseMessagingService builds it, and the splash ends.
        if( getIntent().getExtras() != null &&
            getIntent().hasExtra("google.sent_time") &&
            getIntent().hasExtra("id"))
        {
            // Any exception while reading the extras or building NotificationData is only printed,
            // and the normal splash flow continues below.
            try {

                String id = getIntent().getStringExtra("id");

                if(!TextUtils.isEmpty(id)){

                        Intent it = new Intent(this, NotificationActivity.class);
                        it.putExtra("notificationData", new NotificationData(id,
                                ModuleType.findModule(getIntent().getStringExtra("module")),
                                NotificationType.findModule(getIntent().getStringExtra("type")),
                                getIntent().getStringExtra("type_id"), getIntent().getStringExtra("uid"),
                                getIntent().getStringExtra("app_device"), getIntent().getStringExtra("azienda_id")));
                        startActivity(it);
                        // finish and return skip the token calls, so a push-opened launch never
                        // reaches the login screen from here.
                        finish();
                        return;

                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        logo = findViewById(R.id.splash_logo);
        anim = AnimationUtils.loadAnimation(this, R.anim.splash_anim);
        anim.setDuration(ANIM_DURATION_MILLIS);

        // Check installation token
        if (!SharedPreferenceDao.hasInstallationToken(getApplicationContext())) {
            // If not present try to download it
            Log.d("syncro", "############# Installation token not present :(");
            LoadingDialog.getLoadingDialog(this).show();
            WsTokens.getInstallationToken(this, new ApiCallback() {
                @Override
                public void onResponse(int statusCode, JSONObject ris) {
                    LoadingDialog.getLoadingDialog(SplashScreen.this).dismiss();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        try {
                            // The token is stored only for a 200 answer whose status is true. A
                            // false status, a missing result field or a JSON error leaves it
                            // unset, so the hasInstallationToken check fails again next time.
                            boolean status = ris.getBoolean("status");

                            if (status) {
                                JSONObject jsonobj_result = ris.getJSONObject("result");
                                String installationToken = jsonobj_result.getString("installation_token");
                                SharedPreferenceDao.setInstallationToken(SplashScreen.this, installationToken);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Reached on every onResponse path, so a token error never stops the splash.
                    startApplicationApiCalls();
                }

                @Override
                public void onFail(ApiError error) {
                    LoadingDialog.getLoadingDialog(SplashScreen.this).dismiss();
                    startApplicationApiCalls();
                }
            });
        } else {
            Log.d("syncro", "############# Installation token present ;) ");
            startApplicationApiCalls();
        }
    }

    private void startApplicationApiCalls() {
        // Send notification token if needed
        if (SharedPreferenceDao.needSendNotificationToken(getApplicationContext())) {
            WsTokens.sendNotificationToken(this, new ApiCallback() {
                @Override
                public void onResponse(int statusCode, JSONObject ris) {

                    try {
                        if (statusCode == HttpURLConnection.HTTP_OK && ris.getBoolean("status")) {
                            SharedPreferenceDao.setNotificationTokenSended(SplashScreen.this, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e("SENTNOTIFI","NOTIFIC ON RESPONSE");
                }

                @Override
                public void onFail(ApiError error) {
                    Log.e("SENTNOTIFI","NOTIFIC ON FAIL");

                }
            });
        }
        new Handler().postDelayed(() -> {
            // If the activity is already finishing, for example because the user left during the
            // delay, the login screen is not opened.
            if (!isFinishing()) {
                goToLogin();
            }
        }, SPLASH_DELAY_MILLIS);
    }

    private void goToLogin() {
        Intent i = new Intent(SplashScreen.this, LoginScreen.class);
        startActivity(i);
        finish();
        // Called right after startActivity and finish, so the screen switch uses a fade instead of
        // the default animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreen();
    }
}
