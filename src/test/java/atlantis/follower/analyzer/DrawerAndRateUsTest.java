package atlantis.follower.analyzer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import atlantis.follower.analyzer.Activity.MainActivity;
import atlantis.follower.analyzer.Model.CurrentUser;
import atlantis.follower.analyzer.Settings.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs: the drawer's entries, and the rate-us prompt on return to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerAndRateUsTest {

    private static final String STORE = "market://details?id=atlantis.follower.analyzer";

    private MainActivity main;
    private DrawerLayout drawer;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        main = AppHost.signIn("alice", "alice-pass");
        drawer = main.findViewById(R.id.drawer_layout);
    }

    /** Opens the drawer, chooses an entry of its menu, checks that the drawer shuts; returns what the entry started. */
    private Intent choose(int entry) throws Exception {
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(entry, 0);
        assertTrue(drawerShuts());
        return shadowOf(main).getNextStartedActivity();
    }

    /** Lets the drawer slide, calling computeScroll as each drawing pass would. */
    private boolean drawerShuts() throws InterruptedException {
        return AppHost.waitFor(2000, () -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
    }

    private static String shownText(Activity screen) {
        return ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndPagesAndBackShutsTheDrawer() throws Exception {
        assertEquals(main.getString(R.string.privacy_text), shownText(AppHost.start(choose(R.id.nav_privacy))));
        assertEquals(main.getString(R.string.about_text), shownText(AppHost.start(choose(R.id.nav_about_us))));

        Intent contact = choose(R.id.nav_contact);
        assertEquals(Intent.ACTION_SEND, contact.getAction());
        assertEquals("text/plain", contact.getType());
        assertArrayEquals(new String[]{"contact@app.example"}, contact.getStringArrayExtra(Intent.EXTRA_EMAIL));

        assertEquals(STORE, choose(R.id.nav_rate_us).getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String web = "http://play.google.com/store/apps/details?id=atlantis.follower.analyzer";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        assertEquals(web, choose(R.id.nav_rate_us).getDataString());

        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        assertTrue(drawerShuts());
        assertFalse(main.isFinishing());
    }

    @Test
    public void logoutClearsTheLoginAndTheNextSignInStartsAFreshBaseline() throws Exception {
        Activity login = AppHost.start(choose(R.id.nav_logout));

        assertNull(CurrentUser.username);
        for (String key : new String[]{"username", "password", "login", "followers", "following", "checkFollowers", "checkFollowing"}) {
            assertEquals(key, "", Settings.getPref(key));
        }

        AppHost.server.setFollowing(12, 1, true);
        AppHost.typeLogin(login, "alice", "alice-pass");
        MainActivity next = AppHost.analysed(login);
        assertEquals("0", ((TextView) next.findViewById(R.id.growFollowersTextView)).getText().toString());
        assertEquals(",2,3,5,12,", Settings.getPref("followers"));
    }

    private void openListAndReturn() throws Exception {
        main.findViewById(R.id.mutual).performClick();
        AppHost.next(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppHost.waitFor(() -> true);
    }

    /** The rate-us prompt, or null when none shows. */
    private static AlertDialog prompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    @Test
    public void promptComesAfterRateUsFrequencyOpeningsAndNotNowTurnsItOff() throws Exception {
        Settings.rateUsFrequency = 2;
        openListAndReturn();
        openListAndReturn();
        assertNull(prompt());

        Settings.rateUs = true;
        openListAndReturn();
        assertNull(prompt());
        openListAndReturn();

        AlertDialog prompt = prompt();
        assertEquals("Rate us", ((TextView) prompt.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
        assertEquals(main.getString(R.string.rate_message), AppHost.alertMessage());
        Button rateNow = prompt.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Rate now", rateNow.getText());
        assertEquals(main.getResources().getColor(R.color.red), rateNow.getCurrentTextColor());
        assertEquals("Not now", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.waitFor(() -> true);
        openListAndReturn();
        openListAndReturn();
        assertNull(prompt());
        assertEquals("", Settings.getPref("rateUs"));
    }

    @Test
    public void rateNowIsRememberedAndOpensTheStore() throws Exception {
        Settings.rateUs = true;
        Settings.rateUsFrequency = 1;
        openListAndReturn();

        prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> true);

        assertEquals("true", Settings.getPref("rateUs"));
        assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());
        openListAndReturn();
        assertNull(prompt());
    }
}
