package atlantis.follower.analyzer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import atlantis.follower.analyzer.Activity.LoginActivity;
import atlantis.follower.analyzer.Activity.MainActivity;
import atlantis.follower.analyzer.Model.CurrentUser;
import atlantis.follower.analyzer.Settings.Instagram;
import atlantis.follower.analyzer.Settings.Settings;
import atlantis.follower.analyzer.Settings.VolleySingleton;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import replacement.ReplacementServer;

/** Shared by AppLauncher and the tests: starts the replacement servers and drives the app as Android would. */
public class AppHost {

    public static ReplacementServer server;

    /** Starts the replacement servers on a free port and points the app at them; the app's statics start afresh. */
    public static ReplacementServer start() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new ReplacementServer(new File("stubs/data.json"), 0);
        Instagram.apiUrl = server.baseUrl() + "api/v1/";
        Settings.serverUrl = server.baseUrl() + "app/";
        restart();
        return server;
    }

    /**
     * Clears the app's statics, as a new process of the app starts without them. Frames wait for
     * the clock, which waitFor moves a frame at a time: else each frame moves it, and the main
     * screen's endless auto-scroll never lets the looper go idle.
     */
    public static void restart() throws ReflectiveOperationException {
        ShadowChoreographer.setPaused(true);
        Field queue = VolleySingleton.class.getDeclaredField("sInstance");
        queue.setAccessible(true);
        if (queue.get(null) != null) {
            VolleySingleton.getInstance().getRequestQueue().stop();
            queue.set(null, null);
        }
        CurrentUser.clear();
        Settings.adsSplash = Settings.loginAds = Settings.rateUs = Settings.login = false;
        Settings.adsFrequency = Settings.adsCount = Settings.rateUsFrequency = Settings.rateUsCount = 0;
        Settings.deviceToken = "";
    }

    /** Lets the main looper run, a frame at a time, and deliver the servers' answers until the condition holds, for 10 s at most. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return waitFor(10000, condition);
    }

    public static boolean waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Types the username and password into the sign-in screen and taps the button. */
    public static void typeLogin(Activity login, String username, String password) {
        ((TextView) login.findViewById(R.id.username)).setText(username);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
    }

    /** Signs in on a new sign-in screen and returns the main screen that it opens, once analysed. */
    public static MainActivity signIn(String username, String password) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(login, username, password);
        return analysed(login);
    }

    /** Opens the main screen that the sign-in screen started and waits until its analysis has finished. */
    public static MainActivity analysed(Activity login) throws Exception {
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = (MainActivity) next(login);
        waitFor(() -> ((TextView) main.findViewById(R.id.mutualTextView)).length() > 0);
        return main;
    }

    /** The message of the app's alert that shows, or null when none shows. */
    public static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing()
                ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /** Starts, as the activity manager would, the activity that the given one started. */
    public static Activity next(Activity current) throws ClassNotFoundException {
        return start(shadowOf(current).getNextStartedActivity());
    }

    /** Starts the activity that the intent names, through create, start and resume. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        assertNotNull("no activity started", intent);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
