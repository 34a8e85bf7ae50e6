/*
 * Launches the app through its launcher intent and checks that an installation token is saved by
 * then and that the login screen shows username and password fields and a visible login button.
 */
package app.landenor.syncrogest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import app.landenor.syncrogest.activities.LoginScreen;
import app.landenor.syncrogest.utils.common.SharedPreferenceDao;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void launcherRegistersTheInstallationAndOpensLogin() {
        LoginScreen login = launch();
        assertTrue(SharedPreferenceDao.hasInstallationToken(app));
        assertTrue(login.findViewById(R.id.username) instanceof EditText);
        assertTrue(login.findViewById(R.id.password) instanceof EditText);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login).getVisibility());
    }
}
