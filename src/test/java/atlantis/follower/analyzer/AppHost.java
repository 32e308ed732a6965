package atlantis.follower.analyzer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import atlantis.follower.analyzer.Model.CurrentUser;
import atlantis.follower.analyzer.Settings.Instagram;
import atlantis.follower.analyzer.Settings.Settings;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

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
        CurrentUser.clear();
        Settings.adsSplash = Settings.loginAds = Settings.rateUs = Settings.login = false;
        Settings.adsFrequency = Settings.adsCount = Settings.rateUsFrequency = Settings.rateUsCount = 0;
        Settings.deviceToken = "";
        return server;
    }

    /** Lets the main looper deliver the servers' answers until the condition holds, for 10 s at most. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Starts, as the activity manager would, the activity that the given one started. */
    public static Activity next(Activity current) throws ClassNotFoundException {
        Intent intent = shadowOf(current).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
