package atlantis.follower.analyzer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;
import atlantis.follower.analyzer.Activity.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void runs() throws Exception {
        AppHost.start();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertTrue(AppHost.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        Activity login = AppHost.next(splash);
        ((TextView) login.findViewById(R.id.username)).setText("alice");
        ((TextView) login.findViewById(R.id.password)).setText("alice-pass");
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        Activity main = AppHost.next(login);
        assertTrue(AppHost.waitFor(() -> ((TextView) main.findViewById(R.id.mutualTextView)).getText().length() > 0));
        System.out.println("mutual " + ((TextView) main.findViewById(R.id.mutualTextView)).getText());
    }
}
