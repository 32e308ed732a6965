/*
 * Robolectric tests that sign in as alice, tap rows of the main screen and check the list each row
 * opens: its type extra, title and rows, the alert for an empty category, the ad counter, and
 * follow or unfollow from a row. Every test starts from the main screen set up in setUp. open()
 * waits for the loading dialog to close before any row is read. Follow relations are changed and
 * checked on AppHost.server, so a test can set up data before the app restarts and confirm a tap's
 * effect afterwards.
 */
package atlantis.follower.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import atlantis.follower.analyzer.Activity.LoginActivity;
import atlantis.follower.analyzer.Activity.MainActivity;
import atlantis.follower.analyzer.Activity.UserListActivity;
import atlantis.follower.analyzer.Model.CurrentUser;
import atlantis.follower.analyzer.Model.User;
import atlantis.follower.analyzer.Settings.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs: the category lists opened from the main screen's rows, and follow / unfollow from a list's row. */
@RunWith(RobolectricTestRunner.class)
public class UserListTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // Tests that change server data replace main with a freshly analysed main screen.
        main = AppHost.signIn("alice", "alice-pass");
    }

    /** Taps a row of the main screen and opens the list that it starts, once loaded. */
    private UserListActivity open(int row) throws Exception {
        main.findViewById(row).performClick();
        UserListActivity list = (UserListActivity) AppHost.next(main);
        // Without this wait, rows could be read before the list has loaded.
        AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return list;
    }

    /** Each row of the list as "full name, username, button". */
    private static List<String> rows(UserListActivity list) {
        ListView listView = list.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row each time, so the text always
            // reflects the adapter's current data.
            View row = listView.getAdapter().getView(i, null, listView);
            rows.add(((TextView) row.findViewById(R.id.nameTextView)).getText() + ", "
                    + ((TextView) row.findViewById(R.id.usernameTextView)).getText() + ", "
                    + ((TextView) row.findViewById(R.id.button)).getText());
        }
        return rows;
    }

    private static void tapButton(UserListActivity list, int position) {
        ListView listView = list.findViewById(R.id.listView);
        // Position counts from the adapter's first item; the button clicked belongs to a freshly
        // built row.
        listView.getAdapter().getView(position, null, listView).findViewById(R.id.button).performClick();
    }

    @Test
    public void rowOpensItsCategoryAndUpGoesBack() throws Exception {
        UserListActivity list = open(R.id.mutual);

        // The category reaches the list as the string extra "type".
        assertEquals("6", list.getIntent().getStringExtra("type"));
        assertEquals("Mutual", list.getSupportActionBar().getTitle());
        assertEquals(List.of("Bob Baker, bob, Unfollow", "Carol Cook, carol, Unfollow"), rows(list));

        // Each open() taps the same main screen and takes its next started activity, so further
        // lists can be opened while earlier ones stay.
        assertEquals(List.of("Erin Ellis, erin, Follow"), rows(open(R.id.notFollowBack)));
        assertEquals(List.of("Dave Dunn, dave, Unfollow"), rows(open(R.id.notFollowMeBack)));

        // The up button finishes the list instead of starting another screen.
        shadowOf(list).clickMenuItem(android.R.id.home);
        assertTrue(list.isFinishing());
    }

    @Test
    public void changesSinceTheBaselineListTheirUsersAndALostFollowerThatFailsIsLeftOut() throws Exception {
        // Trace: the baseline followers are 2, 3, 5 and 999. Account 2 then stops following 1, and
        // 999 is not among them either, so the lost count is 2. Account 12 newly follows 1, and 1
        // follows 12.
        Settings.setPref("followers", ",2,3,5,999,");
        AppHost.server.setFollowing(2, 1, false);
        AppHost.server.setFollowing(12, 1, true);
        AppHost.server.setFollowing(1, 12, true);
        AppHost.restart();
        main = AppHost.analysed(Robolectric.buildActivity(LoginActivity.class).setup().get());
        assertEquals("2", ((TextView) main.findViewById(R.id.lostFollowersTextView)).getText().toString());

        UserListActivity lost = open(R.id.lostFollowers);
        assertEquals("Lost followers", lost.getSupportActionBar().getTitle());
        // Only Bob (account 2) is listed: 999 fails to load and is dropped, as the test name says.
        assertEquals(List.of("Bob Baker, bob, Unfollow"), rows(lost));

        assertEquals(List.of("Frank Ford, frank, Unfollow"), rows(open(R.id.growFollowers)));
        // Account 12 is both a new follower and newly followed, so Frank appears in both lists.
        assertEquals(List.of("Frank Ford, frank, Unfollow"), rows(open(R.id.newFollowing)));
    }

    @Test
    public void emptyRowShowsAnAlertAndOpensNothing() {
        // No one is in this category in the default data, so the tap shows an alert and starts
        // nothing.
        main.findViewById(R.id.growFollowers).performClick();

        assertEquals("There is nobody in this list.", AppHost.alertMessage());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void withAdsTheInterstitialComesAfterAdsFrequencyOpenings() throws Exception {
        Settings.adsSplash = true;
        Settings.adsFrequency = 2;
        int[] countAfterTap = new int[3];
        for (int tap = 0; tap < 3; tap++) {
            main.findViewById(R.id.mutual).performClick();
            assertEquals("6", shadowOf(main).getNextStartedActivity().getStringExtra("type"));
            countAfterTap[tap] = Settings.adsCount;
        }
        assertEquals("[1, 2, 0]", Arrays.toString(countAfterTap));
    }

    @Test
    public void followAndUnfollowChangeTheRelationAndTheRowLeaves() throws Exception {
        UserListActivity notFollowedBack = open(R.id.notFollowBack);
        tapButton(notFollowedBack, 0);
        // The row leaves only after the server answers, so the check polls with waitFor.
        assertTrue(AppHost.waitFor(() -> rows(notFollowedBack).isEmpty()));
        assertTrue(AppHost.server.follows(1, 5));

        UserListActivity mutual = open(R.id.mutual);
        tapButton(mutual, 0);
        assertTrue(AppHost.waitFor(() -> rows(mutual).equals(List.of("Carol Cook, carol, Unfollow"))));
        assertFalse(AppHost.server.follows(1, 2));
        // The dialog shown during the request is closed once the unfollow completes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedFollowKeepsTheRowAndClosesTheDialog() throws Exception {
        // The server has no account 999, so its account() answers 404 and the follow fails.
        CurrentUser.notFollowBack.put(999L, new User(999, "ghost", "Gone Ghost", AppHost.server.baseUrl() + "pic/999.jpg", false));
        UserListActivity list = open(R.id.notFollowBack);

        tapButton(list, 1);
        // The dialog opens as the request starts and must close after the failure, leaving both
        // rows in place.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(List.of("Erin Ellis, erin, Follow", "Gone Ghost, ghost, Follow"), rows(list));
    }
}
