package atlantis.follower.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import atlantis.follower.analyzer.Activity.LoginActivity;
import atlantis.follower.analyzer.Activity.MainActivity;
import atlantis.follower.analyzer.Activity.SplashScreenActivity;
import atlantis.follower.analyzer.Model.CurrentUser;
import atlantis.follower.analyzer.Settings.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs: device registration and push links on the splash screen, sign in on the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    private Activity splash(Intent intent) throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        AppHost.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null || AppHost.alertMessage() != null);
        return splash;
    }

    @Test
    public void registersTheDeviceTakesItsSettingsAndOpensSignIn() throws Exception {
        Activity splash = splash(null);

        assertTrue(Settings.adsSplash && Settings.rateUs && Settings.loginAds);
        assertEquals(2, Settings.adsFrequency);
        assertEquals(3, Settings.rateUsFrequency);
        assertFalse(Settings.deviceToken.isEmpty());
        assertEquals(Settings.deviceToken, Settings.getPref("deviceToken"));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        String token = Settings.deviceToken;
        splash(null);
        assertEquals(token, Settings.deviceToken);
    }

    @Test
    public void blockedDeviceOrUnreachableServerGetsAnAlertAndNoSignIn() throws Exception {
        shadowOf(splash(null)).getNextStartedActivity();
        AppHost.server.block(Settings.getUUID());

        Activity splash = splash(null);

        assertEquals("This device is blocked.", AppHost.alertMessage());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Close", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());

        alert.dismiss();
        AppHost.server.stop();
        splash = splash(null);

        assertEquals(splash.getString(R.string.error), AppHost.alertMessage());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void browserPushOpensTheTargetWithoutRegistering() throws Exception {
        Intent push = new Intent().putExtra("type", "browser").putExtra("target", "https://example.org/news");

        Activity splash = splash(push);

        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/news", opened.getDataString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals("", Settings.getPref("deviceToken"));
    }

    @Test
    public void storePushOpensTheMarketOrElseTheStoresWebPage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String web = "http://play.google.com/store/apps/details?id=some.app";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        Intent push = new Intent().putExtra("type", "store").putExtra("target", "some.app");

        assertEquals(web, shadowOf(splash(push)).getNextStartedActivity().getDataString());

        String market = "market://details?id=some.app";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(market)), new ResolveInfo());
        assertEquals(market, shadowOf(splash(push)).getNextStartedActivity().getDataString());
    }

    @Test
    public void signInKeepsTheUserAndTheLoginAndOpensTheMainScreen() throws Exception {
        Settings.loginAds = true;
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppHost.typeLogin(login, "alice", "alice-pass");
        AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(1, CurrentUser.id);
        assertEquals("alice", CurrentUser.username);
        assertEquals("Alice Archer", CurrentUser.full_name);
        assertTrue(CurrentUser.profile_pic.endsWith("/pic/1.jpg"));
        assertEquals("alice", Settings.getPref("username"));
        assertEquals("alice-pass", Settings.getPref("password"));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedSignInShowsTheServersMessageAndEmptiesTheFields() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppHost.typeLogin(login, "alice", "wrong");
        AppHost.waitFor(() -> AppHost.alertMessage() != null);

        assertEquals("The password you entered is incorrect. Please try again.", AppHost.alertMessage());
        assertEquals("", ((TextView) login.findViewById(R.id.username)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.password)).getText().toString());
        assertEquals("fail", Settings.getPref("login"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void completedLoginSignsInByItselfAndAnUncompletedOneIsCleared() throws Exception {
        AppHost.signIn("alice", "alice-pass");
        AppHost.restart();

        MainActivity main = AppHost.analysed(Robolectric.buildActivity(LoginActivity.class).setup().get());
        assertEquals("@alice", ((TextView) main.findViewById(R.id.headerUserNameTextView)).getText().toString());

        Settings.setPref("login", "fail");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("", Settings.getPref("username"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void failedAutomaticSignInLetsTheUserSignInByHand() throws Exception {
        AppHost.signIn("alice", "alice-pass");
        AppHost.restart();
        Settings.setPref("password", "old-pass");

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppHost.waitFor(() -> AppHost.alertMessage() != null);
        AppHost.typeLogin(login, "alice", "alice-pass");

        MainActivity main = AppHost.analysed(login);
        assertEquals("@alice", ((TextView) main.findViewById(R.id.headerUserNameTextView)).getText().toString());
    }
}
