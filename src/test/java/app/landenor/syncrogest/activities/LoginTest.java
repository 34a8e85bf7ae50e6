/*
 * Logs users in through LoginScreen and checks the outcome. A superuser and a customer reach
 * MenuContainer with the Utente passed in its intent and the matching PermessiUtil rights. A wrong
 * password leaves the login form in place with the wrong-credentials dialog. A two-factor user
 * must type a code before reaching the menu, and the backend's sessioni table then holds a single
 * row.
 */
package app.landenor.syncrogest.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import app.landenor.syncrogest.AppTest;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.utils.common.PermessiUtil;

import com.raycoarana.codeinputview.CodeInputView;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void superuserLogsInAndReachesTheMenu() {
        MenuContainer menu = login("admin", "admin123");
        Utente utente = (Utente) menu.getIntent().getSerializableExtra("utente");
        assertEquals("admin", utente.getUsername());
        assertTrue(new PermessiUtil(menu).isSuperUser());
    }

    @Test
    public void customerLogsInWithCustomerRights() {
        MenuContainer menu = login("cliente", "cliente123");
        PermessiUtil permessi = new PermessiUtil(menu);
        assertTrue(permessi.isClient());
        assertTrue(permessi.canReadOnTicket());
    }

    @Test
    public void wrongPasswordShowsTheWrongCredentialsMessage() {
        LoginScreen login = launch();
        ((EditText) login.findViewById(R.id.username)).setText("admin");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        click(login, R.id.login);
        // The dialog is awaited rather than asserted at once because the login reply comes back
        // later; the layoutLogin check then confirms the form is still the visible one.
        waitFor("the error dialog", () -> dialogText().contains(login.getString(R.string.credenziali_errate_verifica)));
        assertEquals(View.VISIBLE, login.findViewById(R.id.layoutLogin).getVisibility());
    }

    @Test
    public void twoFactorUserIsAskedForTheCodeAndGetsInWithIt() {
        LoginScreen login = launch();
        ((EditText) login.findViewById(R.id.username)).setText("laura");
        ((EditText) login.findViewById(R.id.password)).setText("laura123");
        click(login, R.id.login);
        waitFor("the code form", () -> login.findViewById(R.id.layout2Fa).getVisibility() == View.VISIBLE);
        // Cancelling the code form and pressing login again checks that the two-factor step can be
        // restarted; the form must show again before any digit is typed.
        click(login, R.id.txtCancelAuth2);
        click(login, R.id.login);
        waitFor("the code form again", () -> login.findViewById(R.id.layout2Fa).getVisibility() == View.VISIBLE);
        CodeInputView code = login.findViewById(R.id.codeInput);
        // Each digit is sent as a key press. For '4', KEYCODE_0 + ('4' - '0') gives KEYCODE_4,
        // because the digit key codes are consecutive.
        for (char digit : "246810".toCharArray()) {
            code.onKeyDown(KeyEvent.KEYCODE_0 + (digit - '0'), new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (digit - '0')));
        }
        shadowOf(Looper.getMainLooper()).idle();
        MenuContainer menu = next(MenuContainer.class);
        assertEquals("laura", ((Utente) menu.getIntent().getSerializableExtra("utente")).getUsername());
        // Pending backend calls are awaited before counting, so a single sessioni row after two
        // login presses means the cancelled attempt added no session of its own.
        waitForCalls();
        assertEquals("one login", 1, backend.store().table("sessioni").all().size());
    }
}
