package app.landenor.syncrogest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.landenor.syncrogest.activities.LoginScreen;
import app.landenor.syncrogest.activities.MenuContainer;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.ticket.activities.UpdateTicket;
import app.landenor.syncrogest.utils.SharedPreferences.AppConfigPreferences;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.SideIconMenuView;
import app.landenor.syncrogest.webservice.Ws;

import backendstub.BackendServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app as Android would, against the backend stand-in started in-process on a free port
 * and named through the app's own backend-address setting. Steps go through the screens as a user
 * does: activities the app starts are picked up and created with the intent the app built.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public abstract class AppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected BackendServer backend;
    protected android.app.Application app;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(0, folder.getRoot().toPath());
        app = RuntimeEnvironment.getApplication();
        // each test is a new start of the app's process: its process-wide state is as a new process has it
        MenuMap.map = new SparseArray<>();
        LoadingDialog.loadingDialog = null;
        ParentLogged.utente_logged = null;
        ParentLogged.azienda_logged = null;
        FlowManager.resetCurrentFlow();
        UpdateTicket.ticketConfig = null;
        Ws.token = null;
        // FileProvider keeps each authority's folders for the life of the JVM: forget the last test's
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        new AppConfigPreferences(app).setBackendUrlCustom("localhost:" + backend.port());
        Application.reloadUrlBackend();
    }

    @After
    public void stopBackend() throws Exception {
        // the app's calls still on their way end inside this test, not in the next one
        waitForCalls();
        backend.stop();
    }

    /** Waits until the app's calls on their way have ended and their answers are handled. */
    protected void waitForCalls() {
        okhttp3.OkHttpClient client = ReflectionHelpers.getStaticField(app.landenor.syncrogest.webservice.ApiUtil.class, "client");
        if (client != null) {
            waitFor("the app's calls to end", () -> client.dispatcher().runningCallsCount() == 0 && client.dispatcher().queuedCallsCount() == 0);
        }
    }

    /** Runs the main looper, with real time for the network threads, until the condition holds. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates the next activity the app started, of the given type; other apps' screens are skipped. */
    protected <T extends Activity> T next(Class<T> type) {
        Intent[] started = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        });
        T activity = Robolectric.buildActivity(type, started[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts the app from the manifest's launcher entry and returns the login screen it opens. */
    protected LoginScreen launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertNotNull("no launcher activity", info);
        try {
            Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return next(LoginScreen.class);
    }

    /** Logs in through the login screen and returns the main menu it opens. */
    protected MenuContainer login(String username, String password) {
        LoginScreen login = launch();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        click(login, R.id.login);
        MenuContainer menu = next(MenuContainer.class);
        // the years of the seeded records, as chosen in Settings (the default follows the clock)
        new AppPreferences(menu).setYears("2025,2026,2027");
        return menu;
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** All the text the latest dialog shows (title, content, buttons), or "" when none was shown. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** The text of every TextView below the view, joined by new lines. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Hands a finished activity's result back to the activity (or its fragment) that started it. */
    protected static void returnResult(Activity child, Activity parent) {
        assertTrue(child.getClass().getSimpleName() + " has not finished", child.isFinishing());
        shadowOf(parent).receiveResult(new Intent(parent, child.getClass()),
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text into the screen's EditText. */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps a bottom-bar button, through the "other" menu when it has no slot of its own. */
    protected static void press(Activity activity, BottomBarButton button) {
        BottomBarView bar = visibleBar(activity.getWindow().getDecorView());
        assertNotNull("no bottom bar", bar);
        String other = BottomBarButton.OTHER.getTitle(activity);
        View otherSlot = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            String title = texts(bar.getChildAt(i)).trim();
            if (title.equals(button.getTitle(activity))) {
                bar.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            if (title.equals(other)) otherSlot = bar.getChildAt(i);
        }
        assertNotNull("no button " + button, otherSlot);
        otherSlot.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(button.getValue());
        assertNotNull("no button " + button, item);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last visible bottom bar below the view (the innermost screen's). */
    private static BottomBarView visibleBar(View view) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof BottomBarView) return (BottomBarView) view;
        BottomBarView found = null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BottomBarView bar = visibleBar(((ViewGroup) view).getChildAt(i));
                if (bar != null) found = bar;
            }
        }
        return found;
    }

    /** Taps the item of the screen's side menu at the position. */
    protected static void tab(Activity activity, int position) {
        SideIconMenuView menu = activity.findViewById(R.id.sideMenu);
        menu.performItemClick(menu.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of a list (ListView or RecyclerView) that shows the text. */
    protected static void tapRow(ViewGroup list, String text) {
        View row = rowWith(list, text);
        if (list instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> adapterView = (android.widget.AdapterView<?>) list;
            int position = adapterView.getPositionForView(row);
            adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
        } else {
            assertTrue(find(row, v -> v.hasOnClickListeners() && texts(v).contains(text)).performClick());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** In the shown list's filter panel, picks the customer and applies the filter. */
    protected void filterByCustomer(MenuContainer menu, String customer) {
        click(menu, R.id.sidebar_filter_btn);
        click(menu, R.id.filter_cliente_container);
        SubSectionActivity picker = next(SubSectionActivity.class);
        tapRow(picker.findViewById(R.id.list), customer);
        returnResult(picker, menu);
        click(menu, R.id.apply_filters);
    }

    /** The row of a list (ListView or RecyclerView) that shows the text, after laying the list out. */
    protected static View rowWith(ViewGroup list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, Math.max(list.getMeasuredHeight(), 1));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }

    /** The first view, depth first from the given one, that passes the test, or null. */
    protected static View find(View view, java.util.function.Predicate<View> test) {
        if (test.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * As returnResult, for a child started before another activity of the same kind that is still
     * remembered (Robolectric keeps one request code per kind of intent, the latest): the request
     * code is the one the parent started this very intent with.
     */
    protected static void returnNestedResult(Activity child, Activity parent) {
        assertTrue(child.getClass().getSimpleName() + " has not finished", child.isFinishing());
        Object instrumentation = org.robolectric.shadow.api.Shadow.extract(
                ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
        java.util.List<org.robolectric.shadows.ShadowActivity.IntentForResult> started =
                org.robolectric.util.ReflectionHelpers.getField(instrumentation, "startedActivitiesForResults");
        for (org.robolectric.shadows.ShadowActivity.IntentForResult launch : started) {
            if (launch.intent == child.getIntent()) {
                shadowOf(parent).callOnActivityResult(launch.requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(child.getClass().getSimpleName() + " was not started for a result");
    }

    /** Waits for the app to start an activity with one of the actions (another app's screen) and returns its intent. */
    protected Intent nextAction(String... actions) {
        Intent[] found = new Intent[1];
        waitFor(actions[0], () -> {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (java.util.Arrays.asList(actions).contains(intent.getAction())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
