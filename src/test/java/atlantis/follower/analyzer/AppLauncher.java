package atlantis.follower.analyzer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atlantis.follower.analyzer.Activity.LoginActivity;
import atlantis.follower.analyzer.Activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric with the replacement servers, as the launcher would, and each
 * activity that the current one starts; with -Dusername and -Dpassword it signs in on the sign-in
 * screen. Prints each screen that opens and, once it is quiet, the texts that it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppHost.start();
        String username = System.getProperty("username");
        Activity screen = open(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        String shown = "";
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 2000) {
            AppHost.waitFor(() -> true);
            Thread.sleep(20);
            String texts = texts(screen);
            if (!texts.equals(shown)) {
                shown = texts;
                quietSince = System.currentTimeMillis();
            } else if (shadowOf(screen).peekNextStartedActivity() != null) {
                System.out.println(texts(screen));
                screen = open(AppHost.next(screen));
                quietSince = System.currentTimeMillis();
            } else if (screen instanceof LoginActivity && username != null) {
                AppHost.typeLogin(screen, username, System.getProperty("password", ""));
                username = null;
            }
        }
        System.out.println(texts(screen));
    }

    private static Activity open(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        return activity;
    }

    /** The texts on the screen and in its dialog. */
    private static String texts(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.append("  [dialog]\n");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
